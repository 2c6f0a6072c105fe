/*
 * Maps DATALENGTH to LENGTHB through the BaseRepFunctionProcessor overrides. getCtxClass selects
 * DATALENGTH nodes, and doReplace passes both names to replaceFunName. Unlike ChecksumProcessor,
 * this class has no needReplace override of its own.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.BaseRepFunctionProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class DataLengthProcessor extends BaseRepFunctionProcessor{

	@Override
	protected String getFromFuncDesc() {
		return "DATALENGTH";
	}

	@Override
	protected String getToFuncDesc() {
		return "LENGTHB";
	}
	
	@Override
	protected String doReplace(BaseParseTreeVisitor visitor, ParseTree ctx) {
		return replaceFunName(visitor, ctx, "DATALENGTH", "LENGTHB");
	}

	@Override
	protected Class<? extends ParseTree> getCtxClass() {
		return TSqlParser.DATALENGTHContext.class;
	}

	@Override
	public String getDesc() {
		return "datalength -> lengthb";
	}

}
