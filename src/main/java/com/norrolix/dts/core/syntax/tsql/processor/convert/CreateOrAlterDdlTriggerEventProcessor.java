/*
 * Converts a DDL trigger operation node by visiting its first child and keeping only the text
 * before the first underscore, so a compound operation name is cut down to its leading word.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateOrAlterDdlTriggerEventProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Ddl_trigger_operationContext.class) ;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String text = visitChild(visitor, node, 0);
        // Only a positive index cuts the text, so "CREATE_TABLE" becomes "CREATE". Text with no
        // underscore (index -1) or one that starts with an underscore (index 0) is returned whole.
        int index = text.indexOf("_");
        if(index > 0){
            text = text.substring(0, index);
        }
        return text;
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("SQLServer Trigger Operation","DM Trigger Operation");
    }
}
