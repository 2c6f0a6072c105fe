/*
 * Replaces each reference to a common table expression in an INSERT ... SELECT with that CTE's
 * converted query in parentheses. CTE nodes record name and query in withMap, table-name nodes
 * look names up there, and the insert statement emits its output and then clears the map. The map
 * is shared across calls, so a CTE must be processed before the table names that use it.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import java.util.HashMap;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

//with t as(value)...insert into select..from t
//->
//insert into select from (value)
public class WithInsertSelectProcessor  extends BaseConvertProcessor{

	/**
	 * CTE name as written mapped to its converted query text; filled for one insert statement and
	 * emptied once that statement is emitted.
	 */
	private Map<String, String> withMap = new HashMap<String, String>();
	
	public WithInsertSelectProcessor() {
		super();
	}
	
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		
		boolean need = isNode(node, this.getClass());
		
		if(!need) {
			return need;
		}
		
		if(node instanceof TSqlParser.Insert_statementContext) {
			// Only inserts that have a WITH clause and whose source's first child is a derived
			// table are rewritten.
			return containsWithAndDerivedTable((TSqlParser.Insert_statementContext)node);
		}
		
		if(node instanceof TSqlParser.Common_table_expressionContext && node.getParent() instanceof TSqlParser.Insert_statementContext) {
			return containsWithAndDerivedTable((TSqlParser.Insert_statementContext)(node.getParent()));
		}
		
		// A table name qualifies when another processor's output or the raw node text exactly
		// matches a recorded CTE name, so the lookup is case-sensitive.
		if(withMap.size() > 0 && node instanceof TSqlParser.Full_table_nameContext && (withMap.containsKey(otherProcessorResult) || withMap.containsKey(node.getText()))) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		 
		if (node instanceof TSqlParser.Common_table_expressionContext) {
           TSqlParser.Common_table_expressionContext ctx = (TSqlParser.Common_table_expressionContext) node;
           withMap.put(ctx.expression_name.getText(), this.visitChild(visitor, ctx.cte_query));
           // The CTE definition itself yields null; its query text appears only where a table name
           // references it.
           return null;
		}
		
		if (node instanceof TSqlParser.Insert_statementContext) {
			TSqlParser.Insert_statementContext ctx = (TSqlParser.Insert_statementContext) node;
		    StringBuilder str = new StringBuilder();
		    
		    for (int i = 0; i< ctx.getChildCount(); i++) {
		    	// The first child is visited but its text is dropped; when it holds the CTEs, this
		    	// visit fills withMap before later children resolve their table names.
		    	if(i == 0) {
		    		this.visitChild(visitor, ctx.getChild(i));
		    	}else {
		    		str.append(this.visitChild(visitor, ctx.getChild(i)));
		    	}
		    }
		    withMap.clear();
		    return str.toString();
		}
		
		if (node instanceof TSqlParser.Full_table_nameContext) {
			
			String str = otherProcessorResult;
			
			if(str == null) {
				str = this.visit(visitor, node);
			}
			
			// The name is trimmed before lookup, so padding in another processor's output doesn't
			// block a match.
			if(withMap.get(str.trim()) != null) {
				return new StringBuilder(" (").append(withMap.get(str.trim())).append(")").toString();
			}
			
			return str;
		}

		return null;
	}

	private boolean containsWithAndDerivedTable(TSqlParser.Insert_statementContext ctx) {
		if(ctx.with != null && ctx.value.getChild(0) instanceof TSqlParser.Derived_tableContext) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean existRelatedProcessor() {
		return true;
	}
	
	@Override
	public int getRelatedOrder(){
		return 2;
	}
	
	@Override
	public String doGetDesc() {
		return buildDesc("with t as(value)...insert into select..from t", "insert into select from (value)");
	}
}
