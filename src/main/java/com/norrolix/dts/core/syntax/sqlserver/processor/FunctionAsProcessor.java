/*
 * Supplies a missing AS in a function definition. When the AS node's text is empty, the channel
 * text for its source interval is kept and " AS" is appended; a node that has text returns null
 * and is not rewritten.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class FunctionAsProcessor extends AbstractRuleProcessor {
	
	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, Create_or_alter_function_asContext.class, ctx -> {
			if(StringUtil.isNotEmpty(ctx.getText())) {
				return null;
			}
			return new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getSourceInterval()))).append(" AS").toString();
		});
		return result;
	}

	@Override
	public String getDesc() {
		return "add \"as\" for function";
	}

}
