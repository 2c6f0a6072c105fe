/*
 * Adds a unique constraint, taken from the item's data, to the destination table. A non-empty
 * getEditSql result is used as the statement. Otherwise the dialect builds the named clause. The
 * replace path asks for the unnamed clause, and only when no edit statement exists.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 添加unique(唯一)约束
 * */
public class BaseAddUniqueTask extends BaseTransformTask {
    protected UniqueKey uniqueKey;
    
    public BaseAddUniqueTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem); 
        // The item's data must be a UniqueKey. Its name feeds the task name and
        // getTransformObjectMsg.
        uniqueKey=(UniqueKey)transformItem.getData();
        this.setTaskName(this.createTaskName(Messages.getMessage("task.name.addunique", //$NON-NLS-1$
        		transformer.getDestDialect().getFullObjectName(transformItem.getDestTable())
        		, uniqueKey.getName())));
    }
    
    public UniqueKey getUniqueKey() {
		return uniqueKey;
	}
    

    @Override
    public int getTaskType() {
        return TaskType.ADD_UNIQUE;
    }
    
    @Override
    public String[] buildDestSql() {
    	String editSql = getEditSql();
		if (StringUtil.isNotEmpty(editSql)) {
			return new String[] { editSql };
		} else {
			Dialect dialect = transformer.getDestDialect();
			Table destTable = item.getDestTable();
			// A null clause from the dialect becomes a null return rather than an array containing
			// null.
			String sql = dialect.getAddUniqueClause(destTable, uniqueKey);
			if (sql == null)
				return null;
			return new String[] { sql };
		}
    }
    
    @Override
	public String[] buildReplaceDestSql() {
		// An edit statement suppresses the replacement: null tells the caller there is no second
		// form.
		String editSql = getEditSql();
		if (StringUtil.isNotEmpty(editSql)) {
			return null;
		} else {
			Dialect dialect = transformer.getDestDialect();
			Table destTable = item.getDestTable();
			String sql = dialect.getAddUniqueClauseWithoutName(destTable, uniqueKey);
			if (sql == null)
				return null;
			return new String[] { sql };
		}
	}

    @Override
	public TransformObject getTransformObject() {
		return uniqueKey;
	}
    
    @Override
	public String getTransformObjectMsg() {
		return uniqueKey.getName();
	}
}
