package com.norrolix.dts.core.report;

import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.data.reader.MultiTaskReader;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoFilter;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.core.model.estimate.TableInfo;
import com.norrolix.dts.core.mutithread.Producer;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.SqlGenerator;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportGenerator {
    
    public static void saveReportSummary(PluginType pluginType, ExcelWriter writer, Object workBook, AtomicInteger index, String[] summary, BaseSummary[] datas) {
        Object sheet = writer.createSheet(workBook, Messages.getMessage("dts.dialog.BaseReportDialog.page.report", new Object[]{Globals.getPluginTypeName(pluginType)}), index.get());
        writer.setColumnWidth(sheet, 0, 140 * 64);
        int row = 0;
        Object cellStyle = writer.getCellFormat(workBook, null, -1, false, -1);
        writer.setCellAlignment(cellStyle, 0);
        writer.setCellValue(sheet, row, 0, Messages.getMessage("dts.dialog.TransformReportDialog.page.report.label.source") + summary[0], null);
        writer.mergeCells(sheet, row, 0, row, 6);
        row++;
        writer.setCellValue(sheet, row, 0, Messages.getMessage("dts.dialog.TransformReportDialog.page.report.label.dest") + summary[1], null);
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
            
            if (pluginType != PluginType.TRANSFORM && task.getTaskType() == 1) {
                return true;
            }else if(pluginType == PluginType.COMPARE && task.getItem() == null) {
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
        if (task.getTaskType() == 323) {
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
            if (ltimes.size() < 10 && tmp == false) {
                ltimes.add(time);
                tasks.add(task);
            }
            
            if (ltimes.size() > 10) {
                for (int i = 10; i < ltimes.size(); i++) {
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
            if (cnt >= 10) {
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
                TaskFilter filter = new TaskFilter();
                filter.setResultList(Arrays.asList(new Integer[]{0, 2, 4, 1}));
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
                TaskFilter filter = new TaskFilter();
                filter.setResultList(Arrays.asList(new Integer[]{0, 2, 4, 1}));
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
        consumerTasks(producer, task -> {
            try {
                doSaveEstimateTransformObject(srcFile, task, filterList, countMap);
            }catch(Exception e) {
                return false;
            }
            return true;
        });
    }
    
    private static void doSaveEstimateTransformObject(File srcFile, StorageTask task, List<EstimateTableInfoFilter> filterList,
            Map<EstimateTableInfoFilter, Integer> countMap) throws IOException {
        if (task == null || task.getTaskType() == 312 || task.getTaskType() == 317) {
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
            if (task.getItem().getItemType() == 1) {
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
                        if (filter.getColumnTypeList().contains(35)
                                && !tableInfo.isColumnLob()
                                || filter.getColumnTypeList().contains(36)
                                        && !tableInfo.isInvalidColumn()
                                || filter.getColumnTypeList().contains(35)
                                        && !tableInfo.isColumnLong()) {
                            continue;
                        }
                    }
                    if (filter.isHasIndex()) {
                        if (filter.isHasIndex() && tableInfo.getIndexCount() <= 0
                                || !filter.isHasIndex() && tableInfo.getIndexCount() > 0) {
                            continue;
                        }
                    }
                    if (filter.isHasConstraint()) {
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
    
}
