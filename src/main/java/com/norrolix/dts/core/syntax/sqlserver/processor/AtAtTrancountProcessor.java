/*
 * Replaces each local-id node whose text is @@TRANCOUNT, ignoring case, with the constant 1 padded
 * by spaces and preceded by addToComment's output. Other ids give null.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class AtAtTrancountProcessor extends AbstractRuleProcessor{

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, TSqlParser.Local_idContext.class, (TSqlParser.Local_idContext ctx) -> {
			String text = ctx.getText();
			if (text.equalsIgnoreCase("@@TRANCOUNT")) {
				// For example, IF @@trancount > 0 ends up comparing 1 > 0, after the comment
				// output.
				return addToComment("@@TRANCOUNT", "1") + " 1 ";
			}
			return null;
		});
		return result;
	}

	@Override
	public String getDesc() {
		return " @@TRANCOUNT ->";
	}
}
