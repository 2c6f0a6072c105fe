/*
 * Adds a check constraint, taken from the item's data, to the destination table. SQL text from
 * getEditSql, when not empty, is used as is. Otherwise the destination dialect builds the clause.
 * buildReplaceDestSql gives a second form for the same constraint.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.transformer.ITransformer;

public class BaseAddCheckTask extends BaseTransformTask {
    protected CheckConstraint checkConstraint;
    
    public BaseAddCheckTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem); 
        // The item's data must be a CheckConstraint; any other type fails this cast when the task
        // is built.
        checkConstraint=(CheckConstraint)transformItem.getData();
        this.setTaskName(this.createTaskName(Messages.getMessage("task.name.addcheck", //$NON-NLS-1$
        		transformer.getDestDialect().getFullObjectName(transformItem.getDestTable())
        		, checkConstraint.getColumnName()==null?"":"("+checkConstraint.getColumnName()+")")));
    }

    @Override
    public int getTaskType() {
        return TaskType.ADD_CHECK;
    }
    
    @Override
    public String[] buildDestSql() {
    	String editDefinition = getEditSql();
		if (StringUtil.isNotEmpty(editDefinition)) {
			return new String[] { editDefinition };
		} else {
	        Dialect dialect=transformer.getDestDialect();
	        Table destTable=item.getDestTable();
	        // The upper-case flag from the transformer's metadata is passed to the dialect along
	        // with the table and constraint.
	        String sql=dialect.getAddCheckClause(destTable,checkConstraint,transformer.getMetaData().isDestObjectNameToUpperCase());
	        if(sql==null) return null;
	        return new String[] {sql};
		}
    }
    
    @Override
	public String[] buildReplaceDestSql() {
		String editDefinition = getEditSql();
		if (StringUtil.isNotEmpty(editDefinition)) {
			return null;
		} else {
			// An unnamed constraint has no replacement statement. The dialect overload used here
			// takes an extra argument, which is passed as null.
			if (StringUtil.isEmpty(checkConstraint.getName()))
				return null;
			Dialect dialect = transformer.getDestDialect();
			Table destTable = item.getDestTable();
			String sql = dialect.getAddCheckClause(destTable, checkConstraint, null,transformer.getMetaData().isDestObjectNameToUpperCase());
			if (sql == null)
				return null;
			return new String[] { sql };
		}
    }
    
    @Override
	public String getTransformObjectMsg() {
    	return checkConstraint.getCheckInfo();
	}

	@Override
	public TransformObject getTransformObject() {
		return checkConstraint;
	}
    
}
