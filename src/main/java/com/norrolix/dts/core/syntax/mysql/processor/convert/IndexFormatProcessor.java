/*
 * Rewrites an index format keyword written as KEY, in any case, to INDEX. Whatever visitChannel
 * returns for the node is kept ahead of the new word.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class IndexFormatProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, MySqlParser.IndexFormatContext.class)){
            // The whole node text must be KEY. Any other text, such as INDEX, is not processed.
            if ("key".equalsIgnoreCase(node.getText()))
                return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        return visitor.visitChannel(ctx)+"INDEX";
    }

    @Override
    protected  String doGetDesc() {
        return buildDesc("KEY", "INDEX");
    }
}
