/*
 * Drops a destination user with the single statement the destination dialect returns. It takes an
 * IPluginer, is typed DROP_USER, and is named from the user's full name at construction.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.User;
import com.norrolix.dts.core.transformer.IPluginer;

public class BaseDropUserTask extends BaseTransformTask {

    public BaseDropUserTask(IPluginer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        String destUserName = transformer.getDestDialect().getFullObjectName(transformItem.getDestUser());
        setTaskName(createTaskName(Messages.getMessage("dts.task.name.drop.user", new Object[] { destUserName })));
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_USER;
    }

    @Override
    public String[] buildDestSql() {
        User destUser = item.getDestUser();
        // The user is read from the item when the SQL is built, not cached from the constructor.
        return new String[] { transformer.getDestDialect().getDropUserSql(destUser) };
    }
}
