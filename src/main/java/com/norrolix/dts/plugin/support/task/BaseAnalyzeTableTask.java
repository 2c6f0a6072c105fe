/*
 * Analyzes each selected TABLE or QUERY item before data transfer. For each item it fills the
 * source and destination table metadata through the transform services and builds the
 * source-to-destination column map through the dialect adapter. For TABLE items it also creates
 * follow-up tasks for keys, checks, indexes, comments, triggers and privileges, each depending on
 * this task. It then sorts DROP_TABLE, DELETE_ROW and COPY_DATA tasks by whether the destination
 * table has a primary key, foreign keys or both, and links them through foreign-key references.
 * When a Dm7TransformService is on a side and the transform table count reaches the threshold,
 * catalog rows are staged once into suffixed temp tables and read back per table; free() drops
 * them and closes the cached statements. A failure on one item is recorded and reported after all
 * items are done.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformStrategy;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.service.ITransformService;
import com.norrolix.dts.core.service.ITransformService3;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.service.Dm7TransformService;
import com.norrolix.common.task.ITask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseAnalyzeTableTask extends BaseTask {
	private static final Log log = LogFactory.getLog(BaseAnalyzeTableTask.class);
	/**
	 * Items are processed in array order; only TABLE and QUERY items are analyzed, and any other
	 * item type is skipped.
	 */
	protected TransformItem[] transformItems;
	/**
	 * Set from System.nanoTime() when the source temp tables are built, and appended to each
	 * source temp table name so that creating, filling, reading and dropping all use the same
	 * names; it stays empty until then.
	 */
	private String suffix_source = ""; //源端表后缀
	private String suffix_dest = ""; // 目标端表后缀
	/**
	 * A forward-only, read-only statement on the source connection, created lazily and shared by
	 * temp-table creation and the per-table fills that read those temp tables.
	 */
	private Statement ps_source = null;
	private Statement ps_dest = null;
	/**
	 * These seven flags start true and are overwritten by preFillSourceTables with the
	 * selectTempTable result for the matching temp table; a false flag makes createTasks drop the
	 * matching strategy from every item that takes the temp-table path.
	 */
	boolean hasPK = true;
	boolean hasFK = true;
	boolean hasUC = true;
	boolean hasCC = true;
	boolean hasIndex = true;
	boolean hasComment = true;
	boolean hasTrigger = true;
	/**
	 * Set true only after all eight source temp tables have been created and filled; until then no
	 * item reads metadata from them.
	 */
	boolean isCreateTempTable_source = false; // 源端是否创建临时表
	boolean isCreateTempTable_dest = false; // 目标端是否创建临时表
	/**
	 * The temp-table path and free() both need the transform table count to be at least this value
	 * (>=) and a Dm7TransformService on the side involved; with 99 tables every item is filled one
	 * table at a time.
	 */
	private int MAXTABLECOUNT = 100;
	/**
	 * Accumulates the source table of each failed item, each followed by a comma; doRun removes
	 * the last comma before reporting.
	 */
	private String message = "";
	/**
	 * Once set, no further attempt is made to build the source temp tables, and later items fall
	 * back to the per-table fillTableInfo call.
	 */
	private Throwable createSourceTempTableError; // 创建源端临时表产生的异常
	private Throwable createDestTempTableError; // 创建目标端临时表产生的异常

	public BaseAnalyzeTableTask(ITransformer transformer, TransformItem[] transformItems) {
		super(transformer);
		this.transformItems = transformItems;
		// The task name comes from the message bundle, so it follows the active locale.
		setTaskName(Messages.getMessage("task.name.analyzetable"));
	}

	@Override
	public int getTaskType() {
		return TaskType.ANALYZE_TABLE;
	}

	/**
	 * Failures inside createTasks are only recorded in message, so analyzeTasks still runs; only
	 * afterwards is one exception raised. For example, failures on T1 and T2 give "T1,T2," and the
	 * error text is built from "T1,T2".
	 */
	protected void doRun() throws Throwable {
		// analyze all table, create related tasks, and put them into different task container
		try {
			this.createTasks();
			this.analyzeTasks();
			if (StringUtil.isNotEmpty(message)) {
				message = message.substring(0, message.length() - 1);
				throw new Exception(Messages.getMessage("error.ananlytable.failed", new Object[]{message}));
			}
		} finally {
			// The cleanup condition matches the condition under which temp tables and cached
			// statements can exist, and it sits in finally so it also runs when the analysis
			// throws.
			if ((transformer.getSourceTransformService() instanceof Dm7TransformService || transformer
				.getDestTransformService() instanceof Dm7TransformService) && transformer.getMetaData().getTransformTableCount() >= MAXTABLECOUNT) {
				free();
			}
		}
	}

	/**
	 * Each item is handled inside its own try block, so a failing item is recorded and the loop
	 * moves on to the next one.
	 */
	protected void createTasks() throws Exception {
		TaskContainer taskContainer = (TaskContainer) transformer.getMetaData().getTransformTask();
		TaskGroup foreignKeyTaskGroup = taskContainer.getTaskGroup("FOREIGN_KEY");
		TaskGroup otherTaskGroup = taskContainer.getTaskGroup("OTHER");

		// Reset on every call; each task created below is added both to its task group and to this
		// list.
		newTasks = new LinkedList<ITask>();

		ITransformService srcTransformService = transformer.getSourceTransformService();
		ITransformService destTransformService = transformer.getDestTransformService();
		

		for (TransformItem dmItem : transformItems) {

			if ((dmItem.getItemType() == ItemType.TABLE) || (dmItem.getItemType() == ItemType.QUERY)) {
				try {

					Set<TransformStrategy> transformStrategies = dmItem.getTransformStrategies();
					Session sourceSession = transformer.getMetaData().getSourceSession();
					Session destSession = transformer.getMetaData().getDestSession();
					Table destTable = dmItem.getDestTable();
					Table srcTable = dmItem.getSourceTable();
					if (!destTable.isDefinitionAutoGenerated()) {
						// build column information
						if ((srcTable.getColumns() == null) && (srcTransformService != null) && sourceSession != null)
							if (dmItem.getItemType() == ItemType.TABLE) {
								// The braceless outer if guards this whole if/else: a TABLE item
								// loads column info, while a QUERY item takes its columns from the
								// query SQL.
								srcTransformService.fillTableColumnInfo(sourceSession, srcTable, false);
							} else {
								Column[] validColumns = srcTransformService.getColumns(sourceSession, dmItem.getQuerySQL());
								srcTable.setColumns(validColumns);
							}
					} else {
						if (dmItem.getItemType() == ItemType.TABLE) {
							if (srcTable.getColumns() == null) {
								// The temp-table path needs both the table-count threshold and a
								// Dm7TransformService on the source side; otherwise, and for any
								// item whose columns are already present, no temp table is
								// involved.
								if (transformer.getMetaData().getTransformTableCount() >= MAXTABLECOUNT
									&& srcTransformService instanceof Dm7TransformService) {
									// 创建临时表将源数据库结果集填充到临时表中
									if (!isCreateTempTable_source && createSourceTempTableError == null) {
										// Only the first qualifying item triggers the build. If it
										// succeeds, the flag blocks later builds; if it fails, the
										// recorded error blocks them. An early return without
										// either leaves both unset, so the next item tries again.
										this.preFillSourceTables();
									}
									if (isCreateTempTable_source) {
										// 填充源表对象
										if(ps_source == null) {
											// Normally already created by preFillSourceTables;
											// this keeps the fill call below from receiving a null
											// statement.
											ps_source = sourceSession.getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY , ResultSet.CONCUR_READ_ONLY);
										}
										if (!hasPK) {
											// Removal changes the item's own strategy set, so the
											// task-creation steps later in this loop also see the
											// kinds that have no rows in the temp tables.
											dmItem.getTransformStrategies().remove(TransformStrategy.TRANSFORM_PRIMARY_KEY);
										}
										if (!hasFK) {
											dmItem.getTransformStrategies().remove(TransformStrategy.TRANSFORM_FOREIGN_KEY);
										}
										if (!hasUC) {
											dmItem.getTransformStrategies().remove(TransformStrategy.TRANSFORM_UNIQUE_CONSTRAINTS);
										}
										if (!hasCC) {
											dmItem.getTransformStrategies().remove(TransformStrategy.TRANSFORM_CHECK_CONSTRAINTS);
										}
										if (!hasIndex) {
											dmItem.getTransformStrategies().remove(TransformStrategy.TRANSFORM_INDEXES);
										}
										if (!hasComment) {
											dmItem.getTransformStrategies().remove(TransformStrategy.TRANSFORM_COMMENTS);
										}
										if (!hasTrigger) {
											dmItem.getTransformStrategies().remove(TransformStrategy.TRANSFORM_TABLE_TRIGGERS);
										}
									((Dm7TransformService) srcTransformService).fillTableInfo(sourceSession, srcTable,
										dmItem.getTransformStrategies(),suffix_source,ps_source);
									} else {
										// Fallback when the temp tables could not be built:
										// per-table metadata loading with the item's unchanged
										// strategies.
										srcTransformService.fillTableInfo(sourceSession, srcTable, dmItem.getTransformStrategies());
									}
								} else {
									srcTransformService.fillTableInfo(sourceSession, srcTable, dmItem.getTransformStrategies());
								}
							}
						} else {
							// QUERY items get their columns from the query SQL and no constraint,
							// index, comment or trigger metadata.
							Column[] validColumns = srcTransformService.getColumns(sourceSession, dmItem.getQuerySQL());
							srcTable.setColumns(validColumns);
						}

						if (dmItem.getDestTable().isExist()) {
							// Even when the destination table exists, CREATE handles it like a
							// missing table and uses only the source definition together with any
							// existing user column map.
							if (transformStrategies.contains(TransformStrategy.CREATE)) {
								// In case of need table creation, none existing columns should be transform
								Map<Column, Column> columnsMap = dmItem.getColumnsMap();
								// With no user column map the destination column list is cleared
								// before conversion; with a map, the map is first reconciled
								// against both tables.
								if (columnsMap.isEmpty()) {
									destTable.setColumns(null);
								} else {
									transformer.getDialectAdapter().ajustColumnMap(dmItem, srcTable, destTable);
								}
								transformer.getDialectAdapter().convertTable(dmItem, srcTable, destTable);
							} else {
								// Destination PK/FK details are needed only without
								// DROP_AND_CREATE and with either DELETE_AND_INSERT_ROW, or
								// INSERT_ROW without DONT_TRNASFORM_DATA_IF_EXIST. For example,
								// {INSERT_ROW} gives true, {INSERT_ROW,
								// DONT_TRNASFORM_DATA_IF_EXIST} gives false, and
								// {DELETE_AND_INSERT_ROW, DROP_AND_CREATE} gives false.
								if (destTable.getColumns() == null) {
									//本地表data、truncard或者completed时不需要填充目标表的外键以及主键
									boolean needPkFk = !transformStrategies.contains(TransformStrategy.DROP_AND_CREATE)
										&& (transformStrategies.contains(TransformStrategy.DELETE_AND_INSERT_ROW) || (transformStrategies
											.contains(TransformStrategy.INSERT_ROW) && !transformStrategies
											.contains(TransformStrategy.DONT_TRNASFORM_DATA_IF_EXIST)));

									if (transformer.getMetaData().getTransformTableCount() >= MAXTABLECOUNT
										&& destTransformService instanceof Dm7TransformService) {
										// 创建临时表将目标数据库结果集填充到临时表中
										if (!isCreateTempTable_dest && createDestTempTableError == null) {
											// Same once-only rule as the source side, using the
											// destination flag and error field.
											this.preFillDestTables();
										}
										// 填充目标表对象
										if (isCreateTempTable_dest) {
											if (ps_dest == null) {
												ps_dest = destSession.getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY,
													ResultSet.CONCUR_READ_ONLY);
											}
											((Dm7TransformService) destTransformService).fillDestTableInfoFromTempTable(destSession, destTable,
												needPkFk, suffix_dest, ps_dest);
										} else {
											destTransformService.fillDestTableInfo(destSession, destTable, needPkFk);
										}
									} else {
										destTransformService.fillDestTableInfo(destSession, destTable, needPkFk);
									}
								}
								//更新columnsMap
								Map<Column, Column> columnsMap = dmItem.getColumnsMap();
								if (columnsMap.isEmpty()) {
									transformer.getDialectAdapter().initColumnMap(dmItem, srcTable, destTable,
										transformer.getMetaData().isDestObjectNameToUpperCase());
								} else {
									transformer.getDialectAdapter().ajustColumnMap(dmItem, srcTable, destTable);
								}

								transformer.getDialectAdapter().convertTable(dmItem, srcTable, destTable);

							}
						} else {
							// In case of need table creation, none existing columns should be transform
							Map<Column, Column> columnsMap = dmItem.getColumnsMap();
							if (columnsMap.isEmpty()) {
								destTable.setColumns(null);
							} else {
								transformer.getDialectAdapter().ajustColumnMap(dmItem, srcTable, destTable);
							}
							transformer.getDialectAdapter().convertTable(dmItem, srcTable, destTable);
						}

						// initial columns matched
						Map<Column, Column> columnsMap = dmItem.getColumnsMap();
						if (columnsMap.isEmpty()) {
							transformer.getDialectAdapter().initColumnMap(dmItem, srcTable, destTable,
								transformer.getMetaData().isDestObjectNameToUpperCase());
						}
					}

					if (dmItem.getItemType() == ItemType.TABLE) {
						// 1.创建表2.删除表并创建表时不用申请 other 任务组中的任务
						if (transformStrategies.contains(TransformStrategy.CREATE)
							|| transformStrategies.contains(TransformStrategy.DROP_AND_CREATE)) {
							// Creating or dropping and recreating the table makes no follow-up
							// tasks here; this also skips restoring the item data, which has not
							// been changed at this point.
							continue;
						}
						// The item's data field is overwritten before each createTask call below,
						// so the original value is kept here and put back at the end of the TABLE
						// block.
						Object itemData = dmItem.getData();

						// Add foreign keys tasks only if selected
						if (transformStrategies.contains(TransformStrategy.TRANSFORM_FOREIGN_KEY)) {
							// Foreign keys and check constraints are read from the destination
							// table, while unique keys are read from the source table.
							ForeignKey[] fks = destTable.getForeignKeys();
							if (fks != null && fks.length > 0) {
								for (ForeignKey fk : fks) {
									dmItem.setData(fk);
									ITask t = transformer.createTask(dmItem, TaskType.ADD_FOREIGN_KEY);
									// Every task created in this loop depends on this analysis
									// task; each is added to its group and to newTasks.
									t.addDependentTask(this);
									foreignKeyTaskGroup.addTask(t);
									newTasks.add(t);
								}
							}
						}

						// Add unique keys tasks only if selected
						if (transformStrategies.contains(TransformStrategy.TRANSFORM_UNIQUE_CONSTRAINTS)) {
							UniqueKey[] uks = srcTable.getUniqueKey();
							if (uks != null && uks.length > 0) {
								for (UniqueKey uk : uks) {
									dmItem.setData(uk);
									ITask t = transformer.createTask(dmItem, TaskType.ADD_UNIQUE);
									// A null task from createTask is skipped for unique keys and
									// indexes; the other kinds are used without this check.
									if (t != null) {
										t.addDependentTask(this);
										otherTaskGroup.addTask(t);
										newTasks.add(t);
									}
								}
							}
						}

						// Add check constraints tasks only if selected
						if (transformStrategies.contains(TransformStrategy.TRANSFORM_CHECK_CONSTRAINTS)) {
							CheckConstraint[] ccs = destTable.getCheckConstraints();
							if (ccs != null && ccs.length > 0) {
								for (CheckConstraint cc : ccs) {
									dmItem.setData(cc);
									ITask t = transformer.createTask(dmItem, TaskType.ADD_CHECK);
									t.addDependentTask(this);
									otherTaskGroup.addTask(t);
									newTasks.add(t);
								}
							}
						}

						// Add indexes tasks only if selected
						if (transformStrategies.contains(TransformStrategy.TRANSFORM_INDEXES)) {
							// If the destination has no non-unique indexes, they are derived from
							// the source indexes and stored on the destination table.
							Index[] indexs = destTable.getNonUniqueIndicies();
							if (indexs == null) {
								Index[] srcIndexs = srcTable.getNonUniqueIndicies();
								Column[] columns = srcTable.getColumns();
								if (srcIndexs != null) {
									for (Index srcIndex : srcIndexs) {
										if (!srcIndex.isBitmapJoin()) {

											String[] colNames = srcIndex.getColumnNames();
											// Maps each index column name to its 1-based position
											// in the source column list. With columns [ID, NAME,
											// AGE] and an index on (NAME, ID), the result is {2,
											// 1}; a name with no match stays 0. Bitmap-join
											// indexes keep their indices unchanged here but are
											// still passed to getDestNouniqueIndices.
											int[] colIndicies = new int[colNames.length];
											for (int i = 0; i < colNames.length; i++) {
												for (int j = 1; j <= columns.length; j++) {
													Column column = columns[j - 1];
													if (column.getColumnName().equals(colNames[i])) {
														colIndicies[i] = j;
														break;
													}
												}
											}
											srcIndex.setColumnIndicies(colIndicies);
										}
									}
									indexs = transformer.getDialectAdapter().getDestNouniqueIndices(srcIndexs, destTable);
									destTable.setNonUniqueIndicies(indexs);
								}

							}

							if (indexs != null) {
								for (Index index : indexs) {
									dmItem.setData(index);
									ITask t = transformer.createTask(dmItem, TaskType.CREATE_INDEX);
									if (t != null) {
										t.addDependentTask(this);
										otherTaskGroup.addTask(t);
										newTasks.add(t);
									}
								}
							}

							// Unique indexes also become CREATE_INDEX tasks, but they are read
							// only from the destination table and have no source fallback.
							indexs = destTable.getUniqueIndicies();
							if (indexs != null) {
								for (Index index : indexs) {
									dmItem.setData(index);
									ITask t = transformer.createTask(dmItem, TaskType.CREATE_INDEX);
									if (t != null) {
										t.addDependentTask(this);
										otherTaskGroup.addTask(t);
										newTasks.add(t);
									}
								}
							}
						}

						// Add comments tasks only if selected
						if (transformStrategies.contains(TransformStrategy.TRANSFORM_COMMENTS)) {
							// Comments always start from the source table and are converted for
							// the destination; if the source has none, no comment task is created.
							Comment[] comments = null;
							Comment[] srcComments = srcTable.getComments();
							if (srcComments != null) {
								comments = transformer.getDialectAdapter().getDestComments(dmItem, srcComments, destTable);
							}
							if (comments != null && comments.length > 0) {
								for (Comment comment : comments) {
									dmItem.setData(comment);
									ITask t = transformer.createTask(dmItem, TaskType.CREATE_COMMENT);
									t.addDependentTask(this);
									otherTaskGroup.addTask(t);
									newTasks.add(t);
								}
							}
						}

						// Add triggers tasks only if selected
						if (transformStrategies.contains(TransformStrategy.TRANSFORM_TABLE_TRIGGERS)) {
							// Triggle for src table has already been filled
							// through fillTableInfo
							Trigger[] srcTriggers = srcTable.getTriggers();
							// convertTable runs again only when source triggers exist; the
							// destination triggers are then read from destTable.
							if (srcTriggers != null) {
								transformer.getDialectAdapter().convertTable(dmItem, srcTable, destTable);
							}

							Trigger[] triggers = destTable.getTriggers();
							if (triggers != null && triggers.length > 0) {
								for (int i = 0; i < triggers.length; i++) {
									// Each trigger task gets a pair made of the source trigger and
									// the destination trigger, matched by position in the two
									// arrays.
									dmItem.setData(new Trigger[]{srcTriggers[i], triggers[i]});
									ITask t = transformer.createTask(dmItem, TaskType.CREATE_TRIGGER);
									t.addDependentTask(this);
									otherTaskGroup.addTask(t);
									newTasks.add(t);
								}
							}
						}

						// Add granting privileges if selected
						if (transformStrategies.contains(TransformStrategy.TRANSFORM_PRIVILEGES)) {
							// Without a source service, privileges are taken from the table
							// object. With a service, only an ITransformService3 supplies them;
							// any other service yields none and no grant task is created.
							Privilege[] tablePrivs = null;
							Privilege[] colPrivs = null;
							if (srcTransformService == null) {
								tablePrivs = srcTable.getPrivileges();
								colPrivs = srcTable.getColumnPrivileges();
							} else {

								if (srcTransformService instanceof ITransformService3) {
									tablePrivs = ((ITransformService3) srcTransformService).getTVPrivileges(sourceSession, srcTable);
									colPrivs = ((ITransformService3) srcTransformService).getTVColPrivileges(sourceSession, srcTable);
								}
							}
							Privilege[] privields = null;
							// Table privileges come first, then column privileges; for example, 2
							// table privileges and 3 column privileges give one array of 5.
							if (tablePrivs != null && colPrivs != null) {
								privields = new Privilege[tablePrivs.length + colPrivs.length];
								System.arraycopy(tablePrivs, 0, privields, 0, tablePrivs.length);
								System.arraycopy(colPrivs, 0, privields, tablePrivs.length, colPrivs.length);
							} else if (tablePrivs != null) {
								privields = tablePrivs;
							} else if (colPrivs != null) {
								privields = colPrivs;
							}

							if (privields != null && privields.length != 0) {
								// A single grant task per table carries all the converted
								// privileges.
								dmItem.setData(transformer.getDialectAdapter().getDestPrivileges(privields, destTable));
								ITask t = transformer.createTask(dmItem, TaskType.GRARNT_PRIVILEGE);
								t.addDependentTask(this);
								otherTaskGroup.addTask(t);
								newTasks.add(t);
							}
						}

						dmItem.setData(itemData);
					}

				} catch (Throwable e) {
					// Any Throwable, including an Error, is logged, and the item's source table is
					// added to message; the loop then continues with the next item.
					e.printStackTrace();
					log.error(e.getMessage(), e);
					message = message + dmItem.getSourceTable();
					message = message + ",";
				}
			}	
		}
	}

	/**
	 * Used for DROP_TABLE and DELETE_ROW tasks. The task of a referenced table gets the task of
	 * each referencing table as a dependency. Each map is keyed by task and holds the destination
	 * table; a null map counts as empty. The break stops after the first matching foreign key, so
	 * one pair adds at most one link.
	 */
	@SuppressWarnings("unchecked")
	protected void findDropTableAndDeleteRowTaskDependence(Map<ITask, Table> fkTableMap, Map<ITask, Table> pkFkTableMap, Map<ITask, Table> pkTableMap) {
		Set<ITask> fkTasks;
		if (fkTableMap == null) {
			fkTasks = Collections.emptySet();
		} else {
			fkTasks = fkTableMap.keySet();
		}
		Set<ITask> pkTasks;
		if (pkTableMap == null) {
			pkTasks = Collections.emptySet();
		} else {
			pkTasks = pkTableMap.keySet();
		}
		Set<ITask> pkFkTasks;
		if (pkFkTableMap == null) {
			pkFkTasks = Collections.emptySet();
		} else {
			pkFkTasks = pkFkTableMap.keySet();
		}
		// pk find fk
		for (ITask pkTask : pkTasks) {
			// Tables with only a primary key can be referenced by tables with only foreign keys
			// and by tables with both; tables with neither are in no map and get no links.
			Table pkTable = pkTableMap.get(pkTask);
			for (ITask fkTask : fkTasks) {
				Table fkTable = fkTableMap.get(fkTask);
				ForeignKey[] fkList = fkTable.getForeignKeys();
				for (ForeignKey fk : fkList) {
					if (fk.getPkSchemaName().equals(pkTable.getSchemaName()) && fk.getPkTableName().equals(pkTable.getName())) {
						pkTask.addDependentTask(fkTask);
						break;
					}
				}
			}
			for (ITask fkTask : pkFkTasks) {
				Table fkTable = pkFkTableMap.get(fkTask);
				ForeignKey[] fkList = fkTable.getForeignKeys();
				for (ForeignKey fk : fkList) {
					if (fk.getPkSchemaName().equals(pkTable.getSchemaName()) && fk.getPkTableName().equals(pkTable.getName())) {
						pkTask.addDependentTask(fkTask);
						break;
					}
				}
			}
		}
		// pkfk find fk
		for (ITask pkTask : pkFkTasks) {
			// Tables with both key kinds are also matched against each other, which can produce
			// self-references and mutual references.
			Table pkTable = pkFkTableMap.get(pkTask);
			for (ITask fkTask : fkTasks) {
				Table fkTable = fkTableMap.get(fkTask);
				ForeignKey[] fkList = fkTable.getForeignKeys();
				for (ForeignKey fk : fkList) {
					if (fk.getPkSchemaName().equals(pkTable.getSchemaName()) && fk.getPkTableName().equals(pkTable.getName())) {
						pkTask.addDependentTask(fkTask);
						break;
					}
				}
			}
			for (ITask fkTask : pkFkTasks) {
				Table fkTable = pkFkTableMap.get(fkTask);
				ForeignKey[] fkList = fkTable.getForeignKeys();
				for (ForeignKey fk : fkList) {
					// A link is skipped for a self-reference or when fkTask already reaches
					// pkTask. For A and B referencing each other: pkTask=A adds A→B; then for
					// pkTask=B, isDependent(A, B) is true, so B→A is not added.
					if (fk.getPkSchemaName().equals(pkTable.getSchemaName()) && fk.getPkTableName().equals(pkTable.getName())
						&& !fkTask.equals(pkTask) && !isDependent(fkTask, pkTask)) {
						pkTask.addDependentTask(fkTask);
						break;
					}
				}
			}
		}
	}

	/**
	 * Depth-first search through the dependency lists: true if task2 is a direct or indirect
	 * dependency of task1.
	 */
	private boolean isDependent(ITask task1, ITask task2) {
		if (task1.getDependentTasks().contains(task2)) {
			return true;
		}
		for (ITask t : task1.getDependentTasks()) {
			if (isDependent(t, task2)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The direction is reversed from the drop/delete case: a referencing table's copy task gets
	 * the referenced table's copy task as a dependency. All three maps must be non-null because
	 * there is no null handling here; analyzeTasks always passes new maps. The break stops at the
	 * first matching table in each map.
	 */
	protected void findCopyDataTaskDependence(Map<ITask, Table> fkTableMap, Map<ITask, Table> pkFkTableMap, Map<ITask, Table> pkTableMap) {
		Set<ITask> fkTasks = fkTableMap.keySet();
		Set<ITask> pkFkTasks = pkFkTableMap.keySet();
		Set<ITask> pkTasks = pkTableMap.keySet();
		for (ITask fkTask : fkTasks) {
			Table fKTable = fkTableMap.get(fkTask);
			ForeignKey[] fkList = fKTable.getForeignKeys();
			for (ForeignKey fk : fkList) {
				String pkSchemaNames = fk.getPkSchemaName();

				String pkTableNames = fk.getPkTableName();
				for (ITask pkTask : pkTasks) {
					Table pktable = pkTableMap.get(pkTask);
					if (pkSchemaNames.equals(pktable.getSchemaName()) && pkTableNames.equals(pktable.getName())) {
						fkTask.addDependentTask(pkTask);
						break;
					}
				}
				for (ITask pkfkTask : pkFkTasks) {
					Table pkFkTable = pkFkTableMap.get(pkfkTask);
					if (pkSchemaNames.equals(pkFkTable.getSchemaName()) && pkTableNames.equals(pkFkTable.getName())) {
						fkTask.addDependentTask(pkfkTask);
						break;
					}
				}
			}

		}

		// Tables with both key kinds can reference one another, so this pass applies the loop
		// check noted on the inner condition.
		for (ITask fkTask : pkFkTasks) {
			Table fKTable = pkFkTableMap.get(fkTask);
			ForeignKey[] fkList = fKTable.getForeignKeys();
			for (ForeignKey fk : fkList) {
				String pkSchemaNames = fk.getPkSchemaName();
				String pkTableNames = fk.getPkTableName();
				for (ITask pkTask : pkTasks) {
					Table pktable = pkTableMap.get(pkTask);
					if (pkSchemaNames.equals(pktable.getSchemaName()) && pkTableNames.equals(pktable.getName())) {
						fkTask.addDependentTask(pkTask);
						break;
					}
				}
				for (ITask pkfkTask : pkFkTasks) {
					Table pkFkTable = pkFkTableMap.get(pkfkTask);
					if (pkSchemaNames.equals(pkFkTable.getSchemaName()) && pkTableNames.equals(pkFkTable.getName())) {
						if (!fkTask.equals(pkfkTask) && !isDependent(pkfkTask, fkTask)) { // 不产生闭环才加依赖
							fkTask.addDependentTask(pkfkTask);
							break;
						}
					}
				}
			}
		}
	}

	protected void analyzeTasks() {
		Map<ITask, Table> dropTablePkTableMap = new HashMap<ITask, Table>();
		Map<ITask, Table> dropTableFkTableMap = new HashMap<ITask, Table>();
		Map<ITask, Table> dropTablePkFkTableMap = new HashMap<ITask, Table>();
		Map<ITask, Table> deleteRowPkTableMap = new HashMap<ITask, Table>();
		Map<ITask, Table> deleteRowFkTableMap = new HashMap<ITask, Table>();
		Map<ITask, Table> deleteRowPkFkTableMap = new HashMap<ITask, Table>();
		Map<ITask, Table> copyDataPkTableMap = new HashMap<ITask, Table>();
		Map<ITask, Table> copyDataFkTableMap = new HashMap<ITask, Table>();
		Map<ITask, Table> copyDataPkFkTableMap = new HashMap<ITask, Table>();

		TaskContainer taskContainer = (TaskContainer) transformer.getMetaData().getTransformTask();
		TaskGroup tableTaskGroup = taskContainer.getTaskGroup("TABLE");
		// 按主外键对删除并创建表任务分类
		for (ITask task : tableTaskGroup.getTasks()) {
			// Only DROP_TABLE tasks in the TABLE group are classified by primary key and foreign
			// keys; other task types in that group are not linked.
			if (task.getTaskType() == TaskType.DROP_TABLE) {
				TransformItem item = (TransformItem) task.getData();
				Table destTable = item.getDestTable();
				PrimaryKey pk = destTable.getPrimaryKey();
				ForeignKey[] fks = destTable.getForeignKeys();

				boolean hasPk = pk != null;
				boolean hasFk = fks != null && fks.length > 0;
				if (hasPk && hasFk) {
					dropTablePkFkTableMap.put(task, destTable);
				} else if (hasPk) {
					dropTablePkTableMap.put(task, destTable);
				} else if (hasFk) {
					dropTableFkTableMap.put(task, destTable);
				}
			}

		}
		TaskGroup dataTaskGroup = taskContainer.getTaskGroup("DATA");
		// 按主外键对删除行和复制数据任务分类
		for (ITask task : dataTaskGroup.getTasks()) {

			// Every task in the DATA group is assumed to carry a TransformItem, since its data is
			// cast without a check.
			TransformItem item = (TransformItem) task.getData();
			Table destTable = item.getDestTable();
			PrimaryKey pk = destTable.getPrimaryKey();
			ForeignKey[] fks = destTable.getForeignKeys();
			boolean hasPk = pk != null;
			boolean hasFk = fks != null && fks.length > 0;
			if (task.getTaskType() == TaskType.DELETE_ROW) {
				if (hasPk && hasFk) {
					deleteRowPkFkTableMap.put(task, destTable);
				} else if (hasPk) {
					deleteRowPkTableMap.put(task, destTable);
				} else if (hasFk) {
					deleteRowFkTableMap.put(task, destTable);
				}
			}

			if (task.getTaskType() == TaskType.COPY_DATA) {
				TransformItem dmItem = (TransformItem) task.getData();

				// 计算批量/缓存数
				BaseCopyDataTask copyDataTask = (BaseCopyDataTask) task;
				// The LOB test runs before computeThreshold, and its result selects between the
				// _lob sizes and the normal batch, fetch and buffer sizes.
				TaskComputation.testLob(dmItem);
				copyDataTask.setHasLob(dmItem.hasLob());

				// The isComputed check keeps the thresholds from being recomputed for an item that
				// has already been computed.
				if (!dmItem.isComputed())
					TaskComputation.computeThreshold(transformer, dmItem);

				if (dmItem.hasLob()) {
					copyDataTask.setBatchSize(dmItem.getBatchSize_lob());
					copyDataTask.setFetchSize(dmItem.getFetchSize_lob());
					copyDataTask.setBufSize(dmItem.getBufSize_lob());
				} else {
					copyDataTask.setBatchSize(dmItem.getBatchSize());
					copyDataTask.setFetchSize(dmItem.getFetchSize());
					copyDataTask.setBufSize(dmItem.getBufSize());
				}
	
				Set<TransformStrategy> transformStrategies = dmItem.getTransformStrategies();
				copyDataTask.setParallelExport(transformStrategies.contains(TransformStrategy.PARALLEL_EXPORT_DATAS));

				// The fldr thread count and maximum size are set only when USE_FLDR is selected
				// and the item has loader parameters.
				if (copyDataTask instanceof BaseDm7CopyDataTask) {
					((BaseDm7CopyDataTask) copyDataTask).setUseFldr(transformStrategies.contains(TransformStrategy.USE_FLDR));
					if (((BaseDm7CopyDataTask) copyDataTask).isUseFldr() && dmItem.getFloaderPara() != null) {
						((BaseDm7CopyDataTask) copyDataTask).setImportThreadCount(dmItem.getFloaderPara().getTaskThreadNum());
						((BaseDm7CopyDataTask) copyDataTask).setMaxSize(dmItem.getFloaderPara().getMaxSize());
					}
				}

				// 创建表或删除并创建表时不考虑复制数据的依赖顺序
				if (transformStrategies.contains(TransformStrategy.CREATE)
					|| transformStrategies.contains(TransformStrategy.DROP_AND_CREATE)) {
					// The sizes above are still applied; only the dependency ordering is skipped
					// for tables that are created or dropped and recreated.
					continue;
				}

				if (hasPk && hasFk) {
					copyDataPkFkTableMap.put(task, destTable);
				} else if (hasPk) {
					copyDataPkTableMap.put(task, destTable);
				} else if (hasFk) {
					copyDataFkTableMap.put(task, destTable);
				}
			}
		}

		// The three kinds are linked separately, so no dependency crosses between drop, delete and
		// copy tasks.
		findDropTableAndDeleteRowTaskDependence(dropTableFkTableMap, dropTablePkFkTableMap, dropTablePkTableMap);
		findDropTableAndDeleteRowTaskDependence(deleteRowFkTableMap, deleteRowPkFkTableMap, deleteRowPkTableMap);
		findCopyDataTaskDependence(copyDataFkTableMap, copyDataPkFkTableMap, copyDataPkTableMap);

		// 对创建或删除表任务进行依赖排序
		List<ITask> dropAndCreateTableTasks = tableTaskGroup.getTasks();
		// A type-3 task sorts after every type-3 task it depends on, directly or through a chain
		// of type-3 tasks. Other tasks count as depth 0 and keep their relative order.
		final Map<ITask, Integer> depths = new HashMap<ITask, Integer>();
		// Collections.sort is stable, so tasks with equal depth keep the order they had in the
		// list returned by getTasks().
		Collections.sort(dropAndCreateTableTasks, new Comparator<ITask>() {

			@Override
			public int compare(ITask t1, ITask t2) {
				return Integer.compare(dependDepth(t1, depths), dependDepth(t2, depths));
			}
		});
	}

	/**
	 * Length of the longest chain of type-3 tasks that the given type-3 task depends on; 0 for
	 * other task types.
	 */
	private int dependDepth(ITask task, Map<ITask, Integer> depths) {
		// Depths are cached after they are computed. Example: if drop A depends on drop B and drop
		// B depends on drop C, then C=0, B=1 and A=2, so the sorted order is C, B, A.
		Integer known = depths.get(task);
		if (known != null) {
			return known;
		}
		int depth = 0;
		List<ITask> dependTasks = task.getDependentTasks();
		if (task.getTaskType() == TaskType.DROP_TABLE && dependTasks != null) {
			for (ITask t : dependTasks) {
				if (t.getTaskType() == TaskType.DROP_TABLE) {
					depth = Math.max(depth, dependDepth(t, depths) + 1);
				}
			}
		}
		depths.put(task, depth);
		return depth;
	}

	/**
	 * 创建源库临时表，将查询出来的系统表数据pading到 临时表，供单表转换时分析数据
	 * @throws Exception 
	 */
	private void preFillSourceTables() throws Exception {
		
		// With no source schemas the method returns without setting the flag or the error, so the
		// next qualifying item calls it again.
		List<Integer> schemas = new ArrayList<Integer>();
		List<String> schemasNames = transformer.getMetaData().getSourceSchemasFormTransforList();
		if (schemasNames == null || schemasNames.size() <= 0) {
			return;
		}
		// A fresh suffix on each attempt gives each build its own set of temp table names.
		suffix_source = String.valueOf(System.nanoTime());

		Session sourceSession = transformer.getMetaData().getSourceSession();
		try {
			if(ps_source == null) {
				ps_source = sourceSession.getConnection().createStatement(
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			}
			Dm7TransformService sourceService = (Dm7TransformService) transformer.getSourceTransformService();
			// If the schema ids cannot be resolved, the method logs and returns without recording
			// an error, so a later item retries the build.
			try {
				schemas = sourceService.getSchemaIdsByNames(sourceSession, schemasNames, ps_source);
			} catch (Exception e1) {
				log.error(e1.getMessage(), e1);
				return;
			}
			
			//创建并插入列临时表
			sourceService.createColTempTable(sourceSession, "DTS_SOURCE_COL_RESULT_" + suffix_source, ps_source);
			sourceService.insertColTempTable(sourceSession, schemas,"DTS_SOURCE_COL_RESULT_" + suffix_source, ps_source);
			
			//创建并插入主键临时表
			sourceService.createPKTempTable(sourceSession, "DTS_SOURCE_PK_RESULT_" + suffix_source, ps_source);
			sourceService.insertPKTempTable(sourceSession, schemas,"DTS_SOURCE_PK_RESULT_" + suffix_source, ps_source);
			hasPK = sourceService.selectTempTable(sourceSession,"DTS_SOURCE_PK_RESULT_" + suffix_source, ps_source);
			
			//创建并插入外键临时表
			sourceService.createFKTempTable(sourceSession, "DTS_SOURCE_FK_RESULT_" + suffix_source, ps_source);
			sourceService.insertFKTempTable(sourceSession, schemas,"DTS_SOURCE_FK_RESULT_" + suffix_source, ps_source);
			hasFK = sourceService.selectTempTable(sourceSession,"DTS_SOURCE_FK_RESULT_" + suffix_source, ps_source);
			
			//创建并插入唯一性约束临时表
			sourceService.createUCTempTable(sourceSession, "DTS_SOURCE_UK_RESULT_" + suffix_source, ps_source);
			sourceService.insertUCTempTable(sourceSession, schemas,"DTS_SOURCE_UK_RESULT_" + suffix_source, ps_source);
			hasUC = sourceService.selectTempTable(sourceSession,"DTS_SOURCE_UK_RESULT_" + suffix_source, ps_source);
			
			//创建并插入表检查约束临时表
			sourceService.createCCTempTable(sourceSession, "DTS_SOURCE_CHECK_RESULT_" + suffix_source, ps_source);
			sourceService.insertCCTempTable(sourceSession, schemas,"DTS_SOURCE_CHECK_RESULT_" + suffix_source, ps_source);
			hasCC = sourceService.selectTempTable(sourceSession,"DTS_SOURCE_CHECK_RESULT_" + suffix_source, ps_source);
			
			//创建并插入索引临时表
			sourceService.createIndexTempTable(sourceSession, "DTS_SOURCE_INDEX_RESULT_" + suffix_source, ps_source);
			sourceService.insertIndexTempTable(sourceSession, schemas,"DTS_SOURCE_INDEX_RESULT_" + suffix_source, ps_source);
			hasIndex = sourceService.selectTempTable(sourceSession,"DTS_SOURCE_INDEX_RESULT_" + suffix_source, ps_source);
			
			//创建并插入表、列注释临时表
			sourceService.createCommentTempTable(sourceSession, "DTS_SOURCE_COMMENT_RESULT_" + suffix_source, ps_source);
			sourceService.insertCommentTempTable(sourceSession, schemasNames,"DTS_SOURCE_COMMENT_RESULT_" + suffix_source, ps_source);
			hasComment = sourceService.selectTempTable(sourceSession,"DTS_SOURCE_COMMENT_RESULT_" + suffix_source, ps_source);
			
			//创建并插入触发器临时表
			sourceService.createTriggerTempTable(sourceSession, "DTS_SOURCE_TRIGGER_RESULT_" + suffix_source, ps_source);
			sourceService.insertTriggerTempTable(sourceSession, schemas,"DTS_SOURCE_TRIGGER_RESULT_" + suffix_source, ps_source);
			hasTrigger = sourceService.selectTempTable(sourceSession,"DTS_SOURCE_TRIGGER_RESULT_" + suffix_source, ps_source);

			// Set only after all eight temp tables are filled, so a partial build is never used.
			isCreateTempTable_source = true;

		} catch (Exception e) {
			// On any failure the error is recorded, which stops further attempts, and all eight
			// names are dropped. A drop of a table that was never created is handled inside
			// dropTempTable, so cleanup continues.
			isCreateTempTable_source = false;
			createSourceTempTableError = e;
			log.error(e.getMessage(), e);
			dropSourceTempTable();
			closeStatement(ps_source);
			return;
		} 
	}

	/**
	 *  创建目标库临时表，将查询出来的系统表数据pading到 临时表，供单表转换时分析数据
	 * @throws SQLException 
	 */
	private void preFillDestTables() throws SQLException {
		List<String> destSchemas = transformer.getMetaData().getDestSchemasFormTransforList();
		if (destSchemas == null || destSchemas.size() <= 0) {
			return;
		}
		// A new nanoTime suffix is taken on each attempt, the same as on the source side.
		suffix_dest = String.valueOf(System.nanoTime());

		Session destSession = transformer.getMetaData().getDestSession();
		try {
			
			if(ps_dest == null) {
				ps_dest = destSession.getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
			}
			Dm7TransformService destService = (Dm7TransformService) transformer.getDestTransformService();
			//创建并插入列临时表
			destService.createColTempTableWithName(destSession, "DTS_DEST_COL_RESULT_" + suffix_dest, ps_dest); // 创建表分析临时表
			destService.insertColTempTableWithName(destSession, destSchemas,"DTS_DEST_COL_RESULT_" + suffix_dest, ps_dest); // 填充数据进分析临时表
			//创建并插入表PK_FK临时表
			destService.createPkFkTempTableWithName(destSession, "DTS_DEST_PK_FK_RESULT_" + suffix_dest, ps_dest);
			destService.insertPkFkTempTableWithName(destSession, destSchemas,"DTS_DEST_PK_FK_RESULT_" + suffix_dest, ps_dest);
	
			isCreateTempTable_dest = true;
		} catch (Exception e) {
			isCreateTempTable_dest = false;
			createDestTempTableError = e;
			log.error(e.getMessage(), e);
			dropDestTempTable();
			closeStatement(ps_dest);
		} 
	}

	/**
	 *  删除临时表
	 * @param session
	 * @param tempTableName
	 * @param ps
	 * @param isSource
	 */
	private void dropTempTable(Session session, String tempTableName, Statement ps,boolean isSource) {
		try {
			Dm7TransformService transformService = null;
			if(isSource){
				transformService = (Dm7TransformService) transformer.getSourceTransformService();
			}else{
				transformService = (Dm7TransformService) transformer.getDestTransformService();
			}
			if (transformService != null) {
				transformService.dropTempTable(session, tempTableName, ps);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the current suffix_source, so it drops only the tables of the most recent build.
	 */
	private void dropSourceTempTable() {
		Session sourceSession = transformer.getMetaData().getSourceSession();
		dropTempTable(sourceSession, "DTS_SOURCE_COL_RESULT_" + suffix_source, ps_source,true);
		dropTempTable(sourceSession, "DTS_SOURCE_PK_RESULT_" + suffix_source, ps_source,true);
		dropTempTable(sourceSession, "DTS_SOURCE_FK_RESULT_" + suffix_source, ps_source,true);
		dropTempTable(sourceSession, "DTS_SOURCE_UK_RESULT_" + suffix_source, ps_source,true);
		dropTempTable(sourceSession, "DTS_SOURCE_CHECK_RESULT_" + suffix_source, ps_source,true);
		dropTempTable(sourceSession, "DTS_SOURCE_INDEX_RESULT_" + suffix_source, ps_source,true);
		dropTempTable(sourceSession, "DTS_SOURCE_COMMENT_RESULT_" + suffix_source, ps_source,true);
		dropTempTable(sourceSession, "DTS_SOURCE_TRIGGER_RESULT_" + suffix_source, ps_source,true);
	}

	private void dropDestTempTable() {
		Session destSession = transformer.getMetaData().getDestSession();
		dropTempTable(destSession, "DTS_DEST_COL_RESULT_" + suffix_dest, ps_dest,false);
		dropTempTable(destSession, "DTS_DEST_PK_FK_RESULT_" + suffix_dest, ps_dest,false);
	}

	/**
	 * An SQLException from close is printed and not rethrown.
	 */
	private void closeStatement(Statement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ps = null;
		}
	}
	
	
	/**
	 * Does nothing unless a side uses a Dm7TransformService. For each such side it drops the temp
	 * tables if they were built and closes every statement the service has cached, clearing each
	 * one afterwards.
	 */
	private void free(){
		Dm7TransformService sourceService = null;
		if(this.transformer.getSourceTransformService() != null && this.transformer.getSourceTransformService() instanceof Dm7TransformService){
			sourceService = (Dm7TransformService)this.transformer.getSourceTransformService();
		}
		Dm7TransformService destService = null;
		if(this.transformer.getDestTransformService() != null &&  this.transformer.getDestTransformService() instanceof Dm7TransformService){
			destService = (Dm7TransformService)this.transformer.getDestTransformService();
		}
		if(sourceService == null && destService == null){
			return;
		}
		
		// One try block covers both sides, so an exception while closing any statement skips the
		// remaining closes and drops; the exception is logged.
		try{
			if(sourceService != null){
				if(isCreateTempTable_source){
					this.dropSourceTempTable();
				}
		
				if(sourceService.getColStatement() != null){
					sourceService.getColStatement().close();
					sourceService.setColStatement(null);
				}
				if(sourceService.getPkStatement() != null){
					sourceService.getPkStatement().close();
					sourceService.setPkStatement(null);
				}
				if(sourceService.getFkStatement() != null){
					sourceService.getFkStatement().close();
					sourceService.setFkStatement(null);
				}
				if(sourceService.getUkStatement() != null){
					sourceService.getUkStatement().close();
					sourceService.setUkStatement(null);
				}
				if(sourceService.getCkStatement() != null){
					sourceService.getCkStatement().close();
					sourceService.setCkStatement(null);
				}
				if(sourceService.getIndexStatement() != null){
					sourceService.getIndexStatement().close();
					sourceService.setIndexStatement(null);
				}
				if(sourceService.getCommentStatement() != null){
					sourceService.getCommentStatement().close();
					sourceService.setCommentStatement(null);
				}
				if(sourceService.getTriggerStatement() != null){
					sourceService.getTriggerStatement().close();
					sourceService.setTriggerStatement(null);
				}
				if(sourceService.getDefStatement() != null){
					sourceService.getDefStatement().close();
					sourceService.setDefStatement(null);
				}
				if(sourceService.getPartDefStatement() != null){
					sourceService.getPartDefStatement().close();
					sourceService.setPartDefStatement(null);
				}
				
				// Closes the shared statement that was used for the temp tables.
				closeStatement(ps_source);
			}
			
			if(destService != null){
				if(isCreateTempTable_dest){
					this.dropDestTempTable();
				}
				if(destService.getColStatement() != null){
					destService.getColStatement().close();
					destService.setColStatement(null);
				}
				if(destService.getPkStatement() != null){
					destService.getPkStatement().close();
					destService.setPkStatement(null);
				}
				
				closeStatement(ps_dest);
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}
	}
	
	
}
