/*
 * Adds a huge path, carried as the item's data, to the destination tablespace. The constructor
 * names the task after the full tablespace name. buildDestSql asks the destination dialect for the
 * statement from the tablespace and the path.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.TableSpacePath;
import com.norrolix.dts.core.transformer.IPluginer;

public class BaseAddTableSpaceHugePathTask extends BaseTransformTask {

	private TableSpacePath tsPath;

	public BaseAddTableSpaceHugePathTask(IPluginer transformer, BaseItem transformItem) {
		super(transformer, transformItem);

		// The item's data must be a TableSpacePath, or this cast fails when the task is built.
		this.tsPath = (TableSpacePath) transformItem.getData();
		String destTableSpaceName = transformer.getDestDialect().getFullObjectName(transformItem.getDestTableSpace());
		this.setTaskName(this.createTaskName(Messages.getMessage("dts.task.name.add.hugepath", destTableSpaceName))); //$NON-NLS-1$

	}

	@Override
	public int getTaskType() {
		return TaskType.ADD_HUGE_PATH;
	}

	@Override
	public String[] buildDestSql() {
		// Unlike the constraint tasks, no edit statement is consulted; the dialect's result is
		// always wrapped in a one-element array.
		String sql = transformer.getDestDialect().getAddHugePathSql(item.getDestTableSpace(), tsPath);
		return new String[] { sql };
	}

	public TableSpacePath getTsPath() {
		return tsPath;
	}

}
