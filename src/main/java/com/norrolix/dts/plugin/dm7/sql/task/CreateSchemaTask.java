/*
 * Writes the schema definition built by the base schema task into the SQL script through
 * writeFile.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCreateSchemaTask;

/**
 * PlanItem Task<br>
 * Schema计划项 -> 包含转换流水线 -> 文件写入
 */
public final class CreateSchemaTask extends BaseCreateSchemaTask implements IToSqlTask {
    public CreateSchemaTask(final ITransformer transformer, final BaseItem transformItem, final String destSchemaName){
        // The destination schema name is handed to the base task, which builds the statement from
        // it.
        super(transformer, transformItem, destSchemaName);
    }

    @Override
    public void doRun() throws Throwable {
        writeFile(transformer, item, buildDestSql(), true);
    }
}
