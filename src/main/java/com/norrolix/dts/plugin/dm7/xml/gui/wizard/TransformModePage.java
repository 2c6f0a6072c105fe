/*
 * Transfer mode page for the XML target. It lists nine object strategies and three database-level
 * strategies. Column 3 of the schema table is kept fixed: its changes are ignored and it is always
 * drawn checked and disabled. There is no destination database, so destination schemas are copied
 * from the source schemas before the base class fetch runs.
 */
package com.norrolix.dts.plugin.dm7.xml.gui.wizard;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.ServiceException;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

import org.eclipse.swt.graphics.Image;

public class TransformModePage extends BaseCustomTransformModePage {
    @Override
    protected Strategy[] getObjectTransformStrategys() {
        // The array order is the order the strategies are offered in.
        return new Strategy[] { 
                Strategy.CREATE, 
                Strategy.TRANSFORM_TABLES, 
                Strategy.TRANSFORM_VIEWS,
                Strategy.TRANSFORM_SEQUENCES, 
                Strategy.TRANSFORM_PROCEDURE_FUNCTIONS, 
                Strategy.TRANSFORM_PACKAGES,
                Strategy.TRANSFORM_CLASSES, 
                Strategy.TRANSFORM_SYNONYM,
                Strategy.TRANSFORM_TYPES };
    }
    
    @Override
    protected void onTransformStrategyChanged(BaseItem transformItem, int colIndex) {
        // Edits to column 3 never reach the base class, so its value cannot change; this pairs
        // with the fixed image in getSchemaTableColumnImage.
        if (colIndex != 3) {
            super.onTransformStrategyChanged(transformItem, colIndex);
        }
    }

    @Override
    protected Image getSchemaTableColumnImage(Object element, int columnIndex) {
        if (columnIndex == 3) {
            // Shows column 3 as checked and disabled for every row, matching the ignored edits.
            return CHECKED_DISABLED_IMAGE;
        } else {
            return super.getSchemaTableColumnImage(element, columnIndex);
        }
    }
    
    /**
     * 模拟数据库连接
     */
    @Override
    protected void fetchSchemas() {
       // There is no target database, so the destination schema list is taken from the source
       // session's schemas. A ServiceException is logged: the destination schemas keep their
       // previous value and the super call still runs.
       TransformerMetaData transformerMetaData = getTransformerMetaData();
       Session sourceSession = transformerMetaData.getSourceSession();
       IDbService transformService = getTransformService(true);
       try {
           String[] sourceSchemas = transformService.getSchemas(sourceSession);
           transformerMetaData.setDestSchemas(sourceSchemas);
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
       
       super.fetchSchemas();
    }

    @Override
    protected Strategy[] getDBTransformStrategys() {
        // Database-level strategies covering schemas, contexts and directories.
        return new Strategy[] { 
                Strategy.TRANSFORM_SCHEMAS,
                Strategy.TRANSFORM_CONTEXTES,
                Strategy.TRANSFORM_DIRECTORIES };
    }
}
