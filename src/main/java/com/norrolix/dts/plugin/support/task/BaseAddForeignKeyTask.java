/*
 * Adds a foreign key, taken from the item's data, to the destination table. Non-empty SQL from
 * getEditSql wins over generated SQL. The normal path uses the dialect's named foreign-key clause.
 * buildReplaceDestSql uses the dialect's form without a name, and only when no edit statement
 * exists.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 添加外键约束
 * */
public class BaseAddForeignKeyTask  extends BaseTransformTask{
    protected ForeignKey foreignKey;
    
    public BaseAddForeignKeyTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem); 
        // The item's data must be a ForeignKey. Its name appears in the task name and in
        // getTransformObjectMsg.
        foreignKey=(ForeignKey)transformItem.getData();
        this.setTaskName(this.createTaskName(Messages.getMessage("task.name.addfk", //$NON-NLS-1$
        		transformer.getDestDialect().getFullObjectName(transformItem.getDestTable())
        		, foreignKey.getFkName())));
    }
    
    @Override
    public int getTaskType() {
        return TaskType.ADD_FOREIGN_KEY;
    }
    
    @Override
    public String[] buildDestSql() {
    	String editSql = getEditSql();
		if (StringUtil.isNotEmpty(editSql)) {
			return new String[] { editSql };
		} else {
	        Dialect dialect=transformer.getDestDialect();
	        Table destTable=item.getDestTable();
	        // A null clause from the dialect makes the method return null rather than a
	        // one-element array holding null.
	        String sql=dialect.getAddForeignKeyClause(destTable,foreignKey);
	        if(sql==null) return null;
	        return new String[] {sql}; 
		}
    }
    
    
    @Override
  	public String[] buildReplaceDestSql() {
    	String editSql = getEditSql();
		if (StringUtil.isNotEmpty(editSql)) {//用户编辑了处理的语句，则这里不需要执行
			return null;
		} else {
	        Dialect dialect=transformer.getDestDialect();
	        Table destTable=item.getDestTable();
	        // Unlike buildDestSql, this path asks the dialect for a clause without the key's name.
	        String sql=dialect.getAddForeignKeyClauseWithoutName(destTable,foreignKey);
	        if(sql==null) return null;
	        return new String[] {sql}; 
		}
  	}
    
    public ForeignKey getForeignKey(){
    	return this.foreignKey;
    }
    
    @Override
	public String getTransformObjectMsg() {
    	return foreignKey.getFkName();
	}
    
    @Override
	public TransformObject getTransformObject() {
		return foreignKey;
	}
    
}
