/*
 * Writes the statements from the inherited BaseDropProcedureTask logic for one procedure into the
 * SQL script instead of running them.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDropProcedureTask;

public class DropProcedureTask extends BaseDropProcedureTask implements IToSqlTask {

	public DropProcedureTask(ITransformer transformer, BaseItem transformItem, Procedure procedure) {
		super(transformer, transformItem, procedure);
	}

	@Override
	public void doRun() throws Throwable {
		// Passing false ends the batch with a separator line rather than flushing the writer.
		writeFile(transformer, item, buildDestSql(), false);
	}

}
