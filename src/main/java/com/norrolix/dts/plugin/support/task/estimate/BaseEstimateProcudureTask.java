/*
 * Builds estimation DDL for a procedure or a function, choosing the task name and the task type by
 * whether the item type is PROCEDURE; any other type is handled as a function. replaceSql prepares
 * the source object and gets its destination definition from the adapter. It then appends one
 * destination-dialect grant clause for each privilege on the procedure, and each statement ends in
 * a semicolon and a line separator.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimateProcudureTask extends BaseEstimateTask {

	public BaseEstimateProcudureTask(IPluginer estimater,BaseItem estimateItem) {
		super(estimater,estimateItem);
		// Both branches name the task from getSourceProc and differ only in the message key.
		if(estimateItem.getItemType() == ItemType.PROCEDURE)
	        setTaskName(createTaskName(Messages.getMessage("task.name.estimateprocedure",
	        		new Object[]{estimater.getSourceDialect().getFullObjectName(estimateItem.getSourceProc())})) );
		else
	        setTaskName(createTaskName(Messages.getMessage("task.name.estimatefunction",
	        		new Object[]{estimater.getSourceDialect().getFullObjectName(estimateItem.getSourceProc())})) );
	}

	public int getTaskType() {
		// This uses the same test as the constructor, so the task type always matches the task
		// name.
		if(item.getItemType() == ItemType.PROCEDURE)
			return TaskType.ESTIMATE_PROCEDURE;
		else
			return TaskType.ESTIMATE_FUNCTION;
	}	

	@Override
	public String replaceSql() throws Exception {
		StringBuilder ddl = new StringBuilder();
		Procedure proc =  item.getSourceProc();
		fillTransformObject(proc);
		Dialect destDialect = transformer.getDestDialect();
		// Unlike most tasks here, the item itself is passed along with the procedure, and the last
		// argument is null.
		ddl.append(transformer.getDialectAdapter().getDestProcedureDefinition(item,
				proc,proc,null));
		if(!ddl.toString().trim().endsWith(";"))
		{
			ddl.append(";");
		}
		ddl.append(StringUtil.LINE_SEPARATOR);
		Privilege[] privileges = proc.getPrivileges();
		// A null privilege array adds nothing, and so does an empty one.
		if(privileges != null)
		{
			for(Privilege privilege : privileges)
			{
				ddl.append(destDialect.getGrantClause(privilege));
				// The check covers the whole buffer, so an empty grant clause leaves the previous
				// statement's semicolon at the end and only a line separator is appended.
				if(!ddl.toString().trim().endsWith(";"))
				{
					ddl.append(";");
				}
				ddl.append(StringUtil.LINE_SEPARATOR);
			}
		}
		return ddl.toString();
	}	
}
