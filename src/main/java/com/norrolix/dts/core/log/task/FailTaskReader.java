/*
 * Reads failed tasks back from a DirectoryFileQueue, either one page at a time through the block
 * index or by scanning every stored task through a filter. Ids handed out are 0-based positions in
 * the stored order, while index keys are 1-based. Matching ids gathered by readFilterTasks land in
 * taskIdList. traverseTask turns such ids into exact single-task locations and reads each task
 * separately.
 */
package com.norrolix.dts.core.log.task;

import com.norrolix.dts.core.cache.queue.DirectoryFileQueue;
import com.norrolix.dts.core.model.BaseTaskFilter;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskDirectory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

public class FailTaskReader extends BaseTaskReader {
    public FailTaskReader(String directoryPath, String taskFilePath) {
        super(directoryPath, taskFilePath);
    }

    /**
     * With no filter the result is simply 0 to fail-1; otherwise it is the stored positions of
     * tasks the filter accepts, at most fail of them.
     */
    public List<Integer> readRedoTasks(BaseTaskFilter taskFilter, int fail) {
        List<Integer> taskList = new ArrayList<>();
        // 说明不需要过滤,因此直接返回失败的任务列表
        if (taskFilter == null || taskFilter.isEmpty()) {
            for (int i = 0; i < fail; i++)
                taskList.add(i);
            return taskList;
        }

        // id counts every task read, accepted or not: with fail 2 and matches at the 1st and 4th
        // stored task the result is [0, 3].
        int id = 0;
        DirectoryFileQueue<StorageTask> fileQueue = null;
        try {
            fileQueue = new DirectoryFileQueue<>(taskFilePath);
            List<StorageTask> tasks = null;
            tasks = fileQueue.takeList();
            // Reading stops once fail ids are collected or the queue yields null or an empty list.
            while (tasks != null && tasks.size() != 0 && taskList.size() != fail) {
                for (StorageTask storageTask : tasks) {
                    // 判断是否为过滤掉的
                    if (taskList.size() < fail && taskFilter.isFilter(storageTask)) {
                        taskList.add(id);
                    }
                    id++;
                }
                tasks.clear();
                if (tasks.size() == fail)
                    break;
                tasks = fileQueue.takeList();
            }
            if (tasks != null && tasks.size() > 0)
                tasks.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileQueue != null)
                fileQueue.dispose();
        }

        return taskList;
    }

    @Override
    public List<StorageTask> readTask(long curPage, long pageSize) {
        // This read leaves taskIdList empty; only the filtered read fills it.
        taskIdList.clear();
        List<StorageTask> taskList = new ArrayList<>();
        int start = 1;
        // The index is rebuilt on every call, so blocks appended since the previous call are seen.
        buildIndex();

        if (curPage > 1) {
            // start is the 1-based number of the page's first task: page 3 of size 10 starts at
            // 21.
            start = (int) (start + (curPage - 1) * pageSize);
        }
        // 说明不够pageSize个数的任务
        if (start > total) {
            return taskList;
        }

        boolean startRead = false;
        DirectoryFileQueue<StorageTask> fileQueue = null;
        try {
            fileQueue = new DirectoryFileQueue<>(taskFilePath);
            for (int begin : directoryMap.keySet()) {
                if (taskList.size() == pageSize)
                    break;
                // Blocks indexed with zero or negative length are skipped without being opened.
                if (directoryMap.get(begin).getLength() <= 0)
                    continue;
                TaskDirectory directory = directoryMap.get(begin);
                if (startRead) {
                    // 当出现数据文件断裂之后,需要重新打开文件，保持连续读，达到效率最大化
                    if (fileQueue.getIndex() != directory.getIndex()
                            || fileQueue.getPosition() != directory.getPosition()) {
                        fileQueue.dispose();
                        fileQueue.openRead(directory.getIndex(), directory.getPosition());
                    }
                    List<StorageTask> tasks = fileQueue.takeList();
                    // 分页大小可以容纳本次读取的队列
                    if (tasks.size() + taskList.size() <= pageSize) {
                        taskList.addAll(tasks);
                        tasks.clear();
                        continue;
                    }

                    // Only part of this block fits: with 3 slots left and a 10-task block, its
                    // first 3 tasks are copied and the loop ends.
                    long gap = pageSize - taskList.size();
                    for (int i = 0; i < gap; i++) {
                        taskList.add(tasks.get(i));
                    }
                    tasks.clear();
                    break;
                }// 还没有开始遍历
                else {
                    // 说明天上偏移量还差目录项的目录大小还没有达到偏移量，因此为了提升速度，因此直接跳过
                    if (begin + directory.getLength() - 1 < start) {
                        continue;
                    }
                    fileQueue.openRead(directory.getIndex(), directory.getPosition());
                    List<StorageTask> tasks = fileQueue.takeList();
                    // 说明此次读取需要跳过部分数据
                    for (int i = (int) (start - begin); i < tasks.size() && taskList.size() < pageSize; i++) {
                        taskList.add(tasks.get(i));
                    }
                    // 标记,后面开始连续读取
                    startRead = true;
                    tasks.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileQueue != null)
                fileQueue.dispose();
        }

        return taskList;
    }

    @Override
    public List<StorageTask> readFilterTasks(long curPage, long pageSize, BaseTaskFilter filter) {
        // 说明不需要过滤
        if ((filter == null || filter.isEmpty()) && pageSize > 0) {
            return readTask(curPage, pageSize);
        }
        buildIndex();
        taskIdList.clear();
        List<StorageTask> taskList = new ArrayList<>();
        // Here start is a 0-based count of matches to pass over: page 2 of size 10 returns matches
        // counted 10 to 19.
        int start = 0;
        if (curPage > 1) {
            start = (int) (start + (curPage - 1) * pageSize);
        }
        // 说明分页的个数超过了文件存储的现存的最大个数
        if (start >= total) {
            return taskList;
        }
        int count = 0;
        int id = 0;
        DirectoryFileQueue<StorageTask> fileQueue = null;
        try {
            List<StorageTask> tasks = null;
            fileQueue = new DirectoryFileQueue<>(taskFilePath);
            tasks = fileQueue.takeList();
            while (tasks != null) {
                // Empty lists are passed over and only a null ends the scan; the whole file is
                // read even after the page fills, so count and taskIdList cover every match.
                if (tasks.size() == 0) {
                    tasks = fileQueue.takeList();
                    continue;
                }

                for (StorageTask storageTask : tasks) {
                    // 判断是否为过滤掉的
                    if (filter == null || filter.isFilter(storageTask)) {
                        if (pageSize <= 0 || (count >= start && count < start + pageSize)) {
                            taskList.add(storageTask);
                            count++;
                        } else {
                            count++;
                            storageTask = null;
                        }
                        // Every accepted task's 0-based position is recorded, on the page or not;
                        // these are the ids readSelectedTasks expects.
                        taskIdList.add(id);
                    } else {
                        storageTask = null;
                    }

                    // 用户的选择列表，最大为int型的最大值
                    if (id == Integer.MAX_VALUE) {
                        // The scan ends once id reaches Integer.MAX_VALUE, because the next
                        // increment would overflow.
                        total = count;
                        return taskList;
                    }
                    id++;
                }

                tasks.clear();
                tasks = fileQueue.takeList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileQueue != null)
                fileQueue.dispose();
        }
        // After a filtered read total is the number of matches, not the indexed count, until the
        // next buildIndex.
        total = count;
        return taskList;
    }

    /**
     * Maps each 0-based id to a one-task TaskDirectory holding that task's own index and position;
     * ids outside every indexed block yield no entry.
     */
    protected List<TaskDirectory> readSelectedTasks(List<Integer> selectedList) {
        List<TaskDirectory> taskDirectoryList = new ArrayList<>();

        DirectoryFileQueue<StorageTask> fileQueue = null;
        try {
            fileQueue = new DirectoryFileQueue<>(taskFilePath);
            buildIndex();
            for (Integer id : selectedList) {
                // Block keys are 1-based, so id 0 becomes 1 before the range check.
                id = id + 1;
                // 说明是第几个目录项所含的任务
                for (int begin : directoryMap.keySet()) {
                    // A block keyed begin holds ids begin to begin + length - 1: key 11 with
                    // length 10 covers 11 to 20.
                    if (begin > id || id >= begin + directoryMap.get(begin).getLength()) {
                        continue;
                    }
                    // 打开文件
                    fileQueue.openRead(directoryMap.get(begin).getIndex(), directoryMap.get(begin).getPosition());
                    // 这里获取的是任务项在当前磁盘块的该存储队列的偏移量
                    int gap = id - begin;
                    // gap is the task's offset within its block; the returned pair is kept as the
                    // task's index and position, and the 0-based id is restored.
                    int[] position = fileQueue.getPosition(gap);
                    fileQueue.dispose();
                    TaskDirectory taskDirectory = new TaskDirectory();
                    taskDirectory.setIndex(position[0]);
                    taskDirectory.setPosition(position[1]);
                    taskDirectory.setLength(1);
                    taskDirectory.setId(id - 1);
                    taskDirectoryList.add(taskDirectory);
                    break;
                }
            }
            return taskDirectoryList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileQueue != null)
                fileQueue.dispose();
        }
        return taskDirectoryList;
    }

    /**
     * Opens the queue at one exact location and reads a single task; returns null if opening or
     * reading throws.
     */
    protected StorageTask getTask(TaskDirectory taskDirectory) {
        DirectoryFileQueue<StorageTask> fileQueue = null;
        try {
            fileQueue = new DirectoryFileQueue<>(taskFilePath);
            fileQueue.openRead(taskDirectory.getIndex(), taskDirectory.getPosition());
            return fileQueue.takeItem();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileQueue != null)
                fileQueue.dispose();
        }
        return null;
    }

    @Override
    public void traverseTask(List<Integer> taskIdList, BiFunction<TaskDirectory, StorageTask, Boolean> fun) {
        // Each selected task is read on its own, in the order given, so the file is reopened per
        // task; the function's return value is ignored.
        List<TaskDirectory> taskDirectories = readSelectedTasks(taskIdList);
        for (TaskDirectory taskDirectory : taskDirectories) {
            StorageTask storageTask = getTask(taskDirectory);
            fun.apply(taskDirectory, storageTask);
        }
    }
}
