/*
 * Expands a compound "+=" in a SET statement into a plain assignment. All children are visited in
 * order except child 2, the operator. It is replaced by "=", the target name and "+", so "SET @a
 * += 1" becomes the target, "=", the name again, "+", then 1. Other operators are left as null.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应Set_statement节点，转换set a+=b赋值语句为set a=a+b形式
 */
public class SetStatementProcessor extends AbstractRuleProcessor
{
	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
	{
		String result = process(node, TSqlParser.Set_statementContext.class, ctx ->
		{
			// With fewer than three children there is no operator at child 2 to test.
			if (ctx.getChildCount() < 3)
			{
				return null;
			}
			if (ctx.getChild(2) instanceof TSqlParser.Assignment_operatorContext && ctx.getChild(2).getChild(0).getText().equalsIgnoreCase("+="))
			{
				StringBuffer text = new StringBuffer();
				for (int i = 0; i < ctx.getChildCount(); i++)
				{
					if (i == 2)
					{
						// The repeated name is built from child 1's source text. It goes through
						// processAt when it starts with @, and is wrapped in double quotes when
						// isDmKeyWordReserved accepts it.
						String id = ctx.getChild(1).getText();
						if (id.startsWith("@"))
						{
							id = processAt(id);
						}
						if (isDmKeyWordReserved(id))
						{
							id = new StringBuilder("\"").append(id).append("\"").toString();
						}
						text.append("=").append(id).append("+");
					}
					else
					{
						text.append(visitChild(visitor, ctx.getChild(i)));
					}
				}
				return text.toString();
			}
			return null;
		});
		return result;
	}

	@Override
	public String getDesc()
	{
		return "set a+=b -> a=a+b;";
	}

}
