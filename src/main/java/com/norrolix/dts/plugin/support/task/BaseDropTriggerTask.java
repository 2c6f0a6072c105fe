/*
 * Task that drops one trigger on the destination. The constructor keeps the trigger and names the
 * task after its full name, and buildDestSql asks the destination dialect for the single drop
 * statement.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 删除触发器任务
 */
public class BaseDropTriggerTask extends BaseTransformTask {

    protected Trigger trigger;

    public BaseDropTriggerTask(ITransformer transformer, BaseItem transformItem, Trigger trigger) {
        super(transformer, transformItem);
        this.trigger = trigger;
        // The name is taken once here, while the SQL is built later from the stored trigger, so a
        // change to the trigger in between shows only in the SQL.
        String destName = transformer.getDestDialect().getFullObjectName(trigger);
        setTaskName(createTaskName(Messages.getMessage("task.name.droptrigger", new Object[] { destName })));
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_TRIGGER;
    }

    @Override
    public String[] buildDestSql() {
        // One drop statement, built by the destination dialect from the object given to the
        // constructor.
        return new String[] { transformer.getDestDialect().getDropTriggerSql(trigger) };
    }

}
