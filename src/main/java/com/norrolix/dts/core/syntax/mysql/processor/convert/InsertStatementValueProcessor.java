/*
 * Replaces the single-word VALUE form of an insert value list with VALUES. What visitChannel
 * returns for the first child is kept in front of the new word.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class InsertStatementValueProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, MySqlParser.InsertStatementValueFormatContext.class)){
            // Only node text equal to VALUE, ignoring case, is handled. VALUES already matches the
            // output and is left alone.
            if ("value".equalsIgnoreCase(node.getText()))
              return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        text.append(visitor.visitChannel(ctx.getChild(0)))
                .append("VALUES");
        return text.toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("VALUE", "VALUES");
    }
}
