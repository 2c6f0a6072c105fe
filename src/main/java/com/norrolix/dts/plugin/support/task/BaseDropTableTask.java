/*
 * Drops a destination table with one statement from the destination dialect. The constructor
 * caches the table, records whether it has foreign keys, and names the task. Whether the drop
 * cascades is decided when the SQL is built, from the item's strategy configuration.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 删除表任务
 */
public class BaseDropTableTask extends BaseTransformTask {
    private boolean hasFk = false;
    private Table destTable;

    public BaseDropTableTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        destTable = transformItem.getDestTable();
        String destTableName = transformer.getDestDialect().getFullObjectName(destTable);
        // True only for a non-null, non-empty foreign-key array. It is evaluated once, at
        // construction.
        hasFk = destTable.getForeignKeys() != null && destTable.getForeignKeys().length > 0;
        setTaskName(createTaskName(Messages.getMessage("task.name.droptable", new Object[] { destTableName })));
    }

    public boolean isHasFk() {
        return hasFk;
    }

    public Table getDestTable() {
        return destTable;
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_TABLE;
    }

    @Override
    public String[] buildDestSql() {
        // Cascade is requested only when the item contains the cascadeDrop strategy config.
        return new String[] { transformer.getDestDialect().getDropTVSql(item.getDestTable(),
                item.contain(ObjectStrategyConfigs.cascadeDrop)) };
    }
}
