/*
 * Estimation task for a program. The task is named from the source dialect's full object name, and
 * replaceSql prepares the source program and returns the adapter's destination definition for it.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Program;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimateProgramTask extends BaseEstimateTask {

	public BaseEstimateProgramTask(IPluginer estimater,BaseItem estimateItem) {
		super(estimater,estimateItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.estimateprogram",
        		new Object[]{transformer.getSourceDialect().getFullObjectName(estimateItem.getSourceProgram())})) );
	}
	public int getTaskType() {
		return TaskType.ESTIMATE_PROGRAM;
	}	
	@Override
	public String replaceSql() throws Exception {
		Program sourceProgram = item.getSourceProgram();
		fillTransformObject(sourceProgram);
		// The prepared program is passed as both the source and the destination argument, and the
		// result is returned without an added terminator.
		return transformer.getDialectAdapter().getDestProgramDefinition(sourceProgram,sourceProgram);
	}	
}
