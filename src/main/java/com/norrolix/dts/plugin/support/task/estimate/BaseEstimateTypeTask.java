/*
 * Estimates a user-defined type. replaceSql loads the type's metadata and calls the dialect
 * adapter's type definition twice, first with the flag false and then true, joining the two
 * results into one script. Each part ends with a semicolon and a line separator.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimateTypeTask extends BaseEstimateTask{

    public BaseEstimateTypeTask(IPluginer estimater, BaseItem estimateItem){
        super(estimater,estimateItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.estimatetype", new Object[]{estimater
                .getSourceDialect().getFullObjectName(item.getSourceType())})));
    }

    @Override
    public int getTaskType() {
        return TaskType.ESTIMATE_TYPE;
    }

    @Override
    public String replaceSql() throws Exception {
        StringBuilder ddl = new StringBuilder();
        DMType sourceType = item.getSourceType();
        fillTransformObject(sourceType);

        ddl.append(transformer.getDialectAdapter().getDestTypeDefinition(sourceType,sourceType,false));
        // Added only when the generated text does not already end with a semicolon after trimming,
        // so it is never doubled.
        if (!ddl.toString().trim().endsWith(";")) {
            ddl.append(";");
        }
        ddl.append(StringUtil.LINE_SEPARATOR);

        // The second part uses the same type with the flag set to true; it is appended after the
        // first part's separator.
        ddl.append(transformer.getDialectAdapter().getDestTypeDefinition(sourceType,sourceType,true));
        if (!ddl.toString().trim().endsWith(";")) {
            ddl.append(";");
        }
        ddl.append(StringUtil.LINE_SEPARATOR);

        return ddl.toString();
    }
}
