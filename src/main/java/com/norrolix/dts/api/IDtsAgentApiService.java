package com.norrolix.dts.api;

import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.agent.model.SendTask;
import com.norrolix.dts.agent.model.SystemInfo;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.MbbDataDirectory;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskFilter;

import java.rmi.Remote;
import java.util.List;
import java.util.Map;

public interface IDtsAgentApiService extends Remote, IDtsApiService {

    public int getStorageTaskCount(PluginParam param, int taskReaderType);

    public PageDatas<StorageTask> getStorageTasks(PluginParam param, long curPageNumber, long pageSize, boolean isStart, BaseFilter filter,
            int taskReaderType);

    /**
     * 导出错误数据
     */
    public String exportErrorDataJson(PluginParam param, boolean detail, boolean compress) throws Exception;

    public List<Object> getStorageTasksByDirectory(PluginParam param, TaskFilter filter, MbbDataDirectory taskDirectory)
            throws Exception;
    /**
     * 开始上传文件
     * @param param  参数
     * @param fileName 文件名称
     * @param fileType  文件类型
     * @throws Exception  异常
     */
    public void uploadStart(PluginParam param, String fileName, int fileType) throws Exception;
    /**
     * 上传文件片段
     * @param param  参数
     * @param bytes  文件片段
     * @param offset 片段起始位置
     * @param len    写入长度
     * @throws Exception  异常
     */
    public void upload(PluginParam param, byte[] bytes, int offset, int len) throws Exception;

    /**
     * 结束上传，关闭文件。
     * @param param  参数
     * @throws Exception  异常
     */
    public void uploadEnd(PluginParam param) throws Exception;

    public String[] downLoadStart(PluginParam param, String sourceFile) throws Exception;

    /**
     * 下载文件片段
     * @param param  参数
     * @param downloadId  下载ID
     * @return 文件片段，读取完毕时返回null
     * @throws Exception 异常
     */
    public byte[] download(PluginParam param, String downloadId) throws Exception;

    public void downloadFinish(PluginParam param, String downloadId) throws Exception;

    /**
     * @return 是否连通
     */
    public boolean test();

    /**
     * 校验节点之间的连接
     * @return boolean 是否校验成功
     */
    public boolean checkConnects(List<DtsAgentInfo> dtsAgents);

    /**
     *  更新进程状态
     * @param pluginParam
     * @param dtsAgentInfo
     * @param processTaskMap
     * @param taskStatusMap
     * @param isFilled
     */
    public void updateExecutor(PluginParam pluginParam, DtsAgentInfo dtsAgentInfo, Map<Integer, List<String>> processTaskMap,
            Map<Integer, TaskStatus> taskStatusMap, boolean isFilled);

    public SystemInfo getSystemInfo() throws Exception;

    /**
     *  发送任务
     * @param param
     * @param tasks
     * @return boolean 是否成功
     */
    public boolean sendTasks(PluginParam param, List<SendTask> tasks);

    public long getRunningExecuteId(PluginParam param) throws Exception;

    /**
     * 获取时间
     * @return long  时间
     */
    public long getTime();

    /**
     *  删除上传的文件。
     * @param param
     * @throws Exception
     */
    public void deleteUploadFiles(PluginParam param) throws Exception;

    /**
     *  获得目标端的文件，打包为zip文件。
     * @param param  插件参数对象。
     * @param isSql  是否是sql文件。
     * @return  打包后的文件路径。
     * @throws Exception  异常
     */
    public String getDestFiles(PluginParam param, boolean isSql) throws Exception;

    /**
     * 发送数据项
     * @param param
     * @param items
     * @return
     */
    public boolean sendItems(PluginParam param, List<BaseItem> items);

    /**
     * 停止执行器
     * @param isTask 是否停止任务
     * @param param
     * @return
     */
    public boolean stopAgentExecutor(PluginParam param,boolean isTask);

}
