/*
 * Converts WAITFOR DELAY into a SLEEP call whose argument is the delay in seconds. doProcess
 * removes the quotes from the time literal and parses it with getTime. If parsing throws, the
 * literal as rendered by the visitor is passed to SLEEP instead.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Waitfor_statementContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class WaitforProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Only the DELAY form, taken from child 1, is accepted; other WAITFOR forms return false.
		if (isNode(node, Waitfor_statementContext.class) && "delay".equalsIgnoreCase(node.getChild(1).getText()))
			return true;
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		// A literal '00:00:05' becomes 00:00:05 here and produces SLEEP(5.0).
		String timeText = ctx.getChild(2).getText().replace("'", "");
		text.append(visitor.visitChannel(ctx));

		text.append("SLEEP(");
		try {
			text.append(getTime(timeText));
		} catch (Exception e) {
			text.append(visitChild(visitor, ctx.getChild(2)));
		}
		text.append(")");
		return text.toString();
	}

	/**
	 * Returns seconds as a double. "1:30" is mm:ss and gives 90.0. "01:02:03" gives 3723.0,
	 * "01:02:03:500" gives 3723.5, and "01:02:03.250" gives 3723.25. Digits after a dot are a
	 * fraction of a second, so "5.5" gives 5.5. Empty or non-numeric parts throw
	 * NumberFormatException. Parts after the fourth are ignored.
	 */
	public static double getTime(String time) {
		String[] array = time.split(":");
		if (array.length == 2) {
			int minute = Integer.valueOf(array[0].trim());
			int second = 0;
			int millSecond = 0;

			int dotIndex = array[1].indexOf(".");
			if (dotIndex != -1) {
				second = Integer.valueOf(array[1].substring(0, dotIndex).trim());
				// The fraction is padded with zeros on the right and cut to three digits, so .5
				// gives 500 and .12345 gives 123 milliseconds.
				millSecond = Integer.valueOf((array[1].substring(dotIndex + 1).trim() + "000").substring(0, 3));
			} else {
				second = Integer.valueOf(array[1].trim());
			}
			// For 1:30.25 this is 60 + 30 + 250 / 1000.0, which gives 90.25.
			return minute * 60 + second + millSecond / 1000.0;
		}

		if (array.length == 1) {
			int second = 0;
			int millSecond = 0;

			int dotIndex = array[0].indexOf(".");
			if (dotIndex != -1) {
				second = Integer.valueOf(array[0].substring(0, dotIndex).trim());
				millSecond = Integer.valueOf((array[0].substring(dotIndex + 1).trim() + "000").substring(0, 3));
			} else {
				second = Integer.valueOf(array[0].trim());
			}
			return second + millSecond / 1000.0;
		}

		// Three or more parts are read as hh:mm:ss. With four parts the last one is whole
		// milliseconds, so 00:00:01:5 gives 1.005.
		int hour = Integer.valueOf(array[0].trim());
		int minute = Integer.valueOf(array[1].trim());
		int second = 0;
		int millSecond = 0;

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
		// = 小时 + 分钟 + 秒
		return hour * 60 * 60 + minute * 60 + second + millSecond / 1000.0;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("waitfor delay", "sleep");
	}
}
