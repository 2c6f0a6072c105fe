/*
 * Writes the comment statements built by the base comment task into the SQL script file through
 * writeFile.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCreateCommentTask;

public class CreateCommentTask extends BaseCreateCommentTask implements IToSqlTask {
    /**
     * 构造函数指定转换项
     *
     * @param transformer 转换器
     * @param transformItem 转换项
     */
    public CreateCommentTask(final ITransformer transformer, final BaseItem transformItem) {
        super(transformer, transformItem);
    }

    @Override
    public void doRun() throws Throwable {
        // Only this task and the index task pass false as the last writeFile argument; the other
        // create tasks pass true.
        writeFile(transformer, item, buildDestSql(), false);
    }
}
