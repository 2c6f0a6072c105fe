/*
 * Rewrites a T-SQL label definition, a goto-statement node that does not start with the goto
 * keyword, into the <<label>> form. The hidden-channel text before the label is kept, the label is
 * wrapped in << and >>, and the original text follows as a line comment. GOTO jumps themselves are
 * not claimed.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class GotoStatementProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, Goto_statementContext.class)) {
            if (!"goto".equalsIgnoreCase(node.getChild(0).getText())) {
                return true;
            }
            return false;
        }
        return false;
    }


    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        text.append(visitor.visitChannel(ctx.getChild(0).getSourceInterval()));
        text.append("<<");
        text.append(ctx.getChild(0).getText());
        text.append(">>");
        // The colon is not emitted; it survives only in the commented original text.
        text.append(addLineDtsComment(visitor, ctx.getText()));
        return text.toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("id_ ':'", "<<id_>> ':'");
    }

}
