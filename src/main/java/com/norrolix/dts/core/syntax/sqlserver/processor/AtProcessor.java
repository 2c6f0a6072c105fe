/*
 * Rewrites local variable ids that start with a single @ by passing their text through processAt.
 * Ids beginning with @@, such as @@ROWCOUNT, return null here; the system-variable rewrites match
 * those names instead.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class AtProcessor extends AbstractRuleProcessor{

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, TSqlParser.Local_idContext.class, (TSqlParser.Local_idContext ctx) -> {
			String text = ctx.getText();
			if (text.startsWith("@@")) {
				return null;
			}
			text = processAt(text);
			// Output is the visitor's channel text for the id's source interval, followed by the
			// converted name.
			return visitor.visitChannel(ctx.getSourceInterval())+text;
		});
		return result;
	}
	
	@Override
	public String getDesc() {
		return " @->DM_";
	}

}
