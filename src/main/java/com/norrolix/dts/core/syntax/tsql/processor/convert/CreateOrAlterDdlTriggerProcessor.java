/*
 * Rebuilds a DDL trigger statement in a fixed order: the visited head, then the WITH options, the
 * event list, the ON target and the body. The parts may appear among the node's children in any
 * order. Each part is the visitor's output for the child of the matching context type, and the
 * joined string is returned as the whole statement.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateOrAlterDdlTriggerProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return  isNode(node, TSqlParser.Create_or_alter_ddl_triggerContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String head = visitChild(visitor, node.getChild(0));
        String option = "";
        String event ="";
        String onDatabase ="";
        String body ="";
        // The loop starts at 1 because the first child was already taken as head. Children of any
        // other type are skipped. If a type occurs twice, only the last one is kept. Parts that
        // are absent stay as empty strings and add nothing.
        for(int i =1; i<node.getChildCount(); i++){
            ParseTree child = node.getChild(i);
            if(child instanceof TSqlParser.Create_or_alter_trigger_with_optionsContext){
                option = visitChild(visitor, child);
            }else if (child instanceof TSqlParser.Create_or_alter_ddl_trigger_eventContext){
                event = visitChild(visitor, child);
            } else if (child instanceof TSqlParser.Create_or_alter_ddl_trigger_on_databaseContext){
                onDatabase = visitChild(visitor, child);
            }else if (child instanceof TSqlParser.Create_or_alter_trigger_bodyContext){
                body = visitChild(visitor, child);
            }
        }
        // Putting the event before the ON target gives the EVENT ON <NAME> order shown by
        // doGetDesc.
        return new StringBuilder(String.valueOf(head)).append(option).append(event).append(onDatabase).append(body).toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("ON <NAME> EVENT","EVENT ON <NAME>");
    }

}
