/*
 * Creates a MySQL table for a migration item, first deciding whether the source table's comments
 * carry over.
 */
package com.norrolix.dts.plugin.dm7.mysql.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCreateTableTask;

public final class CreateTableTask extends BaseCreateTableTask {

	public CreateTableTask(ITransformer iTransformer, BaseItem item) {
		super(iTransformer, item);
	}

	@Override
	protected void beforeRun() throws Throwable {
		// Comments are settled before super.beforeRun, so the base setup sees the final value: the
		// source comments when the comment strategy is on, and null otherwise.
		Table destTable = item.getDestTable();

		// 配置了表注释
		if (item.contain(ObjectStrategyConfigs.comment)) {
			destTable.setComments(item.getSourceTable().getComments());
		} else {
			destTable.setComments(null);
		}

		super.beforeRun();
	}

	@Override
	protected String buildDefinition() {
		Table destTable = item.getDestTable();
		// The table body is built without constraints.
		return transformer.getDestDialect().getTableDefinitionWithoutConstraints(destTable);
	}
}
