/*
 * Maps the T-SQL UNICODE function onto ASCII through BaseRepFunctionProcessor. getCtxClass selects
 * UNICODEContext nodes, and doReplace passes both names to replaceFunName. The description methods
 * report the same pair of names.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.BaseRepFunctionProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * unicode(x)->ascii(x)
 */
public class UnicodeProcessor extends BaseRepFunctionProcessor {

	@Override
	protected String getFromFuncDesc() {
		return "UNICODE";
	}

	@Override
	protected String getToFuncDesc() {
		return "ASCII";
	}

	@Override
	protected String doReplace(BaseParseTreeVisitor visitor, ParseTree ctx) {
		return replaceFunName(visitor, ctx, "UNICODE", "ASCII");
	}

	@Override
	protected Class<? extends ParseTree> getCtxClass() {
		return TSqlParser.UNICODEContext.class;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("unicode", "ascii");
	}

}
