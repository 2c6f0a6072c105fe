/*
 * Drops a destination directory object through the single statement the destination dialect
 * returns. The task name comes from the directory's catalog, schema and name, combined by the
 * dialect's full-name rule. The item must hold a destination directory both at construction and
 * when the SQL is built.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 删除目录任务
 */
public class BaseDropDirectoryTask extends BaseTransformTask {

    public BaseDropDirectoryTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        String destDirectoryName = transformer.getDestDialect().getFullObjectName(
                transformItem.getDestDirectory().getCatalogName(), transformItem.getDestDirectory().getSchemaName(),
                transformItem.getDestDirectory().getName());
        setTaskName(createTaskName(
                Messages.getMessage("dts.task.name.dropdirectory", new Object[] { destDirectoryName })));
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_DIRECTORY;
    }

    @Override
    public String[] buildDestSql() {
        Directory destDirectory = item.getDestDirectory();
        // Exactly one statement is returned, so any multi-step drop has to be folded into the
        // dialect's string.
        return new String[] { transformer.getDestDialect().getDropDirectorySql(destDirectory) };
    }
}
