/*
 * Replaces A IS [NOT] DISTINCT FROM B with an equivalent null-aware boolean expression. Each
 * operand is visited once, and its text is repeated several times in the output, wrapped in an
 * outer pair of parentheses.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class PredicateDistinctFromProcessor extends BaseConvertProcessor{

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		if(isNode(node, TSqlParser.PredicateContext.class)&&((TSqlParser.PredicateContext)node).DISTINCT()!=null){
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		TSqlParser.PredicateContext predicateNode = (TSqlParser.PredicateContext)node;
		StringBuilder text = new StringBuilder();
		text.append("(");
		String left = visitChild(visitor, predicateNode.expression(0));
		String right = visitChild(visitor, predicateNode.expression(1));
		// IS NOT DISTINCT is true when the values are equal or both NULL. With A=1 and B=1 the
		// first part is NOT(false), which is true. With both NULL, the second part (A IS NULL AND
		// B IS NULL) is true.
		if(predicateNode.NOT()!=null){
			text.append(" NOT(").append(left).append(" <> ").append(right).append(" OR ");
			text.append(left).append(" IS NULL OR ").append(right).append(" IS NULL)").append(" OR (");
			text.append(left).append(" IS NULL AND ").append(right).append(" IS NULL)");
		}
		else{
			// IS DISTINCT requires a difference or exactly one NULL. With A=1 and B=NULL, the OR
			// group is true and NOT(false AND true) is true. With both NULL, the trailing NOT(...)
			// is false.
			text.append("(").append(left).append("<>").append(right).append(" OR ").append(left);
			text.append(" IS NULL OR ").append(right).append(" IS NULL) AND NOT(").append(left);
			text.append(" IS ").append(" NULL AND ").append(right).append(" IS NULL)");
		}
		text.append(")");
		return text.toString();
	}

	protected String doGetDesc(){
		return buildDesc("A IS [NOT] DISTINCT FROM B", "expression");
	}
}
