/*
 * Wires a PostgreSQL-to-DM7 transfer plugin into the ToDmTransformer framework. Each instance
 * reports its category, plugin id and source and destination types, holds one PostgreSQL and one
 * DM7 dialect and database service, and builds the metadata, dialect adapter and tasks the
 * framework requests. Copy-data tasks get a plugin-specific CopyDataTask, and every other task
 * type goes to the parent. The class also enables a comment strategy for tables it will create,
 * and it pulls schema and table names out of single-table SELECT statements.
 */
package com.norrolix.dts.plugin.postgresql.dm7.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.PostgresqlDbService;
import com.norrolix.dts.core.syntax.postgresql.PostgreSQLTransform;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.postgresql.dm7.dialect.PostgresqlDmDialectAdapter;
import com.norrolix.dts.plugin.postgresql.dm7.task.CopyDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.PostgresqlDialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

import java.util.List;

public class Transformer extends ToDmTransformer {
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.postgresql.dm7.gui.wizard.TransformWizard";

    /**
     * These objects are created once per transformer and returned by the getters below, so all
     * callers of one instance share the same dialect and service objects.
     */
    private Dialect sourceDialect = new PostgresqlDialect();
    private Dialect destDialect = new Dm7Dialect();

    private IDbService sourceService = new PostgresqlDbService();
    private IDbService destService = new Dm7DbService();

    @Override
    public Category getCategory() {
        return DB_TO_DM;
    }

    @Override
    public int getId() {
        return PluginId.POSTGRESQL_DM7;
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
        return new PostgresqlDmDialectAdapter(this);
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

    /**
     * Only TaskType.COPY_DATA is handled here; any other type, including unknown ones, is passed
     * unchanged to ToDmTransformer.
     */
    @Override
    public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
        // task type 16: copy data
        if (TaskType.COPY_DATA == taskType)
            return new CopyDataTask(this, transformItem);
        else
            return super.createTask(transformItem, taskType);
    }

    @Override
    public int getSourceType() {
        return DataSourceType.POSTGRESQL;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    /**
     * Extends the parent's list in place. The enabled comment strategy is appended only when the
     * destination table does not exist yet, so existing tables get exactly the parent's defaults.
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
     * Returns {schema, table} for a statement that names exactly one table. For example,
     * "sales.public.orders" gives {"public", "orders"} and "orders" gives {null, "orders"}; the
     * result is two nulls when parsing throws or a second name is reported.
     */
    @Override
    protected String[] parseTableAndSchemaName(String sql) {
        final String[] names = new String[2];
        StringBuilder otherName = new StringBuilder();
        try {
            PostgreSQLTransform.transformSelectStatement(sql, (node) -> {
                String fullName = node.getText();
                // A table is already recorded, so this name is only collected; any text in
                // otherName voids the whole result below.
                if (names[1] != null) {
                    otherName.append(fullName);
                    return false;
                }

                // Splitting on every dot keeps only the last two parts as schema and table, so a
                // leading catalog part is dropped.
                String[] tableNames = fullName.split("\\.");
                if (tableNames.length == 1) {
                    names[1] = tableNames[0];
                } else if (tableNames.length > 1) {
                    names[0] = tableNames[tableNames.length - 2];
                    names[1] = tableNames[tableNames.length - 1];
                }

                // Removes a leading u& in any letter case from each recorded part and keeps the
                // rest of the text as it is.
                for (int i = 0; i < names.length; i++) {
                    String schemaTableName = names[i];
                    if (StringUtil.startWithIgnoreCase(schemaTableName, "u&")) {
                        schemaTableName = schemaTableName.substring("u&".length());
                        names[i] = schemaTableName;
                    }
                }
                return true;
            });
        } catch (Exception e) {
            names[0] = null;
            names[1] = null;
        }

        if (otherName.length() > 0) {
            names[0] = null;
            names[1] = null;
        }
        return names;
    }
}
