/*
 * Rewrites MySQL date arithmetic into nested TIMESTAMPADD calls. It accepts two shapes: a
 * timestamp expression followed by interval terms, and a DATE_ADD or DATE_SUB call whose arguments
 * include an interval atom. doProcess renders the base value and gathers each interval, in source
 * order, as a one-entry map from amount to unit. parseDateIntervalExpr then folds that list,
 * wrapping each step around the previous result, and appendCombineIntervalExpr expands compound
 * units such as DAY_HOUR into one TIMESTAMPADD per unit. No state is kept between calls.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 日期加减运算表达式处理类，转换为
 * TIMESTAMPADD(unit,interval,datetime_expr) <br>
 * unit:SECOND,MINUTE,HOUR,DAY,WEEK,MONTH,QUARTER,YEAR,MICROSECOND
 * 
 */
public class TimestampOptProcessor extends BaseConvertProcessor
{


    /*
     * @see
     * com.norrolix.dts.core.syntax.BaseConvertProcessor#needProcess(com.norrolix.dts.core.syntax.BaseParseTreeVisitor,
     * org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {

        // A timestamp node needs at least one interval child. A function call qualifies only when
        // its name is DATE_ADD or DATE_SUB, in any case, and an interval atom appears somewhere
        // below it.
        if ((isNode(node, MySqlParser.TimestampOptContext.class) && node.getChildCount() > 1)
                        || (isNode(node, MySqlParser.ScalarFunctionCallContext.class) && (("DATE_ADD".equalsIgnoreCase(node.getChild(0).getText())) || ("DATE_SUB".equalsIgnoreCase(node.getChild(0).getText()))) && getNodes(
                                                                                                                                                                                                                                                 node,
                                                                                                                                                                                                                                                 MySqlParser.IntervalExpressionAtomContext.class).size() > 0))
        {
            return true;
        }
        return false;
    }

    /*
     * @see
     * com.norrolix.dts.core.syntax.BaseConvertProcessor#doProcess(com.norrolix.dts.core.syntax.BaseParseTreeVisitor,
     * org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
     */
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        StringBuilder text = new StringBuilder();

        // The first child is rendered again inside TIMESTAMPADD rather than in its own place, so
        // only its channel output is written ahead of the rewrite.
        text.append(visitor.visitChannel(ctx.getChild(0)));

        String timestampValue = "";
        List<Map<String, String>> intervalExprList = new ArrayList<>();
        if (!isNode(ctx, MySqlParser.ScalarFunctionCallContext.class))
        {
            timestampValue = visitor.visit(ctx.getChild(0));
            // Each interval child is read by position, with child 2 as the amount and child 3 as
            // the unit, so 'd + INTERVAL 1 DAY' yields the pair 1 -> DAY.
            for (int j = 1; j < ctx.getChildCount(); j++)
            {
                // A fresh map for each interval keeps two terms with the same amount from
                // overwriting each other, and the list keeps them in order.
                Map<String, String> intervalExprMap = new HashMap<>();
                intervalExprMap.put(
                                    visitor.visit(ctx.getChild(j).getChild(2)),
                                    visitor.visit(ctx.getChild(j).getChild(3)));
                intervalExprList.add(intervalExprMap);
            }
        }
        else
        {
            // select evaluation_date, DATE_ADD(evaluation_date, INTERVAL 1 MONTH) from evaluation;
            ParseTree argsNode = ctx.getChild(2);
            // Argument 0 is the date and argument 2 holds the interval. Only the first interval
            // atom found under argument 2 is used, with its child 1 as the amount and its child 2
            // as the unit.
            timestampValue = visitChild(visitor, argsNode.getChild(0));
            ParseTree intervalNode = getNodes(
                                                          argsNode.getChild(2),
                                                          MySqlParser.IntervalExpressionAtomContext.class).get(0);
            Map<String, String> intervalExprMap = new HashMap<>();
            // For DATE_SUB the amount text gets a leading '-', so DATE_SUB(d, INTERVAL 2 DAY)
            // becomes TIMESTAMPADD(DAY, -2,d).
            boolean sub = "DATE_SUB".equalsIgnoreCase(ctx.getChild(0).getText());
            intervalExprMap.put(
                                ((sub ? "-" : "") + visitChild(visitor, intervalNode.getChild(1))),
                                visitChild(visitor, intervalNode.getChild(2)));
            intervalExprList.add(intervalExprMap);
        }

        text.append(parseDateIntervalExpr(timestampValue, intervalExprList));

        return text.toString();
    }

    /**
     * 解析其他日期类型(main_scope)
     * 
     * @param timestampValue 被加减的时间表达式
     * @param intervalExprList 时间量与时间单位列表
     */
    protected String parseDateIntervalExpr(String timestampValue, List<Map<String, String>> intervalExprList)
    {
        // The first interval ends up innermost, so 'd + INTERVAL 1 DAY + INTERVAL 2 HOUR' gives
        // TIMESTAMPADD(HOUR, 2,TIMESTAMPADD(DAY, 1,d)).
        String intervalExpr = timestampValue;
        // 解析获取原始intervalExpr列表
        for (Map<String, String> map : intervalExprList)
        {
            String exp = "";
            String intervalType = "";
            // Every map built in doProcess holds exactly one entry, so this loop only reads that
            // one pair.
            for (Map.Entry<String, String> entry : map.entrySet())
            {
                exp = entry.getKey(); // 时间量
                intervalType = entry.getValue(); // 时间单位
            }
            // Matching uses the trimmed, upper-case unit, but the unit text passed on keeps its
            // original spelling.
            switch (intervalType.trim().toUpperCase())
            {
            case "SECOND":
            case "MINUTE":
            case "WEEK":
            case "DAY":
            case "HOUR":
            case "YEAR":
            case "MONTH":
            case "MICROSECOND":
            case "QUARTER":
                intervalExpr = appendIntervalExpr(intervalType, exp, intervalExpr);
                break;
            case "MINUTE_SECOND":
            case "DAY_SECOND":
            case "HOUR_SECOND":
            case "SECOND_MICROSECOND":
            case "MINUTE_MICROSECOND":
            case "DAY_MICROSECOND":
            case "DAY_MINUTE":
            case "DAY_HOUR":
            case "HOUR_MINUTE":
            case "HOUR_MICROSECOND":
            case "YEAR_MONTH":
                intervalExpr = appendCombineIntervalExpr(intervalType, exp, intervalExpr);
                break;
            // An unlisted unit skips that interval and leaves the expression built so far
            // unchanged.
            default:
                break;
            }
        }
        return intervalExpr;
    }

    /**
     * 拼接sql语句
     * 
     * @param depart 时间单位
     * @param exp 时间量
     * @param text 被加减的时间表达式
     */
    protected String appendIntervalExpr(String depart, String exp, String text)
    {

        // The output has no space after the second comma: unit DAY, amount 1 and text d give
        // 'TIMESTAMPADD(DAY, 1,d)'.
        return new StringBuilder("TIMESTAMPADD(").append(depart)
                        .append(", ")
                        .append(exp)
                        .append(",")
                        .append(text)
                        .append(")")
                        .toString();
    }

    /**
     * 拼装复合日期时间SQL语句
     * 
     * @param depart 复合时间单位，如 HOUR_MINUTE
     * @param exp 复合时间量，如 '1:30'
     * @param text 被加减的时间表达式
     */
    protected String appendCombineIntervalExpr(String depart, String exp, String text)
    {
        // The amount is unquoted, a leading sign is applied to every part, and the rest is split
        // on ' ', ':', '.' or '-'. The unit covers every unit from its first to its last name, and
        // parts are matched to units from the right, with the last pair innermost; parts left over
        // on the left are ignored. HOUR_MINUTE with '1:30' gives TIMESTAMPADD(HOUR,
        // 1,TIMESTAMPADD(MINUTE, 30,text)).
        String value = exp.replaceAll("'", "").trim();
        boolean neg = false;
        // Each leading '-' flips the sign, so '--1' counts as positive and '-1' as negative.
        while (value.startsWith("-"))
        {
            neg = !neg;
            value = value.substring(1).trim();
        }
        // A DAY_MINUTE amount of '1 10:30' splits into 1, 10 and 30, and the units DAY, HOUR and
        // MINUTE get one part each.
        String[] exp_strs = value.split("[ :.\\-]+");
        String[] depart_strs = depart.replaceAll("'", "").trim().toUpperCase().split("_");
        try
        {
            List<String> order = Arrays.asList("YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND", "MICROSECOND");
            List<String> units = order.subList(order.indexOf(depart_strs[0]), order.indexOf(depart_strs[1]) + 1);
            String result = text;
            // With fewer parts than units, the leftmost units get no call: DAY_MINUTE with '10:30'
            // adds only HOUR 10 and MINUTE 30.
            for (int i = exp_strs.length - 1, j = units.size() - 1; i >= 0 && j >= 0; i--, j--)
            {
                result = appendIntervalExpr(units.get(j), (neg ? "-" : "") + exp_strs[i], result);
            }
            return result;
        }
        catch (Exception e)
        {
            // An unknown unit name lands here, and an empty string is returned in place of the
            // expression.
            e.printStackTrace();
        }
        return "";
    }

    /*
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#doGetDesc()
     */
    @Override
    protected String doGetDesc()
    {
        return buildDesc("TIMESTAMPVALUE INTERVALEXPR,DATE_ADD,DATE_SUB", "TIMESTAMPADD");
    }
}
