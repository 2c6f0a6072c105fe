/*
 * Converts square-bracket identifiers into double-quoted identifiers. needProcess accepts only id
 * nodes whose text starts with [ and ends with ], so plain and already-quoted identifiers are not
 * touched. doProcess strips the brackets and escapes the inside as its own comment shows.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 解析[]
 */
public class BracketProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Non-id nodes return false at once, before their text is read.
		boolean need = isNode(node, TSqlParser.Id_Context.class);
		if (!need) {
			return need;
		}
		String str = node.getText();
		if (str.startsWith("[") && str.endsWith("]")) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		String str = ctx.getText();
		// Example: [Order Details] becomes "Order Details"; inside, "]]" becomes "]" and each double
		// quote is doubled. The channel text before it is kept.
		str = visitor.visitChannel(ctx) + new StringBuilder("\"").append(str.substring(1, str.length() - 1).replace("]]", "]").replace("\"", "\"\"")).append("\"").toString();
		return str;
	}

	@Override
	public String doGetDesc() {
		return this.buildDesc("[]", "\"\"");
	}

}
