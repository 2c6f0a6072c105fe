/*
 * Wraps a trigger body in BEGIN ... END; unless the body already begins with a BEGIN...END block,
 * using the same first-grandchild test as the procedure body rewrite. The wrapped text is the
 * result another processor produced for the node, or, if there is none, the node visited normally.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert.add;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @ClassName: TriggerBodyProcessor
 * @Description: 为trigger增加begin end
 */
public class TriggerBodyProcessor extends BaseAddProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        if (isNode(ctx, Create_or_alter_trigger_bodyContext.class)) {
            // Only a control-flow statement whose first child is a block statement counts as
            // already wrapped; any other first grandchild gets BEGIN ... END;.
            if (!(ctx.getChild(0).getChild(0) instanceof Cfl_statementContext)
                    || !(ctx.getChild(0).getChild(0).getChild(0) instanceof Block_statementContext)) {
                // 非嵌套begin...end
                return true;
            }
        }

        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        text.append(" ");

        text.append(" BEGIN").append(StringUtil.LINE_SEPARATOR);

        // A non-null result from another processor takes the place of visiting the node, so the
        // body is not rendered twice.
        if (otherProcessorResult != null) {
            // 其他处理器的处理结果
            text.append(otherProcessorResult);
        } else {
            text.append(visit(visitor, ctx));
        }

        text.append(" ").append("END;").append(StringUtil.LINE_SEPARATOR);

        return text.toString();
    }

    /**
     * Order value 1 among related processors; DboSchemaProcessor returns 2.
     */
    @Override
    public int getRelatedOrder() {
        return 1;
    }

    @Override
    public String doGetDesc() {
        return "add begin ... end for trigger";
    }

}
