/*
 * Turns a rollback statement that names a transaction into a rollback to a savepoint of that name,
 * or into a bare rollback when it cannot.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 识别处理“rollback id” -> rollback to savepoint id
 */
public class TransactionRollbackIdProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, TSqlParser.Transaction_statement_rollback_idContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		// The savepoint form is used only when child 1 reads TRAN or TRANSACTION, in any case, and
		// a third child exists. For example, ROLLBACK TRAN sp1 gives child 0, TO SAVEPOINT, sp1
		// and a semicolon. Anything else collapses to child 0 alone.
		if ((ctx.getChild(1).getText().equalsIgnoreCase("tran")
				|| ctx.getChild(1).getText().equalsIgnoreCase("transaction")) && ctx.getChildCount() >= 3) {
			StringBuilder text = new StringBuilder();
			text.append(visitChild(visitor, ctx.getChild(0))).append(" TO SAVEPOINT ");
			text.append(visitChild(visitor, ctx.getChild(2)));
			text.append(";");
			return text.toString();
		}
		return visitChild(visitor, ctx.getChild(0));
	}

	@Override
	public String doGetDesc() {
		return buildDesc("rollback id", "rollback to savepoint");
	}

}
