/*
 * Turns bracket-quoted T-SQL identifiers into double-quoted identifiers. needProcess claims an
 * identifier only when its text both starts with [ and ends with ], and doProcess rebuilds it
 * after the text visitChannel returns for the node. Its related order is 1, lower than the 10
 * reported by the ADD column processor.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class BracketProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, TSqlParser.Id_Context.class);
        if (!need) {
            return need;
        }
        String str = node.getText();
        // Both ends must match, so text such as a] or [a alone is left alone.
        if (str.startsWith("[") && str.endsWith("]")) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        String str = ctx.getText();
        // Strips the outer brackets and wraps the content in double quotes, so [order] becomes
        // "order". Inside the text, "]]" becomes "]" and each double quote is doubled.
        return visitor.visitChannel(ctx) + "\""
                + str.substring(1, str.length() - 1).replace("]]", "]").replace("\"", "\"\"") + "\"";
    }

    @Override
    public String doGetDesc() {
        return buildDesc("[]", "\"\"");
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public int getRelatedOrder() {
        return 1;
    }
}
