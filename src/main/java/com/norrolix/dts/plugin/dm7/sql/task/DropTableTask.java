/*
 * Writes the statements from the inherited BaseDropTableTask logic into the SQL script instead of
 * running them.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDropTableTask;

public class DropTableTask extends BaseDropTableTask implements IToSqlTask {

	public DropTableTask(ITransformer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
	}

	@Override
	public void doRun() throws Throwable {
		// Passing false ends the batch with a separator line, not a flush.
		writeFile(transformer, item, buildDestSql(), false);
	}

}
