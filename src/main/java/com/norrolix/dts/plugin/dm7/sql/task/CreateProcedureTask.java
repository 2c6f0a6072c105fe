/*
 * Writes the procedure definition built by the base procedure task into the SQL script file
 * through writeFile.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCreateProcedureTask;

/**
 * PlanItem Task<br>
 * Procedure计划项 -> 包含转换流水线 -> 文件写入
 */
public final class CreateProcedureTask extends BaseCreateProcedureTask implements IToSqlTask {
    public CreateProcedureTask(final ITransformer transformer, final BaseItem transformItem) {
        // Passes the transformer and item through to the base task unchanged, with no extra setup.
        super(transformer, transformItem);
    }

    @Override
    public void doRun() throws Throwable {
        writeFile(transformer, item, buildDestSql(), true);
    }
}
