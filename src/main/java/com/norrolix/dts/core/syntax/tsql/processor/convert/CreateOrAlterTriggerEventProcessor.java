/*
 * Rewrites trigger event lists: a leading FOR becomes AFTER and each comma between events becomes
 * OR, so "FOR INSERT, UPDATE" turns into "AFTER INSERT OR UPDATE". It applies to both DML and DDL
 * trigger events. It runs only when the list has more than two children or starts with FOR.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateOrAlterTriggerEventProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(isNode(node, TSqlParser.Create_or_alter_dml_trigger_eventContext.class) ||
                isNode(node, TSqlParser.Create_or_alter_ddl_trigger_eventContext.class)){
            // More than two children covers lists that contain a comma. A list with at most two
            // children that does not start with FOR is left untouched.
            if(node.getChildCount()>2 || node.getChild(0).getText().equalsIgnoreCase("FOR")){
                return true;
            }
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String head = visitChild(visitor, node.getChild(0));
        // The trim lets a FOR preceded by whitespace still compare equal.
        if(StringUtil.equalsIgnoreCase(head.trim(), "FOR")){
            // Upper-casing first lets replace match any spelling while keeping whitespace, e.g. "
            // for" becomes " AFTER".
            head = head.toUpperCase().replace("FOR", "AFTER");
        }
        StringBuilder text = new StringBuilder();
        text.append(head);
        for(int i=1; i<node.getChildCount(); i++){
            ParseTree child = node.getChild(i);
            // The comparison uses the raw token text, so each comma child is replaced by " OR"
            // without being visited. Every other child is appended as the visitor returns it.
            if(child.getText().equals(",")){
                text.append(" OR");
            }else{
                text.append(visitChild(visitor, node.getChild(i)));
            }
        }
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("event,event","event or envet");
    }
}
