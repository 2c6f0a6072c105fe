package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExecuteStatementArgNamedProcessor extends AbstractRuleProcessor {

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Child 0 is the name and child 2 the value, so "@p = value" becomes "value", with the
		// node's hidden channel text kept in front.
		return process(node, Execute_statement_arg_namedContext.class,
				ctx -> new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getSourceInterval())))
						.append(visitChild(visitor, ctx.getChild(2))).toString());
	}

	@Override
	public String getDesc() {
		return "local_id '=' execute_parameter -> execute_parameter";
	}
}
