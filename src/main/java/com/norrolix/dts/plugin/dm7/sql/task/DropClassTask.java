/*
 * Writes the statements from the inherited BaseDropClassTask logic for one class into the SQL
 * script instead of running them.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDropClassTask;

public class DropClassTask extends BaseDropClassTask implements IToSqlTask {

	public DropClassTask(ITransformer transformer, BaseItem transformItem, DMClass classInfo) {
		super(transformer, transformItem, classInfo);
	}

	@Override
	public void doRun() throws Throwable {
		// Passing false ends the batch with a separator line rather than flushing the writer.
		writeFile(transformer, item, buildDestSql(), false);
	}

}
