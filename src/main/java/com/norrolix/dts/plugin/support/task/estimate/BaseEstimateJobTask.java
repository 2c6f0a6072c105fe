/*
 * Estimates one source job. The constructor names the task after the job's full name in the source
 * dialect. replaceSql fills the job's transform data and returns the dialect adapter's destination
 * definition, passing the same job as both arguments.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Job;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * 评估作业任务
 */
public class BaseEstimateJobTask extends BaseEstimateTask {

    public BaseEstimateJobTask(IPluginer estimater, BaseItem estimateItem) {
        super(estimater, estimateItem);
        // Reads the dialect through the inherited transformer field rather than the estimater
        // argument.
        setTaskName(createTaskName(Messages.getMessage("task.name.estimatejob", new Object[]{transformer.getSourceDialect().getFullObjectName(estimateItem.getSourceJob())})));
    }

    @Override
    public int getTaskType() {
        return TaskType.ESTIMATE_JOB;
    }

    @Override
    public String replaceSql() throws Exception {
        Job sourceJob = item.getSourceJob();
        fillTransformObject(sourceJob);
        return transformer.getDialectAdapter().getDestJobDefinition(sourceJob, sourceJob);
    }

}
