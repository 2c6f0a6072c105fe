/*
 * Tracks per-task state for one item, keyed by task name in three independent maps: a data
 * directory, a status and a result.
 */
package com.norrolix.dts.core.model;

import java.util.HashMap;
import java.util.Map;

public class ItemStorageTask extends BaseModel {
    private static final long serialVersionUID = 7029998021750267802L;
    private BaseItem item;
    private Map<String, MbbDataDirectory> taskDirectoryMap = new HashMap<String, MbbDataDirectory>();
    private Map<String, Integer>taskStatusMap=new HashMap<String,Integer>();
    private Map<String, Integer>taskResultMap=new HashMap<String,Integer>();
  
    public BaseItem getItem() {
        return item;
    }

    public void setItem(BaseItem item) {
        this.item = item;
    }

    public MbbDataDirectory getTaskDirectory(String taskName) {
        return this.taskDirectoryMap.get(taskName);
    }

    public void putTaskDirctory(String taskName, MbbDataDirectory taskDirctory) {
        this.taskDirectoryMap.put(taskName, taskDirctory);
    }

    public int getTaskStatus(String taskName) {
        // Unboxes the stored Integer, so asking for a task with no status recorded throws
        // NullPointerException.
        return taskStatusMap.get(taskName);
    }

    public void putTaskStatus(String taskName, int taskStatus) {
        this.taskStatusMap.put(taskName, taskStatus);
    }
    
    public boolean isContainTask(String taskName){
      // Checks only the directory map, so a task that has a status or result but no directory
      // reports false.
      return this.taskDirectoryMap.containsKey(taskName);
    }

	public int getTaskResult(String taskName) {
		// As with getTaskStatus, a name with no stored result throws NullPointerException on
		// unboxing.
		return taskResultMap.get(taskName);
	}

	public void putTaskResult(String taskName, int taskStatus) {
		 this.taskResultMap.put(taskName, taskStatus);
	}
}
