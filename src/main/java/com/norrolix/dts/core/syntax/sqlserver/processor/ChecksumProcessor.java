/*
 * Replaces CHECKSUM calls whose argument is NEWID() with DBMS_RANDOM.RANDOM(). It does this
 * through the overrides BaseRepFunctionProcessor declares: getCtxClass names the node type,
 * needReplace decides per node, and doReplace builds the output.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.BaseRepFunctionProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class ChecksumProcessor extends BaseRepFunctionProcessor{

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
		// The whole call, arguments included, is replaced; only the channel text before it is
		// kept.
		return visitor.visitChannel(ctx)+" DBMS_RANDOM.RANDOM()";
	}

	@Override
	protected boolean needReplace(ParseTree ctx) {
		// Child 2 is the first argument. It must be an expression whose first child is a built-in
		// function whose own first child is NEWID. CHECKSUM(col), or a node with fewer than three
		// children, returns false.
		if(ctx.getChildCount()>=3&&ctx.getChild(2) instanceof TSqlParser.ExpressionContext
				&&ctx.getChild(2).getChild(0) instanceof TSqlParser.BUILT_IN_FUNCContext && ctx.getChild(2).getChild(0).getChild(0) instanceof TSqlParser.NEWIDContext){
			return true;
		}else{
			return false;
		}
	}

	@Override
	protected Class<? extends ParseTree> getCtxClass() {
		return TSqlParser.CHECKSUMContext.class;
	}

	@Override
	public String getDesc() {
		return "checksum(newid())->dbms_random.random()";
	}
}
