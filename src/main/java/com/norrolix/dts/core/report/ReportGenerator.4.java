package com.norrolix.dts.core.report;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.data.reader.ObjectReader;
import com.norrolix.dts.core.function.ExFunction;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareDiffFilter;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.compare.CompareProp2;
import com.norrolix.dts.core.model.compare.ComparePropPair;
import com.norrolix.dts.core.model.compare.CompareRow;
import com.norrolix.dts.core.model.compare.CompareValueDetail;
import com.norrolix.dts.core.mutithread.Consumer;
import com.norrolix.dts.core.mutithread.Producer;
import com.norrolix.dts.core.report.module.ReportCompareData;
import com.norrolix.dts.core.report.module.ReportCompareDetailData;
import com.norrolix.dts.core.report.module.ReportCompareProp;
import com.norrolix.dts.core.report.module.ReportComparePropsPair;
import com.norrolix.dts.core.report.module.ReportDetailData;
import com.norrolix.dts.core.report.module.ReportTableColumn;
import com.norrolix.dts.core.report.module.ReportTableFilter;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerExecutor;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.core.transformer.compare.ComparePropBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

public class ReportGenerator {
	private static String SOURCE_COLUMN = Messages.getMessage("dts.page.executeSimplePage.remote.column.source");
	//基表传输任务详细表头
	private static final String[] REPORT_TRANSFORM_DETAIL_COLUMN = new String[] {
			Messages.getMessage("resulttable.column.task"), Messages.getMessage("resulttable.column.status"),
			Messages.getMessage("dts.dialog.TransformReportDialog.tableCountTv.column3"),
			Messages.getMessage("resulttable.column.time"), "taskType", "errorReason", "objectName" 
			};

	/**
	 * Drains batches until an empty batch arrives, which is the end signal. An exception thrown
	 * for one task skips only that task, and one thrown by the producer is swallowed, so callers
	 * keep whatever was collected up to that point.
	 */
	private static void consumerTasks(Producer<List<StorageTask>> producer,
			ExFunction<StorageTask, Boolean> fun) {
		Consumer<List<StorageTask>> consumer = new Consumer<List<StorageTask>>() {
			@Override
			public void consume(int no, BlockingQueue<List<StorageTask>> buf) throws Throwable {
				while (true) {
					List<StorageTask> buffer = buf.take();
					// 空批次表示结束
					if (buffer.size() == 0)
						break;
					for (StorageTask task : buffer) {
						try {
							fun.apply(task);
						} catch (Exception e) {
							continue;
						}
					}
					// Each batch is cleared once all of its tasks have been handled.
					buffer.clear();
				}

			}

		};

		try {
			producer.run(consumer, 1);
		} catch (Exception e) {

		}
	}

	/**
	 * 得到基表传输明细信息
	 * 
	 * @param task      任务对象
	 * @param withAgent 是否有代理
	 * @return 详细表格信息数组
	 */
	private static Object[] getTransformDetailDataRow(StorageTask task, boolean withAgent) {
		// The row holds one slot per base column, plus a trailing source slot when an agent is
		// present. Each switch case index must match the position of its title in
		// REPORT_TRANSFORM_DETAIL_COLUMN.
		int rowLength = REPORT_TRANSFORM_DETAIL_COLUMN.length;
		if(withAgent) rowLength += 1;
		Object[] row = new Object[rowLength];
		for (int i = 0; i < REPORT_TRANSFORM_DETAIL_COLUMN.length; i++) {
			switch (i) {
			case 0:
				row[i] = escape(task.getTaskName());
				break;
			case 1:
				row[i] = Globals.getTaskStatusStr(TaskStatus.newByIndex(task.getTaskStatus()));
				break;
			case 2:
				// The copied row count is filled only for task type 16; every other type gets an
				// empty cell.
				if (task.getTaskType() == 16) {
					row[i] = String.valueOf(task.getCopyRows());
				} else {
					row[i] = "";
				}
				break;
			case 3:
				row[i] = TransformerExecutor.getTimeStr(task.getTotalTime());
				break;
			case 4:
				row[i] = Globals.getTaskTypeName(task.getTaskType());
				break;
			case 5:
				// Priority order: the error text (followed by the error SQL on a new line), then
				// the warning, then a generic failure title for ERROR tasks with no text, and
				// otherwise an empty cell.
				if (StringUtil.isNotEmpty(StringUtil.trim(task.getError()))) {
					StringBuilder errorReason = new StringBuilder();
					errorReason.append(StringUtil.trim(task.getError()));
					if (StringUtil.isNotEmpty(task.getErrorSql())) { 
						errorReason.append(StringUtil.LINE_SEPARATOR).append(StringUtil.trim(task.getErrorSql()));
					}
					row[i] = escape(errorReason.toString());
				} else if(StringUtil.isNotEmpty(StringUtil.trim(task.getWarn()))) {
					row[i] = escape(StringUtil.trim(task.getWarn()));
				} else {
					if (task.getTaskStatus() == TaskStatus.ERROR.ordinal())
						row[i] = escape(Messages.getMessage("failtask.table.title"));
					else
						row[i] = "";
				}
				break;
			case 6:
				// The cell stays null when the task has no destination object.
				if (task.getItem() != null && task.getItem().getDestObject() != null)
					row[i] = task.getItem().getDestObject().getFullObjectName();
				break;
			}
		}
		// An agent row with no source is labelled as local.
		if (withAgent) {
			if (CStringUtil.isNotEmpty(task.getSource())) {
				row[rowLength - 1] = task.getSource();
			}else {
				row[rowLength - 1] = Messages.getMessage("dts.page.executeSimplePage.remote.source.local");
			}
		}

		return row;
	}

	/**
	 * 获取比较报表明细表头，并为各过滤器绑定对应的列
	 * 
	 * @param typeFilter   类型过滤器
	 * @param resultFilter 结果过滤器
	 * @param agentFilter  代理过滤器，不为空时追加来源列
	 * @param textFilter   文本过滤器
	 * @return 表头列集合
	 */
	private static List<ReportTableColumn> getCompareReportDetailColumns(ReportTableFilter typeFilter,
			ReportTableFilter resultFilter, ReportTableFilter agentFilter, ReportTableFilter textFilter) {
		List<ReportTableColumn> detailColumns = new ArrayList<ReportTableColumn>();
		ReportTableColumn detailColumn = null;
		// Each column gets the field name "field" + index, so columns 0..4 are "field0".."field4".
		// A filter bound to a column takes that column's field name.
		for (int i = 0; i < REPORT_COMPARE_DETAIL_COLUMN.length; i++) {
			detailColumn = new ReportTableColumn();
			detailColumn.setField(new StringBuilder("field").append(i).toString());
			detailColumn.setTitle(REPORT_COMPARE_DETAIL_COLUMN[i]);
			switch (i) {
			case 0:
				detailColumn.setStyle("-left");
				if (typeFilter != null)
					typeFilter.setField(detailColumn.getField());
				detailColumn.setWidth("10%");
				break;
			case 1:
				detailColumn.setStyle("-left");
				if (textFilter != null)
					textFilter.setField(detailColumn.getField());
				// With an agent, the name columns shrink to 25% each. The five widths
				// (10+25+10+25+10 = 80%) plus the 20% source column then total 100%. Without an
				// agent they total 90%.
				if (agentFilter != null)
					detailColumn.setWidth("25%");
				else
					detailColumn.setWidth("30%");
				break;
			case 2:
				if (resultFilter != null)
					resultFilter.setField(detailColumn.getField());
				detailColumn.setWidth("10%");
				detailColumn.setFormatter("compareFormatter");
				break;
			case 3:
				detailColumn.setStyle("-left");
				if (agentFilter != null)
					detailColumn.setWidth("25%");
				else
					detailColumn.setWidth("30%");
				break;
			case 4:
				detailColumn.setWidth("10%");
				break;
			}
			detailColumns.add(detailColumn);
		}
		if (agentFilter != null) {
			detailColumn = new ReportTableColumn();
			detailColumn.setTitle(SOURCE_COLUMN);
			// The source column is named by the base column count, which matches the trailing slot
			// that getCompareDetailDataRow fills.
			detailColumn.setField(new StringBuilder("field").append(REPORT_COMPARE_DETAIL_COLUMN.length).toString());
			detailColumn.setWidth("20%");
			detailColumns.add(detailColumn);
			agentFilter.setField(detailColumn.getField());
		}
		return detailColumns;
	}

	/**
	 * 获取报表明细Data信息（有比较数据差异内容）
	 * 
	 * @param pluginer   插件对象
	 * @param showDetail 是否显示明细
	 * @param withAgent  是否有代理
	 * @param producer   任务生产者
	 * @return
	 */
	public static ReportDetailData getCompareReportDetailData(IPluginer pluginer, boolean showDetail, boolean withAgent,
			Producer<List<StorageTask>> producer) {
		ReportDetailData data = new ReportDetailData();
		List<Object[]> rows = new ArrayList<Object[]>();
		Map<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>();
		Map<Integer, String> errorCodeMessageMap = new HashMap<Integer, String>();
        /*key-错误码  value-该错误码对应的错误数据实例**/
		Map<Integer, List<String>> errorExampleMap = new HashMap<Integer, List<String>>();
		// Messages are preset for the codes 0 and -1.
		errorCodeMessageMap.put(0, Messages.getMessage("resulttable.tableitem.usercancele"));
		errorCodeMessageMap.put(-1, Messages.getMessage("dts.export.report.errreason.otherreason"));
		List<Long> timeList = new ArrayList<Long>();
		List<StorageTask> taskList = new ArrayList<StorageTask>();
		// Error statistics and slow-task tracking are collected for every task, even when
		// showDetail is false. Task type 1 is excluded from the timing list.
		consumerTasks(producer, task -> {
			getErrorReason(errorCodeMap, errorCodeMessageMap, errorExampleMap, task);
			// 记录耗时较长的任务
			if (task != null && task.getTaskType() != 1)
				getMostTimeTask(timeList, taskList, task);

			if (!showDetail) {
				return true;
			}

			Object[] row = getCompareDetailDataRow(pluginer, task, withAgent);
			if (row == null) {
				return true;
			}

			rows.add(row);
			return true;
		});

		data.setDatas(rows);
		// 错误码
		List<Object[]> topErrorCodeList = getTopErrorCodeList(errorCodeMap, errorCodeMessageMap, errorExampleMap);
		if (topErrorCodeList != null && topErrorCodeList.size() != 0) {
			data.setHasError(true);
			data.setErrorDatas(topErrorCodeList);
		} else {
			data.setHasError(false);
		}
		if (taskList != null && taskList.size() != 0) {
			data.setHasTaskTime(true);
			List<Object[]> datas = new ArrayList<Object[]>();
			Object[] row = null;
			// Rows for the slowest tasks are rebuilt here. Tasks without a comparable object give
			// null and are skipped.
			for (int i = 0; i < taskList.size(); i++) {
				row = getCompareDetailDataRow(pluginer, taskList.get(i), withAgent);
				if (row != null)
					datas.add(row);
			}
			data.setTimeDatas(datas);
		} else
			data.setHasTaskTime(false);
		return data;
	}

	/**
	 * 获取报表明细行数据（有比较数据差异内容）
	 * 
	 * @param pluginer  插件对象
	 * @param task      任务对象
	 * @param withAgent 是否有代理
	 * @return 行数据，任务无比较对象时返回null
	 */
	private static Object[] getCompareDetailDataRow(IPluginer pluginer, StorageTask task, boolean withAgent) {
		// Returns null when the task has no item, or when both the source and the destination
		// object are missing.
		if (task.getItem() != null && (task.getItem().getSourceObject() != null || task.getItem().getDestObject() != null)) {
			TransformObject sourceObject = task.getItem().getSourceObject();
			TransformObject destObject = task.getItem().getDestObject();
			int rowLength = REPORT_COMPARE_DETAIL_COLUMN.length;
			if(withAgent)  rowLength += 1;
			Object[] row = new Object[rowLength];
			for (int i = 0; i < REPORT_COMPARE_DETAIL_COLUMN.length; i++) {
				switch (i) {
				case 0:  // taskType
					row[i] = escape(Globals.getItemTypeName(task.getItem().getItemType(), false));
					break;
				case 1:  // 基表名字
					if (sourceObject == null) {
						row[i] = "";
					} else {
						row[i] = escape(sourceObject.getFullObjectName());
					}
					break;
				case 2:  // result
					row[i] = escape(Globals.getDiffTypeStr(task.getResult()));
					break;
				case 3:  // 目标表名
					if (destObject == null) {
						row[i] = "";
					} else {
						row[i] = escape(destObject.getFullObjectName());
					}
					break;
				case 4:  // 耗时
					row[i] = BaseExecutor.getTimeStr(task.getTotalTime());
					break;
				case 5:  // compareResult
					String diffType = "";
					// Only result 1 gets a breakdown; any other result leaves the cell empty. For
					// item type 1 the define result and data result decide between both,
					// definition-only, data-only or unknown. Every other item type is reported as
					// a definition difference.
					if (task.getResult() == 1) { // DIFF（有不一致），进行二次判断该是属于定义差异还是数据差异
						if (task.getItem().getItemType() == 1) { //确定为表对象比较类型
							if (task.getDefineResult() == 1) {// DIFF（有不一致）
								if (task.getDataResult() == 1) {// DIFF（有不一致）
									diffType = Messages.getMessage(
											"dts.ReportGenerator.getSummaryDetailColumns.compareResult.bothDiff");
								} else {
									diffType = Messages.getMessage(
											"dts.ReportGenerator.getSummaryDetailColumns.compareResult.defineDiff");
								}
							} else {
								if (task.getDataResult() == 1) {// DIFF（有不一致）
									diffType = Messages.getMessage(
											"dts.ReportGenerator.getSummaryDetailColumns.compareResult.dataDiff");
								} else {
									diffType = Messages.getMessage(
											"dts.ReportGenerator.getSummaryDetailColumns.compareResult.unknow");
								}
							}
						} else {
							diffType = Messages.getMessage("dts.ReportGenerator.getSummaryDetailColumns.compareResult.defineDiff");
						}
					}
					row[i] = diffType;
					break;
				case 6:  // diffCount
					List<Long> diffCount = new ArrayList<>();
					// For task type 217 with exactly one side empty, every row of the non-empty
					// side counts as a difference. Example: source 0 rows and destination 8 rows
					// gives [8, 0, 8].
					if(task.getTaskType() == 217
						&& task.getItem().getSourceTable().getRowCount() == 0
							&& task.getItem().getDestTable().getRowCount() > 0) {
						long total = task.getItem().getDestTable().getRowCount();
						diffCount.add(total);
						diffCount.add(0L);
						diffCount.add(total);
					}else if(task.getTaskType() == 217
							&& task.getItem().getSourceTable().getRowCount() > 0
								&& task.getItem().getDestTable().getRowCount() == 0) {
						long total = task.getItem().getSourceTable().getRowCount();
						diffCount.add(total);  // 总条数
						diffCount.add(total);  // 源条数
						diffCount.add(0L);     // 目标条数
					}else {
						long totalCount = task.getDataTotalDiffRowCount();
						long sourceCount = task.getDataSourceDiffRowCount();
						long destCount = task.getDataDestDiffRowCount();
						// Rows counted on both sides are removed so the list holds [total,
						// source-only, dest-only]. Example: total 10, source 7, dest 5 gives both
						// = 2, so the list is [10, 5, 3].
						long bothCount = sourceCount + destCount - totalCount;
						diffCount.add(totalCount);     // 总条数
						diffCount.add(sourceCount - bothCount);   // 源条数
						diffCount.add(destCount - bothCount);     // 目标条数
					}
					row[i] = diffCount;
					break;
				case 7:  // rowCount
					List<Long> rowCount = new ArrayList<>();
					// A missing table or a non-positive row count is shown as 0.
					rowCount.add(task.getItem() != null && task.getItem().getSourceTable() != null && task.getItem().getSourceTable().getRowCount() > 0 ?
							task.getItem().getSourceTable().getRowCount() : 0L);
					rowCount.add(task.getItem() != null && task.getItem().getDestTable() != null && task.getItem().getDestTable().getRowCount() > 0 ?
							task.getItem().getDestTable().getRowCount() : 0L);
					row[i] = rowCount;
					break;
				case 8:  // defineResult
					row[i] = getCompareDefinitionDiff(pluginer, task);
					break;
				case 9:  // dataResult
					row[i] = getCompareDataDiff(pluginer, task);
					break;
				}
			}

			if (withAgent) {
				if (CStringUtil.isNotEmpty(task.getSource())) {
					row[rowLength - 1] = task.getSource();
				}else {
					row[rowLength - 1] = Messages.getMessage("dts.page.executeSimplePage.remote.source.local");
				}
			}
			return row;
		}
		return null;
	}

	/**
	 * 返回定义差异内容
	 * 
	 * @param pluginer 插件对象
	 * @param task     任务对象
	 * @return 差异对比数据列表
	 */
	private static List<ReportComparePropsPair> getCompareDefinitionDiff(IPluginer pluginer, StorageTask task) {
		List<ReportComparePropsPair> pairs = new ArrayList<ReportComparePropsPair>();
		// Returns an empty list without a plugin or an item. Properties are built only when some
		// result equals 1.
		if (pluginer == null || task.getItem() == null) {
			return pairs;
		}
		// definition
		if (task.getDefineResult() == 1 || task.getDataResult() == 1 || task.getResult() == 1) {
			List<ComparePropPair> orinalPairs = ComparePropBuilder.getComparePropPairs(pluginer, task.getItem());
			for (ComparePropPair orinalPair : orinalPairs) {
				ReportComparePropsPair pair = new ReportComparePropsPair();
				// The property name comes from whichever side exists.
				pair.setTypeName(escape((orinalPair.getSource() != null ? orinalPair.getSource() : orinalPair.getDest()).getName()));
				pair.setResult(CompareProp2.compare(orinalPair));

				CompareProp2 source = orinalPair.getSource();
				CompareProp2 dest = orinalPair.getDest();

				// The present side is converted first. Its value is then blanked and converted
				// again, so the missing side shows the same name and type with an empty value.
				// This mutates the original property, so the two steps must stay in this order.
				if (source == null) {
					pair.setDestCompareProps(toReportCompareProp(dest));
					dest.setValue("");
					dest.setDisplayValue("");
					pair.setSourceCompareProps(toReportCompareProp(dest));
				} else if (dest == null) {
					pair.setSourceCompareProps(toReportCompareProp(source));
					source.setValue("");
					source.setDisplayValue("");
					pair.setDestCompareProps(toReportCompareProp(source));
				} else {
					pair.setSourceCompareProps(toReportCompareProp(source));
					pair.setDestCompareProps(toReportCompareProp(dest));
				}
				pairs.add(pair);
			}
			return pairs;
		}
		return pairs;
	}

	/**
	 * 返回数据差异内容
	 * 
	 * @param plugin 插件对象
	 * @param task   任务对象
	 * @return 差异对比数据列表
	 */
	private static List<ReportCompareData> getCompareDataDiff(IPluginer plugin, StorageTask task) {
		List<ReportCompareData> datas = new ArrayList<ReportCompareData>();
		// Nothing is read unless the data result or the define result equals 1.
		if (task.getDataResult() != 1 && task.getDefineResult() != 1) {
			return datas;
		}
		try {
			// All diffs for this task index are first collected into memory, then converted.
			CompareDiffFilter filter = new CompareDiffFilter(-1, null, null, null, task.getTaskIndex());
			List<CompareDiff> diffs = new ArrayList<CompareDiff>();
			ObjectReader.readCompareDiffs(task.getTaskIndex(), plugin.getMetaData().getPaths(), filter,
					baseLogData -> {
						diffs.add((CompareDiff) baseLogData);
						return true;
					}, -1L, -1L, true, plugin == null ? 64
							: plugin.getMetaData().getPrivateConfig().compareDiffValueM,
					plugin == null ? true : plugin.getMetaData().getPrivateConfig().compressDiffData);

			for (CompareDiff diff : diffs) {
				ReportCompareData data = new ReportCompareData();
				data.setStatus(escape(Globals.getDiffTypeStr(diff.getType())));
				if (diff.getSourceDetail() == null)
					data.setLeft("");
				else
					data.setLeft(escape(diff.getSourceDetail().getDisplayValue()));
				if (diff.getDestDetail() == null)
					data.setRight("");
				else
					data.setRight(escape(diff.getDestDetail().getDisplayValue()));

				//将源端和目标端对比详情细化到行
				List<CompareRow> rows = ((BaseComparator) plugin).getCompareRows((CompareItem) task.getItem(), diff);
				data.setDetailData(getCompareRowDatas(rows));
				datas.add(data);
			}
			return datas;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * 根据列比较数据得到行级别数据
	 * 
	 * @param rows 列比较数据
	 * @return 行级别比较数据
	 */
	private static List<ReportCompareDetailData> getCompareRowDatas(List<CompareRow> rows) {
		// Null or empty input gives an empty list.
		List<ReportCompareDetailData> datas = new ArrayList<ReportCompareDetailData>();
		if (rows == null || rows.size() == 0)
			return datas;

		for (CompareRow row : rows) {
			ReportCompareDetailData data = new ReportCompareDetailData();
			CompareValueDetail source = row.getSourceComparatorValue();
			CompareValueDetail dest = row.getDestComparatorValue();
			if (source != null && source.getColumn() != null)
				data.setSourceColumnName(escape(source.getColumn().getColumnName()));
			else
				data.setSourceColumnName("");
			if (source != null && source.getColumn() != null)
				data.setSourceColumnType(escape(source.getColumn().getColumnTypeName()));
			else
				data.setSourceColumnType("");
			// A missing side gives an empty string, while a present side whose value is null gives
			// the literal "NULL". This keeps an absent column distinguishable from a SQL NULL.
			if (source == null)
				data.setSourceRaw("");
			else if (source.getRawValue() == null)
				data.setSourceRaw("NULL");
			else
				data.setSourceRaw(escape(source.getRawValue().toString()));
			if (source == null)
				data.setSourceValue("");
			else if (source.getCompareValue() == null)
				data.setSourceValue("NULL");
			else
				data.setSourceValue(escape(source.getCompareValue().toString()));
			// Result 1 is shown as same, 2 as different, and anything else as blank.
			if (row.getComparatorResult() == 1)
				data.setStatus(escape(Messages.getMessage("dts.compare.result.same")));
			else if (row.getComparatorResult() == 2)
				data.setStatus(escape(Messages.getMessage("dts.compare.result.diff")));
			else
				data.setStatus("");
			if (dest == null)
				data.setDestValue("");
			else if (dest.getCompareValue() == null)
				data.setDestValue("NULL");
			else
				data.setDestValue(escape(dest.getCompareValue().toString()));
			if (dest == null)
				data.setDestRaw("");
			else if (dest.getRawValue() == null)
				data.setDestRaw("NULL");
			else
				data.setDestRaw(escape(dest.getRawValue().toString()));
			if (dest != null && dest.getColumn() != null)
				data.setDestColumnType(escape(dest.getColumn().getColumnTypeName()));
			else
				data.setDestColumnType("");
			if (dest != null && dest.getColumn() != null)
				data.setDestColumnName(escape(dest.getColumn().getColumnName()));
			else
				data.setDestColumnName("");

			datas.add(data);
		}
		return datas;
	}

	private static ReportCompareProp toReportCompareProp(CompareProp2 source) {
		ReportCompareProp prop = new ReportCompareProp();
		prop.setValueType(source.getType());
		prop.setDisplayValue(escape(source.getDisplayValue()));
		prop.setName(escape(source.getName()));
		// Type 4 holds a CompareProp2 array that is converted recursively. A null array gives an
		// empty list. Type 1 holds a String, and null becomes the literal "null". Other types pass
		// their value through unescaped.
		if (source.getType() == 4) {
			List<ReportCompareProp> props = new ArrayList<ReportCompareProp>();
			CompareProp2[] propArr = ((CompareProp2[]) source.getValue());
			if (propArr != null) {
				for (int i = 0; i < propArr.length; i++) {
					props.add(toReportCompareProp(propArr[i]));
				}
			}
			prop.setValue(props);
		} else if (source.getType() == 1) {
			prop.setValue((source.getValue() == null ? "null" : escape((String) source.getValue())));
		} else {
			prop.setValue(source.getValue());
		}
		return prop;
	}
}
