/*
 * Rewrites ENABLE TRIGGER with named triggers into one ALTER TRIGGER ... ENABLE statement per
 * trigger, dropping the ON target. doProcess reads the trigger names from child 2 up to the ON
 * keyword, splitting them at commas, then emits the statements separated by semicolons.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 改变 ENABLE TRIGGER xx 语法规则
 */
public class EnableTriggerProcessor extends BaseConvertProcessor {
	
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
        // ENABLE TRIGGER ALL, in any case, is not handled here.
        if(isNode(node, TSqlParser.Enable_triggerContext.class) && !"all".equalsIgnoreCase(node.getChild(2).getText())) {
            return true;
        }
        return false;
    }
    
    /**
     * ENABLE TRIGGER schema.trigger_name ON DATABASE
     * ALTER TRIGGER schema.trigger_name ENABLE
     */
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
    	StringBuffer text = new StringBuffer();
	    text.append(visitor.visitChannel(node.getChild(0)));

    	List<String> triggerNames = new ArrayList<String>();
    	StringBuffer triggerName = new StringBuffer();
    	// Starts after the first two children; a comma closes the current name even when it is
    	// empty.
    	for(int i = 2; i < node.getChildCount(); i++) {
    		if(",".equals(node.getChild(i).getText())) {
    			triggerNames.add(triggerName.toString());
    			triggerName = new StringBuffer();
    		} else if("on".equalsIgnoreCase(node.getChild(i).getText())) {
    			break;
    		} else {
    			triggerName.append(visitChild(visitor, node.getChild(i)));
    		}
    	}
    	
    	// Adds the name still pending when ON or the end of the children is reached.
    	if(triggerName.length() > 0) {
    		triggerNames.add(triggerName.toString());
    	}
    	
    	int i = 0;
    	for(String tri : triggerNames) {
    		text.append(" ALTER TRIGGER ").append(tri).append(" ENABLE");
    		
    		// Example: ENABLE TRIGGER a, b ON t gives ALTER TRIGGER a ENABLE, a semicolon, then
    		// ALTER TRIGGER b ENABLE with no semicolon after it.
    		if(i != triggerNames.size()-1) {
    			text.append(";");
    		}
    		
    		i++;
    	}
    	
    	return text.toString();
    }

	@Override
    protected String doGetDesc() {
        return buildDesc("ENABLE TRIGGER...", "ALTER TRIGGER...ENABLE");
    }


}
