/*
 * Rule processor that matches nodes of one context class and records an estimate SQL type instead
 * of rewriting text. When a classifier function is set, each matching node overwrites sqlType, so
 * getSqlType reflects the last node matched. doProcess always returns null, so the visitor keeps
 * the node's normal output and later rules still run.
 */
package com.norrolix.dts.core.syntax;

import com.norrolix.dts.core.model.estimate.EstimateSqlType;

import java.util.function.BiFunction;

import org.antlr.v4.runtime.tree.ParseTree;

public class BaseSummaryProcessor extends AbstractRuleProcessor {
	private Class<? extends ParseTree> summaryNode;
	
	private EstimateSqlType sqlType;
	
	private BiFunction<BaseParseTreeVisitor, ParseTree, EstimateSqlType> func; 
	
	public BaseSummaryProcessor() {
		
	}
	
	public BaseSummaryProcessor(Class<? extends ParseTree> summaryNode, EstimateSqlType sqlType,
			BiFunction<BaseParseTreeVisitor, ParseTree, EstimateSqlType> func) {
		this.summaryNode = summaryNode;
		this.sqlType = sqlType;
		this.func = func;
	}
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		return this.isNode(node, this.summaryNode);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		if(func != null) {
			sqlType = func.apply(visitor, node);
		}
		return null;
	}

	/**
	 * @return the sqlType
	 */
	public EstimateSqlType getSqlType() {
		return sqlType;
	}

}
