/*
 * Rewrites ITERATE label as CONTINUE label: the channel text before the keyword is kept, the
 * keyword is replaced, and child 1 is visited as usual.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CompoundIterateStmtProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, MySqlParser.IterateStatementContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		// Only children 0 and 1 are used; nothing after child 1 is emitted.
		return new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getChild(0)))).append("CONTINUE")
				.append(visitChild(visitor, ctx.getChild(1))).toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("ITERATE UID", "CONTINUE UID");
	}
}
