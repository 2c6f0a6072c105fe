/*
 * Builds the destination DDL script for one source view. The constructor names the task after the
 * view's full name in the source dialect. replaceSql then appends, in a fixed order, the view
 * definition from the dialect adapter, a statement for each comment, each trigger, each table
 * privilege and each column privilege. Every statement ends with a semicolon and a line separator.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * 新建视图。。。
 * 
 */
public class BaseEstimateViewTask extends BaseEstimateTask {

	public BaseEstimateViewTask(IPluginer estimater, BaseItem estimateItem) {
		super(estimater, estimateItem);
		// The localized "task.name.estimateview" message is filled with the source view's fully
		// qualified name as rendered by the source dialect.
		setTaskName(this.createTaskName(Messages.getMessage("task.name.estimateview", new Object[] { transformer.getSourceDialect().getFullObjectName(estimateItem.getSourceTable()) })));
	}

	@Override
	public int getTaskType() {
		return TaskType.ESTIMATE_VIEW;
	}

	@Override
	public String replaceSql() {
		StringBuilder ddl = new StringBuilder();
		Table sourceView = item.getSourceTable();
		Dialect destDialect = transformer.getDestDialect();
		// destView is a bare Table that holds only the mapped schema, the mapped name and the
		// source type. It serves as the target for the view and comment definitions.
		Table destView = new Table();
		destView.setSchemaName(getDestName(sourceView.getSchemaName()));
		destView.setName(getDestName(sourceView.getName()));
		destView.setType(sourceView.getType());
		ddl.append(transformer.getDialectAdapter().getDestViewDefinition(item, sourceView, destView, item.getStrategys()));
		// Because the check trims the whole buffer, a semicolon is added only when the text does
		// not already end in one. "CREATE VIEW v AS SELECT 1" gains ";", but "...;\n" is left as
		// it is. An empty fragment adds only a line separator, since the check then sees the
		// previous statement's semicolon.
		if (!ddl.toString().trim().endsWith(";")) {
			ddl.append(";");
		}
		ddl.append(StringUtil.LINE_SEPARATOR);
		Comment[] comments = sourceView.getComments();
		if (comments != null && comments.length > 0) {
			for (Comment comment : comments) {
				ddl.append(destDialect.getCommentDefinition(comment, destView, transformer.getMetaData().isDestObjectNameToUpperCase()));
				if (!ddl.toString().trim().endsWith(";")) {
					ddl.append(";");
				}
				ddl.append(StringUtil.LINE_SEPARATOR);
			}
		}
		Trigger[] triggers = sourceView.getTriggers();
		if (triggers != null && triggers.length > 0) {
			for (int i = 0; i < triggers.length; i++) {
				// Each trigger is passed as both source and destination, with null strategies.
				ddl.append(transformer.getDialectAdapter().getDestTriggerDefinition(item, triggers[i], triggers[i], null));
				if (!ddl.toString().trim().endsWith(";")) {
					ddl.append(";");
				}
				ddl.append(StringUtil.LINE_SEPARATOR);
			}
		}
		// A null array is skipped. Table grants always come before column grants.
		Privilege tablePrivileges[] = sourceView.getPrivileges();
		Privilege columnPrivileges[] = sourceView.getColumnPrivileges();
		if (tablePrivileges != null) {
			for (Privilege privilege : tablePrivileges) {
				ddl.append(destDialect.getGrantClause(privilege));
				if (!ddl.toString().trim().endsWith(";")) {
					ddl.append(";");
				}
				ddl.append(StringUtil.LINE_SEPARATOR);
			}
		}
		if (columnPrivileges != null) {
			for (Privilege privilege : columnPrivileges) {
				ddl.append(destDialect.getGrantClause(privilege));
				if (!ddl.toString().trim().endsWith(";")) {
					ddl.append(";");
				}
				ddl.append(StringUtil.LINE_SEPARATOR);
			}
		}
		return ddl.toString();
	}

}
