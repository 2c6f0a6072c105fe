/*
 * Writes the command tool's console output: colored error, warning and info lines, step banners,
 * progress snapshots, end-of-run verdicts, summary tables and help text. Most methods fill a
 * localized message through Messages and hand it to ConsoleUtil, while the help printers write to
 * System.out directly. printExecuteEnd and printProgress both reuse printTaskExecutorResult and
 * printSummarys, so the end report and each progress snapshot share one result line and one table
 * layout. The class keeps no state of its own and reads the current run name from Params.name.
 */
package com.norrolix.dts.cmd;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.TaskExecutorResult;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.console.ConsoleUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.cmd.parse.Param;
import com.norrolix.dts.cmd.parse.Params;
import com.norrolix.dts.cmd.parse.PrintTable;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskGroupStatus;
import com.norrolix.dts.core.model.compare.CompareSummary;
import com.norrolix.dts.core.model.estimate.EstimateSummary;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Print {

	/**
	 * Prints the message in red, then the stack trace only when e is not null; stepError and
	 * printNoLastPluginer both come through here.
	 */
	public static void error(String msg, Throwable e) {
		ConsoleUtil.printlnRed(msg);
		if (e == null) {
			return;
		}
		e.printStackTrace();
	}

	/**
	 * 打印普通信息
	 * 
	 * @param msg
	 *            信息文本
	 */
	public static void info(String msg) {
		ConsoleUtil.println(msg);
	}

	/**
	 * 打印警告
	 * 
	 * @param warn
	 *            警告文本
	 * @param e
	 *            异常，可为空
	 */
	public static void warn(String warn, Throwable e) {
		ConsoleUtil.printlnYellow(warn);
		if (e == null) {
			return;
		}
		e.printStackTrace();
	}

	/**
	 * 打印某个用过的参数值
	 * 
	 * @param param
	 *            参数值
	 */
	public static void printUsedParam(Param param) {
		info("param used:" + param.getDisplayName() + "=" + param.value);
	}

	/**
	 * 打印任务开始
	 * 
	 * @param pluginer
	 *            任务
	 */
	public static void printExecuteBegin(IPluginer pluginer) {
		// The line reads begin, the plugin type name, the source and destination type names joined
		// by a dash in parentheses, then the run name from Params.name.
		info("begin " + pluginer.getPluginType().getName() + "("
				+ DataSourceType.getTypeName(pluginer.getSourceType()) + "-"
				+ DataSourceType.getTypeName(pluginer.getDestType()) + ")-"
				+ Params.name.value);
	}

	/**
	 * 打印任务结束
	 * 
	 * @param pluginType
	 *            任务类型
	 * @param logPath
	 *            日志路径
	 * @param result
	 *            任务结果
	 * @param summarys
	 *            统计结果
	 */
	public static void printExecuteEnd(PluginType pluginType, String logPath,
			TaskExecutorResult result, BaseSummary[] summarys) {
		// The result line and summary table are printed before the finish banner, so any verdict
		// line below comes last.
		printTaskExecutorResult(result);
		printSummarys(pluginType, summarys);
		stepFinish(Messages.getMessage("dts.cmd.step.execute",
				new Object[] { Globals.getPluginTypeName(pluginType) }));
		// With no summaries there is nothing to judge, so only a failed result earns the failure
		// tip that points to the log path.
		if (summarys == null || summarys.length == 0) {
			if (result != null && !result.isSuccessful()) {
				ConsoleUtil.printlnRed(Messages.getMessage(
						"dts.cmd.progress.finish.tip.fail", new Object[] {
								Globals.getPluginTypeName(pluginType), logPath }));
			}
			return;
		}
		// All summaries are folded into one total; a null total falls back to the same
		// failure-only check as above.
		BaseSummary totalSummary = BaseSummary.getTotalSummary(summarys);
		if (totalSummary == null) {
			if (result != null && !result.isSuccessful()) {
				ConsoleUtil.printlnRed(Messages.getMessage(
						"dts.cmd.progress.finish.tip.fail", new Object[] {
								Globals.getPluginTypeName(pluginType), logPath }));
			}
			return;
		}

		// Each branch casts the total to the type for its plugin type, so a total of another class
		// would throw ClassCastException; other plugin types print no verdict.
		if (pluginType == PluginType.TRANSFORM) {
			TaskGroupStatus transformSummary = (TaskGroupStatus) totalSummary;
			// Transform warns only when some task failed; a transform with no failures prints no
			// verdict line.
			if (transformSummary.getFail() > 0) {
				ConsoleUtil.printlnRed(Messages.getMessage(
						"dts.cmd.progress.finish.tip.transform",
						new Object[] { logPath }));
			}
		}
		if (pluginType == PluginType.ESTIMATE) {
			EstimateSummary estimateSummary = (EstimateSummary) totalSummary;

			// Incomplete compatibility prints the compatible ratio and log path in red, full
			// compatibility a green line.
			if (!estimateSummary.isFullCompatibility()) {
				ConsoleUtil.printlnRed(Messages.getMessage(
						"dts.cmd.progress.finish.tip.estimate1", new Object[] {
								estimateSummary.getCompatiableRatio(), logPath }));
			} else {
				ConsoleUtil.printlnGreen(Messages.getMessage("dts.cmd.progress.finish.tip.estimate2"));
			}
		}
		if (pluginType == PluginType.COMPARE) {
			CompareSummary compareSummary = (CompareSummary) totalSummary;
			if (!compareSummary.isFullSame()) {
				// Any difference prints the ratio from getStatusSumRatio(3) and the log path in
				// red, full sameness a green line.
				ConsoleUtil.printlnRed(Messages.getMessage("dts.cmd.progress.finish.tip.compare1",
								new Object[] { compareSummary.getStatusSumRatio(3), logPath }));
			} else {
				ConsoleUtil.printlnGreen(Messages
						.getMessage("dts.cmd.progress.finish.tip.compare2"));
			}
		}
	}

	/**
	 * 打印当前状态
	 * 
	 * @param pluginType
	 *            任务类型
	 * @param result
	 *            任务结果
	 * @param summarys
	 *            统计结果
	 * @param runningTasks
	 *            正在运行的任务
	 */
	public static void printProgress(PluginType pluginType, TaskExecutorResult result,
			BaseSummary[] summarys, List<DtsShowableTask> runningTasks) {
		// When there is no result, no summary and no running task, even the timestamp line is
		// skipped, so an empty poll prints nothing.
		if (result == null && (summarys == null || summarys.length == 0)
				&& (runningTasks == null || runningTasks.size() == 0)) {
			return;
		}
		info(DateUtil.getDateTime() + ":");
		printTaskExecutorResult(result);
		printSummarys(pluginType, summarys);
		// The running-task header and rows only appear when at least one task is running.
		if (runningTasks == null || runningTasks.size() == 0) {
			return;
		}
		ConsoleUtil.println(Messages.getMessage("dts.cmd.progress.task_running_tip"));
		for (DtsShowableTask task : runningTasks) {
			printTask(pluginType, task);
		}
	}

	/**
	 * 打印任务执行结果
	 * 
	 * @param result
	 *            任务执行结果
	 */
	private static void printTaskExecutorResult(TaskExecutorResult result) {
		if (result == null) {
			return;
		}
		String progress = ReportGenerator.getExecuteResultStr(result);
		info(progress);
	}

	/**
	 * 打印任务
	 */
	public static void printTask(PluginType pluginType, DtsShowableTask task) {
		String timeStr = "";

		timeStr = task.getTimeStr();
		String statusStr = Globals.getTaskStatusStr(task.getTaskStatus());
		String msg = task.getStatusMsg();
		// The localized template is filled in order with task name, status text, time text and
		// status message; printStorageTask uses the same template so both kinds of task look
		// alike.
		ConsoleUtil.printlnGreen(String.format(Messages.getMessage("dts.cmd.info.task_running"), task.getTaskName(),
						statusStr, timeStr, msg));
	}

	/**
	 * 打印任务
	 * 
	 * @param pluginType
	 *            任务类型
	 * @param task
	 *            存储的任务
	 */
	public static void printStorageTask(PluginType pluginType, StorageTask task) {
		// The stored task keeps its status as an index, so it is rebuilt with
		// TaskStatus.newByIndex. Its error text, stored padded with blanks, fills the message slot.
		String timeStr = BaseExecutor.getTimeStr(task.getTotalTime());
		String statusStr = Globals.getTaskStatusStr(TaskStatus.newByIndex(task.getTaskStatus()));
		String msg = StringUtil.trim(task.getError());
		ConsoleUtil.printlnGreen(String.format(Messages.getMessage("dts.cmd.info.task_running"), task.getTaskName(),
						statusStr, timeStr, msg));
	}

	/**
	 * 打印变换统计信息
	 * 
	 * @param summarys
	 *            统计信息
	 */
	public static void printSummarys(PluginType pluginType, BaseSummary[] summarys) {
		if (summarys == null || summarys.length == 0) {
			return;
		}
		// Columns come from ReportGenerator for this plugin type; each summary becomes one row
		// with one cell per column, fetched by column index.
		String[] title = ReportGenerator.getSummaryColumns(pluginType, true);
		List<List<String>> rows = new ArrayList<>();
		List<String> row = null;
		for (BaseSummary summary : summarys) {
			row = new ArrayList<>();
			for (int i = 0; i < title.length; i++) {
				Object columnText = ReportGenerator.getSummaryColumnText(pluginType, summary, i);
				// A null cell stays null instead of becoming the text null.
				row.add(columnText == null ? null : columnText.toString());
			}
			rows.add(row);
		}
		new PrintTable(Arrays.asList(title), rows).print();
	}

	public static void printHelp() {
		// printedParams skips any Param already printed, so one that appears more than once among
		// the map values is listed once; the task filter is never listed.
		Collection<Param> params = Params.paramMap.values();
		String leftFormat = "%-30s";
		List<Param> printedParams = new ArrayList<>();
		for (Param param : params) {
			if (printedParams.contains(param)
					|| param.getDisplayName().equals(Params.taskFilter.getDisplayName())) {
				continue;
			}
			String[] names = param.optionNames;

			// The help key is built from the first option name in lower case, e.g. a first name
			// Size looks up dts.cmd.help.size; the text is then split at newlines.
			String help = Messages.getMessage("dts.cmd.help." + names[0].toLowerCase());
			String[] helpLines = help.split("\n");

			String str = "";
			// Option names after the first are joined with commas into the aliases part.
			if (names.length > 1) {
				str = Messages.getMessage("dts.cmd.help.name_options",
						new Object[] { StringUtil.join(Arrays.copyOfRange(names, 1, names.length), ",") });
			}
			// A written default description wins over the default value, which is otherwise shown
			// upper-cased.
			if (StringUtil.isNotEmpty(param.defValueDesc)) {
				str += Messages.getMessage("dts.cmd.help.def", new Object[] { param.defValueDesc });
			} else if (param.defValue != null) {
				str += Messages.getMessage("dts.cmd.help.def",
						new Object[] { param.defValue.toString().toUpperCase() });
			}
			// The range is shown when either bound differs from -1.
			if (param.min != -1 || param.max != -1) {
				str += Messages.getMessage("dts.cmd.help.minmax",
						new Object[] { param.min, param.max });
			}
			// Strips one trailing comma so the extras part does not end with one.
			if (str.endsWith(",")) {
				str = str.substring(0, str.length() - 1);
			}
			// Multi-line help puts the upper-cased first name and first line in a 30-wide left
			// column, indents the later lines under it and puts the extras on their own indented
			// line; single-line help appends the extras after a comma.
			if (helpLines.length > 1) {
				System.out.println(String.format(leftFormat + ":%s", names[0].toUpperCase(), helpLines[0]));
				for (int i = 1; i < helpLines.length; i++) {
					System.out.println(String.format(leftFormat + "%s", "", helpLines[i]));
				}
				if (StringUtil.isNotEmpty(str)) {
					System.out.println(String.format(leftFormat + " %s", "", str));
				}
			} else {
				System.out.println(String.format(leftFormat + ":%s", names[0].toUpperCase(), 
						helpLines[0] + (StringUtil.isEmpty(str) ? "" : ("," + str))));
			}
			printedParams.add(param);
		}
	}

	/**
	 * 打印变换正在执行的步骤
	 * 
	 * @param step
	 *            步骤名称
	 */
	public static void stepRunning(String step) {
		info(Messages.getMessage("dts.cmd.step.running", new Object[] { step }));
	}

	/**
	 * 打印变换错误执行的步骤
	 * 
	 * @param step
	 *            步骤名称
	 * @param e
	 *            异常，可为空
	 */
	public static void stepError(String step, Throwable e) {
		error(Messages.getMessage("dts.cmd.step.error", new Object[] { step }), e);
	}

	/**
	 * 打印变换完成的步骤
	 * 
	 * @param step
	 *            步骤名称
	 */
	public static void stepFinish(String step) {
		info(Messages.getMessage("dts.cmd.step.finish", new Object[] { step }));
	}

	public static void printCmdHelp() {
		String leftFormat = "%-30s";
		// Lists the interactive control commands with the same 30-wide left column as printHelp.
		System.out.println(Messages.getMessage("dts.cmd.help.control.tip"));
		System.out.println(String.format(leftFormat + ":%s", "SHOW_I <i>" , 
						Messages.getMessage("dts.cmd.help.control.show_i")));
		System.out.println(String.format(leftFormat + ":%s", "SHOW [error] TASK [filter]" , 
						Messages.getMessage("dts.cmd.help.control.show_task")));
		System.out.println(String.format(leftFormat + ":%s", "STOP TASK [filter]" , 
						Messages.getMessage("dts.cmd.help.control.stop_task")));
		System.out.println(String.format(leftFormat + ":%s", "EXIT" , 
						Messages.getMessage("dts.cmd.help.control.exit")));
	}

	public static void printNoLastPluginer() {
		// Passing null means no stack trace follows the red message.
		error(Messages.getMessage("dts.cmd.error.noLastPluginer", new Object[] { Params.name.value }),
				null);
	}

	public static void printLastPluginerInfo(PluginParam param) {

		info(Messages.getMessage("dts.cmd.error.lastPluginer_tip",
				new Object[] { Params.name.value }));
		// Shows the stored plugin type name and plugin name joined by a dash.
		info(Globals.getPluginTypeName(param.getPluginType()) + "-"
				+ PluginId.getName(param.getPluginType(), param.getPluginId()));
	}
}
