/*
 * Estimates a trigger. The task name uses the source dialect's full name for the trigger.
 * replaceSql loads the trigger's metadata and asks the dialect adapter for a destination trigger
 * definition, passing the same trigger as source and destination and null for the last argument.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimateTriggerTask extends BaseEstimateTask{


    public BaseEstimateTriggerTask(IPluginer estimater, BaseItem estimateItem){
        super(estimater,estimateItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.estimatetrigger", new Object[]{estimater
                .getSourceDialect().getFullObjectName(item.getSourceTrigger())})));
    }

    @Override
    public int getTaskType() {
        return TaskType.ESTIMATE_TRIGGER;
    }

    @Override
    public String replaceSql() throws Exception {
        Trigger sourceTrigger = item.getSourceTrigger();
        fillTransformObject(sourceTrigger);

        return transformer.getDialectAdapter().getDestTriggerDefinition(item, sourceTrigger, sourceTrigger, null);
    }
}
