/*
 * Rewrites a DML trigger head by placing the visited options and event list straight after the
 * first child. The remaining children follow in their original order, with any AS keyword removed.
 * The processor declines every node while item is set.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateOrAlterDmlTriggerProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // A non-null item makes needProcess return false for every node, whatever its type.
        if(item!=null){
            return false;
        }
        return isNode(node, TSqlParser.Create_or_alter_dml_trigger_headContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String head = visitChild(visitor, node.getChild(0));
        String option = "";
        String event ="";
        StringBuilder tail = new StringBuilder();
        for(int i =1; i<node.getChildCount(); i++){
            ParseTree child = node.getChild(i);
            if(child instanceof TSqlParser.Create_or_alter_trigger_with_optionsContext){
                option = visitChild(visitor, child);
            }else if (child instanceof TSqlParser.Create_or_alter_dml_trigger_eventContext){
                event = visitChild(visitor, child);
            }else if (!StringUtil.equalsIgnoreCase(child.getText(), "AS")){
                tail.append(visitChild(visitor, child));
            }
        }
        return new StringBuilder(String.valueOf(head)).append(option).append(event).append(tail.toString()).toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("ON <NAME> EVENT", "EVENT ON <NAME>");
    }
}
