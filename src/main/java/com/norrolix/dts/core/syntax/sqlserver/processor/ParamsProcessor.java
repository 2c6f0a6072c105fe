/*
 * Wraps procedure parameter lists and EXEC argument lists by visiting each node normally and
 * passing the resulting text to addBrace.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

/*
 * replace proc params / exec args --> add ()
 * create_or_alter_procedure_param/execute_statement_args
 */
public class ParamsProcessor extends AbstractRuleProcessor {

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// The inner visit runs first, so rewrites of nodes inside the list are already in the text
		// that addBrace receives.
		String result = process(node, Create_or_alter_procedure_paramContext.class, ctx -> {
			String text = visit(visitor, ctx);
			return addBrace(text);
        });

		if(result != null) {
			return result;
		}

		result = process(node, Execute_statement_argsContext.class, ctx -> {
			String text = visit(visitor, ctx);
			return addBrace(text);
        });

		if(result != null) {
			return result;
		}
		return null;
	}

	@Override
	public String getDesc() {
		return "add () for params";
	}

}
