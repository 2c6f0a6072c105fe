/*
 * Converts a column alias written as a single-quoted or N-prefixed string literal into a
 * double-quoted identifier. needProcess leaves aliases whose first child is an Id_Context alone,
 * and it matches the N prefix case-insensitively. doProcess strips the quotes and prefixes the
 * result of visitor.visitChannel.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 列别名 'a' / N'a' -> "a"
 */
public class StringQuoteProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		boolean need = isNode(node, TSqlParser.Column_aliasContext.class) && !(node.getChild(0) instanceof TSqlParser.Id_Context);
		if(!need) {
			return need;
		}
		String str = node.getText();
		if(str.startsWith("'") && str.endsWith("'")){
			return true;
		}
		if(str.toLowerCase().startsWith("n'") && str.endsWith("'")){
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		String str = ctx.getText();
		// The two checks cannot both fire. 'total' becomes "total" in the first, which no longer
		// starts with n'. N'total' fails the first and loses two leading characters in the second,
		// also giving "total".
		if(str.startsWith("'") && str.endsWith("'")){
			str = new StringBuilder("\"").append(str.substring(1, str.length() - 1)).append("\"").toString();
		}
		if(str.toLowerCase().startsWith("n'") && str.endsWith("'")){
			str = new StringBuilder("\"").append(str.substring(2, str.length() - 1)).append("\"").toString();
		}
		return new StringBuilder(String.valueOf(visitor.visitChannel(ctx))).append(str).toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("'a'", "\"a\"");
	}

}
