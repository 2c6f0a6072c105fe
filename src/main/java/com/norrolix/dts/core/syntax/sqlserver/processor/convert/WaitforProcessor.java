package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class WaitforProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, TSqlParser.Waitfor_statementContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		// The quotes are stripped so that '00:00:05' can be split on colons.
		String timeText = ctx.getChild(2).getText().replace("'", "");
		text.append(visitor.visitChannel(ctx));
		text.append("SLEEP(");
		// SLEEP gets the delay in seconds.
		if ("TIME".equalsIgnoreCase(ctx.getChild(1).getText())) {
			// A clock time waits until its next occurrence within the day.
			text.append("MOD(TIME_TO_SEC(" + visitChild(visitor, ctx.getChild(2))
					+ ") - TIME_TO_SEC(CURTIME()) + 86400, 86400)");
		} else {
			try {
				text.append(getTime(timeText));
			} catch (Exception e) {
				// 无法解析时间时保留原表达式
				text.append(visitChild(visitor, ctx.getChild(2)));
			}
		}
		text.append(")");
		return text.toString();
	}

	/**
	 * Accepts hh:mm:ss, hh:mm:ss.f or hh:mm:ss:f, where .f is a fraction of a second and :f whole
	 * milliseconds. For example, 01:02:03 gives 3723.0 and 00:00:01.5 gives 1.5. Fewer than three
	 * fields, or a non-numeric field, throws, and the caller then keeps the original argument.
	 */
	public static double getTime(String time) {
		String array[] = time.split(":");
		int hour = Integer.valueOf(array[0].trim());
		int minute = Integer.valueOf(array[1].trim());
		int second = 0, millSecond = 0;
		if (array.length == 4) {
			second = Integer.valueOf(array[2].trim());
			millSecond = Integer.valueOf(array[3].trim());
		} else {
			int dotIndex = array[2].indexOf(".");
			if (dotIndex != -1) {
				second = Integer.valueOf(array[2].substring(0, dotIndex).trim());
				millSecond = Integer.valueOf((array[2].substring(dotIndex + 1).trim() + "000").substring(0, 3));
			} else {
				second = Integer.valueOf(array[2].trim());
			}
		}
		return hour * 60 * 60 + minute * 60 + second + millSecond / 1000.0;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("waitfor", "sleep");
	}

}
