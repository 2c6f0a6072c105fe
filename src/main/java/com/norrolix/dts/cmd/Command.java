/*
 * Runs the data transfer tools from the command line, either once from program arguments or from
 * an interactive console that reads standard input. `main` handles the agent commands, and
 * otherwise `runTool` either starts a named tool directly or falls back to `runToolbyCmd`'s read
 * loop. `doTransfram` turns parameter tokens into a map, initialises the tool, then starts a
 * `RunThread` that drives `run()` and a `PrintThread` that polls `print()`. When the run finishes,
 * the print thread exports the outputs named in the parameters (always including an HTML report
 * unless a report was named) and resets the tool. The console thread and the print thread share
 * the `runing` flag and `showInterval`.
 */
package com.norrolix.dts.cmd;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.agent.DtsAgent;
import com.norrolix.dts.agent.ServiceKeyUtil;
import com.norrolix.dts.cmd.tool.CompareConfigTool;
import com.norrolix.dts.cmd.tool.EstimateConfigTool;
import com.norrolix.dts.cmd.tool.Tool;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.util.DmVersionShowUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class Command {

    /**
     * Set by `doTransfram` only after `init` succeeds, and cleared by `PrintThread` when it stops
     * polling. While it is true, the console refuses new tool lines and warns on EXIT. It is
     * volatile because the console thread reads it while the print thread writes it.
     */
    private volatile boolean runing = false;

    /**
     * 每隔多少ms打印一次结果
     **/
    private long showInterval = 10000;

    /**
     * Console words are compared after trimming and upper-casing the input. HELP and EXIT must be
     * the whole line, while SHOW_I needs a following space and a value.
     */
    private static final String CMD_STR_HELP = "HELP";
    private static final String CMD_STR_EXIT = "EXIT";
    private static final String CMD_STR_SHOW_I = "SHOW_I";
    private static final String CMD_STR_REPORT = "REPORT";
    private static final String CMD_STR_REPORT_HTML = "HTML_REPORT";
    private static final String CMD_STR_LOG = "LOG";
    private static final String CMD_STR_ERR_LOG = "ERR_LOG";
    private static final String CMD_STR_ERR_SQL = "ERR_SQL";
    private static final String CMD_STR_OBJECT = "OBJECT";
    private static final String CMD_STR_ERR_OBJECT = "ERR_OBJECT";

    /**
     * These exports are checked inside `export` against the running tool's plugin type, since they
     * apply only to compare or estimate tools.
     */
    private static final String CMD_STR_DIFF_OBJECT = "DIFF_OBJECT";
    private static final String CMD_STR_UPDATE_SQL = "UPDATE_SQL";
    private static final String CMD_STR_CREATE_SQL = "CREATE_SQL";
    private static final String CMD_STR_DROP_SQL = "DROP_SQL";
    private static final String CMD_STR_INCOMPATIBLE_OBJECT = "INCOMPATIBLE_OBJECT";
    private static final String CMD_STR_COMPATIBLE_OBJECT = "COMPATIBLE_OBJECT";
    private static final String CMD_STR_OBJECT_DDL = "OBJECT_DDL";
    private static final String CMD_STR_ESTIMATE_SQL = "ESTIMATE_SQL";

    /**
     * Accepted both as the first program argument and as a console line prefix followed by a
     * space.
     */
    private static final String CMD_AGENT_START = "AGENT";
    private static final String CMD_AGENT_PASSWORD = "INSTALL_SERVICE_KEY";

    /**
     * The exports a run offers: typed as "NAME dir" in the console loop, or given as NAME=dir with
     * the tool's parameters to be taken when the run ends.
     */
    private static final String[] EXPORT_CMDS = {CMD_STR_REPORT, CMD_STR_REPORT_HTML, CMD_STR_OBJECT, CMD_STR_LOG,
            CMD_STR_ERR_LOG, CMD_STR_ERR_SQL, CMD_STR_DIFF_OBJECT, CMD_STR_UPDATE_SQL, CMD_STR_CREATE_SQL,
            CMD_STR_DROP_SQL, CMD_STR_INCOMPATIBLE_OBJECT, CMD_STR_COMPATIBLE_OBJECT, CMD_STR_OBJECT_DDL, CMD_STR_ESTIMATE_SQL,
            CMD_STR_ERR_OBJECT};

    /**
     * Both message bundles are registered before anything else, because every help text and tool
     * message is looked up through `Messages`. The agent words are tested before tool names, so no
     * tool name can shadow them.
     */
    public static void main(String[] args) {
        Command cmd = new Command();
        Messages.registerResource("/com/norrolix/tool/resource/i18n/dts/messages", cmd);
        Messages.registerResource("/com/norrolix/tool/resource/i18n/messages", cmd);
        if (args != null && args.length > 0 && args[0].equalsIgnoreCase(CMD_AGENT_START)) {
            startAgent(args);
            return;
        } else if (args != null && args.length > 0 && args[0].equalsIgnoreCase(CMD_AGENT_PASSWORD)) {
            installKey(args);
            return;
        }
        cmd.runTool(args);

    }

    /**
     * `args[0]` is the command word and `args[1]` the port, for both program arguments and a split
     * console line. A missing or non-numeric port prints an error and starts nothing. "exit
     * success" is printed once `DtsAgent.start` returns without throwing.
     */
    private static void startAgent(String[] args) {
        if (args.length < 2) {
            Print.error("please input port!", null);
            return;
        }
        int port = 0;
        try {
            port = Integer.valueOf(args[1].trim());
        } catch (Exception e) {
            Print.error("invalid port!", e);
            return;
        }
        try {
            DtsAgent.start(port);
            Print.info("exit success");
        } catch (Exception e) {
            Print.error("start error!", e);
        }
    }

    /**
     * Two shapes are accepted: `INSTALL_SERVICE_KEY pwd`, which leaves the engine null, and
     * `INSTALL_SERVICE_KEY -e eng pwd`. With three tokens, for example `INSTALL_SERVICE_KEY -e
     * eng`, the final else reports an error. Tokens past the fourth are ignored.
     */
    private static void installKey(String[] args) {
        if (args.length < 2) {
            Print.error("please input password!", null);
            return;
        }
        String password = null;
        String engine = null;
        if (args.length == 2) {
            password = args[1];
        } else if (args.length >= 4) {
            if (!args[1].equalsIgnoreCase("-e")) {
                Print.error("invalid engine!", null);
                return;
            }
            engine = args[2];
            password = args[3];
        } else {
            Print.error("invalid engine and password!", null);
            return;
        }
        try {
            // The key goes to `DtsAgent.KEY_FILE_PATH`. Failures are reported but not rethrown, so
            // a console session keeps running afterwards.
            ServiceKeyUtil.installKey(DtsAgent.KEY_FILE_PATH, engine, password);
        } catch (Exception e) {
            Print.error("instal key error!", e);
        }
        return;
    }

    /**
     * When `args[0]` is not a known tool name, or there are no arguments, control passes to the
     * console loop and any other arguments are ignored. A known tool with no further arguments, or
     * with HELP next, prints that tool's help. Otherwise the tool name is dropped and the rest is
     * handed to `doTransfram`.
     */
    private void runTool(String[] args) {
        int commandType = -1;
        if (args.length >= 1) {
            commandType = getToolType(args[0]);
        }
        if (commandType == -1) {
            runToolbyCmd();
        } else {
            Tool transformTool = Tool.getTool(commandType);
            if (args.length < 2 || CMD_STR_HELP.equalsIgnoreCase(args[1])) {
                printHelp(transformTool, commandType);
                return;
            }
            String[] subArgs = Arrays.copyOfRange(args, 1, args.length);
            doTransfram(transformTool, subArgs);
        }
    }

    /**
     * Primary names in `TOOL_MAP` are searched before the backup names in `BAK_TOOL_MAP`, both
     * case-insensitively. A name present in both therefore resolves to its primary key. The method
     * returns -1 when neither map matches.
     */
    private int getToolType(String cmdStr) {
        int commandType = -1;
        for (Map.Entry<Integer, String> entry : Tool.TOOL_MAP.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(cmdStr)) {
                commandType = entry.getKey();
                break;
            }
        }

        if (commandType != -1) {
            return commandType;
        }

        for (Map.Entry<Integer, String> entry : Tool.BAK_TOOL_MAP.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(cmdStr)) {
                commandType = entry.getKey();
                break;
            }
        }

        return commandType;
    }

    /**
     * The first line that is not a console command selects the tool. Every later tool line must
     * begin with that tool's primary name. The loop ends on EXIT, at the end of the input or
     * after AGENT.
     */
    private void runToolbyCmd() {

        // Both values stay at "no tool" until a line that is not a console command selects one.
        // With a null tool, `printHelp` prints the general list.
        int commandType = -1;
        Tool transformTool = null;
        printHelp(transformTool, commandType);
        Scanner scan = new Scanner(System.in);
        String inputStr = null;
        while (true) {
            try {
                // Input is trimmed here, so every later test sees the line without surrounding
                // blanks, and blank lines are skipped.
                inputStr = StringUtil.trimToEmpty(scan.nextLine());
            } catch (Exception e) {
                // Input that has ended can't be read again: its end ends the console as EXIT does.
                inputStr = CMD_STR_EXIT;
            }
            if (StringUtil.isEmpty(inputStr)) {
                continue;
            }
            if (inputStr.toUpperCase().equals(CMD_STR_HELP)) {
                printHelp(transformTool, commandType);
            } else if (inputStr.toUpperCase().equals(CMD_STR_EXIT)) {
                //退出
                if (runing) {
                    // The loop still ends, but threads created from the main thread are
                    // non-daemon, so the run and print threads keep the JVM alive until they
                    // finish.
                    System.out.println("transform is running!");
                }
                break;
            } else if (inputStr.trim().toUpperCase().startsWith(CMD_AGENT_PASSWORD + " ")) {
                //设置密钥
                String[] strs = inputStr.split(" ");
                installKey(strs);
            } else if (inputStr.trim().toUpperCase().startsWith(CMD_AGENT_START + " ")) {
                //启动代理
                String[] strs = inputStr.split(" ");
                startAgent(strs);
                // Starting the agent ends the console loop once `startAgent` returns.
                break;
            } else if (inputStr.trim().toUpperCase().startsWith(CMD_STR_SHOW_I + " ")) {
                //设置打印间隔
                String[] strs = inputStr.split(" ");
                if (strs.length < 2) {
                    System.out.println("input error!");
                    continue;
                }
                try {
                    // The value is in seconds. `SHOW_I 5` stores 5000 ms, which a running
                    // `PrintThread` uses after its current sleep.
                    setShowInterval(strs[1]);
                    System.out.println("set sucess!");
                } catch (Exception e) {
                    System.out.println("input [n] valid!");
                    continue;
                }
            } else if (Arrays.asList(EXPORT_CMDS).contains(inputStr.split(" ")[0].toUpperCase())
                    && inputStr.contains(" ")) {
                // This branch is reached only when the first word is an export name and the line
                // contains a space, so a bare `REPORT` falls through to the tool branches below.
                // Until a tool has been chosen there is nothing to export.
                if (transformTool == null) {
                    System.out.println("no execute!");
                    continue;
                }
                String[] strs = inputStr.split(" ");
                if (strs.length < 2) {
                    System.out.println("input error!");
                    continue;
                }
                // Only the second token is used as the directory, and anything after it is
                // ignored.
                String dir = strs[1].trim();
                try {
                    String cmdStr = strs[0].trim().toUpperCase();
                    // Export errors are caught and printed here so the console keeps reading.
                    export(transformTool, cmdStr, dir);
                } catch (Throwable e) {
                    System.out.println("export " + inputStr + " error!");
                    e.printStackTrace();
                }
            } else if (transformTool == null) {
                // With no tool chosen, any other line is taken as a tool name: it is lower-cased
                // and looked up. Whatever `Tool.getTool` returns becomes the current tool, and its
                // help is printed.
                commandType = getToolType(inputStr.trim().toLowerCase());
                transformTool = Tool.getTool(commandType);
                printHelp(transformTool, commandType);
            } else if (transformTool != null) {
                //执行某个工具
                if (runing) {
                    // A second tool line is refused while a run is active, so one `Tool` instance
                    // never has two runs at once.
                    System.out.println(transformTool.getPluginType().getName() + " is running!");
                    continue;
                }
                // The line must begin with the tool's primary name, compared after lower-casing
                // the input. A backup name or a different tool's name only reprints this tool's
                // help.
                if (!inputStr.trim().toLowerCase().startsWith(Tool.TOOL_MAP.get(commandType))) {
                    printHelp(transformTool, commandType);
                    continue;
                }
                // The name is cut off and the remainder is split on single spaces into the tokens
                // `parseParamStr` expects.
                String cmd = inputStr.substring(Tool.TOOL_MAP.get(commandType).length()).trim();
                String[] args = cmd.split(" ");
                doTransfram(transformTool, args);
            }
        }
        // The scanner, and with it standard input, is closed only after the loop has ended.
        MiscUtil.close(scan);
    }

    /**
     * The argument is read as whole seconds and stored as milliseconds, so "3" gives 3000. A
     * non-integer such as "2.5" throws `NumberFormatException` to the caller, which reports it or
     * ignores it.
     */
    private void setShowInterval(String milliStr) throws Exception {
        showInterval = Long.parseLong(milliStr.trim()) * 1000;
    }

    /**
     * Two token forms are read, and keys are upper-cased. A `KEY=value` token maps KEY to the text
     * between the first '=' and any second one. A token without '=' takes the next token as its
     * value if that token has no '='. The -1 limit keeps `DIR=` as an empty value. A lone token
     * that is last, or is followed by a `KEY=value` token, is dropped, and a repeated key keeps
     * its last value. Example: `["REPORT=/tmp","SHOW_I","5","x"]` gives `{REPORT=/tmp, SHOW_I=5}`.
     */
    private HashMap<String, String> parseParamStr(String[] args) {
        String[] tmp;
        HashMap<String, String> paramsMap = new HashMap<String, String>(args.length);
        int i = 0;
        while (i < args.length) {
            if (args[i].contains("=")) {
                tmp = args[i].split("=", -1);
                paramsMap.put(tmp[0].toUpperCase(), tmp[1]);
                i++;
                continue;
            }
            if (i < args.length - 1) {
                if (!args[i + 1].contains("=")) {
                    paramsMap.put(args[i].toUpperCase(), args[i + 1]);
                    i += 2;
                    continue;
                }
            }
            i++;
        }
        return paramsMap;
    }

    /**
     * The method returns the tool's result string, or null when the tool type does not support the
     * export or the tool returned nothing. Generated file names carry a timestamp down to the
     * second, so exports made in different seconds get different names.
     */
    private String export(Tool transformTool, String cmdStr, String exportDir) throws Throwable {
        String result = null;
        String dateStr = DateUtil.getDate(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss");
        String fileName = null;
        switch (cmdStr) {
            case CMD_STR_INCOMPATIBLE_OBJECT:
            case CMD_STR_COMPATIBLE_OBJECT:
                // This export is refused unless the plugin type is ESTIMATE and the tool is an
                // `EstimateConfigTool`. A refused request prints only "not support" and skips the
                // final status message.
                if (transformTool.getPluginType() != PluginType.ESTIMATE || !(transformTool instanceof EstimateConfigTool)) {
                    System.out.println("not support " + cmdStr + " by " + transformTool.getPluginType().getName() + "!");
                    return null;
                }
                fileName = "estimate_" + cmdStr.toLowerCase() + "_" + dateStr + ".txt";
                TaskFilter taskFilter = new TaskFilter();
                if (CMD_STR_INCOMPATIBLE_OBJECT.equals(cmdStr)) {
                    // The two names select disjoint pairs of result codes, which are passed as the
                    // filter for the object list.
                    taskFilter.setResultList(Arrays.asList(0, 3));
                } else if (CMD_STR_COMPATIBLE_OBJECT.equals(cmdStr)) {
                    taskFilter.setResultList(Arrays.asList(1, 2));
                }
                result = transformTool.exportObjects(exportDir, fileName, taskFilter);
                break;
            case CMD_STR_OBJECT_DDL:
            case CMD_STR_ESTIMATE_SQL:
                if (transformTool.getPluginType() != PluginType.ESTIMATE || !(transformTool instanceof EstimateConfigTool)) {
                    System.out.println("not support " + cmdStr + " by " + transformTool.getPluginType().getName() + "!");
                    return null;
                }
                TaskFilter taskFilter1 = new TaskFilter();
                fileName = "estimate_" + cmdStr.toLowerCase() + "_" + dateStr + ".zip";
                if ("OBJECT_DDL".equals(cmdStr)) {
                    // OBJECT_DDL keeps every item type except SQL, SLOW_SQL and CODE, while
                    // ESTIMATE_SQL keeps only SQL and SLOW_SQL. ESTIMATE_SQL's zip name also drops
                    // the "estimate_" prefix.
                    taskFilter1.setExceptItemTypeList(Arrays.asList(ItemType.SQL, ItemType.SLOW_SQL, ItemType.CODE));
                } else if ("ESTIMATE_SQL".equals(cmdStr)) {
                    taskFilter1.setItemTypeList(Arrays.asList(ItemType.SQL, ItemType.SLOW_SQL));
                    fileName = cmdStr.toLowerCase() + "_" + dateStr + ".zip";
                }
                result = ((EstimateConfigTool) transformTool).exportResult(exportDir, fileName, taskFilter1);
                break;
            case CMD_STR_UPDATE_SQL:
            case CMD_STR_CREATE_SQL:
            case CMD_STR_DROP_SQL:
                if (transformTool.getPluginType() != PluginType.COMPARE || !(transformTool instanceof CompareConfigTool)) {
                    System.out.println("not support " + cmdStr + " by " + transformTool.getPluginType().getName() + "!");
                    return null;
                }
                fileName = "comparediff_" + cmdStr.toLowerCase() + "_" + dateStr + ".sql";
                // The type code defaults to 1 for UPDATE_SQL, becomes 0 for CREATE_SQL and 2 for
                // DROP_SQL, and is passed on to `exportObjDiffSqls`.
                int type = 1;
                if (CMD_STR_CREATE_SQL.equalsIgnoreCase(cmdStr)) {
                    type = 0;
                }
                if (CMD_STR_DROP_SQL.equalsIgnoreCase(cmdStr)) {
                    type = 2;
                }
                result = ((CompareConfigTool) transformTool).exportObjDiffSqls(exportDir, fileName, type);
                break;
            case CMD_STR_ERR_SQL:
                // ERR_SQL has no plugin-type check, and the tool chooses the file name.
                result = transformTool.exportErrSql(exportDir);
                break;
            case CMD_STR_ERR_OBJECT:
                if (transformTool.getPluginType() != PluginType.TRANSFORM) {
                    System.out.println("not support " + cmdStr + " by " + transformTool.getPluginType().getName() + "!");
                    return null;
                }
                TaskFilter taskFilter2 = new TaskFilter();
                fileName = "transform_objects_" + dateStr + "_error.txt";
                // The filter holds ordinals, so it depends on the declaration order of ERROR and
                // CANCELED in `TaskStatus`.
                taskFilter2.setTaskStatusList(Arrays.asList(TaskStatus.ERROR.ordinal(), TaskStatus.CANCELED.ordinal()));
                result = transformTool.exportObjects(exportDir, fileName, taskFilter2);
                break;
            case CMD_STR_DIFF_OBJECT:
                if (transformTool.getPluginType() != PluginType.COMPARE) {
                    System.out.println("not support " + cmdStr + " by " + transformTool.getPluginType().getName() + "!");
                    return null;
                }
                TaskFilter taskFilter3 = new TaskFilter();
                fileName = "compare_objects_diff_" + dateStr + ".txt";
                // This export is available to compare tools only, and the listed result codes are
                // passed as the object filter.
                taskFilter3.setResultList(Arrays.asList(0, 2, 4, 1));
                result = transformTool.exportObjects(exportDir, fileName, taskFilter3);
                break;
            case CMD_STR_OBJECT:
                // A null name and a null filter leave both the file name and the selection to
                // `exportObjects`.
                result = transformTool.exportObjects(exportDir, null, null);
                break;
            case CMD_STR_LOG:
                result = transformTool.exportLog(exportDir, false);
                break;
            case CMD_STR_ERR_LOG:
                result = transformTool.exportLog(exportDir, true);
                break;
            case CMD_STR_REPORT:
                result = transformTool.exportReport(exportDir, false);
                break;
            case CMD_STR_REPORT_HTML:
                result = transformTool.exportReport(exportDir, true);
                break;
            // A name not handled above prints "not support" and returns null.
            default:
                System.out.println("not support " + cmdStr + "!");
                return null;
        }
        // A null result from a supported export is reported as nothing to export for this plugin.
        if (result == null) {
            System.out.println("no " + transformTool.getPluginType().getName() + "!");
        } else {
            System.out.println("Export " + cmdStr + " success" + "(" + result + ")" + "!");
        }
        return result;
    }

    /**
     * A SHOW_I parameter is applied before `init`, and an invalid value is silently ignored so the
     * interval stays as it was. `runing` is set only after `init` returns, so a rejected parameter
     * set leaves the console free. The run thread is started before the print thread, which
     * receives it so it can tell when the run has ended.
     */
    private void doTransfram(Tool transformTool, String[] strs) {
        try {
            HashMap<String, String> paramsMap = parseParamStr(strs);
            if (paramsMap.get(CMD_STR_SHOW_I) != null) {
                try {
                    setShowInterval(paramsMap.get(CMD_STR_SHOW_I));
                } catch (Exception e) {
                }
            }

            transformTool.init(paramsMap);
            runing = true;
            // 启动开始转换线程
            RunThread runThread = new RunThread(transformTool);
            runThread.start();
            // 启动打印线程
            (new PrintThread(transformTool, runThread)).start();
        } catch (Exception e) {
            // A tool's parameter check throws a plain Exception whose message is for the user.
            Print.error(e.getMessage(), e.getClass() == Exception.class ? null : e);
        }
    }

    /**
     * Polls print() every showInterval. The field is re-read on each sleep, so a SHOW_I typed
     * during a run takes effect after the current wait. A finished result ends it once the run
     * thread has ended too, so a tool with several mappings is followed to its last. A null
     * result keeps it polling while the run thread lives; once it has ended without a result, the
     * run failed before it started (the tool printed why) and there is nothing to export.
     */
    class PrintThread extends Thread {

        /**
         * This is the tool being polled, the same instance the run thread drives.
         */
        Tool transformTool;

        /**
         * Its liveness tells the loop whether the run has ended.
         */
        Thread runThread;

        PrintThread(Tool transformTool, Thread runThread) {
            this.transformTool = transformTool;
            this.runThread = runThread;
        }

        /**
         * `runEnded` is sampled before `print()`. This means a finished result is accepted only if
         * it was obtained after the run thread had already ended, so it reflects the final state.
         */
        public void run() {
            this.setName("DMDTS-PRINT-THREAD");
            while (true) {
                boolean runEnded = !runThread.isAlive();
                DtsTaskExecutorResult result = transformTool.print();
                if (result != null && result.isFinished() && runEnded) {
                    // 停止打印
                    break;
                }
                // This path returns without exporting or resetting the tool, and only clears the
                // running flag.
                if (result == null && runEnded) {
                    runing = false;
                    return;
                }
                // If the sleep is interrupted, the exception is printed and polling continues.
                try {
                    // 等待
                    Thread.sleep(showInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // `runing` is cleared before the exports start. The exports then run before `reset`.
            runing = false;
            afterStopRun(transformTool);
            transformTool.reset();
        }

    }

    /**
     * Drives `transformTool.run()` on its own named thread.
     */
    class RunThread extends Thread {

        Tool transformTool;

        RunThread(Tool transformTool) {
            this.transformTool = transformTool;
            // Each run registers its own shutdown hook, so a JVM shutdown, for example on Ctrl+C,
            // calls `stop()` on that tool. Hooks from earlier runs stay registered.
            Runtime.getRuntime().addShutdownHook(new Thread() {

                public void run() {
                    transformTool.stop();
                }
            });
        }

        public void run() {
            this.setName("DMDTS-RUN-THREAD");
            try {
                // An exception ends the loop and the thread. `PrintThread` then sees the thread as
                // dead and ends its polling by either of its two exit paths.
                while (transformTool.run()) {
                    // 持续执行直到工具返回false
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parameters named after an export, such as `LOG=/tmp/l`, were upper-cased by `parseParamStr`,
     * so they match `EXPORT_CMDS`. If neither REPORT nor HTML_REPORT was named, HTML_REPORT is
     * added with a null directory. For example, `{LOG=/tmp/l}` yields `[LOG, HTML_REPORT]`. The
     * five-second pause comes before the first export, and each export's failure is caught so the
     * rest still run.
     */
    private void afterStopRun(Tool transformTool) {
        List<String> needExportList = new ArrayList<>();
        for (String needExport : EXPORT_CMDS) {
            if (transformTool.getParamsMap().get(needExport) != null) {
                needExportList.add(needExport);
            }
        }
        if (!needExportList.contains(CMD_STR_REPORT) && !needExportList.contains(CMD_STR_REPORT_HTML)) {
            needExportList.add(CMD_STR_REPORT_HTML);
        }
        System.out.println("Export...");
        MiscUtil.sleep(5000);
        for (String needExport : needExportList) {
            try {
                System.out.println("Export " + needExport + "...");
                export(transformTool, needExport, transformTool.getParamsMap().get(needExport));
            } catch (Throwable e) {
                System.out.println("Export " + needExport + " failed!");
                e.printStackTrace();
            }
        }
    }

    /**
     * With a tool chosen, the method prints a header built from its upper-cased primary name and
     * example (when that name exists), then the tool's own help. Without a tool, it prints the
     * console commands, the tool list, the export words and the agent commands. `leftFomat`
     * left-aligns each command name in a 20-character column.
     */
    private void printHelp(Tool transformTool, int commandType) {
        String leftFomat = "%-20s:";
        //打印某个工具帮助
        if (transformTool != null) {
            if (Tool.TOOL_MAP.get(commandType) != null) {
                System.out.println(Messages.getMessage("dts.tool.help.tool.tip",
                        new Object[]{Tool.TOOL_MAP.get(commandType).toUpperCase(),
                                Tool.TOOL_MAP.get(commandType).toUpperCase() + " " + transformTool.getExample()}));
                System.out.println("-----------------------------------------------");
            }

            transformTool.printHelp();
        } else {
            //打印工具列表帮助
            System.out.println(Messages.getMessage("dts.tool.help.tool_" + DmVersionShowUtil.getShowDmVersionStr(false)));
            System.out.println(String.format(leftFomat + "%s", CMD_STR_HELP,
                    Messages.getMessage("dts.tool.help.tool.help")));
            System.out.println(String.format(leftFomat + "%s", CMD_STR_EXIT,
                    Messages.getMessage("dts.tool.help.tool.exit")));
            System.out.println(String.format(leftFomat + "%s", CMD_STR_SHOW_I + " [n]",
                    Messages.getMessage("dts.tool.help.print.showi")));

            System.out.println("-------------------------------------");
            System.out.println("support transform/compare/estimate");
            System.out.println("-------------------------------------");
            for (Map.Entry<Integer, String> entry : Tool.TOOL_MAP.entrySet()) {
                StringBuilder cmdDesc = new StringBuilder();
                cmdDesc.append(String.format(leftFomat, entry.getValue().toUpperCase()));
                // A tool key not listed here gets only its name column.
                switch (entry.getKey()) {
                    case Tool.IMPORT_TXT:
                        cmdDesc.append(format("TXT", "DM"));
                        break;
                    case Tool.EXPORT_TXT:
                        cmdDesc.append(format("DM", "TXT"));
                        break;

                    case Tool.IMPORT_EXCEL:
                        cmdDesc.append(format("EXCEL", "DM"));
                        break;
                    case Tool.EXPORT_EXCEL:
                        cmdDesc.append(format("DM", "EXECL"));
                        break;
                    case Tool.CONFIG:
                        cmdDesc.append(Messages.getMessage("dts.tool.help.tool.config"));
                        break;
                    case Tool.COMPARE_CONFIG:
                        cmdDesc.append(Messages.getMessage("dts.tool.help.tool.compare_config"));
                        break;
                    case Tool.ESTIMATE_CONFIG:
                        cmdDesc.append(Messages.getMessage("dts.tool.help.tool.estimate_config"));
                        break;
                }
                System.out.println(cmdDesc.toString());
            }
            System.out.println("-------------------------------------");
            System.out.println("log and report(after start transform/compare/estimate)");
            System.out.println("-------------------------------------");
            System.out.println(String.format(leftFomat + "%s", CMD_STR_REPORT + " [dir]",
                    Messages.getMessage("dts.tool.help.print.report", new Object[]{"[dir]"})));
            System.out.println(String.format(leftFomat + "%s", CMD_STR_REPORT_HTML + " [dir]",
                    Messages.getMessage("dts.tool.help.print.report_html", new Object[]{"[dir]"})));
            System.out.println(String.format(leftFomat + "%s", CMD_STR_LOG + " [dir]",
                    Messages.getMessage("dts.tool.help.print.log", new Object[]{"[dir]"})));
            System.out.println(String.format(leftFomat + "%s", CMD_STR_ERR_LOG + " [dir]",
                    Messages.getMessage("dts.tool.help.print.err_log", new Object[]{"[dir]"})));
            System.out.println(String.format(leftFomat + "%s", CMD_STR_OBJECT + " [dir]",
                    Messages.getMessage("dts.tool.help.print.objects", new Object[]{"[dir]"})));
            System.out.println("-------------------------------------");
            System.out.println("dts agent command");
            System.out.println("-------------------------------------");
            System.out.println(String.format(leftFomat + "%s", CMD_AGENT_START + " <port>",
                    Messages.getMessage("dts.tool.help.agent.command.start")));
            System.out.println(String.format(leftFomat + "%s", CMD_AGENT_PASSWORD + " [-e <engine>] <password>",
                    Messages.getMessage("dts.tool.help.agent.command.password")));


        }
    }

    /**
     * Both names are padded to six characters. For example, `("TXT","DM")` gives `TXT    ==> DM
     * `.
     */
    private static String format(String source, String dest) {
        return String.format("%-6s ==> %-6s", source, dest);
    }

}
