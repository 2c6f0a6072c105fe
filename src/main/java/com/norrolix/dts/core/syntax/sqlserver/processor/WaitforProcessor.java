/*
 * Converts WAITFOR into SLEEP. A DELAY duration is turned into a number of seconds by getTime, and
 * a TIME value becomes an expression computing the seconds left until that clock time. If the
 * duration cannot be parsed, the converted original argument is placed inside SLEEP( ... ).
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <pre>
 * 语法说明：
 * WAITFOR --> SLEEP
 * 注意事项：
 *  a) 延迟时间格式：hh:mm:ss[.mmm] 或 hh:mm:ss:mmm
 *  b) 延迟时间转换为秒，毫秒部分转换为秒的小数部分；无法解析时保留原时间参数
 * 示例 ：
 *  WAITFOR   DELAY        '00:00:30' --> SLEEP(30.0)
 *  WAITFOR   DELAY        '00:30:30' --> SLEEP(1830.0)
 * </pre>
 */
public class WaitforProcessor  extends AbstractRuleProcessor {

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = process(node, TSqlParser.Waitfor_statementContext.class, ctx -> {
            StringBuilder text = new StringBuilder();
            // Child 1 is DELAY or TIME and child 2 is the quoted time. The quotes are stripped for
            // getTime.
            String timeText= ctx.getChild(2).getText().replace("'","");
            text.append(visitor.visitChannel(ctx));
            text.append("SLEEP(");
            if("TIME".equalsIgnoreCase(ctx.getChild(1).getText())){
                // A clock time waits until its next occurrence within the day.
                text.append("MOD(TIME_TO_SEC(" + visitChild(visitor, ctx.getChild(2))
                        + ") - TIME_TO_SEC(CURTIME()) + 86400, 86400)");
            }else{
                // getTime throws on input such as '30' (no second colon part) or non-numeric
                // parts. In that case the original argument is kept, giving SLEEP('30').
                try{
                    text.append(getTime(timeText));
                }catch (Exception e){
                    text.append(visitChild(visitor, ctx.getChild(2)));
                }
            }
            text.append(")") ;
            return text.toString();
        });
        return result ;
    }
    /**
     * Splits on colons: parts are hours and minutes, then either seconds and milliseconds as two
     * separate parts, or seconds with a dot fraction. '00:30:30' gives 0 + 1800 + 30 = 1830.0.
     * '00:00:01:250' gives 1.25.
     */
    public static double getTime(String time){
        String[] array = time.split(":");
        int hour = Integer.valueOf(array[0].trim());
        int minute = Integer.valueOf(array[1].trim());
        int second = 0;
        int millSecond =0;
        if(array.length==4){
            second = Integer.valueOf(array[2].trim());
            millSecond = Integer.valueOf(array[3].trim());
        }else{
            int dotIndex = array[2].indexOf(".");
            if(dotIndex!=-1){
                second = Integer.valueOf(array[2].substring(0,dotIndex).trim());
                // The fraction is right-padded with zeros and cut to three digits, so '.5' reads
                // as 500 ms (0.5 s) and '.1234' as 123 ms.
                millSecond = Integer.valueOf((array[2].substring(dotIndex+1).trim() + "000").substring(0, 3));
            }else{
                second = Integer.valueOf(array[2].trim());
            }
        }
        return hour*60*60+ minute*60 + second + millSecond/1000D;
    }
    @Override
    public String getDesc() {
        return "waitfor -> sleep";
    }
}
