package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExecuteStatementArgNamedProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, Execute_statement_arg_namedContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // Keeps the local_id, converted like any variable, and writes '=' as "=>", so "@p = 5"
        // becomes "DM_p => 5" and the name, not the argument position, decides the binding. The
        // arguments of sp_executesql go into its statement string, so there only child 2 is kept.
        Execute_bodyContext body = (Execute_bodyContext) getParent(ctx, Execute_bodyContext.class);
        if (body.func_proc_name_server_database_schema() != null && body.func_proc_name_server_database_schema().getText().trim().equalsIgnoreCase("sp_executesql")) {
            return new StringBuilder().append(visitor.visitChannel(ctx.getSourceInterval())).append(visitChild(visitor, ctx.getChild(2))).toString();
        }
        return new StringBuilder().append(visitChild(visitor, ctx.getChild(0))).append(visitor.visitChannel(ctx.getChild(1))).append("=>").append(visitChild(visitor, ctx.getChild(2))).toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("local_id '=' execute_parameter", "local_id => execute_parameter");
    }
}
