/*
 * Transfer mode page that offers only table and view transfer. It gives each selected schema item
 * a strategy built from those two choices, defaults the destination schema to the source schema,
 * and hides grid column 2.
 */
package com.norrolix.dts.plugin.dm7.txt.gui.wizard;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;

public class TransformModePage extends BaseCustomTransformModePage {

    /**
     * The only object kinds offered are tables and views, in that order; LinkedHashSet keeps the
     * order when they become a strategy.
     */
    protected Strategy[] getObjectTransformStrategys() {
        return new Strategy[]{com.norrolix.dts.core.model.Strategy.TRANSFORM_TABLES, com.norrolix.dts.core.model.Strategy.TRANSFORM_VIEWS};

    }

    @Override
    protected void setDestSchema(BaseItem transformItem, int rowIndex) {
        Set<Strategy> strategys = new LinkedHashSet<Strategy>();
        for (Strategy transformStrategy : this.getObjectTransformStrategys()) {
            strategys.add(transformStrategy);
        }
        // Adds the strategy built from the two object kinds to the item.
        transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys, strategys));

        // 默认为源模式名
        transformItem.setDestSchema(transformItem.getSourceSchema());
        strategys.remove(Strategy.CREATE);

        // rowIndex -1 means the item is not yet shown in the viewer, so no row refresh is done.
        if (rowIndex != -1) {
            tableViewer.refresh(transformItem);
        }
    }

    protected void createSchemaTableViewer(Composite parent) {
        super.createSchemaTableViewer(parent);
        // Column 2 of the schema grid is hidden for text output.
        tableViewer.setColumnVisible(2, false);
    }

}
