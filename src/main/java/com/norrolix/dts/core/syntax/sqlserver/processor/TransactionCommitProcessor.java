/*
 * Drops the transaction id from a commit statement by emitting only the visited first child.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应Transaction_statement_commit_id节点，转换commit+id语法为commit
 */
public class TransactionCommitProcessor extends AbstractRuleProcessor
{
	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
	{
		// Children after child 0 are never visited, so they produce no output.
		return process(node, TSqlParser.Transaction_statement_commit_idContext.class, ctx -> visitChild(visitor, ctx.getChild(0)));
	}

	@Override
	public String getDesc()
	{
		return "commmit id -> commit";
	}

}
