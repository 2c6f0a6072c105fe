/*
 * Answers the API's queries, exports and run controls for one task. Each request goes either to
 * local state (the plugin in memory, the running ExecutorWorker, or the files under the task's
 * Paths) or to remote agents through DtsAgentClient, and the results are then merged. Many methods
 * turn a missing agent list into the single local agent with getAllAgentInfos, loop over the
 * agents, and drop an agent that throws so that the others are still served. Plugin lookups first
 * try the live plugin through getPluginer, then rebuild one with parsePluginer from the task's XML
 * file or from a registry template. Exports go through doExport, which writes one file per agent
 * into a temporary directory and joins them according to the destination's extension. The static
 * processPortMap records which task ids run in a separate process; status, listing and cancel
 * calls use it, and isFinished removes an entry once that process's port stops accepting
 * connections.
 */
package com.norrolix.dts.api;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.report.HtmlReport;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.IdGenerator;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.ObjectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.ZipUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.DtsAgentClient;
import com.norrolix.dts.agent.DtsAgentRunner;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.config.ConfigurationHandler;
import com.norrolix.dts.core.data.reader.DtsLogReader;
import com.norrolix.dts.core.data.reader.MbbReader;
import com.norrolix.dts.core.data.reader.MultiTaskReader;
import com.norrolix.dts.core.data.reader.ObjectReader;
import com.norrolix.dts.core.data.reader.TaskReader;
import com.norrolix.dts.core.function.ExBiFuntion;
import com.norrolix.dts.core.function.ThreeFunction;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.BaseReportData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.ErrorAnalyzeObject;
import com.norrolix.dts.core.model.ErrorData;
import com.norrolix.dts.core.model.History;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.PrintLog;
import com.norrolix.dts.core.model.QueryDesignMode;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareDiffFilter;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.model.compare.ComparePropPair;
import com.norrolix.dts.core.model.compare.CompareRow;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoFilter;
import com.norrolix.dts.core.mutithread.Producer;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.core.report.module.ReportDetailData;
import com.norrolix.dts.core.report.module.ReportModule;
import com.norrolix.dts.core.transformer.ExecutorWorker;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.PrivateConfig;
import com.norrolix.dts.core.transformer.SqlGenerator;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.core.transformer.compare.ComparePropBuilder;
import com.norrolix.dts.core.util.SyntaxUtil;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class DtsApiService implements IDtsApiService {
	/**
	 * Static, so it is shared by every instance of the service. It maps PluginParam.getId() to the
	 * agent of the separate process running that task. Every read and write synchronizes on the
	 * map itself. registerProcessPort adds entries from execute and redoTasks, and
	 * removeProcessPort drops them, which isFinished does once the process port is free.
	 */
	private static Map<Long, DtsAgentInfo> processPortMap = new HashMap<>();

	/**
	 * A null or empty array becomes a one-element array holding DtsAgentInfo.LOCAL, so loops over
	 * the result run at least once and treat "no agents" as "local only". A non-empty array is
	 * returned as it is, without adding the local agent.
	 */
	private DtsAgentInfo[] getAllAgentInfos(DtsAgentInfo[] agentInfos) {
		DtsAgentInfo[] agents = agentInfos;
		if (agentInfos == null || agentInfos.length == 0) {
			agents = new DtsAgentInfo[] { DtsAgentInfo.LOCAL };
		}
		return agents;
	}

	/**
	 * History views get null here even when a plugin with this id is registered. Callers then fall
	 * back to parsePluginer, which rebuilds the plugin from the task's files instead of reusing
	 * the live one.
	 */
	protected IPluginer getPluginer(PluginParam param) {
		if (param.isHistory()) {
			return null;
		}

		return IPluginer.getPluginer(param.getPluginType(), param.getId());
	}

	/**
	 * 获取源端和目标端的概述信息
	 * 
	 * @throws Exception
	 * 
	 */
	@Override
	public String[] getSummaryDescs(PluginParam param) throws Exception {
		// The first agent that answers without throwing decides the result. An agent that throws
		// is skipped and the next one is tried.
		DtsAgentInfo[] agents = getAllAgentInfos(param.getAgentInfos());
		for (DtsAgentInfo agentInfo : agents) {
			try {
				if (agentInfo.isLocal()) {
					IPluginer pluginer = getPluginer(param);
					// When there is no live plugin, or the live plugin has no destination session
					// yet, both descriptions are read from the task's log files instead of from
					// plugin metadata.
					if (pluginer == null || pluginer.getMetaData().getDestSession() == null) {
						return DtsLogReader.getSummaryDescs(getPaths(param));
					}
					return new String[] { pluginer.getMetaData().getSourceSumary(),
							pluginer.getMetaData().getDestSumary() };
				} else {
					return DtsAgentClient.getSummaryDescs(agentInfo, param);
				}
			} catch (Exception e) {

			}
		}
		// Reached only when every agent threw; callers then get two empty descriptions rather than
		// null.
		return new String[] { "", "" };
	}

	@Override
	public EstimateDbConfigParam[] getEstimateDbConfig(PluginParam param) throws Exception {
		DtsAgentInfo[] agents = getAllAgentInfos(param.getAgentInfos());
		for (DtsAgentInfo agentInfo : agents) {
			EstimateDbConfigParam[] params = null;
			try {
				if (agentInfo.isLocal()) {
					params = ReportGenerator.getEstimateDbConfig(getPaths(param));
				} else {
					params = DtsAgentClient.getEstimateDbConfig(agentInfo, param);
				}
				// A first element of null counts as "no data on this agent", and the loop moves
				// on. For example, an agent that returns [null, x] is passed over in favour of the
				// next agent.
				if (params[0] == null) {
					continue;
				} else {
					return params;
				}
			} catch (Exception e) {

			}
		}
		// This fallback always has two null slots, so callers can index 0 and 1 without a length
		// check.
		return new EstimateDbConfigParam[2];
	}

	/**
	 * 获取所有对象传输信息概述
	 * 
	 * @throws Exception
	 *             参数错误的时候抛出异常
	 */
	@Override
	public BaseSummary[] getSummarys(PluginParam param) throws Exception {
		try {
			// summarys collects the merged output that is returned; summayList holds only the
			// local summaries before they are merged.
			List<BaseSummary> summarys = new ArrayList<BaseSummary>();
			List<BaseLogData> summayList = new ArrayList<BaseLogData>();

			// 1.按代理合并结果
			// 获取本地数据
			BaseSummary totalSummary = null;
			DtsTaskExecutorResult result = null;
			DtsAgentInfo[] agentInfos = param.getAgentInfos();
			// The local pass runs when no agents are given or when the list includes the local
			// agent. A list of remote agents only skips straight to the remote loop.
			if (agentInfos == null || agentInfos.length == 0 || DtsAgentInfo.containLocal(agentInfos)) {
				IPluginer pluginer = getPluginer(param);
				if (pluginer != null) {
					BaseSummary[] memorySummarys = pluginer.getSummarys(true);
					if (memorySummarys != null) {
						for (int i = 0; i < memorySummarys.length; i++) {
							// Summaries from the live plugin are each passed through
							// ObjectUtil.depthObject before they are added to the local list.
							summayList.add((BaseSummary) ObjectUtil.depthObject(memorySummarys[i]));
						}
					}
				}
				// If memory gave nothing, because there is no live plugin or its list was empty,
				// the summaries are read from the report files under the task's Paths.
				if (summayList.size() == 0) {
					summayList = ReportGenerator.getSummarys(param.getPluginType(), getPaths(param));
				}
				BaseSummary.merge(summarys, summayList);

				// 2.合并结果
				totalSummary = BaseSummary.getTotalSummary(summayList.toArray(new BaseSummary[0]));
				// With no total summary there is no result to merge remote data into, so the
				// merged local rows are returned as they are.
				if (totalSummary == null) {
					return summarys.toArray(new BaseSummary[0]);
				}
				result = totalSummary.getResult();
				// An empty result is attached here so that the finished and successful updates
				// below always have an object to write to.
				if (result == null) {
					result = new DtsTaskExecutorResult();
					totalSummary.setResult(result);
				}
				// 成功结束时才继续向代理要数据
				if (!result.isSuccessful() || !result.isFinished()) {
					result.setFinished(result.isFinished() && isFinished(param));
					return summarys.toArray(new BaseSummary[0]);
				}
			}

			// 同步代理中的结果
			DtsAgentInfo[] otherAgentInfos = DtsAgentInfo.removeLocal(agentInfos);
			// A null from removeLocal means there are no remote agents to sync, so only the local
			// finish check is applied before returning.
			if (otherAgentInfos == null) {
				result.setFinished(result.isFinished() && isFinished(param));
				return summarys.toArray(new BaseSummary[0]);
			}
			// 同步其他代理
			if (result != null) {
				// The merged result is marked unfinished before the remote pass. Only result.merge
				// or an analyze agent's own flag can set it back to true, and each agent's flag is
				// then ANDed in.
				result.setFinished(false);
			}
			for (DtsAgentInfo info : otherAgentInfos) {
				BaseSummary[] tempSummarys = DtsAgentClient.getSummarys(info, param);
				BaseSummary.merge(summarys, Arrays.asList(tempSummarys));

				// 合并结果
				totalSummary = BaseSummary.getTotalSummary(tempSummarys);
				if (totalSummary == null) {
					continue;
				}
				// When the local pass contributed no result, the first remote total becomes the
				// running result and no merge happens for that agent.
				if (result == null) {
					result = totalSummary.getResult();
					continue;
				} else {
					result.merge(totalSummary.getResult());
					// The agent flagged for analysis decides the timing and status. Its start, end
					// and total times and its finished and successful flags overwrite whatever the
					// merge produced.
					if (info.isAnalyze()) {
						result.setStartTime(totalSummary.getResult().getStartTime());
						result.setStartTimeMillis(totalSummary.getResult().getStartTimeMillis());
						result.setEndTime(totalSummary.getResult().getEndTime());
						result.setEndTimeMillis(totalSummary.getResult().getEndTimeMillis());
						result.setFinished(totalSummary.getResult().isFinished());
						result.setSuccessful(totalSummary.getResult().isSuccessful());
						result.setTotalTime(totalSummary.getResult().getTotalTime());
					}
					// After each agent, finished and successful stay true only if every agent seen
					// so far reports them true. For example, one agent still running makes the
					// whole result unfinished.
					if (totalSummary.getResult() != null) {
						result.setFinished(result.isFinished() && totalSummary.getResult().isFinished());
						result.setSuccessful(result.isSuccessful() && totalSummary.getResult().isSuccessful());
					}
				}
			}
			return summarys.toArray(new BaseSummary[0]);
		} catch (Exception e) {
			// The exception is printed and then rethrown unchanged, so callers still see the
			// failure.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 是否已经运行结束
	 * 
	 * @return 任务是否结束
	 */
	private boolean isFinished(PluginParam param) {
		// A registered local worker that is not yet finished makes the whole task unfinished,
		// whatever any process entry says.
		ExecutorWorker worker = getRunningExecutorWorker(param);
		if (worker != null && !worker.isFinished()) {
			return false;
		}
		// A registered process counts as ended once checkPort reports its port free, meaning
		// nothing accepts connections there any more. Its entry is then removed, so later calls
		// skip this check. While the port still accepts a connection, the task is unfinished.
		if (getProcessAgent(param) != null) {
			DtsAgentInfo agent = getProcessAgent(param);
			if (checkPort(agent.getIp(), agent.getPort())) {
				removeProcessPort(param);
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * 检测端口是否可用
	 * 
	 * @param port
	 * @return
	 */
	@Override
	public boolean checkPort(String ip, int port) {
		// Any failure to connect, including an unknown or unreachable host, is read as "free" and
		// gives true. A successful connect gives false. So true means nothing is listening at that
		// address.
		try {
			Socket socket = new Socket(ip, port);
			socket.close();
		} catch (Exception e) {
			return true;
		}
		return false;
	}

	/**
	 * With fromFile set, only the task's XML file is used. Otherwise a registry template stands in
	 * when that file cannot be parsed.
	 */
	private IPluginer parsePluginer(PluginParam param, boolean fromFile) {
		Paths paths = getPaths(param);
		IPluginer pluginer = null;

		try {
			// Parse errors are dropped here; pluginer simply stays null and the template fallback
			// below decides.
			pluginer = ConfigurationHandler.parse(new File(paths.getXmlFilePath()));
		} catch (Exception e) {
		}

		// 如果xml文件出问题，从模板中读取
		if (pluginer == null && !fromFile) {
			int pluginId = param.getPluginId();
			// A plugin id of -1 means the caller did not know it. It is looked up from the task's
			// report files, and if it is still -1 no template is loaded and null is returned.
			if (pluginId == -1) {
				pluginId = ReportGenerator.getPluginId(param.getPluginType(), paths);
			}
			if (pluginId != -1) {
				pluginer = TransformerRegistry.getInstance().getPluginer(param.getPluginType(), pluginId);
			}
		}

		if (pluginer != null) {
			// Whether parsed or taken from a template, the plugin gets this task's id, paths and
			// project, so later reads through it hit this task's files.
			pluginer.getMetaData().setId(param.getId());
			pluginer.getMetaData().setPaths(paths);
			pluginer.setProjectName(param.getProject());
		}

		return pluginer;
	}

	/**
	 * 获取结果和概述
	 * 
	 * @return 0下标：结果，1下标：概述
	 */
	@Override
	public List<Object> getExecuteResultAndSummaryList(PluginParam param) throws Exception {
		DtsTaskExecutorResult result = null;
		BaseSummary[] summarys = null;
		// With agents, the summaries come merged from getSummarys and are sorted by ascending key,
		// and the result is taken from their total summary. Without agents, both come from memory
		// and either may be null.
		if (param.getAgentInfos() != null && param.getAgentInfos().length > 0) {
			summarys = getSummarys(param);
			Arrays.sort(summarys, new Comparator<BaseSummary>() {

				@Override
				public int compare(BaseSummary o1, BaseSummary o2) {
					// The subtraction orders keys ascending; for example, keys 3 and 1 give 2, so
					// the summary with key 1 sorts first.
					return o1.getKey() - o2.getKey();
				}
			});
			BaseSummary totalSummary = BaseSummary.getTotalSummary(summarys);
			if (totalSummary != null) {
				result = totalSummary.getResult();
			}
		} else {
			ExecutorWorker executor = getRunningExecutorWorker(param);
			if (executor != null) {
				result = executor.getExecutorResult();
			}
			IPluginer pluginer = getPluginer(param);
			if (pluginer != null) {
				summarys = pluginer.getSummarys(true);
			}
		}
		return Arrays.asList(new Object[] { result, summarys });
	}

	protected ExecutorWorker getRunningExecutorWorker(PluginParam pluginParam) {
		// The worker registry is keyed by plugin type and task id; null means no worker is
		// registered for this task in this JVM.
		return ExecutorWorker.getExecutorWorker(pluginParam.getPluginType(), pluginParam.getId());
	}

	/**
	 * 获取运行中的所有任务信息
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<DtsShowableTask> getRunningTasks(PluginParam param) throws Exception
	// 代理不为空时：如果代理已停止，直接拿local的结果，如果在运行，取代理的结果
	{
		DtsAgentInfo[] agentInfos = param.getAgentInfos();
		// With agents, a still-running local worker answers on its own. Otherwise the lists of all
		// remote agents are concatenated, and the local agent adds nothing in that branch.
		if (agentInfos != null && agentInfos.length > 0) {
			ExecutorWorker executor = getRunningExecutorWorker(param);
			if (executor != null && !executor.isFinished()) {
				return executor.getRunningTasks();
			}

			List<DtsShowableTask> tasks = new ArrayList<DtsShowableTask>();
			for (DtsAgentInfo info : agentInfos) {
				if (!info.isLocal()) {
					List<DtsShowableTask> runningTasks = DtsAgentClient.getRunningTasks(info, param);
					if (runningTasks != null) {
						tasks.addAll(runningTasks);
					}
				}
			}
			return tasks;
		} else if (getProcessAgent(param) != null) {
			return DtsAgentClient.getRunningTasks(getProcessAgent(param), param);
		} else {// 1.从内存取
			ExecutorWorker executor = getRunningExecutorWorker(param);
			if (executor != null) {
				return executor.getRunningTasks();
			}
		}

		// 2.内存中没有，直接返回空
		return new ArrayList<DtsShowableTask>();
	}

	/**
	 * 获取任务的总任务条数
	 * 
	 * @param param
	 *            插件参数
	 * 
	 * @return 任务条数
	 */
	@Override
	public int getTaskCount(PluginParam param) {
		// Counts from all agents are summed by doGetStorageTaskCount using the reader for all
		// tasks.
		return doGetStorageTaskCount(param, TaskReader.ALL_READER);
	}

	/**
	 * 获取失败的任务总数
	 * 
	 * @param param
	 *            插件参数
	 * 
	 * @return 任务条数
	 */
	@Override
	public int getFailTaskCount(PluginParam param) {
		return doGetStorageTaskCount(param, TaskReader.FAIL_READER);
	}

	/**
	 * Each agent's count is added in turn. An agent that throws adds zero and the rest are still
	 * counted.
	 */
	protected int doGetStorageTaskCount(PluginParam param, int taskReaderType) {
		int total = 0;
		DtsAgentInfo[] agents = getAllAgentInfos(param.getAgentInfos());
		for (DtsAgentInfo dtsAgentInfo : agents) {
			try {
				if (dtsAgentInfo.isLocal()) {
					TaskReader taskReader = TaskReader.createTaskReader(getPaths(param), taskReaderType);
					total += taskReader.getTotal(true);
				} else {
					total += DtsAgentClient.getStorageTaskCount(dtsAgentInfo, param, taskReaderType);
				}
			} catch (Exception e) {
			}
		}
		return total;
	}

	/**
	 * 获取任务数据
	 * 
	 * @param param
	 *            插件参数
	 * @param curPageNumber
	 *            页数
	 * @param pageSize
	 *            要获取的数量
	 * @return 任务数据
	 */
	@Override
	public PageDatas<StorageTask> getStorageTasks(PluginParam param, long curPageNumber, long pageSize,
			BaseFilter filter) {
		return doGetStorageTasks(param, curPageNumber, pageSize, false, filter, TaskReader.ALL_READER);
	}

	/**
	 * 获取失败的任务数据
	 * 
	 * @param param
	 *            插件参数
	 * @param curPageNumber
	 *            页数
	 * @param pageSize
	 *            要获取的数量
	 * @return 任务数据
	 */
	@Override
	public PageDatas<StorageTask> getFailTasks(PluginParam param, long curPageNumber, long pageSize,
			BaseFilter filter) {
		return doGetStorageTasks(param, curPageNumber, pageSize, false, filter, TaskReader.FAIL_READER);
	}

	/**
	 * 获取任务数据
	 * 
	 * @param param
	 *            插件参数
	 * @param curPageNumber
	 *            页数
	 * @param pageSize
	 *            要获取的数量
	 * @param isStart
	 *            curPageNumber 是否start
	 * 
	 * @return 任务数据
	 */
	protected PageDatas<StorageTask> doGetStorageTasks(PluginParam param, long curPageNumber, long pageSize,
			boolean isStart, BaseFilter filter, int taskReaderType) {
		int total = 0;
		List<String> taskPositions = new ArrayList<String>();
		List<StorageTask> storageTasks = new ArrayList<StorageTask>();
		boolean enoughTask = false;
		// taskCount keeps the requested page size, because pageSize is reused below as the number
		// of rows still missing.
		long taskCount = pageSize;

		DtsAgentInfo[] agents = getAllAgentInfos(param.getAgentInfos());
		long start = curPageNumber;
		// Page numbers are 1-based and turned into a 1-based row start; for example page 3 with
		// size 10 starts at row 21. With isStart set, curPageNumber is already that row.
		if (!isStart) {
			start = (curPageNumber - 1) * pageSize + 1;
		}
		// The agents are read in order as if their task lists were one list, with the local or
		// first agent's rows first.
		for (DtsAgentInfo dtsAgentInfo : agents) {
			try {
				int prevTotal = total;
				if (dtsAgentInfo.isLocal()) {
					MbbReader<StorageTask> taskReader = TaskReader.createTaskReader(getPaths(param), taskReaderType);
					storageTasks.addAll(taskReader.readRangeDatas(start, pageSize, filter));
					total += taskReader.getTotal(false);
					taskPositions.addAll(MbbDataPosition.getKey(taskReader.getIdList()));
				} else {
					PageDatas<StorageTask> pageDatas = DtsAgentClient.getStorageTasks(dtsAgentInfo, param, start,
							pageSize, true, filter, taskReaderType);
					total += pageDatas.getCount();
					taskPositions.addAll(pageDatas.getIdList());
					// Once the page is full, rows from later remote agents are no longer kept;
					// their reads still count towards the total and the id list.
					if (!enoughTask) {
						for (StorageTask task : pageDatas.getDatas()) {
							storageTasks.add(task);
						}
					}
				}

				// Worked example with size 10, page 3 (start 21) and agents of 15 and 30 rows. The
				// first agent yields no rows, so start becomes 21 - 15 = 6. The second yields 10
				// rows from its row 6, which fills the page, and later agents are read from row 1
				// with a size of 1. Had the first agent yielded 4 rows instead, the next read
				// would ask for 6 rows from row 1.
				if (storageTasks.size() >= taskCount) {// 任务满一页，不读取起始页
					enoughTask = true;
					start = 1;
					pageSize = 1;
				} else if (storageTasks.size() > 0) {// 部分读取任务，不读取起始页
					start = 1;
					pageSize = taskCount - storageTasks.size();
				} else {// 一个任务都没有读到，从起始页继续读取
					// No rows came from this agent, so its row count is taken off start, making
					// start relative to the next agent's list.
					start = start - (total - prevTotal);
				}
			} catch (Exception e) {
			}
		}
		// The count is the sum of every agent's total, and the ids of all agents are concatenated
		// in agent order.
		PageDatas<StorageTask> pageDatas = new PageDatas<StorageTask>();
		pageDatas.setCount(total);
		pageDatas.setDatas(storageTasks.toArray(new StorageTask[0]));
		pageDatas.setIdList(taskPositions);
		return pageDatas;
	}

	/**
	 * 获取正在运行的日志信息
	 * 
	 * @param param
	 *            插件参数
	 * @param logMaxCount
	 *            最大条数
	 * @return 日志
	 * @throws Exception
	 */
	@Override
	public PrintLog getRunningLog(PluginParam param, int logMaxCount) throws Exception {
		DtsAgentInfo[] dtsAgentInfos = getAllAgentInfos(param.getAgentInfos());
		// Only the first agent is consulted. Locally, a running worker's in-memory log wins when
		// it holds at least one entry; otherwise up to logMaxCount entries are read from the log
		// file.
		if (dtsAgentInfos[0].isLocal()) {
			ExecutorWorker executorWorker = getRunningExecutorWorker(param);
			if (executorWorker != null) {
				PrintLog printLog = executorWorker.getPrintLog();
				if (printLog != null && printLog.getLogCount() > 0) {
					return printLog;
				}
			}
			return DtsLogReader.readPrintLog(getPaths(param).getLogPath(), logMaxCount);
		} else {
			return DtsAgentClient.getRunningLog(dtsAgentInfos[0], param, logMaxCount);
		}
	}

	/**
	 * 获取日志
	 * 
	 * @param param
	 *            插件参数
	 * @param logMaxSize
	 *            最大日志条数
	 * @param onlyError
	 *            是否只针对错误日志
	 * @return 日志信息
	 * @throws Exception
	 */
	@Override
	public String getLog(PluginParam param, int logMaxSize, boolean onlyError) throws Exception {
		DtsAgentInfo[] dtsAgentInfos = getAllAgentInfos(param.getAgentInfos());
		// A remote first agent serves the whole request; when this branch is reached,
		// param.getAgentInfos()[0] is that same agent.
		if (!dtsAgentInfos[0].isLocal()) {
			return DtsAgentClient.getLog(param.getAgentInfos()[0], param, logMaxSize, onlyError);
		}
		Paths path = getPaths(param);
		return DtsLogReader.getLog(path.getLogPath(), logMaxSize, onlyError);
	}

	/**
	 * 获取错误的数据列表
	 * 
	 * @param tableName
	 *            表名
	 * @param filter
	 *            过滤的信息
	 * @param pageSize
	 *            每页条数
	 * @param curPageNumber
	 *            页数
	 * @return 表数据
	 */
	@Override
	public PageDatas<ErrorData> getErrorDatas(PluginParam param, String tableName, String filter, int pageSize,
			int curPageNumber) throws Exception {
		PageDatas<ErrorData> pageDatas = new PageDatas<ErrorData>();
		List<ErrorData> dataErrorDatas = new ArrayList<ErrorData>();
		DtsAgentInfo[] agents = getAllAgentInfos(param.getAgentInfos());
		// Error rows of every agent are collected before paging, so the page is cut from all
		// agents' rows at once. An agent that throws here fails the whole call, because there is
		// no catch in this loop.
		for (DtsAgentInfo dtsAgentInfo : agents) {
			if (dtsAgentInfo.isLocal()) {
				List<ErrorData> datas = ObjectReader.getErrorDatas(getPaths(param), tableName, filter, true);
				dataErrorDatas.addAll(datas);
			} else {
				dataErrorDatas.addAll(DtsAgentClient.getErrorDatas(dtsAgentInfo, param, tableName, filter));
			}
		}
		// The count is the number of rows before paging, so callers can work out the page count.
		pageDatas.setCount(dataErrorDatas.size());
		pageDatas.setDatas(PageDatas.page(dataErrorDatas.toArray(new ErrorData[0]), curPageNumber, pageSize));
		return pageDatas;
	}

	/**
	 * 导出错误数据
	 * 
	 * @param destFile
	 *            文件路径
	 * @param tableName
	 *            表名
	 * @param isSql
	 * 
	 * @return 文件路径
	 */
	@Override
	public String exportErrorData(PluginParam param, String destFile, String tableName, boolean isSql)
			throws Exception {
		// With no table name, the export covers all tables and is packed as .zip; for one table
		// the choice is .sql or plain .txt.
		String suffix = ".zip";
		if (tableName != null) {
			suffix = isSql ? ".sql" : ".txt";
		}
		String tmpErrFile = "errorDatas" + suffix;
		// In the callback, a null agentInfo means the local side and a remote agent fetches its
		// own data. agentPath is null only when the caller passed a null destFile; a fresh file
		// under the task's base directory is then used and its path returned.
		return doExport(param, destFile, suffix, (agentPath, agentInfo) -> {
			if (agentInfo == null) {
				Paths paths = getPaths(param);
				if (agentPath == null) {
					agentPath = createNewFile(paths, tmpErrFile);
				}
				if (!isSql) {
					ObjectReader.exportErrorDatas(paths, tableName, agentPath);
				} else {
					// The SQL form needs a plugin, which is rebuilt from the task's XML file or
					// from a template rather than taken from memory.
					IPluginer pluginer = parsePluginer(param, false);
					ObjectReader.exportErrorDataSql(pluginer, paths, tableName, agentPath);
				}
				return agentPath;
			} else {
				DtsAgentClient.exportErrorDatas(agentInfo, param, agentPath, tableName, isSql);
				return agentPath;
			}
		});
	}

	/**
	 * The file is placed directly under the task's base directory. Any existing file with that
	 * name is deleted first, so the export always starts from an empty file, and missing parent
	 * directories are created.
	 */
	private String createNewFile(Paths paths, String fileName) throws IOException {
		String filePath = paths.getBaseDir() + SystemUtil.FILE_SEPARATOR + fileName;
		File file = new File(filePath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		} 

		if (file.exists()) {
			FileUtil.delete(file);
		}
		file.createNewFile();
		return filePath;
	}

	@Override
	public PageDatas<ErrorAnalyzeObject> getErrorAnalyzeObjects(PluginParam param, int maxSize, String filter,
			long curPageNumber, long pageSize) throws Exception {

		// With agents, only the first agent flagged for analysis is asked, and its answer already
		// carries the paging.
		if (param.getAgentInfos() != null && param.getAgentInfos().length != 0) {
			DtsAgentInfo mainAgentInfo = null;
			for (DtsAgentInfo dtsAgentInfo : param.getAgentInfos()) {
				if (dtsAgentInfo.isAnalyze()) {
					mainAgentInfo = dtsAgentInfo;
					break;
				}
			}

			return DtsAgentClient.getErrorAnalyzeObjects(mainAgentInfo, param, maxSize, filter, curPageNumber, pageSize);
		}

		Paths paths = getPaths(param);
		// Locally, up to maxSize objects are read from the log, and PageDatas is built over all of
		// them with the requested page number and size.
		List<ErrorAnalyzeObject> datas = DtsLogReader.getErrorAnalyzeObjects(paths.getLogPath(), filter, maxSize);
		return new PageDatas<ErrorAnalyzeObject>(datas.size(), datas.toArray(new ErrorAnalyzeObject[0]), curPageNumber,
				pageSize);
	}

	@Override
	public String exportErrorAnalyzeObjects(PluginParam param, String destFile, boolean log) throws Exception {
		return doExport(param, destFile, ".txt", (agentPath, agentInfo) -> {
			if (agentInfo == null) {
				Paths paths = getPaths(param);
				if (agentPath == null) {
					agentPath = createNewFile(paths, "errorAnalyzeObjects.txt");
				}
				// The log flag chooses between the two DtsLogReader exports: the error-analysis
				// log lines or the analyzed objects.
				if (log) {
					DtsLogReader.exportErrorAnalyzeObjectLog(paths.getLogPath(), agentPath);
				} else {
					DtsLogReader.exportErrorAnalyzeObjects(paths.getLogPath(), agentPath);
				}
				return agentPath;
			} else {
				DtsAgentClient.exportErrorAnalyzeObjects(agentInfo, param, agentPath, log);
				return agentPath;
			}
		});
	}

	@Override
	public void exportObjects(PluginParam param, String destFile, TaskFilter filter, boolean byAgent) throws Exception {
		// The function writes every task traversed for the given agents into one file through
		// ReportGenerator.doSaveObject. exportedList is shared by all batches of one call and is
		// cleared at the end. A batch that throws returns false to the traverser.
		ThreeFunction<String, Boolean, DtsAgentInfo[], Boolean> fun = (file, onlyAgent, agentInfos) -> {
			FileOutputStream out = new FileOutputStream(file);
			List<String> exportedList = new ArrayList<>();
			try {
				tranverseAllTask(PluginParam.getAgentsParam(param, agentInfos), filter, tasks -> {
					try {
						ReportGenerator.doSaveObject(out, tasks, exportedList);
					} catch (Throwable e) {
						return false;
					}
					return true;
				});
			} finally {
				// The stream is closed and the shared list cleared even when the traversal throws.
				MiscUtil.close(out);
				if (exportedList != null)
					exportedList.clear();
			}
			return true;
		};

		// Without byAgent, one file covers every agent, with no agents meaning the local one.
		if (!byAgent) {
			fun.apply(destFile, false, getAllAgentInfos(param.getAgentInfos()));
			return;
		}
		// With byAgent, doExport gives each agent its own file and joins them afterwards.
		doExport(param, destFile, ".txt", (agentPath, agentInfo) -> {
			if (agentInfo == null) {
				fun.apply(agentPath, false, null);
				return agentPath;
			} else {
				fun.apply(agentPath, true, new DtsAgentInfo[] { agentInfo });
				return agentPath;
			}
		});
	}

	/***
	 * 输出打印日志
	 * 
	 * @param param
	 * @param destFile
	 * @param logType  打印日志类型，是迁移使用，2代表导出sql日志
	 * @throws Exception,有异常向上抛
	 */
	@Override
	public String exportLog(PluginParam param, String destFile, int logType) throws Exception {
		String suffix = ".txt";
		// Log type 2 is the SQL log and is written as .sql; every other type is written as .txt.
		if (logType == 2) {
			suffix = ".sql";
		}
		return doExport(param, destFile, suffix, (logPath, agentInfo) -> {
			Paths paths = getPaths(param);
			if (logPath == null) {
				// A null target path only occurs when destFile was null. The file name is then
				// built from the plugin type, task id and log type.
				String fileName = DtsLogReader.getLogFileName(param.getPluginType(), param.getId(), logType, null);
				logPath = createNewFile(paths, fileName);
			}

			// Remote agents export their own log. A null or local agent reads the task's local log
			// path.
			if (agentInfo != null && !agentInfo.isLocal()) {
				DtsAgentClient.exportLog(agentInfo, param, logPath, logType);
				return logPath;
			}

			DtsLogReader.exportLog(paths.getLogPath(), logPath, logType);
			return logPath;
		});
	}

	@Override
	public void exportReport(PluginParam param, String destFile, boolean detail, boolean exportHtml, boolean forceCn,
			long endTime, boolean compressErroData, String suffix, boolean byAgent) throws Exception {
		// Without byAgent, one report is built over all agents; with byAgent, each agent gets its
		// own report and doExport joins them using the given suffix.
		if (!byAgent) {
			doExportReport(param, destFile, detail, exportHtml, forceCn, endTime, compressErroData);
			return;
		}

		doExport(param, destFile, suffix, (agentPath, agentInfo) -> {
			// For the local side the agent list becomes null, so the sub-report covers only the
			// local data.
			doExportReport(PluginParam.getAgentsParam(param, agentInfo == null ? null : new DtsAgentInfo[] { agentInfo }),
					agentPath, detail, exportHtml, forceCn, endTime, compressErroData);
			return agentPath;
		});
	}

	private void doExportReport(PluginParam param, String destFile, boolean detail, boolean exportHtml, boolean forceCn,
			long endTime, boolean compressErroData) throws Exception {
		// One task producer is made per report and passed to whichever writer builds the detail
		// part.
		Producer<List<StorageTask>> producer = getTaskProducer(param);
		if (exportHtml) {
			exportHtmlReport(param, destFile, detail, forceCn, endTime, compressErroData, producer);
			return;
		}

		ExcelWriter writer = null;
		Object workbook = null;
		try {
			FileUtil.ensureFileExists(destFile);
			writer = ExcelHandlerFactory.getExcelWriter(destFile);
			workbook = writer.createWorkbook(destFile);
			// The shared counter is handed to ReportGenerator and advanced after the summary and
			// after the detail section.
			AtomicInteger index = new AtomicInteger(0);
			PluginType pluginType = param.getPluginType();
			ReportGenerator.saveReportSummary(pluginType, writer, workbook, index, getSummaryDescs(param),
					getSummarys(param));
			index.addAndGet(1);

			if (detail) {
				ReportGenerator.saveReportDetail(pluginType, writer, workbook, index, producer);
				index.addAndGet(1);
			}
			// The workbook is written before it is closed. Closing happens in finally only when
			// both writer and workbook exist, and close errors are printed rather than thrown so
			// they do not hide an earlier failure.
			writer.write(workbook);
		} finally {
			if (writer != null && workbook != null) {
				try {
					writer.close(workbook);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void exportHtmlReport(PluginParam param, String htmlPath, boolean showDetail, boolean forceCn, long endTime,
			boolean compressErrorData, Producer<List<StorageTask>> producer) throws Exception {
		// 显示错误数据时，报告先写到临时目录，再和错误数据一起压缩打包

		String srcHtmlFile = null;
		// Error data is bundled only for detailed transform reports. In that case the HTML goes to
		// a temporary directory and htmlPath receives a zip of it instead.
		boolean showErrorDatas = showDetail && param.getPluginType() == PluginType.TRANSFORM;
		File tmpFile = null;
		if (showErrorDatas) {
			// The temporary directory gets a random name under the task's base directory and is
			// deleted in finally.
			tmpFile = new File(getTmpPath(param, null));
			tmpFile.mkdirs();
			srcHtmlFile = tmpFile.getAbsolutePath() + SystemUtil.FILE_SEPARATOR + "report.html";
		} else {
			srcHtmlFile = htmlPath;
		}

		OutputStreamWriter reportWriter = null;
		// The default locale is saved because forceCn changes it globally; finally puts it back.
		Locale defaultLocale = Messages.getDefaultLocale();
		try {
			HtmlReport template = HtmlReport.getInstance(ReportGenerator.class.getClassLoader(), 2001);
			File file = new File(srcHtmlFile);
			reportWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			BaseReportData data = new BaseReportData();
			data.setPluginType(param.getPluginType().getName());
			data.setShowErrorDatas(showErrorDatas);
			data.setReportTitle(Messages.getMessage("dts.report.title",
					new Object[] { Globals.getPluginTypeName(param.getPluginType()) }));

			// The language is chosen as follows. forceCn always gives simplified Chinese.
			// Otherwise the external locale decides: zh with TW gives the TW variant, zh with HK
			// gives the HK variant, any other zh gives simplified Chinese, and every non-zh
			// language gives English.
			if (forceCn) {
				// 0代表英文，1代表中文简体，2代表中文繁体,3是香港
				data.setLanguage(BaseReportData.LANGUAGE_ZH_CN);
				Messages.setDefaultLocale(new Locale("zh", "CN"));
			} else {
				Locale systemLocal = SystemUtil.getExternalLocale();
				if (systemLocal.getLanguage().equalsIgnoreCase("zh")) {
					if (systemLocal.getCountry().equalsIgnoreCase("TW")) {
						data.setLanguage(BaseReportData.LANGUAGE_ZH_TW);
					} else if (systemLocal.getCountry().equalsIgnoreCase("HK")) {
						// 香港中文
						data.setLanguage(BaseReportData.LANGUAGE_ZH_HK);
					} else {
						data.setLanguage(BaseReportData.LANGUAGE_ZH_CN);
					}
				} else {
					data.setLanguage(BaseReportData.LANGUAGE_EN_US);
				}
			}
			BaseSummary[] summarys = getSummarys(param);
			PluginType pluginType = param.getPluginType();
			ReportDetailData detailData = null;
			// hasAgent is true only with two or more agents, so a single agent is reported like a
			// run without agents.
			boolean hasAgent = param.getAgentInfos() != null && param.getAgentInfos().length > 1;
			// The detail data is built per plugin type, and the compare report also needs a plugin
			// rebuilt from files. Other types leave detailData null.
			if (pluginType == PluginType.TRANSFORM) {
				detailData = ReportGenerator.getTransformReportDetailData(showDetail, hasAgent, producer);
			} else if (pluginType == PluginType.COMPARE) {
				IPluginer comparator = parsePluginer(param, false);
				detailData = ReportGenerator.getCompareReportDetailData(comparator, showDetail, hasAgent, producer);
			} else if (pluginType == PluginType.ESTIMATE) {
				detailData = ReportGenerator.getEstimateReportDetailData(showDetail, hasAgent, producer);
			}

			List<ReportModule> modules = new ArrayList<ReportModule>();
			// Database configuration is loaded only for ESTIMATE reports; the other types pass
			// null.
			EstimateDbConfigParam[] dbParams = pluginType == PluginType.ESTIMATE ? getEstimateDbConfig(param) : null;
			ReportModule baseInfoModule = ReportGenerator.getReportBasicInfoModule(pluginType, showDetail, forceCn,
					endTime, getSummaryDescs(param), summarys, dbParams, data);
			// For non-ESTIMATE types the basic-info module sits at the top level. For ESTIMATE it
			// is nested with the optional chart modules under one SourceImage module, and any
			// chart module that comes back null is skipped.
			if (pluginType != PluginType.ESTIMATE) {
				modules.add(baseInfoModule);
			} else {
				// SourceImage
				List<ReportModule> subInfoModules = new ArrayList<ReportModule>();
				subInfoModules.add(baseInfoModule);

				ReportModule performanceModule = ReportGenerator.getPerformanceLineChartModule(dbParams);
				if (performanceModule != null) {
					subInfoModules.add(performanceModule);
				}
				IPluginer pluginer = getPluginer(param);
				if (pluginer == null) {
					pluginer = parsePluginer(param, false);
				}
				ReportModule summaryBarChartModule = ReportGenerator.getObjectSummaryBarChartAndTableModule(pluginer,
						pluginType, summarys);
				if (summaryBarChartModule != null) {
					subInfoModules.add(summaryBarChartModule);
				}

				ReportModule barCharModule = ReportGenerator.getTableInfoBarChartAndTableModules(pluginType, data,
						detailData, summarys);
				if (barCharModule != null) {
					subInfoModules.add(barCharModule);
				}

				ReportModule sqlInfoBarChartModule = ReportGenerator.getSqlInfoBarChartAndTableModules(pluginType, data,
						detailData, summarys);
				if (sqlInfoBarChartModule != null) {
					subInfoModules.add(sqlInfoBarChartModule);
				}

				ReportModule sourceImageModule = new ReportModule("SourceImage");
				sourceImageModule.setTitle(Messages.getMessage("dte.report.title.source.image"));
				sourceImageModule.setSubModuleList(subInfoModules);
				modules.add(sourceImageModule);
			}

			// ESTIMATE reports add a destination database module after the source image.
			if (pluginType == PluginType.ESTIMATE) {
				modules.add(ReportGenerator.getEstimateDestDbModule(pluginType, showDetail, forceCn, endTime,
						getSummaryDescs(param), summarys,
						pluginType == PluginType.ESTIMATE ? getEstimateDbConfig(param) : null));
			}

			List<ReportModule> summaryModules = ReportGenerator.getReportSummaryAndDetailModule(pluginType,
					param.getAgentInfos(), showDetail, forceCn, detailData, summarys);
			// For ESTIMATE, the summary and detail modules are nested under the compatibility
			// result module; for other types they are appended at the top level.
			if (pluginType == PluginType.ESTIMATE) {
				ReportModule compatibleModule = ReportGenerator.getReportCompatibleResultModule(pluginType, summarys);
				ReportModule compatibleIndexModule = new ReportModule(srcHtmlFile);
				compatibleModule.setSubModuleList(summaryModules);
				modules.add(compatibleModule);
			} else {
				modules.addAll(summaryModules);
			}

			// Error and task-time sections are appended only when the detail data has such rows.
			if (detailData.isHasError()) {
				modules.add(ReportGenerator.getReportErrorModule(detailData));
			}

			if (detailData.isHasTaskTime()) {
				modules.add(ReportGenerator.getReportTaskTimeModule(pluginType, detailData));
			}

			data.setModuleList(modules);
			data.setShowDetail(showDetail);
			// The template renders the whole module tree into the report file in one pass.
			template.process(data, reportWriter);

			// In the bundled case any existing file at htmlPath is removed first, and a failed
			// removal aborts with a message naming that path.
			if (showErrorDatas) {
				File zipFile = new File(htmlPath);
				boolean delete = true;
				if (zipFile.exists()) {
					delete = FileUtil.delete(zipFile);
				}
				if (!delete) {
					throw new Exception(Messages.getMessage("dts.report.dialog.export.recover.error",
							new Object[] { htmlPath }));
				}

				String scrDataFile = tmpFile.getAbsolutePath() + SystemUtil.FILE_SEPARATOR + "errorDatas.js";
				// The error data is written as errorDatas.js next to the report, and both files
				// are then zipped into htmlPath.
				doExportErrorDataJson(param, scrDataFile, showDetail, compressErrorData);
				ZipUtil.zip(new File[] { new File(srcHtmlFile), new File(scrDataFile) }, htmlPath);
			}
		} finally {
			// The writer is closed, the temporary directory removed and the locale restored
			// whether or not rendering succeeded.
			MiscUtil.close(reportWriter);
			if (tmpFile != null) {
				FileUtil.delete(tmpFile);
			}

			Messages.setDefaultLocale(defaultLocale);
		}
	}

	protected String doExportErrorDataJson(PluginParam param, String destFile, boolean detail, boolean compress)
			throws Exception {
		// The .js suffix matters: with several agents, doExport merges the parts with
		// mergeErrorDataJsons when destFile ends in .js, as it does for the report bundle.
		return doExport(param, destFile, ".js", (logPath, agentInfo) -> {
			if (agentInfo == null) {
				Paths paths = getPaths(param);
				if (logPath == null) {
					logPath = createNewFile(paths, "errorDataJson.json");
				}
				ObjectReader.exportErrorDataJson(paths, logPath, detail, compress);
				return logPath;
			} else {
				DtsAgentClient.exportErrorDataJson(agentInfo, param, logPath, detail, compress);
				return logPath;
			}
		});
	}

	@Override
	public void exportEstimateTransformObjects(PluginParam param, String destFile,
			List<EstimateTableInfoFilter> filterList) throws Exception {
		// The estimate objects are written into a fixed temporary directory under the base
		// directory, zipped into destFile, and the directory is removed in finally.
		Producer<List<StorageTask>> producer = getTaskProducer(param);
		File tmpDir = new File(getPaths(param).getBaseDir() + SystemUtil.FILE_SEPARATOR + "EstimateTransformObject");
		try {
			// destFile is deleted first so the zip step writes a new archive.
			FileUtil.delete(destFile);
			if (!tmpDir.exists()) {
				tmpDir.mkdirs();
			}
			ReportGenerator.doExportEstimateTransformObjects(tmpDir, filterList, producer);
			ZipUtil.zip(tmpDir.getAbsolutePath(), destFile);
		} finally {
			FileUtil.delete(tmpDir);
		}
	}

	@Override
	public void exportEstimateResult(PluginParam param, String destFile, TaskFilter filter, boolean byAgent)
			throws Exception {
		// The function writes source and destination SQL into the source and dest subdirectories
		// of a fixed EstimateSQL directory, zips that directory into the file, and removes it in
		// finally.
		ThreeFunction<String, Boolean, DtsAgentInfo[], Boolean> fun = (file, onlyAgent, agentInfos) -> {
			File srcFile = new File(getPaths(param).getBaseDir() + SystemUtil.FILE_SEPARATOR + "EstimateSQL");
			try {
				FileUtil.delete(file);
				File sourceSqlDir = new File(srcFile, "source");
				sourceSqlDir.mkdirs();
				File destSqlDir = new File(srcFile, "dest");
				destSqlDir.mkdirs();
				// A batch that fails to save returns false to the traverser instead of throwing.
				tranverseAllTask(PluginParam.getAgentsParam(param, agentInfos), filter, tasks -> {
					try {
						ReportGenerator.doSaveEstimateResult(sourceSqlDir, destSqlDir, tasks);
						return true;
					} catch (Exception e) {
						return false;
					}
				});

				ZipUtil.zip(srcFile.getAbsolutePath(), file);
			} finally {
				FileUtil.delete(srcFile);
			}

			return true;
		};

		if (!byAgent) {
			// Here the raw agent list is passed, so a null list stays null rather than becoming
			// the local agent.
			fun.apply(destFile, false, param.getAgentInfos());
			return;
		}

		doExport(param, destFile, ".zip", (agentPath, agentInfo) -> {
			if (agentInfo == null) {
				fun.apply(agentPath, false, null);
				return agentPath;
			} else {
				fun.apply(agentPath, true, new DtsAgentInfo[] { agentInfo });
				return agentPath;
			}
		});
	}

	@Override
	public String exportCompareObjDiffSqls(PluginParam param, String destFile, int diffType,
			List<MbbDataPosition> selectIds) throws Exception {
		return doExport(param, destFile, ".sql", (agentPath, agentInfo) -> {
			if (agentInfo == null) {
				IPluginer pluginer = getPluginer(param);
				if (pluginer == null) {
					pluginer = parsePluginer(param, false);
				}
				Paths paths = getPaths(param);
				if (agentPath == null) {
					agentPath = createNewFile(paths, "compareObjDiffSqls.sql");
				}
				// No selection (the command line's export) stands for every differing object.
				ReportGenerator.exportCompareObjDiffSqls(pluginer, diffType, paths,
						selectIds == null ? null : MbbDataPosition.getIds(selectIds, MbbDataPosition.DTS_CENTER), agentPath);
				return agentPath;
			} else {
				// Each remote agent gets only the selected positions whose source matches its
				// name.
				DtsAgentClient.exportCompareObjDiffSqls(agentInfo, param, agentPath, diffType,
						MbbDataPosition.filterMbbDataPositions(selectIds, agentInfo.toString()));
				return agentPath;
			}
		});

	}

	@Override
	public String getCompareObjDiffSqls(PluginParam param, int diffType, List<MbbDataPosition> selectIds)
			throws Exception {
		// The local SQL comes first, then each remote agent's SQL after its own "--" header line.
		// A remote agent that throws leaves its header with nothing under it.
		StringBuilder sqls = new StringBuilder();
		DtsAgentInfo[] agents = getAllAgentInfos(param.getAgentInfos());
		for (DtsAgentInfo dtsAgentInfo : agents) {
			if (dtsAgentInfo.isLocal()) {
				IPluginer pluginer = getPluginer(param);
				if (pluginer == null) {
					pluginer = parsePluginer(param, false);
				}
				// The local side uses only the positions tagged with DTS_CENTER.
				sqls.append(ReportGenerator.getCompareObjDiffSqls(pluginer, diffType, getPaths(param),
						MbbDataPosition.getIds(selectIds, MbbDataPosition.DTS_CENTER)));
			} else {
				sqls.append(StringUtil.LINE_SEPARATOR).append("--").append(dtsAgentInfo.toString())
						.append(StringUtil.LINE_SEPARATOR);
				try {
					sqls.append(DtsAgentClient.getCompareObjDiffSqls(dtsAgentInfo, param, diffType, MbbDataPosition
							.filterMbbDataPositions(selectIds, dtsAgentInfo.toString())));
				} catch (Exception e) {

				}
			}
		}
		return sqls.toString();
	}

	@Override
	public String exportCompareDatasSql(PluginParam param, String destFile, List<MbbDataPosition> selectIds,
			BaseItem item, int taskId, boolean byAgent) throws Exception {
		// When not exporting by agent, unZipFile is true, so each agent's zip is unpacked before
		// the final zip and the result is one combined archive instead of a zip of zips.
		return doExport(param, destFile, ".zip", !byAgent, (agentPath, agentInfo) -> {
			if (agentInfo == null) {
				IPluginer pluginer = getPluginer(param);
				if (pluginer == null) {
					pluginer = parsePluginer(param, false);
				}
				Paths paths = getPaths(param);
				if (agentPath == null) {
					agentPath = createNewFile(paths, "compareDatasSql.zip");
				}
				// The local side uses only the positions tagged with DTS_CENTER.
				ReportGenerator.exportCompareDatasSql(pluginer, getPaths(param),
						MbbDataPosition.getIds(selectIds, MbbDataPosition.DTS_CENTER), item, taskId, agentPath);
				return agentPath;
			} else {
				DtsAgentClient.exportCompareDatasSql(agentInfo, param, agentPath,
						MbbDataPosition.filterMbbDataPositions(selectIds, agentInfo.toString()), item, taskId);
				return agentPath;
			}
		});
	}

	@Override
	public String getCompareDatasSql(PluginParam param, List<MbbDataPosition> selectIds) throws Exception {
		// Built the same way as getCompareObjDiffSqls: local SQL first, then a "--" header per
		// remote agent, and a failing agent adds only its header.
		StringBuilder sqls = new StringBuilder();
		DtsAgentInfo[] agents = getAllAgentInfos(param.getAgentInfos());
		for (DtsAgentInfo dtsAgentInfo : agents) {
			if (dtsAgentInfo.isLocal()) {
				IPluginer pluginer = getPluginer(param);
				if (pluginer == null) {
					pluginer = parsePluginer(param, false);
				}
				sqls.append(ReportGenerator.getCompareDatasSql(pluginer, getPaths(param),
						MbbDataPosition.getIds(selectIds, MbbDataPosition.DTS_CENTER)));
			} else {
				sqls.append(StringUtil.LINE_SEPARATOR).append("--").append(dtsAgentInfo.toString())
						.append(StringUtil.LINE_SEPARATOR);
				try {
					sqls.append(DtsAgentClient.getCompareDatasSql(dtsAgentInfo, param,
							MbbDataPosition.filterMbbDataPositions(selectIds, dtsAgentInfo.toString())));
				} catch (Exception e) {

				}
			}
		}
		return sqls.toString();
	}

	public Producer<List<StorageTask>> getTaskProducer(PluginParam param) {
		return new Producer<List<StorageTask>>() {
			@Override
			public void produce(int no, BlockingQueue<List<StorageTask>> buf) throws Exception {
				tranverseAllTask(param, null, tasks -> {
					// Empty batches are never queued, so the empty list returned by getEnd cannot
					// be mistaken for a batch of data.
					if (tasks.size() == 0) {
						return true;
					}

					try {
						List<StorageTask> storageTasks = new ArrayList<StorageTask>();
						// Each batch is copied into a new list before it is queued, so the queued
						// list does not depend on the list passed to the callback.
						storageTasks.addAll(tasks);
						// If put is interrupted, that batch is dropped and the traversal still
						// continues with the next one.
						buf.put(storageTasks);
					} catch (InterruptedException e) {
					}
					return true;
				});
			}

			@Override
			public List<StorageTask> getEnd() {
				return new ArrayList<>();
			}
		};
	}

	/**
	 * 遍历所有任务
	 * 
	 * @param fun
	 * 
	 * @throws Exception
	 */
	private void tranverseAllTask(PluginParam param, TaskFilter filter, Function<List<StorageTask>, Boolean> fun)
			throws Exception {
		// Every agent is traversed in turn, local files through MultiTaskReader and remote ones
		// through the agent client; an agent that throws is skipped.
		DtsAgentInfo[] agents = getAllAgentInfos(param.getAgentInfos());
		for (DtsAgentInfo dtsAgentInfo : agents) {
			try {
				if (dtsAgentInfo.isLocal()) {
					MultiTaskReader taskReader = new MultiTaskReader(getPaths(param));
					taskReader.traverseDatas(filter, fun);
				} else {
					DtsAgentClient.traverseAllTask(dtsAgentInfo, param, filter, fun);
				}
			} catch (Exception e) {

			}
		}
	}

	protected Paths getPaths(PluginParam param) {
		// An explicit base directory in the parameter takes precedence; otherwise
		// Paths.createPaths derives the layout from project, type, id and execute id.
		if (StringUtil.isNotEmpty(param.getBaseDir())) {
			Paths paths = new Paths(param.getBaseDir(), param.getProject(), param.getId(), param.getPluginType());
			paths.setExecuteTime(param.getExecuteId());
			return paths;
		}

		return Paths.createPaths(param.getProject(), param.getPluginType(), param.getId(), param.getExecuteId());
	}

	private String getTmpPath(PluginParam param, String name) {
		// With no name, a random id is used, so each call gets a fresh path under the task's base
		// directory.
		return getPaths(param).getBaseDir() + SystemUtil.FILE_SEPARATOR + (name == null ? IdGenerator.generateStrId() : name);
	}

	private String doExport(PluginParam param, String destFile, String suffix,
			ExBiFuntion<String, DtsAgentInfo, String> fun) throws Exception {
		// Overload that never unpacks nested zips.
		return doExport(param, destFile, suffix, false, fun);
	}

	private String doExport(PluginParam param, String destFile, String suffix, boolean unZipFile,
			ExBiFuntion<String, DtsAgentInfo, String> fun) throws Exception {
		// The destination is deleted before anything is written, so a failed export leaves no
		// stale file behind.
		FileUtil.delete(destFile);

		// 看是否需要合并多代理的结果
		DtsAgentInfo[] dtsAgentInfos = param.getAgentInfos();
		// With no agents or exactly one, the callback writes straight to destFile. It gets null
		// for no agents or a local agent, and the agent itself when the single agent is remote.
		if (dtsAgentInfos == null || dtsAgentInfos.length == 0 || dtsAgentInfos.length == 1) {
			return fun.apply(destFile, dtsAgentInfos == null || dtsAgentInfos.length == 0 || dtsAgentInfos[0].isLocal()
					? null : dtsAgentInfos[0]);
		}

		// With two or more agents, each agent's part goes into a fresh random temporary directory
		// that is deleted in finally.
		String srcPath = getTmpPath(param, null);
		FileUtil.delete(srcPath);
		File srcFile = new File(srcPath);
		srcFile.mkdirs();
		try {
			for (DtsAgentInfo dtsAgentInfo : dtsAgentInfos) {
				try {
					// Part names are host_port plus the suffix for remote agents and center plus
					// the suffix for the local one, so parts never collide. For example, a remote
					// agent on port 9000 gives host_9000.txt.
					String tmpDir = dtsAgentInfo.getIp() + "_" + dtsAgentInfo.getPort();
					if (dtsAgentInfo.isLocal()) {
						tmpDir = "center";
					}
					String agentPath = srcPath + SystemUtil.FILE_SEPARATOR + tmpDir + suffix;
					File agentFile = new File(agentPath);
					// Non-zip parts are created empty first, so the merge step finds a file for
					// every agent even when its callback wrote nothing or threw.
					if (!StringUtil.equalsIgnoreCase(suffix, ".zip")) {
						agentFile.createNewFile();
					}
					fun.apply(agentPath, dtsAgentInfo.isLocal() ? null : dtsAgentInfo);
				} catch (Exception e) {
				}
			}

			// The parts are joined according to destFile's extension: .zip zips them (unpacking
			// nested zips first if asked), .js merges them as error-data JSON, and anything else
			// is concatenated.
			if (destFile.endsWith(".zip")) {
				if (unZipFile) {
					for (File file : srcFile.listFiles()) {
						if (file.getName().endsWith(".zip")) {
							ZipUtil.unZip(srcFile.getAbsolutePath(), file.getAbsolutePath(), true);
						}
					}
				}
				ZipUtil.zip(srcFile.listFiles(), destFile);
			} else if (destFile.endsWith(".js")) {
				ObjectReader.mergeErrorDataJsons(destFile, srcFile.listFiles(), ObjectReader.EXPORT_ENCODING);
			} else {
				ObjectReader.mergeFiles(destFile, srcFile.listFiles(), ObjectReader.EXPORT_ENCODING);
			}

			return destFile;
		} finally {
			// The part directory is removed even when merging fails.
			FileUtil.delete(srcFile);
		}
	}

	/**
	 * 创建比较属性内容
	 * 
	 * @param param
	 * @param item
	 * 
	 * @return
	 */
	@Override
	public List<ComparePropPair> getComparePropPairs(PluginParam param, BaseItem item) {
		// The live plugin is used when there is one; otherwise one is rebuilt, and null is
		// returned when neither works.
		IPluginer pluginer = getPluginer(param);
		if (pluginer == null) {
			pluginer = parsePluginer(param, false);
		}

		if (pluginer == null) {
			return null;
		}
		return ComparePropBuilder.getComparePropPairs(pluginer, item);
	}

	/**
	 * 对象比较--获取详情页
	 * 
	 * @param item
	 *            比较项
	 * @param diff
	 *            比较差异
	 * 
	 * @return
	 */
	@Override
	public List<CompareRow> getCompareRows(PluginParam param, String executeAgent, BaseItem item, CompareDiff diff)
			throws Exception {
		// An executeAgent that matches no agent returns null.
		DtsAgentInfo agent = getCompareAgent(param, executeAgent);
		if (agent == null) {
			return null;
		}

		if (agent.isLocal()) {
			IPluginer pluginer = getPluginer(param);
			if (pluginer == null) {
				pluginer = parsePluginer(param, false);
			}

			if (pluginer == null) {
				return null;
			}
			// The cast assumes the plugin for this task is a comparator.
			return ((BaseComparator) pluginer).getCompareRows((CompareItem) item, diff);
		}
		return DtsAgentClient.getCompareRows(agent, param, item, diff);
	}

	/**
	 * 生成比较数据SQL
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public String generateCompareDataSql(PluginParam param, BaseItem item, CompareDiff diff) throws Exception {
		// An empty string rather than null is returned when no plugin can be obtained.
		IPluginer pluginer = getPluginer(param);
		if (pluginer == null) {
			pluginer = parsePluginer(param, false);
		}

		if (pluginer == null) {
			return "";
		}
		return SqlGenerator.generateCompareDataSql(pluginer, item, diff, true);
	}

	/**
	 * 生成查询sql语句
	 * 
	 * @param source
	 *            是否是源端sql语句
	 * @param table
	 *            查询表
	 * @param selectColumns
	 *            查询列
	 * @param condDesignModes
	 *            where条件设计模式
	 * @param isUseRowid
	 *            是否使用rowid查询
	 * 
	 * @return 查询语句
	 */
	@Override
	public String buildQuerySQL(PluginParam param, boolean source, Table table, Column[] selectColumns,
			QueryDesignMode[] condDesignModes, boolean isUseRowid) {
		// Null is returned when no plugin can be obtained.
		IPluginer pluginer = getPluginer(param);
		if (pluginer == null) {
			pluginer = parsePluginer(param, false);
		}

		if (pluginer == null) {
			return null;
		}
		return pluginer.buildQuerySQL(source, table, selectColumns, condDesignModes, isUseRowid);
	}

	/**
	 * 根据源端所拼装的条件来查询，在目标端是否存在相同的值
	 * 
	 * @param source
	 *            是否从源端查询
	 * @param item
	 *            比较对象
	 * @param condDesignModes
	 *            where条件设计模式
	 * 
	 * @return 目标端的rowid列表
	 * @throws Exception
	 */
	@Override
	public List<String> getDestRowidsBySourceDatas(PluginParam param, String executeAgent, boolean source,
			CompareItem item, QueryDesignMode[] condDesignModes) throws Exception {
		// An unknown agent gives an empty list, but a local call with no obtainable plugin gives
		// null.
		DtsAgentInfo agent = getCompareAgent(param, executeAgent);
		if (agent == null) {
			return new ArrayList<String>();
		}

		if (agent.isLocal()) {
			IPluginer pluginer = getPluginer(param);
			if (pluginer == null) {
				// Here fromFile is true, so only the task's XML file is used, with no template
				// fallback.
				pluginer = parsePluginer(param, true);
			}

			if (pluginer == null) {
				return null;
			}
			BaseCompareDataTask compareDataTask = ((BaseComparator) pluginer).createCompareDataTask(item);
			// The compare columns from the item's data configuration must be set on the task
			// before it queries.
			compareDataTask.setCompareColumns(item.getDataConfig().getColumnsMaps());
			return compareDataTask.getDestRowidsBySourceDatas(source, condDesignModes);
		}
		return DtsAgentClient.getDestRowidsBySourceDatas(agent, param, source, item, condDesignModes);
	}

	/***
	 * 获取比较差异信息
	 * 
	 * @param taskIndex
	 *            比较差异所在的任务 index
	 * @param filter
	 *            比较差异过滤内容
	 * @param pageNum
	 *            起始页
	 * @param pageSize
	 *            每页条数
	 * @return
	 * @throws Exception
	 */
	@Override
	public PageDatas<BaseLogData> getCompareDiffDatas(PluginParam param, String executeAgent, int taskIndex,
			CompareDiffFilter filter, long pageNum, long pageSize) throws Exception {
		DtsAgentInfo agent = getCompareAgent(param, executeAgent);
		if (agent == null) {
			// An unknown agent yields an empty page with count 0 instead of null.
			return new PageDatas<BaseLogData>(0L, new BaseLogData[] {});
		}

		if (agent.isLocal()) {
			IPluginer pluginer = getPluginer(param);
			if (pluginer == null) {
				pluginer = parsePluginer(param, false);
			}

			if (pluginer == null) {
				return null;
			}
			// The value and compression settings come from the plugin's private configuration, so
			// they match how the diffs were stored.
			return ObjectReader.getCompareDiffs(taskIndex, getPaths(param), filter, pageNum, pageSize, true,
					pluginer.getMetaData().getPrivateConfig().compareDiffValueM,
					pluginer.getMetaData().getPrivateConfig().compressDiffData);
		}
		return DtsAgentClient.getCompareDiffDatas(agent, param, taskIndex, filter, pageNum, pageSize);
	}

	/***
	 * 导出对象比较信息
	 * 
	 * @param taskIndex
	 *            比较差异所在的任务 index
	 * @param filter
	 *            比较差异过滤内容
	 * @return
	 * @throws Exception
	 */
	@Override
	public String exportCompareDiffs(PluginParam param, String executeAgent, int taskIndex, BaseItem item,
			CompareDiffFilter filter, String toFileName, String fileExtension) throws Exception {
		DtsAgentInfo agent = getCompareAgent(param, executeAgent);
		if (agent == null) {
			return null;
		}

		if (agent.isLocal()) {
			IPluginer pluginer = getPluginer(param);
			if (pluginer == null) {
				pluginer = parsePluginer(param, false);
			}

			if (pluginer == null) {
				return null;
			}
			Paths paths = getPaths(param);
			String fileName = toFileName;
			// With no target file, a random name with the given extension under the task's base
			// directory is used, and that path is returned.
			if (toFileName == null) {
				fileName = getTmpPath(param, IdGenerator.generateStrId() + "." + fileExtension);
			}
			ObjectReader.exportCompareDiffs(pluginer, taskIndex, item, paths, filter, fileName);
			return fileName;
		}

		// For remote agents, a missing extension is taken from the target file name.
		if (fileExtension == null) {
			fileExtension = FileUtil.getFileExtension(toFileName);
		}
		DtsAgentClient.exportCompareDiffs(agent, param, taskIndex, item, filter, toFileName, fileExtension);
		return toFileName;
	}

	/**
	 * A null executeAgent means the local agent. Otherwise the agent whose toString equals it is
	 * chosen, or the local agent when it is DTS_CENTER, and null is returned when nothing matches.
	 */
	private DtsAgentInfo getCompareAgent(PluginParam param, String executeAgent) {
		if (executeAgent == null) {
			return DtsAgentInfo.LOCAL;
		}
		DtsAgentInfo[] agents = getAllAgentInfos(param.getAgentInfos());
		for (DtsAgentInfo agent : agents) {
			if (StringUtil.equals(executeAgent, agent.toString())
					|| (executeAgent.equals(MbbDataPosition.DTS_CENTER) && agent.isLocal())) {
				return agent;
			}
		}
		return null;
	}

	/**
	 * 补全比较对象行级数据
	 * 
	 * @param diff
	 *            签名差异
	 * @param comparatorItem
	 *            比较对象
	 * 
	 * @throws Exception
	 */
	@Override
	public CompareDiff fillCompareObjectDetail(PluginParam param, String executeAgent, CompareDiff diff,
			BaseItem comparatorItem) throws Exception {

		DtsAgentInfo agent = getCompareAgent(param, executeAgent);
		if (agent == null) {
			return diff;
		}

		if (agent.isLocal()) {
			IPluginer pluginer = getPluginer(param);
			if (pluginer == null) {
				pluginer = parsePluginer(param, true);
			}

			if (pluginer == null) {
				return diff;
			}
			// One data task is built and shared by the source and destination sides.
			BaseCompareDataTask compareDataTask = null;
			compareDataTask = ((BaseComparator) pluginer).createCompareDataTask((CompareItem) comparatorItem);
			compareDataTask.setCompareColumns(((CompareItem) comparatorItem).getDataConfig().getColumnsMaps());

			if (diff.getSourceDetail() != null) {
				fillCompareObjectDetail(true, pluginer, compareDataTask, diff.getSourceDetail());
			}
			if (diff.getDestDetail() != null) {
				fillCompareObjectDetail(false, pluginer, compareDataTask, diff.getDestDetail());
			}

			return diff;
		}

		return DtsAgentClient.fillCompareObjectDetail(agent, param, diff, comparatorItem);
	}

	/**
	 * Only an object with no details and a non-empty rowid is filled, by a rowid lookup; any other
	 * object is left unchanged.
	 */
	private void fillCompareObjectDetail(boolean source, IPluginer comparator, BaseCompareDataTask compareDataTask,
			CompareObject co) throws Exception {
		if (co == null) {
			return;
		}
		if ((co.getDetails() == null || co.getDetails().length <= 0)) {
			if (!StringUtil.isEmpty(co.getRowid())) {
				if (compareDataTask == null) {
					return;
				}
				// 通过rowid补全详情
				compareDataTask.fillCompareObjectDetailByRowId(source, new CompareObject[] { co });
				return;
			}
		}
	}

	@Override
	public String[] getKeywords(PluginParam param, boolean source) {
		IPluginer pluginer = getPluginer(param);
		if (pluginer == null) {
			pluginer = parsePluginer(param, false);
		}

		if (pluginer == null) {
			return new String[0];
		}
		// The flag chooses between the source and destination dialect keyword lists.
		return source ? pluginer.getSourceDialect().getKeywords() : pluginer.getDestDialect().getKeywords();
	}

	@Override
	public void syntaxCheckSql(PluginParam param, String sql) throws SyntaxUtil.SyntaxException {
		// For plugin types other than ESTIMATE, only SyntaxUtil.dmSyntaxParser checks the SQL and
		// no plugin is loaded.
		if (param.getPluginType() != PluginType.ESTIMATE) {
			// 其他工具中，仅检测达梦语法
			SyntaxUtil.dmSyntaxParser(sql);
			return;
		}

		IPluginer pluginer = getPluginer(param);
		if (pluginer == null) {
			try {
				pluginer = parsePluginer(param, true);
			} catch (Exception e) {
			}
		}
		// For ESTIMATE, the plugin is passed on as found, which is null when both the lookup and
		// the parse gave nothing.
		BaseEstimateTask.doEstimateSql(pluginer, sql);
	}

	@Override
	public DtsShowableTask getDtsShowableTask(PluginParam param, StorageTask task) {
		// The agent whose toString equals the task's source is chosen; if several match, the last
		// one wins.
		DtsAgentInfo[] agents = getAllAgentInfos(param.getAgentInfos());
		DtsAgentInfo taskAgent = null;
		for (DtsAgentInfo agentInfo : agents) {
			if (CStringUtil.equals(agentInfo.toString(), task.getSource())) {
				taskAgent = agentInfo;
			}
		}

		if (taskAgent == null || taskAgent.isLocal()) {
			return getDtsShowableTaskFromLocal(param, task);
		} else {
			try {
				return DtsAgentClient.getDtsShowableTask(taskAgent, param, task);
			} catch (Exception e) {
				// If the remote agent fails, the task is built from local data instead.
				return getDtsShowableTaskFromLocal(param, task);
			}
		}
	}

	private DtsShowableTask getDtsShowableTaskFromLocal(PluginParam param, StorageTask task) {
		IPluginer pluginer = getPluginer(param);
		if (pluginer == null) {
			try {
				pluginer = parsePluginer(param, true);
				// The Source and Destination pages are filled on the parsed plugin. Any exception,
				// including one from a failed parse, is dropped and leads to the registry
				// fallback.
				pluginer.getConfiguration().fillPage(pluginer, "Source", true);
				pluginer.getConfiguration().fillPage(pluginer, "Destination", true);
			} catch (Exception e) {
			}
		}
		if (pluginer == null) {
			try {
				TransformerRegistry transformerRegistry = TransformerRegistry.getInstance();
				// The registry template for the plugin id is the last resort; null is returned if
				// that fails too.
				pluginer = transformerRegistry.getPluginer(param.getPluginType(), param.getPluginId());
			} catch (Exception e) {
			}
		}
		if (pluginer == null) {
			return null;
		}
		try {
			// Any failure while building the task gives null rather than an exception.
			return pluginer.getDtsShowableTask(task);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取未运行的任务
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<DtsShowableTask> getUnworkTasks(PluginParam param) throws Exception {
		// 代理不为空时：如果代理已停止，直接拿local的结果，如果在运行，取代理的结果
		if (param.getAgentInfos() != null && param.getAgentInfos().length > 0) {
			// Handled like getRunningTasks: a running local worker answers on its own, otherwise
			// the lists of the remote agents are concatenated.
			ExecutorWorker executor = getRunningExecutorWorker(param);
			if (executor != null && !executor.isFinished()) {
				return executor.getUnworkTasks();
			}

			List<DtsShowableTask> tasks = new ArrayList<DtsShowableTask>();
			for (DtsAgentInfo info : param.getAgentInfos()) {
				if (!info.isLocal()) {
					List<DtsShowableTask> unworkTasks = DtsAgentClient.getUnworkTasks(info, param);
					if (unworkTasks != null) {
						tasks.addAll(unworkTasks);
					}
				}
			}
			return tasks;
		} else if (getProcessAgent(param) != null) {
			// A task run in a separate process is asked through its registered process agent.
			return DtsAgentClient.getUnworkTasks(getProcessAgent(param), param);
		} else// 1.从内存取
		{
			ExecutorWorker executor = getRunningExecutorWorker(param);
			if (executor != null) {
				return executor.getUnworkTasks();
			}
		}

		// 2.内存中没有，直接返回空
		return new ArrayList<DtsShowableTask>();
	}

	@Override
	public void execute(PluginParam param, long startTime, DtsAgentInfo pluginAgentInfo, PrivateConfig privateConfig,
			long timeIntervalCal) throws Exception {

		// 1.内存中已有插件时，直接在本地执行
		IPluginer pluginer = getPluginer(param);
		if (pluginer != null) {
			ExecutorWorker executorWorker = new ExecutorWorker(pluginer, param.getExecuteId());// 添加打印日志的监听器
			executorWorker.addPrintLogListener();
			// The run happens on the caller's thread, so this branch returns only when the run is
			// over.
			executorWorker.run();
			return;
		}

		// 2.使用进程去执行
		if (pluginAgentInfo != null && pluginAgentInfo.isUseProcess()) {
			// The process is registered before it is started, so status and cancel calls can
			// already reach it while it comes up.
			registerProcessPort(param, pluginAgentInfo.getProcessAgent());
			DtsAgentRunner.doStartDtsRunner(param, startTime, pluginAgentInfo, privateConfig, timeIntervalCal);

			// 最多等待3次，直到进程端口被占用
			int count = 0;
			// The loop waits while nothing accepts connections on the process port yet, checking
			// at most three times one second apart, so it waits about three seconds at most. It
			// returns after that whether or not the port came up.
			while (count < 3 && checkPort(pluginAgentInfo.getIp(), pluginAgentInfo.getProcessPort())) {
				MiscUtil.sleep(1000L);
				count++;
			}
			return;
		}

		Paths paths = getPaths(param);
		// 3.在本地执行迁移数据
		ExecutorWorker worker = new ExecutorWorker(param, paths.getXmlFilePath(), paths);
		// The worker runs on a new thread started below, so this call returns at once.
		worker.setAsync(false);
		worker.setDescrypt(true);
		// The run's threads end with it; its results stay in its files.
		worker.setClear(true);
		worker.setStartTime(startTime);
		worker.setPluAgentInfo(pluginAgentInfo);
		worker.setPrivateConfig(privateConfig);
		// The interval is the remaining time until timeIntervalCal; for example, a value 5000 ms
		// ahead of the current clock gives 5000.
		worker.setTimeInterval(timeIntervalCal - System.currentTimeMillis());
		Thread ts = new Thread(worker);
		ts.start();

	}

	@Override
	public void cancel(PluginParam param, List<DtsShowableTask> tasks) throws Exception {
		// A registered process takes precedence over the local worker; the local worker is
		// cancelled only while it is still running.
		ExecutorWorker executorWorker = getRunningExecutorWorker(param);
		if (getProcessAgent(param) != null) {
			DtsAgentClient.cancel(getProcessAgent(param), param, tasks);
		} else if (executorWorker != null && !executorWorker.isFinished()) {
			executorWorker.cancel(tasks);
		}

		if (param.getAgentInfos() == null || param.getAgentInfos().length == 0) {
			return;
		}

		// Each remote agent then receives only the tasks whose source equals its name; an agent
		// with none is skipped, and a failing agent does not stop the rest.
		for (DtsAgentInfo dtsAgentInfo : param.getAgentInfos()) {
			if (!dtsAgentInfo.isLocal()) {
				try {
					if (tasks != null) {
						List<DtsShowableTask> agentTasks = new ArrayList<DtsShowableTask>();
						for (DtsShowableTask task : tasks) {
							if (CStringUtil.equals(task.getSource(), dtsAgentInfo.toString())) {
								agentTasks.add(task);
							}
						}
						if (agentTasks.size() == 0) {
							continue;
						}
						DtsAgentClient.cancel(dtsAgentInfo, PluginParam.getAgentParam(param), agentTasks);
					} else {
						// A null task list is passed to each remote agent as null.
						DtsAgentClient.cancel(dtsAgentInfo, PluginParam.getAgentParam(param), null);
					}

				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void redo(PluginParam param, List<MbbDataPosition> selectedList, Map<MbbDataPosition, String> sqlMap,
			boolean onlyRedoData) throws Exception {
		// The plugin supplies the private configuration and time interval needed when a redo is
		// started again.
		IPluginer pluginer = getPluginer(param);
		if (pluginer == null) {
			pluginer = parsePluginer(param, false);
		}
		DtsAgentInfo[] dtsAgentInfos = getAllAgentInfos(param.getAgentInfos());
		for (DtsAgentInfo dtsAgentInfo : dtsAgentInfos) {
			// Positions from the local side carry DTS_CENTER as their source; remote ones carry
			// the agent's name.
			String source = dtsAgentInfo.toString();
			if (dtsAgentInfo.isLocal()) {
				source = MbbDataPosition.DTS_CENTER;
			}
			List<Long> selectedIdList = new ArrayList<Long>();
			Map<Long, String> sqlIdMap = new HashMap<>();
			// The selection is grouped by source. For example, positions from DTS_CENTER and from
			// one agent split into two id lists, each with its own SQL overrides taken from
			// sqlMap.
			for (MbbDataPosition position : selectedList) {
				if (CStringUtil.equals(position.getSource(), source)) {
					selectedIdList.add(position.getId());
					if (sqlMap != null && sqlMap.containsKey(position)) {
						sqlIdMap.put(position.getId(), sqlMap.get(position));
					}
				}
			}

			// Agents with no selected positions are skipped.
			if (selectedIdList.size() == 0) {
				continue;
			}

			if (dtsAgentInfo.isLocal()) {// 重做操作
				ExecutorWorker executorWorker = getRunningExecutorWorker(param);
				// A registered worker redoes the tasks in place; otherwise redoTasks starts a new
				// run limited to these ids.
				if (executorWorker != null) {// 存在执行中的任务
					executorWorker.redo(selectedIdList, sqlIdMap, onlyRedoData);
				} else {
					// 重新启动重做任务
					redoTasks(param, selectedIdList, sqlIdMap, onlyRedoData,
							pluginer.getMetaData().getPrivateConfig(), pluginer.getTimeInterval(), null);
				}
			} else {
				DtsAgentClient.redoTasks(dtsAgentInfo, param, selectedIdList, sqlIdMap, onlyRedoData,
						pluginer.getMetaData().getPrivateConfig(), pluginer.getTimeInterval());
			}
		}
	}

	@Override
	public void redoTasks(PluginParam param, List<Long> selectedList, Map<Long, String> sqlMap,
			boolean onlyRedoErrorData, PrivateConfig config, long timeIntervalCal, DtsAgentInfo processAgentInfo) {
		// Nothing happens while a local worker is registered; redo then goes through that worker
		// instead.
		ExecutorWorker localWorker = getRunningExecutorWorker(param);
		if (localWorker != null) {
			return;
		}

		if (processAgentInfo != null) {// 使用进程的方式启动
			registerProcessPort(param, processAgentInfo.getProcessAgent());
			// A start time of -1 and the redo flag tell the runner process to redo only the listed
			// ids.
			DtsAgentRunner.doStartDtsRunner(param, -1, processAgentInfo, config, timeIntervalCal, true, selectedList,
					onlyRedoErrorData, sqlMap);
			return;
		}

		Paths paths = getPaths(param);
		ExecutorWorker worker = new ExecutorWorker(param, paths.getXmlFilePath(), paths);
		// Redo settings must be set before the thread starts, because run reads them.
		worker.setRedo(selectedList, sqlMap, onlyRedoErrorData);
		worker.setAsync(false);
		worker.setDescrypt(true);
		worker.setClear(true);
		worker.setPrivateConfig(config);
		// The interval is measured from now, as in execute.
		worker.setTimeInterval(timeIntervalCal - System.currentTimeMillis());
		Thread ts = new Thread(worker);
		ts.start();
	}

	@Override
	public void shutdown(PluginParam param) {
		ExecutorWorker executorWorker = getRunningExecutorWorker(param);
		if (executorWorker != null) {
			// The worker is shut down and then removed from the registry, so later lookups no
			// longer find it.
			executorWorker.shutDown();
			ExecutorWorker.removeExecutorWorker(executorWorker);
		}
	}

	@Override
	public void modifyConfig(PluginParam param, List<StrategyConfig> configs) throws Exception {
		// An empty or null list does nothing.
		if (configs == null || configs.size() == 0) {
			return;
		}

		DtsAgentInfo[] agents = getAllAgentInfos(param.getAgentInfos());
		for (DtsAgentInfo agent : agents) {
			// The first remote agent in the list receives the configs and the method returns at
			// once, so any later agents in the list are not visited; a failure there is dropped.
			if (!agent.isLocal()) {
				try {
					DtsAgentClient.modifyConfig(agent, param, configs);
				} catch (Exception e) {
				}
				return;
			}

			// Locally, configs are applied only when a live plugin exists and a worker is
			// registered.
			IPluginer pluginer = getPluginer(param);
			if (pluginer != null) {
				ExecutorWorker worker = getRunningExecutorWorker(param);
				if (worker == null) {
					return;
				}

				for (StrategyConfig config : configs) {
					worker.modifyExecuteConfig(config);
				}
			}
		}
	}

	/**
	 * 获取历史记录
	 * 
	 * @param pageNum
	 *            起始页
	 * @param pageSize
	 *            每页条数
	 * @return
	 */
	@Override
	public List<History> getHistorys(PluginParam param, int pageNum, int pageSize, long startTime, long endTime)
			throws Exception {
		List<History> historys = new ArrayList<History>();
		// A positive id lists the history of this task across its agents; otherwise the
		// project-level Paths lists all histories.
		if (param.getId() > 0) {
			DtsAgentInfo[] agents = getAllAgentInfos(param.getAgentInfos());
			for (DtsAgentInfo agent : agents) {
				if (agent.isLocal()) {
					// Local histories get their results and summaries through
					// getExecuteResultAndSummaryList, called once per history entry.
					historys.addAll(getPaths(param)
							.getHistorys(startTime, endTime, pluginParam -> getExecuteResultAndSummaryList(pluginParam)));
				} else {
					// pageNum and pageSize are used only by remote agents.
					historys.addAll(DtsAgentClient.getHistorys(agent, PluginParam.getAgentParam(param), pageNum, pageSize,
							startTime, endTime));
				}
			}
		} else {
			return new Paths(param.getProject(), param.getId(), param.getPluginType()).getAllHistorys();
		}
		return historys;
	}

	/**
	 * 获取运行中的任务
	 * 
	 * @return
	 */
	@Override
	public List<DtsTaskExecutorResult> getRunningExecute() {
		Collection<ExecutorWorker> works = ExecutorWorker.getExecutorWorkers();
		List<DtsTaskExecutorResult> results = new ArrayList<>();
		for (ExecutorWorker work : works) {
			// 通过重新获取执行结果,取得最新的运行结果
			DtsTaskExecutorResult result = work.getExecutorResult();
			results.add(result);
		}

		List<DtsAgentInfo> processAgents;
		// The map is copied under the lock and the agents are queried outside it, so remote calls
		// never hold the lock.
		synchronized (processPortMap) {
			processAgents = new ArrayList<>(processPortMap.values());
		}
		for (DtsAgentInfo processAgent : processAgents) {
			try {
				// A process agent that fails is printed and skipped, and the others are still
				// listed.
				results.addAll(DtsAgentClient.getRunningExecute(processAgent));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return results;
	}

	/**
	 * 删除历史记录
	 * 
	 * @param history 需要删除的记录
	 */
	@Override
	public void deleteHistory(PluginParam param, History history) throws Exception {
		DtsAgentInfo[] agents = getAllAgentInfos(param.getAgentInfos());
		for (DtsAgentInfo agent : agents) {
			if (agent.isLocal()) {
				// Locally the history under this task's Paths is deleted; the history argument is
				// forwarded only to remote agents.
				getPaths(param).deleteHistory();
			} else {
				DtsAgentClient.deleteHistory(agent, param, history);
			}
		}
	}

	/**
	 * 注册进程端口
	 */
	public void registerProcessPort(PluginParam param, DtsAgentInfo dtsAgentInfo) {
		synchronized (processPortMap) {
			// A later registration for the same task id replaces the earlier agent.
			processPortMap.put(param.getId(), dtsAgentInfo);
		}
	}

	/**
	 * 删除进程端口
	 */
	@Override
	public void removeProcessPort(PluginParam param) {
		synchronized (processPortMap) {
			// Removal runs while holding the lock, like every other access to the map.
			MiscUtil.execute(() -> processPortMap.remove(param.getId()));
		}
	}

	/**
	 * 获取到进程的端口
	 * @return
	 */
	public DtsAgentInfo getProcessAgent(PluginParam param) {
		synchronized (processPortMap) {
			// A null result means the task is not running in a separate process.
			return processPortMap.get(param.getId());
		}
	}

	@Override
	public void downloadDestFiles(PluginParam param, String destFile, boolean isSql) throws Exception {
		DtsAgentInfo[] dtsAgentInfos = DtsAgentInfo.removeLocal(param.getAgentInfos());
		if (dtsAgentInfos == null || dtsAgentInfos.length == 0) {
			// With no remote agents, the files of the task's DTS file directory are zipped
			// straight into destFile.
			String sourceFilePath = getPaths(param).getDtsFileFullPath(null);
			File file = new File(sourceFilePath);
			ZipUtil.zip(file.listFiles(), destFile,true);
			return;
		}

		// 首先创建到一个临时目录
		String tmpPath = getPaths(param).getBaseDir() + SystemUtil.FILE_SEPARATOR + "downloadDest";
		File tmpFile = new File(tmpPath);
		if (tmpFile.exists()) {
			FileUtil.delete(tmpPath);
		}
		tmpFile.mkdirs();
		doDownloadDestFile(param, tmpPath,isSql);
		ZipUtil.zip(tmpFile.listFiles(), destFile, true);
	}

	private void doDownloadDestFile(PluginParam param, String destFile, boolean isSql) throws Exception {
		DtsAgentInfo[] dtsAgentInfos = DtsAgentInfo.removeLocal(param.getAgentInfos());
		Paths paths = getPaths(param);
		String agentDir = paths.getDtsFileFullPath(new DtsFile(null, "agentDir"));
		// Merging is needed only for SQL downloads from more than one remote agent. The shared
		// per-agent directory is cleared first so old agent folders do not get merged again.
		boolean needMerge = isSql && dtsAgentInfos.length > 1;
		if(needMerge) {//需要合并文件流
			if(new File(agentDir).exists()) {
				FileUtil.delete(agentDir);
			}
		}
		// When merging, each agent downloads into its own folder named after the agent; otherwise
		// all agents download into destFile directly.
		for (DtsAgentInfo agentInfo : dtsAgentInfos) {
			//需要合并时，先下载到各代理对应的临时目录
			DtsAgentClient.downloadDestFile(agentInfo, param,
					 needMerge? agentDir + SystemUtil.FILE_SEPARATOR + agentInfo.toString():destFile, false);
		}
		
		if(!needMerge) {//不需要合并文件流，直接返回
			return;
		}

		//合并flow流文件
		String definitionName = "definition.sql";
		String dataName = "data.sql";
		
		//创建一个definition和data，合并后的文件
		File definitionFile = new File(destFile + SystemUtil.FILE_SEPARATOR + definitionName); 
		File dataFile = new File(destFile + SystemUtil.FILE_SEPARATOR + dataName);
		// Agents whose folder is missing, for example because the download wrote nothing, are
		// skipped.
		for(DtsAgentInfo agentInfo : dtsAgentInfos) {
			String agentFile =  agentDir + SystemUtil.FILE_SEPARATOR + agentInfo.toString();
			if(new File(agentFile).exists() == false) {
				continue;
			}
			File agentDataFile = new File(agentFile + SystemUtil.FILE_SEPARATOR + dataName);
			File agentDefinitionFile = new File(agentFile + SystemUtil.FILE_SEPARATOR + definitionName);
			
			//1.合并data文件
			if(agentDataFile.exists()) {
				// Each agent's data.sql and definition.sql are appended to a single file of the
				// same name in destFile, and the merged target is created on first use.
				if(!dataFile.exists()) {
					dataFile.createNewFile();
				}
				ObjectReader.mergeFile(dataFile.getAbsolutePath(), agentDataFile.getAbsolutePath(), false, null);
				//合并完成后删掉这个文件
				FileUtil.delete(agentDataFile);
			}
			
			//2.合并definition文件
			if(agentDefinitionFile.exists()) {
				if(!definitionFile.exists()) {
					definitionFile.createNewFile();
				}
				ObjectReader.mergeFile(definitionFile.getAbsolutePath(), agentDefinitionFile.getAbsolutePath(), false, null);
				//合并完成后删掉这个文件
				FileUtil.delete(agentDefinitionFile);
			}
			
			//3.把文件移动
			String zipFile =  agentFile + "_" + param.getId() +".zip";
			// The agent's remaining files are zipped and then unpacked into destFile, so they land
			// beside the merged SQL files; a failed unpack is ignored.
			ZipUtil.zip(new File(agentFile).listFiles(), zipFile);
			try {
				ZipUtil.unZip(destFile,zipFile, true);
			}catch(Exception e) {
			}
			
			//合并完毕，删掉该代理的临时目录
			FileUtil.delete(agentFile); 
		}
	}

}
