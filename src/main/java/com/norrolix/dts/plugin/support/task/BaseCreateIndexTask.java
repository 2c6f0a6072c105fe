/*
 * Builds the destination create-index statement for a table index. It first remaps the index's
 * column positions from the source table to the destination table, then applies the global, online
 * and parallel strategy switches before asking the dialect for the definition. Alter statements
 * for visibility and monitoring follow the create statement in the same array. On a nested
 * data-access failure with index renaming enabled, execution retries once under a generated name
 * and then restores the original name. The task runs asynchronously when either the all-parallel
 * or the index-parallel global switch is on.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.log.TaskLogMsgFormater;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.ITransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseCreateIndexTask extends BaseTransformTask {
  /**
   * Taken from the item's data and changed in place by buildDestSql, so the column positions and
   * the global, online and parallel flags stay set after the call.
   */
  protected Index index;
  private boolean async;

  public BaseCreateIndexTask(ITransformer transformer, BaseItem transformItem) {
    super(transformer, transformItem);
    this.index = (Index) transformItem.getData();
    setTaskName(createTaskName(Messages.getMessage("task.name.createindex",
        transformer.getDestDialect().getFullObjectName(transformItem.getDestTable()),
        this.index.getIndexName())));
    // Read once at construction, so later changes to the config do not affect this task.
    async = transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.allParallel)
        || transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.createIndexParallel);
  }

  public Index getIndex() {
    return this.index;
  }

  @Override
  public boolean isAsync() {
    return async;
  }

  @Override
  public int getTaskType() {
    return TaskType.CREATE_INDEX;
  }

  @Override
  public String[] buildDestSql() {
    String editDefinition = getEditSql();
    if (StringUtil.isNotEmpty(editDefinition)) {
      return new String[] {editDefinition};
    }
    Table destTable = item.getDestTable();

    // Function-based indexes, and indexes without column positions, skip remapping and keep their
    // positions as given.
    if (!this.index.isFbi() && this.index.getColumnIndicies() != null
        && this.index.getColumnIndicies().length > 0) {
      // Positions are 1-based on both sides: source position p names srcColumns[p - 1], and a
      // match at destination slot d is stored as d + 1.
      int[] columnIndexes = new int[this.index.getColumnIndicies().length];
      int columnIndexPos = 0;
      Column srcColumns[] = item.getSourceTable().getColumns();
      for (int columnIndex : this.index.getColumnIndicies()) {
        boolean find = false;
        for (int destColumnIndex = 0; destColumnIndex < destTable.getColumns().length; destColumnIndex++) {
          // With a column map, each destination column is first translated to a source name. The
          // map entry whose key matches the destination column's name supplies that source name
          // through its value.
          if (!((TransformItem) item).getColumnsMap().isEmpty()) {
            // 获取目标表别名列
            Column destColumn = destTable.getColumns()[destColumnIndex];
            String srcColumnName = null;
            for (Map.Entry<Column, Column> entry : item.getColumnsMap().entrySet()) {
              if (StringUtil.equals(entry.getKey().getColumnName(), destColumn.getColumnName())) {
                srcColumnName = entry.getValue().getColumnName();
                break;
              }
            }
            // Example: index position 2 names source column "ID", and a map entry with key
            // "DEST_ID" and value "id" sits at destination slot 0, so the stored position is 1.
            // Names are compared ignoring case, and a position of 0 or below never matches.
            if (columnIndex > 0 && StringUtil.equalsIgnoreCase(srcColumnName,
                srcColumns[columnIndex - 1].getColumnName())) {
              find = true;
              columnIndexes[columnIndexPos++] = destColumnIndex + 1;
              break;
            }
          } else {
            // 如果没有别名列
            if (columnIndex > 0 && destTable.getColumns()[destColumnIndex].getColumnName()
                .equalsIgnoreCase(srcColumns[columnIndex - 1].getColumnName())) {
              find = true;
              columnIndexes[columnIndexPos++] = destColumnIndex + 1;
              break;
            }
          }
        }
        // Any source column with no destination counterpart aborts the whole task instead of
        // building a narrower index.
        if (!find) {
          throw new RuntimeException(Messages.getMessage("error.createindex.column.lose"));
        }
      }
      // The remapped positions overwrite the source positions on the shared Index.
      this.index.setColumnIndicies(columnIndexes);
    }
    // A partitioned, list-partitioned destination table gets a global index only when the
    // forceGlobalIndex object strategy is set.
    if (!this.index.isGlobal() && destTable.isPatitionAsList() && destTable.getIsPart()
        && item.contain(ObjectStrategyConfigs.forceGlobalIndex)) {
      this.index.setGlobal(true);
    }
    if (item.contain(ObjectStrategyConfigs.onlineIndex)) {
      // Online creation needs a non-MPP destination session; when there is no destination session,
      // the source session's MPP flag decides instead.
      if ((this.transformer.getMetaData().getDestSession() != null
          && !this.transformer.getMetaData().getDestSession().isMpp())
          || (this.transformer.getMetaData().getDestSession() == null
              && this.transformer.getMetaData().getSourceSession() != null
              && !this.transformer.getMetaData().getSourceSession().isMpp())) {
        // Huge tables, temporary tables and indexes that do not support online creation stay
        // offline even when onlineIndex is set.
        if (!destTable.isHugeTable() && !destTable.isTemp() && this.index.supportOnline()) {
          this.index.setOnline(true);
        }
      }
    }
    // The strategy value becomes the parallel degree; for example, 4 sets parallel with
    // parallelNum 4.
    Integer parallelIndex = item.getStrategyConfig(ObjectStrategyConfigs.parallelIndex);
    if (parallelIndex != null) {
      this.index.setParallel(true);
      this.index.setParallelNum(parallelIndex);
    }
    Dialect dialect = this.transformer.getDestDialect();
    String sql = dialect.getIndexDefinition(this.index, destTable);
    // A null definition from the dialect yields null rather than an empty array, and no alter
    // statements are added.
    if (sql == null) {
      return null;
    }
    List<String> result = new ArrayList<String>();
    result.add(sql);
    addAlterSqls(result, destTable);
    return result.toArray(new String[0]);

  }

  /**
   * Alter statements follow the create, visibility before monitoring. Full-text indexes get only
   * the create statement; clustered indexes get neither alter, and array indexes get no
   * monitoring alter.
   */
  private void addAlterSqls(List<String> sqls, Table destTable) {
    if (this.index.isFullText()) {
      return;
    }
    if (this.index.getVisible() != null && !this.index.isClustered()) {
      String alterSql = this.transformer.getDestDialect().getAlterIndexVisibleSql(this.index, destTable);
      // An empty alter statement from the dialect is skipped, so the list only holds statements to
      // run.
      if (StringUtil.isNotEmpty(alterSql)) {
        sqls.add(alterSql);
      }
    }
    if (this.index.getMonitor() != null && !this.index.isArray()&&!this.index.isClustered()) {
      String alterSql = this.transformer.getDestDialect().getAlterIndexMonitorSql(this.index, destTable);
      if (StringUtil.isNotEmpty(alterSql)) {
        sqls.add(alterSql);
      }
    }
  }

  @Override
  protected void executeUpdateOnDest(IDbService transformService, Session session, String[] sqls) {
    try {
      super.executeUpdateOnDest(transformService, session, sqls);
    } catch (DataAccessException dae) {
      // Edited statements are never regenerated, so their failure is rethrown as it is.
      String editDefinition = getEditSql();
      if (StringUtil.isNotEmpty(editDefinition)) {
        throw dae;
      }
      // The retry happens only when the failure's cause is itself a DataAccessException and the
      // global indexRename switch is on; every other failure is rethrown.
      if (dae.getCause() instanceof DataAccessException
          && transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.indexRename)) {
        logWarn(TaskLogMsgFormater.buildTaskLog(this),
            Messages.getMessage("error.indexdefinition.get"), null);
        String oldName = this.index.getIndexName();
        // The temporary name is "INDEX" followed by System.nanoTime(), for example
        // "INDEX123456789", and it is used only to build the retry statements.
        this.index.setIndexName("INDEX" + String.valueOf(System.nanoTime()));
        String sql =
            this.transformer.getDestDialect().getIndexDefinition(this.index, this.item.getDestTable());
        List<String> retrySqls = new ArrayList<String>();
        retrySqls.add(sql);
        // The alter statements are rebuilt as well, so they refer to the temporary name used by
        // the retried create statement.
        addAlterSqls(retrySqls, this.item.getDestTable());
        // The original name is restored before execution, so logs and getTransformObjectMsg still
        // show it; if the retry fails, that failure propagates with no second attempt.
        this.index.setIndexName(oldName);
        super.executeUpdateOnDest(transformService, session, retrySqls.toArray(new String[0]));
      } else {
        throw dae;
      }
    }
  }

  @Override
  public String getTransformObjectMsg() {
    return this.index.getIndexName();
  }

  @Override
  public TransformObject getTransformObject() {
    return this.index;
  }
}
