/*
 * Estimation task for a synonym. The task is named from the source dialect's full object name, and
 * replaceSql prepares the synonym and returns the adapter's destination definition, passing the
 * item along with the synonym as both source and destination.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimateSynonymTask extends BaseEstimateTask {

	public BaseEstimateSynonymTask(IPluginer estimater,BaseItem estimateItem) {
		super(estimater,estimateItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.estimatesynonym",
        		new Object[]{transformer.getSourceDialect().getFullObjectName(estimateItem.getSourceSynonym())})) );
	}
	public int getTaskType() {
		return TaskType.ESTIMATE_SYNONYM;
	}
	@Override
	public String replaceSql() throws Exception {
		Synonym synonym = item.getSourceSynonym();
		fillTransformObject(synonym);
		// The definition is returned as is, with no semicolon or line separator appended.
		return transformer.getDialectAdapter().getDestSynonymDefinition(item,synonym,synonym);
	}	
}
