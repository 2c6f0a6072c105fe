/*
 * Writes a truncate statement for the item's destination table into the SQL script instead of
 * copying rows, reusing the CopyDataTask setup and the IToSqlTask writing helpers.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class DeleteRowTask extends CopyDataTask implements IToSqlTask {

	public DeleteRowTask(ITransformer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
		String destTableName = transformer.getDestDialect().getFullObjectName(transformItem.getDestTable());
		// The task name embeds the destination table's full name as rendered by the destination
		// dialect.
		setTaskName(createTaskName(Messages.getMessage("task.name.deleterows", destTableName)));
	}

	@Override
	public int getTaskType() {
		return TaskType.DELETE_ROW;
	}

	@Override
	public String[] buildDestSql() {
		return new String[] { transformer.getDestDialect().getTruncateSql(item.getDestTable()) };
	}

	@Override
	public void doRun() throws Throwable {
		createWriter();
		// Passing true makes the helper flush the writer right after this single statement rather
		// than adding a separator line.
		writeFile(transformer, item, buildDestSql(), true);
	}

}
