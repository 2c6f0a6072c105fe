/*
 * Converts a Quote_string literal wrapped in double quotes or backticks into a single-quoted SQL
 * string literal. The visitChannel result for the node is placed ahead of the literal.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class QuoteStringProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		boolean need = isNode(parseTree, MySqlParser.Quote_stringContext.class);
		if (!need) {
			return need;
		}
		String str = parseTree.getText();
		// Only text that starts and ends with the same double quote or backtick qualifies, so
		// single-quoted literals are left unchanged.
		if ((str.startsWith("\"") && str.endsWith("\"")) || (str.startsWith("`") && str.endsWith("`"))) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		String str = parseTree.getText();
		// The outer quotes change, so "abc" becomes 'abc'. Inner single quotes are doubled.
		str = "'" + str.substring(1, str.length() - 1).replace("'", "''") + "'";
		return new StringBuilder().append(visitor.visitChannel(parseTree)).append(str).toString();
	}

	@Override
	protected String doGetDesc() {

		return buildDesc("\"\",``", "''");
	}

}
