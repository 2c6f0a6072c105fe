/*
 * Task that drops one DM class on the destination. The constructor stores the class and names the
 * task after it, and buildDestSql returns a single statement written by the destination dialect.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 删除类任务
 */
public class BaseDropClassTask extends BaseTransformTask {

    protected DMClass dmClass;

    public BaseDropClassTask(ITransformer transformer, BaseItem transformItem, DMClass dmClass) {
        // The name is computed once here, so a later change to the class object's name shows in
        // the SQL but not in the task name.
        super(transformer, transformItem);
        this.dmClass = dmClass;
        String destName = transformer.getDestDialect().getFullObjectName(dmClass);
        setTaskName(createTaskName(Messages.getMessage("task.name.dropclass", new Object[] { destName })));
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_CLASS;
    }

    @Override
    public String[] buildDestSql() {
        // One drop statement, built by the destination dialect from the object given to the
        // constructor.
        return new String[] { transformer.getDestDialect().getDropClassSql(dmClass) };
    }

}
