/*
 * Adds the primary key that the destination table already carries. The table and key are read once
 * in the constructor. The task runs asynchronously when either parallel strategy is configured.
 * Both SQL builders fall back to the dialect when getEditSql yields nothing. The replace form uses
 * the clause without a name.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 添加主键约束
 * */
public class BaseAddPrimaryKeyTask  extends BaseTransformTask{
    protected PrimaryKey primaryKey;
    private Table destTable = null;
	private boolean async;
    
    public BaseAddPrimaryKeyTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem); 
        destTable = transformItem.getDestTable();
        // The key comes from the destination table, not from the item's data as in the other
        // add-constraint tasks, and may be whatever the table returns.
        primaryKey=destTable.getPrimaryKey(); 
        this.setTaskName(this.createTaskName(Messages.getMessage("task.name.addpk", //$NON-NLS-1$
        		transformer.getDestDialect().getFullObjectName(transformItem.getDestTable()), "") ));  //$NON-NLS-1$
        
        // Either the global allParallel flag or createPkParallel alone is enough to make isAsync
        // return true; the value is fixed when the task is built.
        this.async = transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.allParallel) ||
        		transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.createPkParallel);
        
    }
    
	public PrimaryKey getPrimaryKey() {
		return primaryKey;
	}
    
    @Override
	public boolean isAsync() {
		return async;
	}

	public Table getDestTable() {
		return destTable;
	}
    
    @Override
    public int getTaskType() {
        return TaskType.ADD_PRIMARY_KEY;
    }
    
    @Override
    public String[] buildDestSql() {
    	String editDefinition = getEditSql();
		if (StringUtil.isNotEmpty(editDefinition)) {
			return new String[] { editDefinition };
		} else {
	        Dialect dialect=transformer.getDestDialect();
	        // This local reads the table from the item again rather than using the field.
	        Table destTable=item.getDestTable();
	        String sql=dialect.getAddPrimaryKeyClause(destTable);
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
	        Dialect dialect=transformer.getDestDialect();
	        Table destTable=item.getDestTable();
	        // Returns null when the dialect gives no unnamed clause or when an edit statement
	        // exists.
	        String sql=dialect.getAddPrimaryKeyClauseWithoutName(destTable);
	        if(sql==null) return null;
	        return new String[] {sql};
		}
  	}

	@Override
	public TransformObject getTransformObject() {
		return primaryKey;
	}
	
	
}
