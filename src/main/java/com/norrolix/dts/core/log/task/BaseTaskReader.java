/*
 * Locates stored tasks through a text index of blocks so that subclasses can page through them.
 * buildIndex reads the directory file and maps each block's 1-based first task number to its
 * TaskDirectory, in file order, summing the block lengths into total. Subclasses call buildIndex
 * before reading and override the read and traverse methods, which here return null or do nothing.
 */
package com.norrolix.dts.core.log.task;

import com.norrolix.common.util.FileUtil;
import com.norrolix.dts.core.model.BaseTaskFilter;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskDirectory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class BaseTaskReader {
    protected String directoryPath;
    protected String taskFilePath;
    /**
     * Holds the indexed task count after buildIndex; the filtered reads in subclasses overwrite it
     * with their match count.
     */
    protected int total = 0;
    protected List<Integer> taskIdList = new ArrayList<>();
    protected Map<Integer, TaskDirectory> directoryMap;

    public BaseTaskReader(String directoryPath, String taskFilePath) {
        this.directoryPath = directoryPath;
        this.taskFilePath = taskFilePath;
    }

    public int getTotal() {
        return total;
    }

    public void buildIndex() {
        // If the directory file cannot be read, total and directoryMap keep their previous values,
        // and directoryMap stays null if no build has succeeded.
        try {
            List<String> list = FileUtil.readLines(new File(directoryPath));
            total = 0;
            directoryMap = new LinkedHashMap<>();
            buildDirectoryMap(list);
        } catch (IOException e) {

        }
    }

    protected void buildDirectoryMap(List<String> list) {
        for (String message : list) {
            // A line must split into exactly three integers (block index, position, task count);
            // other lines are skipped, while a non-numeric field throws NumberFormatException.
            String[] taskIndex = message.split("\\s+");
            if (taskIndex.length != 3) {
                continue;
            }
            TaskDirectory taskDirectory = new TaskDirectory();
            taskDirectory.setIndex(Integer.valueOf(taskIndex[0]));
            taskDirectory.setPosition(Integer.valueOf(taskIndex[1]));
            taskDirectory.setLength(Integer.valueOf(taskIndex[2]));
            // Keys are the 1-based numbers of each block's first task: lengths 3 then 5 give keys
            // 1 and 4 and a total of 8.
            directoryMap.put(total + 1, taskDirectory);
            total += taskDirectory.getLength();
        }
    }

    public List<StorageTask> readTask(long curPage, long pageSize) {
        return null;
    }

    public List<StorageTask> readFilterTasks(long curPageNumber, long pageSize, BaseTaskFilter filter) {
        return null;
    }

    public List<Integer> getTaskIdList() {
        return taskIdList;
    }

    public void setTaskIdList(List<Integer> taskIdList) {
        this.taskIdList = taskIdList;
    }

    public void traverseTask(List<Integer> taskIdList, BiFunction<TaskDirectory, StorageTask, Boolean> fun) {
    }
}
