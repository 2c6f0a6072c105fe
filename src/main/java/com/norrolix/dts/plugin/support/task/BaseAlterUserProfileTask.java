/*
 * Sets the destination user's profile to the source user's profile. Each call to buildDestSql
 * copies the profile and then asks the dialect for the alter statement.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.transformer.IPluginer;

public class BaseAlterUserProfileTask extends BaseTransformTask {

	public BaseAlterUserProfileTask(IPluginer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
		String destUserName = transformer.getDestDialect().getFullObjectName(transformItem.getDestUser());
		this.setTaskName(this.createTaskName(Messages.getMessage("dts.task.name.alter.user.profile", destUserName))); //$NON-NLS-1$
	}

	@Override
	public int getTaskType() {
		return TaskType.ALTER_USER_PROFILE;
	}

	@Override
	public String[] buildDestSql() {
		// This mutates the destination user model before the SQL is built, so the dialect sees the
		// source profile.
		item.getDestUser().setProfile(item.getSourceUser().getProfile());
		String alterUserSql = transformer.getDestDialect().getAlterUserProfileSql(item.getDestUser(),
				item.contain(ObjectStrategyConfigs.userAttachProfile));
		return new String[] { alterUserSql };
	}

}
