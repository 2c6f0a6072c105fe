/*
 * Rewrites a T-SQL UPDATE that has an OUTPUT or TOP clause by moving those clauses to the end as
 * RETURN and LIMIT. doProcess renders the other children in order and holds back the OUTPUT node,
 * the TOP node and the semicolon. It then appends RETURN, LIMIT and the semicolon in that order.
 * The processor reports that it has a related processor, with order 2.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Output_clauseContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Update_statementContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Update_statement_topContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class UpdateStatementProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, Update_statementContext.class)) {
			Update_statementContext up = (Update_statementContext) node;
			if (up.output_clause() != null || up.update_statement_top() != null)
				return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuffer text = new StringBuffer();

		boolean hasSemi = false;

		Update_statement_topContext top = null;
		Output_clauseContext output = null;

		for (int i = 0; i < node.getChildCount(); i++) {
			// The semicolon is only noted here, so it can be emitted last, after the appended
			// clauses.
			if (";".equals(node.getChild(i).getText())) {
				hasSemi = true;
				continue;
			} else if (node.getChild(i) instanceof Update_statement_topContext) {
				top = (Update_statement_topContext) node.getChild(i);
			} else if (node.getChild(i) instanceof Output_clauseContext) {
				output = (Output_clauseContext) node.getChild(i);
			} else {
				text.append(visitChild(visitor, node.getChild(i)));
			}
		}

		// This order fixes the tail as RETURN <output> then LIMIT <top>, followed by a semicolon
		// only if the input had one.
		if (output != null) {
			text.append(convertOutputToReturn(visitor, output));
		}

		if (top != null) {
			text.append(convertTopToLimit(visitor, top));
		}

		if (hasSemi) {
			text.append(";");
		}

		return text.toString();
	}

	private String convertOutputToReturn(BaseParseTreeVisitor visitor, Output_clauseContext output) {
		StringBuffer text = new StringBuffer();
		// Only child 1 of the OUTPUT clause is rendered after RETURN; child 0 is left out.
		text.append(" RETURN ").append(visitChild(visitor, output, 1));
		return text.toString();
	}

	private String convertTopToLimit(BaseParseTreeVisitor visitor, Update_statement_topContext output) {
		StringBuffer text = new StringBuffer();
		// Likewise renders only child 1 of the TOP node after LIMIT. The parameter named output
		// holds the TOP node.
		text.append(" LIMIT ").append(visitChild(visitor, output, 1));
		return text.toString();
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	/**
	 * Position 2 among related processors.
	 */
	@Override
	public int getRelatedOrder() {
		return 2;
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("UPDATE STATEMENT TOP AND OUTPUT ", "DM UPDATE LIMIT AND RETURN");
	}
}
