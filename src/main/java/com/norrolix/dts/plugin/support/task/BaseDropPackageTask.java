/*
 * Task that drops one DM package on the destination. The constructor keeps the package and names
 * the task after its full name, and buildDestSql returns the single drop statement the destination
 * dialect writes for it.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 删除包任务
 */
public class BaseDropPackageTask extends BaseTransformTask {

    protected DMPackage dmPackage;

    public BaseDropPackageTask(ITransformer transformer, BaseItem transformItem, DMPackage dmPackage) {
        super(transformer, transformItem);
        this.dmPackage = dmPackage;
        // The full name is fixed at construction, while the SQL is built later from the stored
        // package, so the two can differ if the package changes in between.
        String destName = transformer.getDestDialect().getFullObjectName(dmPackage);
        setTaskName(createTaskName(Messages.getMessage("task.name.droppackage", new Object[] { destName })));
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_PACKAGE;
    }

    @Override
    public String[] buildDestSql() {
        // One drop statement, built by the destination dialect from the object given to the
        // constructor.
        return new String[] { transformer.getDestDialect().getDropPackageSql(dmPackage) };
    }

}
