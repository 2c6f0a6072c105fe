/*
 * Turns a column alias written as a string literal into a double-quoted name, so 'Total' and
 * N'Total' both become "Total". An alias whose first child is an Id_Context is left as null. Any
 * other text passes unchanged, prefixed by visitChannel output.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应column_alias节点，将字段别名中的'替换成"
 */
public class StringQuoteProcessor extends AbstractRuleProcessor
{
	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
	{
		String result = process(node, TSqlParser.Column_aliasContext.class, ctx ->
		{
			if (ctx.getChild(0) instanceof TSqlParser.Id_Context)
			{
				return null;
			}
			String str = ctx.getText();
			if (str.startsWith("'") && str.endsWith("'"))
			{
				// 字段别名是'+字符串构成，替换成双引号引用的字符串
				str = new StringBuilder("\"").append(str.substring(1, str.length() - 1)).append("\"").toString();
			}
			// This check runs on str after the first one. A rewritten alias now starts with a
			// double quote, so it cannot match again. Lower-casing lets both N'x' and n'x' match,
			// and two leading characters are removed.
			if (str.toLowerCase().startsWith("n'") && str.endsWith("'"))
			{
				// 字段别名是n'+字符串构成，替换成双引号引用的字符串
				str = new StringBuilder("\"").append(str.substring(2, str.length() - 1)).append("\"").toString();
			}
			return new StringBuilder(String.valueOf(visitor.visitChannel(ctx))).append(str).toString();
		});
		return result;
	}

	@Override
	public String getDesc()
	{
		return "'a' -> \"a\"";
	}

}
