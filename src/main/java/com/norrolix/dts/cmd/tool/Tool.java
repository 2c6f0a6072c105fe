/*
 * Base for the command-line tools. getTool builds the subclass for one of the type constants, and
 * init stores its parameters and has the subclass parse them. run then builds a pluginer, lets the
 * subclass fill its source, destination, mode and object settings, registers the pluginer and
 * starts an ExecutorWorker on it. The PluginParam created in initPluginer ties the later calls
 * together: print and stop do nothing until it is set, and the export methods expect it set. The
 * error field is shared between a log listener on the pluginer and print, which reports it when a
 * run ends without tasks.
 */
package com.norrolix.dts.cmd.tool;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.task.ITaskExecutorListener;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.DtsLogType;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.ExecutorWorker;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.TransformerMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Tool {
    protected final Log log = LogFactory.getLog(Tool.class);
    /**
     * Type codes accepted by getTool and used as keys of TOOL_MAP; 4 is not among them, so
     * getTool(4) falls to the default branch and returns null.
     */
    public final static int IMPORT_TXT = 0;
    public final static int EXPORT_TXT = 1;
    public final static int IMPORT_EXCEL = 2;
    public final static int EXPORT_EXCEL = 3;
    public final static int CONFIG = 5;
    public final static int COMPARE_CONFIG = 6;
    public final static int ESTIMATE_CONFIG = 7;

    /**
     * A LinkedHashMap keeps insertion order, so iterating lists the three config tools first and
     * the text and Excel tools after them, not in the order of their codes.
     */
    public static Map<Integer, String> TOOL_MAP = new LinkedHashMap<Integer, String>();

    static {
        TOOL_MAP.put(CONFIG, "config");
        TOOL_MAP.put(COMPARE_CONFIG, "compare_config");
        TOOL_MAP.put(ESTIMATE_CONFIG, "estimate_config");
        TOOL_MAP.put(IMPORT_TXT, "imp_txt");
        TOOL_MAP.put(EXPORT_TXT, "exp_txt");
        TOOL_MAP.put(IMPORT_EXCEL, "imp_excel");
        TOOL_MAP.put(EXPORT_EXCEL, "exp_excel");
    }

    protected Map<String, String> paramsMap;

    protected IPluginer pluginer;

    protected ExecutorWorker executorWork;

    protected List<ITaskExecutorListener> executorListeners = new ArrayList<ITaskExecutorListener>();

    protected PluginParam pluginParam;

    protected final static String PROJECT_NAME = "DTS_CMD";

    public static Map<Integer, String> BAK_TOOL_MAP = new LinkedHashMap<Integer, String>();

    /**
     * Stays -1 until getTool or setType sets it; the default getId() returns it, so it feeds the
     * run's metadata id and paths.
     */
    private int type = -1;

    protected DtsApiService dtsService = new DtsApiService();

    /**
     * The last error the run logged, which tells why a run that failed before its tasks started.
     */
    private volatile String error;

    protected Tool() {
    }

    /**
     * Returns a new tool with its type already set, or null for any code outside the seven
     * constants, in which case no tool is built.
     */
    public static Tool getTool(int type) {
        Tool tool = null;
        switch (type) {
            case IMPORT_TXT:
                tool = new ImpTxtTool();
                break;
            case EXPORT_TXT:
                tool = new ExpTxtTool();
                break;
            case IMPORT_EXCEL:
                tool = new ImpExcelTool();
                break;
            case EXPORT_EXCEL:
                tool = new ExpExcelTool();
                break;
            case CONFIG:
                tool = new ConfigTool();
                break;
            case COMPARE_CONFIG:
                tool = new CompareConfigTool();
                break;
            case ESTIMATE_CONFIG:
                tool = new EstimateConfigTool();
                break;
            default:
                return null;
        }
        tool.setType(type);
        return tool;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void addExecuteListener(ITaskExecutorListener listener) {
        executorListeners.add(listener);
    }

    public void clearExecuteListener() {
        executorListeners.clear();
    }

    public void printHelp() {

    }

    public String getExample() {
        return "";
    }

    public String getFinishedInfo() {
        return Messages.getMessage("message.transformer.finished");
    }

    public void init(Map<String, String> paramsMap) throws Exception {
        this.paramsMap = paramsMap;
        parseParams();
        // A new run no longer shows the last one's result; mistaken parameters leave it as it was.
        pluginParam = null;
    }

    public Map<String, String> getParamsMap() {
        return paramsMap;
    }

    protected abstract void parseParams() throws Exception;

    /**
     * The order matters. Strategy and page filling work on the fresh pluginer's metadata, then
     * initPluginer fixes project, id and paths and creates pluginParam, which doRun needs for the
     * execute id. newPluginer must return a pluginer whose metadata is a TransformerMetaData, or
     * the cast fails.
     */
    public boolean run() throws Exception {
        pluginer = newPluginer();
        TransformerMetaData metaData = (TransformerMetaData) pluginer.getMetaData();
        metaData.getConfig().newAndAddStrategy(GlobalStrategyConfigs.dataTypeMappings, null);
        fillTransformer(pluginer);
        initPluginer();
        doRun();
        return false;
    }

    protected void initPluginer() {
        pluginer.setProjectName(PROJECT_NAME);
        BaseMetaData metaData = pluginer.getMetaData();
        metaData.setId(getId());
        // Filling the pages may have built the paths before the project and id were set.
        metaData.setPaths(new Paths(PROJECT_NAME, getId(), pluginer.getPluginType()));
        // Cleared for each run so print never reports an error left by an earlier run.
        error = null;
        // The listener overwrites error on each ERROR log, so only the latest message is kept; the
        // field is volatile so a write from whichever thread logs is visible to print.
        pluginer.addLogListener(dtsLog -> {
            if (dtsLog.getType() == DtsLogType.ERROR) {
                error = dtsLog.getMsg();
            }
        });
        // reset undoes this registration with removePluginer.
        IPluginer.registerPluginer(pluginer);
        // Created only after the id and paths are set on the metadata.
        pluginParam = createPluginParam();
        // The execute id is stored as the paths' execute time, so the run writes under it.
        metaData.getPaths().setExecuteTime(pluginParam.getExecuteId());
    }

    /**
     * Releases the pluginer and ends the run's threads, so the program can exit. pluginParam still
     * names the ended run, so its report, log and object exports can be taken after it; stop finds
     * that run finished and does nothing.
     */
    public void reset() {
        IPluginer.removePluginer(pluginer);
        // executorWork is still null if doRun never ran, for example when run threw before
        // reaching it.
        if (executorWork != null) {
            executorWork.clear();
        }
        pluginer = null;
    }

    /**
     * By default the id is the type code, for example 1 for the text export tool, so all runs of
     * one tool type share an id.
     */
    protected long getId() {
        return type;
    }

    protected PluginParam createPluginParam() {
        // Passes the current time in milliseconds; doRun and the paths use the execute id read
        // back from the returned param.
        return pluginer.getPluginParam(System.currentTimeMillis());
    }

    protected void doRun() {
        executorWork = new ExecutorWorker(pluginer, pluginParam.getExecuteId());
        executorWork.run();
    }

    /**
     * Turns a name into a numeric id. Each character of its MD5 string is read as a hex digit, the
     * digits are summed in groups of four, and the decimal sums are concatenated. For example, the
     * group "a1f0" sums 10+1+15+0 = 26 and adds "26" to the id. A null name gives 0. So does any
     * failure, such as a non-hex character, an empty digest, or a concatenation too long for a
     * long.
     */
    protected long getId(String name) {
        if (name == null) {
            return 0;
        }
        try {
            String md5 = StringUtil.md5(name);
            String id = "";
            long sum = 0;
            for (int i = 0; i < md5.length(); i++) {
                sum += Long.parseLong(String.valueOf(md5.charAt(i)), 16);
                if ((i + 1) % 4 == 0) {
                    id += sum;
                    sum = 0;
                }
            }
            // A trailing group shorter than four digits is appended only if its sum is above zero.
            if (sum > 0) {
                id += sum;
            }
            return Long.parseLong(id);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns null here; run needs each tool to supply a pluginer from this method.
     */
    protected IPluginer newPluginer() {
        return null;
    }

    /**
     * Fills the pages in a fixed order: source, destination, mode, object. Each of these hooks is
     * empty in this class.
     */
    protected void fillTransformer(IPluginer transformer) {
        fillSourcePage(transformer);
        fillDestPage(transformer);
        fillModePage(transformer);
        fillObjectPage(transformer);
    }

    protected void fillSourcePage(IPluginer transformer) {

    }

    protected void fillDestPage(IPluginer transformer) {

    }

    protected void fillModePage(IPluginer transformer) {

    }

    protected void fillObjectPage(IPluginer transformer) {

    }

    /**
     * Prints the current result, then either the running tasks while unfinished or the finished
     * message once finished; a run that failed before any task says why and names its log, as
     * Command2 does. Returns null before run. On failure it prints the error and returns
     * whatever result was read before it.
     */
    public DtsTaskExecutorResult print() {
        if (pluginParam == null) {
            return null;
        }
        DtsTaskExecutorResult executorResult = null;
        try {
            // The first element of the service's list is the result; if the call throws,
            // executorResult stays null and null is returned.
            List<Object> resultAndSummays = dtsService.getExecuteResultAndSummaryList(pluginParam);
            executorResult = (DtsTaskExecutorResult) resultAndSummays.get(0);
            if (executorResult != null) {
                System.out.println(ReportGenerator.getExecuteResultStr(executorResult));
            }
            if (executorResult != null && !executorResult.isFinished()) {
                List<DtsShowableTask> runningTasks = dtsService.getRunningTasks(pluginParam);
                String[] runningTaskStrs = ReportGenerator.getRunningTasksStr(runningTasks.toArray(
                        new DtsShowableTask[]{}));
                System.out.println(StringUtil.join(runningTaskStrs, StringUtil.LINE_SEPARATOR));
            }
            if (executorResult != null && executorResult.isFinished()) {
                // A finished run is reported as failed only when it was not successful and no task
                // was counted, meaning it ended before any task started. A run with tasks gets the
                // finished message even if some of those tasks failed.
                if (executorResult.isSuccessful() || executorResult.getTaskCount() > 0) {
                    System.out.println(getFinishedInfo());
                } else {
                    if (error != null) {
                        System.out.println(error);
                    }
                    // The log path is rebuilt from pluginParam's project, plugin type, id and
                    // execute id.
                    System.out.println(Messages.getMessage("dts.cmd.progress.finish.tip.fail", Globals.getPluginTypeName(
                            getPluginType()), Paths.createPaths(pluginParam.getProject(), pluginParam.getPluginType(),
                            pluginParam.getId(), pluginParam.getExecuteId()).getLogPath()));
                }
            }
        } catch (Exception e) {
            // Errors are printed rather than thrown, so print itself never throws.
            System.out.println("refresh failed!");
            e.printStackTrace();
        }
        return executorResult;
    }


    /**
     * A subclass that overrides this changes the prefix of every export file name and the plugin
     * name in the failure message.
     */
    public PluginType getPluginType() {
        return PluginType.TRANSFORM;
    }

    /**
     * Needs pluginParam from a run. Code 2 is passed for this error-SQL file, beside 0 and 1 that
     * exportLog uses for the full log and the error log. The path the service returns is passed
     * on, not filePath.
     */
    public String exportErrSql(String destDir) throws Throwable {
        File destFile = new File(destDir, getPluginType().getName() + "_err_sql_" + DateUtil.getDate(
                System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".sql");
        String filePath = destFile.getAbsolutePath();
        Paths.ensureFileParentExists(filePath);
        return dtsService.exportLog(pluginParam, filePath, 2);
    }

    /**
     * A null destDir prints a message and returns null. An empty file name becomes the plugin type
     * name plus "_objects_" plus a timestamp in yyyy_MM_dd_HH_mm_ss, with a .txt extension. Parent
     * directories are created first, and the absolute path is returned.
     */
    public String exportObjects(String destDir, String fileName, TaskFilter filter) throws Throwable {
        if (destDir == null) {
            System.out.println("export dir is empty!");
            return null;
        }
        if (StringUtil.isEmpty(fileName)) {
            fileName = getPluginType().getName() + "_objects_" + DateUtil.getDate(
                    System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".txt";
        }

        File destFile = new File(destDir, fileName);
        String filePath = destFile.getAbsolutePath();
        Paths.ensureFileParentExists(filePath);
        dtsService.exportObjects(pluginParam, filePath, filter, false);
        return filePath;
    }

    public String exportLog(String destDir, boolean isErr) throws Throwable {
        String name = getPluginType().getName() + (isErr ? "_err_log_" : "_log_") + DateUtil.getDate(
                System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss");
        // A run with one or more agent infos exports its log as a zip; otherwise it is a single
        // text file.
        if (pluginParam.getAgentInfos() != null && pluginParam.getAgentInfos().length > 0) {
            name += ".zip";
        } else {
            name += ".txt";
        }

        File destFile = new File(destDir, name);
        String filePath = destFile.getAbsolutePath();
        Paths.ensureFileParentExists(filePath);
        dtsService.exportLog(pluginParam, filePath, isErr ? 1 : 0);
        return filePath;
    }

    /**
     * Without html the report is .xlsx. With html it is .zip when detailed reports are enabled and
     * the run's plugin type is TRANSFORM, and .html in every other case.
     */
    public String exportReport(String destDir, boolean html) throws Throwable {
        String suffix = ".xlsx";
        if (html) {
            if (Constant.EXPORT_DETAIL_REPORT && pluginParam.getPluginType() == PluginType.TRANSFORM) {
                // 转换工具，并且支持导出严重错误数据的时候，导出ZIP包。
                suffix = ".zip";
            } else {
                suffix = ".html";
            }
        }
        String reportFileName = getPluginType().getName() + "_report_" + DateUtil.getDate(
                System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + suffix;

        File destFile = null;
        // With no destDir the report goes into the directory that holds the run's log file.
        if (destDir == null) {
            destFile = new File(new File(Paths.createPaths(pluginParam.getProject(), pluginParam.getPluginType(),
                    pluginParam.getId(), pluginParam.getExecuteId()).getLogPath()).getParent(), reportFileName);
        } else {
            destFile = new File(destDir, reportFileName);
        }
        String filePath = destFile.getAbsolutePath();
        Paths.ensureFileParentExists(filePath);
        return doExportReport(destFile, html, true);
    }

    /**
     * The suffix given to the service comes from ReportGenerator for the plugin type and format,
     * separately from the extension chosen in exportReport. The canonical path of destFile is
     * returned.
     */
    protected String doExportReport(File destFile, boolean html, boolean compressErrorData) throws Throwable {
        String suffix = ReportGenerator.getReportFileNameSuffix(pluginParam.getPluginType(), html);
        dtsService.exportReport(pluginParam,
                destFile.getCanonicalPath(), Constant.EXPORT_DETAIL_REPORT, html, true,
                -1L, compressErrorData, suffix, false);
        return destFile.getCanonicalPath();
    }

    /**
     * Does nothing before any run. Errors from cancelling are printed and not rethrown.
     */
    public void stop() {
        if (pluginParam == null) {
            return;
        }
        try {
            dtsService.cancel(pluginParam, null);
        } catch (Exception e) {
            System.out.println("stop failed!");
            e.printStackTrace();
        }
    }

}
