package com.norrolix.dts.core.report;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.log.DtsLog;
import com.norrolix.dts.core.log.TaskLogMsgFormater;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskGroupStatus;
import com.norrolix.dts.core.model.compare.CompareSummary;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.model.estimate.EstimateSummary;
import com.norrolix.dts.core.report.module.ReportDetailData;
import com.norrolix.dts.core.report.module.ReportTabBoxTableModule;
import com.norrolix.dts.core.report.module.ReportTableColumn;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.Paths;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReportGenerator {

	private static Object[] getEstimateSqlInfoRow(StorageTask task) {
		// The method returns null unless the item, its statistic and its SqlInfo are all present.
		// The casts assume the task's item is an EstimateItem.
		if (task.getItem() != null && ((EstimateItem) task.getItem()).getEstimateStatistic() != null
				&& ((EstimateItem) task.getItem()).getEstimateStatistic().getSqlInfo() != null) {
			EstimateStatistic es = ((EstimateItem) task.getItem()).getEstimateStatistic();
			Object[] row = new Object[REPORT_ESTIMATE_DETAIL_SQLINFO_COLUMN.length];
			for (int i = 0; i < REPORT_ESTIMATE_DETAIL_SQLINFO_COLUMN.length; i++) {
				switch (i) {
				case 0: {
					String name = task.getItem().getSourceObjectName();
					// Names longer than 100 characters keep the first 100 plus "...", so a
					// 130-character name becomes 103 characters. Truncation happens before
					// escaping.
					if(name.length()>100){
						name = name.substring(0, 100) + "...";
					}
					row[i] = escape(name);
					break;
				}
				case 1:
					row[i] = Globals.getEstimateResultName(es.getEstimateResult());
					break;
				case 2:
					row[i] = es.getSqlTypeStr();
					break;
				case 3:
					// This column holds the length of the source SQL in characters, not the text
					// itself. The text goes in column 6.
					row[i] = es.getSourceSql().length();
					break;
				case 4:
					row[i] = es.getSqlInfo().getComplexity()+"(" + es.getSqlInfo().getComplexityStr() + ")";
					break;

				case 5:
					row[i] = Globals.getSqlSpecText(es.getSqlInfo());
					break;

				case 6:
					row[i] = escape(es.getSourceSql());
					break;
				}
			}
			return row;

		}
		return null;
	}

	public static ReportTabBoxTableModule getReportErrorModule(ReportDetailData data) {
		// The table data comes straight from the error rows, whose fields must line up with field0
		// to field3 below.
		ReportTabBoxTableModule module = new ReportTabBoxTableModule(true,"ErrorReason");
		module.setTitle(Messages.getMessage("dts.report.module.error.title"));
		String[] columnNames = new String[]{Messages.getMessage("dts.report.module.error.column.errorCode"),Messages.getMessage("dts.report.module.error.column.errorTaskCount"),Messages.getMessage("dts.report.module.error.column.errorReason"),"taskList"};
		List<ReportTableColumn> columns = new ArrayList<>();
		ReportTableColumn column = null;
		for(int i = 0; i < columnNames.length; i++) {
			column = new ReportTableColumn();
			column.setField("field"+i);
			// The fourth column ("taskList") becomes field3 but gets no title, width or style.
			if(i <3) {
				column.setTitle(columnNames[i]);
			}
			switch(i) {
			case 0:
				column.setWidth("15%");
				column.setStyle("-left");
				break;
			case 1:
				column.setWidth("10%");
				column.setStyle("-right");;
				break;
			case 2:
				column.setWidth("75%");
				column.setStyle("-left");
				break;
			}
			columns.add(column);
		}
		module.setTableColumns(columns);
		module.setTableDatas(data.getErrorDatas());
		return module;
	}
	
	public static ReportTabBoxTableModule getReportTaskTimeModule(PluginType type,ReportDetailData data) {
		// Any type other than ESTIMATE or COMPARE gets the transform id. Columns, however, are set
		// only for the three named types.
		String id = "TransformTaskTime";
		if(type == PluginType.ESTIMATE) {
			id = "EstimateTaskTime";
		}else if(type == PluginType.COMPARE) {
			id = "CompareTaskTime";
		}
		ReportTabBoxTableModule module = new ReportTabBoxTableModule(true,id);
		module.setTitle(Messages.getMessage("dts.report.module.taskTime.title"));
		if(type == PluginType.TRANSFORM) {
			module.setTableColumns(getTransformReportDetailColumns(null,null,null,null));
		}
		if(type == PluginType.ESTIMATE) {
			module.setTableColumns(getEstimateReportDetailColumns(-1,null,null, null, null));
		}
		if(type == PluginType.COMPARE) {
			module.setTableColumns(getCompareReportDetailColumns(null, null, null, null));
		}
		module.setTableDatas(data.getTimeDatas());
		return module;
	}
	public static int getPluginId(PluginType pluginType, Paths paths) {
		FileInputStream io = null;
		InputStreamReader reader = null;
		try {
			io = new FileInputStream(paths.getLogPath());
			reader = new InputStreamReader(io, "utf-8");
			BufferedReader br = new BufferedReader(reader);
			String line = null;
			// Lines without a log message start are skipped. The first start message decides the
			// id. The method returns -1 when no start line exists or when reading fails for any
			// reason.
			while ((line = br.readLine()) != null) {
				int logMsgIndex = DtsLog.getLogMsgBegin(line);
				if (logMsgIndex == -1) {
					continue;
				}
				line = line.substring(logMsgIndex);
				if (TaskLogMsgFormater.isStart(line)) {
					return TaskLogMsgFormater.parsePluginId(line);
				}
			}
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			MiscUtil.close(io);
			MiscUtil.close(reader);
		}
	}
	public static String getSummaryDesc(PluginType type,BaseSummary summary) {
		// A null summary yields the "none" description instead of column text.
		if( summary == null) {
			return Messages.getMessage("dts.dialog.HistoryDialog.desc.none");
		}
		StringBuilder desc = new StringBuilder();
		String[] columns = ReportGenerator.getSummaryColumns(type, false);
		// The loop starts at 1, so the type name in column 0 is left out. With showProgress false,
		// the progress column is absent too. Commas go only between pairs, so columns {type, a, b}
		// give "a:x,b:y".
		for(int c=1; c< columns.length; c++) {
			desc.append(columns[c]).append(":").append(ReportGenerator.getSummaryColumnText(type,summary, c));
			if(c != columns.length-1) {
				desc.append(",");
			}
		}
		return desc.toString();
	}

	/**
	 * With showProgress, the progress header is appended last. Its index (9 compare, 7 estimate, 8
	 * otherwise) must match the last case of getSummaryColumnText for the same type.
	 */
	public static String[] getSummaryColumns(PluginType pluginType,boolean showProgress) {
		if (pluginType == PluginType.COMPARE) {
			if (showProgress) {
				return new String[] { Messages.getMessage("dts.dialog.CompareResultDialog.table.obj.type"),
						Messages.getMessage("dts.dialog.CompareResultDialog.table.obj.sourceTotal"),
						Messages.getMessage("dts.dialog.CompareResultDialog.table.obj.destTotal"),
						Messages.getMessage("dts.dialog.CompareResultDialog.table.obj.same"),
						Messages.getMessage("dts.compare.result.diff"),
						Messages.getMessage("dts.compare.diff.type.left"),
						Messages.getMessage("dts.compare.diff.type.right"),
						Messages.getMessage("dts.compare.diff.type.sourceUnknown"),
						Messages.getMessage("dts.compare.diff.type.destUnknown"),
						Messages.getMessage("resulttable.summary.column.taskprogress") };
			} else {
				return new String[] { Messages.getMessage("dts.dialog.CompareResultDialog.table.obj.type"),
						Messages.getMessage("dts.dialog.CompareResultDialog.table.obj.sourceTotal"),
						Messages.getMessage("dts.dialog.CompareResultDialog.table.obj.destTotal"),
						Messages.getMessage("dts.dialog.CompareResultDialog.table.obj.same"),
						Messages.getMessage("dts.compare.result.diff"),
						Messages.getMessage("dts.compare.diff.type.left"),
						Messages.getMessage("dts.compare.diff.type.right"),
						Messages.getMessage("dts.compare.diff.type.sourceUnknown"),
						Messages.getMessage("dts.compare.diff.type.destUnknown") };
			}
		} else if (pluginType == PluginType.ESTIMATE) {
			if (showProgress) {
				return new String[] { Messages.getMessage("dte.dialog.EstimateReportDialog.summary.column1"),
						Messages.getMessage("dte.dialog.EstimateReportDialog.summary.column2"),
						Messages.getMessage("dte.dialog.EstimateReportDialog.summary.column3"),
						Messages.getMessage("dte.dialog.EstimateReportDialog.summary.column4"),
						Messages.getMessage("dte.dialog.EstimateReportDialog.summary.column5"),
						Messages.getMessage("dte.dialog.EstimateReportDialog.summary.column6"),
						Messages.getMessage("dte.dialog.EstimateReportDialog.summary.column7"),
						Messages.getMessage("resulttable.summary.column.taskprogress") };
			} else {
				return new String[] { Messages.getMessage("dte.dialog.EstimateReportDialog.summary.column1"),
						Messages.getMessage("dte.dialog.EstimateReportDialog.summary.column2"),
						Messages.getMessage("dte.dialog.EstimateReportDialog.summary.column3"),
						Messages.getMessage("dte.dialog.EstimateReportDialog.summary.column4"),
						Messages.getMessage("dte.dialog.EstimateReportDialog.summary.column5"),
						Messages.getMessage("dte.dialog.EstimateReportDialog.summary.column6"),
						Messages.getMessage("dte.dialog.EstimateReportDialog.summary.column7") };
			}
		} else {
			if (showProgress) {
				return new String[] { Messages.getMessage("resulttable.summary.column.takstype"),
						Messages.getMessage("resulttable.summary.column.total"),
						Messages.getMessage("resulttable.summary.column.executed"),
						Messages.getMessage("resulttable.summary.column.pending"),
						Messages.getMessage("resulttable.summary.column.success"),
						Messages.getMessage("resulttable.summary.column.fail"),
						Messages.getMessage("resulttable.summary.column.cancel"),
						Messages.getMessage("resulttable.summary.column.time"),
						Messages.getMessage("resulttable.summary.column.taskprogress") };
			} else {
				return new String[] { Messages.getMessage("resulttable.summary.column.takstype"),
						Messages.getMessage("resulttable.summary.column.total"),
						Messages.getMessage("resulttable.summary.column.executed"),
						Messages.getMessage("resulttable.summary.column.pending"),
						Messages.getMessage("resulttable.summary.column.success"),
						Messages.getMessage("resulttable.summary.column.fail"),
						Messages.getMessage("resulttable.summary.column.cancel"),
						Messages.getMessage("resulttable.summary.column.time") };
			}
		}
	}

	/**
	 * The element's type must match the plugin type: CompareSummary for COMPARE, EstimateSummary
	 * for ESTIMATE, TaskGroupStatus otherwise. A mismatch fails at the cast.
	 */
	public static Object getSummaryColumnText(PluginType pluginType,Object element, int columnIndex) {
		if (pluginType == PluginType.COMPARE) {
			CompareSummary summary = (CompareSummary) element;
			switch (columnIndex) {
			case 0:
				return Globals.getItemTypeName(summary.getObjectType(), false);
			case 1:
				return summary.getSourceTotal();
			case 2:
				return summary.getDestTotal();
			case 3:
				return summary.getSame();
			case 4:
				return summary.getDiff();
			case 5:
				return summary.getOnlySource();
			case 6:
				return summary.getOnlyDest();
			case 7:
				return summary.getSourceUnknown();
			case 8:
				return summary.getDestUnknown();
			case 9:
				return summary.getProcess() + "%";
			}

		} else if (pluginType == PluginType.ESTIMATE) {
			EstimateSummary summary = (EstimateSummary) element;
			switch (columnIndex) {
			case 0:
				return Globals.getItemTypeName(summary.getObjectType(), false);
			case 1: {
				// "##.#" keeps at most one decimal and drops a trailing zero, so 87.26 gives
				// "87.3" and 100.0 gives "100".
				DecimalFormat format = new DecimalFormat("##.#");
				return format.format(summary.getCompatiableRatio()) + "%";
			}
			case 2:
				return summary.getTotal();
			case 3:
				return summary.getTotalCompatible();
			case 4:
				return summary.getCompatibleAfterConverted();
			case 5:
				return summary.getInCompatible();
			case 6:
				return summary.getUnknown();
			case 7:
				return summary.getProcess() + "%";
			}
		} else {
			TaskGroupStatus taskGroupStatus = (TaskGroupStatus) element;
			if (columnIndex == 0) {
				return Globals.getTaskTypeName(taskGroupStatus.getTaskType());
			} else if (columnIndex == 1) {
				return taskGroupStatus.getTotal();
			} else if (columnIndex == 2) {
				return taskGroupStatus.getExecuted();
			} else if (columnIndex == 3) {
				return taskGroupStatus.getPending();
			} else if (columnIndex == 4) {
				return taskGroupStatus.getSuccess();
			} else if (columnIndex == 5) {
				return taskGroupStatus.getFail();
			} else if (columnIndex == 6) {
				return taskGroupStatus.getCancel();
			} else if (columnIndex == 7) {
				if (!taskGroupStatus.isRunning()) {
					return BaseExecutor.getTimeStr(taskGroupStatus.getTotalTime());
				} else {
					// A running group has not yet added its current run to the stored total, so
					// the time since start is added. For example, a stored 5000 ms and a start
					// 2000 ms ago show 7000 ms.
					return BaseExecutor
							.getTimeStr(taskGroupStatus.getTotalTime() + System.currentTimeMillis() - taskGroupStatus.getStartTime());
				}
			} else if (columnIndex == 8) {
				return taskGroupStatus.getProcess() + "%";
			}
		}
		// Any column index not handled above, for any plugin type, yields an empty string.
		return "";
	}
	public static String[] getSummaryDetailColumns(PluginType pluginType,boolean remote) {
		String[] columns = null;
		if (pluginType == PluginType.COMPARE) {
			columns = new String[] {Messages.getMessage("dts.compare.report.column.objType"),
					Messages.getMessage("dts.compare.report.column.source"),
					Messages.getMessage("dts.compare.report.column.compare"),
					Messages.getMessage("dts.compare.report.column.dest"), Messages.getMessage("resulttable.column.time"), Messages.getMessage("dts.ReportGenerator.getSummaryDetailColumns.compareResult") };
		} else if(pluginType == PluginType.ESTIMATE){
			columns = new String[] { 
					Messages.getMessage("dts.estimate.summary_detail.col.name"),
					Messages.getMessage("dts.estimate.summary_detail.col.type"), 
					Messages.getMessage("dts.estimate.summary_detail.col.result"),
					Messages.getMessage("resulttable.column.time")};
		} else if(pluginType == PluginType.TRANSFORM) {
			columns = new String[] { Messages.getMessage("resulttable.summary.column.takstype"), Messages.getMessage("dts.compare.report.column.objType"),
					Messages.getMessage("dts.compare.report.column.source"),
					Messages.getMessage("dts.compare.report.column.dest"), Messages.getMessage("dts.dialog.TransformReportDialog.tableCountTv.column3"),
					Messages.getMessage("resulttable.column.status"), Messages.getMessage("resulttable.column.time") };
		}
		// The remote source column is appended last, at index columns.length. For COMPARE that is
		// index 6, which is what case 6 of getSummaryDetailColumnText answers.
		if(remote) {
			String[] remoteColumns = new String[columns.length+1];
			System.arraycopy(columns, 0, remoteColumns, 0, columns.length);
			remoteColumns[columns.length] = Messages.getMessage("dts.page.executeSimplePage.remote.column.source");
			return remoteColumns;
		}
		return columns;
	}
	/**
	 * The element must be a StorageTask. The item may be null, and most columns return an empty
	 * value in that case.
	 */
	public static Object getSummaryDetailColumnText(PluginType pluginType,Object element, int columnIndex) {
		StorageTask detail = (StorageTask) element;
		BaseItem item = detail.getItem();
		if (pluginType == PluginType.COMPARE) {
			// compare result codes: 0 only source, 1 different, 2 only dest, 3 same, 4 unknown
			switch (columnIndex) {
			case 0:
				if (item == null) {
					return null;
				} else {
					return Globals.getItemTypeName(item.getItemType(), false);
				}
			case 1:
				if (item == null) {
					return null;
				} else {
					return item.getSourceObject() == null ? "":item.getSourceObject().getFullObjectName();
				}
			case 2:
				// Only code 3 maps to "=" and code 4 to "?". Every other code, including 0 (only
				// source) and 2 (only dest), is shown as "!=".
				if(detail.getResult() == 3) {
					return "=";
				}else if(detail.getResult() == 4) {
					return "?";
				}else {
					return "!=";
				}
			case 3:
				return item.getDestObject() == null ? "":item.getDestObject().getFullObjectName();		
			case 4:
				return BaseExecutor.getTimeStr(detail.getTotalTime());
			case 5:
				if(detail.getResult() == 3) {
					return Messages.getMessage("dts.ReportGenerator.getSummaryDetailColumns.compareResult.same");
				}else if(detail.getResult() == 0) {
					return Messages.getMessage("dts.ReportGenerator.getSummaryDetailColumns.compareResult.onlySource");
				}else if(detail.getResult() == 2) {
					return Messages.getMessage("dts.ReportGenerator.getSummaryDetailColumns.compareResult.onlyDest");
				}else if(detail.getResult() == 1) {
					// For result code 1, only item type 1 tells definition and data differences
					// apart; every other item type is labelled as a definition difference. With
					// neither defineResult nor dataResult equal to 1, the label falls back to
					// unknown even though the overall result says different.
					if(detail.getItem().getItemType() == 1) {
						if(detail.getDefineResult() == 1) {
							if(detail.getDataResult() == 1) {
								return Messages.getMessage("dts.ReportGenerator.getSummaryDetailColumns.compareResult.bothDiff");
							}else {
								return Messages.getMessage("dts.ReportGenerator.getSummaryDetailColumns.compareResult.defineDiff");
							}
						}else {
							if(detail.getDataResult() == 1) {
								return Messages.getMessage("dts.ReportGenerator.getSummaryDetailColumns.compareResult.dataDiff");
							}else {
								return Messages.getMessage("dts.ReportGenerator.getSummaryDetailColumns.compareResult.unknow");
							}
						}
					}else {
						return Messages.getMessage("dts.ReportGenerator.getSummaryDetailColumns.compareResult.defineDiff");
					}
				}else {
					return Messages.getMessage("dts.ReportGenerator.getSummaryDetailColumns.compareResult.unknow");
				}
			case 6:
				// An empty source string means the task ran locally.
				if(CStringUtil.isNotEmpty(detail.getSource())) {
					return detail.getSource();
				}
				return Messages.getMessage("dts.page.executeSimplePage.remote.source.local");
				
			default:
				return "";
			}
		} else if(pluginType == PluginType.ESTIMATE){
			switch (columnIndex) {
			case 0:
				String name = "";
				if (item == null) {
					return name;
				}
				if (item.getSourceSchema() != null) {
					name = item.getSourceSchema();
				}
				if (StringUtil.isEmpty(name)) {
					name = item.getSourceObjectName();
				} else {
					// For item type 3 only the schema is shown, without the object name. An empty
					// schema falls back to the bare object name.
					if (item.getItemType() != 3) {
						name += "." + item.getSourceObjectName();
					}
				}
				return name;

			case 1:
				if (item == null) {
					return "";
				} else {
					return Globals.getItemTypeName(item.getItemType(), false);
				}
			case 2:
				return Globals.getEstimateResultName(detail.getResult());
			default:
				return "";
			}
		} else {
			switch (columnIndex) {
			case 0:
				return Globals.getTaskTypeName(detail.getTaskType());
			case 1:
				if (item == null) {
					return "";
				} else {
					return Globals.getItemTypeName(item.getItemType(), false);
				}
			case 2:
				if (item == null || item.getSourceObject() == null) {
					return "";
				} else {
					return StringUtil.isEmpty(item.getSourceObjectName()) ? "" : item.getSourceObject().getFullObjectName();
				}
			case 3:
				if (item == null || item.getDestObject() == null) {
					return "";
				} else {
					return StringUtil.isEmpty(item.getDestObjectName()) ? "" : item.getDestObject().getFullObjectName();
				}
			case 4:
				// Copied rows are reported only for task type 16. Other task types leave the
				// column blank.
				if (detail.getTaskType() == 16) {
					return detail.getCopyRows();
				}
				return "";
			case 5:
				// Status indexes that map to none of the five listed statuses show as blank.
				TaskStatus taskStatus = TaskStatus.newByIndex(detail.getTaskStatus());
				switch (taskStatus) {
				case PENDING:
					return Messages.getMessage("resulttable.tableitem.waittoexecute");
				case RUNNING:
					return Messages.getMessage("resulttable.tableitem.executing");
				case FAIL:
					return Messages.getMessage("resulttable.tableitem.failed");
				case CANCEL:
					return Messages.getMessage("resulttable.tableitem.canceled");
				case COMPLETE:
					return Messages.getMessage("resulttable.tableitem.finished");
				default:
					return "";
				}
			case 6:
				return BaseExecutor.getTimeStr(detail.getTotalTime());
			default:
				return "";
			}
		}
	}

}
