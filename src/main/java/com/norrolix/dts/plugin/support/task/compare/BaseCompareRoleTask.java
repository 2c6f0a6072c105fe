/*
 * Compares a single role object between the two sides with the inherited single-object comparison,
 * reporting the COMPARE_ROLE task type.
 */
package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseCompareRoleTask extends BaseCompareObjTask {

    public BaseCompareRoleTask(IPluginer transformer, BaseItem item) {
        super(transformer, item);
    }

    @Override
    public int getTaskType() {
        return TaskType.COMPARE_ROLE;
    }

}
