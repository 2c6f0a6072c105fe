/*
 * Drops a destination context by returning the single statement the destination dialect builds for
 * it. The constructor names the task from the context's catalog, schema and name, joined by the
 * dialect. The item must therefore carry a destination context when the task is created, or the
 * constructor throws.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 删除上下文任务
 */
public class BaseDropContextTask extends BaseTransformTask {

    public BaseDropContextTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        String destContextName = transformer.getDestDialect().getFullObjectName(
                transformItem.getDestContext().getCatalogName(), transformItem.getDestContext().getSchemaName(),
                transformItem.getDestContext().getName());
        setTaskName(createTaskName(Messages.getMessage("dts.task.name.dropcontext", new Object[] { destContextName })));
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_CONTEXT;
    }

    @Override
    public String[] buildDestSql() {
        Context destContext = item.getDestContext();
        // The context is read from the item when the SQL is built, not cached at construction.
        return new String[] { transformer.getDestDialect().getDropContextSql(destContext) };
    }
}
