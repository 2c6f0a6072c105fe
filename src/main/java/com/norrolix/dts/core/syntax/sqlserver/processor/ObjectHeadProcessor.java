/*
 * Drops the head of procedure, function, trigger, DML trigger and view definitions by returning an
 * empty string for each. The five context types are tried in that order and the first non-null
 * result is returned. An empty string, unlike null, counts as a result, so the head is emitted as
 * nothing.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ObjectHeadProcessor extends AbstractRuleProcessor {

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, Create_or_alter_procedure_headContext.class, ctx -> {
			return "";
        });
		if(result != null) {
			return result;
		}
		
		result = process(node, Create_or_alter_function_headContext.class, ctx -> {
			return "";
        });
		
		if(result != null) {
			return result;
		}
		
		result = process(node, Create_or_alter_trigger_headContext.class, ctx -> {
			return "";
        });
		
		if(result != null) {
			return result;
		}
		
		result = process(node, Create_or_alter_dml_trigger_headContext.class, ctx -> {
			return "";
        });
		
		if(result != null) {
			return result;
		}
		
		result = process(node, Create_view_headContext.class, ctx -> {
			return "";
        });
		
		if(result != null) {
			return result;
		}
		return null;
	}

	@Override
	public String getDesc() {
		return "remove head for procedure/function/trigger/view";
	}

}
