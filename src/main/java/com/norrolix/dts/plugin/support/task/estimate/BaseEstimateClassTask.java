/*
 * Estimates one source class by building its destination definition text through the dialect
 * adapter. The constructor names the task after the class's full name in the source dialect.
 * replaceSql fills the class's transform data, then asks for two definitions, with the last flag
 * false and then true.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * 评估类任务
 */
public class BaseEstimateClassTask extends BaseEstimateTask {

    public BaseEstimateClassTask(IPluginer estimater, BaseItem estimateItem) {
        super(estimater, estimateItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.estimateclass", new Object[]{estimater.getSourceDialect().getFullObjectName(estimateItem.getSourceClass())})));
    }

    @Override
    public int getTaskType() {
        return TaskType.ESTIMATE_CLASS;
    }

    @Override
    public String replaceSql() throws Exception {
        StringBuilder ddl = new StringBuilder();
        DMClass sourceClass = item.getSourceClass();

        fillTransformObject(sourceClass);

        ddl.append(transformer.getDialectAdapter().getDestClassDefinition(sourceClass, sourceClass, false));
        if (!ddl.toString().trim().endsWith(";")) {
            ddl.append(";");
        }
        ddl.append(StringUtil.LINE_SEPARATOR);
        
        ddl.append(transformer.getDialectAdapter().getDestClassDefinition(sourceClass, sourceClass, true));
        // The check trims all the text gathered so far. If the second definition is empty, the
        // text already ends in the first definition's semicolon, so nothing is added.
        if (!ddl.toString().trim().endsWith(";")) {
            ddl.append(";");
        }
        ddl.append(StringUtil.LINE_SEPARATOR);

        return ddl.toString();
    }

}
