package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * select的来源是function_call
 */
public class SelectFromFunctionProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Only a table source whose first child is a function call qualifies; any other table
		// source is left to other processors.
		if(isNode(node, TSqlParser.Table_source_itemContext.class) && node.getChild(0) instanceof TSqlParser.Function_callContext) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		// Wraps the converted call in a parenthesised SELECT so it reads as a subquery, e.g. f(1) t
		// becomes (SELECT f(1)) t: the alias stays outside, on the subquery.
		text.append("(SELECT ").append(visitChild(visitor, ctx.getChild(0))).append(")");
		for (int i = 1; i < ctx.getChildCount(); i++) {
			text.append(visitChild(visitor, ctx.getChild(i)));
		}
		return text.toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("select from function_call", "select from (select function_call)");
	}

}
