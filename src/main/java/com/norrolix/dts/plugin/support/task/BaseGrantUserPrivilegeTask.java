/*
 * Builds the grant statements for a user on the destination side, reported as a system-privilege
 * task type. The constructor names the task after the user's full name in the destination dialect.
 * buildDestSql gets the user's grant SQL from the dialect adapter and splits it into separate
 * statements.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.User;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.List;

public class BaseGrantUserPrivilegeTask extends BaseTransformTask {

	public BaseGrantUserPrivilegeTask(IPluginer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
		String destUserName = this.transformer.getDestDialect().getFullObjectName(transformItem.getDestUser());
		setTaskName(createTaskName(Messages.getMessage("dts.task.name.grant.user", new Object[]{destUserName})));
	}
	@Override
	public int getTaskType() {
		return TaskType.GRANT_SYSTEM_PRIVILEGE;
	}

	@Override
	public String[] buildDestSql() {
		User destUser = ((User)item.getDestUser());
		String definition = this.transformer.getDialectAdapter().getUserGrantSql(destUser);
		List<String> sqls = null;
		try {
			sqls = SQLUtil.parseSqls2(definition);
		}catch(Throwable e) {
		}
		// A parse failure or an empty parse falls back to returning the whole definition as one
		// statement, so the array is never empty.
		if(sqls == null || sqls.size()==0) {
			return new String[]{definition};
		}
		return sqls.toArray(new String[0]);
	}
}
