/*
 * Turns MySQL CREATE EVENT into five job procedure calls in a fixed order: SP_CREATE_JOB,
 * SP_JOB_CONFIG_START, SP_ADD_JOB_STEP, SP_ADD_JOB_SCHEDULE and SP_JOB_CONFIG_COMMIT. doProcess
 * first scans the statement's children and copies the name, enable flag, comment, body and
 * schedule into instance fields, then builds every call from those fields. An interval schedule
 * passes through setParams, which maps the MySQL unit to a schedule type and frequency
 * expressions. Each start or end timestamp passes through splitTimestamp, which splits it into
 * time and date DATE_FORMAT expressions. A field keeps its initial default until a matching clause
 * overwrites it.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

import java.util.Locale;

/**
 * 处理create event
 *
 */
public class CreateEventProcessor extends BaseConvertProcessor {
	// 作业名
	private String eventName = "";
	// 启用标记(1 启用, 0 禁用)
	private String enableType = "1";
	// 描述信息
	private String comment = "''";
	// 执行程序
	private String routineBody = "";

	// 以下变量为构建作业调度用法sp_add_job_schedule存储过程参数
	// 调度任务类型
	private String type = "";
	// 工作开始时间
	private String starttime = "''";
	// 调度开始时间
	private String during_start_date = "''";
	// 工作结束时间
	private String endtime = "NULL";
	// 调度结束时间
	private String during_end_date = "NULL";

	// 调度类型区间表达式
	private String exp = "";
	/**
	 * Holds the raw unit text of the interval schedule, such as DAY or HOUR_MINUTE. setParams
	 * reads it together with exp to set type and the three frequency fields.
	 */
	private String intervalType = "";
	// 执行频率(每X天/周/月)
	private String freq_interval = "0";
	// 执行频率子间隔
	private String freq_sub_interval = "0";
	// 执行频率(每X分钟)
	private String freq_minute_interval = "0";

	@Override
	public boolean needProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx, String otherProcessorResult) {
		return isNode(ctx, MySqlParser.CreateEventContext.class);
	}

	/**
	 * 处理流程：
	 * <li>1.从单条语句中提取处sp_create_job 存储过程所需要的参数，如作业名、启用标记、作业描述、执行程序<br>
	 * <li>2.从单条语句中提取处sp_add_job_schedule 存储过程所需要的参数，如作业名、调度类型、执行频率、任务开始时间、任务结束时间、调度开始时间、调度结束时间、
	 * <li>3.拼装主体create job 、操作步骤 create step 、调度 create shedule，
	 */
	@Override
	public String doProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		// The scan starts at child 2. Each clause is recognised by its node type rather than its
		// position, so clauses are picked up whatever order they appear in.
		for (int i = 2; i < ctx.getChildCount(); i++) {
			if (ctx.getChild(i) instanceof MySqlParser.FullIdContext) {
				// The name, without back quotes, is wrapped in single quotes because every generated
				// call takes it as a string argument.
				this.eventName = "'" + ctx.getChild(i).getText().replace("`", "") + "'";
			} else if (ctx.getChild(i) instanceof MySqlParser.EnableTypeContext) {
				// Any EnableTypeContext text other than ENABLE, in any case, gives 0, so every
				// other variant disables the job.
				if (ctx.getChild(i).getText().equalsIgnoreCase("ENABLE")) {
					this.enableType = "1";
				} else {
					this.enableType = "0";
				}
			} else if (ctx.getChild(i) instanceof MySqlParser.String_literalContext) {
				// The comment literal is passed in single quotes; without one the
				// default '' is passed.
				String commentText = ctx.getChild(i).getText();
				// In a double-quoted literal, a doubled "" collapses to a single ", and each ' is
				// doubled. For example "it's" becomes 'it''s'. A single-quoted literal is kept
				// exactly as written.
				if (commentText.startsWith("\"") && commentText.length() >= 2) {
					commentText = "'" + commentText.substring(1, commentText.length() - 1).replace("\"\"", "\"")
							.replace("'", "''") + "'";
				}
				this.comment = commentText;
			} else if (ctx.getChild(i) instanceof MySqlParser.RoutineBodyContext) {
				// The converted body is embedded as a string argument, so every single quote
				// inside it is doubled. For example SELECT 'x' becomes 'SELECT ''x'''.
				this.routineBody = "'" + visitChild(parseTreeVisitor, ctx.getChild(i)).replace("'", "''") + "'";
			} else if (ctx.getChild(i) instanceof MySqlParser.PreciseScheduleContext) {
				// A precise schedule uses type 0 and keeps the default frequencies of 0. Its child
				// 1 is the timestamp expression, whose double quotes become single quotes before
				// it goes to splitTimestamp.
				this.type = "0";
				String timestampValue = visitChild(parseTreeVisitor, ctx.getChild(i).getChild(1)).replaceAll("\"", "'");
				String[] strs = splitTimestamp(timestampValue);
				this.starttime = strs[0];
				this.during_start_date = strs[1];
			} else if (ctx.getChild(i) instanceof MySqlParser.IntervalScheduleContext) {
				// Child 1 is the interval amount and child 2 the unit; setParams matches unit
				// names in any case, and a unit it does not list leaves type and frequencies
				// unchanged.
				this.exp = ctx.getChild(i).getChild(1).getText();
				this.intervalType = ctx.getChild(i).getChild(2).getText();
				setParams(intervalType, exp);
				// Both timestamps are optional. Without a start, starttime and during_start_date
				// stay ''. Without an end, endtime and during_end_date stay NULL.
				if (((MySqlParser.IntervalScheduleContext) ctx.getChild(i)).startTimestamp != null) {
					String startsTimestampValue = visitChild(parseTreeVisitor,
							((MySqlParser.IntervalScheduleContext) ctx.getChild(i)).startTimestamp).replaceAll("\"", "'");
					String[] strs = splitTimestamp(startsTimestampValue);
					this.starttime = strs[0];
					this.during_start_date = strs[1];
				}
				if (((MySqlParser.IntervalScheduleContext) ctx.getChild(i)).endTimestamp != null) {
					String endsTimestampValue = visitChild(parseTreeVisitor,
							((MySqlParser.IntervalScheduleContext) ctx.getChild(i)).endTimestamp).replaceAll("\"", "'");
					String[] strs = splitTimestamp(endsTimestampValue);
					this.endtime = strs[0];
					this.during_end_date = strs[1];
				}
			}
		}

		// create event 用sp_create_job创建作业
		text.append(parseTreeVisitor.visitChannel(ctx)).append("SP_CREATE_JOB(")
				.append(this.eventName + ", ").append(this.enableType)
				.append(", 0, '', 0, 0, '', 0, ").append(this.comment + ");")
				.append(StringUtil.LINE_SEPARATOR);
		// 用SP_ADD_JOB_STEP添加操作步骤
		text.append("SP_JOB_CONFIG_START(" + eventName + ");").append(StringUtil.LINE_SEPARATOR);
		// The single step is named STEP1 and runs routineBody, which is already quoted. Every
		// other argument of the step is fixed.
		text.append("SP_ADD_JOB_STEP(" + eventName + ",'STEP1',0," + routineBody + ", 3, 1, 0, 0, '', 0);")
				.append(StringUtil.LINE_SEPARATOR);
		// 用SP_ADD_JOB_SCHEDULE添加作业调度
		if (type.equals("0")) {
			// The schedule is named SCH1, and its arguments follow this order: type,
			// freq_interval, freq_sub_interval, freq_minute_interval, starttime, endtime,
			// during_start_date, during_end_date and comment. For example, EVERY 2 HOUR on event
			// e1 with no start, end or comment gives SP_ADD_JOB_SCHEDULE('e1', 'SCH1', 1, 1, 1, 0,
			// 2 * 60, '', NULL, '', NULL, '');
			text.append("SP_ADD_JOB_SCHEDULE(").append(eventName).append(", 'SCH1', 1, ").append(type).append(", ")
					.append(freq_interval).append(", ").append(freq_sub_interval).append(", ")
					.append(freq_minute_interval).append(", ").append(starttime).append(", ").append(endtime)
					.append(", ").append(during_start_date).append(", ").append(during_end_date).append(", ")
					.append(comment).append(");").append(StringUtil.LINE_SEPARATOR);
		} else {
			text.append("SP_ADD_JOB_SCHEDULE(").append(eventName).append(", 'SCH1', 1, ").append(type).append(", ")
					.append(freq_interval).append(", ").append(freq_sub_interval).append(", ")
					.append(freq_minute_interval).append(", ").append(starttime).append(", ").append(endtime)
					.append(", ").append(during_start_date).append(", ").append(during_end_date).append(", ")
					.append(comment).append(");").append(StringUtil.LINE_SEPARATOR);
		}
		// 提交作业
		text.append("SP_JOB_CONFIG_COMMIT(" + eventName + ")");
		return text.toString();
	}

	/**
	 * Wraps the same timestamp text twice without evaluating it. Index 0 formats the time of day
	 * and index 1 the date. For example, CURRENT_TIMESTAMP gives
	 * DATE_FORMAT(CURRENT_TIMESTAMP,'%H:%i:%S') and DATE_FORMAT(CURRENT_TIMESTAMP,'%Y:%m:%d').
	 */
	protected String[] splitTimestamp(String timestampValue) {
		return new String[] {
				// 开始时间
				"DATE_FORMAT(" + timestampValue + ",'%H:%i:%S')",
				// 开始日期
				"DATE_FORMAT(" + timestampValue + ",'%Y:%m:%d')" };
	}

	/**
	 * Matches the unit in any case and sets the type: 3 for year, quarter, month and YEAR_MONTH, 2
	 * for WEEK and 1 for the rest. WEEK, DAY and the month-based units put their count in
	 * freq_interval. The single sub-day units set freq_interval to 1 and put a minute count in
	 * freq_minute_interval. The composite units carry exp behind a comment that asks for manual
	 * conversion. A unit that is not listed changes nothing.
	 */
	protected void setParams(String intervalType, String exp) {
		switch (intervalType.toUpperCase(Locale.ROOT)) {
		case "YEAR":
			this.type = "3";
			// YEAR and QUARTER are counted in months, and the multiplication is left as text. For
			// example, EVERY 2 YEAR gives freq_interval "2 * 12", and EVERY 1 QUARTER gives "1 *
			// 3".
			this.freq_interval = exp + " * 12";
			this.freq_minute_interval = "0";
			break;
		case "QUARTER":
			this.type = "3";
			this.freq_interval = exp + " * 3";
			this.freq_minute_interval = "0";
			break;
		case "MONTH":
			this.type = "3";
			this.freq_interval = exp;
			this.freq_minute_interval = "0";
			break;
		case "WEEK":
			this.type = "2";
			this.freq_interval = exp;
			this.freq_minute_interval = "0";
			break;
		case "DAY":
			this.type = "1";
			this.freq_interval = exp;
			this.freq_minute_interval = "0";
			break;
		case "HOUR":
			this.type = "1";
			this.freq_interval = "1";
			// Sub-day units run daily with a minute interval that is written as text, not
			// computed. For example, EVERY 3 HOUR gives "3 * 60" and EVERY 90 SECOND gives "90 /
			// 60".
			this.freq_minute_interval = exp + " * 60";
			break;
		case "MINUTE":
			this.type = "1";
			this.freq_interval = "1";
			this.freq_minute_interval = exp;
			break;
		case "SECOND":
			this.type = "1";
			this.freq_interval = "1";
			this.freq_minute_interval = exp + " / 60";
			break;
		case "YEAR_MONTH":
			this.type = "3";
			this.freq_interval = "/* 请根据表达式手动转换 */" + exp;
			this.freq_minute_interval = "0";
			break;
		case "DAY_MICROSECOND":
			this.type = "1";
			this.freq_interval = "/* 请根据表达式手动转换 */" + exp;
			this.freq_minute_interval = "/* 请根据表达式手动转换 */" + exp;
			break;
		case "DAY_SECOND":
			this.type = "1";
			this.freq_interval = "/* 请根据表达式手动转换 */" + exp;
			this.freq_minute_interval = "/* 请根据表达式手动转换 */" + exp;
			break;
		case "DAY_MINUTE":
			this.type = "1";
			this.freq_interval = "/* 请根据表达式手动转换 */" + exp;
			this.freq_minute_interval = "/* 请根据表达式手动转换 */" + exp;
			break;
		case "DAY_HOUR":
			this.type = "1";
			this.freq_interval = "/* 请根据表达式手动转换 */" + exp;
			this.freq_minute_interval = "/* 请根据表达式手动转换 */" + exp;
			break;
		case "MICROSECOND":
			this.type = "1";
			this.freq_interval = "1";
			// The count is divided down to minutes as text. For example, EVERY 5 MICROSECOND gives
			// "5 /60 /1000000".
			this.freq_minute_interval = exp + " /60 /1000000";
			break;
		case "SECOND_MICROSECOND":
			this.type = "1";
			this.freq_interval = "1";
			this.freq_minute_interval = "/* 请根据表达式手动转换 */" + exp;
			break;
		case "MINUTE_MICROSECOND":
			this.type = "1";
			this.freq_interval = "1";
			this.freq_minute_interval = "/* 请根据表达式手动转换 */" + exp;
			break;
		case "MINUTE_SECOND":
			this.type = "1";
			this.freq_interval = "1";
			this.freq_minute_interval = "/* 请根据表达式手动转换 */" + exp;
			break;
		case "HOUR_MICROSECOND":
			this.type = "1";
			this.freq_interval = "1";
			this.freq_minute_interval = "/* 请根据表达式手动转换 */" + exp;
			break;
		case "HOUR_SECOND":
			this.type = "1";
			this.freq_interval = "1";
			this.freq_minute_interval = "/* 请根据表达式手动转换 */" + exp;
			break;
		case "HOUR_MINUTE":
			this.type = "1";
			this.freq_interval = "1";
			this.freq_minute_interval = "/* 请根据表达式手动转换 */" + exp;
			break;
		default:
			break;
		}
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("CREATE EVENT", "CREATE JOB");
	}

	@Override
	public boolean isFullStatement() {
		return true;
	}

}
