/*
 * Replaces the RETURNS clause of a function body with RETURN.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class ReturnsProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node, String otherProcessorResult) {
        return isNode(node, new Class[]{TSqlParser.Func_body_returns_tableContext.class,TSqlParser.Func_body_returns_scalarContext.class});
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor,ParseTree ctx, String otherProcessorResult) {
        StringBuilder text=new StringBuilder();
        text.append(" RETURN");
        // The output is the RETURN keyword followed by the visited second child, so child 0 is
        // replaced by the keyword.
        text.append(visitChild(visitor,ctx,1));
        return text.toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("returns","return");
    }

}
