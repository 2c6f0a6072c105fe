/*
 * Turns a DECLARE of a table variable into CREATE TABLE on a '#'-prefixed name and keeps the
 * column list of the table type. needProcess accepts only a Declare_statement that starts with
 * DECLARE and has a tabletype; every other declaration is left to DeclareProcessor.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class DeclareTableProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, Declare_statementContext.class );
        if (!need) {
            return need;
        }
        
        if (!node.getChild(0).getText().equalsIgnoreCase("declare")) {
            return false;
        }
        
        boolean tableType =  ((Declare_statementContext)node).tabletype != null;
        if (!tableType) {
        	return false;
        }
		return true;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otheProcessorResult) {
		ParseTree tableType = ((Declare_statementContext) ctx).tabletype;
		StringBuilder text = new StringBuilder();
		text.append(visitor.visitChannel(ctx));
		text.append("CREATE TABLE ");
		for (int i = 1; i < ctx.getChildCount(); i++) {
			if (i == 1) {
                // Child 1 is the variable name: it goes through processAt and then gets a "#"
                // prefix, and the channel text before it is kept.
                String id = ctx.getChild(i).getText();
                id = processAt(visitor, id);
                id = "#" + id;
                text.append(visitor.visitChannel(ctx.getChild(i))).append(id);
			} else {
				if(ctx.getChild(i)==tableType){
					text.append(visitor.visitChannel(tableType));
					// Child 0 of the table type is skipped, and only the children after it are
					// written.
					for(int j = 1;j<tableType.getChildCount();j++){
						text.append(visitChild(visitor, tableType.getChild(j)));
					}
					continue;
				}
				text.append(visitChild(visitor, ctx.getChild(i)));
			}
		}
		// addEndSemi closes the generated CREATE TABLE statement.
		return addEndSemi(text.toString());
	}

	@Override
	public String doGetDesc() {
		return buildDesc("declare table()", "create table #tablename");
	}

}
