/*
 * Replaces the READ [LOCAL] lock action with IN SHARE MODE.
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
public class LockActionReadProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, MySqlParser.LockActionReadContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // Only what visitChannel returns for child 0, the READ token, is kept. The READ word
        // itself and an optional LOCAL are not written, so READ LOCAL and READ both become IN
        // SHARE MODE.
        return new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getChild(0)))).append(" IN SHARE MODE").toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("READ [LOCAL]", "IN SHARE MODE");
    }
}
