/*
 * Specializes the block reader for StorageTask, stamping each returned task with its zero-based
 * position, and offers a factory choosing among failure, success and combined readers. Its static
 * helper reads one block of tasks at a given directory entry, from the finish-task queue while the
 * entry is marked finished and from the fail-task queue otherwise, and returns the tasks with the
 * entry of the next block so callers can page through both queues.
 */
package com.norrolix.dts.core.data.reader;

import com.norrolix.dts.core.cache.queue.DirectoryFileQueue;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.MbbDataDirectory;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.transformer.Paths;

import java.util.ArrayList;
import java.util.List;

/**
 * TaskReader为读取导出任务对应的文件的队列型转发器
 */
public class TaskReader extends MbbReader<StorageTask> {
	
	/**
	 * TaskReader构造方法
	 * @param paths 该任务包含的配置管理器
	 */
    public TaskReader(Paths paths) {
    	// A reader built from Paths covers the finish-task files.
    	this(paths.getFinishTaskDirectoryFilePath(),paths.getFinishTaskPath());
    }
    
    TaskReader(String directoryPath,String filePath) {
    	super(directoryPath, filePath);
    }
    
    public static final int FAIL_READER = 0;
	public static final int SUCCESS_READER = 1;
	public static final int ALL_READER = 2;
	
	@Override
	protected void processReadMbbData(long position,StorageTask data) {
	    // The position set here is the task's zero-based position as computed by the calling read
	    // method.
	    data.setPosition(position);
	}
	
	public static TaskReader createTaskReader(Paths paths,int taskReaderType) {
		// Type 0 gives a FailTaskReader, 1 a success-only TaskReader, and any other value a
		// MultiTaskReader.
		if(taskReaderType == FAIL_READER) {
			return new FailTaskReader(paths);
		}else if(taskReaderType == SUCCESS_READER) {
			return new TaskReader(paths);
		}else {
			return new MultiTaskReader(paths);
		}
	}

	/**
	 * 根据Mbb队列文件任务索引项获取该索引项处的一批任务及下一个索引项
	 * @param paths 管理目录、队列文件、日志文件等位置的配置管理器
	 * @param taskDirectory Mbb队列文件任务索引项
	 * @param taskFilter 任务过滤器
	 * @return 任务列表
	 * @throws Exception 发生的异常
	 */
	public static List<Object> getStorageTasksByDirectory(Paths paths,MbbDataDirectory taskDirectory,BaseFilter taskFilter) throws Exception {
		List<StorageTask> tasks =  null;
		MbbDataDirectory resultTaskDirectory = new MbbDataDirectory();
		DirectoryFileQueue<StorageTask> fileQueue = null;
		if(taskDirectory.isFinish()) {
			try {
				fileQueue = new DirectoryFileQueue<StorageTask>(paths.getFinishTaskPath());
				fileQueue.openRead(taskDirectory.getIndex(),taskDirectory.getPosition());
				tasks = (List<StorageTask>) fileQueue.take();
				// When the finish queue has no block at this entry, the passed entry is switched
				// in place to the start of the fail queue, so the code below reads there.
				if(tasks == null) {
					taskDirectory.setFinish(false);
					taskDirectory.setIndex(0);
					taskDirectory.setPosition(0);
				}else{
					// The next-block entry is taken from where the queue stands after the take.
					resultTaskDirectory.setIndex(fileQueue.getIndex());
					resultTaskDirectory.setPosition(fileQueue.getPosition());
				}
			} catch (Exception e) {
				// A read failure on the finish queue also falls back to the start of the fail
				// queue.
				taskDirectory.setFinish(false);
				taskDirectory.setIndex(0);
				taskDirectory.setPosition(0);
				resultTaskDirectory.setFinish(false);
			}finally {
				if(fileQueue != null)
					fileQueue.dispose();
			}
		}
		if(!taskDirectory.isFinish()){
		    resultTaskDirectory.setFinish(false);
		    try {
	    		fileQueue = new DirectoryFileQueue<StorageTask>(paths.getFailTaskPath());
	    		fileQueue.openRead(taskDirectory.getIndex(),taskDirectory.getPosition());
				// Fail-queue blocks are read with takeList; no block there, or any failure,
				// returns null.
				tasks = fileQueue.takeList();
			    if(tasks == null)
			    	return null;
			    resultTaskDirectory.setIndex(fileQueue.getIndex());
			    resultTaskDirectory.setPosition(fileQueue.getPosition());
			} catch (Exception e) {
				return null;
			}finally {
				if(fileQueue != null)
					fileQueue.dispose();
			}
		}
		if(tasks == null)
			return null;
		List<Object> objectList = new ArrayList<Object>();
		if(taskFilter != null) {
			List<StorageTask> resultTaskList = new ArrayList<StorageTask>();
			for(StorageTask task:tasks) {
				if(taskFilter.isFiltered(task)) {
					continue;
				}
				resultTaskList.add(task);
			}
			if(resultTaskList.size() == 0) {
				// When the filter removes every task of a block, the call recurses on the next
				// entry, so fully filtered blocks are passed over until one yields tasks or the
				// queues end.
				return getStorageTasksByDirectory(paths,resultTaskDirectory,taskFilter);
			}else {
				objectList.add(resultTaskList);
			}
		}else {
			objectList.add(tasks);
		}
		// The result always has two items: the task list, then the entry for the next block.
		objectList.add(resultTaskDirectory);
		return objectList;
	}
	
}
