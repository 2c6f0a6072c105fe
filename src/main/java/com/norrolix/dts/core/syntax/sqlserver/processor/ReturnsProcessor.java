/*
 * Turns the RETURNS part of a table-valued or scalar function body into " RETURN" followed by the
 * visited child 1. The table form is tried first. The scalar form is checked only when that gives
 * null.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应func_body_returns_table和func_body_returns_scalar节点，增加return
 */
public class ReturnsProcessor extends AbstractRuleProcessor
{
	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
	{
		String result = process(node, TSqlParser.Func_body_returns_tableContext.class, ctx ->
		{
			StringBuilder text = new StringBuilder();
			text.append(" RETURN");
			// Child 0 is not visited, so only child 1 follows the new keyword.
			text.append(visitChild(visitor, ctx, 1));
			return text.toString();
		});
		if (result != null)
		{
			return result;
		}
		result = process(node, TSqlParser.Func_body_returns_scalarContext.class, ctx ->
		{
			StringBuilder text = new StringBuilder();
			text.append(" RETURN");
			text.append(visitChild(visitor, ctx, 1));
			return text.toString();
		});
		if (result != null)
		{
			return result;
		}
		// Neither node type matched, so nothing is produced.
		return null;
	}

	@Override
	public String getDesc()
	{
		return "returns -> return";
	}

}
