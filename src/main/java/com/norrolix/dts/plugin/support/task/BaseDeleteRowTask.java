/*
 * Empties a destination table by returning the dialect's truncate statement as the only SQL,
 * reported as a DELETE_ROW task that runs asynchronously. The constructor captures the destination
 * table, records whether it has foreign keys, and builds a localized task name from the dialect's
 * full object name.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 删除行任务
 * 
 */
public class BaseDeleteRowTask extends BaseTransformTask {
    private boolean hasFk = false;
    private Table destTable;

    public BaseDeleteRowTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        destTable = transformItem.getDestTable();
        String destTableName = transformer.getDestDialect().getFullObjectName(destTable);
        // True only when the foreign-key array is non-null and has at least one entry. It is
        // computed once here, so later changes to the table's keys are not reflected.
        hasFk = destTable.getForeignKeys() != null && destTable.getForeignKeys().length > 0;
        setTaskName(createTaskName(Messages.getMessage("task.name.deleterows", new Object[] { destTableName })));
    }

    public boolean isHasFk() {
        return hasFk;
    }

    public Table getDestTable() {
        return destTable;
    }

    @Override
    public int getTaskType() {
        return TaskType.DELETE_ROW;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public String[] buildDestSql() {
        // Reads the table from item again rather than using the cached destTable field.
        return new String[] { transformer.getDestDialect().getTruncateSql(item.getDestTable()) };
    }
}
