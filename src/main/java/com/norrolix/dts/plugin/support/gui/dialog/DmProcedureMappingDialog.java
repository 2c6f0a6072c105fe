/*
 * Builds the mapping dialog for a stored procedure or function. For an external procedure it
 * replaces the inherited definition area with a library path field, a script editor and a button
 * row; otherwise the parent's area is used. When source and destination use different JDBC
 * drivers, a check box opens a compatibility transform dialog on the source body. The resulting
 * script is recorded as a custom strategy on the mapping item, and getDestDefinition passes it to
 * the dialect adapter. On OK the edited script, and for external procedures the path, are written
 * back to the destination procedure before the parent handles the button.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.StrategyConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 存储过程映射。<br>
 * 外部存储过程直接修改路径和内容，其他修改内容<br>
 */
public class DmProcedureMappingDialog extends DefinitionMappingDialog {

	// 路径
	protected Text pathText;

	// 兼容性转换按钮
	private Button compatibilityButton;

	public DmProcedureMappingDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected String getHelpContextID() {
		return "com.norrolix.dts.DmProcedureMappingDialog";
	}

	@Override
	protected void createDefinitionArea(Composite rootComposite) {

		if (!mappingTransformItem.getDestProc().isExternal()) {
			super.createDefinitionArea(rootComposite);
		} else {// 外部存储过程
					// 创建路径
			Label pathLabel = new Label(rootComposite, SWT.NONE);
			GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.HORIZONTAL_MAGIN;
			GridData pathTextData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			pathTextData.grabExcessHorizontalSpace = true;
			pathTextData.horizontalSpan = 1;

			pathLabel.setText(Messages.getMessage("dialog.label.libpath"));
			pathLabel.setLayoutData(gridData);

			pathText = new Text(rootComposite, SWT.BORDER);
			if (StringUtil.isEmpty(pathText.getText())) {
				// The path starts empty when there is no destination object or it has no
				// definition; otherwise it shows the destination procedure's location.
				pathText.setText(mappingTransformItem.getDestObject() == null
						|| mappingTransformItem.getDestObject().getDefinition() == null ? ""
								: mappingTransformItem.getDestProc().getLocation());
			}

			pathText.setLayoutData(pathTextData);

			// 创建脚本文本框
			sqlText = createSqlText(rootComposite, transformer.getDestDialect().getKeywords());
			// The same guard applies to the script: with no destination object or no definition
			// the editor starts empty, else it shows the destination definition.
			sqlText.setText(mappingTransformItem.getDestObject() == null
					|| mappingTransformItem.getDestObject().getDefinition() == null ? ""
							: mappingTransformItem.getDestObject().getDefinition());
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalSpan = 4;
			gridData.widthHint = 450;
			gridData.heightHint = 150;
			sqlText.setLayoutData(gridData);
			sqlText.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					sqlTextModified();
				}
			});

			createButton(rootComposite);
		}
	}

	@Override
	protected void createButton(Composite rootComposite) {
		Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		// Two columns: with compatibility support the check box takes the first and the
		// auto-generate button the second; without it the button spans both, as set at the end of
		// this method.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		btnComposite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 4;
		btnComposite.setLayoutData(gridData);

		if (supportCompatibilityTransform()) {
			compatibilityButton = new Button(btnComposite, SWT.CHECK);
			compatibilityButton.setText(Messages.getMessage("dts.dialog.viewmappingdialog.button.compatibility"));
			gridData = new GridData(SWT.END, SWT.CENTER, true, false, 1, 1);
			compatibilityButton.setLayoutData(gridData);
			compatibilityButton.addSelectionListener(new SelectionAdapter() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.
				 * SelectionEvent)
				 */
				@Override
				public void widgetSelected(SelectionEvent event) {
					// The compatibility dialog is given the source text from the start of the
					// extracted body to the end of the definition. head is everything before the
					// first occurrence of the body, and body is re-cut from there, so text after
					// the body is kept: for "ABCXYZ;" with body "XYZ", head is "ABC" and the new
					// body is "XYZ;".
					String sourceDefinition = mappingTransformItem.getSourceProc().getDefinition();
					String body = SQLUtil.getObjectBody(sourceDefinition, false);
					String head = sourceDefinition.substring(0, sourceDefinition.indexOf(body));
					body = sourceDefinition.substring(head.length());

					CompatilityTransformDialog compatilityTransformDlg = new CompatilityTransformDialog(getShell(), body,
							mappingTransformItem.getDestProc().getAutoCompatilityTransformScript());
					// The check box mirrors whether a custom compatibility script strategy is set.
					// OK with a non-empty script checks it and adds the strategy; an empty script
					// or cancel unchecks it and removes the strategy, overriding the toggle SWT
					// applied on the click.
					if (compatilityTransformDlg.open() == OK) {
						String script = compatilityTransformDlg.getScript();

						if (StringUtil.isNotEmpty(script)) {
							compatibilityButton.setSelection(true);
							// The script is stored on the config returned by copyStrategyConfig,
							// not on the shared customCompatibilityScript field.
							StrategyConfig<String> stratey = ObjectStrategyConfigs
									.copyStrategyConfig(ObjectStrategyConfigs.customCompatibilityScript);
							stratey.setValue(script);
							mappingTransformItem.addStrategy(stratey);
						} else {
							compatibilityButton.setSelection(false);
							mappingTransformItem.removeStrategy(ObjectStrategyConfigs.customCompatibilityScript);
						}
					} else {
						compatibilityButton.setSelection(false);
						mappingTransformItem.removeStrategy(ObjectStrategyConfigs.customCompatibilityScript);
					}
				}
			});
		}

		autoGenerateButton = new Button(btnComposite, SWT.PUSH);
		autoGenerateButton.setText(Messages.getMessage("common.button.autogenerate"));
		autoGenerateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing is generated unless checkFields passes, and fill runs before
				// autoGenerateButtonClicked.
				if (!checkFields()) {
					return;
				}
				fill();
				autoGenerateButtonClicked();
			}
		});

		if (!supportCompatibilityTransform()) {
			gridData = new GridData(SWT.END, SWT.CENTER, false, false, 2, 1);
			autoGenerateButton.setLayoutData(gridData);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == OK) {
			if (!mappingTransformItem.getDestProc().isDefinitionAutoGenerated()) {
				mappingTransformItem.getDestProc().setDefinition(sqlText.getText());
			}
			// 路径
			if (mappingTransformItem.getDestProc().isExternal()) {
				mappingTransformItem.getDestProc().setLocation(pathText.getText());
			}
		}
		// Called last so the parent sees the updated procedure.
		super.buttonPressed(buttonId);
	}

	@Override
	protected String autoGenerate() {
		// Encrypted source procedures get the fixed placeholder text instead of a generated
		// definition.
		if (mappingTransformItem.getSourceProc().isEncrypt()) {
			return Globals.ENCRYPTED_TEXT;
		}
		return super.autoGenerate();
	}

	@Override
	public void initDialog() {
		super.initDialog();

		// Restores the check box from the mapping item: it is checked exactly when a custom
		// compatibility script strategy is present.
		if (supportCompatibilityTransform() && compatibilityButton != null) {
			compatibilityButton
					.setSelection(mappingTransformItem.getStrategyConfig(ObjectStrategyConfigs.customCompatibilityScript)!=null);
		}
	}

	/**
	 * 是否支持兼容性转换
	 * 
	 * @return
	 */
	protected boolean supportCompatibilityTransform() {
		// Compatibility transform is offered only when source and destination dialects report
		// different JDBC drivers. With the same driver the check box is never created and the
		// auto-generate button spans both columns.
		return !transformer.getSourceDialect().getJdbcDriver().equals(transformer.getDestDialect().getJdbcDriver());
	}

	@Override
	protected String getTransformObjectDesc() {
		// 包和类型中显示为 过程/函数
		if (transformer.getMetaData().getSelectObjectType() == SelectObjectType.TYPE_ALL
				|| transformer.getMetaData().getSelectObjectType() == SelectObjectType.TYPE_IMPORT) {
			return new StringBuilder(String.valueOf(Globals.getItemTypeName(ItemType.PROCEDURE, false))).append("/")
					.append(Globals.getItemTypeName(ItemType.FUNCTION, false)).toString();
		}
		return super.getTransformObjectDesc();
	}

	@Override
	protected String getDestDefinition() {
		// Strategies on the item, including a custom compatibility script added through the check
		// box, go to the dialect adapter together with both procedures.
		return transformer.getDialectAdapter().getDestProcedureDefinition(mappingTransformItem,
				mappingTransformItem.getSourceProc(), mappingTransformItem.getDestProc(),
				mappingTransformItem.getStrategys());
	}

}
