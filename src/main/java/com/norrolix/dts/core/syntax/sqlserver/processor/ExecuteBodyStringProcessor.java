/*
 * Renders the argument of EXECUTE('...') without its first and last child, keeping only the hidden
 * channel text around them. The " EXECUTE IMMEDIATE " prefix is added by
 * ExecuteStatementProcessor, not here.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExecuteBodyStringProcessor extends AbstractRuleProcessor {

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, Execute_body_stringContext.class, ctx -> {
			StringBuilder text = new StringBuilder();
			// When there is a single child, it is both first and last, so only its channel text
			// remains.
			for (int i = 0; i < ctx.getChildCount(); i++) {
				// drop the surrounding parentheses, keep only their hidden channel text
				if (i == 0 || i == ctx.getChildCount() - 1)
					text.append(visitor.visitChannel(ctx.getChild(i)));
				else
					text.append(visitChild(visitor, ctx.getChild(i)));
			}
			return text.toString();
		});
		return result;
	}

	@Override
	public String getDesc() {
		return "execute ('[sql]') -> execute immediate '[sql]'";
	}
}
