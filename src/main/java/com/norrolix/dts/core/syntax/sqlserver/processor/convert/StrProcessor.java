/*
 * Maps the T-SQL STR function onto TO_CHAR through BaseRepFunctionProcessor. getCtxClass selects
 * STRContext nodes, and doReplace passes both names to replaceFunName. The description methods
 * report the same pair of names.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.BaseRepFunctionProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * str(1.23)->to_char(1.23)
 */
public class StrProcessor extends BaseRepFunctionProcessor {

	@Override
	protected String getFromFuncDesc() {
		return "STR";
	}

	@Override
	protected String getToFuncDesc() {
		return "TO_CHAR";
	}

	@Override
	protected String doReplace(BaseParseTreeVisitor visitor, ParseTree ctx) {
		return replaceFunName(visitor, ctx, "STR", "TO_CHAR");
	}

	@Override
	protected Class<? extends ParseTree> getCtxClass() {
		return TSqlParser.STRContext.class;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("str", "to_char");
	}

}
