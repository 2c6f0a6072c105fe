package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * yearweek函数处理，需要用damenng的year(date)||week(date)
 * 
 */
public class YearWeekFunctionProcessor extends BaseConvertProcessor
{

    /*
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#needProcess(com.norrolix.dts.core.syntax.BaseParseTreeVisitor,
     * org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {
        // Matches yearweek in any letter case. The call is rewritten whether or not a mode is
        // given.
        if (!isNode(node, MySqlParser.ScalarFunctionCallContext.class)
                || !"yearweek".equalsIgnoreCase(node.getChild(0).getText()))
        {
            return false;
        }

        return true;

    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        ParseTree argsNode = ctx.getChild(2);
        String exp1 = visitChild(visitor, argsNode.getChild(0));
        // The arguments are date, comma and mode, so when there is more than one child the mode
        // sits at child 2.
        String mode = argsNode.getChildCount() > 1 ? visitChild(visitor, argsNode.getChild(2)) : null;

        StringBuffer text = new StringBuffer();

        text.append(visitor.visitChannel(ctx));

        // year(date)||week(date[,mode])
        text.append("YEAR(");
        text.append(exp1);
        text.append(")||");
        text.append("WEEK(");

        // The date expression is written twice, once for each function, so YEARWEEK(d, 3) becomes
        // YEAR(d)||WEEK(d,3).
        text.append(exp1);
        if (mode != null)
        {
            text.append(",");
            text.append(mode);
        }

        text.append(")");

        return text.toString();
    }

    /*
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#doGetDesc()
     */
    @Override
    protected String doGetDesc()
    {
        return buildDesc("YEARWEEK(DATE,[MODE])", "YEAR(DATE)||WEEK(DATE,[MODE])");
    }
}
