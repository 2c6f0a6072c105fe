/*
 * Builds the task graph for exporting data into a single Word document. On a first run,
 * createItems dispatches one item that asks for a create-file and a save-file task, then lets the
 * base class create the rest. doCreateTasks keeps the first CreateWordTask and first SaveWordTask
 * it sees in fields that persist across calls. It makes every other task depend on the create task
 * and makes the save task depend on each of them. The save task is removed from the returned lists
 * and queued only once all other tasks exist.
 */
package com.norrolix.dts.plugin.dm7.word.task;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.data.reader.FailTaskReader;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTransformTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnalyzeTransformTask extends BaseAnalyzeTransformTask
{
  /**
   * Shared across every doCreateTasks call, so tasks from later items still depend on the same
   * create task.
   */
  private ITask createTask = null;
  /**
   * Held back from every returned task list; createItems adds it on its own at the very end.
   */
  private ITask saveTask = null;

  public AnalyzeTransformTask(IPluginer pluginer, BaseExecutor exeutor)
  {
    super(pluginer, exeutor);
  }

  public AnalyzeTransformTask(IPluginer pluginer, BaseExecutor exeutor, List<Long> selectIndex, FailTaskReader failReader, Map<Long, String> insertSqlFiles, Boolean onlyRedoIoError)
  {
    super(pluginer, exeutor, selectIndex, failReader, insertSqlFiles, onlyRedoIoError);
  }

  protected void createItems() throws Throwable
  {
    // A retry rebuilds only the redo items and skips the create/save item and the held-back save
    // task.
    if (this.retry) {
      doCreateRedoItems();
      return;
    }

    BaseItem item = new BaseItem();
    item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.createFile, Boolean.valueOf(true)));
    item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.saveFile, Boolean.valueOf(true)));
    this.total += 1L;
    this.total += 1L;
    List items = new ArrayList();
    items.add(item);
    dispatchItem(items);
    try
    {
      // Because the save task is queued in the finally block, it is added even when task creation
      // here throws.
      super.createItems();
    }
    finally
    {
      // the save task is held back and added only after all other tasks
      if (this.saveTask != null) {
        List tasks = new ArrayList();
        tasks.add(this.saveTask);
        addTasks(tasks);
      }
    }
  }

  protected List<ITask> doCreateTasks(BaseItem item)
    throws Throwable
  {
    List<ITask> tasks = super.doCreateTasks(item);
    if (tasks == null) {
      return tasks;
    }
    // Only the first CreateWordTask found is kept; later ones get no special handling as the
    // create task.
    if (this.createTask == null) {
      for (Iterator iterator = tasks.iterator(); iterator.hasNext(); ) { ITask task = (ITask)iterator.next();
        if ((task instanceof CreateWordTask)) {
          this.createTask = task;
          break; } 
      }
    }
    if (this.saveTask == null)
    {
      for (ITask task : tasks) {
        if ((task instanceof SaveWordTask)) {
          this.saveTask = task;
          break;
        }
      }
      if (this.saveTask != null) {
        // Removing it here stops the save task from being queued early with this item's other
        // tasks.
        tasks.remove(this.saveTask);
      }
    }
    // every task runs after the document is created; saving waits for all of them
    for (ITask task : tasks) {
     
      if ((task instanceof CreateWordTask)) {
        continue;
      }
      if ((task instanceof SaveWordTask)) {
        if (this.createTask != null) {
          task.addDependentTask(this.createTask);
        }
        continue;
      }
      if (this.createTask != null) {
        task.addDependentTask(this.createTask);
      }
      if (this.saveTask != null) {
        this.saveTask.addDependentTask(task);
      }
    }
    return tasks;
  }
}
