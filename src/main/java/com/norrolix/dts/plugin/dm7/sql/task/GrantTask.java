/*
 * Writes the statements from the inherited BaseGrantTask logic for one privilege into the SQL
 * script instead of running them.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseGrantTask;

public class GrantTask extends BaseGrantTask implements IToSqlTask {

	public GrantTask(ITransformer transformer, BaseItem transformItem, Privilege priv) {
		super(transformer, transformItem, priv);
	}

	@Override
	public void doRun() throws Throwable {
		// Passing false ends the batch with a separator line rather than flushing the writer.
		writeFile(transformer, item, buildDestSql(), false);
	}

}
