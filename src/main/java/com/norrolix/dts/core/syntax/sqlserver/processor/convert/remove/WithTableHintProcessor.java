/*
 * Drops every WITH table hint clause by returning an empty string for it, so no text from the
 * clause reaches the output.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert.remove;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @ClassName: WithTableHintProcessor
 * @Description: 去除with table hint
 */
public class WithTableHintProcessor extends BaseRemoveProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // Any with_table_hints node is selected; the hints it contains are not checked.
        return isNode(ctx, With_table_hintsContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // 直接删除with xx
        return "";
    }

    @Override
    public String doGetDesc() {
        return "remove with_table_hints";
    }

}
