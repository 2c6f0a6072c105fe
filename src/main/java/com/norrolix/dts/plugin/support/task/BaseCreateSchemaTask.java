/*
 * Creates a single destination schema as a transform task, naming the task from a localized
 * message that includes the schema and taking its one SQL statement from the destination dialect.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;

public class BaseCreateSchemaTask extends BaseTransformTask {

    protected String schema;

    public BaseCreateSchemaTask(ITransformer transformer, BaseItem transformItem, String schema) {
        super(transformer, transformItem);
        this.schema = schema;
        setTaskName(this.createTaskName(Messages.getMessage("task.name.createschema", new Object[]{schema})));
    }

    @Override
    public String[] buildDestSql() {
        // Yields a one-element array, so the task runs exactly one statement, whose text comes
        // entirely from the destination dialect.
        return new String[]{transformer.getDestDialect().getSchemaDefinition(schema)};
    }

    @Override
    public int getTaskType() {
        return TaskType.CREATE_SCHEMA;
    }

    @Override
    public boolean isAsync() {
        return false;
    }
}
