/*
 * Static client that talks to remote DTS agents over RPC, one call per agent operation. Each
 * public method gets a proxy from getService for the given agent, usually rewraps the caller's
 * PluginParam with PluginParam.getAgentParam, and forwards the call. Tasks and positions that come
 * back are stamped with the agent's toString as their source, so callers can tell which agent each
 * row came from. Exports and result files are pulled by the chunked downloadFile protocol (start,
 * repeated chunks, finish), and execute pushes its XML through the chunked uploadFile protocol
 * before starting the run. The class keeps no mutable state between calls.
 */
package com.norrolix.dts.agent;

import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.IdGenerator;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.ZipUtil;
import com.norrolix.common.util.rpc.Rpc;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.agent.model.SendTask;
import com.norrolix.dts.agent.model.SystemInfo;
import com.norrolix.dts.api.IDtsAgentApiService;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.ErrorAnalyzeObject;
import com.norrolix.dts.core.model.ErrorData;
import com.norrolix.dts.core.model.History;
import com.norrolix.dts.core.model.MbbDataDirectory;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.PrintLog;
import com.norrolix.dts.core.model.QueryDesignMode;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareDiffFilter;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.compare.CompareRow;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.transformer.PrivateConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DtsAgentClient {

	/**
	 * Smallest chunk uploadFile will send, 32768 bytes (32 KiB); smaller computed sizes are raised
	 * to this.
	 */
	private static final int UPLOAD_BUFFER_SIZE = 32768;

	static {
		// Runs once when the class is loaded, so the app id exists before any agent call is made.
		IdGenerator.generateAppId("DtsAgentClient");
	}

	public static String[] getSummaryDescs(DtsAgentInfo dtsAgentInfo, PluginParam param) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.getSummaryDescs(PluginParam.getAgentParam(param));
	}

	public static EstimateDbConfigParam[] getEstimateDbConfig(DtsAgentInfo agentInfo, PluginParam param)
			throws Exception {
		IDtsAgentApiService service = getService(agentInfo);
		return service.getEstimateDbConfig(PluginParam.getAgentParam(param));
	}

	public static BaseSummary[] getSummarys(DtsAgentInfo dtsAgentInfo, PluginParam param) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.getSummarys(PluginParam.getAgentParam(param));
	}

	/**
	 * Returns the agent's running tasks, each with its source set to this agent; a null list from
	 * the agent is returned as null.
	 */
	public static List<DtsShowableTask> getRunningTasks(DtsAgentInfo dtsAgentInfo, PluginParam param) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		List<DtsShowableTask> tasks = service.getRunningTasks(PluginParam.getAgentParam(param));
		if (tasks != null) {
			for (DtsShowableTask task : tasks) {
				task.setSource(dtsAgentInfo.toString());
			}

			return tasks;
		}

		return tasks;
	}

	public static int getStorageTaskCount(DtsAgentInfo dtsAgentInfo, PluginParam param, int type) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.getStorageTaskCount(PluginParam.getAgentParam(param), type);
	}

	/**
	 * Fetches one page of stored tasks and tags it with this agent. Only when the page holds data
	 * are the tasks stamped, and each id key is decoded to an MbbDataPosition, given this agent as
	 * source and re-encoded, so later calls built from these keys carry the agent with them.
	 */
	public static PageDatas<StorageTask> getStorageTasks(DtsAgentInfo dtsAgentInfo, PluginParam param, long begin,
			long pageSize, boolean isStart, BaseFilter filter, int type) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		PageDatas<StorageTask> pageDatas = service.getStorageTasks(PluginParam.getAgentParam(param), begin, pageSize,
				isStart, filter, type);
		if (pageDatas.getDatas() != null && pageDatas.getDatas().length > 0) {
			for (StorageTask task : pageDatas.getDatas()) {
				task.setSource(dtsAgentInfo.toString());
			}

			if (pageDatas.getIdList() != null) {
				List<String> idList = new ArrayList<>();
				for (String key : pageDatas.getIdList()) {
					MbbDataPosition position = MbbDataPosition.keyToObject(key);
					position.setSource(dtsAgentInfo.toString());
					idList.add(position.toKey());
				}
				pageDatas.setIdList(idList);

				return pageDatas;
			}

			return pageDatas;
		}

		return pageDatas;
	}

	public static PrintLog getRunningLog(DtsAgentInfo dtsAgentInfo, PluginParam param, int logMax) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.getRunningLog(PluginParam.getAgentParam(param), logMax);
	}

	/**
	 * Any failure of the remote call is replaced by an exception whose message names the agent,
	 * e.g. "read error!(" + agent + ")".
	 */
	public static String getLog(DtsAgentInfo dtsAgentInfo, PluginParam param, int maxLogSize, boolean onlyError)
			throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		try {
			return service.getLog(PluginParam.getAgentParam(param), maxLogSize, onlyError);
		} catch (Exception e) {
			throw new Exception(new StringBuilder().append("read error!(").append(dtsAgentInfo.toString()).append(")")
					.toString());
		}
	}

	public static List<ErrorData> getErrorDatas(DtsAgentInfo dtsAgentInfo, PluginParam param, String tableName,
			String filter) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		// Passes -1 for both paging arguments and turns the returned array into a list.
		PageDatas<ErrorData> datas = service.getErrorDatas(PluginParam.getAgentParam(param), tableName, filter, -1, -1);
		return Arrays.asList(datas.getDatas());
	}

	/**
	 * The agent writes the export to a file on its side and returns that path, which is then
	 * downloaded to destFile; the same two steps are used by every export method below.
	 */
	public static void exportErrorDatas(DtsAgentInfo dtsAgentInfo, PluginParam param, String destFile, String tableName,
			boolean isSql) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		String sourcePath = service.exportErrorData(PluginParam.getAgentParam(param), null, tableName, isSql);
		downloadFile(service, PluginParam.getAgentParam(param), sourcePath, destFile);
	}

	public static PageDatas<ErrorAnalyzeObject> getErrorAnalyzeObjects(DtsAgentInfo mainAgent, PluginParam param,
			int maxSize, String filter, long curPageNumber, long pageSize) throws Exception {
		IDtsAgentApiService service = getService(mainAgent);
		return service.getErrorAnalyzeObjects(PluginParam.getAgentParam(param), maxSize, filter, curPageNumber,
				pageSize);
	}

	public static void exportErrorAnalyzeObjects(DtsAgentInfo mainAgent, PluginParam param, String destFile,
			boolean log) throws Exception {
		IDtsAgentApiService service = getService(mainAgent);
		String sourcePath = service.exportErrorAnalyzeObjects(PluginParam.getAgentParam(param), null, log);
		downloadFile(service, PluginParam.getAgentParam(param), sourcePath, destFile);
	}

	public static void exportLog(DtsAgentInfo dtsAgentInfo, PluginParam param, String destFile, int logType)
			throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		String sourcePath = service.exportLog(PluginParam.getAgentParam(param), null, logType);
		downloadFile(service, PluginParam.getAgentParam(param), sourcePath, destFile);
	}

	public static void exportErrorDataJson(DtsAgentInfo agentInfo, PluginParam param, String destFile, boolean detail,
			boolean compress) throws Exception {
		IDtsAgentApiService service = getService(agentInfo);
		String srcPath = service.exportErrorDataJson(PluginParam.getAgentParam(param), detail, compress);
		downloadFile(service, PluginParam.getAgentParam(param), srcPath, destFile);
	}

	public static String getCompareObjDiffSqls(DtsAgentInfo dtsAgentInfo, PluginParam param, int diffType,
			List<MbbDataPosition> ids) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.getCompareObjDiffSqls(PluginParam.getAgentParam(param), diffType,
				MbbDataPosition.getLocalMbbDataPositions(ids));
	}

	public static void exportCompareObjDiffSqls(DtsAgentInfo dtsAgentInfo, PluginParam param, String destFile,
			int resultType, List<MbbDataPosition> selectedList) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		String sourcePath = service.exportCompareObjDiffSqls(PluginParam.getAgentParam(param), null, resultType,
				MbbDataPosition.getLocalMbbDataPositions(selectedList));
		downloadFile(service, PluginParam.getAgentParam(param), sourcePath, destFile);
	}

	public static void exportCompareDatasSql(DtsAgentInfo dtsAgentInfo, PluginParam param, String destFile,
			List<MbbDataPosition> selectedList, BaseItem item, int taskId) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		String sourcePath = service.exportCompareDatasSql(PluginParam.getAgentParam(param), null,
				MbbDataPosition.getLocalMbbDataPositions(selectedList), item, taskId, false);
		downloadFile(service, PluginParam.getAgentParam(param), sourcePath, destFile);
	}

	public static String getCompareDatasSql(DtsAgentInfo dtsAgentInfo, PluginParam param, List<MbbDataPosition> ids)
			throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.getCompareDatasSql(PluginParam.getAgentParam(param),
				MbbDataPosition.getLocalMbbDataPositions(ids));
	}

	/**
	 * Walks all stored tasks in batches using a cursor held by the agent. The first request uses a
	 * fresh directory at index 0, position 0, marked finished.
	 */
	@SuppressWarnings("unchecked")
	public static void traverseAllTask(DtsAgentInfo dtsAgentInfo, PluginParam param, TaskFilter filter,
			Function<List<StorageTask>, Boolean> function) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		MbbDataDirectory taskDirectory = new MbbDataDirectory();
		taskDirectory.setFinish(true);
		taskDirectory.setIndex(0);
		taskDirectory.setPosition(0);

		// Each reply is a two-element list: element 0 is the batch of tasks and element 1 is the
		// MbbDataDirectory to send back for the next batch. The loop ends only when the agent
		// returns null.
		for (List<Object> objectList = service.getStorageTasksByDirectory(PluginParam.getAgentParam(param), filter,
				taskDirectory); objectList != null; objectList = service.getStorageTasksByDirectory(
						PluginParam.getAgentParam(param), filter, (MbbDataDirectory) objectList.get(1))) {
			List<StorageTask> tasks = (List<StorageTask>) objectList.get(0);
			for (StorageTask task : tasks) {
				task.setSource(dtsAgentInfo.toString());
			}

			// The Boolean the function returns is not checked, so the callback cannot stop the
			// traversal early.
			function.apply(tasks);
		}

	}

	/**
	 * Public entry for a known agent-side path; param goes to the agent unchanged, not through
	 * getAgentParam.
	 */
	public static void downloadFile(DtsAgentInfo dtsAgentInfo, PluginParam param, String sourceFile, String destFile)
			throws Exception {
		downloadFile(getService(dtsAgentInfo), param, sourceFile, destFile);
	}

	/**
	 * Downloads a file the agent has prepared. downLoadStart returns an array whose first element
	 * is the session id used by every later chunk and by downloadFinish.
	 */
	private static void downloadFile(IDtsAgentApiService service, PluginParam param, String sourceFile, String destFile)
			throws Exception {
		long downloaded = 0L;
		FileOutputStream fis = null;
		String downloadId = null;
		boolean done = false;

		try {
			fis = new FileOutputStream(new File(destFile));
			String[] ret = service.downLoadStart(param, sourceFile);
			downloadId = ret[0];

			int len = 0;
			// Chunks are pulled until the agent returns null. downloadFinish is called once a
			// session has started, the output file is closed in every case, and a partial file is
			// removed when the download does not complete.
			for (byte[] buffer = new byte[0]; len > -1;) {
				buffer = service.download(param, downloadId);
				if (buffer != null) {
					len = buffer.length;
					fis.write(buffer, 0, len);
					downloaded += len;
				} else {
					len = -1;
				}
			}

			// done is set before downloadFinish, so if that call throws the finally block keeps
			// the fully written file and does not call downloadFinish a second time.
			done = true;
			service.downloadFinish(param, downloadId);
		} finally {
			MiscUtil.close(fis);
			if (!done) {
				if (downloadId != null) {
					try {
						service.downloadFinish(param, downloadId);
					} catch (Throwable e) {
						// ignore
					}
				}
				new File(destFile).delete();
			}
		}

	}

	/**
	 * Forwards param as given, without getAgentParam, to the agent named by connectInfo;
	 * dtsAgentInfo is the agent being reported on.
	 */
	public static void updateExecutor(DtsAgentInfo connectInfo, PluginParam param, DtsAgentInfo dtsAgentInfo,
			Map<Integer, List<String>> processTaskMap, Map<Integer, TaskStatus> taskStatusMap, boolean isFilled)
			throws Exception {
		IDtsAgentApiService service = getService(connectInfo);
		service.updateExecutor(param, dtsAgentInfo, processTaskMap, taskStatusMap, isFilled);
	}

	/**
	 * Same stamping as getRunningTasks, applied to tasks the agent reports as not working.
	 */
	public static List<DtsShowableTask> getUnworkTasks(DtsAgentInfo dtsAgentInfo, PluginParam param) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		List<DtsShowableTask> tasks = service.getUnworkTasks(PluginParam.getAgentParam(param));
		if (tasks != null) {
			for (DtsShowableTask task : tasks) {
				task.setSource(dtsAgentInfo.toString());
			}

			return tasks;
		}

		return tasks;
	}

	/**
	 * Builds a fresh agent param from pluginType and id, with -1 as the third value, instead of
	 * taking a PluginParam from the caller; sendItems, stopAgentExecutor and getRunningExecuteId
	 * do the same.
	 */
	public static boolean sendTasks(DtsAgentInfo dtsAgentInfo, PluginType pluginType, long id, List<SendTask> tasks)
			throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		if (service == null) {
			return false;
		}
		return service.sendTasks(PluginParam.createAgentPluginParam(pluginType, id, -1L), tasks);
	}

	public static long getRunningExecuteId(DtsAgentInfo dtsAgentInfo, PluginType pluginType, long id) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.getRunningExecuteId(PluginParam.createAgentPluginParam(pluginType, id, -1L));
	}

	/**
	 * param is passed through unchanged here, unlike most calls in this class.
	 */
	public static List<History> getHistorys(DtsAgentInfo dtsAgentInfo, PluginParam param, int pageNum, int pageSize,
			long startTime, long endTime) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.getHistorys(param, pageNum, pageSize, startTime, endTime);
	}

	public static List<DtsTaskExecutorResult> getRunningExecute(DtsAgentInfo dtsAgentInfo) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.getRunningExecute();
	}

	public static PageDatas<BaseLogData> getCompareDiffDatas(DtsAgentInfo dtsAgentInfo, PluginParam param, int taskIndex,
			CompareDiffFilter filter, long pageNum, long pageSize) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.getCompareDiffDatas(PluginParam.getAgentParam(param), null, taskIndex, filter, pageNum, pageSize);
	}

	public static void exportCompareDiffs(DtsAgentInfo dtsAgentInfo, PluginParam param, int taskIndex, BaseItem item,
			CompareDiffFilter filter, String toFileName, String fileExtension) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		String sourcePath = service.exportCompareDiffs(PluginParam.getAgentParam(param), null, taskIndex, item, filter,
				null, fileExtension);
		downloadFile(service, PluginParam.getAgentParam(param), sourcePath, toFileName);
	}

	public static CompareDiff fillCompareObjectDetail(DtsAgentInfo dtsAgentInfo, PluginParam param, CompareDiff diff,
			BaseItem comparatorItem) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.fillCompareObjectDetail(PluginParam.getAgentParam(param), null, diff, comparatorItem);
	}

	public static List<String> getDestRowidsBySourceDatas(DtsAgentInfo dtsAgentInfo, PluginParam param, boolean source,
			CompareItem item, QueryDesignMode[] condDesignModes) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.getDestRowidsBySourceDatas(PluginParam.getAgentParam(param), null, source, item, condDesignModes);
	}

	public static List<CompareRow> getCompareRows(DtsAgentInfo dtsAgentInfo, PluginParam param, BaseItem item,
			CompareDiff diff) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.getCompareRows(PluginParam.getAgentParam(param), null, item, diff);
	}

	/**
	 * Keeps, in their original order, the agents whose test() returns true; an agent that cannot
	 * be reached or throws is skipped.
	 */
	public static List<DtsAgentInfo> getStartAgents(List<DtsAgentInfo> dtsAgentInfos) {
		List<DtsAgentInfo> dtsAgentInfoList = new ArrayList<>();
		for (DtsAgentInfo dtsAgentInfo : dtsAgentInfos) {
			try {
				if (getService(dtsAgentInfo).test()) {
					dtsAgentInfoList.add(dtsAgentInfo);
				}
			} catch (Exception e) {
				continue;
			}
		}

		return dtsAgentInfoList;
	}

	/**
	 * Picks one main agent that can reach all the others and marks it with analyze; every other
	 * agent in the list is unmarked. Returns false for a null or empty list or when no agent
	 * passes checkConnects, and in that last case no flags are changed.
	 */
	public static boolean checkMainAgent(List<DtsAgentInfo> dtsAgentInfoList) {
		if (dtsAgentInfoList == null || dtsAgentInfoList.size() == 0) {
			return false;
		}

		DtsAgentInfo mainAgentInfo = null;

		// First pass: prefer an agent that is already marked analyze. For example, with A marked
		// and B and C unmarked, A stays main if it can reach B and C.
		for (DtsAgentInfo dtsAgentInfo : dtsAgentInfoList) {
			if (!(dtsAgentInfo).isAnalyze()) {
				continue;
			}

			boolean canStart = checkConnects(dtsAgentInfo, dtsAgentInfoList);
			if (canStart) {
				mainAgentInfo = dtsAgentInfo;
				break;
			}
		}

		// Second pass, only when no marked agent qualified: try the unmarked agents in list order
		// and take the first that can reach the rest.
		if (mainAgentInfo == null) {
			for (DtsAgentInfo dtsAgentInfo : dtsAgentInfoList) {
				if ((dtsAgentInfo).isAnalyze()) {
					continue;
				}

				boolean canStart = checkConnects(dtsAgentInfo, dtsAgentInfoList);
				if (canStart) {
					(dtsAgentInfo).setAnalyze(true);
					mainAgentInfo = dtsAgentInfo;
					break;
				}

			}
		}

		if (mainAgentInfo == null) {
			return false;
		}

		// Makes the choice exclusive by clearing analyze on every agent other than the chosen one,
		// compared by reference.
		for (DtsAgentInfo dtsAgentInfo : dtsAgentInfoList) {
			if (dtsAgentInfo == mainAgentInfo) {
				(dtsAgentInfo).setAnalyze(true);
			} else {
				(dtsAgentInfo).setAnalyze(false);
			}

		}

		return true;
	}

	/**
	 * Asks the given agent whether it can connect to every other agent in the list. Entries with
	 * the same ip and port are filtered out first, so an agent is never asked to reach itself; one
	 * with the same ip but a different port is still checked. Any exception, including failure to
	 * get the service, yields false.
	 */
	public static boolean checkConnects(DtsAgentInfo dtsAgentInfo, List<DtsAgentInfo> dtsAgentInfoList) {
		try {
			IDtsAgentApiService service = getService(dtsAgentInfo);

			List<DtsAgentInfo> newAgents = new ArrayList<>();
			if (dtsAgentInfoList != null) {
				newAgents = dtsAgentInfoList.stream()
						.filter(info1 -> !StringUtil.equals(info1.getIp(), dtsAgentInfo.getIp())
								|| info1.getPort() != dtsAgentInfo.getPort())
						.collect(Collectors.toList());

			}
			return service.checkConnects(newAgents);
		} catch (Exception e) {
			return false;
		}
	}

	public static void uploadFile(DtsAgentInfo dtsAgentInfo, PluginParam param, String filePath, int fileType)
			throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		uploadFile(PluginParam.getAgentParam(param), service, filePath, fileType);
	}

	/**
	 * Uploads a local file to the agent in chunks and returns the agent's getTime value taken
	 * before the upload began. execute hands that value on to the agent.
	 */
	private static long uploadFile(PluginParam param, IDtsAgentApiService service, String filePath, int fileType)
			throws Exception {
		File xmlFile = new File(filePath);
		long upload = 0L;
		long total = xmlFile.length();
		FileInputStream fis = null;
		long start = service.getTime();
		boolean ended = false;

		try {
			fis = new FileInputStream(xmlFile);
			service.uploadStart(param, xmlFile.getName(), fileType);

			// 根据文件的大小动态计算缓存大小
			int count = 10;
			// Aims for about ten chunks, sizing from at most 1 GiB of the file.
			int bufferSize = (int) Math.min(xmlFile.length(), 1073741824L) / count;
			// The chunk is kept between 32 KiB and 2 MiB and rounded down to whole KiB in between.
			// Examples: 100 KB file gives 10240, raised to 32768; a 1,000,000-byte file gives
			// 100000, rounded to 97 * 1024 = 99328; a 100 MB file gives 10485760, capped at
			// 2097152.
			if (bufferSize > 2097152) {
				bufferSize = 2097152;
			} else if (bufferSize <= UPLOAD_BUFFER_SIZE) {
				bufferSize = UPLOAD_BUFFER_SIZE;
			} else {
				bufferSize = bufferSize / 1024 * 1024;
			}
			byte[] buffer = new byte[bufferSize];

			// Loops on the byte count taken from File.length before the stream was opened, sending
			// exactly the bytes each read returned.
			while (upload < total) {
				int len = fis.read(buffer);
				service.upload(param, buffer, 0, len);
				upload += len;
			}
			ended = true;
			service.uploadEnd(param);
		} finally {
			// uploadEnd runs whether or not the upload succeeded. After a failed upload any error
			// it throws is swallowed so the stream is still closed and the original exception is
			// the one that propagates.
			if (!ended) {
				try {
					service.uploadEnd(param);
				} catch (Throwable e) {
					// ignore
				}
			}
			MiscUtil.close(fis);
		}

		return start;
	}

	/**
	 * Upload must come first: the task XML is sent as file type 0, and the start value it returns
	 * goes with the execute request. timeInterval becomes an absolute time by adding the local
	 * clock, e.g. 60000 at time T becomes T + 60000.
	 */
	public static void execute(DtsAgentInfo dtsAgentInfo, PluginParam param, String xmlPath,
			PrivateConfig privateConfig, long timeInterval) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		long start = uploadFile(PluginParam.getAgentParam(param), service, xmlPath, 0);
		service.execute(PluginParam.getAgentParam(param), start, dtsAgentInfo, privateConfig,
				timeInterval + System.currentTimeMillis());
	}

	public static void cancel(DtsAgentInfo dtsAgentInfo, PluginParam param, List<DtsShowableTask> tasks)
			throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		service.cancel(PluginParam.getAgentParam(param), tasks);
	}

	/**
	 * The agent info is passed to the agent only when it runs tasks in a separate process;
	 * otherwise null is sent.
	 */
	public static void redoTasks(DtsAgentInfo dtsAgentInfo, PluginParam param, List<Long> selectedList,
			Map<Long, String> sqlMap, boolean onlyRedoErrorData, PrivateConfig config, long timeInterval)
			throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		service.redoTasks(PluginParam.getAgentParam(param), selectedList, sqlMap, onlyRedoErrorData, config,
				timeInterval + System.currentTimeMillis(), (dtsAgentInfo.isUseProcess() ? dtsAgentInfo : null));
	}

	public static void modifyConfig(DtsAgentInfo dtsAgentInfo, PluginParam param, List<StrategyConfig> configs)
			throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		service.modifyConfig(PluginParam.getAgentParam(param), configs);
	}

	public static void deleteHistory(DtsAgentInfo dtsAgentInfo, PluginParam param, History history) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		service.deleteHistory(PluginParam.getAgentParam(param), history);
	}

	public static SystemInfo getSystemInfo(DtsAgentInfo dtsAgentInfo) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.getSystemInfo();
	}

	public static boolean test(DtsAgentInfo dtsAgentInfo) throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.test();
	}

	public static void deleteUploadFiles(DtsAgentInfo destAgentInfo, PluginParam pluginParam) throws Exception {
		IDtsAgentApiService agentService = getService(destAgentInfo);

		agentService.deleteUploadFiles(PluginParam.getAgentParam(pluginParam));
	}

	public static void removeProcessPort(DtsAgentInfo dtsAgentInfo, PluginParam param) throws Exception {
		IDtsAgentApiService agentService = getService(dtsAgentInfo);
		agentService.removeProcessPort(param);
	}

	/**
	 * Every method in this class gets its proxy here. The fifth argument is 12 * 3600 * 1000 =
	 * 43,200,000 ms, twelve hours, alongside Constant.CONNECT_TIMEOUT. A null proxy becomes an
	 * exception, so callers never receive null.
	 */
	public static IDtsAgentApiService getService(DtsAgentInfo dtsAgentInfo) throws Exception {
		IDtsAgentApiService agentService = Rpc.getService(dtsAgentInfo.getIp(),
				dtsAgentInfo.getPort(), dtsAgentInfo.getKey(), Constant.CONNECT_TIMEOUT, 12 * 3600 * 1000,
				IDtsAgentApiService.class);
		if (agentService == null) {
			throw new Exception("Get Service failed");
		}
		return agentService;
	}

	/**
	 * Manual connectivity check: prints the milliseconds spent obtaining the proxy and then the
	 * total after one test() call.
	 */
	public static void main(String[] args) {
		DtsAgentInfo dtsAgentInfo = new DtsAgentInfo("192.168.100.129", 7233, "<agent-key>");

		try {
			long time = System.currentTimeMillis();
			IDtsAgentApiService service = getService(dtsAgentInfo);
			System.out.println(new StringBuilder("time:").append(System.currentTimeMillis() - time).toString());
			service.test();
			System.out.println(new StringBuilder("time2:").append(System.currentTimeMillis() - time).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Downloads the result files the agent reports for this task. For SQL output the file is
	 * written straight to destFile; otherwise destFile is treated as a directory.
	 */
	public static void downloadDestFile(DtsAgentInfo dtsAgentInfo, PluginParam param, String destFile, boolean isSql)
			throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		String sourceFile = service.getDestFiles(PluginParam.getAgentParam(param), isSql);
		if (!isSql) {
			// The archive lands at destFile/<task id>.zip, e.g. directory out and id 42 give
			// out/42.zip with the platform separator. Missing parent folders are created and a
			// leftover archive of the same name is deleted so the download starts from an empty
			// file.
			String zipFile = new StringBuilder(String.valueOf(destFile)).append(SystemUtil.FILE_SEPARATOR)
					.append(param.getId()).append(".zip").toString();

			File zip = new File(zipFile);
			if (zip.getParentFile() != null && !zip.getParentFile().exists()) {
				zip.getParentFile().mkdirs();
			}

			if (zip.exists()) {
				FileUtil.delete(zip);
			}

			downloadFile(service, PluginParam.getAgentParam(param), sourceFile, zipFile);
			// After the download the archive and destFile are handed to ZipUtil.unZip.
			ZipUtil.unZip(destFile, zipFile, true);
		} else {
			downloadFile(service, PluginParam.getAgentParam(param), sourceFile, destFile);
		}

	}

	public static boolean sendItems(DtsAgentInfo dtsAgentInfo, PluginType pluginType, long id, List<BaseItem> items)
			throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.sendItems(PluginParam.createAgentPluginParam(pluginType, id, -1L), items);
	}

	public static boolean stopAgentExecutor(DtsAgentInfo dtsAgentInfo, PluginType pluginType, long id, boolean isTask)
			throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.stopAgentExecutor(PluginParam.createAgentPluginParam(pluginType, id, -1L), isTask);
	}

	/**
	 * Asks the agent to turn a stored task into its showable form; the result is not stamped with
	 * a source here.
	 */
	public static DtsShowableTask getDtsShowableTask(DtsAgentInfo dtsAgentInfo, PluginParam param, StorageTask task)
			throws Exception {
		IDtsAgentApiService service = getService(dtsAgentInfo);
		return service.getDtsShowableTask(PluginParam.getAgentParam(param), task);
	}

	/**
	 * With a process port in 1..65535, the agent itself is asked whether that port is open on its
	 * own ip, and any error counts as false.
	 */
	public static boolean checkProcessPort(DtsAgentInfo dtsAgentInfo) {
		if (dtsAgentInfo.getProcessPort() > 0 && dtsAgentInfo.getProcessPort() <= 65535) {
			try {
				IDtsAgentApiService service = getService(dtsAgentInfo);
				return service.checkPort(dtsAgentInfo.getIp(), dtsAgentInfo.getProcessPort());
			} catch (Exception e) {
				return false;
			}
		}

		// An agent without a process port (-1, the default) runs its tasks itself.
		return !dtsAgentInfo.isUseProcess();
	}
}
