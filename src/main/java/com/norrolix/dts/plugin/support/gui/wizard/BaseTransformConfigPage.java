/*
 * Config page for transform plugins that branches the wizard flow for five transformer categories:
 * when one of two inherited buttons is selected, Next goes to the object strategy page or the
 * query page, and otherwise to the base page's choice.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.transformer.ITransformer;

import org.eclipse.jface.wizard.IWizardPage;

public class BaseTransformConfigPage extends BaseConfigPage {

	public BaseTransformConfigPage() {
		setTitle(Messages.getMessage("dts.page.BaseTransformConfigPage.title"));
		setDescription(Messages.getMessage("dts.page.BaseTransformConfigPage.desc"));
	}

	@Override
	protected boolean supportSelectType() {
		// Categories are compared by id against five ITransformer constants; any other category
		// returns false, so getNextPage ignores both buttons.
		if (!(getTransformer().getCategory().getId() == ITransformer.DB_TO_DM.getId()
				|| getTransformer().getCategory().getId() == ITransformer.DM_TO_DB.getId()
				|| getTransformer().getCategory().getId() == ITransformer.DM_TO_DM.getId()
				|| getTransformer().getCategory().getId() == ITransformer.DM_TO_FILE.getId()
				|| getTransformer().getCategory().getId() == ITransformer.DB_TO_FILE.getId())) {
			return false;
		}
		return true;
	}

	@Override
	public IWizardPage getNextPage() {

		// If neither button is selected, the choice falls through to the base page.
		if (supportSelectType()) {
			if (importObjectButton.getSelection()) {
				return this.getWizard().getPage("Object_strategy");
			}
			if (queryButton.getSelection()) {
				return this.getWizard().getPage("Query");
			}
		}
		return super.getNextPage();
	}
}
