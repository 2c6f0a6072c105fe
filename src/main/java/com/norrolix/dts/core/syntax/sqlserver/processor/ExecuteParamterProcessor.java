/*
 * Reduces an execute parameter that has more than one child to its rendered child 0 and drops the
 * rest.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExecuteParamterProcessor extends AbstractRuleProcessor {

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, Execute_parameterContext.class, ctx -> {
			// A parameter with a single child gives null, so it is not rewritten here.
			if (ctx.getChildCount() <= 1)
				return null;

			StringBuilder text = new StringBuilder();
			text.append(visitChild(visitor, ctx.getChild(0)));
			return text.toString();
		});
		return result;
	}

	@Override
	public String getDesc() {
		return "execute paramter -> ";
	}
}
