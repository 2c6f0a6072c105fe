/*
 * Holds tuning switches and formats that are read from program properties through Constant when
 * the object is built, with most fields falling back to the default given beside their key. The
 * three date and time format getters pass their stored value through getProp, which can substitute
 * a built-in default. getFunctionTypeMap merges a property list of function-to-type pairs into one
 * static table and returns that table.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.BaseModel;

import java.util.HashMap;

public class PrivateConfig extends BaseModel {

	private static final long serialVersionUID = -1384479557335169846L;

	private static final String PROP_STORAGE_CLEAR_ITEM = "storage_clear_item";
	/**
	 * Field initializers run in declaration order and are read once at construction, so a property
	 * changed later is not seen by an instance that already exists.
	 */
	public boolean clearItem = Constant.getPropertyBoolValue(PROP_STORAGE_CLEAR_ITEM, true);

	private static final String PROP_ORACLE_UNWRAP = "oracle_unwrap";
	public boolean oracleUnwrap = Constant.getPropertyBoolValue(PROP_ORACLE_UNWRAP, true);

	private static final String PROP_STORAGE_CLEAR_DIFF_ITEM = "storage_clear_diff_item";
	public boolean clearDiffItem = Constant.getPropertyBoolValue(PROP_STORAGE_CLEAR_DIFF_ITEM, false);

	private static final String PROP_STORAGE_ERR_SQL = "storage_err_sql";
	public boolean storeErrSql = Constant.getPropertyBoolValue(PROP_STORAGE_ERR_SQL, true);

	private static final String PROP_READ_EXCEL_BY_OPENXML = "read_excel_by_openxml";
	public boolean readExcelByOpenXml = Constant.getPropertyBoolValue(PROP_READ_EXCEL_BY_OPENXML, true);

	public static final String PROP_DM_NLS_DATE_FORMAT = "dm_nls_date_format";
	public static final String DM_NLS_DATE_DEFAULT = "SYYYY-MM-DD";
	/**
	 * Unlike the boolean and int fields, the three format strings get no default when they are
	 * read; they stay null if the property is absent, and the default is applied only in the
	 * getter.
	 */
	private String dmDateFormat = Constant.getPropertyValue(PROP_DM_NLS_DATE_FORMAT);

	/**
	 * With needDefault true, a missing value becomes DM_NLS_DATE_DEFAULT; with false, the caller
	 * gets the raw value, which may be null.
	 */
	public String getDmDateFormat(boolean needDefault) {
		return getProp(dmDateFormat, DM_NLS_DATE_DEFAULT, needDefault);
	}

	public static final String PROP_DM_NLS_TIMESTAMP_FORMAT = "dm_nls_timestamp_format";
	public static final String DM_NLS_TIMESTAMP_DEFAULT = "SYYYY-MM-DD HH24:MI:SS.FF9";
	private String dmTimestampFormat = Constant.getPropertyValue(PROP_DM_NLS_TIMESTAMP_FORMAT);

	public String getDmTimestampFormat(boolean needDefault) {
		return getProp(dmTimestampFormat, DM_NLS_TIMESTAMP_DEFAULT, needDefault);
	}

	public static final String PROP_DM_NLS_TIMESTAMP_TZ_FORMAT = "dm_nls_timestamp_tz_format";
	public static final String DM_NLS_TIMESTAMP_TZ_DEFAULT = "YYYY-MM-DD HH24:MI:SS.FF9 TZH:TZM";
	public String dmTimestampTzFormat = Constant.getPropertyValue(PROP_DM_NLS_TIMESTAMP_TZ_FORMAT);

	public String getDmTimestampTzFormat(boolean needDefault) {
		return getProp(dmTimestampTzFormat, DM_NLS_TIMESTAMP_TZ_DEFAULT, needDefault);
	}

	private static final String PROP_MAX_IMP_EXP_THREAD = "max_imp_exp_thread";
	public int maxImpExpThread = Constant.getPropertyIntValue(PROP_MAX_IMP_EXP_THREAD, 128);

	private static final String PROP_MAX_SESSION = "max_session";
	/**
	 * This must stay after maxImpExpThread, because its default is computed from that field's
	 * value, which has already been read; with the default of 128 threads this gives 12800.
	 */
	public int maxSession = Constant.getPropertyIntValue(PROP_MAX_SESSION, maxImpExpThread * 100);

	private static final String PROP_LOB_FULL_READ = "lob_full_read";
	public boolean fullReadLob = Constant.getPropertyBoolValue(PROP_LOB_FULL_READ, true);

	private static final String PROP_WRITE_EXCEL_USE_XML = "writeExcelByXml";
	public boolean writeExcelUseXml = Constant.getPropertyBoolValue(PROP_WRITE_EXCEL_USE_XML, false);

	private static final String PROP_READ_EXCEL_USE_XML = "readExcelByXml";
	/**
	 * This is stored as an int with -1 as its default, while the write-side counterpart above is a
	 * boolean.
	 */
	public int readExcelUseXml = Constant.getPropertyIntValue(PROP_READ_EXCEL_USE_XML, -1);
	/**
	 * No field holds this key; getFunctionTypeMap reads the property again on every call.
	 */
	private static final String PROP_PARTITION_FUNCTION_DATATYPE = "partition_to_dm.function.datatype";

	private static final String PROP_ANALY_DEPEND = "analy_depend";
	public boolean analyDepend = Constant.getPropertyBoolValue(PROP_ANALY_DEPEND, true);

	private static final String CONVERT_KEEP_CHINESE = "convert_keep_chinese";
	public boolean convertKeepChinese = Constant.getPropertyBoolValue(CONVERT_KEEP_CHINESE, false);

	private static final String PROP_FORCE_NOT_SORT_WHEN_PAGE = "force_not_sort_when_page";
	public boolean forceNotSortWhenPage = Constant.getPropertyBoolValue(PROP_FORCE_NOT_SORT_WHEN_PAGE, false);

	private static final String PROP_MYSQL_ZERODATE_TO_DM = "mysql_zero_date_to";
	public String mysqlZeroDateToDm = Constant.getPropertyValue(PROP_MYSQL_ZERODATE_TO_DM, "0001-01-01");

	private static final String PROP_LOCATE_ERR_ROW = "locate_err_row";
	public boolean locateErrRow = Constant.getPropertyBoolValue(PROP_LOCATE_ERR_ROW, true);

	private static final String PROP_GEO2 = "geo2";
	public boolean geo2 = Constant.getPropertyBoolValue(PROP_GEO2, true);

	private static final String PROP_REPLACE_DBO = "replaceDbo";
	public boolean repaceDbo = Constant.getPropertyBoolValue(PROP_REPLACE_DBO, false);

	private static final String PROP_REPLACE_TEMP_AS_EXECUTE = "replaceTempAsExecute";
	public boolean replaceTempAsExecute = Constant.getPropertyBoolValue(PROP_REPLACE_TEMP_AS_EXECUTE, false);

	private static final String PROP_REPLACE_SELECT_INTO_TMP = "replaceSelectIntoTmp";
	public boolean replaceSelectIntoTmp = Constant.getPropertyBoolValue(PROP_REPLACE_SELECT_INTO_TMP, false);

	private static final String PROP_SUPPORT_FULL_ENCRYPT = "supportFullEncrypt";
	public boolean supportFullEncrypt = Constant.getPropertyBoolValue(PROP_SUPPORT_FULL_ENCRYPT, true);

	private static final String PROP_MYSQL_IN_CHAR = "mysqlInChar";
	public boolean mysqlInChar = Constant.getPropertyBoolValue(PROP_MYSQL_IN_CHAR, true);

	private static final String PROP_TO_JSON = "toJson";
	public boolean toJson = Constant.getPropertyBoolValue(PROP_TO_JSON, true);

	private static final String PROP_LOG_DDL = "log_ddl";
	public boolean logDdl = Constant.getPropertyBoolValue(PROP_LOG_DDL, false);

	private static final String PROP_COMPRESS_DIFF_DATA = "compress_diff_data";
	public boolean compressDiffData = Constant.getPropertyBoolValue(PROP_COMPRESS_DIFF_DATA, true);

	private static final String PROP_COMPRESS_COMPARE_DATA_DETAIL = "compress_compare_data_detail";
	public boolean compressCompareDataDetail = Constant.getPropertyBoolValue(PROP_COMPRESS_COMPARE_DATA_DETAIL, true);

	private static final String PROP_COMPRESS_COMPARE_DATA_MD5 = "compress_compare_data_md5";
	public boolean compressCompareDataMd5 = Constant.getPropertyBoolValue(PROP_COMPRESS_COMPARE_DATA_MD5, true);

	private static final String PROP_COMPARE_DIFF_KEY_M = "compare_diff_key_m";
	public int compareDiffKeyM = Constant.getPropertyIntValue(PROP_COMPARE_DIFF_KEY_M, 32);

	private static final String PROP_COMPARE_DIFF_VALUE_M = "compare_diff_value_m";
	public int compareDiffValueM = Constant.getPropertyIntValue(PROP_COMPARE_DIFF_VALUE_M, 128);

	private static final String PROP_COMPARE_DIFF_CACHE_IN_DEST = "compare_diff_cache_in_dest";
	public boolean compareDiffCacheInDest = Constant.getPropertyBoolValue(PROP_COMPARE_DIFF_CACHE_IN_DEST, false);

	/**
	 * Built-in result types for functions, filled by the instance initializer of an anonymous
	 * HashMap subclass. Being static, it is shared by every PrivateConfig and grows as
	 * getFunctionTypeMap merges property entries into it.
	 */
	private static final HashMap<String, String> FUNCTION_MAP = new HashMap<String, String>() {
		{
			put("TO_DAYS", "INT");
			put("UNIX_TIMESTAMP", "INT");
			put("FROM_UNIXTIME", "DATETIME");
			put("MONTH", "INT");
			put("MONTHNAME", "VARCHAR");
			put("DAYNAME", "VARCHAR");
			put("DAYOFWEEK", "INT");
			put("WEEK", "INT");
			put("DAYOFYEAR", "INT");
			put("DAYOFMONTH", "INT");
			put("YEAR", "INT");
			put("DAY", "INT");
			put("TIME_TO_SEC", "INT");
			put("SEC_TO_TIME", "DATETIME");
			put("WEEKDAY", "INT");
			put("ABS", "INT");
			put("SQRT", "INT");
			put("MOD", "INT");
			put("CEIL", "INT");
			put("CEILING", "INT");
			put("FLOOR", "INT");
			put("POWER", "INT");
			put("POW", "INT");
			put("LOWER", "VARCHAR");
		}
	};

	// 例如FLOOR(number)-int;CURRENT_TIMESTAMP-DATETIME;myAdd-int
	public HashMap<String, String> getFunctionTypeMap() {
		// The property is a semicolon-separated list of name and type pairs joined by a dash. For
		// "myAdd-int" the loop stores key MYADD with type INT, and for "FLOOR-double" it overrides
		// the built-in INT with DOUBLE.
		String extraFunctionString = Constant.getPropertyValue(PROP_PARTITION_FUNCTION_DATATYPE);
		if (StringUtil.isNotEmpty(extraFunctionString)) {
			String[] extraFunctions = extraFunctionString.split(";");
			for (String extraFunction : extraFunctions) {
				String[] functionAndDataType = extraFunction.split("-");
				// A pair that does not split into exactly two parts is skipped silently, so
				// "a-b-c" or a bare "abc" adds nothing; an empty segment from ";;" splits into one
				// part and is skipped too.
				if (functionAndDataType.length == 2) {
					String function = functionAndDataType[0].trim().toUpperCase();
					String dataType = functionAndDataType[1].trim().toUpperCase();
					// The replace runs only when the type differs, and the put only for a new
					// name; either way the property's type ends up stored for that name.
					if (FUNCTION_MAP.containsKey(function)) {
						if (!dataType.equals(FUNCTION_MAP.get(function))) {
							FUNCTION_MAP.replace(function, dataType);
						}
					} else {
						FUNCTION_MAP.put(function, dataType);
					}
				}
			}
		}
		// The shared static map itself is returned. Entries added by earlier calls stay, nothing
		// is ever removed, and a caller that edits the result changes it for every instance.
		return FUNCTION_MAP;
	}

	/**
	 * defaultVal is substituted only when needDefault is set and value is null; an empty string is
	 * returned as it is.
	 */
	private String getProp(String value, String defaultVal, boolean needDefault) {
		if (needDefault) {
			if (value == null) {
				return defaultVal;
			}
		}
		return value;
	}
}
