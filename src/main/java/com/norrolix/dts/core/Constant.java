/*
 * Holds the string keys for session and transformer properties, plus program-wide settings that
 * are read once from JVM system properties when the class loads. Each setting uses one of the
 * typed getters at the end, which try the plain name, then the name prefixed with "norrolix.dts.",
 * and fall back to the given default when neither is set. After loading the values no longer
 * follow the properties; the non-final ones are public and can be reassigned at runtime.
 */
package com.norrolix.dts.core;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.IdGenerator;
import com.norrolix.dts.core.util.DmVersionShowUtil;

import java.util.HashMap;

public class Constant {
    public static final String SESSION_PROPERTY_DM_TYPE = "dmType";
    public static final String SESSION_PROPERTY_DRIVERCLASSNAME = "DriverClassName";
    public static final String SESSION_PROPERTY_DATABASEVERSION = "DatabaseVersion";
    public static final String SESSION_PROPERTY_DRIVER_PATH = "DriverPath";
    public static final String SESSION_PROPERTY_DRIVER_NAME = "DriverName";
    public static final String SESSION_PROPERTY_USE_DEFAULT_URL = "UseDefaultURL";
    public static final String SESSION_PROPERTY_DATABASE = "Database";
    public static final String SESSION_PROPERTY_ROLE = "Role";
    public static final String SESSION_PROPERTY_SERVICE = "Service";
    public static final String SESSION_PROPERTY_COMPRESS = "Compress";
    public static final String SESSION_PROPERTY_SOURCE_ISSECURITYSERIES = "SourceSecuritySeries";
    public static final String SESSION_PROPERTY_DEST_ISSECURITYSERIES = "DestSecuritySeries";
    public static final String SESSION_PROPERTY_CRYPTOS = "Cryptos";
    public static final String SESSION_PROPERTY_CIPHERS = "Ciphers";
    public static final String SESSION_DB_CHARSET = "DbCharSet";
    public static final String SESSION_AUDIT = "audit";

    public static final String TRANSFORMER_PROPERTY_WIZARD = "wizard";

    public static final String TRANSFORMER_PROPERTY_DATATYPEMAPFILE = "dataTypeMapFile";
    public static final String DRIVER_ADAPTER_CLASS = "com.norrolix.dts.driver.DriverAdapter";

    public static final String SESSION_PROPERTY_ISMPP = "Ismpp";
    public static final String SESSION_PROPERTY_GLOBALMPP = "GlobalMpp";
    public static final String SESSION_PROPERTY_HTTPHOST = "HttpHost";

    public static final String TRANSFORMER_PROPERTY_CONFIGFILE = "configfile";

    public static final int ITERATION_COUNT = 1000;
    private static final String PROP_SAVE_DATABASE_PASSWORD = "save_database_password";
    /**
     * Boolean.valueOf treats any value other than a case-insensitive "true" as false, so setting
     * this to "yes" turns off a setting whose default is true.
     */
    public static boolean SAVE_DATABASE_PWD = getPropertyBoolValue(PROP_SAVE_DATABASE_PASSWORD, true);
    private static final String PROP_APP_NAME = "app.name";
    /**
     * Has no default, so it is null when neither property name is set; EXPLORER_ROOT below
     * defaults to an empty string instead.
     */
    public static String APP_NAME = getPropertyValue(PROP_APP_NAME);
    public static final String PROP_EXPLORER_ROOT = "explorer.root";
    public static final String EXPLORER_ROOT = getPropertyValue(PROP_EXPLORER_ROOT, "");
    private static final String PROP_DRIVERS_THIRD_DIR = "drivers.third.dir";
    public static String THIRD_DIR = getPropertyValue(PROP_DRIVERS_THIRD_DIR);
    private static final String PROP_DRIVERS_DIR = "drivers.dir";
    public static final String DRIVERS_DIR = getPropertyValue(PROP_DRIVERS_DIR);
    private static final String PROP_LOG_AND_REPORT_DIR = "log_and_report_dir";
    /**
     * Read directly with System.getProperty, so the "norrolix.dts."-prefixed name is never
     * consulted; defaults to an empty string.
     */
    public static String LOG_REPORT_DIR = System.getProperty(PROP_LOG_AND_REPORT_DIR, "");
    private static final String PROP_SHOW_RUNNING_TASK = "show_running_task";
    public static boolean SHOW_RUNNING_TASK = getPropertyBoolValue(PROP_SHOW_RUNNING_TASK, true);
    private static final String PROP_SHOW_FAIL_TASK = "show_fail_task";
    public static boolean SHOW_FAIL_TASK = getPropertyBoolValue(PROP_SHOW_FAIL_TASK, true);
    private static final String PROP_SHOW_WARN_TASK = "show_warn_task";
    public static boolean SHOW_WARN_TASK = getPropertyBoolValue(PROP_SHOW_WARN_TASK, false);
    private static final String PROP_SHOW_LOG = "show_log";
    public static boolean SHOW_LOG = getPropertyBoolValue(PROP_SHOW_LOG, true);
    private static final String PROP_SHOW_LOG_COUNT = "show_log_count";
    /**
     * An int or long setting given a non-numeric value throws NumberFormatException during class
     * initialization, and the class then fails to load.
     */
    public static int SHOW_LOG_COUNT = getPropertyIntValue(PROP_SHOW_LOG_COUNT, 1000);
    private static final String PROP_FILE_SIZE = "file_size";
    public static int FILE_SIZE = getPropertyIntValue(PROP_FILE_SIZE, 32);
    private static final String PROP_EXPORT_DETAIL_REPORT = "export_detail_report";
    public static boolean EXPORT_DETAIL_REPORT = getPropertyBoolValue(PROP_EXPORT_DETAIL_REPORT, true);
    private static final String PROP_REFRESH_TIME = "refresh_time";
    public static int EXECUTE_PAGE_REFRESH_TIME = getPropertyIntValue(PROP_REFRESH_TIME, 2000);
    private static final String PROP_MAX_SAVE_CONFIG_OBJ_COUNT = "max_save_config_obj_count";
    public static long MAX_SAVE_CONFIG_OBJ_COUNT = getPropertyLongValue(PROP_MAX_SAVE_CONFIG_OBJ_COUNT, 100000);
    private static final String PROP_LOG_LEVEL = "log_level";
    public static final String LOG_LEVEL = getPropertyValue(PROP_LOG_LEVEL);
    private static final String PROP_DESCRYPT_PASSWORD = "descrypt_password";
    public static boolean DESCRYPT = getPropertyBoolValue(PROP_DESCRYPT_PASSWORD, true);
    private static final String PROP_BATCH_SIZE = "batch_size";
    public static int BATCH_SIZE = getPropertyIntValue(PROP_BATCH_SIZE, 500);
    private static final String PROP_BUFFER_SIZE = "buffer_size";
    public static int BUFFER_SIZE = getPropertyIntValue(PROP_BUFFER_SIZE, 2);
    private static final String PROP_FETCH_SIZE = "fetch_size";
    public static int FETCH_SIZE = getPropertyIntValue(PROP_FETCH_SIZE, 500);
    private static final String PROP_AUTO_CONFIG = "auto_config";
    public static boolean AUTO_CONFIG = getPropertyBoolValue(PROP_AUTO_CONFIG, true);
    private static final String PROP_DTS_FILE = "config_file";
    /**
     * The explicit null default behaves the same as the one-argument getter.
     */
    public static String CONFIG_FILE = getPropertyValue(PROP_DTS_FILE, null);
    private static final String PROP_TO_MYSQL = "to_mysql";
    public static final boolean SUPPORT_TO_MYSQL = getPropertyBoolValue(PROP_TO_MYSQL, false);
    private static final String PROP_XML = "xml";
    public static final boolean SUPPORT_XML = getPropertyBoolValue(PROP_XML, false);
    private static final String PROP_TO_SQLSERVER = "to_sqlserver";
    public static final boolean SUPPORT_TO_SQLSERVER = getPropertyBoolValue(PROP_TO_SQLSERVER, false);
    private static final String PROP_DRIVER_CLASS_LOADER_CACHE_SIZE = "driverClassLoaderCacheSize";
    public static final int MAX_CACHE_SIZE = getPropertyIntValue(PROP_DRIVER_CLASS_LOADER_CACHE_SIZE, 20);

    private static final String PROP_HTML_REPORT_ERROR_DATA = "htmlreport_errordata";
    public static int ERROR_DATA_COUNT = getPropertyIntValue(PROP_HTML_REPORT_ERROR_DATA, 0);
    private static final String PROP_CONVERT_SINGLE_FILE_SIZE = "convert.single_file_size";
    public static int CONVERT_SINGLE_FILE_SIZE = getPropertyIntValue(PROP_CONVERT_SINGLE_FILE_SIZE, 1);

    private static final String PROP_CONVERT_SQL_LINES_LIMIT = "convert.sql_lines.limit";
    public static int CONVERT_SQL_LINES_LIMIT = getPropertyIntValue(PROP_CONVERT_SQL_LINES_LIMIT, 1000);

    public static final String ORACLE_MAINTAINED = "oracleMaintained";
    public static final String ORACLE_SYNONYM_TABLE_OWNER = "oracleSynonymTableOwner";

    /**
     * Looked up from the message bundle once, when the class loads.
     */
    public static final String ENCODING_SELF_DETECT = Messages.getMessage("encoding.self.detect");

    public static final String DM6 = "dm6";
    public static final String DM7 = DmVersionShowUtil.getShowDmVersionStr(false);
    /**
     * PAGE_SIZE and WITH_SCHEMA_WHEN_CREATE are plain defaults with no backing property.
     */
    public static int PAGE_SIZE = 3000;

    public static boolean WITH_SCHEMA_WHEN_CREATE = true;

    public static final String TRANSFORM_RUNNING = "runing";

    public static String POSTFIX_MD5_FILE = ".MD5";

    public static String PROP_JAVA_FLDR = "java.fldr";

    /**
     * Reads the key held in PROP_JAVA_FLDR at class load, so assigning that public field later has
     * no effect on this value.
     */
    public static boolean JAVA_FLDR = getPropertyBoolValue(PROP_JAVA_FLDR, false);

    public static final String DTS_ID = "$DTS_";

    public static final String REMOTE_CONNECT_TIMEOUT = "remote.connect.timeout";
    /**
     * The property is in seconds and is multiplied into milliseconds, so the default 5 becomes
     * 5000.
     */
    public static int CONNECT_TIMEOUT = getPropertyIntValue(REMOTE_CONNECT_TIMEOUT, 5) * 1000;

    // 任务方式执行相关配置
    public static final String TRANSFORM_DISPATCH_TASK = "transform.dispatch.task";
    /**
     * Boxed from the boolean getter, so these fields are never null. Task dispatch defaults to on
     * for transform and to off for estimate and compare.
     */
    public static final Boolean DISPATCH_AS_TASK_TRANS = getPropertyBoolValue(TRANSFORM_DISPATCH_TASK, true);

    public static final String ESTIMATE_DISPATCH_TASK = "estimate.dispatch.task";
    public static final Boolean DISPATCH_AS_TASK_ES = getPropertyBoolValue(ESTIMATE_DISPATCH_TASK, false);

    public static final String COMPARE_DISPATCH_TASK = "compare.dispatch.task";
    public static final Boolean DISPATCH_AS_TASK_COMP = getPropertyBoolValue(COMPARE_DISPATCH_TASK, false);

    /**
     * Prefixes DTS_ID to the name: getDtsName("t", false) gives "$DTS_t". With needRandom, an
     * underscore and the current time in milliseconds are appended, so two calls in the same
     * millisecond still produce the same name.
     */
    public static String getDtsName(String name, boolean needRandom) {
        String newName = Constant.DTS_ID + name;
        if (needRandom) {
            newName += "_" + System.currentTimeMillis();
        }
        return newName;
    }

    public static String getDmGeoSchema(boolean geo2) {
        return geo2 ? "SYSGEO2" : "SYSGEO";
    }

    /**
     * Double-brace initialization creates an anonymous HashMap subclass that holds a single entry;
     * the map stays public and mutable.
     */
    public static HashMap<String, String> JAVA_ORACLE_TO_DM = new HashMap<String, String>() {
        {
            put("oracle.jdbc.driver.OracleConnection", "dm.jdbc.driver.DmdbConnection");
        }
    };
    public static HashMap<String, String> JAVA_MYSQL_TO_DM = new HashMap<String, String>() {
        {
            put("oracle.jdbc.driver.MySQLConnection", "dm.jdbc.driver.DmdbConnection");
        }
    };

    static {
        // Runs once at class loading, after every field initializer above it, because static
        // initializers execute in textual order.
        IdGenerator.generateAppId("DtsAgent");
    }

    /**
     * The plain property name wins. The name prefixed with "norrolix.dts." is consulted only when
     * the plain one is absent. For example, "batch_size" is read first, then
     * "norrolix.dts.batch_size".
     */
    public static String getPropertyValue(String property) {
        String value = System.getProperty(property);
        if (value == null) {
            value = System.getProperty("norrolix.dts." + property);
        }
        return value;
    }

    /**
     * Integer.parseInt throws NumberFormatException on a non-numeric value; no default is applied
     * in that case.
     */
    public static int getPropertyIntValue(String property, int defaultV) {
        String value = getPropertyValue(property);
        return value == null ? defaultV : Integer.parseInt(value);
    }

    /**
     * Only an absent property uses the default; a present but unrecognised value is read as false.
     */
    public static boolean getPropertyBoolValue(String property, boolean defaultV) {
        String value = getPropertyValue(property);
        return value == null ? defaultV : Boolean.valueOf(value);
    }

    /**
     * Same lookup as the int getter, parsed with Long.parseLong.
     */
    public static long getPropertyLongValue(String property, long defaultV) {
        String value = getPropertyValue(property);
        return value == null ? defaultV : Long.parseLong(value);
    }

    /**
     * Only null falls back to the default; an empty property value is returned as it is.
     */
    public static String getPropertyValue(String property, String defaultV) {
        String value = getPropertyValue(property);
        return value == null ? defaultV : value;
    }

}
