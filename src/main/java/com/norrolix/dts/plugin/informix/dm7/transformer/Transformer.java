/*
 * Binds one source database type to one destination database type, supplying the dialects,
 * database services, metadata, dialect adapter and wizard class name the framework asks for. Each
 * transformer instance creates one dialect and one service per side and returns the same objects
 * on every call, so all tasks of that instance share them. Only copy-data tasks are built here,
 * and every other task type goes to ToDmTransformer.
 */
package com.norrolix.dts.plugin.informix.dm7.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.service.db.InformixDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.informix.dm7.dialect.InformixDmDialectAdapter;
import com.norrolix.dts.plugin.informix.dm7.task.CopyDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.InformixDialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

public class Transformer extends ToDmTransformer {
    /**
     * The class is named by a string, so a wrong or renamed class is not caught at compile time.
     */
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.informix.dm7.gui.wizard.TransformWizard";
    
    /**
     * CopyDataTask casts the source dialect to InformixDialect, so this field must keep that type.
     */
    private Dialect sourceDialect = new InformixDialect();
    private Dialect destDialect = new Dm7Dialect();
    private IDbService sourceService = new InformixDbService();
    private IDbService destService = new Dm7DbService();
    
    @Override
    public int getId() {
        return PluginId.INFORMIX_DM7;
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
        return new InformixDmDialectAdapter(this);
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
    public ITask createTask(BaseItem transformItem,int taskType) throws Exception{
	    // Copy-data tasks get this plugin's CopyDataTask, so its select and value-reading
	    // overrides apply.
	    if(taskType == TaskType.COPY_DATA) {
	        return new CopyDataTask(this, transformItem);
	    }
	    return super.createTask(transformItem, taskType);
	}

    @Override
    public int getSourceType() {
        return DataSourceType.INFORMIX;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

}
