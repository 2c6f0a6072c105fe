/*
 * Drops a destination sequence by returning the single statement the destination dialect gives for
 * it. The task name is fixed at construction from the sequence's full name, as qualified by the
 * dialect.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 删除序列任务
 */
public class BaseDropSequenceTask extends BaseTransformTask {

    public BaseDropSequenceTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        String destSequenceName = transformer.getDestDialect().getFullObjectName(transformItem.getDestSequence());
        setTaskName(createTaskName(Messages.getMessage("task.name.dropsequence", new Object[] { destSequenceName })));
    }

    @Override
    public int getTaskType() {
        return TaskType.DROP_SEQUENCE;
    }

    @Override
    public String[] buildDestSql() {
        Sequence destSequence = item.getDestSequence();
        // Exactly one statement is returned. The item's sequence is read again here rather than
        // cached from the constructor.
        return new String[] { transformer.getDestDialect().getDropSequenceSql(destSequence) };
    }

}
