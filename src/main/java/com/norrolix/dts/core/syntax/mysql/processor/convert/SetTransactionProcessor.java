/*
 * Splits a SET TRANSACTION statement with several comma-separated characteristics into one SET
 * TRANSACTION statement per characteristic. Both methods find the TRANSACTION child at index 1, or
 * at index 2 when transactionContext is set, and only inspect the children after it.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class SetTransactionProcessor extends BaseConvertProcessor{

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {
        boolean need = isNode(node, MySqlParser.SetTransactionStatementContext.class);
        if (!need) {
            return need;
        }
        
        int tranIndex = 1;
        if (((MySqlParser.SetTransactionStatementContext)node).transactionContext != null) {
            tranIndex = 2;
        }
        
        boolean single = true;
        for(int i=tranIndex+1; i<node.getChildCount(); i++)
        {
            if (",".equals(node.getChild(i).getText()))
            {
                single = false;
                break;
            }
        }
        
        // The statement is left alone only when transactionContext is absent and there is no
        // comma. A set transactionContext alone is enough to trigger a rewrite.
        if (single && tranIndex == 1) {
            return false;
        }
        
        return true;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        StringBuffer text = new StringBuffer();
        StringBuffer head = new StringBuffer();
        // head is child 0 plus the TRANSACTION child. When transactionContext is set, child 1 is
        // skipped, so it never reaches the output.
        head.append(visitChild(visitor, ctx.getChild(0)));
        int tranIndex = 1;
        if (((MySqlParser.SetTransactionStatementContext)ctx).transactionContext != null) {
            tranIndex = 2;
        }
        head.append(visitChild(visitor, ctx.getChild(tranIndex)));
        
        text.append(head.toString());
        for(int i=tranIndex+1; i<ctx.getChildCount(); i++)
        {
            if (",".equals(ctx.getChild(i).getText()))
            {
                // Example: children SET, L, TRANSACTION, A, ',', B become SET TRANSACTION A, a
                // semicolon and line break, then SET TRANSACTION B.
                text.append(";").append(StringUtil.LINE_SEPARATOR).append(head.toString());
            }
            else 
            {
                text.append(visitChild(visitor, ctx.getChild(i)));
            }
        }
        return text.toString();
    }

    @Override
    protected String doGetDesc()
    {
        return buildDesc("SET TRANSACTION", null);
    }

}
