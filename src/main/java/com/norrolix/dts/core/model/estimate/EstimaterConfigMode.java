/*
 * Declares the settings of an estimation run as StrategyConfig entries, each built with a type
 * tag, a name string and a value, and decides which entries a given plugin may offer. The entries
 * are public instance fields, so each config mode object carries its own set and callers read or
 * change them directly. supportConfig matches an entry by getName() against three gated entries,
 * and only the source data source type derived from the plugin id decides the answer for those.
 * Every other entry is offered to all plugins.
 */
package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.convert.ConvertRule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EstimaterConfigMode extends BaseConfigMode {
    private static final long serialVersionUID = 3247749479408625842L;


    public StrategyConfig<Boolean> estimateObject = new StrategyConfig<Boolean>(
            StrategyConfig.TYPE_BOOL, "estimateObject", true, null,null);

    public StrategyConfig<Boolean> estimateSql = new StrategyConfig<Boolean>(
            StrategyConfig.TYPE_BOOL, "estimateSql", true, null,null);

    public StrategyConfig<Boolean> estimateCode = new StrategyConfig<Boolean>(
            StrategyConfig.TYPE_BOOL, "estimateCode", false, null,null);

    public StrategyConfig<Boolean> sqlFromFile = new StrategyConfig<Boolean>(
            StrategyConfig.TYPE_BOOL, "SqlFromFile", false, null,null);
    
    public StrategyConfig<Boolean> useQuerySql = new StrategyConfig<Boolean>(StrategyConfig.TYPE_BOOL,"UseQuerySql",false,null,null);
    
    public StrategyConfig<String> querySql = new StrategyConfig<String>(StrategyConfig.TYPE_STRING, "QuerySql", null, null,null);
    
    public StrategyConfig<String> sqlWhereStartDate = new StrategyConfig<String>(StrategyConfig.TYPE_STRING, "SqlWhereStartDate", null, null,null);
    
    public StrategyConfig<String> sqlWhereEndDate = new StrategyConfig<String>(StrategyConfig.TYPE_STRING, "SqlWhereEndDate", null, null,null);
    
    /**
     * The three file-type codes are shared static constants, while sqlFileType, built with
     * SQL_FILE_TYPE_TXT, is per instance. Nothing here rejects a stored value outside 0 to 2.
     */
    public static final int SQL_FILE_TYPE_TXT = 0;

    public static final int SQL_FILE_TYPE_MYBATIS = 1;
    
    public static final int SQL_FILE_TYPE_IBATIS = 2;

    public StrategyConfig<Integer> sqlFileType = new StrategyConfig<Integer>(
            StrategyConfig.TYPE_INT, "SqlFileType", SQL_FILE_TYPE_TXT, null,null);

    public StrategyConfig<List<DtsFile>> sqlFilePaths = new StrategyConfig<List<DtsFile>>(
            StrategyConfig.TYPE_OTHER, "SqlFilePaths", null, null,null);

    public StrategyConfig<String> encode = new StrategyConfig<String>(
            StrategyConfig.TYPE_STRING, "Encode", null, null,null);

    /**
     * Built with the literal $$, unlike the other string entries, which are all built with null.
     */
    public StrategyConfig<String> separator = new StrategyConfig<String>(
            StrategyConfig.TYPE_STRING, "Separator", "$$", null,null);

    public StrategyConfig<List<DtsFile>> codeFilePaths = new StrategyConfig<List<DtsFile>>(
            StrategyConfig.TYPE_OTHER, "CodeFilePaths", null, null,null);

    public StrategyConfig<Boolean> useCustomDriver = new StrategyConfig<Boolean>(
            StrategyConfig.TYPE_BOOL, "UseCustomDriver", false, null,null);

    public StrategyConfig<List<DtsFile>> codeDriverPaths = new StrategyConfig<List<DtsFile>>(
            StrategyConfig.TYPE_OTHER, "CodeDriverPaths", null, null,null);
 
    public StrategyConfig<Boolean> isDestDB = new StrategyConfig<Boolean>(StrategyConfig.TYPE_BOOL, "hasDestDB", false, null, null);
    
    public StrategyConfig<List<String>> schemaList = new StrategyConfig<List<String>>(StrategyConfig.TYPE_OTHER, "SqlSchemas" , null, null, null);

    public StrategyConfig<Boolean> countTableInfo = new StrategyConfig<Boolean>(
            StrategyConfig.TYPE_BOOL, "CountTableInfo", false, null, null);

    /**
     * The only collection entry built with a live collection rather than null. The field
     * initializer runs per instance, so each config mode gets its own HashSet.
     */
    public StrategyConfig<Set<Strategy>> tableInfoStrategies = new StrategyConfig<Set<Strategy>>(
            StrategyConfig.TYPE_OTHER, "TableInfoStrategies", new HashSet<Strategy>(), null,null);
    
    /**
     * The rawtypes warning is suppressed because ConvertRule is used here without type arguments.
     */
    @SuppressWarnings("rawtypes")
	public StrategyConfig<List<ConvertRule>> rules = new StrategyConfig<List<ConvertRule>>(StrategyConfig.TYPE_OTHER, "configedRules", null, null,null);

    public StrategyConfig<Boolean> slowSql = new StrategyConfig<Boolean>(
            StrategyConfig.TYPE_BOOL, "UseSlowSql", false, null, null);
    
    public StrategyConfig<Boolean> useQuerySlowSql = new StrategyConfig<Boolean>(StrategyConfig.TYPE_BOOL,"UseQuerySlowSql",false,null,null);
    
    public StrategyConfig<String> querySlowSql = new StrategyConfig<String>(StrategyConfig.TYPE_STRING, "QuerySlowSql", null, null,null);

    /**
     * The PluginType argument is never read, and the result depends only on
     * PluginId.getSource(pi). For example, a plugin whose source is ORACLE gets false for rules
     * and slowSql, true for schemaList, and true for any other entry such as estimateSql.
     */
    @Override
    public boolean supportConfig(PluginType pt, int pi, StrategyConfig<?> sc) {
        // some configs are only offered for a particular source plugin
        if(rules.getName().equals(sc.getName())) {
            if(PluginId.getSource(pi)==DataSourceType.MYSQL) {
                return true;
            }else {
                return false;
            }
        }else if(schemaList.getName().equals(sc.getName())) {
            if(PluginId.getSource(pi)==DataSourceType.ORACLE) {
                return true;
            }else {
                return false;
            }
        }else if(slowSql.getName().equals(sc.getName())) {
            if(PluginId.getSource(pi)==DataSourceType.MYSQL){
                return true;
            }else {
                return false;
            }
        }
        // Reached for any entry not matched above, including useQuerySlowSql and querySlowSql.
        // These are offered to every source even though slowSql itself is limited to MySQL.
        return true;
    }

	
}
