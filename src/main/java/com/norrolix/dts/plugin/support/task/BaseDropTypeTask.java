/*
 * Task that drops one DM type on the destination. The constructor keeps the type and names the
 * task after its full name, and buildDestSql returns the one drop statement the destination
 * dialect writes for it.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 删除类型任务
 */
public class BaseDropTypeTask extends BaseTransformTask {

    protected DMType dmType;

    public BaseDropTypeTask(ITransformer transformer, BaseItem transformItem, DMType dmType) {
        super(transformer, transformItem);
        this.dmType = dmType;
        // The task name is fixed here, while the SQL is built later from the stored type, so
        // changes made in between reach only the SQL.
        String destName = transformer.getDestDialect().getFullObjectName(dmType);
        setTaskName(createTaskName(Messages.getMessage("task.name.droptype", new Object[] { destName })));
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_TYPE;
    }

    @Override
    public String[] buildDestSql() {
        // One drop statement, built by the destination dialect from the object given to the
        // constructor.
        return new String[] { transformer.getDestDialect().getDropTypeSql(dmType) };
    }

}
