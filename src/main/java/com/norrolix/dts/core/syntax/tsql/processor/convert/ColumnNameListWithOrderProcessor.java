/*
 * Strips ASC and DESC from the column list of a table constraint and copies every other child
 * through the visitor. Column lists whose parent is not a table constraint are not matched.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Column_name_list_with_orderContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Table_constraintContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class ColumnNameListWithOrderProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if(isNode(node, Column_name_list_with_orderContext.class) && isNode(node.getParent(), new Class<?>[] {Table_constraintContext.class})){
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		
		for(int i =0; i< node.getChildCount(); i++) {
			ParseTree child = node.getChild(i);
			// The test uses each direct child's whole text. Only a child that is exactly ASC or
			// DESC, in any letter case, is dropped; a child that also holds a column name is
			// copied as is.
			if ("ASC".equalsIgnoreCase(child.getText()) || "DESC".equalsIgnoreCase(child.getText())) {
				continue;
			}
			
			text.append(visitChild(visitor, child));
		}
		
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("PRIMARY KEY (<COLUMN_NAME> ASC|DESC)", "PRIMARY KEY (<COLUMN_NAME>)");
	}

}
