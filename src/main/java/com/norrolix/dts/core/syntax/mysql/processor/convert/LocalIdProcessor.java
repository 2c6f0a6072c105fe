/*
 * Rewrites a local variable reference through processAt in the base class. System variables that
 * start with @@ are not rewritten. What visitChannel returns for the node's source interval is
 * kept in front of the result.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 *       localID:  '@' uid ((DOT_ID | DOT '*'))? | '@@' (uid '.')? ((uid | STRING_LITERAL | DQUOTE_ID | BRACKET_ID_) (DOT_ID | DOT '*')?| '*')
 *       localName: '@' uid;
 */
public class LocalIdProcessor extends BaseConvertProcessor{
    
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, MySqlParser.LocalIDContext.class);
    }
    
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        String text = ctx.getText();
        // Returns null rather than converted text for any @@ variable.
        if(text.startsWith("@@"))return null;
        text = processAt(visitor, text);
        // visitChannel is given the whole source interval of the node instead of one child.
        return new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getSourceInterval())))
                .append(text).toString();
    }
    
    @Override
    protected String doGetDesc() {
        return buildDesc("@", "DM_");
    }
}
