/*
 * Sets the import-text title and description for the transfer-mode page and limits the object
 * strategies to CREATE and TRANSFORM_TABLES; all other behaviour comes from the base page.
 */
package com.norrolix.dts.plugin.txt.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

import org.eclipse.swt.widgets.Composite;

public class TransformModePage extends BaseCustomTransformModePage {
    public TransformModePage() {
        this.setTitle(Messages.getMessage("page.title.importtxt"));
        this.setDescription(Messages.getMessage("page.description.importtxt"));
    }

    public void lazyCreateControl(Composite parent) {
        super.lazyCreateControl(parent);
    }

    /**
     * The order of this array is the order the strategies are passed to the base page.
     */
    protected Strategy[] getObjectTransformStrategys() {
        return new Strategy[]{Strategy.CREATE, Strategy.TRANSFORM_TABLES};
    }
}
