/*
 * Rewrites a save-transaction statement as SAVEPOINT followed by its remaining children. Child 0
 * is replaced by the literal SAVEPOINT, preceded by whatever visitChannel returns for its source
 * interval. A TRAN or TRANSACTION keyword at index 1 is skipped.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 识别处理“save (tran | transaction) (id_ | local_id)?” ->“save (id_ |
 * local_id)?”
 */
public class TransactionSaveIdProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, TSqlParser.Transaction_statement_save_idContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < ctx.getChildCount(); i++) {
			if (i == 0) {
				text.append(visitor.visitChannel(ctx.getChild(i).getSourceInterval())).append("SAVEPOINT");
			} else if (i == 1 && (ctx.getChild(i).getText().equalsIgnoreCase("tran")
					|| ctx.getChild(i).getText().equalsIgnoreCase("transaction"))) {
				// 跳过tran/transaction关键字
			} else {
				// Each emitted child gets its own semicolon: SAVE TRAN sp1 yields SAVEPOINT, then
				// sp1 and a semicolon. With no name after the keyword, no semicolon is added at
				// all.
				text.append(visitChild(visitor, ctx.getChild(i))).append(";");
			}
		}
		return text.toString();

	}

	@Override
	public String doGetDesc() {
		return buildDesc("save (tran | transaction) (id_ | local_id)?", "save (id_ | local_id)?");
	}

}
