/*
 * Builds the grant statements for a role on the destination side. The constructor names the task
 * after the role's full name as the destination dialect renders it. buildDestSql asks the dialect
 * adapter for the role's grant SQL and splits it into separate statements.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Role;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.List;

public class BaseGrantRolePrivilegeTask extends BaseTransformTask {
	
	public BaseGrantRolePrivilegeTask(IPluginer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
		String destRoleName = this.transformer.getDestDialect().getFullObjectName(transformItem.getDestRole());
		setTaskName(createTaskName(Messages.getMessage("dts.task.name.grant.role", new Object[]{destRoleName})));
	}
	@Override
	public int getTaskType() {
		return TaskType.GRANT_ROLE_PRIVILEGE;
	}

	@Override
	public String[] buildDestSql() {
		Role destRole = ((Role)item.getDestRole());
		String definition = this.transformer.getDialectAdapter().getRoleGrantSql(destRole);
		List<String> sqls = null;
		try {
			sqls = SQLUtil.parseSqls2(definition);
		}catch(Throwable e) {
		}
		// If parsing throws or yields no statements, the whole definition is returned as one
		// statement, so the array is never empty.
		if(sqls == null || sqls.size()==0) {
			return new String[]{definition};
		}
		return sqls.toArray(new String[0]);
	}

}
