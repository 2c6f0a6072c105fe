/*
 * Rewrites a MySQL LEAVE statement as EXIT and keeps the label that follows it. needProcess
 * selects only LeaveStatementContext nodes, and doProcess rebuilds the statement from the
 * keyword's channel text, the word EXIT and the converted label.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * LEAVE 语句转换为 EXIT 语句
 */
public class CompoundLeaveStmtProcessor extends BaseConvertProcessor{

	@Override
	public boolean needProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx,String otherProcessorResult) {
		return isNode(ctx, MySqlParser.LeaveStatementContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx,String otherProcessorResult) {
		// Child 0 is the LEAVE keyword. Only its channel text from visitChannel is kept before
		// EXIT, so any leading whitespace or comment survives. Child 1, the label, goes through
		// visitChild, so for example LEAVE lbl comes out as EXIT lbl.
		return parseTreeVisitor.visitChannel(ctx.getChild(0)) + "EXIT" + visitChild(parseTreeVisitor, ctx.getChild(1));
	}

	@Override
	public String doGetDesc() {
		return buildDesc("LEAVE UID", "EXIT UID");
	}
	
}
