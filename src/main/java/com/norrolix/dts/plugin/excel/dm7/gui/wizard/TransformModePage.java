/*
 * Mode page for the Excel import wizard with its own title and description.
 */
package com.norrolix.dts.plugin.excel.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

import org.eclipse.swt.widgets.Composite;

public class TransformModePage extends BaseCustomTransformModePage
{
    public TransformModePage()
    {
        setTitle(Messages.getMessage("page.title.importexcel"));
        setDescription(Messages.getMessage("page.description.importexcel"));
    }
    
    /**
     * Adds nothing to the parent's controls.
     */
    public void lazyCreateControl(Composite parent) 
    {
    	super.lazyCreateControl(parent);
    }
    
    /**
     * Offers only the CREATE and TRANSFORM_TABLES strategies for object transfer.
     */
    protected Strategy[] getObjectTransformStrategys()
    {
    	return new Strategy[]{Strategy.CREATE, Strategy.TRANSFORM_TABLES};
    }

}
