package com.norrolix.dts.core.report;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.report.HtmlReport;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.TaskExecutorResult;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.ZipUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.data.reader.MultiTaskReader;
import com.norrolix.dts.core.data.reader.ObjectReader;
import com.norrolix.dts.core.function.ExFunction;
import com.norrolix.dts.core.log.DtsLog;
import com.norrolix.dts.core.log.TaskLogMsgFormater;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.BaseReportData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.TaskGroupStatus;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareDiffFilter;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.compare.CompareProp2;
import com.norrolix.dts.core.model.compare.ComparePropPair;
import com.norrolix.dts.core.model.compare.CompareRow;
import com.norrolix.dts.core.model.compare.CompareSummary;
import com.norrolix.dts.core.model.compare.CompareValueDetail;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigDesc;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimatePerformance;
import com.norrolix.dts.core.model.estimate.EstimateSqlType;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.model.estimate.EstimateSummary;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoFilter;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.core.model.estimate.ItemTypeSummary;
import com.norrolix.dts.core.model.estimate.TableInfo;
import com.norrolix.dts.core.model.estimate.TableInfoSummary;
import com.norrolix.dts.core.mutithread.Consumer;
import com.norrolix.dts.core.mutithread.Producer;
import com.norrolix.dts.core.report.module.ReportBarChartAndTableModule;
import com.norrolix.dts.core.report.module.ReportBarChartData;
import com.norrolix.dts.core.report.module.ReportBasicInfoModule;
import com.norrolix.dts.core.report.module.ReportCompareData;
import com.norrolix.dts.core.report.module.ReportCompareDetailData;
import com.norrolix.dts.core.report.module.ReportCompareProp;
import com.norrolix.dts.core.report.module.ReportComparePropsPair;
import com.norrolix.dts.core.report.module.ReportDetailData;
import com.norrolix.dts.core.report.module.ReportLineChartData;
import com.norrolix.dts.core.report.module.ReportLineChartModule;
import com.norrolix.dts.core.report.module.ReportModule;
import com.norrolix.dts.core.report.module.ReportPieChartData;
import com.norrolix.dts.core.report.module.ReportSqlInfoDetail;
import com.norrolix.dts.core.report.module.ReportSummaryAndDetailModule;
import com.norrolix.dts.core.report.module.ReportTabBoxTableModule;
import com.norrolix.dts.core.report.module.ReportTableColumn;
import com.norrolix.dts.core.report.module.ReportTableFilter;
import com.norrolix.dts.core.report.module.ReportTableInfoDetail;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.SqlGenerator;
import com.norrolix.dts.core.transformer.TransformerExecutor;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.core.transformer.compare.ComparePropBuilder;
import com.norrolix.dts.plugin.support.task.TaskType;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers that turn estimate summaries and transform task results into report modules,
 * meaning bar charts with detail tables, and into detail data. Nothing here keeps state between
 * calls.
 */
public class ReportGenerator
{
    public static final int ERROR_TIME_TOP_N       = 10;
    
    private static String SOURCE_COLUMN = Messages.getMessage("dts.page.executeSimplePage.remote.column.source");
    
    /**
     * Leading headers are localized through Messages when the class is loaded; the trailing
     * entries are fixed literal names.
     * <p>
     * Column order is fixed. Index i becomes field "field" + i. Only the first four entries get a
     * title. The agent column, when present, is appended as field7, right after these seven.
     */
    //基表传输任务详细表头
    private static final String[] REPORT_TRANSFORM_DETAIL_COLUMN = {Messages.getMessage("resulttable.column.task"),
            Messages.getMessage("resulttable.column.status"),
            Messages.getMessage("dts.dialog.TransformReportDialog.tableCountTv.column3"),
            Messages.getMessage("resulttable.column.time"), "taskType", "errorReason", "objectName" };
    
    private static final String[] REPORT_COMPARE_DETAIL_COLUMN = {Messages.getMessage("dts.compare.report.column.objType"),
            Messages.getMessage("dts.compare.report.column.source"),
            Messages.getMessage("dts.compare.report.column.compare"),
            Messages.getMessage("dts.compare.report.column.dest"), Messages.getMessage("resulttable.column.time"),
            "diffType", "diffCount", "rowCount", "definitionDiff", "dataDiff" };
    
    private static final String[] REPORT_ESTIMATE_DETAIL_OBJECT_COLUMN = {Messages.getMessage("dts.estimate.summary_detail.col.name"),
            Messages.getMessage("dts.estimate.summary_detail.col.type"),
            Messages.getMessage("dts.estimate.summary_detail.col.result"),
            Messages.getMessage("resulttable.column.time"), "rowCount", "used", "columnInfo", "countInfo", "sourceSql",
            "destSql", "sourceException", "destException", "sourceLine", "sourceCol", "sourceText", "destLine",
            "destSql", "destText" };
    
    private static final String[] REPORT_ESTIMATE_DETAIL_SQL_COLUMN = {Messages.getMessage("dts.estimate.summary_detail.col.name"),
            Messages.getMessage("dts.estimate.summary_detail.col.type"),
            Messages.getMessage("dts.estimate.summary_detail.col.result"),
            Messages.getMessage("resulttable.column.time"), "sourceSql", "destSql", "sourceException", "destException",
            "source", "bigSql", "sqlType", "host", "complex", "spec", "sourceLine", "sourceCol", "sourceText",
            "destLine", "destSql", "destText" };
    
    private static final String[] REPORT_ESTIMATE_DETAIL_CODE_COLUMN = {Messages.getMessage("dts.estimate.summary_detail.col.name"),
            Messages.getMessage("dts.estimate.summary_detail.col.type"),
            Messages.getMessage("dts.estimate.summary_detail.col.result"),
            Messages.getMessage("resulttable.column.time"), "source", "code" };
    
    private static final String[] REPORT_ESTIMATE_DETAIL_TABLEINFO_COLUMN = {Messages.getMessage("dte.tableinfo.detail.dialog.column1"),
            Messages.getMessage("dte.tableinfo.detail.dialog.column2"),
            Messages.getMessage("dte.tableinfo.detail.dialog.column3"),
            Messages.getMessage("dte.tableinfo.detail.dialog.column4"),
            Messages.getMessage("dte.tableinfo.detail.dialog.column5"),
            Messages.getMessage("dte.tableinfo.detail.dialog.column6"),
            Messages.getMessage("dte.tableinfo.detail.dialog.column7"),
            Messages.getMessage("dte.tableinfo.detail.dialog.column8"), "isLob", "isValid", "isLong" };
    
    private static final String[] REPORT_ESTIMATE_DETAIL_SQLINFO_COLUMN = {Messages.getMessage("dte.sqlinfo.detail.dialog.column1"),
            Messages.getMessage("dte.sqlinfo.detail.dialog.column2"),
            Messages.getMessage("dte.sqlinfo.detail.dialog.column3"),
            Messages.getMessage("dte.sqlinfo.detail.dialog.column4"),
            Messages.getMessage("dte.sqlinfo.detail.dialog.column5"),
            Messages.getMessage("dte.sqlinfo.detail.dialog.column6"), "fullSql" };
    
    /**
     * The first entry is the label for showing all results; the rest are labels for single
     * results.
     * <p>
     * The labels are looked up once, when the class is initialised. They serve as the result
     * filter options for transform reports, with the "all" entry first.
     */
    private static final String[] REPORT_TRANSFORM_RESULT_LIST = {Messages.getMessage("dts.page.executePage.filter.type.all"),
            Messages.getMessage("resulttable.tableitem.finished"), Messages.getMessage("resulttable.tableitem.failed"),
            Messages.getMessage("resulttable.tableitem.canceled") };
    
    private static final String[] REPORT_ESTIMATE_RESULT_LIST = {Messages.getMessage("dte.dialog.EstimateReportDialog.object.status"),
            Messages.getMessage("estimate.task.result.totalcompatible"),
            Messages.getMessage("estimate.task.result.transformcompatible"),
            Messages.getMessage("estimate.task.result.incompatible"),
            Messages.getMessage("estimate.task.result.unknow") };
    
    private static final String[] REPORT_COMPARE_RESULT_LIST = {Messages.getMessage("dts.compare.result.all"),
            Messages.getMessage("dts.compare.diff.type.same"), Messages.getMessage("dts.compare.diff.type.diff"),
            Messages.getMessage("dts.dialog.CompareResultDialog.table.obj.onlySource"),
            Messages.getMessage("dts.dialog.CompareResultDialog.table.obj.onlyDest"),
            Messages.getMessage("dts.compare.diff.type.unknown") };
    
    
    public static List<BaseLogData> getSummarys(PluginType pluginType, Paths paths) {
        List<BaseLogData> summaryList = new ArrayList<>();
        try {
            // Any Throwable while reading leaves the empty list, so callers never see a read
            // failure.
            summaryList = ObjectReader.getDatas(paths.getSummaryPath(), null, false);
        } catch (Throwable e) {
            // ignore
        }
        return summaryList;
    }
    
    
    /**
     * Tasks are grouped by result code; the order inside a group follows the input, but the order
     * of the groups is not kept.
     */
    public static Map<Integer, List<StorageTask>> getDetailMapByResult(List<StorageTask> detailItems) {
        Map<Integer, List<StorageTask>> map = new HashMap<Integer, List<StorageTask>>();
        for (StorageTask item : detailItems) {
            if (map.get(item.getResult()) == null) {
                map.put(item.getResult(), new ArrayList<StorageTask>());
            }
            map.get(item.getResult()).add(item);
        }
        return map;
    }
    
    
    /**
     * Every task must have a non-null item, since its type is the key.
     */
    public static Map<Integer, List<StorageTask>> getDetailMapByKey(List<StorageTask> detailItems) {
        Map<Integer, List<StorageTask>> map = new HashMap<Integer, List<StorageTask>>();
        for (StorageTask item : detailItems) {
            if (map.get(item.getItem().getItemType()) == null) {
                map.put(item.getItem().getItemType(), new ArrayList<StorageTask>());
            }
            map.get(item.getItem().getItemType()).add(item);
        }
        return map;
    }
    
    
    public static void doSaveObject(FileOutputStream out, List<StorageTask> tasks, List<String> exportedList) throws Throwable {
        if (tasks.size() == 0) {
            return;
        }
        StringBuffer str = new StringBuffer();
        for (StorageTask task : tasks) {
            if (task.getItem() == null) {
                continue;
            }
            // Estimate items are changed in place so that the destination columns repeat the
            // source schema and object; this runs before the line is built and stays on the item
            // afterwards.
            if (task.getItem() instanceof EstimateItem) {
                // 评估导出对象清单是导出源对象
                task.getItem().setDestSchema(task.getItem().getSourceSchema());
                task.getItem().setDestObject(task.getItem().getSourceObject());
            }
            String line = buildExportObjectLine(task.getItem());
            // With a non-null list, a line already written is skipped, and the same list is passed
            // in for every batch, so duplicates are dropped across batches as well; null turns
            // de-duplication off.
            if (exportedList != null && exportedList.contains(line)) {
                // 跳过已导出的重复行
                continue;
            } else if (exportedList != null) {
                exportedList.add(line);
            }
            str.append(line);
            str.append(StringUtil.LINE_SEPARATOR);
        }
        // The whole batch is written as one UTF-8 block and flushed before returning.
        out.write(str.toString().getBytes("UTF-8"));
        out.flush();
    }
    
    
    /**
     * 构建导出对象清单中的一行
     * 
     * @param item
     * @return
     */
    public static String buildExportObjectLine(BaseItem item) {
        // An item with neither source nor destination object yields an empty line unless its type
        // is 3; with de-duplication on, only the first such empty line is written.
        if (item.getSourceObject() == null && item.getDestObject() == null && item.getItemType() != ItemType.SCHEMA) {
            return "";
        }
        StringBuffer str = new StringBuffer();
        // Every line has five fields: source schema, source object, destination schema,
        // destination object and type name. A missing value leaves its field empty but keeps the
        // separator, so a source-only item gives "S","T",,, followed by the type name.
        String textQuote = "\"";
        String columnSeparator = ",";
        // 源库 schema名称
        if (item.getSourceSchema() != null) {
            str.append(textQuote).append(SQLUtil.processQuoteOfName(item.getSourceSchema(), textQuote)).append(textQuote);
        } else {
            str.append("");
        }
        // 源 对象名称
        if (item.getSourceObject() != null) {
            str.append(columnSeparator);
            str.append(textQuote).append(SQLUtil.processQuoteOfName(item.getSourceObjectName(), textQuote)).append(textQuote);
        } else {
            str.append(columnSeparator);
            str.append("");
        }
        // 目标库 schema
        if (item.getDestSchema() != null) {
            str.append(columnSeparator);
            str.append(textQuote).append(SQLUtil.processQuoteOfName(item.getDestSchema(), textQuote)).append(textQuote);
        } else {
            str.append(columnSeparator);
            str.append("");
        }
        // 目标 对象名称
        if (item.getDestObject() != null) {
            str.append(columnSeparator);
            str.append(textQuote).append(SQLUtil.processQuoteOfName(item.getDestObjectName(), textQuote)).append(textQuote);
        } else {
            str.append(columnSeparator);
            str.append("");
        }
        // 对象类型
        str.append(columnSeparator);
        // Type 0 is named as type 1.
        str.append(Globals.getItemTypeName(item.getItemType() == ItemType.QUERY ? ItemType.TABLE : item.getItemType(), true));
        return str.toString();
    }
    
    
    /* ----------------- 公用方法 ----------------- */
    public static EstimateDbConfigParam[] getEstimateDbConfig(Paths paths) {
        EstimateDbConfigParam sourceDbConfig = null;
        EstimateDbConfigParam destDbConfig = null;
        try {
            // Any failure, including a summary that is not an EstimateSummary, is swallowed and
            // leaves both entries null.
            EstimateSummary totalSummary = (EstimateSummary) BaseSummary.getTotalSummary(getSummarys(paths.getType(), paths).toArray(new BaseSummary[] {}));
            if (totalSummary != null) {
                sourceDbConfig = totalSummary.getSourceDbConfigParam();
                destDbConfig = totalSummary.getDestDbConfigParam();
            }
        } catch (Exception e) {
            // ignore
        }
        // The array always has two entries, source first and destination second, and either may be
        // null.
        return new EstimateDbConfigParam[] {sourceDbConfig, destDbConfig };
    }
    
    
    @Deprecated
    public static void exportEstimateResult(IPluginer pluginer, Paths paths, String fileName, TaskFilter filter) throws Exception {
        // The zip is deleted first, then the EstimateSQL working directory is filled, zipped into
        // fileName and removed.
        File srcFile = new File(paths.getBaseDir() + SystemUtil.FILE_SEPARATOR + "EstimateSQL");
        FileUtil.delete(fileName);
        // source存放源SQL，dest按兼容性存放目标SQL语句
        File sourceSqlDir = new File(srcFile, "source");
        sourceSqlDir.mkdirs();
        File destSqlDir = new File(srcFile, "dest");
        destSqlDir.mkdirs();
        MultiTaskReader taskReader = new MultiTaskReader(paths);
        // An exception while saving a batch is not thrown; it is reported to the reader by
        // returning false.
        taskReader.traverseDatas(filter, tasks -> {
            // 导出评估结果
            try {
                doSaveEstimateResult(sourceSqlDir, destSqlDir, tasks);
            } catch (Exception e) {
                return false;
            }
            return true;
        });
        ZipUtil.zip(srcFile.getAbsolutePath(), fileName);
        FileUtil.delete(srcFile);
    }
    
    
    public static void doSaveEstimateResult(File sourceSqlDir, File destSqlDir, List<StorageTask> storageTasks) throws IOException {
        if (null == storageTasks || storageTasks.size() == 0) {
            return;
        }
        for (StorageTask task : storageTasks) {
            // source下面的存放的实际源SQL
            if (null == task.getItem()) {
                continue;
            }
            String itemFileName = Globals.getItemTypeName(task.getItem().getItemType(), false);
            File sourceSqlFile = new File(sourceSqlDir, itemFileName + ".sql");
            if (!sourceSqlFile.exists()) {
                sourceSqlFile.createNewFile();
            }
            String tip = "/*" + itemFileName + "*/" + StringUtil.LINE_SEPARATOR;
            // Every item must be an EstimateItem. The per-type source file is created before the
            // statistic is checked, so a type whose items have no statistic still leaves an empty
            // file.
            EstimateStatistic es = ((EstimateItem) task.getItem()).getEstimateStatistic();
            if (es == null) {
                continue;
            }
            FileUtil.writeTextAppend(sourceSqlFile, tip + es.getSourceSql() + StringUtil.LINE_SEPARATOR, "UTF-8");
            // dest下面的存放的是根据兼容性存放目标SQL，没有则源SQL
            String dir = getCompatiableDirName(es.getEstimateResult());
            File statusSqlDir = new File(destSqlDir, dir);
            if (!statusSqlDir.exists()) {
                statusSqlDir.mkdirs();
            }
            File destSqlFile = new File(statusSqlDir, itemFileName + ".sql");
            if (!destSqlFile.exists()) {
                destSqlFile.createNewFile();
            }
            // When the destination SQL is empty, the source SQL is written in its place, so each
            // compatibility directory holds one statement per item.
            FileUtil.writeTextAppend(destSqlFile, tip + (StringUtil.isNotEmpty(es.getDestSql()) ? es.getDestSql() : es.getSourceSql()) + StringUtil.LINE_SEPARATOR,
                    "UTF-8");
        }
    }
    
    
    private static String getCompatiableDirName(int estimateResult) {
        switch (estimateResult) {
            case 0:
                return Messages.getMessage("estimate.task.result.unknow");
            case 1:
                return Messages.getMessage("estimate.task.result.totalcompatible");
            case 2:
                return Messages.getMessage("estimate.task.result.transformcompatible");
            case 3:
                return Messages.getMessage("estimate.task.result.incompatible");
            default:
                return null;
        }
    }
    
    
    @Deprecated
    public static void exportObject(IPluginer pluginer, PluginType pluginType, Paths paths, String fileName, TaskFilter filter) throws Exception {
        // The output file is overwritten, not appended, and it is closed in the finally block even
        // when traversal fails.
        FileOutputStream out = new FileOutputStream(fileName);
        // One list is shared by all batches so that duplicate lines are skipped across the whole
        // export.
        List<String> exportedList = new ArrayList<String>();
        try {
            MultiTaskReader taskReader = new MultiTaskReader(paths);
            taskReader.traverseDatas(filter, tasks -> {
                // 导出对象
                try {
                    doSaveObject(out, tasks, exportedList);
                } catch (Throwable e) {
                    return false;
                }
                return true;
            });
        } finally {
            MiscUtil.close(out);
            if (exportedList != null) {
                exportedList.clear();
            }
        }
    }
    
    
    /**
     * ReportBasicInfoModule
     */
    public static ReportModule getReportBasicInfoModule(PluginType pluginType, boolean showDetail, boolean forceCn, long endTime, String[] dbInfo,
            BaseSummary[] summarys, EstimateDbConfigParam[] params, BaseReportData data)
    {
        ReportBasicInfoModule module = new ReportBasicInfoModule("BasicInfo");
        module.setTitle(Messages.getMessage("dts.report.module.basicInfo.title"));
        LinkedHashMap<String, String> infos = new LinkedHashMap<String, String>();
        // An estimate report takes its rows from params[0] alone (none when only SQL files or code
        // were estimated); other types need dbInfo with at least two entries, and a null entry is
        // shown as an empty string.
        if (pluginType == PluginType.ESTIMATE) {
            Map<String, String> showInfos = params[0] == null ? new LinkedHashMap<String, String>()
                    : Globals.getShowDatabaseInfo(params[0]);
            for (Map.Entry<String, String> showInfo : showInfos.entrySet()) {
                infos.put(showInfo.getKey(), showInfo.getValue());
            }
        } else {
            infos.put(Messages.getMessage("dts.report.module.basicInfo.sourceDb"), dbInfo[0] == null ? "" : dbInfo[0]);
            if (StringUtil.isNotEmpty(dbInfo[1]) || pluginType != PluginType.ESTIMATE) {
                infos.put(Messages.getMessage("dts.report.module.basicInfo.destDb"), dbInfo[1] == null ? "" : dbInfo[1]);
            }
        }
        
        BaseSummary totalSummary = null;
        if (summarys != null) {
            totalSummary = BaseSummary.getTotalSummary(summarys);
            if (totalSummary != null) {
                String key = Messages.getMessage("dts.report.module.basicInfo.result");
                // The summary must be a TaskGroupStatus for TRANSFORM and a CompareSummary for
                // COMPARE; an estimate report adds no result row.
                if (pluginType == PluginType.TRANSFORM) {
                    TaskGroupStatus taskGroupStatus = (TaskGroupStatus) totalSummary;
                    infos.put(key, Messages.getMessage("dts.report.module.basicInfo.result.transform", new Object[] {Long.valueOf(taskGroupStatus.getTotal()),
                            Long.valueOf(taskGroupStatus.getSuccess()), Long.valueOf(taskGroupStatus.getFail()), Long.valueOf(taskGroupStatus.getCancel()) }));
                } else if (pluginType == PluginType.COMPARE) {
                    CompareSummary compareSummary = (CompareSummary) totalSummary;
                    infos.put(key, Messages.getMessage("dts.report.module.basicInfo.result.compare", new Object[] {compareSummary.getRatio(),
                            Long.valueOf(compareSummary.getSourceTotal()), Long.valueOf(compareSummary.getDestTotal()), Long.valueOf(compareSummary.getSame()),
                            Long.valueOf(compareSummary.getDiff()), Long.valueOf(compareSummary.getOnlySource()), Long.valueOf(compareSummary.getOnlyDest()),
                            Long.valueOf(compareSummary.getSourceUnknown()), Long.valueOf(compareSummary.getDestUnknown()) }));
                }
            }
            
            // 起始时间和结束时间
            DtsTaskExecutorResult result = totalSummary == null ? null : totalSummary.getResult();
            if (result != null) {
                StringBuilder timeDesc = new StringBuilder();
                if (result.getStartTimeMillis() > 0) {
                    timeDesc.append(Messages.getMessage("dts.report.module.basicInfo.startTime")).append(":").append(DateUtil.getDateTime(new Date(result.getStartTimeMillis())));
                }
                // An end time recorded in the summary takes precedence over the endTime argument.
                // The duration is shown only when both times are positive, e.g. start 1000 and end
                // 61000 pass 60000 ms to getTimeStr.
                endTime = result.getEndTimeMillis() > 0 ? result.getEndTimeMillis() : endTime;
                if (endTime > 0) {
                    timeDesc.append(" ").append(Messages.getMessage("dts.report.module.basicInfo.endTime")).append(":").append(DateUtil.getDateTime(new Date(endTime)));
                }
                if (result.getStartTimeMillis() > 0 && endTime > 0) {
                    timeDesc.append(" ").append(Messages.getMessage("dts.report.module.basicInfo.time")).append(":").append(TransformerExecutor.getTimeStr(endTime - result.getStartTimeMillis()));
                }
                // When the summary carries a result, data must be non-null.
                data.setTimeDesc(timeDesc.toString());
            }
        }
        List<EstimateDbConfigDesc> descs = new ArrayList<EstimateDbConfigDesc>();
        // The LinkedHashMap keeps insertion order, so rows appear in the order they were added.
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            EstimateDbConfigDesc desc = new EstimateDbConfigDesc();
            desc.setTitle(entry.getKey());
            desc.setDesc(entry.getValue());
            descs.add(desc);
        }
        module.setInfos(descs);
        return module;
    }
    
    
    public static ReportModule getEstimateDestDbModule(PluginType pluginType, boolean showDetail, boolean forceCn, long endTime, String[] dbInfo,
            BaseSummary[] summarys, EstimateDbConfigParam[] params)
    {
        ReportBasicInfoModule destModule = new ReportBasicInfoModule("DestDbInfo");
        // params needs two entries; a null params[1] selects the configuration title instead of
        // the database title.
        if (params[1] == null) {
            destModule.setTitle(Messages.getMessage("dte.report.title.dest.config")); // 目标库配置信息
        } else {
            destModule.setTitle(Messages.getMessage("dte.report.title.dest.database")); // 目标库
        }
        // Stays -1 when summarys is empty, null, or its first entry is not an EstimateSummary.
        int sourceDbType = -1;
        try {
            sourceDbType = ((EstimateSummary) summarys[0]).getSourceDbType();
        } catch (Exception e) {
            // ignore
        }
        List<EstimateDbConfigDesc> descs = Globals.getDatabaseInfoAdvise(params[0], params[1], sourceDbType);
        destModule.setInfos(descs);
        return destModule;
    }
    
    
    /**
     * A plugin type other than these three leaves the message key empty.
     */
    private static String getSummaryPieChartTitle(PluginType pluginType, BaseSummary totalSummary) {
        String pieCharTitleMessage = "";
        if (pluginType == PluginType.TRANSFORM) {
            pieCharTitleMessage = "dts.report.module.basicInfo.tran.result_pie_title";
        }
        if (pluginType == PluginType.ESTIMATE) {
            pieCharTitleMessage = "dts.report.module.basicInfo.esti.result_pie_title";
        }
        if (pluginType == PluginType.COMPARE) {
            pieCharTitleMessage = "dts.report.module.basicInfo.comp.result_pie_title";
        }
        
        // The ratio is rounded half-up to two decimals through BigDecimal, e.g. 12.3456 becomes
        // 12.35, and is then printed as a Double, so a null summary yields "0.0%" and 12.5 yields
        // "12.5%", not padded to two places.
        Double result = totalSummary == null ? 0.00d : new BigDecimal(totalSummary.getRatio().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return Messages.getMessage(pieCharTitleMessage, new Object[] {result + "%" });
    }


	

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
			if ((itemType == ItemType.SQL && objectSummaryList.size() < 3)||(itemType == ItemType.CODE)) {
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
				&& ((itemType == ItemType.SQL && tableSummarys.size()==1)
						|| itemType == ItemType.CODE)) {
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
				if (itemType == ItemType.SQL || itemType == ItemType.CODE) {
					column.setWidth("12%");
				}
				if (i == 4 || i == 6) {
					column.setWidth("18%");
				}
				if (i == 3) {
					if (itemType == ItemType.SQL || itemType == ItemType.CODE) {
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
					&& ((itemType == ItemType.SQL && tableSummarys.size()==1)
							|| itemType == ItemType.CODE)) {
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
				|| !((itemType == ItemType.SQL &&datas.size()==1) 
					|| (itemType == ItemType.CODE))) {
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
			if (itemType == ItemType.SQL) {
				module.setDetailTableDatas(detailData.getSqlDatas());
			} else if (itemType == ItemType.CODE) {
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
			if(summary.getKey() == ItemType.SQL) {
				allItemTypes.add(ItemType.SQL);
			}
			if(summary.getKey() == ItemType.SLOW_SQL) {
				allItemTypes.add(ItemType.SLOW_SQL);
			}
			if(summary.getKey() == ItemType.CODE) {
				allItemTypes.add(ItemType.CODE);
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
            if (summary instanceof EstimateSummary && ((EstimateSummary) summary).getObjectType() == ItemType.TABLE) {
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
				if (task.getTaskType() == TaskType.COPY_DATA) {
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
			if (task != null && task.getTaskType() != TaskType.ANALYZE_TABLE)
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
						if (task.getItem().getItemType() == ItemType.TABLE) { //确定为表对象比较类型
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
					// gives [8, 0, 8]. A table on one side only has no row counts to compare.
					boolean bothTables = task.getItem().getSourceTable() != null && task.getItem().getDestTable() != null;
					if(task.getTaskType() == TaskType.COMPARE_TABLE && bothTables
						&& task.getItem().getSourceTable().getRowCount() == 0
							&& task.getItem().getDestTable().getRowCount() > 0) {
						long total = task.getItem().getDestTable().getRowCount();
						diffCount.add(total);
						diffCount.add(0L);
						diffCount.add(total);
					}else if(task.getTaskType() == TaskType.COMPARE_TABLE && bothTables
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
			if (row.getComparatorResult() == CompareRow.COMPARATOR_RESULT_EQUAL)
				data.setStatus(escape(Messages.getMessage("dts.compare.result.same")));
			else if (row.getComparatorResult() == CompareRow.COMPARATOR_RESULT_NOTEQUAL)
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
		if (source.getType() == CompareProp2.TYPE_OBJECT) {
			List<ReportCompareProp> props = new ArrayList<ReportCompareProp>();
			CompareProp2[] propArr = ((CompareProp2[]) source.getValue());
			if (propArr != null) {
				for (int i = 0; i < propArr.length; i++) {
					props.add(toReportCompareProp(propArr[i]));
				}
			}
			prop.setValue(props);
		} else if (source.getType() == CompareProp2.TYPE_STRING) {
			prop.setValue((source.getValue() == null ? "null" : escape((String) source.getValue())));
		} else {
			prop.setValue(source.getValue());
		}
		return prop;
	}


	
	/**
	 * Field names are "field" plus the column index, so they must line up with the row array
	 * positions built by getEstimateDetailDataRow. Only the first four columns get a title, and a
	 * filter is bound to whichever field it should filter on.
	 */
	private static List<ReportTableColumn> getEstimateReportDetailColumns(int itemType, ReportTableFilter typeFilter,
			ReportTableFilter resultFilter, ReportTableFilter agentFilter, ReportTableFilter textFilter) {
		String[] detailColumnNames = REPORT_ESTIMATE_DETAIL_OBJECT_COLUMN;
		if (itemType == ItemType.SQL)
			detailColumnNames = REPORT_ESTIMATE_DETAIL_SQL_COLUMN;
		if (itemType == ItemType.CODE)
			detailColumnNames = REPORT_ESTIMATE_DETAIL_CODE_COLUMN;
		// Item type NONE uses the same layout as SQL.
		if (itemType == ItemType.NONE)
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
				if (itemType != ItemType.SQL) {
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
				if (itemType == ItemType.SQL &&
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
			if (task != null && task.getTaskType() != TaskType.ANALYZE_TABLE)
				getMostTimeTask(timeList, taskList, task); 
			if (task.getTaskType() == TaskType.ESTIMATE_SQL) {
				data.setHasSql(true);
			} else if (task.getTaskType() == TaskType.ESTIMATE_CODE) {
				data.setHasCode(true);
			} else if (task.getTaskType() != TaskType.ANALYZE_TABLE) {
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
				if (task.getItem().getItemType() != ItemType.SQL && task.getItem().getItemType() != ItemType.SLOW_SQL) {
					if (task.getItem().getItemType() == ItemType.CODE) {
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
		if (item.getItemType() == ItemType.SQL || item.getItemType() == ItemType.SLOW_SQL) {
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
		} else if (item.getItemType() == ItemType.CODE) {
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
					if (StringUtil.isNotEmpty(item.getSourceSchema()) && item.getItemType() != ItemType.SCHEMA) {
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
					if (item.getItemType() == ItemType.TABLE && item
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
					if (item.getItemType() == ItemType.TABLE && item
							.getSourceTable().getRowCount() >= 0L)
						row[i] = String.valueOf(item.getSourceTable().getRowCount()); 
					break;
				
				case 5:
					row[i] = "";
					// A negative used size leaves the cell blank, and otherwise its string form is
					// shown.
					if (item.getItemType() == ItemType.TABLE && item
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
					if(detail.getItem().getItemType() == ItemType.TABLE) {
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
					if (item.getItemType() != ItemType.SCHEMA) {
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
			case 3:
				return BaseExecutor.getTimeStr(detail.getTotalTime());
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
				if (detail.getTaskType() == TaskType.COPY_DATA) {
					return detail.getCopyRows();
				}
				return "";
			case 5:
				// Status indexes that map to none of the five listed statuses show as blank.
				TaskStatus taskStatus = TaskStatus.newByIndex(detail.getTaskStatus());
				switch (taskStatus) {
				case WAITING:
					return Messages.getMessage("resulttable.tableitem.waittoexecute");
				case RUNNING:
					return Messages.getMessage("resulttable.tableitem.executing");
				case ERROR:
					return Messages.getMessage("resulttable.tableitem.failed");
				case CANCELED:
					return Messages.getMessage("resulttable.tableitem.canceled");
				case FINISHED:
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


    
    public static void saveReportSummary(PluginType pluginType, ExcelWriter writer, Object workBook, AtomicInteger index, String[] summary, BaseSummary[] datas) {
        Object sheet = writer.createSheet(workBook, Messages.getMessage("dts.dialog.BaseReportDialog.page.report", new Object[]{Globals.getPluginTypeName(pluginType)}), index.get());
        writer.setColumnWidth(sheet, 0, 140 * 64);
        int row = 0;
        Object cellStyle = writer.getCellFormat(workBook, null, -1, false, -1);
        writer.setCellAlignment(cellStyle, 0);
        writer.setCellValue(sheet, row, 0, Messages.getMessage("dts.dialog.TransformReportDialog.page.report.label.source") + (summary[0] == null ? "" : summary[0]), null);
        writer.mergeCells(sheet, row, 0, row, 6);
        row++;
        writer.setCellValue(sheet, row, 0, Messages.getMessage("dts.dialog.TransformReportDialog.page.report.label.dest") + (summary[1] == null ? "" : summary[1]), null);
        writer.mergeCells(sheet, row, 0, row, 6);
        row++;
        row++;
        row++;
        String[] columns = getSummaryColumns(pluginType, false);
        for (int j = 0; j < columns.length; j++) {
            writer.setCellValue(sheet, row, j, columns[j], null);
        }
        row++;
        for (BaseLogData item : datas) {
            for (int i = 0; i < columns.length; i++) {
                Object column = getSummaryColumnText(pluginType, item, i);
                writer.setCellValue(sheet, row, i, column == null ? "" : column.toString(), null);
            }
            row++;
        }
        
    }
    
    public static void saveReportDetail(PluginType pluginType, ExcelWriter writer, Object wb, AtomicInteger index, Producer<List<StorageTask>> producer) {
        List<Object> srlist = new ArrayList<Object>();
        Object sr = writer.createSheet(wb, Messages.getMessage("dts.dialog.BaseReportDialog.page.detail", new Object[]{Globals.getPluginTypeName(pluginType)}), index.get());
        srlist.add(sr);
        writer.setColumnWidth(sr, 1, 140 * 64);
        AtomicInteger row = new AtomicInteger(0);
        int rmock = 0;
        String[] columns = getSummaryDetailColumns(pluginType, false);
        for (int i = 0; i < columns.length; i++) {
            writer.setCellValue(sr, row.get(), i, columns[i], null);
        }
        row.getAndAdd(1);
        AtomicInteger cnt = new AtomicInteger(1);
        consumerTasks(producer, task -> {
            Object s = srlist.get(0);
            
            if (pluginType != PluginType.TRANSFORM && task.getTaskType() == TaskType.ANALYZE_TABLE) {
                return true;
            }else if(pluginType != PluginType.TRANSFORM && (task.getItem() == null || pluginType == PluginType.ESTIMATE
            		&& ((EstimateItem) task.getItem()).getEstimateStatistic() == null)) {
            	// A task that compared or estimated no object (reading the file, the database
            	// settings) has no row, as in the HTML report.
            	return true;
            }

            for (int i = 0; i < columns.length; i++) {
                Object column = getSummaryDetailColumnText(pluginType, task, i);
                writer.setCellValue(s, row.get(), i, column == null ? "" : column.toString(), null);
            }
            row.getAndAdd(1);
            // start a new sheet before the row limit of the sheet is reached
            if (row.get() >= 65535) {
                index.addAndGet(1);
                Object tmpSr = writer.createSheet(wb, Messages.getMessage("dts.dialog.TransformReportDialog.page.detail") + "_" + cnt.getAndAdd(1), index.get());
                srlist.clear();
                srlist.add(tmpSr);
                cnt.addAndGet(1);
                row.set(rmock);
            }
            return true;
        });
        
    }
    
    private static void getMostTimeTask(List<Long> ltimes, List<StorageTask> tasks, StorageTask task) {
        if (task.getItem() == null && task.getPluginType() != PluginType.TRANSFORM.ordinal()) {
            return;
        }
        if (task.getTaskType() == TaskType.ESTIMATE_DB_CONFIG) {
            return;
        }
        long time = task.getTotalTime();
        if (ltimes.size() == 0) {
            ltimes.add(time);
            tasks.add(task);
        } else {
            boolean tmp = false;
            for (int i = 0; i < ltimes.size(); i++) {
                if (time > ltimes.get(i)) {
                    ltimes.add(i, time);
                    tasks.add(i, task);
                    tmp = true;
                    break;
                }
            }
            if (ltimes.size() < ERROR_TIME_TOP_N && tmp == false) {
                ltimes.add(time);
                tasks.add(task);
            }
            
            if (ltimes.size() > ERROR_TIME_TOP_N) {
                for (int i = ERROR_TIME_TOP_N; i < ltimes.size(); i++) {
                    ltimes.remove(i);
                    tasks.remove(i);
                }
            }
        }
    }
    
    private static void getErrorReason(Map<Integer, Integer> errorReason, Map<Integer, String> reason, Map<Integer, List<String>> reasonTask,
            StorageTask task) {
        if (StringUtil.isEmpty(StringUtil.trim(task.getError()))) {
            return;
        }
        int errorCode = task.getErrorCode();
        if (errorReason.containsKey(errorCode)) {
            errorReason.put(errorCode, errorReason.get(errorCode) + 1);
        } else {
            errorReason.put(errorCode, 1);
        }
        if (!reason.containsKey(errorCode)) {
            reason.put(errorCode, StringUtil.trim(task.getError()));
        }
        if (!reasonTask.containsKey(errorCode)) {
            reasonTask.put(errorCode, new ArrayList<String>());
        }
        if (reasonTask.get(errorCode).size() < 10) {
            reasonTask.get(errorCode).add(task.getTaskName());
        }
    }
    
    private static List<Object[]> getTopErrorCodeList(Map<Integer, Integer> errorReason, Map<Integer, String> reason,
            Map<Integer, List<String>> reasonTask) {
        if (errorReason == null || errorReason.size() == 0) {
            return null;
        }
        List<Object[]> numlist = new ArrayList<Object[]>();
        List<Map.Entry<Integer, Integer>> entryList = new ArrayList<Map.Entry<Integer, Integer>>(errorReason.entrySet());
        Collections.sort(entryList, new Comparator<Map.Entry<Integer, Integer>>() {
            
            public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                return o2.getValue() - o1.getValue();
            }
        });
        int cnt = 0;
        for (Map.Entry<Integer, Integer> e : entryList) {
            if (e.getValue() == 0) {
                break;
            }
            List<String> strList = new ArrayList<String>();
            if (e.getKey() == 0 || e.getKey() == -1) {
                strList.add(0, "");
            } else {
                strList.add(0, e.getKey().toString());
            }
            strList.add(1, e.getValue().toString());
            strList.add(2, escape(reason.get(e.getKey())));
            StringBuilder sb = new StringBuilder();
            int tcnt = 1;
            for (String t : reasonTask.get(e.getKey())) {
                sb.append(Messages.getMessage("dts.export.report.errortask", new Object[]{tcnt})).append(t).append(SystemUtil.LINE_SEPARATOR);
                tcnt++;
            }
            strList.add(3, escape(sb.toString()));
            numlist.add(strList.toArray());
            cnt++;
            if (cnt >= ERROR_TIME_TOP_N) {
                break;
            }
        }
        return numlist;
    }
    
    public static String escape(String str) {
        if (StringUtil.isEmpty(str)) {
            return "";
        }
        try {
            StringWriter writer = new StringWriter(str.length() * 2);
            escapeJavaStyleString(writer, str, false, true);
            return writer.toString();
        } catch (IOException e) {
            return str;
        }
    }
    
    private static void escapeJavaStyleString(Writer out, String str, boolean escapeSingleQuote, boolean escapeForwardSlash)
            throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("The Writer must not be null");
        }
        if (str == null) {
            return;
        }
        int sz;
        sz = str.length();
        for (int i = 0; i < sz; i++) {
            char ch = str.charAt(i);
            if (ch > 0xfff) {
                out.write("\\u" + hex(ch));
            } else if (ch > 0xff) {
                out.write("\\u0" + hex(ch));
            } else if (ch > 0x7f) {
                out.write("\\u00" + hex(ch));
            } else if (ch < 32) {
                switch (ch) {
                case '\b':
                    out.write('\\');
                    out.write('b');
                    break;
                case '\n':
                    out.write('\\');
                    out.write('n');
                    break;
                case '\t':
                    out.write('\\');
                    out.write('t');
                    break;
                case '\f':
                    out.write('\\');
                    out.write('f');
                    break;
                case '\r':
                    out.write('\\');
                    out.write('r');
                    break;
                default :
                    if (ch > 0xf) {
                        out.write("\\u00" + hex(ch));
                    } else {
                        out.write("\\u000" + hex(ch));
                    }
                    break;
                }
            } else {
                switch (ch) {
                case '\'':
                    if (escapeSingleQuote) {
                        out.write('\\');
                    }
                    out.write('\'');
                    break;
                case '"':
                    out.write('\\');
                    out.write('"');
                    break;
                case '\\':
                    out.write('\\');
                    out.write('\\');
                    break;
                case '/':
                    if (escapeForwardSlash) {
                        out.write('\\');
                    }
                    out.write('/');
                    break;
                default :
                    out.write(ch);
                    break;
                }
            }
        }
    }
    
    private static String hex(char ch) {
        return Integer.toHexString(ch).toUpperCase(java.util.Locale.ENGLISH);
    }
    
    public static String getCompareObjDiffSqls(final IPluginer pluginer, final int option, final Paths paths, final List<Long> taskIds) throws Exception {
        final StringWriter writer = new StringWriter();
        try {
            final MultiTaskReader reader = new MultiTaskReader(paths);
            if (taskIds == null) {
                // Every object of the result the SQL is for: create for 0, alter for 1, drop for 2.
                TaskFilter filter = new TaskFilter();
                filter.setResultList(Arrays.asList(option));
                reader.traverseDatas(filter, stasks -> {
                    for (StorageTask t : stasks) {
                        String sql = SqlGenerator.generateCompareObjSql(pluginer, t.getItem(), option, t.getDefineResult());
                        writer.write(sql);
                    }
                    return true;
                });
            } else {
                reader.traverseDatas(taskIds, (directory, t) -> {
                	String sql = SqlGenerator.generateCompareObjSql(pluginer, t.getItem(), option, t.getDefineResult());
                    writer.write(sql);
                    return true;
                });
            }
            return writer.toString();
        } finally {
            MiscUtil.close(writer);
        }
    }
    
    public static void exportCompareObjDiffSqls(final IPluginer pluginer, final int option, final Paths paths, final List<Long> taskIds,
            final String fileName) throws Exception {
        OutputStreamWriter osw = null;
        BufferedWriter br = null;
        try {
            final MultiTaskReader reader = new MultiTaskReader(paths);
            osw = new OutputStreamWriter(new FileOutputStream(new File(fileName)), "UTF-8");
            br = new BufferedWriter(osw);
            final StringBuffer sqls = new StringBuffer();
            final AtomicInteger count = new AtomicInteger(0);
            final BufferedWriter finalBr = br;
            if (taskIds == null) {
                // Every object of the result the SQL is for: create for 0, alter for 1, drop for 2.
                TaskFilter filter = new TaskFilter();
                filter.setResultList(Arrays.asList(option));
                reader.traverseDatas(filter, stasks -> {
                    for (StorageTask t : stasks) {
                        exportCompareObjDiffSql(pluginer, t, option, sqls, count, finalBr);
                    }
                    return true;
                });
            } else {
                reader.traverseDatas(taskIds, (directory, t) -> exportCompareObjDiffSql(pluginer, t, option, sqls, count, finalBr));
            }
            if (count.get() >= 0) {
                    br.write(sqls.toString());
                    br.flush();
                    sqls.setLength(0);
                    count.set(0);
            }
        } finally {
            MiscUtil.close(osw);
            MiscUtil.close(br);
        }
    }
    
    public static boolean exportCompareObjDiffSql(final IPluginer pluginer, StorageTask t, final int option, final StringBuffer sqls, final AtomicInteger count, final BufferedWriter finalBr) {
        String sql = SqlGenerator.generateCompareObjSql(pluginer, t.getItem(), option, t.getDefineResult());
        sqls.append(sql);
        count.addAndGet(1);
            try { 
                // write out the collected statements in batches
                if (count.get() >= 50) {
                    finalBr.write(sqls.toString());
                    finalBr.flush();
                    sqls.setLength(0);
                    count.set(0);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
    }
    
    public static String getReportFileName(PluginType type, long scheduleId, boolean html) {
        return type.getName() + "_" + "report" + "_" + scheduleId + getReportFileNameSuffix(type, html);
    }
    
    public static String getReportFileNameSuffix(PluginType type, boolean html) {
        String suffer = ".html";
        if (html == false) {
            suffer = ".xlsx";
        } else if (Constant.EXPORT_DETAIL_REPORT && type == PluginType.TRANSFORM) {
            suffer = ".zip";
        }
        return suffer;
    }
    
    public static String getObjectFileName(PluginType type, long scheduleId, String name) {
        return getObjectFileName(type, scheduleId, name, false);
    }
    
    public static String getObjectFileName(PluginType type, long scheduleId, String name, boolean parameter) {
        return type.getName() + "_" + "object" + "_" + scheduleId + (name == null ? "" : "_" + name) + ".txt";
    }
    
    public static List<String> getEstimateTableInfoCategoryNameList(int tableInfoType, int sourceDbType) {
        Integer[] list = EstimateTableInfoType.getCategoryList(tableInfoType, sourceDbType );
        if (list == null) {
            return null;
        }
        List<String> nameList = new ArrayList<String>();
        for (Integer category : list) {
            nameList.add(Globals.getEstimateTableInfoName(category));
        }
        return nameList;
    }
    
    public static void doExportEstimateTransformObjects(File srcFile, List<EstimateTableInfoFilter> filterList,
            Producer<List<StorageTask>> producer) throws Exception {
        final Map<EstimateTableInfoFilter, Integer> countMap = new HashMap<EstimateTableInfoFilter, Integer>();
        final Exception[] error = new Exception[1];
        consumerTasks(producer, task -> {
            try {
                doSaveEstimateTransformObject(srcFile, task, filterList, countMap);
            }catch(Exception e) {
                if (error[0] == null) {
                    error[0] = e;
                }
                return false;
            }
            return true;
        });
        if (error[0] != null) {
            throw error[0];
        }
    }
    
    private static void doSaveEstimateTransformObject(File srcFile, StorageTask task, List<EstimateTableInfoFilter> filterList,
            Map<EstimateTableInfoFilter, Integer> countMap) throws IOException {
        if (task == null || task.getTaskType() == TaskType.ESTIMATE_SQL || task.getTaskType() == TaskType.ESTIMATE_CODE) {
            return;
        }
        EstimateTableInfoFilter filter = matchFilter(task, filterList);
        if (filter == null) {
            return;
        }
        String fileName = filter.getFileName();
        // split the objects of one filter into files of at most getObjectCount() lines
        if (filter.getObjectCount() > 0) {
            if (!countMap.containsKey(filter)) {
                countMap.put(filter, 0);
            } else {
                countMap.put(filter, countMap.get(filter) + 1);
            }
            int count = countMap.get(filter);
            fileName += (count / filter.getObjectCount());
        }
        File filterFile = new File(srcFile, fileName + ".txt");
        if (!filterFile.exists()) {
            filterFile.createNewFile();
        }
        if (StringUtil.isNotEmpty(filter.getSchemaName())) {
            task.getItem().setDestSchema(filter.getSchemaName());
        } else {
            task.getItem().setDestSchema(task.getItem().getSourceSchema());
        }
        if ( task.getItem().getSourceObject() != null && task.getItem().getDestObject() == null) {
            task.getItem().setDestObject(task.getItem().getSourceObject());
        }
        String line = buildExportObjectLine(task.getItem());
        FileUtil.writeTextAppend(filterFile, line + StringUtil.LINE_SEPARATOR, "UTF-8");
    }
    
    private static EstimateTableInfoFilter matchFilter(StorageTask task, List<EstimateTableInfoFilter> filterList) {
        EstimateItem item = (EstimateItem) task.getItem();
        if (item == null) {
            return null;
        }
        EstimateStatistic es = ((EstimateItem) task.getItem()).getEstimateStatistic();
        if (es == null) {
            return null;
        }
        TableInfo tableInfo = ((EstimateItem) task.getItem()).getTableInfo();
        for (EstimateTableInfoFilter filter : filterList) {
            if (filter.isUseEstimateResult() && !filter.getEstimateResultList().contains(es.getEstimateResult())
                    || filter.isUseObjectType() && !filter.getObjectTypeList().contains(task.getItem().getItemType())) {
                continue;
            }
            // table-specific conditions only apply to tables
            if (task.getItem().getItemType() == ItemType.TABLE) {
                if ((!filter.isUseTableType()
                        || !Collections.disjoint(filter.getTableTypeList(), tableInfo.getTableTypeList()))) {
                    if (filter.isUseRowCount()) {
                        long tableRowCount = task.getItem().getSourceTable().getRowCount();
                        if (filter.getMinRowCount() >= 0 && filter.getMinRowCount() > tableRowCount
                                || filter.getMaxRowCount() > 0 && filter.getMaxRowCount() < tableRowCount) {
                            continue;
                        }
                    }
                    if (filter.isUseDataSize()) {
                        long tableDataSize = task.getItem().getSourceTable().getUsed();
                        if (filter.getMinSize() >= 0 && filter.getMinSize() > tableDataSize
                                || filter.getMaxSize() > 0 && filter.getMaxSize() < tableDataSize) {
                            continue;
                        }
                    }
                    if (filter.isUseColumn()) {
                        if (filter.getColumnTypeList().contains(EstimateTableInfoType.TABLE_COLUMN_LOB)
                                && !tableInfo.isColumnLob()
                                || filter.getColumnTypeList().contains(EstimateTableInfoType.TABLE_COLUMN_SPEC)
                                        && !tableInfo.isInvalidColumn()
                                || filter.getColumnTypeList().contains(EstimateTableInfoType.TABLE_COLUMN_LONG)
                                        && !tableInfo.isColumnLong()) {
                            continue;
                        }
                    }
                    if (filter.isUseIndex()) {
                        if (filter.isHasIndex() && tableInfo.getIndexCount() <= 0
                                || !filter.isHasIndex() && tableInfo.getIndexCount() > 0) {
                            continue;
                        }
                    }
                    if (filter.isUseConstraint()) {
                        if (filter.isHasConstraint() && tableInfo.getConstraintCount() <= 0
                                || !filter.isHasConstraint() && tableInfo.getConstraintCount() > 0) {
                            continue;
                        }
                    }
                }
                else {
                    continue;
                }
            } 
            return filter;
        }
        return null;
    }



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
