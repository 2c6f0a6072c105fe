/*
 * Specialises the definition mapping dialog for views. When the source and destination dialects
 * use different JDBC drivers, it adds a compatibility check box beside the auto-generate button.
 * The check box opens a CompatilityTransformDialog preloaded with the source definition and any
 * stored custom compatibility script. A non-empty script is stored as a strategy on the mapping
 * item, while cancelling or an empty script removes the strategy and clears the box. initDialog
 * syncs the box with whether that strategy exists, and getDestDefinition builds the view
 * definition from the item's tables and strategies.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.StrategyConfig;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 视图映射窗口
 */
public class ViewMappingDialog extends DefinitionMappingDialog {

	/**
	 * Stays null when compatibility transforms are not supported, which is why initDialog checks
	 * it.
	 */
	private Button compatibilityButton;

	public ViewMappingDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected String getHelpContextID() {
		return "com.norrolix.dts.ViewMappingDialog";
	}

	@Override
	
	protected void createButton(Composite composite) {
		Composite btnComposite = new Composite(composite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		btnComposite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		// Spans four columns of the parent layout.
		gridData.horizontalSpan = 4;
		btnComposite.setLayoutData(gridData);
		// With the check box, the two columns hold the check box, then auto-generate; without it,
		// only auto-generate is placed and it is end-aligned further down.
		if (supportCompatibilityTransform()) {
			compatibilityButton = new Button(btnComposite, SWT.CHECK);
			compatibilityButton.setText(Messages.getMessage("dts.dialog.viewmappingdialog.button.compatibility"));
			gridData = new GridData(SWT.END, SWT.CENTER, true, false,
					1, 1);
			compatibilityButton.setLayoutData(gridData);
			compatibilityButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					CompatilityTransformDialog compatilityTransformDlg = new CompatilityTransformDialog(getShell(),
							mappingTransformItem.getSourceTable().getDefinition(), mappingTransformItem
									.getStrategyConfig(ObjectStrategyConfigs.customCompatibilityScript));
					if (compatilityTransformDlg.open() == Window.OK) {
						String script = compatilityTransformDlg.getScript();
						if (StringUtil.isNotEmpty(script)) {
							compatibilityButton.setSelection(true);
							// The script goes on the config returned by copyStrategyConfig, not on
							// the customCompatibilityScript constant that serves as the lookup
							// key.
							StrategyConfig<String> stratey = ObjectStrategyConfigs
									.copyStrategyConfig(ObjectStrategyConfigs.customCompatibilityScript);
							stratey.setValue(script);
							mappingTransformItem.addStrategy(stratey);
						} else {
							compatibilityButton.setSelection(false);
							mappingTransformItem.removeStrategy(ObjectStrategyConfigs.customCompatibilityScript);
						}
					} else {
						// Cancelling also clears the box, so its state always reflects whether a
						// script is stored, not the user's click.
						compatibilityButton.setSelection(false);
						mappingTransformItem.removeStrategy(ObjectStrategyConfigs.customCompatibilityScript);
					}
				}
			});
		}
		// 自动生成
		autoGenerateButton = new Button(btnComposite, SWT.PUSH);
		autoGenerateButton.setText(Messages.getMessage("common.button.autogenerate"));
		autoGenerateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Generation runs only after checkFields passes, and fill runs before
				// autoGenerateButtonClicked.
				if (!checkFields()) {
					return;
				}
				fill();
				autoGenerateButtonClicked();
			}
		});
		if (!supportCompatibilityTransform()) {
			gridData = new GridData(SWT.END, SWT.CENTER, true, false,
					1, 1);
			autoGenerateButton.setLayoutData(gridData);
		}
	}

	@Override
	protected void sqlTextModified() {
		super.sqlTextModified();
	}

	@Override
	public void initDialog() {
		super.initDialog();
		// 更新按钮状态
		if (supportCompatibilityTransform() && compatibilityButton != null) {
			compatibilityButton.setSelection(
					mappingTransformItem.getStrategyConfig(ObjectStrategyConfigs.customCompatibilityScript) != null);
		}
	}

	/**
	 * True only when the source and destination JDBC drivers differ by equals; it is called both
	 * when building buttons and in initDialog.
	 */
	protected boolean supportCompatibilityTransform() {
		return !transformer.getSourceDialect().getJdbcDriver().equals(transformer.getDestDialect().getJdbcDriver());
	}

	@Override
	protected String getDestDefinition() {
		// Uses the view-specific adapter call with the item's source and destination tables and
		// its current strategies, including any compatibility script stored above.
		return transformer.getDialectAdapter().getDestViewDefinition(mappingTransformItem,
				mappingTransformItem.getSourceTable(), mappingTransformItem.getDestTable(),
				mappingTransformItem.getStrategys());
	}
}
