/*
 * Marks local temporary table names with # and wraps each statement that references one in an
 * EXECUTE IMMEDIATE string. The table-name handlers set statmentHasTempTable while a statement is
 * visited. processTempTable, called for DELETE, INSERT, standalone SELECT, UPDATE, CREATE TABLE,
 * TRUNCATE and DROP, reads that flag afterwards. When a statement also uses @ variables, it is
 * visited a second time with statmentAddExecute set, so processAt splices them into the string
 * with ||. The declare flag is set on entering a declare statement or cursor and cleared in
 * endProcess, so variables there are never spliced.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class LocalTempTableProcessor extends AbstractRuleProcessor {

	/**
	 * These flags are shared between the nested handlers of one statement. statmentAddExecute also
	 * marks that the second visit in processTempTable is running.
	 */
	private boolean statmentHasTempTable = false;
	private boolean statmentAddExecute = false;	
	private boolean declare = false;
	protected boolean statmentHasLocalId = false;
	
    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
    	process(node, Declare_statementContext.class, ctx -> {
    		declare = true;
            return null;
        });
    	
    	process(node, Declare_cursorContext.class, ctx -> {
        	declare = true;
            return null;
        });
    	
    	String result = process(node, Table_nameContext.class, ctx -> {
    		if(ctx.table == null || !(ctx.table.getChild(0) instanceof Temp_idContext)) {
    			return null;
    		}
    		statmentHasTempTable = true;
    		StringBuffer text = new StringBuffer();
    		// Every child except the last is emitted unchanged. The last child gets its channel
    		// text, then # in front of its text.
    		for(int i = 0; i < ctx.getChildCount(); i++) {
    			if(i == ctx.getChildCount() - 1) {
    				text.append(visitor.visitChannel(ctx.getChild(i))).append("#").append(ctx.getChild(i).getText());
    			}else {
    				text.append(visitChild(visitor, ctx.getChild(i)));
    			}
    		}
    		return text.toString();
        });
    	
    	if(result != null) {
    		return result;
    	}
    	
    	result = process(node, Full_table_nameContext.class, ctx -> {
    		if(ctx.table == null || !(ctx.table.getChild(0) instanceof Temp_idContext)) {
    			return null;
    		}
    		statmentHasTempTable = true;
    		// An earlier result is patched by putting # after its last dot, so dbo.t becomes
    		// dbo.#t. A result with no dot is returned unchanged.
    		if(otherProcessorResult != null) {
    			String text = otherProcessorResult;
    			int lastDot = otherProcessorResult.lastIndexOf(".");
    			if(lastDot != -1) {
    				text = new StringBuilder(otherProcessorResult.substring(0, lastDot))
    						.append(".#").append(otherProcessorResult.substring(lastDot + 1)).toString();
    			}
    			return text;
    		}else {
        		StringBuffer text = new StringBuffer();
        		for(int i = 0; i < ctx.getChildCount(); i++) {
        			if(i == ctx.getChildCount() - 1) {
        				text.append(visitor.visitChannel(ctx.getChild(i))).append("#").append(ctx.getChild(i).getText());
        			}else {
        				text.append(visitChild(visitor, ctx.getChild(i)));
        			}
        		}
        		return text.toString();
    		}

        });
    	
    	if(result != null) {
    		return result;
    	}
    	
    	result = process(node, Delete_statementContext.class, ctx -> {
    		return processTempTable(visitor, ctx, null, false);
        });
    	
    	if(result != null) {
    		return result;
    	}
    	
    	result = process(node, Insert_statementContext.class, ctx -> {
    		return processTempTable(visitor, ctx, otherProcessorResult, false);
        });
    	
    	if(result != null) {
    		return result;
    	}
    	
    	result = process(node, Select_statement_standaloneContext.class, ctx -> {
    		return processTempTable(visitor, ctx, otherProcessorResult, true);
        });
    	
    	if(result != null) {
    		return result;
    	}
    	
    	result = process(node, Update_statementContext.class, ctx -> {
    		return processTempTable(visitor, ctx, otherProcessorResult, false);
        });
    	
    	if(result != null) {
    		return result;
    	}
    	
    	result = process(node, Create_tableContext.class, ctx -> {
    		return processTempTable(visitor, ctx, otherProcessorResult, false);
        });
    	
    	if(result != null) {
    		return result;
    	}
    	
    	result = process(node, Truncate_tableContext.class, ctx -> {
    		return processTempTable(visitor, ctx, otherProcessorResult, false);
        });
    	
    	if(result != null) {
    		return result;
    	}
    	
    	result = process(node, Drop_tableContext.class, ctx -> {
    		return processTempTable(visitor, ctx, otherProcessorResult, false);
        });
    	
    	if(result != null) {
    		return result;
    	}
    	
    	return null;
    }
    
    @Override
    public void endProcess(BaseParseTreeVisitor visitor, ParseTree node) {
    	endProcess(node, Declare_statementContext.class, ctx -> {
    		declare = false;
            return null;
        });
    	
    	endProcess(node, Declare_cursorContext.class, ctx -> {
    		declare = false;
            return null;
        });
    }
    
    private String processTempTable(BaseParseTreeVisitor visitor, ParseTree ctx, String otheProcessorResult, boolean select) {
    	// The flag is cleared before the visit so that only temp tables found inside this
    	// statement count.
    	statmentHasTempTable = false;
    	String text = otheProcessorResult;
    	if(text == null) {
        	text = visit(visitor, ctx);
    	}
    	if(statmentHasTempTable && !statmentAddExecute) {
       		StringBuffer newText = new StringBuffer();
    		newText.append(addBlockDtsComment("execute immediate"));
    		newText.append(StringUtil.LINE_SEPARATOR);
    		newText.append(" EXECUTE IMMEDIATE '");
    		// With @ variables, the statement is visited again with statmentAddExecute on, so
    		// processAt emits '||var||' pieces, and the quotes in that text are then adjusted by
    		// processQuoteOfName. Otherwise the first visit's text goes to
    		// SQLUtil.processSingleQuoteOfName.
    		if(statmentHasLocalId) {
    			statmentAddExecute = true;
    			newText.append(processQuoteOfName(visit(visitor, ctx), "'", select));
    			statmentAddExecute = false;
    		}else {
    			newText.append(SQLUtil.processSingleQuoteOfName(text.toString()));
    		}
    		newText.append("'");
    		return newText.toString();
    	}else {
    		return text;
    	}
    }
    
    /**
     * Doubles each quote for use inside the EXECUTE IMMEDIATE string, except quotes directly
     * before or after || that open or close a spliced variable. For a = '||v||' and b = 'c' with
     * select true, the two quotes next to || stay single and 'c' becomes ''c''. With select false,
     * each of those two boundary quotes is followed by two more.
     */
    private String processQuoteOfName(String name, String quote, boolean select)
    {
		if(StringUtil.isEmpty(quote) || name == null)
			return name;
		String temp = name;
		StringBuilder result = new StringBuilder();
		int index = -1;
		int quetoLength = quote.length();
		while((index = temp.indexOf(quote)) != -1 ) {
			// Because && binds before ||, this reads as: the quote is followed by || or preceded
			// by ||.
			if(temp.length() >= index + 3 && temp.substring(index + 1, index + 3).equals("||")
					|| index >= 2 && temp.substring(index - 2, index).equals("||")) {
				result.append(temp.substring(0, index + quetoLength));
				if(!select)
					result.append(quote).append(quote);
				temp = temp.substring(index + quetoLength);
			 	continue;
			}
			result.append(temp.substring(0, index + quetoLength)).append(quote);
			temp = temp.substring(index + quetoLength);
		}
		result.append(temp);
		return result.toString();
	}
    
    @Override
	protected String processAt(String id) {
		// Any @ variable seen marks the current statement for the second visit in
		// processTempTable.
		statmentHasLocalId = true;
    	String text = super.processAt(id);
    	// Splicing happens only during that second visit and outside declarations. For example, @x
    	// becomes '|| plus the text from super.processAt plus ||'.
    	if(statmentAddExecute && !declare) {
    		return new StringBuilder("'||").append(text).append("||'").toString();
    	}
    	return text;
	}

	@Override
    public boolean existRelatedProcessor() {
        return true;
    }
    
    @Override
    public int getRelatedOrder() {
        return 1;
    }
    
    @Override
    public String getDesc() {
        return "local temp table -> execute immediate";
    }
}
