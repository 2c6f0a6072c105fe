/*
 * Turns a T-SQL BREAK statement into the text EXIT; by handling only Break_statementContext nodes
 * and writing the visitor's channel output for the node before it.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * BreakProcessor.java	 
 * BreakProcessor
 * break   --> exit
 * */
public class BreakProcessor  extends BaseConvertProcessor  {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String processResult) {
		
		return isNode(ctx, TSqlParser.Break_statementContext.class);
	}
	
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String processResult) {
		// Channel output comes first, so whatever it returns for this node sits ahead of EXIT; in
		// the result.
		return visitor.visitChannel(ctx)+"EXIT;";
	}
	
	@Override
	public String doGetDesc() {
		return buildDesc("break", "exit");
	}
}
