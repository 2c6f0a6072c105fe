/*
 * Renames STR calls to TO_CHAR through the BaseRepFunctionProcessor hooks. getCtxClass selects
 * STRContext nodes, the two desc methods name the functions, and doReplace passes the same two
 * names to replaceFunName.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.BaseRepFunctionProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应STR节点，将STR函数转换为TO_CHAR
 */
public class StrProcessor extends BaseRepFunctionProcessor
{

	@Override
	protected String getFromFuncDesc()
	{
		return "STR";
	}

	@Override
	protected String getToFuncDesc()
	{
		return "TO_CHAR";
	}

	@Override
	protected String doReplace(BaseParseTreeVisitor visitor, ParseTree ctx)
	{
		// These names match getFromFuncDesc and getToFuncDesc; change them together so the two
		// stay in step.
		return replaceFunName(visitor, ctx, "STR", "TO_CHAR");
	}

	@Override
	protected Class<? extends ParseTree> getCtxClass()
	{
		return TSqlParser.STRContext.class;
	}

	@Override
	public String getDesc()
	{
		return "str -> to_char";
	}

}
