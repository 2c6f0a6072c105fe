/*
 * Reduces a trigger WITH option list to ENCRYPTION alone when ENCRYPTION is present. Otherwise the
 * whole visited list goes to addBlockDtsComment.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateOrAlterTriggerWithOptionsProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Create_or_alter_trigger_with_optionsContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String encryption = "";
        // The scan starts at index 1 because the first child is kept separately. If ENCRYPTION
        // appears more than once, the last visit wins.
        for(int i=1; i<node.getChildCount(); i++){
            ParseTree child = node.getChild(i);
            if(StringUtil.equalsIgnoreCase("ENCRYPTION", child.getText())){
                encryption = visitChild(visitor, child);
            }
        }
        // For example, "WITH SCHEMABINDING, ENCRYPTION" becomes the visited first child followed
        // by the visited ENCRYPTION, and every other option is dropped.
        if(StringUtil.isNotEmpty(encryption)){
            return new StringBuilder(String.valueOf(visitChild(visitor, node.getChild(0)))).append(encryption).toString();
        }
        // A list with no ENCRYPTION child is not emitted as options. Its full visited text goes to
        // addBlockDtsComment instead.
        return addBlockDtsComment(visitor, visitChild(visitor, node, 0));
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("WITH ENCRYPTION,<OTHER>","WITH ENCRYPTION");
    }
}
