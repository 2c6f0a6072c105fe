/*
 * Handles the DO node and the END WHILE node of a WHILE loop, turning each into the LOOP keyword
 * while keeping the channel output of its first child.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 描述：作是否从while开始循环while循环体的语句判断，do-->loop,end while--> end loop
 */
public class WhileStatementPocessor extends BaseConvertProcessor
{

    /* 
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#needProcess(com.norrolix.dts.core.syntax.BaseParseTreeVisitor, org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {  
        // Both node kinds go through the same doProcess, so they produce the same text.
        return isNode(node,
                      MySqlParser.WhileStatementDoContext.class,
                      MySqlParser.WhileStatementEndWhileContext.class);
    }

    
    /* 
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#doProcess(com.norrolix.dts.core.syntax.BaseParseTreeVisitor, org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
     */
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        StringBuilder text = new StringBuilder();

        // The first child's own tokens are dropped; only its channel output survives ahead of
        // LOOP.
        text.append(visitor.visitChannel(ctx.getChild(0))); 

        // Spaces on both sides keep LOOP apart from the text before it and from the statement that
        // follows.
        text.append(" LOOP ");

        return text.toString();
    }
    
    /* 
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#doGetDesc()
     */
    @Override
    public String doGetDesc()
    {
        return buildDesc("WHILE...DO...END WHILE", "WHILE...LOOP...END LOOP");
    }
}
