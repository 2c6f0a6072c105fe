/*
 * Presents two task queues as one sequence, the success queue first and the failure queue after
 * it, with the inherited directoryPath and filePath pointing at the failure files. buildIndex
 * loads both directories into one map and records successTotal, the boundary between the two key
 * ranges. Index-based reads start on the success queue and switch to the failure queue once block
 * keys pass successTotal; success blocks are read with take and failure blocks with takeList.
 * Filtered reads and both traversals scan the success part and then the failure part, with
 * BaseTaskFilter methods deciding whether either part is skipped.
 */
package com.norrolix.dts.core.data.reader;

import com.norrolix.common.util.FileUtil;
import com.norrolix.dts.core.cache.queue.DirectoryFileQueue;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseTaskFilter;
import com.norrolix.dts.core.model.MbbDataDirectory;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.transformer.Paths;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * MultiTaskReader为读取导出任务对应的文件的队列型转发器
 * 
 * MultiTaskReader同时读取成功任务文件和失败任务文件，成功任务在前，失败任务在后
 */
public class MultiTaskReader extends TaskReader {
	
	/**
	 * 成功任务目录文件路径
	 */
	private String successDirectoryPath;
	
	/**
	 * 成功任务文件路径
	 */
	private String successTaskFilePath;
	
	/**
	 * 成功任务总数
	 */
	private long successTotal = 0;
	
    /**
     * The finish-task files become the success side and the fail-task files the failure side.
     */
    public MultiTaskReader(Paths paths) {
    	this(paths.getFinishTaskDirectoryFilePath(),
    			paths.getFinishTaskPath(),
    			paths.getFailTaskDirectoryPath(),
    			paths.getFailTaskPath());
    }
    
    public MultiTaskReader(String successDirectoryPath,String successTaskFilePath,String failDirectoryPath,String failTaskFilePath) {
    	// The failure paths go to the parent fields, so inherited code using directoryPath and
    	// filePath works on the failure queue.
    	super(failDirectoryPath, failTaskFilePath);
    	this.successDirectoryPath = successDirectoryPath;
    	this.successTaskFilePath = successTaskFilePath;
    }

    /**
	 * 读取Mbb队列目录文件加载Mbb数据字典
	 * 获取Mbb数据的总长度total
	 */
	protected void buildIndex() {
		// Success blocks are loaded first, then failure blocks, into one map. Keys 1..successTotal
		// are successes and the rest are failures. For example, 30 successes and 20 failures give
		// failure keys starting at 31 and a total of 50. A success directory that cannot be read
		// leaves that part empty; if reading the failure directory throws, only the success part
		// remains.
		try {
			this.total = 0;
			this.successTotal = 0;
		    directoryMap = new LinkedHashMap<Long, MbbDataDirectory>();
		    
		    try {
		        List<String> oldList = FileUtil.readLines(new File(successDirectoryPath));
		        super.buildDirectoryMap(oldList);
		    } catch (Exception e) {
		    }
		    this.successTotal = total;
		    
		    List<String> list = FileUtil.readLines(new File(directoryPath));
		    super.buildDirectoryMap(list);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 按位置获取任务
	 * @param beginNum 任务起始序号（从1开始）
	 * @param pageSize 获取的任务个数
	 * @return 最多pageSize个任务的列表
	 */
	protected List<StorageTask> readMbbDatas(long beginNum,long pageSize, boolean isStart) {
		buildIndex();
		idList.clear();
		List<StorageTask> taskList = new ArrayList<StorageTask>();
		
		long start = 1;
		if(isStart) {
			start = beginNum;
		}else {
			if(beginNum > 1) {
		  	  // Same page arithmetic as the parent: page 3 of 10 gives (3-1)*10 = 20, then 21
		  	  // after the increment.
		  	  start = (beginNum-1) * pageSize;
			  start++;
			}
		}
		// When the requested range runs past total, the index is rebuilt a second time and the end
		// check uses the refreshed total.
		if(start+pageSize-1 > total) {
			buildIndex();
			if(start > total) {
				return taskList;
			}
		}
		boolean startRead = false;
		boolean readFromOld = true;
		DirectoryFileQueue<StorageTask> fileQueue = null;
        long id = 0;
		try {
			// Reading begins on the success queue; readFromOld stays true while block keys are
			// within 1 to successTotal.
			fileQueue = new DirectoryFileQueue<StorageTask>(successTaskFilePath);
		    for(long begin:directoryMap.keySet()) {
		    	// At the first failure block the success queue is disposed and the failure queue
		    	// is opened at index 0, position 0; with successTotal 30, key 31 triggers the
		    	// switch.
		    	if(readFromOld && begin > successTotal) {
		    		fileQueue.dispose();
		    		fileQueue = new DirectoryFileQueue<StorageTask>(this.filePath);
		    		fileQueue.openRead(0, 0);
		    		readFromOld = false;
		    	}
		    	if(taskList.size() == pageSize) {
		    		return taskList;
		    	}
		    	MbbDataDirectory directory = directoryMap.get(begin);
		    	if(startRead) {
		    		// Consecutive blocks are not assumed to be adjacent: if the queue is not
		    		// already at this block's index and position, it is reopened there.
		    		if(fileQueue.getIndex() != directory.getIndex() || fileQueue.getPosition() != directory.getPosition()) {
		    		    fileQueue.dispose();
		    		    fileQueue.openRead(directory.getIndex(),directory.getPosition());
		    		}
		    		List<StorageTask> tasks;
		    		// Success blocks are read with take and failure blocks with takeList, matching
		    		// how each queue was read when it was opened.
		    		if(readFromOld) {
		    			tasks = (List<StorageTask>) fileQueue.take();
		    		}else {
		    			tasks = fileQueue.takeList();
		    		}
		    		if((tasks.size() + taskList.size()) <= pageSize) {
		    			for(StorageTask task:tasks) {
		    				processReadMbbData(id++,task);
		    			}
		    			taskList.addAll(tasks);
		    			tasks.clear();
		    		}else {
		    			long gap = pageSize - taskList.size();
		    			for(int i=0; i<gap; i++) {
		    				processReadMbbData(id++,tasks.get(i));
		    			    taskList.add(tasks.get(i));
		    			}
		    			tasks.clear();
		    			return taskList;
		    		}
		    		continue;
		    	}
		    	// Blocks of either part that end before start are skipped and their lengths added
		    	// to id, so id counts across both queues.
		    	if((begin + directory.getLength()) <= start) {
		    		id += directory.getLength();
		    		continue;
		    	}
		    	fileQueue.openRead(directory.getIndex(),directory.getPosition());
		    	List<StorageTask> tasks;
	    		if(readFromOld) {
	    			tasks = (List<StorageTask>) fileQueue.take();
	    		}else {
	    			tasks = fileQueue.takeList();
	    		}
			    // id becomes the zero-based position of start in the combined sequence; with
			    // successTotal 30 and start 33, the failure block at key 31 starts reading at
			    // offset 2 with id 32.
			    id += (start-begin);
			    for(int i=(int)(start-begin); i<tasks.size(); i++) {
			    	if(taskList.size() == pageSize) {
			    		break;
			    	}
			    	processReadMbbData(id++,tasks.get(i));
			    	taskList.add(tasks.get(i));
			    }
			    startRead = true;
			    tasks.clear();
		    }
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			if(fileQueue != null)
				fileQueue.dispose();
		}
		return taskList;
	}

	/**
	 * 按过滤条件分页读取任务，并将符合条件的任务总量记入total
	 * @param curPage 第几页（从1开始）
	 * @param pageSize 页大小
	 * @param filter 任务过滤器
	 * @return 任务列表
	 */
	protected List<StorageTask> readFilterMbbDatas(long curPage,long pageSize, BaseFilter filter,boolean isStart) {
		// With no filter and pageSize of 0 or less, a new BaseTaskFilter is used. Any filter
		// reaching the casts below must be a BaseTaskFilter, or the scan throws.
		if(filter == null || filter.isEmpty()) {
        	if(pageSize > 0) {
        		return readMbbDatas(curPage, pageSize,isStart);
        	}else {
        		if(filter == null)
        			filter = new BaseTaskFilter();
        	}
        }
		buildIndex();
		idList.clear();
		List<StorageTask> taskList = new ArrayList<StorageTask>();
	    // start is a zero-based count of matches to skip, computed as in the parent.
	    long start = 0;
	    long id = 0;
		if(isStart) {
		  start = curPage-1;
		}else {
		  if(curPage > 1) {
		  	  start = (curPage-1) * pageSize;
		   }
		}
		long count = 0;
		DirectoryFileQueue<StorageTask> fileQueue = null;
		boolean readFromOld = true;
		try {
		  List<StorageTask> tasks = null;
		  // When the filter wants only error or canceled tasks, or there are no successes, the
		  // success queue is skipped; if successTotal also equals total there are no failure
		  // blocks either, so the result is empty and total becomes 0.
		  if(((BaseTaskFilter)filter).onlyErrorOrCanceled() || successTotal == 0) {
			  if(successTotal == total) {
		  		this.total = count;
		  		return taskList;
			  }else {
				  fileQueue = new DirectoryFileQueue<StorageTask>(this.filePath);
				  readFromOld = false;
				  tasks = fileQueue.takeList();
			  }
		  }else {
			  fileQueue = new DirectoryFileQueue<StorageTask>(this.successTaskFilePath);
			  tasks = (List<StorageTask>) fileQueue.take();
		  }
		  // The loop runs while there is a block to process or the success queue is still current;
		  // a null from the success queue triggers the switch below.
		  while(tasks != null || readFromOld) {
			  if(tasks == null && readFromOld) {
				  // The failure queue is not opened when the index holds no failure blocks or the
				  // filter wants only finished tasks.
				  if(successTotal == total || ((BaseTaskFilter)filter).onlyFinish()) {
					  break;
				  }
				  fileQueue.dispose();
				  fileQueue = new DirectoryFileQueue<StorageTask>(this.filePath);
				  readFromOld = false;
				  tasks = fileQueue.takeList();
				  if(tasks == null)
					  break;
			  }
			  // An empty block is passed over by reading the next one.
			  if(tasks.size() == 0) {
				  tasks = fileQueue.takeList();
				  continue;
			  }
			  for(StorageTask task:tasks) {
				  if(!filter.isFiltered(task)) {
					    idList.add(id);
		   			   	// As in the parent, every match goes into idList, only matches counted
		   			   	// within start to start+pageSize-1 enter the page, and count ends as the
		   			   	// number of matches.
		   			   	if(pageSize <= 0 || count >= start && count < start+pageSize) {
		   			   			processReadMbbData(id,task);
		   			   			taskList.add(task);
		   			   			count++;
		   			   	}else {
		   			   		task = null;
		   			   		count++;
		   			   	}
		   			}else {
		   				task = null;
		   			}
		   			// 序号达到int上限时停止读取
		   			if(id == Integer.MAX_VALUE) {
		   				this.total = count;
		   				return taskList;
		   			}
		   			// id counts every task in both parts, so it is the zero-based position in the
		   			// combined sequence.
		   			id ++;
			  }
			  tasks.clear();
			  if(readFromOld) {
				  tasks = (List<StorageTask>) fileQueue.take();
			  }else {
				  tasks = fileQueue.takeList();
			  }
		  }
		  fileQueue.dispose();
		  if(tasks != null && tasks.size() > 0)
			  tasks.clear();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			if(fileQueue != null)
				fileQueue.dispose();
		}
		// total now holds the match count until the next buildIndex.
		this.total = count;
		return taskList;
	}
	
	/**
	 * 根据任务序号列表进行快速选择读取
	 * @param selectList 任务序号列表
	 */
	public void traverseDatas(List<Long> selectList, BiFunction<MbbDataDirectory,StorageTask,Boolean> fun) {
    	buildIndex();
    	List<Long> finishList = new ArrayList<Long>();
    	List<Long> failList = new ArrayList<Long>();
    	for(long id:selectList) {
    		// Ids below successTotal belong to the success queue; the rest are shifted down by
    		// successTotal into failure-queue ids, so with successTotal 30, id 32 becomes 2.
    		if(id < successTotal) {
    			finishList.add(id);
    		}else {
    			failList.add(id-successTotal);
    		}
    	}
    	if(finishList.size() > 0) {
    		// Each part goes to a separate reader over that part's own files, keeping the input
    		// order, so ascending input stays ascending in both lists.
    		TaskReader finishTaskReader = new TaskReader(successDirectoryPath,successTaskFilePath);
    		finishTaskReader.traverseDatas(finishList, fun);
    	}
    	if(failList.size() > 0) {
    		FailTaskReader failTaskReader = new FailTaskReader(directoryPath,filePath);
    		failTaskReader.traverseDatas(failList, fun);
    	}
	}
	
	/**
	 * 根据条件进行批读取操作
	 * @param filter 任务过滤器 
	 * @param function 批读取操作
	 */
	public void traverseDatas(BaseFilter filter, Function<List<StorageTask>,Boolean> function) {
		DirectoryFileQueue<StorageTask> fileQueue = null;
		buildIndex();
		List<StorageTask> filterTaskList = new ArrayList<StorageTask>();
		// id counts every task, filtered or not, across both parts, so processReadMbbData gets
		// each task's zero-based position in the combined sequence.
		int id = 0;
		try {
			if(this.successTotal > 0) {
    	   	    fileQueue = new DirectoryFileQueue<StorageTask>(this.successTaskFilePath);
    	   	    List<StorageTask> taskList = (List<StorageTask>) fileQueue.take();
    	   	    while(taskList != null) {
    	   		    for(StorageTask task:taskList) {
    	   			    if(filter != null && filter.isFiltered(task)) {
    	   			    	id++;
    	   			    	continue;
    	   			    }
    	   			    processReadMbbData(id++,task);
    	   			    filterTaskList.add(task);
    	   		    }
    	   		    boolean result = function.apply(filterTaskList);
    	   		    // Returning false during the success part ends the whole traversal, failure
    	   		    // part included.
    	   		    if(result == false)
    	   			    return;
    	   		    filterTaskList.clear();
    	   		    taskList = (List<StorageTask>) fileQueue.take();
    	   	    }
        	    fileQueue.dispose();
			}
        	// The failure part is read only when the index holds failure blocks, and it is read
        	// with takeList.
        	if(this.total > this.successTotal) {
        		fileQueue = new DirectoryFileQueue<StorageTask>(this.filePath);
        		List<StorageTask> taskList = fileQueue.takeList();
        		while(taskList != null) {
        			for(StorageTask task:taskList) {
        				if(filter != null && filter.isFiltered(task)) {
    	   			    	id++;
        					continue;
        				}
        				processReadMbbData(id++,task);
        				filterTaskList.add(task);
        			}
        			boolean result = function.apply(filterTaskList);
        			if(result == false) {
        				break;
        			}
        			filterTaskList.clear();
        			taskList = fileQueue.takeList();
        		}
        	}
    	} catch (Exception e) {
    		// Exceptions are printed rather than thrown, and the finally block disposes whichever
    		// queue is current.
    		e.printStackTrace();
    	} finally {
    		if(fileQueue != null)
    			fileQueue.dispose();
    	}
	}
}
