/*
 * Converts CREATE TYPE ... AS TABLE into an OBJECT type. The converted child 0 is followed by "
 * OBJECT(", the qualifying column definitions from child 3 separated by commas, and ")".
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateTypeAsTableProessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		return isNode(node, TSqlParser.Create_type_as_tableContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		StringBuilder text=new StringBuilder();
		text.append(visitChild(visitor, node.getChild(0)));
		text.append(" OBJECT(");
		//column_def_table_constraint	
		ParseTree columnNode=node.getChild(3);
		for (int i = 0; i < columnNode.getChildCount(); i++) {
			ParseTree child=columnNode.getChild(i);
			//达梦创建类型时不支持主键等约束
			if(child instanceof TSqlParser.Column_def_table_constraintContext) {
				child=child.getChild(0);
				if(child instanceof TSqlParser.Column_definitionContext &&
						child.getChild(1) instanceof TSqlParser.Data_typeContext) {
					// Only the children in the range from index 0 to 2 of the column are copied,
					// so later parts of the column definition are left out.
					text.append(visitChild(visitor, child,0,2)).append(",");
				}
			}
		}
		// The trailing comma is removed. If no column qualified, the result ends in " OBJECT()".
		if(text.toString().endsWith(",")) {
			text.deleteCharAt(text.length()-1);
		}
		text.append(")");
		return text.toString();
	}
	
	@Override
	protected String doGetDesc() {
		return buildDesc("AS TABLE","AS OBJECT");
	}
	
}
