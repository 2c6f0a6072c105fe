/*
 * Central static helpers shared across the migration, comparison and estimate features. The code
 * lazily finds and caches the project, configuration and log directories, creating them on first
 * use. It turns item-type, task-type, status, strategy and estimate codes into localized labels,
 * and some labels back into codes. Other parts filter transform objects, load JDBC driver classes
 * out of jar files, turn partition-column expressions into virtual columns, write strategy
 * configuration values to strings and read them back, and build database-configuration reports
 * that compare a source database with an optional destination.
 */
package com.norrolix.dts;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.JsonUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.CharsetConvertOption;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.CompressOption;
import com.norrolix.dts.core.model.CsvTransformFile;
import com.norrolix.dts.core.model.DataBatch;
import com.norrolix.dts.core.model.DataConvertConfig;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DataTypeMapping;
import com.norrolix.dts.core.model.DmPartition;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.model.FldrOption;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.MppDistribute;
import com.norrolix.dts.core.model.NlsFormatConfig;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.ParquetTransformFile;
import com.norrolix.dts.core.model.PkConflictOption;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.PrivilegeConfig;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.model.StrategyOption;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TableSpaceFile;
import com.norrolix.dts.core.model.Template;
import com.norrolix.dts.core.model.TransformConvertConfig;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.model.WordTransformFile;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigDesc;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateSqlInfo;
import com.norrolix.dts.core.model.estimate.EstimateSqlType;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTask;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;
import com.norrolix.dts.plugin.support.task.BaseDispatcher;
import com.norrolix.dts.plugin.support.task.TaskComputation;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareTableTask;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareTask;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateTask;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.sql.Driver;
import java.sql.Types;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Every member is static. The three private path fields act as a lazy cache that the first call to
 * each getter fills.
 */
public class Globals {
	/**
	 * Resolved through Messages once, when the class is initialized, and kept as a constant after
	 * that.
	 */
	public static final String ENCRYPTED_TEXT = Messages.getMessage("dts.globals.encrypted_text");
	/**
	 * Index 0 is the "all" choice, which isFiltered treats as no LOB filtering. The other two
	 * entries use the same Yes/No messages that getTableLob returns, so the filter can compare
	 * them with equals.
	 */
	public static final String[] TABLE_LOBS = { Messages.getMessage("dts.dialog.ObjectAdvanceFilterDialog.lob.all"),
			Messages.getMessage("button.label.Yes"), Messages.getMessage("button.label.No")};
	/**
	 * Index 0 is the "all" choice, which isFiltered skips. The other entries use the same message
	 * keys that getTableType returns, so a selected entry matches a table's type by plain string
	 * equality.
	 */
	public static final String[] TABLE_TYPES = new String[] { Messages.getMessage("dts.dialog.ObjectAdvanceFilterDialog.tableType.all"),
			Messages.getMessage("dts.table.type.normal"), Messages.getMessage("dts.table.type.temp"), 
			Messages.getMessage("dts.table.type.external"), Messages.getMessage("dts.table.type.huge"),
			Messages.getMessage("dts.table.type.huge_part"), Messages.getMessage("dts.table.type.part") };
	
	/**
	 * An empty string means "not yet resolved". Each getter sets its field once and then returns
	 * the cached absolute path for the rest of the process.
	 */
	private static String PROJECT_ROOT = "";
	private static String LOG_AND_REPORT_DIR = "";
	private static String DTS_XML_PATH = "";
	
	
	/**
	 * 获取任务迁移项目根目录 
	 * 
	 * @return 任务迁移项目根目录
	 */
	public static String getProjectRootDirPath() {
		// Returns at once after the first call, so changes to Constant.EXPLORER_ROOT made later
		// are not picked up.
		if (StringUtil.isNotEmpty(PROJECT_ROOT)) {
			return PROJECT_ROOT;
		}
		// A configured explorer root takes priority. Without one, the root is a "project" folder
		// under the tool data directory.
		String rootDir = Constant.EXPLORER_ROOT;
		if (StringUtil.isEmpty(rootDir)) {
			rootDir = com.norrolix.tool.Globals.getToolDataDirPath() + SystemUtil.FILE_SEPARATOR 
					+ "project";
		}
		File root = new File(rootDir);
		// Creates the whole directory chain on first use, so callers can write into the returned
		// path without checking it.
		if (!root.exists()) {
			root.mkdirs();
		}
		PROJECT_ROOT = root.getAbsolutePath();
		return PROJECT_ROOT;
	}
	
	/**
	 * 获取dts.xml路径
	 * @return
	 */
	public static String getDtsXmlPath() {
		if (StringUtil.isNotEmpty(DTS_XML_PATH)) {
			return DTS_XML_PATH;
		}
		// Unlike the project root, dts.xml sits directly in the explorer root or tool data
		// directory, not in a "project" subfolder.
		String rootDir = Constant.EXPLORER_ROOT;
		if (StringUtil.isEmpty(rootDir)) {
			rootDir = com.norrolix.tool.Globals.getToolDataDirPath();
		}
		File xml = new File(rootDir, "dts.xml");
		// A missing file is created with an empty projects/mappings skeleton in UTF-8. An
		// IOException here is ignored, and the path is still cached and returned.
		if (!xml.exists()) {
			try {
				xml.getAbsoluteFile().getParentFile().mkdirs();
				xml.createNewFile();
				FileUtil.writeText(xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + SystemUtil.LINE_SEPARATOR  
						+ "<projects><mappings></mappings></projects>", "UTF-8");
			} catch (IOException e) {
			}
		}
		DTS_XML_PATH = xml.getAbsolutePath();
		return DTS_XML_PATH;
	}
	
	/**
	 * 获取日志和报告路径
	 * @return
	 */
	public static String getLogAndReportDirPath() {
		if (StringUtil.isNotEmpty(LOG_AND_REPORT_DIR)) {
			return LOG_AND_REPORT_DIR;
		}
		// A configured log/report directory is created if absent. Otherwise logs and reports share
		// the project root, which getProjectRootDirPath resolves and caches.
		String logAndReportDir = Constant.LOG_REPORT_DIR;
		if (StringUtil.isNotEmpty(logAndReportDir)) {
			File logAndReportDirFile = new File(logAndReportDir);
			if (!logAndReportDirFile.exists()) {
				logAndReportDirFile.mkdirs();
			}
			LOG_AND_REPORT_DIR = logAndReportDirFile.getAbsolutePath();
		} else {
			LOG_AND_REPORT_DIR = getProjectRootDirPath();
		}
		return LOG_AND_REPORT_DIR;
	}
	
	/**
	 * 获取对象类型名称
	 * @param itemType 对象类型
	 * @return 首字母大写的对象名
	 */
	public static String getItemTypeName(int itemType, boolean forceUseEn) {
		// Holds a message key, not display text. A type with no case leaves it empty, and
		// getMessage then returns an empty string.
		String msg = "";
		switch (itemType) {
		case ItemType.QUERY:
			msg = "dts.transformitem.type.query";
			break;
		case ItemType.TABLE:
			msg = "dts.transformitem.type.table";
			break;
		case ItemType.VIEW:
			msg = "dts.transformitem.type.view";
			break;
		case ItemType.SCHEMA:
			msg = "dts.transformitem.type.schema";
			break;
		case ItemType.SEQUENCE:
			msg = "dts.transformitem.type.sequence";
			break;
		case ItemType.PROCEDURE:
			msg = "dts.transformitem.type.procedure";
			break;
		case ItemType.FUNCTION:
			msg = "dts.transformitem.type.function";
			break;
		case ItemType.PACKAGE:
			msg = "dts.transformitem.type.package";
			break;
		case ItemType.SYNONYM_PRIVATE:
			msg = "dts.transformitem.type.synonym_private";
			break;
		case ItemType.SYNONYM_PUBLIC:
			msg = "dts.transformitem.type.synonym_public";
			break;
		case ItemType.CLASS:
			msg = "dts.transformitem.type.class";
			break;
		case ItemType.TRIGGER:
			msg = "dts.transformitem.type.trigger";
			break;
		case ItemType.MVIEW:
			msg = "dts.transformitem.type.mview";
			break;
		case ItemType.TYPE:
			msg = "dts.transformitem.type.type";
			break;
		case ItemType.DIRECTORY:
			msg = "dts.transformitem.type.directory";
			break;
		case ItemType.CONTEXT:
			msg = "dts.transformitem.type.context";
			break;
		case ItemType.JOB:
			msg = "dts.transformitem.type.job";
			break;
		case ItemType.PROGRAM:
			msg = "dts.transformitem.type.program";
			break;
		case ItemType.SCHEDULE:
			msg = "dts.transformitem.type.schedule";
			break;
		// SQL and SQL_FILE return fixed text without a message lookup, so forceUseEn has no effect
		// on them.
		case ItemType.SQL:
			return "SQL";
		case ItemType.CODE:
			msg = "dte.estimateitem.type.code";
			break;
		case ItemType.DIRECTORYS:
			msg = "dts.transformitem.type.directorys";
			break;
		case ItemType.CONTEXTS:
			msg = "dts.transformitem.type.contexts";
			break;
		case ItemType.PUB_SYNONYMS:
			msg = "dts.transformitem.type.pub_synonyms";
			break;
		case ItemType.SQL_FILE:
			return "FILE";
		case ItemType.TABLE_SAPCE:
			msg = "dts.transformitem.type.tablespace";
			break;
		case ItemType.USER:
			msg = "dts.transformitem.type.user";
			break;
		case ItemType.ROLE:
			msg = "dts.transformitem.type.role";
			break;
		case ItemType.PROFILE:
			msg = "dts.transformitem.type.profile";
			break;
		case ItemType.PRIMARY:
			msg = "dts.transformitem.type.primary";
			break;
		case ItemType.CHECK:
			msg = "dts.transformitem.type.check";
			break;
		case ItemType.COMMENT:
			msg = "dts.transformitem.type.comment";
			break;
		case ItemType.FOREIGN:
			msg = "dts.transformitem.type.foreign";
			break;
		case ItemType.INDEX:
			msg = "dts.transformitem.type.index";
			break;
		case ItemType.UNIQUE:
			msg = "dts.transformitem.type.unique";
			break;
		case ItemType.PRIVILEGE:
			msg = "dts.transformitem.type.privilege";
			break;
		case ItemType.SLOW_SQL:
			msg = "dte.estimateitem.type.slowsql";
			break;
		// BaseSummary.KEY_TOTAL is matched in the same switch as the item types, so summary tables
		// can label their total row through this method.
		case BaseSummary.KEY_TOTAL:
			msg = "dts.dialog.TransformReportDialog.totalItem.name";
			break;
		case ItemType.NONE:
			msg = "dts.transformitem.type.object";
			break;
		default:
			break;
		}
		return getMessage(msg, forceUseEn);
	}

	
	/**
	 * Asks for English when useEn is set and passes a null locale otherwise, leaving the choice of
	 * locale to Messages. An empty key gives an empty string without a lookup.
	 */
	private static String getMessage(String msg, boolean useEn) {
		if (StringUtil.isNotEmpty(msg)) {
			return Messages.getMessage(msg, useEn ? Locale.ENGLISH : null);
		}
		return "";
	}
	
	
	/**
	 * 根据对象名称获取对象类型
	 * @param name 首字母大写
	 * @return 对象类型
	 */
	public static int getItemTypeByName(String name, boolean useEn) {
		// Reverse of getItemTypeName. The name is compared case-insensitively with each type's
		// message in the locale chosen by useEn. Types without a branch here, such as SQL, CODE,
		// SLOW_SQL or NONE, give -1, and so does any unmatched name.
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.query", useEn))) {
			return ItemType.QUERY;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.table", useEn))) {
			return ItemType.TABLE;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.view", useEn))) {
			return ItemType.VIEW;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.schema", useEn))) {
			return ItemType.SCHEMA;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.sequence", useEn))) {
			return ItemType.SEQUENCE;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.procedure", useEn))) {
			return ItemType.PROCEDURE;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.function", useEn))) {
			return ItemType.FUNCTION;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.package", useEn))) {
			return ItemType.PACKAGE;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.synonym_private", useEn))) {
			return ItemType.SYNONYM_PRIVATE;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.synonym_public", useEn))) {
			return ItemType.SYNONYM_PUBLIC;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.class", useEn))) {
			return ItemType.CLASS;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.trigger", useEn))) {
			return ItemType.TRIGGER;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.mview", useEn))) {
			return ItemType.MVIEW;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.type", useEn))) {
			return ItemType.TYPE;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.directory", useEn))) {
			return ItemType.DIRECTORY;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.context", useEn))) {
			return ItemType.CONTEXT;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.job", useEn))) {
			return ItemType.JOB;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.program", useEn))) {
			return ItemType.PROGRAM;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.schedule", useEn))) {
			return ItemType.SCHEDULE;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.directorys", useEn))) {
			return ItemType.DIRECTORYS;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.contexts", useEn))) {
			return ItemType.CONTEXTS;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.pub_synonyms", useEn))) {
			return ItemType.PUB_SYNONYMS;
		}

		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.primary", useEn))) {
			return ItemType.PRIMARY;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.check", useEn))) {
			return ItemType.CHECK;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.comment", useEn))) {
			return ItemType.COMMENT;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.foreign", useEn))) {
			return ItemType.FOREIGN;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.index", useEn))) {
			return ItemType.INDEX;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.unique", useEn))) {
			return ItemType.UNIQUE;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.privilege", useEn))) {
			return ItemType.PRIVILEGE;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.tablespace", useEn))) {
			return ItemType.TABLE_SAPCE;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.user", useEn))) {
			return ItemType.USER;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.role", useEn))) {
			return ItemType.ROLE;
		}
		if (name.equalsIgnoreCase(getMessage("dts.transformitem.type.profile", useEn))) {
			return ItemType.PROFILE;
		}
		return -1;
	}
	
	/**
	 * 比较结果类型
	 * @param diffType
	 * @return
	 */
	public static String getDiffTypeStr(int diffType) {
		// Unknown diff codes map to an empty string rather than null.
		switch (diffType) {
		case CompareDiff.DIFF_TYPE_LEFT :
			return Messages.getMessage("dts.compare.diff.type.left");
		case CompareDiff.DIFF_TYPE_DIFF :
			return Messages.getMessage("dts.compare.diff.type.diff");
		case CompareDiff.DIFF_TYPE_RIGHT :
			return Messages.getMessage("dts.compare.diff.type.right");
		case CompareDiff.DIFF_TYPE_SAME :
			return Messages.getMessage("dts.compare.diff.type.same");
		case CompareDiff.DIFF_TYPE_UNKNOWN :
			return Messages.getMessage("dts.compare.diff.type.unknown");
		default:
			break;
		}
		return "";
	}
	
	/**
	 * 对象过滤
	 * @param item
	 * @param filter
	 * @return
	 */
	public static boolean isFiltered(TransformObject item, TransformObjectFilter filter) {
		// Returns true when the item should be hidden. A null filter or a null item never hides
		// anything. Each check that follows can hide the item, and an item passing all of them is
		// kept.
		if(filter == null) {
			return false;
		}
		if (item == null) {
			return false;
		}
		if (!StringUtil.isEmpty(filter.getNameFilter())) {
			// Matches a case-insensitive substring. For example, the filter "emp" keeps "EMPLOYEE"
			// and hides "DEPT".
			if (item.getName().toLowerCase().indexOf(filter.getNameFilter().toLowerCase()) == -1) {
				return true;
			}
		}
		// An object type of -1 means any type.
		if (filter.getObjType() != -1) {
			if (item.getType() != filter.getObjType()) {
				return true;
			}
		}
		// The table-type test applies only to TABLE items, which are cast to Table. Other object
		// types pass this check even when a table type is selected.
		if (!StringUtil.isEmpty(filter.getTableType())
				&& !(TABLE_TYPES[0].equals(filter.getTableType()))) {
			if (item.getType() == ItemType.TABLE
					&& !getTableType((Table) item).equals(filter.getTableType())) {
				return true;
			}
		}
		// getTableLob returns an empty string for a table with no columns. That never equals Yes
		// or No, so such tables are hidden whenever a specific LOB choice is active.
		if (!StringUtil.isEmpty(filter.getTableLob())
				&& !(TABLE_LOBS[0].equals(filter.getTableLob()))) {
			if (item.getType() == ItemType.TABLE
					&& !getTableLob((Table) item).equals(filter.getTableLob())) {
				return true;
			}
		}
		// Both an operator and a value other than -1 are needed. For example, ">=" with 1000 hides
		// a table of 500 rows, because opt(500, ">=", 1000) is false.
		if (!StringUtil.isEmpty(filter.getRowNumRopt()) && filter.getOptRowNum() != -1
				&& item.getType() == ItemType.TABLE) {
			if (!opt(((Table) item).getRowCount(), filter.getRowNumRopt(), filter.getOptRowNum())) {
				return true;
			}
		}
		// Same pattern as the row-count test, applied to the table's used value.
		if (!StringUtil.isEmpty(filter.getUsedRopt()) && filter.getOptUsed() != -1
				&& item.getType() == ItemType.TABLE) {
			if (!opt(((Table) item).getUsed(), filter.getUsedRopt(), filter.getOptUsed())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取表类型
	 * 
	 * @param table
	 *            表对象
	 * @return 字符串
	 */
	public static String getTableType(Table table) {
		// The checks run in order of precedence, so the first match wins. A temporary table
		// reports as temp even if it is also partitioned, and huge types come before the partition
		// checks.
		if (table.isTemp()) {
			return Messages.getMessage("dts.table.type.temp");
		}
		if (table.getTableDbType() == Table.TABLE_DB_TYPE_EXTERNAL) {
			return Messages.getMessage("dts.table.type.external");
		}
		if (table.getTableDbType() == Table.TABLE_DB_TYPE_HUGE || table.getTableDbType() == Table.TABLE_DB_TYPE_HUGE2) {
			return Messages.getMessage("dts.table.type.huge");
		}
		if (table.isHugeTable()) {
			return Messages.getMessage("dts.table.type.huge_part");
		}
		if (table.getIsPart()
				|| table.getTableDbType() == Table.TABLE_DB_TYPE_RANGE_PARTITION 
				|| table.getTableDbType() == Table.TABLE_DB_TYPE_RANGE_PARTITION_S
				|| table.getTableDbType() == Table.TABLE_DB_TYPE_HASH_PARTITION
				|| table.getTableDbType() == Table.TABLE_DB_TYPE_RANGE_PARTITION_S
				|| table.getTableDbType() == Table.TABLE_DB_TYPE_LIST_PARTITION
				|| table.getTableDbType() == Table.TABLE_DB_TYPE_LIST_PARTITION_S) {
			return Messages.getMessage("dts.table.type.part");
		}
		return Messages.getMessage("dts.table.type.normal");
	}
	
	/**
	 * 获取大对象标识
	 * @param table
	 * @return
	 */
	public static String getTableLob(Table table) {
		// Gives Yes or No from TaskComputation.hasLob over the columns. It gives an empty string
		// when the column array is null or empty.
		if (table.getColumns() != null && table.getColumns().length > 0) {
			return TaskComputation.hasLob(table.getColumns()) ? Messages.getMessage("button.label.Yes")
					: Messages.getMessage("button.label.No");
		}
		return "";
	}
	
	/**
	 * 逻辑判断，对象value和过滤条件filterValue进行ropt比较
	 * 
	 * @param value
	 * @param ropt
	 * @param filterValue
	 * @return
	 */
	private static boolean opt(long value, String ropt, long filterValue) {
		// Applies the operator as "value ropt filterValue". An unrecognized operator returns true,
		// which means the condition does not hide the item.
		if ("=".equals(ropt)) {
			return value == filterValue ? true : false;
		} else if ("!=".equals(ropt)) {
			return value != filterValue ? true : false;
		} else if (">".equals(ropt)) {
			return value > filterValue ? true : false;
		} else if (">=".equals(ropt)) {
			return value >= filterValue ? true : false;
		} else if ("<".equals(ropt)) {
			return value < filterValue ? true : false;
		} else if ("<=".equals(ropt)) {
			return value <= filterValue ? true : false;
		}
		return true;
	}
	
	/**
	 * 获取插件名称
	 * @param type
	 * @return
	 */
	public static String getPluginTypeName(PluginType type) {
		// The result also serves as the argument for getStrategyConfigShowName. Unlisted plugin
		// types give an empty string.
		switch (type) {
		case TRANSFORM:
			return Messages.getMessage("dts.type.transform");
		case COMPARE:
			return Messages.getMessage("dts.type.compare");
		case ESTIMATE:
			return Messages.getMessage("dts.type.estimate");
		case CONVERT:
			return Messages.getMessage("dts.type.convert");
		default:
			break;
		}
		return "";
	}
	
	
	/**
	 * 评估结果名称
	 * @param estimateResult
	 * @return
	 */
	public static String getEstimateResultName(int estimateResult) {
		// Maps the numeric estimate result codes 0 to 3 to their labels. Any other value gives an
		// empty string.
		switch (estimateResult) {
		case 0:
			return Messages.getMessage("estimate.task.result.unknow");
		case 1:
			return Messages.getMessage("estimate.task.result.totalcompatible");
		case 2:
			return Messages.getMessage("estimate.task.result.transformcompatible");
		case 3:
			return Messages.getMessage("estimate.task.result.incompatible");
		default:
			break;
		}
		return "";
	}
	
	 
   
	/**
	 * 获取任务类型名
	 * @param taskType
	 * @return
	 */
	public static String getTaskTypeName(int taskType) {
		// -2 is the pseudo task type for "all" in selection lists. It is matched before the
		// TaskType constants.
		switch (taskType) {
		case -2:
			return Messages.getMessage("tasktype.name.all");
		case TaskType.OTHER:
			return Messages.getMessage("tasktype.name.other");
			
		case TaskType.ANALYZE_TABLE:
			return Messages.getMessage("tasktype.name.analyze.table");
		case TaskType.CREATE_SCHEMA:
			return Messages.getMessage("tasktype.name.create.schema");
		case TaskType.DROP_TABLE:
			return Messages.getMessage("tasktype.name.drop.table");
		case TaskType.CREATE_TABLE:
			return Messages.getMessage("tasktype.name.create.table");
		case TaskType.DROP_VIEW:
			return Messages.getMessage("tasktype.name.drop.view");
		case TaskType.CREATE_VIEW:
			return Messages.getMessage("tasktype.name.create.view");
		case TaskType.DROP_SEQUENCE:
			return Messages.getMessage("tasktype.name.drop.sequence");
		case TaskType.CREATE_SEQUENCE:
			return Messages.getMessage("tasktype.name.create.sequence");
		case TaskType.DROP_PROCEDURE:
			return Messages.getMessage("tasktype.name.drop.procedure");
		case TaskType.CREATE_PROCEDURE:
			return Messages.getMessage("tasktype.name.create.procedure");
		case TaskType.DROP_PACKAGE:
			return Messages.getMessage("tasktype.name.drop.package");
		case TaskType.CREATE_PACKAGE:
			return Messages.getMessage("tasktype.name.create.package");
		case TaskType.CREATE_INDEX:
			return Messages.getMessage("tasktype.name.create.index");
		case TaskType.CREATE_COMMENT:
			return Messages.getMessage("tasktype.name.create.comment");
		case TaskType.DELETE_ROW:
			return Messages.getMessage("tasktype.name.delete.row");
		case TaskType.COPY_DATA:
			return Messages.getMessage("tasktype.name.copy.data");
		case TaskType.ADD_PRIMARY_KEY:
			return Messages.getMessage("tasktype.name.add.primary.key");
		case TaskType.ADD_FOREIGN_KEY:
			return Messages.getMessage("tasktype.name.add.foreign.key");
		case TaskType.ADD_UNIQUE:
			return Messages.getMessage("tasktype.name.add.unique");
		case TaskType.ADD_CHECK:
			return Messages.getMessage("tasktype.name.add.check");
		case TaskType.CREATE_TRIGGER:
			return Messages.getMessage("tasktype.name.create.trigger");
		case TaskType.GRARNT_PRIVILEGE:
			return Messages.getMessage("tasktype.name.grarnt.privilege");
		case TaskType.CREATE_SYNONYM:
			return Messages.getMessage("tasktype.name.create.synonym");
		case TaskType.DROP_SYNONYM:
			return Messages.getMessage("tasktype.name.drop.synonym");
		case TaskType.DROP_CLASS:
			return Messages.getMessage("tasktype.name.drop.class");
		case TaskType.CREATE_CLASS:
			return Messages.getMessage("tasktype.name.create.class");
		case TaskType.DROP_TRIGGER:
			return Messages.getMessage("tasktype.name.drop.trigger");
		case TaskType.DROP_MVIEW:
			return Messages.getMessage("tasktype.name.drop.mview");
		case TaskType.CREATE_MVIEW:
			return Messages.getMessage("tasktype.name.create.mview");
		case TaskType.DROP_TYPE:
			return Messages.getMessage("tasktype.name.drop.type");
		case TaskType.CREATE_TYPE:
			return Messages.getMessage("tasktype.name.create.type");
		case TaskType.DROP_DIRECTORY:
			return Messages.getMessage("tasktype.name.drop.directory");
		case TaskType.CREATE_DIRECTORY:
			return Messages.getMessage("tasktype.name.create.directory");
		case TaskType.DROP_CONTEXT:
			return Messages.getMessage("tasktype.name.drop.context");
		case TaskType.CREATE_CONTEXT:
			return Messages.getMessage("tasktype.name.create.context");
		case TaskType.DROP_JOB:
			return Messages.getMessage("tasktype.name.drop.job");
		case TaskType.CREATE_JOB:
			return Messages.getMessage("tasktype.name.create.job");
		case TaskType.DROP_PROGRAM:
			return Messages.getMessage("tasktype.name.drop.program");
		case TaskType.CREATE_PROGRAM:
			return Messages.getMessage("tasktype.name.create.program");
		case TaskType.DROP_SCHEDULE:
			return Messages.getMessage("tasktype.name.drop.schedule");
		case TaskType.CREATE_SCHEDULE:
			return Messages.getMessage("tasktype.name.create.schedule");
		case TaskType.ADD_AUTO_INCREMENT:
			return Messages.getMessage("tasktype.name.add_auto_inrement");
		case TaskType.DROP_FUNCTION:
			return Messages.getMessage("tasktype.name.drop.function");
		case TaskType.CREATE_FUNCTION:
			return Messages.getMessage("tasktype.name.create.function");
		case TaskType.DROP_TABLESPACE:
			return Messages.getMessage("tasktype.name.drop.tablespace");
		case TaskType.CREATE_TABLESPACE:
			return Messages.getMessage("tasktype.name.create.tablespace");
		case TaskType.ADD_HUGE_PATH:
			return Messages.getMessage("tasktype.name.add.hugepath");
		case TaskType.DROP_USER:
			return Messages.getMessage("tasktype.name.drop.user");
		case TaskType.CREATE_USER:
			return Messages.getMessage("tasktype.name.create.user");
		case TaskType.DROP_ROLE:
			return Messages.getMessage("tasktype.name.drop.role");
		case TaskType.CREATE_ROLE:
			return Messages.getMessage("tasktype.name.create.role");
		case TaskType.DROP_PROFILE:
			return Messages.getMessage("tasktype.name.drop.profile");
		case TaskType.CREATE_PROFILE:
			return Messages.getMessage("tasktype.name.create.profile");
		case TaskType.GRANT_ROLE_PRIVILEGE:
			return Messages.getMessage("tasktype.name.grant.role");
		case TaskType.GRANT_SYSTEM_PRIVILEGE:
			return Messages.getMessage("tasktype.name.grant.system.privilege");
		case TaskType.ALTER_USER_PROFILE:
			return Messages.getMessage("tasktype.name.alter.user.profile");
		case TaskType.CREATE_MVIEW_INDEX:
			return Messages.getMessage("tasktype.name.create.mview.index");
		case TaskType.GRANT_OBJECT_PRIVILEGE:
			return Messages.getMessage("tasktype.name.grant.object.privilege");
		case TaskType.DYNAMIC_DATA_MASK:
			return Messages.getMessage("tasktype.name.dynamic.data.mask");
			
		case TaskType.COMPARE_DATA:
			return Messages.getMessage("tasktype.name.compare_data");
		case TaskType.COMPARE_SCHEMA:
			return Messages.getMessage("tasktype.name.compare_schema");
		case TaskType.COMPARE_CONTEXTS:
			return Messages.getMessage("tasktype.name.compare_contexts");
		case TaskType.COMPARE_CONTEXT:
			return Messages.getMessage("tasktype.name.compare_context");
		case TaskType.COMPARE_DIRECTORYS:
			return Messages.getMessage("tasktype.name.compare_directorys");
		case TaskType.COMPARE_DIRECTORY:
			return Messages.getMessage("tasktype.name.compare_directory");
		case TaskType.COMPARE_DMCLASS:
			return Messages.getMessage("tasktype.name.compare_dmclass");
		case TaskType.COMPARE_DMPACKAGE:
			return Messages.getMessage("tasktype.name.compare_dmpackage");
		case TaskType.COMPARE_DMTYPE:
			return Messages.getMessage("tasktype.name.compare_dmtype");
		case TaskType.COMPARE_JOB:
			return Messages.getMessage("tasktype.name.compare_job");
		case TaskType.COMPARE_MVIEW:
			return Messages.getMessage("tasktype.name.compare_mview");
		case TaskType.COMPARE_PROCEDURE:
			return Messages.getMessage("tasktype.name.compare_procedure");
		case TaskType.COMPARE_PUB_SYNONYMS:
			return Messages.getMessage("tasktype.name.compare_pub_synonyms");
		case TaskType.COMPARE_SCHEDULE:
			return Messages.getMessage("tasktype.name.compare_schedule");
		case TaskType.COMPARE_SEQUENCE:
			return Messages.getMessage("tasktype.name.compare_sequence");
		case TaskType.COMPARE_SYNONYM:
			return Messages.getMessage("tasktype.name.compare_synonym");
		case TaskType.COMPARE_TABLE:
			return Messages.getMessage("tasktype.name.compare_table");
		case TaskType.COMPARE_TRIGGER:
			return Messages.getMessage("tasktype.name.compare_trigger");
		case TaskType.COMPARE_VIEW:
			return Messages.getMessage("tasktype.name.compare_view");
		case TaskType.COMPARE_PROGRAM:
			return Messages.getMessage("tasktype.name.compare_program");
		case TaskType.COMPARE_FUNCTION:
			return Messages.getMessage("tasktype.name.compare_function");

		case TaskType.ESTIMATE_SCHEMA:
			return Messages.getMessage("tasktype.name.estimate.schema");
		case TaskType.ESTIMATE_SEQUENCE:
			return Messages.getMessage("tasktype.name.estimate.sequence");
		case TaskType.ESTIMATE_DIRECTORY:
			return Messages.getMessage("tasktype.name.estimate.directory");
		case TaskType.ESTIMATE_CONTEXT:
			return Messages.getMessage("tasktype.name.estimate.context");
		case TaskType.ESTIMATE_CLASS:
			return Messages.getMessage("tasktype.name.estimate.class");
		case TaskType.ESTIMATE_TABLE:
			return Messages.getMessage("tasktype.name.estimate.table");
		case TaskType.ESTIMATE_VIEW:
			return Messages.getMessage("tasktype.name.estimate.view");
		case TaskType.ESTIMATE_MVIEW:
			return Messages.getMessage("tasktype.name.estimate.mview");
		case TaskType.ESTIMATE_TRIGGER:
			return Messages.getMessage("tasktype.name.estimate.trigger");
		case TaskType.ESTIMATE_PROCEDURE:
			return Messages.getMessage("tasktype.name.estimate.procedure");
		case TaskType.ESTIMATE_SYNONYM:
			return Messages.getMessage("tasktype.name.estimate.synonym");
		case TaskType.ESTIMATE_PACKAGE:
			return Messages.getMessage("tasktype.name.estimate.package");
		case TaskType.ESTIMATE_SQL:
			return Messages.getMessage("tasktype.name.estimate.sql");
		case TaskType.ESTIMATE_TYPE:
			return Messages.getMessage("tasktype.name.estimate.type");
		case TaskType.ESTIMATE_JOB:
			return Messages.getMessage("tasktype.name.estimate.job");
		case TaskType.ESTIMATE_PROGRAM:
			return Messages.getMessage("tasktype.name.estimate.program");
		case TaskType.ESTIMATE_SCHEDULE:
			return Messages.getMessage("tasktype.name.estimate.schedule");
		case TaskType.ESTIMATE_CODE:
			return Messages.getMessage("tasktype.name.estimate.code");
		case TaskType.ESTIMATE_FUNCTION:
			return Messages.getMessage("tasktype.name.estimate.function");
			
		case TaskType.CONVERT_SQL:
			return Messages.getMessage("tasktype.name.covert_sql");
		case TaskType.CONVERT_SQL_FILE:
			return Messages.getMessage("tasktype.name.covert_sql_file");
			
		case TaskType.UPDATE_XML:
			return Messages.getMessage("tasktype.name.update_xml");
		case TaskType.PARSE_XML:
			return Messages.getMessage("tasktype.name.parse_xml");
		case TaskType.ANALYZE_DEPEND:
			return Messages.getMessage("tasktype.name.analyze_depend");
		default:
			break;
		}
		return "";
	}
	
	/**
	 * 获取任务状态
	 * @param status
	 * @return
	 */
	public static String getTaskStatusStr(TaskStatus status) {
		switch (status) {
		case WAITING:
			return Messages.getMessage("resulttable.tableitem.waittoexecute");
		case RUNNING:
			return Messages.getMessage("resulttable.tableitem.executing");
		case ERROR:
			return Messages.getMessage("resulttable.tableitem.failed");
		case CANCELED:
			return Messages.getMessage("resulttable.tableitem.canceled");
		case FINISHED:
			return Messages.getMessage("resulttable.tableitem.finished");
		default:
			break;
		}
		return "";
	}
	
	/**
	 * 任务消息
	 * @param pluginType
	 * @param task
	 * @return
	 */
	public static String getTaskMessage(PluginType pluginType, ITask task) {
		// Analyze tasks and dispatchers report their own progress whatever the plugin type, so
		// these checks come first.
		if (task instanceof BaseAnalyzeTask) {
			return ((BaseAnalyzeTask) task).getProgress();
		}
		if (task instanceof BaseDispatcher) {
			return ((BaseDispatcher) task).getProgress();
		}
		// In comparison mode, a finished compare task shows its result description, and a running
		// table comparison shows its progress. Every other case gives an empty string and never
		// reaches the copy-data branch below.
		if (pluginType == PluginType.COMPARE) {
			if (task instanceof BaseCompareTask) {
				if (task.getTaskStatus() == TaskStatus.FINISHED) {
					return ((BaseCompareTask) task).getResultDesc();
				} else if (task.getTaskStatus() == TaskStatus.RUNNING) {
					if (task instanceof BaseCompareTableTask) {
						return ((BaseCompareTableTask) task).getProgress();
					}
				}
			}
			return "";
		}
		// In estimate mode, only finished estimate tasks show text: the label of their numeric
		// result.
		if (pluginType == PluginType.ESTIMATE) {
			if (task instanceof BaseEstimateTask) {
				if (task.getTaskStatus() == TaskStatus.FINISHED) {
					return getEstimateResultName(((BaseEstimateTask) task).getEstimateResult());
				}
			}
			return "";
		}
		// For other plugins, only running or finished copy-data tasks with non-negative exported
		// and copied counters produce text.
		if (task.getTaskStatus() == TaskStatus.RUNNING || task.getTaskStatus() ==  TaskStatus.FINISHED) {
			if (task instanceof BaseCopyDataTask) {
				int bufed = ((BaseCopyDataTask) task).getBufed();
				long copied = ((BaseCopyDataTask) task).getRowHaveCopied();
				long exported = ((BaseCopyDataTask) task).getRowHaveExported();
				if (copied >= 0 && exported >= 0) {
					// A buffer count of -1 selects the two-value message. Any other value adds the
					// buffer count as a third argument.
					return bufed != -1
							? Messages.getMessage("common.text.rowsexported_rowscopied_buf", exported, copied,
									bufed)
									: Messages.getMessage("common.text.rowsexported_rowscopied", exported, copied);
				}
			}
		}
		return "";
	}
	
	/**
	 * 根据jar驱动包路径 获取相应的驱动类名 
	 * 
	 * @param filePaths jar驱动包路径集合
	 * @return 驱动类名列表
	 * @throws Exception
	 */
	public static String[] getDriverClassNamesFromFile(String[] filePaths)
			throws Exception {
		// Collects every loaded class or interface that Driver.class.isAssignableFrom accepts. The
		// callback always returns true, so each given jar is scanned to the end.
		final List<String> classNames = new ArrayList<String>();

		readDriverFile(filePaths,  (className, clazz) -> {
				if (Driver.class.isAssignableFrom(clazz)) {
					classNames.add(className);
				}
				return true;
		});
		return classNames.toArray(new String[classNames.size()]);
	}
	
	/**
	 * 读取jar驱动文件 获取class
	 * 
	 * @param filePaths jar驱动包路径 集合
	 * @param process 类解析处理函数 
	 * @throws Exception
	 */
	public static void readDriverFile(String[] filePaths, BiFunction<String, Class<?>, Boolean> process)
			throws Exception {
		// Each path gets its own JarFile and URLClassLoader. A path that cannot be opened throws
		// out of the method, and jars after it are not read.
		for (String filePath : filePaths) {
			File file = new File(filePath);
			@SuppressWarnings("resource")
			JarFile jarFile = new JarFile(filePath);
			URLClassLoader classLoader = new URLClassLoader(new URL[] { file.toURI().toURL() });
			try {
				// 获得驱动里面的所有类
				Enumeration<JarEntry> entries = jarFile.entries();
				while (entries.hasMoreElements()) {
					String className = entries.nextElement().getName();
					// Turns an entry name into a binary class name. For example,
					// "org/h2/Driver.class" loses its last six characters (".class") and becomes
					// "org.h2.Driver".
					if (className.endsWith(".class")) {
						int len = className.length();
						className = className.substring(0, len - 6);
						className = className.replace('/', '.').replace('\\', '.');
						Class<?> clazz = null;
						// Any Throwable is caught, so linkage errors from classes whose
						// dependencies are not in the jar are skipped as well as exceptions.
						try {
							clazz = classLoader.loadClass(className);
						} catch (Throwable e) {
							continue;
						}
						// A false result from the callback ends the scan of the current jar only.
						// The outer loop still goes on to the next path.
						if (!process.apply(className, clazz)) {
							break;
						}
					}
				}
			} finally {
				// Both the jar and its class loader are closed after each jar. Class objects
				// passed to the callback must not be used for loading after the callback returns.
				jarFile.close();
				classLoader.close();
			}
		}
	}
	
	/**
	 * True for the strategies that handle objects at database level rather than per schema. The
	 * int overload below lists the item types that match these one for one.
	 */
	public static boolean isDbStrategy(Strategy strategy) {
		switch (strategy) {
		case TRANSFORM_DIRECTORIES:
		case TRANSFORM_SYNONYM_PUBLICS:
		case TRANSFORM_CONTEXTES:
		case TRANSFORM_JOBS:
		case TRANSFORM_PROGRAMS:
		case TRANSFORM_SCHEDULES:
		case TRANSFORM_TABLESPACES:
		case TRANSFORM_USERS:
		case TRANSFORM_ROLES:
		case TRANSFORM_PROFILES:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Item-type form of the check above. Each case pairs with one strategy, for example DIRECTORY
	 * with TRANSFORM_DIRECTORIES and TABLE_SAPCE with TRANSFORM_TABLESPACES.
	 */
	public static boolean isDbStrategy(int itemtype) {
		switch (itemtype) {
		case ItemType.DIRECTORY:
		case ItemType.SYNONYM_PUBLIC:
		case ItemType.CONTEXT:
		case ItemType.JOB:
		case ItemType.PROGRAM:
		case ItemType.SCHEDULE:
		case ItemType.TABLE_SAPCE:
		case ItemType.USER:
		case ItemType.ROLE:
		case ItemType.PROFILE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * 获取分区列
	 * @param metaData
	 * @param partitionColumns
	 * @param quote
	 * @param map
	 * @param columnList
	 * @return
	 */
	public static List<String> getPartitionColumns(BaseMetaData metaData, String partitionColumns, String quote,
			Map<String, String> map, List<Column> columnList) {
		// Returns an empty list for a null or empty input. Otherwise it splits the text at
		// top-level commas and converts each column. map and columnList are passed through so that
		// virtual columns can be made and reused.
		List<String> newPartitionCols = new ArrayList<>();
		if (StringUtil.isEmpty(partitionColumns)) {
			return newPartitionCols;
		}
		partitionColumns = partitionColumns.trim();

		String[] partitionCols = splitPartitionCols(partitionColumns);
		for (String partitionCol : partitionCols) {
			newPartitionCols.add(convertPartitionColumn(metaData, partitionCol, quote, map, columnList));
		}
		return newPartitionCols;
	}

	/**
	 * Trims the column and removes one surrounding quote character from each end. Only expressions
	 * with parentheses, under the partColUseVirtual option, become generated virtual columns.
	 * Every other value is returned through SQLUtil.processDoubleQuoteOfName.
	 */
	public static String convertPartitionColumn(BaseMetaData metaData, String partitionCol, String quote,
			Map<String, String> map, List<Column> columnList) {
		if (StringUtil.isEmpty(partitionCol)) {
			return partitionCol;
		}

		partitionCol = partitionCol.trim();
		// Removes exactly one character from each end, so the quote is taken to be a single
		// character.
		if (partitionCol.startsWith(quote) && partitionCol.endsWith(quote)) {
			partitionCol = partitionCol.substring(1, partitionCol.length() - 1);
		}

		// 分区列是函数
		if (partitionCol.contains("(") && partitionCol.contains(")")) {
			// replaceAll reads quote as a regular expression and turns every occurrence into a
			// double quote, so the expression text is used as a map key and default value.
			partitionCol = partitionCol.trim().replaceAll(quote, "\"");
			// map and columnList are only used inside this branch. Outside it, a function
			// expression is passed through like a plain column name.
			if (metaData != null && metaData.getConfig().contain(GlobalStrategyConfigs.partColUseVirtual)) {
				String functionName = partitionCol.substring(0, partitionCol.indexOf("("));
				// map is keyed by the expression text. A repeated expression such as YEAR("D")
				// reuses the column name made the first time, and no second virtual column is
				// added.
				if (map.containsKey(partitionCol)) {
					partitionCol = map.get(partitionCol);
				} else {
					String defaultValue = partitionCol;
					Column column = new Column();
					column.setDefaultValue(defaultValue);
					// 分区列名="分区函数"+"$"+实参
					partitionCol = Constant.getDtsName(functionName + "$" + partitionCol.replaceAll("\"", ""),
							false);
					column.setColumnName(partitionCol);

					// The type comes from the metadata's private function-type map, keyed by the
					// upper-cased function name. Without an entry it stays VARCHAR.
					String typeName = "VARCHAR";
					if (metaData != null && metaData.getPrivateConfig().getFunctionTypeMap()
							.containsKey(functionName.toUpperCase())) {
						typeName = metaData.getPrivateConfig().getFunctionTypeMap().get(functionName.toUpperCase());
					}
					column.setColumnTypeName(typeName);
					// Names outside this list keep their type name but get Types.OTHER as the JDBC
					// type.
					switch (typeName) {
					case "NUMBER":
						column.setColumnType(Types.NUMERIC);
						break;
					case "INT":
						column.setColumnType(Types.INTEGER);
						break;
					case "REAL":
						column.setColumnType(Types.REAL);
						break;
					case "DOUBLE":
						column.setColumnType(Types.DOUBLE);
						break;
					case "VARCHAR":
						column.setColumnType(Types.VARCHAR);
						break;
					case "DATETIME":
						column.setColumnType(Types.TIMESTAMP);
						break;
					default:
						column.setColumnType(Types.OTHER);
						break;
					}
					column.setVirtual(true);
					// The new column is appended to the caller's list. Its expression is stored
					// both as the column's default value and as the map key, so later calls find
					// it.
					columnList.add(column);
					map.put(defaultValue, partitionCol);
				}
				// Virtual column names are always returned wrapped in double quotes.
				return "\"" + SQLUtil.processDoubleQuoteOfName(partitionCol) + "\"";
			}
		}
		return SQLUtil.processDoubleQuoteOfName(partitionCol);
	}

	/**
	 * A plain comma split suffices unless the text has parentheses as well as commas. In that
	 * case, commas inside function calls must not split.
	 */
	private static String[] splitPartitionCols(String partitionCols) {
		if (partitionCols.contains("(") && partitionCols.contains(")") && partitionCols.contains(",")) {
			List<String> partitionColList = new ArrayList<>();
			int length = partitionCols.length();
			int functionCount = 0;
			for (int i = 0; i < length; i++) {
				if (partitionCols.charAt(i) == '(') {
					functionCount++;
				}
				if (partitionCols.charAt(i) == ')') {
					functionCount--;
				}
				// Only commas at nesting depth 0 split. For "a, SUBSTR(b,1,2), c" the depth rises
				// to 1 at "(" and falls back at ")", giving "a", " SUBSTR(b,1,2)" and " c". Pieces
				// are not trimmed here; convertPartitionColumn trims them.
				if (functionCount <= 0) {
					if (partitionCols.charAt(i) == ',') {
						partitionColList.add(partitionCols.substring(0, i));
						partitionCols = partitionCols.substring(i + 1);
						// 剩余部分从头重新扫描
						length = partitionCols.length();
						// The text before the comma has been taken off, so the scan starts again
						// at index 0 of the remainder. The loop's i++ brings -1 back to 0.
						i = -1;
					}
				}
			}
			// Whatever is left after the last top-level comma is the final column.
			partitionColList.add(partitionCols);
			return partitionColList.toArray(new String[partitionColList.size()]);
		}
		return partitionCols.split(",");
	}
	
	/**
	 * 获取表评估信息名称
	 * @param estimateTableInfoType
	 * @return
	 */
	public static String getEstimateTableInfoName(int estimateTableInfoType) {
		// Unlike the other label lookups, an unmapped code returns null here.
		switch (estimateTableInfoType) {
		case EstimateTableInfoType.TABLE_TYPE_NORMAL:
			return Messages.getMessage("dte.tableinfo.tabletype.normaltable");
		case EstimateTableInfoType.TABLE_TYPE_HUGE:
			return Messages.getMessage("dte.tableinfo.tabletype.hugetable");
		case EstimateTableInfoType.TABLE_TYPE_TEMP:
			return Messages.getMessage("dte.tableinfo.tabletype.temptable");
		case EstimateTableInfoType.TABLE_TYPE_PARTITION:
			return Messages.getMessage("dte.tableinfo.tabletype.partitionTable");
		case EstimateTableInfoType.TABLE_TYPE_HEAP:
			return Messages.getMessage("dte.tableinfo.tabletype.heapTable");
		case EstimateTableInfoType.TABLE_TYPE_EXTERNAL:
			return Messages.getMessage("dte.tableinfo.tabletype.external");
		case EstimateTableInfoType.TABLE_TYPE_NESTED:
			return Messages.getMessage("dte.tableinfo.tabletype.nested");
		case EstimateTableInfoType.TABLE_TYPE_IOT:
			return Messages.getMessage("dte.tableinfo.tabletype.iot");
		case EstimateTableInfoType.TABLE_TYPE_CLUSTER:
			return Messages.getMessage("dts.tableinfo.tabletype.cluster");
		case EstimateTableInfoType.TABLE_ROW_COUNT_ZERO:
			return Messages.getMessage("dte.tableinfo.tabletype.rowcount0");
		case EstimateTableInfoType.TABLE_ROW_COUNT_10K:
			return Messages.getMessage("dte.tableinfo.tabletype.rowcount1");
		case EstimateTableInfoType.TABLE_ROW_COUNT_100K:
			return Messages.getMessage("dte.tableinfo.tabletype.rowcount2");
		case EstimateTableInfoType.TABLE_ROW_COUNT_1M:
			return Messages.getMessage("dte.tableinfo.tabletype.rowcount3");
		case EstimateTableInfoType.TABLE_ROW_COUNT_10M:
			return Messages.getMessage("dte.tableinfo.tabletype.rowcount4");
		case EstimateTableInfoType.TABLE_ROW_COUNT_50M:
			return Messages.getMessage("dte.tableinfo.tabletype.rowcount5");
		case EstimateTableInfoType.TABLE_ROW_COUNT_100M:
			return Messages.getMessage("dte.tableinfo.tabletype.rowcount6");
		case EstimateTableInfoType.TABLE_ROW_COUNT_MAXVALUE:
			return Messages.getMessage("dte.tableinfo.tabletype.rowcount7");
		case EstimateTableInfoType.TABLE_DATA_1M:
			return Messages.getMessage("dte.tableinfo.tabledata.column1");
		case EstimateTableInfoType.TABLE_DATA_1G:
			return Messages.getMessage("dte.tableinfo.tabledata.column2");
		case EstimateTableInfoType.TABLE_DATA_10G:
			return Messages.getMessage("dte.tableinfo.tabledata.column3");
		case EstimateTableInfoType.TABLE_DATA_100G:
			return Messages.getMessage("dte.tableinfo.tabledata.column4");
		case EstimateTableInfoType.TABLE_DATA_500G:
			return Messages.getMessage("dte.tableinfo.tabledata.column5");
		case EstimateTableInfoType.TABLE_DATA_MAXVALUE:
			return Messages.getMessage("dte.tableinfo.tabledata.column6");
		case EstimateTableInfoType.TABLE_COLUMN_COUNT10:
			return Messages.getMessage("dte.tableinfo.tableColumn.column1");
		case EstimateTableInfoType.TABLE_COLUMN_COUNT100:
			return Messages.getMessage("dte.tableinfo.tableColumn.column2");
		case EstimateTableInfoType.TABLE_COLUMN_COUNT500:
			return Messages.getMessage("dte.tableinfo.tableColumn.column3");
		case EstimateTableInfoType.TABLE_COLUMN_MAXVALUE:
			return Messages.getMessage("dte.tableinfo.tableColumn.column4");
		case EstimateTableInfoType.TABLE_COLUMN_LOB:
			return Messages.getMessage("dte.tableinfo.tableColumn.lob");
		case EstimateTableInfoType.TABLE_COLUMN_SPEC:
			return Messages.getMessage("dte.tableinfo.tableColumn.spec");
		case EstimateTableInfoType.TABLE_COLUMN_LONG:
			return Messages.getMessage("dte.tableinfo.tableColumn.long");
		case EstimateTableInfoType.TABLE_INDEX_NORMAL:
			return Messages.getMessage("dte.tableinfo.index.normal");
		case EstimateTableInfoType.TABLE_INDEX_UNIQUE:
			return Messages.getMessage("dte.tableinfo.index.unique");
		case EstimateTableInfoType.TABLE_INDEX_BITMAP:
			return Messages.getMessage("dte.tableinfo.index.bitmap");
		case EstimateTableInfoType.TABLE_INDEX_BITMAP_JOIN:
			return Messages.getMessage("dte.tableinfo.index.bitmap.join");
		case EstimateTableInfoType.TABLE_INDEX_SPATIAL:
			return Messages.getMessage("dte.tableinfo.index.spatial");
		case EstimateTableInfoType.TABLE_INDEX_CLUSTER:
			return Messages.getMessage("dte.tableinfo.index.cluster");
		case EstimateTableInfoType.TABLE_INDEX_GLOBAL:
			return Messages.getMessage("dte.tableinfo.index.global");
		case EstimateTableInfoType.TABLE_INDEX_PARTITION:
			return Messages.getMessage("dte.tableinfo.index.partition");
		case EstimateTableInfoType.TABLE_INDEX_COLUMN_SINGLE:
			return Messages.getMessage("dte.tableinfo.index.singleColumn");
		case EstimateTableInfoType.TABLE_INDEX_COLUMN_MUTI:
			return Messages.getMessage("dte.tableinfo.index.mutilColumn");
		case EstimateTableInfoType.TABLE_WITHOUT_INDEX:
			return Messages.getMessage("dte.tableinfo.indexcount.column1");
		case EstimateTableInfoType.TABLE_INDEX_COUNT_THREE:
			return Messages.getMessage("dte.tableinfo.indexcount.column2");
		case EstimateTableInfoType.TABLE_INDEX_COUNT_FIVE:
			return Messages.getMessage("dte.tableinfo.indexcount.column3");
		case EstimateTableInfoType.TABLE_INDEX_MAXVALUE:
			return Messages.getMessage("dte.tableinfo.indexcount.column4");
		case EstimateTableInfoType.TABLE_CHECK_CONSTRAINT:
			return Messages.getMessage("dte.tableinfo.constraint.check");
		case EstimateTableInfoType.TABLE_UNIQUE_CONSTRAINT:
			return Messages.getMessage("dte.tableinfo.constraint.unique");
		case EstimateTableInfoType.TABLE_PRIMARY_CONSTRAINT:
			return Messages.getMessage("dte.tableinfo.constraint.primary");
		case EstimateTableInfoType.TABLE_FOREIGN_CONSTRAINT:
			return Messages.getMessage("dte.tableinfo.constraint.foreign");
		case EstimateTableInfoType.TABLE_WITHOUT_CONSTRAINT:
			return Messages.getMessage("dte.tableinfo.constraint.count1");
		case EstimateTableInfoType.TABLE_COUNT_CHECK:
			return Messages.getMessage("dte.tableinfo.constraint.count2");
		case EstimateTableInfoType.TABLE_COUNT_UNIQUE:
			return Messages.getMessage("dte.tableinfo.constraint.count3");
		case EstimateTableInfoType.TABLE_COUNT_PRIMARY:
			return Messages.getMessage("dte.tableinfo.constraint.count4");
		case EstimateTableInfoType.TABLE_COUNT_FOREIGN:
			return Messages.getMessage("dte.tableinfo.constraint.count5");
		}
		return null;
	}
	
	/**
	 * 获取表评估信息名称列表
	 * @param estimateTableInfoTypeList
	 * @return
	 */
	public static String getEstimateTableInfoNameList(List<Integer> estimateTableInfoTypeList) {
		// A null or empty list gives an empty string.
		if(estimateTableInfoTypeList==null||estimateTableInfoTypeList.size()==0) {
			return "";
		}
		StringBuilder tableInfoNames = new StringBuilder();
		for (int tableInfoType : estimateTableInfoTypeList) {
			// An unmapped code gets null from getEstimateTableInfoName, and StringBuilder appends
			// that as the text "null".
			tableInfoNames.append(Globals.getEstimateTableInfoName(tableInfoType)).append(",");
		}
		// Removes the trailing comma left by the loop. The list is known to be non-empty at this
		// point.
		tableInfoNames.deleteCharAt(tableInfoNames.length()-1);
		return tableInfoNames.toString();
	}
	
	
	/**
	 * 获取数据文件扩展方式
	 * @param extendType 扩展方式
	 * @return
	 */
	public static String getTableSpaceExtendTypeStr(int extendType) {
		// Unknown extend types return null. getTableSpaceExtendTypeByName reverses this mapping.
		switch (extendType) {
		case TableSpaceFile.EXTEND_TYPE_DEF:
			return Messages.getMessage("dts.model.table_space_file.default");
		case TableSpaceFile.EXTEND_TYPE_OFF:
			return Messages.getMessage("dts.model.table_space_file.close");
		case TableSpaceFile.EXTEND_TYPE_ON:
			return Messages.getMessage("dts.model.table_space_file.open");
		default:
			break;
		}
		return null;
	}
	
	/**
	 * 获取数据文件扩展类型
	 * @param extendTypeStr 扩展类型名
	 * @return
	 */
	public static int getTableSpaceExtendTypeByName(String extendTypeStr) {
		// Exact, case-sensitive match against the current-locale labels. Unmatched text gives -1.
		if(Messages.getMessage("dts.model.table_space_file.default").equals(extendTypeStr)) {
			return TableSpaceFile.EXTEND_TYPE_DEF;
		}else if(Messages.getMessage("dts.model.table_space_file.close").equals(extendTypeStr)) {
			return TableSpaceFile.EXTEND_TYPE_OFF;
		}else if(Messages.getMessage("dts.model.table_space_file.open").equals(extendTypeStr)) {
			return TableSpaceFile.EXTEND_TYPE_ON;
		}
		return -1;
	}
	
	/**
	 * 获取sql类型名
	 * @param sqlType
	 * @return
	 */
	public static String getEstimateSqlTypeStr(EstimateSqlType sqlType) {
		// Unlisted SQL types return null.
		switch (sqlType) {
		case SQL_TYPE_LENGTH:
			return Messages.getMessage("dte.report.dialog.page.sqlType.length");
		case SQL_TYPE_STATEMENT:
			return Messages.getMessage("dte.report.dialog.page.sqlType.statement");
		case SQL_TYPE_COMPLEX:
			return Messages.getMessage("dte.report.dialog.page.sqlType.complex");
		case SQL_TYPE_SPEC:
			return Messages.getMessage("dte.report.dialog.page.sqlType.spec");
		default:
			break;
		}
		return null;
	}
	
	
	 /**
	   * 获取特定SQL
	   * @param sqlInfo
	   * @return
	   */
	public static String getSqlSpecText(EstimateSqlInfo sqlInfo) {
		// Joins the names of the special SQL types with commas. If there are none, the in-spec
		// message is returned instead.
		StringBuilder text = new StringBuilder();
		  for(EstimateSqlType sqlType:sqlInfo.getSpecSqlTypes()) {
			  text.append(sqlType.getName()).append(",");
		  }
		  if(text.length()>0) {
			  text.deleteCharAt(text.length()-1);
		  }else {
			  text.append(Messages.getMessage("dte.estimate.task.result.dialog.inspec"));
		  }
		  return text.toString();
	}
	
	/**
	 * Labels the schema-table column for each object strategy. Strategies that are not listed give
	 * an empty string.
	 */
	public static String getObjTypeStrategyName(Strategy strategy) {
		switch(strategy) {
		case TRANSFORM_TABLES:
			return Messages.getMessage("schematable.column.table");
		case TRANSFORM_VIEWS:
			return Messages.getMessage("schematable.column.view");
		case TRANSFORM_MVIEWS:
			return Messages.getMessage("schematable.column.mview");
		case TRANSFORM_SEQUENCES:
			return Messages.getMessage("schematable.column.seqence");
		case TRANSFORM_PROCEDURE_FUNCTIONS:
			return Messages.getMessage("schematable.column.pf");
		case TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS:
			return Messages.getMessage("schematable.column.trigger");
		case TRANSFORM_PACKAGES:
			return Messages.getMessage("schematable.column.package");
		case TRANSFORM_CLASSES:
			return Messages.getMessage("schematable.column.class");
		case TRANSFORM_SYNONYM:
			return Messages.getMessage("schematable.column.synonym");
		case TRANSFORM_TYPES:
			return Messages.getMessage("schematable.column.type");
		case TRANSFORM_DIRECTORIES:
			return Messages.getMessage("schematable.element.object.directory");
		case TRANSFORM_SYNONYM_PUBLICS:
			return Messages.getMessage("schematable.element.object.synonym");
		case TRANSFORM_CONTEXTES:
			return Messages.getMessage("schematable.element.object.context");
		case TRANSFORM_JOBS:
			return Messages.getMessage("schematable.element.object.job");
		case TRANSFORM_PROGRAMS:
			return Messages.getMessage("schematable.element.object.program");
		case TRANSFORM_SCHEDULES:
			return Messages.getMessage("schematable.element.object.schedule");
		case TRANSFORM_TABLESPACES:
			return Messages.getMessage("schematable.element.object.tablespace");
		case TRANSFORM_USERS:
			return Messages.getMessage("schematable.element.object.user");
		case TRANSFORM_ROLES:
			return Messages.getMessage("schematable.element.object.role");
		case TRANSFORM_PROFILES:
			return Messages.getMessage("schematable.element.object.profile");
		case CREATE:
			return Messages.getMessage("schematable.column.create");
		default:
			break;
		}
		return "";
	}
	
	
	/**
	 * Removes a menu mnemonic suffix by cutting at the last "(&". For example, "Open(&O)" becomes
	 * "Open", and "Save (&S)" becomes "Save " with its space kept.
	 */
	public static String getPureTitle(String title) {
		if (title != null && title.indexOf("(&") != -1) {
			return title.substring(0, title.lastIndexOf("(&"));
		}
		return title;
	}
	
	
	/**
	 * 策略配置项名称
	 * @param type
	 * @param config
	 * @return
	 */
	public static String getStrategyConfigShowName(PluginType type, StrategyConfig config) {
		// The message key is built from the config name, and the plugin type label fills the
		// message's placeholder.
		return Messages.getMessage("dts.strategyConfig.name." + config.getName(), getPluginTypeName(type));
	}
	
	
	/**
	 * 策略配置项名称
	 * @param itemType
	 * @param config
	 * @return
	 */
	public static String getObjectStrategyConfigShowName(int itemType, StrategyConfig config) {
		// Same as the plugin form, except the placeholder is the item type label in the current
		// locale.
		return Messages.getMessage("dts.strategyConfig.name." + config.getName(), Globals.getItemTypeName(itemType, false));
	}
	
	
	/**
	 * 策略配置名称
	 * @param strategy
	 * @return
	 */
	public static String getStrategyName(Strategy strategy) {
		// The key is formed from the lower-cased enum name. For example, TRANSFORM_TABLES becomes
		// "dts.transformstrategy.name.transform_tables".
		return Messages.getMessage("dts.transformstrategy.name." + strategy.name().toLowerCase());
	}
	
	/**
	 * 数据库权限类型名称
	 * @param type
	 * @return
	 */
	public static String getDmPrivilegeTypeStr(int type) {
		// Privilege kinds are 0 for system privilege, 1 for object privilege and 2 for role. Any
		// other value gives null.
		if (type == 2) {
			return Messages.getMessage("dts.transform.privilege.role");
		}
		if (type == 1) {
			return Messages.getMessage("dts.transform.privilege.object.privilege");
		}
		if (type == 0) {
			return Messages.getMessage("dts.transform.privilege.system.privilege");
		}
		return null;
	}
	
	/**
	 * 数据库权限类型
	 * @param type
	 * @return
	 */
	public static int getDmPrivilegeType(String type, boolean forceEn) {
		// Reverse of getDmPrivilegeTypeStr. The labels are compared in English when forceEn is
		// set, and unmatched text gives -1.
		if (StringUtil.equals(type, getMessage("dts.transform.privilege.role", forceEn))) {
			return 2;
		}
		if (StringUtil.equals(type, getMessage("dts.transform.privilege.object.privilege", forceEn))) {
			return 1;
		}
		if (StringUtil.equals(type, getMessage("dts.transform.privilege.system.privilege", forceEn))) {
			return 0;
		}
		return -1;
	}
	
	/**
	 * 获取序列化字符串
	 * @param config
	 * @return
	 */
	public static String getStrategyConfigValueString(StrategyConfig<?> config) {
		// A null value is written as an empty string. Note that fillStrategyConfigValue reads an
		// empty string as a value, not as null.
		if (config.getValue() == null) {
			return "";
		}
		switch (config.getType()) {
		case StrategyConfig.TYPE_BOOL:
		case StrategyConfig.TYPE_INT:
		case StrategyConfig.TYPE_LONG:
		case StrategyConfig.TYPE_FLOAT:
		case StrategyConfig.TYPE_STRING:
		case StrategyConfig.TYPE_STRATEGY:
			// This option is written inverted. fillStrategyConfigValue inverts it again when
			// reading, so a round trip keeps the value in memory the same.
			if (StrategyConfigs.equal(GlobalStrategyConfigs.destObjectNameToUpperCase, config)) {
				return String.valueOf(!(boolean) config.getValue());
			}
			return String.valueOf(config.getValue());
		case StrategyConfig.TYPE_STRATEGY_SET: {
			// Strategies are joined with commas in the set's iteration order. An empty set gives
			// an empty string.
			Set<Strategy> strategys = (Set<Strategy>) config.getValue();
			StringBuffer str = new StringBuffer();
			strategys.forEach(strategy -> str.append(String.valueOf(strategy)).append(","));
			if(str.length() > 0) {
				str.deleteCharAt(str.length() - 1);
			}
			return str.toString();
		}
		case StrategyConfig.TYPE_STRATEGY_OPTION: {
			StringBuffer str = new StringBuffer();
			StrategyOption strategyOption = (StrategyOption)config.getValue();
			// Uses the key:"value"; format that parseProp reads. For example, type 1 with an
			// option gives type:"1";option:"{...}"; and the option is written as JSON.
			str.append(getPropString("type", String.valueOf(strategyOption.type)));
			if (strategyOption.option != null) {
				str.append(getPropString("option", JsonUtil.toJson(strategyOption.option)));
			}
			return str.toString();
		}
		default:
			// Types with no case above, including the list and other types, are written as JSON.
			return JsonUtil.toJson(config.getValue());
		}
	}
	
	/**
	 * 填充策略配置值
	 * @param config
	 * @param value
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void fillStrategyConfigValue(StrategyConfig config, String value) {
		// Reverses getStrategyConfigValueString. Each branch parses according to the config's
		// declared type.
		if (value == null) {
			config.setValue(null);
			return;
		}
		switch (config.getType()) {
		case StrategyConfig.TYPE_BOOL:
			if ((StrategyConfigs.equal(GlobalStrategyConfigs.destObjectNameToUpperCase, config))) {
				config.setValue(!Boolean.parseBoolean(value));
			} else {
				config.setValue(Boolean.parseBoolean(value));
			}
			break;
		case StrategyConfig.TYPE_INT:
			// A number that fails to parse is ignored, so the config keeps its previous value.
			try {
				config.setValue(Integer.parseInt(value));
			} catch (Exception e) {
			}
			break;
		case StrategyConfig.TYPE_LONG:
			try {
				config.setValue(Long.parseLong(value));
			} catch (Exception e) {
			}
			break;
		case StrategyConfig.TYPE_FLOAT:
			try {
				config.setValue(Float.parseFloat(value));
			} catch (Exception e) {
			}
			break;

		// For the other type, the JSON target class is picked by config name or by matching a
		// known config. Unmatched configs get an array read with no element class.
		case StrategyConfig.TYPE_OTHER:
			if (config.getName().equals("selectObjType")) {
				config.setValue(JsonUtil.fromJson(value, SelectObjectType.class));
			} else if(config.getName().equals("agents")){
				List<DtsAgentInfo> agents = JsonUtil.arrayFromJson(value, DtsAgentInfo.class);
				// Agents are read as a JSON list and stored as an array. A null list is stored as
				// null.
				config.setValue(agents == null ? null : agents.toArray(new DtsAgentInfo[0]));
			} else if(ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.pkConflictOption)){
				config.setValue(JsonUtil.fromJson(value, PkConflictOption.class));
			} else if(ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.dataConvert)){
				config.setValue(JsonUtil.fromJson(value, DataConvertConfig.class));
			} else if(ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.dataBatch) 
					|| ObjectStrategyConfigs.equal(config, GlobalStrategyConfigs.globalDataBatch)){
				config.setValue(JsonUtil.fromJson(value, DataBatch.class));
			} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.fldrOption) 
					|| ObjectStrategyConfigs.equal(config, GlobalStrategyConfigs.globalFldrOption)) {
				config.setValue(JsonUtil.fromJson(value, FldrOption.class));
			} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.nlsFormatConfig)) {
				config.setValue(JsonUtil.fromJson(value, NlsFormatConfig.class));
			} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.roleUserPrivilegeConfig)) {
				config.setValue(JsonUtil.fromJson(value, PrivilegeConfig.class));
			} else if (ObjectStrategyConfigs.equal(config, GlobalStrategyConfigs.charSetConvertOption)) {
				config.setValue(JsonUtil.fromJson(value, CharsetConvertOption.class));
			} else if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.convertRules)) {
				config.setValue(JsonUtil.fromJson(value, TransformConvertConfig.class));
			}
			else {
				config.setValue(JsonUtil.arrayFromJson(value,  null));
			}
			break;

		case StrategyConfig.TYPE_STRATEGY:
			// Unknown or outdated names go through getStrategy, so a name that cannot be converted
			// stores null.
			config.setValue(Globals.getStrategy(value.toUpperCase()));
			break;

		case StrategyConfig.TYPE_STRATEGY_SET:
			// Splits on commas into a LinkedHashSet, which keeps the written order and drops
			// duplicates. Names that are not recognized add a null element.
			String[] strategyNames = value.split(",");
			Set<Strategy> strategies = new LinkedHashSet<Strategy>();
			for (String strategyName : strategyNames) {
				strategies.add(Globals.getStrategy(strategyName.toUpperCase()));
			}
			config.setValue(strategies);
			break;
			
		case StrategyConfig.TYPE_STRATEGY_OPTION:
			StrategyOption strategyOption = new StrategyOption();
			Map<String, String> map = parseProp(value);
			// The type comes from the "type" property. The option object is only filled for the
			// storage, index storage, compress, distribution and partition configs.
			strategyOption.setType(Integer.valueOf(map.get("type")));
			String optionStr = map.get("option");
			if (optionStr != null) {
				if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.storage) 
						|| ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.indexStorage)) {
					strategyOption.setOption(JsonUtil.fromJson(optionStr, StorageOption.class));
				}
				if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.compress)) {
					strategyOption.setOption(JsonUtil.fromJson(optionStr, CompressOption.class));
				}
				if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.mppDistributeOption)) {
					strategyOption.setOption(JsonUtil.fromJson(optionStr, MppDistribute.class));
				}
				if (ObjectStrategyConfigs.equal(config, ObjectStrategyConfigs.dpcPartitionOption)) {
					strategyOption.setOption(JsonUtil.fromJson(optionStr, DmPartition.class));
				}
			}
			config.setValue(strategyOption);
			break;
		// The list type holds the data type mappings, written as a JSON array.
		case StrategyConfig.TYPE_LIST:
			config.setValue(JsonUtil.arrayFromJson(value, DataTypeMapping.class));
			break;
		default:
			config.setValue(value);
			break;
		}
	}
	
	/**
	 * Writes one property in the form key:"value";. For example, ("type", "3") gives type:"3";.
	 */
	public static String getPropString(String key, String value) {
		StringBuffer str = new StringBuffer();
		str.append(key).append(":").append("\"").append(value).append("\"").append(";");
		return str.toString();
	}
	
	/**
	 * Splitting on the two-character quote-semicolon sequence removes the closing quote and
	 * semicolon. For type:"1";option:"{}"; the pieces are type:"1 and option:"{}. Cutting at the
	 * first colon and skipping the colon and opening quote gives type=1 and option={}.
	 */
	private static Map<String, String> parseProp(String serializeString) {
		Map<String, String> map = new HashMap<>();
		if (CStringUtil.isEmpty(serializeString)) {
			return map;
		}
		String[] props = serializeString.split("\";");
		for (String prop : props) {
			int splitIndex = prop.indexOf(":");
			map.put(prop.substring(0, splitIndex), prop.substring(splitIndex + 2));
		}
		return map;
	}
	
	/**
	 * 根据名字获取相应的策略 有版本兼容
	 * @param name
	 * @return
	 */
	public static Strategy getStrategy(String name) {
		// The name is trimmed and mapped from old forms first. A name that still matches no
		// constant returns null instead of throwing.
		try {
			return Strategy.valueOf(covertOldStrategyToNew(name.trim()));
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 旧策略兼容
	 * @param strategyStr
	 * @return
	 */
	private static String covertOldStrategyToNew(String strategyStr) {
		// Older per-object names are folded into generic strategies. For example,
		// CREATE_OR_REPLACE_VIEW becomes CREATE_OR_REPLACE, DROP_AND_CREATE_TABLE becomes
		// DROP_AND_CREATE, CREATE_TABLE becomes CREATE, and TRANSFORM_USER becomes
		// TRANSFORM_USERS. CREATE_OR_REPLACE itself has no trailing underscore, so it stays as it
		// is.
		if (strategyStr.startsWith("CREATE_OR_REPLACE_")) {
			strategyStr = "CREATE_OR_REPLACE";
		} else if (strategyStr.startsWith("DROP_AND_CREATE_")) {
			strategyStr = "DROP_AND_CREATE";
		} else if (strategyStr.startsWith("CREATE_")) {
			if (!strategyStr.equals(Strategy.CREATE_OR_REPLACE.name())) {
				strategyStr = "CREATE";
			}
		} else if ((strategyStr.equals("TRANSFORM_USER")) || (strategyStr.equals("TRANSFORM_ROLE"))
				|| (strategyStr.equals("TRANSFORM_PROFILE"))) {
			strategyStr += "S";
		}
		return strategyStr;
	}
	
	/**
	 * 模板名称
	 * @param template
	 * @return
	 */
	public static String getTemplateName(Template template) {
		// Type 1 templates get their name from localized messages keyed by the stored name. All
		// others show the stored name unchanged.
		if (template.getType() == 1) {
			return Messages.getMessage("dts.template.name." + template.getName());
		}
		return template.getName();
	}
	
	/**
	 * 所有策略的名称map
	 * @param itemType
	 * @param strategies
	 * @return
	 */
	public static Map<String, String> getStrategyShowNameMap(int itemType, StrategyConfig[] strategies) {
		// Keys are strategy enum names for the two strategy-set configs and config names for all
		// others. A later entry with the same key overwrites an earlier one. The
		// dataCompareDataConfig entry is deliberately given no name.
		Map<String, String> map = new HashMap<>();
		if (strategies == null) {
			return map;
		}
		
		for(StrategyConfig strategy : strategies) {
			if (StrategyConfigs.equal(ObjectStrategyConfigs.objCompareStrategys, strategy)) {
				Set<Strategy> stras = (Set<Strategy>) strategy.getValue();
				if (stras != null) {
					for (Strategy stra : stras) {
						map.put(stra.name(), Messages.getMessage("dts.transformstrategy.name." + stra.name().toLowerCase()));
					}
				}
			} else if (StrategyConfigs.equal(ObjectStrategyConfigs.dataCompareDataConfig, strategy)) {
			} else if (StrategyConfigs.equal(ObjectStrategyConfigs.schObjectStrategys, strategy)) {
				Set<Strategy> stras = (Set<Strategy>) strategy.getValue();
				if (stras != null) {
					for (Strategy stra : stras) {
						map.put(stra.name(), Messages.getMessage("dts.transformstrategy.name." + stra.name().toLowerCase()));
					}
				}
			} else if(StrategyConfigs.equal(strategy, ObjectStrategyConfigs.destIfExist)) {
				// Appends the chosen action after a comma: none for a null value, or
				// drop-and-create, or skip. Any other value shows the bare config name.
				String str = Messages.getMessage("dts.strategyConfig.name." + strategy.getName(), 
						Globals.getItemTypeName(itemType, false));
				if (strategy.getValue() == null) {
					str += "," + Messages.getMessage("dts.strategyConfig.destIfExist.none");
				}
				if (strategy.getValue() == Strategy.DROP_AND_CREATE) {
					str += "," + Messages.getMessage("dts.strategyConfig.destIfExist.drop_and_create");
				}
				if (strategy.getValue() == Strategy.SKIP) {
					str += "," + Messages.getMessage("dts.strategyConfig.destIfExist.skip");
				}
				map.put(strategy.getName(), str);
			} else if(StrategyConfigs.equal(strategy, ObjectStrategyConfigs.copyDataOption)) {
				// Appends insert or delete-and-insert after a colon. Any other value shows the
				// bare config name.
				String str = Messages.getMessage("dts.strategyConfig.name." + strategy.getName(), 
						Globals.getItemTypeName(itemType, false));
				if (strategy.getValue() == Strategy.INSERT_ROW) {
					str += ":" + Messages.getMessage("dts.strategyConfig.copyDataOption.insert");
				}
				if (strategy.getValue() == Strategy.DELETE_AND_INSERT_ROW) {
					str += ":" + Messages.getMessage("dts.strategyConfig.copyDataOption.delete_and_insert");
				}
				map.put(strategy.getName(), str);
			} else {
				map.put(strategy.getName(), Messages.getMessage("dts.strategyConfig.name." + strategy.getName(), 
						Globals.getItemTypeName(itemType, false)));
			}
		}
		return map;
	}
	
	/**
	 * 创建迁移文件
	 * @param dataSourceType
	 * @return
	 */
	public static TransformFile createTransformFile(int dataSourceType) {
		// Unlisted data source types get the base TransformFile.
		switch (dataSourceType) {
		case DataSourceType.EXCEL:
			return new ExcelTransformFile();
		case DataSourceType.XML:
			return new XMLTransformFile();
		case DataSourceType.TXT:
			return new TxtTransformFile();
		case DataSourceType.WORD:
			return new WordTransformFile();
		case DataSourceType.SQL:
			return new SqlTransformFile();
		case DataSourceType.CSV:
			return new CsvTransformFile();
		case DataSourceType.PARQUET:
			return new ParquetTransformFile();
		default:
			return new TransformFile();
		}
	}
	
	/**
	 * Builds the title-to-value map for display. LinkedHashMap keeps the order of the key array,
	 * and keys with no value are left out.
	 */
	public static Map<String, String> getShowDatabaseInfo(EstimateDbConfigParam dbConfigParam) {
		Map<String, String> baseInfoMap = new LinkedHashMap<String, String>();

		String[] keys = new String[] { "dte.dbconfig.version", "dte.dbconfig.connect", "dte.dbconfig.charset",
				"dte.dbconfig.pagesize", "dte.dbcofig.casesensitive", "dte.dbconfig.ostype",
				"dte.dbconfig.database.size", "dte.dbconfig.schema.size", "dte.dbconfig.instance.num",
				"dte.dbconfig.instance.type", "dte.dbconfig.timezone", "dte.dbconfig.connection",
				"dte.dbconfig.memory", "dte.dbconfig.physical.memory", "dte.dbconfig.logic.cpu" };

		for (String key : keys) {
			putEstimateDbParamValue(key, dbConfigParam, baseInfoMap);
		}
		return baseInfoMap;
	}

	private static void putEstimateDbParamValue(String key, EstimateDbConfigParam dbConfigParam,
			Map<String, String> baseInfoMap) {
		// Each key is both the message key for the title and the lookup key into the configuration
		// parameters.
		String sourceValue = dbConfigParam.getValue(key); // 源值
		// An empty value drops the row. The schema size row is exempt because its data comes from
		// the schema size map, not from getValue.
		if (StringUtil.isEmpty(sourceValue) && !StringUtil.equals(key, "dte.dbconfig.schema.size")) {
			return;
		}
		switch (key) {
		
		case "dte.dbconfig.schema.size": {
			if(dbConfigParam.getSchemaSizeMap() == null || dbConfigParam.getSchemaSizeMap().size() <= 0) {
				return;
			}
			StringBuilder schemaSize = new StringBuilder();
			int count = 0;
			for(Map.Entry<String, Long> entry : dbConfigParam.getSchemaSizeMap().entrySet()) {
				// A line break is inserted before the 4th entry and after that before every 4th
				// entry counted since the last reset. The first line holds 3 schemas and each
				// later line holds 4.
				if(++count >= 4) {
					count = 0;
					schemaSize.append(StringUtil.LINE_SEPARATOR);
				}
				schemaSize.append(entry.getKey()).append("(").append(StringUtil.getSizeWithUnit(entry.getValue(), true)).append(") ");
			}
			baseInfoMap.put(Messages.getMessage(key), schemaSize.toString());
			return;
		}
		case "dte.dbconfig.database.size":{
			// Shown from the numeric database size in readable units, not from the string value.
			baseInfoMap.put(Messages.getMessage(key), StringUtil.getSizeWithUnit(dbConfigParam.getDatabaseSize(), true));
			return;
		}
		case "dte.dbconfig.connection":{
			// Integer.MAX_VALUE marks an unlimited connection count and is shown with the
			// "unlimited" label.
			if(dbConfigParam.getIdleConnection() == Integer.MAX_VALUE) {
				baseInfoMap.put(Messages.getMessage(key), Messages.getMessage("dte.dbconfig.idle.connection.unlimit"));
				return;
			}
			baseInfoMap.put(Messages.getMessage(key), sourceValue);
			return;
		}
		case "dte.dbconfig.physical.memory": {
			// Physical memory is shown from getPhyRam through the one-argument size formatter.
			baseInfoMap.put(Messages.getMessage(key), StringUtil.getSizeWithUnit(dbConfigParam.getPhyRam()));
			return;
		}
		}
		// Keys without special formatting show the raw string value.
		baseInfoMap.put(Messages.getMessage(key), sourceValue);
	}

	/**
	 * Without a destination, the source value is shown as-is at level 0. With a destination that
	 * lacks the setting, the advice message is shown at level 3.
	 */
	private static EstimateDbConfigDesc buildAdviseMessage(boolean destNotExist, String title, String sourceValue) {
		return new EstimateDbConfigDesc(destNotExist ? 0 : 3,
				title,
				destNotExist ? sourceValue
						: Messages.getMessage("dte.dbconfig.database.advise", sourceValue));
	}

	/**
	 * Adds at most one description per key and none when the source lacks the setting. The code
	 * uses level 1 for matching values, 2 for differing values, 3 for advice and warnings, and 0
	 * when there is no destination.
	 */
	private static void addEstimateDbConfigDesc(EstimateDbConfigParam sourceDbConfigParam,
			EstimateDbConfigParam destDbConfigParam, String key, List<EstimateDbConfigDesc> descs,
			int sourceDbType) {
		String title = Messages.getMessage(key);
		String destValue = null;
		String sourceValue = null;

		boolean destNotExist = destDbConfigParam == null;

		boolean same = false;

		switch (key) {
		case "dte.dbconfig.charset": {
			sourceValue = sourceDbConfigParam.getValue(key); // 源值
			destValue = destNotExist ? null : destDbConfigParam.getValue(key);

			// A source charset is needed. A missing destination charset leads to advice rather
			// than a comparison.
			if (StringUtil.isEmpty(sourceValue)) {
				return;
			}
			if (StringUtil.isEmpty(destValue)) {
				descs.add(buildAdviseMessage(destNotExist, title, sourceValue));
			} else {
				same = false;
				// Names that differ only in spelling count as equal when Java resolves both to the
				// same charset. For example, "utf8" and "UTF-8" both show as UTF-8. Unsupported
				// names throw, which leaves same false.
				try {
					same = StringUtil.equalsIgnoreCase(sourceValue, destValue);
					if (!same && StringUtil.equals(key, "dte.dbconfig.charset")) {
						Charset sourceCharset = Charset.forName(sourceValue);
						Charset destCharset = Charset.forName(destValue);
						same = StringUtil.equalsIgnoreCase(sourceCharset.displayName(), destCharset.displayName());
					}
				} catch (Exception e) {
				}
				if (same) {
					descs.add(new EstimateDbConfigDesc(1, title,
							Messages.getMessage("dte.dbconfig.database.advise.same", sourceValue)));
				} else {
					descs.add(new EstimateDbConfigDesc(2, title,
							Messages.getMessage("dte.dbconfig.database.advise.diff", destValue, sourceValue)));
				}
			}
			return;
		}
		case "dte.dbconfig.pagesize": {
			// -1 stands for "no destination page size". It falls into the advice path like any
			// value of 0 or less.
			int sourcePageSize = sourceDbConfigParam.getPageSize();
			int destPageSize = destDbConfigParam == null ? -1 : destDbConfigParam.getPageSize();

			if (sourcePageSize <= 0) {
				return;
			}
			// The advice is twice the source size, capped at 32k, plus four times the source size
			// when that is still at most 32. For example, 4 gives "8k or 16k", 8 gives "16k or
			// 32k", and 16 gives "32k".
			String advisePage = (sourcePageSize * 2 > 32 ? 32 : (sourcePageSize * 2)) + "k"
					+ (sourcePageSize * 4 > 32 ? "" : Messages.getMessage("dte.dbconfig.pagesize.or") + (sourcePageSize * 4) + "k");
			if(destPageSize <= 0) {
				descs.add(buildAdviseMessage(destNotExist, title, advisePage));
				return;
			}
			// A destination at twice, four times or exactly 32 counts as matching, even when four
			// times the source is above 32.
			if (destPageSize == sourcePageSize * 2 || destPageSize == sourcePageSize * 4
					|| destPageSize == 32) {
				descs.add(new EstimateDbConfigDesc(1, title,
						Messages.getMessage("dte.dbconfig.database.advise.diff.right", destPageSize,
								advisePage)));
			} else {
				descs.add(new EstimateDbConfigDesc(2, title,
						Messages.getMessage("dte.dbconfig.database.advise.diff", destPageSize, advisePage)));
			}
			return;
		}
		case "dte.dbcofig.casesensitive": {

			// Same flow as charset, but only a case-insensitive string match counts as the same.
			sourceValue = sourceDbConfigParam.getValue(key); // 源值
			destValue = destNotExist ? null : destDbConfigParam.getValue(key);

			if (StringUtil.isEmpty(sourceValue)) {
				return;
			}

			if (StringUtil.isEmpty(destValue)) {
				descs.add(buildAdviseMessage(destNotExist, title, sourceValue));
			} else {
				same = false;
				try {
					same = StringUtil.equalsIgnoreCase(sourceValue, destValue);
				} catch (Exception e) {
				}
				if (same) {
					descs.add(new EstimateDbConfigDesc(1, title,
							Messages.getMessage("dte.dbconfig.database.advise.same", sourceValue)));
				} else {
					descs.add(new EstimateDbConfigDesc(2, title,
							Messages.getMessage("dte.dbconfig.database.advise.diff", destValue, sourceValue)));
				}
			}
			return;
		}
		case "dte.dbconfig.instance.num": {
			// Instance counts of 0 or less count as unknown. Equal counts are level 1, and any
			// other destination count is level 2.
			int sourceInstance = sourceDbConfigParam.getInstanceNum();
			int destInstance = destDbConfigParam == null ? -1 : destDbConfigParam.getInstanceNum();

			if (sourceInstance <= 0) {
				return;
			}
			if (destInstance <= 0) {
				descs.add(buildAdviseMessage(destNotExist, title, sourceInstance + ""));
				return;
			}

			if (sourceInstance == destInstance) {
				descs.add(new EstimateDbConfigDesc(1, title,
						Messages.getMessage("dte.dbconfig.database.advise.same", sourceInstance)));
				return;
			}
			descs.add(new EstimateDbConfigDesc(2, title, Messages.getMessage(
					"dte.dbconfig.database.advise.warn", destInstance, sourceInstance)));
			return;
		}
		case "dte.dbconfig.ostype": {
			// When both sides report an operating system, a level 3 warning is added even if the
			// two are the same.
			String sourceOs = sourceDbConfigParam.getOsType();
			String destOs = destNotExist ? null : destDbConfigParam.getOsType();

			if (StringUtil.isEmpty(sourceOs)) {
				return;
			}

			if (StringUtil.isEmpty(destOs)) {
				descs.add(buildAdviseMessage(destNotExist, title, sourceOs));
				return;
			}

			descs.add(new EstimateDbConfigDesc(3, title, Messages.getMessage(
					"dte.dbconfig.database.advise.warn", destOs, sourceOs)));
			return;
		}
		case "dte.dbconfig.database.size": {
			// Recommends 1.2 times the source size. For example, a 100 GB source gives a 120 GB
			// recommendation. The level is 3 with a destination and 0 without one.
			if(sourceDbConfigParam.getDatabaseSize() <= 0) {
				return;
			}
			StringBuilder databaseSizeDesc = new StringBuilder();
			databaseSizeDesc.append(Messages.getMessage("dts.dbconfig.database.size.advise", 
							StringUtil.getSizeWithUnit(sourceDbConfigParam.getDatabaseSize(), true),
							StringUtil.getSizeWithUnit((long)(sourceDbConfigParam.getDatabaseSize() * 1.2), true)));
			descs.add(new EstimateDbConfigDesc(destNotExist ? 0 : 3, title, databaseSizeDesc.toString()));
			return;
		}
		case "dte.dbconfig.schema.size": {
			// One advice line per schema, each with the same 1.2 factor applied to that schema's
			// size.
			if(sourceDbConfigParam.getSchemaSizeMap() == null || sourceDbConfigParam.getSchemaSizeMap().size() == 0) {
				return;
			}
			StringBuilder schemaSizeDesc = new StringBuilder();
			for(Map.Entry<String, Long> entry : sourceDbConfigParam.getSchemaSizeMap().entrySet()) {
				schemaSizeDesc.append(Messages.getMessage("dts.dbconfig.schema.size.advise", 
						entry.getKey(),
						StringUtil.getSizeWithUnit(entry.getValue(), true),
						StringUtil.getSizeWithUnit((long)(entry.getValue() * 1.2), true)));
				schemaSizeDesc.append(StringUtil.LINE_SEPARATOR);
			}
			// Removes the line separator after the last schema. The map is known to be non-empty
			// at this point.
			schemaSizeDesc.delete(schemaSizeDesc.length() - StringUtil.LINE_SEPARATOR.length(), schemaSizeDesc.length());
			descs.add(new EstimateDbConfigDesc(destNotExist ? 0 : 3, title, schemaSizeDesc.toString()));
			return;
		}
		case "dte.dbconfig.logic.cpu": {
			// A destination with at least as many logical CPUs as the source is level 1. Fewer
			// gives a level 3 warning.
			int sourceLogicCpu = sourceDbConfigParam.getLogicCpu();
			int destLogicCpu = destNotExist ? -1 : destDbConfigParam.getLogicCpu();

			if (sourceLogicCpu <= 0) {
				return;
			}
			if (destLogicCpu <= 0) {
				descs.add(buildAdviseMessage(destNotExist, title, sourceLogicCpu + ""));
				return;
			}
			if (sourceLogicCpu <= destLogicCpu) {
				descs.add(new EstimateDbConfigDesc(1, title,
						Messages.getMessage("dte.dbconfig.database.advise.diff.right", destLogicCpu, sourceLogicCpu)));
			} else {
				descs.add(new EstimateDbConfigDesc(3, title, Messages.getMessage(
						"dte.dbconfig.database.advise.warn", destLogicCpu, sourceLogicCpu)));
			}
			return;
		}
		case "dte.dbconfig.timezone": {
			// Missing source zone means no entry. A missing destination zone leads to advice.
			String sourceTimeZone = sourceDbConfigParam.getTimeZone();
			String destTimeZone = destDbConfigParam == null ? null : destDbConfigParam.getTimeZone();

			if (StringUtil.isEmpty(sourceTimeZone)) {
				return;
			}
			if (StringUtil.isEmpty(destTimeZone)) {
				descs.add(buildAdviseMessage(destNotExist, title, sourceTimeZone));
				return;
			}
			try {
				ZoneId sourceZone = ZoneId.of(sourceTimeZone);
				ZoneId destZone = ZoneId.of(destTimeZone);
				// Compares the offsets at the current instant, so different IDs with the same
				// offset, such as a region ID and a matching "+08:00", count as the same. Zones
				// with daylight saving may compare differently at other times of year.
				ZoneOffset sourceOffset = sourceZone.getRules().getOffset(Instant.now());
				ZoneOffset destOffset = destZone.getRules().getOffset(Instant.now());

				if (sourceOffset.compareTo(destOffset) == 0) {
					descs.add(new EstimateDbConfigDesc(1, title,
							Messages.getMessage("dte.dbconfig.database.advise.same", sourceTimeZone)));
					return;
				}
				descs.add(new EstimateDbConfigDesc(2, title, Messages.getMessage(
						"dte.dbconfig.database.advise.diff", destTimeZone, sourceTimeZone)));
			} catch (Exception e) {
				// A zone ID that ZoneId.of cannot parse gives a level 2 warning with both raw
				// values.
				descs.add(new EstimateDbConfigDesc(2, title, Messages.getMessage(
						"dte.dbconfig.database.advise.warn", destTimeZone, sourceTimeZone)));
			}
			return;
		}
		case "dte.dbconfig.blank_pad_mode": {
			// The advised mode is "1" for a DataSourceType.ORACLE source and "0" for any other.
			// This advice is given when the destination is absent or reports no mode.
			String blankPadMode = destNotExist ? "" : destDbConfigParam.getBlankPadMode();
			if (StringUtil.isEmpty(blankPadMode)) {
				String adviseMode = sourceDbType == DataSourceType.ORACLE ? "1" : "0";
				descs.add(buildAdviseMessage(destNotExist, title, adviseMode));
				return;
			}
			String blankPadModeMatch = "";
			int blankPadModeResult = -1;
			// A source of type ORACLE needs a mode other than "0", and any other source needs "0".
			// For example, ORACLE with "1" gives true XOR false, a match. ORACLE with "0" gives
			// true XOR true, a mismatch.
			if (sourceDbType == DataSourceType.ORACLE ^ StringUtil.equals(blankPadMode, "0")) {
				blankPadModeMatch = Messages.getMessage("dte.dbconfig.dm.ini.param.same");
				blankPadModeResult = 1;
			} else {
				blankPadModeMatch = Messages.getMessage("dte.dbconfig.dm.ini.param.diff");
				blankPadModeResult = 2;
			}

			String blankMessage = Messages.getMessage("dte.dbconfig.dm.ini.param", 
					blankPadMode, DataSourceType.getTypeName(sourceDbType), sourceDbType == DataSourceType.ORACLE ? "1" : "0", blankPadModeMatch);
			descs.add(new EstimateDbConfigDesc(blankPadModeResult, title, blankMessage));
			return;
		}
		
		case "dte.dbconfig.compatible_mode": {
			// The destination mode must equal adviseCompatibleMode's value for the source type as
			// an exact string.
			String compatibleMode = destNotExist ? "" : destDbConfigParam.getCompatibleMode();
			String adviseMode = adviseCompatibleMode(sourceDbType);
			if (StringUtil.isEmpty(compatibleMode)) {
				descs.add(buildAdviseMessage(destNotExist, title, adviseMode));
				return;
			}
			String compatibleMatch = "";
			int compatibleResult = -1;
			if (StringUtil.equals(compatibleMode, adviseMode)) {
				compatibleMatch = Messages.getMessage("dte.dbconfig.dm.ini.param.same");
				compatibleResult = 1;
			} else {
				compatibleMatch = Messages.getMessage("dte.dbconfig.dm.ini.param.diff");
				compatibleResult = 2;
			}
			String compatibleMessage = Messages.getMessage("dte.dbconfig.dm.ini.param", compatibleMode, DataSourceType.getTypeName(sourceDbType), adviseMode, compatibleMatch);
			descs.add(new EstimateDbConfigDesc(compatibleResult, title, compatibleMessage));
			return;
		}
		case "dte.dbconfig.connection": {
			// Values below 0 count as unknown. The row is left out only when both sides are
			// unknown.
			int sourceIdleConnection = sourceDbConfigParam.getIdleConnection();
			int destIdleConnection = destNotExist ? -1 : destDbConfigParam.getIdleConnection();
			if (sourceIdleConnection < 0 && destIdleConnection < 0) {
				return;
			}
			boolean idleEnough = true;
			StringBuilder idleDesc = new StringBuilder();
			if(sourceIdleConnection >= 0) {
				idleDesc.append(Messages.getMessage("dte.dbconfig.idle.connection.source.advise", 
						sourceIdleConnection == Integer.MAX_VALUE ? Messages.getMessage("dte.dbconfig.idle.connection.unlimit") : sourceIdleConnection));
				// Fewer than 300 idle connections on either known side marks the row as not
				// enough. Integer.MAX_VALUE always passes and is shown as unlimited.
				if (sourceIdleConnection < 300) {
					idleEnough = false;
					idleDesc.append(Messages.getMessage("dte.dbconfig.idle.connection.less"));
				} else {
					idleDesc.append(Messages.getMessage("dte.dbconfig.idle.connection.enough"));
				}
				if (destIdleConnection >= 0) {
					idleDesc.append(StringUtil.LINE_SEPARATOR);
				}
			}
			if (destIdleConnection >= 0) {
				idleDesc.append(Messages.getMessage("dte.dbconfig.idle.connection.dest.advise", 
						destIdleConnection == Integer.MAX_VALUE ? Messages.getMessage("dte.dbconfig.idle.connection.unlimit") : destIdleConnection));
				if (destIdleConnection < 300) {
					idleEnough = false;
					idleDesc.append(Messages.getMessage("dte.dbconfig.idle.connection.less"));
				} else {
					idleDesc.append(Messages.getMessage("dte.dbconfig.idle.connection.enough"));
				}
			}
			// Level 0 when there is no destination. Otherwise level 1 when every known side has at
			// least 300, and level 2 when any side is short.
			descs.add(new EstimateDbConfigDesc(destNotExist ? 0 : (idleEnough ? 1 : 2), title, idleDesc.toString()));
			return;
		}
		
		}
	}

	/**
	 * Maps the source database type to the recommended compatible mode string. Unlisted types get
	 * "0".
	 */
	private static String adviseCompatibleMode(int sourceDbType) {
		switch (sourceDbType) {
		case DataSourceType.ORACLE:
			return "2";
		case DataSourceType.SQLSERVER:
			return "3";
		case DataSourceType.MYSQL:
			return "4";
		case DataSourceType.DM6:
			return "5";
		case DataSourceType.POSTGRESQL:
			return "7";
		default:
			return "0";
		}
	}

	/**
	 * A null source gives an empty list. Otherwise the first entry always names the destination
	 * database or its version, and one entry per configuration key follows when there is data for
	 * it.
	 */
	public static List<EstimateDbConfigDesc> getDatabaseInfoAdvise(EstimateDbConfigParam sourceDbConfigParam,
			EstimateDbConfigParam destDbcConfigParam, final int sourceDbType) {
		List<EstimateDbConfigDesc> descs = new ArrayList<>();
		if (sourceDbConfigParam == null) {
			return descs;
		}

		// With no destination parameters, the row uses the generic destination title and a fixed
		// default version label instead of a reported version.
		descs.add(new EstimateDbConfigDesc(0,
				destDbcConfigParam == null ? Messages.getMessage("dte.dbconfig.dest.database")
						: Messages.getMessage("dte.dbconfig.dest.database.version"),
				destDbcConfigParam == null ? "DM8" : destDbcConfigParam.getVersion()));

		// The order of this array sets the order of the rows in the returned list.
		final String[] configs = new String[] { "dte.dbconfig.charset", "dte.dbconfig.pagesize",
				"dte.dbcofig.casesensitive", "dte.dbconfig.ostype", "dte.dbconfig.database.size", "dte.dbconfig.schema.size",
				"dte.dbconfig.instance.num", "dte.dbconfig.timezone", "dte.dbconfig.blank_pad_mode",
				"dte.dbconfig.compatible_mode", "dte.dbconfig.connection", "dte.dbconfig.logic.cpu"};

		for (String config : configs) {
			addEstimateDbConfigDesc(sourceDbConfigParam, destDbcConfigParam, config, descs, sourceDbType);
		}
		return descs;

	}
	
	/**
	 * 根据评估所勾选的策略获取相对应的对象类型数组
	 * @param strategies
	 * @return
	 */
	public static List<Integer> getItemsByStrategies(Strategy[] strategies) {
		// Each strategy maps to one or more item types through ItemType.getItemType. A mapping
		// whose first element is NONE is skipped. Duplicates across strategies are kept.
		List<Integer> itemList = new ArrayList<>();
		for (Strategy strategy : strategies) {
			int[] items = ItemType.getItemType(strategy);
			if (items[0] == ItemType.NONE) {
				continue;
			}
			for (int item : items) {
				itemList.add(item);
			}
		}
		return itemList;
	}
}
