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
        // Drops "@name =" and keeps the channel text and the value, so @p = 5 becomes 5. Argument
        // position then decides the binding.
        return visitor.visitChannel(ctx.getSourceInterval()) + visitChild(visitor, ctx.getChild(2));
	}
	
	@Override
	public String doGetDesc() {
		return buildDesc("local_id '=' execute_parameter", "execute_parameter");
	}

}
