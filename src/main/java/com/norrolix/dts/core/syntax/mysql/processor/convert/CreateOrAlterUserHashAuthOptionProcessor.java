/*
 * Rewrites the IDENTIFIED BY PASSWORD form of a user authentication option. The children of the
 * HashAuthOptionContext are converted and joined in order. A PASSWORD keyword, in any case, is
 * wrapped in a block comment so it no longer takes part in the statement. A string literal has its
 * single quotes switched to double quotes.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * "create or alter user"语句的HashAuthOption节点转换处理器。
 * 
 */
public class CreateOrAlterUserHashAuthOptionProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx, String otherProcessorResult) {
		return isNode(ctx, MySqlParser.HashAuthOptionContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ctx.getChildCount(); i++) {
			ParseTree child = ctx.getChild(i);
			String cText = visitChild(parseTreeVisitor, child);
			// The match uses the child's raw text, while the visited text, including any channel
			// text before it, is what goes inside the comment. For example, IDENTIFIED BY PASSWORD
			// 'h' comes out as IDENTIFIED BY, then the commented-out PASSWORD, then "h".
			if ("PASSWORD".equalsIgnoreCase(child.getText())) {
				cText = new StringBuilder("/****DMDTS CONVERT***").append(cText).append("*/").toString();
			}
			//字符串中的'转换为"
			if (child instanceof MySqlParser.String_literalContext) {
				cText = cText.replace("'", "\"");
			}
			sb.append(cText);

		}
		return sb.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("IDENTIFIED BY PASSWORD", "IDENTIFIED BY");
	}

}
