/*
 * Fills in BaseRepFunctionProcessor's hooks for CHECKSUM nodes: the node class, a match test, the
 * replacement text and the before and after descriptions. A CHECKSUM call whose child 2 is an
 * expression wrapping a built-in NEWID call becomes DBMS_RANDOM.RANDOM(), and the hidden-channel
 * text before it is kept.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.BaseRepFunctionProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 替换[select checksum(newid())]为[select dbms_random.random()]
 */
public class ChecksumProcessor extends BaseRepFunctionProcessor {

	@Override
	protected String getFromFuncDesc() {
		return "CHECKSUM(NewId())";
	}

	@Override
	protected String getToFuncDesc() {
		return "DBMS_RANDOM.RANDOM()";
	}

	@Override
	protected String doReplace(BaseParseTreeVisitor visitor, ParseTree ctx) {
		// The whole call, including newid(), is dropped. The leading space keeps the replacement
		// apart from the token before it.
		return visitor.visitChannel(ctx) + " DBMS_RANDOM.RANDOM()";
	}

	@Override
	protected boolean needReplace(ParseTree ctx) {
		// The count check guarantees that child 2 exists. A call with any other argument, such as
		// checksum(col), is not replaced.
		if (ctx.getChildCount() >= 3 && ctx.getChild(2) instanceof TSqlParser.ExpressionContext
				&& ctx.getChild(2).getChild(0) instanceof TSqlParser.BUILT_IN_FUNCContext
				&& ctx.getChild(2).getChild(0).getChild(0) instanceof TSqlParser.NEWIDContext) {
			return true;
		}
		return false;
	}

	@Override
	protected Class<? extends ParseTree> getCtxClass() {
		return TSqlParser.CHECKSUMContext.class;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("checksum(newid())", "dbms_random.random()");
	}
}
