package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExecuteStatementArgNamedProcessor extends AbstractRuleProcessor {

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Child 0 is the name and child 2 the value, so "@p = value" becomes "p => value" in named
		// notation, and the name, not the argument position, decides the binding. The arguments of
		// sp_executesql go into its statement string, so there "@p = value" becomes "value", with
		// the node's hidden channel text kept in front.
		return process(node, Execute_statement_arg_namedContext.class, ctx -> {
			Execute_bodyContext body = (Execute_bodyContext) getParent(ctx, Execute_bodyContext.class);
			if (body.func_proc_name_server_database_schema() != null && body.func_proc_name_server_database_schema().getText().trim().equalsIgnoreCase("sp_executesql")) {
				return new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getSourceInterval())))
						.append(visitChild(visitor, ctx.getChild(2))).toString();
			}
			return new StringBuilder(visitChild(visitor, ctx.getChild(0))).append(visitor.visitChannel(ctx.getChild(1)))
					.append("=>").append(visitChild(visitor, ctx.getChild(2))).toString();
		});
	}

	@Override
	public String getDesc() {
		return "local_id '=' execute_parameter -> local_id => execute_parameter";
	}
}
