/*
 * Declares the global migration settings as shared static StrategyConfig definitions and decides
 * which of them a given plugin type and plugin id exposes. supportConfig is the filter: it matches
 * a definition with equal and answers from PluginId helpers or exact id comparisons, returning
 * true for any setting it does not name. getConfigGroups and getSimpleConfigGroups call it to
 * build either nested StrategyConfigGroup trees or a flat list of copies. getAllConfigs returns an
 * unfiltered flat list of copies flagged global. getPluginerGlobalConfigGroups keeps one group
 * tree per plugin type name in a static map, so later calls reuse it.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 全局配置项定义和说明
 */
public class GlobalStrategyConfigs extends StrategyConfigs {
    /**
     * Every list built in this class adds this entry, for every plugin type, without asking
     * supportConfig; supportConfig itself reports false for it only when either the source or the
     * destination of the plugin id is XML.
     */
    public static StrategyConfig<Boolean> continueWhenError = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "continueWhenError",
            true, null, null);

    /**
     * Registered under the key objectNameToUpperCase rather than the field name, with null as its
     * first value. supportConfig has no branch for it and so answers true, which puts it in every
     * TRANSFORM conversion group from getConfigGroups and every TRANSFORM list from
     * getSimpleConfigGroups.
     */
    public static StrategyConfig<Boolean> destObjectNameToUpperCase = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "objectNameToUpperCase",
            null, null, null);

    /**
     * Used by every builder: it heads the TYPE_PARALLEL group, is the last entry of the flat
     * TRANSFORM list from getSimpleConfigGroups, and is the first entry of the SQL_DM7 group.
     */
    public static StrategyConfig<Integer> threadCount = new StrategyConfig<>(StrategyConfig.TYPE_INT,
            "threadCount",
            2, 1, 100);

    /**
     * Typed as a float and passed 1F; supportConfig offers it only when the plugin id targets DM
     * and is not export-data-only.
     */
    public static StrategyConfig<Float> lengthInChar = new StrategyConfig<>(StrategyConfig.TYPE_FLOAT,
            "lengthInChar",
            1F, null, null);

    /**
     * supportConfig allows this string setting for exactly one plugin id, ORACLE_DM7, so every
     * other transform leaves it out.
     */
    public static StrategyConfig<String> invalidDateTime = new StrategyConfig<>(StrategyConfig.TYPE_STRING,
            "invalidDateTime",
            null, null, null);

    /**
     * Paired with itemBufSize in an untyped subgroup (id -1) of the TYPE_PARALLEL group, for both
     * transform and non-transform plugin types.
     */
    public static StrategyConfig<Integer> itemBatchSize = new StrategyConfig<>(StrategyConfig.TYPE_INT,
            "itemBatchSize",
            50, 1, Integer.MAX_VALUE);

    public static StrategyConfig<Integer> itemBufSize = new StrategyConfig<>(StrategyConfig.TYPE_INT,
            "itemBufSize",
            4, 1, 128);

    /**
     * Paired with taskBufSize in its own untyped subgroup, which follows the itemBatchSize pair
     * inside the TYPE_PARALLEL group.
     */
    public static StrategyConfig<Integer> fillThreadCount = new StrategyConfig<>(StrategyConfig.TYPE_INT,
            "fillThreadCount",
            2, 1, 128);

    public static StrategyConfig<Integer> taskBufSize = new StrategyConfig<>(StrategyConfig.TYPE_INT,
            "taskBufSize",
            4, 1, 128);

    /**
     * Together with retryConnectCount and retryConnectInterval it forms a three-entry subgroup
     * that getConfigGroups places in every TYPE_OTHER group, whatever the plugin type.
     */
    public static StrategyConfig<Boolean> retryConnect = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "retryConnect",
            true, null, null);

    public static StrategyConfig<Integer> retryConnectCount = new StrategyConfig<>(StrategyConfig.TYPE_INT,
            "retryConnectCount",
            3, 1, 1024);

    public static StrategyConfig<Integer> retryConnectInterval = new StrategyConfig<>(StrategyConfig.TYPE_INT,
            "retryConnectInterval",
            15, 1, 300);

    /**
     * Registered under the singular key dataTypeMapping and typed TYPE_LIST; supportConfig offers
     * it only for database-to-database plugin ids.
     */
    public static StrategyConfig<List<DataTypeMapping>> dataTypeMappings = new StrategyConfig<>(StrategyConfig.TYPE_LIST,
            "dataTypeMapping",
            null, null, null);

    /**
     * createIndexParallel, createTableParallel, createPkParallel, allParallel and indexRename
     * share one rule in supportConfig: hidden when the plugin id writes to a file or moves data
     * only.
     */
    public static StrategyConfig<Boolean> createIndexParallel = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "createIndexParallel",
            false, null, null);

    public static StrategyConfig<Boolean> createTableParallel = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "createTableParallel",
            false, null, null);

    //并行创建表上的约束
    public static StrategyConfig<Boolean> createPkParallel = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "createPkParallel",
            false, null, null);

    /**
     * Last of the four table-creation flags gathered into subGroup0 of the TYPE_PARALLEL group.
     */
    public static StrategyConfig<Boolean> allParallel = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "allParallel",
            false, null, null);

    /**
     * Its key is toDate, not the field name; supportConfig allows it only for PluginId.DM7_SQL.
     */
    public static StrategyConfig<Boolean> dateAsToDate = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "toDate",
            false, null, null);

    /**
     * Allowed only for ORACLE_DM7 and DM7_DM7. getConfigGroups and getAllConfigs include it, while
     * getSimpleConfigGroups never does.
     */
    public static StrategyConfig<Boolean> copyCharDatasByBytes = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "copyCharDatasByBytes",
            false, null, null);

    /**
     * Appears only in the SQL_DM7 transform group and in the TRANSFORM branch of getAllConfigs,
     * never in the general transform tree.
     */
    public static StrategyConfig<Integer> sqlImpThreadNum = new StrategyConfig<>(StrategyConfig.TYPE_INT,
            "sqlImpThreadNum",
            1, 1, 128);

    /**
     * Offered only for MYSQL_DM7, and only through getConfigGroups and getAllConfigs.
     */
    public static StrategyConfig<Boolean> mysqlCharToVarchar = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "mysqlCharToVarchar",
            false, null, null);

    /**
     * Same MYSQL_DM7-only rule as mysqlCharToVarchar, but this definition passes true where that
     * one passes false.
     */
    public static StrategyConfig<Boolean> mysqlUnsignedToCheck = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "mysqlUnsignedToCheck",
            true, null, null);

    /**
     * Offered only for POSTGRESQL_DM7 and KINGBASE_DM7, in both the grouped and the simple
     * transform lists.
     */
    public static StrategyConfig<Boolean> pgIntervalToVarchar = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "pgIntervalToVarchar",
            false, null, null);

    /**
     * supportConfig offers it only for TXT_DM7, CSV_DM7, EXCEL_DM7 and WORD_DM7; every other
     * plugin id gets false.
     */
    public static StrategyConfig<Integer> varcharPrecision = new StrategyConfig<>(StrategyConfig.TYPE_INT,
            "varcharPrecision",
            200, 1, 32767);

    /**
     * Typed TYPE_OTHER with a DataBatch value and built with the seven-argument constructor,
     * ending in true where the parallel export and import entries pass false. It sits directly in
     * the TYPE_DATA group, after batchMaxTime.
     */
    public static StrategyConfig<DataBatch> globalDataBatch = new StrategyConfig<>(StrategyConfig.TYPE_OTHER,
            "globalDataBatch",
            null, null, null, null, true);

    /**
     * Passes null where most integer entries pass a first value, followed by 1, 128, 2 and false.
     * getAllConfigs sets its copy to 1, and supportConfig hides it when the plugin reads from a
     * file.
     */
    public static StrategyConfig<Integer> globalParallelExp = new StrategyConfig<>(StrategyConfig.TYPE_INT,
            "globalParallelExp", null, 1, 128, 2, false);

    /**
     * Mirrors globalParallelExp, except that supportConfig hides it when the plugin writes to a
     * file.
     */
    public static StrategyConfig<Integer> globalParallelImp = new StrategyConfig<>(StrategyConfig.TYPE_INT,
            "globalParallelImp", null, 1, 128, 2, false);

    /**
     * globalFldr and globalFldrOption are supported together only when the plugin's destination is
     * DM7. getConfigGroups also adds their subgroup whenever dtsPreference is true.
     */
    public static StrategyConfig<Boolean> globalFldr = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "globalFldr",
            false, null, null);

    public static StrategyConfig<FldrOption> globalFldrOption = new StrategyConfig<>(StrategyConfig.TYPE_OTHER,
            "globalFldrOption",
            null, null, null);

    /**
     * charSetConvert and its option are nested in their own subgroup inside the conversion group.
     * Only the charSetConvert check gates them, and it allows only database-to-database ids.
     */
    public static StrategyConfig<Boolean> charSetConvert = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "charSetConvert",
            false, null, null);

    public static StrategyConfig<CharsetConvertOption> charSetConvertOption = new StrategyConfig<>(StrategyConfig.TYPE_OTHER,
            "charSetConvertOption",
            null, null, null);

    /**
     * Added only by the TRANSFORM branch of getAllConfigs; no grouped or simple builder offers it.
     */
    public static StrategyConfig<Boolean> monitorMemory = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "monitorMemory",
            false, null, null);

    //会话编译选项
    public static StrategyConfig<Boolean> sessionCompile = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "sessionCompile",
            true, null, null);

    /**
     * Placed directly in the TYPE_DATA group, between the batch size subgroup and globalDataBatch,
     * rather than inside a subgroup.
     */
    public static StrategyConfig<Integer> batchMaxTime = new StrategyConfig<>(StrategyConfig.TYPE_INT,
            "batchMaxTime",
            60, 0, Integer.MAX_VALUE);

    /**
     * Paired with batchLobMaxSize as the first subgroup of the TYPE_DATA group.
     */
    public static StrategyConfig<Integer> batchMaxSize = new StrategyConfig<>(StrategyConfig.TYPE_INT,
            "batchMaxSize",
            0, 0, Integer.MAX_VALUE);

    public static StrategyConfig<Integer> batchLobMaxSize = new StrategyConfig<>(StrategyConfig.TYPE_INT,
            "batchLobMaxSize",
            0, 0, Integer.MAX_VALUE);

    /**
     * Offered only for MYSQL_DM7, KINGBASE_DM7 and POSTGRESQL_DM7.
     */
    public static StrategyConfig<Boolean> partColUseVirtual = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "partColUseVirtual",
            false, null, null);

    /**
     * Follows the table-creation flags' rule in supportConfig, yet it is placed in the conversion
     * group, not the parallel one.
     */
    public static StrategyConfig<Boolean> indexRename = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "indexRename",
            true, null, null);

    /**
     * Only COMPARE plugin types get it, as the last entry of their TYPE_OTHER group and of their
     * getAllConfigs list.
     */
    public static StrategyConfig<Boolean> compareDiffInEvery = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "compareDiffInEvery",
            false, null, null);

    /**
     * Ends the TYPE_OTHER group in getConfigGroups for every plugin type that is neither TRANSFORM
     * nor COMPARE.
     */
    public static StrategyConfig<Boolean> estimateDatabaseSize = new StrategyConfig<>(StrategyConfig.TYPE_BOOL,
            "estimateDatabaseSize",
            true, null, null);

    // configGroups of plugins

    private static HashMap<String, List<StrategyConfig>> globalConfigMaps = new HashMap<>();

    /**
     * Takes the cached tree from getPluginerGlobalConfigGroups and hands it to
     * StrategyConfigGroup.getAllConfigs, so repeated calls start from the same stored groups.
     */
    public static List<StrategyConfig> getPluginerGlobalConfigs(PluginType pluginType) {
        return StrategyConfigGroup.getAllConfigs(getPluginerGlobalConfigGroups(pluginType));
    }

    /**
     * The map is keyed by pluginType.getName(). The first call for a name builds the tree with
     * plugin id -1 and dtsPreference true, so the fldr subgroup is always present. Later calls
     * return that same stored list object, so any caller that changes it changes what later
     * callers see.
     */
    public static List<StrategyConfig> getPluginerGlobalConfigGroups(PluginType pluginType) {
        List<StrategyConfig> configs = globalConfigMaps.get(pluginType.getName());
        if (configs == null) {
            configs = GlobalStrategyConfigs.getConfigGroups(pluginType, -1, true);
            globalConfigMaps.put(pluginType.getName(), configs);
        }
        return configs;
    }

    /**
     * Each branch matches one definition through equal and answers from the plugin id. A
     * definition no branch names, such as threadCount or destObjectNameToUpperCase, falls through
     * to true. For example, MYSQL_DM7 yields true for mysqlCharToVarchar and partColUseVirtual but
     * false for pgIntervalToVarchar and invalidDateTime.
     */
    public static boolean supportConfig(PluginType type, int pluginId, StrategyConfig<?> config) {
        if (equal(lengthInChar, config)) {
            if (!PluginId.isOnlyExportData(pluginId) && PluginId.isToDm(pluginId)) {
                return true;
            }

            return false;
        }
        if (equal(continueWhenError, config)) {
            if (PluginId.getDest(pluginId) == DataSourceType.XML || PluginId.getSource(pluginId) == DataSourceType.XML) {
                return false;
            }
            return true;
        }

        // One rule covers five flags: false when either PluginId.toFile or PluginId.isOnlyData
        // holds for the id, true otherwise.
        if (equal(createTableParallel, config) || equal(createIndexParallel, config) ||
                equal(createPkParallel, config) || equal(indexRename, config) || equal(allParallel, config)) {
            if (PluginId.toFile(pluginId) || PluginId.isOnlyData(pluginId)) {
                return false;
            }
            return true;
        }
        if (equal(dataTypeMappings, config)) {
            return PluginId.isDbToDb(pluginId);
        } else if (equal(dateAsToDate, config)) {
            if (pluginId == PluginId.DM7_SQL)
                return true;
            return false;
        } else if (equal(invalidDateTime, config)) {
            if (pluginId == PluginId.ORACLE_DM7)
                return true;
            return false;
        } else if (equal(copyCharDatasByBytes, config)) {
            if (pluginId == PluginId.ORACLE_DM7 || pluginId == PluginId.DM7_DM7)
                return true;
            return false;
        } else if (equal(partColUseVirtual, config)) {
            if (pluginId == PluginId.MYSQL_DM7 || pluginId == PluginId.KINGBASE_DM7 || pluginId == PluginId.POSTGRESQL_DM7)
                return true;
            return false;
        } else if (equal(globalParallelExp, config)) {
            return !PluginId.fromFile(pluginId);
        } else if (equal(globalParallelImp, config)) {
            return !PluginId.toFile(pluginId);
        } else if (equal(globalFldr, config) || equal(globalFldrOption, config)) {
            if (PluginId.getDest(pluginId) == DataSourceType.DM7)
                return true;
            return false;
        } else if (equal(sessionCompile, config)) {
            // All three conditions must pass: not data-only, not writing to a file, and targeting
            // DM. Failing any one returns false.
            if (PluginId.isOnlyData(pluginId) || PluginId.toFile(pluginId) || !PluginId.isToDm(pluginId))
                return false;
            return true;
        } else if (equal(mysqlCharToVarchar, config)) {
            if (pluginId == PluginId.MYSQL_DM7)
                return true;
            return false;
        } else if (equal(mysqlUnsignedToCheck, config)) {
            if (pluginId == PluginId.MYSQL_DM7)
                return true;
            return false;
        } else if (equal(pgIntervalToVarchar, config)) {
            if (pluginId == PluginId.POSTGRESQL_DM7 || pluginId == PluginId.KINGBASE_DM7)
                return true;
            return false;
        } else if (equal(varcharPrecision, config)) {
            // The test is inverted: it returns false unless the id is one of the four listed, so
            // ORACLE_DM7, for instance, gets false.
            if (pluginId != PluginId.TXT_DM7 &&
                    pluginId != PluginId.CSV_DM7 &&
                    pluginId != PluginId.EXCEL_DM7 &&
                    pluginId != PluginId.WORD_DM7)
                return false;
            return true;
        } else if (equal(charSetConvert, config) || equal(charSetConvertOption, config)) {
            return PluginId.isDbToDb(pluginId);
        }
        // The default for any definition not matched above, which is why unfiltered settings such
        // as threadCount pass every check.
        return true;
    }

    /**
     * Builds a flat list with no groups. For TRANSFORM it puts continueWhenError first, then the
     * conversion options supportConfig allows, then threadCount last. Any other type gets only
     * continueWhenError and threadCount. Unlike getConfigGroups, it never offers
     * copyCharDatasByBytes, partColUseVirtual, indexRename or the MySQL options.
     */
    public static List<StrategyConfig> getSimpleConfigGroups(PluginType type, int pluginId) {
        if (type == PluginType.TRANSFORM) {
            List<StrategyConfig> configs = new ArrayList<>();
            configs.add(copyStrategyConfig(continueWhenError));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, destObjectNameToUpperCase))
                configs.add(copyStrategyConfig(destObjectNameToUpperCase));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, dataTypeMappings))
                configs.add(copyStrategyConfig(dataTypeMappings));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, lengthInChar))
                configs.add(copyStrategyConfig(lengthInChar));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, dateAsToDate))
                configs.add(copyStrategyConfig(dateAsToDate));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, invalidDateTime))
                configs.add(copyStrategyConfig(invalidDateTime));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, pgIntervalToVarchar))
                configs.add(copyStrategyConfig(pgIntervalToVarchar));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, varcharPrecision))
                configs.add(copyStrategyConfig(varcharPrecision));
            configs.add(copyStrategyConfig(GlobalStrategyConfigs.threadCount));
            return configs;
        } else {
            List<StrategyConfig> configs = new ArrayList<>();
            configs.add(copyStrategyConfig(continueWhenError));
            configs.add(copyStrategyConfig(GlobalStrategyConfigs.threadCount));
            return configs;
        }
    }

    /**
     * Builds the grouped tree with dtsPreference false and passes it to
     * StrategyConfigGroup.getAllConfigs.
     */
    public static List<StrategyConfig> getConfigs(PluginType type, int pluginId) {
        List<StrategyConfig> groups = getConfigGroups(type, pluginId);
        return StrategyConfigGroup.getAllConfigs(groups);
    }

    public static List<StrategyConfig> getConfigGroups(PluginType type, int pluginId) {
        return getConfigGroups(type, pluginId, false);
    }

    /**
     * Returns top-level groups in a fixed order. A TRANSFORM plugin gets TYPE_CONVERT,
     * TYPE_PARALLEL, TYPE_DATA and TYPE_OTHER; any other type gets TYPE_PARALLEL and TYPE_OTHER.
     * Inner subgroups carry id -1, and every entry passes through copyStrategyConfig rather than
     * adding the static definition. dtsPreference only forces the fldr subgroup into the data
     * group.
     */
    public static List<StrategyConfig> getConfigGroups(PluginType type, int pluginId, boolean dtsPreference) {
        List<StrategyConfig> groups = new ArrayList<>();
        if (type == PluginType.TRANSFORM) {
            // SQL_DM7 short-circuits with a single untyped group of three entries and returns
            // before any supportConfig filtering.
            if (pluginId == PluginId.SQL_DM7) {
                final StrategyConfigGroup subGroup0 = new StrategyConfigGroup(-1,
                        copyStrategyConfig(GlobalStrategyConfigs.threadCount),
                        copyStrategyConfig(GlobalStrategyConfigs.sqlImpThreadNum),
                        copyStrategyConfig(continueWhenError));
                groups.add(subGroup0);
                return groups;
            }
            // destObjectNameToUpperCase always passes supportConfig, so the conversion group built
            // from this list is never empty.
            List<StrategyConfig> configs = new ArrayList<>();
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, destObjectNameToUpperCase))
                configs.add(copyStrategyConfig(destObjectNameToUpperCase));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, dataTypeMappings))
                configs.add(copyStrategyConfig(dataTypeMappings));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, lengthInChar))
                configs.add(copyStrategyConfig(lengthInChar));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, dateAsToDate))
                configs.add(copyStrategyConfig(dateAsToDate));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, invalidDateTime))
                configs.add(copyStrategyConfig(invalidDateTime));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, copyCharDatasByBytes))
                configs.add(copyStrategyConfig(copyCharDatasByBytes));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, partColUseVirtual))
                configs.add(copyStrategyConfig(partColUseVirtual));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, indexRename))
                configs.add(copyStrategyConfig(indexRename));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, mysqlCharToVarchar))
                configs.add(copyStrategyConfig(mysqlCharToVarchar));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, mysqlUnsignedToCheck))
                configs.add(copyStrategyConfig(mysqlUnsignedToCheck));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, pgIntervalToVarchar))
                configs.add(copyStrategyConfig(pgIntervalToVarchar));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, varcharPrecision))
                configs.add(copyStrategyConfig(varcharPrecision));

            // The charset pair is added as a nested group inside the conversion list, after every
            // single conversion entry.
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, charSetConvert)) {
                StrategyConfigGroup subGroupChar = new StrategyConfigGroup(-1,
                        copyStrategyConfig(charSetConvert),
                        copyStrategyConfig(charSetConvertOption));
                configs.add(subGroupChar);
            }
            groups.add(new StrategyConfigGroup(StrategyConfigGroup.TYPE_CONVERT, configs.toArray(new StrategyConfig[0])));

            // The list variable is reused for the table-creation flags. For an id where toFile or
            // isOnlyData holds, all four checks fail and subGroup0 is built empty.
            configs = new ArrayList<>();
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, createTableParallel))
                configs.add(copyStrategyConfig(createTableParallel));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, createIndexParallel))
                configs.add(copyStrategyConfig(createIndexParallel));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, createPkParallel))
                configs.add(copyStrategyConfig(createPkParallel));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, allParallel))
                configs.add(copyStrategyConfig(allParallel));
            // 创建信息列别组
            StrategyConfigGroup subGroup0 = new StrategyConfigGroup(-1, configs.toArray(new StrategyConfig[0]));

            //表中行记录处理相关
            StrategyConfigGroup subGroup1 = new StrategyConfigGroup(-1,
                    copyStrategyConfig(itemBatchSize),
                    copyStrategyConfig(itemBufSize));

            StrategyConfigGroup subGroup2 = new StrategyConfigGroup(-1,
                    copyStrategyConfig(fillThreadCount),
                    copyStrategyConfig(taskBufSize));
            // The parallel group holds threadCount, then the creation flags, then the item and
            // fill subgroups, in that order.
            groups.add(new StrategyConfigGroup(StrategyConfigGroup.TYPE_PARALLEL,
                    copyStrategyConfig(threadCount),
                    subGroup0,
                    subGroup1,
                    subGroup2));

            //batch
            subGroup1 = new StrategyConfigGroup(-1,
                    copyStrategyConfig(batchMaxSize),
                    copyStrategyConfig(batchLobMaxSize));

            // Export parallelism is dropped when the plugin reads from a file and import
            // parallelism when it writes to one. If both hold, subGroup2 is built empty.
            List<StrategyConfig> subConfigs = new ArrayList<>();
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, globalParallelExp))
                subConfigs.add(copyStrategyConfig(globalParallelExp));
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, globalParallelImp))
                subConfigs.add(copyStrategyConfig(globalParallelImp));

            subGroup2 = new StrategyConfigGroup(-1, subConfigs.toArray(new StrategyConfig[0]));

            StrategyConfigGroup subGroup3 = new StrategyConfigGroup(-1,
                    copyStrategyConfig(globalFldr),
                    copyStrategyConfig(globalFldrOption));

            // The fldr subgroup goes last in the data group, included when dtsPreference is true
            // or the destination is DM7; otherwise the data group ends with the parallel subgroup.
            if (dtsPreference || GlobalStrategyConfigs.supportConfig(type, pluginId, globalFldr))
                groups.add(new StrategyConfigGroup(StrategyConfigGroup.TYPE_DATA,
                        subGroup1,
                        copyStrategyConfig(batchMaxTime),
                        copyStrategyConfig(globalDataBatch),
                        subGroup2,
                        subGroup3));
            else
                groups.add(new StrategyConfigGroup(StrategyConfigGroup.TYPE_DATA,
                        subGroup1,
                        copyStrategyConfig(batchMaxTime),
                        copyStrategyConfig(globalDataBatch),
                        subGroup2));

            //公共项
            subGroup1 = new StrategyConfigGroup(-1,
                    copyStrategyConfig(retryConnect),
                    copyStrategyConfig(retryConnectCount),
                    copyStrategyConfig(retryConnectInterval));

            // When sessionCompile is supported, it is nested with continueWhenError ahead of the
            // retry subgroup. Otherwise continueWhenError is added directly, followed by the retry
            // subgroup.
            if (GlobalStrategyConfigs.supportConfig(type, pluginId, sessionCompile)) {
                subGroup2 = new StrategyConfigGroup(-1,
                        copyStrategyConfig(continueWhenError),
                        copyStrategyConfig(sessionCompile));
                groups.add(new StrategyConfigGroup(StrategyConfigGroup.TYPE_OTHER, subGroup2, subGroup1));
            } else {

                groups.add(new StrategyConfigGroup(StrategyConfigGroup.TYPE_OTHER,
                        copyStrategyConfig(continueWhenError),
                        subGroup1));
            }
        } else {
            //表中行记录处理相关
            StrategyConfigGroup subGroup1 = new StrategyConfigGroup(-1,
                    copyStrategyConfig(itemBatchSize),
                    copyStrategyConfig(itemBufSize));

            StrategyConfigGroup subGroup2 = new StrategyConfigGroup(-1,
                    copyStrategyConfig(fillThreadCount),
                    copyStrategyConfig(taskBufSize));
            // Unlike the transform branch, this parallel group has no table-creation subgroup:
            // only threadCount and the item and fill pairs.
            groups.add(new StrategyConfigGroup(StrategyConfigGroup.TYPE_PARALLEL,
                    copyStrategyConfig(threadCount),
                    subGroup1,
                    subGroup2));

            //公共项
            subGroup1 = new StrategyConfigGroup(-1,
                    copyStrategyConfig(retryConnect),
                    copyStrategyConfig(retryConnectCount),
                    copyStrategyConfig(retryConnectInterval));

            // COMPARE ends its TYPE_OTHER group with compareDiffInEvery; every other non-transform
            // type ends it with estimateDatabaseSize.
            if (type == PluginType.COMPARE) {
                groups.add(new StrategyConfigGroup(StrategyConfigGroup.TYPE_OTHER,
                        copyStrategyConfig(continueWhenError),
                        subGroup1,
                        copyStrategyConfig(compareDiffInEvery)));
            } else {
                groups.add(new StrategyConfigGroup(StrategyConfigGroup.TYPE_OTHER,
                        copyStrategyConfig(continueWhenError),
                        subGroup1,
                        copyStrategyConfig(estimateDatabaseSize)));
            }
        }
        return groups;
    }

    /**
     * Returns a flat, unfiltered list: supportConfig is never consulted, so a transform gets every
     * conversion, parallel, data, charset and retry entry whatever the plugin id. Three copies
     * receive explicit values before being added, and every entry in either branch is flagged
     * global at the end.
     */
    public static List<StrategyConfig> getAllConfigs(PluginType type) {
        List<StrategyConfig> configs = new ArrayList<>();
        if (type == PluginType.TRANSFORM) {
            // The definition carries null, so its copy is set to false before being added.
            StrategyConfig<Boolean> newConfig = copyStrategyConfig(destObjectNameToUpperCase);
            newConfig.setValue(false);
            configs.add(newConfig);
            configs.add(copyStrategyConfig(sessionCompile));
            configs.add(copyStrategyConfig(lengthInChar));
            configs.add(copyStrategyConfig(dateAsToDate));
            configs.add(copyStrategyConfig(invalidDateTime));
            configs.add(copyStrategyConfig(copyCharDatasByBytes));
            configs.add(copyStrategyConfig(partColUseVirtual));
            configs.add(copyStrategyConfig(indexRename));
            configs.add(copyStrategyConfig(mysqlCharToVarchar));
            configs.add(copyStrategyConfig(mysqlUnsignedToCheck));
            configs.add(copyStrategyConfig(pgIntervalToVarchar));
            configs.add(copyStrategyConfig(varcharPrecision));

            configs.add(copyStrategyConfig(createTableParallel));
            configs.add(copyStrategyConfig(createIndexParallel));
            configs.add(copyStrategyConfig(createPkParallel));
            configs.add(copyStrategyConfig(allParallel));

            configs.add(copyStrategyConfig(itemBatchSize));
            configs.add(copyStrategyConfig(itemBufSize));
            configs.add(copyStrategyConfig(fillThreadCount));
            configs.add(copyStrategyConfig(taskBufSize));
            configs.add(copyStrategyConfig(threadCount));
            configs.add(copyStrategyConfig(sqlImpThreadNum));

            configs.add(copyStrategyConfig(batchMaxSize));
            configs.add(copyStrategyConfig(batchLobMaxSize));
            configs.add(copyStrategyConfig(batchMaxTime));
            configs.add(copyStrategyConfig(monitorMemory));
            configs.add(copyStrategyConfig(globalDataBatch));

            // Both parallel copies are set to 1 instead of keeping the definition's null first
            // value.
            StrategyConfig<Integer> newConfig2 = copyStrategyConfig(globalParallelExp);
            newConfig2.setValue(1);
            configs.add(newConfig2);

            newConfig2 = copyStrategyConfig(globalParallelImp);
            newConfig2.setValue(1);
            configs.add(newConfig2);

            configs.add(copyStrategyConfig(globalFldr));
            configs.add(copyStrategyConfig(globalFldrOption));

            configs.add(copyStrategyConfig(charSetConvert));
            configs.add(copyStrategyConfig(charSetConvertOption));
            configs.add(copyStrategyConfig(retryConnect));
            configs.add(copyStrategyConfig(retryConnectCount));
            configs.add(copyStrategyConfig(retryConnectInterval));
            configs.add(copyStrategyConfig(continueWhenError));
        } else {
            configs.add(copyStrategyConfig(itemBatchSize));
            configs.add(copyStrategyConfig(itemBufSize));
            configs.add(copyStrategyConfig(fillThreadCount));
            configs.add(copyStrategyConfig(taskBufSize));
            configs.add(copyStrategyConfig(threadCount));
            configs.add(copyStrategyConfig(retryConnect));
            configs.add(copyStrategyConfig(retryConnectCount));
            configs.add(copyStrategyConfig(retryConnectInterval));
            configs.add(copyStrategyConfig(continueWhenError));
            if (type == PluginType.COMPARE)
                configs.add(copyStrategyConfig(compareDiffInEvery));
        }

        // Runs after both branches, so non-transform lists are flagged global as well.
        configs.forEach(config -> config.setGlobal(true));
        return configs;
    }


}
