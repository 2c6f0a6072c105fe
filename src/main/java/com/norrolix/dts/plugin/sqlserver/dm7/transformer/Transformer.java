/*
 * Wires the SQL Server to DM7 plugin together. It reports its category, plugin id, wizard class
 * and source and destination types, and supplies the dialects, database services, metadata and
 * dialect adapter that tasks draw on. Data-copy tasks use the local CopyDataTask, and other task
 * types go to the base transformer. It also extends the default strategy lists and parses a table
 * reference out of SQL text with the SQL Server grammar.
 */
package com.norrolix.dts.plugin.sqlserver.dm7.transformer;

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
import com.norrolix.dts.core.service.db.SQLServerDbService;
import com.norrolix.dts.core.syntax.sqlserver.SqlServerSyntaxConvert;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.sqlserver.dm7.dialect.SQLServerDmDialectAdapter;
import com.norrolix.dts.plugin.sqlserver.dm7.task.CopyDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.SQLServerDialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Transformer extends ToDmTransformer {

    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.sqlserver.dm7.gui.wizard.TransformWizard";

    /**
     * Each transformer holds one instance of each dialect and service, and the getters below
     * return these same instances on every call.
     */
    private Dialect sourceDialect = new SQLServerDialect();

    private Dialect destDialect = new Dm7Dialect();

    private IDbService sourceService = new SQLServerDbService();

    private IDbService destService = new Dm7DbService();

    @Override
    public Category getCategory() {
        return DB_TO_DM;
    }

    @Override
    public int getId() {
        return PluginId.SQLSERVER_DM7;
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
        return new SQLServerDmDialectAdapter(this);
    }

    @Override
    public IDbService getSourceService() {
        return this.sourceService;
    }

    @Override
    public IDbService getDestService() {
        return this.destService;
    }

    @Override
    public Dialect getSourceDialect() {
        return this.sourceDialect;
    }

    @Override
    public Dialect getDestDialect() {
        return this.destDialect;
    }

    /**
     * Only TaskType.COPY_DATA is handled here; every other task type comes from the base class.
     */
    @Override
    public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
        if (taskType == TaskType.COPY_DATA) {
            return new CopyDataTask(this, transformItem);
        }
        return super.createTask(transformItem, taskType);
    }

    @Override
    public int getSourceType() {
        return DataSourceType.SQLSERVER;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    /**
     * A destination table that does not exist yet also gets the comment strategy, enabled.
     */
    @Override
    public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
        List<StrategyConfig> strategies = super.getTableDefaultTransformStrategies(destTableExist);
        if (!destTableExist) {
            strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment, true));
        }

        return strategies;
    }

    /**
     * Views, procedures, triggers and functions get fresh copies of sqlConvert and convertRules
     * added to the base defaults.
     */
    @Override
    public List<StrategyConfig> getDefaultStrategies(int itemType, boolean destObjectExist) {
        List<StrategyConfig> configs = super.getDefaultStrategies(itemType, destObjectExist);

        if (itemType == ItemType.VIEW || itemType == ItemType.PROCEDURE || itemType == ItemType.TRIGGER || itemType == ItemType.FUNCTION) {
            configs.add(ObjectStrategyConfigs.copyStrategyConfig(ObjectStrategyConfigs.sqlConvert));
            configs.add(ObjectStrategyConfigs.copyStrategyConfig(ObjectStrategyConfigs.convertRules));
        }

        return configs;
    }

    /**
     * Returns {schema, table}. The callback records the first node it receives and appends the
     * text of every later node to otherName.
     */
    @Override
    protected String[] parseTableAndSchemaName(String sql) {
        String[] names = new String[2];
        StringBuilder otherName = new StringBuilder();
        try {
            SqlServerSyntaxConvert.transform(this.getMetaData(), (SQLServerDmDialectAdapter) this.getDialectAdapter(), null, null, sql, node -> {
                if (names[1] != null) {
                    otherName.append(node.getText());
                    return false;
                }
                int n = node.getChildCount();
                // With several children, a schema child among all but the last sets names[0]
                // without its final character, e.g. dbo. gives dbo, and the last child is the
                // table name.
                if (n != 1) {
                    for (int i = 0; i < n - 1; i++) {
                        if (node.getChild(i) instanceof TSqlParser.Sch_nameContext) {
                            String sch = node.getChild(i).getText();
                            names[0] = sch.substring(0, sch.length() - 1);
                        }
                    }
                    names[1] = node.getChild(n - 1).getText();
                } else {
                    // 无schema，只有表名
                    names[1] = node.getText();
                }
                return true;
            });
        } catch (Exception e) {
            names[0] = null;
            names[1] = null;
        }

        // Text from a second node clears both entries, so a name comes back only when a single
        // node was seen.
        if (otherName.length() > 0) {
            names[0] = null;
            names[1] = null;
        }
        return names;
    }

    /**
     * Maps each opening quote to its closer: a double quote closes itself and [ closes with ]. A
     * new map is built on each call.
     */
    @Override
    protected Map<String, String> getParseTableNameQuotes() {
        Map<String, String> quotes = new HashMap<>();
        quotes.put("\"", "\"");
        quotes.put("[", "]");
        return quotes;
    }
}
