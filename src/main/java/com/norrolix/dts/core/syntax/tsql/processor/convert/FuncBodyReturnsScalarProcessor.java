/*
 * Converts a scalar function's RETURNS clause into RETURN and makes sure an AS comes before the
 * last child.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class FuncBodyReturnsScalarProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		return isNode(node, TSqlParser.Func_body_returns_scalarContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		// The first child's converted text is upper-cased in full before the replacement, so every
		// RETURNS in that text becomes RETURN.
		String returns = visitChild(visitor, node.getChild(0)).toUpperCase();
		returns = returns.replace("RETURNS", "RETURN");
		StringBuilder text = new StringBuilder();
		text.append(returns);
		boolean hasAs = false;
		for (int i = 1; i < node.getChildCount(); i++) {

			ParseTree parseTree = node.getChild(i);
			if (StringUtil.equalsIgnoreCase(parseTree.getText(), "AS")) {
				hasAs = true;
			}

			// The test runs after the current child is inspected, so an AS as the last child
			// blocks the extra one; otherwise " AS" goes right before the last child when no AS
			// was seen earlier.
			if (!hasAs && i == node.getChildCount() - 1) {
				text.append(" AS");
			}

			text.append(visitChild(visitor, parseTree));
		}

		return text.toString();
	}

	@Override
	protected String doGetDesc() {

		return buildDesc("RETURNS ··· [AS]", "RETURN ··· AS");
	}
}
