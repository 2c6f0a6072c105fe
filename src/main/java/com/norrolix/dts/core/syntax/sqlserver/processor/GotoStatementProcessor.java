/*
 * Rewrites label definitions, which share the goto-statement context, into <<label>> form, while
 * statements that start with GOTO are left unchanged.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * id_ ':' -> <<id_>> ':'
 */
public class GotoStatementProcessor extends AbstractRuleProcessor{
	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, Goto_statementContext.class, ctx -> {
			if (ctx.getChild(0).getText().equalsIgnoreCase("goto")) {
				// goto empname
				return null;
			} else {
				// For retry: the output is the channel text before the label, then <<retry>>, then
				// the original text retry: passed through addLineDtsComment.
				StringBuilder text = new StringBuilder();
				text.append(visitor.visitChannel(ctx.getChild(0).getSourceInterval()));
				text.append("<<");
				text.append(ctx.getChild(0).getText());
				text.append(">>");
				text.append(addLineDtsComment(ctx.getText()));
				return text.toString();
			}
		});
		return result;
	}

	@Override
	public String getDesc() {
		return "id_ ':' -> <<id_>> ':'";
	}
}
