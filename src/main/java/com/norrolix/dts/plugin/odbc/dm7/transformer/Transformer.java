/*
 * Wires an ODBC source to a DM7 destination for the transfer framework inherited from
 * ToDmTransformer. Each instance builds one ODBC and one DM7 dialect and database service up
 * front, and every getter hands back those same objects. The metadata, dialect adapter and task
 * factory are hooks that the base class calls. Only copy-data tasks are built here; the base class
 * supplies all other tasks.
 */
package com.norrolix.dts.plugin.odbc.dm7.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.OdbcDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.odbc.dm7.dialect.OdbcDmDialectAdapter;
import com.norrolix.dts.plugin.odbc.dm7.task.CopyDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.OdbcDialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

public class Transformer extends ToDmTransformer {

    /**
     * Fully qualified name of the wizard class, returned by getWizard as a plain string rather
     * than a class reference.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.odbc.dm7.gui.wizard.TransformWizard";
    /**
     * Built once per transformer, so repeated calls to the getters share these exact dialect and
     * service instances.
     */
    private Dialect sourceDialect = new OdbcDialect();
    private Dialect destDialect = new Dm7Dialect();
    private IDbService sourceService = new OdbcDbService();
    private IDbService destService = new Dm7DbService();

    @Override
    public int getId() {
        return PluginId.ODBC_DM7;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    @Override
    protected TransformerMetaData createMetaData() {
        return new DmTransformerMetaData(this);
    }

    /**
     * The adapter, like the metadata object above, is constructed with this transformer itself.
     */
    @Override
    protected DialectAdapter createDialectAdapter() {
        return new OdbcDmDialectAdapter(this);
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

    @Override
    public ITask createTask(BaseItem transformItem, final int taskType) throws Exception {
        // 16: copy data task
        if (taskType == TaskType.COPY_DATA) {
            return new CopyDataTask(this, transformItem);
        }
        return super.createTask(transformItem, taskType);
    }

    @Override
    public int getSourceType() {
        return DataSourceType.ODBC;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

}
