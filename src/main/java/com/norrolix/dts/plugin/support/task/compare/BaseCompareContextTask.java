/*
 * A single context is compared entirely by the inherited BaseCompareObjTask logic; this subclass
 * supplies nothing but its own task type code.
 */
package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * Compares one context. Only the task type differs from BaseCompareObjTask.
 */
public class BaseCompareContextTask extends BaseCompareObjTask {

    public BaseCompareContextTask(IPluginer transformer, BaseItem item) {
        super(transformer, item);
    }

    @Override
    public int getTaskType() {
        // Each sibling compare subclass returns its own TaskType constant here.
        return TaskType.COMPARE_CONTEXT;
    }

}
