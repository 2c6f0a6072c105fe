/*
 * Defines shared StrategyConfig templates for object-structure and data-transfer settings, and
 * builds from them the setting trees offered for a given plugin id and item type.
 * getObjectConfigGroups and getDataConfigGroups pass each template through copyStrategyConfig
 * before narrowing or nesting it, then wrap it in StrategyConfigGroup nodes whose order follows
 * the order of the add calls. getFillStrategys reads back a chosen list of configs and turns the
 * settings it finds into a set of DbFillStrategy values. getStrategy maps a numeric task type to
 * one of the static templates.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.dts.core.model.compare.CompareDataConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Each public static field pairs a StrategyConfig type constant with a key string. The builders
 * below choose among these fields per plugin and item type, so a new field appears nowhere until a
 * builder adds it.
 */
public class ObjectStrategyConfigs extends StrategyConfigs {
	/**
	 * Set-valued template holding several Strategy values at once, built with the same
	 * TYPE_STRATEGY_SET form as objCompareStrategys.
	 */
	public static StrategyConfig<Set<Strategy>> schObjectStrategys = new StrategyConfig<Set<Strategy>>(
			StrategyConfig.TYPE_STRATEGY_SET,
			"schObjectStrategys", null, null, null);
	/**
	 * Boolean template with true as its third constructor argument. getFillStrategys turns it into
	 * CREATE, and getStrategy returns it for many task codes.
	 */
	public static StrategyConfig<Boolean> create = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "create", true, null, null);
	/**
	 * Option-typed template. Before adding it, each builder narrows the allowed option codes on
	 * its own copy, so tables and materialized views can offer different choices.
	 */
	public static StrategyConfig<StrategyOption> storage = new StrategyConfig<StrategyOption>(
			StrategyConfig.TYPE_STRATEGY_OPTION, "storage", null, null, null);
	/**
	 * Single-Strategy template. getFillStrategys also adds CREATE when this setting holds
	 * DROP_AND_CREATE, even if create itself is absent.
	 */
	public static StrategyConfig<Strategy> destIfExist = new StrategyConfig<Strategy>(
			StrategyConfig.TYPE_STRATEGY, "destIfExist", null, null, null);
	/**
	 * Always nested in its own subgroup right after destIfExist, in both the table and the query
	 * create groups.
	 */
	public static StrategyConfig<Boolean> cascadeDrop = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "cascadeDrop", false, null, null);
	/**
		创建表结构时是否开启压缩表
	 */
	public static StrategyConfig<StrategyOption> compress = new StrategyConfig<StrategyOption>(
			StrategyConfig.TYPE_STRATEGY_OPTION, "compress", null, null, null);

	/**
	 * 保持字段结构和源一致
	 */
	public static StrategyConfig<Boolean> keepColumnSchema = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "keepColumnSchema", false, null, null);
	
	/**
	 * Added either alone or with pkOption nested beneath it, depending on the destination type of
	 * the plugin.
	 */
	public static StrategyConfig<Boolean> pk = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "pk", true, null, null);
	/**
	 * Nested under pk only when the destination is neither MYSQL nor ORACLE.
	 */
	public static StrategyConfig<Strategy> pkOption = new StrategyConfig<Strategy>(
			StrategyConfig.TYPE_STRATEGY, "pkOption", null, null, null);

	/**
	 * Heads the constraint group that holds the fk, uk and ck subgroups. getFillStrategys reads
	 * those three directly and does not read this template.
	 */
	public static StrategyConfig<Boolean> constraint = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "constraint", true, null, null);
	/**
	 * Always grouped with fkKeepSchema, and also with fkWithIndex when PluginId.isToDm holds.
	 */
	public static StrategyConfig<Boolean> fk = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "fk", true, null, null);
	/**
	 *创建表之前先创建建中引用的关联表模式
	 */
	public static StrategyConfig<Boolean> fkKeepSchema = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "fkKeepSchema", true, null, null);
	/**
	 * Added only in the isToDm branch of the table constraint group.
	 */
	public static StrategyConfig<Boolean> fkWithIndex = new StrategyConfig<Boolean>(
		StrategyConfig.TYPE_BOOL, "fkWithIndex", false, null, null);
	/**
	 * Each of uk and ck gets its own one-element subgroup inside the constraint group.
	 */
	public static StrategyConfig<Boolean> uk = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "uk", true, null, null);
	public static StrategyConfig<Boolean> ck = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "ck", true, null, null);

	/**
	 * Heads the table index group. A materialized view also gets it, paired with indexStorage, for
	 * four plugin ids.
	 */
	public static StrategyConfig<Boolean> index = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "index", true, null, null);
	/**
	 * Narrowed to option codes {1, 2} everywhere it is added in this class.
	 */
	public static StrategyConfig<StrategyOption> indexStorage = new StrategyConfig<StrategyOption>(
			StrategyConfig.TYPE_STRATEGY_OPTION, "indexStorage", null, null, null);
	/**
	 * onlineIndex and parallelIndex sit in separate subgroups under index, only when isToDm holds.
	 */
	public static StrategyConfig<Boolean> onlineIndex = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "onlineIndex", false, null, null);
	/**
	 * Uses the seven-argument constructor ending in true, the same form as limitDataRow.
	 */
	public static StrategyConfig<Integer> parallelIndex = new StrategyConfig<Integer>(StrategyConfig.TYPE_INT,
			"parallelIndex",
			null, null, null, null, true);

	/**
	 * Offered for tables, views, sequences, procedures and functions, each time only for its own
	 * list of plugin pairs.
	 */
	public static StrategyConfig<Boolean> privilege = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "privilege", false, null, null);
	
	/**
	 * Offered for tables, views and materialized views. getFillStrategys maps it to FILL_COMMENT.
	 */
	public static StrategyConfig<Boolean> comment = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "comment", true, null, null);
	
	/**
	 * Added for ORACLE_DM7, KINGBASE_DM7 and ORACLE_SQL tables.
	 */
	public static StrategyConfig<Boolean> changeSubPartName = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "changeSubPartName", true, null, null);
	
	/**
	 * Heads a group with forceGlobalIndex nested as a child, offered only for ORACLE_DM7 and
	 * ORACLE_SQL tables.
	 */
	public static StrategyConfig<Boolean> partitionAsList = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "partitionAsList", false, null, null);
	public static StrategyConfig<Boolean> forceGlobalIndex = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "forceGlobalIndex", false, null, null);

	/**
	 * Offered only for DB2_DM7 tables, as its own top-level group.
	 */
	public static StrategyConfig<Boolean> rowChangeTimestampAsTrigger = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "rowChangeTimestampAsTrigger", false, null, null);
		


	/**
	 * Offered for KINGBASE_DM7 and POSTGRESQL_DM7 tables.
	 */
	public static StrategyConfig<Boolean> transformRangePartition = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "transformRangePartition", false, null, null);
	/**
	 * Offered as a top-level table group for DM7_DM7 and MYSQL_DM7.
	 */
	public static StrategyConfig<Boolean> useIdentity = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "useIdentity", false, null, null);
		/**
		 * Offered only for MYSQL_DM7 tables, after useIdentity.
		 */
		public static StrategyConfig<Boolean> transformOnUpdate = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "transformOnUpdate", false, null, null);

	/**
	 * dts_dpc
	 */
	public static StrategyConfig<StrategyOption> dpcPartitionOption = new StrategyConfig<StrategyOption>(
			StrategyConfig.TYPE_STRATEGY_OPTION, "dpcPartitionOption", null, null, null);
	/**
	 * 分布风格
	 */
	public static StrategyConfig<StrategyOption> mppDistributeOption = new StrategyConfig<StrategyOption>(
			StrategyConfig.TYPE_STRATEGY_OPTION, "mppDistributeOption", null, null, null);
	public static StrategyConfig<Boolean> createFile = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "createFile", false, null, null);
	public static StrategyConfig<Boolean> saveFile = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "saveFile", false, null, null);
	/**
	 * 是否开启兼容性
	 */
	public static StrategyConfig<Boolean> sqlConvert = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "sqlConvert", true, null, null);
	/**
	 * 兼容性信息
	 */
	public static StrategyConfig<TransformConvertConfig> convertRules = new StrategyConfig<TransformConvertConfig>(
			StrategyConfig.TYPE_OTHER, "convertRules", null, null, null);
	/**
	 * Heads the single large group that getDataConfigGroups builds for tables and queries. Every
	 * other data setting nests under it.
	 */
	public static StrategyConfig<Boolean> data = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "data", true, null, null);
	/**
	 * Always nested first under data, before identityInsert.
	 */
	public static StrategyConfig<Boolean> dontTransformIfExist = new StrategyConfig<Boolean>(
		StrategyConfig.TYPE_BOOL, "dontTransformIfExist", false, null, null);
		
	public static StrategyConfig<Boolean> identityInsert = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "identityInsert", true, null, null);
	
	/**
	 * Skipped when the plugin source passes DataSourceType.isFile.
	 */
	public static StrategyConfig<Boolean> displayRow = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "displayRow", true, null, null);
	/**
	 * Passes Strategy.INSERT_ROW as its third constructor argument. Task code 15 in getStrategy
	 * maps to this template.
	 */
	public static StrategyConfig<Strategy> copyDataOption = new StrategyConfig<Strategy>(
			StrategyConfig.TYPE_STRATEGY, "copyDataOption", Strategy.INSERT_ROW, null, null);
	public static StrategyConfig<Boolean> ignoreErrorData = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "ignoreErrorData", false, null, null);
	
	/**
	 * Added only when the source is neither ORACLE nor a file type.
	 */
	public static StrategyConfig<Boolean> sourceReadUncommitted = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "sourceReadUncommitted", false, null, null);
	
	/**
	 * Paired with pkConflictOption in one subgroup, offered when the destination is not a file and
	 * the source is neither XML nor SQL.
	 */
	public static StrategyConfig<Boolean> pkConflict = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "pkConflict", false, null, null);

	public static StrategyConfig<PkConflictOption> pkConflictOption = new StrategyConfig<PkConflictOption>(
			StrategyConfig.TYPE_OTHER, "pkConflictOption", null, null, null);

	/**
	 * Offered only when the source is a file type.
	 */
	public static StrategyConfig<NlsFormatConfig> nlsFormatConfig = new StrategyConfig<NlsFormatConfig>(
		StrategyConfig.TYPE_OTHER, "nlsFormatConfig", null, null, null);
	/**
	 * Long-valued template built with the seven-argument constructor. The text, Word, Excel and
	 * CSV export plugins also get it.
	 */
	public static StrategyConfig<Long> limitDataRow = new StrategyConfig<Long>(
			StrategyConfig.TYPE_LONG, "limitDataRow", null, null, null, null, true);
	public static StrategyConfig<DataConvertConfig> dataConvert = new StrategyConfig<DataConvertConfig>(
			StrategyConfig.TYPE_OTHER, "dataConvert", null, null, null);
	public static StrategyConfig<DataBatch> dataBatch = new StrategyConfig<DataBatch>(
			StrategyConfig.TYPE_OTHER, "dataBatch", null, null, null);
	/**
	 * Offered when the source passes DataSourceType.isDb. parallelImp is the matching check on the
	 * destination.
	 */
	public static StrategyConfig<Integer> parallelExp = new StrategyConfig<Integer>(StrategyConfig.TYPE_INT,
			"parallelExp",
			null, 1, 128,2, false);
	public static StrategyConfig<Integer> parallelImp = new StrategyConfig<Integer>(StrategyConfig.TYPE_INT,
			"parallelImp",
			null, 1, 128, 2, false);
	/**
	 * fldr and fldrOption are offered together for to-DM plugins other than DM7_XML, DM7_SQL and
	 * ORACLE_SQL. How fldrOption is nested depends on the plugin.
	 */
	public static StrategyConfig<Boolean> fldr = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "fldr", false, null, null);
	public static StrategyConfig<FldrOption> fldrOption = new StrategyConfig<FldrOption>(
			StrategyConfig.TYPE_OTHER, "fldrOption", null, null, null);
	/**
	 * Offered only for DM7_XML. lobInSeperateFile is offered for DM7_XML and DM7_WORD.
	 */
	public static StrategyConfig<Boolean> dataInSeperateFile = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "dataInSeperateFile", false, null, null);
		public static StrategyConfig<Boolean> lobInSeperateFile = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "lobInSeperateFile", false, null, null);
	/**
	 * Offered for both private and public synonyms. synonymConfigObjectSchema is added only for
	 * public ones.
	 */
	public static StrategyConfig<Boolean> synonymKeepObjectSchema = new StrategyConfig<Boolean>(
			StrategyConfig.TYPE_BOOL, "synonymKeepObjectSchema", true, null, null);
	public static StrategyConfig<String> synonymConfigObjectSchema = new StrategyConfig<String>(
			StrategyConfig.TYPE_STRING, "synonymConfigObjectSchema", null, null, null);
	/**
	 * Offered for sequences, as the first group after destIfExist.
	 */
	public static StrategyConfig<Strategy> seqDestStartOption = new StrategyConfig<Strategy>(
			StrategyConfig.TYPE_STRATEGY, "seqDestStartOption", null, null, null);

	/**
	 * 对象权限转换配置
	 */
	public static StrategyConfig<List<PrivilegeMapping>> privilegeMappings = new StrategyConfig<List<PrivilegeMapping>>(
		StrategyConfig.TYPE_OTHER, "privilegeMappings", null, null, null);
	/**
	 * 对象权限赋权配置
	 */
	public static StrategyConfig<PrivilegeConfig> roleUserPrivilegeConfig = new StrategyConfig<PrivilegeConfig>(
		StrategyConfig.TYPE_OTHER, "roleUserPrivilegeConfig", null, null, null);

	/**
	 * userTransformProfile, userAttachProfile and containTableSpace head the five groups built for
	 * ItemType.USER. The privilege mappings and grant config follow them.
	 */
	public static StrategyConfig<Boolean> userTransformProfile = new StrategyConfig<Boolean>(
		StrategyConfig.TYPE_BOOL, "userTransformProfile", true, null, null);
	public static StrategyConfig<Boolean> userAttachProfile = new StrategyConfig<Boolean>(
		StrategyConfig.TYPE_BOOL, "userAttachProfile", true, null, null);
	public static StrategyConfig<Boolean> containTableSpace = new StrategyConfig<Boolean>(
		StrategyConfig.TYPE_BOOL, "containTableSpace", false, null, null);
	public static StrategyConfig<Boolean> replace = new StrategyConfig<Boolean>(
		StrategyConfig.TYPE_BOOL, "replace", false, null, null);

	/**
	 * Offered for packages and for functions when isToDm holds.
	 */
	public static StrategyConfig<Boolean> forceDeterministic = new StrategyConfig<Boolean>(
		StrategyConfig.TYPE_BOOL, "forceDeterministic", false, null, null);
	
	public static StrategyConfig<String> customCompatibilityScript = new StrategyConfig<String>(
		StrategyConfig.TYPE_STRING, "customCompatibilityScript", null, null, null);

	/**
	 * 比对
	 */
	public static StrategyConfig<Set<Strategy>> objCompareStrategys = new StrategyConfig<Set<Strategy>>(
		StrategyConfig.TYPE_STRATEGY_SET,
		"objCompareStrategys", null, null, null);
	
	/**
	 * Read only by getFillStrategys. There its sort-column settings decide whether COMPARE_DATA
	 * also asks for UK and PK.
	 */
	public static StrategyConfig<CompareDataConfig> dataCompareDataConfig = new StrategyConfig<CompareDataConfig>(
		StrategyConfig.TYPE_OTHER, "dataCompareDataConfig", null, null, null);

	/**
	 * Returns a list of top-level groups. Each group is a StrategyConfigGroup with -1 as its first
	 * argument and may hold further groups as children. Three branches on itemType decide the
	 * content: TABLE, QUERY, and every other type. The type parameter is not read. Variables such
	 * as subGroup1 and group are reassigned many times; each value is added to a list before it is
	 * overwritten.
	 */
	public static List<StrategyConfigGroup> getObjectConfigGroups(PluginType type, int pluginId, int itemType) {
		List<StrategyConfigGroup> groups = new ArrayList<StrategyConfigGroup>();
		// These four plugin ids get no object settings at all, whatever the item type, so an empty
		// list comes back.
		if (pluginId == PluginId.DM7_TXT || pluginId == PluginId.DM7_WORD || pluginId == PluginId.DM7_EXCEL
			|| pluginId == PluginId.DM7_CSV) {
			return groups;
		}
		// Table branch. The first group collects create with its dependent children in subConfigs.
		// Further top-level groups are then appended one after another.
		if (itemType == ItemType.TABLE) {
			List<StrategyConfig> subConfigs = new ArrayList<StrategyConfig>();
			subConfigs.add(copyStrategyConfig(ObjectStrategyConfigs.create));
			// Storage is offered only for to-DM plugins, narrowed on its own copy to option codes
			// {1, 2}.
			if (PluginId.isToDm(pluginId)) {
				StrategyConfig<StrategyOption> newStorage = copyStrategyConfig(ObjectStrategyConfigs.storage);
				newStorage.setSupportStrategyOptions(new int[] {1, 2});
				
				subConfigs.add(newStorage);
			}
			
			// destIfExist and cascadeDrop each get a one-element subgroup, and both are nested
			// inside the create group.
			StrategyConfigGroup subGroup1 = new StrategyConfigGroup(-1,
					new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.destIfExist) });
			subConfigs.add(subGroup1);
			subConfigs.add(new StrategyConfigGroup(-1, new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.cascadeDrop)  }));
			// compress starts with option codes {2}. DM7_DM7 and any plugin that passes isDmToFile
			// overwrite that with {1, 2}. For example, ORACLE_DM7 keeps {2}, while DM7_DM7 ends
			// with {1, 2}.
			if (PluginId.isToDm(pluginId)) {
				StrategyConfig<StrategyOption> newCompress = copyStrategyConfig(ObjectStrategyConfigs.compress);
				newCompress.setSupportStrategyOptions(new int[] { 2});
				if (pluginId == PluginId.DM7_DM7 || PluginId.isDmToFile(pluginId)) {
					newCompress.setSupportStrategyOptions(new int[] {1, 2 });
				}
				
				StrategyConfigGroup subGroup2 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { newCompress});
				subConfigs.add(subGroup2);
			}

			// keepColumnSchema joins the create group only for this fixed list of plugin ids.
			if(pluginId == PluginId.DM7_DM7 || pluginId == PluginId.ORACLE_DM7 || pluginId == PluginId.DM7_ORACLE
					|| pluginId == PluginId.POSTGRESQL_DM7 || pluginId == PluginId.OSCAR_DM7
					|| pluginId == PluginId.KINGBASE_DM7 || pluginId == PluginId.XML_DM7
					|| pluginId == PluginId.DM7_XML || pluginId == PluginId.ORACLE_SQL
					|| pluginId == PluginId.DM7_SQL || pluginId == PluginId.SQL_DM7) {
				StrategyConfigGroup subGroup3 = new StrategyConfigGroup(-1,
						new StrategyConfig[]{copyStrategyConfig(ObjectStrategyConfigs.keepColumnSchema)});
				subConfigs.add(subGroup3);
			}
			
			// Freezes the create group in add order: create, optional storage, destIfExist,
			// cascadeDrop, optional compress, optional keepColumnSchema.
			StrategyConfigGroup group = new StrategyConfigGroup(-1,
					subConfigs.toArray(new StrategyConfig[0]));
			groups.add(group);
			// The pk, constraint and index groups are skipped for the TXT_DM7, CSV_DM7, WORD_DM7
			// and EXCEL_DM7 plugins.
			if (pluginId != PluginId.TXT_DM7 && pluginId != PluginId.CSV_DM7 && pluginId != PluginId.WORD_DM7 && pluginId != PluginId.EXCEL_DM7) {
				// subGroup1 is rebuilt with pkOption before the destination test, even though the
				// MYSQL or ORACLE path leaves it out.
				subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.pkOption) });
				// A plugin whose destination is MYSQL gets pk alone. A destination of any other
				// type, such as DM, gets pk with the pkOption subgroup as a child.
				if (PluginId.getDest(pluginId) == DataSourceType.MYSQL || PluginId.getDest(pluginId) == DataSourceType.ORACLE) {
					group = new StrategyConfigGroup(-1,
							new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.pk)});
				} else {
					group = new StrategyConfigGroup(-1,
							new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.pk), subGroup1});
				}

				groups.add(group);
				// ACCESS sources get no constraint group. Their next group is the index group.
				if (PluginId.getSource(pluginId) != DataSourceType.ACCESS) {
					// The first subConfigs list has already been copied into an array by toArray,
					// so a fresh list here starts the constraint group without altering the create
					// group.
					subConfigs = new ArrayList<StrategyConfig>();
					subConfigs.add(copyStrategyConfig(ObjectStrategyConfigs.constraint));
					StrategyConfigGroup subGroup2;
					StrategyConfigGroup subGroup3;
					// Both branches build the fk subgroup. Only the to-DM branch adds fkWithIndex
					// as a third member.
					if (PluginId.isToDm(pluginId)) {
						subGroup1 = new StrategyConfigGroup(-1,
							new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.fk), copyStrategyConfig(ObjectStrategyConfigs.fkKeepSchema), copyStrategyConfig(ObjectStrategyConfigs.fkWithIndex) });
						subConfigs.add(subGroup1);
					} else {
						subGroup1 = new StrategyConfigGroup(-1,
							new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.fk), copyStrategyConfig(ObjectStrategyConfigs.fkKeepSchema) });
						subConfigs.add(subGroup1);
					}
					subGroup2 = new StrategyConfigGroup(-1,
							new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.uk) });
					subConfigs.add(subGroup2);
					subGroup3 = new StrategyConfigGroup(-1,
							new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.ck) });
					subConfigs.add(subGroup3);
					group = new StrategyConfigGroup(-1,
							subConfigs.toArray(new StrategyConfig[0]));
					groups.add(group);
				}

				// The index group is rebuilt from a new list. For to-DM plugins its order is
				// index, indexStorage, onlineIndex, parallelIndex.
				subConfigs = new ArrayList<StrategyConfig>();
				subConfigs.add(copyStrategyConfig(ObjectStrategyConfigs.index));
				if (PluginId.isToDm(pluginId)) {
					StrategyConfig<StrategyOption> newIndexStorage = copyStrategyConfig(ObjectStrategyConfigs.indexStorage);
					newIndexStorage.setSupportStrategyOptions(new int[] {1, 2});
					
					subConfigs.add(newIndexStorage);
				}

				if (PluginId.isToDm(pluginId)) {
					subGroup1 = new StrategyConfigGroup(-1,
							new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.onlineIndex)});
					subConfigs.add(subGroup1);
					StrategyConfigGroup subGroup2 = new StrategyConfigGroup(-1,
							new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.parallelIndex)});
					subConfigs.add(subGroup2);
				}
				group = new StrategyConfigGroup(-1,
						subConfigs.toArray(new StrategyConfig[0]));
				groups.add(group);
			}
			// Privilege is offered for tables only on these DM6 and DM7 plugin pairs.
			if(pluginId == PluginId.DM6_DM6 || pluginId == PluginId.DM6_DM7 || pluginId == PluginId.DM7_DM6
				|| pluginId == PluginId.DM7_DM7 || pluginId == PluginId.DM7_SQL
				|| pluginId == PluginId.DM7_XML || pluginId == PluginId.XML_DM7) {
				group = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.privilege)});
				groups.add(group);
			}
			
			// The comment group goes to NONE, every plugin that passes isDbToDb, and four named
			// file plugins. INFORMIX_DM7 is excluded even though it would otherwise qualify.
			if ((pluginId == PluginId.NONE || PluginId.isDbToDb(pluginId) || pluginId == PluginId.DM7_SQL
					|| pluginId == PluginId.DM7_XML || pluginId == PluginId.XML_DM7 || pluginId == PluginId.ORACLE_SQL)
					&& pluginId != PluginId.INFORMIX_DM7) {
				group = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.comment)});
				groups.add(group);
			}
			
			// useIdentity is added straight to groups as a top-level entry, not nested under
			// create.
			if (pluginId == PluginId.DM7_DM7) {
				subGroup1 = new StrategyConfigGroup(-1, new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.useIdentity)});
				groups.add(subGroup1);
			}

			if (pluginId == PluginId.ORACLE_DM7 || pluginId == PluginId.KINGBASE_DM7 || pluginId == PluginId.ORACLE_SQL) {
				group = new StrategyConfigGroup(-1, new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.changeSubPartName)});
				groups.add(group);
			}

			// partitionAsList is the parent, and forceGlobalIndex sits in a child subgroup beneath
			// it.
			if (pluginId == PluginId.ORACLE_DM7 || pluginId == PluginId.ORACLE_SQL) {
				subGroup1 = new StrategyConfigGroup(-1, new StrategyConfig[] {copyStrategyConfig(ObjectStrategyConfigs.forceGlobalIndex)});
				group = new StrategyConfigGroup(-1, new StrategyConfig[] {copyStrategyConfig(ObjectStrategyConfigs.partitionAsList), subGroup1});

				groups.add(group);
			}
				
			if (pluginId == PluginId.DB2_DM7) {
				subGroup1 = new StrategyConfigGroup(-1, new StrategyConfig[] {copyStrategyConfig(ObjectStrategyConfigs.rowChangeTimestampAsTrigger)});
				groups.add(subGroup1);
			}
			
			if (pluginId == PluginId.KINGBASE_DM7 || pluginId == PluginId.POSTGRESQL_DM7) {
				subGroup1 = new StrategyConfigGroup(-1, new StrategyConfig[] {copyStrategyConfig(ObjectStrategyConfigs.transformRangePartition)});
				groups.add(subGroup1);
			}
			// MYSQL_DM7 gets two separate top-level groups, useIdentity first and then
			// transformOnUpdate.
			if (pluginId == PluginId.MYSQL_DM7) {
				subGroup1 = new StrategyConfigGroup(-1, new StrategyConfig[] {copyStrategyConfig(ObjectStrategyConfigs.useIdentity)});
				groups.add(subGroup1);
				
				StrategyConfigGroup subGroup2 = new StrategyConfigGroup(-1, new StrategyConfig[] {copyStrategyConfig(ObjectStrategyConfigs.transformOnUpdate)});
				groups.add(subGroup2);
			}
		} else if (itemType == ItemType.QUERY) {
			List<StrategyConfig> subConfigs = new ArrayList<StrategyConfig>();
			subConfigs.add(copyStrategyConfig(ObjectStrategyConfigs.create));
			StrategyConfigGroup subGroup1 = new StrategyConfigGroup(-1,
					new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.destIfExist) });
			subConfigs.add(subGroup1);
			subConfigs.add(new StrategyConfigGroup(-1, new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.cascadeDrop) }));

			StrategyConfigGroup group = new StrategyConfigGroup(-1,
					subConfigs.toArray(new StrategyConfig[0]));
			groups.add(group);
		} else {

			StrategyConfigGroup subGroup1 = new StrategyConfigGroup(-1,
					new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.destIfExist) });
			groups.add(subGroup1);

			// replace is offered for these code-bearing and named object types, but not for
			// sequences, roles, users or materialized views.
			if (itemType == ItemType.CONTEXT || itemType == ItemType.DIRECTORY || itemType == ItemType.CLASS
					|| itemType == ItemType.PROCEDURE || itemType == ItemType.FUNCTION || itemType == ItemType.TYPE
					|| itemType == ItemType.PACKAGE || itemType == ItemType.SYNONYM_PRIVATE || itemType == ItemType.SYNONYM_PUBLIC
					|| itemType == ItemType.TRIGGER || itemType == ItemType.VIEW) {
				subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.replace) });
				groups.add(subGroup1);
			}
			// The unqualified storage here is the same static field as
			// ObjectStrategyConfigs.storage. A materialized view narrows its copy to option code
			// {2}, whereas tables get {1, 2}.
			if (itemType == ItemType.MVIEW) {
				StrategyConfig strorageConfig = copyStrategyConfig(storage);
				strorageConfig.setSupportStrategyOptions(new int[] {2});
				subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { strorageConfig });
				groups.add(subGroup1);

				// For these four plugins, index and its indexStorage copy (codes {1, 2}) share one
				// group.
				if (pluginId == PluginId.ORACLE_DM7 || pluginId == PluginId.DM7_DM7 || pluginId == PluginId.ORACLE_SQL
					|| pluginId == PluginId.DM7_SQL) {
					StrategyConfig indexStorageConfig = copyStrategyConfig(ObjectStrategyConfigs.indexStorage);
					indexStorageConfig.setSupportStrategyOptions(new int[] {1, 2});
						
					subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.index), indexStorageConfig });
					groups.add(subGroup1);
				}

				// Every materialized view gets a comment group, whatever the plugin.
				subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.comment) });
				groups.add(subGroup1);
			}
			if (itemType == ItemType.PACKAGE && PluginId.isToDm(pluginId)) {
				subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.forceDeterministic) });
				groups.add(subGroup1);
			}

			// Views get privilege only when isDmToDm holds. The comment check that follows also
			// accepts several non-DM sources.
			if (itemType == ItemType.VIEW && PluginId.isDmToDm(pluginId)) {
				subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.privilege)});
				groups.add(subGroup1);
			}

			if (itemType == ItemType.VIEW &&(PluginId.isDmToDm(pluginId) || pluginId == PluginId.ORACLE_DM7 || pluginId == PluginId.ORACLE_SQL || pluginId == PluginId.POSTGRESQL_DM7|| pluginId == PluginId.KINGBASE_DM7)) {
				subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.comment)});
				groups.add(subGroup1);
			}


			// Sequences get seqDestStartOption for any plugin, and privilege only when isDmToDm
			// holds.
			if (itemType == ItemType.SEQUENCE) {
				subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.seqDestStartOption) });
				groups.add(subGroup1);

				if (PluginId.isDmToDm(pluginId)) { 
					subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.privilege) });
					groups.add(subGroup1);
				}
			}

			if ((itemType == ItemType.PROCEDURE || itemType == ItemType.FUNCTION)) {

				if (PluginId.isDmToDm(pluginId)) { 
					subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.privilege) });
					groups.add(subGroup1);
				}

				// With the package check above, forceDeterministic is offered for FUNCTION and
				// PACKAGE to-DM plugins, but not for PROCEDURE.
				if (itemType == ItemType.FUNCTION && PluginId.isToDm(pluginId)) { 
					subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.forceDeterministic) });
					groups.add(subGroup1);
				}
			}

			// Roles get the privilege mapping list and the role/user grant config as two separate
			// groups.
			if (itemType == ItemType.ROLE) {
				subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.privilegeMappings) });
				groups.add(subGroup1);
				subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.roleUserPrivilegeConfig) });
				groups.add(subGroup1);
			}

			if (itemType == ItemType.SYNONYM_PRIVATE || itemType == ItemType.SYNONYM_PUBLIC) {
				subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.synonymKeepObjectSchema) });
				groups.add(subGroup1);

				// The extra schema setting is added only for public synonyms. Private synonyms
				// stop after synonymKeepObjectSchema.
				if (itemType == ItemType.SYNONYM_PUBLIC) {
					subGroup1 = new StrategyConfigGroup(-1,
							new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.synonymConfigObjectSchema) });
					groups.add(subGroup1);
				}
			}
			
			// Users get five groups in fixed order: transform profile, attach profile, tablespace,
			// privilege mappings, grant config.
			if (itemType == ItemType.USER) {
				subGroup1 = new StrategyConfigGroup(-1, 
					new StrategyConfig[] {copyStrategyConfig(ObjectStrategyConfigs.userTransformProfile)});
				groups.add(subGroup1);
				subGroup1 = new StrategyConfigGroup(-1, 
					new StrategyConfig[] {copyStrategyConfig(ObjectStrategyConfigs.userAttachProfile)});
				groups.add(subGroup1);
				subGroup1 = new StrategyConfigGroup(-1, 
					new StrategyConfig[] {copyStrategyConfig(ObjectStrategyConfigs.containTableSpace)});
				groups.add(subGroup1);
				subGroup1 = new StrategyConfigGroup(-1, 
					new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.privilegeMappings) });
				groups.add(subGroup1);
				subGroup1 = new StrategyConfigGroup(-1,
						new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.roleUserPrivilegeConfig) });
				groups.add(subGroup1);
			}
			// sqlConvert and convertRules share one group. They are offered only for these two
			// source plugins and only for views, procedures, triggers and functions.
			if ((pluginId == PluginId.MYSQL_DM7 || pluginId == PluginId.SQLSERVER_DM7)
				&& (
					itemType == ItemType.VIEW || itemType == ItemType.PROCEDURE 
					|| itemType == ItemType.TRIGGER || itemType == ItemType.FUNCTION
				)
			) {
				StrategyConfigGroup group = new StrategyConfigGroup(-1,
					new StrategyConfig[]{
						copyStrategyConfig(ObjectStrategyConfigs.sqlConvert),
						copyStrategyConfig(ObjectStrategyConfigs.convertRules)}
					);
				groups.add(group);
			}
		}
		return groups;
	}

	/**
	 * Builds the data-transfer settings. The four export plugins get a flat list of small groups.
	 * Item types other than TABLE and QUERY get an empty list. Tables and queries get optional XML
	 * groups followed by one group headed by data. The type parameter is not read.
	 */
	public static List<StrategyConfig> getDataConfigGroups(PluginType type, int pluginId, int itemType) {
		List<StrategyConfig> groups = new ArrayList<StrategyConfig>();
		// These four export plugins get dataBatch and limitDataRow, plus lobInSeperateFile for
		// DM7_WORD, and return here before any item type check.
		if (pluginId == PluginId.DM7_TXT || pluginId == PluginId.DM7_WORD 
			|| pluginId == PluginId.DM7_EXCEL || pluginId == PluginId.DM7_CSV) {
			StrategyConfigGroup subGroup1 = new StrategyConfigGroup(-1,
				new StrategyConfig[]{copyStrategyConfig(dataBatch)});
			groups.add(subGroup1);
			subGroup1 = new StrategyConfigGroup(-1,
				new StrategyConfig[]{copyStrategyConfig(limitDataRow)});
			groups.add(subGroup1);
			if (pluginId == PluginId.DM7_WORD) {
				StrategyConfigGroup subGroup2 = new StrategyConfigGroup(-1,
					new StrategyConfig[]{copyStrategyConfig(lobInSeperateFile)});
				groups.add(subGroup2);
			}
			return groups;
		}
		// Only tables and queries carry row data settings. Any other item type, such as VIEW, gets
		// an empty list.
		if (itemType != ItemType.TABLE && itemType != ItemType.QUERY) {
			return groups;
		}

		// For DM7_XML the two file-splitting settings become top-level groups ahead of the data
		// group, not children of it.
		if (pluginId == PluginId.DM7_XML) {
			StrategyConfigGroup subGroup1 = new StrategyConfigGroup(-1,
					new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.dataInSeperateFile) });
			groups.add(subGroup1);
			StrategyConfigGroup subGroup2 = new StrategyConfigGroup(-1,
					new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.lobInSeperateFile) });
			groups.add(subGroup2);
		}

		// Each setting below is wrapped in its own subgroup and appended here in a fixed order.
		// The list becomes the children of the single data group.
		List<StrategyConfig> subConfigs = new ArrayList<StrategyConfig>();
		subConfigs.add(copyStrategyConfig(ObjectStrategyConfigs.data));
		StrategyConfigGroup subGroup1 = new StrategyConfigGroup(-1,
				new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.dontTransformIfExist) });
		subConfigs.add(subGroup1);
		StrategyConfigGroup subGroup2 = new StrategyConfigGroup(-1,
				new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.identityInsert) });
		subConfigs.add(subGroup2);
		if (!DataSourceType.isFile(PluginId.getSource(pluginId))) {
			StrategyConfigGroup subGroup3 = new StrategyConfigGroup(-1,
				new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.displayRow) });
			subConfigs.add(subGroup3);
		}
		StrategyConfigGroup subGroup4 = new StrategyConfigGroup(-1,
				new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.copyDataOption) });
		subConfigs.add(subGroup4);

		StrategyConfigGroup subGroup5 = new StrategyConfigGroup(-1,
				new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.ignoreErrorData) });
		subConfigs.add(subGroup5);

		// Requires both conditions, so an ORACLE source and any file source both skip
		// sourceReadUncommitted.
		if (PluginId.getSource(pluginId) != DataSourceType.ORACLE && !DataSourceType.isFile(PluginId.getSource(pluginId))) {
			subGroup1 = new StrategyConfigGroup(-1,
					new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.sourceReadUncommitted) });
			subConfigs.add(subGroup1);
		}

		// For example, ORACLE_SQL is excluded if its destination passes isFile. XML_DM7 is
		// excluded by its XML source.
		if (!(DataSourceType.isFile(PluginId.getDest(pluginId))) &&  PluginId.getSource(pluginId) != DataSourceType.XML && PluginId.getSource(pluginId) != DataSourceType.SQL) {
			subGroup1 = new StrategyConfigGroup(-1,
					new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.pkConflict), copyStrategyConfig(ObjectStrategyConfigs.pkConflictOption) });
			subConfigs.add(subGroup1);
		}

		if (DataSourceType.isFile(PluginId.getSource(pluginId))) {
			subGroup1 = new StrategyConfigGroup(-1,
				new StrategyConfig[] {copyStrategyConfig(ObjectStrategyConfigs.nlsFormatConfig)});
			subConfigs.add(subGroup1);
		}

		StrategyConfigGroup subGroup6 = new StrategyConfigGroup(-1,
				new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.limitDataRow) });
		subConfigs.add(subGroup6);

		StrategyConfigGroup subGroup7 = new StrategyConfigGroup(-1,
			new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.dataConvert) });
		subConfigs.add(subGroup7);

		StrategyConfigGroup subGroup8 = new StrategyConfigGroup(-1,
			new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.dataBatch) });
		subConfigs.add(subGroup8);
		
		// The two parallel settings are checked independently, so a plugin whose source and
		// destination both pass isDb gets parallelExp followed by parallelImp.
		if (DataSourceType.isDb(PluginId.getSource(pluginId))) {
			subGroup1 = new StrategyConfigGroup(-1, 
				new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.parallelExp) });
			subConfigs.add(subGroup1);
		}
		if (DataSourceType.isDb(PluginId.getDest(pluginId))) {
			subGroup1 = new StrategyConfigGroup(-1, 
				new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.parallelImp) });
			subConfigs.add(subGroup1);
		}
		
		// For TXT_DM7 and CSV_DM7, fldrOption sits in a child subgroup under fldr. Other
		// qualifying plugins put fldr and fldrOption side by side in one subgroup.
		if (PluginId.isToDm(pluginId) && pluginId != PluginId.DM7_XML && pluginId != PluginId.DM7_SQL && pluginId != PluginId.ORACLE_SQL) {
			if (pluginId == PluginId.TXT_DM7 || pluginId == PluginId.CSV_DM7) {
				subGroup1 = new StrategyConfigGroup(-1,
					new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.fldrOption) });
				subGroup2 = new StrategyConfigGroup(-1,
					new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.fldr), subGroup1 });
				subConfigs.add(subGroup2);
			} else {
				subGroup1 = new StrategyConfigGroup(-1,
					new StrategyConfig[] { copyStrategyConfig(ObjectStrategyConfigs.fldr), copyStrategyConfig(ObjectStrategyConfigs.fldrOption) });
				subConfigs.add(subGroup1);
			}
		}

		// The data group is always the last entry in the returned list.
		StrategyConfigGroup group = new StrategyConfigGroup(-1,
				subConfigs.toArray(new StrategyConfig[0]));
		groups.add(group);
		return groups;
	}

		/**
		 * Returns null, not an empty set, when configs is null. A LinkedHashSet keeps
		 * first-insertion order and drops repeats, so a strategy requested by both a flag and a
		 * compare option appears once. The source flag matters only for choosing sort columns in
		 * the data-compare case.
		 */
		public static Set<DbFillStrategy> getFillStrategys(boolean source, List<StrategyConfig> configs) {
		if (configs == null) {
			return null;
		}
		Set<DbFillStrategy> strategys = new LinkedHashSet<DbFillStrategy>();
		// CREATE comes from either the create flag or a destIfExist value of DROP_AND_CREATE. For
		// example, create absent with destIfExist set to DROP_AND_CREATE still yields CREATE.
		if (contain(configs, create) || isStrategy(configs, destIfExist, Strategy.DROP_AND_CREATE)) {
			strategys.add(DbFillStrategy.CREATE);
		}
		if (contain(configs, pk)) {
			strategys.add(DbFillStrategy.FILL_PK);
		}
		if (contain(configs, fk)) {
			strategys.add(DbFillStrategy.FILL_FK);
		}
		if (contain(configs, uk)) {
			strategys.add(DbFillStrategy.FILL_UK);
		}
		if (contain(configs, ck)) {
			strategys.add(DbFillStrategy.FILL_CK);
		}
		if (contain(configs, index)) {
			strategys.add(DbFillStrategy.FILL_INDEX);
		}
		
		if (contain(configs, comment)) {
			strategys.add(DbFillStrategy.FILL_COMMENT);
		}

		if (contain(configs, privilege)) {
			strategys.add(DbFillStrategy.FILL_PRIVILEGES);
		}

		if (contain(configs, privilege)) {
			strategys.add(DbFillStrategy.FILL_PRIVILEGES);
		}

		// For compress, indexStorage and storage, any non-null value found for the template
		// triggers the fill strategy, whichever option value was chosen.
		if (getStrategyConfig(configs, ObjectStrategyConfigs.compress) != null) {
			strategys.add(DbFillStrategy.FILL_COMPRESS);
		}

		if (getStrategyConfig(configs, ObjectStrategyConfigs.indexStorage) != null) {
			strategys.add(DbFillStrategy.FILL_INDEX_STORAGE);
		}

		if (getStrategyConfig(configs, ObjectStrategyConfigs.storage) != null) {
			strategys.add(DbFillStrategy.FILL_TABLE_STORAGE);
		}

		// Entered when either compare setting is present. A missing strategy set becomes an empty
		// set, so the contains checks below simply match nothing.
		if (getStrategyConfig(configs, ObjectStrategyConfigs.objCompareStrategys) != null
			|| getStrategyConfig(configs, ObjectStrategyConfigs.dataCompareDataConfig) != null) {
			Set<Strategy> objCompareStrategys = getStrategyConfig(configs, ObjectStrategyConfigs.objCompareStrategys);
			if (objCompareStrategys == null) {
				objCompareStrategys = new LinkedHashSet<Strategy>();
			}
			CompareDataConfig dataConfig = getStrategyConfig(configs, ObjectStrategyConfigs.dataCompareDataConfig);
			// Each COMPARE_* strategy asks for the same structural fill as the matching transfer
			// flag above, for example COMPARE_FK adds FILL_FK.
			if (objCompareStrategys.contains(Strategy.COMPARE_COLUMNS)) {
				strategys.add(DbFillStrategy.CREATE);
			}
			if (objCompareStrategys.contains(Strategy.COMPARE_PK)) {
				strategys.add(DbFillStrategy.FILL_PK);
			}
			if (objCompareStrategys.contains(Strategy.COMPARE_FK)) {
				strategys.add(DbFillStrategy.FILL_FK);
			}
			if (objCompareStrategys.contains(Strategy.COMPARE_UK)) {
				strategys.add(DbFillStrategy.FILL_UK);
			}
			if (objCompareStrategys.contains(Strategy.COMPARE_CK)) {
				strategys.add(DbFillStrategy.FILL_CK);
			}
			if (objCompareStrategys.contains(Strategy.COMPARE_INDEX)) {
				strategys.add(DbFillStrategy.FILL_INDEX);
			}
			if (objCompareStrategys.contains(Strategy.COMPARE_COMMENT)) {
				strategys.add(DbFillStrategy.FILL_COMMENT);
			}
			// Data compare adds keys only when dataConfig exists, detail compare is on, and this
			// side has no sort columns. For example, with source true and empty source sort
			// columns, FILL_UK and then FILL_PK are added. Nothing is added if the destination
			// side is asked for instead and has sort columns.
			if (objCompareStrategys.contains(Strategy.COMPARE_DATA)) {
				if (dataConfig != null && dataConfig.isCompareDataDetail()) {
					String sortColumns = source ? dataConfig.getSourceSortColumns() : dataConfig.getDestSortColumns();
					if (CStringUtil.isEmpty(sortColumns)) {
						strategys.add(DbFillStrategy.FILL_UK);
						strategys.add(DbFillStrategy.FILL_PK);
					}

				}
			}
			if (objCompareStrategys.contains(Strategy.COMPARE_SEQ_CUR)) {
				strategys.add(DbFillStrategy.FILL_SEQ_CURR);
			}
		}

		// Looked up by the literal key "TableInfoStrategies" rather than through a template field.
		// Estimate strategies without a matching branch are ignored.
		if (getStrategy(configs, "TableInfoStrategies") != null) {
			@SuppressWarnings("unchecked")
			Set<Strategy> strategies = (Set<Strategy>) getStrategy(configs, "TableInfoStrategies").getValue();
			if (strategies != null) {
				for (Strategy strategy : strategies) {
					if (strategy == Strategy.ESTIMATE_CONSTRAINT_INFO) {
						strategys.add(DbFillStrategy.FILL_CONSTRAINT_INFO);
					}
					if (strategy == Strategy.ESTIMATE_TABLE_COLUMN_INFO) {
						strategys.add(DbFillStrategy.FILL_COLUMN);
					}
					// ESTIMATE_INDEX_INFO yields the same FILL_INDEX that the index flag may
					// already have added; the set keeps only one copy.
					if (strategy == Strategy.ESTIMATE_INDEX_INFO) {
						strategys.add(DbFillStrategy.FILL_INDEX);
					}
					if (strategy == Strategy.ESTIMATE_TABLE_TYPE) {
						strategys.add(DbFillStrategy.FILL_TABLE_TYPE);
					}
					if (strategy == Strategy.ESTIMATE_TABLE_ROW_COUNT) {
						strategys.add(DbFillStrategy.FILL_ROW_COUNT);
					}
					if (strategy == Strategy.ESTIMATE_TABLE_DATA) {
						strategys.add(DbFillStrategy.FILL_TABLE_USED);
					}
				}
			}
		}

		return strategys;

	}

	/**
	 * Returns the shared static template itself, not a copyStrategyConfig result. Codes -1, 0 and
	 * 1 return null, and so does any code with no case, such as 16, by falling to default. Code 21
	 * returns create like code 2, and code 25 returns destIfExist like code 3.
	 */
	public static StrategyConfig getStrategy(int taskType) {
		switch (taskType) {
			case -1:
			case 0:
			case 1:
				return null;
			case 2:
			case 4:
			case 6:
			case 8:
			case 10:
			case 12:
			case 23:
			case 26:
			case 29:
			case 31:
			case 33:
			case 35:
			case 37:
			case 39:
			case 41:
				return create;
			case 3:
			case 5:
			case 7:
			case 9:
			case 11:
			case 24:
			case 25:
			case 27:
			case 28:
			case 30:
			case 32:
			case 34:
			case 36:
			case 38:
			case 40:
				return destIfExist;
			case 13:
				return index;
			case 14:
				return comment;
			case 15:
				return copyDataOption;
			case 17:
				return pk;
			case 18:
				return fk;
			case 19:
				return uk;
			case 20:
				return ck;
			case 21:
				return create;
			case 22:
				return privilege;
			default:
				break;
		}
		return null;
	}


}
