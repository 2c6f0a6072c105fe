/*
 * Replaces each local-id node whose text is @@ROWCOUNT, in any case, with SQL%ROWCOUNT padded by
 * one space on each side and preceded by addToComment's output for the old and new text. Any other
 * id gives null.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class AtAtRowcountProcessor extends AbstractRuleProcessor{

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, TSqlParser.Local_idContext.class, (TSqlParser.Local_idContext ctx) -> {
			String text = ctx.getText();
			if (text.equalsIgnoreCase("@@ROWCOUNT")) {
				return addToComment("@@ROWCOUNT", "SQL%ROWCOUNT") + " SQL%ROWCOUNT ";
			}
			return null;
		});
		return result;
	}

	@Override
	public String getDesc() {
		return "@@ROWCOUNT -> SQL%ROWCOUNT";
	}
}
