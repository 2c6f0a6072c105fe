/*
 * Holds the command's settings as static Param fields and turns their values into metadata for an
 * IPluginer task. parse feeds a command string to ParamFlex and ParamParse, and setValue stores a
 * value by name after an optional range check. fillMetaData then reads the shared static values in
 * a fixed order: it sets up the source and destination sessions or files, lets fillConfig choose
 * how objects are selected, and then fills schema items, object items and per-type strategies from
 * that choice. All state is static, so a value set once stays until it is overwritten.
 */
package com.norrolix.dts.cmd.parse;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.cmd.Print;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformerConfigMode;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.model.WordTransformFile;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.core.model.compare.ComparatorConfigMode;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.BaseTransformer;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Stateless apart from its static fields; every method is static and reads the same Param values,
 * so results depend on what was set before the call.
 */
public class Params {

    /**
     * Lookup table for setValue, which always queries it with a lower-cased name, so entries must
     * be keyed in lower case or they are never found.
     */
    public static final Map<String, Param> paramMap = new LinkedHashMap<String, Param>();

    //config
    public static Param<String> name = new Param<String>(new String[] { "NAME", "n" }, null, Messages.getMessage("dts.cmd.default.desc.name"));
    /**
     * The selectable task kind; Type.TRANSFORM is passed as the initial value and its name as the
     * shown text.
     */
    public static Param<Type> type = new Param<Type>(new String[] { "TYPE" }, Type.TRANSFORM, Type.TRANSFORM.name());
    public static Param<String> desc = new Param<String>(new String[] { "DESC" });
    public static Param<Long> showInterval = new Param<Long>(new String[] { "SHOW_I" }, 10000l, "10");
    public static Param<String> config = new Param<String>(new String[] { "CONFIG" });
    public static Param<String> exportDir = new Param<String>(new String[] { "EXPORT_DIR" });
    public static Param<String> taskFilter = new Param<String>(new String[] { "TASK_FILTER" });

    public static Param<String> id = new Param<String>(new String[] { "ID" });
    /**
     * Holds either a DTSSession or a file path String: fillFile casts it to String for file
     * sources and the ACCESS branch, while fillSession casts it to DTSSession.
     */
    public static Param<Object> source = new Param<Object>(new String[] { "SOURCE_ID" });
    /**
     * Same dual role as source: a directory path String for the file destination categories,
     * otherwise a DTSSession handed to fillSession.
     */
    public static Param<Object> dest = new Param<Object>(new String[] { "DEST_ID" });

    /**
     * When non-empty, fillSession uses this URL as given and requires sourceUser; when empty, a
     * URL is built from the session's host, port and Database.
     */
    public static Param<String> sourceURL = new Param<String>(new String[] { "SOURCE_URL" });
    public static Param<String> destURL = new Param<String>(new String[] { "DEST_URL" });

    public static Param<String> sourceUser = new Param<String>(new String[] { "SOURCE_USER" });
    public static Param<String> destUser = new Param<String>(new String[] { "DEST_USER" });
    public static Param<String> sourcePwd = new Param<String>(new String[] { "SOURCE_PWD" });
    public static Param<String> destPwd = new Param<String>(new String[] { "DEST_PWD" });

    //*********************** params for db
    public static Param<String> sourceDriverPath = new Param<String>(new String[] { "SOURCE_DRIVER", "SOURCE_DRIVER_PATH" });
    public static Param<String> destDriverPath = new Param<String>(new String[] { "DEST_DRIVER", "DEST_DRIVER_PATH" });

    public static Param<String> sourceDriverClass = new Param<String>(new String[] { "SOURCE_DRIVER_CLASS" });
    public static Param<String> destDriverClass = new Param<String>(new String[] { "DEST_DRIVER_CLASS" });

    /**
     * Pairs of source and destination schema names; fillSchemas creates one schema item per entry
     * in map iteration order.
     */
    public static Param<Map<ObjectName, ObjectName>> schemaMap = new Param<Map<ObjectName, ObjectName>>(new String[] { "SCHEMA", "SCHEMAS" });

    public static Param<List<Integer>> objectTypes = new Param<List<Integer>>(new String[] { "OBJECT_TYPE" }, null,
            Messages.getMessage("dts.cmd.default.desc.object_type"));
    /**
     * Keyed by item type; each value is a map of source to destination ObjectName, except when the
     * only key is AT_FILE, where the value is the path of an import file.
     */
    public static Param<Map<Integer, Object>> objectMap = new Param<Map<Integer, Object>>(new String[] { "OBJECT", "OBJECTS" });
    /**
     * Strategy lists per item type, copied onto object items in fillObjects and turned into
     * per-type templates by fillObjectStrategys.
     */
    public static Param<Map<Integer, List<StrategyConfig>>> objectStrategyMap = new Param<Map<Integer, List<StrategyConfig>>>(
            new String[] { "OBJECT_STRATEGY" });
    /**
     * Strategies applied to the whole task; fillConfig prints each one and adds it to the config.
     */
    public static Param<List<StrategyConfig>> globalStrategys = new Param<List<StrategyConfig>>(new String[] { "GLOBAL_STRATEGY" });

    public static Param<Long> batchSize = new Param<Long>(new String[] { "BATCH_SIZE" }, 1, (long) Integer.MAX_VALUE, 1024l,
            Messages.getMessage("dts.cmd.default.desc.compute"));

    public static Param<Boolean> estimateObject = new Param<Boolean>(new String[] { "ESTIMATE_OBJECT" }, true);
    public static Param<Boolean> estimateSql = new Param<Boolean>(new String[] { "ESTIMATE_SQL" }, true);
    public static Param<Boolean> estimateCode = new Param<Boolean>(new String[] { "ESTIMATE_CODE" }, false);

    public static Param<Boolean> sqlFromFile = new Param<Boolean>(new String[] { "SQL_FROM_FILE" }, false);
    public static Param<String> diySql = new Param<String>(new String[] { "DIY_SQL" });
    public static Param<String> sqlStartTime = new Param<String>(new String[] { "SQL_START_TIME" });
    public static Param<String> sqlEndTime = new Param<String>(new String[] { "SQL_END_TIME" });
    public static Param<List<String>> sqlSchema = new Param<List<String>>(new String[] { "SQL_SCHEMA" });
    public static Param<Integer> sqlFileType = new Param<Integer>(new String[] { "SQL_FILE_TYPE" });
    public static Param<List<String>> sqlFilePath = new Param<List<String>>(new String[] { "SQL_FILE_PATH" });
    public static Param<String> sqlFileEncoding = new Param<String>(new String[] { "SQL_FILE_ENCODING" });
    public static Param<String> sqlFileSepartor = new Param<String>(new String[] { "SQL_FILE_SEPARATOR" }, "$$");

    public static Param<List<String>> codeFilePath = new Param<List<String>>(new String[] { "CODE_FILE_PATH" });
    public static Param<List<String>> codeDriverPath = new Param<List<String>>(new String[] { "CODE_DRIVER_PATH" });

    //***********************params for db

    public static Param<String> dataSample = new Param<String>(new String[] { "DATA_SAMPLE" }, "1");

    public static Param<Long> sourceFetchSize = new Param<Long>(new String[] { "SOURCE_FETCH_SIZE" }, (long) Integer.MIN_VALUE, (long) Integer.MAX_VALUE,
            5000l);
    public static Param<Long> destFetchSize = new Param<Long>(new String[] { "DEST_FETCH_SIZE" }, (long) Integer.MIN_VALUE, (long) Integer.MAX_VALUE, 5000l);
    public static Param<Long> sourceBufferSize = new Param<Long>(new String[] { "SOURCE_BUFFER_SIZE" }, 1l, 1000l, 2l);
    public static Param<Long> destBufferSize = new Param<Long>(new String[] { "DEST_BUFFER_SIZE" }, 1l, 1000l, 2l);

    public static Param<Integer> compareColumnType = new Param<Integer>(new String[] { "COMPARE_COLUMN_TYPE" }, 1l, 3l, null, "DEFAULT");
    public static Param<Long> floatDigit = new Param<Long>(new String[] { "FLOAT_DIGIT" }, -1l, 100l, 6l);
    public static Param<Long> numberDigit = new Param<Long>(new String[] { "NUMBER_DIGIT" }, -1l, 100l, 6l);
    public static Param<String> timeFormat = new Param<String>(new String[] { "TIME_FORMAT" });
    public static Param<String> dateTimeFormat = new Param<String>(new String[] { "DATETIME_FORMAT" });

    /**
     * fillObjectStrategy maps 1 to a sorted comparison and any other value to the automatic one.
     */
    public static Param<Long> compareType = new Param<Long>(new String[] { "COMPARE_TYPE" }, 0l, 2l, 0l);

    public static Param<List<String>> sourceSortColumn = new Param<List<String>>(new String[] { "SOURCE_SORT_COLUMN" });
    public static Param<List<String>> destSortColumn = new Param<List<String>>(new String[] { "DEST_SORT_COLUMN" });
    /**
     * Passed unchanged to setSourceSortByDesc, so true means descending order.
     */
    public static Param<Boolean> sourceSortDirection = new Param<Boolean>(new String[] { "SOURCE_SORT_DIRECTION" }, false, "ASC");
    public static Param<Boolean> destSortDirection = new Param<Boolean>(new String[] { "DEST_SORT_DIRECTION" }, false, "ASC");

    /**
     * Only the first entry is read: its key becomes the allowed count of differing rows and its
     * Boolean tells whether that count is a percentage of the total.
     */
    public static Param<Map<Long, Boolean>> maxDiffrence = new Param<Map<Long, Boolean>>(new String[] { "MAX_DIFFERENCE" }, (long) 0, (long) Integer.MAX_VALUE,
            null, "0");

    public static Param<Long> exportSourceThread = new Param<Long>(new String[] { "EXPORT_SOURCE_THREAD" }, 1l, 128l, 1l);
    public static Param<Long> exportDestThread = new Param<Long>(new String[] { "EXPORT_DEST_THREAD" }, 1l, 128l, 1l);

    public static Param<Boolean> diffInTable = new Param<Boolean>(new String[] { "DIFF_IN_TABLE" }, false);
    /**
     * Inverted when applied: true here leads to setDiffTableOnSource(false).
     */
    public static Param<Boolean> diffInDest = new Param<Boolean>(new String[] { "DIFF_IN_DEST" }, false);
    public static Param<String> diffSchema = new Param<String>(new String[] { "DIFF_SCHEMA" });
    public static Param<String> diffTablePre = new Param<String>(new String[] { "DIFF_TABLE_PRE" }, null, Messages.getMessage("dts.cmd.default.desc.diffTablePre"));
    public static Param<Boolean> dropExistDiffTable = new Param<Boolean>(new String[] { "DROP_EXIST_DIFF_TABLE" }, false);

    //********************************* params for file
    public static Param<String> encode = new Param<String>(new String[] { "ENCODE" }, null, Messages.getMessage("encoding.self.detect"));
    public static Param<String> colSeparator = new Param<String>(new String[] { "COL_SEPARATOR", "COL_SEP" }, ",");
    public static Param<String> textSeparator = new Param<String>(new String[] { "TEXT_SEPARATOR", "TEXT_SEP" }, "\"");
    public static Param<String> rowSeparator = new Param<String>(new String[] { "ROW_SEPARATOR", "ROW_SEP" }, "\r\n");
    public static Param<String> nullValue = new Param<String>(new String[] { "NULL" }, "NULL");
    public static Param<Boolean> firstAsCol = new Param<Boolean>(new String[] { "FIRST_AS_COL" }, true);

    /**
     * If no value reaches the file, fillFileFormat falls back to UTF-8 for file kinds other than
     * Word and Excel.
     */
    public static Param<String> writeEncode = new Param<String>(new String[] { "WRITE_ENCODE" }, null, "UTF-8");
    public static Param<String> writeColSeparator = new Param<String>(new String[] { "WRITE_COL_SEPARATOR", "WRITE_COL_SEP" }, ",");
    public static Param<String> writeTextSeparator = new Param<String>(new String[] { "WRITE_TEXT_SEPARATOR", "WRITE_TEXT_SEP" }, "\"");
    public static Param<String> writeRowSeparator = new Param<String>(new String[] { "WRITE_ROW_SEPARATOR", "WRITE_ROW_SEP" }, "\r\n");
    public static Param<String> writeNullValue = new Param<String>(new String[] { "WRITE_NULL" }, "NULL");
    public static Param<Boolean> writeCol = new Param<Boolean>(new String[] { "WRITE_COL" }, true);

    /**
     * 0 makes Excel cells be read as strings; any other value turns that off.
     */
    public static Param<Long> readExcelType = new Param<Long>(new String[] { "READ_EXCEL_TYPE" }, 0l, 1l, 0l);
    public static Param<Long> readWordType = new Param<Long>(new String[] { "READ_WORD_TYPE" }, 0l, 1l, 0l);
    /**
     * 0 calls setOne(true) and also makes fillFile default the output name to DM_DTS.xlsx.
     */
    public static Param<Long> writeExcelType = new Param<Long>(new String[] { "WRITE_EXCEL_TYPE" }, 0l, 1l, 0l);
    /**
     * true writes the .xls suffix, false writes .xlsx.
     */
    public static Param<Boolean> writeExcelXls = new Param<Boolean>(new String[] { "WRITE_EXCEL_XLS" }, true);

    public static Param<String> xmlPassword = new Param<String>(new String[] { "XML_PASSWORD" });

    public static Param<Boolean> sqlSeparator = new Param<Boolean>(new String[] { "SQL_SEPARATOR" }, false);

    public static Param<Boolean> textSplit = new Param<Boolean>(new String[] { "TEXT_SPLIT" }, false);
    public static Param<Long> textSplitSize = new Param<Long>(new String[] { "TEXT_SPLIT_SIZE" }, 1l, (long) Integer.MAX_VALUE, 5l);
    public static Param<Boolean> sqlSplit = new Param<Boolean>(new String[] { "SQL_SPLIT" }, false);
    public static Param<Long> sqlSplitSize = new Param<Long>(new String[] { "SQL_SPLIT_SIZE" }, 1000l, (long) Integer.MAX_VALUE, 1000l);
    /**
     * Chooses the SqlTransformFile option; fillFileFormat applies the definition and data settings
     * only for the option values that include them.
     */
    public static Param<Long> writeSqlType = new Param<Long>(new String[] { "WRITE_SQL_TYPE" }, 0l, 2l, 0l);
    public static Param<Long> writeSqlDataType = new Param<Long>(new String[] { "WRITE_SQL_DATA_TYPE" }, 0l, 2l, 0l);
    public static Param<Long> writeSqlDefinitionType = new Param<Long>(new String[] { "WRITE_SQL_DEFINITION_TYPE" }, 0l, 2l, 0l);

    //agent
    public static Param<Long> agentPort = new Param<Long>(new String[] { "AGENT" }, 0l, 65535l, 7233l);
    public static Param<String> installServiceKey = new Param<String>(new String[] { "INSTALL_SERVICE_KEY" });

    /**
     * Extra connection properties appended by getUrlParamStr; only used when a URL is built from
     * session fields, not when sourceURL or destURL is given.
     */
    public static Map<String, String> urlParamMap;
    /**
     * Separator for several source file paths in one value, for example "a.txt;b.txt" yields two
     * TransformFiles.
     */
    public static final String FILE_SPLIT = ";";
    /**
     * Marker key in objectMap: a map holding only this key means the object list comes from a
     * file.
     */
    public static final int AT_FILE = -1;

    /**
     * Convenience form that always range-checks the value.
     */
    public static void setValue(String intName, Object stringValue) throws RuntimeException {
        setValue(intName, stringValue, true);
    }

    /**
     * Finds the Param by the lower-cased name, then stores both the name as given and the raw
     * value; an unknown name throws, a range failure throws from checkParamRange.
     */
    public static void setValue(String intName, Object stringValue, boolean checkRange) throws RuntimeException {
        Param param = paramMap.get(intName.toLowerCase());
        if (param == null) {
            throw new RuntimeException(Messages.getMessage("dts.cmd.error.error_param", intName));
        }
        // A null value leaves the Param's current value untouched rather than clearing it.
        if (stringValue == null) {
            return;
        }
        // Range checking comes before the store so a rejected value never replaces the current
        // one.
        if (checkRange) {
            checkParamRange(param, stringValue);
        }
        try {
            param.name = intName;
            param.value = stringValue;
        } catch (Exception e) {
            throw new RuntimeException(Messages.getMessage("dts.cmd.error.set_value_error", name));
        }
    }

    /**
     * Returns true or throws; it never returns false. The value's text must parse as a long within
     * min and max inclusive.
     */
    public static boolean checkParamRange(Param param, Object stringValue) {
        // min and max both -1 means the value is not range checked
        if (param.min == -1L && param.max == -1L) {
            return true;
        }
        try {
            // For example batchSize is checked as a number: "0" falls below its lower bound of 1
            // and "abc" fails to parse, and both end in the same error.
            long ret = Long.parseLong(stringValue.toString());
            if ((ret < param.min) || (ret > param.max)) {
                throw new RuntimeException(Messages.getMessage("dts.cmd.error.value_is_invalid", param.getDisplayName(), param.min, param.max));
            }
            return true;
        } catch (Exception e) {
            // Catches both the parse failure and the range error thrown just above, so the caller
            // always sees one message naming the display name and bounds.
            throw new RuntimeException(Messages.getMessage("dts.cmd.error.value_is_invalid", param.getDisplayName(), param.min, param.max));
        }
    }

    /**
     * Builds the suffix that fillSession appends to a generated JDBC URL; empty or missing
     * urlParamMap yields "".
     */
    public static String getUrlParamStr(int dbType) {
        if (urlParamMap == null || urlParamMap.size() == 0) {
            return "";
        }
        String split = ";";
        String start = "";
        // Each database type picks a leading character and a separator. With entries a=1 and b=2
        // the default case gives "?a=1&b=2", the DB2 case gives ":a=1;b=2" and the SQLSERVER case
        // gives ";a=1;b=2".
        switch (dbType) {
            case DataSourceType.DM6:
            case DataSourceType.MYSQL:
            case DataSourceType.KINGBASE:
                start = "&";
                split = "&";
                break;
            case DataSourceType.SQLSERVER:
            case DataSourceType.ACCESS:
                start = ";";
                split = ";";
                break;
            case DataSourceType.INFORMIX:
                start = ":";
                split = ":";
                break;
            case DataSourceType.DB2:
                start = ":";
                split = ";";
                break;
            default:
                start = "?";
                split = "&";
                break;
        }
        StringBuffer str = new StringBuffer();
        str.append(start);
        int i = 0;
        // The separator goes before every entry except the first, so there is no trailing
        // separator; order follows the map's iteration order.
        for (Map.Entry<String, String> entry : urlParamMap.entrySet()) {
            if (i != 0) {
                str.append(split);
            }
            str.append(entry.getKey()).append("=").append(entry.getValue());
            i++;
        }
        return str.toString();
    }

    /**
     * Runs the lexer and parser over the whole command string; showDebug switches on tracing in
     * both before parsing starts.
     */
    public static void parse(String cmd, boolean showDebug) throws Exception {
        ParamFlex lex = new ParamFlex(new StringReader(cmd));
        ParamParse parse = new ParamParse(lex);
        if (showDebug) {
            lex.setDebug(true);
            parse.setDebugLevel(1);
        }
        try {
            parse.parse();
        } catch (Exception e) {
            // The error text names the parser's current key and the lexer's last value when a key
            // was being read, and otherwise names the last value as an unknown setting; the
            // lexer's location is put in front.
            String msg = null;
            if (parse.currentKey != null) {
                msg = parse.currentKey+"的值("+lex.getLVal()+")无效!";
            } else {
                msg = new StringBuilder("无效的配置项(").append(lex.getLVal()).append(")!").toString();
            }
            String locInfo = lex.getLocInfo();
            if (msg != null && msg.length() != 0) {
                throw new RuntimeException(new StringBuilder(String.valueOf(Messages.getMessage("dts.cmd.parse.error"))).append(locInfo).append(": ")
                        .append(msg).toString());
            }
            throw new RuntimeException(new StringBuilder(String.valueOf(Messages.getMessage("dts.cmd.parse.error"))).append(locInfo).toString());
        }
    }

    /**
     * Needs the task's plugin type, category, source and destination types and dialects to be set,
     * and the Params to be filled by parse or setValue, before it is called.
     */
    public static void fillMetaData(IPluginer task) throws Exception {
        BaseMetaData metaData = task.getMetaData();
        // FILE_TO_DM transforms read their source from files; every other case connects a database
        // session.
        if (task.getPluginType() == PluginType.TRANSFORM && (task.getCategory().getId() == Category.FILE_TO_DM)) {
            fillFile(true, task, source.value);
        } else {
            // An ACCESS source is a file opened through a session: the file path goes into the
            // Database property and the URL is built later in fillSession.
            if (task.getSourceType() == DataSourceType.ACCESS) {
                if (source.value == null) {
                    throw new Exception(source.getDisplayName() + " file is null!");
                }
                Print.printUsedParam(source);
                String filePathStr = (String) source.value;
                if (StringUtil.isEmpty(filePathStr)) {
                    throw new Exception(source.getDisplayName() + " file is empty!");
                }
                checkFile(filePathStr, source.getDisplayName());
                DTSSession session = new DTSSession();
                // The port is set to "0" so that Integer.parseInt in fillSession succeeds when the
                // URL is built from session fields.
                session.setPort("0");
                String user = sourceUser.value;
                String pwd = sourcePwd.value;
                if (StringUtil.isNotEmpty(user)) {
                    Print.printUsedParam(sourceUser);
                }
                session.setUserName(user == null ? "" : user);
                session.setPassword(pwd == null ? "" : pwd);

                String encode = Params.encode.value;
                if (StringUtil.isNotEmpty(encode)) {
                    Print.printUsedParam(Params.encode);
                    session.setCharSet(encode);
                }
                // Placed in the Database property, which fillSession passes to dialect.getJdbcURL
                // when no sourceURL is given.
                session.set("Database", filePathStr);
                fillSession(true, task, session);
            } else {
                fillSession(true, task, source.value);
            }
        }
        // DB_TO_FILE and DM_TO_FILE transforms write to a directory; other cases connect a
        // destination session.
        if (task.getPluginType() == PluginType.TRANSFORM && ((task.getCategory().getId() == Category.DB_TO_FILE) || task.getCategory().getId() == Category.DM_TO_FILE)) {
            fillFile(false, task, dest.value);
        } else {
            fillSession(false, task, dest.value);
        }
        // The config is read before fillConfig runs, but it is the same object fillConfig fills,
        // so the cast below sees the values it sets.
        BaseConfigMode config = metaData.getConfig();
        fillConfig(task);
        // An estimate task with object estimation turned off needs no schemas, objects or object
        // strategies, so filling stops after the config.
        if (task.getPluginType() == PluginType.ESTIMATE && (!((EstimaterConfigMode) config).estimateObject.getValue())) {
            return;
        }
        // File sources cannot list all objects, so the whole-source mode is turned into explicit
        // selection, which then takes the fillSchemas plus fillObjects path.
        if (sourceIsFile(task) && metaData.getSelectObjectType() == SelectObjectType.TYPE_ALL) {
            metaData.setSelectObjectType(SelectObjectType.TYPE_SELECT);
        }
        // Whole-source mode only needs schema items; objects are found later by the task.
        if (metaData.getSelectObjectType() == SelectObjectType.TYPE_ALL) {//transform all
            fillSchemas(task);
        }
        if (metaData.getSelectObjectType() == SelectObjectType.TYPE_SELECT) {//schema
            fillSchemas(task);
            fillObjects(task);
        }
        // TYPE_SELECT is left out here because fillObjects already copies the per-type strategies
        // onto each item it creates.
        if (metaData.getSelectObjectType() == SelectObjectType.TYPE_ALL || metaData.getSelectObjectType() == SelectObjectType.TYPE_IMPORT) {
            fillObjectStrategys(task);
        }
    }

    /**
     * Ends with an open session stored on the task's metadata as source or destination;
     * sessionParam may be null only when a URL is given.
     */
    private static void fillSession(boolean isSource, IPluginer task, Object sessionParam) throws Exception {
        Dialect dialect = isSource ? task.getSourceDialect() : task.getDestDialect();
        String url = isSource ? sourceURL.value : destURL.value;
        DTSSession session = null;
        // An estimate task may have no destination at all: without a URL and a session nothing is
        // connected and no destination session is stored.
        if (task.getPluginType() == PluginType.ESTIMATE && (!isSource) && StringUtil.isEmpty(url) && sessionParam == null) {
            return;
        }
        // An explicit URL wins over the session's own fields; a passed session is reused so
        // properties such as the ACCESS Database or charset are kept.
        if (StringUtil.isNotEmpty(url)) {
            String user = isSource ? sourceUser.value : destUser.value;
            String pwd = isSource ? sourcePwd.value : destPwd.value;
            // The user is required, while a null password is passed through unchanged.
            if (StringUtil.isEmpty(user)) {
                throw new Exception((isSource ? "source" : "dest") + " user is null!");
            }
            if (sessionParam == null) {
                session = new DTSSession();
            } else {
                session = (DTSSession) sessionParam;
            }

            Print.printUsedParam(isSource ? sourceURL : destURL);
            Print.printUsedParam(isSource ? sourceUser : destUser);

            session.setJdbcURL(url);
            session.setUserName(user);
            session.setPassword(pwd);
        } else {
            // Without a URL there must be a session to build one from.
            if (sessionParam == null) {
                throw new Exception((isSource ? "source" : "dest") + " session is null!");
            }
            session = (DTSSession) sessionParam;
            // The port must be numeric text, otherwise parseInt throws. Missing Database or
            // Service properties are passed as null.
            url = dialect.getJdbcURL(session.getHost(), Integer.parseInt(session.getPort()),
                    session.get("Database") == null ? null : (String) session.get("Database"),
                    session.get("Service") == null ? null : (String) session.get("Service"));
            // The URL parameters are appended only here, to the generated URL, never to a URL
            // given on the command line.
            url += getUrlParamStr(isSource ? task.getSourceType() : task.getDestType());
            session.setJdbcURL(url);
        }
        String sessionMsg = new StringBuilder((isSource ? "source" : "dest")).append("(").append(session.getJdbcURL()).append(")").toString();
        Print.info(new StringBuilder("connect ").append(sessionMsg).append("...").toString());

        //************************************************* params for db

        String driver = isSource ? sourceDriverPath.value : destDriverPath.value;
        String jdbcDriverClass = null;
        // With a driver path set, an explicit driver class is used as given; otherwise the driver
        // files are scanned for class names.
        if (StringUtil.isNotEmpty(driver)) {
            Print.printUsedParam(isSource ? sourceDriverPath : destDriverPath);
            session.set("DriverPath", driver);
            jdbcDriverClass = isSource ? sourceDriverClass.value : destDriverClass.value;
            if (StringUtil.isNotEmpty(jdbcDriverClass)) {
                Print.printUsedParam(isSource ? sourceDriverClass : destDriverClass);
            } else {
                // The path may list several files joined by the platform path separator. The
                // dialect's default class is kept if it appears among those found; otherwise the
                // first class found is used; if none are found the default stays.
                String[] driverClasses = Globals.getDriverClassNamesFromFile(driver.split(File.pathSeparator));
                jdbcDriverClass = dialect.getJdbcDriver();
                if (driverClasses != null && driverClasses.length > 0) {
                    boolean exist = false;
                    for (String driverClass : driverClasses) {
                        if (StringUtil.equals(driverClass, jdbcDriverClass)) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        jdbcDriverClass = driverClasses[0];
                    }
                }
            }
        } else {
            // Without a driver path, the dialect's default class is used.
            jdbcDriverClass = dialect.getJdbcDriver();
        }
        int dbType = isSource ? task.getSourceType() : task.getDestType();
        session.set("DriverClassName", jdbcDriverClass);
        // Only DM7 destinations or sources get Constant.DM7 here; every other type gets an empty
        // string.
        session.set("dmType", (dbType == DataSourceType.DM7) ? Constant.DM7 : "");

        IDbService service = isSource ? task.getSourceService() : task.getDestService();
        session.setDialect(dialect);
        // Connecting comes before filling metadata because fillMetaData on the session reads from
        // the open connection through the service.
        session.loadDriverAndConnect();
        
        Print.info(new StringBuilder("connect ").append(sessionMsg).append(" success!").toString());
        Print.info(new StringBuilder("fill ").append(sessionMsg).append(" metadata...").toString());
        session.fillMetaData(service, task.getMetaData(), dialect, isSource, task.getId());
        Print.info(new StringBuilder("fill ").append(sessionMsg).append(" metadata success!").toString());
        // Stored last, so a failed connect or metadata read leaves the metadata without this
        // session.
        if (isSource) {
            task.getMetaData().setSourceSession(session);
        } else {
            task.getMetaData().setDestSession(session);
        }
    }

    /**
     * For a source, builds one TransformFile per path in the value; for a destination, treats the
     * value as a directory and builds one output file, then copies the source dialect's type names
     * and keywords onto the destination dialect.
     */
    private static void fillFile(boolean isSource, IPluginer task, Object sessionParam) throws Exception {
        if (sessionParam == null) {
            throw new Exception((isSource ? source.getDisplayName() : dest.getDisplayName()) + " file is null!");
        }
        Print.printUsedParam(isSource ? source : dest);
        String filePathStr = (String) sessionParam;
        if (StringUtil.isEmpty(filePathStr)) {
            throw new Exception((isSource ? source.getDisplayName() : dest.getDisplayName()) + " file is empty!");
        }
        int dataSourceType = isSource ? task.getSourceType() : task.getDestType();

        if (isSource) {
            //read
            String[] filePaths = filePathStr.split(FILE_SPLIT);
            // Each path must exist; checkFile throws on the first missing one, before any file
            // list is stored.
            List<TransformFile> files = new ArrayList<TransformFile>();
            TransformFile file = null;
            for (String filePath : filePaths) {
                checkFile(filePath, isSource ? source.getDisplayName() : dest.getDisplayName());
                file = Globals.createTransformFile(dataSourceType);
                // The format settings are applied before the path is set on the file.
                fillFileFormat(isSource, task, file);
                file.setDtsFileFullPath(filePath, !SystemUtil.isWindows());
                files.add(file);
            }
            ((TransformerMetaData) task.getMetaData()).setSourceFiles(files.toArray(new TransformFile[0]));
            // A SQL source gets one TransformItem per file straight away, replacing any items
            // already on the metadata.
            if (dataSourceType == DataSourceType.SQL) {
                List<TransformItem> transformItems = new ArrayList<TransformItem>();
                for (TransformFile transformFile : files) {
                    TransformItem transformItem = new TransformItem();
                    transformItem.setTransformFile(transformFile);
                    transformItems.add(transformItem);
                }
                task.getMetaData().setItems(transformItems);
            }
        } else {
            //write
            checkFileDir(filePathStr, isSource ? source.getDisplayName() : dest.getDisplayName(), false);
            // The value is checked as a directory: it is created if missing, and an existing plain
            // file with that name is rejected.
            TransformFile file = Globals.createTransformFile(dataSourceType);
            // Default output names: the DM_DTS.xlsx name for Excel with WRITE_EXCEL_TYPE 0, and
            // DM_DTS plus the file kind's default suffix for Word and XML.
            if (dataSourceType == DataSourceType.EXCEL && writeExcelType.value == 0) {
                file.setDtsFileName("DM_DTS.xlsx");
            }
            if (dataSourceType == DataSourceType.WORD || dataSourceType == DataSourceType.XML) {
                file.setDtsFileName("DM_DTS" + file.getDefaultFileSuffix());
            }
            fillFileFormat(isSource, task, file);
            ((TransformerMetaData) task.getMetaData()).setDestFile(file);//datatype 对照
            Dialect souDialect = task.getSourceDialect();
            Dialect destDialect = task.getDestDialect();
            // Every source type code and each of its names is registered on the destination
            // dialect, so column types written to the file use the source's own names.
            for (int sqlType : souDialect.getTypeCodes()) {
                String[] dbTypes = souDialect.getTypeNames(sqlType);
                if (dbTypes != null) {
                    for (String dbType : dbTypes) {
                        destDialect.registerColumnType(sqlType, dbType);
                    }
                }
            }
            //registried keywords
            destDialect.setKeywords(souDialect.getKeywords());
            // A file has no catalog of its own, so the destination catalog mirrors the source
            // catalog.
            task.getMetaData().setDestCatalog(task.getMetaData().getSourceCatalog());
        }
    }

    /**
     * Copies the read settings (isSource) or write settings onto the file; each setting applies
     * only when its Param holds a non-null value, through set.
     */
    private static void fillFileFormat(boolean isSource, IPluginer task, TransformFile file) throws Exception {
        if (isSource) {
            // Word and Excel files take no encoding from the command, and SQL files take no null
            // string.
            if( (!(file instanceof WordTransformFile))&&(!(file instanceof ExcelTransformFile) )) {
                set(encode, value -> file.setEncoding(value));
            }
            if (!(file instanceof SqlTransformFile)) {
                set(nullValue, value -> file.setNullString(value));
            }
            //txt
            if (file instanceof TxtTransformFile) {
                set(rowSeparator, value -> ((TxtTransformFile) file).setRowSeparator(value));
                set(colSeparator, value -> ((TxtTransformFile) file).setColumnSeparator(value));
                set(textSeparator, value -> ((TxtTransformFile) file).setTextQuote(value));
                set(firstAsCol, value -> ((TxtTransformFile) file).setShowColumnHeaders(value));
            }
            if (file instanceof WordTransformFile) {
                set(readWordType, value -> ((WordTransformFile) file).setReadString(value == 0));
                set(firstAsCol, value -> ((WordTransformFile) file).setShowColumnHead(value));
                // A Word file that is not read as plain text needs no row, column or quote
                // separators, so the source branch stops here.
                if (!((WordTransformFile) file).isReadString()) {
                    return;
                }
                set(rowSeparator, value -> ((WordTransformFile) file).setRowSeparator(value));
                set(colSeparator, value -> ((WordTransformFile) file).setColumnSeparator(value));
                set(textSeparator, value -> ((WordTransformFile) file).setTextQuote(value));
            }
            if (file instanceof ExcelTransformFile) {
                set(readExcelType, value -> ((ExcelTransformFile) file).setCellAsString(value == 0));
            }
            // Ends the source branch so none of the write settings below are applied to a source
            // file.
            return;
        } else {
            if( (!(file instanceof WordTransformFile))&&(!(file instanceof ExcelTransformFile) )) {
                set(writeEncode, value -> file.setEncoding(value));
                // The UTF-8 fallback applies whether or not WRITE_ENCODE was given, as long as the
                // file has no encoding yet.
                if(file.getEncoding()==null) {
                    file.setEncoding("UTF-8");
                }
            }
            if (!(file instanceof SqlTransformFile)) {
                set(writeNullValue, value -> file.setNullString(value));
            }
            //txt
            if (file instanceof TxtTransformFile) {
                set(writeRowSeparator, value -> ((TxtTransformFile) file).setRowSeparator(value));
                set(writeColSeparator, value -> ((TxtTransformFile) file).setColumnSeparator(value));
                set(writeTextSeparator, value -> ((TxtTransformFile) file).setTextQuote(value));
                set(writeCol, value -> ((TxtTransformFile) file).setShowColumnHeaders(value));

                set(textSplit, value -> ((TxtTransformFile) file).setSplit(value));
                set(textSplitSize, value -> ((TxtTransformFile) file).setSplitSize(value.intValue()));
            }
            //xml
            if (file instanceof XMLTransformFile) {
                // The file's name must end in .xml, ignoring case; an empty name passes.
                checkFileFormat(file, new String[] { ".xml" });
                set(xmlPassword, value -> ((XMLTransformFile) file).setPassword(value));
            }
            //excel
            if (file instanceof ExcelTransformFile) {
                set(writeExcelType, value -> ((ExcelTransformFile) file).setOne(value == 0));
                set(writeExcelXls, value -> ((ExcelTransformFile) file).setSuffix(value ? ".xls" : ".xlsx"));
            }
            //sql
            if (file instanceof SqlTransformFile) {
                set(writeSqlType, value -> ((SqlTransformFile) file).setOption(value.intValue()));
                // The option must already be set from WRITE_SQL_TYPE, because these checks read it
                // to decide which settings apply.
                if ((((SqlTransformFile) file).getOption() == SqlTransformFile.OPTION_ALL) || (((SqlTransformFile) file).getOption() == SqlTransformFile.OPTION_DEFINITION)) {
                    set(sqlSeparator, value -> ((SqlTransformFile) file).setDefineExed(value));
                    set(writeSqlDefinitionType, value -> ((SqlTransformFile) file).setDefinitionType(value.intValue()));
                }

                // Data settings are applied only for the options that include data, just as
                // definition settings are applied above only for those that include definitions.
                if ((((SqlTransformFile) file).getOption() == SqlTransformFile.OPTION_ALL) || (((SqlTransformFile) file).getOption() == SqlTransformFile.OPTION_DATA)) {
                    set(writeSqlDataType, value -> ((SqlTransformFile) file).setDataType(value.intValue()));
                }
                set(sqlSplit, value -> ((SqlTransformFile) file).setSplit(value));
                set(sqlSplitSize, value -> ((SqlTransformFile) file).setSplitSize(value));
            }
        }

    }

    /**
     * Returns true or throws. An empty file name passes; otherwise the name must end with each
     * given suffix, compared in lower case, so "OUT.XML" matches ".xml".
     */
    private static boolean checkFileFormat(TransformFile file, String[] posfixs) throws Exception {
        if (StringUtil.isEmpty(file.getDtsFileName())) {
            return true;
        }
        for (String posfix : posfixs) {
            if (!file.getDtsFileName().toLowerCase().endsWith(posfix.toLowerCase())) {
                throw new Exception(Messages.getMessage("error.invalid.image.format"));
            }
        }
        return true;
    }

    /**
     * An empty or null list passes unless mustExist is set; blank entries are skipped and every
     * other path must exist.
     */
    private static boolean checkFiles(List<String> filePaths, String name, boolean mustExist) {
        if (filePaths == null || filePaths.size() == 0) {
            if (!mustExist) {
                return true;
            } else {
                throw new RuntimeException(new StringBuilder("the filePath of the").append(name).append(" is empty!").toString());
            }
        }
        for (String filePath : filePaths) {
            if (StringUtil.isEmpty(filePath)) {
                continue;
            } else {
                checkFile(filePath, name);
            }
        }
        return true;
    }

    /**
     * Returns true or throws; there is no false result. Null, blank and nonexistent paths all
     * throw with the given name in the message.
     */
    private static boolean checkFile(Object filePath, String name) throws RuntimeException {
        if (filePath == null || StringUtil.isEmpty(filePath.toString())) {
            throw new RuntimeException(new StringBuilder("the filePath of the").append(name).append(" is empty!").toString());
        } else {
            if (new File(filePath.toString()).exists()) {
                return true;
            } else {
                throw new RuntimeException(new StringBuilder("the filePath(").append(filePath).append(") of ").append(name).append(" is not exist!").toString());
            }
        }
    }

    /**
     * With mustExistDir the path is a file whose parent directories are created; without it the
     * path itself is a directory that is created if missing.
     */
    private static boolean checkFileDir(Object filePath, String name, boolean mustExistDir) throws Exception {
        if (filePath == null || StringUtil.isEmpty(filePath.toString())) {
            throw new Exception(new StringBuilder("the filePath of the").append(name).append(" is empty!").toString());
        } else {
            File file = new File(filePath.toString());
            if (mustExistDir) {
                if (file.getParentFile() == null) {
                    return true;
                }
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
            } else {
                // An existing directory is accepted as is; an existing file of the same name is
                // rejected.
                if (file.exists()) {
                    if (file.isFile()) {
                        throw new Exception(new StringBuilder("exist the same name of (").append(file.getAbsolutePath())
                                .append("),but it is file,not dir!").toString());
                    }
                } else {
                    file.mkdirs();
                }
            }
            return true;

        }
    }

    /**
     * Sets the selection type from objectMap, adds global strategies, and for estimate tasks
     * copies the estimate settings; the transform and compare checks below take no action.
     */
    private static void fillConfig(IPluginer task) throws Exception {
        BaseMetaData metaData = task.getMetaData();
        BaseConfigMode config = metaData.getConfig();
        Map<Integer, Object> objectMap = Params.objectMap.value;
        // No objects named means the whole source is taken.
        if (objectMap == null || objectMap.size() == 0) {
            metaData.setSelectObjectType(SelectObjectType.TYPE_ALL);
        } else {
            Print.printUsedParam(Params.objectMap);
            // The first key depends on the map's iteration order; it only decides the import case
            // when it is the sole key.
            int firstKey = objectMap.keySet().iterator().next();
            // Exactly one entry keyed AT_FILE means import from a file. A map holding AT_FILE
            // together with other keys falls to plain selection.
            if (objectMap.size() == 1 && firstKey == AT_FILE) {
                metaData.setSelectObjectType(SelectObjectType.TYPE_IMPORT);
                Object filePath = objectMap.get(firstKey);
                checkFile(filePath, Params.objectMap.getDisplayName());
                // The import file reuses the read settings ENCODE, COL_SEPARATOR and
                // TEXT_SEPARATOR as its format.
                config.selectObjectType.getValue().setFullImportFilePath(filePath.toString(), !SystemUtil.isWindows());
                set(encode, value -> config.selectObjectType.getValue().setImportFileEncode(value));
                set(colSeparator, value -> config.selectObjectType.getValue().setImportColumnSeparator(value));
                set(textSeparator, value -> config.selectObjectType.getValue().setImportTextQuote(value));
            } else {
                metaData.setSelectObjectType(SelectObjectType.TYPE_SELECT);
            }
        }

        //global
        if (globalStrategys.value != null) {
            Print.printUsedParam(globalStrategys);
            for (StrategyConfig strategy : globalStrategys.value) {
                Print.info(new StringBuilder("global config:").append(strategy.getName()).append(":").append(Globals.getStrategyConfigValueString(strategy))
                        .toString());
                metaData.getConfig().addStrategy(strategy);
            }
        }

        if (task.getPluginType() == PluginType.TRANSFORM) {

        }
        if (task.getPluginType() == PluginType.COMPARE) {

        }
        // The flags are set first, because the blocks below read them to decide which further
        // settings are applied.
        if (task.getPluginType() == PluginType.ESTIMATE) {
            EstimaterConfigMode estimateConfig = (EstimaterConfigMode) config;
            set(estimateObject, value -> estimateConfig.estimateObject.setValue(value));
            set(estimateSql, value -> estimateConfig.estimateSql.setValue(value));
            set(estimateCode, value -> estimateConfig.estimateCode.setValue(value));

            // With SQL from files, the file type, paths, encoding and separator are applied;
            // otherwise a custom query or the time range and schema list are used.
            if (estimateConfig.estimateSql.getValue()) {
                set(sqlFromFile, value -> estimateConfig.sqlFromFile.setValue(value));
                if (estimateConfig.sqlFromFile.getValue()) {
                    set(sqlFileType, value -> estimateConfig.sqlFileType.setValue(value));
                    set(sqlFilePath, value -> {
                        // Every named SQL file must exist, and an empty list throws here because
                        // mustExist is true.
                        checkFiles(value, sqlFilePath.getDisplayName(), true);
                        if (value == null) {
                            estimateConfig.sqlFilePaths.setValue(null);
                        } else {
                            List<DtsFile> files = new ArrayList<DtsFile>();
                            for (String path : value) {
                                DtsFile file = new DtsFile();
                                file.setDtsFileFullPath(path, !SystemUtil.isWindows());
                                files.add(file);
                            }
                            estimateConfig.sqlFilePaths.setValue(files);
                        }
                    });
                    set(sqlFileEncoding, value -> estimateConfig.encode.setValue(value));
                    set(sqlFileSepartor, value -> estimateConfig.separator.setValue(value));
                } else {
                    set(diySql, value -> {
                        estimateConfig.useQuerySql.setValue(true);
                        estimateConfig.querySql.setValue(value);
                    });
                    if (!estimateConfig.useQuerySql.getValue()) {
                        estimateConfig.useQuerySql.setValue(false);
                        set(sqlStartTime, value -> estimateConfig.sqlWhereStartDate.setValue(value));
                        set(sqlEndTime, value -> estimateConfig.sqlWhereEndDate.setValue(value));
                        set(sqlSchema, value -> estimateConfig.schemaList.setValue(value));
                    }
                }
            }

            // Code files must exist and the list must be non-empty; driver paths may be empty, and
            // only non-blank driver entries are checked.
            if (estimateConfig.estimateCode.getValue()) {
                set(codeFilePath, value -> {
                    checkFiles(value, codeFilePath.getDisplayName(), true);
                    if (value == null) {
                        estimateConfig.codeFilePaths.setValue(null);
                    } else {
                        List<DtsFile> files = new ArrayList<DtsFile>();
                        for (String path : value) {
                            DtsFile file = new DtsFile();
                            file.setDtsFileFullPath(path, !SystemUtil.isWindows());
                            files.add(file);
                        }
                        estimateConfig.codeFilePaths.setValue(files);
                    }
                });
                set(codeDriverPath, value -> {
                    checkFiles(value, codeDriverPath.getDisplayName(), false);
                    if (value == null) {
                        estimateConfig.codeDriverPaths.setValue(null);
                    } else {
                        List<DtsFile> files = new ArrayList<DtsFile>();
                        for (String path : value) {
                            DtsFile file = new DtsFile();
                            file.setDtsFileFullPath(path, !SystemUtil.isWindows());
                            files.add(file);
                        }
                        estimateConfig.codeDriverPaths.setValue(files);
                    }
                });
            }
        }
    }

    /**
     * Builds one schema item for the task's plugin type and attaches the schema strategy with the
     * given object strategies.
     */
    private static BaseItem createSchemaItem(IPluginer task, String sourceSchemaName, String destSchemaName, Set<Strategy> objStrategys) {
        BaseItem item = BaseItem.create(task.getPluginType());
        item.setSourceSchema(sourceSchemaName);
        item.setDestSchema(destSchemaName);
        // The same strategy set is passed for every schema item, so all schema items share one
        // object set.
        item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys, objStrategys));
        return item;
    }

    /**
     * Only destination schemas the task will create are uppercased, and only when the metadata
     * asks for uppercase names.
     */
    private static void upperCaseDestSchema(IPluginer task, BaseItem item) {
        BaseMetaData metaData = task.getMetaData();
        if (StringUtil.isNotEmpty(item.getDestSchema()) && item.needCreate() && metaData.isDestObjectNameToUpperCase()) {
            boolean destSchemaExist = false;
            IDbService destSer = task.getDestService();
            Session destSession = metaData.getDestSession();
            // Without a destination service or session the schema counts as missing, so the name
            // is uppercased.
            if (destSer != null && destSession != null) {
                destSchemaExist = destSer.isSchemaExist(destSession, item.getDestSchema());
            }
            // An existing schema keeps its case as given, so "sales" stays lower case if it exists
            // and becomes "SALES" otherwise.
            if (!destSchemaExist) {
                item.setDestSchema(item.getDestSchema().toUpperCase());
            }
        }
    }

    /**
     * Splits the chosen object types into database-level and schema-level strategies, stores the
     * database-level set on the config, and replaces the metadata items with one schema item per
     * schemaMap entry.
     */
    private static void fillSchemas(IPluginer task) throws Exception {
        BaseMetaData metaData = task.getMetaData();
        DialectAdapter dbAdapter = task.getDialectAdapter();
        BaseConfigMode config = metaData.getConfig();
        List<Integer> objectTypes = Params.objectTypes.value;
        // getStrategys returns null for an empty type list, so the check below treats that case
        // like no database-level objects.
        Set<Strategy> objStrategysDB = getStrategys(objectTypes, true);
        Set<Strategy> objStrategysSch = null;
        Map<ObjectName, ObjectName> schemaMap = Params.schemaMap.value;

        // Taking the whole source with no schemas and no database-level object types leaves
        // nothing to do, so this is an error.
        if ((schemaMap == null || schemaMap.size() == 0) && (objStrategysDB == null || objStrategysDB.size() == 0)
                && metaData.getSelectObjectType() == SelectObjectType.TYPE_ALL) {
            throw new Exception("the value of the " + Params.schemaMap.getDisplayName() + " can not be empty!");
        } else {
            // No object types means every strategy the dialect adapter supports, both at schema
            // and at database level.
            if (objectTypes == null || objectTypes.size() == 0) {
                objStrategysSch = new LinkedHashSet<Strategy>();
                for (Strategy strategy : dbAdapter.supportSchemaObjectStrategys()) {
                    objStrategysSch.add(strategy);
                }
                objStrategysDB = new LinkedHashSet<Strategy>();
                for (Strategy strategy : dbAdapter.supportDbObjectStrategys()) {
                    objStrategysDB.add(strategy);
                }
            } else {
                objStrategysSch = getStrategys(objectTypes, false);
            }
            // Stored before the schemaMap check so database-level work is configured even when no
            // schema is named.
            config.setTransformDBStrategies(objStrategysDB);
            // Without schemas only database-level objects are set up and the metadata items are
            // left as they were.
            if (schemaMap == null || schemaMap.size() == 0) {
                return;
            }
            List<BaseItem> transformItems = new ArrayList<BaseItem>();
            //*******************************transform schema
            Set<Strategy> objStrategys = new LinkedHashSet<Strategy>();
            // Copied into one new set that all schema items below share.
            objStrategys.addAll(objStrategysSch);
            for (Map.Entry<ObjectName, ObjectName> entry : schemaMap.entrySet()) {
                String k = entry.getKey().getName();
                String v = entry.getValue().getName();
                BaseItem item = createSchemaItem(task, k, v, objStrategys);
                // Only transforms adjust the case of destination schema names.
                if (task.getPluginType() == PluginType.TRANSFORM) {
                    upperCaseDestSchema(task, item);
                }
                transformItems.add(item);
            }
            // Replaces any items set earlier, for example the SQL file items from fillFile.
            metaData.setItems(transformItems);
        }
    }

    /**
     * Only transforms whose source type is TXT, WORD or EXCEL count as file sources here; SQL and
     * XML sources do not.
     */
    private static boolean sourceIsFile(IPluginer task) {
        if (task.getPluginType() == PluginType.TRANSFORM
                && (task.getSourceType() == DataSourceType.TXT || task.getSourceType() == DataSourceType.WORD || task.getSourceType() == DataSourceType.EXCEL)) {
            return true;
        }
        return false;
    }

    /**
     * Asks the task, cast to BaseTransformer, for the items in one file; returns null when there
     * are none.
     */
    private static List<BaseItem> creatFileItems(IPluginer task, TransformFile file, List<StrategyConfig> strategys, String schema) throws Exception {
        // The task must be a BaseTransformer here, otherwise the cast throws.
        List<BaseItem> objItems = ((BaseTransformer) task).createItem(file);
        if (objItems != null && objItems.size() != 0) {
            List<BaseItem> transformItems = new ArrayList<BaseItem>();
            for (int j = 0; j < objItems.size(); j++) {
                BaseItem objItem = objItems.get(j);
                // Each item gets its own copy of the per-type strategies, so changing one item's
                // strategies does not touch the others.
                if (strategys != null && strategys.size() > 0) {
                    objItem.setStrategys(ObjectStrategyConfigs.copyStrategyConfigs(strategys));
                }
                fillObjectStrategy(task, objItem);
                // Items without a source object get no destination object; the others get one
                // mapped from the source and placed in the given schema.
                if (objItem.getSourceObject() != null) {
                    TransformObject tranobject = objItem.getSourceObject().mappingDestObject();
                    tranobject.setSchemaName(schema);
                    objItem.setDestObject(tranobject);
                }
                transformItems.add(objItem);
            }
            return transformItems;
        }
        return null;
    }

    /**
     * Builds object items from objectMap, or, for file sources with no objects named, from the
     * source files, and stores them on the metadata.
     */
    private static void fillObjects(IPluginer task) throws Exception {
        BaseMetaData metaData = task.getMetaData();
        Map<Integer, Object> objMap = objectMap.value;
        Map<Integer, List<StrategyConfig>> objStrategyMap = objectStrategyMap.value;
        List<StrategyConfig> objStrategys = null;
        // With no objects named, only file sources get items; other sources keep the schema items
        // from fillSchemas.
        if (objMap == null || objMap.size() == 0) {
            if (sourceIsFile(task)) {
                if (objStrategyMap != null) {
                    objStrategys = objStrategyMap.get(ItemType.TABLE);
                }
                // Relies on fillSchemas having run first: the destination schema comes from the
                // first SCHEMA item.
                List<? extends BaseItem> items = metaData.getItems();
                String schema=null;
                for(BaseItem item:items) {
                    if(item.getItemType()==ItemType.SCHEMA) {
                        schema=item.getDestSchema();
                        break;
                    }
                }
                // Without a destination schema there is nowhere to put the file tables, so only a
                // warning is printed and items stay unchanged.
                if(StringUtil.isEmpty(schema)) {
                    Print.warn("no dest schema!",null);
                    return;
                }
                List<BaseItem> transformItems = new ArrayList<BaseItem>();
                Set<Strategy> objStrategySet=new LinkedHashSet<>();
                objStrategySet.add(Strategy.TRANSFORM_TABLES);
                
                TransformFile[] sourceFiles=((TransformerMetaData)task.getMetaData()).getSourceFiles();
                boolean useFullPath = !SystemUtil.isWindows();
                for (TransformFile file : sourceFiles) {
                    // The path is resolved through the metadata's paths before checking whether it
                    // is a directory.
                    File f = new File(task.getMetaData().getPaths().getDtsFileFullPath(file.getFile()));
                    if (f.isDirectory()) {
                        // A directory is expanded one level: each entry gets a copy of the
                        // TransformFile pointing at it, so the original file settings are shared.
                        for (File file0 : f.listFiles()) {
                            TransformFile file1 = file.copyTo();
                            file1.setDtsFileFullPath(file0.getAbsolutePath(), useFullPath);
                            List<BaseItem> result = creatFileItems(task, file1, objStrategys, schema);
                            if (result != null && result.size() != 0) {
                                transformItems.addAll(result);
                            }
                        }
                    } else {
                        List<BaseItem> result = creatFileItems(task, file, objStrategys, schema);
                        if (result != null && result.size() != 0) {
                            transformItems.addAll(result);
                        }
                    }
                }
                // The file items replace all metadata items, including the schema item read above.
                metaData.setItems(transformItems);
            } else {
                return;
            }
        } else {
            // Schema items and object items are kept apart so schema items can be put first at the
            // end.
            List<BaseItem> transformItems = new ArrayList<BaseItem>();
            List<BaseItem> transformSchemaItems = new ArrayList<BaseItem>();

            BaseItem item = null;
            for (Map.Entry<Integer, Object> objEntry : objMap.entrySet()) {
                int objType = objEntry.getKey();
                // File sources can only hold tables; other types named for them are warned about
                // and skipped.
                if (sourceIsFile(task) && objType != ItemType.TABLE) {
                    Print.warn(Messages.getMessage("dts.cmd.error.id_error", task.getName(), Globals.getItemTypeName(objType, false)), null);
                    continue;
                }
                boolean isDbObject = Globals.isDbStrategy(objType);
                // Entries here must be maps of source to destination names; the AT_FILE path value
                // only reaches this loop when it is not the sole key.
                Map<ObjectName, ObjectName> objsMap = (Map<ObjectName, ObjectName>) objEntry.getValue();
                if ((objsMap == null || objsMap.size() == 0)) {
                    continue;
                }
                if (objStrategyMap != null) {
                    objStrategys = objStrategyMap.get(objType);
                }
                // Files are handed out in order, one per named pair, and the counter restarts for
                // each object type.
                int fileIndex = 0;
                for (Map.Entry<ObjectName, ObjectName> entry : objsMap.entrySet()) {
                    ObjectName source = entry.getKey();
                    ObjectName dest = entry.getValue();
                    if (task.getPluginType() == PluginType.TRANSFORM && (task.getCategory().getId() == Category.FILE_TO_DM)) {
                        // More named pairs than source files: the extra pairs are warned about and
                        // skipped.
                        if (((TransformerMetaData) metaData).getSourceFiles().length <= fileIndex) {
                            Print.warn(source + ":" + dest + " has no file!", null);
                            continue;
                        }
                        TransformFile file = ((TransformerMetaData) metaData).getSourceFiles()[fileIndex++];
                        List<BaseItem> result = creatFileItems(task, file, objStrategys, null);
                        if (result != null && result.size() != 0) {
                            for (int j = 0; j < result.size(); j++) {
                                BaseItem objItem = result.get(j);
                                if (dest != null) {
                                    String name = dest.getName();
                                    // A file producing several items names them after the
                                    // destination with an index, so "T" with three items gives T,
                                    // T_1 and T_2.
                                    if (result.size() > 1 && j != 0) {
                                        name += "_" + j;
                                    }
                                    TransformObject tranobject = TransformObject.create(objType, dest.getSchName(), name);
                                    fillDestObjectName(task, tranobject, objItem, isDbObject, dest);
                                    objItem.setDestObject(tranobject);
                                    transformItems.add(objItem);
                                }
                            }
                        }
                    } else {
                        // A new item for each pair; SCHEMA entries get a create strategy, other
                        // types get a source object and copies of the type's strategies.
                        item = BaseItem.create(task.getPluginType());
                        if (objType == ItemType.SCHEMA) {
                            item.setSourceSchema(source.getName());
                            item.addCreateStrategy();
                        } else {
                            TransformObject sourceObject = TransformObject.create(objType, source.getSchName(), source.getName());
                            fillSourceObjectName(task, sourceObject, item, isDbObject, source);
                            item.setSourceObject(sourceObject);
                            if (objStrategys != null && objStrategys.size() > 0) {
                                item.setStrategys(ObjectStrategyConfigs.copyStrategyConfigs(objStrategys));
                            }
                            fillObjectStrategy(task, item);
                        }
                        // Without a destination the item is dropped and never added to either
                        // list.
                        if (dest == null) {
                            continue;
                        }
                        if (objType == ItemType.SCHEMA) {
                            item.setDestSchema(dest.getName());
                            transformSchemaItems.add(item);
                        } else {
                            TransformObject destObject = TransformObject.create(objType, dest.getSchName(), dest.getName());
                            fillDestObjectName(task, destObject, item, isDbObject, dest);
                            // For the to-file categories a destination object without a schema
                            // takes the source schema, so output is grouped by source schema.
                            if ((task.getCategory().getId() == Category.DM_TO_FILE || task.getCategory().getId() == Category.DB_TO_FILE)) {
                                if (StringUtil.isEmpty(destObject.getSchemaName())) {
                                    destObject.setSchemaName(item.getSourceSchema());
                                }
                            }
                            item.setDestObject(destObject);
                            if (task.getPluginType() == PluginType.TRANSFORM) {
                            }
                            // Attaches the output file for transform-to-file tasks; other tasks
                            // are left as they are.
                            fillItemFile(task, item);
                            transformItems.add(item);
                        }
                    }
                }
            }
            // Schema items come first, then object items, in the order they were built.
            List<BaseItem> transformAllItems = new ArrayList<BaseItem>();
            transformAllItems.addAll(transformSchemaItems);
            transformAllItems.addAll(transformItems);
            task.getMetaData().setItems(transformAllItems);
        }
    }

    /**
     * Applies only to transforms whose plugin id writes to a file; the item gets its own copy of
     * the config's destination file.
     */
    private static void fillItemFile(IPluginer task, BaseItem item) throws Exception {
        if (task.getPluginType() != PluginType.TRANSFORM) {
            return;
        }
        if (!PluginId.toFile(task.getId())) {
            return;
        }
        TransformFile file = ((TransformerConfigMode) task.getMetaData().getConfig()).getDestFile();
        ((TransformItem) item).setTransformFile(file.copyTo());
        fillFileFormat(false, task, file);
    }

    /**
     * Fills the catalog and schema of the destination object and the item's destination schema; a
     * null name leaves everything unset.
     */
    private static void fillDestObjectName(IPluginer task, TransformObject destObject, BaseItem item, boolean isDbObject, ObjectName destName) {
        if (destName == null) {
            return;
        }
        BaseMetaData metaData = task.getMetaData();
        // A missing database part on a non-database object falls back to the destination catalog
        // of the metadata.
        if (destName.getDbName() == null && (!isDbObject)) {
            destObject.setCatalogName(metaData.getDestCatalog());
        } else {
            destObject.setCatalogName(destName.getDbName());
        }
        // A missing schema on a non-database object takes the metadata's destination schema for
        // both the item and the object.
        if (destName.getSchName() == null && (!isDbObject)) {
            item.setDestSchema(metaData.getDestSchema());
            destObject.setSchemaName(item.getDestSchema());
        } else {
            // With a schema given, only the item is updated; the object keeps the schema it was
            // created with.
            item.setDestSchema(destName.getSchName());
        }
        // Only the object name is uppercased here; schema names are handled by
        // upperCaseDestSchema.
        if (metaData.isDestObjectNameToUpperCase()) {
            destObject.setName(destObject.getName().toUpperCase());
        }
    }

    /**
     * A missing schema on a non-db object is taken from the source session's current schema. A
     * lookup failure is only warned about, and without a session the schema stays unset. Where the
     * source has no schemas (MySQL), a named schema is the database, so no catalog is added to it.
     */
    private static void fillSourceObjectName(IPluginer task, TransformObject sourceObject, BaseItem item, boolean isDbObject, ObjectName sourceName) {
        // Example: a name given as "s.t" on a dialect with schemas gets the source catalog, while
        // on a dialect without schemas its catalog stays null because "s" is the database.
        if (sourceName.getDbName() == null && (!isDbObject)
                && (sourceName.getSchName() == null || task.getSourceDialect().supportsSchema())) {
            sourceObject.setCatalogName(task.getMetaData().getSourceCatalog());
        } else {
            sourceObject.setCatalogName(sourceName.getDbName());
        }
        if (sourceName.getSchName() == null && (!isDbObject)) {
            if (task.getMetaData().getSourceSession() != null) {
                try {
                    item.setSourceSchema(task.getSourceService().getCurrentSchema(task.getMetaData().getSourceSession()));
                    sourceObject.setSchemaName(item.getSourceSchema());
                } catch (Exception e) {
                    Print.warn("source get current schema error!", e);
                }
            }
        } else {
            item.setSourceSchema(sourceName.getSchName());
        }
    }

    /**
     * For transforms, builds one template TransformItem per object type in OBJECT_STRATEGY and
     * stores it in the config keyed by that type's strategy; for compares, marks all types for
     * comparison.
     */
    private static void fillObjectStrategys(IPluginer task) throws Exception {

        if (task.getPluginType() == PluginType.TRANSFORM) {
            // The map is created and stored on the config when missing, so later puts always land
            // on the config.
            Map<Strategy, TransformItem> objStrategyMap = ((TransformerConfigMode) task.getMetaData().getConfig()).getObjStrategyMap();
            if (objStrategyMap == null) {
                objStrategyMap = new HashMap<Strategy, TransformItem>();
                ((TransformerConfigMode) task.getMetaData().getConfig()).setObjStrategyMap(objStrategyMap);
            }
            Map<Integer, List<StrategyConfig>> objectStrategyMap = Params.objectStrategyMap.value;
            List<StrategyConfig> objectStrategys = null;
            if (objectStrategyMap != null) {
                for (Map.Entry<Integer, List<StrategyConfig>> entry : objectStrategyMap.entrySet()) {
                    int intType = entry.getKey();
                    objectStrategys = entry.getValue();
                    TransformItem item = new TransformItem();
                    // Only table templates get the data settings from fillObjectStrategy.
                    if (intType == ItemType.TABLE) {
                        fillObjectStrategy(task, item);
                    }
                    // A null list, or one holding only the data batch setting, means the type's
                    // default strategies; a lone batch setting is then added on top of those
                    // defaults.
                    if (objectStrategys == null
                            || (objectStrategys.size() == 1 && StrategyConfigs.equal(ObjectStrategyConfigs.dataBatch, objectStrategys.get(0)))) {
                        item.setStrategys(task.getDefaultStrategies(intType, false));
                        if (objectStrategys != null && objectStrategys.size() == 1) {
                            item.addStrategy(objectStrategys.get(0));
                        }
                    } else {
                        item.setStrategys(ObjectStrategyConfigs.copyStrategyConfigs(objectStrategys));
                    }
                    // A later entry for a type with the same strategy replaces an earlier one.
                    objStrategyMap.put(ItemType.getStrategy(intType), item);
                }
            }
        }
        // Compare tasks compare every object type and ignore case, whatever OBJECT_STRATEGY holds.
        if (task.getPluginType() == PluginType.COMPARE) {
            //default all
            ((ComparatorConfigMode) task.getMetaData().getConfig()).initCompareTypeAll();
            ((ComparatorConfigMode) task.getMetaData().getConfig()).getAllObjStrategys().add(Strategy.COMPARE_IGNORE_CASE);
        }
    }

    /**
     * For compare items, copies the data comparison settings into the item's own data config and
     * attaches it as a strategy; other plugin types are left unchanged.
     */
    private static void fillObjectStrategy(IPluginer task, BaseItem item) throws Exception {
        if (task.getPluginType() == PluginType.COMPARE) {
            CompareItem compareItem = (CompareItem) item;
            // The item's own data config is filled, so each compare item holds its own settings.
            CompareDataConfig config = compareItem.getDataConfig();
            set(dataSample, value -> config.setSampleRate(value));
            set(sourceFetchSize, value -> config.setSourceFetchSize(value.intValue()));
            set(destFetchSize, value -> config.setDestFetchSize(value.intValue()));
            set(sourceBufferSize, value -> config.setSourceBufSize(value.intValue()));
            set(destBufferSize, value -> config.setDestBufSize(value.intValue()));
            set(batchSize, value -> config.setBatchSize(value.intValue()));
            set(compareColumnType, value -> config.setColumnTypeStrategy(value));
            set(floatDigit, value -> config.setFloatDigits(value.intValue()));
            set(numberDigit, value -> config.setNumberDigits(value.intValue()));
            set(timeFormat, value -> config.setTimePattern(value));
            set(dateTimeFormat, value -> config.setTimestampPattern(value));
            set(compareType, value -> {
                // Only 1 selects a sorted comparison; 0, 2 or any other value selects the
                // automatic one.
                if (value == 1) {
                    config.setCompareType(CompareDataConfig.COMPARE_TYPE_SORTED);
                } else {
                    config.setCompareType(CompareDataConfig.COMPARE_TYPE_AUTO);
                }
            });
            set(sourceSortColumn, value -> {
                // An empty column list leaves the sort columns unset; otherwise the names are
                // joined with commas, so ["A", "B"] becomes "A,B".
                if (value.size() == 0) {
                    return;
                }
                config.setSourceSortColumns(StringUtil.join(value.toArray(new String[0]), ","));
            });
            set(destSortColumn, value -> {
                if (value.size() == 0) {
                    return;
                }
                config.setDestSortColumns(StringUtil.join(value.toArray(new String[0]), ","));
            });
            set(sourceSortDirection, value -> config.setSourceSortByDesc(value));
            set(destSortDirection, value -> config.setDestSortByDesc(value));
            set(maxDiffrence, value -> {
                if (value.size() == 0) {
                    return;
                }
                // Only the first entry is read; its key is narrowed to an int for the row count.
                Long key = value.keySet().iterator().next();
                boolean isPercent = value.get(key);
                config.setMaxInconsistRow((key).intValue());
                config.setMaxIncosistIsPercentOfTotal(isPercent);
            });
            set(exportSourceThread, value -> config.setExtractSourceDataThreadCount(value.intValue()));
            set(exportDestThread, value -> config.setExtractDestDataThreadCount(value.intValue()));
            set(diffInTable, value -> config.setDiffInsertTable(value));
            set(diffInDest, value -> config.setDiffTableOnSource(!value));
            set(diffSchema, value -> config.setDiffTableSchema(value));
            set(diffTablePre, value -> config.setDiffTableNamePre(value));
            set(dropExistDiffTable, value -> config.setDropDiffTable(value));

            // Items with no strategies get the defaults for type 1 before the data config is
            // added.
            if (compareItem.getStrategys() == null) {
                compareItem.setStrategys(task.getDefaultStrategies(1, false));
            }
            // Added last, so it carries every setting applied above.
            compareItem.addStrategy(StrategyConfigs.newStrategy(ObjectStrategyConfigs.dataCompareDataConfig, config));
        }
    }

    /**
     * Maps item types to strategies and keeps only database-level ones (isDbStrategy true) or only
     * schema-level ones (false); returns null for a null or empty list.
     */
    private static Set<Strategy> getStrategys(List<Integer> objTypes, boolean isDbStrategy) {
        if (objTypes == null || objTypes.size() == 0) {
            return null;
        }
        Set<Strategy> objStrategys = new LinkedHashSet<Strategy>();
        for (int type : objTypes) {
            Strategy strategy = ItemType.getStrategy(type);
            if (strategy == null) {
                continue;
            }
            // The exclusive-or is true when the wanted level and the strategy's level differ, so
            // only strategies on the wanted level are kept.
            if (isDbStrategy ^ Globals.isDbStrategy(strategy)) {
                continue;
            }
            objStrategys.add(strategy);
        }
        return objStrategys;
    }

    /**
     * Applies a Param value through the given consumer only when it is non-null, printing the
     * Param as used first.
     */
    private static <T> void set(Param<T> param, Consumer<T> fun) throws Exception {
        T value = param.value;
        // A null value skips both printing and applying, so the target keeps whatever default it
        // had.
        if (value == null) {
            return;
        }
        Print.printUsedParam(param);
        fun.accept(value);
    }

}
