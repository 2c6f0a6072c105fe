package com.norrolix.dts.core.report;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.report.HtmlReport;
import com.norrolix.common.task.TaskExecutorResult;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.ZipUtil;
import com.norrolix.dts.core.data.reader.MultiTaskReader;
import com.norrolix.dts.core.data.reader.ObjectReader;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseReportData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.compare.CompareDiffFilter;
import com.norrolix.dts.core.model.estimate.EstimateSummary;
import com.norrolix.dts.core.report.module.ReportBasicInfoModule;
import com.norrolix.dts.core.report.module.ReportModule;
import com.norrolix.dts.core.report.module.ReportPieChartData;
import com.norrolix.dts.core.report.module.ReportSummaryAndDetailModule;
import com.norrolix.dts.core.report.module.ReportTableColumn;
import com.norrolix.dts.core.report.module.ReportTableFilter;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.TransformerExecutor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ReportGenerator {

	/** builds a sample html report */
	public static void main(String[] args) throws Exception {
		OutputStreamWriter reportWriter = new OutputStreamWriter(
				new FileOutputStream("E:\\123.html"), "UTF-8");
		HtmlReport template = HtmlReport.getInstance(
				ReportGenerator.class.getClassLoader(), 2001);
		BaseReportData data = new BaseReportData();
		data.setReportTitle("DM Report");
		List<ReportModule> modules = new ArrayList<>();
		ReportBasicInfoModule module = new ReportBasicInfoModule("TEST");
		module.setTitle("TEST");
		module.setSubTitle("subTest");
		modules.add(module);
		data.setModuleList(modules);
		LinkedHashMap<String, String> infos = new LinkedHashMap<>();
		infos.put("\u6e90", "oracle");
		infos.put("dest", "dm");
		List<ReportPieChartData> datas = new ArrayList<>();
		ReportPieChartData chartData = new ReportPieChartData();
		chartData.setColor("#FF0000");
		chartData.setName("\u4e0d\u517c\u5bb9");
		chartData.setValue(20.0);
		datas.add(chartData);
		chartData = new ReportPieChartData();
		chartData.setColor("#FF0000");
		chartData.setName("\u517c\u5bb9");
		chartData.setValue(10.0);
		datas.add(chartData);
		chartData = new ReportPieChartData();
		chartData.setColor("#FF0000");
		chartData.setName("\u5b8c\u5168\u517c\u5bb9");
		chartData.setValue(70.0);
		datas.add(chartData);
		ReportSummaryAndDetailModule summaryAndDetailModule = new ReportSummaryAndDetailModule("table");
		summaryAndDetailModule.setTitle("table");
		summaryAndDetailModule.setPieChartDatas(datas);
		summaryAndDetailModule.setPieChartTitle("\u517c\u5bb9\u7387:100%");
		List<ReportTableColumn> tableColumns = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			ReportTableColumn column = new ReportTableColumn();
			column.setTitle("title" + i);
			column.setField("field" + i);
			column.setWidth("10");
			tableColumns.add(column);
		}
		summaryAndDetailModule.setTableColumns(tableColumns);
		List<List<String>> tableDatas = new ArrayList<>();
		for (int j = 0; j < 20; j++) {
			List<String> tableData = new ArrayList<>();
			for (int i = 0; i < 5; i++) {
				tableData.add("data" + i);
			}
			tableDatas.add(tableData);
		}
		summaryAndDetailModule.setTableDatas(tableDatas);
		// The detail table reuses the summary columns, which matches the five cells in each sample
		// row.
		summaryAndDetailModule.setDetailTableColumns(tableColumns);
		modules.add(summaryAndDetailModule);
		List<ReportTableFilter> filterList = new ArrayList<>();
		ReportTableFilter filter = new ReportTableFilter();
		filter.setField("field1");
		filterList.add(filter);
		List<String> selectionList = new ArrayList<>();
		selectionList.add("data1");
		selectionList.add("data2");
		selectionList.add("data3");
		filter.setSelectionList(selectionList);
		filter = new ReportTableFilter();
		filter.setField("field2");
		filterList.add(filter);
		summaryAndDetailModule.setDetailTableFilters(filterList);
		summaryAndDetailModule.setSubTitle("\u8be6\u60c5");
		data.setShowDetail(true);
		template.process(data, reportWriter);
	}

	/**
	 * export converted sql: plain text is written directly, a "`"-prefixed
	 * list of file names separated by ";" is zipped
	 */
	public static void exportConvertSql(Paths paths, String destFileName,
			String sqlStrs) throws Exception {
		// The old target is removed first so that neither the text write nor the zip is added to a
		// stale file. The result of the delete is ignored here.
		FileUtil.delete(destFileName);
		// Only a leading backtick switches to zip mode. Any other text, including an empty string,
		// is written to the file unchanged as UTF-8.
		if (!sqlStrs.startsWith("`")) {
			FileUtil.writeText(new File(destFileName), sqlStrs, "UTF-8");
			return;
		}
		// Java's split drops trailing empty strings, so a closing ";" adds no entry. For example,
		// "`a.sql;`b.sql;" gives "a.sql" and "b.sql".
		String[] sqlArray = sqlStrs.trim().split(";");
		String fileName = null;
		File[] sourceFiles = new File[sqlArray.length];
		for (int i = 0; i < sqlArray.length; i++) {
			fileName = sqlArray[i];
			// Each entry may carry its own backtick, not just the first, so it is stripped
			// wherever it appears.
			if (fileName.startsWith("`")) {
				fileName = fileName.substring(1, fileName.length());
			}
			sourceFiles[i] = new File(paths.getConvertSqlFilePath(fileName));
		}
		ZipUtil.zip(sourceFiles, destFileName);
	}

	/** replace characters not allowed in file names */
	public static String getFileName(String tableName) {
		// For example, "a/b:c" becomes "a_b_c", and "\"x\"" becomes "'x'".
		tableName = tableName.replaceAll("[/\\\\:*?|]", "_");
		tableName = tableName.replaceAll("[\"<>]", "'");
		return tableName;
	}

	public static void exportCompareDatasSql(IPluginer pluginer, Paths paths,
			List<Long> selectIds, BaseItem item, int taskId, String toFileName)
			throws Exception {
		File zipFile = new File(toFileName);
		boolean delete = true;
		// The delete flag stays true when no file exists. The export fails only when an existing
		// file could not be removed.
		if (zipFile.exists()) {
			delete = FileUtil.delete(zipFile);
		}
		if (!delete) {
			throw new Exception(Messages.getMessage(
					"dts.report.dialog.export.recover.error",
					new Object[] { toFileName }));
		}
		// This temporary directory is deleted in the finally block on both branches, even when
		// selectIds is null and nothing was written to it.
		String dir = String.valueOf(paths.getBaseDir())
				+ SystemUtil.FILE_SEPARATOR + "sqls";
		try {
			if (selectIds != null) {
				// one sql file per selected task, zipped together
				MultiTaskReader taskReader = new MultiTaskReader(paths);
				taskReader.traverseDatas(selectIds, (directory, task) -> {
					try {
						String tableName = task.getItem().getDestObjectName();
						// Path and wildcard characters become "." here, before getFileName runs.
						// That means getFileName's "_" replacement never applies to these names.
						// For example, "S/T" becomes "S.T".
						tableName = tableName.replaceAll("[/\\\\:*?|]", ".");
						tableName = tableName.replaceAll("[\"<>]", "'");
						// The task index prefix keeps file names distinct when two tasks have the
						// same destination table.
						String fileName = new File(dir, task.getTaskIndex()
								+ "_" + getFileName(tableName) + ".sql")
								.getAbsolutePath();
						ObjectReader.exportCompareDiffs(pluginer,
								task.getTaskIndex(), task.getItem(), paths,
								new CompareDiffFilter(-1, null, null, null,
										task.getTaskIndex()), fileName);
					} catch (Exception e) {
						// A failed task is printed and skipped. The callback still returns true,
						// so the other tasks are still exported into the zip.
						e.printStackTrace();
					}
					return true;
				});
				// The whole directory is zipped, so every file written by the traversal ends up in
				// the archive.
				ZipUtil.zip(new File[] { new File(dir) }, toFileName);
			} else {
				ObjectReader.exportCompareDiffs(pluginer, taskId, item, paths,
						new CompareDiffFilter(-1, null, null, null, taskId),
						toFileName);
			}
		} finally {
			FileUtil.delete(dir);
		}
	}

	public static String getCompareDatasSql(IPluginer pluginer, Paths paths,
			List<Long> selectIds) {
		StringWriter writer = new StringWriter();
		try {
			MultiTaskReader taskReader = new MultiTaskReader(paths);
			// The SQL of each task is appended in traversal order with no separator between tasks.
			// A failing task adds nothing.
			taskReader.traverseDatas(selectIds, (directory, task) -> {
				try {
					String sql = ObjectReader.getCompareDiffSqls(pluginer,
							task.getTaskIndex(), task.getItem(), paths,
							new CompareDiffFilter(-1, null, null, null,
									task.getTaskIndex()));
					writer.write(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			});
			// The string is taken before the finally block closes the writer.
			return writer.toString();
		} finally {
			MiscUtil.close(writer);
		}
	}

	public static String getExecuteResultStr(TaskExecutorResult result) {
		if (result.isFinished()) {
			return MessageFormat.format(
					Messages.getMessage("page.label.finishstatus.showTime"),
					result.getTaskCount(), result.getFinishedCount(),
					result.getFailedCount(), result.getCanceledCount(),
					result.getTaskCount() - result.getFinishedCount()
							- result.getFailedCount() - result.getCanceledCount(),
					result.getStartTime(), result.getEndTime(),
					TransformerExecutor.getTimeStr(result.getTotalTime()));
		}
		// Unfinished runs get only six arguments, with no end time or total time.
		return MessageFormat.format(
				Messages.getMessage("page.label.finishstatus.notShowTime"),
				result.getTaskCount(), result.getFinishedCount(),
				result.getFailedCount(), result.getCanceledCount(),
				result.getTaskCount() - result.getFinishedCount()
						- result.getFailedCount() - result.getCanceledCount(),
				result.getStartTime());
	}

	public static String[] getRunningTasksStr(DtsShowableTask[] runningTasks) {
		// There is one line per running task, in the same order as the input array.
		String[] strs = new String[runningTasks.length];
		int i = 0;
		for (DtsShowableTask task : runningTasks) {
			StringBuffer str = new StringBuffer();
			// The source prefix is left out when a task has no source. The status part is likewise
			// added only when a status message exists.
			if (task.getSource() != null) {
				str.append("[").append(task.getSource())
						.append(Messages.getMessage("dts.execute.task.info.runging"))
						.append("] ");
			} else {
				str.append("[")
						.append(Messages.getMessage("dts.execute.task.info.runging"))
						.append("] ");
			}
			str.append(task.getTaskName());
			str.append(", [")
					.append(Messages.getMessage("dts.execute.task.info.time"))
					.append("]:").append(BaseExecutor.getTimeStr(task.getTime()));
			if (task.getStatusMsg() != null) {
				str.append(", [")
						.append(Messages.getMessage("dts.execute.task.info.status"))
						.append("]:").append(task.getStatusMsg());
			}
			strs[i++] = str.toString();
		}
		return strs;
	}

	/** estimate summary module with pie chart and summary table */
	public static ReportModule getReportCompatibleResultModule(
			PluginType pluginType, BaseSummary[] summarys) {
		// The cast requires the total summary to be an EstimateSummary. A null total makes the
		// whole module null, and callers must handle that.
		EstimateSummary totalSummary = (EstimateSummary) BaseSummary
				.getTotalSummary(summarys);
		if (totalSummary == null) {
			return null;
		}
		ReportSummaryAndDetailModule module = new ReportSummaryAndDetailModule("Compatible");
		module.setTitle(Messages.getMessage("dte.report.title.estimate.summary"));
		module.setPieChartTitle(getSummaryPieChartTitle(pluginType, totalSummary));
		module.setPieChartDatas(getSummaryPieChartDatas(pluginType, totalSummary));
		String[] summaryColumnNames = getSummaryColumns(pluginType, false);
		List<ReportTableColumn> columns = new ArrayList<>();
		ReportTableColumn column = null;
		for (int i = 0; i < summaryColumnNames.length; i++) {
			column = new ReportTableColumn();
			// Field names follow the column index (field0, field1, ...). The first column is
			// aligned left and the rest right.
			column.setField("field" + i);
			column.setTitle(summaryColumnNames[i]);
			if (i == 0) {
				column.setStyle("-left");
			} else {
				column.setStyle("-right");
			}
			column.setWidth("10%");
			columns.add(column);
		}
		module.setTableColumns(columns);
		List<List<String>> datas = new ArrayList<>();
		List<String> data = null;
		// Each row holds exactly one cell per summary column.
		for (BaseSummary summary : summarys) {
			data = new ArrayList<>();
			for (int columnIndex = 0; columnIndex < summaryColumnNames.length; columnIndex++) {
				Object text = getSummaryColumnText(pluginType, summary, columnIndex);
				// A null cell becomes an empty string so that rows keep the same number of cells
				// as there are columns.
				data.add(text == null ? "" : text.toString());
			}
			datas.add(data);
		}
		module.setTableDatas(datas);
		return module;
	}

}
