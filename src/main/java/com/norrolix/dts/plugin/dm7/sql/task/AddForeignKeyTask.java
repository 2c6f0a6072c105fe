/*
 * Produces foreign-key SQL for one item as file output: doRun gets the statement array from the
 * inherited buildDestSql and hands it, with the transformer and item, to writeFile with a false
 * flag.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseAddForeignKeyTask;

public class AddForeignKeyTask extends BaseAddForeignKeyTask implements IToSqlTask {

	public AddForeignKeyTask(ITransformer transformer, BaseItem item) {
		super(transformer, item);
	}

	@Override
	public void doRun() throws Throwable {
		String[] destSql = buildDestSql();
		writeFile(transformer, item, destSql, false);
	}

}
