/*
 * Writes the view definition built by the base view task into the SQL script file through
 * writeFile.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCreateViewTask;

/**
 * PlanItem Task<br>
 * View计划项 -> 包含转换流水线 -> 文件写入
 */
public class CreateViewTask extends BaseCreateViewTask implements IToSqlTask {
	/**
	 * 构造函数指定转换项
	 * 
	 * @param transformer 转换器
	 * @param transformItem 转换项
	 */
	public CreateViewTask(final ITransformer transformer, final BaseItem transformItem) {
		super(transformer, transformItem);
	}

	@Override
	public void doRun() throws Throwable {
		// The SQL is rebuilt each time the task runs and then passed to writeFile.
		writeFile(transformer, item, buildDestSql(), true);
	}
}
