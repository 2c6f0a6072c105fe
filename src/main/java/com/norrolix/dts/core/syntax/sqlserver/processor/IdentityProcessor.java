/*
 * Replaces a select-list element that is a built-in IDENTITY call with ROWNUM, and keeps the
 * call's text in a block comment after it.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class IdentityProcessor extends AbstractRuleProcessor{
    
    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otheProcessorResult) {
        String result = process(node, Select_list_elemContext.class, ctx -> {
            // The element's children are checked by position, four levels deep. Any exception from
            // an unexpected shape is swallowed, and null is returned so the element is not
            // rewritten.
            try {
                if (ctx.getChild(0) instanceof Expression_elemContext
                        && ctx.getChild(0).getChild(0) instanceof ExpressionContext
                        && ctx.getChild(0).getChild(0).getChild(0) instanceof BUILT_IN_FUNCContext
                        && ctx.getChild(0).getChild(0).getChild(0).getChild(0)
                                instanceof IDENTITYContext) {

                    // The replacement covers the whole select-list element: its channel text, then
                    // ROWNUM, then the IDENTITY call's text passed through addBlockDtsComment.
                    return new StringBuilder(String.valueOf(visitor.visitChannel(ctx))).append(" ROWNUM ")
                            .append(addBlockDtsComment(ctx.getChild(0).getChild(0).getChild(0).getText())).toString();
                }
            } catch (Exception e) {
                // unexpected tree shape: leave the element unchanged
            }
            return null;
        });
        return result;
    }

    @Override
    public String getDesc() {
        return "identity() -> rownum";
    }
}
