/*
 * Writes the statements from the inherited BaseDropPackageTask logic for one package into the SQL
 * script instead of running them.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseDropPackageTask;

public class DropPackageTask extends BaseDropPackageTask implements IToSqlTask {

	public DropPackageTask(ITransformer transformer, BaseItem transformItem, DMPackage packageInfo) {
		super(transformer, transformItem, packageInfo);
	}

	@Override
	public void doRun() throws Throwable {
		// Passing false ends the batch with a separator line rather than flushing the writer.
		writeFile(transformer, item, buildDestSql(), false);
	}

}
