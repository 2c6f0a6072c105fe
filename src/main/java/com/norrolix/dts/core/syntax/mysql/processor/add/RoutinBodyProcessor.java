/*
 * Gives a routine body an explicit BEGIN ... END block, and adds AS when the body belongs directly
 * to a CREATE PROCEDURE or CREATE FUNCTION. A body whose first child is already a block statement
 * is not wrapped again: it only gets " AS " in front, or null when AS is not needed. Any other
 * body is framed by BEGIN and END on their own lines, with a closing semicolon ensured. Both
 * branches decide about AS through needAddAs.
 */
package com.norrolix.dts.core.syntax.mysql.processor.add;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * create procedure  添加as begin end(过程或触发器共用)
 * 或
 * 添加begin..end(函数或plsql块中)
 * ROUTINE_BODY:(BLOCK_STATEMENT|routineBodyBlockStatement)
 *
 */
public class RoutinBodyProcessor extends BaseAddProcessor{


    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return process(node, MySqlParser.RoutineBodyContext.class,ctx->{
            // An existing block under another parent returns null, so this processor adds nothing
            // to it.
            if(ctx.getChild(0) instanceof MySqlParser.BlockStatementContext){
                if(needAddAs(ctx)){
                    return new StringBuilder(" AS ").
                            append(visitChild(visitor, ctx, 0)).toString();
                }else{
                    return null;
                }

            }
            StringBuffer text = new StringBuffer();
            text.append(StringUtil.LINE_SEPARATOR);
            if(needAddAs(ctx)){
                text.append("AS ");
            }
            text.append("BEGIN").append(StringUtil.LINE_SEPARATOR);
            text.append(visitChild(visitor, ctx, 0));
            // The semicolon rule matches the return-statement wrapper: trailing whitespace is
            // ignored, and ";" is added only when the trimmed text lacks it.
            if(!text.toString().trim().endsWith(";"))
            {
                text.append(";");
            }
            text.append(StringUtil.LINE_SEPARATOR).append("END")
                    .append(StringUtil.LINE_SEPARATOR);
            return text.toString();

        });
    }

    /**
     * Only the routine body's immediate parent is checked; any parent other than a procedure or
     * function creation context gives false.
     */
    private boolean needAddAs(ParseTree ctx) {
        if (ctx.getParent() instanceof MySqlParser.CreateProcedureContext
                || ctx.getParent() instanceof MySqlParser.CreateFunctionContext) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected String doGetDesc() {
        return "ADD [AS] BEGIN...END";
    }
}
