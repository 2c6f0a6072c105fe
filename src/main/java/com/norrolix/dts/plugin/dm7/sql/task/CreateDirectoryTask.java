package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCreateDirectoryTask;

/**
 * PlanItem Task<br>
 * Directory计划项 -> 包含转换流水线 -> 文件写入
 */
public class CreateDirectoryTask extends BaseCreateDirectoryTask implements IToSqlTask {
    //region Constructor

    /**
     * 构造函数指定转换项
     *
     * @param transformer 转换器
     * @param transformItem 转换项
     */
    public CreateDirectoryTask(final ITransformer transformer, final BaseItem transformItem) {
        super(transformer, transformItem);
    }
    //endregion

    @Override
    public void doRun() throws Throwable {
        // Writes the generated directory statements to the output file through writeFile, passing
        // true as the last argument.
        writeFile(transformer, item, buildDestSql(), true);
    }
}
