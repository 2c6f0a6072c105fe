package com.norrolix.dts.core.report;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.model.estimate.TableInfo;
import com.norrolix.dts.core.mutithread.Producer;
import com.norrolix.dts.core.report.module.ReportDetailData;
import com.norrolix.dts.core.report.module.ReportTableColumn;
import com.norrolix.dts.core.report.module.ReportTableFilter;
import com.norrolix.dts.core.transformer.BaseExecutor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportGenerator {
	private static String SOURCE_COLUMN = Messages.getMessage("dts.page.executeSimplePage.remote.column.source");
	
	/**
	 * Field names are "field" plus the column index, so they must line up with the row array
	 * positions built by getEstimateDetailDataRow. Only the first four columns get a title, and a
	 * filter is bound to whichever field it should filter on.
	 */
	private static List<ReportTableColumn> getEstimateReportDetailColumns(int itemType, ReportTableFilter typeFilter,
			ReportTableFilter resultFilter, ReportTableFilter agentFilter, ReportTableFilter textFilter) {
		String[] detailColumnNames = REPORT_ESTIMATE_DETAIL_OBJECT_COLUMN;
		if (itemType == 23)
			detailColumnNames = REPORT_ESTIMATE_DETAIL_SQL_COLUMN;
		if (itemType == 24)
			detailColumnNames = REPORT_ESTIMATE_DETAIL_CODE_COLUMN;
		// Item type -1 uses the same SQL layout as type 23.
		if (itemType == -1)
			detailColumnNames = REPORT_ESTIMATE_DETAIL_SQL_COLUMN;
		List<ReportTableColumn> detailColumns = new ArrayList<>();
		ReportTableColumn detailColumn = null;
		for (int i = 0; i < detailColumnNames.length; i++) {
			detailColumn = new ReportTableColumn();
			detailColumn.setField(new StringBuilder("field").append(i).toString());
			if (i < 4)
				detailColumn.setTitle(detailColumnNames[i]);
			switch (i) {
			case 0:
				// For type 23 the text filter is bound to field4 in case 4 instead of the name
				// column.
				if (itemType != 23) {
					if (textFilter != null)
						textFilter.setField(detailColumn.getField());
				}
				// Widths add up to 100% with the source column (50+10+12+10+18) and 95% without it
				// (60+10+15+10).
				if (agentFilter != null) {
					detailColumn.setWidth("50%");
				} else {
					detailColumn.setWidth("60%");
				}
				detailColumn.setStyle("-left");
				break;
			
			case 1:
				if (typeFilter != null)
					typeFilter.setField(detailColumn.getField());
				detailColumn.setWidth("10%");
				break;
			
			case 2:
				if (resultFilter != null)
					resultFilter.setField(detailColumn.getField());
				if (agentFilter != null) {
					detailColumn.setWidth("12%");
				} else {
					detailColumn.setWidth("15%");
				} 
				detailColumn.setFormatter("estimateFormatter");
				break;
			
			case 3:
				detailColumn.setWidth("10%");
				break;
			
			case 4:
				if (itemType == 23 &&
						textFilter != null)
					textFilter.setField(detailColumn.getField()); 
				break;
			}
			detailColumns.add(detailColumn);
		} 
		// The source column's field index equals the number of layout names, which is the last
		// slot getEstimateDetailDataRow fills when withAgent is set. With N names, the column is
		// fieldN and the row length is N+1.
		if (agentFilter != null) {
			detailColumn = new ReportTableColumn();
			detailColumn.setTitle(SOURCE_COLUMN);
			detailColumn.setField(new StringBuilder("field").append(detailColumnNames.length).toString());
			detailColumn.setWidth("18%");
			detailColumns.add(detailColumn);
			agentFilter.setField(detailColumn.getField());
		} 
		return detailColumns;
	}
	
	/**
	 * Only the first eight columns are titled. Columns 0-2 are left-aligned and 3-7 right-aligned,
	 * matching the order of getEstimateTableInfoRow.
	 */
	private static List<ReportTableColumn> getEstimateReportTableInfoColumns() {
		List<ReportTableColumn> columns = new ArrayList<>();
		String[] columnNames = REPORT_ESTIMATE_DETAIL_TABLEINFO_COLUMN;
		for (int i = 0; i < columnNames.length; i++) {
			ReportTableColumn column = new ReportTableColumn();
			column.setField(new StringBuilder("field").append(i).toString());
			column.setWidth("10%");
			if (i < 8) {
				if (i < 3) {
					column.setStyle("-left");
				} else {
					column.setStyle("-right");
				} 
				column.setTitle(columnNames[i]);
			} 
			columns.add(column);
		} 
		return columns;
	}
	
	/**
	 * Only the first six columns are titled, and only index 3 is right-aligned.
	 */
	private static List<ReportTableColumn> getEstimateReportSqlInfoColumns() {
		List<ReportTableColumn> columns = new ArrayList<>();
		String[] columnNames = REPORT_ESTIMATE_DETAIL_SQLINFO_COLUMN;
		for (int i = 0; i < columnNames.length; i++) {
			ReportTableColumn column = new ReportTableColumn();
			column.setField(new StringBuilder("field").append(i).toString());
			column.setWidth("10%");
			if (i < 6) {
				if (i == 3) {
					column.setStyle("-right");
				} else {
					column.setStyle("-left");
				} 
				column.setTitle(columnNames[i]);
			} 
			columns.add(column);
		} 
		return columns;
	}
	
	/**
	 * Fills every list and flag of the report in one pass over the producer's tasks. Detail,
	 * table-info and SQL-info rows are collected only when showDetail is set, but the error,
	 * slowest-task and has-flags data are gathered either way.
	 */
	public static ReportDetailData getEstimateReportDetailData(boolean showDetail, boolean withAgent, Producer<List<StorageTask>> producer) {
		ReportDetailData data = new ReportDetailData();
		List<Object[]> objectDatas = new ArrayList<>();
		List<Object[]> sqlDatas = new ArrayList<>();
		List<Object[]> codeDatas = new ArrayList<>();
		List<Object[]> tableInfoDatas = new ArrayList<>();
		List<Object[]> sqlInfoDatas = new ArrayList<>();
		Map<Integer, Integer> errorCodeMap = new HashMap<>();
		Map<Integer, String> errorCodeMessageMap = new HashMap<>();
		Map<Integer, List<String>> errorExampleMap = new HashMap<>();
		// Error codes 0 and -1 get their messages up front, so getErrorReason and
		// getTopErrorCodeList can look them up without the task supplying them.
		errorCodeMessageMap.put(Integer.valueOf(0), 
				Messages.getMessage("resulttable.tableitem.usercancele"));
		errorCodeMessageMap.put(Integer.valueOf(-1), Messages.getMessage("dts.export.report.errreason.otherreason"));
		List<Long> timeList = new ArrayList<>();
		List<StorageTask> taskList = new ArrayList<>();
		// Every path of the callback returns true, including a task whose detail row is skipped.
		consumerTasks(producer, task -> {
			getErrorReason(errorCodeMap, errorCodeMessageMap, errorExampleMap, task);
			// Task type 1 is left out of slowest-task tracking and never sets hasObj.
			if (task != null && task.getTaskType() != 1)
				getMostTimeTask(timeList, taskList, task); 
			if (task.getTaskType() == 312) {
				data.setHasSql(true);
			} else if (task.getTaskType() == 317) {
				data.setHasCode(true);
			} else if (task.getTaskType() != 1) {
				data.setHasObj(true);
			} 
			if (task.getItem() != null && showDetail) {
				Object[] detailRow = getEstimateDetailDataRow(task, withAgent);
				// A task without an estimate statistic adds no table-info or SQL-info row either.
				if (detailRow == null)
					return Boolean.valueOf(true); 
				// This routing must agree with the layout getEstimateDetailDataRow picks. Types 23
				// and 47 go to the SQL rows, 24 to the code rows, and all others to the object
				// rows.
				if (task.getItem().getItemType() != 23 && task.getItem().getItemType() != 47) {
					if (task.getItem().getItemType() == 24) {
						codeDatas.add(detailRow);
					} else {
						objectDatas.add(detailRow);
					} 
				} else {
					sqlDatas.add(detailRow);
				} 
				Object[] tableInfoRow = getEstimateTableInfoRow(task);
				if (tableInfoRow != null)
					tableInfoDatas.add(tableInfoRow); 
				Object[] sqlInfoRow = getEstimateSqlInfoRow(task);
				if (sqlInfoRow != null)
					sqlInfoDatas.add(sqlInfoRow); 
			} 
			return Boolean.valueOf(true);
		});
		data.setObjDatas(objectDatas);
		data.setSqlDatas(sqlDatas);
		data.setCodeDatas(codeDatas);
		data.setTableInfoDatas(tableInfoDatas);
		data.setSqlInfoDatas(sqlInfoDatas);
		List<Object[]> topErrorCodeList = getTopErrorCodeList(errorCodeMap, errorCodeMessageMap, errorExampleMap);
		// When there are no error rows, errorDatas is left unset rather than set to an empty list.
		if (topErrorCodeList == null || topErrorCodeList.size() == 0) {
			data.setHasError(false);
		} else {
			data.setHasError(true);
			data.setErrorDatas(topErrorCodeList);
		} 
		if (taskList == null || taskList.size() == 0) {
			data.setHasTaskTime(false);
		} else {
			data.setHasTaskTime(true);
			List<Object[]> timeDatas = new ArrayList<>();
			Object[] row = null;
			// Slow-task rows reuse the detail layout, and a task without a statistic is dropped
			// here.
			for (int i = 0; i < taskList.size(); i++) {
				row = getEstimateDetailDataRow(taskList.get(i), withAgent);
				if (row != null)
					timeDatas.add(row); 
			} 
			data.setTimeDatas(timeDatas);
		} 
		return data;
	}
	
	/**
	 * Returns null when the task has no item or the item has no estimate statistic. The row holds
	 * one cell per layout name, plus a trailing source cell when withAgent is set. The item is
	 * cast to EstimateItem.
	 */
	private static Object[] getEstimateDetailDataRow(StorageTask task, boolean withAgent) {
		if (task.getItem() == null || ((EstimateItem)task.getItem()).getEstimateStatistic() == null)
			return null; 
		EstimateItem item = (EstimateItem)task.getItem();
		EstimateStatistic statistic = item.getEstimateStatistic();
		Object[] row = null;
		int rowLength = withAgent ? 1 : 0;
		if (item.getItemType() == 23 || item.getItemType() == 47) {
			rowLength += REPORT_ESTIMATE_DETAIL_SQL_COLUMN.length;
			row = new Object[rowLength];
			for (int i = 0; i < REPORT_ESTIMATE_DETAIL_SQL_COLUMN.length; i++) {
				String name, hostInfo, sqlType;
				switch (i) {
				case 0:
					name = item.getSourceObjectName();
					// Long SQL object names are cut to 100 characters plus "...", so a
					// 250-character name shows as 103 characters. Names in the code layout are not
					// cut.
					if (name.length() > 100)
						name = new StringBuilder(String.valueOf(name.substring(0, 100))).append("...").toString(); 
					row[i] = escape(name);
					break;
				
				case 1:
					row[i] = escape(Globals.getItemTypeName(item.getItemType(), false));
					break;
				
				case 2:
					row[i] = Globals.getEstimateResultName(statistic.getEstimateResult());
					break;
				
				case 3:
					row[i] = BaseExecutor.getTimeStr(task.getTotalTime());
					break;
				
				case 4:
					row[i] = escape(statistic.getSourceSql());
					break;
				
				case 5:
					// When no destination SQL exists, the source SQL is shown in its place.
					row[i] = escape(StringUtil.isEmpty(statistic.getDestSql()) ? statistic.getSourceSql() : statistic.getDestSql());
					break;
				
				case 6:
					if (StringUtil.isNotEmpty(statistic.getSourceException())) {
						row[i] = escape(statistic.getSourceException());
						break;
					} 
					row[i] = "";
					break;
				
				case 7:
					if (StringUtil.isNotEmpty(statistic.getDestException())) {
						row[i] = escape(statistic.getDestException());
						break;
					} 
					row[i] = "";
					break;
				
				case 8:
					if (StringUtil.isNotEmpty(statistic.getFileName())) {
						row[i] = escape(statistic.getFileName());
						break;
					} 
					// An empty file name means the statement came from the database, so a
					// localized label is shown instead.
					row[i] = Messages.getMessage("dts.estimate.summary_detail_col.source.db");
					break;
				
				case 9:
					row[i] = statistic.isBigSql() ? "y" : "n";
					break;
				
				case 10:
					sqlType = statistic.getSqlTypeStr();
					if (sqlType == null)
						sqlType = ""; 
					row[i] = sqlType;
					break;
				
				case 11:
					if (statistic.getSqlInfo() == null) {
						row[i] = "";
						break;
					} 
					hostInfo = statistic.getSqlInfo().getHostInfo();
					if (hostInfo == null)
						hostInfo = ""; 
					row[i] = escape(hostInfo);
					break;
				
				case 12:
					if (statistic.getSqlInfo() == null) {
						row[i] = "";
						break;
					} 
					// Rendered as "<complexity>(<complexityStr>)".
					row[i] = String.valueOf((new StringBuilder(String.valueOf(statistic.getSqlInfo().getComplexity())))
							.append("(").append(statistic.getSqlInfo().getComplexityStr()).append(")").toString());
					break;
				
				case 13:
					if (statistic.getSqlInfo() == null) {
						row[i] = "";
						break;
					} 
					row[i] = Globals.getSqlSpecText(statistic.getSqlInfo());
					break;
				
				case 14:
					row[i] = statistic.getSourceErrorLine();
					break;
				
				case 15:
					row[i] = statistic.getSourceErrorCol();
					break;
				
				case 16:
					row[i] = escape(statistic.getSourceErrorText());
					break;
				
				case 17:
					row[i] = statistic.getDestErrorLine();
					break;
				
				case 18:
					row[i] = statistic.getDestErrorCol();
					break;
				
				case 19:
					row[i] = escape(statistic.getDestErrorText());
					break;
				}
			
			} 
		} else if (item.getItemType() == 24) {
			rowLength += REPORT_ESTIMATE_DETAIL_CODE_COLUMN.length;
			row = new Object[rowLength];
			for (int i = 0; i < REPORT_ESTIMATE_DETAIL_CODE_COLUMN.length; i++) {
				switch (i) {
				case 0:
					row[i] = escape(item.getSourceObjectName());
					break;
				
				case 1:
					row[i] = escape(Globals.getItemTypeName(item.getItemType(), false));
					break;
				
				case 2:
					row[i] = Globals.getEstimateResultName(statistic.getEstimateResult());
					break;
				
				case 3:
					row[i] = BaseExecutor.getTimeStr(task.getTotalTime());
					break;
				
				case 4:
					if (StringUtil.isNotEmpty(statistic.getZipName())) {
						row[i] = escape(statistic.getZipName());
						break;
					} 
					row[i] = "";
					break;
				
				case 5:
					row[i] = statistic.getEstimateCodes();
					break;
				}
			
			} 
		} else {
			rowLength += REPORT_ESTIMATE_DETAIL_OBJECT_COLUMN.length;
			row = new Object[rowLength];
			TableInfo tableInfo = item.getTableInfo();
			int i;
			for (i = 0; i < REPORT_ESTIMATE_DETAIL_OBJECT_COLUMN.length; i++) {
				String name;
				StringBuilder columnInfoMessage, columnType, countInfo;
				switch (i) {
				case 0:
					name = "";
					// The schema prefix is skipped for item type 3 or an empty schema, so a name
					// reads "S1.T1" or just "T1".
					if (StringUtil.isNotEmpty(item.getSourceSchema()) && item.getItemType() != 3) {
						name = item.getSourceSchema();
						name = new StringBuilder(String.valueOf(name)).append(".").toString();
					} 
					name = new StringBuilder(String.valueOf(name)).append(item.getSourceObjectName()).toString();
					row[i] = escape(name);
					break;
				
				case 1:
					name = Globals.getItemTypeName(item.getItemType(), false);
					// For type 1, the table-type names are appended in parentheses when a type
					// list exists.
					if (item.getItemType() == 1 && item
							.getTableInfo() != null && tableInfo.getTableTypeList() != null)
						name = new StringBuilder(String.valueOf(name)).append("(")
								.append(Globals.getEstimateTableInfoNameList(
										item.getTableInfo().getTableTypeList())).append(")")
								.toString(); 
					row[i] = escape(name);
					break;
				
				case 2:
					row[i] = Globals.getEstimateResultName(statistic.getEstimateResult());
					break;
				
				case 3:
					row[i] = BaseExecutor.getTimeStr(task.getTotalTime());
					break;
				
				case 4:
					row[i] = "";
					// Only type 1 shows a row count, and a negative count leaves the cell blank.
					if (item.getItemType() == 1 && item
							.getSourceTable().getRowCount() >= 0L)
						row[i] = String.valueOf(item.getSourceTable().getRowCount()); 
					break;
				
				case 5:
					row[i] = "";
					// A negative used size leaves the cell blank, and otherwise its string form is
					// shown.
					if (item.getItemType() == 1 && item
							.getSourceTable().getUsed() >= 0L)
						row[i] = String.valueOf(item.getSourceTable().getUsedStr()); 
					break;
				
				case 6:
					row[i] = "";
					// Builds an HTML fragment with bold labels. A negative column count leaves the
					// cell blank, and this cell is stored without escape.
					if (tableInfo != null && tableInfo.getColumnCount() >= 0) {
						columnInfoMessage = new StringBuilder();
						columnInfoMessage.append("<span style=\"font-weight:bold;\">")
								.append(Messages.getMessage("dte.dialog.taskDetail.columnInfo.columnCount"))
								.append("</span>")
								.append(tableInfo.getColumnCount())
								.append(" ");
						columnType = new StringBuilder();
						if (tableInfo.isColumnLob())
							columnType.append(
									Messages.getMessage("dte.dialog.taskDetail.columnInfo.columnLob"))
									.append(" "); 
						if (tableInfo.isInvalidColumn())
							columnType.append(
									Messages.getMessage("dte.dialog.taskDetail.columnInfo.columnInvalid"))
									.append(" "); 
						if (tableInfo.isColumnLong())
							columnType.append(
									Messages.getMessage("dte.dialog.taskDetail.columnInfo.columnLong")); 
						if (columnType.length() > 0)
							columnInfoMessage.append("<span style=\"font-weight:bold;\">")
									.append(Messages.getMessage("dte.dialog.taskDetail.columnInfo"))
									.append("</span>")
									.append(columnType.toString()); 
						if (columnInfoMessage.length() > 0)
							row[i] = columnInfoMessage.toString(); 
					} 
					break;
				
				case 7:
					row[i] = "";
					if (tableInfo != null) {
						countInfo = new StringBuilder();
						// A negative index or constraint count leaves its part out, and if both
						// are negative the cell stays blank.
						if (tableInfo.getIndexCount() >= 0)
							countInfo.append("<span style=\"font-weight:bold;\">")
									.append(Messages.getMessage("dte.dialog.taskDetail.indexCount"))
									.append("</span>")
									.append(tableInfo.getIndexCount())
									.append(" "); 
						if (tableInfo.getConstraintCount() >= 0)
							countInfo.append("<span style=\"font-weight:bold;\">")
									.append(Messages.getMessage("dte.dialog.taskDetail.constraintCount"))
									.append("</span>")
									.append(tableInfo.getConstraintCount()); 
						if (countInfo.length() > 0)
							row[i] = escape(countInfo.toString()); 
					} 
					break;
				
				case 8:
					row[i] = escape(statistic.getSourceSql());
					break;
				
				case 9:
					row[i] = escape(StringUtil.isEmpty(statistic.getDestSql()) ? statistic.getSourceSql() : statistic.getDestSql());
					break;
				
				case 10:
					if (StringUtil.isNotEmpty(statistic.getSourceException())) {
						row[i] = escape(statistic.getSourceException());
						break;
					} 
					row[i] = "";
					break;
				
				case 11:
					if (StringUtil.isNotEmpty(statistic.getDestException())) {
						row[i] = escape(statistic.getDestException());
						break;
					} 
					row[i] = "";
					break;
				
				case 12:
					row[i] = statistic.getSourceErrorLine();
					break;
				
				case 13:
					row[i] = statistic.getSourceErrorCol();
					break;
				
				case 14:
					row[i] = escape(statistic.getSourceErrorText());
					break;
				
				case 15:
					row[i] = statistic.getDestErrorLine();
					break;
				
				case 16:
					row[i] = statistic.getDestErrorCol();
					break;
				
				case 17:
					row[i] = escape(statistic.getDestErrorText());
					break;
				}
			
			} 
		} 
		// When withAgent is set, the last slot holds the task's source, or a localized "local"
		// label when the source is empty.
		if (withAgent)
			if (CStringUtil.isNotEmpty(task.getSource())) {
				row[rowLength - 1] = task.getSource();
			} else {
				row[rowLength - 1] = Messages.getMessage("dts.page.executeSimplePage.remote.source.local");
			}  
		return row;
	}
	
	/**
	 * Returns null unless the item, its source table and its table info are all present. Values
	 * are stored raw, with counts boxed as Long or Integer and flags as "y"/"n".
	 */
	private static Object[] getEstimateTableInfoRow(StorageTask task) {
		if (task.getItem() == null || task
				.getItem().getSourceTable() == null || ((EstimateItem)task
				.getItem()).getTableInfo() == null)
			return null; 
		TableInfo tableInfo = ((EstimateItem)task.getItem()).getTableInfo();
		Table table = task.getItem().getSourceTable();
		Object[] row = new Object[REPORT_ESTIMATE_DETAIL_TABLEINFO_COLUMN.length];
		for (int i = 0; i < REPORT_ESTIMATE_DETAIL_TABLEINFO_COLUMN.length; i++) {
			switch (i) {
			case 0:
				row[i] = table.getSchemaName();
				break;
			
			case 1:
				row[i] = table.getName();
				break;
			
			case 2:
				row[i] = Globals.getEstimateTableInfoNameList(tableInfo.getTableTypeList());
				break;
			
			case 3:
				row[i] = Long.valueOf(table.getRowCount());
				break;
			
			case 4:
				row[i] = table.getUsedStr();
				break;
			
			case 5:
				row[i] = Integer.valueOf(tableInfo.getColumnCount());
				break;
			
			case 6:
				row[i] = Integer.valueOf(tableInfo.getIndexCount());
				break;
			
			case 7:
				row[i] = Integer.valueOf(tableInfo.getConstraintCount());
				break;
			
			case 8:
				row[i] = tableInfo.isColumnLob() ? "y" : "n";
				break;
			
			case 9:
				row[i] = tableInfo.isInvalidColumn() ? "y" : "n";
				break;
			
			case 10:
				row[i] = tableInfo.isColumnLong() ? "y" : "n";
				break;
			}
		
		} 
		return row;
	}
}
