/*
 * Replaces "+" in an expression with " || " when either operand's text is a single-quoted literal.
 * Every other child is visited in order, so 'a' + @x becomes 'a' || @x. Other operators, or "+"
 * between non-literals, give null.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应Expression节点，当加号两边有一个是字符串时转换为||
 */
public class StringAddProcessor extends AbstractRuleProcessor
{
	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
	{
		String result = process(node, TSqlParser.ExpressionContext.class, ctx ->
		{
			if (ctx.op == null || (!ctx.op.getText().equalsIgnoreCase("+")) || (!(expressionIsString(ctx.getChild(0)) || expressionIsString(ctx.getChild(2)))))
			{
				return null;
			}

			StringBuilder text = new StringBuilder();
			for (int i = 0; i < ctx.getChildCount(); i++)
			{
				if (i == 1)
				{
					text.append(" || ");
				}
				else
				{
					text.append(visitChild(visitor, ctx.getChild(i)));
				}
			}
			return text.toString();			
		});
		return result;
	}

	/**
	 * Only an operand whose whole text starts and ends with a single quote counts. N'x' starts
	 * with N and ('a') starts with a parenthesis, so neither counts.
	 */
	private boolean expressionIsString(ParseTree ctx)
	{
		String text = ctx.getText();
		if (text.startsWith("'") && text.endsWith("'"))
		{
			return true;
		}
		return false;
	}

	@Override
	public String getDesc()
	{
		return "string1+string2 -> string1 || string 2";
	}

}
