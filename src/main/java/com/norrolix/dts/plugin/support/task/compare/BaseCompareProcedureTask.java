package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * Compares one procedure or function. The task type follows the item type, 6 being a function;
 * the comparison itself is BaseCompareObjTask's.
 */
public class BaseCompareProcedureTask extends BaseCompareObjTask {

    public BaseCompareProcedureTask(IPluginer transformer, BaseItem item) {
        super(transformer, item);
    }

    @Override
    public int getTaskType() {
        if (item.getItemType() == ItemType.FUNCTION) {
            return TaskType.COMPARE_FUNCTION;
        }
        return TaskType.COMPARE_PROCEDURE;
    }

}
