/*
 * Execute page of the estimate wizard: it sets the estimate title, hides two columns of the
 * running-task table each time the page is shown, and builds its summary table as an
 * EstimateSummaryTableViewer fed with the plugin parameters of the current execution, showing its
 * progress column.
 */
package com.norrolix.dts.plugin.support.gui.wizard.estimate;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteSimplePage;

import org.eclipse.swt.widgets.Composite;

/**
 * 页面
 */
public class BaseEstimateExecuteSimplePage  extends BaseExecuteSimplePage {
	
	/**
	 * 构造方法
	 */
	public BaseEstimateExecuteSimplePage() {
		setTitle(Messages.getMessage("estimate.page.execute.title"));
	}
	

	@Override
	public void afterCurrentPageShow() {
		// The running-task viewer may not exist yet, so columns 4 and 5 are hidden only when it
		// does, and before the inherited show logic runs.
		if (null != runningTaskTableViewer) {
			runningTaskTableViewer.setColumnVisible(4, false);
			runningTaskTableViewer.setColumnVisible(5, false);
		}
		super.afterCurrentPageShow();
	}
	
	@Override
	protected CommonTableViewer createSummaryTableViewer(Composite parent) {
		return new EstimateSummaryTableViewer(parent, this.getPluginer().getPluginParam(executeId), true);
	}
		
	
	/**
	 * Left empty, so the inherited popup-menu setup is replaced by nothing.
	 */
	@Override
	protected void createSummaryPopupMenu() {
	}
}
