/*
 * Summary page for estimation that, after the inherited show logic, enables the detail button only
 * when the estimate-object setting of the metadata config, which must be an EstimaterConfigMode,
 * is true.
 */
package com.norrolix.dts.plugin.support.gui.wizard.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.plugin.support.gui.wizard.BaseSummaryPage;

public class BaseEstimateSummaryPage extends BaseSummaryPage {

	public BaseEstimateSummaryPage() {
		setTitle(Messages.getMessage("page.title.summary.estimate"));
		setDescription(Messages.getMessage("page.description.summary.estimate"));
	}

	@Override
	public void afterCurrentPageShow() {
		super.afterCurrentPageShow();

		EstimaterConfigMode config = (EstimaterConfigMode) getMetaData().getConfig();

		detailButton.setEnabled(config.estimateObject.getValue());
	}
}
