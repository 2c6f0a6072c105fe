/*
 * Replaces a tablespace EXTENT_SIZE clause, with or without an equals sign, by NEXT followed by
 * the size, so EXTENT_SIZE = 1M becomes NEXT 1M.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateTablespaceNdbExtentSizeProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, MySqlParser.CreateTablespaceExtentContext.class);
	}

	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();

		// Only the visitChannel text of the original keyword is kept in front of NEXT; the keyword
		// itself is dropped.
		text.append(new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getChild(0)))).append(" NEXT ")
				.toString());
		// The size is taken from the last child, so the optional = in the middle is skipped either
		// way.
		text.append(visitChild(visitor, ctx.getChild(ctx.getChildCount() - 1)));
		return text.toString();
	}

	public String doGetDesc() {
		return buildDesc("EXTENT_SIZE [=]", "NEXT");
	}
}
