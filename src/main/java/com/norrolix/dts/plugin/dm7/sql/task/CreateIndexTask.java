/*
 * Writes the index definition built by the base index task into the SQL script through writeFile.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCreateIndexTask;

/**
 * PlanItem Task<br>
 * Index计划项 -> 包含转换流水线 -> 文件写入
 */
public final class CreateIndexTask extends BaseCreateIndexTask implements IToSqlTask {
    public CreateIndexTask(final ITransformer transformer, final BaseItem transformItem) {
        super(transformer, transformItem);
    }

    @Override
    public void doRun() throws Throwable {
        // Passes false as the last argument, as the comment task does, unlike the other create
        // tasks.
        writeFile(transformer, item, buildDestSql(), false);
    }
}
