/*
 * Moves data from XML files into a DM7 database through the transformer framework. It reports XML
 * as the source type and DM7 as the destination, supplies DM7 dialects and a DM7 destination
 * service but no source service, and names its own configuration, metadata, dialect adapter,
 * executor and wizard. createObjectItems turns the schema items and strategies held in the
 * metadata into transform items, one per directory, context or schema object found in the first
 * source file, and then sorts them. When asked to fill objects alone, fillTransformObject copies
 * details from that same file's parsed objects onto the caller's objects, matched by name;
 * otherwise the parent fills them. Copy-data tasks and restore dispatching use XML-specific
 * classes, and destroy closes the first source file's stream reader after the parent's teardown.
 */
package com.norrolix.dts.plugin.xml.dm7.transformer;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.ITask;
import com.norrolix.common.xml.XMLStreamReader;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerExecutor;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;
import com.norrolix.dts.plugin.xml.dm7.config.TransformerConfiguration;
import com.norrolix.dts.plugin.xml.dm7.dialect.XMLDmDialectAdapter;
import com.norrolix.dts.plugin.xml.dm7.task.CopyDataTask;
import com.norrolix.dts.plugin.xml.dm7.task.XMLTaskDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class Transformer extends ToDmTransformer {

	/**
	 * Fully qualified class name handed out as a string by getWizard, so a wrong value here only
	 * shows up when something tries to use it as a class.
	 */
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.xml.dm7.gui.wizard.TransformWizard";

	/**
	 * The source side uses the same DM7 dialect class as the destination, though each side gets
	 * its own instance.
	 */
	private Dialect sourceDialect = new Dm7Dialect();

	private Dialect destDialect = new Dm7Dialect();

	/**
	 * Used for the destination only; getSourceService returns null, so nothing on the source side
	 * may expect a database service.
	 */
	private IDbService destService = new Dm7DbService();

	@Override
	public int getId() {
		return PluginId.XML_DM7;
	}

	@Override
	public String getWizard() {
		return WIZARD_CLASS;
	}

	@Override
	protected IConfiguration createConfiguration() {
		return new TransformerConfiguration();
	}

	@Override
	public Category getCategory() {
		return FILE_TO_DM;
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		return new XMLDmDialectAdapter(this);
	}

	@Override
	protected TransformerMetaData createMetaData() {

		return new DmTransformerMetaData(this);
	}

	@Override
	public IDbService getSourceService() {
		// No source database exists here, because data comes from the parsed file, so callers of
		// this method must accept null.
		return null;
	}

	@Override
	public IDbService getDestService() {
		return this.destService;
	}

	@Override
	public Dialect getSourceDialect() {
		return this.sourceDialect;
	}

	@Override
	public Dialect getDestDialect() {
		return this.destDialect;
	}

	@Override
	public TransformerExecutor createExecutor() {
		return new XMLTransformerExecutor();
	}

	@Override
	public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
		// Only copy-data work gets the XML-specific task bound to this transformer; every other
		// task type is built by the parent.
		if (taskType == TaskType.COPY_DATA) {
			return new CopyDataTask(this, transformItem);
		}

		return super.createTask(transformItem, taskType);
	}

	@Override
	public void destroy() {
		// Taken before the parent teardown, which drops the metadata.
		TransformerMetaData metaData = (TransformerMetaData) getMetaData();
		super.destroy();

		// A pluginer left before its file was chosen has no source files. Only the first file's
		// reader is closed here.
		TransformFile dataFile = metaData.getSourceFiles() == null ? null : metaData.getSourceFiles()[0];
		if (dataFile != null) {
			// The document stored on the file is cast to the stream reader, so this step assumes
			// the first file was opened as an XML stream.
			XMLStreamReader xmlStreamReader = (XMLStreamReader) dataFile.getDocument();
			if (xmlStreamReader != null) {
				xmlStreamReader.close();
			}
		}
	}

	@Override
	public int getSourceType() {
		return DataSourceType.XML;
	}

	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}

	@Override
	public List<BaseItem> createObjectItems(String id, Function func) {
		// The id and func arguments play no part in the result; the items come entirely from the
		// metadata's strategies and schema items and from the first source file.
		TransformerMetaData metaData = (TransformerMetaData) this.getMetaData();
		TransformItem[] schemaItems = metaData.getTransformItems();

		List<BaseItem> objectItems = new ArrayList<BaseItem>();
		TransformItem objItem = null;

		// 目录或上下文
		XMLTransformFile dataFile = (XMLTransformFile) metaData.getSourceFiles()[0];
		// Directories and contexts are not tied to a schema, so their items carry no source or
		// destination schema and never request schema creation.
		if (metaData.getTransformDBStrategies().contains(Strategy.TRANSFORM_DIRECTORIES)) {
			for (Directory direcotry : dataFile.getDirectories()) {
				objItem = new TransformItem();
				objItem.setSourceDirectory(direcotry);
				objItem.setCreateSchema(false);
				objectItems.add(objItem);
			}
		}

		if (metaData.getTransformDBStrategies().contains(Strategy.TRANSFORM_CONTEXTES)) {
			for (Context context : dataFile.getContexts()) {
				objItem = new TransformItem();
				objItem.setSourceContext(context);
				objItem.setCreateSchema(false);
				objectItems.add(objItem);
			}
		}

		// Schema
		for (TransformItem schemaItem : schemaItems) {
			String srcSchema = schemaItem.getSourceSchema();
			String destSchema = schemaItem.getDestSchema();
			// Worked out once per schema item and copied onto each object item from that schema,
			// so every object of one schema agrees on whether the schema must be created.
			boolean createSchema = this.needCreateSchema(schemaItem);

			// The order in which this set is walked decides the order items are appended, but
			// sort2 below reorders the whole list afterwards.
			Set<Strategy> schObjectStrategys = schemaItem.getStrategyConfig(ObjectStrategyConfigs.schObjectStrategys);

			for (Strategy optStg : schObjectStrategys) {
				switch (optStg) {
				case TRANSFORM_TABLES:
					for (Table tab : dataFile.getTables(srcSchema)) {
						objItem = new TransformItem();
						objItem.setSourceSchema(srcSchema);
						objItem.setSourceTable(tab);
						objItem.setDestSchema(destSchema);
						objItem.setCreateSchema(createSchema);
						objectItems.add(objItem);
					}
					break;

				case TRANSFORM_VIEWS:
					for (Table view : dataFile.getViews(srcSchema)) {
						objItem = new TransformItem();
						objItem.setSourceSchema(srcSchema);
						objItem.setSourceTable(view);
						objItem.setDestSchema(destSchema);
						objItem.setCreateSchema(createSchema);
						objectItems.add(objItem);
					}
					break;

				case TRANSFORM_SEQUENCES:
					for (Sequence sequence : dataFile.getSequences(srcSchema)) {
						objItem = new TransformItem();
						objItem.setSourceSchema(srcSchema);
						objItem.setSourceSequence(sequence);
						objItem.setDestSchema(destSchema);
						objItem.setCreateSchema(createSchema);
						objectItems.add(objItem);
					}
					break;

				case TRANSFORM_PROCEDURE_FUNCTIONS:
					Procedure[] procs = dataFile.getProcedures(srcSchema);
					Procedure[] funcs = dataFile.getFunctions(srcSchema);
					// Procedures and functions share one strategy and one item kind. For example,
					// 3 procedures and 2 functions give a 5-slot array with the procedures at
					// indexes 0 to 2 and the functions at 3 and 4.
					Procedure[] pf = new Procedure[procs.length + funcs.length];
					System.arraycopy(procs, 0, pf, 0, procs.length);
					System.arraycopy(funcs, 0, pf, procs.length, funcs.length);

					for (Procedure proc : pf) {
						objItem = new TransformItem();
						objItem.setSourceSchema(srcSchema);
						objItem.setSourceProc(proc);
						objItem.setDestSchema(destSchema);
						objItem.setCreateSchema(createSchema);
						objectItems.add(objItem);
					}
					break;

				case TRANSFORM_PACKAGES:
					for (DMPackage pkg : dataFile.getPackages(srcSchema)) {
						objItem = new TransformItem();
						objItem.setSourceSchema(srcSchema);
						objItem.setSourcePackage(pkg);
						objItem.setDestSchema(destSchema);
						objItem.setCreateSchema(createSchema);
						objectItems.add(objItem);
					}
					break;

				case TRANSFORM_CLASSES:
					for (DMClass cls : dataFile.getClasses(srcSchema)) {
						objItem = new TransformItem();
						objItem.setSourceSchema(srcSchema);
						objItem.setSourceClass(cls);
						objItem.setDestSchema(destSchema);
						objItem.setCreateSchema(createSchema);
						objectItems.add(objItem);
					}
					break;

				case TRANSFORM_SYNONYM:
					for (Synonym synonym : dataFile.getSynonyms(srcSchema)) {
						objItem = new TransformItem();
						objItem.setSourceSchema(srcSchema);
						objItem.setSourceSynonym(synonym);
						objItem.setDestSchema(destSchema);
						objItem.setCreateSchema(createSchema);
						objectItems.add(objItem);
					}
					break;

				case TRANSFORM_TYPES:
					for (DMType type : dataFile.getTypes(srcSchema)) {
						objItem = new TransformItem();
						objItem.setSourceSchema(srcSchema);
						objItem.setSourceType(type);
						objItem.setDestSchema(destSchema);
						objItem.setCreateSchema(createSchema);
						objectItems.add(objItem);
					}
					break;

				// Any other strategy in the schema set adds no items here.
				default:
					break;
				}
			}
		}
		// The final order comes from the parent's sort, not from the order of the loops above.
		this.sort2(objectItems);

		return objectItems;
	}

	// 设定默认的转换策略
	@Override
	public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
		List<StrategyConfig> strategies = new ArrayList<StrategyConfig>();

		// When the destination table already exists, only row inserts with identity insert are
		// enabled, so no DDL such as create, keys or indexes is issued against it.
		if (destTableExist) {
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption,
					Strategy.INSERT_ROW));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
		} else {
			// 创建目标表及其主键
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.pk, true));
			// 将源数据复制到目标数据库
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption,
					Strategy.INSERT_ROW));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
			// 创建表的外键、检查约束、唯一约束
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.fk, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.ck, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.uk, true));

			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.index, true));

			// Both flags are on by default so that foreign keys and column types keep their schema
			// qualification.
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.fkKeepSchema, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.keepColumnSchema, true));
		}
		return strategies;
	}

	@Override
	public void fillTransformObject(int objectType, List<TransformObject> objects, List<Set<DbFillStrategy>> strategys,
			IDbService dbService, Session session, boolean alone) {

		// Only the alone case reads from the XML file; in any other case the parent's filling
		// logic is used unchanged.
		if (!alone) {
			super.fillTransformObject(objectType, objects, strategys, dbService, session, alone);
		} else {
			// Always the first source file, the same one createObjectItems reads its objects from.
			XMLTransformFile dataFile = (XMLTransformFile) ((TransformerMetaData) getMetaData()).getSourceFiles()[0];

			switch (objectType) {
			case ItemType.TABLE:
				Table[] tables = dataFile.getTables();
				// A null or empty array in the file leaves every passed object as it was, and the
				// same holds for each object with no match.
				if (tables != null && tables.length != 0) {
					// Each caller object is checked against every table in the file, and the first
					// match on schema and name wins because of the break. The comparison is exact
					// and case-sensitive.
					for (Object object : objects) {
						Table sourceTb = (Table) object;
						for (Table tb : tables) {
							if (sourceTb.getSchemaName().equals(tb.getSchemaName())
									&& sourceTb.getName().equals(tb.getName())) {
								// The file's column, constraint, index, partition, trigger and
								// privilege values are set onto the caller's table, which keeps
								// its own identity.
								sourceTb.setColumns(tb.getColumns());
								sourceTb.setCheckClause(tb.getCheckClause());
								sourceTb.setCheckConstraints(tb.getCheckConstraints());
								sourceTb.setColumnPrivileges(tb.getColumnPrivileges());
								sourceTb.setComments(tb.getComments());
								sourceTb.setCompressOption(tb.getCompressOption());
								sourceTb.setForeignKeys(tb.getForeignKeys());
								sourceTb.setNonUniqueIndicies(tb.getNonUniqueIndicies());
								sourceTb.setPartition(tb.getPartition());
								sourceTb.setPart(tb.getPart());
								sourceTb.setPrimaryKey(tb.getPrimaryKey());
								sourceTb.setPrivileges(tb.getPrivileges());
								sourceTb.setTriggers(tb.getTriggers());
								sourceTb.setUniqueIndicies(tb.getUniqueIndicies());
								sourceTb.setUniqueKey(tb.getUniqueKey());
								break;
							}
						}
					}
				}

				break;

			case ItemType.VIEW:
				Table[] views = dataFile.getViews();
				if (views != null && views.length != 0) {
					for (Object object : objects) {
						Table sourceView = (Table) object;

						for (Table view : views) {
							if (sourceView.getSchemaName().equals(view.getSchemaName())
									&& sourceView.getName().equals(view.getName())) {
								// Views take only their definition text from the file.
								sourceView.setDefinition(view.getDefinition());
								break;
							}
						}
					}
				}

				break;

			case ItemType.SEQUENCE:
				Sequence[] sequences = dataFile.getSequences();
				if (sequences != null && sequences.length != 0) {
					for (Object object : objects) {
						Sequence sourceSequence = (Sequence) object;

						for (Sequence sequence : sequences) {
							if (sequence.getSchemaName().equals(sourceSequence.getSchemaName())
									&& sequence.getName().equals(sourceSequence.getName())) {
								sourceSequence.setCurValue(sequence.getCurValue());
								sourceSequence.setStart(sequence.getStart());
								sourceSequence.setIncrement(sequence.getIncrement());
								sourceSequence.setMaxValue(sequence.getMaxValue());
								sourceSequence.setMinValue(sequence.getMinValue());
								sourceSequence.setCycle(sequence.isCycle());
								sourceSequence.setOrder(sequence.isOrder());
								sourceSequence.setCache(sequence.isCache());
								sourceSequence.setCacheExp(sequence.getCacheExp());
								break;
							}
						}
					}
				}

				break;

			case ItemType.PROCEDURE:
			case ItemType.FUNCTION:
				Procedure[] pfs;
				// Procedures and functions share this branch, and objectType decides which array
				// from the file is searched.
				if (objectType == ItemType.PROCEDURE) {
					pfs = dataFile.getProcedures();
				} else {
					pfs = dataFile.getFunctions();
				}

				if (pfs != null && pfs.length != 0) {
					for (Object object : objects) {
						Procedure sourceProcedure = (Procedure) object;

						for (Procedure p : pfs) {
							if (sourceProcedure.getSchemaName().equals(p.getSchemaName())
									&& sourceProcedure.getName().equals(p.getName())) {
								sourceProcedure.setDefinition(p.getDefinition());
								sourceProcedure.setDefinitionAutoGenerated(p.isDefinitionAutoGenerated());
								sourceProcedure.setEncrypt(p.isEncrypt());
								sourceProcedure.setExternal(p.isExternal());
								sourceProcedure.setExternalType(p.getExternalType());
								sourceProcedure.setFunName(p.getFunName());
								sourceProcedure.setLocation(p.getLocation());
								sourceProcedure.setParams(p.getParams());
								sourceProcedure.setPrivileges(p.getPrivileges());
								sourceProcedure.setSqlName(p.getSqlName());
								sourceProcedure = p;
								break;
							}
						}
					}
				}
				break;

			case ItemType.PACKAGE:
				DMPackage[] pkgs = dataFile.getPackages();
				if (pkgs != null && pkgs.length != 0) {
					for (Object object : objects) {
						DMPackage sourcePkg = (DMPackage) object;

						for (DMPackage pkg : pkgs) {
							if (sourcePkg.getSchemaName().equals(pkg.getSchemaName())
									&& sourcePkg.getName().equals(pkg.getName())) {
								sourcePkg.setDefinition(pkg.getDefinition());
								sourcePkg.setDefinitionAutoGenerated(pkg.isDefinitionAutoGenerated());
								sourcePkg.setEncrypt(pkg.isEncrypt());
								sourcePkg.setEncryptBody(pkg.isEncryptBody());
								sourcePkg.setPackageBodyDefinition(pkg.getPackageBodyDefinition());
								sourcePkg.setPackageBodyDefinitionAutoGenerated(pkg.isPackageBodyDefinitionAutoGenerated());
								sourcePkg.setPrivileges(pkg.getPrivileges());
								break;
							}
						}
					}
				}
				break;

			case ItemType.SYNONYM_PRIVATE:
			case ItemType.SYNONYM_PUBLIC:
				Synonym[] synonyms = dataFile.getSynonyms();
				if (synonyms != null && synonyms.length != 0) {
					for (Object object : objects) {
						Synonym sourceSynonym = (Synonym) object;
						for (Synonym synonym : synonyms) {
							// Which test applies depends on the caller synonym's own type, not on
							// objectType. Private synonyms must match both schema and name, while
							// public ones match on name alone, so the first file synonym with that
							// name wins whatever its schema.
							if ((sourceSynonym.getType() == ItemType.SYNONYM_PRIVATE
									&& synonym.getSchemaName().equals(sourceSynonym.getSchemaName())
									&& synonym.getName().equals(sourceSynonym.getName()))
									|| (sourceSynonym.getType() == ItemType.SYNONYM_PUBLIC
											&& synonym.getName().equals(sourceSynonym.getName()))) {

								// Only the target object's schema, name and catalog are copied
								// onto the caller's synonym.
								sourceSynonym.setObjectSchemaName(synonym.getObjectSchemaName());
								sourceSynonym.setObjectName(synonym.getObjectName());
								sourceSynonym.setObjectCatalogName(synonym.getObjectCatalogName());
								break;
							}
						}
					}
				}
				break;

			case ItemType.CLASS:
				DMClass[] clses = dataFile.getClasses();
				if (clses != null && clses.length != 0) {
					for (Object object : objects) {
						DMClass sourceCls = (DMClass) object;

						for (DMClass cls : clses) {
							if (sourceCls.getSchemaName().equals(cls.getSchemaName())
									&& sourceCls.getName().equals(cls.getName())) {
								// Class fields are copied in the same way as for types below:
								// specification and body definitions, encryption flags,
								// inheritance and parent data, and privileges.
								sourceCls.setClassBodyDefinition(cls.getClassBodyDefinition());
								sourceCls.setClassBodyDefinitionAutoGenerated(cls.isClassBodyDefinitionAutoGenerated());
								sourceCls.setDefinition(cls.getDefinition());
								sourceCls.setDefinitionAutoGenerated(cls.isDefinitionAutoGenerated());
								sourceCls.setEncrypt(cls.isEncrypt());
								sourceCls.setEncryptBody(cls.isEncryptBody());
								sourceCls.setNotFinal(cls.isNotFinal());
								sourceCls.setNotInstantiable(cls.isNotInstantiable());
								sourceCls.setParentName(cls.getParentName());
								sourceCls.setParentSchemaName(cls.getParentSchemaName());
								sourceCls.setPrivileges(cls.getPrivileges());
								sourceCls.setUnderParent(cls.isUnderParent());
								break;
							}
						}
					}
				}
				break;

			case ItemType.TYPE:
				DMType[] types = dataFile.getTypes();
				if (types != null && types.length != 0) {
					for (Object object : objects) {
						DMType sourceType = (DMType) object;

						for (DMType type : types) {
							if (sourceType.getSchemaName().equals(type.getSchemaName())
									&& sourceType.getName().equals(type.getName())) {
								sourceType.setTypeBodyDefinition(type.getTypeBodyDefinition());
								sourceType.setTypeBodyDefinitionAutoGenerated(type.isTypeBodyDefinitionAutoGenerated());
								sourceType.setDefinition(type.getDefinition());
								sourceType.setDefinitionAutoGenerated(type.isDefinitionAutoGenerated());
								sourceType.setEncrypt(type.isEncrypt());
								sourceType.setEncryptBody(type.isEncryptBody());
								sourceType.setNotFinal(type.isNotFinal());
								sourceType.setNotInstantiable(type.isNotInstantiable());
								sourceType.setParentName(type.getParentName());
								sourceType.setParentSchemaName(type.getParentSchemaName());
								sourceType.setPrivileges(type.getPrivileges());
								sourceType.setUnderParent(type.isUnderParent());
								break;
							}
						}
					}
				}
				break;

			case ItemType.DIRECTORY:
				Directory[] dirs = dataFile.getDirectories();
				if (dirs != null && dirs.length != 0) {
					for (Object object : objects) {
						Directory sourceDir = (Directory) object;

						for (Directory dir : dirs) {
							// Directories have no schema, so matching is on name alone and only
							// the path is copied.
							if (sourceDir.getName().equals(dir.getName())) {
								sourceDir.setPath(dir.getPath());
								break;
							}
						}
					}
				}
				break;

			case ItemType.CONTEXT:
				Context[] contexts = dataFile.getContexts();
				if (contexts != null && contexts.length != 0) {
					for (Object object : objects) {
						Context sourceContext = (Context) object;

						for (Context context : contexts) {
							// Contexts also match on name alone and take the schema and name of
							// the object they point to.
							if (sourceContext.getName().equals(context.getName())) {
								sourceContext.setObjSchemaName(context.getObjSchemaName());
								sourceContext.setObjName(context.getObjName());
								break;
							}
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public ITask createTaskDispatcher(IPluginer pluginer, BaseExecutor executor, boolean isRestore) {
		// Restores are dispatched by the XML-specific dispatcher, while all other runs use the
		// parent's dispatcher.
		if (isRestore) {
			return new XMLTaskDispatcher(pluginer, executor);
		} else {
			return super.createTaskDispatcher(pluginer, executor, isRestore);
		}

	}

}
