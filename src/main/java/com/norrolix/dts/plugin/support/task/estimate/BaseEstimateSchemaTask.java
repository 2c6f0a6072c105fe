/*
 * Estimation task for a schema, which works from a schema name instead of a model object. The task
 * name embeds item.getSourceSchema() directly, and replaceSql maps that name through getDestName
 * and has the destination dialect produce the schema definition.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimateSchemaTask extends BaseEstimateTask {

	public BaseEstimateSchemaTask(IPluginer estimater,BaseItem estimateItem) {
		super(estimater,estimateItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.estimateschema",
        		new Object[]{item.getSourceSchema()})));
	}

	public int getTaskType() {
		return TaskType.ESTIMATE_SCHEMA;
	}

	@Override
	public String replaceSql() {
		// No fillTransformObject call comes first here, and no checked exception is declared,
		// unlike the other tasks in this package.
		return transformer.getDestDialect().getSchemaDefinition(getDestName(item.getSourceSchema()));
	}
}
