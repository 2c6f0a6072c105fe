/*
 * Base comparison plugin that turns compare items into comparison tasks, supplies default strategy
 * sets for each object type, and normalizes column values so that source and destination rows can
 * be matched by MD5. createTasks maps an item's type to a numeric task code, and createTask maps
 * that code to a concrete task class. fillTaskDetail and getDtsShowableTask rebuild tasks and
 * display data from stored results. initWriters must run before data comparison, because it
 * creates the diff DataWriter and the compareRunner pool; endWriters shuts the pool down and
 * closeWriters closes the writer. addSourceDestCompareItem, importObject and removeInvalidObjects
 * pair objects across the two sides using the metadata's SCHEMA items and the database-level
 * transform strategies.
 */
package com.norrolix.dts.core.transformer.compare;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.Task;
import com.norrolix.common.task.TaskRunner;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.JdbcUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.config.compare.BaseComparatorConfiguration;
import com.norrolix.dts.core.data.writer.DataWriter;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.compare.CompareColumnMap;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.model.compare.CompareRow;
import com.norrolix.dts.core.model.compare.CompareSummary;
import com.norrolix.dts.core.model.compare.CompareValueDetail;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.BasePluginer;
import com.norrolix.dts.core.util.MD5;
import com.norrolix.dts.plugin.support.task.BaseTask;
import com.norrolix.dts.plugin.support.task.compare.BaseAnalyzeCompareTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareContextTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareContextsTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDMClassTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDMPackageTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDMTypeTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDirectoryTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDirectorysTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareJobTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareJobsTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareMviewTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareObjExistTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareProcedureTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareProfileTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareProfilesTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareProgramTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareProgramsTask;
import com.norrolix.dts.plugin.support.task.compare.BaseComparePubSynonymsTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareRoleTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareRolesTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareScheduleTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareSchedulesTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareSchemaTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareSequenceTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareSynonymTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareTableDefineTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareTableTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareTablespaceTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareTablespacesTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareTriggerTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareUserTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareUsersTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareViewTask;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * <p>
 * Description: 比较器接口抽象实现
 * <p>
 */
public abstract class BaseComparator extends BasePluginer implements IComparator {

    protected List<String> taskDescription = new ArrayList<String>();

    /**
     * Stays null when the global configuration contains compareDiffInEvery, so every caller of
     * getDataWriter has to allow for null.
     */
    private DataWriter dataWriter;

    /**
     * Shared pool for data-comparison work. It exists only between initWriters and endWriters;
     * outside that window getCompareRunner returns null.
     */
    private ThreadPoolExecutor compareRunner;

    /**
     * Non-fair lock (constructor argument false) exposed to subclasses and tasks; nothing in this
     * class acquires it.
     */
    protected final ReentrantLock lock = new ReentrantLock(false);


    /**
     * Parses timestamp text with an optional leading minus and an optional fraction of 0 to 9
     * digits after a decimal point. Because the minimum width is 0, both "HH:mm:ss" and
     * "HH:mm:ss.123456" forms are accepted after the date.
     */
    protected final DateTimeFormatter FORMATTER_DATETIME = new DateTimeFormatterBuilder().appendPattern("[-]yyyy-MM-dd HH:mm:ss").appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).toFormatter();

    /**
     * Time-only counterpart of FORMATTER_DATETIME, used by the TIME branch of getCompareValue: the
     * seconds may be followed by an optional fraction of up to nine digits.
     */
    protected final DateTimeFormatter FORMATTER_TIME = new DateTimeFormatterBuilder().appendPattern("HH:mm:ss").appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).toFormatter();

    @Override
    public ThreadPoolExecutor getCompareRunner() {
        return compareRunner;
    }

    @Override
    public BaseExecutor createExecutor() {
        return new ComparatorExecutor();
    }

    @Override
    protected DialectAdapter createDialectAdapter() {
        return new DialectAdapter(this);
    }

    @Override
    protected BaseMetaData createMetaData() {
        return new ComparatorMetaData(this);
    }

    @Override
    protected IConfiguration createConfiguration() {
        return new BaseComparatorConfiguration();
    }

    /**
     * Every comparator built on this base reports the DB_TO_DM category unless a subclass
     * overrides this method.
     */
    @Override
    public Category getCategory() {
        return DB_TO_DM;
    }

    /**
     * Hook used by createTask for code 200, so a subclass can supply its own data-comparison task
     * without overriding the whole createTask switch.
     */
    public BaseCompareDataTask createCompareDataTask(BaseItem item) {
        return new BaseCompareDataTask(this, item);
    }

    @Override
    public List<ITask> createTasks(BaseItem item) throws Exception {
        List<ITask> tasks = new ArrayList<ITask>();
        switch (item.getItemType()) {
            // A NONE item yields an empty list, which differs from the null that the default
            // branch returns for unrecognized types.
            case ItemType.NONE:
                break;
            case ItemType.TABLE:
                ITask compareTableTask = createTask(item, 217);
                tasks.add(compareTableTask);
                break;
            case ItemType.VIEW:
                tasks.add(createTask(item, 219));
                break;
            case ItemType.SCHEMA:
                tasks.add(createTask(item, 201));
                break;
            case ItemType.SEQUENCE:
                tasks.add(createTask(item, 215));
                break;
            // PROCEDURE and FUNCTION share code 212 and therefore the same procedure task; the two
            // synonym kinds below likewise share 216.
            case ItemType.PROCEDURE:
            case ItemType.FUNCTION:
                tasks.add(createTask(item, 212));
                break;
            case ItemType.TRIGGER:
                tasks.add(createTask(item, 218));
                break;
            case ItemType.MVIEW:
                tasks.add(createTask(item, 211));
                break;
            case ItemType.SYNONYM_PRIVATE:
            case ItemType.SYNONYM_PUBLIC:
                tasks.add(createTask(item, 216));
                break;
            case ItemType.JOB:
                tasks.add(createTask(item, 210));
                break;
            case ItemType.SCHEDULE:
                tasks.add(createTask(item, 214));
                break;
            case ItemType.PROGRAM:
                tasks.add(createTask(item, 220));
                break;
            case ItemType.PACKAGE:
                tasks.add(createTask(item, 208));
                break;
            case ItemType.CLASS:
                tasks.add(createTask(item, 207));
                break;
            case ItemType.TYPE:
                tasks.add(createTask(item, 209));
                break;
            case ItemType.USER:
                tasks.add(createTask(item, 224));
                break;
            case ItemType.ROLE:
                tasks.add(createTask(item, 225));
                break;
            case ItemType.PROFILE:
                tasks.add(createTask(item, 226));
                break;
            case ItemType.TABLE_SAPCE:
                tasks.add(createTask(item, 223));
                break;
            case ItemType.DIRECTORY:
                tasks.add(createTask(item, 206));
                break;
            case ItemType.CONTEXT:
                tasks.add(createTask(item, 203));
                break;
            case ItemType.DIRECTORYS:
                tasks.add(createTask(item, 204));
                break;
            case ItemType.CONTEXTS:
                tasks.add(createTask(item, 202));
                break;
            case ItemType.PUB_SYNONYMS:
                tasks.add(createTask(item, 213));
                break;

            // Returning null rather than an empty list lets callers tell an unsupported item type
            // apart from a NONE item.
            default:
                return null;
        }
        return tasks;
    }

    @Override
    public ITask createTask(BaseItem item, int taskType) throws Exception {
        switch (taskType) {
            case 200:
                return this.createCompareDataTask(item);
            case 201:
                return new BaseCompareSchemaTask(this, item);
            case 217:
                return new BaseCompareTableTask(this, item);
            case 219:
                return new BaseCompareViewTask(this, item);
            case 215:
                return new BaseCompareSequenceTask(this, item);
            case 212:
            // Code 222 shares the procedure task with 212.
            case 222:
                return new BaseCompareProcedureTask(this, item);
            case 218:
                return new BaseCompareTriggerTask(this, item);
            case 213:
                return new BaseComparePubSynonymsTask(this, item);
            case 216:
                return new BaseCompareSynonymTask(this, item);
            case 208:
                return new BaseCompareDMPackageTask(this, item);
            case 207:
                return new BaseCompareDMClassTask(this, item);
            case 209:
                return new BaseCompareDMTypeTask(this, item);
            case 211:
                return new BaseCompareMviewTask(this, item);

            case 210:
                return new BaseCompareJobTask(this, item);
            case 214:
                return new BaseCompareScheduleTask(this, item);
            case 220:
                return new BaseCompareProgramTask(this, item);
            case 221:
                return new BaseCompareTableDefineTask(this, item);
            case 224:
                return new BaseCompareUserTask(this, item);
            case 225:
                return new BaseCompareRoleTask(this, item);
            case 226:
                return new BaseCompareProfileTask(this, item);
            case 223:
                return new BaseCompareTablespaceTask(this, item);
            case 206:
                return new BaseCompareDirectoryTask(this, item);
            case 203:
                return new BaseCompareContextTask(this, item);

            //多item的兼容全量的task
            case 204:
                return new BaseCompareDirectorysTask(this, item);
            case 202:
                return new BaseCompareContextsTask(this, item);

            // For code 1 the item carries a BaseExecutor in its data slot; any other payload makes
            // the cast fail with ClassCastException.
            case 1:
                BaseExecutor executor = (BaseExecutor) item.getData();
                return new BaseAnalyzeCompareTask(this, executor);
            default:
                return super.createTask(item, taskType);
        }
    }

    @Override
    public void initWriters(boolean retry) {
        super.initWriters(retry);
        if (!this.getMetaData().getConfig().contain(GlobalStrategyConfigs.compareDiffInEvery))
            this.dataWriter = new DataWriter(this.getMetaData().getPaths().getCompareDataPath(), "WRITE-COMPARE-DATA", -1, this.getMetaData().getPrivateConfig().compressDiffData);
        // The pool is twice the configured thread count; for example, a threadCount of 4 gives 8
        // core and 8 maximum threads. The queue is unbounded, so submissions queue up instead of
        // being rejected, and core threads stay alive, so the 5-second keep-alive has no effect.
        int maxCompareDataThread = this.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.threadCount).intValue() * 2;
        compareRunner = new ThreadPoolExecutor(maxCompareDataThread, maxCompareDataThread, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    @Override
    public void endWriters(DtsTaskExecutorResult result) {
        super.endWriters(result);
        if (this.dataWriter != null)
            this.dataWriter.logEndData();
        if (compareRunner != null) {
            this.compareRunner.shutdown();
            this.compareRunner = null;
        }
    }

    @Override
    public DataWriter getDataWriter() {
        return dataWriter;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void closeWriters() {
        // Closes the diff writer after the parent writers; MiscUtil.close receives null when
        // initWriters skipped the writer.
        super.closeWriters();
        MiscUtil.close(this.dataWriter);
    }

    @Override
    public List<StrategyConfig> getDefaultStrategies(int itemType, boolean destObjectExist) {
        // LinkedHashSet keeps insertion order and drops duplicates. For example,
        // IGNORE_CASE_WHEN_COMPARE_NAME added both here and by a helper set appears once.
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.COMPARE_DEFINE);
        switch (itemType) {
            case ItemType.QUERY:
                // Query items compare data only, so the definition strategy added above is removed
                // again.
                strategies.remove(Strategy.COMPARE_DEFINE);
                strategies.add(Strategy.COMPARE_DATA);
                break;
            // Tables get the widest default set: column checks, the column-level defaults, each
            // constraint kind, indexes, table type, data and LOB columns.
            case ItemType.TABLE:
                strategies.add(Strategy.COMPARE_COLUMNS);
                strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
                strategies.addAll(getColumnDefaultCompareStrategies());
                strategies.add(Strategy.COMPARE_PK);
                strategies.add(Strategy.COMPARE_FK);
                strategies.add(Strategy.COMPARE_UK);
                strategies.add(Strategy.COMPARE_CK);
                strategies.add(Strategy.COMPARE_INDEX);
                strategies.add(Strategy.COMPARE_TABLE_TYPE);
                strategies.add(Strategy.COMPARE_DATA);
                strategies.add(Strategy.COMPARE_LOB_COLUMN);
                break;
            case ItemType.PROCEDURE:
            case ItemType.FUNCTION:
            case ItemType.VIEW:
                strategies.add(Strategy.COMPARE_DDL);
                strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
                strategies.add(Strategy.COMPARE_AFTER_CONVERT);
                break;
            case ItemType.SEQUENCE:
                strategies.addAll(getSequenceDefaultCompareStrategies());
                break;
            case ItemType.SYNONYM_PRIVATE:
            case ItemType.SYNONYM_PUBLIC:
                strategies.addAll(getSynonymDefaultStrategies());
                break;
            case ItemType.TRIGGER:
                strategies.addAll(getTriggerDefaultCompareStrategies());
                break;
            case ItemType.MVIEW:
                strategies.addAll(getMviewDefaultCompareStrategies());
                break;
            case ItemType.PACKAGE:
                strategies.addAll(getDMPackageDefaultCompareStrategies());
                break;
            case ItemType.CLASS:
                strategies.addAll(getDMClassDefaultStrategies());
                break;
            case ItemType.TYPE:
                strategies.addAll(getDMTypeDefaultStrategies());
                break;
            case ItemType.CONTEXT:
                strategies.addAll(getContextDefaultStrategies());
                break;
            case ItemType.DIRECTORY:
                strategies.addAll(getDirectoryDefaultStrategies());
                break;
            case ItemType.SCHEDULE:
                strategies.addAll(getScheduleDefaultStrategies());
                break;
            case ItemType.JOB:
                strategies.addAll(getJobDefaultStrategies());
                break;
            case ItemType.PROGRAM:
                strategies.addAll(getProgramDefaultStrategies());
                break;
            case ItemType.USER:
                strategies.addAll(getUserDefaultStrategies());
                break;
            case ItemType.ROLE:
                strategies.addAll(getRoleDefaultStrategies());
                break;
            case ItemType.PROFILE:
                strategies.addAll(getProfileDefaultStrategies());
                break;
            case ItemType.TABLE_SAPCE:
                strategies.addAll(getTablespaceDefaultStrategies());
                break;
            default:
                break;
        }
        // Each call creates new strategy and data-config objects, so callers may modify the result
        // without affecting later defaults.
        List<StrategyConfig> strategyConfigs = new ArrayList<>();
        strategyConfigs.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.objCompareStrategys, strategies));
        strategyConfigs.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.dataCompareDataConfig, new CompareDataConfig()));
        return strategyConfigs;
    }

    /**
     * Column-level defaults that getDefaultStrategies merges into the TABLE set; each call returns
     * a new ordered set.
     */
    public Set<Strategy> getColumnDefaultCompareStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.COMPARE_COLUMN_COUNT);
        strategies.add(Strategy.COMPARE_COLUMN_TYPE_COMPATIBILITY);
        strategies.add(Strategy.COMPARE_COLUMN_TYPE_BY_MAPPING);
        strategies.add(Strategy.COMPARE_COLUMN_PRECISION_SCALE);
        strategies.add(Strategy.COMPARE_COLUMN_DEFAULT);
        strategies.add(Strategy.COMPARE_COLUMN_NULLABLE);
        strategies.add(Strategy.COMPARE_COLUMN_IDENTITY);
        return strategies;
    }

    /**
     * This and the following per-type helpers each return a new insertion-ordered set that starts
     * with IGNORE_CASE_WHEN_COMPARE_NAME, followed by that type's field-level comparisons.
     */
    public Set<Strategy> getSequenceDefaultCompareStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_SEQ_START);
        strategies.add(Strategy.COMPARE_SEQ_INCREMENT);
        strategies.add(Strategy.COMPARE_SEQ_MIN);
        strategies.add(Strategy.COMPARE_SEQ_MAX);
        strategies.add(Strategy.COMPARE_SEQ_CUR);
        strategies.add(Strategy.COMPARE_SEQ_CYCLE);
        strategies.add(Strategy.COMPARE_SEQ_CACHE);
        strategies.add(Strategy.COMPARE_SEQ_ORDER);
        return strategies;
    }

    public Set<Strategy> getMviewDefaultCompareStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_MVIEW_COLUMN);
        strategies.add(Strategy.COMPARE_MVIEW_SUBQUERY);
        strategies.add(Strategy.COMPARE_MVIEW_BUILD);
        strategies.add(Strategy.COMPARE_MVIEW_QUERY);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH_DEMAND);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH_COMMIT);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH_WITH_PRIMARY_KEY);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH_WITH_ROWID);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH_FAST);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH_COMPLETE);
        strategies.add(Strategy.COMPARE_MVIEW_REFRESH_FORCE);
        strategies.add(Strategy.COMPARE_MVIEW_SEXP);
        strategies.add(Strategy.COMPARE_MVIEW_NEXP);
        strategies.add(Strategy.COMPARE_MVIEW_CAN_SEXP);
        strategies.add(Strategy.COMPARE_MVIEW_CAN_NEXP);
        return strategies;
    }

    public Set<Strategy> getTriggerDefaultCompareStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_AFTER_CONVERT);
        strategies.add(Strategy.COMPARE_TRIGGER_TYPE);
        strategies.add(Strategy.COMPARE_TRIGGER_ENCRYPT);
        strategies.add(Strategy.COMPARE_TRIGGER_BODY);
        strategies.add(Strategy.COMPARE_TRIGGER_TABLE_NAME);
        strategies.add(Strategy.COMPARE_TRIGGER_EVENT);
        strategies.add(Strategy.COMPARE_TRIGGER_TABLE_OWNER);
        strategies.add(Strategy.COMPARE_TRIGGER_WHENCASE);
        strategies.add(Strategy.COMPARE_TRIGGER_TIMER);
        strategies.add(Strategy.COMPARE_TRIGGER_RSTYPE);
        strategies.add(Strategy.COMPARE_TRIGGER_ETYPE);
        strategies.add(Strategy.COMPARE_TRIGGER_UTYPE);
        strategies.add(Strategy.COMPARE_TRIGGER_ALIAS_NEW);
        strategies.add(Strategy.COMPARE_TRIGGER_ALIAS_OLD);
        strategies.add(Strategy.COMPARE_TRIGGER_ENABLED);
        strategies.add(Strategy.COMPARE_TRIGGER_COLUMNAMES);
        return strategies;
    }

    /**
     * Package, type and class defaults also include COMPARE_AFTER_CONVERT, as procedures and
     * triggers do, unlike the privilege, storage and scheduler sets further down.
     */
    public Set<Strategy> getDMPackageDefaultCompareStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_AFTER_CONVERT);
        strategies.add(Strategy.COMPARE_DMPACKAGE_SPECIFICATION);
        strategies.add(Strategy.COMPARE_DMPACKAGE_BODY);
        return strategies;
    }

    public Set<Strategy> getDMTypeDefaultStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_AFTER_CONVERT);
        strategies.add(Strategy.COMPARE_DMTYPE_SPECIFICATION);
        strategies.add(Strategy.COMPARE_DMTYPE_BODY);
        strategies.add(Strategy.COMPARE_DMTYPE_ENCRYPT);
        strategies.add(Strategy.COMPARE_DMTYPE_ENCRYPT_BODY);
        strategies.add(Strategy.COMPARE_DMTYPE_PARENT_SCHEMA);
        strategies.add(Strategy.COMPARE_DMTYPE_PARENT);
        strategies.add(Strategy.COMPARE_DMTYPE_UNDER_PARENT);
        strategies.add(Strategy.COMPARE_DMTYPE_NOT_FINAL);
        strategies.add(Strategy.COMPARE_DMTYPE_NOT_INSTANTIABLE);
        return strategies;
    }

    public Set<Strategy> getSynonymDefaultStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_SYNONYM_OBJECT_CATALOG);
        strategies.add(Strategy.COMPARE_SYNONYM_OBJECT_SCHEMA);
        strategies.add(Strategy.COMPARE_SYNONYM_OBJECT);
        strategies.add(Strategy.COMPARE_SYNONYM_DBLINK);
        return strategies;
    }

    public Set<Strategy> getDMClassDefaultStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_AFTER_CONVERT);
        strategies.add(Strategy.COMPARE_DMCLASS_SPECIFICATION);
        strategies.add(Strategy.COMPARE_DMCLASS_BODY);
        strategies.add(Strategy.COMPARE_DMCLASS_ENCRYPT);
        strategies.add(Strategy.COMPARE_DMCLASS_ENCRYPT_BODY);
        strategies.add(Strategy.COMPARE_DMCLASS_PARENT_SCHEMA);
        strategies.add(Strategy.COMPARE_DMCLASS_PARENT);
        strategies.add(Strategy.COMPARE_DMCLASS_UNDER_PARENT);
        strategies.add(Strategy.COMPARE_DMCLASS_NOT_FINAL);
        strategies.add(Strategy.COMPARE_DMCLASS_NOT_INSTANTIABLE);
        return strategies;
    }

    public Set<Strategy> getDirectoryDefaultStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_DIRECTORY_PATH);
        return strategies;
    }

    public Set<Strategy> getContextDefaultStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_CONTEXT_OBJECT_SCHEMA);
        strategies.add(Strategy.COMPARE_CONTEXT_OBJECT);
        return strategies;
    }

    public Set<Strategy> getUserDefaultStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_USER_GRANTED_ROLES);
        strategies.add(Strategy.COMPARE_USER_SYSTEM_PRIVILEGE);
        strategies.add(Strategy.COMPARE_USER_OBJECT_PRIVILEGE);
        return strategies;
    }

    public Set<Strategy> getRoleDefaultStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_ROLE_GRANTED_ROLES);
        strategies.add(Strategy.COMPARE_ROLE_SYSTEM_PRIVILEGE);
        strategies.add(Strategy.COMPARE_ROLE_OBJECT_PRIVILEGE);
        return strategies;
    }

    public Set<Strategy> getTablespaceDefaultStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_TABLESPACE_DATAFILES);
        strategies.add(Strategy.COMPARE_TABLESPACE_DATAFILES_FILENAME);
        strategies.add(Strategy.COMPARE_TABLESPACE_DATAFILES_TOTAL_SIZE);
        strategies.add(Strategy.COMPARE_TABLESPACE_DATAFILES_AUTO_EXTEND);
        strategies.add(Strategy.COMPARE_TABLESPACE_DATAFILES_NEXT_SIZE);
        strategies.add(Strategy.COMPARE_TABLESPACE_DATAFILES_MAX_EXTEND_SIZE);
        return strategies;
    }

    public Set<Strategy> getProfileDefaultStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_PROFILE_SESS_PER_USER);
        strategies.add(Strategy.COMPARE_PROFILE_CONN_IDLE_TIME);
        strategies.add(Strategy.COMPARE_PROFILE_CONNECT_TIME);
        strategies.add(Strategy.COMPARE_PROFILE_CPU_PER_CALL);
        strategies.add(Strategy.COMPARE_PROFILE_CPU_PER_SESSION);
        strategies.add(Strategy.COMPARE_PROFILE_MEM_SPACE);
        strategies.add(Strategy.COMPARE_PROFILE_READ_PER_CALL);
        strategies.add(Strategy.COMPARE_PROFILE_READ_PER_SESSION);
        strategies.add(Strategy.COMPARE_PROFILE_FAILED_NUM);
        strategies.add(Strategy.COMPARE_PROFILE_LIFE_TIME);
        strategies.add(Strategy.COMPARE_PROFILE_REUSE_TIME);
        strategies.add(Strategy.COMPARE_PROFILE_REUSE_MAX);
        strategies.add(Strategy.COMPARE_PROFILE_LOCK_TIME);
        strategies.add(Strategy.COMPARE_PROFILE_GRACE_TIME);
        return strategies;
    }

    /**
     * Job defaults cover both the simple job fields (what, next date, interval) and the
     * scheduler-style fields (program, schedule, arguments, credential); they are all enabled
     * together.
     */
    public Set<Strategy> getJobDefaultStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_JOB_WHAT);
        strategies.add(Strategy.COMPARE_JOB_NEXTDATE);
        strategies.add(Strategy.COMPARE_JOB_INTERVAL);
        strategies.add(Strategy.COMPARE_JOB_TYPE);
        strategies.add(Strategy.COMPARE_JOB_ACTION);
        strategies.add(Strategy.COMPARE_JOB_NUMBER_OF_ARGUMENTS);
        strategies.add(Strategy.COMPARE_JOB_STARTDATE);
        strategies.add(Strategy.COMPARE_JOB_REPEAT_INTERVAL);
        strategies.add(Strategy.COMPARE_JOB_ENDDATE);
        strategies.add(Strategy.COMPARE_JOB_CLASS);
        strategies.add(Strategy.COMPARE_JOB_ENABLED);
        strategies.add(Strategy.COMPARE_JOB_AUTODROP);
        strategies.add(Strategy.COMPARE_JOB_CREDENTIAL_NAME);
        strategies.add(Strategy.COMPARE_JOB_DESTINATION_NAME);
        strategies.add(Strategy.COMPARE_JOB_STYLE);
        strategies.add(Strategy.COMPARE_JOB_PROGRAM_NAME);
        strategies.add(Strategy.COMPARE_JOB_SCHEDULE_NAME);
        strategies.add(Strategy.COMPARE_JOB_MAILS);
        strategies.add(Strategy.COMPARE_JOB_ARGUMENTS);
        return strategies;
    }

    public Set<Strategy> getProgramDefaultStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_PROGRAM_TYPE);
        strategies.add(Strategy.COMPARE_PROGRAM_ACTION);
        strategies.add(Strategy.COMPARE_PROGRAM_NUMBER_OF_ARGUMENTS);
        strategies.add(Strategy.COMPARE_PROGRAM_ENABLED);
        strategies.add(Strategy.COMPARE_PROGRAM_ARGUMENTS);
        return strategies;
    }

    public Set<Strategy> getScheduleDefaultStrategies() {
        Set<Strategy> strategies = new LinkedHashSet<>();
        strategies.add(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME);
        strategies.add(Strategy.COMPARE_SCHEDULE_TYPE);
        strategies.add(Strategy.COMPARE_SCHEDULE_STARTDATE);
        strategies.add(Strategy.COMPARE_SCHEDULE_ENDDATE);
        strategies.add(Strategy.COMPARE_SCHEDULE_REPEAT_INTERVAL);
        return strategies;
    }

    @Override
    protected BaseSummary createSummary(int key) {
        CompareSummary summary = new CompareSummary();
        summary.setObjectType(key);
        return summary;
    }

    @Override
    public void fillItem(BaseItem item, List<StrategyConfig> strategies) {
        Set<DbFillStrategy> soureFillStrategys = ObjectStrategyConfigs.getFillStrategys(true, strategies);
        if (item.getSourceObject() != null) {
            this.fillTransformObject(item.getItemType(), Arrays.asList(item.getSourceObject()), soureFillStrategys == null ? null : Arrays.asList(soureFillStrategys), this.getSourceService(), this.getMetaData().getSourceSession(), true);
        }
        if (item.getDestObject() == null)
            return;
        Set<DbFillStrategy> destFillStrategys = ObjectStrategyConfigs.getFillStrategys(false, strategies);
        this.fillTransformObject(item.getItemType(), Arrays.asList(item.getDestObject()), destFillStrategys == null ? null : Arrays.asList(destFillStrategys), this.getDestService(), this.getMetaData().getDestSession(), false);
    }

    /**
     * Runs one existence-comparison pass. There is one schema task for each SCHEMA item, plus one
     * database-level task for each enabled transform strategy (contexts, directories, public
     * synonyms, users, roles, tablespaces, profiles, jobs, programs, schedules). All tasks share a
     * single callback, a private pool of twice the thread count and a TaskRunner of the thread
     * count. The method blocks until every task finishes.
     */
    public void compareObjExist(int thread, BiFunction<Integer, CompareItem, Boolean> function) {
        Set<Strategy> strategies = this.getMetaData().getTransformDBStrategies();
        ThreadPoolExecutor executor = null;
        TaskRunner taskRunner = null;
        try {
            int maxThread = 2 * thread;
            executor = new ThreadPoolExecutor(maxThread, maxThread, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
            taskRunner = new TaskRunner(thread);
            List<? extends BaseItem> items = this.getMetaData().getItems();
            List<ITask> tasks = new ArrayList<>();
            // Only SCHEMA items start a task here; other item types in the metadata list are
            // skipped.
            for (BaseItem item : items) {
                if (item.getItemType() != ItemType.SCHEMA)
                    continue;
                BaseCompareSchemaTask baseCompareSchemaTask = new BaseCompareSchemaTask(this, item);
                tasks.add(baseCompareSchemaTask);
            }
            // Database-level tasks are created with a null item because they are not tied to a
            // schema; each one is added only when its TRANSFORM strategy is enabled.
            if (strategies.contains(Strategy.TRANSFORM_CONTEXTES)) {
                BaseCompareContextsTask task = new BaseCompareContextsTask(this, null);
                tasks.add(task);
            }
            if (strategies.contains(Strategy.TRANSFORM_DIRECTORIES)) {
                BaseCompareDirectorysTask task = new BaseCompareDirectorysTask(this, null);
                tasks.add(task);
            }
            if (strategies.contains(Strategy.TRANSFORM_SYNONYM_PUBLICS)) {
                BaseComparePubSynonymsTask task = new BaseComparePubSynonymsTask(this, null);
                tasks.add(task);
            }
            if (strategies.contains(Strategy.TRANSFORM_USERS)) {
                BaseCompareUsersTask task = new BaseCompareUsersTask(this, null);
                tasks.add(task);
            }
            if (strategies.contains(Strategy.TRANSFORM_ROLES)) {
                BaseCompareRolesTask task = new BaseCompareRolesTask(this, null);
                tasks.add(task);
            }
            if (strategies.contains(Strategy.TRANSFORM_TABLESPACES)) {
                BaseCompareTablespacesTask task = new BaseCompareTablespacesTask(this, null);
                tasks.add(task);
            }
            if (strategies.contains(Strategy.TRANSFORM_PROFILES)) {
                BaseCompareProfilesTask task = new BaseCompareProfilesTask(this, null);
                tasks.add(task);
            }
            if (strategies.contains(Strategy.TRANSFORM_JOBS)) {
                BaseCompareJobsTask task = new BaseCompareJobsTask(this, null);
                tasks.add(task);
            }
            if (strategies.contains(Strategy.TRANSFORM_PROGRAMS)) {
                BaseCompareProgramsTask task = new BaseCompareProgramsTask(this, null);
                tasks.add(task);
            }
            if (strategies.contains(Strategy.TRANSFORM_SCHEDULES)) {
                BaseCompareSchedulesTask task = new BaseCompareSchedulesTask(this, null);
                tasks.add(task);
            }
            // Every task added above must extend BaseCompareObjExistTask for these casts to
            // succeed. Wiring must finish before asyncRun, because a task may start as soon as it
            // is submitted.
            for (ITask task : tasks) {
                ((BaseCompareObjExistTask) task).setProcessFun(function);
                ((BaseCompareObjExistTask) task).setCompareRunner(executor);
                ((BaseCompareObjExistTask) task).setTaskRunner(taskRunner);
                taskRunner.asyncRun(task);
            }
            // Waits for exactly the tasks created above, so the pool and runner are not shut down
            // under running work.
            taskRunner.awaitTasksTermination(tasks);
        } finally {
            // The pool and runner belong to this one pass and are released here on both normal and
            // exceptional exit.
            executor.shutdown();
            executor = null;
            taskRunner.shutdown();
            taskRunner = null;
        }
    }

    /**
     * Removes in place every element of source that is also present in dest, keeping the order of
     * the survivors. Lookup goes through a HashSet, so it depends on equals and hashCode and runs
     * in linear time. Example: source [a, b, a, c] and dest [a] leave source as [b, c], dropping
     * every copy of a.
     */
    public <T> void removeAll(List<T> source, List<T> dest) {
        List<T> result = new ArrayList<>();
        Set<T> destSet = new HashSet<>(dest);
        for (T t : source) {
            if (!destSet.contains(t)) {
                result.add(t);
            }
        }

        source.clear();
        source.addAll(result);
    }

    /**
     * Merges newly selected objects for one side into existCompareItems. In order, it matches them
     * to existing half-empty items by exact name, then by name ignoring case (each pass may also
     * pair them through a database lookup), then fills any remaining half-empty items of the same
     * type, and finally creates new items for what is left. selected is consumed: matched objects
     * are removed from it.
     */
    public void addSourceDestCompareItem(boolean source, boolean asynAddDest, boolean ignoreCase, List<BaseItem> existCompareItems, List<TransformObject> selected) {
        /*1.先用要加入的对象按类型、名字匹配exist items中对端已有、本端为空的item
         * 2.再按schema到库中查找该类型的对应对象，找到则组装新item
         * 3.剩余的填入本端为空的item，仍剩余的单独组装item*/
        List<BaseItem> items = new ArrayList<BaseItem>();
        // Collects the items still missing an object on the side being added; only these can take
        // a selected object.
        for (BaseItem item : existCompareItems) {
            if (source) {
                if (item.getSourceObject() == null) {
                    items.add(item);
                }
            } else {
                if (item.getDestObject() == null) {
                    items.add(item);
                }
            }
        }
        Map<String, Map<String, TransformObject>> dbMap = new HashMap<String, Map<String, TransformObject>>();
        // The exact-name pass runs before the case-insensitive pass, so an exact match is never
        // taken by an object whose name differs only in case.
        this.addCompareItem(source, asynAddDest, ignoreCase, selected, existCompareItems, items, dbMap, false);
        this.addCompareItem(source, asynAddDest, ignoreCase, selected, existCompareItems, items, dbMap, true);
        List<TransformObject> findedTos = new ArrayList<TransformObject>();
        List<BaseItem> findedItems = new ArrayList<BaseItem>();
        // Fallback pairing: each leftover object takes the first remaining empty-side item whose
        // other side is empty or has the same object type, regardless of name.
        for (int i = 0; i < selected.size(); i++) {
            TransformObject newTo = selected.get(i);
            for (BaseItem item : items) {
                if (source) {
                    if (item.getDestObject() != null && item.getDestObject().getType() != newTo.getType()) {
                        continue;
                    }
                    item.setSourceSchema(newTo.getSchemaName());
                    item.setSourceObject(newTo);
                } else {
                    if (item.getSourceObject() != null && item.getSourceObject().getType() != newTo.getType()) {
                        continue;
                    }
                    item.setDestSchema(newTo.getSchemaName());
                    item.setDestObject(newTo);
                }
                findedTos.add(newTo);
                findedItems.add(item);
                break;
            }
        }
        // Objects and items that were paired are removed, so only unmatched objects go on to
        // become new items.
        this.removeAll(selected, findedTos);
        this.removeAll(items, findedItems);
        // Each unmatched object becomes a new checked item with only this side filled. Only a
        // destination-side object also sets the item type here.
        if (selected.size() > 0) {
            for (int i = 0; i < selected.size(); i++) {
                TransformObject newTo = selected.get(i);
                BaseItem item = new CompareItem();
                item.setChecked(true);
                if (source) {
                    item.setSourceSchema(newTo.getSchemaName());
                    item.setSourceObject(newTo);
                } else {
                    item.setItemType(newTo.getType());
                    item.setDestSchema(newTo.getSchemaName());
                    item.setDestObject(newTo);
                }
                existCompareItems.add(item);
            }
        }
    }

    /**
     * @param source         是否源库
     * @param ignoreCase     是否忽略大小写
     * @param selected       选择的，现在要加入exist item的
     * @param existCompareItems 已存在的
     * @param existItems    如果是源端库，就是所有没找到对应的dest的items，如果是dest端，所有没找到对应source的items
     * @param dbMap          从库获取的Map
     */
    private void addCompareItem(boolean source, boolean asynAddDest, boolean ignoreCase, List<TransformObject> selected, List<BaseItem> existCompareItems,
                                List<BaseItem> existItems, Map<String, Map<String, TransformObject>> dbMap, boolean ignoreCaseEqual) {
        // Pairs selected objects with items in existItems that have an empty slot on this side,
        // matching object class and name (exactly when ignoreCaseEqual is false, ignoring case
        // when it is true). If enabled, it then looks up same-named objects on the other side in
        // the database and creates new items for them. Paired objects are removed from selected,
        // and paired items from existItems.
        List<TransformObject> findedTos = new ArrayList<TransformObject>();
        List<BaseItem> findedItems = new ArrayList<BaseItem>();
        for (int i = 0; i < selected.size(); i++) {
            TransformObject newTo = selected.get(i);
            for (BaseItem item : existItems) {
                // Items whose slot on this side is already filled are skipped, which also protects
                // items filled earlier in the same loop.
                if (source && item.getSourceObject() != null || !source && item.getDestObject() != null) {
                    continue;
                }
                TransformObject existObject = source ? item.getDestObject() : item.getSourceObject();
                // The other side's object and the new object must be the same TransformObject
                // subclass; matching by class name keeps, for example, a table from pairing with a
                // same-named view.
                if (!StringUtil.equals(newTo.getClass().getName(), existObject.getClass().getName())) {
                    continue;
                }
                // Name check trace: in the exact pass (ignoreCaseEqual false) any difference
                // continues; in the ignore-case pass it continues only when the names differ
                // beyond case. For example, "Emp" matches "EMP" only in the second pass.
                if (ignoreCaseEqual || !StringUtil.equals(newTo.getName(), existObject.getName())) {
                    if (!ignoreCaseEqual || !StringUtil.equalsIgnoreCase(newTo.getName(), existObject.getName()))
                        continue;
                }
                if (source) {
                    item.setSourceSchema(newTo.getSchemaName());
                    item.setSourceObject(newTo);
                } else {
                    item.setDestSchema(newTo.getSchemaName());
                    item.setDestObject(newTo);
                }
                findedTos.add(newTo);
                findedItems.add(item);
                break;
            }
        }
        // After this pruning, objects paired by name are no longer offered to the database lookup
        // below or to the caller's later steps.
        this.removeAll(selected, findedTos);
        this.removeAll(existItems, findedItems);
        findedTos = new ArrayList<TransformObject>();
        // The database lookup runs only in the pass whose case mode matches the caller's
        // ignoreCase flag, so it happens once per call: in the exact pass when ignoreCase is
        // false, in the case-insensitive pass otherwise.
        if (asynAddDest && ignoreCase == ignoreCaseEqual && selected.size() > 0) {
            IDbService service = source ? this.getDestService() : this.getSourceService();
            Session session = source ? this.getMetaData().getDestSession() : this.getMetaData().getSourceSession();
            for (int i = 0; i < selected.size(); i++) {
                TransformObject newTo = selected.get(i);
                int itemType = newTo.getType();
                // dbMap is shared by both passes and filled below with each fetched object map, so
                // lookups for the same schema and type can be answered from it.
                Map<String, TransformObject> dbObjectMap = dbMap.get(newTo.getSchemaName() == null ? "" : (newTo.getSchemaName() + itemType));
                if (dbObjectMap == null) {
                    Strategy dbStrategy = null;
                    Strategy strategy = null;
                    // Schema-scoped types set strategy and are fetched within the paired schema;
                    // database-wide types (public synonyms, contexts, directories, jobs,
                    // schedules, programs, users, roles, profiles, tablespaces) set dbStrategy and
                    // are fetched without a schema. Other types set neither.
                    switch (itemType) {
                        case ItemType.TABLE:
                            strategy = Strategy.TRANSFORM_TABLES;
                            break;
                        case ItemType.VIEW:
                            strategy = Strategy.TRANSFORM_VIEWS;
                            break;
                        case ItemType.SEQUENCE:
                            strategy = Strategy.TRANSFORM_SEQUENCES;
                            break;
                        case ItemType.PROCEDURE:
                        case ItemType.FUNCTION:
                            strategy = Strategy.TRANSFORM_PROCEDURE_FUNCTIONS;
                            break;
                        case ItemType.PACKAGE:
                            strategy = Strategy.TRANSFORM_PACKAGES;
                            break;
                        case ItemType.TRIGGER:
                            strategy = Strategy.TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS;
                            break;
                        case ItemType.TYPE:
                            strategy = Strategy.TRANSFORM_TYPES;
                            break;
                        case ItemType.MVIEW:
                            strategy = Strategy.TRANSFORM_MVIEWS;
                            break;
                        case ItemType.SYNONYM_PRIVATE: {
                            strategy = Strategy.TRANSFORM_SYNONYM;
                            break;
                        }
                        case ItemType.SYNONYM_PUBLIC: {
                            dbStrategy = Strategy.TRANSFORM_SYNONYM_PUBLICS;
                            break;
                        }
                        case ItemType.CONTEXT: {
                            dbStrategy = Strategy.TRANSFORM_CONTEXTES;
                            break;
                        }
                        case ItemType.DIRECTORY: {
                            dbStrategy = Strategy.TRANSFORM_DIRECTORIES;
                            break;
                        }
                        case ItemType.JOB: {
                            dbStrategy = Strategy.TRANSFORM_JOBS;
                            break;
                        }
                        case ItemType.SCHEDULE: {
                            dbStrategy = Strategy.TRANSFORM_SCHEDULES;
                            break;
                        }
                        case ItemType.PROGRAM: {
                            dbStrategy = Strategy.TRANSFORM_PROGRAMS;
                            break;
                        }
                        case ItemType.CLASS: {
                            strategy = Strategy.TRANSFORM_CLASSES;
                            break;
                        }
                        case ItemType.USER: {
                            dbStrategy = Strategy.TRANSFORM_USERS;
                            break;
                        }
                        case ItemType.ROLE: {
                            dbStrategy = Strategy.TRANSFORM_ROLES;
                            break;
                        }
                        case ItemType.PROFILE: {
                            dbStrategy = Strategy.TRANSFORM_PROFILES;
                            break;
                        }
                        case ItemType.TABLE_SAPCE: {
                            dbStrategy = Strategy.TRANSFORM_TABLESPACES;
                            break;
                        }
                        default:
                            break;
                    }
                    TransformObject[] dbObjects;
                    String destSchema = null;
                    dbObjects = null;
                    // A database-wide fetch that returns null is replaced by an empty array, so it
                    // produces an empty map rather than a null map.
                    if (dbStrategy != null) {
                        dbObjects = this.getObjectsByStrategy(dbStrategy, service, session, null, null, null);
                        if (dbObjects == null)
                            dbObjects = new TransformObject[0];
                    }
                    // Finds the SCHEMA item whose schema on this side equals the new object's
                    // schema and takes that item's schema on the other side. If none matches,
                    // destSchema stays null for the fetch.
                    if (strategy != null) {
                        for (BaseItem item : this.getMetaData().getItems()) {
                            if (item.getItemType() != ItemType.SCHEMA)
                                continue;
                            if (source) {
                                if (!StringUtil.equals(item.getSourceSchema(), newTo.getSchemaName())) {
                                    continue;
                                }
                                destSchema = item.getDestSchema();
                            } else {
                                if (!StringUtil.equals(item.getDestSchema(), newTo.getSchemaName())) {
                                    continue;
                                }
                                destSchema = item.getSourceSchema();
                            }
                            break;
                        }
                        dbObjects = this.getObjectsByStrategy(strategy, service, session, destSchema, null, null);
                    }
                    if (dbObjects == null) {
                        dbObjectMap = new HashMap<String, TransformObject>();
                    } else {
                        // Keys are the item type followed by the name, lowercased in the
                        // ignore-case pass; for example, type 3 with name "Emp" becomes "3emp".
                        // When two objects share a key, the first one is kept instead of throwing.
                        dbObjectMap = Stream.of(dbObjects).collect(Collectors.toMap(k -> k.getType() + (ignoreCaseEqual ? k.getName().toLowerCase() : k.getName()), v -> v, (existing, replacement) -> existing));
                    }
                    // The map is stored under the other side's schema plus the item type, with an
                    // empty string for a null schema; an empty map is stored as well.
                    dbMap.put((destSchema == null ? "" : destSchema) + itemType, dbObjectMap);
                }
                // Nothing was found for this schema and type, so the object is left in selected
                // for the caller's fallback steps.
                if (dbObjectMap == null || dbObjectMap.size() == 0)
                    continue;
                // The lookup key is built the same way as the map keys, so the name casing here
                // must match the pass that built the map.
                TransformObject dbObject = dbObjectMap.get(newTo.getType() + (ignoreCaseEqual ? newTo.getName().toLowerCase() : newTo.getName()));
                if (dbObject != null) {
                    CompareItem item = new CompareItem();
                    item.setChecked(true);
                    if (source) {
                        item.setSourceSchema(newTo.getSchemaName());
                        item.setSourceObject(newTo);
                        item.setDestSchema(dbObject.getSchemaName());
                        item.setDestObject(dbObject);
                    } else {
                        item.setSourceSchema(dbObject.getSchemaName());
                        item.setSourceObject(dbObject);
                        item.setDestSchema(newTo.getSchemaName());
                        item.setDestObject(newTo);
                    }
                    findedTos.add(newTo);
                    existCompareItems.add(item);
                }
            }
            // Objects paired through the database are removed so the caller does not also turn
            // them into single-sided items.
            this.removeAll(selected, findedTos);
        }
    }

    /**
     * Removes from importItems every item that cannot belong to the current task. Database-wide
     * types stay only if their transform strategy is enabled. All other items stay only if a
     * SCHEMA item has the same source and destination schemas, with null treated as equal to "".
     */
    public void removeInvalidObjects(List<BaseItem> importItems) {
        List<BaseItem> schemaItems = new ArrayList<>();
        List<? extends BaseItem> items = this.getMetaData().getItems();
        for (BaseItem item : items) {
            if (item.getItemType() == ItemType.SCHEMA) {
                schemaItems.add(item);
            }
        }
        List<BaseItem> removeItems = new ArrayList<>();
        Set<Strategy> dbStrategies = this.getMetaData().getTransformDBStrategies();
        // PUB_SYNONYMS is the database-wide public synonym type checked here, so SYNONYM_PUBLIC
        // items go through the schema check instead.
        for (BaseItem item : importItems) {
            Strategy dbStrategy = null;
            switch (item.getItemType()) {
                case ItemType.CONTEXT: {
                    dbStrategy = Strategy.TRANSFORM_CONTEXTES;
                    break;
                }
                case ItemType.PUB_SYNONYMS: {
                    dbStrategy = Strategy.TRANSFORM_SYNONYM_PUBLICS;
                    break;
                }
                case ItemType.ROLE: {
                    dbStrategy = Strategy.TRANSFORM_ROLES;
                    break;
                }
                case ItemType.USER: {
                    dbStrategy = Strategy.TRANSFORM_USERS;
                    break;
                }
                case ItemType.DIRECTORY: {
                    dbStrategy = Strategy.TRANSFORM_DIRECTORIES;
                    break;
                }
                case ItemType.JOB: {
                    dbStrategy = Strategy.TRANSFORM_JOBS;
                    break;
                }
                case ItemType.PROGRAM: {
                    dbStrategy = Strategy.TRANSFORM_PROGRAMS;
                    break;
                }
                case ItemType.PROFILE: {
                    dbStrategy = Strategy.TRANSFORM_PROFILES;
                    break;
                }
                case ItemType.SCHEDULE: {
                    dbStrategy = Strategy.TRANSFORM_SCHEDULES;
                    break;
                }
                case ItemType.TABLE_SAPCE: {
                    dbStrategy = Strategy.TRANSFORM_TABLESPACES;
                    break;
                }
                default:
                    break;
            }
            // For database-wide types the strategy check decides the result alone; the schema
            // match below is skipped.
            if (dbStrategy != null) {
                if (!dbStrategies.contains(dbStrategy)) {
                    removeItems.add(item);
                }
                continue;
            }
            boolean compareSchema = false;
            for (BaseItem schemItem : schemaItems) {
                if (looseCompare(item.getSourceSchema(), schemItem.getSourceSchema()) && looseCompare(item.getDestSchema(), schemItem.getDestSchema())) {
                    compareSchema = true;
                    break;
                }
            }
            if (!compareSchema) {
                removeItems.add(item);
            }
        }
        // Removal happens after the loop so the list is not changed while it is being iterated.
        importItems.removeAll(removeItems);
    }

    /**
     * 松模式，null值转""进行比较,即""和null返回true
     */
    private boolean looseCompare(String str1, String str2) {
        // Treats null as "", so null and "" compare equal, while "" and "a" do not. The comparison
        // is case-sensitive.
        if (str1 == null) {
            str1 = "";
        }
        if (str2 == null) {
            str2 = "";
        }
        return str1.equals(str2);
    }

    /**
     * Applies imported items to totalItems in four stages. An exact duplicate only flips the
     * existing item's checked flag. An item whose schema pair matches a SCHEMA item is built from
     * that schema's strategies. Items that still name a schema are then dropped. Items without any
     * schema are built from the database-wide strategies. The return value is getCheckedItem
     * applied to totalItems.
     */
    @Override
    public int importObject(List<BaseItem> importItems, List<BaseItem> totalItems, boolean ignorecase, boolean checked) {
        /*1、先判断与左侧的哪个重叠，修改为导入选上的或不选上的划勾；如果没有完全重叠的就判断是否与schema对应的重叠，重叠的话，检查这个schema下是否provider中含有导入对应的名字
         * 2、以上都没有再判断是否为源库的对象，或目标库的对象，有的话就组装一个item，并加入导入选择的或不选择的
         * ignorecase:匹配是否大小
         * checked：true为导入选择的，false为导入不选择的*/
        List<BaseItem> removeItems = new ArrayList<>();
        // A duplicate needs the same item type and equal source and destination schemas and object
        // names, each compared with this.equal under the ignorecase flag.
        o:
        for (BaseItem importItem : importItems) {
            for (BaseItem existItem : totalItems) {
                if (importItem.getItemType() != existItem.getItemType() || !this.equal(importItem.getSourceSchema(), existItem.getSourceSchema(), ignorecase)
                        || !this.equal(importItem.getSourceObjectName(), existItem.getSourceObjectName(), ignorecase)
                        || !this.equal(importItem.getDestSchema(), existItem.getDestSchema(), ignorecase) || !this.equal(importItem.getDestObjectName(), existItem.getDestObjectName(), ignorecase)) {
                    continue;
                }
                // The import's data configuration is reset from itself before the import is
                // discarded; the existing item is only re-checked, and its own configuration is
                // left as it was.
                if (((CompareItem) importItem).getDataConfig() != null)
                    ((CompareItem) importItem).getDataConfig().reset(((CompareItem) importItem).getDataConfig());
                existItem.setChecked(checked);
                removeItems.add(importItem);
                continue o;
            }
        }
        importItems.removeAll(removeItems);
        removeItems.clear();
        /*查SCHEM的Provider*/
        if (importItems.size() == 0) {
            return this.getCheckedItem(totalItems);
        }
        // From here on, matching against SCHEMA items uses case-sensitive StringUtil.equals,
        // regardless of the ignorecase flag.
        List<? extends BaseItem> items = this.getMetaData().getItems();
        BaseItem findItem = null;
        Map<String, Boolean> sourceSchemaExistMap = new HashMap<>();
        Map<String, Boolean> destSchemaExistMap = new HashMap<>();
        for (BaseItem importItem : importItems) {
            findItem = null;
            // Without metadata items no schema can match, so every remaining import falls through
            // to the later stages.
            if (items == null || items.size() == 0) {
                continue;
            }
            for (BaseItem item : items) {
                if (item.getItemType() != ItemType.SCHEMA || !StringUtil.equals(importItem.getSourceSchema(), item.getSourceSchema()) || !StringUtil.equals(importItem.getDestSchema(), item.getDestSchema())) {
                    continue;
                }
                findItem = item;
                break;
            }
            if (findItem != null) {
                if (StringUtil.isNotEmpty(importItem.getSourceSchema())) {
                    // Whether a schema exists is asked once per schema name and then cached in
                    // these maps. An import whose schema is missing on either side is skipped and
                    // left in importItems.
                    if (sourceSchemaExistMap.get(importItem.getSourceSchema()) == null) {
                        sourceSchemaExistMap.put(importItem.getSourceSchema(), this.getSourceService().isSchemaExist(this.getMetaData().getSourceSession(), importItem.getSourceSchema()));
                    }
                    if (!sourceSchemaExistMap.get(importItem.getSourceSchema())) {
                        continue;
                    }
                }
                if (StringUtil.isNotEmpty(importItem.getDestSchema())) {
                    if (destSchemaExistMap.get(importItem.getDestSchema()) == null) {
                        destSchemaExistMap.put(importItem.getDestSchema(), this.getDestService().isSchemaExist(this.getMetaData().getDestSession(), importItem.getDestSchema()));
                    }
                    if (!destSchemaExistMap.get(importItem.getDestSchema())) {
                        continue;
                    }
                }
                // The matched schema item's own strategies limit which object types are tried when
                // the import has no explicit type.
                Set<Strategy> strategies = findItem.getSchObjectStrategys();
                TransformObject[] tos = this.buildImportObjects(strategies, importItem);
                if (tos != null) {
                    this.doImportObjects(totalItems, tos[0], tos[1], checked, importItem);
                    removeItems.add(importItem);
                }
            }
        }
        // Only imports that were built are removed; imports skipped because a schema was missing,
        // or that could not be built, stay for the next stage.
        sourceSchemaExistMap.clear();
        destSchemaExistMap.clear();
        importItems.removeAll(removeItems);
        removeItems.clear();
        if (importItems.size() == 0) {
            return this.getCheckedItem(totalItems);
        }
        // Imports that still name a schema on either side failed the schema stage and are dropped
        // here; only those with no schema at all reach the database-wide stage.
        for (BaseItem impItem : importItems) {
            if (!(StringUtil.isNotEmpty(impItem.getSourceSchema()) || StringUtil.isNotEmpty(impItem.getDestSchema()))) {
                continue;
            }
            removeItems.add(impItem);
        }
        importItems.removeAll(removeItems);
        removeItems.clear();
        if (importItems.size() == 0) {
            return this.getCheckedItem(totalItems);
        }
        // Database-wide imports are resolved against the transform strategies enabled for the
        // whole database.
        Set<Strategy> dbStrategies = this.getMetaData().getTransformDBStrategies();
        for (BaseItem importItem : importItems) {
            TransformObject[] tos = this.buildImportObjects(dbStrategies, importItem);
            if (tos != null) {
                this.doImportObjects(totalItems, tos[0], tos[1], checked, importItem);
                removeItems.add(importItem);
            }
        }
        return this.getCheckedItem(totalItems);
    }

    /**
     * Adds a new item pairing the two resolved objects, with a copy of the import's strategy
     * configuration so that later edits to either item do not affect the other.
     */
    private void doImportObjects(List<BaseItem> totalItems, TransformObject sourceTo, TransformObject destTo, boolean checked, BaseItem importItem) {
        CompareItem newItem = new CompareItem();
        newItem.setChecked(checked);
        newItem.setSourceSchema(sourceTo.getSchemaName());
        newItem.setSourceObject(sourceTo);
        newItem.setDestSchema(destTo.getSchemaName());
        newItem.setDestObject(destTo);
        //strategy
        newItem.setStrategys(ObjectStrategyConfigs.copyStrategyConfigs(importItem.getStrategys()));
        totalItems.add(newItem);
    }

    /**
     * With an explicit item type the import is resolved for that type only. With NONE, both named
     * schemas must exist first; then each strategy's item types are tried in the set's iteration
     * order, and the first type existing on both sides wins.
     */
    private TransformObject[] buildImportObjects(Set<Strategy> strategies, BaseItem importItem) {
        if (importItem.getItemType() != ItemType.NONE) {
            return this.doBuildImportObjects(importItem.getItemType(), importItem);
        }
        if (StringUtil.isNotEmpty(importItem.getSourceSchema())) {
            if (!this.getSourceService().isSchemaExist(this.getMetaData().getSourceSession(), importItem.getSourceSchema())) {
                return null;
            }
        }
        if (StringUtil.isNotEmpty(importItem.getDestSchema())) {
            if (!this.getDestService().isSchemaExist(this.getMetaData().getDestSession(), importItem.getDestSchema())) {
                return null;
            }
        }
        // ItemType.getItemType can return -1 entries for a strategy; those are skipped instead of
        // being probed.
        for (Strategy strategy : strategies) {
            int[] itemTypes = ItemType.getItemType(strategy);
            for (int i = 0; i < itemTypes.length; i++) {
                if (itemTypes[i] != -1) {
                    TransformObject[] tos = this.doBuildImportObjects(itemTypes[i], importItem);
                    if (tos != null) {
                        return tos;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns {source, dest} only when the object exists on both sides. The destination is queried
     * only after the source is found, and null is returned otherwise.
     */
    private TransformObject[] doBuildImportObjects(int itemType, BaseItem importItem) {
        TransformObject source = TransformObject.create(itemType, importItem.getSourceSchema(), importItem.getSourceObjectName());
        if (this.getSourceService().isDbObjectExist(this.getMetaData().getSourceSession(), source, itemType)) {
            TransformObject dest = TransformObject.create(itemType, importItem.getDestSchema(), importItem.getDestObjectName());
            if (this.getDestService().isDbObjectExist(this.getMetaData().getDestSession(), dest, itemType)) {
                return new TransformObject[]{source, dest};
            }
        }
        return null;
    }

    /**
     * Turns a stored or displayed task record into a task. It reads the item, task code, result
     * and status from a StorageTask or DtsShowableTask, or only the item from a BaseTask. When
     * clearItem is set it refills the item first. It then recreates the task through createTask
     * and restores its comparison results.
     */
    @Override
    public ITask fillTaskDetail(Object element) throws Throwable {
        if (element == null) {
            return null;
        }
        BaseItem item = null;
        int taskType = -1;
        int result = -1;
        TaskStatus taskStatus = null;
        if (element instanceof StorageTask) {
            StorageTask task = (StorageTask) element;
            item = task.getItem();
            taskType = task.getTaskType();
            result = task.getResult();
            taskStatus = TaskStatus.newByIndex(task.getTaskStatus());
        } else if (element instanceof DtsShowableTask) {
            DtsShowableTask task = (DtsShowableTask) element;
            item = task.getItem();
            taskType = task.getTaskType();
            result = task.getResult();
            taskStatus = task.getTaskStatus();
        } else {
            item = ((BaseTask) element).getItem();
        }
        ITask task = null;
        // Refill happens when clearItem is on and either clearDiffItem is also on or the stored
        // result is not 1. A failed refill is ignored, and the task is still rebuilt from the
        // unfilled item.
        if (this.getMetaData().getPrivateConfig().clearItem && (this.getMetaData().getPrivateConfig().clearDiffItem || result != 1)) {
            try {
                this.fillItem(item, item.getStrategys());
            } catch (Exception e) {
            }
        }

        // Live task objects are returned as they are, after the optional refill above.
        if (element instanceof ITask) {
            return (ITask) element;
        }
        if (item == null) {
            return null;
        }
        // The task code comes from the record, so a record without a code (-1) goes to the
        // inherited createTask.
        task = createTask(item, taskType);
        ((Task) task).setTaskStatus(taskStatus);
        // Comparison tasks get their display index under data key "i" and the stored result. Only
        // StorageTask and DtsShowableTask can reach this point, so the else branch casts to
        // DtsShowableTask.
        if (task instanceof BaseCompareTask) {
            int taskIndex = -1;
            if (element instanceof StorageTask) {
                taskIndex = ((StorageTask) element).getTaskIndex();
            } else {
                taskIndex = ((DtsShowableTask) element).getTaskIndex();
            }
            task.setData("i", taskIndex);
            ((BaseCompareTask) task).setResult(result);
            // Table tasks also restore the definition result and the diff row counts; their data
            // result is set from the same stored result as the overall one.
            if (task instanceof BaseCompareTableTask) {
                int difineResult = -1;
                long totalDiffRowCount = -1;
                long sourceDiffRowCount = -1;
                long destDiffRowCount = -1;
                if (element instanceof StorageTask) {
                    difineResult = ((StorageTask) element).getDefineResult();
                    totalDiffRowCount = ((StorageTask) element).getDataTotalDiffRowCount();
                    sourceDiffRowCount = ((StorageTask) element).getDataSourceDiffRowCount();
                    destDiffRowCount = ((StorageTask) element).getDataDestDiffRowCount();
                } else {
                    difineResult = ((DtsShowableTask) element).getDefineResult();
                    totalDiffRowCount = ((DtsShowableTask) element).getDataDiffRowCount();
                    sourceDiffRowCount = ((DtsShowableTask) element).getDataOnlySourceDiffRowCount();
                    destDiffRowCount = ((DtsShowableTask) element).getDataOnlyDestDiffRowCount();
                }
                ((BaseCompareTableTask) task).setCompareDefineResult(difineResult);
                ((BaseCompareTableTask) task).setCompareDataResult(result);
                ((BaseCompareTableTask) task).setCompareDataTotalDiffRowCount(totalDiffRowCount);
                ((BaseCompareTableTask) task).setCompareDataSourceDiffRowCount(sourceDiffRowCount);
                ((BaseCompareTableTask) task).setCompareDataDestDiffRowCount(destDiffRowCount);
            }
        }
        return task;
    }

    /**
     * 是否为某个类型
     */
    protected boolean sourceColumnIsType(boolean source, Column column, boolean byMappingColumnType, Column mappingColumn, String typeName) {
        // For the source side this checks the column's own type name. For the destination side it
        // checks only the mapped source column, and only when mapping by column type is enabled.
        // Names are compared ignoring case.
        if (source && column.getColumnTypeName().equalsIgnoreCase(typeName)) {
            return true;
        }
        if (!source && (byMappingColumnType && mappingColumn != null && mappingColumn.getColumnTypeName().equalsIgnoreCase(typeName))) {
            return true;
        }
        return false;
    }

    /**
     * 当前比较列字段类型
     */
    protected int getCompareColumnType(boolean source, Column column, Column mappingColumn, CompareDataConfig dataStrategy) {
        // Uses the mapped column's JDBC type when isByMappingColumnType allows it and a mapping
        // column exists; otherwise it uses the column's own type.
        boolean byMappingColumnType = isByMappingColumnType(source, dataStrategy);
        int columnType = column.getColumnType();
        if (byMappingColumnType && mappingColumn != null) {
            columnType = mappingColumn.getColumnType();
        }
        return columnType;
    }

    /**
     * Normalizes one raw value into a comparable form for its effective JDBC type, so that equal
     * data from different databases produces the same text and MD5. value must not be null. The
     * "<NULL>" marker is returned unchanged, and unparseable input generally falls back to its
     * original text.
     */
    public Object getCompareValue(boolean source, Object value, Column column, Column mappingColumn, CompareDataConfig dataStrategy) throws SQLException {
        if (value.equals("<NULL>")) {
            return value;
        }
        // The type may come from the other side's column (see getCompareColumnType), so both sides
        // of a row are normalized by the same rules.
        int columnType = getCompareColumnType(source, column, mappingColumn, dataStrategy);
        switch (columnType) {
            case Types.FLOAT: /* fall through */
            case Types.REAL: /* fall through */
            case Types.DOUBLE:/* fall through */
            case Types.DECIMAL: /* fall through */
            // Numbers become plain strings with trailing fractional zeros removed, so 99.00 and 99
            // both give "99" and 1.50 gives "1.5". Text that BigDecimal cannot parse skips
            // rounding but still goes through the zero trimming.
            case Types.NUMERIC: {
                // 数值比较时统一转为字符串并去掉小数末尾的0，如99.00转换为99
                String str = "";
                BigDecimal bd = null;
                if (value instanceof BigDecimal) {
                    bd = (BigDecimal) value;
                } else {
                    try {
                        bd = new BigDecimal(value.toString());
                    } catch (Exception e) {

                    }
                }
                if (bd != null) {
                    // Floating types use the float digits and rounding mode, while DECIMAL and
                    // NUMERIC use the number settings. A digits value of -1 turns rounding off.
                    int digits = dataStrategy.getFloatDigits();
                    int roundMode = dataStrategy.getFloatRoundingMode();
                    if (columnType == Types.DECIMAL || columnType == Types.NUMERIC) {
                        digits = dataStrategy.getNumberDigits();
                        roundMode = dataStrategy.getNumberRoundingMode();
                    }
                    if (digits != -1) {
                        // These are BigDecimal's legacy int constants: 4 is ROUND_HALF_UP and 1 is
                        // ROUND_DOWN. With 2 digits, 2.345 becomes 2.35 under half-up and 2.34
                        // under round-down.
                        int roundingMode = 4;
                        if (roundMode == CompareDataConfig.ROUNDING_MODE_ROUND_DOWN) {
                            roundingMode = 1;
                        }
                        bd = bd.setScale(digits, roundingMode);
                    }
                    str = bd.toPlainString();
                } else {
                    str = value.toString();
                }
                // Trace for "5.10": the parts are "5" and "10"; the fraction is trimmed to "1",
                // giving "5.1". For "10.0" the fraction stays "0", so only "10" is returned. Text
                // without exactly one dot is left untouched.
                String[] dicmals = str.split("\\.");
                if (dicmals.length == 2) {
                    while (dicmals[1].length() > 1 && dicmals[1].endsWith("0")) {
                        dicmals[1] = dicmals[1].substring(0, dicmals[1].length() - 1);
                    }
                    if (dicmals[1].equals("0")) {
                        str = dicmals[0];
                    } else {
                        str = dicmals[0] + "." + dicmals[1];
                    }
                }
                return str;
            }

            // java.util.Date values, subclasses included, are formatted with the configured date
            // pattern; anything else is compared as its string form.
            case Types.DATE:
                if (value instanceof Date) {
                    return DateUtil.getDate((Date) value, dataStrategy.getDatePattern());
                }
                return String.valueOf(value);
            // For string times, the part before the first space is reparsed with FORMATTER_TIME
            // and reformatted; a second space-separated part, if present, is appended unchanged. A
            // parse failure returns the original text.
            case Types.TIME:
                if (value instanceof Time) {
                    return ((Time) value).toLocalTime().format(DateTimeFormatter.ofPattern(dataStrategy.getTimePattern()));
                }
                String time = String.valueOf(value);
                try {
                    String[] strs = time.split(" ");
                    String formatTime = formatTime(strs[0].trim(), FORMATTER_TIME, dataStrategy.getTimePattern());
                    if (strs.length == 2) {
                        formatTime = formatTime + " " + strs[1].trim();
                    }
                    return formatTime;
                } catch (Exception e) {
                }

                return time;

            // Timestamp objects are formatted with the configured pattern. Text is reparsed with
            // FORMATTER_DATETIME, and if that fails the original text is returned so that the
            // comparison can still proceed.
            case Types.TIMESTAMP:
                if (value instanceof Timestamp) {
                    return ((Timestamp) value).toLocalDateTime().format(DateTimeFormatter.ofPattern(dataStrategy.getTimestampPattern()));
                }
                time = String.valueOf(value);
                try {
                    return formatDateTime(time, FORMATTER_DATETIME, dataStrategy.getTimestampPattern());
                } catch (Exception e) {

                }
                return time;

            // Vendor-specific objects are recognized by substrings of the column type name:
            // time-zone types, and the two interval forms whose text is rewritten without leading
            // zeros.
            case Types.JAVA_OBJECT:
                if (column.getColumnTypeName().indexOf("TIME ZONE") != -1) {
                    return formatDateTimeZone(value, dataStrategy);
                }
                // Takes the text between the first and last single quote and strips leading zeros
                // from the year and month, so "05-03" becomes "5-3". Any other shape returns the
                // original object.
                if (column.getColumnTypeName().indexOf("INTERVAL YEAR TO MONTH") != -1) {
                    String date = value.toString();
                    date = date.substring(date.indexOf("'") + 1, date.lastIndexOf("'"));
                    String[] yearMonths = date.split("-");
                    if (yearMonths.length == 2) {
                        String year = yearMonths[0].trim();
                        String month = yearMonths[1].trim();
                        while (year.length() > 1 && year.startsWith("0")) {
                            year = year.substring(1);
                        }
                        while (month.length() > 1 && month.startsWith("0")) {
                            month = month.substring(1);
                        }
                        return year + "-" + month;
                    }
                } else if (column.getColumnTypeName().indexOf("INTERVAL DAY TO SECOND") != -1) {
                    // Day-to-second text between the quotes is split into day and H:M:S. Leading
                    // zeros are stripped from each part, and trailing zeros from the seconds, so
                    // "03 04:05:06.500" becomes "3 4:5:6.5".
                    String date = value.toString();
                    date = date.substring(date.indexOf("'") + 1, date.lastIndexOf("'"));
                    String[] daySeconds = date.split(" ");
                    if (daySeconds.length == 2) {
                        String day = daySeconds[0].trim();
                        while (day.length() > 1 && day.startsWith("0")) {
                            day = day.substring(1);
                        }
                        String[] hourMinuteSecond = daySeconds[1].trim().split(":");
                        if (hourMinuteSecond.length == 3) {
                            String hour = hourMinuteSecond[0].trim();
                            while (hour.length() > 1 && hour.startsWith("0")) {
                                hour = hour.substring(1);
                            }
                            String minute = hourMinuteSecond[1].trim();
                            while (minute.length() > 1 && minute.startsWith("0")) {
                                minute = minute.substring(1);
                            }
                            String second = hourMinuteSecond[2].trim();
                            while (second.length() > 1 && second.startsWith("0")) {
                                second = second.substring(1);
                            }
                            while (second.length() > 1 && second.endsWith("0")) {
                                second = second.substring(0, second.length() - 1);
                            }

                            return day + " " + hour + ":" + minute + ":" + second;
                        }
                    }
                }
                // Reached for other JAVA_OBJECT values and for interval text that did not split as
                // expected.
                return value;
            // Booleans map to 1 or 0, numbers to their long value and empty text to the "<NULL>"
            // marker. Other text maps to 1 only when Boolean.parseBoolean accepts it as "true",
            // ignoring case, so "yes" gives 0.
            case Types.BOOLEAN:
            case Types.BIT:/* fall through */
                if (value instanceof Boolean) {
                    return ((Boolean) value).booleanValue() ? 1 : 0;
                } else if (value instanceof Number) {
                    return ((Number) value).longValue();
                } else if (value.toString().equals("")) {
                    return "<NULL>";
                } else {
                    return Boolean.parseBoolean(value.toString()) ? 1 : 0;
                }
            // Integers become longs so that an Integer on one side equals a Long on the other;
            // empty text becomes "<NULL>", and text that does not parse is compared as it is.
            case Types.INTEGER:/* fall through */
            case Types.BIGINT: /* fall through */
            case Types.TINYINT:/* fall through */
            case Types.SMALLINT: {
                if (value instanceof Number) {
                    return ((Number) value).longValue();
                } else if (value.toString().equals("")) {
                    return "<NULL>";
                } else {
                    try {
                        return Long.parseLong(value.toString());
                    } catch (Exception e) {
                    }
                    return value.toString();
                }
            }
            // Fixed-width character values are trimmed so that blank padding does not create
            // differences between databases.
            case Types.NCHAR:/* fall through */
            case Types.CHAR:/* fall through */
                return value.toString().trim();
            // CLOBs are read into strings and BLOBs into byte arrays, so the MD5 covers their
            // content; a CLOB whose content comes back null is compared as "<NULL>". Any other
            // value is returned as it is.
            default:
                if (value instanceof Clob) {
                    Clob clob = (Clob) value;
                    String str = clob == null ? null : JdbcUtil.getClobData(clob);
                    if (str == null) {
                        str = "<NULL>";
                    }
                    return str;
                } else if (value instanceof Blob) {
                    Blob blob = (Blob) value;
                    return blob == null ? "<NULL>".getBytes() : JdbcUtil.getBlobData(blob);
                }
                return value;
        }
    }

    /**
     * Date objects use the timestamp pattern. Text must have exactly three space-separated parts
     * (date, time, zone), or it is returned unchanged. The date and time are reformatted and the
     * zone is turned into its current offset; any failure returns the original text.
     */
    protected String formatDateTimeZone(Object value, CompareDataConfig dataStrategy) {
        if (value instanceof Date) {
            return DateUtil.getDate((Date) value, dataStrategy.getTimestampPattern());
        }
        String time = value.toString();
        String[] strs = time.split(" ");
        if (strs.length != 3) {
            return time;
        }
        try {
            String formatTime = formatDateTime(strs[0].trim() + " " + strs[1].trim(), FORMATTER_DATETIME, dataStrategy.getTimestampPattern());
            String zone = strs[2].trim();
            if (StringUtil.isNotEmpty(zone)) {
                // A single-digit hour offset is zero-padded so that ZoneId accepts it, for example
                // "+8:00" becomes "+08:00".
                if (zone.matches("^(\\-|\\+)[1-9]:.*")) {
                    zone = zone.substring(0, 1) + "0" + zone.substring(1, zone.length());
                }
                // The zone is written as its rules' offset at the current instant, so a region
                // zone and its numeric offset normalize to the same text, such as "+08:00".
                formatTime += " " + (ZoneId.of(zone).getRules().getOffset(Instant.now()).toString());
            }
            return formatTime;
        } catch (Exception e) {

        }

        return time;
    }

    /**
     * Throws DateTimeParseException when the text does not match fromFormatter; callers catch this
     * and fall back to the raw text.
     */
    protected String formatDateTime(String time, DateTimeFormatter fromFormatter, String toFormatterPattern) {
        return LocalDateTime.parse(time, fromFormatter).format(DateTimeFormatter.ofPattern(toFormatterPattern));
    }

    /**
     * Same as formatDateTime, but for time-only values; parse failures propagate to the caller.
     */
    protected String formatTime(String time, DateTimeFormatter fromFormatter, String toFormatterPattern) {
        return LocalTime.parse(time, fromFormatter).format(DateTimeFormatter.ofPattern(toFormatterPattern));
    }

    /**
     * The source side follows the destination's column type only under COLUMN_TYPE_BY_DEST, and
     * the destination side follows the source's only under COLUMN_TYPE_BY_SOURCE. A null config
     * means each side keeps its own type.
     */
    protected boolean isByMappingColumnType(boolean source, CompareDataConfig dataStrategy) {
        boolean byMappingColumnType = false;
        if (dataStrategy != null) {
            byMappingColumnType = source ? dataStrategy.getColumnTypeStrategy() == CompareDataConfig.COLUMN_TYPE_BY_DEST : dataStrategy.getColumnTypeStrategy() == CompareDataConfig.COLUMN_TYPE_BY_SOURCE;
        }
        return byMappingColumnType;
    }

    /**
     * Prepares one cell for comparison according to its record type. A raw cell with a column is
     * normalized and hashed. A cell that already has a compare value gets its MD5 from that value.
     * Any other cell shows the no-record reason as both raw and compare value and keeps its
     * existing MD5.
     */
    public void fillCompareValueDetail(boolean source, CompareDataConfig dataConfig, CompareValueDetail comparatorValue, Column mappingCol) throws Exception {
        if (comparatorValue.getRecordType() == CompareValueDetail.RECORD_RAW) {
            if (comparatorValue.getColumn() != null) {
                Object compareValue = this.getCompareValue(source, comparatorValue.getRawValue(), comparatorValue.getColumn(), mappingCol, dataConfig);
                String md5Value = MD5.getMd5String(compareValue);
                comparatorValue.setCompareValue(compareValue == null ? null : String.valueOf(compareValue));
                comparatorValue.setMd5Value(md5Value);
            }
        } else {
            // The raw value is replaced by the no-record reason text, but the MD5 is computed from
            // the existing compare value, so equality still follows the compared data.
            if (comparatorValue.getRecordType() == CompareValueDetail.RECORD_CMPAREVALUE) {
                comparatorValue.setRawValue(comparatorValue.getNoRecordReasonStr());
                String md5Value = MD5.getMd5String(comparatorValue.getCompareValue());
                comparatorValue.setMd5Value(md5Value);
            } else {
                comparatorValue.setRawValue(comparatorValue.getNoRecordReasonStr());
                comparatorValue.setCompareValue(comparatorValue.getNoRecordReasonStr());
            }
        }

    }

    /**
     * Builds side-by-side rows for one diff, one per destination column. Each cell is normalized
     * using the other side's column as its mapping column, and a row counts as equal only when
     * both cells exist and their MD5 values match.
     */
    public List<CompareRow> getCompareRows(CompareItem item, CompareDiff diff) throws Exception {
        List<Column> sourceColumns = new ArrayList<>();
        List<Column> destColumns = new ArrayList<>();
        // Column maps define the pairing: index i of sourceColumns and destColumns refers to the
        // same compared column.
        for (CompareColumnMap compareColumnMap : item.getDataConfig().getColumnsMaps()) {
            sourceColumns.add(compareColumnMap.getSource());
            destColumns.add(compareColumnMap.getDest());
        }
        CompareValueDetail[] sourceComparatorValues = getCompareValueDetails(true, diff, sourceColumns);
        CompareValueDetail[] destComparatorValues = getCompareValueDetails(false, diff, destColumns);
        List<CompareRow> rows = new ArrayList<>();
        int destColumnCount = destColumns.size();
        // The row count follows the destination columns. An index past either detail array leaves
        // that cell null, and the row is marked not equal.
        for (int i = 0; i < destColumnCount; i++) {
            CompareRow row = new CompareRow();
            CompareValueDetail sourceComparatorValue = i >= sourceComparatorValues.length ? null : sourceComparatorValues[i];
            CompareValueDetail destComparatorValue = i >= destComparatorValues.length ? null : destComparatorValues[i];
            if (sourceComparatorValue != null) {
                // Each side receives the other side's column, so isByMappingColumnType can switch
                // the JDBC type used for normalization.
                fillCompareValueDetail(true, item.getDataConfig(), sourceComparatorValue, destComparatorValue == null ? null : destComparatorValue.getColumn());
            }
            if (destComparatorValue != null) {
                fillCompareValueDetail(false, item.getDataConfig(), destComparatorValue, sourceComparatorValue == null ? null : sourceComparatorValue.getColumn());
            }
            row.setSourceComparatorValue(sourceComparatorValue);
            row.setDestComparatorValue(destComparatorValue);
            if (sourceComparatorValue == null || destComparatorValue == null || !StringUtil.equals(sourceComparatorValue.getMd5Value(), destComparatorValue.getMd5Value())) {
                row.setComparatorResult(CompareRow.COMPARATOR_RESULT_NOTEQUAL);
            } else {
                row.setComparatorResult(CompareRow.COMPARATOR_RESULT_EQUAL);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Parses one side's serialized detail strings into cells, attaching the i-th column to the
     * i-th cell. A side without detail gives an empty array, which makes every row from
     * getCompareRows unequal.
     */
    public CompareValueDetail[] getCompareValueDetails(boolean source, CompareDiff diff, List<Column> columns) {
        CompareObject co = source ? diff.getSourceDetail() : diff.getDestDetail();
        if (co == null) {
            return new CompareValueDetail[0];
        }
        int columnCount = columns.size();
        String[] details = co.getDetails();
        // The array follows the number of details, not columns. Cells past the column list, or
        // cells that toDetail returns as null, get no column and are not normalized later.
        CompareValueDetail[] rows = new CompareValueDetail[details.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = CompareValueDetail.toDetail(details[i]);
            if (i < columnCount) {
                if (rows[i] != null) {
                    rows[i].setColumn(columns.get(i));
                }
            }
        }
        return rows;
    }

    /**
     * Extends the parent's display task with the diff-type text for the stored result. When
     * clearItem is set the item is refilled, and a failure there is ignored. Only code 217, which
     * createTask maps to BaseCompareTableTask, also gets column mappings and the definition and
     * data result counts.
     */
    @Override
    public DtsShowableTask getDtsShowableTask(StorageTask storageTask) {
        DtsShowableTask task = super.getDtsShowableTask(storageTask);
        task.setResultStr(Globals.getDiffTypeStr(storageTask.getResult()));
        BaseItem item = storageTask.getItem();
        if (item == null) {
            return task;
        }
        //添加信息,返回给前台进行展示
        if (this.getMetaData().getPrivateConfig().clearItem) {
            try {
                this.fillItem(item, item.getStrategys());
            } catch (Exception e) {
            }
        }
        if (task.getTaskType() != 217) {
            return task;
        }
        List<CompareColumnMap> columnMapList = ((CompareItem) item).getDataConfig().getColumnsMaps();
        // When both tables are known but no column mapping was saved, a default mapping is built
        // and stored back into the item's data configuration, so the item now holds it.
        if (item.getSourceTable() != null && item.getDestTable() != null && (columnMapList == null || columnMapList.size() == 0)) {
            columnMapList = ((CompareItem) item).buildDefaultCompareColumns();
            ((CompareItem) item).getDataConfig().setColumnsMaps(columnMapList);
        }
        task.refreshCompareTaskInfo(storageTask.getDefineResult(), storageTask.getDataResult(), storageTask.getDataTotalDiffRowCount(), storageTask.getDataSourceDiffRowCount(), storageTask.getDataDestDiffRowCount());
        return task;
    }

    /**
     * 必须有rowid的表
     */
    public static boolean mustHasRowId(int sourceType) {
        // True only for the ORACLE and DM7 source types; every other type returns false.
        if (sourceType == DataSourceType.ORACLE || DataSourceType.DM7 == sourceType) {
            return true;
        }
        return false;
    }

}
