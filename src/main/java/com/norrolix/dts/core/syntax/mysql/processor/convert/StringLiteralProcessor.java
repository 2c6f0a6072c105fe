/*
 * Converts a string literal written in backticks into a double-quoted one. needProcess matches
 * only String_literalContext nodes whose text both starts and ends with a backtick.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class StringLiteralProcessor extends BaseConvertProcessor{

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {
        boolean need = isNode(node, MySqlParser.String_literalContext.class);
        if (!need) {
            return need;
        }
        
        String str = node.getText();
        if (str.startsWith("`") && str.endsWith("`"))
        {
            return true;
        }
        
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        String str = ctx.getText();
        // Drops the first and last characters and wraps the rest in double quotes, so `col`
        // becomes "col". Inner characters, including other backticks or quotes, are copied as they
        // are.
        str = new StringBuilder("\"").append(str.substring(1, str.length()-1)).append("\"").toString();
        // The channel text from visitChannel is kept in front of the rewritten literal.
        return new StringBuilder(String.valueOf(visitor.visitChannel(ctx))).append(str).toString();
    }

    @Override
    protected String doGetDesc()
    {
        return buildDesc("``", "\"\"");
    }

}
