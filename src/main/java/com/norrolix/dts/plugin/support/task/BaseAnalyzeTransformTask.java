/*
 * Collects the objects a transform analyze task will handle and prepares each one before its task
 * is built. createItems picks one of three collection paths (an import file, a whole-database scan
 * by strategy, or the user's selection) and hands items on through dispatchItem or putItems in
 * batches. fillItems later settles each item's strategies, checks whether destination objects
 * exist, and fills source and destination metadata grouped by item type. It then converts roles,
 * users, materialized views and tables through the dialect adapter. The batch counter, the
 * dispatchItems buffer and the userNames list are instance state shared across these calls, and
 * shouldContinue is checked between steps so a stop request ends the work early.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.core.data.reader.FailTaskReader;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.TransformerConfigMode;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseAnalyzeTransformTask extends BaseAnalyzeTask {

    /**
     * Number of batches passed to putItems since the last addCreateItemBatch call; doDispatchItem
     * and doCreateItem raise it, and doCreateItem resets it to 0 after reporting it.
     */
    private int batch = 0;
    /**
     * Buffer of items built by doDispatchItem. After each putItems call it is replaced with a new
     * list rather than cleared, so the list already handed to putItems is not emptied afterwards.
     */
    private List<BaseItem> dispatchItems = new ArrayList<>();
    /**
     * Destination names of users seen by either dispatch method, upper-cased when destination
     * names are upper-cased; this class never clears it, so names add up for the whole task.
     */
    private List<String> userNames = new ArrayList<>();

    public BaseAnalyzeTransformTask(IPluginer transformer, BaseExecutor taskService) {
        super(transformer, taskService);
    }

    /**
     * Passes the redo inputs straight to the base task; this class adds no handling of its own for
     * them.
     */
    public BaseAnalyzeTransformTask(IPluginer transformer, BaseExecutor taskService, List<Long> selected,
                                    FailTaskReader failTaskReader, Map<Long, String> itemMap, Boolean onlyRedoErrorData) {
        super(transformer, taskService, selected, failTaskReader, itemMap, onlyRedoErrorData);
    }

    /**
     * Works in four passes: a per-item pass that settles strategies and decides what to fill;
     * source filling per item type; destination filling per item type; and conversion. It returns
     * the items that could not be prepared, which are those reported by fillInfos plus any whose
     * conversion threw.
     */
    @Override
    protected List<BaseItem> fillItems(Session fillSourceSession, IDbService fillSourceService, Session fillDestSession, IDbService fillDestService, List<BaseItem> items) throws Throwable {

        List<BaseItem> outOfDateItems = new ArrayList<>();
        // Keyed by item type. Index i of an item list pairs with index i of the matching strategy
        // list in sourceStrategyMap, so both must always be appended together.
        Map<Integer, List<BaseItem>> needFillSourceToMap = new HashMap<>();
        Map<Integer, List<Set<DbFillStrategy>>> sourceStrategyMap = new HashMap<>();

        // Same pairing rule as the source maps, used for destination-side filling of tables and
        // queries.
        Map<Integer, List<BaseItem>> needFillDestToMap = new HashMap<>();
        Map<Integer, List<Set<DbFillStrategy>>> destStrategyMap = new HashMap<>();

        BaseMetaData metaData = transformer.getMetaData();
        // This cast assumes the plugin config is a TransformerConfigMode; any other config type
        // fails here with a ClassCastException.
        TransformerConfigMode config = (TransformerConfigMode) metaData.getConfig();

        for (BaseItem item : items) {

            // Schema items and items of type -1 get no strategies and no filling. They still reach
            // the conversion loop, where none of the type checks match them.
            if (item.getItemType() == ItemType.SCHEMA || item.getItemType() == -1) continue;

            // Breaking here leaves the remaining items untouched, and the check after the loop
            // then returns an empty list.
            if (shouldContinue == false) break;

            // Clears warnings so those from an earlier analysis of the same item do not carry
            // over.
            item.clearWarnings();

            // Tables and queries always have destination existence checked, because the default
            // strategies and the destination-fill decision below depend on it.
            if (item.getItemType() == ItemType.QUERY || item.getItemType() == ItemType.TABLE) {
                // 目标端对象是否存在
                boolean exist = isObjectExist(fillDestService, fillDestSession, item.getDestObject(), null, item.getItemType(), true);
                item.getDestObject().setExist(exist);
            }

            // Strategies already on the item are kept. The per-type global config is used only for
            // ALL or IMPORT selection when objStrategyMap has an entry for the item's strategy
            // key. Otherwise the plugin defaults apply, keyed on the existence flag the
            // destination object holds at this point.
            if (item.getStrategys() == null) {
                if ((metaData.getSelectObjectType() != SelectObjectType.TYPE_ALL && metaData.getSelectObjectType() != SelectObjectType.TYPE_IMPORT)
                        || config.getObjStrategyMap() == null || config.getObjStrategyMap().get(ItemType.getStrategy(item.getItemType())) == null) {
                    item.setStrategys(getPluginer().getDefaultStrategies(item.getItemType(), item.getDestObject().isExist()));
                } else {
                    // The cast assumes every item here is a TransformItem.
                    applyGlobalTableStrategy((TransformItem) item, config.getObjStrategyMap().get(ItemType.getStrategy(item.getItemType())));
                }
            }

            // The empty branch exists because tables and queries were checked above. Other types
            // query the destination only when destIfExist is DROP_AND_CREATE or SKIP.
            if (item.getItemType() == ItemType.QUERY || item.getItemType() == ItemType.TABLE) {

            } else if (item.isStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE) || item.isStrategy(ObjectStrategyConfigs.destIfExist, Strategy.SKIP)) {
                // 目标端对象是否存在
                boolean exist = isObjectExist(fillDestService, fillDestSession, item.getDestObject(), null, item.getItemType(), true);
                item.getDestObject().setExist(exist);
            }

            // 序列每次都重新补充源端信息
            if (item.getItemType() == ItemType.SEQUENCE) {
                item.getSourceSequence().setFilled(false);
            }
            // Only items whose source object is not yet filled are considered for source filling.
            boolean needFillSource = false;

            // 需要补充源端对象定义信息的对象
            if (!item.getSourceObject().isFilled()) {
                if (!item.getDestObject().isDefinitionAutoGenerated()) {
                    if ((item.getItemType() == ItemType.QUERY || item.getItemType() == ItemType.TABLE)
                            && (item.isStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.DELETE_AND_INSERT_ROW) || item.isStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW))) {
                        needFillSource = true;
                    }
                    if (item.getItemType() == ItemType.USER && item.contain(ObjectStrategyConfigs.userTransformProfile)) {
                        needFillSource = true;
                    }
                } else {
                    needFillSource = true;
                }

                if (needFillSource) {
                    // Creates each type's item list and strategy list together the first time that
                    // type appears.
                    if (needFillSourceToMap.get(item.getItemType()) == null) {
                        needFillSourceToMap.put(item.getItemType(), new ArrayList<>());
                        sourceStrategyMap.put(item.getItemType(), new ArrayList<>());
                    }
                    // Clears any previous fill failure so a stale exception is not reported after
                    // this fill.
                    item.getSourceObject().setFillException(null);
                    needFillSourceToMap.get(item.getItemType()).add(item);
                    // getFillStrategys(true, ...) turns the item's strategies into source-side
                    // fill strategies.
                    sourceStrategyMap.get(item.getItemType()).add(ObjectStrategyConfigs.getFillStrategys(true, item.getStrategys()));
                }
            }

            // 需要补充目标端对象如表信息的对象
            if (item.getItemType() != ItemType.QUERY && item.getItemType() != ItemType.TABLE) continue;

            // For example, an existing table with needCreate true and DROP_AND_CREATE gives false,
            // so the destination is filled. The same table under SKIP gives true and is not
            // filled. An existing table with needCreate false is always filled.
            boolean needCreateNew = item.needCreate() && !item.isStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE);
            if (!needCreateNew && item.getDestObject().isExist()) {

                // Key information is needed when destination rows or the table may be dropped,
                // deleted or inserted into. INSERT_ROW counts only without dontTransformIfExist.
                boolean needPkFk = false;
                if (item.isStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE)
                        || item.isStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.DELETE_AND_INSERT_ROW)
                        || (item.isStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW) && !item.contain(ObjectStrategyConfigs.dontTransformIfExist))) {
                    needPkFk = true;
                }
                Set<DbFillStrategy> strategys = new HashSet<>();
                // CREATE is requested for every existing destination table or query that reaches
                // this point.
                strategys.add(DbFillStrategy.CREATE);
                if (needPkFk) {
                    strategys.add(DbFillStrategy.FILL_PK);
                    strategys.add(DbFillStrategy.FILL_FK);
                    strategys.add(DbFillStrategy.FILL_UK);

                    if (item.isStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE)
                            || item.isStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.DELETE_AND_INSERT_ROW)) { // 只有先删除，才需要查询该主键、唯一键被其它表引用信息，以便先删除
                        strategys.add(DbFillStrategy.FILL_PK_REFERED_TABLE);
                        strategys.add(DbFillStrategy.FILL_UK_REFERED_TABLE);
                    }
                }

                if (needFillDestToMap.get(item.getItemType()) == null) {
                    needFillDestToMap.put(item.getItemType(), new ArrayList<>());
                    destStrategyMap.put(item.getItemType(), new ArrayList<>());
                }
                // Clears the previous destination fill failure before the new attempt.
                item.getDestObject().setFillException(null);
                needFillDestToMap.get(item.getItemType()).add(item);
                destStrategyMap.get(item.getItemType()).add(strategys);
            }
        }

        // Nothing has been filled yet, so a stop here returns an empty list.
        if (!shouldContinue) return outOfDateItems;

        List<BaseItem> sourceOutOfDateItems = new ArrayList<>();
        if (needFillSourceToMap.size() > 0) {
            for (Map.Entry<Integer, List<BaseItem>> entry : needFillSourceToMap.entrySet()) {
                int itemType = entry.getKey();
                List<BaseItem> list = needFillSourceToMap.get(itemType);
                List<Set<DbFillStrategy>> strategys = sourceStrategyMap.get(itemType);
                // The fifth argument is true for the source side here and false in the destination
                // loop below.
                sourceOutOfDateItems.addAll(fillInfos(2, list, strategys, fillSourceSession, fillSourceService, true, true));
            }
        }

        // A stop after source filling returns only the source failures and skips destination
        // filling and conversion.
        if (!shouldContinue) {
            outOfDateItems.addAll(sourceOutOfDateItems);
            return outOfDateItems;
        }

        List<BaseItem> destOutOfDateItems = new ArrayList<>();
        if (needFillDestToMap.size() > 0) {
            for (Map.Entry<Integer, List<BaseItem>> entry : needFillDestToMap.entrySet()) {
                int itemType = entry.getKey();
                List<BaseItem> list = needFillDestToMap.get(itemType);
                List<Set<DbFillStrategy>> strategys = destStrategyMap.get(itemType);
                destOutOfDateItems.addAll(fillInfos(2, list, strategys, fillDestSession, fillDestService, false, true));
            }
        }

        // Items that failed either fill are reported and not converted; schema items are never
        // reported by this check.
        for (BaseItem item : items) {
            if (item.getItemType() != ItemType.SCHEMA && (sourceOutOfDateItems.contains(item) || destOutOfDateItems.contains(item))) {
                outOfDateItems.add(item);
                continue;
            }

            // A failure here is logged and reported, but the loop still reaches the table block
            // below for the same item.
            try {
                // 转换角色、用户、物化视图定义
                if (item.getItemType() == ItemType.ROLE) {
                    transformer.getDialectAdapter().convertRole(item, item.getSourceRole(), item.getDestRole());
                }

                if (item.getItemType() == ItemType.USER) {
                    transformer.getDialectAdapter().convertUser(item, item.getSourceUser(), item.getDestUser());
                }

                if (item.getItemType() == ItemType.MVIEW) {
                    transformer.getDialectAdapter().convertMView(item, item.getSourceMView(), item.getDestMView());
                }

            } catch (Exception e) {
                logAnalyzeObject(item, true, e);
                // The two try blocks handle disjoint item types, so an item is added at most once
                // per loop iteration.
                outOfDateItems.add(item);
            }

            try {
                // Views are converted as tables only for the plugins that only export data.
                if (item.getItemType() == ItemType.TABLE || item.getItemType() == ItemType.QUERY
                        || (item.getItemType() == ItemType.VIEW && PluginId.isOnlyExportData(transformer.getId()))) {
                    transformer.getDialectAdapter().convertTable((TransformItem) item, item.getSourceTable(), item.getDestTable(), true);
                    Map<Column, Column> columnsMap = ((TransformItem)item).getColumnsMap();
                    // The column map is built only when empty, so an existing mapping is kept
                    // across repeated analyses.
                    if (columnsMap.isEmpty()) {
                        ((TransformItem) item).initColumnMap(columnsMap, transformer.getMetaData().isDestObjectNameToUpperCase());
                    }
                }
            } catch (Exception e) {
                logAnalyzeObject(item, true, e);
                outOfDateItems.add(item);
            }
        }
        // These maps are locals; emptying them does not affect the returned list.
        needFillSourceToMap.clear();
        sourceStrategyMap.clear();
        needFillDestToMap.clear();
        destStrategyMap.clear();
        return outOfDateItems;
    }

    /**
     * Copies the strategies of the configured template item. The template's transform file is
     * copied only when the item has none, so an item's own file is kept. It is used for any item
     * type that has a config entry, not only tables.
     */
    private void applyGlobalTableStrategy(TransformItem item, TransformItem tableTransformItem) {
        item.setStrategys(ObjectStrategyConfigs.copyStrategyConfigs(tableTransformItem.getStrategys()));
        if (item.getTransformFile() == null && tableTransformItem.getTransformFile() != null) {
            item.setTransformFile(tableTransformItem.getTransformFile().copyTo());
        }
    }

    /**
     * A retry only rebuilds redo items. Otherwise it borrows a destination session, plus a source
     * session only for ALL selection, collects items, and returns the sessions in finally.
     * Failures while returning a session are swallowed so the other session is still returned.
     */
    @Override
    protected void createItems() throws Throwable {

        if (retry) {
            doCreateRedoItems();
            return;
        }

        BaseMetaData metaData = getPluginer().getMetaData();
        int selectType = metaData.getSelectObjectType();
        Session destSession = null;
        IDbService destService = null;
        Session sourceSession = null;
        IDbService sourceService = null;

        try {
            // A null session is passed down when the metadata has no destination DTSSession.
            destSession = ((DTSSession) metaData.getDestSession()) != null ? (((DTSSession) metaData.getDestSession()).borrowSession()) : null;
            destService = (transformer.getDestService()) == null ? null : (transformer.getDestService().copyService());
            // Only ALL selection reads the source database here; the import and selection paths
            // need only the destination, to check schemas.
            if (selectType == SelectObjectType.TYPE_IMPORT) {
                createItemsFromFile(destSession, destService);
            } else if (selectType == SelectObjectType.TYPE_ALL) {
                sourceSession = ((DTSSession) transformer.getMetaData().getSourceSession()) != null ? (((DTSSession) transformer.getMetaData().getSourceSession()).borrowSession()) : null;
                sourceService = (transformer.getSourceService()) == null ? null : (transformer.getSourceService().copyService());

                createItemsFromAll(sourceSession, sourceService, destSession, destService);
            } else createItemsFromSelected(destSession, destService);
            // The last dispatch's batches are filled and their tasks made before this returns.
            tryCreateItems();
        } finally {
            try {
                if ((DTSSession) metaData.getSourceSession() != null)
                    ((DTSSession) metaData.getSourceSession()).returnSession(sourceSession);
            } catch (Exception e) {
            }
            sourceService = null;
            try {
                if ((DTSSession) metaData.getDestSession() != null)
                    ((DTSSession) metaData.getDestSession()).returnSession(destSession);
            } catch (Exception e) {
            }
            destService = null;
        }
    }

    /**
     * The callback's result decides whether each read item is kept. A schema is kept only when
     * forced or missing at the destination, and kept schemas are recorded in schemaExistMap as not
     * existing. All other item types are always kept.
     */
    private void createItemsFromFile(Session destSession, IDbService destService) throws Exception {

        doReadItemFromFile(item -> {
            if (item.getItemType() == ItemType.SCHEMA) {

                // 非强制创建且目标端已存在的schema不再加入
                if (this.forceCreateSchema() || isObjectExist(destService, destSession, null, item.getDestSchema(), ItemType.SCHEMA, true) == false) {
                    schemaExistMap.put(item.getDestSchema(), false);
                } else {
                    return false;
                }
            }
            return true;

        });
    }

    /**
     * 是否强制创建schema
     *
     * @return 是否强制创建
     */
    protected boolean forceCreateSchema() {
        // The default is false. Subclasses can override it to add schema items without checking
        // the destination.
        return false;
    }

    /**
     * Collects in a fixed order: profiles, tablespaces, roles and users as database-level
     * strategies, each only when listed; then schemas to create; then sequences, types and tables
     * per schema; then the other schema-level strategies; and last, the remaining database-level
     * strategies.
     */
    private void createItemsFromAll(Session sourceSession, IDbService sourceService, Session destSession, IDbService destService) throws Exception {
        BaseMetaData metaData = getPluginer().getMetaData();
        List<TransformObjectFilter> filters = transformer.getMetaData().getFilters();

        // 首先采集 profile、表空间、角色、用户
        Set<Strategy> dbStrategies = transformer.getMetaData().getTransformDBStrategies();

        if (dbStrategies != null && dbStrategies.contains(Strategy.TRANSFORM_PROFILES)) {
            // A null item list sends doCreateItem down its database-level path with no schema.
            doCreateItem(null, Arrays.asList(Strategy.TRANSFORM_PROFILES), true, sourceSession, sourceService, filters);
        }

        if (shouldContinue == false) return;
        if (dbStrategies != null && dbStrategies.contains(Strategy.TRANSFORM_TABLESPACES)) {
            doCreateItem(null, Arrays.asList(Strategy.TRANSFORM_TABLESPACES), true, sourceSession, sourceService, filters);
        }

        if (shouldContinue == false) return;
        if (dbStrategies != null && dbStrategies.contains(Strategy.TRANSFORM_ROLES)) {
            doCreateItem(null, Arrays.asList(Strategy.TRANSFORM_ROLES), true, sourceSession, sourceService, filters);
        }

        if (shouldContinue == false) return;
        if (dbStrategies != null && dbStrategies.contains(Strategy.TRANSFORM_USERS)) {
            doCreateItem(null, Arrays.asList(Strategy.TRANSFORM_USERS), true, sourceSession, sourceService, filters);
        }

        if (shouldContinue == false) return;
        List<? extends BaseItem> items = metaData.getItems();

        List<BaseItem> schemaItems = new ArrayList<>();
        if (items != null) {
            for (BaseItem item : items) {
                if (item.getItemType() != ItemType.SCHEMA) continue;
                // A schema counts only when it is forced, or needs creating and is missing at the
                // destination; it is then marked as not existing and added to total.
                if (this.forceCreateSchema() || item.needCreate()) {
                    if (this.forceCreateSchema() || isObjectExist(destService, destSession, null, item.getDestSchema(), ItemType.SCHEMA, true) == false) {
                        schemaExistMap.put(item.getDestSchema(), false);
                        schemaItems.add(item);
                        this.total++;
                        dispatchItem(schemaItems);
                    }
                }
            }
        }
        if (shouldContinue == false) return;

        // Each doCreateItem call first runs tryCreateItems for what was collected before, so these
        // steps are processed in this order.
        doCreateItem(items, Arrays.asList(Strategy.TRANSFORM_SEQUENCES), true, sourceSession, sourceService, filters);

        if (shouldContinue == false) return;
        doCreateItem(items, Arrays.asList(Strategy.TRANSFORM_TYPES), true, sourceSession, sourceService, filters);

        if (shouldContinue == false) return;
        // 采集表信息
        doCreateItem(items, Arrays.asList(Strategy.TRANSFORM_TABLES), true, (DTSSession) sourceSession, sourceService, filters);

        if (shouldContinue == false) return;
        // 采集模式下除序列、类型、表以外的对象
        doCreateItem(items, Arrays.asList(new Strategy[]{Strategy.TRANSFORM_SEQUENCES, Strategy.TRANSFORM_TYPES, Strategy.TRANSFORM_TABLES}), false, sourceSession, sourceService, filters);

        // 按库级策略采集其它对象
        List<Strategy> newDbStrategies = new ArrayList<>();
        // Strategies handled earlier are dropped. Schemas come from the metadata items rather than
        // from a database-level scan.
        if (dbStrategies != null) {
            for (Strategy dbStrategy : dbStrategies) {
                // 已经采集过的跳过
                if (dbStrategy == Strategy.TRANSFORM_SCHEMAS
                        || dbStrategy == Strategy.TRANSFORM_PROFILES
                        || dbStrategy == Strategy.TRANSFORM_TABLESPACES
                        || dbStrategy == Strategy.TRANSFORM_USERS
                        || dbStrategy == Strategy.TRANSFORM_ROLES) continue;

                newDbStrategies.add(dbStrategy);
            }
        }

        // Returning here skips a final doCreateItem call, so no extra empty batch count is
        // reported.
        if (newDbStrategies.size() == 0) return;

        if (shouldContinue == false) return;

        doCreateItem(null, newDbStrategies, true, sourceSession, sourceService, filters);
    }

    /**
     * Sorts the selected items into buckets and counts them in total. It then dispatches the
     * buckets in a fixed order: profiles, tablespaces, roles, users, schemas, sequence-like
     * objects, tables, and the rest. Users go before schemas, so dispatchItem already holds the
     * user names when it filters schemas.
     */
    private void createItemsFromSelected(Session destSession, IDbService destService) throws Exception {
        BaseMetaData metaData = getPluginer().getMetaData();
        List<? extends BaseItem> items = metaData.getItems();

        List<BaseItem> tableItems = new ArrayList<>();
        List<BaseItem> schemaItems = new ArrayList<>();
        List<BaseItem> sequenceItems = new ArrayList<>();
        List<BaseItem> tablespaceItems = new ArrayList<>();
        List<BaseItem> profileItems = new ArrayList<>();
        List<BaseItem> roleItems = new ArrayList<>();
        List<BaseItem> userItems = new ArrayList<>();
        List<BaseItem> otherItems = new ArrayList<>();
        for (BaseItem item : items) {
            // On cancel or stop, the loop ends early, but the buckets filled so far are still
            // dispatched below.
            if (getTaskStatus() == TaskStatus.CANCELED || shouldContinue == false) break;

            switch (item.getItemType()) {
                case ItemType.SCHEMA:
                    // A schema is added only when forced, or when it needs creating and is missing
                    // at the destination.
                    if (this.forceCreateSchema() || item.needCreate()) {
                        if (this.forceCreateSchema() || isObjectExist(destService, destSession, null, item.getDestSchema(), ItemType.SCHEMA, true) == false) {
                            schemaExistMap.put(item.getDestSchema(), false);
                            schemaItems.add(item);
                            this.total++;
                        }
                    }
                    break;
                case ItemType.TABLE_SAPCE:
                    tablespaceItems.add(item);
                    this.total++;
                    break;
                case ItemType.USER:
                    userItems.add(item);
                    this.total++;
                    break;
                case ItemType.PROFILE:
                    profileItems.add(item);
                    this.total++;
                    break;
                case ItemType.ROLE:
                    roleItems.add(item);
                    this.total++;
                    break;
                case ItemType.TABLE:
                    tableItems.add(item);
                    this.total++;
                    break;
                case ItemType.SEQUENCE:
                // Classes and types share the sequence bucket, so they are dispatched with
                // sequences before tables.
                case ItemType.CLASS:
                case ItemType.TYPE:
                    sequenceItems.add(item);
                    this.total++;
                    break;
                // Every other type, such as queries, views and materialized views, is dispatched
                // last.
                default:
                    otherItems.add(item);
                    this.total++;
            }
        }

        dispatchItem(profileItems);

        dispatchItem(tablespaceItems);

        dispatchItem(roleItems);

        dispatchItem(userItems);

        dispatchItem(schemaItems);

        dispatchItem(sequenceItems);

        dispatchItem(tableItems);

        dispatchItem(otherItems);
    }

    /**
     * 根据策略采集对象
     *
     * @param sourceSession
     * @param sourceService
     * @param filters
     * @throws InterruptedException
     */
    private void doCreateItem(List<? extends BaseItem> items, List<Strategy> strategys, boolean transformInSchemaStrategy, Session sourceSession, IDbService sourceService, List<TransformObjectFilter> filters) throws InterruptedException {
        // Processes batches from the previous collection step before new objects are gathered.
        tryCreateItems();

        if (items != null) {

            for (BaseItem item : items) {
                if (item.getItemType() != ItemType.SCHEMA) continue;
                // With true, only listed strategies that the schema enables in schObjectStrategys
                // are scanned.
                if (transformInSchemaStrategy) {
                    for (Strategy strategy : strategys) {
                        if (shouldContinue == false) return;
                        if (item.containStrategy(ObjectStrategyConfigs.schObjectStrategys, strategy) == false)
                            continue;

                        getObjectsByStrategy(strategy, sourceSession, sourceService, item.getSourceSchema(), filters, to -> {
                            // The callback returns false on a stop request, as doDispatchItem also
                            // does on cancel or failure.
                            if (shouldContinue == false) return false;
                            return doDispatchItem((TransformObject) to, item.getDestSchema());
                        });
                    }
                } else {
                    // With false, each configured strategy of the schema is scanned unless it is
                    // in the given list.
                    Set<Strategy> configStrategys = item.getSchObjectStrategys();
                    for (Strategy strategy : configStrategys) {
                        if (shouldContinue == false) return;
                        if (strategys.contains(strategy)) continue;

                        getObjectsByStrategy(strategy, sourceSession, sourceService, item.getSourceSchema(), filters, to -> {
                            if (shouldContinue == false) return false;
                            return doDispatchItem((TransformObject) to, item.getDestSchema());
                        });
                    }
                }
            }
        } else {
            for (Strategy dbStrategy : strategys) {
                // The database-level callback does not check shouldContinue; only the cancel check
                // in doDispatchItem can end it. Items here get a null destination schema.
                getObjectsByStrategy(dbStrategy, sourceSession, sourceService, null, filters, to -> {
                    return doDispatchItem((TransformObject) to, null);
                });
            }
        }

        // Flushes the remaining items that did not fill a whole batch.
        if (dispatchItems.size() > 0) {
            putItems(dispatchItems);
            batch++;
            dispatchItems = new ArrayList<>();
        }

        addCreateItemBatch(batch);
        batch = 0;
    }

    /**
     * Drops schema items whose destination schema equals a dispatched user's name, with both
     * folded to upper case when names are upper-cased. For example, user scott folds to SCOTT, and
     * schema scott then matches and is removed. The list is walked in order, so a schema placed
     * before its user in the same list is kept.
     */
    @Override
    protected void dispatchItem(List<? extends BaseItem> items) throws Exception {
        // 移除与已调度用户同名的模式项
        boolean destToUpper = transformer.getMetaData().isDestObjectNameToUpperCase();
        List<BaseItem> removeItems = new ArrayList<>();
        for (BaseItem item : items) {
            if (item.getItemType() == ItemType.USER) {
                userNames.add(destToUpper ? (item.getDestObjectName().toUpperCase()) : item.getDestObjectName());
            }
            if (item.getItemType() == ItemType.SCHEMA) {
                if (userNames.contains(destToUpper ? item.getDestSchema().toUpperCase() : item.getDestSchema())) {
                    removeItems.add(item);
                }
            }
        }
        // This changes the caller's list, so the list passed in must allow removal.
        items.removeAll(removeItems);
        super.dispatchItem(items);
    }

    /**
     * Builds one item from a collected object and buffers it. It returns false on cancel or on a
     * build failure, and a failure is kept in createItemThrowable. A successful item is counted in
     * total, and the buffer is sent to putItems once it holds fillItemBatch items.
     */
    private boolean doDispatchItem(TransformObject to, String destSchema) {
        if (getTaskStatus() == TaskStatus.CANCELED) return false;
        try {
            boolean destToUpper = transformer.getMetaData().isDestObjectNameToUpperCase();
            if (to.getType() == ItemType.USER) {
                userNames.add(destToUpper ? (to.getName().toUpperCase()) : to.getName());
            }
            dispatchItems.add(createItem(to, destSchema, destToUpper));
            this.total++;

            if (dispatchItems.size() >= fillItemBatch) {
                putItems(dispatchItems);
                batch++;
                dispatchItems = new ArrayList<>();
            }
        } catch (Exception e) {
            createItemThrowable = e;
            return false;
        }
        return true;
    }

    /**
     * The destination object comes from mappingDestObject and takes the given destination schema,
     * which is null for database-level objects. Its name is upper-cased when configured, while the
     * source schema comes from the object itself.
     */
    private BaseItem createItem(TransformObject to, String destSchema, boolean destToUpper) {
        TransformItem item = new TransformItem();
        item.setSourceSchema(to.getSchemaName());
        item.setSourceObject(to);
        item.setDestSchema(destSchema);
        item.setDestObject(to.mappingDestObject());
        item.getDestObject().setSchemaName(destSchema);
        if (destToUpper) item.getDestObject().setName(item.getDestObject().getName().toUpperCase());
        return item;
    }


}
