/*
 * Execution page of a compare wizard. When the page is shown, it hides two columns of the
 * running-task table before the base class's own handling runs. Its summary appears in a
 * CompareSummaryTableViewer bound to the plugin parameters of executeId, and it adds no summary
 * popup menu.
 */
package com.norrolix.dts.plugin.support.gui.wizard.compare;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteSimplePage;

import org.eclipse.swt.widgets.Composite;

/**
 * 比较向导的执行界面，基类
 */
public class BaseCompareExecuteSimplePage extends BaseExecuteSimplePage {

	/**
	 * 构造函数
	 */
	public BaseCompareExecuteSimplePage() {
		setTitle(Messages.getMessage("dts.page.baseCompareExecutePage.title"));
	}
	
    @Override
    public void afterCurrentPageShow() {
    	// The table can be null here, so columns 4 and 5 are hidden only when it exists, and
    	// always before super.afterCurrentPageShow runs.
    	if (runningTaskTableViewer != null) {
    		runningTaskTableViewer.setColumnVisible(4, false);
    		runningTaskTableViewer.setColumnVisible(5, false);
    	}
    	
    	super.afterCurrentPageShow();
    }

	@Override
	protected CommonTableViewer createSummaryTableViewer(Composite parent) {
		return new CompareSummaryTableViewer(parent, this.getPluginer().getPluginParam(executeId), true);
	}
	
	/**
	 * Empty override, so this hook adds no summary popup menu on this page.
	 */
	@Override
	protected void createSummaryPopupMenu() {
	}

}
