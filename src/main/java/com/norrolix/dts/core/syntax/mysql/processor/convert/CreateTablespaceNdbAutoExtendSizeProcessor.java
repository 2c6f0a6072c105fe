/*
 * Replaces a tablespace AUTOEXTEND_SIZE clause, with or without an equals sign, by AUTOEXTEND ON
 * NEXT followed by the size, so AUTOEXTEND_SIZE = 4M becomes AUTOEXTEND ON NEXT 4M.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateTablespaceNdbAutoExtendSizeProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, MySqlParser.CreateTablespaceAutoextendContext.class);
	}

	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		// Only the visitChannel text of the original keyword is kept in front of the new words;
		// the keyword itself is not written.
		text.append(visitor.visitChannel(ctx.getChild(0))).append(" AUTOEXTEND ON NEXT ");
		// The size is always the last child, whether or not an = sits between it and the keyword.
		text.append(visitChild(visitor, ctx.getChild(ctx.getChildCount() - 1)));
		return text.toString();
	}

	public String doGetDesc() {
		return buildDesc("AUTOEXTEND_SIZE [=]", "AUTOEXTEND ON NEXT");
	}
}
