package com.norrolix.dts.core.syntax.mysql.processor.convert.add;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 处理存储过程/函数/触发器的主体: <br>
 * 主体是 BEGIN...END 块且属于存储过程或函数时, 在前面补上 AS; <br>
 * 主体是单条语句时, 用 [AS] BEGIN...END 包起来 (仅存储过程或函数补 AS)。
 */
public class RoutinBodyProcessor extends BaseAddProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = this.isNode(node, MySqlParser.RoutineBodyContext.class);
        if (!need) {
            return need;
        }
        //块的在语法嵌套中已经处理了，stmt在findStatement处理
        if (node.getChild(0) instanceof MySqlParser.BlockStatementContext && !needAddAs(node)) {
            return false;
        }
        return true;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {

        //块的在语法嵌套中已经处理了，stmt在findStatement处理
        if (ctx.getChild(0) instanceof MySqlParser.BlockStatementContext) {

            // The body is already a block, so it only needs the AS prefix, not a BEGIN...END
            // wrapper.
            return new StringBuilder(" AS ").append(visitChild(visitor, ctx, 0)).toString();
        }
        
        StringBuffer text = new StringBuffer();
        text.append(StringUtil.LINE_SEPARATOR);
        // A trigger body gets BEGIN...END but no AS.
        if (needAddAs(ctx)) {
            text.append("AS ");
        }
        
        text.append("BEGIN").append(StringUtil.LINE_SEPARATOR);
        text.append(visitChild(visitor, ctx, 0));
        // The buffer is trimmed first, so a statement already ending in ';' before trailing
        // whitespace is not given a second ';'.
        if (!text.toString().trim().endsWith(";")) {
            text.append(";");
        }
        text.append(StringUtil.LINE_SEPARATOR).append("END").append(StringUtil.LINE_SEPARATOR);
        return text.toString();
    }

    /**
     * -- mysql
     * CREATE PROCEDURE sp1 BEGIN ... END
     * CREATE FUNCTION fun1 BEGIN ... END
     * -- 转换后
     * CREATE FUNCTION fun1 as BEGIN ... END
     * CREATE PROCEDURE sp1 as BEGIN ... END
     * create trigger 的时候也会到这里的执行这个逻辑，但是create trigger 的时候不能添加as
     * @param ctx 主体节点
     * @return 父节点是存储过程或函数时为 true
     */
    private boolean needAddAs(ParseTree ctx) {
        if (ctx.getParent() instanceof MySqlParser.CreateProcedureContext || ctx.getParent() instanceof MySqlParser.CreateFunctionContext) {
            return true;
        }
        return false;
    }

    @Override
    protected String doGetDesc() {
        return "ADD [AS] BEGIN...END";
    }

    @Override
    public boolean isFullStatement() {
        return true;
    }
}
