/*
 * Turns each BREAK statement into EXIT;. The visitor's channel text for the node comes first, and
 * addLineDtsComment of the original text follows.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class BreakProcessor extends AbstractRuleProcessor{

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node,TSqlParser.Break_statementContext.class, (TSqlParser.Break_statementContext ctx) -> {
			return visitor.visitChannel(ctx)+"EXIT;"+addLineDtsComment(ctx.getText());
		});
		return result;
	}
	
	@Override
	public String getDesc() {
		return "break -> exit";
	}
	
}
