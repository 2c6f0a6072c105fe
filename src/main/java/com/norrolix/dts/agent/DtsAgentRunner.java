/*
 * Launches a task run in a separate Java process and runs it on the other side. doStartDtsRunner
 * packs the run's settings into nine positional arguments, writes a start script holding a java
 * command line (or a filled-in template), and executes that script. In the child, main unpacks the
 * same arguments in the same order, binds the agent service on the given port without a console,
 * runs an ExecutorWorker synchronously, and finally unbinds and removes the process port.
 * buildDtsRunnerParams and main must keep the same argument order and encodings.
 */
package com.norrolix.dts.agent;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.JarUtil;
import com.norrolix.common.util.JsonUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.rpc.Rpc;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.transformer.ExecutorWorker;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.PrivateConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DtsAgentRunner {

	protected static Log log = LogFactory.getLog(DtsAgentRunner.class);

	/**
	 * Arguments: 0 port, 1 encrypted PluginParam JSON, 2 start time, 3 encrypted agent info, 4
	 * encrypted private config, 5 target time in ms, 6 mode code, 7 encrypted redo id list, 8
	 * encrypted id-to-SQL map; any failure is printed and the finally block still runs.
	 */
	public static void main(String[] args) throws Exception {
		PluginParam param = null;
		DtsAgentInfo pluginAgentInfo = null;
		try {
			Messages.registerResource("/com/norrolix/tool/resource/i18n/dts/messages");
			Messages.registerResource("/com/norrolix/tool/resource/i18n/base/messages");
			Messages.registerResource("/com/norrolix/tool/resource/i18n/messages");
			int port = Integer.valueOf(args[0]);
			// With the console off, this returns once the service is bound instead of waiting on
			// standard input.
			DtsAgent.start(port, false);
			param = JsonUtil.fromJson(StringUtil.decrypt(args[1]), PluginParam.class);
			long startTime = Long.valueOf(args[2]);
			pluginAgentInfo = JsonUtil.fromJson(StringUtil.decrypt(args[3]), DtsAgentInfo.class);
			PrivateConfig privateConfig = JsonUtil.fromJson(StringUtil.decrypt(args[4]), PrivateConfig.class);
			long timeIntervalCal = Long.valueOf(args[5]);
			int retryAndOnlyErrData = Integer.parseInt(args[6]);
			// Mode 1 means redo with only error data, 2 means redo everything, 3 means a normal
			// run; for example, 2 gives retry true and onlyRedoErrorData false.
			boolean onlyRedoErrorData = retryAndOnlyErrData == 1 ? true : false;
			boolean retry = (retryAndOnlyErrData == 1 || retryAndOnlyErrData == 2) ? true : false;
			// 重做列表
			@SuppressWarnings("unchecked")
			List<Double> doubleList = (List<Double>) JsonUtil.fromJson(StringUtil.decrypt(args[7]), ArrayList.class);
			List<Long> retryTasks = new ArrayList<>();
			// The list comes back from JSON as Doubles, so each is narrowed with longValue, e.g.
			// 42.0 becomes 42.
			for (Double value : doubleList) {
				retryTasks.add(value.longValue());
			}
			@SuppressWarnings("unchecked")
			Map<String, String> tempMap = (Map<String, String>) JsonUtil.fromJson(StringUtil.decrypt(args[8]),
					HashMap.class);
			// JSON object keys are strings, so each key is parsed back to a Long, e.g. "42"
			// becomes 42L.
			Map<Long, String> sqlMap = new HashMap<>();
			for (Map.Entry<String, String> entry : tempMap.entrySet()) {
				sqlMap.put(Long.valueOf(entry.getKey()), entry.getValue());
			}
			Paths paths = Paths.createPaths(param.getProject(), param.getPluginType(), param.getId(), param.getExecuteId());
			// The worker reads its task from the XML path that Paths derives from the project,
			// type, id and execute id.
			ExecutorWorker worker = new ExecutorWorker(param, paths.getXmlFilePath(), paths);
			// A redo run sets only the redo list, SQL map and error-only flag; the start time and
			// agent info are applied only to normal runs.
			if (retry) {
				worker.setRedo(retryTasks, sqlMap, onlyRedoErrorData);
			} else {
				worker.setStartTime(startTime);
				worker.setPluAgentInfo(pluginAgentInfo);
			}
			worker.setAsync(false);
			// The run's pools end with it, so that the process can end.
			worker.setClear(true);
			worker.setPrivateConfig(privateConfig);
			// Argument 5 is an absolute time, so the interval is what is left of it now; process
			// start-up shortens it, and it is negative if that time has passed.
			worker.setTimeInterval(timeIntervalCal - System.currentTimeMillis());
			worker.run();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The run is over: its port closes and the process ends.
			Rpc.unbindServices();
			// Both values must have been parsed, so a failure on argument 1 or 3 skips the port
			// removal.
			if (pluginAgentInfo != null && param != null) {
				DtsAgentClient.removeProcessPort(pluginAgentInfo, param);
			}
		}
	}

	/**
	 * A normal run: no retry, empty redo list and SQL map, which encodes as mode code 3.
	 */
	public static void doStartDtsRunner(PluginParam param, long startTime,
			DtsAgentInfo pluginAgentInfo, PrivateConfig privateConfig, long timeIntervalCal) {
		doStartDtsRunner(param, startTime, pluginAgentInfo, privateConfig, timeIntervalCal, false,
				new ArrayList<>(), false, new HashMap<>());
	}

	public static void doStartDtsRunner(PluginParam param, long startTime,
			DtsAgentInfo pluginAgentInfo, PrivateConfig privateConfig, long timeIntervalCal, boolean retry, List<Long> selectedList,
			boolean onlyRedoErrorData, Map<Long, String> sqlMap) {
		String params = buildDtsRunnerParams(param, startTime, pluginAgentInfo, privateConfig, timeIntervalCal, retry, selectedList, onlyRedoErrorData,  sqlMap);
		// 为true表示该dts代理程序在打包后发布的dropins目录下运行,为false表示该dts代理程序在eclipse中运行
		boolean hasDropins = false;
		// A code location whose path contains "dropins" selects the packaged layout, which changes
		// how getCmdParams builds the classpath.
		String fileName = DtsAgentRunner.class.getProtectionDomain().getCodeSource().getLocation()
				.getFile();
		int position = fileName.lastIndexOf("dropins");
		if (position > -1) {
			hasDropins = true;
		}
		String cmd = buildDtsRunnerCmd(hasDropins, pluginAgentInfo.getProcessParams(), params);
		// The script is dts_agent_run.bat on Windows and dts_agent_run.sh otherwise.
		String startDtsRunnerPath = Paths
				.createPaths(DtsAgent.NAME, param.getPluginType(), param.getId(), param.getExecuteId()).getBaseDir(-1L)
				+ SystemUtil.FILE_SEPARATOR + "dts_agent_run"
				+ (SystemUtil.isWindows() ? ".bat" : ".sh");
		File startDtsRunnerFile = FileUtil.getNewFile(startDtsRunnerPath);
		// A failed script write is logged and nothing is launched.
		if (!startDtsRunnerFile.getParentFile().exists()) {
			startDtsRunnerFile.getParentFile().mkdirs();
		}
		try {
			FileUtil.writeText(startDtsRunnerFile, cmd, SystemUtil.CURRENT_OS_ENCODING);
		} catch (IOException e1) {
			log.error(e1.getMessage(), e1);
			return;
		}
		try {
			List<String> commandList = new ArrayList<>();
			// On Windows, cmd's start opens a new console window titled "DMDTS - Console" to call
			// the script; elsewhere the script is made executable and run with "start" as its
			// argument.
			if (SystemUtil.isWindows()) {
				commandList.add("cmd.exe");
				commandList.add("/c");
				commandList.add("start");
				commandList.add("\"DMDTS - Console\"");
				commandList.add("call");
				commandList.add("\"" + startDtsRunnerPath + "\"");
				commandList.add("exit");
			} else {
				SystemUtil.chmod755ToFile(new File(startDtsRunnerPath));
				commandList.add(startDtsRunnerPath);
				commandList.add("start");
			}
			Process process = Runtime.getRuntime().exec(commandList.toArray(new String[commandList.size()]));
			// This waits only for the launcher: Windows start returns once the window is open, and
			// the default Linux script puts the java process in the background with nohup.
			process.waitFor();
			process.destroy();
		} catch (Exception e) {
			if (e instanceof InterruptedException) {
				// Restores the interrupt flag that waitFor cleared before logging.
				Thread.currentThread().interrupt();
			}
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Uses the template file named by system property agent.runner.file when set, otherwise builds
	 * one java command line; the process params are added only when non-empty and
	 * checkProcessParam accepts them.
	 */
	private static String buildDtsRunnerCmd(boolean hasDropins, String processParams, String runnerParams) {
		List<String> params = getCmdParams(hasDropins);
		StringBuilder cmd = new StringBuilder();
		String templateFile = System.getProperty("agent.runner.file");
		boolean hasParam = false;
		if (StringUtil.isNotEmpty(processParams) && DtsAgentInfo.checkProcessParam(processParams)) {
			hasParam = true;
		}
		if (StringUtil.isNotEmpty(templateFile)) {
			try {
				List<String> lines = FileUtil.readLines(new File(templateFile));
				for (String line : lines) {
					// Only lines that contain {0} are filled in: {0} java, {1} classpath, {2}
					// process params, {3} drivers dir, {4} library path, {5} log dir, {6} runner
					// arguments.
					if (line.indexOf("{0}") != -1) {
						line = line.replace("{0}", params.get(0));
						line = line.replace("{1}", params.get(1));
						line = line.replace("{2}", hasParam ? processParams : "");
						line = line.replace("{3}", params.get(2));
						line = line.replace("{4}", params.get(3));
						line = line.replace("{5}", params.get(4));
						line = line.replace("{6}", runnerParams);
					}
					cmd.append(line);
					cmd.append(StringUtil.LINE_SEPARATOR);
				}
			} catch (IOException e) {
				// A read error is logged, and any lines appended before it are still returned.
				log.error(e.getMessage(), e);
			}
		} else {
			// Only Linux gets nohup and the trailing output redirect with "&", which detach the
			// child from the script; other non-Windows systems run it in the foreground.
			boolean isLinux = SystemUtil.getOS() == SystemUtil.OS_LINUX;
			if (isLinux) {
				cmd.append("nohup ");
			}
			cmd.append("\"").append(params.get(0)).append("\"");
			cmd.append(" -cp \"").append(params.get(1)).append("\"");
			cmd.append(" -Dnl=zh_CN ");
			if (hasParam) {
				cmd.append(processParams);
			}
			// The drivers property is left out when Constant.DRIVERS_DIR is empty.
			if (StringUtil.isNotEmpty(params.get(2))) {
				cmd.append(" -Dnorrolix.dts.drivers.dir=\"").append(params.get(2)).append("\"");
			}
			cmd.append(" -Djava.library.path=\"").append(params.get(3)).append("\"");
			cmd.append(" -Dlog_and_report_dir=\"").append(params.get(4)).append("\"");
			cmd.append(" com.norrolix.dts.agent.DtsAgentRunner ").append(runnerParams);
			if (isLinux) {
				cmd.append(" > /dev/null 2>&1 &");
			}
			cmd.append(SystemUtil.LINE_SEPARATOR).append("exit");
		}
		return cmd.toString();
	}

	/**
	 * <li>0.java执行命令;
	 * <li>1.classpath;
	 * <li>2.drivers路径;
	 * <li>3.java.library.path目录;
	 * <li>4.日志及报告存储路径
	 *
	 * @param template 是否在dropins目录下运行
	 * @return 命令参数列表
	 */
	private static List<String> getCmdParams(boolean template) {
		List<String> params = new ArrayList<>();
		String javaPath = System.getProperty("java.home");
		if (SystemUtil.isWindows()) {
			params.add(javaPath + "\\bin\\java.exe");
		} else {
			params.add(javaPath + "/bin/java");
		}
		// Outside dropins the classpath is norrolix.registry.classpath, or java.class.path when
		// that property is unset.
		if (!template) {
			params.add(System.getProperty("norrolix.registry.classpath", System.getProperty("java.class.path")));
		} else {
			String fileName = JarUtil.getPackageFile(DtsAgentRunner.class).getPath();
			int position = fileName.lastIndexOf("dropins");
			if (position > -1) {
				String baseDir = fileName.substring(0, position + "dropins".length());
				String plugins = baseDir + SystemUtil.FILE_SEPARATOR + "com.norrolix"
						+ SystemUtil.FILE_SEPARATOR + "plugins";
				String pluginsThird = plugins + SystemUtil.FILE_SEPARATOR + "com.norrolix.third";
				String pluginsJdbc = plugins + SystemUtil.FILE_SEPARATOR + "com.norrolix.jdbc.drivers";
				String combine = SystemUtil.isWindows() ? ";" : ":";
				String selectedFile = SystemUtil.FILE_SEPARATOR + "*";
				params.add(plugins + selectedFile + combine + pluginsThird + selectedFile + combine + pluginsJdbc + selectedFile);
			}
		}
		params.add(Constant.DRIVERS_DIR);
		params.add(System.getProperty("java.library.path"));
		params.add(Globals.getLogAndReportDirPath());
		return params;
	}

	/**
	 * Each value is preceded by a space, so the result can be appended straight after the main
	 * class name; the order here is the order main reads, and the mode code is 1, 2 or 3 as main
	 * decodes it.
	 */
	private static String buildDtsRunnerParams(PluginParam param, long startTime,
			DtsAgentInfo pluginAgentInfo,PrivateConfig privateConfig, long timeIntervalCal, boolean retry, List<Long> selectedList,
			boolean onlyRedoErrorData, Map<Long, String> sqlMap) {
		StringBuffer args = new StringBuffer();
		args.append(" ");
		args.append(pluginAgentInfo.getProcessPort());
		args.append(" ");
		args.append(StringUtil.encrypt(JsonUtil.toJson(param)));
		args.append(" ");
		args.append(startTime);
		args.append(" ");
		// The agent info is serialised from copyAgent() rather than from the instance itself.
		args.append(StringUtil.encrypt(JsonUtil.toJson(pluginAgentInfo.copyAgent())));
		args.append(" ");
		args.append(StringUtil.encrypt(JsonUtil.toJson(privateConfig)));
		args.append(" ");
		args.append(timeIntervalCal);
		args.append(" ");
		args.append(retry ? (onlyRedoErrorData ? 1 : 2) : 3);
		args.append(" ");
		args.append(StringUtil.encrypt(JsonUtil.toJson(selectedList)));
		args.append(" ");
		args.append(StringUtil.encrypt(JsonUtil.toJson(sqlMap)));
		return args.toString();
	}

}
