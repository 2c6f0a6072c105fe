/*
 * Drops a destination synonym using the one statement the destination dialect generates. It is
 * typed DROP_SYNONYM and named at construction from the synonym's dialect-qualified full name.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 删除同义词任务
 */
public class BaseDropSynonymTask extends BaseTransformTask {

    public BaseDropSynonymTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        String destSynonymName = transformer.getDestDialect().getFullObjectName(transformItem.getDestSynonym());
        setTaskName(createTaskName(Messages.getMessage("task.name.dropsynonym", new Object[] { destSynonymName })));
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_SYNONYM;
    }

    @Override
    public String[] buildDestSql() {
        Synonym destSynonym = item.getDestSynonym();
        // The synonym is fetched from the item at build time, so the item must still hold it when
        // the SQL is requested.
        return new String[] { transformer.getDestDialect().getDropSynonymSql(destSynonym) };
    }

}
