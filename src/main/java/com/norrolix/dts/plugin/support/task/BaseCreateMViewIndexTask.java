/*
 * Builds and runs the create-index statement for an index on a destination materialized view.
 * buildDestSql applies the parallelIndex strategy to the shared Index and asks the dialect for a
 * single definition, with no edited-statement override, column remapping or alter statements.
 * Execution retries once under a generated name after a nested data-access failure when the global
 * index-rename switch is on, restoring the original name before the retry runs. The task is
 * asynchronous under either the all-parallel or the index-parallel global switch.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.log.TaskLogMsgFormater;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.IPluginer;

public class BaseCreateMViewIndexTask extends BaseTransformTask {
  protected Index index;
  private boolean async;

  public BaseCreateMViewIndexTask(IPluginer transformer, BaseItem transformItem) {
    super(transformer, transformItem);
    this.index = (Index) transformItem.getData();
    setTaskName(createTaskName(Messages.getMessage("task.name.create.mview.index",
        transformer.getDestDialect().getFullObjectName(transformItem.getDestMView()),
        this.index.getIndexName())));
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
    return TaskType.CREATE_MVIEW_INDEX;
  }

  @Override
  public String getTransformObjectMsg() {
    return this.index.getIndexName();
  }

  @Override
  public TransformObject getTransformObject() {
    return this.index;
  }

  @Override
  public String[] buildDestSql() {
    MView mview = item.getDestMView();

    // Sets the parallel flag and degree on the shared Index, so both stay set after this call.
    Integer parallelIndex = item.getStrategyConfig(ObjectStrategyConfigs.parallelIndex);
    if (parallelIndex != null) {
      this.index.setParallel(true);
      this.index.setParallelNum(parallelIndex);
    }
    Dialect dialect = this.transformer.getDestDialect();
    String sql = dialect.getMViewIndexDefinition(this.index, mview);
    // A null definition from the dialect yields null instead of an empty array.
    if (sql == null) {
      return null;
    }
    return new String[] {sql};
  }

  @Override
  protected void executeUpdateOnDest(IDbService transformService, Session session, String[] sqls) {
    try {
      super.executeUpdateOnDest(transformService, session, sqls);
    } catch (DataAccessException dae) {
      // The retry happens only for a failure caused by another DataAccessException while
      // indexRename is on; all other failures are rethrown unchanged.
      if (dae.getCause() instanceof DataAccessException
          && transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.indexRename)) {
        logWarn(TaskLogMsgFormater.buildTaskLog(this),Messages.getMessage("error.indexdefinition.get"), null);
        String oldName = this.index.getIndexName();
        // The temporary name is "INDEX" followed by System.nanoTime(), and it exists only while
        // the retry definition is built.
        this.index.setIndexName("INDEX" + String.valueOf(System.nanoTime()));
        String sql = this.transformer.getDestDialect().getMViewIndexDefinition(this.index,
            this.item.getDestMView());
        // The name is restored before running, so reports keep the original name; if the retry
        // fails, that failure propagates with no further attempt.
        this.index.setIndexName(oldName);
        super.executeUpdateOnDest(transformService, session, new String[] {sql});
      } else {
        throw dae;
      }
    }
  }
}
