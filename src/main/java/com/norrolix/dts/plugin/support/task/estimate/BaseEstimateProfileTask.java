/*
 * Estimation task for a profile. The task name is built from a message and the profile's plain
 * name rather than a dialect-qualified name, and replaceSql returns the adapter's destination
 * profile definition for the prepared profile.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Profile;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimateProfileTask extends BaseEstimateTask {

	public BaseEstimateProfileTask(IPluginer estimater,BaseItem estimateItem) {
		super(estimater,estimateItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.estimateprofile"), 
        		item.getSourceProfile().getName()) );
	}
	public int getTaskType() {
		return TaskType.ESTIMATE_PROFILE;
	}	
	@Override
	public String replaceSql() throws Exception {
		Profile sourceProfile = item.getSourceProfile();
		fillTransformObject(sourceProfile);
		// No semicolon or line separator is appended here, unlike the view and sequence tasks, so
		// the result ends however the adapter formats it.
		return transformer.getDialectAdapter().getDestProfileDefinition(sourceProfile,sourceProfile);
	}	
}
