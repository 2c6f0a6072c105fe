package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExecuteStatementArgNamedProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, Execute_statement_arg_namedContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // Keeps the name in named notation, converted like any variable, so the name and not the
        // argument position decides the binding: @p = 5 becomes p => 5. The arguments of
        // sp_executesql go into its statement string, so there only the value is kept.
        Execute_bodyContext body = (Execute_bodyContext) getParent(ctx, Execute_bodyContext.class);
        if (body.func_proc_name_server_database_schema() != null && body.func_proc_name_server_database_schema().getText().trim().equalsIgnoreCase("sp_executesql")) {
            return visitor.visitChannel(ctx.getSourceInterval()) + visitChild(visitor, ctx.getChild(2));
        }
        return visitChild(visitor, ctx.getChild(0)) + visitor.visitChannel(ctx.getChild(1)) + "=>" + visitChild(visitor, ctx.getChild(2));
	}
	
	@Override
	public String doGetDesc() {
		return buildDesc("local_id '=' execute_parameter", "local_id => execute_parameter");
	}

}
