/*
 * Drops a doubled semicolon from a Sql_clausesContext, so "<SQLS>;;" becomes "<SQLS>;".
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Sql_clausesContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class SqlClausesProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (!isNode(node, Sql_clausesContext.class)) {
			return false;
		}

		// Because && binds tighter than ||, this matches either a node with two children whose
		// first already ends in ';', or a node whose whole text is ';'.
		if (node.getChildCount() == 2 && node.getChild(0).getText().endsWith(";") || node.getText().equals(";")) {
			return true;
		}

		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// A node with one child can only have matched as the lone ';', and it becomes a single
		// space. Otherwise only the first child is kept and the second is dropped.
		if (node.getChildCount() == 1) {
			return " ";
		}

		return visitChild(visitor, node.getChild(0));
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("<SQLS>;;", "<SQLS>;");
	}
}
