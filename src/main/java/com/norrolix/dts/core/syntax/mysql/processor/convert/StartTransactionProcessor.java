/*
 * Converts START TRANSACTION statements. A bare statement with two children is removed, and a
 * transaction mode whose text contains ONLY or WRITE becomes SET TRANSACTION READ ONLY or READ
 * WRITE, after the node's channel text.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class StartTransactionProcessor extends BaseConvertProcessor{

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {
        return isNode(node, MySqlParser.StartTransactionContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        if (ctx.getChildCount() == 2)
        {
            return removeStatement(visitor, ctx);
        }
        
        StringBuilder text = new StringBuilder();
        boolean hasValid = false;
        for(int i=0;i<ctx.getChildCount();i++)
        {
            // Children are scanned in order, and the first mode child naming ONLY or WRITE decides
            // the result, with ONLY tested before WRITE on the same child. The method returns at
            // once, so text gathered from earlier children is not used.
            if((ctx.getChild(i) instanceof MySqlParser.TransactionModeContext )&&ctx.getChild(i).getText().toUpperCase().contains("ONLY")){
                hasValid = true;
                return new StringBuilder(String.valueOf(visitor.visitChannel(ctx))).append("SET TRANSACTION READ ONLY").toString();
                
            }else if((ctx.getChild(i) instanceof MySqlParser.TransactionModeContext )&&ctx.getChild(i).getText().toUpperCase().contains("WRITE")){
                hasValid = true;
                return new StringBuilder(String.valueOf(visitor.visitChannel(ctx))).append("SET TRANSACTION READ WRITE").toString();
                
            }
           text.append(visitChild(visitor, ctx.getChild(i)));
        }
        
        // Example: START TRANSACTION WITH CONSISTENT SNAPSHOT has a mode text that contains
        // neither word, so the statement is removed.
        if (!hasValid) {
            return removeStatement(visitor, ctx);
        }
        return text.toString();
    }

    @Override
    protected String doGetDesc()
    {
        return buildDesc("START TRANSACTION", null);
    }

}
