/*
 * Drops the outer BEGIN ... END of a routine body. Three passes, over function, trigger and
 * procedure bodies, set needRemove when the body's first statement is a control-flow block
 * statement. A fourth pass, over block statements, reads that flag and clears it. The flag is held
 * in the instance, so a body must be seen before its block statement is processed.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

@Deprecated
public class BlockStatementProcessor extends AbstractRuleProcessor{

	/**
	 * Set by a body pass and reset by the first block statement handled after it, so only one
	 * block per body is unwrapped.
	 */
	boolean needRemove = false;
	
	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		process(node, TSqlParser.Create_or_alter_func_bodyContext.class, (TSqlParser.Create_or_alter_func_bodyContext ctx) -> {
			// The path checked is body, then its first child, whose first child must be a
			// Cfl_statement, whose own first child must be a Block_statement.
			if(ctx.getChild(0).getChild(0) instanceof TSqlParser.Cfl_statementContext&&ctx.getChild(0).getChild(0).getChild(0) instanceof TSqlParser.Block_statementContext){
				needRemove = true;
			}
			return null;
		});
		
		process(node, TSqlParser.Create_or_alter_trigger_bodyContext.class, (TSqlParser.Create_or_alter_trigger_bodyContext ctx) -> {
			if(ctx.getChild(0).getChild(0) instanceof TSqlParser.Cfl_statementContext&&ctx.getChild(0).getChild(0).getChild(0) instanceof TSqlParser.Block_statementContext){
				needRemove = true;
			}
			return null;
		});
		
		process(node, TSqlParser.Create_or_alter_procedure_bodyContext.class, (TSqlParser.Create_or_alter_procedure_bodyContext ctx) -> {
			if(ctx.getChild(0).getChild(0) instanceof TSqlParser.Cfl_statementContext&&ctx.getChild(0).getChild(0).getChild(0) instanceof TSqlParser.Block_statementContext){
				needRemove = true;
			}
			return null;
		});
		
		String result = process(node, TSqlParser.Block_statementContext.class, (TSqlParser.Block_statementContext ctx) -> {
			if(!needRemove){
				return null;
			}
			needRemove = false; 
			StringBuilder blockStr = new StringBuilder();
			// visitChild is called with index 1, so child 0 does not contribute to the text
			// directly.
			blockStr.append(visitChild(visitor, ctx, 1));
			String returnStr = blockStr.toString();
			// A trailing ; and then a trailing END in any case are cut. For example "x = 1; END;"
			// becomes "x = 1; END", then "x = 1;".
			if(returnStr.endsWith(";")){
				returnStr = returnStr.substring(0, returnStr.length()-1).trim();
			}
			if(returnStr.toLowerCase().endsWith("end")){
				returnStr = returnStr.substring(0, returnStr.length()-3).trim();
			}
			return returnStr;
		});
		return result;
	}

	@Override
	public String getDesc() {
		return "remove begin end of block";
	}
	
}
