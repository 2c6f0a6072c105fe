/*
 * Drops a destination tablespace through the single statement built by the destination dialect. It
 * takes an IPluginer rather than an ITransformer, and is named once at construction from the
 * tablespace's full name.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.TableSpace;
import com.norrolix.dts.core.transformer.IPluginer;

/**
 * 删除表空间任务
 */

public class BaseDropTableSpaceTask extends BaseTransformTask {

    public BaseDropTableSpaceTask(IPluginer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        String destTableSpaceName = transformer.getDestDialect().getFullObjectName(transformItem.getDestTableSpace());
        setTaskName(createTaskName(
                Messages.getMessage("dts.task.name.drop.tablespace", new Object[] { destTableSpaceName })));
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_TABLESPACE;
    }

    @Override
    public String[] buildDestSql() {
        TableSpace destTableSpace = item.getDestTableSpace();
        // One statement is returned. The tablespace is read from the item again rather than kept
        // from the constructor.
        return new String[] { transformer.getDestDialect().getDropTableSpaceSql(destTableSpace) };
    }
}
