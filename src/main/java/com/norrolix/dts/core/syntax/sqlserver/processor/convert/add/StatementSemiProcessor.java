/*
 * Appends a terminating semicolon to sql_clauses nodes and to the return parts of scalar and table
 * functions whose last child is not a terminal token. For sql_clauses, only the first child is
 * rebuilt. If the result is a bare semicolon, it is passed through addBlockDtsComment instead of
 * being returned as is.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert.add;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

/**
 * 
 * @ClassName: StatementSemiProcessor
 * @Description: statement后加上分号
 */
public class StatementSemiProcessor extends BaseAddProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        boolean need = isNode(ctx, Func_body_returns_scalar_returnContext.class,
                Func_body_returns_table_returnContext.class, Sql_clausesContext.class);
        if (!need) {
            return need;
        }

        // A node whose whole text is a single comma is always selected, before the last-child test
        // runs.
        if (StringUtil.equals(ctx.getText(), ",")) {
            return true;
        }

        // A terminal last child is taken as an existing terminator, so the node is skipped. A rule
        // context in the last position means no terminator was written.
        return !(ctx.getChild(ctx.getChildCount() - 1) instanceof TerminalNodeImpl);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otheProcessorResult) {
        if (ctx instanceof Sql_clausesContext) {
            StringBuilder text = new StringBuilder();
            text.append(visitChild(visitor, ctx.getChild(0)));
            // An empty clause text means nothing was parsed for the clause, so the visited first
            // child is returned without a semicolon.
            if (StringUtil.isEmpty(ctx.getText())) {
                return text.toString();
            }
            String ret = addEndSemi(text.toString());
            // A result that is exactly ";" goes through addBlockDtsComment with the visitor
            // instead of being returned as a lone semicolon.
            if (ret.equals(";")) {
                // 添加DTSBLOCK
                return addBlockDtsComment(visitor, ret);
            } else {
                return ret;
            }
        }

        // Function return parts are visited as a whole, and addEndSemi is applied to the full
        // text.
        return addEndSemi(visit(visitor, ctx));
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
