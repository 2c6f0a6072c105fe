/*
 * Ends statements with a semicolon via addEndSemi. It handles scalar-return nodes, table-return
 * nodes and sql clause nodes, in that order, and returns the first non-null result.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应Func_body_returns_scalar_return、Func_body_returns_table_return和Sql_clauses节点，在语句后添加;
 */
public class StatementSemiProcessor extends AbstractRuleProcessor
{
	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otheProcessorResult)
	{
		String result = process(node, TSqlParser.Func_body_returns_scalar_returnContext.class, ctx -> addEndSemi(visit(visitor, ctx)));
		if (result != null)
		{
			return result;
		}

		result = process(node, TSqlParser.Func_body_returns_table_returnContext.class, ctx -> addEndSemi(visit(visitor, ctx)));
		if (result != null)
		{
			return result;
		}
		result = process(node, TSqlParser.Sql_clausesContext.class, ctx -> 
		{
			StringBuilder text = new StringBuilder();
			text.append(visitChild(visitor, ctx.getChild(0)));
			// A clause with empty source text returns its visited child 0 text with no semicolon
			// added.
			if (StringUtil.isEmpty(ctx.getText()))
			{
				return text.toString();
			}
			String ret = addEndSemi(text.toString());
			// A result of only ";" is passed through addBlockDtsComment and not emitted bare.
			if (ret.equals(";"))
			{
				return addBlockDtsComment(ret);
			}
			return ret;
		});
		if (result != null)
		{
			return result;
		}
		return null;
	}

	@Override
	public String getDesc()
	{
		return "add \";\" for statement";
	}

}
