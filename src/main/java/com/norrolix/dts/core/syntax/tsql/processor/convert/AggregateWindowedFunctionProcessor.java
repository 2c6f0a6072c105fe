/*
 * Renames SQL Server statistical aggregates in an aggregate_windowed_function node and copies
 * everything else. doProcess walks the node's children in order. It swaps a COUNT_BIG, STDEV,
 * STDEVP, VAR or VARP token for its lower-case counterpart and visits every other child normally,
 * so arguments and OVER clauses still pass through the usual processors.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/** count_big对应count
 * 			STDEV()           ->        stddev_samp()
 * 			STDEVP()          ->        stddev_pop()
 * 			VAR()             ->        var_samp()
 * 			VARP()            ->        var_pop() */
public class AggregateWindowedFunctionProcessor extends BaseConvertProcessor{

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, TSqlParser.Aggregate_windowed_functionContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuilder stringBuilder = new StringBuilder();
		for(int i=0;i<node.getChildCount();i++) {
			// Tokens are compared by reference with the context accessors; an absent keyword makes
			// its accessor return null, which never equals a child, so only the keyword actually
			// present is swapped.
			if(node.getChild(i)==((TSqlParser.Aggregate_windowed_functionContext)node).COUNT_BIG()) {
				// The visitChannel output for the token stays in front of the new name, so only
				// the keyword itself changes; for example COUNT_BIG(*) becomes count(*), with the
				// parentheses and argument handled by the else branch.
				stringBuilder.append(visitor.visitChannel(node.getChild(i))+"count");
			}else if(node.getChild(i)==((TSqlParser.Aggregate_windowed_functionContext)node).STDEV()) {
				stringBuilder.append(visitor.visitChannel(node.getChild(i))+"stddev_samp");
			}
			else if(node.getChild(i)==((TSqlParser.Aggregate_windowed_functionContext)node).STDEVP()) {
				stringBuilder.append(visitor.visitChannel(node.getChild(i))+"stddev_pop");
			}
			else if(node.getChild(i)==((TSqlParser.Aggregate_windowed_functionContext)node).VAR()) {
				stringBuilder.append(visitor.visitChannel(node.getChild(i))+"var_samp");
			}
			else if(node.getChild(i)==((TSqlParser.Aggregate_windowed_functionContext)node).VARP()) {
				stringBuilder.append(visitor.visitChannel(node.getChild(i))+"var_pop");
			}
			else {
				stringBuilder.append(visitChild(visitor, node.getChild(i)));
			}
		}
		return stringBuilder.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("COUNT_BIG", "COUNT");
	}

}
