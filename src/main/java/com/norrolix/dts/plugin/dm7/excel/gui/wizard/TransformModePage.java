/*
 * Mode page offering table and view transfer only. setDestSchema gives each item a schema object
 * strategy built from those two strategies and maps its destination schema to its source schema.
 * The schema table hides column 2.
 */
package com.norrolix.dts.plugin.dm7.excel.gui.wizard;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

import java.util.LinkedHashSet;

import org.eclipse.swt.widgets.Composite;

public class TransformModePage extends BaseCustomTransformModePage {

    @Override
    protected Strategy[] getObjectTransformStrategys() {
        return new Strategy[]{Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS};
    }

    @Override
    protected void setDestSchema(BaseItem transformItem, int row) {
        // The LinkedHashSet keeps tables before views and drops any duplicate strategy.
        LinkedHashSet<Strategy> strategys = new LinkedHashSet<>();
        for (Strategy strategy : getObjectTransformStrategys()) {
            strategys.add(strategy);
        }
        transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys, strategys));
        // The destination schema is always the source schema; it is never chosen separately.
        transformItem.setDestSchema(transformItem.getSourceSchema());
        strategys.remove(Strategy.CREATE);
        // A row of -1 skips refreshing the viewer.
        if (row != -1) {
            tableViewer.refresh(transformItem);
        }
    }

    @Override
    protected void createSchemaTableViewer(Composite schemaComposite) {
        super.createSchemaTableViewer(schemaComposite);
        tableViewer.setColumnVisible(2,false);
    }
}
