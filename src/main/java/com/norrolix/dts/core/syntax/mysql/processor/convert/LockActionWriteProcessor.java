/*
 * Replaces the [LOW_PRIORITY] WRITE lock action with IN EXCLUSIVE MODE.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 *       lockAction: 
 *          READ LOCAL?                                  					#lockActionRead
 *          | (LOW_PRIORITY)? WRITE                       					#lockActionWrite
 *          ;
 *
 *       ==>
 *
 *       lockAction:  
 *         IN SHARE MODE                                                #lockActionRead
 *         | IN EXCLUSIVE MODE                                          #lockActionWrite
 *         ;
 *
 */
public class LockActionWriteProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, MySqlParser.LockActionWriteContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // Child 0 is LOW_PRIORITY when present, otherwise WRITE. Only what visitChannel returns
        // for it is kept, so both forms end in IN EXCLUSIVE MODE.
        return new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getChild(0)))).append(" IN EXCLUSIVE MODE").toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("[LOW_PRIORITY] WRITE", "IN EXCLUSIVE MODE");
    }
}
