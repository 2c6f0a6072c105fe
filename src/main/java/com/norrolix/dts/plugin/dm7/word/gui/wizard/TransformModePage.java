/*
 * Mode page that limits object transfer to tables and views and hides the schema viewer's column
 * at index 2.
 */
package com.norrolix.dts.plugin.dm7.word.gui.wizard;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;

public class TransformModePage extends BaseCustomTransformModePage {
    protected Strategy[] getObjectTransformStrategys() {
        return new Strategy[] { Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS};
    }

    /**
     * Copies the source schema to the destination and adds a strategy config built from the table
     * and view strategies with CREATE removed. The LinkedHashSet keeps the tables-then-views order
     * and drops duplicates.
     */
    protected void setDestSchema(BaseItem transformItem, int rowIndex) {
        Set<Strategy> strategys = new LinkedHashSet();
        Strategy[] objectTransformStrategys = this.getObjectTransformStrategys();
        int length = objectTransformStrategys.length;

        for(int i = 0; i < length; ++i) {
            Strategy transformStrategy = objectTransformStrategys[i];
            strategys.add(transformStrategy);
        }

        transformItem.setDestSchema(transformItem.getSourceSchema());
        strategys.remove(Strategy.CREATE);
        transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys, strategys));
        // A rowIndex of -1 means the item has no row to redraw, so the refresh is skipped.
        if (rowIndex != -1) {
            this.tableViewer.refresh(transformItem);
        }

    }

    protected void createSchemaTableViewer(Composite parent) {
        super.createSchemaTableViewer(parent);
        this.tableViewer.setColumnVisible(2, false);
    }
}
