package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * yearweek函数处理，按周的决定日用YEAR、DAYOFYEAR算出年*100+周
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

        // YEARWEEK gives year * 100 + week of the date's week, both taken from the week's deciding day:
        // its first day (Sunday, or Monday when bit 0 of the mode is set), or its fourth day for modes
        // 1, 3, 4 and 6, whose week 1 is the first with four days in the year.
        String back = "6 - MOD(" + mode + ", 2)";
        String middle = "3 * ABS(MOD(" + mode + ", 2) - MOD(FLOOR((" + mode + ") / 4), 2))";
        if (mode == null || mode.trim().matches("\\d{1,9}"))
        {
            int m = mode == null ? 0 : Integer.parseInt(mode.trim());
            back = String.valueOf(6 - (m & 1));
            middle = (m & 1) == (m >> 2 & 1) ? "0" : "3";
        }
        String day = "TIMESTAMPADD(DAY, " + middle + " - MOD(DAYOFWEEK(" + exp1 + ") + " + back + ", 7), " + exp1 + ")";

        StringBuffer text = new StringBuffer();

        text.append(visitor.visitChannel(ctx));

        // (year(day) * 100 + week of day), so YEARWEEK('2021-01-01') gives 202052 as a number
        text.append("(YEAR(").append(day).append(") * 100 + FLOOR((DAYOFYEAR(").append(day).append(") + 6) / 7))");

        return text.toString();
    }

    /*
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#doGetDesc()
     */
    @Override
    protected String doGetDesc()
    {
        return buildDesc("YEARWEEK(DATE,[MODE])", "YEAR(DAY)*100+FLOOR((DAYOFYEAR(DAY)+6)/7), DAY=TIMESTAMPADD(DAY,...,DATE)");
    }
}
