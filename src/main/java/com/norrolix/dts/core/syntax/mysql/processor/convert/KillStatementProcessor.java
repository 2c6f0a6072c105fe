/*
 * Converts KILL [CONNECTION | QUERY] into one SP_CLOSE_SESSION(...) call for each remaining child.
 * The calls are joined by semicolons and line breaks, and each reuses the same head text.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class KillStatementProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, MySqlParser.KillStatementContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        StringBuilder head = new StringBuilder();
        head.append(visitor.visitChannel(ctx.getChild(0)));
        head.append(" SP_CLOSE_SESSION(");
        text.append(head.toString());
        // Skips the KILL token and, when present, the CONNECTION or QUERY token.
        int start = ((MySqlParser.KillStatementContext) ctx).connectionFormat == null ? 1 : 2;
        for (int i = start; i < ctx.getChildCount(); i++) {
            // Each child after the first closes the previous call and opens a new one. With
            // children 5 and 6 the output is SP_CLOSE_SESSION(5); then a line break, then
            // SP_CLOSE_SESSION(6).
            if (i > start) {
                text.append(");").append(StringUtil.LINE_SEPARATOR)
                        .append(head.toString());
            }
            text.append(visitChild(visitor, ctx.getChild(i)));
        }
        text.append(")");
        return text.toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("KILL CONNECTION | QUERY", "SP_CLOSE_SESSION");
    }
}
