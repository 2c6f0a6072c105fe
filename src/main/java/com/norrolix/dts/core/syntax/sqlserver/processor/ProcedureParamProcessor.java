/*
 * Rewrites a procedure parameter as name, mode, type, separated by single spaces. When child 1 is
 * the keyword AS, the type and mode children each sit one place further right. A mode child with
 * empty source text is still visited, but its output is appended after the type instead of before
 * it.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应Procedure_param节点，按“变量名 模式 类型”拼写
 */
public class ProcedureParamProcessor extends AbstractRuleProcessor
{
	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
	{
		String result = process(node, TSqlParser.Procedure_paramContext.class, ctx ->
		{
			// With fewer than three children there is no type and mode to reorder, so the node is
			// not rewritten.
			if (ctx.getChildCount() < 3){
				return null;
			}		
				
			String as = ctx.getChild(1).getText();
			String type_and_def = "";
			String mode = "";
			String modeComment = "";
			// For "@p AS INT OUTPUT" the children are name, AS, type, mode, so the type is child 2
			// and the mode child 3; for "@p INT OUTPUT" they are child 1 and child 2.
			if (as.equalsIgnoreCase("as"))
			{
				type_and_def = visitChild(visitor, ctx.getChild(2));
				if (StringUtil.isEmpty(ctx.getChild(3).getText()))
				{
					mode = "";
					modeComment = visitChild(visitor, ctx.getChild(3));
				}
				else
				{
					mode = visitChild(visitor, ctx.getChild(3));
					modeComment = "";
				}
			}
			else
			{
				type_and_def = visitChild(visitor, ctx.getChild(1));
				if (StringUtil.isEmpty(ctx.getChild(2).getText()))
				{
					mode = "";
					modeComment = visitChild(visitor, ctx.getChild(2));
				}
				else
				{
					mode = visitChild(visitor, ctx.getChild(2));
					modeComment = "";
				}
			}

			StringBuilder text = new StringBuilder();
			// The name is trimmed and the parts joined with one space each; for example, @p INT
			// OUTPUT with the mode visited to OUT gives " @p OUT INT".
			String name = visitChild(visitor, ctx.getChild(0)).trim();
			text.append(" ").append(name);

			if (StringUtil.isNotEmpty(mode))
			{
				text.append(" ").append(mode);
			}
			text.append(" ").append(type_and_def);

			if (StringUtil.isNotEmpty(modeComment))
			{
				text.append(" ").append(modeComment);
			}

			return text.toString();
		});
		return result;
	}

	@Override
	public String getDesc()
	{
		return "procedure param ->";
	}

}
