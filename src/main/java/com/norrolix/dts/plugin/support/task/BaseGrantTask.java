/*
 * Grants one Privilege on the destination. The SQL is the user's edited text for this task when
 * there is any, and otherwise the destination dialect's grant clause. The same privilege is the
 * task's transform object and supplies the privilege name shown in the task title.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.transformer.ITransformer;

public class BaseGrantTask extends BaseTransformTask {

    protected Privilege privilege;

    public BaseGrantTask(ITransformer transformer, BaseItem transformItem,
                         Privilege privilege) {
        super(transformer, transformItem);
        this.privilege = privilege;
        // The title is the localized message naming the object, then " - ", then the privilege
        // name. privilege must be assigned before this line because getTransformObjectMsg reads
        // it.
        setTaskName(createTaskName(Messages.getMessage(
                "task.name.grantprivilege", new Object[]{privilege.getObjName()})
                + " - " + getTransformObjectMsg()));
    }

    @Override
    public int getTaskType() {
        return TaskType.GRARNT_PRIVILEGE;
    }

    @Override
    public String[] buildDestSql() {
        String editDefinition = getEditSql();
        // Non-empty edited SQL replaces the generated clause entirely.
        if (StringUtil.isNotEmpty(editDefinition)) {
            return new String[]{editDefinition};
        }
        return new String[]{transformer.getDestDialect().getGrantClause(privilege)};
    }

    @Override
    public String getTransformObjectMsg() {
        return privilege.getPrivName();
    }

    @Override
    public TransformObject getTransformObject() {
        return privilege;
    }

}
