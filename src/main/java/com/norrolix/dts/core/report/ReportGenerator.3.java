package com.norrolix.dts.core.report;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.BaseReportData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.estimate.EstimateSqlType;
import com.norrolix.dts.core.model.estimate.EstimateSummary;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.core.model.estimate.TableInfoSummary;
import com.norrolix.dts.core.mutithread.Producer;
import com.norrolix.dts.core.report.module.ReportBarChartAndTableModule;
import com.norrolix.dts.core.report.module.ReportBarChartData;
import com.norrolix.dts.core.report.module.ReportDetailData;
import com.norrolix.dts.core.report.module.ReportModule;
import com.norrolix.dts.core.report.module.ReportSqlInfoDetail;
import com.norrolix.dts.core.report.module.ReportTableColumn;
import com.norrolix.dts.core.report.module.ReportTableFilter;
import com.norrolix.dts.core.report.module.ReportTableInfoDetail;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that turn estimate summaries and transform task results into report modules,
 * meaning bar charts with detail tables, and into detail data. Nothing here keeps state between
 * calls.
 */
public class ReportGenerator {

    private static String SOURCE_COLUMN = Messages.getMessage("dts.page.executeSimplePage.remote.column.source");

    /**
     * Column order is fixed. Index i becomes field "field" + i. Only the first four entries get a
     * title. The agent column, when present, is appended as field7, right after these seven.
     */
    private static final String[] REPORT_TRANSFORM_DETAIL_COLUMN = { Messages.getMessage("resulttable.column.task"),
            Messages.getMessage("resulttable.column.status"),
            Messages.getMessage("dts.dialog.TransformReportDialog.tableCountTv.column3"),
            Messages.getMessage("resulttable.column.time"), "taskType", "errorReason", "objectName" };

    /**
     * Uses the first EstimateSummary whose object type is 1. Returns null if there is none or if
     * it yields no chart modules. In that case data is left untouched, because the table info
     * detail is only set after both checks pass.
     */
    public static ReportModule getTableInfoBarChartAndTableModules(PluginType pluginType, BaseReportData data,
            ReportDetailData detailData, BaseSummary[] summarys) {
        ReportTableInfoDetail tableInfoDetail = new ReportTableInfoDetail();
        EstimateSummary tableSummary = null;
        for (BaseLogData summary : summarys) {
            if (summary instanceof EstimateSummary && ((EstimateSummary) summary).getObjectType() == 1) {
                tableSummary = (EstimateSummary) summary;
                break;
            }
        }
        if (tableSummary == null) {
            return null;
        }
        List<ReportModule> subModules = doGetTableInfoBarChartAndTableModules(pluginType, tableSummary,
                tableInfoDetail);
        if (subModules == null || subModules.size() == 0) {
            return null;
        }
        ReportModule chartModule = new ReportModule("TableInfo");
        chartModule.setTitle(Messages.getMessage("dte.tableinfo.summary"));
        chartModule.setSubModuleList(subModules);
        // Detail rows and their columns are attached only when the detail data is non-empty.
        // Otherwise an empty detail object is still set on data.
        if (detailData.getTableInfoDatas() != null && detailData.getTableInfoDatas().size() > 0) {
            tableInfoDetail.setTableInfoDatas(detailData.getTableInfoDatas());
            tableInfoDetail.setTableInfoColumns(getEstimateReportTableInfoColumns());
        }
        data.setTableInfoDetail(tableInfoDetail);
        return chartModule;
    }

    /**
     * Same contract as the table info version, but it picks the first EstimateSummary whose key is
     * -2.
     */
    public static ReportModule getSqlInfoBarChartAndTableModules(PluginType pluginType, BaseReportData data,
            ReportDetailData detailData, BaseSummary[] summarys) {
        ReportSqlInfoDetail sqlInfoDetail = new ReportSqlInfoDetail();
        EstimateSummary sqlInfoSummary = null;
        for (BaseLogData summary : summarys) {
            if (summary instanceof EstimateSummary && ((EstimateSummary) summary).getKey() == -2) {
                sqlInfoSummary = (EstimateSummary) summary;
                break;
            }
        }
        if (sqlInfoSummary == null) {
            return null;
        }

        List<ReportModule> subModules = doGetSqlInfoBarChartAndTableModules(pluginType, sqlInfoSummary, sqlInfoDetail);
        if (subModules == null || subModules.size() == 0) {
            return null;
        }
        ReportModule chartModule = new ReportModule("SqlInfo");
        chartModule.setTitle(Messages.getMessage("dte.sqlinfo.summary"));
        chartModule.setSubModuleList(subModules);
        if (detailData.getSqlInfoDatas() != null && detailData.getSqlInfoDatas().size() > 0) {
            sqlInfoDetail.setSqlInfoDatas(detailData.getSqlInfoDatas());
            sqlInfoDetail.setSqlInfoColumns(getEstimateReportSqlInfoColumns());
        }
        data.setSqlInfoDetail(sqlInfoDetail);
        return chartModule;
    }

    /**
     * Builds a synthetic total entry from every schema's counts and puts it at index 0 of the
     * list. Each chart builder reads the total from index 0. Returns null for a null or empty
     * schema map, and the caller treats that as no section.
     */
    private static List<ReportModule> doGetTableInfoBarChartAndTableModules(PluginType pluginType,
            EstimateSummary tableSummary, ReportTableInfoDetail tableInfoDetail) {
        List<ReportModule> modules;
        Map<String, TableInfoSummary> summaryMap = tableSummary.getTableInfoSummaryMap();
        if (summaryMap == null || summaryMap.size() == 0) {
            return null;
        }
        TableInfoSummary totalTableInfoSummary = new TableInfoSummary();
        totalTableInfoSummary.setSchemaName(Messages.getMessage("dte.tableinfo.schemaname.total"));
        List<TableInfoSummary> tableInfoSummaryList = new ArrayList<TableInfoSummary>();
        int sourceDbType = tableSummary.getSourceDbType();
        for (Map.Entry<String, TableInfoSummary> entry : summaryMap.entrySet()) {
            TableInfoSummary tableInfoSummary = entry.getValue();
            // Feeds each category count of this schema into the total entry through
            // updateTableInfo.
            for (Map.Entry<Integer, Long> tableInfoEntry : tableInfoSummary.getTableInfoMap().entrySet()) {
                totalTableInfoSummary.updateTableInfo(tableInfoEntry.getKey(), tableInfoEntry.getValue());
            }
            tableInfoSummaryList.add(tableInfoSummary);
        }
        // The total is inserted only after the loop, so it is never fed into itself. It must stay
        // first because the chart builder reads get(0) as the total.
        tableInfoSummaryList.add(0, totalTableInfoSummary);

        modules = new ArrayList<>();
        // Module order follows the order of these flag checks. If no flag is set, the list is
        // empty and the caller returns null.
        if (tableSummary.isEstimateTableType()) {
            tableInfoDetail.setTableTypeList(getEstimateTableInfoCategoryNameList(100, sourceDbType));
            String yLabelName = Messages.getMessage("dte.report.dialog.page.tableCount");
            String title = Messages.getMessage("dte.report.dialog.page.tableType");
            String subTitle = Messages.getMessage("dte.report.dialog.page.tableType.detail");
            ReportBarChartAndTableModule module = getTableInfoBarChartAndTableModule(100, "TableType", yLabelName,
                    title, subTitle, tableInfoSummaryList, sourceDbType);
            modules.add(module);
        }
        if (tableSummary.isEstimateTableRowCount()) {
            tableInfoDetail.setTableRowCountList(getEstimateTableInfoCategoryNameList(101, sourceDbType));
            tableInfoDetail.setTableRowCountIdList(
                    Arrays.asList(EstimateTableInfoType.getCategoryList(101, sourceDbType)));
            String yLabelName = Messages.getMessage("dte.report.dialog.page.tableCount");
            String title = Messages.getMessage("dte.report.dialog.page.tableRowCount");
            String subTitle = Messages.getMessage("dte.report.dialog.page.tableRowCount.detail");
            ReportBarChartAndTableModule module = getTableInfoBarChartAndTableModule(101, "TableRowCount", yLabelName,
                    title, subTitle, tableInfoSummaryList, sourceDbType);
            modules.add(module);
        }
        if (tableSummary.isEstimateTableData()) {
            tableInfoDetail.setTableUsedList(getEstimateTableInfoCategoryNameList(102, sourceDbType));
            tableInfoDetail
                    .setTableUsedIdList(Arrays.asList(EstimateTableInfoType.getCategoryList(102, sourceDbType)));
            String yLabelName = Messages.getMessage("dte.report.dialog.page.tableCount");
            String title = Messages.getMessage("dte.report.dialog.page.tableData");
            String subTitle = Messages.getMessage("dte.report.dialog.page.tableData.detail");
            ReportBarChartAndTableModule module = getTableInfoBarChartAndTableModule(102, "TableUsed", yLabelName,
                    title, subTitle, tableInfoSummaryList, sourceDbType);
            modules.add(module);
        }
        if (tableSummary.isEstimateTableColumns()) {
            tableInfoDetail.setTableColumnList(getEstimateTableInfoCategoryNameList(103, sourceDbType));
            tableInfoDetail.setTableColumnIdList(
                    Arrays.asList(EstimateTableInfoType.getCategoryList(103, sourceDbType)));
            String yLabelName = Messages.getMessage("dte.report.dialog.page.tableCount");
            String title = Messages.getMessage("dte.report.dialog.page.tableColumns");
            String subTitle = Messages.getMessage("dte.report.dialog.page.tableColumns.detail");
            ReportBarChartAndTableModule module = getTableInfoBarChartAndTableModule(103, "TableColumn", yLabelName,
                    title, subTitle, tableInfoSummaryList, sourceDbType);
            modules.add(module);
        }
        // This flag adds two modules, the index chart and then the index count chart, in that
        // order.
        if (tableSummary.isEstimateTableIndex()) {
            tableInfoDetail.setTableIndexList(getEstimateTableInfoCategoryNameList(105, sourceDbType));
            tableInfoDetail.setTableIndexIdList(Arrays.asList(EstimateTableInfoType.getCategoryList(105, sourceDbType)));
            ReportBarChartAndTableModule indexModule = getTableInfoBarChartAndTableModule(104, "TableIndex",
                    Messages.getMessage("dte.report.dialog.page.indexCount"),
                    Messages.getMessage("dte.report.dialog.page.tableIndex"),
                    Messages.getMessage("dte.report.dialog.page.tableIndex.detail"), tableInfoSummaryList,
                    sourceDbType);
            ReportBarChartAndTableModule indexCountModule = getTableInfoBarChartAndTableModule(105, "TableIndexCount",
                    Messages.getMessage("dte.report.dialog.page.tableCount"),
                    Messages.getMessage("dte.report.dialog.page.tableIndexCount"),
                    Messages.getMessage("dte.report.dialog.page.tableIndexCount.detail"), tableInfoSummaryList,
                    sourceDbType);
            modules.add(indexModule);
            modules.add(indexCountModule);
        }
        // This flag also adds two modules, the constraint chart and then the constraint count
        // chart.
        if (tableSummary.isEstimateTableConstraint()) {
            tableInfoDetail.setTableConstraintList(getEstimateTableInfoCategoryNameList(107, sourceDbType));
            ReportBarChartAndTableModule constraintModule = getTableInfoBarChartAndTableModule(106, "TableConstraint",
                    Messages.getMessage("dte.report.dialog.page.constraintCount"),
                    Messages.getMessage("dte.report.dialog.page.tableConstraint"),
                    Messages.getMessage("dte.report.dialog.page.tableConstraint.detail"), tableInfoSummaryList,
                    sourceDbType);
            ReportBarChartAndTableModule constraintCountModule = getTableInfoBarChartAndTableModule(107,
                    "TableConstraintCount", Messages.getMessage("dte.report.dialog.page.tableCount"),
                    Messages.getMessage("dte.report.dialog.page.tableConstraintCount"),
                    Messages.getMessage("dte.report.dialog.page.tableConstraintCount.detail"), tableInfoSummaryList,
                    sourceDbType);
            modules.add(constraintModule);
            modules.add(constraintCountModule);
        }

        return modules;
    }

    /**
     * Returns null when the summary carries no SQL info. Otherwise it always returns four modules
     * in this order: length, statement, complex, spec.
     */
    private static List<ReportModule> doGetSqlInfoBarChartAndTableModules(PluginType pluginType,
            EstimateSummary sqlInfoSummary, ReportSqlInfoDetail sqlInfoDetail) {
        if (!sqlInfoSummary.isSqlInfo()) {
            return null;
        }
        int sourceDbType = sqlInfoSummary.getSourceDbType();
        String yLabelName = Messages.getMessage("dte.report.dialog.page.sqlCount");
        String title;
        String subTitle;
        ReportBarChartAndTableModule module;
        List<ReportModule> modules = new ArrayList<>();

        sqlInfoDetail.setLengthList(EstimateSqlType.getEstimateSqlInfoStrList(sourceDbType, EstimateSqlType.SQL_TYPE_LENGTH));
        title = Messages.getMessage("dte.report.dialog.page.sqlType.length");
        subTitle = Messages.getMessage("dte.report.dialog.page.sqlType.length.detail");
        module = getSqlInfoBarChartAndTableModule(EstimateSqlType.SQL_TYPE_LENGTH, "SqlLength", yLabelName,
                title, subTitle, sqlInfoSummary, sourceDbType);
        modules.add(module);

        sqlInfoDetail.setSqlTypeList(EstimateSqlType.getEstimateSqlInfoStrList(sourceDbType, EstimateSqlType.SQL_TYPE_STATEMENT));
        title = Messages.getMessage("dte.report.dialog.page.sqlType.statement");
        subTitle = Messages.getMessage("dte.report.dialog.page.sqlType.statement.detail");
        module = getSqlInfoBarChartAndTableModule(EstimateSqlType.SQL_TYPE_STATEMENT, "SqlType", yLabelName, title,
                subTitle, sqlInfoSummary, sourceDbType);
        modules.add(module);

        sqlInfoDetail.setComplexList(EstimateSqlType.getEstimateSqlInfoStrList(sourceDbType, EstimateSqlType.SQL_TYPE_COMPLEX));
        title = Messages.getMessage("dte.report.dialog.page.sqlType.complex");
        subTitle = Messages.getMessage("dte.report.dialog.page.sqlType.complex.detail");
        module = getSqlInfoBarChartAndTableModule(EstimateSqlType.SQL_TYPE_COMPLEX, "SqlComplex", yLabelName, title,
                subTitle, sqlInfoSummary, sourceDbType);
        modules.add(module);

        sqlInfoDetail.setSpecList(EstimateSqlType.getEstimateSqlInfoStrList(sourceDbType, EstimateSqlType.SQL_TYPE_SPEC));
        title = Messages.getMessage("dte.report.dialog.page.sqlType.spec");
        subTitle = Messages.getMessage("dte.report.dialog.page.sqlType.spec.detail");
        module = getSqlInfoBarChartAndTableModule(EstimateSqlType.SQL_TYPE_SPEC, "SqlSpec", yLabelName, title, subTitle,
                sqlInfoSummary, sourceDbType);
        modules.add(module);

        return modules;
    }

    /**
     * Each detail row is the schema name followed by one count per category, written as a string.
     * For example, 3 categories give rowLength 4: name, c1, c2, c3. The bar values come only from
     * the total entry at index 0, so the list must not be empty.
     */
    private static ReportBarChartAndTableModule getTableInfoBarChartAndTableModule(int tableInfoType, String id,
            String yLabelName, String title, String subTitle, List<TableInfoSummary> tableInfoSummaryList,
            int sourceDbType) {
        ReportBarChartAndTableModule module = new ReportBarChartAndTableModule(id);
        module.setId(id);
        module.setyLabelName(yLabelName);
        module.setTitle(title);
        module.setSubTitle(subTitle);

        // The same category list sets both the detail row layout and the chart columns, so the two
        // stay aligned by index.
        Integer[] categoryList = EstimateTableInfoType.getCategoryList(tableInfoType, sourceDbType);
        int rowLength = categoryList.length + 1;
        List<Object[]> datas = new ArrayList<Object[]>();
        for (TableInfoSummary tableInfoSummary : tableInfoSummaryList) {
            Object[] row = new Object[rowLength];
            int i = 0;
            row[i++] = tableInfoSummary.getSchemaName();
            for (int category : categoryList) {
                row[i++] = String.valueOf(tableInfoSummary.getStatusCount(category));
            }
            datas.add(row);
        }
        module.setDetailTableDatas(datas);

        // the first entry is the total over all schemas
        TableInfoSummary totalSummary = tableInfoSummaryList.get(0);
        List<ReportBarChartData> columns = new ArrayList<ReportBarChartData>();
        // i == 0 is the schema name column, 20% wide and left aligned. Each i >= 1 maps to
        // categoryList[i - 1]. With 3 categories the fields are filed0 to filed3.
        for (int i = 0; i < categoryList.length + 1; i++) {
            ReportBarChartData chartData = new ReportBarChartData();
            chartData.setField("filed" + i);
            if (i == 0) {
                chartData.setTitle(Messages.getMessage("dte.report.dialog.page.tableInfo.columnName"));
                chartData.setWidth("20%");
                chartData.setStyle("-left");
                columns.add(chartData);
            } else {
                int category = categoryList[i - 1];
                chartData.setTitle(Globals.getEstimateTableInfoName(category));
                chartData.setValue(totalSummary.getStatusCount(category));
                chartData.setWidth("10%");
                chartData.setStyle("-right");
                columns.add(chartData);
            }
        }
        module.setBarChartDatas(columns);
        List<ReportTableFilter> filters = new ArrayList<ReportTableFilter>();
        ReportTableFilter filter = new ReportTableFilter();
        // The only filter is bound to the schema name column, "filed0".
        filter.setField(columns.get(0).getField());
        filters.add(filter);
        module.setDetailTableFilters(filters);
        module.setBarChartTitle(Messages.getMessage("dte.tableinfo.schemaname.total"));
        return module;
    }


    /**
     * Produces a single detail row with one cell per SQL type and no leading name column, so
     * filed0 is the first type. Counts are stored as returned here, not turned into strings as in
     * the table info rows.
     */
    private static ReportBarChartAndTableModule getSqlInfoBarChartAndTableModule(EstimateSqlType sqlSummaryType,
            String id, String yLabelName, String title, String subTitle, EstimateSummary sqlInfoSummary, int sourceDbType) {
        ReportBarChartAndTableModule module = new ReportBarChartAndTableModule(id);
        module.setId(id);
        module.setyLabelName(yLabelName);
        module.setTitle(title);
        module.setSubTitle(subTitle);
        List<EstimateSqlType> sqlTypes = EstimateSqlType.getEstimateSqlInfoList(sourceDbType, sqlSummaryType);

        List<Object[]> datas = new ArrayList<Object[]>();
        // The row length equals the number of SQL types, so the row cells line up with the chart
        // columns by index.
        Object[] row = new Object[sqlTypes.size()];
        for (int i = 0; i < sqlTypes.size(); i++) {
            row[i] = sqlInfoSummary.getEstimateSqlTypeCount(sqlTypes.get(i));
        }
        datas.add(row);
        module.setDetailTableDatas(datas);

        List<ReportBarChartData> columns = new ArrayList<ReportBarChartData>();
        for (int i = 0; i < sqlTypes.size(); i++) {
            ReportBarChartData chartData = new ReportBarChartData();
            chartData.setField("filed" + i);
            chartData.setTitle(sqlTypes.get(i).getName());
            chartData.setValue(sqlInfoSummary.getEstimateSqlTypeCount(sqlTypes.get(i)));
            chartData.setWidth("10%");
            chartData.setStyle("-right");
            columns.add(chartData);
        }
        module.setBarChartDatas(columns);
        module.setBarChartTitle(sqlSummaryType.getName());
        return module;
    }

    /**
     * Each non-null filter takes the field of the column it filters: text gets field0, result gets
     * field1, type gets field4. A null filter is skipped. The source column is added, as the last
     * column, only when agentFilter is non-null.
     */
    private static List<ReportTableColumn> getTransformReportDetailColumns(ReportTableFilter typeFilter,
            ReportTableFilter resultFilter, ReportTableFilter agentFilter, ReportTableFilter textFilter) {
        List<ReportTableColumn> detailColumns = new ArrayList<ReportTableColumn>();
        ReportTableColumn detailColumn = null;

        for (int i = 0; i < REPORT_TRANSFORM_DETAIL_COLUMN.length; i++) {
            detailColumn = new ReportTableColumn();
            detailColumn.setField("field" + i);
            // Columns 4 to 6 get no title.
            if (i < 4) {
                detailColumn.setTitle(REPORT_TRANSFORM_DETAIL_COLUMN[i]);
            }
            switch (i) {
            case 0:
                detailColumn.setStyle("-left");
                detailColumn.setWidth("50%");
                if (textFilter != null) {
                    textFilter.setField(detailColumn.getField());
                }
                break;
            case 1:
                if (resultFilter != null) {
                    resultFilter.setField(detailColumn.getField());
                }
                detailColumn.setWidth("10%");
                // The result column is shown through the "transformFormatter" formatter.
                detailColumn.setFormatter("transformFormatter");
                break;
            case 2:
                detailColumn.setStyle("-right");
                detailColumn.setWidth("10%");
                break;
            case 3:
                detailColumn.setWidth("10%");
                break;
            case 4:
                if (typeFilter != null) {
                    typeFilter.setField(detailColumn.getField());
                }
                break;
            case 5:
            default:
                break;
            }
            detailColumns.add(detailColumn);
        }
        if (agentFilter != null) {
            detailColumn = new ReportTableColumn();
            detailColumn.setTitle(SOURCE_COLUMN);
            detailColumn.setField("field" + REPORT_TRANSFORM_DETAIL_COLUMN.length);
            detailColumn.setWidth("10%");
            detailColumns.add(detailColumn);
            agentFilter.setField(detailColumn.getField());
        }
        return detailColumns;
    }

    /**
     * Makes one pass over the produced tasks. It gathers error statistics, the tasks kept for the
     * time table, and the detail rows, all in the same callback. Detail rows are collected only
     * when showDetail is true. The time table is built no matter what showDetail is.
     */
    public static ReportDetailData getTransformReportDetailData(boolean showDetail, boolean withAgent,
            Producer<List<StorageTask>> producer) {
        ReportDetailData data = new ReportDetailData();
        List<Object[]> rows = new ArrayList<Object[]>();
        Map<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>();
        Map<Integer, String> errorCodeMessageMap = new HashMap<Integer, String>();
        Map<Integer, List<String>> errorExampleMap = new HashMap<Integer, List<String>>();
        // Codes 0 and -1 get their messages in advance, so they have a text even though they come
        // from no task.
        errorCodeMessageMap.put(0, Messages.getMessage("resulttable.tableitem.usercancele"));
        errorCodeMessageMap.put(-1, Messages.getMessage("dts.export.report.errreason.otherreason"));

        List<Long> timeList = new ArrayList<Long>();
        List<StorageTask> taskList = new ArrayList<StorageTask>();
        consumerTasks(producer, task -> {
            getErrorReason(errorCodeMap, errorCodeMessageMap, errorExampleMap, task);
            getMostTimeTask(timeList, taskList, task);
            if (showDetail) {
                rows.add(getTransformDetailDataRow(task, withAgent));
            }
            return true;
        });
        data.setDatas(rows);
        List<Object[]> topErrorCodeList = getTopErrorCodeList(errorCodeMap, errorCodeMessageMap, errorExampleMap);
        // When there are no top errors, hasError is false and errorDatas is left unset.
        if (topErrorCodeList == null || topErrorCodeList.size() == 0) {
            data.setHasError(false);
        } else {
            data.setHasError(true);
            data.setErrorDatas(topErrorCodeList);
        }

        // When no task was kept for timing, hasTaskTime is false and timeDatas is left unset.
        if (taskList == null || taskList.size() == 0) {
            data.setHasTaskTime(false);
        } else {
            data.setHasTaskTime(true);
            List<Object[]> timeDatas = new ArrayList<Object[]>();
            Object[] row = null;
            for (int i = 0; i < taskList.size(); i++) {
                row = getTransformDetailDataRow(taskList.get(i), withAgent);
                // A task whose row comes back null is left out of the time table.
                if (row != null) {
                    timeDatas.add(row);
                }
            }
            data.setTimeDatas(timeDatas);
        }
        return data;
    }
}
