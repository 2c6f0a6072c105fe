/*
 * Converts an execute variable string by turning each '+' into the ' || ' concatenation operator
 * and dropping OUTPUT and OUT keywords. For example, "'SELECT * FROM ' + @t" becomes the converted
 * literal, then ' || ', then the converted variable.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExecuteVarStringProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, Execute_var_stringContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        for(int i=0;i<ctx.getChildCount();i++) {
            // The keyword checks compare a child's whole text ignoring case, so only standalone
            // OUTPUT or OUT children are skipped, not names that contain them.
            if("OUTPUT".equalsIgnoreCase(ctx.getChild(i).getText()) ||
                    "OUT".equalsIgnoreCase(ctx.getChild(i).getText())	) {
                continue;
            }
            if("+".equalsIgnoreCase(ctx.getChild(i).getText())) {
                text.append(" || ");
            }else {
                text.append(visitChild(visitor, ctx.getChild(i)));
            }
        }
        return text.toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("execute ('[sql]')", "execute immediate '[sql]'");
    }

}
