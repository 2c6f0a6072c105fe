/*
 * Builds the model objects of the first source file from an XML database export by streaming over
 * it once. processFile dispatches each start element it meets to readObject, which picks a reader
 * for tables, views, sequences, routines and the other object kinds. Every reader follows one
 * cursor rule: it is entered on an object's start element and leaves the reader on that element's
 * end, through readChildren and skipElement. The main loop therefore never sees nested elements,
 * except inside the wrappers readObject steps into. Attributes go into a lower-cased map before
 * any text is read. Keys, indexes, triggers and grants get their column positions from
 * getColumnPositions over the table's columns.
 */
package com.norrolix.dts.plugin.xml.dm7.transformer;

import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLStreamReader;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Parameter;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;

/**
 * Reads the objects of the XML source file, as the DM to XML export writes them, into the
 * source XMLTransformFile: schemas, directories, contexts, and per schema the tables (columns,
 * keys, checks, indexes, triggers, grants, comments), views, sequences, synonyms, procedures,
 * functions, packages, classes and types. The rows are skipped; the copy tasks read them later
 * through their own readers. Element text of an encrypted file is read with the file's cipher.
 */
public class TransformFileProcessor {

	/**
	 * Source of the metadata: the source file list and the paths that turn the file's name into a
	 * full path.
	 */
	private final ITransformer transformer;

	public TransformFileProcessor(ITransformer transformer) {
		this.transformer = transformer;
	}

	/**
	 * Reads the file anew: what the source file held before is dropped first. An encoding left to
	 * be detected is replaced by the one the file declares, so later readers of the file get a
	 * real one.
	 */
	public void processFile() {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		// The cast needs the first source file to be an XMLTransformFile; any further source files
		// are not read here.
		XMLTransformFile xmlFile = (XMLTransformFile) metaData.getSourceFiles()[0];
		xmlFile.reset();
		xmlFile.setDocument(null);
		String fileName = metaData.getPaths().getDtsFileFullPath(xmlFile.getFile());
		String encoding = xmlFile.getEncoding();
		// An empty encoding or the self-detect constant asks for detection; in that case no
		// encoding is passed to the factory.
		boolean detect = StringUtil.isEmpty(encoding) || encoding.equals(Constant.ENCODING_SELF_DETECT);
		XMLStreamReader reader = XMLHandlerFactory.getXMLStreamReader(fileName, detect ? null : encoding);
		try {
			if (detect) {
				String declared = reader.getCharacterEncodingScheme();
				// The encoding the file declares is taken; a file that declares none is recorded
				// as UTF-8.
				xmlFile.setEncoding(StringUtil.isEmpty(declared) ? "UTF-8" : declared);
			}
			// Set before the loop, so it applies from the first element read on.
			reader.setCipher(xmlFile.getCipher());
			// Only start elements are dispatched; end elements, text and comments between objects
			// are passed over. readObject leaves the reader at the object's end, except for the
			// wrappers it steps into, whose children then come through this loop.
			while (reader.hasNext()) {
				if (reader.next() != XMLStreamConstants.START_ELEMENT) {
					continue;
				}
				readObject(reader, xmlFile);
			}
		} finally {
			// Closed in finally, so an exception thrown while reading an object still releases the
			// file.
			reader.close();
		}
	}

	/**
	 * Reads the object whose start the reader is on. Elements that hold no object (the database
	 * and its Directories and Contextes wrappers) are stepped into; rows, and database and schema
	 * triggers, which the source file does not keep, are skipped.
	 */
	private void readObject(XMLStreamReader reader, XMLTransformFile xmlFile) {
		// Lower-cased with a fixed locale so that names such as TABLE or Index match the cases
		// below whatever the default locale is; under a Turkish default, 'I' would not lower to
		// 'i'.
		String elementName = reader.getLocalName().toLowerCase(Locale.ENGLISH);
		// Taken now, while the reader is still on the start element; the readers below move it on.
		Map<String, String> attributes = getAttributes(reader);
		String name = attributes.get("name");
		String schema = attributes.get("schema");
		switch (elementName) {
		case "database":
		case "directories":
		case "contextes":
			// Returning without a skip leaves the reader inside the wrapper, so processFile's loop
			// reaches its children, such as each Directory inside Directories.
			return;
		case "schema":
			// Objects below add their own schema as well, so a schema that has objects is recorded
			// even without a Schema element.
			xmlFile.addSchema(name);
			skipElement(reader);
			return;
		case "directory": {
			// Directories and contexts are created with no schema.
			Directory directory = (Directory) TransformObject.create(ItemType.DIRECTORY, null, name);
			directory.setPath(attributes.get("path"));
			xmlFile.addDirectory(directory);
			skipElement(reader);
			return;
		}
		case "context": {
			Context context = (Context) TransformObject.create(ItemType.CONTEXT, null, name);
			context.setObjSchemaName(attributes.get("objschemaname"));
			context.setObjName(attributes.get("objname"));
			xmlFile.addContext(context);
			skipElement(reader);
			return;
		}
		case "table":
			// The schema is added before each schema-level object. readTable ends on the table's
			// end element, so no skip follows.
			xmlFile.addSchema(schema);
			xmlFile.addTable(readTable(reader, attributes));
			return;
		case "view":
			xmlFile.addSchema(schema);
			xmlFile.addView(readView(reader, attributes));
			return;
		case "sequence":
			xmlFile.addSchema(schema);
			xmlFile.addSequence(readSequence(reader, attributes));
			return;
		case "synonym": {
			// Public synonyms belong to PUBLIC.
			int type = "PUBLIC".equalsIgnoreCase(schema) ? ItemType.SYNONYM_PUBLIC : ItemType.SYNONYM_PRIVATE;
			Synonym synonym = (Synonym) TransformObject.create(type, schema, name);
			synonym.setObjectCatalogName(attributes.get("objdbname"));
			synonym.setObjectSchemaName(attributes.get("objschemaname"));
			synonym.setObjectName(attributes.get("objname"));
			// Public synonyms add no schema, so PUBLIC is not recorded as a schema through them.
			if (type == ItemType.SYNONYM_PRIVATE) {
				xmlFile.addSchema(schema);
			}
			xmlFile.addSynonym(synonym);
			skipElement(reader);
			return;
		}
		case "procedure":
			xmlFile.addSchema(schema);
			xmlFile.addProcedure(readProcedure(reader, ItemType.PROCEDURE, attributes));
			return;
		case "function":
			xmlFile.addSchema(schema);
			xmlFile.addFunction(readProcedure(reader, ItemType.FUNCTION, attributes));
			return;
		case "package": {
			xmlFile.addSchema(schema);
			final DMPackage dmPackage = (DMPackage) TransformObject.create(ItemType.PACKAGE, schema, name);
			// Each definition is read as element text, which ends on the child's end element, so
			// the lambda returns true; any other child is skipped. Classes and types below follow
			// the same pattern.
			readChildren(reader, child -> {
				if ("packageDefinition".equalsIgnoreCase(child)) {
					dmPackage.setDefinition(reader.getElementText());
					return true;
				} else if ("packageBodyDefinition".equalsIgnoreCase(child)) {
					dmPackage.setPackageBodyDefinition(reader.getElementText());
					return true;
				}
				return false;
			});
			xmlFile.addPackage(dmPackage);
			return;
		}
		case "class": {
			xmlFile.addSchema(schema);
			final DMClass dmClass = (DMClass) TransformObject.create(ItemType.CLASS, schema, name);
			readChildren(reader, child -> {
				if ("ClassDefinition".equalsIgnoreCase(child)) {
					dmClass.setDefinition(reader.getElementText());
					return true;
				} else if ("ClassBodyDefinition".equalsIgnoreCase(child)) {
					dmClass.setClassBodyDefinition(reader.getElementText());
					return true;
				}
				return false;
			});
			xmlFile.addClass(dmClass);
			return;
		}
		case "type": {
			xmlFile.addSchema(schema);
			final DMType dmType = (DMType) TransformObject.create(ItemType.TYPE, schema, name);
			readChildren(reader, child -> {
				if ("TypeDefinition".equalsIgnoreCase(child)) {
					dmType.setDefinition(reader.getElementText());
					return true;
				} else if ("TypeBodyDefinition".equalsIgnoreCase(child)) {
					dmType.setTypeBodyDefinition(reader.getElementText());
					return true;
				}
				return false;
			});
			xmlFile.addType(dmType);
			return;
		}
		default:
			// Rows, database and schema triggers, and the User and Time of the export.
			skipElement(reader);
		}
	}

	private Table readTable(final XMLStreamReader reader, Map<String, String> attributes) {
		final Table table = (Table) TransformObject.create(ItemType.TABLE, attributes.get("schema"), attributes.get("name"));
		// Temp type and db type default to 0 when missing or not a number.
		table.setTempType(toInt(attributes.get("temptype"), 0));
		table.setTableDbType(toInt(attributes.get("dbtype"), 0));
		// Each kind of child fills its own list, and the lists become arrays only after all
		// children are read, so children may come in any order and a wrapper may repeat.
		final List<Column> columns = new ArrayList<Column>();
		final List<UniqueKey> uniqueKeys = new ArrayList<UniqueKey>();
		final List<ForeignKey> foreignKeys = new ArrayList<ForeignKey>();
		final List<CheckConstraint> checks = new ArrayList<CheckConstraint>();
		final List<Index> uniqueIndexes = new ArrayList<Index>();
		final List<Index> indexes = new ArrayList<Index>();
		final List<Trigger> triggers = new ArrayList<Trigger>();
		final List<Privilege> privileges = new ArrayList<Privilege>();
		final List<Privilege> columnPrivileges = new ArrayList<Privilege>();
		final List<Comment> comments = new ArrayList<Comment>();
		// A case returns true only when the reader already stands on the child's end: after
		// getElementText, or after a nested readChildren or helper that stops there. Returning
		// false instead would make readChildren skip onward past the table's own end.
		readChildren(reader, child -> {
			switch (child.toLowerCase(Locale.ENGLISH)) {
			case "definition":
				table.setDefinition(reader.getElementText());
				return true;
			case "partition":
				table.setPartition(reader.getElementText());
				return true;
			case "columns":
				readChildren(reader, column -> {
					if ("Column".equalsIgnoreCase(column)) {
						// Each Column is read from its attributes alone and then skipped, hence
						// false.
						columns.add(readColumn(getAttributes(reader)));
					}
					return false;
				});
				// The keys below refer to the columns by name, so the columns must be set first.
				table.setColumns(columns.toArray(new Column[columns.size()]));
				return true;
			case "primarykey":
				table.setPrimaryKey(readPrimaryKey(reader, table));
				return true;
			case "uniquekeys":
				readChildren(reader, key -> {
					if ("UniqueKey".equalsIgnoreCase(key)) {
						uniqueKeys.add(readUniqueKey(reader, table));
						return true;
					}
					return false;
				});
				return true;
			case "foreignkeys":
				readChildren(reader, key -> {
					if ("ForeignKey".equalsIgnoreCase(key)) {
						foreignKeys.add(readForeignKey(reader, table));
						return true;
					}
					return false;
				});
				return true;
			case "checkconstraints":
				readChildren(reader, check -> {
					if ("CheckConstraint".equalsIgnoreCase(check)) {
						CheckConstraint checkConstraint = (CheckConstraint) TransformObject.create(ItemType.CHECK,
								table.getSchemaName(), null);
						// The attributes have to be read before getElementText, which moves the
						// reader to the end element.
						checkConstraint.setValid(toBoolean(getAttributes(reader).get("valid")));
						checkConstraint.setCheckInfo(reader.getElementText());
						checks.add(checkConstraint);
						return true;
					}
					return false;
				});
				return true;
			case "indexes":
				readChildren(reader, indexName -> {
					if ("Index".equalsIgnoreCase(indexName)) {
						Index index = readIndex(reader, table);
						// Unique and other indexes go to separate lists, one for each of the
						// table's two index arrays.
						if (index.isUnique()) {
							uniqueIndexes.add(index);
						} else {
							indexes.add(index);
						}
						return true;
					}
					return false;
				});
				return true;
			case "triggers":
				readChildren(reader, trigger -> {
					if ("Trigger".equalsIgnoreCase(trigger)) {
						triggers.add(readTableTrigger(reader, table));
						return true;
					}
					return false;
				});
				return true;
			case "privileges":
				readPrivileges(reader, table, privileges, columnPrivileges);
				return true;
			case "comments":
				readChildren(reader, comment -> {
					if ("Comment".equalsIgnoreCase(comment)) {
						Map<String, String> commentAttributes = getAttributes(reader);
						// Comments have no name of their own; a Comment without a column attribute
						// carries a null column name.
						Comment tableComment = (Comment) TransformObject.create(ItemType.COMMENT, table.getSchemaName(), null);
						tableComment.setTableName(table.getName());
						tableComment.setColumnName(commentAttributes.get("column"));
						tableComment.setContent(commentAttributes.get("content"));
						comments.add(tableComment);
					}
					return false;
				});
				return true;
			default:
				return false;
			}
		});
		// A table with no Columns element still gets an empty array, so its columns are not null
		// once it has been read.
		if (table.getColumns() == null) {
			table.setColumns(new Column[0]);
		}
		// The other arrays are set only when something was read; otherwise the table keeps what
		// those fields held when it was created.
		if (!uniqueKeys.isEmpty()) {
			table.setUniqueKey(uniqueKeys.toArray(new UniqueKey[uniqueKeys.size()]));
		}
		if (!foreignKeys.isEmpty()) {
			table.setForeignKeys(foreignKeys.toArray(new ForeignKey[foreignKeys.size()]));
		}
		if (!checks.isEmpty()) {
			table.setCheckConstraints(checks.toArray(new CheckConstraint[checks.size()]));
		}
		if (!uniqueIndexes.isEmpty()) {
			table.setUniqueIndicies(uniqueIndexes.toArray(new Index[uniqueIndexes.size()]));
		}
		if (!indexes.isEmpty()) {
			table.setNonUniqueIndicies(indexes.toArray(new Index[indexes.size()]));
		}
		if (!triggers.isEmpty()) {
			table.setTriggers(triggers.toArray(new Trigger[triggers.size()]));
		}
		if (!privileges.isEmpty()) {
			table.setPrivileges(privileges.toArray(new Privilege[privileges.size()]));
		}
		if (!columnPrivileges.isEmpty()) {
			table.setColumnPrivileges(columnPrivileges.toArray(new Privilege[columnPrivileges.size()]));
		}
		if (!comments.isEmpty()) {
			table.setComments(comments.toArray(new Comment[comments.size()]));
		}
		return table;
	}

	private Column readColumn(Map<String, String> attributes) {
		Column column = new Column();
		column.setColumnName(attributes.get("name"));
		column.setColumnTypeName(attributes.get("type"));
		// A missing or non-numeric type code counts as VARCHAR.
		column.setColumnType(toInt(attributes.get("typecode"), java.sql.Types.VARCHAR));
		column.setPrecision(toInt(attributes.get("precision"), 0));
		column.setScale(toInt(attributes.get("scale"), 0));
		column.setDefaultValue(attributes.get("default"));
		// Nullable unless the attribute reads false in any case: a missing attribute means
		// nullable, null="FALSE" means not.
		column.setNullable(!"false".equalsIgnoreCase(attributes.get("null")));
		// Seed and increment are read only for identity columns, each defaulting to 1 when missing
		// or not a number.
		if (Boolean.parseBoolean(attributes.get("identity"))) {
			column.setIdentity(true);
			column.setSeed(toLong(attributes.get("seed"), 1));
			column.setIncrement(toLong(attributes.get("increment"), 1));
		}
		column.setVirtual(Boolean.parseBoolean(attributes.get("virtual")));
		String encType = attributes.get("enctype");
		if (StringUtil.isNotEmpty(encType)) {
			// Only the first character of enctype is kept, and the cipher, crypto and hash fields
			// are read only when an encryption type is given.
			column.setEnc_type(encType.charAt(0));
			column.setEnc_cipher_name(attributes.get("encciphername"));
			column.setEnc_crypto_name(attributes.get("enccryptoname"));
			// The export writes the password encrypted with StringUtil.encrypt.
			String password = attributes.get("password");
			if (StringUtil.isNotEmpty(password)) {
				column.setPassword(StringUtil.decrypt(password));
			}
			column.setHash_cipher_name(attributes.get("hashciphername"));
			column.setHash_crypto_name(attributes.get("hashcryptoname"));
		}
		return column;
	}

	private PrimaryKey readPrimaryKey(final XMLStreamReader reader, Table table) {
		Map<String, String> attributes = getAttributes(reader);
		PrimaryKey primaryKey = (PrimaryKey) TransformObject.create(ItemType.PRIMARY, table.getSchemaName(),
				attributes.get("name"));
		primaryKey.setPrimaryKeyName(attributes.get("name"));
		primaryKey.setClustered(Boolean.parseBoolean(attributes.get("clustered")));
		primaryKey.setValid(toBoolean(attributes.get("valid")));
		// The key's columns are the Column children of its Columns child; positions count from 1,
		// with 0 for a name the table lacks.
		String[] columnNames = readColumnNames(reader, "Columns");
		primaryKey.setColumnNames(columnNames);
		primaryKey.setColumnIndicies(getColumnPositions(table, columnNames));
		primaryKey.setTable(table);
		return primaryKey;
	}

	private UniqueKey readUniqueKey(final XMLStreamReader reader, Table table) {
		Map<String, String> attributes = getAttributes(reader);
		UniqueKey uniqueKey = (UniqueKey) TransformObject.create(ItemType.UNIQUE, table.getSchemaName(),
				attributes.get("name"));
		uniqueKey.setTableName(table.getName());
		uniqueKey.setValid(toBoolean(attributes.get("valid")));
		String[] columnNames = readColumnNames(reader, "Columns");
		uniqueKey.setColumnNames(columnNames);
		uniqueKey.setColumnIndices(getColumnPositions(table, columnNames));
		return uniqueKey;
	}

	private ForeignKey readForeignKey(final XMLStreamReader reader, Table table) {
		Map<String, String> attributes = getAttributes(reader);
		final ForeignKey foreignKey = (ForeignKey) TransformObject.create(ItemType.FOREIGN, table.getSchemaName(),
				attributes.get("name"));
		foreignKey.setFkName(attributes.get("name"));
		// The referencing side is always the table being read; only the referenced side comes from
		// attributes.
		foreignKey.setFkSchemaName(table.getSchemaName());
		foreignKey.setFkTableName(table.getName());
		foreignKey.setPkTableName(attributes.get("referencetable"));
		foreignKey.setPkSchemaName(attributes.get("referenceschema"));
		foreignKey.setValid(toBoolean(attributes.get("valid")));
		final List<String> fkColumns = new ArrayList<String>();
		final List<String> pkColumns = new ArrayList<String>();
		// Column names go to one of two lists by their wrapper; each wrapper is read to its end,
		// so true, and any other child is skipped.
		readChildren(reader, child -> {
			final List<String> names;
			if ("ForeignKeyColumns".equalsIgnoreCase(child)) {
				names = fkColumns;
			} else if ("ReferenceColumns".equalsIgnoreCase(child)) {
				names = pkColumns;
			} else {
				return false;
			}
			readChildren(reader, column -> {
				if ("Column".equalsIgnoreCase(column)) {
					names.add(getAttributes(reader).get("name"));
				}
				return false;
			});
			return true;
		});
		String[] fkColumnNames = fkColumns.toArray(new String[fkColumns.size()]);
		foreignKey.setFkColumnNames(fkColumnNames);
		// Only this table's columns are known here, so only the foreign key columns get positions;
		// the referenced columns keep their names alone.
		foreignKey.setFkColumnIndicies(getColumnPositions(table, fkColumnNames));
		foreignKey.setPkColumnNames(pkColumns.toArray(new String[pkColumns.size()]));
		return foreignKey;
	}

	private Index readIndex(final XMLStreamReader reader, Table table) {
		Map<String, String> attributes = getAttributes(reader);
		final Index index = (Index) TransformObject.create(ItemType.INDEX, table.getSchemaName(), attributes.get("name"));
		index.setIndexName(attributes.get("name"));
		index.setTableName(table.getName());
		index.setClustered(Boolean.parseBoolean(attributes.get("clustered")));
		String type = attributes.get("type");
		// Only the first matching type is set, so by type an index is at most one of unique,
		// bitmap, bitmap join, spatial, array or function-based; a missing or other type sets
		// none.
		if ("UNIQUE".equalsIgnoreCase(type)) {
			index.setUnique(true);
		} else if ("BITMAP".equalsIgnoreCase(type)) {
			index.setBitmap(true);
		} else if ("BITMAP JOIN".equalsIgnoreCase(type)) {
			index.setBitmapJoin(true);
		} else if ("SPATIAL".equalsIgnoreCase(type)) {
			index.setSpatial(true);
		} else if ("ARRAY".equalsIgnoreCase(type)) {
			index.setArray(true);
		} else if ("FBI".equalsIgnoreCase(type)) {
			index.setFbi(true);
		}
		if (attributes.get("bitmapjoinexp") != null) {
			index.setBitmapJoinExp(attributes.get("bitmapjoinexp"));
		}
		// A unique function-based index is written as UNIQUE with its expression.
		if (attributes.get("fbiexp") != null) {
			// This sets fbi whatever the type, so a UNIQUE index with an fbiexp is both unique and
			// function-based.
			index.setFbi(true);
			index.setExpression(attributes.get("fbiexp"));
		}
		final List<Column> indexColumns = new ArrayList<Column>();
		readChildren(reader, child -> {
			if (!"Columns".equalsIgnoreCase(child)) {
				return false;
			}
			readChildren(reader, column -> {
				if ("Column".equalsIgnoreCase(column)) {
					Map<String, String> columnAttributes = getAttributes(reader);
					Column indexColumn = new Column();
					indexColumn.setColumnName(columnAttributes.get("name"));
					// The export writes "asc" for a descending column and "desc" for an ascending
					// one, so the value is read the same way round.
					indexColumn.setDesc("asc".equalsIgnoreCase(columnAttributes.get("order")));
					indexColumns.add(indexColumn);
				}
				return false;
			});
			return true;
		});
		// Columns and positions are set only when the index lists columns; positions are looked up
		// from the names the index gives for its columns and count from 1.
		if (!indexColumns.isEmpty()) {
			index.setIndexColumns(indexColumns.toArray(new Column[indexColumns.size()]));
			index.setColumnIndicies(getColumnPositions(table, index.getColumnNames()));
		}
		return index;
	}

	private Trigger readTableTrigger(final XMLStreamReader reader, Table table) {
		Map<String, String> attributes = getAttributes(reader);
		final Trigger trigger = (Trigger) TransformObject.create(ItemType.TRIGGER, table.getSchemaName(),
				attributes.get("name"));
		trigger.setTableName(table.getName());
		trigger.setTableOwner(table.getSchemaName());
		// A type of statment, in any case, gives 'S'; any other or missing type gives 'R'.
		// Likewise only after gives 'A' and everything else 'B'.
		trigger.setRsType("statment".equalsIgnoreCase(attributes.get("type")) ? 'S' : 'R');
		trigger.setEType("after".equalsIgnoreCase(attributes.get("when")) ? 'A' : 'B');
		String eventType = attributes.get("eventtype");
		if (eventType != null) {
			// The events are a comma-separated list, each trimmed: "INSERT, update" sets insert
			// and update, and unknown names are ignored.
			for (String event : eventType.split(",")) {
				if ("insert".equalsIgnoreCase(event.trim())) {
					trigger.setForIns(true);
				} else if ("delete".equalsIgnoreCase(event.trim())) {
					trigger.setForDel(true);
				} else if ("update".equalsIgnoreCase(event.trim())) {
					trigger.setForUpd(true);
				}
			}
		}
		trigger.setAliasNew(attributes.get("aliasnew"));
		trigger.setAliasOld(attributes.get("aliasold"));
		// Enabled unless valid reads false; a missing attribute means enabled.
		trigger.setEnabled(!"false".equalsIgnoreCase(attributes.get("valid")));
		readChildren(reader, child -> {
			if ("definition".equalsIgnoreCase(child)) {
				trigger.setDefinition(reader.getElementText());
				return true;
			}
			if ("Columns".equalsIgnoreCase(child)) {
				// Here the Column elements sit directly inside Columns, so no wrapper name is
				// passed.
				String[] columnNames = readColumnNames(reader, null);
				// A column trigger; its positions count from 0, as the export writes them.
				int[] positions = getColumnPositions(table, columnNames);
				// For example, the table's second column, found at 2, becomes 1; a name the table
				// lacks, found at 0, becomes -1.
				for (int i = 0; i < positions.length; i++) {
					positions[i]--;
				}
				trigger.setUType('C');
				trigger.setColumnNames(columnNames);
				trigger.setColumnIndicies(positions);
				return true;
			}
			return false;
		});
		return trigger;
	}

	private Table readView(final XMLStreamReader reader, Map<String, String> attributes) {
		final Table view = (Table) TransformObject.create(ItemType.VIEW, attributes.get("schema"), attributes.get("name"));
		final List<Privilege> privileges = new ArrayList<Privilege>();
		final List<Privilege> columnPrivileges = new ArrayList<Privilege>();
		// A view keeps only its definition and grants; its other children are skipped.
		readChildren(reader, child -> {
			if ("definition".equalsIgnoreCase(child)) {
				view.setDefinition(reader.getElementText());
				return true;
			}
			if ("Privileges".equalsIgnoreCase(child)) {
				readPrivileges(reader, view, privileges, columnPrivileges);
				return true;
			}
			return false;
		});
		if (!privileges.isEmpty()) {
			view.setPrivileges(privileges.toArray(new Privilege[privileges.size()]));
		}
		if (!columnPrivileges.isEmpty()) {
			view.setColumnPrivileges(columnPrivileges.toArray(new Privilege[columnPrivileges.size()]));
		}
		return view;
	}

	private Sequence readSequence(final XMLStreamReader reader, Map<String, String> attributes) {
		final Sequence sequence = (Sequence) TransformObject.create(ItemType.SEQUENCE, attributes.get("schema"),
				attributes.get("name"));
		// The numeric settings are kept as the strings the file gives, not parsed.
		sequence.setIncrement(attributes.get("increment"));
		sequence.setMinValue(attributes.get("min"));
		sequence.setMaxValue(attributes.get("max"));
		sequence.setCurValue(attributes.get("current"));
		sequence.setStart(attributes.get("start"));
		sequence.setCycle(Boolean.parseBoolean(attributes.get("iscycle")));
		sequence.setOrder(Boolean.parseBoolean(attributes.get("isorder")));
		sequence.setCache(Boolean.parseBoolean(attributes.get("iscache")));
		sequence.setCacheExp(attributes.get("cacheexp"));
		final List<Privilege> privileges = new ArrayList<Privilege>();
		readChildren(reader, child -> {
			if ("Privileges".equalsIgnoreCase(child)) {
				// With no table and no column list, every grant on a sequence goes into the one
				// list.
				readPrivileges(reader, null, privileges, null);
				return true;
			}
			return false;
		});
		if (!privileges.isEmpty()) {
			sequence.setPrivileges(privileges.toArray(new Privilege[privileges.size()]));
		}
		return sequence;
	}

	private Procedure readProcedure(final XMLStreamReader reader, int type, Map<String, String> attributes) {
		final Procedure procedure = (Procedure) TransformObject.create(type, attributes.get("schema"), attributes.get("name"));
		procedure.setExternal(Boolean.parseBoolean(attributes.get("isexternal")));
		final List<Parameter> parameters = new ArrayList<Parameter>();
		final List<Privilege> privileges = new ArrayList<Privilege>();
		// A one-element array lets the lambda hand the return parameter out, since a lambda may
		// only use effectively final locals.
		final Parameter[] returnParameter = new Parameter[1];
		readChildren(reader, child -> {
			// Lower-cased with a fixed locale before the switch, which compares exactly.
			switch (child.toLowerCase(Locale.ENGLISH)) {
			case "definition":
				procedure.setDefinition(reader.getElementText());
				return true;
			// Procedures name the library type LibaryType, functions Type.
			case "libarytype":
			case "type": {
				String libraryType = reader.getElementText();
				// JAVA and DNET, in any case, choose their types; any other text, empty included,
				// counts as a shared library.
				if ("JAVA".equalsIgnoreCase(libraryType)) {
					procedure.setExternalType(Procedure.EXTERNAL_TYPE_JAVA);
				} else if ("DNET".equalsIgnoreCase(libraryType)) {
					procedure.setExternalType(Procedure.EXTERNAL_TYPE_DNET);
				} else {
					procedure.setExternalType(Procedure.EXTERNAL_TYPE_SHLIB);
				}
				return true;
			}
			case "libarypath":
				procedure.setLocation(reader.getElementText());
				return true;
			case "parameters":
				readChildren(reader, parameter -> {
					if ("Parameter".equalsIgnoreCase(parameter)) {
						// Each Parameter is read from its attributes and then skipped, hence
						// false.
						parameters.add(readParameter(getAttributes(reader)));
					}
					return false;
				});
				return true;
			case "return": {
				Parameter parameter = readParameter(getAttributes(reader));
				// Return uses parameter type 4, beside 1 to 3 from readParameter; false skips the
				// Return element, whose attributes are already read.
				parameter.setParaType(4);
				returnParameter[0] = parameter;
				return false;
			}
			case "privileges":
				readPrivileges(reader, null, privileges, null);
				return true;
			default:
				return false;
			}
		});
		// The return value comes last, after the parameters.
		if (returnParameter[0] != null) {
			// Parameters a and b with a return r give a, b, r.
			parameters.add(returnParameter[0]);
		}
		// With no parameters and no return, the procedure's parameters are left unset.
		if (!parameters.isEmpty()) {
			procedure.setParams(parameters.toArray(new Parameter[parameters.size()]));
		}
		if (!privileges.isEmpty()) {
			procedure.setPrivileges(privileges.toArray(new Privilege[privileges.size()]));
		}
		return procedure;
	}

	private Parameter readParameter(Map<String, String> attributes) {
		Parameter parameter = new Parameter();
		parameter.setParaName(attributes.get("name"));
		parameter.setDataType(attributes.get("datatype"));
		parameter.setPrecision(toInt(attributes.get("precision"), 0));
		String type = attributes.get("type");
		// A missing or other type leaves the parameter type unset; IN OUT only matches with its
		// single space.
		if ("IN".equalsIgnoreCase(type)) {
			parameter.setParaType(1);
		} else if ("OUT".equalsIgnoreCase(type)) {
			parameter.setParaType(2);
		} else if ("IN OUT".equalsIgnoreCase(type)) {
			parameter.setParaType(3);
		}
		return parameter;
	}

	/**
	 * Grants on a column carry its name; the others are on the object itself. With no list for
	 * column grants, those are kept with the others.
	 */
	private void readPrivileges(final XMLStreamReader reader, final Table table, final List<Privilege> privileges,
			final List<Privilege> columnPrivileges) {
		// Each Privilege is read from its attributes and skipped, hence false; other children are
		// skipped too.
		readChildren(reader, child -> {
			if (!"Privilege".equalsIgnoreCase(child)) {
				return false;
			}
			Map<String, String> attributes = getAttributes(reader);
			Privilege privilege = (Privilege) TransformObject.create(ItemType.PRIVILEGE, null, null);
			privilege.setPrivName(attributes.get("name"));
			privilege.setUrName(attributes.get("userorrolename"));
			privilege.setGrantable(Boolean.parseBoolean(attributes.get("withgrant")));
			String columnName = attributes.get("columnname");
			// A grant naming a column but read with no column list goes to privileges, without its
			// column name.
			if (columnName != null && columnPrivileges != null) {
				// For a column third in the table the index comes out as 3 - 1 = 2; a name the
				// table lacks gives -1.
				privilege.setColumnName(columnName);
				// Column grants count their column from 0, as the export writes them.
				privilege.setColumnIndex(getColumnPositions(table, new String[] { columnName })[0] - 1);
				columnPrivileges.add(privilege);
			} else {
				privileges.add(privilege);
			}
			return false;
		});
	}

	/**
	 * The names of the Column children of the element the reader is on, or of its child named
	 * wrapper when one is given.
	 */
	private String[] readColumnNames(final XMLStreamReader reader, final String wrapper) {
		final List<String> names = new ArrayList<String>();
		// Every Column child is read by its name attribute and skipped.
		ChildReader columnReader = column -> {
			if ("Column".equalsIgnoreCase(column)) {
				names.add(getAttributes(reader).get("name"));
			}
			return false;
		};
		// Without a wrapper the reader must already be on the element holding the Column elements;
		// with one, only the child of that name is read and its siblings are skipped.
		if (wrapper == null) {
			readChildren(reader, columnReader);
		} else {
			readChildren(reader, child -> {
				if (wrapper.equalsIgnoreCase(child)) {
					readChildren(reader, columnReader);
					return true;
				}
				return false;
			});
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Positions of the named columns in the table, counted from 1 as the keys and indexes keep
	 * them; 0 for a name the table does not have.
	 */
	static int[] getColumnPositions(Table table, String[] columnNames) {
		// Entries start at 0, so a name left unmatched, or every name when the table or its
		// columns are null, stays 0.
		int[] positions = new int[columnNames.length];
		Column[] columns = table == null ? null : table.getColumns();
		for (int i = 0; i < columnNames.length; i++) {
			if (columns == null) {
				continue;
			}
			for (int j = 0; j < columns.length; j++) {
				// Names match exactly, case included, unlike element names, and the first match
				// wins. For columns ID, NAME and names NAME, X the result is 2, 0.
				if (columns[j].getColumnName().equals(columnNames[i])) {
					positions[i] = j + 1;
					break;
				}
			}
		}
		return positions;
	}

	/**
	 * Reads what a child element holds; returns whether it read the child to its end. A child it
	 * leaves is skipped whole.
	 */
	private interface ChildReader {
		/**
		 * An implementation returning true must have moved the reader to the child's end element;
		 * one returning false may have read at most the start element's attributes.
		 */
		boolean read(String childName);
	}

	/**
	 * Hands every child element of the element the reader is on to childReader, and returns with
	 * the reader on that element's end.
	 */
	private void readChildren(XMLStreamReader reader, ChildReader childReader) {
		// The reader must start on the parent's start element. Each child is consumed whole, by
		// childReader or by skipElement, so the next end element at this level is the parent's own
		// and the loop returns there. Text, comments and other events are passed over, and it also
		// returns when the stream ends.
		while (reader.hasNext()) {
			int eventType = reader.next();
			if (eventType == XMLStreamConstants.START_ELEMENT) {
				// The local name is passed with its case as written; the child readers compare it
				// ignoring case or after lower-casing it.
				if (!childReader.read(reader.getLocalName())) {
					skipElement(reader);
				}
			} else if (eventType == XMLStreamConstants.END_ELEMENT) {
				return;
			}
		}
	}

	/**
	 * Moves the reader from the start of an element to its end, over everything it holds.
	 */
	private void skipElement(XMLStreamReader reader) {
		// Depth starts at 1 for the element being left. For <a><b/></a> entered at a, b's start
		// gives 2, b's end 1 and a's end 0, and the loop stops on a's end.
		int depth = 1;
		while (depth > 0 && reader.hasNext()) {
			int eventType = reader.next();
			if (eventType == XMLStreamConstants.START_ELEMENT) {
				depth++;
			} else if (eventType == XMLStreamConstants.END_ELEMENT) {
				depth--;
			}
		}
	}

	/**
	 * The attributes of the start element the reader is on, by lower-case name.
	 */
	private static Map<String, String> getAttributes(XMLStreamReader reader) {
		Map<String, String> attributes = new HashMap<String, String>();
		for (int i = 0; i < reader.getAttributeCount(); i++) {
			// Keys are lower-cased, so lookups such as objschemaname match ObjSchemaName in the
			// file; of two names that differ only in case, the later value is kept.
			attributes.put(reader.getAttributeLocalName(i).toLowerCase(Locale.ENGLISH), reader.getAttributeValue(i));
		}
		return attributes;
	}

	private static int toInt(String value, int defaultValue) {
		try {
			// The value is trimmed before parsing: " 12 " gives 12, while "abc" or a number out of
			// int range gives the default.
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static long toLong(String value, long defaultValue) {
		try {
			// Same as toInt for long values: trimmed, with the default for null or unparseable
			// text.
			return value == null ? defaultValue : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Null for a missing value, which keeps the valid state unknown.
	 */
	private static Boolean toBoolean(String value) {
		// Boolean.valueOf gives true only for true in any case; any other text, such as yes, gives
		// false.
		return value == null ? null : Boolean.valueOf(value);
	}
}
