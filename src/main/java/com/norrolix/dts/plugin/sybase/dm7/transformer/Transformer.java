/*
 * Plugs the Sybase-to-DM7 pair into the common transformer machinery. It returns Sybase and DM7
 * dialects and database services for the two sides, a Sybase-to-DM dialect adapter, and this
 * plugin's wizard class name. Task creation goes to the base class except for copying data. The
 * default table strategies gain comment transfer when the destination table is new.
 */
package com.norrolix.dts.plugin.sybase.dm7.transformer;

import com.norrolix.common.task.ITask;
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
import com.norrolix.dts.core.service.db.SybaseDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.SybaseDialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;
import com.norrolix.dts.plugin.sybase.dm7.dialect.SybaseDmDialectAdapter;
import com.norrolix.dts.plugin.sybase.dm7.task.CopyDataTask;

import java.util.List;

/**
 * Transformer with Sybase as the source and DM7 as the destination. The id and the types 11 and
 * 1 match the Comparator and Estimater of the sybase.dm7 plugin.
 */
public class Transformer extends ToDmTransformer {
    /**
     * The fully qualified class name returned by getWizard, given as a string rather than a class
     * reference.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.sybase.dm7.gui.wizard.TransformWizard";

    /**
     * There is one dialect and one service per side, created with the transformer and returned as
     * they are by the getters below.
     */
    private Dialect sourceDialect = new SybaseDialect();
    private Dialect destDialect = new Dm7Dialect();
    private IDbService sourceService = new SybaseDbService();
    private IDbService destService = new Dm7DbService();

    @Override
    public Category getCategory() {
        return DB_TO_DM;
    }

    @Override
    public int getId() {
        return PluginId.SYBASE_DM7;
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
        return new SybaseDmDialectAdapter(this);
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
        // Data copies use this plugin's Sybase-specific CopyDataTask; every other task type is
        // built by the base class.
        if (taskType == TaskType.COPY_DATA) {
            return new CopyDataTask(this, transformItem);
        }
        return super.createTask(transformItem, taskType);
    }

    @Override
    public int getSourceType() {
        return DataSourceType.SYBASE;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
        // Starts from the base class's defaults for the same flag; the returned list is extended
        // in place and handed back.
        List<StrategyConfig> strategies = super.getTableDefaultTransformStrategies(destTableExist);
        if (!destTableExist) {
            // Only a table that will be created at the destination gets the comment strategy,
            // switched on; an existing table keeps the base defaults.
            strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment, true));
        }
        return strategies;
    }
}
