/*
 * Wraps a trigger body in BEGIN ... END; when the body is not already a block statement. The body
 * text comes from otherProcessorResult when an earlier processor has produced one, otherwise from
 * visiting the body node itself. getRelatedOrder returns 1 for this processor.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * TRIGGER创建处理器
 * 触发器体不是 BEGIN ... END 块时，追加begin ...end;
 */
public class TriggerBodyProcessor extends AbstractRuleProcessor {

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = process(node, TSqlParser.Create_or_alter_trigger_bodyContext.class, ctx -> {
            // The body is left alone only when its first grandchild is a control-flow statement
            // whose own first child is a block statement, that is, an existing BEGIN ... END.
            if (ctx.getChild(0).getChild(0) instanceof TSqlParser.Cfl_statementContext && ctx.getChild(0).getChild(0).getChild(0) instanceof TSqlParser.Block_statementContext) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            text.append(" ");
            text.append(" BEGIN").append(StringUtil.LINE_SEPARATOR);
            // Reusing a result already produced for the same node keeps other conversions of the
            // body instead of visiting it again and losing them.
            if (otherProcessorResult != null) {
                text.append(otherProcessorResult);
            } else {
                text.append(visit(visitor, ctx));
            }
            text.append(" ").append("END;").append(StringUtil.LINE_SEPARATOR);
            return text.toString();
        });
        return result;
    }

    @Override
    public int getRelatedOrder() {
        return 1;
    }

    @Override
    public String getDesc() {
        return "add begin ... end for trigger";
    }
}
