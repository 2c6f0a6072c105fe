/*
 * Estimates one source context. The constructor names the task after the context's name.
 * replaceSql fills the context's transform data and returns the dialect adapter's destination
 * definition, passing the same context as both arguments.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * 评估上下文任务
 */
public class BaseEstimateContextTask extends BaseEstimateTask {

    public BaseEstimateContextTask(IPluginer estimater, BaseItem estimateItem) {
        super(estimater, estimateItem);
        // Reads the context through the item field that the superclass constructor has already
        // set.
        setTaskName(createTaskName(Messages.getMessage("task.name.estimatecontext", new Object[]{item.getSourceContext().getName()})));
    }

    @Override
    public int getTaskType() {
        return TaskType.ESTIMATE_CONTEXT;
    }

    @Override
    public String replaceSql() throws Exception {
        Context sourceContext = item.getSourceContext();
        fillTransformObject(sourceContext);
        return transformer.getDialectAdapter().getDestContextDefinition(sourceContext, sourceContext);
    }

}
