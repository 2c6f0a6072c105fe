/*
 * Turns one destination table into a Table XML element: name, schema and type attributes come
 * first, then a Definition holding the table's stored DDL or DDL generated by the destination
 * dialect. For tables that are not statistics tables it then writes the columns, followed by each
 * object kind the item's strategy configs contain: keys, check constraints, indexes, triggers,
 * privileges and comments. buildXMLElement produces all of this through the writer from
 * getXMLStreamWriter, and calls buildDefinitionFromSourceTable only when the table has no stored
 * definition. Both methods change the shared destination Table in place, so anything later read
 * from it sees the forced pk clustering, the replaced columns and the cleared constraints.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.util.Map;

public class CreateTableTask extends BaseXMLTask {

	/**
	 * The task name is the message "task.table.create" filled with the destination table's full
	 * object name, as the destination dialect formats it.
	 */
	public CreateTableTask(ITransformer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
		String destTableName = transformer.getDestDialect().getFullObjectName(transformItem.getDestTable());
		setTaskName(createTaskName(Messages.getMessage("task.table.create", new Object[]{destTableName})));
	}

	@Override
	public int getTaskType() {
		return TaskType.CREATE_TABLE;
	}

	/**
	 * Generates DDL through the destination dialect after fitting the table to the item. When the
	 * item has a column mapping, the mapping's keys replace the table's columns. Each constraint
	 * kind (pk, uk, fk, ck) the item does not contain is set to null, so the dialect leaves it
	 * out. The item must be a TransformItem for the cast to succeed.
	 */
	protected String buildDefinitionFromSourceTable() {
		Table destTable = item.getDestTable();
		Map<Column,Column> columnsMap = ((TransformItem)item).getColumnsMap(); 
		// An empty mapping keeps the table's own columns. Otherwise the key set replaces them, and
		// the columns written later in the XML then come from the mapped array.
		if (! columnsMap.isEmpty()) {
			destTable.setColumns(columnsMap.keySet().toArray(new Column[columnsMap.size()]));
		}
		if (! item.contain(ObjectStrategyConfigs.pk)) {
			destTable.setPrimaryKey(null);
		}
		if (! item.contain(ObjectStrategyConfigs.uk)) {
			destTable.setUniqueKey(null);
		}
		if (! item.contain(ObjectStrategyConfigs.fk)) {
			destTable.setForeignKeys(null);
		}
		if (! item.contain(ObjectStrategyConfigs.ck)) {
			destTable.setCheckClause(null);
		}
		return transformer.getDestDialect().getTableDefinition(destTable);
	}	
	
	/**
	 * Opens the Table element and closes it with the last writeEndElement, so every branch below
	 * must leave its own child elements balanced.
	 */
	@Override
	protected void buildXMLElement() {
		Table destTable = item.getDestTable();
		// The clustering strategy is applied to the shared PrimaryKey before any output, so the
		// generated definition and the PrimaryKey clustered attribute agree. If neither force
		// strategy is set, the key keeps its own flag.
		if (item.contain(ObjectStrategyConfigs.pk)) {
			PrimaryKey pk = destTable.getPrimaryKey();
			if (pk != null) {
				if (item.isStrategy(ObjectStrategyConfigs.pkOption, Strategy.FORCE_CLUSTERD_PRIMARYKEY)) {
					pk.setClustered(true);
				} else if (item.isStrategy(ObjectStrategyConfigs.pkOption, Strategy.FORCE_NOCLUSTERD_PRIMARYKEY)) {
					pk.setClustered(false);
				}
			}
		}
		XMLStreamWriter xmlStreamWriter = getXMLStreamWriter();

		xmlStreamWriter.writeStartElement("Table");
		xmlStreamWriter.writeAttribute("name", destTable.getName());
		xmlStreamWriter.writeAttribute("schema", destTable.getSchemaName());
		xmlStreamWriter.writeAttribute("tempType", String.valueOf(destTable.getTempType()));
		xmlStreamWriter.writeAttribute("dbType", String.valueOf(destTable.getTableDbType()));

		xmlStreamWriter.writeStartElement("Definition");
		String definition = destTable.getDefinition();
		// A stored definition is used as is. Only a null or empty one triggers generation, which
		// is also the step that can replace columns and clear constraints before the rest is
		// written.
		if (StringUtil.isEmpty(definition)) { 
			definition = buildDefinitionFromSourceTable();
		}
		xmlStreamWriter.writeCharacters(definition);
		xmlStreamWriter.writeEndElement();
		
		// Tables for which isDmStatTable is true get only the Table attributes and the Definition.
		// All column, key, index, trigger, privilege and comment output is skipped.
		if (!destTable.isDmStatTable()) {
			if (StringUtil.isNotEmpty(destTable.getPartition())) {
				xmlStreamWriter.writeStartElement("Partition");
				xmlStreamWriter.writeCharacters(destTable.getPartition());
				xmlStreamWriter.writeEndElement();
			} 
			xmlStreamWriter.writeStartElement("Columns");
			for (Column column : destTable.getColumns()) {
				xmlStreamWriter.writeStartElement("Column");
				xmlStreamWriter.writeAttribute("name", column.getColumnName());
				xmlStreamWriter.writeAttribute("type", column.getColumnTypeName());
				xmlStreamWriter.writeAttribute("typeCode", String.valueOf(column.getColumnType()));
				xmlStreamWriter.writeAttribute("precision", String.valueOf(column.getPrecision()));
				xmlStreamWriter.writeAttribute("scale", String.valueOf(column.getScale()));
				// A null default writes no default attribute. Nullability, precision and scale are
				// always written.
				if (column.getDefaultValue() != null) {
					xmlStreamWriter.writeAttribute("default", String.valueOf(column.getDefaultValue()));
				}
				xmlStreamWriter.writeAttribute("null", String.valueOf(column.isNullable()));
				if (column.isIdentity()) {
					xmlStreamWriter.writeAttribute("identity", String.valueOf(true));
					xmlStreamWriter.writeAttribute("seed", String.valueOf(column.getSeed()));
					xmlStreamWriter.writeAttribute("increment", String.valueOf(column.getIncrement()));
				}
				if (column.isVirtual()) {
					xmlStreamWriter.writeAttribute("virtual", String.valueOf(true));
				}
				// Encryption attributes appear only for encryption type 'A' or 'M'. Each optional
				// name is written only when non-empty, and the password is written as returned by
				// StringUtil.encrypt, not as the column's raw value.
				if('A' == column.getEnc_type() || 'M' == column.getEnc_type()) {
					xmlStreamWriter.writeAttribute("encType", String.valueOf(column.getEnc_type()));
					if(StringUtil.isNotEmpty(column.getEnc_cipher_name())) {
						xmlStreamWriter.writeAttribute("encCipherName", column.getEnc_cipher_name());
					}
					if(StringUtil.isNotEmpty(column.getEnc_crypto_name())) {
						xmlStreamWriter.writeAttribute("encCryptoName", column.getEnc_crypto_name());
					}
					if(StringUtil.isNotEmpty(column.getPassword())) {
						xmlStreamWriter.writeAttribute("password", StringUtil.encrypt(column.getPassword()));
					}
					if(StringUtil.isNotEmpty(column.getHash_cipher_name())) {
						xmlStreamWriter.writeAttribute("hashCipherName", column.getHash_cipher_name());
					}
					if(StringUtil.isNotEmpty(column.getHash_crypto_name())) {
						xmlStreamWriter.writeAttribute("hashCryptoName", column.getHash_crypto_name());
					}
				}
				
				xmlStreamWriter.writeEndElement();
			}
			xmlStreamWriter.writeEndElement(); // end of columns
			// Key columns are 1-based positions into destTable.getColumns(), hence index - 1. For
			// example, indices {1, 3} name the first and third columns of whatever column array
			// the table holds at this point.
			if (item.contain(ObjectStrategyConfigs.pk)) {
				PrimaryKey pk = destTable.getPrimaryKey();
				if (pk != null) {
					xmlStreamWriter.writeStartElement("PrimaryKey");
					xmlStreamWriter.writeAttribute("name", pk.getPrimaryKeyName());
					xmlStreamWriter.writeAttribute("clustered", String.valueOf(pk.isClustered()));
					if (pk.getValid() != null) {
						xmlStreamWriter.writeAttribute("valid", String.valueOf(pk.getValid()));
					}
					xmlStreamWriter.writeStartElement("Columns");
					for (int index : pk.getColumnIndicies()) {
						xmlStreamWriter.writeStartElement("Column");
						xmlStreamWriter.writeAttribute("name", destTable.getColumns()[index - 1].getColumnName());
						xmlStreamWriter.writeEndElement();
					}
					xmlStreamWriter.writeEndElement(); // end of columns
					xmlStreamWriter.writeEndElement(); // end of PrimaryKey
				}
			}

			if (item.contain(ObjectStrategyConfigs.uk)) {
				// write unique keys
				UniqueKey[] uks = destTable.getUniqueKey();
				// A null or empty array writes no UniqueKeys wrapper at all. The same rule holds
				// for the foreign keys, check constraints, indexes, triggers and comments below.
				if (uks != null && uks.length > 0) {
					xmlStreamWriter.writeStartElement("UniqueKeys");
					for (UniqueKey uk : uks) {
						xmlStreamWriter.writeStartElement("UniqueKey");
						xmlStreamWriter.writeAttribute("name", uk.getName());
						if (uk.getValid() != null) {
							xmlStreamWriter.writeAttribute("valid", String.valueOf(uk.getValid()));
						}
						xmlStreamWriter.writeStartElement("Columns");
						for (int index : uk.getColumnIndices()) {
							xmlStreamWriter.writeStartElement("Column");
							xmlStreamWriter.writeAttribute("name", destTable.getColumns()[index - 1].getColumnName());
							xmlStreamWriter.writeEndElement();
						}
						xmlStreamWriter.writeEndElement(); // end of columns
						xmlStreamWriter.writeEndElement(); // end of unique key
					}
					xmlStreamWriter.writeEndElement(); // end of unique keys
				}
			}
			
			if (item.contain(ObjectStrategyConfigs.fk)) {
				// write foreign keys
				ForeignKey[] fks = destTable.getForeignKeys();
				if (fks != null && fks.length > 0) {
					xmlStreamWriter.writeStartElement("ForeignKeys");
					for (ForeignKey fk : fks) {
						xmlStreamWriter.writeStartElement("ForeignKey");
						xmlStreamWriter.writeAttribute("name", fk.getFkName());
						// The referenced table is identified by name and schema. Its columns are
						// written by name from getPkColumnNames, while the local columns are
						// resolved from 1-based positions.
						xmlStreamWriter.writeAttribute("referenceTable", fk.getPkTableName());
						xmlStreamWriter.writeAttribute("referenceSchema", fk.getPkSchemaName());
						if (fk.getValid() != null) {
							xmlStreamWriter.writeAttribute("valid", String.valueOf(fk.getValid()));
						}
						xmlStreamWriter.writeStartElement("ForeignKeyColumns");
						for (int index : fk.getFkColumnIndicies()) {
							xmlStreamWriter.writeStartElement("Column");
							xmlStreamWriter.writeAttribute("name", destTable.getColumns()[index - 1].getColumnName());
							xmlStreamWriter.writeEndElement();
						}
						xmlStreamWriter.writeEndElement(); //end of foreignkey columns

						xmlStreamWriter.writeStartElement("ReferenceColumns");
						for (String index : fk.getPkColumnNames()) {
							xmlStreamWriter.writeStartElement("Column");
							xmlStreamWriter.writeAttribute("name", index);
							xmlStreamWriter.writeEndElement();
						}
						xmlStreamWriter.writeEndElement(); //end of reference columns
						xmlStreamWriter.writeEndElement(); // end of foreignkey
					}
					xmlStreamWriter.writeEndElement(); // end of foreignkeys
				}
			}
			
			if (item.contain(ObjectStrategyConfigs.ck)) {
				// write check constraints
				CheckConstraint[] checkConstraints = destTable.getCheckConstraints();
				if (checkConstraints != null && checkConstraints.length > 0) {
					xmlStreamWriter.writeStartElement("CheckConstraints");
					for (CheckConstraint checkConstraint : checkConstraints) {
						xmlStreamWriter.writeStartElement("CheckConstraint");

						// The valid attribute has to be written before the check text, because the
						// text becomes the element's content.
						if (checkConstraint.getValid() != null) {
							xmlStreamWriter.writeAttribute("valid", String.valueOf(checkConstraint.getValid()));
						}
						xmlStreamWriter.writeCharacters(checkConstraint.getCheckInfo());						
						
						xmlStreamWriter.writeEndElement(); // end of one constraint
					}
					xmlStreamWriter.writeEndElement(); // end of check constraints
				}
			}
			
			if (item.contain(ObjectStrategyConfigs.index)) {
				Index[] uniqueIndicies = destTable.getUniqueIndicies();
				Index[] nonUniqueIndicies = destTable.getNonUniqueIndicies();
				Index[] indexes = null;
				// When both arrays are present, non-unique indexes come first and unique ones
				// follow. For example, 2 non-unique and 1 unique give a 3-element array with the
				// unique index at position 2. If only one array is non-null, it is used directly.
				if (uniqueIndicies != null && nonUniqueIndicies != null) {
					indexes = new Index[uniqueIndicies.length + nonUniqueIndicies.length];
					System.arraycopy(nonUniqueIndicies, 0, indexes, 0, nonUniqueIndicies.length);
					System.arraycopy(uniqueIndicies, 0, indexes, nonUniqueIndicies.length, uniqueIndicies.length);
				} else if (uniqueIndicies != null) {
					indexes = uniqueIndicies;
				} else if (nonUniqueIndicies != null) {
					indexes = nonUniqueIndicies;
				}
				if (indexes != null && indexes.length > 0) {
					xmlStreamWriter.writeStartElement("Indexes");
					for (Index index : indexes) {
						xmlStreamWriter.writeStartElement("Index");
						xmlStreamWriter.writeAttribute("name", index.getIndexName());
						if (index.isClustered()) {
							xmlStreamWriter.writeAttribute("clustered", String.valueOf(true));
						}
						// The type is taken from the first flag that holds, in this order, so an
						// index that is both unique and function-based reports UNIQUE. If no flag
						// holds, no type attribute is written. The bitmap-join and FBI expressions
						// are checked against their own flags, whatever type was chosen.
						String type = "";
						if (index.isUnique()) {
							type = "UNIQUE";
						} else if (index.isBitmap()) {
							type = "BITMAP";
						} else if (index.isBitmapJoin()) {
							type = "BITMAP JOIN";
						} else if (index.isSpatial()) {
							type = "SPATIAL";
						} else if (index.isArray()) {
							type = "ARRAY";
						} else if (index.isFbi()) {
							type = "FBI";
						} 
						if (StringUtil.isNotEmpty(type)) {
							xmlStreamWriter.writeAttribute("type", type);
						}
						if (index.isBitmapJoin() && StringUtil.isNotEmpty(index.getBitmapJoinExp())) {
							xmlStreamWriter.writeAttribute("bitmapJoinExp", index.getBitmapJoinExp());
						}
						if (index.isFbi() && StringUtil.isNotEmpty(index.getExpression())) {
							xmlStreamWriter.writeAttribute("fbiExp", index.getExpression());
						}
						
						// An index without column positions gets no Columns element. Otherwise its
						// positions are 1-based, like the key columns above.
						if (index.getColumnIndicies() != null) {
							xmlStreamWriter.writeStartElement("Columns");
							for (int columnIndex : index.getColumnIndicies()) {
								xmlStreamWriter.writeStartElement("Column");
								String columName = destTable.getColumns()[columnIndex - 1].getColumnName();
								xmlStreamWriter.writeAttribute("name", columName);
								boolean isDesc = false;
								// The sort direction comes from the entry of getIndexColumns whose
								// name matches. If no entry matches, isDesc stays false.
								for (Column indexColum : index.getIndexColumns()) { // order by
									if (indexColum.getColumnName().equals(columName)) {
										isDesc = indexColum.isDesc();
										break;
									}
								}
								xmlStreamWriter.writeAttribute("order", isDesc ? "asc" : "desc");
								xmlStreamWriter.writeEndElement();
							}
							xmlStreamWriter.writeEndElement(); // end of index columns
						}
						xmlStreamWriter.writeEndElement(); // end of index
					}
					xmlStreamWriter.writeEndElement(); // end of indexes

				}
			}

			// The i-th destination trigger is paired with the i-th source trigger, so the source
			// table needs at least as many triggers as the destination table.
			if(item.contain(ObjectStrategyConfigs.rowChangeTimestampAsTrigger)){
				Trigger[] triggers = destTable.getTriggers();
				if (triggers != null && triggers.length > 0) {
					xmlStreamWriter.writeStartElement("Triggers");
					for(int i = 0; i < triggers.length; i++) {
						Trigger sourceTrigger = item.getSourceTable().getTriggers()[i];
						Trigger destTrigger = triggers[i];
						xmlStreamWriter.writeStartElement("Trigger");
						xmlStreamWriter.writeAttribute("name", destTrigger.getName());
						if (destTrigger.getRsType() == 'S') { // statment
							xmlStreamWriter.writeAttribute("type", "statment");
						} else { // row
							xmlStreamWriter.writeAttribute("type", "row");
						}

						if (destTrigger.getEType() == 'A') { // after
							xmlStreamWriter.writeAttribute("when", "after");
						} else { // before
							xmlStreamWriter.writeAttribute("when", "before");
						}

						// Event names are joined with commas and one leading comma is stripped.
						// For example, delete and update alone build ",delete,update", which
						// becomes "delete,update".
						String eventType = "";
						if (destTrigger.isForIns()) {
							eventType = "insert";
						}
						if (destTrigger.isForDel()) {
							eventType = eventType + "," + "delete";
						}
						if (destTrigger.isForUpd()) {
							eventType = eventType + "," + "update";
						}
						if (eventType.charAt(0) == ',') {
							eventType = eventType.substring(1);
						}
						xmlStreamWriter.writeAttribute("eventType", eventType);
						if (destTrigger.getAliasNew() != null) {
							xmlStreamWriter.writeAttribute("aliasNew", destTrigger.getAliasNew());
						}
						if (destTrigger.getAliasOld() != null) {
							xmlStreamWriter.writeAttribute("aliasOld", destTrigger.getAliasOld());
						}
						xmlStreamWriter.writeAttribute("valid", String.valueOf(destTrigger.isEnabled()));
						xmlStreamWriter.writeStartElement("definition");
						// The replace flag must be set on the destination trigger before the
						// dialect adapter builds the definition from the item and both triggers,
						// with null passed as the last argument.
						destTrigger.setReplace(item.contain(ObjectStrategyConfigs.replace));
						String triggerDefinition = transformer.getDialectAdapter().getDestTriggerDefinition(item, sourceTrigger, destTrigger,null);
						xmlStreamWriter.writeCharacters(triggerDefinition);
						xmlStreamWriter.writeEndElement();

						// Columns are listed only when the update type is 'C'. Each index is used
						// as given to look up destTable.getColumns().
						if (destTrigger.getUType() == 'C') { // column
							xmlStreamWriter.writeStartElement("Columns");
							for (int index : destTrigger.getColumnIndicies()) {
								xmlStreamWriter.writeStartElement("Column");
								xmlStreamWriter.writeAttribute("name", destTable.getColumns()[index].getColumnName());
								xmlStreamWriter.writeEndElement();
							}
							xmlStreamWriter.writeEndElement(); // end of trigger columns
						}

						xmlStreamWriter.writeEndElement(); // end of trigger
					}
					xmlStreamWriter.writeEndElement(); // end of triggers
				}
			}
			
			// Table and column privileges share one Privileges element, which is opened if either
			// array is non-empty. Table grants come first; column grants add a columnName looked
			// up by getColumnIndex.
			if (item.contain(ObjectStrategyConfigs.privilege)) {
				Privilege[] privileges = destTable.getPrivileges();
				Privilege[] colPrivileges = destTable.getColumnPrivileges();
				boolean hasPrivilege = privileges != null && privileges.length > 0;
				boolean hasColumnPrivilege = colPrivileges != null && colPrivileges.length > 0;
				if (hasPrivilege || hasColumnPrivilege) {
					xmlStreamWriter.writeStartElement("Privileges");
					if (hasPrivilege) {
						for (Privilege p : privileges) {
							xmlStreamWriter.writeStartElement("Privilege");
							xmlStreamWriter.writeAttribute("name", p.getPrivName());
							xmlStreamWriter.writeAttribute("userOrRoleName", p.getUrName());
							xmlStreamWriter.writeAttribute("withGrant", String.valueOf(p.isGrantable()));
							xmlStreamWriter.writeEndElement();
						}
					}
					
					if (hasColumnPrivilege) {
						for (Privilege p : colPrivileges) {
							xmlStreamWriter.writeStartElement("Privilege");
							xmlStreamWriter.writeAttribute("name", p.getPrivName());
							xmlStreamWriter.writeAttribute("columnName", destTable.getColumns()[p.getColumnIndex()].getColumnName());
							xmlStreamWriter.writeAttribute("userOrRoleName", p.getUrName());
							xmlStreamWriter.writeAttribute("withGrant", String.valueOf(p.isGrantable()));
							xmlStreamWriter.writeEndElement();
						}
					}
					xmlStreamWriter.writeEndElement(); // end of privileges
				}
			}
			
			if (item.contain(ObjectStrategyConfigs.comment)) {
				Comment[] comments = destTable.getComments();
				if (comments != null && comments.length > 0) {
					xmlStreamWriter.writeStartElement("Comments");
					for (Comment comment : comments) {
						xmlStreamWriter.writeStartElement("Comment");
						// Only a non-empty column name adds a column attribute. The content
						// attribute is always written.
						if (StringUtil.isNotEmpty(comment.getColumnName())) {
							xmlStreamWriter.writeAttribute("column", comment.getColumnName());
						}
						xmlStreamWriter.writeAttribute("content", comment.getContent());
						xmlStreamWriter.writeEndElement();
					}
					xmlStreamWriter.writeEndElement(); // end of comments
				}
			}			
		}
		// Closes the Table element, including for statistics tables that skipped every child
		// element after Definition.
		xmlStreamWriter.writeEndElement();
	}
}
