/*
 * Wraps a function or procedure body in BEGIN ... END; unless the body already starts with a
 * BEGIN...END block. It does the same for control-flow statements placed directly in a batch.
 * doProcess emits a leading space, then any text another processor produced for the node, then
 * BEGIN, the first child's text and END;, each on its own line.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert.add;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @ClassName: ProcedureBodyProcessor
 * @Description: 为存储过程增加 begin ... end
 */
public class ProcedureBodyProcessor extends BaseAddProcessor {

    /**
     * 非内部嵌套begin ... end的语句，需要增加begin end
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        if (isNode(ctx, Func_body_returns_scalar_bodyContext.class, Func_body_returns_table_bodyContext.class,
                Create_or_alter_procedure_bodyContext.class)) {
            // The body counts as already wrapped only when its first grandchild is a control-flow
            // statement whose own first child is a block statement. If either test fails, a
            // wrapper is needed.
            if (!(ctx.getChild(0).getChild(0) instanceof Cfl_statementContext)
                    || !(ctx.getChild(0).getChild(0).getChild(0) instanceof Block_statementContext)) {
                // 非嵌套begin...end
                return true;
            }
        }

        // A control-flow statement whose parent is a sql_clauses node directly under batch_sqls
        // sits at batch level, so it gets the wrapper as well.
        if (isNode(ctx, Cfl_statementContext.class) && ctx.getParent() != null
                && ctx.getParent() instanceof Sql_clausesContext && ctx.getParent().getParent() != null
                && ctx.getParent().getParent() instanceof Batch_sqlsContext) {
            return true;
        }

        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        text.append(" ");
        // existRelatedProcessor returns true, so a result from another processor for this node can
        // arrive here; it is placed before BEGIN rather than replacing the body.
        if (otherProcessorResult != null) {
            // 其他处理器的处理结果
            text.append(otherProcessorResult);
        }

        text.append(StringUtil.LINE_SEPARATOR).append("BEGIN").append(StringUtil.LINE_SEPARATOR);

        // Only child 0 is emitted inside the block; this method does not visit any later children.
        text.append(visitChild(visitor, ctx, 0));

        text.append(StringUtil.LINE_SEPARATOR).append("END;").append(StringUtil.LINE_SEPARATOR);

        return text.toString();
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public String doGetDesc() {
        return "add begin ... end for sql_clauses";
    }

    @Override
    public boolean isFullStatement() {
        return true;
    }

}
