/*
 * Rewrites SELECT ... INTO #temp ... as CREATE TABLE target AS followed by the rest of the query.
 * It handles only targets whose table starts with a Temp_idContext, and returns null otherwise.
 * Like the insert form it is a related processor with order 1, but it ignores otheProcessorResult.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应Query_specification节点，查询到临时表的语法转换，将select * into #temp from table_id转换为create table #temp as select ...
 */
public class SelectIntoTempProcessor extends AbstractRuleProcessor
{
	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otheProcessorResult)
	{
		String result = process(node, TSqlParser.Query_specificationContext.class, ctx ->
		{
			if (ctx.into == null || ctx.into.table == null)
			{
				return null;
			}
			boolean intoTemp = ctx.into.table.getChild(0) instanceof TSqlParser.Temp_idContext;
			if (!intoTemp)
			{
				return null;
			}

			StringBuilder text = new StringBuilder();
			text.append(addToComment("select..into #temp", "create #temp as select")).append(StringUtil.LINE_SEPARATOR);
			// The visited INTO clause is appended directly after CREATE TABLE, so any space
			// between them must come from that visited text.
			text.append("CREATE TABLE").append(visitChild(visitor, ctx.into)).append(" AS ");
			// The same rule as the insert form applies: the INTO clause and the child just before
			// it are skipped, and every other child is visited in order.
			for (int i = 0; i < ctx.getChildCount(); i++)
			{
				if (ctx.getChild(i) == ctx.into)
				{
					continue;
				}
				if (i + 1 < ctx.getChildCount() && ctx.getChild(i + 1) == ctx.into)
				{
					continue;
				}
				String str = visitChild(visitor, ctx.getChild(i));
				if (str != null)
				{
					text.append(str);
				}
			}			
			return text.toString();
		});
		return result;
	}

	@Override
	public boolean existRelatedProcessor()
	{
		return true;
	}

	@Override
	public int getRelatedOrder()
	{
		return 1;
	}

	@Override
	public String getDesc()
	{
		return "select .. into #temp -> create#temp select";
	}

}
