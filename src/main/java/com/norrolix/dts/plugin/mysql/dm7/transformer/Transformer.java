/*
 * Plugin transformer for moving data and objects from a MySQL source to a DM7 destination. It
 * identifies itself by category, plugin id and source and destination types, and supplies fixed
 * dialect and database-service objects for each end. Task creation handles data copying with this
 * plugin's own CopyDataTask and hands every other task type to the superclass. The strategy and
 * parsing methods take the superclass results and extend them with MySQL-to-DM7 specifics.
 */
package com.norrolix.dts.plugin.mysql.dm7.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.MysqlDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.mysql.dm7.dialect.MysqlDmDialectAdapter;
import com.norrolix.dts.plugin.mysql.dm7.task.CopyDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.MysqlDialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

import java.util.List;
import java.util.Map;

public class Transformer extends ToDmTransformer {
    /**
     * The wizard is named by a class-name string rather than a class reference.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.mysql.dm7.gui.wizard.TransformWizard";

    /**
     * Created once per Transformer and returned by the getters, so every caller of one instance
     * shares the same dialect and service objects.
     */
    private Dialect sourceDialect = new MysqlDialect();
    private Dialect destDialect = new Dm7Dialect();
    private IDbService sourceService = new MysqlDbService();
    private IDbService destService = new Dm7DbService();

    @Override
    public Category getCategory() {
        return DB_TO_DM;
    }

    @Override
    public int getId() {
        return PluginId.MYSQL_DM7;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    @Override
    protected TransformerMetaData createMetaData() {
        return new DmTransformerMetaData(this);
    }

    @Override
    protected DialectAdapter createDialectAdapter() {
        return new MysqlDmDialectAdapter(this);
    }

    @Override
    public IDbService getSourceService() {
        return sourceService;
    }

    @Override
    public IDbService getDestService() {
        return destService;
    }

    @Override
    public Dialect getSourceDialect() {
        return sourceDialect;
    }

    @Override
    public Dialect getDestDialect() {
        return destDialect;
    }

    @Override
    public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
        // Only COPY_DATA is overridden here; every other task type uses the superclass behaviour.
        if (taskType == TaskType.COPY_DATA) {
            return new CopyDataTask(this, transformItem);
        } else {
            return super.createTask(transformItem, taskType);
        }
    }

    @Override
    public int getSourceType() {
        return DataSourceType.MYSQL;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
        List<StrategyConfig> strategies = super.getTableDefaultTransformStrategies(destTableExist);
        // The comment and fkWithIndex strategies are added, both enabled, only when the
        // destination table has yet to be created.
        if (!destTableExist){
          strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment, true));
          strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.fkWithIndex,true));
        }
        return strategies;
    }

    @Override
    protected String[] parseTableAndSchemaName(String sql){
        // Any parse failure yields a two-element array of nulls instead of an exception, so
        // callers must handle null names.
        try{
        return this.getSyntaxConvert().getTableName(sql);
        }catch (Exception e){
            return new String[2];
        }
    }

    @Override
    protected Map<String, String>  getParseTableNameQuotes(){
        Map<String,String> quotes = super.getParseTableNameQuotes();
        // Adds the double quote as both opening and closing quote. Map.put replaces any entry the
        // superclass already had for that key.
        quotes.put("\"","\"");
        return quotes;
    }

    @Override
    public List<StrategyConfig> getDefaultStrategies(int itemType, boolean destObjectExist) {
        List<StrategyConfig> configs =  super.getDefaultStrategies(itemType,destObjectExist);
        // Only views, procedures, triggers and functions get the sqlConvert and convertRules
        // strategies, because those objects carry SQL bodies; other item types keep the superclass
        // list as is.
        if (itemType == ItemType.VIEW || itemType == ItemType.PROCEDURE ||
                itemType == ItemType.TRIGGER || itemType == ItemType.FUNCTION){
        	configs.add(ObjectStrategyConfigs.copyStrategyConfig(ObjectStrategyConfigs.sqlConvert));
              configs.add(ObjectStrategyConfigs.copyStrategyConfig(ObjectStrategyConfigs.convertRules));
        }
        return configs;
    }

}
