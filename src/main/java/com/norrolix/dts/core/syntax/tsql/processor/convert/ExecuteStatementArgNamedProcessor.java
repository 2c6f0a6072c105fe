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
        // Emits the channel text for the node's interval and then only child 2, the
        // execute_parameter. The local_id and the '=' are dropped, so "@p = 5" becomes "5".
        return new StringBuilder().append(visitor.visitChannel(ctx.getSourceInterval())).append(visitChild(visitor, ctx.getChild(2))).toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("local_id '=' execute_parameter", "execute_parameter");
    }
}
