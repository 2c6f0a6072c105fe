/*
 * Rewrites @@fetch_status tests into cursor attribute text. A first pass over open-cursor
 * statements stores the cursor's name in currOpenCursor. A second pass, over comparison
 * predicates, turns "@@fetch_status = 0" into "<cursor>%FOUND" and "= -1" into
 * "<cursor>%NOTFOUND", each preceded by addToComment's output. The name is kept in the instance,
 * so it carries over to later calls of process on other nodes.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class AtAtFetchStatusProcessor extends AbstractRuleProcessor{
	
	/**
	 * Name from the last matched open-cursor statement. It stays set across calls and is cleared
	 * only when a fetch-status predicate with 0 or -1 uses an operator other than =.
	 */
	private String currOpenCursor;
	
	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		process(node, TSqlParser.Open_cursor_statementContext.class, (TSqlParser.Open_cursor_statementContext ctx) -> {
			currOpenCursor = ctx.name.getText();
			return null;
		});
		
		String result = process(node, TSqlParser.PredicateContext.class, (TSqlParser.PredicateContext ctx) -> {
			// A predicate is considered only while a cursor name is known, and only when it has
			// the shape expression, comparison operator, value, with @@fetch_status (any case) on
			// the left.
			if(currOpenCursor!=null&&ctx.getChild(0) instanceof TSqlParser.ExpressionContext&&ctx.getChildCount()>2&&ctx.getChild(1) instanceof TSqlParser.Comparison_operatorContext
					&&ctx.getChild(0).getText().equalsIgnoreCase("@@fetch_status")){
				// The right side must be exactly 0 or -1, so for example @@fetch_status = 2
				// returns null.
				if(ctx.getChild(2).getText().equalsIgnoreCase("0")||ctx.getChild(2).getText().equalsIgnoreCase("-1")){
					
				}else{
					return null;
				}
			}else{
				return null;
			}
			if(ctx.getChild(1).getText().equals("=")&&ctx.getChild(2).getText().equalsIgnoreCase("0")){
				return addToComment("@@fetch_status=0",currOpenCursor+"%FOUND")+currOpenCursor+"%FOUND";
			}else if(ctx.getChild(1).getText().equals("=")&&ctx.getChild(2).getText().equalsIgnoreCase("-1")){
				return addToComment("@@fetch_status=-1",currOpenCursor+"%NOTFOUND")+currOpenCursor+"%NOTFOUND";
			}else{
				currOpenCursor = null;
				return null;
			}
		});
		return result;
	}


	@Override
	public String getDesc() {
		return "@@fetchStatus";
	}

}
