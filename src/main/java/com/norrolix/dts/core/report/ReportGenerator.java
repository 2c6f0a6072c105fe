package com.norrolix.dts.core.report;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.ZipUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.data.reader.MultiTaskReader;
import com.norrolix.dts.core.data.reader.ObjectReader;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.BaseReportData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.TaskGroupStatus;
import com.norrolix.dts.core.model.compare.CompareSummary;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigDesc;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.model.estimate.EstimateSummary;
import com.norrolix.dts.core.report.module.ReportBasicInfoModule;
import com.norrolix.dts.core.report.module.ReportModule;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.TransformerExecutor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportGenerator
{
    public static final int ERROR_TIME_TOP_N       = 10;
    
    private static String SOURCE_COLUMN = Messages.getMessage("dts.page.executeSimplePage.remote.column.source");
    
    /**
     * Leading headers are localized through Messages when the class is loaded; the trailing
     * entries are fixed literal names.
     */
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
        if (item.getSourceObject() == null && item.getDestObject() == null && item.getItemType() != 3) {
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
        str.append(Globals.getItemTypeName(item.getItemType() == 0 ? 1 : item.getItemType(), true));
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
        // An estimate report takes its rows from params[0] alone; other types need dbInfo with at
        // least two entries, and a null entry is shown as an empty string.
        if (pluginType == PluginType.ESTIMATE) {
            Map<String, String> showInfos = Globals.getShowDatabaseInfo(params[0]);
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
    
}
