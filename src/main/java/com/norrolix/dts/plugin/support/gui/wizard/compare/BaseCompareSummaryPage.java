/*
 * Summary wizard page for compare tasks: sets the compare title and description and supplies the
 * help context id, leaving the rest to BaseSummaryPage.
 */
package com.norrolix.dts.plugin.support.gui.wizard.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.BaseSummaryPage;

public class BaseCompareSummaryPage extends BaseSummaryPage {

    public BaseCompareSummaryPage() {
        this.setTitle(Messages.getMessage("dts.page.title.summary.compare"));// 概要信息
        this.setDescription(Messages.getMessage("dts.page.description.summary.compare"));
    }

    @Override
    protected String getHelpContextId() {
        return "com.norrolix.dts.CompSummary";                // 相关的上下文帮助信息资源ID
    }

}
