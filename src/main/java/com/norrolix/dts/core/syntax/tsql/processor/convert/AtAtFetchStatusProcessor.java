/*
 * Converts comparisons of @@fetch_status with 0 or -1 into found or not-found tests on the cursor
 * most recently opened. The instance keeps state between calls: needProcess records the cursor
 * name whenever it meets an OPEN statement, and comparison nodes are claimed only after a cursor
 * has been recorded. The replacement text is preceded by the output of addToComment for the
 * original expression.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 处理@@fetch_status的比较语句，转换成当前打开游标的 cur%FOUND 或 cur%NOTFOUND
 */
public class AtAtFetchStatusProcessor extends BaseConvertProcessor {
    /**
     * Name of the last opened cursor as rendered by the visitor; it stays null until an OPEN is
     * seen, so conversion depends on visiting the OPEN before the comparison.
     */
    private String currOpenCursor;

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // OPEN nodes are used only to capture the name; returning false leaves their output to
        // other processing.
        if (isNode(node, TSqlParser.Open_cursor_statementContext.class)) {
            currOpenCursor = visitChild(visitor, ((TSqlParser.Open_cursor_statementContext) node).name);
            return false;
        }
        // Matches a node shaped as expression, operator, value, where the left text is
        // @@fetch_status in any case and the right text is exactly 0 or -1.
        if (currOpenCursor != null && node.getChild(0) instanceof TSqlParser.ExpressionContext
                && node.getChildCount() > 2
                && node.getChild(1) instanceof TSqlParser.Comparison_operatorContext
                && node.getChild(0).getText().equalsIgnoreCase("@@fetch_status")
                && (node.getChild(2).getText().equalsIgnoreCase("0")
                || node.getChild(2).getText().equalsIgnoreCase("-1")))
        {
            // Only equality is claimed; @@fetch_status <> 0 passes the shape test but returns
            // false.
            if (node.getChild(1).getText().equals("=") && node.getChild(2).getText().equalsIgnoreCase("0")) {
                return true;
            }
            if (node.getChild(1).getText().equals("=") && node.getChild(2).getText().equalsIgnoreCase("-1")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // @@fetch_status=0 => cur%FOUND
        if (ctx.getChild(1).getText().equals("=") && ctx.getChild(2).getText().equalsIgnoreCase("0")) {
            // Example: after OPEN c1, @@FETCH_STATUS = 0 becomes the comment followed by c1%FOUND.
            return addToComment(visitor, "@@fetch_status=0", currOpenCursor+"%FOUND") + currOpenCursor+"%FOUND";
        }
        // @@fetch_status=-1 => cur%NOTFOUND
        if (ctx.getChild(1).getText().equals("=") && ctx.getChild(2).getText().equalsIgnoreCase("-1")) {
            return addToComment(visitor, "@@fetch_status=-1", currOpenCursor+"%NOTFOUND") + currOpenCursor+"%NOTFOUND";
        }
        currOpenCursor = null;
        return null;
    }

    @Override
    public String doGetDesc() {
        return buildDesc(" @@fetch_status", "cur%[NOT]FOUND");
    }
}
