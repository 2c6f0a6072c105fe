/*
 * Describes the DM7-to-DM6 migration plugin. It reports its plugin id, DM_TO_DM category, source
 * type DM7 and destination type DM6, and names its wizard by class string. It holds one dialect
 * and one database service per side, created with the instance and returned by the getters.
 * Copy-data tasks are built as CopyDataTask; every other task type is left to ToDmTransformer.
 */
package com.norrolix.dts.plugin.dm7.dm6.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm6DbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.dm7.dm6.dialect.Dm7Dm6DialectAdapter;
import com.norrolix.dts.plugin.dm7.dm6.task.CopyDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.DmDialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

/**
 * 迁移.
 */
public class Transformer extends ToDmTransformer {
    /**
     * Fully qualified name of TransformWizard kept as a string, so moving or renaming that class
     * requires changing it here.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.dm7.dm6.gui.wizard.TransformWizard";

    private Dialect sourceDialect = new Dm7Dialect();
    /**
     * The destination uses the generic DmDialect while the source uses Dm7Dialect; the services
     * pair Dm7DbService with Dm6DbService the same way.
     */
    private Dialect destDialect = new DmDialect();
    private IDbService sourceService = new Dm7DbService();
    private IDbService destService = new Dm6DbService();

    @Override
    protected DialectAdapter createDialectAdapter() {
        return new Dm7Dm6DialectAdapter(this);
    }

    @Override
    protected TransformerMetaData createMetaData() {
        return new DmTransformerMetaData(this);
    }

    @Override
    public int getId() {
        return PluginId.DM7_DM6;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    @Override
    public Category getCategory() {
        return DM_TO_DM;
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
        // Only COPY_DATA is overridden, giving those tasks the zone-aware reads and date-string
        // parsing of CopyDataTask.
        if (taskType == TaskType.COPY_DATA) {
            return new CopyDataTask(this, transformItem);
        } else {
            return super.createTask(transformItem, taskType);
        }
    }

    @Override
    public int getSourceType() {
        return DataSourceType.DM7;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM6;
    }
}
