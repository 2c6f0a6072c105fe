/*
 * Converts an execute parameter that has more than one child, such as a variable followed by
 * OUTPUT or OUT, by keeping only its first child; parameters with a single child are not matched
 * here.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExecuteParamterProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(isNode(node, Execute_parameterContext.class)&&node.getChildCount()>1) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // Only child 0 is converted, so "@total OUTPUT" yields the converted @total, and the
        // direction keyword and the text before it are dropped.
        text.append(visitChild(visitor, ctx.getChild(0)));
        return text.toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("execute paramter(constant | local_id (OUTPUT | OUT)? | id_ | DEFAULT | NULL_)","(constant | local_id)");
    }

}
