/*
 * Writes the statements from the inherited BaseDropTypeTask logic for one type into the SQL script
 * instead of running them.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDropTypeTask;

public class DropTypeTask extends BaseDropTypeTask implements IToSqlTask {

	public DropTypeTask(ITransformer transformer, BaseItem transformItem, DMType type) {
		super(transformer, transformItem, type);
	}

	@Override
	public void doRun() throws Throwable {
		// Passing false ends the batch with a separator line rather than a flush.
		writeFile(transformer, item, buildDestSql(), false);
	}

}
