/*
 * Drops a destination materialized view by returning the one statement the destination dialect
 * produces. It reports the DROP_MVIEW task type and is named from the view's full dialect name at
 * construction.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 删除物化视图任务
 */
public class BaseDropMViewTask extends BaseTransformTask {

    public BaseDropMViewTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        String destMViewName = transformer.getDestDialect().getFullObjectName(transformItem.getDestMView());
        setTaskName(createTaskName(Messages.getMessage("task.name.dropmview", new Object[] { destMViewName })));
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_MVIEW;
    }

    @Override
    public String[] buildDestSql() {
        MView destMView = item.getDestMView();
        // The view is read from the item again here, rather than kept from the constructor.
        return new String[] { transformer.getDestDialect().getDropMViewSql(destMView) };
    }

}
