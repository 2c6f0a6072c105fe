/*
 * Turns a simple inner join into comma join syntax by re-emitting each child of a
 * SimpleInnerJoinContext, dropping the INNER keyword and replacing JOIN with a comma.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class SimpleInnerJoinProcessor extends BaseConvertProcessor{

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {
        return isNode(node, MySqlParser.SimpleInnerJoinContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<ctx.getChildCount(); i++)
        {
            String childContext = visitor.visit(ctx.getChild(i));
            // Children are compared after trim and ignoring case, so whitespace around the
            // visitor's output does not stop the match. The JOIN child's whole output, whitespace
            // included, is replaced by a bare comma. Example: a INNER JOIN b becomes a's output, a
            // comma, then b's output.
            if (!childContext.trim().equalsIgnoreCase("INNER")){
                if (childContext.trim().equalsIgnoreCase("JOIN")) {
                    sb.append(",");
                }else{
                    sb.append(childContext);
                }
            }
        }
        return sb.toString();
    }

    @Override
    protected String doGetDesc()
    {
        return "CHANGE SIMPLE INNER JOIN TO COMMA";
    }

}
