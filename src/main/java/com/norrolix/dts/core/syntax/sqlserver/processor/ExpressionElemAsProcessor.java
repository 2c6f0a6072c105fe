/*
 * Rewrites "alias = expression" as "expression AS alias" by rendering child 2 and then child 0,
 * followed by the original text passed through addBlockDtsComment.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExpressionElemAsProcessor extends AbstractRuleProcessor {

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, Expression_elem_asContext.class, ctx -> {
			StringBuffer text = new StringBuffer();
			// "total = a + b" gives " a + b AS total", and ctx.getText() supplies "total=a+b",
			// since ANTLR getText joins tokens without hidden whitespace.
			text.append(" ").append(visitChild(visitor, ctx.getChild(2)));
			text.append(" AS ").append(visitChild(visitor, ctx.getChild(0)));
			text.append(addBlockDtsComment(ctx.getText()));
			return text.toString();
		});
		return result;
	}

	@Override
	public String getDesc() {
		return "column_alias '=' expression -> expression as column_alia";
	}
}
