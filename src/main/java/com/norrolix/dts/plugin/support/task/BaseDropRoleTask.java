/*
 * Drops a destination role through the one statement the destination dialect builds. It is typed
 * DROP_ROLE, takes an IPluginer, and is named from the role's full name at construction.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Role;
import com.norrolix.dts.core.transformer.IPluginer;

public class BaseDropRoleTask extends BaseTransformTask {

    public BaseDropRoleTask(IPluginer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        String destRoleName = transformer.getDestDialect().getFullObjectName(transformItem.getDestRole());
        setTaskName(createTaskName(Messages.getMessage("dts.task.name.drop.role", new Object[] { destRoleName })));
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_ROLE;
    }

    @Override
    public String[] buildDestSql() {
        Role destRole = item.getDestRole();
        // The role is taken from the item when the SQL is built, so the item must still hold it
        // then.
        return new String[] { transformer.getDestDialect().getDropRoleSql(destRole) };
    }
}
