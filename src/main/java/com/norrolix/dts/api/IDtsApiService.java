package com.norrolix.dts.api;

import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.ErrorAnalyzeObject;
import com.norrolix.dts.core.model.ErrorData;
import com.norrolix.dts.core.model.History;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PrintLog;
import com.norrolix.dts.core.model.QueryDesignMode;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareDiffFilter;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.compare.ComparePropPair;
import com.norrolix.dts.core.model.compare.CompareRow;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoFilter;
import com.norrolix.dts.core.transformer.PrivateConfig;
import com.norrolix.dts.core.util.SyntaxUtil;

import java.util.List;
import java.util.Map;

/**
 * 
 * 【描述】 DTS程序核心服务接口，提供大部分DTS的服务，包括调用器系想和执行器系想的命令接口，部分UI的核心数据接口.
 */
public interface IDtsApiService
{
	/**
	 * 用于获取当前配置文件总的同步表描述
	 * 
	 * @param param 调度器插件参数
	 * @return
	 * @throws Exception
	 */
	String[] getSummaryDescs(PluginParam param) throws Exception;

	/**
	 * 获取当前配置的表同步规则
	 * 
	 * @param param 调度器插件参数
	 * @return
	 * @throws Exception
	 */
	BaseSummary[] getSummarys(PluginParam param) throws Exception;

	/**
	 * 获取作业计划-模型列表
	 * @param param
	 * @return
	 * @throws Exception
	 */
	List<Object> getExecuteResultAndSummaryList(PluginParam param) throws Exception;

	/**
	 * 获取当前正在运行的任务
	 * 
	 * @param param 执行器插件参数
	 * @return
	 * @throws Exception
	 */
	List<DtsShowableTask> getRunningTasks(PluginParam param) throws Exception;

	/**
	 * 获取执行计划中的任务数
	 * 
	 * @param param
	 * @return
	 */
	int getTaskCount(PluginParam param);

	/**
	 * 获取执行失败的任务数
	 * 
	 * @param param
	 * @return
	 */
	int getFailTaskCount(PluginParam param);

	/**
	 * 从缓存中获取执行计划的数据(StorageTask的形式)
	 * 
	 * @param param
	 * @param pageNo
	 * @param pageSize
	 * @param filter
	 * @return
	 */
	PageDatas<StorageTask> getStorageTasks(PluginParam param, long pageNo, long pageSize, BaseFilter filter);

	/**
	 * 从缓存中获取执行执行失败任务列表数据(StorageTask的形式)
	 * 
	 * @param param
	 * @param pageNo
	 * @param pageSize
	 * @param filter
	 * @return
	 */
	PageDatas<StorageTask> getFailTasks(PluginParam param, long pageNo, long pageSize, BaseFilter filter);

	/**
	 * 获取指定任务的运行日志对象，用于刷新运行日志
	 * 
	 * @param param  执行器插件参数
	 * @param taskId 任务ID
	 * @return
	 * @throws Exception
	 */
	PrintLog getRunningLog(PluginParam param, int taskId) throws Exception;

	/**
	 * 获取指定运行(或执行完成)的任务日志
	 * 
	 * @param param     调度器插件参数
	 * @param taskId    任务ID
	 * @param ignoreMax 是否忽略日志字节限制（配置最大日志容量）
	 * @return
	 * @throws Exception
	 */
	String getLog(PluginParam param, int taskId, boolean ignoreMax) throws Exception;

	/**
	 * 获取指定表的异常记录
	 * 
	 * @param param      调度器插件参数
	 * @param schemaName 模式名
	 * @param tableName  表名
	 * @param pageNo     页码
	 * @param pageSize   页大小
	 * @return
	 * @throws Exception
	 */
	PageDatas<ErrorData> getErrorDatas(PluginParam param, String schemaName, String tableName, int pageNo, int pageSize)
			throws Exception;

	/**
	 * 导出选定表的错误数据
	 * 
	 * @param param      调度器插件参数
	 * @param schemaName 模式名
	 * @param tableName  表名
	 * @param ignoreMax  是否忽略最大行限制
	 * @return
	 * @throws Exception
	 */
	String exportErrorData(PluginParam param, String schemaName, String tableName, boolean ignoreMax) throws Exception;

	/**
	 * 根据条件获取执行器任务执行过程中的异常对象及原因
	 * 
	 * @param param    调度器插件参数
	 * @param taskId   任务id号
	 * @param keyword  关键字，用于过滤表名
	 * @param pageNo   页码
	 * @param pageSize 页大小
	 * @return
	 * @throws Exception
	 */
	PageDatas<ErrorAnalyzeObject> getErrorAnalyzeObjects(PluginParam param, int taskId, String keyword, long pageNo,
			long pageSize) throws Exception;

	/**
	 * 导出指定任务在执行过程中出现异常的对象
	 * 
	 * @param param       调度器插件参数
	 * @param path        导出路径
	 * @param ignoreLimit 是否忽略条数限制
	 * @return
	 * @throws Exception
	 */
	String exportErrorAnalyzeObjects(PluginParam param, String path, boolean ignoreLimit) throws Exception;

	/**
	 * 用于根据配置的条件导出所有复制对象的执行SQL到一个文本文件中
	 * 
	 * @param param      调度器插件参数
	 * @param path       文件路径
	 * @param filter     过滤条件
	 * @param exportData 是否导出数据
	 * @throws Exception
	 */
	void exportObjects(PluginParam param, String path, TaskFilter filter, boolean exportData) throws Exception;

	/**
	 * 获取用户选择的执行计划表数据转换执行日志
	 * 
	 * @param param     调度器插件参数
	 * @param path      文件路径，不指定默认为用户数据路径
	 * @param taskId    执行计划表记录中的id号
	 * @return 导出文件路径
	 * @throws Exception
	 */
	String exportLog(PluginParam param, String path, int taskId) throws Exception;

	/**
	 * 获取指定目录的执行计划表历史数据转换报表
	 * 
	 * @param param       调度器插件参数
	 * @param path        文件路径，不指定默认为用户数据路径
	 * @param excel       是否导出为excel
	 * @param txt         是否导出为txt
	 * @param zip         是否导出为压缩文件
	 * @param taskId      记录id，也就生成日志的执行计划记录名，当有此值时，用户只会导出此对应日志的表数据
	 * @param exportLog   是否导出日志
	 * @param reportLang  报表语言
	 * @param ignoreError 是否忽略异常对象
	 * @throws Exception
	 */
	void exportReport(PluginParam param, String path, boolean excel, boolean txt, boolean zip, long taskId,
			boolean exportLog, String reportLang, boolean ignoreError) throws Exception;

	/**
	 * 获取模拟同步的配置文件的参数
	 * 
	 * @param param 调度器插件参数
	 * @return
	 * @throws Exception
	 */
	EstimateDbConfigParam[] getEstimateDbConfig(PluginParam param) throws Exception;

	/**
	 * 根据TableInfo的可转换对象生成ObjectTransform配置项用于连接后续 Objectransform组件
	 * 
	 * @param param   调度器插件参数
	 * @param path    文件路径
	 * @param filters 筛选对象
	 * @throws Exception
	 */
	void exportEstimateTransformObjects(PluginParam param, String path, List<EstimateTableInfoFilter> filters)
			throws Exception;

	/**
	 * 导出模拟同步的执行结果为文件
	 * 
	 * @param param       调度器插件参数
	 * @param path        文件路径
	 * @param filter      过滤条件
	 * @param ignoreError 是否忽略可报错
	 * @throws Exception
	 */
	void exportEstimateResult(PluginParam param, String path, TaskFilter filter, boolean ignoreError) throws Exception;

	/**
	 * 导出指定任务下失败的对象差异SQL
	 * 
	 * @param param 调度器插件参数
	 * @param path  文件路径
	 * @param recordId 记录ID
	 * @param diffs 需要导出的差异对象
	 * @return 文件路径
	 * @throws Exception
	 */
	String exportCompareObjDiffSqls(PluginParam param, String path, int recordId, List<MbbDataPosition> diffs) throws Exception;

	/**
	 * 生成异构比对对象的差异SQL
	 * 
	 * @param param 调度器插件参数
	 * @param taskId 任务ID
	 * @param diffs 需要导出的差异对象
	 * @return SQL
	 * @throws Exception
	 */
	String getCompareObjDiffSqls(PluginParam param, int taskId, List<MbbDataPosition> diffs) throws Exception;

	/**
	 * 导出所选差异行数据对比SQL
	 * 
	 * @param param 调度器插件参数
	 * @param path  文件URL
	 * @param diffs 需要导出的差异行数据
	 * @param sourceObject 源库对象
	 * @param taskId 任务ID
	 * @param destInsert 目标插入
	 * @return 文件路径
	 * @throws Exception
	 */
	String exportCompareDatasSql(PluginParam param, String path, List<MbbDataPosition> diffs,
			BaseItem sourceObject, int taskId, boolean destInsert) throws Exception;

	/**
	 * 生产选择的行数据差异对比sql
	 * 
	 * @param param 调度器插件参数
	 * @param diffs 需要比对的行数据
	 * @return 生成的SQL
	 * @throws Exception
	 */
	String getCompareDatasSql(PluginParam param, List<MbbDataPosition> diffs) throws Exception;

	/**
	 * 获取参数对比
	 * 
	 * @param param    数据模型插件参数
	 * @param baseItem 当前比对对象
	 * @return
	 */
	List<ComparePropPair> getComparePropPairs(PluginParam param, BaseItem baseItem);

	/**
	 * 获取当前目标库对应的不一致的数据行
	 * 
	 * @param srcParam   源端参数
	 * @param modeName   模式名
	 * @param sourceData 源数据
	 * @param diff       对象差异
	 * @return
	 * @throws Exception
	 */
	List<CompareRow> getCompareRows(PluginParam srcParam, String modeName, BaseItem sourceData, CompareDiff diff)
			throws Exception;

	/**
	 * 获得指定源端数据要同步目的端的SQL
	 * 
	 * @param sourceParam 源端参数
	 * @param sourceData  源数据
	 * @param diff        对象差异
	 * @return 同步数据SQL
	 * @throws Exception
	 */
	String generateCompareDataSql(PluginParam sourceParam, BaseItem sourceData, CompareDiff diff) throws Exception;

	/**
	 * 根据配置项生成主键查询语句
	 * 
	 * @param param      数据定义插件参数
	 * @param keepSnap   是否维护当前页中主键的快照
	 * @param table      要查询的表
	 * @param columns    所有列
	 * @param modes     设计模式（除需要设置查询长度外无法获得主键或long、blob数据的查询长度）
	 * @param withSemi   查询语句是否需要加分号
	 * @return
	 */
	String buildQuerySQL(PluginParam param, boolean keepSnap, Table table, Column[] columns, QueryDesignMode[] modes,
			boolean withSemi);

	/**
	 * 针对选中的源端数据行获取目标端对应的行主键值
	 * 
	 * @param param       调度器插件参数
	 * @param schema      当前任务
	 * @param online      是否本地模式
	 * @param compareItem 比对对象
	 * @param modes       设计模式
	 * @return 目标端行主键值
	 * @throws Exception
	 */
	List<String> getDestRowidsBySourceDatas(PluginParam param, String schema, boolean online,
			CompareItem compareItem, QueryDesignMode[] modes) throws Exception;

	/**
	 * 分页返回和排序获取对比完的数据行的差异对象
	 * 
	 * @param param    调度器插件参数
	 * @param schema   当前任务
	 * @param taskId   当前执行器运行和终止后任务ID
	 * @param filter   过滤器
	 * @param pageNo   页码
	 * @param pageSize 页大小
	 * @return
	 * @throws Exception
	 */
	PageDatas<BaseLogData> getCompareDiffDatas(PluginParam param, String schema, int taskId, CompareDiffFilter filter,
			long pageNo, long pageSize) throws Exception;

	/**
	 * 用于分页展示比对差异数据前，初始化填充缺失数据
	 * 
	 * @param param    调度器插件参数
	 * @param schema   当前任务
	 * @param diff     对象差异
	 * @param baseItem 插件数据对象
	 * @return
	 * @throws Exception
	 */
	CompareDiff fillCompareObjectDetail(PluginParam param, String schema, CompareDiff diff, BaseItem baseItem)
			throws Exception;

	/**
	 * 导出差异数据的源端和目的端SQL到文件
	 * 
	 * @param param      比对节点插件参数
	 * @param path       文件保存路径
	 * @param logId      装载节点ID，用于定位比对配置项和日志记录
	 * @param baseItem   插件数据对象
	 * @param filter     对象过滤条件
	 * @param schemaName 模式名
	 * @param tableName  表名
	 * @return 文件整路径
	 * @throws Exception
	 */
	String exportCompareDiffs(PluginParam param, String path, int logId, BaseItem baseItem, CompareDiffFilter filter,
			String schemaName, String tableName) throws Exception;

	/**
	 * 获取当前执行器和将要执行的数据库系想DM的关键字
	 * @param param 根据不同的数据库类型产生不同的关键字
	 * @param dm DM关键字登录客户端本身生成的作为一种补充
	 * @return
	 */
	String[] getKeywords(PluginParam param, boolean dm);

	/**
	 * 检测指定的SQL语句语法是否正确
	 * 
	 * @param param 调度器插件参数
	 * @param sql   sql语句
	 * @throws SyntaxUtil.SyntaxException 存在语法问题，请从异常信息中提取
	 */
	void syntaxCheckSql(PluginParam param, String sql) throws SyntaxUtil.SyntaxException;

	/**
	 * 将缓存对象转换为可视对象
	 * @param param
	 * @param task
	 * @return
	 */
	DtsShowableTask getDtsShowableTask(PluginParam param, StorageTask task);

	/**
	 * 用于获取可执行线程管理器中存储的线程对象，用于恢复中断时的线程状态信息
	 * 
	 * @param param 调度器插件参数
	 * @return
	 * @throws Exception
	 */
	List<DtsShowableTask> getUnworkTasks(PluginParam param) throws Exception;

	/**
	 * 执行器任务执行命令接口
	 * 
	 * @param param         调度器插件参数
	 * @param executor      执行器
	 * @param agentInfo     代理信息
	 * @param privateConfig 私有配置
	 * @param startTime     开始时间
	 * @throws Exception
	 */
	void execute(PluginParam param, long executor, DtsAgentInfo agentInfo, PrivateConfig privateConfig, long startTime)
			throws Exception;

	/**
	 * 取消当前配置文件中存在的所有任务的执行
	 * 
	 * @param param 执行器插件参数
	 * @throws Exception
	 */
	void cancel(PluginParam param, List<DtsShowableTask> logTasks) throws Exception;

	/**
	 * 重做当前错误的对象数据
	 * 
	 * @param param     数据定义插件参数
	 * @param positions 需要重做的数据位置列表
	 * @param datas     重做备注
	 * @param local     重做方式
	 * @throws Exception
	 */
	void redo(PluginParam param, List<MbbDataPosition> positions, Map<MbbDataPosition, String> datas, boolean local)
			throws Exception;

	/**
	 * 用于重新执行当前任务列表中异常的
	 * 
	 * @param param
	 * @param taskArr 任务id列表
	 * @param remarks 备注列表
	 * @param local 重做方式
	 * @param privateConfig  
	 * @param startTime 开始时间
	 * @param agentInfo 代理信息
	 */
	void redoTasks(PluginParam param, List<Long> taskArr, Map<Long, String> remarks, boolean local,
			PrivateConfig privateConfig, long startTime, DtsAgentInfo agentInfo);

	/**
	 * 服务器端停止
	 * 
	 * @param param
	 */
	void shutdown(PluginParam param);

	/**
	 * 重新配置某个转换器，默认只能更改同步成功的对象
	 * 
	 * @param param       数据模型插件参数
	 * @param configs
	 * @throws Exception
	 */
	void modifyConfig(PluginParam param, List<StrategyConfig> configs) throws Exception;

	/**
	 * 获取当前运行的多次作业结果
	 * @return
	 */
	List<DtsTaskExecutorResult> getRunningExecute();

	/**
	 * 获取历史配置文件的状态信息 History列表
	 * 
	 * @param pageNo    当前页码
	 * @param pageSize  页容量
	 * @param startTime 开始时间
	 * @param endTime   结束时间
	 * @return
	 */
	List<History> getHistorys(PluginParam param, int pageNo, int pageSize, long startTime, long endTime)
			throws Exception;

	/**
	 * 删除指定的历史记录
	 * 
	 * @param param
	 * @param history
	 * @throws Exception
	 */
	void deleteHistory(PluginParam param, History history) throws Exception;

	/**
	 * 根据参数修改文件和数据库服务器的ip和端口信息
	 * 
	 * @param param
	 * @throws Exception
	 */
	void removeProcessPort(PluginParam param) throws Exception;

	/**
	 * 催默服务器的补偿日志文件，并打包输出到业务服务器
	 * 
	 * @param pluginParam 数据模型插件
	 * @param path        路径
	 * @param save        保存源文件
	 */
	void downloadDestFiles(PluginParam pluginParam, String path, boolean save) throws Exception;

	/**
	 * 获取远程端口的真实状态
	 * 
	 * @param address
	 * @param port
	 * @return
	 */
	boolean checkPort(String address, int port);
}
