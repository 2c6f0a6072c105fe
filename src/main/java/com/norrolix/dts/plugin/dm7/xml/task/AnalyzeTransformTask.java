/*
 * Plans the tasks for an XML destination. It first dispatches one item that carries the
 * create-file and save-file strategies, then runs the inherited item creation. Each batch of tasks
 * is wired so that ordinary tasks wait on the captured XML-create task and the captured XML-save
 * task waits on them. The save task is held back from its own batch and added by itself after all
 * other items.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.data.reader.FailTaskReader;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTransformTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyzeTransformTask extends BaseAnalyzeTransformTask {

    /**
     * First CreateXMLTask seen by doCreateTasks, kept across calls so that later batches can
     * depend on it.
     */
    private ITask createTask = null;
    /**
     * First SaveXMLTask seen, removed from its batch and queued by createItems once every other
     * item is done.
     */
    private ITask saveTask = null;


    public AnalyzeTransformTask(IPluginer plugger, BaseExecutor executor) {
        super(plugger, executor);
    }

    public AnalyzeTransformTask(IPluginer plugger, BaseExecutor executor, List<Long> stages, FailTaskReader failReader, Map<Long, String> source, Boolean onlyRedoErrorData) {
        super(plugger, executor, stages, failReader, source, onlyRedoErrorData);
    }

    @Override
    protected void createItems() throws Throwable {
        //if resume , do redo item
        if (retry) {
            // A resumed run rebuilds only the redo items, so the file item and the held-back save
            // task are skipped.
            doCreateRedoItems();
            return;
        }
        // item that creates and saves the destination file
        BaseItem Item = new BaseItem();
        Item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.createFile, true));
        Item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.saveFile, true));
        // The total grows by two for this one item, matching its two strategies.
        total += 1;
        total += 1;
        List<BaseItem> Items = new ArrayList<>();
        Items.add(Item);
        dispatchItem(Items);

        try {
            super.createItems();
        } finally {
            if(saveTask != null) {
                List<ITask> tasks = new ArrayList<>();
                tasks.add(saveTask);
                addTasks(tasks);
            }
        }


    }

    @Override
    protected boolean forceCreateSchema() {
        return true;
    }

    @Override
    protected List<ITask> doCreateTasks(BaseItem item) throws Throwable {
        List<ITask> tasks = super.doCreateTasks(item);
        // A null result is passed back with no capture or wiring.
        if (tasks == null) return tasks;

        //capture create XML document task & save document task
        if(createTask == null) {
            for (ITask task : tasks) {
                if (task instanceof CreateXMLTask) {
                    createTask = task;
                    break;
                }
            }
        }

        if(saveTask == null){
            for (ITask task : tasks) {
                if (task instanceof SaveXMLTask) {
                    saveTask = task;
                    break;
                }
            }

            //if saveTask is not null, the save task should be executed last
            if(saveTask != null) {
                // Removed so the save task is not scheduled with this batch; createItems adds it
                // on its own at the end.
                tasks.remove(saveTask);
            }
        }

        //set dependency for current tasks
        for (ITask task : tasks) {
            if (task instanceof CreateXMLTask) {
                continue;
            }
            // A SaveXMLTask still in the list came after the first one was captured, so it waits
            // only on the create task.
            if(task instanceof SaveXMLTask){
                if(createTask != null){
                    task.addDependentTask(createTask);
                }
                continue;
            }
            if(createTask != null){
                task.addDependentTask(createTask);
            }
            if(saveTask != null) {
                saveTask.addDependentTask(task);
            }
        }
        return tasks;
    }


}
