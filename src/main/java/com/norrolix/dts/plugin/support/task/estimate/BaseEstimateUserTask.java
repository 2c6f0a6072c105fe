/*
 * Estimates a database user. replaceSql loads the source user's metadata, maps it to a destination
 * User, and lets the dialect adapter convert the user into that object. It then asks the adapter
 * for a definition built from both the source and destination users.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.User;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimateUserTask extends BaseEstimateTask{


    public BaseEstimateUserTask(IPluginer estimater, BaseItem estimateItem){
        super(estimater,estimateItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.estimateuser"), item.getSourceUser().getName()));
    }

    @Override
    public int getTaskType() {
        return TaskType.ESTIMATE_USER;
    }

    @Override
    public String replaceSql() throws Exception {
        User user = item.getSourceUser();
        fillTransformObject(user);
        User destUser = (User)user.mappingDestObject();
        // Must run before the definition is built, because the definition reads the converted
        // destination user.
        transformer.getDialectAdapter().convertUser(item, user, destUser);
        return transformer.getDialectAdapter().getDestUserDefinition(user, destUser);
    }

}
