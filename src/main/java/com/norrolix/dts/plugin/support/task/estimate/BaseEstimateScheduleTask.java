/*
 * Estimation task for a schedule. The task is named from the source dialect's full object name,
 * and replaceSql prepares the source schedule and returns the adapter's destination schedule
 * definition for it.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Schedule;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimateScheduleTask extends BaseEstimateTask {

	public BaseEstimateScheduleTask(IPluginer estimater,BaseItem estimateItem) {
		super(estimater,estimateItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.estimateschedule",
        		new Object[]{transformer.getSourceDialect().getFullObjectName(estimateItem.getSourceSchedule())})) );
	}
	public int getTaskType() {
		return TaskType.ESTIMATE_SCHEDULE;
	}	
	@Override
	public String replaceSql() throws Exception {
		Schedule sourceSchedule = item.getSourceSchedule();
		fillTransformObject(sourceSchedule);
		// Source and destination are the same prepared object, and the returned text gets no
		// semicolon or line separator here.
		return transformer.getDialectAdapter().getDestScheduleDefinition(sourceSchedule,sourceSchedule);
	}	
}
