/*
 * Supplies removal rules for MySQL parse trees. getRuleProcessors returns BaseRemoveProcessors for
 * the head of CREATE PROCEDURE, CREATE FUNCTION and CREATE TRIGGER, each with a description label.
 * The container itself matches no node, since needProcess returns false.
 */
package com.norrolix.dts.core.syntax.mysql.processor.transform;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class TransformProcessors extends AbstractRuleProcessor {

	@Override
	public List<AbstractRuleProcessor> getRuleProcessors() {
		List<AbstractRuleProcessor> processors = new ArrayList<AbstractRuleProcessor>();
		// Each call builds a new list of three removers.
		processors.add(new BaseRemoveProcessor(MySqlParser.CreateProcedureHeadContext.class
				,"CREATE PROCEDURE HEAD"));
		processors.add(new BaseRemoveProcessor(MySqlParser.CreateFunctionHeadContext.class
				,"CREATE FUNCTION HEAD"));
		processors.add(new BaseRemoveProcessor(MySqlParser.CreateTriggerHeadContext.class
				,"CREATE TRIGGER HEAD"));
		return processors;
	}

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node, String otherProcessorResult) {
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor,ParseTree node, String otherProcessorResult) {
		return null;
	}

}
