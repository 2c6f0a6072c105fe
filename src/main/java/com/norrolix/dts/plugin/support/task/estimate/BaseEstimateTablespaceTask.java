/*
 * Estimates a tablespace. The task is named after the source tablespace. replaceSql loads the
 * tablespace's metadata and asks the dialect adapter for a destination definition, passing the
 * same object as both source and destination, because no converted copy is built.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.TableSpace;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimateTablespaceTask extends BaseEstimateTask{


    public BaseEstimateTablespaceTask(IPluginer estimater, BaseItem estimateItem){
        super(estimater,estimateItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.estimatetablespace"), item
                .getSourceTableSpace().getName()));
    }

    @Override
    public int getTaskType() {
        return TaskType.ESTIMATE_TABLESPACE;
    }

    @Override
    public String replaceSql() throws Exception {
        TableSpace tableSpace = item.getSourceTableSpace();
        fillTransformObject(tableSpace);

        return transformer.getDialectAdapter().getDestTableSpaceDefinition(tableSpace,tableSpace);
    }
}
