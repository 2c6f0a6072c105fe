/*
 * Writes the statements from the inherited BaseDropTriggerTask logic for one trigger into the SQL
 * script instead of running them.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDropTriggerTask;

public class DropTriggerTask extends BaseDropTriggerTask implements IToSqlTask {

	public DropTriggerTask(ITransformer transformer, BaseItem transformItem, Trigger trigger) {
		super(transformer, transformItem, trigger);
	}

	@Override
	public void doRun() throws Throwable {
		// Passing false ends the batch with a separator line rather than flushing the writer.
		writeFile(transformer, item, buildDestSql(), false);
	}

}
