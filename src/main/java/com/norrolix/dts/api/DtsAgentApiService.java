/*
 * Agent-side implementation of the remote agent API. Storage-task queries go to the inherited do*
 * helpers and getPaths. Chunked transfers keep open streams in two instance maps across calls:
 * uploads run uploadStart, then upload repeatedly, then uploadEnd, keyed by plugin id; downloads
 * run downLoadStart, then download until it returns null, then downloadFinish, keyed by a
 * generated id. Executor operations are forwarded to the plugin's running ExecutorWorker and
 * mostly do nothing, or return false or -1, when none is running.
 */
package com.norrolix.dts.api;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.ZipUtil;
import com.norrolix.dts.agent.DtsAgentClient;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.agent.model.SendTask;
import com.norrolix.dts.agent.model.SystemInfo;
import com.norrolix.dts.core.data.reader.TaskReader;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.MbbDataDirectory;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.transformer.ExecutorWorker;
import com.norrolix.dts.core.transformer.Paths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DtsAgentApiService extends DtsApiService implements IDtsAgentApiService {
    /**
     * Keyed by plugin id, so each plugin has at most one open upload; a new uploadStart replaces
     * and closes the older stream.
     */
    private Map<Long, OutputStream> uploadMap = new HashMap<Long, OutputStream>(); // <pluginId,OS>
    /**
     * Keyed by a random UUID per downloadStart call, so one plugin may have several downloads open
     * at once.
     */
    private Map<String, InputStream> downloadMap = new HashMap<String, InputStream>(); // <id,IS>
    protected Log log = LogFactory.getLog(getClass().getName());

    @Override
    public int getStorageTaskCount(PluginParam param, int taskReaderType) {
        return doGetStorageTaskCount(param, taskReaderType);
    }

    @Override
    public PageDatas<StorageTask> getStorageTasks(PluginParam param, long curPageNumber, long pageSize, boolean isStart, BaseFilter filter,
            int taskReaderType) {
        return doGetStorageTasks(param, curPageNumber, pageSize, isStart, filter, taskReaderType);
    }

    @Override
    public String exportErrorDataJson(PluginParam param, boolean detail, boolean compress)
            throws Exception {
        // Passes null as the second argument of the shared export helper.
        return doExportErrorDataJson(param, null, detail, compress);
    }

    @Override
    public List<Object> getStorageTasksByDirectory(PluginParam param, TaskFilter filter, MbbDataDirectory taskDirectory)
            throws Exception {
        Paths paths = getPaths(param);
        return TaskReader.getStorageTasksByDirectory(paths, taskDirectory, filter);
    }

    @Override
    public void uploadStart(PluginParam param, String fileName, int fileType) throws Exception {
        String filePath = null;
        // File type 0 always writes the plugin's XML file and ignores fileName; any other type
        // writes into that type's upload directory.
        if (fileType == 0) {
            filePath = getPaths(param).getXmlFilePath();
        } else {
            String uploadDir = String.valueOf(getPaths(param).getUploadFileDir(fileType));
            filePath = new StringBuilder(uploadDir).append(SystemUtil.FILE_SEPARATOR)
                    .append(fileName).toString();
            // Canonical paths resolve ".." and links, so a name escaping the upload directory, or
            // one resolving to the directory itself such as an empty name, is rejected.
            // Path.startsWith compares whole components, so a sibling like "uploadX" is not
            // treated as inside "upload".
            File baseDir = new File(uploadDir).getCanonicalFile();
            File target = new File(filePath).getCanonicalFile();
            if (target.equals(baseDir) || !target.toPath().startsWith(baseDir.toPath())) {
                throw new Exception(new StringBuilder("invalid file name(").append(fileName).append(")!").toString());
            }
        }
        File file = new File(filePath);
        File directory = file.getParentFile();
        if (!directory.exists()) {
            directory.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        // Closes a stream left open by an unfinished upload for the same plugin so its file handle
        // is released before the map entry is replaced.
        OutputStream previous = uploadMap.remove(param.getId());
        if (previous != null) {
            previous.close();
        }
        // FileOutputStream without append truncates the file, so a restarted upload rewrites it
        // from the start.
        uploadMap.put(param.getId(), new BufferedOutputStream(new FileOutputStream(file)));
    }

    @Override
    public void upload(PluginParam param, byte[] bytes, int offset, int len) throws Exception {
        // Fails if uploadStart was never called or uploadEnd already ran; writes are buffered and
        // may reach disk only when the stream is closed.
        OutputStream os = uploadMap.get(param.getId());
        if (os == null) {
            throw new Exception("file has been closed!");
        }
        os.write(bytes, offset, len);
    }

    @Override
    public void uploadEnd(PluginParam param) throws Exception {
        // Closing flushes the buffer; the finally block clears the map entry even if close throws
        // or no stream exists.
        try {
            uploadMap.get(param.getId()).close();
        } finally {
            uploadMap.remove(param.getId());
        }
    }

    public String[] downLoadStart(PluginParam param, String sourceFile) throws Exception {
        File file = new File(sourceFile);
        if (!file.exists()) {
            throw new Exception(new StringBuilder("file(").append(file.getName()).append(") does not exist!").toString());
        }
        // The stream stays open in downloadMap until downloadFinish; the returned pair is the id
        // and the file size in bytes, both as strings.
        InputStream downOS = new BufferedInputStream(new FileInputStream(file));
        String downloadId = UUID.randomUUID().toString();
        downloadMap.put(downloadId, downOS);
        return new String[] {downloadId, String.valueOf(file.length())};
    }

    @Override
    public byte[] download(PluginParam param, String downloadId) throws Exception {
        InputStream os = downloadMap.get(downloadId);
        if (os == null) {
            throw new Exception("file has been closed");
        }
        // Each call reads at most 32768 bytes, and one read may return fewer. For example, a
        // 40000-byte file may come back as 32768 bytes, then 7232 bytes, then null at end of
        // stream.
        byte[] part = new byte[32768];
        int len = os.read(part);
        if (len > -1) {
            // Copies only the bytes actually read, so callers never see unused buffer space.
            byte[] ret = new byte[len];
            System.arraycopy(part, 0, ret, 0, len);
            return ret;
        }
        return null;
    }

    public void downloadFinish(PluginParam param, String downloadId) throws Exception {
        // Same close-then-remove pattern as uploadEnd, so the entry is dropped even when close
        // fails.
        try {
            downloadMap.get(downloadId).close();
        } finally {
            downloadMap.remove(downloadId);
        }
    }

    @Override
    public boolean test() {
        return true;
    }

    @Override
    public boolean checkConnects(List<DtsAgentInfo> dtsAgents) {
        // An empty or null list counts as connected; otherwise the first agent whose test throws
        // ends the check with false, and the exception is discarded.
        if (dtsAgents == null || dtsAgents.size() == 0) {
            return true;
        }
        for (DtsAgentInfo agentInfo : dtsAgents) {
            try {
                DtsAgentClient.test(agentInfo);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void updateExecutor(PluginParam pluginParam, DtsAgentInfo dtsAgentInfo, Map<Integer, List<String>> processTaskMap,
            Map<Integer, TaskStatus> taskStatusMap, boolean isFilled) {
        // Without a running worker the update is silently dropped; sendTasks, sendItems and
        // stopAgentExecutor likewise return false in that case.
        ExecutorWorker worker = getRunningExecutorWorker(pluginParam);
        if (worker != null) {
            worker.updateExecutor(dtsAgentInfo, processTaskMap, taskStatusMap, isFilled);
        }
    }

    @Override
    public boolean sendTasks(PluginParam param, List<SendTask> tasks) {
        ExecutorWorker worker = getRunningExecutorWorker(param);
        if (worker != null) {
            return worker.executeTasks(tasks);
        }
        return false;
    }

    @Override
    public long getRunningExecuteId(PluginParam param) throws Exception {
        // When the plugin has a process agent, the id is fetched remotely from it; only otherwise
        // is the local worker asked, with -1 meaning no run at all.
        if (getProcessAgent(param) != null) {
            return DtsAgentClient.getRunningExecuteId(getProcessAgent(param), param.getPluginType(), param.getId());
        }
        ExecutorWorker worker = getRunningExecutorWorker(param);
        if (worker != null) {
            return worker.getExecuteId();
        }
        return -1;
    }

    @Override
    public SystemInfo getSystemInfo() throws Exception {
        SystemInfo systemInfo = new SystemInfo();
        // Windows hosts use the getOSName(1) variant, other hosts the no-argument one.
        systemInfo.setOs(SystemUtil.isWindows() ? SystemUtil.getOSName(1) : SystemUtil.getOSName());
        systemInfo.setCpuData(SystemUtil.getCpuData(true));
        systemInfo.setMemData(SystemUtil.getMemData(true));
        systemInfo.setDiskData(SystemUtil.getDiskData(true));
        systemInfo.setNetData(SystemUtil.getNetData(true));
        return systemInfo;
    }

    @Override
    public long getTime() {
        // Reports this agent's own clock in epoch milliseconds.
        return System.currentTimeMillis();
    }

    @Override
    public void deleteUploadFiles(PluginParam param) throws Exception {
        Paths paths = getPaths(param);
        FileUtil.delete(paths.getUploadFileDir(-1));
    }

    @Override
    public String getDestFiles(PluginParam param, boolean isSql) throws Exception {
        // The archive is named "<plugin id>.zip" and placed through getDtsFileFullPath. A source
        // directory has its listed entries zipped; a single source file is zipped on its own.
        String filePath = getPaths(param).getDtsFileFullPath(new DtsFile(null, new StringBuilder().append(param.getId()).append(".zip").toString()));
        String sourcePath = getPaths(param).getDtsFileFullPath(null);
        if(new File(sourcePath).isDirectory()) {
            ZipUtil.zip(new File(sourcePath).listFiles(), filePath, true);
        } else {
            ZipUtil.zip(sourcePath, filePath, null, true);
        }
        return filePath;
    }

    @Override
    public boolean sendItems(PluginParam param, List<BaseItem> items) {
        ExecutorWorker worker = getRunningExecutorWorker(param);
        if (worker != null) {
            return worker.executeItems(items);
        }
        return false;
    }

    @Override
    public boolean stopAgentExecutor(PluginParam param, boolean isTask) {
        ExecutorWorker worker = getRunningExecutorWorker(param);
        if (worker != null) {
            return worker.stopLocal(isTask);
        }
        return false;
    }

}
