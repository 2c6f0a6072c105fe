/*
 * Collapses ".." in a full table name to ".", working on another processor's output when there is
 * one and otherwise on a fresh visit of the node.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class DotDotProcessor extends AbstractRuleProcessor {

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, Full_table_nameContext.class, ctx -> {
			String text = otherProcessorResult;
			if (otherProcessorResult == null)
				text = visit(visitor, ctx);
			// Matches are replaced without overlap, so "db..tbl" becomes "db.tbl", while "a...b"
			// only becomes "a..b".
			return text.replaceAll("\\.\\.", ".");
		});

		return result;
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public int getRelatedOrder() {
		return 2;
	}

	@Override
	public String getDesc() {
		return ".. -> .";
	}
}
