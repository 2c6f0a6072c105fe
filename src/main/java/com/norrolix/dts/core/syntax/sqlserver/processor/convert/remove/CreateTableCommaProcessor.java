/*
 * Handles non-empty comma nodes in a CREATE TABLE column list. The comma text is passed to
 * addBlockDtsComment, and the text visitChannel returns for the node's span is appended after it.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert.remove;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @ClassName: CreateTableCommaProcessor
 * @Description: create table 中的逗号去掉
 */
public class CreateTableCommaProcessor extends BaseRemoveProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // An empty comma node has no text to pass on, so it is not selected.
        if (isNode(ctx, Create_table_commaContext.class) && StringUtil.isNotEmpty(ctx.getText())) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // The comma text goes through addBlockDtsComment first; visitChannel's text for the node's
        // source interval is appended after it rather than dropped.
        return new StringBuilder(String.valueOf(addBlockDtsComment(visitor, ctx.getText()))).append(visitor.visitChannel(ctx.getSourceInterval())).toString();
    }

    @Override
    public String doGetDesc() {
        return "remove \",\" for columns";
    }

}
