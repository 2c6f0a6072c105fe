/*
 * Estimation task for a role, named from the role's plain name. Unlike the other tasks here,
 * replaceSql makes a separate destination object with mappingDestObject and has the adapter
 * convert the role into it. Only then does it ask for the definition from the source and
 * destination pair.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Role;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimateRoleTask extends BaseEstimateTask {

	public BaseEstimateRoleTask(IPluginer estimater,BaseItem estimateItem) {
		super(estimater,estimateItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.estimaterole"),
        		item.getSourceRole().getName()));
	}
	public int getTaskType() {
		return TaskType.ESTIMATE_ROLE;
	}
	@Override
	public String replaceSql() throws Exception {
		Role sourceRole = item.getSourceRole();
		fillTransformObject(sourceRole);
		Role destRole = (Role) sourceRole.mappingDestObject();
		// convertRole is called before getDestRoleDefinition, so the definition sees whatever
		// changes the conversion made to destRole.
		transformer.getDialectAdapter().convertRole(item,sourceRole,destRole);
		return transformer.getDialectAdapter().getDestRoleDefinition(sourceRole,destRole);
	}		
}
