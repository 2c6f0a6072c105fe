/*
 * Rewrites a T-SQL GOTO node into DM syntax. The node covers both a jump, 'GOTO label', and a
 * label definition, 'label:'. doProcess walks the node's children once and writes, before each
 * child, the text the visitor returns for that child's interval. A jump keeps its GOTO keyword and
 * label. A definition becomes <<label>> with the colon dropped; when the label is the last thing
 * in its enclosing list, a placeholder PRINT is added after it so the label still comes before a
 * statement.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class GotoStatementProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Goto_statementContext.class);
    }

    /**
     * SQL语句:
     * GOTO label
     * <p>
     * goto转换:
     * 1. goto label为标签，且下一个非空字符串不为标签时
     * 则代表程序向下跳转，即什么都不执行
     * <p>
     * 2. goto label为语句块(block statement)的最后一行
     * 则代表程序向下跳转，即什么都不执行
     * 但语句块为空的情况除外
     * <p>
     * 转换方案:
     * 1. 跳转其他标签
     * goto ABC
     * ABC:
     * PRINT 1
     * ->
     * BEGIN
     * GOTO ABC;
     * <<ABC>>
     * PRINT 1;
     * END;
     * 2. 语句块空情况
     * 向下跳转语句块为空转换方案 (因为语句块为空时，达梦会将该语句块失效)
     * begin
     * goto abc
     * end
     * abc:
     * print 1
     * 转换为
     * BEGIN
     * PRINT "EMPTY SQL BY DM_DTS";
     * END;
     * <<ABC>>
     * PRINT 1;
     */
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // Set once the GOTO token is seen. It stays false for a label definition, which has no
        // GOTO child, and it decides both the << >> wrapping and the placeholder step below.
        boolean hasGoto = false;
        TSqlParser.Goto_statementContext ctx = (TSqlParser.Goto_statementContext) node;
        for (int i = 0; i < ctx.getChildCount(); i++) {
            ParseTree child = ctx.getChild(i);
            // Written before every child, including the colon of a definition. The colon's own
            // text is never appended, so 'ABC:' loses the colon but keeps whatever the visitor
            // returns for the colon's interval.
            text.append(visitor.visitChannel(child.getSourceInterval()));
            if (child.equals(ctx.GOTO())) {
                text.append(child.getText());
                hasGoto = true;
            }
            else if (child.equals(ctx.id_())) {
                // A label with no GOTO before it is a definition, so 'ABC:' is written as
                // '<<ABC>>'.
                if (!hasGoto) {
                    text.append("<<");
                }
                String id = child.getText();
                // A label that is a reserved DM keyword is double-quoted, both inside << >> and
                // after GOTO.
                if (isDmKeyWordReserved(id)) {
                    text.append("\"").append(id).append("\"");
                }
                else {
                    text.append(id);
                }
                if (!hasGoto) {
                    text.append(">>");
                }
            }
        }
        if (!hasGoto) {
            // The statement holding the label is taken as two levels up and its list as three
            // levels up, so this relies on that exact nesting in the parse tree.
            ParseTree statement = ctx.getParent().getParent();
            ParseTree blockBody = ctx.getParent().getParent().getParent();
            for (int i = 0; i < blockBody.getChildCount(); i++) {
                // A label that is the last child of its list, whatever the list type, gets the
                // placeholder PRINT written right after '<<ABC>>'.
                if (statement.equals(blockBody.getChild(i)) && i == blockBody.getChildCount() - 1) {
                    text.append("PRINT \"EMPTY SQL BY DM_DTS\";");
                }
                else if (statement.equals(blockBody.getChild(i)) && isNode(blockBody, TSqlParser.Block_statementContext.class)) {
                    // Inside a block statement, a label whose next sibling is END also gets the
                    // placeholder. The i + 1 bound keeps getChild in range, although the branch
                    // above already handles the last index.
                    if (i + 1 < blockBody.getChildCount() && blockBody.getChild(i + 1).getText().equalsIgnoreCase("END")) {
                        text.append("PRINT \"EMPTY SQL BY DM_DTS\";");
                    }
                }
            }
        }
        return text.toString();
    }

    @Override
    public String doGetDesc() {
        // Describes only the definition rewrite; a jump is passed through as GOTO followed by the
        // label.
        return buildDesc("id_ ':'", "<<id_>>");
    }
}
