/*
 * Connects the DM7-to-DM7 transfer to the ToDmTransformer framework. It names the wizard class to
 * open, reports DM7 as both source and destination type, and hands out one Dm7Dialect and one
 * Dm7DbService per side, created with the transformer and returned unchanged on every call. It
 * also builds its own dialect adapter, metadata and configuration, sends copy-data tasks to
 * BaseDm7CopyDataTask, and adds a comment strategy for tables the destination lacks.
 */
package com.norrolix.dts.plugin.dm7.dm7.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.config.IConfiguration;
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
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.dm7.dm7.config.TransformerConfiguration;
import com.norrolix.dts.plugin.dm7.dm7.dialect.Dm7Dm7DialectAdapter;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

import java.util.List;

public class Transformer extends ToDmTransformer {
    /**
     * Fully qualified name of the transform wizard, which getWizard returns as a string rather
     * than as a class reference.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm7.dm7.gui.wizard.TransformWizard";
    /**
     * Source and destination get separate dialect and service objects even though both sides are
     * DM7, so the two sides never share an instance.
     */
    private   Dialect sourceDialect = new Dm7Dialect();
    private Dialect destDialect = new Dm7Dialect();
    private  IDbService sourceService = new Dm7DbService();
    private IDbService destDbService = new Dm7DbService();

    @Override
    protected DialectAdapter createDialectAdapter() {
        return new Dm7Dm7DialectAdapter(this);
    }

    @Override
    protected TransformerMetaData createMetaData() {
        return new DmTransformerMetaData(this);
    }

    @Override
    public int getId() {
        return PluginId.DM7_DM7;
    }

    @Override
    public Category getCategory() {
        return DM_TO_DM;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    @Override
    public IDbService getSourceService() {
        return sourceService;
    }

    @Override
    public IDbService getDestService() {
        return destDbService;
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
    public ITask createTask(BaseItem transformItem,  int taskType) throws Exception {
        // 16: copy-data task
        if(taskType == TaskType.COPY_DATA){
            return new BaseDm7CopyDataTask(this,transformItem);
        }else{
            // Every task type other than copy-data falls through to the ToDmTransformer
            // implementation.
            return super.createTask(transformItem, taskType);
        }
    }

    @Override
    public int getSourceType() {
        return DataSourceType.DM7;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    protected IConfiguration createConfiguration() {
        return new TransformerConfiguration();
    }
    
    @Override
    public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
        List<StrategyConfig>  result = super.getTableDefaultTransformStrategies(destTableExist);
        // When the destination table does not exist, a comment strategy set to true is added to
        // the inherited defaults. For example, destTableExist=false yields the base list plus
        // comment=true, while true returns the base list unchanged.
        if(!destTableExist){
            result.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.comment, Boolean.valueOf(true)));
        }
        return result;
    }
}
