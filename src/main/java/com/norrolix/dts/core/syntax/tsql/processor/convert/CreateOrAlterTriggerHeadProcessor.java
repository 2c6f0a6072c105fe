/*
 * Turns an ALTER trigger head into CREATE OR REPLACE TRIGGER <name>. This happens only while item
 * is null, and only for trigger heads that carry an ALTER token. doProcess joins the visitor's
 * channel output for the node, the fixed keywords, the visited TRIGGER token and the visited
 * simple name.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateOrAlterTriggerHeadProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(item!=null){
            return false;
        }
        // Heads without ALTER are not processed. The cast runs only after isNode has matched the
        // type.
        if(isNode(node, TSqlParser.Create_or_alter_trigger_headContext.class) && ((TSqlParser.Create_or_alter_trigger_headContext) node).ALTER()!=null){
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        text.append(visitor.visitChannel(node));
        // Whatever keywords preceded TRIGGER are replaced by this fixed text, and any other
        // children of the head are left out.
        text.append(" CREATE OR REPLACE ");
        text.append(visitChild(visitor, ((TSqlParser.Create_or_alter_trigger_headContext) node).TRIGGER()));
        text.append(visitChild(visitor, ((TSqlParser.Create_or_alter_trigger_headContext) node).simple_name()));
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("create or alter|alter trigger", "create or replace trigger");
    }
}
