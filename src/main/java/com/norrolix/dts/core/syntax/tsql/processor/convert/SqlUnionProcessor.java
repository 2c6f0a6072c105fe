/*
 * Wraps the first two children of a query expression that has both unions and an ORDER BY clause
 * in SELECT * FROM ( ... ). The remaining part is appended after the closing bracket.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Query_expressionContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class SqlUnionProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		boolean need = isNode(node, Query_expressionContext.class);
		if (!need) {
			return need;
		}

		Query_expressionContext queryExpressionNode = (Query_expressionContext)node;
		if(queryExpressionNode.unions!=null && ((Query_expressionContext) node).select_order_by_clause()!=null) {
            return true;
        }
				
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        
		// The channel text for the node is written before the inserted SELECT, so it stays ahead
		// of the new prefix rather than ending up inside the brackets.
		text.append(visitor.visitChannel(node));
        text.append(" SELECT * FROM (");
		text.append(visitChild(visitor, node.getChild(0)));
		text.append(visitChild(visitor, node.getChild(1)));
		text.append(")");
		// Child index 2 is passed to the visitChild overload to produce what follows the closing
		// bracket.
		text.append(visitChild(visitor, node,2));
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("select...order by.. union all | EXCEPT | INTERSECT", "select * from(select...order by..) union all | EXCEPT | INTERSECT");
	}

}
