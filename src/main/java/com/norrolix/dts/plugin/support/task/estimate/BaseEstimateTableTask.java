/*
 * Produces the destination-side DDL script for a table being estimated, which
 * BaseEstimateTask.doRun checks when the source definition fails its own syntax check. replaceSql
 * loads the source table's metadata and copies its schema, name and type into a new Table, with
 * names passed through getDestName. The dialect adapter then converts the rest into that new
 * Table. The script is a CREATE TABLE statement followed by separate statements for the primary
 * key, foreign keys, unique keys, checks, non-unique and unique indexes, comments, triggers and
 * grants. Grants are read from the source table; everything else comes from the converted table.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class BaseEstimateTableTask extends BaseEstimateTask {

	/**
	 * The task name uses the source dialect's full name for the source table, and the super
	 * constructor adds one to the item's task count.
	 */
	public BaseEstimateTableTask(IPluginer estimater, BaseItem estimateItem) {
		super(estimater, estimateItem);
		setTaskName(createTaskName(Messages.getMessage("task.name.estimatetable", new Object[] { transformer
				.getSourceDialect().getFullObjectName(estimateItem.getSourceTable()) })));
	}

	@Override
	public int getTaskType() {
		return TaskType.ESTIMATE_TABLE;
	}

	@Override
	public String replaceSql() throws Exception {
		Table sourceTable = item.getSourceTable();
		// Must run before any field of sourceTable is read, because it loads the table's metadata;
		// it returns at once if the table is already filled.
		fillTransformObject(sourceTable);
		Table table = new Table();
		table.setSchemaName(getDestName(sourceTable.getSchemaName()));
		table.setName(getDestName(sourceTable.getName()));
		table.setType(sourceTable.getType());
		// The converted table is filled in place here, so every constraint, index, comment and
		// trigger read below comes from the converted table, not the source.
		transformer.getDialectAdapter().convertTable(createTransformItem(item.getSourceObject(), table), sourceTable, table,
				false);
		StringBuilder stringBuilder = new StringBuilder();
		Dialect destDialect = transformer.getDestDialect();
		// Read after conversion, because the branches below and the add-primary-key block both
		// depend on the converted key.
		PrimaryKey pk = table.getPrimaryKey();
		// The four branches are exclusive, so exactly one CREATE form is emitted. The final else
		// is reached only by a non-temporary table with a clustered key that is neither
		// partitioned nor of the vertical database type.
		if (!StringUtil.isEmpty(table.getPartition()) || table.getTableDbType() == Table.TABLE_DB_TYPE_VERTICAL) {
			//分区表或库类型为3的表，生成完整建表语句
			stringBuilder.append(destDialect.getTableDefinition(table));
			// Trimming first means trailing whitespace or a line break after an existing semicolon
			// does not cause a second one. Every later check inspects the whole builder, so if a
			// clause comes back empty, the previous statement's semicolon satisfies the check and
			// only a line separator is added.
			if (!stringBuilder.toString().trim().endsWith(";")) {
				stringBuilder.append(";");
			}
		} else if (table.isTemp() && pk != null) {
			//临时表且主键不为空，转化包含主键建表的sql。
			stringBuilder.append(destDialect.getTableDefinitionWithPKOnly(table));
			if (!stringBuilder.toString().trim().endsWith(";")) {
				stringBuilder.append(";");
			}
		} else if (pk == null || !pk.isClustered()) { //主键为空或非聚簇，建表sql不包含约束
			stringBuilder.append(destDialect.getTableDefinitionWithoutConstraints(table));
			if (!stringBuilder.toString().trim().endsWith(";")) {
				stringBuilder.append(";");
			}
		} else {
			stringBuilder.append(destDialect.getTableDefinitionWithPKOnly(table));
			if (!stringBuilder.toString().trim().endsWith(";")) {
				stringBuilder.append(";");
			}
		}
		stringBuilder.append(StringUtil.LINE_SEPARATOR);
		//添加主键语句
		if (pk != null && !pk.isClustered() && !(table.isTemp()
				&& StringUtil.isEmpty(table.getPartition()) && table.getTableDbType() != Table.TABLE_DB_TYPE_VERTICAL)) {
			stringBuilder.append(destDialect.getAddPrimaryKeyClause(table));
			if (!stringBuilder.toString().trim().endsWith(";")) {
				stringBuilder.append(";");
			}
			stringBuilder.append(StringUtil.LINE_SEPARATOR);
		}
		//添加外键语句
		ForeignKey[] foreignKeys = table.getForeignKeys();
		// Only null is tested here; an empty array simply loops zero times.
		if (foreignKeys != null) {
			for (ForeignKey fk : foreignKeys) {
				stringBuilder.append(destDialect.getAddForeignKeyClause(table, fk));
				if (!stringBuilder.toString().trim().endsWith(";")) {
					stringBuilder.append(";");
				}
				stringBuilder.append(StringUtil.LINE_SEPARATOR);
			}
		}
		//添加唯一约束部分
		UniqueKey[] uniqueKeys = table.getUniqueKey();
		if (uniqueKeys != null && uniqueKeys.length > 0) {
			for (UniqueKey uniqueKey : uniqueKeys) {
				stringBuilder.append(destDialect.getAddUniqueClause(table, uniqueKey));
				if (!stringBuilder.toString().trim().endsWith(";")) {
					stringBuilder.append(";");
				}
				stringBuilder.append(StringUtil.LINE_SEPARATOR);
			}
		}
		//添加check部分
		CheckConstraint[] checkConstraints = table.getCheckConstraints();
		if (checkConstraints != null && checkConstraints.length > 0) {
			for (CheckConstraint check : checkConstraints) {
				stringBuilder.append(destDialect.getAddCheckClause(table, check, false));
				if (!stringBuilder.toString().trim().endsWith(";")) {
					stringBuilder.append(";");
				}
				stringBuilder.append(StringUtil.LINE_SEPARATOR);
			}
		}
		//添加非唯一索引
		Index[] indicies = table.getNonUniqueIndicies();
		if (indicies != null && indicies.length > 0) {
			for (Index index : indicies) {
				stringBuilder.append(destDialect.getIndexDefinition(index, table));
				if (!stringBuilder.toString().trim().endsWith(";")) {
					stringBuilder.append(";");
				}
				stringBuilder.append(StringUtil.LINE_SEPARATOR);
			}
		}
		//添加唯一索引
		Index[] uniqueIndicies = table.getUniqueIndicies();
		if (uniqueIndicies != null && uniqueIndicies.length > 0) {
			for (Index index : uniqueIndicies) {
				stringBuilder.append(destDialect.getIndexDefinition(index, table));
				if (!stringBuilder.toString().trim().endsWith(";")) {
					stringBuilder.append(";");
				}
				stringBuilder.append(StringUtil.LINE_SEPARATOR);
			}
		}
		//添加注释语句
		Comment[] comments = table.getComments();
		if (comments != null && comments.length > 0) {
			for (Comment comment : comments) {
				stringBuilder.append(destDialect.getCommentDefinition(comment, table, false));
				if (!stringBuilder.toString().trim().endsWith(";")) {
					stringBuilder.append(";");
				}
				stringBuilder.append(StringUtil.LINE_SEPARATOR);
			}
		}
		//添加触发器语句
		Trigger[] triggers = table.getTriggers();
		if (triggers != null && triggers.length > 0) {
			for (int i = 0; i < triggers.length; i++) {
				// The adapter receives the same trigger as both its source and destination
				// arguments.
				stringBuilder.append(transformer.getDialectAdapter().getDestTriggerDefinition(item, triggers[i],
						triggers[i], null));
				if (!stringBuilder.toString().trim().endsWith(";")) {
					stringBuilder.append(";");
				}
				stringBuilder.append(StringUtil.LINE_SEPARATOR);
			}
		}
		//添加授权语句
		Privilege[] tablePrivileges = sourceTable.getPrivileges();
		Privilege[] colPrivileges = sourceTable.getColumnPrivileges();
		if (tablePrivileges != null) {
			for (Privilege privilege : tablePrivileges) {
				stringBuilder.append(destDialect.getGrantClause(privilege));
				if (!stringBuilder.toString().trim().endsWith(";")) {
					stringBuilder.append(";");
				}
				stringBuilder.append(StringUtil.LINE_SEPARATOR);
			}
		}
		if (colPrivileges != null) {
			for (Privilege privilege : colPrivileges) {
				stringBuilder.append(destDialect.getGrantClause(privilege));
				if (!stringBuilder.toString().trim().endsWith(";")) {
					stringBuilder.append(";");
				}
				stringBuilder.append(StringUtil.LINE_SEPARATOR);
			}
		}

		return stringBuilder.toString();
	}

	/**
	 * Builds the minimal item that convertTable needs, with the converted table as its
	 * destination. Only type 1 casts the object to Table and sets it as the source table and the
	 * converted one as the destination table; any other type gets the schemas only.
	 */
	private TransformItem createTransformItem(TransformObject estimateObject, Table destTable) {
		TransformItem item = new TransformItem();
		item.setSourceSchema(estimateObject.getSchemaName());
		item.setDestSchema(destTable.getSchemaName());
		switch (estimateObject.getType()) {
		case ItemType.TABLE:
			// The cast is valid only because this case is reached solely for table-typed objects.
			item.setSourceTable((Table) estimateObject);
			item.setDestTable(destTable);
			break;
		default:
		}
		return item;
	}

}
