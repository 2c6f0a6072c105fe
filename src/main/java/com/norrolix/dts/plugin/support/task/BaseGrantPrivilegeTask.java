/*
 * Grants one DMPrivilege, taken from the item's data, on the item's destination object. The
 * privilege's type code selects both the task title and the task type: 1 means object privilege, 0
 * means system privilege, and any other value means role. The SQL itself comes from the dialect
 * adapter.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMPrivilege;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.ArrayList;
import java.util.List;

public class BaseGrantPrivilegeTask extends BaseTransformTask {

    private DMPrivilege privilege;

    public BaseGrantPrivilegeTask(IPluginer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        // The item's data must be a DMPrivilege, or this cast throws ClassCastException.
        this.privilege = (DMPrivilege) transformItem.getData();
        String typeName = Globals.getItemTypeName(transformItem.getItemType(), false);
        String objectName = transformItem.getDestObjectName();
        // 1: object privilege, 0: system privilege, otherwise role
        if (privilege.getType() == 1) {
            // For an object privilege the title shows the privilege followed by its full object
            // name in parentheses, for example "SELECT(HR.EMP)".
            setTaskName(Messages.getMessage("dts.task.name.grant.object.privilege",
                    new Object[]{privilege.getPrivilege() +
                            "(" + privilege.getFullObjectName() + ")", typeName, objectName}));
        } else if (privilege.getType() == 0) {
            setTaskName(Messages.getMessage("dts.task.name.grant.system.privilege", new Object[]{privilege.getPrivilege(), typeName, objectName}));
        } else {
            setTaskName(Messages.getMessage("dts.task.name.grant.role", new Object[]{privilege.getPrivilege(), typeName, objectName}));
        }
    }

    @Override
    public int getTaskType() {
        // This uses the same code mapping as the constructor, so the task type always agrees with
        // the task title.
        if (privilege.getType() == 1) {
            return TaskType.GRANT_OBJECT_PRIVILEGE;
        }
        if (privilege.getType() == 0) {
            return TaskType.GRANT_SYSTEM_PRIVILEGE;
        } else {
            return TaskType.GRANT_ROLE_PRIVILEGE;
        }
    }

    @Override
    public String[] buildDestSql() {
        String objectName = transformer.getDestDialect().getFullObjectName(this.item.getDestObject());
        // The adapter expects a list, so the single privilege is wrapped. The upper-case flag from
        // the metadata is passed through unchanged.
        List<DMPrivilege> privileges = new ArrayList<DMPrivilege>();
        privileges.add(privilege);
        String sql = transformer.getDialectAdapter().getGrantPrivilegeSql(objectName, privileges, transformer.getMetaData().isDestObjectNameToUpperCase());
        return new String[]{sql};
    }

}
