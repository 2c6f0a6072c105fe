/*
 * Drops a destination profile with the single statement from the destination dialect. Unlike the
 * context, sequence and synonym drops, it takes an IPluginer. The task name is built once, at
 * construction, from the profile's full name.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Profile;
import com.norrolix.dts.core.transformer.IPluginer;

public class BaseDropProfileTask extends BaseTransformTask {

    public BaseDropProfileTask(IPluginer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        String destProfileName = transformer.getDestDialect().getFullObjectName(transformItem.getDestProfile());
        setTaskName(createTaskName(
                Messages.getMessage("dts.task.name.drop.profile", new Object[] { destProfileName })));
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_PROFILE;
    }

    @Override
    public String[] buildDestSql() {
        Profile destProfile = item.getDestProfile();
        // The dialect method is called as getDropPofileSql and returns one statement for the
        // profile stored on the item.
        return new String[] { transformer.getDestDialect().getDropPofileSql(destProfile) };
    }
}
