/*
 * Drops a destination view, reusing the drop-table task but with its own task type and name.
 * buildDestSql returns null, meaning no statement, when a destination session exists and the
 * service reports the object missing for the item's type. Without a session the existence check is
 * skipped and the drop statement is always returned.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 删除视图任务
 */
public class BaseDropViewTask extends BaseDropTableTask {

    public BaseDropViewTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        String destTableName = transformer.getDestDialect().getFullObjectName(transformItem.getDestTable());
        // Replaces the drop-table name that the parent constructor already set.
        setTaskName(createTaskName(Messages.getMessage("task.name.dropview", new Object[] { destTableName })));
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_VIEW;
    }

    @Override
    public String[] buildDestSql() {
        // 如果目标表不存在，不用执行删除视图
        Table destTable = item.getDestTable();
        Session destSession = transformer.getMetaData().getDestSession();
        
        IDbService transformService = transformer.getDestService();
        // The null check on the session comes first, so the existence lookup only runs when a
        // destination session is available.
        if (null != destSession && !transformService.isDbObjectExist(destSession, destTable, item.getItemType())) {
            return null;
        }
        // Cascade is always false here, unlike the parent, which reads the cascadeDrop config.
        return new String[] { transformer.getDestDialect().getDropTVSql(destTable, false) };
    }
}
