/*
 * Replaces each BREAK statement with "EXIT;", keeping the hidden-channel text before it and adding
 * a line comment that carries the original statement text.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * BREAK语句转EXIT语句
 */
public class BreakProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		return isNode(node, TSqlParser.Break_statementContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx,String otherProcessorResult) {
		// Example: "  BREAK" becomes "  EXIT;" followed by a comment holding "BREAK".
		return visitor.visitChannel(ctx)+"EXIT;"+addLineDtsComment(visitor,ctx.getText());
	}

	@Override
	public String doGetDesc(){
		return buildDesc("break","exit");
	}
}
