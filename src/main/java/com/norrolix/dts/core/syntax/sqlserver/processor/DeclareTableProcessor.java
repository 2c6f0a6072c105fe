/*
 * Turns a DECLARE of a table variable into CREATE TABLE for a "#"-prefixed temporary table. Only
 * Declare_statementContext nodes that begin with DECLARE and have a tabletype are rewritten; every
 * other node gives null.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class DeclareTableProcessor extends AbstractRuleProcessor {

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otheProcessorResult) {
		String result = process(node, Declare_statementContext.class, ctx -> {
			if (!ctx.getChild(0).getText().equalsIgnoreCase("declare"))
				return null;

			boolean tableType = ctx.tabletype != null;
			if (!tableType)
				return null;

			StringBuilder text = new StringBuilder();
			text.append(visitor.visitChannel(ctx));
			text.append("CREATE TABLE ");

			// Child 0, the DECLARE keyword, is skipped. Child 1, the variable name, is passed
			// through processAt and then prefixed with "#". Every later child is rendered
			// normally, except the table type.
			for (int i = 1; i < ctx.getChildCount(); i++) {
				if (i == 1) {
					String id = ctx.getChild(i).getText();
					id = processAt(id);
					id = "#" + id;
					text.append(id);
				} else if (ctx.getChild(i) == ctx.tabletype) {
					// skip the TABLE keyword of the table type
					text.append(visitor.visitChannel(ctx.tabletype));
					// Starting at j = 1 leaves out the first child of the table type and keeps the
					// rest, such as the column definitions.
					for (int j = 1; j < ctx.tabletype.getChildCount(); j++) {
						text.append(visitChild(visitor, ctx.tabletype.getChild(j)));
					}
				} else {
					text.append(visitChild(visitor, ctx.getChild(i)));
				}
			}

			return addEndSemi(text.toString());
		});
		return result;
	}

	@Override
	public String getDesc() {
		return "declare table() -> create table #tablename";
	}
}
