/*
 * Pages through finished tasks stored in a DirectoryFileQueue, using the block index to find where
 * a page starts and then reading onward block by block. The filtered read scans every stored task,
 * keeping the matches on the requested page, recording every match's 0-based position in
 * taskIdList and setting total to the match count. traverseTask takes sorted 0-based ids, groups
 * them by block and reads each block once to hand its tasks to a callback.
 */
package com.norrolix.dts.core.log.task;

import com.norrolix.dts.core.cache.queue.DirectoryFileQueue;
import com.norrolix.dts.core.cache.queue.FileQueue;
import com.norrolix.dts.core.model.BaseTaskFilter;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskDirectory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

public class FinishTaskReader extends BaseTaskReader {

    public FinishTaskReader(String directoryPath, String taskFilePath) {
        super(directoryPath, taskFilePath);
    }

    @Override
    public List<StorageTask> readTask(long curPage, long pageSize) {
        taskIdList.clear();
        List<StorageTask> taskList = new ArrayList<>();
        int start = 1;
        if (curPage > 1) {
            start = (int) (start + (curPage - 1) * pageSize);
        }

        // The index is rebuilt only when the page reaches past the known total, so a page already
        // covered is served from the cached map.
        if (start + pageSize - 1 > total) {
            // 说明可能是实时更新的
            buildIndex();
            // 再次判断是否超过所试的范围
            if (start > total) {
                // 还不存在
                return taskList;
            }
        }

        boolean startRead = false;
        DirectoryFileQueue<StorageTask> fileQueue = null;
        try {
            fileQueue = new DirectoryFileQueue<>(taskFilePath);
            for (int begin : directoryMap.keySet()) {
                if (taskList.size() == pageSize)
                    break;
                // Later blocks are taken from wherever the queue stands, without reopening at
                // their indexed positions, so this relies on them following one another in the
                // queue.
                if (startRead) {
                    List<StorageTask> tasks = (List) fileQueue.take();
                    // 分页大小可以容纳本次读取的队列
                    if (tasks.size() + taskList.size() <= pageSize) {
                        taskList.addAll(tasks);
                        tasks.clear();
                        continue;
                    }

                    long gap = pageSize - taskList.size();
                    for (int i = 0; i < gap; i++) {
                        taskList.add(tasks.get(i));
                    }
                    tasks.clear();
                    break;
                }// 还没有开始遍历
                else {
                    // 说明天上偏移量还差目录项的目录大小还没有达到偏移量，因此为了提升速度，因此直接跳过
                    TaskDirectory directory = directoryMap.get(begin);
                    // Skips a block whose last task, begin + length - 1, lies before start: key 1
                    // with length 10 is skipped for start 11.
                    if (begin + directory.getLength() <= start) {
                        continue;
                    }
                    //说明进入另外一个目录里面
                    fileQueue.openRead(directory.getIndex(), directory.getPosition());
                    List<StorageTask> tasks = (List) fileQueue.take();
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
        int start = 0;
        if (curPage > 1) {
            start = (int) (start + (curPage - 1) * pageSize);
        }
        // 说明分页的个数超过了文件存储的现存的最大个数
        if (start > total) {
            return taskList;
        }
        int count = 0;
        int id = 0;
        DirectoryFileQueue<StorageTask> fileQueue = null;
        try {
            List<StorageTask> tasks = null;
            fileQueue = new DirectoryFileQueue<>(taskFilePath);
            tasks = (List) fileQueue.take();
            // 当前偏移量指向的块,用作判断是否需要更换目录信息
            int index = 0;
            // The scan ends at the first null or empty list.
            while (tasks != null && tasks.size() != 0) {
                for (StorageTask storageTask : tasks) {
                    // 判断是否为过滤掉的
                    if (filter == null || filter.isFilter(storageTask)) {
                        // The id is recorded before the page check, so taskIdList holds every
                        // match's position, on the page or not.
                        taskIdList.add(id);
                        if (pageSize <= 0 || (count >= start && count < start + pageSize)) {
                            taskList.add(storageTask);
                            count++;
                        } else {
                            count++;
                            storageTask = null;
                        }
                    } else {
                        storageTask = null;
                    }
                    // 用户的选择列表，最大为int型的最大值
                    if (id == Integer.MAX_VALUE) {
                        total = count;
                        return taskList;
                    }
                    id++;

                }
                tasks.clear();
                // When take has moved the queue onto a higher block index, the queue is reopened
                // at that index and position before the next take.
                if (fileQueue.getIndex() > index) {
                    // 下一个偏移量位置
                    int position = fileQueue.getPosition();
                    index = fileQueue.getIndex();
                    // 重新打开另外一块目录块
                    fileQueue.dispose();
                    //打开文件
                    fileQueue.openRead(index, position);
                }
                tasks = (List) fileQueue.take();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileQueue != null)
                fileQueue.dispose();
        }
        total = count;
        return taskList;
    }

    @Override
    public void traverseTask(List<Integer> taskIdList, BiFunction<TaskDirectory, StorageTask, Boolean> fun) {
        // taskIdList must be ascending, because cursor i only moves past ids inside the current
        // block; an empty list makes get(0) throw IndexOutOfBoundsException.
        buildIndex();
        int i = 0;
        for (int begin : directoryMap.keySet()) {
            TaskDirectory taskDirectory = directoryMap.get(begin);
            int end = taskDirectory.getLength() + begin - 1;
            List<Integer> taskList = new ArrayList<>();
            // Ids are 0-based and keys 1-based: with blocks at 1 and 6, each of length 5, ids [2,
            // 6] become 3 and 7, read at offset 2 in the first block and offset 1 in the second.
            int id = taskIdList.get(i) + 1;
            while (id >= begin && id <= end) {
                taskList.add(id);
                i++;
                if (i >= taskIdList.size())
                    break;
                id = taskIdList.get(i) + 1;
            }

            if (taskList.size() > 0) {
                FileQueue<StorageTask> fileQueue = null;
                try {
                    // Each block that holds selected ids is opened and taken once, and the
                    // function's return value is ignored.
                    fileQueue = new FileQueue<>(taskFilePath);
                    fileQueue.openRead(taskDirectory.getIndex(), taskDirectory.getPosition());
                    List<StorageTask> storageTaskList = (List) fileQueue.take();
                    int taskId;
                    StorageTask storageTask;
                    for (Integer integer : taskList) {
                        taskId = integer;
                        storageTask = storageTaskList.get(taskId - begin);
                        fun.apply(taskDirectory, storageTask);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileQueue != null)
                        fileQueue.dispose();
                }
            }
            // Stops visiting blocks once every id has been consumed.
            if (i >= taskIdList.size())
                break;
        }
    }
}
