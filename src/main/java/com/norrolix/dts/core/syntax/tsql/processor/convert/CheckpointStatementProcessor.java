/*
 * Rewrites a CHECKPOINT statement by appending a fixed " CHECKPOINT(100)" after the text that
 * visitor.visitChannel returns for the node. No other part of the statement is visited here.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Checkpoint_statementContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class CheckpointStatementProcessor extends BaseConvertProcessor {

	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Only the node type is checked, so every checkpoint statement is matched, whatever it
		// contains.
		return isNode(node, Checkpoint_statementContext.class);
	}

	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();

		text.append(visitor.visitChannel(node));
		text.append(" CHECKPOINT(100)");
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("checkpoint", "checkpiont(100)");
	}

}
