/*
 * Builds the migration tasks for a DM7 source and an Oracle destination, giving the base
 * transformer fixed dialects, database services, a dialect adapter and a configuration.
 * createTasks opens a task list for the length of the base createTasks call, and createTask adds
 * to that list while it is open. Unique-key and index requests return null instead of a task when
 * a task or constraint with an equal column list already exists, either on the current destination
 * table or among tasks queued earlier for the same item.
 */
package com.norrolix.dts.plugin.dm7.oracle.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.common.task.Task;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.OracleDbService;
import com.norrolix.dts.plugin.dm7.oracle.config.TransformerConfiguration;
import com.norrolix.dts.plugin.dm7.oracle.dialect.DmOracleDialectAdapter;
import com.norrolix.dts.plugin.dm7.oracle.task.CopyDataTask;
import com.norrolix.dts.plugin.dm7.oracle.task.CreateIndexTask;
import com.norrolix.dts.plugin.dm7.oracle.task.CreateProcedureTask;
import com.norrolix.dts.plugin.dm7.oracle.task.CreateTableTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.OracleDialect;
import com.norrolix.dts.plugin.support.task.BaseAddPrimaryKeyTask;
import com.norrolix.dts.plugin.support.task.BaseAddUniqueTask;
import com.norrolix.dts.plugin.support.task.BaseCreateIndexTask;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.BaseTransformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Transformer extends BaseTransformer
{
    /**
     * Fully qualified class name that getWizard returns as plain text, so renaming the wizard
     * class is not caught at compile time.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm7.oracle.gui.wizard.TransformWizard";

    /**
     * Dialects and services are created once per transformer, and the getters below return these
     * same objects to every caller of this instance.
     */
    private Dialect sourceDialect = new Dm7Dialect();
    private Dialect destDialect = new OracleDialect();
    private IDbService sourceService = new Dm7DbService();
    private IDbService destService = new OracleDbService();
    /**
     * Non-null only while createTasks runs. createTask reads it to find earlier key and index
     * tasks for the same item, and adds the tasks it builds, except copy-data, create-table and
     * create-procedure tasks.
     */
    private List<ITask> tasks;

    public int getId()
    {
        return PluginId.DM7_ORACLE;
    }

    public String getWizard()
    {
        return WIZARD_CLASS;
    }
    
    public Category getCategory()
    {
        return DM_TO_DB;
    }

    protected DialectAdapter createDialectAdapter()
    {
        return new DmOracleDialectAdapter(this);
    }

    protected IConfiguration createConfiguration()
    {
        return new TransformerConfiguration();
    }
    
    @Override
    public IDbService getSourceService()
    {
        return sourceService;
    }

    @Override
    public IDbService getDestService()
    {
        return destService;
    }

    @Override
    public Dialect getSourceDialect()
    {
        return sourceDialect;
    }

    @Override
    public Dialect getDestDialect()
    {
        return destDialect;
    }
    
    @Override
    public List<ITask> createTasks(BaseItem item) throws Throwable
    {
        try
        {
            // A new list on each call, so the duplicate checks never see tasks from an earlier
            // createTasks call.
            tasks = new ArrayList<ITask>();
            return super.createTasks(item);
        }
        finally
        {
            // Cleared in finally, even when the base call throws. Later createTask calls made
            // outside createTasks then record nothing and check only the destination table.
            tasks = null;
        }
    }
    
    @Override
    public ITask createTask(BaseItem transformItem, int taskType) throws Exception
    {
        // Copy-data, create-table and create-procedure tasks are returned without being recorded;
        // the duplicate checks below look only at primary-key, unique and index tasks.
        if (taskType == TaskType.COPY_DATA)
        {
            return new CopyDataTask(this, transformItem);
        }
        else if (taskType == TaskType.CREATE_TABLE)
        {
            return new CreateTableTask(this, transformItem);
        }
        else if (taskType == TaskType.CREATE_PROCEDURE)
        {
            return new CreateProcedureTask(this, transformItem);
        }
        else if (taskType == TaskType.ADD_UNIQUE)
        {
            // The item's data must be a UniqueKey here, or the cast throws ClassCastException.
            UniqueKey uniqueKey = (UniqueKey) transformItem.getData();

            // The table's present constraints are compared only when it exists, needCreate is
            // false and the dest-if-exist strategy is not drop-and-create. Otherwise the empty
            // branch goes straight to the queued-task checks.
            if (!transformItem.getDestTable().isExist() || transformItem.needCreate() || transformItem.isStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE))
            {
                ;
            }
            else
            {
                // Column lists are compared with Arrays.equals, so order counts. For example, a
                // unique key on (A, B) matches a primary key on (A, B) and returns null, but it
                // does not match one on (B, A).
                PrimaryKey primaryKey = transformItem.getDestTable().getPrimaryKey();
                if (primaryKey != null)
                {
                    if (Arrays.equals(uniqueKey.getColumnNames(), primaryKey.getColumnNames()))
                    {
                        return (null);
                    }
                }

                // A match against an existing unique key, non-unique index or unique index also
                // returns null, so no task is made.
                UniqueKey[] uniqueKeys = transformItem.getDestTable().getUniqueKey();
                if (uniqueKeys != null)
                {
                    for (UniqueKey uniqueKey2 : uniqueKeys)
                    {
                        if (Arrays.equals(uniqueKey.getColumnNames(), uniqueKey2.getColumnNames()))
                        {
                            return (null);
                        }
                    }
                }

                Index[] indicies = transformItem.getDestTable().getNonUniqueIndicies();
                if (indicies != null)
                {
                    for (Index index2 : indicies)
                    {
                        if (Arrays.equals(uniqueKey.getColumnNames(), index2.getColumnNames()))
                        {
                            return (null);
                        }
                    }
                }

                indicies = transformItem.getDestTable().getUniqueIndicies();
                if (indicies != null)
                {
                    for (Index index2 : indicies)
                    {
                        if (Arrays.equals(uniqueKey.getColumnNames(), index2.getColumnNames()))
                        {
                            return (null);
                        }
                    }
                }
            }

            // A queued add-primary-key task for this same item object, compared by reference, with
            // equal columns makes this unique key redundant. For example, a queued PK (ID)
            // followed by a unique key (ID) yields null.
            if (tasks != null)
            {
                for (ITask apt : tasks)
                {
                    if (apt instanceof BaseAddPrimaryKeyTask)
                    {
                        BaseAddPrimaryKeyTask task = (BaseAddPrimaryKeyTask) apt;
                        PrimaryKey primaryKey = task.getPrimaryKey();
                        if (task.getItem() == transformItem && Arrays.equals(uniqueKey.getColumnNames(), primaryKey.getColumnNames()))
                        {
                            return (null);
                        }
                    }
                }
            }

            // Two unique-key requests with equal columns for one item give a single task: the
            // first is recorded below, and the second finds it here and gets null.
            if (tasks != null)
            {
                for (ITask t : tasks)
                {
                    if (t.getTaskType() == TaskType.ADD_UNIQUE)
                    {
                        BaseAddUniqueTask task = (BaseAddUniqueTask) t;
                        UniqueKey uk = task.getUniqueKey();
                        if (task.getItem() == transformItem && Arrays.equals(uniqueKey.getColumnNames(), uk.getColumnNames()))
                        {
                            return (null);
                        }
                    }
                }
            }

            // Built by the base class and recorded, so later unique-key and index requests for
            // this item can see it.
            ITask task = super.createTask(transformItem, taskType);
            if (tasks != null)
            {
                tasks.add(task);
            }

            return task;
        }
        else if (taskType == TaskType.CREATE_INDEX)
        {
            // The item's data must be an Index here, or the cast throws ClassCastException.
            Index index = (Index) transformItem.getData();

            // Same existing-table condition as for unique keys.
            if (!transformItem.getDestTable().isExist() || transformItem.needCreate() || transformItem.isStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE))
            {
                ;
            }
            else
            {
                PrimaryKey primaryKey = transformItem.getDestTable().getPrimaryKey();
                if (primaryKey != null)
                {
                    if (Arrays.equals(index.getColumnNames(), primaryKey.getColumnNames()))
                    {
                        return (null);
                    }
                }

                UniqueKey[] uniqueKeys = transformItem.getDestTable().getUniqueKey();
                if (uniqueKeys != null)
                {
                    for (UniqueKey uniqueKey2 : uniqueKeys)
                    {
                        if (Arrays.equals(index.getColumnNames(), uniqueKey2.getColumnNames()))
                        {
                            return (null);
                        }
                    }
                }

                Index[] indicies = transformItem.getDestTable().getNonUniqueIndicies();
                if (indicies != null)
                {
                    for (Index index2 : indicies)
                    {
                        if (Arrays.equals(index.getColumnNames(), index2.getColumnNames()))
                        {
                            return (null);
                        }
                    }
                }

                indicies = transformItem.getDestTable().getUniqueIndicies();
                if (indicies != null)
                {
                    for (Index index2 : indicies)
                    {
                        if (Arrays.equals(index.getColumnNames(), index2.getColumnNames()))
                        {
                            return (null);
                        }
                    }
                }
            }

            if (tasks != null)
            {
                for (ITask atask : tasks)
                {
                    // Pending primary keys are found by task type and then cast, so any task that
                    // reports ADD_PRIMARY_KEY must be a BaseAddPrimaryKeyTask.
                    if (atask.getTaskType() == TaskType.ADD_PRIMARY_KEY)
                    {
                        BaseAddPrimaryKeyTask task = (BaseAddPrimaryKeyTask) atask;
                        PrimaryKey primaryKey = task.getPrimaryKey();
                        if (task.getItem() == transformItem && Arrays.equals(index.getColumnNames(), primaryKey.getColumnNames()))
                        {
                            return (null);
                        }
                    }
                }
            }

            // Pending unique keys and pending indexes of the same item both block a new index with
            // equal columns. Two index requests on (A, B) therefore give one CreateIndexTask and
            // one null.
            if (tasks != null)
            {
                for (ITask atask : tasks)
                {
                    if (atask.getTaskType() == TaskType.ADD_UNIQUE)
                    {
                        BaseAddUniqueTask task = (BaseAddUniqueTask) atask;
                        UniqueKey uk = task.getUniqueKey();
                        if (task.getItem() == transformItem && Arrays.equals(index.getColumnNames(), uk.getColumnNames()))
                        {
                            return (null);
                        }
                    }
                    else if (atask.getTaskType() == TaskType.CREATE_INDEX)
                    {
                        BaseCreateIndexTask task = (BaseCreateIndexTask) atask;
                        Index anotherIndex = task.getIndex();
                        if (task.getItem() == transformItem && Arrays.equals(index.getColumnNames(), anotherIndex.getColumnNames()))
                        {
                            return (null);
                        }
                    }
                }
            }

            // Index tasks are built here as CreateIndexTask instead of by the base class, and are
            // recorded for the checks that follow.
            Task task = new CreateIndexTask(this, transformItem);
            if (tasks != null)
            {
                tasks.add(task);
            }

            return task;
        }
        else
        {
            // Every other type, such as add-primary-key, comes from the base class and is
            // recorded; this is how the pending primary-key checks above find it.
            ITask task = super.createTask(transformItem, taskType);
            if (tasks != null)
            {
                tasks.add(task);
            }

            return task;
        }
    }

    @Override
    public int getSourceType()
    {
        return DataSourceType.DM7;
    }

    @Override
    public int getDestType()
    {
        return DataSourceType.ORACLE;
    }
    
    @Override
    public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist)
    {
        return super.getTableDefaultTransformStrategies(destTableExist);
    }
    
    @Override
    public List<StrategyConfig> getQueryDefaultTransformStrategies(boolean destObjectExist)
    {
        // For an existing destination object, the defaults insert rows with identity insert on.
        // Otherwise they set the create option along with row insertion.
        List<StrategyConfig> list = new ArrayList<StrategyConfig>();
        if (destObjectExist)
        {
            list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
            list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, Boolean.valueOf(true)));
        }
        else 
        {
            list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, Boolean.valueOf(true)));
            list.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
        }
        return list;
    }
}
