/*
 * Estimates one source directory. The constructor names the task after the directory. replaceSql
 * fills the directory's transform data and returns the dialect adapter's destination definition,
 * passing the same directory as both arguments.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * 评估目录任务
 */
public class BaseEstimateDirectoryTask extends BaseEstimateTask {

    public BaseEstimateDirectoryTask(IPluginer estimater, BaseItem estimateItem) {
        super(estimater, estimateItem);
        // The name shows the directory value itself rather than a full object name from the
        // dialect.
        setTaskName(createTaskName(Messages.getMessage("task.name.estimatedirectory", new Object[]{item.getSourceDirectory()})));
    }

    @Override
    public int getTaskType() {
        return TaskType.ESTIMATE_DIRECTORY;
    }

    @Override
    public String replaceSql() throws Exception {
        Directory sourceDirectory = item.getSourceDirectory();
        fillTransformObject(sourceDirectory);
        return transformer.getDialectAdapter().getDestDirectoryDefinition(sourceDirectory, sourceDirectory);
    }

}
