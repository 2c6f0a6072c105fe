/*
 * Registers DATALENGTH as the source function and LENGTHB as its replacement, matches
 * DATALENGTHContext nodes and passes the rename to replaceFunName; doGetDesc builds the
 * description from the same two names in lowercase.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.BaseRepFunctionProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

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
		return DATALENGTHContext.class;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("datalength", "lengthb");
	}

}
