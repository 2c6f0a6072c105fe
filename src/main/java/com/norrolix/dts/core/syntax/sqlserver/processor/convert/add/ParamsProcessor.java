/*
 * Wraps the parameter list of a procedure definition, or the argument list of an EXECUTE
 * statement, in parentheses when the source gives it without them.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert.add;

import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @ClassName: ParamsProcessor
 * @Description: 给函数/存储过程的参数或实参添加 (  )
 */
public class ParamsProcessor extends BaseAddProcessor {

    /**
     * 查找函数或存储过程节点的 xx args子节点, 且没有()
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        boolean need = isNode(ctx, Create_or_alter_procedure_paramContext.class, Execute_statement_argsContext.class);
        if (!need)
            return need;

        String text = ctx.getText();
        // Text that already starts with '(' and ends with ')' is left alone; for example "(@aint)"
        // is skipped while "@aint" is wrapped.
        if (text.trim().startsWith("(") && text.trim().endsWith(")")) {
            return false;
        }

        return true;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // The node is visited normally first, so rewrites of its descendants stay inside the added
        // braces.
        return addBrace(visit(visitor, ctx));
    }

    @Override
    public String doGetDesc() {
        return "add () for params";
    }

}
