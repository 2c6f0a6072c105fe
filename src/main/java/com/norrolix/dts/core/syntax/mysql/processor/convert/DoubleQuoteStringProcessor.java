/*
 * Converts a double-quoted string literal into a single-quoted one; single-quoted literals are not
 * selected and stay as they are.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class DoubleQuoteStringProcessor extends BaseConvertProcessor {
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Any node that is not a string literal is rejected before its text is read.
		boolean need = isNode(node, new Class[] { MySqlParser.String_literalContext.class });
		if (!need) {
			return need;
		}
		String str = node.getText();
		// A literal is taken only if its text both starts and ends with a double quote.
		if ((str.startsWith("\"")) && (str.endsWith("\"")))
			return true;
		return false;
	}

	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		String str = ctx.getText();
		// Only the outer quotes are swapped, and inner apostrophes are doubled; e.g. "ab"
		// becomes 'ab'.
		str = new StringBuilder("'").append(str.substring(1, str.length() - 1).replace("'", "''")).append("'").toString();

		// The visitChannel text of the literal node is kept in front of the rewritten string.
		return new StringBuilder(String.valueOf(visitor.visitChannel(ctx))).append(str).toString();
	}

	protected String doGetDesc() {
		return buildDesc("\"\"", "''");
	}
}
