package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * Drops a procedure or function. Both the task name and the task type follow the procedure's
 * type, as in BaseCreateProcedureTask.
 */
public class BaseDropProcedureTask extends BaseTransformTask {

    protected Procedure procedure;

    public BaseDropProcedureTask(ITransformer transformer, BaseItem transformItem, Procedure procedure) {
        super(transformer, transformItem);
        this.procedure = procedure;
        String destName = transformer.getDestDialect().getFullObjectName(procedure);
        // type 5 is a procedure, anything else a function
        if (procedure.getType() == ItemType.PROCEDURE) {
            setTaskName(createTaskName(Messages.getMessage("task.name.dropprocedure", new Object[] { destName })));
        } else {
            setTaskName(createTaskName(Messages.getMessage("task.name.dropfunction", new Object[] { destName })));
        }
    }

    @Override
    public int getTaskType() {
        if (procedure.getType() == ItemType.PROCEDURE) {
            return TaskType.DROP_PROCEDURE;
        } else {
            return TaskType.DROP_FUNCTION;
        }
    }

    @Override
    public String[] buildDestSql() {
        // The dialect writes DROP PROCEDURE or DROP FUNCTION from the same type.
        return new String[] { transformer.getDestDialect().getDropPFSql(procedure) };
    }

}
