/*
 * Gives a semicolon terminator to T-SQL statements and to the return clauses of scalar and
 * table-valued function bodies that lack one. needProcess rejects nodes that already end in a
 * terminal token, and nodes whose last child holds a goto_statement that does not start with goto.
 * doProcess then visits the node and passes its text to addEndSemi.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert.add;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

/**
 * 增加分号sql结束符
 */
public class StatementSemiProcessor extends BaseAddProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
                               String otherProcessorResult) {
        boolean need = this.isNode(node, new Class[]{TSqlParser.Func_body_returns_scalar_returnContext.class,
                TSqlParser.Func_body_returns_table_returnContext.class, TSqlParser.Sql_clausesContext.class});
        if (!need) {
            return need;
        }

        // A goto_statement whose first token is anything other than goto gets no semicolon.
        if (node.getChild(node.getChildCount() - 1).getChild(0) instanceof TSqlParser.Goto_statementContext &&
                !"goto".equalsIgnoreCase(node.getChild(node.getChildCount() - 1).getChild(0).getChild(0).getText())) {
            return false;
        }

        // A node whose whole text is a single comma is always processed.
        if (StringUtil.equals(node.getText(), ",")) {
            return true;
        }

        // Any terminal token as the last child counts here, not only ;.
        if (node.getChild(node.getChildCount() - 1) instanceof TerminalNodeImpl) {
            // 末尾存在分号
            return false;
        }

        return true;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx,
                            String otheProcessorResult) {
        if (ctx instanceof TSqlParser.Sql_clausesContext) {
            StringBuilder text = new StringBuilder();
            // Only the first child is visited, so any later children of the clause are left out
            // and replaced by whatever addEndSemi adds.
            text.append(this.visitChild(visitor, ctx.getChild(0)));
            // A clause with empty text returns just the visited text, with no semicolon.
            if (StringUtil.isEmpty(ctx.getText())) {
                return text.toString();
            }
            // ; 被删除
            String ret = addEndSemi(text.toString());
            // A result of exactly ; is handed to addBlockDtsComment rather than returned bare.
            if (ret.equals(";")) {
                return addBlockDtsComment(visitor, ret);
            }
            return ret;
        }
        return this.addEndSemi(this.visit(visitor, ctx));
    }

    @Override
    public String doGetDesc() {
        return "add \";\" for statement";
    }

    @Override
    public boolean isFullStatement() {
        return true;
    }
}
