/*
 * Rewrites SELECT ... INTO target ... as INSERT INTO target followed by the rest of the query. It
 * is a related processor with order 1. When the target is a temp id and a result has been passed
 * in, that result is returned unchanged. A query with no INTO table is not handled.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应Query_specification节点，将select * into table_id from ...转换为insert into table_id select ...；
 * 目标为临时表且相关处理器已有结果时，直接使用相关处理器的结果
 */
public class SelectIntoTableProcessor extends AbstractRuleProcessor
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
			// The target counts as temporary only when the first child of its table is a
			// Temp_idContext.
			boolean intoTemp = ctx.into.table.getChild(0) instanceof TSqlParser.Temp_idContext;
			if (intoTemp && otheProcessorResult != null)
			{
				return otheProcessorResult;
			}


			StringBuilder text = new StringBuilder();
			// The output starts with an addToComment note on the rewrite, then a line break.
			text.append(addToComment("select..into temp", "insert into temp select")).append(StringUtil.LINE_SEPARATOR);
			text.append("INSERT INTO").append(visitChild(visitor, ctx.into)).append(" ");
			// Every child is visited in order except two: the INTO clause itself and the child
			// just before it. Both are skipped, because the INTO clause is already written after
			// INSERT INTO.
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
				// A child whose visit yields null adds nothing to the output.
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
		return "select .. into table -> insert into temp select ";
	}

}
