/*
 * Inserts the AS keyword into a SQL Server function header when the parsed as-clause node is
 * empty. needProcess picks out that empty node, and doProcess replaces it with the node's
 * visitChannel text followed by " AS".
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert.add;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @ClassName: FunctionAsProcessor
 * @Description: function xxx() 缺少 as 时补上 AS
 */
public class FunctionAsProcessor extends BaseAddProcessor {

    /**
     * 查找Create_or_alter_function_asContext，判断是否含as
     * 
     * @see BaseAddProcessor#needProcess(BaseParseTreeVisitor, ParseTree, String)
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // An empty text means the optional AS was absent from the source, so only then is the node
        // rewritten; an AS already present is left alone.
        if (isNode(ctx, Create_or_alter_function_asContext.class) && StringUtil.isEmpty(ctx.getText())) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // The text that visitChannel returns for the node's source interval is kept ahead of the
        // appended keyword, so the keyword comes after whatever that span held.
        return new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getSourceInterval()))).append(" AS").toString();
    }

    @Override
    public String doGetDesc() {
        return "add \"as\" for function";
    }

}
