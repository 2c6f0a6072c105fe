/*
 * Import-mode wizard page for Parquet that sets a localized title and description and offers only
 * the CREATE and TRANSFORM_TABLES object strategies, leaving the rest of the page to the base
 * class.
 */
package com.norrolix.dts.plugin.parquet.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

import org.eclipse.swt.widgets.Composite;

public class TransformModePage extends BaseCustomTransformModePage {
	
	public TransformModePage() {
		 setTitle(Messages.getMessage("page.title.importparquet"));
		 setDescription(Messages.getMessage("page.description.importparquet"));
	}
	
	@Override
	public void lazyCreateControl(Composite parent) {
		super.lazyCreateControl(parent);
	}
	
    @Override
    protected Strategy[] getObjectTransformStrategys() {
    	return new Strategy[] {Strategy.CREATE,Strategy.TRANSFORM_TABLES};
    }

}
