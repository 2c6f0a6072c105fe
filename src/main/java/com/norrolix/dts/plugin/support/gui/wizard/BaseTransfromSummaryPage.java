/*
 * A summary wizard page that adds nothing to BaseSummaryPage.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

public class BaseTransfromSummaryPage extends BaseSummaryPage {

}
