/*
 * When a FROM source begins with a function call, the call is wrapped as "(SELECT call)" and each
 * later child follows after a space. For example, f(1) t becomes "(SELECT f(1)) t" when the visits
 * return the text unchanged. Sources that do not start with a call are left as null.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应table_source_item节点，函数作为数据源时套一级select，即select from (select function)
 */
public class SelectFromFunctionProcessor extends AbstractRuleProcessor {
    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = process(node, TSqlParser.Table_source_itemContext.class, ctx -> {
            if (!(ctx.getChild(0) instanceof TSqlParser.Function_callContext)) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            text.append("(SELECT ").append(visit(visitor, ctx.getChild(0))).append(")");
            // Children from index 1 on, such as an alias, are kept after the wrapped call, each
            // preceded by one space.
            for (int i = 1; i < ctx.getChildCount(); i++) {
                text.append(" ").append(visit(visitor, ctx.getChild(i)));
            }
            return text.toString();
        });
        return result;
    }

    @Override
    public String getDesc() {
        return "select from function_call -> select from (select function_call)";
    }

}
