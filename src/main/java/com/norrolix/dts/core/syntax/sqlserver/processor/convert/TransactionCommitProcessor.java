/*
 * Handles Transaction_statement_commit_idContext nodes by emitting only the visitChild rendering
 * of child 0. Every later child of the node is dropped from the output.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 识别处理“commmit id” -> commit
 */
public class TransactionCommitProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, TSqlParser.Transaction_statement_commit_idContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		return visitChild(visitor, ctx.getChild(0));
	}

	@Override
	public String doGetDesc() {
		return buildDesc("commmit id", "commit");
	}

}
