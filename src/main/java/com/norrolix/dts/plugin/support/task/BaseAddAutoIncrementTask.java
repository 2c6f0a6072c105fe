/*
 * Produces the statement that gives a destination table's auto-increment column its auto-increment
 * property. The constructor captures the destination table and the column it reports as its auto
 * column. buildDestSql passes both to the destination dialect.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.IPluginer;

public class BaseAddAutoIncrementTask extends BaseTransformTask {

	private Column autoColumn = null;
	private Table destTable = null;

	public BaseAddAutoIncrementTask(IPluginer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
		destTable = transformItem.getDestTable();
		this.autoColumn = destTable.getAutoColumn();
		// The second message argument is an empty string, so the task name shows only the fully
		// qualified destination table name.
		this.setTaskName(this.createTaskName(Messages.getMessage("task.name.addautoincrement", //$NON-NLS-1$
				transformer.getDestDialect().getFullObjectName(transformItem.getDestTable()), ""))); //$NON-NLS-1$
	}

	@Override
	public int getTaskType() {
		return TaskType.ADD_AUTO_INCREMENT;
	}

	@Override
	public String[] buildDestSql() {
		// With no auto column, or an empty column name, the method returns null instead of an
		// array, so this task yields no statement.
		if (autoColumn != null && !StringUtil.isEmpty(autoColumn.getColumnName())) {
			Dialect dialect = transformer.getDestDialect();
			return dialect.getAddAutoIncrementSql(destTable, autoColumn);
		}
		return null;
	}
}
