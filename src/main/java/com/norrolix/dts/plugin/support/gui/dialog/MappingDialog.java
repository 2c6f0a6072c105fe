/*
 * Serves as a base dialog for mapping one transform item, whose subclasses fill in the strategy
 * area, field checks, fill() and help context id. Callers set the transformer, the item being
 * mapped and its same-type items through the setters before opening. When
 * createApplyToOthersCheckBtn is true, the button bar gets an "apply to others" check box:
 * checking it runs checkFields and fill, then opens StrategyListDialog to choose target items and
 * strategies. If the box is still checked at OK, the chosen strategies are written onto each
 * chosen item before the dialog closes.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 迁移数据映射界面
 */

public class MappingDialog extends BaseDtsDialog {

	protected ITransformer transformer;

	protected TransformItem mappingTransformItem;

	/**
	 * sameTypeTransformItems is the candidate list offered in StrategyListDialog;
	 * applyOtherTransformItems holds only the items the user picked there.
	 */
	protected TransformItem[] sameTypeTransformItems;

	protected TransformItem[] applyOtherTransformItems;

	/**
	 * Must be set before the button bar is built; when false no check box is created,
	 * applyToOthersCheckBtn stays null and okPressed skips the apply step.
	 */
	protected boolean createApplyToOthersCheckBtn = true;

	protected Button applyToOthersCheckBtn;

	protected List<StrategyConfig> applyTransformStrategies;

	/**
	 * Boolean rather than boolean so null can mean the list dialog gave no parameter choice, which
	 * the emptiness test in the check box handler relies on.
	 */
	protected Boolean applyTransformPara;

	public MappingDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		String contextId = getContextId();
		WorkbenchManager.setHelp(newShell, contextId);
	}

	public Composite createStrategyArea(Composite container) {

		return container;
	}

	public void initDialog() {

	}

	/**
	 * Also runs before the apply-to-others list opens; returning false unchecks the check box.
	 */
	public boolean checkFields() {
		return true;
	}

	protected String getContextId() {
		return null;
	}

	protected AbstractPluginWizard getWizard() {
		// Reads the wizard stored in the transformer's data under "wizard"; setTransformer must
		// have been called first, and the stored value must be an AbstractPluginWizard for the
		// cast.
		return (AbstractPluginWizard) transformer.getData("wizard");
	}

	protected StyledText createSqlText(Composite parent, String[] keyWords) {
		SqlTextViewer sqlViewer = new SqlTextViewer(parent);
		sqlViewer.getConfiguration().setKeywords(keyWords);
		return sqlViewer.getTextWidget();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (createApplyToOthersCheckBtn) {
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
			parent.setLayoutData(data);

			((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
			((GridLayout) parent.getLayout()).numColumns += 1;

			// "apply to others" check box placed before the standard buttons
			Composite aboutButtonComposite = new Composite(parent, SWT.NONE);
			aboutButtonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

			aboutButtonComposite.setFont(parent.getFont());

			GridLayout layout = new GridLayout();
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			aboutButtonComposite.setLayout(layout);

			applyToOthersCheckBtn = new Button(aboutButtonComposite, SWT.CHECK);
			applyToOthersCheckBtn.setText(Messages.getMessage("dialog.checkbutton.applytoothers"));
			applyToOthersCheckBtn.setFont(JFaceResources.getDialogFont());
			setButtonLayoutData(applyToOthersCheckBtn);
			applyToOthersCheckBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (!checkFields()) {
						applyToOthersCheckBtn.setSelection(false);
						return;
					}
					// fill runs on every toggle, checking or unchecking, and before the list
					// dialog is built.
					fill();
					if (applyToOthersCheckBtn.getSelection()) {
						StrategyListDialog objListDialog = new StrategyListDialog(getShell(), transformer,
								sameTypeTransformItems, mappingTransformItem);
						if (objListDialog.open() == Window.OK) {
							applyOtherTransformItems = objListDialog.getItems().toArray(new TransformItem[0]);
							applyTransformStrategies = objListDialog.getSelectStrategies();
							applyTransformPara = objListDialog.isAppTransformPara();
							// The box is unchecked again when no target item was picked, or when
							// neither a strategy nor a parameter choice was made; for example
							// three items with no strategy and a null parameter choice leave it
							// unchecked.
							if (applyOtherTransformItems.length == 0 || (applyTransformStrategies.size() == 0
									&& applyTransformPara == null)) {
								applyToOthersCheckBtn.setSelection(false);
							}
						} else {
							// Cancelling the list dialog clears all three results, so a later OK
							// applies nothing.
							applyOtherTransformItems = null;
							applyTransformStrategies = null;
							applyTransformPara = null;
							applyToOthersCheckBtn.setSelection(false);
						}
					}
				}

			});
		}
		super.createButtonsForButtonBar(parent);
	}

	public void fill() {
	}

	protected boolean isShowProgressBar() {
		return false;
	}

	public void setTransformer(ITransformer transformer) {
		this.transformer = transformer;
	}

	public void setMappingTransformItem(TransformItem mappingTransformItem) {
		this.mappingTransformItem = mappingTransformItem;
	}

	public void setSameTypeTransformItems(TransformItem[] sameTypeTransformItems) {
		this.sameTypeTransformItems = sameTypeTransformItems;
	}

	protected void applyToOthers(TransformItem[] transformItems, List<StrategyConfig> applyStrategies) {
		// okPressed calls this only while the box is checked, and the box stays checked only after
		// the list dialog returned OK with at least one item, so transformItems is non-null here.
		for (TransformItem item : transformItems) {
			applyOneTransformItem(item, applyStrategies);
		}
	}

	protected void applyOneTransformItem(TransformItem transformItem, List<StrategyConfig> transformStrategies) {
		// Replaces the item's whole strategy list rather than merging into it. With no strategy
		// picked it stays.
		if (!transformStrategies.isEmpty()) {
			transformItem.setStrategys(ObjectStrategyConfigs.copyStrategyConfigs(transformStrategies));
		}
	}

	@Override
	protected void okPressed() {
		// The null test covers dialogs built with createApplyToOthersCheckBtn false, where no
		// check box exists.
		if (applyToOthersCheckBtn != null && applyToOthersCheckBtn.getSelection()) {
			applyToOthers(applyOtherTransformItems, applyTransformStrategies);
		}
		super.okPressed();
	}

}
