package com.norrolix.dts.core.report;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimatePerformance;
import com.norrolix.dts.core.model.estimate.EstimateSummary;
import com.norrolix.dts.core.model.estimate.ItemTypeSummary;
import com.norrolix.dts.core.report.module.ReportBarChartAndTableModule;
import com.norrolix.dts.core.report.module.ReportBarChartData;
import com.norrolix.dts.core.report.module.ReportDetailData;
import com.norrolix.dts.core.report.module.ReportLineChartData;
import com.norrolix.dts.core.report.module.ReportLineChartModule;
import com.norrolix.dts.core.report.module.ReportModule;
import com.norrolix.dts.core.report.module.ReportPieChartData;
import com.norrolix.dts.core.report.module.ReportSummaryAndDetailModule;
import com.norrolix.dts.core.report.module.ReportTableColumn;
import com.norrolix.dts.core.report.module.ReportTableFilter;
import com.norrolix.dts.core.transformer.IPluginer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportGenerator {
	/**
	 * The labels are looked up once, when the class is initialised. They serve as the result
	 * filter options for transform reports, with the "all" entry first.
	 */
	private static final String[] REPORT_TRANSFORM_RESULT_LIST = { Messages.getMessage("dts.page.executePage.filter.type.all"),
			Messages.getMessage("resulttable.tableitem.finished"), Messages.getMessage("resulttable.tableitem.failed"),
			Messages.getMessage("resulttable.tableitem.canceled") };
	

	// ---------------------------summary

	/**
	 * 获取摘要饼图数据
	 */
	private static List<ReportPieChartData> getSummaryPieChartDatas(PluginType pluginType, BaseSummary totalSummary) {
		// Plugin types other than the three handled below keep this empty array, so the pie chart
		// gets no slices.
		int[] statuses = new int[0];
		// Colours are matched to statuses by position, so reordering a statuses array recolours
		// its slices. Five colours cover the longest array (compare); adding a status needs
		// another colour here.
		String[] colors = new String[] { "#5CB85C", "#F0AD4E", "#D9534F","#cacaaa","#FFB366"};
		if (pluginType == PluginType.TRANSFORM) {
			//迁移的健康状况，颜色顺序：绿，黄，红
			statuses = new int[] { TaskStatus.FINISHED.ordinal(), TaskStatus.CANCELED.ordinal(),
					TaskStatus.ERROR.ordinal() };
		}
		if (pluginType == PluginType.ESTIMATE) {
			//评估结果状态，颜色顺序 绿 黄 红 灰
			statuses = new int[] { 1, 2, 3, 0 };
		}
		if (pluginType == PluginType.COMPARE) {
			//比对结果状态
			statuses = new int[] { 3, 1, 0, 2, 4 };
		}

		List<ReportPieChartData> datas = new ArrayList<ReportPieChartData>();
		for (int i = 0; i < statuses.length; i++) {
			ReportPieChartData chartData = new ReportPieChartData();
			chartData.setColor(colors[i]);
			if (pluginType == PluginType.TRANSFORM) {
				chartData.setName(Globals.getTaskStatusStr(TaskStatus.newByIndex(statuses[i])));
			}
			if (pluginType == PluginType.ESTIMATE) {
				chartData.setName(Globals.getEstimateResultName(statuses[i]));
			}
			if (pluginType == PluginType.COMPARE) {
				chartData.setName(Globals.getDiffTypeStr(statuses[i]));
			}
			// A null summary still yields every named slice, each with value 0.
			chartData.setValue(totalSummary == null ? 0L : totalSummary.getCount(statuses[i]));
			datas.add(chartData);
		}
		return datas;
	}

	// ------------------------------summary and detail

	/**
	 * 获取整体摘要和详情模块数组，每个模块分别是一个 摘要Tab页。 目前除评估以外为1个，评估为对象、SQL、代码 3个
	 * 
	 * @param summarys
	 *            summary 可以为空，如果为空则只展示详情
	 * @param detailData
	 *            showDetail 为 false 时不展示详情
	 */
	public static List<ReportModule> getReportSummaryAndDetailModule(PluginType pluginType,  DtsAgentInfo[] agentInfos, boolean showDetail,
			boolean forceCn, ReportDetailData detailData, BaseSummary[] summarys) {

		List<ReportModule> modules = new ArrayList<ReportModule>();

		ReportSummaryAndDetailModule module = null;

		ReportDetailData moduleData = null;
		// Detail is suppressed by passing null down, not by a separate flag.
		if (showDetail) {
			moduleData = detailData;
		}
		if (pluginType == PluginType.TRANSFORM) {
			module = doGetReportSummaryAndDetailModule(pluginType, agentInfos, "TransformTask", //$NON-NLS-1$
					Messages.getMessage("dts.report.module.summaryAndDetail.tran_title"), Messages.getMessage("dts.report.module.summaryAndDetail.tran_subtitle"), //$NON-NLS-1$ //$NON-NLS-2$
					summarys, -1, moduleData);
			modules.add(module);
		}
		if (pluginType == PluginType.COMPARE) {
			module = doGetReportSummaryAndDetailModule(pluginType,  agentInfos, "CompareTask", //$NON-NLS-1$
					Messages.getMessage("dts.report.module.summaryAndDetail.comp_title"), Messages.getMessage("dts.report.module.summaryAndDetail.comp_subtitle"), //$NON-NLS-1$ //$NON-NLS-2$
					summarys, -1, moduleData);
			modules.add(module);
		}
		if (pluginType == PluginType.ESTIMATE) {
			// 评估项类型：0 对象，23 SQL，24 代码
			module = null;
			// Estimate reads the has-flags even when showDetail is false, so detailData must be
			// non-null for ESTIMATE.
			if (detailData.isHasObj()) {
				module = doGetReportSummaryAndDetailModule(pluginType, agentInfos,
						"Object", Messages.getMessage("dts.report.module.summaryAndDetail.esti_obj_title"), //$NON-NLS-1$ //$NON-NLS-2$
						Messages.getMessage("dts.report.module.summaryAndDetail.esti_obj_subtitle"), summarys, 0, moduleData); //$NON-NLS-1$
				// Only the estimate path can return null (empty type summary), so only these calls
				// need the check.
				if (module != null) {
					modules.add(module);
				}
			}
			if (detailData.isHasSql()) {
				module = doGetReportSummaryAndDetailModule(pluginType, agentInfos, "Sql",
						Messages.getMessage("dts.report.module.summaryAndDetail.esti_sql_title"),  //$NON-NLS-1$// $NON-NLS-1$
						Messages.getMessage("dts.report.module.summaryAndDetail.esti_sql_subtitle"), 
						summarys, 23, moduleData); //$NON-NLS-1$
				if (module != null) {
					modules.add(module);
				}
			}
			if (detailData.isHasCode()) {
				module = doGetReportSummaryAndDetailModule(pluginType, agentInfos, "Code", //$NON-NLS-1$
						Messages.getMessage("dts.report.module.summaryAndDetail.esti_code_title"),  //$NON-NLS-1$ //$NON-NLS-1$
						Messages.getMessage("dts.report.module.summaryAndDetail.esti_code_subtitle"),  //$NON-NLS-1$
						summarys, 24, moduleData);
				if (module != null) {
					modules.add(module);
				}
			}
		}
		return modules;

	}

	/**
	 * 获取摘要和详情模块
	 * 
	 * @param summarys
	 *            不为空的话，可以为长度为0的一个数组，若为null则只展示detail
	 * @param itemType
	 *            从0开始，不是-1的话就是指定对象
	 * @param detailData
	 *            可以为null，为null时不展示详情
	 * @return 评估摘要为空时返回null
	 */
	private static ReportSummaryAndDetailModule doGetReportSummaryAndDetailModule(PluginType pluginType,  DtsAgentInfo[] dtsAgentInfos
			, String id, String title, String subTitle, BaseSummary[] summarys, int itemType, ReportDetailData detailData) {
		ReportSummaryAndDetailModule module = new ReportSummaryAndDetailModule(id);
		module.setTitle(title);
		module.setSubTitle(subTitle);

		BaseSummary totalSummary = null;
		List<BaseLogData> tableSummarys = new ArrayList<BaseLogData>();

		if (summarys != null) {
			// A null summarys leaves totalSummary null. Non-estimate modules then get an all-zero
			// pie and an empty summary table.
			totalSummary = BaseSummary.getTotalSummary(summarys);
			tableSummarys.addAll(Arrays.asList(summarys));
		}
		BaseSummary pieSummary = totalSummary;
		if (pluginType == PluginType.ESTIMATE) {
			// Estimate tables show per-type summaries instead of the raw per-agent ones, so the
			// rows added above are dropped.
			tableSummarys.clear();
			List<BaseSummary> objectSummaryList = EstimateSummary.getTypeSummary(
					summarys == null ? null : summarys, itemType, true);
			pieSummary = BaseSummary.getTotalSummary(objectSummaryList.toArray(new BaseSummary[0]));
			// No items of this type means no tab for it; the caller skips the null.
			if (pieSummary == null || pieSummary.getTotal() == 0) {
				return null;
			}
			//sql 或代码类型只保留一条摘要
			if ((itemType == 23 && objectSummaryList.size() < 3)||(itemType == 24)) {
				if (objectSummaryList.size() > 0) {
					tableSummarys.add(objectSummaryList.get(1));
				}
			} else {
				tableSummarys.addAll(objectSummaryList);
			}
		}

		// 获取摘要饼图以及列
		module.setPieChartTitle(getSummaryPieChartTitle(pluginType,pieSummary));
		module.setPieChartDatas(getSummaryPieChartDatas(pluginType, pieSummary));
		String[] summaryColumnNames = getSummaryColumns(pluginType,true);
		List<ReportTableColumn> columns = new ArrayList<ReportTableColumn>();
		ReportTableColumn column = null;
		/* 如果是sql且只有一条摘要，或者是代码，那么不显示 对象列 */
		int i = 0;
		// This condition must stay identical to the one in the row loop below, or headers and
		// cells fall out of step.
		if ((pluginType == PluginType.ESTIMATE) 
				&& ((itemType == 23 && tableSummarys.size()==1)
						|| itemType == 24)) {
		   i +=1;
		}
		for (; i < summaryColumnNames.length; i++) {
			column = new ReportTableColumn();
			// Fields keep the absolute column index. When the first column is skipped, numbering
			// starts at field1 and no column gets the left style.
			column.setField("field" + i);
			column.setTitle(summaryColumnNames[i]);
			if (i == 0) {
				column.setStyle("-left");
			}
			column.setWidth("10%");
			if (pluginType == PluginType.TRANSFORM) {
				// Width, alignment and formatter are chosen by absolute column index, so they
				// depend on getSummaryColumns returning its columns in a fixed order.
				if (i == 7) {
					column.setWidth("17%");
				}
				if (i >= 1 && i <= 6) {
					column.setStyle("-right");
				}
				if (i == 3 || i == 5 || i == 6) {
					column.setFormatter("summaryTableErrorFormatter");
				}
				if (i == 8) {
					column.setFormatter("summaryTableProcessFormatter");
				}
			}
			if (pluginType == PluginType.COMPARE) {
				if (i == 7) {
					column.setWidth("7%");
				}
				if (i >= 1 && i <= 8) {
					column.setStyle("-right");
				}
				if (i == 4 || i == 5 || i == 6) {
					column.setFormatter("summaryTableErrorFormatter");
				}
				if (i == 7 || i == 8) {
					column.setFormatter("summaryTableWarnFormatter");
				}
				if (i == 9) {
					column.setFormatter("summaryTableProcessFormatter");
				}
			}
			if (pluginType == PluginType.ESTIMATE) {
				// SQL and code tabs start every column at 12%. The checks below then override
				// columns 3, 4 and 6.
				if (itemType == 23 || itemType == 24) {
					column.setWidth("12%");
				}
				if (i == 4 || i == 6) {
					column.setWidth("18%");
				}
				if (i == 3) {
					if (itemType == 23 || itemType == 24) {
						column.setWidth("13%");
					} else {
						column.setWidth("11%");
					}
				}
				if (i >= 1 && i <= 6) {
					column.setStyle("-right");
				}
				if (i == 5) {
					column.setFormatter("summaryTableErrorFormatter");
				}
				if (i == 6) {
					column.setFormatter("summaryTableWarnFormatter");
				}
				if (i == 7) {
					column.setFormatter("summaryTableProcessFormatter");
				}
			}
			columns.add(column);
		}
		module.setTableColumns(columns);

		List<List<String>> datas = new ArrayList<List<String>>();
		List<String> data = null;
		for (BaseLogData summary : tableSummarys) {
			data = new ArrayList<String>();
			/* 如果是sql且只有一条摘要，或者是代码，那么不显示 对象列 */
			i = 0;
			if ((pluginType == PluginType.ESTIMATE) 
					&& ((itemType == 23 && tableSummarys.size()==1)
							|| itemType == 24)) {
			   i +=1;
			}
			for (; i < summaryColumnNames.length; i++) {
				Object text = getSummaryColumnText(pluginType, summary, i);
				// A null cell text becomes an empty string, so each row has as many cells as there
				// are headers.
				data.add(text == null ? "" : text.toString());
			}
			datas.add(data);
		}
		module.setTableDatas(datas);

		if (detailData == null) {
			return module;
		}

		List<ReportTableFilter> filters = new ArrayList<ReportTableFilter>();

		ReportTableFilter typeFilter = null;
		//sql 只有一条摘要或代码类型时不需要类型过滤
		if (pluginType != PluginType.ESTIMATE 
				|| !((itemType == 23 &&datas.size()==1) 
					|| (itemType == 24))) {
			// Type options are the first cell of each summary row. When no type filter is built,
			// typeFilter stays null and is passed to the column builders as null.
			typeFilter = new ReportTableFilter();
			List<String> typeSelectionList = new ArrayList<String>();
			for(List<String> dataType: datas) {
				typeSelectionList.add(dataType.get(0));
			}
			typeFilter.setSelectionList(typeSelectionList);
			filters.add(typeFilter);
		}

		ReportTableFilter resultFilter = new ReportTableFilter();

		// Plugin types other than these three get a result filter with no selection list set.
		if (pluginType == PluginType.TRANSFORM) {
			resultFilter.setSelectionList(Arrays.asList(REPORT_TRANSFORM_RESULT_LIST));
		} else if (pluginType == PluginType.ESTIMATE) {
			resultFilter.setSelectionList(Arrays.asList(REPORT_ESTIMATE_RESULT_LIST));
		} else if (pluginType == PluginType.COMPARE) {
			resultFilter.setSelectionList(Arrays.asList(REPORT_COMPARE_RESULT_LIST));
		}
		// Filter order is type, result, agent, text. The detail column builders receive each
		// filter explicitly.
		filters.add(resultFilter);

		ReportTableFilter agentFilter = null;
		// A single agent gives no agent filter. With several, "all" comes first, and the local
		// agent is shown by its localised label rather than toString().
		if (dtsAgentInfos != null && dtsAgentInfos.length > 1) {
			agentFilter = new ReportTableFilter();
			List<String> agents = new ArrayList<String>();
			agents.add(Messages.getMessage("dts.dialog.filter.text.all"));
			for (DtsAgentInfo dtsAgentInfo : dtsAgentInfos) {
				String agentName = dtsAgentInfo.isLocal()
						? Messages.getMessage("dts.dialog.filter.text.local"): dtsAgentInfo.toString();
				agents.add(agentName);
			}
			agentFilter.setSelectionList(agents);
			filters.add(agentFilter);
		}

		ReportTableFilter textFilter = new ReportTableFilter();
		filters.add(textFilter);

		module.setDetailTableFilters(filters);

		List<ReportTableColumn> detailColumns = null;
		if (pluginType == PluginType.TRANSFORM) {
			detailColumns = getTransformReportDetailColumns(typeFilter, resultFilter, agentFilter, textFilter);
			module.setDetailTableDatas(detailData.getDatas());
		} else if (pluginType == PluginType.COMPARE) {
			detailColumns = getCompareReportDetailColumns(typeFilter, resultFilter, agentFilter, textFilter);
			module.setDetailTableDatas(detailData.getDatas());
		} else {
			detailColumns = getEstimateReportDetailColumns(itemType, typeFilter, resultFilter,agentFilter, textFilter);
			// Any item type other than 23 or 24 falls back to object detail rows.
			if (itemType == 23) {
				module.setDetailTableDatas(detailData.getSqlDatas());
			} else if (itemType == 24) {
				module.setDetailTableDatas(detailData.getCodeDatas());
			} else {
				module.setDetailTableDatas(detailData.getObjDatas());
			}
		}
		module.setDetailTableColumns(detailColumns);

		return module;

	}

	
	
	// ------------------------------performance


	/**
	 * 获取TPS/QPS折线图数据
	 */
	public static ReportModule getPerformanceLineChartModule(EstimateDbConfigParam[] dbParams) {
		if (dbParams == null || dbParams.length == 0) {
			return null;
		}
		// Only the first parameter's performance map is charted. With nothing to chart, null is
		// returned and callers must handle it.
		if (dbParams[0] == null || dbParams[0].getPerformanceMap() == null || dbParams[0].getPerformanceMap().size() == 0) {
			return null;
		}
		ReportLineChartModule lineChartModule = new ReportLineChartModule("Performance");
		lineChartModule.setTitle(Messages.getMessage("dte.report.title.performance"));
		List<ReportLineChartData> lineChartDatas = new ArrayList<ReportLineChartData>();
		for(Map.Entry<String, EstimatePerformance> entry: dbParams[0].getPerformanceMap().entrySet()) {
			// Each instance can yield a TPS chart, a QPS chart, both or none, depending on which
			// max maps hold data.
			if(entry.getValue() != null && entry.getValue().getTpsMaxMap().size() > 0) {
				lineChartDatas.add(buildReportLineChartData(entry.getValue(), true));
			}
			if(entry.getValue() != null && entry.getValue().getQpsMaxMap().size() > 0) {
				lineChartDatas.add(buildReportLineChartData(entry.getValue(), false));
			}
		}
		lineChartModule.setChartDatas(lineChartDatas);
		return lineChartModule;
	}
	
	private static ReportLineChartData buildReportLineChartData(EstimatePerformance performance, boolean tps) {
		ReportLineChartData data = new ReportLineChartData();
		Map<String, Map<String, Double>> linesMap = new HashMap<String, Map<String, Double>>();
		Map<Date, Double> maxMap = tps ? performance.getTpsMaxMap() : performance.getQpsMaxMap();
		Map<Date, Double> avgMap = tps ? performance.getTpsAvgMap() : performance.getQpsAvgMap();
		Map<String, Double> newMaxMap = new LinkedHashMap<String, Double>();
		for(Map.Entry<Date, Double> entry: maxMap.entrySet()) {
			// Date keys become epoch-millisecond strings, for example a Date of 1500 ms gives
			// "1500". The LinkedHashMap keeps the source map's iteration order.
			newMaxMap.put(String.valueOf(entry.getKey().getTime()), entry.getValue());
		}
		Map<String, Double> newAvgMap = new LinkedHashMap<String, Double>();
		for(Map.Entry<Date, Double> entry: avgMap.entrySet()) {
			newAvgMap.put(String.valueOf(entry.getKey().getTime()), entry.getValue());
		}
		// linesMap is a HashMap, so the MAX/AVG key order is not fixed.
		linesMap.put("MAX", newMaxMap);
		linesMap.put("AVG", newAvgMap);
		data.setTitle(performance.getInstanceName() + " " + (tps ? "TPS" : "QPS"));
		data.setyLabelName(tps ? "TPS" : "QPS");
		data.setLinesMap(linesMap);
		data.setMaxValue(tps ? performance.getMaxTps() : performance.getMaxQps());
		return data;
	}

	
	
	/**
	 *  对象摘要统计
	 * @param pluginer
	 * @param pluginType
	 * @param summarys
	 * @return 没有对象摘要时返回null
	 */
	public static ReportModule getObjectSummaryBarChartAndTableModule(IPluginer pluginer,PluginType pluginType, BaseSummary[] summarys) {
		// The cast requires the combined summary to be an EstimateSummary.
		EstimateSummary totalSummary = (EstimateSummary) BaseSummary.getTotalSummary(summarys);
		if (totalSummary == null || totalSummary.getItemTypeMap() == null || totalSummary.getItemTypeMap().size() == 0) {
			return null;
		}
		Map<Integer, ItemTypeSummary> itemTypeMap = totalSummary.getItemTypeMap();
		ReportBarChartAndTableModule module = new ReportBarChartAndTableModule("ObjectSummary");
		module.setyLabelName(Messages.getMessage("dte.report.estimate.chart.ylabel"));
		module.setTitle(Messages.getMessage("dte.report.title.object.summary"));
		module.setSubTitle(Messages.getMessage("dte.report.title.object.summary.dialog"));
		List<Integer> allItemTypes = new ArrayList<Integer>();
		// Schema item types define the table columns. Database object types and 23/47/24 are
		// appended after them for the bar chart only.
		List<Integer> schemaItems = Globals.getItemsByStrategies(pluginer.getDialectAdapter().supportSchemaObjectStrategys());
		allItemTypes.addAll(schemaItems);
		allItemTypes.addAll(Globals.getItemsByStrategies(pluginer.getDialectAdapter().supportDbObjectStrategys()));
		// 追加 SQL(23)、SQL 计划(47)、代码(24) 评估项
		for(BaseSummary summary: summarys) {
			if(summary.getKey() == 23) {
				allItemTypes.add(23);
			}
			if(summary.getKey() == 47) {
				allItemTypes.add(47);
			}
			if(summary.getKey() == 24) {
				allItemTypes.add(24);
			}
			
		}
		Map<Integer, ItemTypeSummary> schemasMap = new HashMap<Integer, ItemTypeSummary>();
		List<String> schemaNames = new ArrayList<String>();
		for(int itemType: schemaItems) {
			ItemTypeSummary summary = itemTypeMap.get(itemType);
			if(summary == null) {
				continue;
			}
			Map<String, Long> map = summary.getSchemaMap();
			schemasMap.put(itemType, summary);
			for(String schemaName: map.keySet()) {
				// The list keeps schemas in first-seen order across item types without repeats.
				if(!schemaNames.contains(schemaName)) {
					schemaNames.add(schemaName);
				}
			}
		}
		String allSchemaName = Messages.getMessage("dte.report.estimate.dialog.allschema");
		// The "all" row goes first and shows total counts. Rows are told apart by comparing the
		// schema name with this label.
		schemaNames.add(0, allSchemaName);
		// One cell for the schema name plus one per schema item type. For example, 4 schema types
		// give rows of 5 cells.
		int rowLength = schemaItems.size() + 1;
		List<Object[]> datas = new ArrayList<Object[]>();
		for(String schemaName: schemaNames) {
			Object[] row = new Object[rowLength];
			int i = 0;
			row[i++] = schemaName;
			for(int itemType: schemaItems) {
				ItemTypeSummary summary = itemTypeMap.get(itemType);
				if(summary == null) {
					// An item type with no summary still takes a cell, so later cells keep their
					// column positions.
					row[i++] = 0;
					continue;
				}
				if(!CStringUtil.equals(schemaName, allSchemaName)) {
					row[i++] = summary.getSchemaCount(schemaName);
				} else {
					row[i++] = summary.getTotalCount();

				}
			}
			datas.add(row);
		}
		module.setDetailTableDatas(datas);

		
		List<ReportBarChartData> columns = new ArrayList<ReportBarChartData>();
		for (int i = 0; i < allItemTypes.size() + 1; i++) {
			ReportBarChartData chartData = new ReportBarChartData();
			// The field prefix is spelled "filed" here. The filter below reads it back from column
			// 0, so both stay in step.
			chartData.setField("filed" + i);
			if (i == 0) {
				chartData.setTitle(Messages.getMessage("dte.report.estimate.dialog.schemaName"));
				chartData.setWidth("20%");
				chartData.setStyle("-left");
				columns.add(chartData);
			} else {
				int itemType = allItemTypes.get(i-1);
				chartData.setTitle(Globals.getItemTypeName(itemType, false));
				// A type with no summary gets a bar value of 0.
				chartData.setValue(itemTypeMap.get(itemType) == null ? 0L: itemTypeMap.get(itemType).getTotalCount());
				chartData.setWidth("10%");
				chartData.setStyle("-right");
				// Types past the schema range keep their values but are hidden. For example, with
				// 3 schema types, columns 1–3 show and columns 4 onward do not.
				if(i>schemaItems.size()) {
					chartData.setShow(false);
				}
				columns.add(chartData);
			}
		}
		module.setBarChartDatas(columns);
		
		List<ReportTableFilter> filters = new ArrayList<ReportTableFilter>();
		ReportTableFilter filter = new ReportTableFilter();
		// The only filter is bound to the schema-name column.
		filter.setField(columns.get(0).getField());
		filters.add(filter);
		
		module.setDetailTableFilters(filters);
		module.setBarChartTitle(Messages.getMessage("dte.tableinfo.schemaname.total"));
		return module;
	}


}
