/*
 * Mode page for CSV imports: it sets the CSV import title and description and narrows the object
 * strategies on offer.
 */
package com.norrolix.dts.plugin.csv.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

import org.eclipse.swt.widgets.Composite;

public class TransformModePage extends BaseCustomTransformModePage {

    public TransformModePage() {
        setTitle(Messages.getMessage("page.title.importcsv"));
        setDescription(Messages.getMessage("page.description.importcsv"));
    }

    @Override
    public void lazyCreateControl(Composite parent) {
        // Only delegates to the parent, so the controls are exactly those of the base page.
        super.lazyCreateControl(parent);
    }

    @Override
    protected Strategy[] getObjectTransformStrategys() {
        // Only the create and transform-tables strategies are returned, in that order.
        return new Strategy[]{Strategy.CREATE,Strategy.TRANSFORM_TABLES};
    }
}
