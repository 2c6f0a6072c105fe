/*
 * Object-settings page for estimation. On refresh it clears its collected item list and refills it
 * inside a progress dialog from the plugin, which must be an IEstimater, then calls afterRefresh
 * when the task finishes. Opening an item's configuration fills the item through the plugin,
 * refreshes its row and shows an EstimateObjectDialog. The page hides the configuration and
 * preview buttons and the destination schema and object columns, and fixes column 5 at 150 pixels.
 */
package com.norrolix.dts.plugin.support.gui.wizard.estimate;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.transformer.estimate.IEstimater;
import com.norrolix.dts.core.util.ReconnectManager;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.EstimateObjectDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseObjectPage;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * 对象设置
 */
public class BaseEstimateObjectPage extends BaseObjectPage {

	/**
	 * 构造方法
	 */
	public BaseEstimateObjectPage() {
		setDescription(Messages.getMessage("page.description.baseestimateobject"));
	}

	@Override
	protected void createTableBottomButton(Composite rightComposite) {
		super.createTableBottomButton(rightComposite);

		// 不显示配置、迁移结果检查按钮
		configButton.setVisible(false);
		previewButton.setVisible(false);
	}

	@Override
	protected void createTableTopButton(Composite rightComposite) {

		// The first top button takes this end-aligned, horizontally grabbing layout data; once the
		// analyze button uses it, a new fill-aligned GridData is made for the export button, since
		// SWT layout data must not be shared between controls.
		GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		Button transformAnalyButton = null;
		if (supportAnaly()) {
			transformAnalyButton = createAnalyzeButton(rightComposite);
			transformAnalyButton.setLayoutData(gridData);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		}
		Button expTransformObjectButton = createExpItemButton(rightComposite);
		expTransformObjectButton.setLayoutData(gridData);
	}

	@Override
	protected void refresh(final boolean refresh) {
		super.refresh(refresh);
		// Clearing before the task starts makes the items added by the task replace the previous
		// result rather than append to it.
		this.totalItems.clear();
		ProgressDialog.runWithProgress(getShell(), new ProgressDialog.Task() {
			public void run() throws Exception {
				BaseEstimateObjectPage.this.totalItems.addAll(((IEstimater) BaseEstimateObjectPage.this.getPluginer())
						.createObjectItems(null, to -> {
							if (getMonitor().isCanceled()) {
								return false;
							}
							return true;
						}));
			}

			@Override
			public boolean isCancelable() {
				return false;
			}

			public String getTitle() {
				if (refresh) {
					return Messages
							.getMessage("dte.page.baseEstimateObjectPage.refreshObject.progressDialog.title");
				} else {
					return Messages.getMessage("dte.page.baseEstimateObjectPage.getObject.progressDialog.title");
				}
			}

			@Override
			public void afterFinish() {
				BaseEstimateObjectPage.this.afterRefresh();
			}

			@Override
			public String getName() {
				if (refresh) {
					return Messages
							.getMessage("dte.page.baseEstimateObjectPage.refreshObject.progressDialog.title");
				} else {
					return Messages.getMessage("dte.page.baseEstimateObjectPage.getObject.progressDialog.title");
				}
			
			}

			@Override
			public void handleException(Throwable ex) {
				// Reconnection handling gets the first chance; only when it does not handle the
				// exception is the error dialog shown with the query-object-info message.
				if (!ReconnectManager.handleException(BaseEstimateObjectPage.this.getShell(),
						BaseEstimateObjectPage.this.getPluginer(), ex)) {
					ExceptionDialog.showException(BaseEstimateObjectPage.this.getShell(),
							Messages.getMessage("error.queryobjinfo"), ex, false);
				}
			}
		});
	}

	@Override
	protected void openConfigDialog(BaseItem item) {
		// The item is filled and its row refreshed before the dialog opens, so both the table and
		// the dialog see the filled values; the cast below needs an EstimateItem.
		getPluginer().fillItem(item, null);
		tableViewer.refresh(item);

		EstimateObjectDialog dlg = new EstimateObjectDialog(getShell());
		dlg.setEstimateItem((EstimateItem) item);
		dlg.setEstimater((IEstimater) getPluginer());
		dlg.open();
	}

	@Override
	public void afterCurrentPageShow() {
		tableViewer.setColumnVisible(DEST_SCHEMA_COLUMN, false);
		tableViewer.setColumnVisible(DEST_OBJECT_COLUMN, false);
		super.afterCurrentPageShow();
	}
	
	@Override
	protected int doGetColumnWidth(int column) {
		if(column==5){
			return  150;
		}
		return super.doGetColumnWidth(column);
	}

	
}
