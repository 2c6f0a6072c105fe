/*
 * Builds a dialog for creating or editing one data-conversion template: a name field sits above a
 * DataConvertComposite that holds the conversion settings. A null template passed in means "add"
 * and a non-null one means "configure"; this choice sets the title, and afterCreate either loads
 * the existing name and sets isConfig or creates an empty template. When OK is pressed,
 * checkFields validates the name, checks for duplicates and runs the composite's own check. Only
 * if all of these pass is the template rebuilt from the composite and exposed through
 * getConvertTemplate. Extra Help and Verify buttons open an explanation and a nested dialog that
 * tests the current settings, and Verify is disabled for the DYN_MASK and DB_FUN types.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.DataConvertTemplate;
import com.norrolix.dts.core.model.DataConvertType;
import com.norrolix.dts.plugin.support.gui.DataConvertComposite;
import com.norrolix.dts.plugin.support.gui.DataConvertVerifyComposite;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DataConvertTemplateDialog extends BaseDtsDialog {
	protected Text templateNameText;
	private DataConvertComposite dataConvertComposite;
	private static final int HELP_BUTTON = 111;

	private static final int VERIFY_BUTTON = 112;
	private DataConvertTemplate convertTemplate;
	/**
	 * Set to true only in afterCreate when a template was passed to the constructor; checkFields
	 * uses it to choose between the creation and the rename duplicate rules.
	 */
	boolean isConfig = false;
	String projectPath;// 模板存放的项目路径

	public DataConvertTemplateDialog(Shell parent, String projectPath, DataConvertTemplate convertTemplate) {
		super(parent);
		this.projectPath=projectPath;
		this.convertTemplate = convertTemplate;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setSize(700, 500);
		super.configureShell(newShell);
		if (convertTemplate == null) {
			newShell.setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.add.title"));
		} else {
			newShell.setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.config.title"));
		}
		WorkbenchManager.setHelp(newShell, "com.norrolix.dts.DataConvertTemplateDialog");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 3;
		gridLayout.marginBottom = 7;
		parent.setLayout(gridLayout);

		Composite cmp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(4, false);
		gl.marginHeight = 10;
		gl.marginWidth = 10;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 5;
		cmp.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		cmp.setLayoutData(gd);

		Label lab = new Label(cmp, SWT.NONE);
		lab.setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.templateNameText"));
		templateNameText = new Text(cmp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		templateNameText.setLayoutData(gd);
		dataConvertComposite = new DataConvertComposite(cmp, convertTemplate,projectPath) {
			protected void convertTypeComboChanged() {
				super.convertTypeComboChanged();
				// JFace builds the dialog area before the button bar, so a combo change during
				// construction finds no Verify button yet and getButton returns null.
				if (DataConvertTemplateDialog.this.getButton(DataConvertTemplateDialog.VERIFY_BUTTON) == null) {
					return;
				}
				// The selection index is compared with enum ordinals, so this holds only while the
				// combo lists its items in DataConvertType declaration order.
				if (templateFunCombo.getSelectionIndex() == DataConvertType.DYN_MASK.ordinal()
						|| templateFunCombo.getSelectionIndex() == DataConvertType.DB_FUN.ordinal()) {
					DataConvertTemplateDialog.this.getButton(DataConvertTemplateDialog.VERIFY_BUTTON).setEnabled(false);
				} else {
					DataConvertTemplateDialog.this.getButton(DataConvertTemplateDialog.VERIFY_BUTTON).setEnabled(true);
				}
			}
		};
		gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 5;
		dataConvertComposite.setLayout(gl);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		dataConvertComposite.setLayoutData(gd);

		return parent;
	}

	@Override
	protected void afterCreate() {
		if (this.convertTemplate != null) {
			isConfig = true;
			String configName = this.convertTemplate.getName();
			if (StringUtil.isNotEmpty(configName)) {
				this.templateNameText.setText(configName);
			}
			// A type value of 1 locks the name field, so such a template keeps its existing name.
			if(this.convertTemplate.getType()==1) {
				this.templateNameText.setEnabled(false);
			}
			// Mirrors the combo listener so that the initial Verify state matches the loaded
			// category before the user changes anything.
			if (this.getButton(DataConvertTemplateDialog.VERIFY_BUTTON) != null) {
				if (this.convertTemplate.getCategory() == DataConvertType.DYN_MASK
						|| this.convertTemplate.getCategory() == DataConvertType.DB_FUN) {
					this.getButton(DataConvertTemplateDialog.VERIFY_BUTTON).setEnabled(false);
				} else {
					this.getButton(DataConvertTemplateDialog.VERIFY_BUTTON).setEnabled(true);
				}
			}

		} else {
			// With no template given, an empty one is created so that checkFields has something to
			// copy from and isConfig stays false.
			this.convertTemplate = new DataConvertTemplate();
		}
		super.afterCreate();
	}

	private boolean checkFields() {
		if (StringUtil.isEmpty(this.templateNameText.getText())) {
			SimpleMessageDialog.openError(this.getParentShell(),
					Messages.getMessage("dts.dialog.DataConvertTemplateDialog.check.templateNameTextIsEmpty"));
			return false;
		}
		//在创建时，判断模板名字是否重复
		DataConvertTemplate tmpTemplate=new DataConvertTemplate();
		// Works on a copy carrying the typed name, so the duplicate lookup sees the new name
		// without altering convertTemplate before validation passes.
		this.convertTemplate.copyTo(tmpTemplate);
		tmpTemplate.setName(this.templateNameText.getText());
		if(this.isConfig==false&&this.existDataConvertTemplate(tmpTemplate)){

			SimpleMessageDialog.openError(getParentShell(),
					Messages.getMessage("dts.dialog.DataConvertTemplateDialog.check.convertTemplateExisted"));
			return false;
		}
		//在修改时，如果模板名字改变，判断修改后的模板名字是否重复
		if(this.isConfig==true&&this.existDataConvertTemplate(tmpTemplate)&&!(this.convertTemplate.getName().equals(tmpTemplate.getName()))){
			SimpleMessageDialog.openError(getParentShell(),
					Messages.getMessage("dts.dialog.DataConvertTemplateDialog.check.convertTemplateExisted"));
			return false;
		}
		// The name checks come first, and only then are the conversion settings validated by the
		// composite.
		return dataConvertComposite.check();
	}

	/**
	 * Returns false here, so neither name rule in checkFields rejects anything unless a subclass
	 * overrides this lookup.
	 */
	public boolean existDataConvertTemplate(DataConvertTemplate convertTempltate) {
		return false;
	}

	@Override
	protected void okPressed() {
		if (!checkFields()) {
			return;
		}
		// Validation must succeed before the template is rebuilt, so a failed check leaves the
		// dialog open and convertTemplate unchanged.
		fillDataConvertTemplate();
		super.okPressed();
	}

	private void fillDataConvertTemplate() {
		// Replaces the field with the template built by the composite, then stamps the typed name
		// on it.
		this.convertTemplate = this.dataConvertComposite.fillTemplate();
		this.convertTemplate.setName(this.templateNameText.getText());
	}

	/**
	 * After OK this returns the rebuilt template; before OK it returns the constructor argument or
	 * the empty template made in afterCreate.
	 */
	public DataConvertTemplate getConvertTemplate() {
		return convertTemplate;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// These are created before super's buttons, so Help and Verify precede the standard
		// buttons in the bar.
		createButton(parent, HELP_BUTTON,
				Messages.getMessage("dts.dialog.DataConvertRuleDialog.button.help") + "(&H)", false);
		createButton(parent, VERIFY_BUTTON,
				Messages.getMessage("dts.dialog.DataConvertRuleDialog.button.verify") + "(&V)", false);
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (HELP_BUTTON == buttonId) {
			ExplainDialog explainDialog = new ExplainDialog(getShell(),
					Messages.getMessage("dts.dialog.DataConvertRuleDialog.help.title"),
					Messages.getMessage("dts.dialog.DataConvertTemplateDialog.helpBtn.explain"));
			explainDialog.open();
		} else if (VERIFY_BUTTON == buttonId) {
			BaseDtsDialog verifyDialog = new BaseDtsDialog(getShell()) {
				protected void configureShell(Shell newShell) {
					newShell.setSize(600, 300);
					super.configureShell(newShell);
					newShell.setText(Messages.getMessage("dts.dialog.DataConvertRuleDialog.verifyDialog.title"));
					WorkbenchManager.setHelp(newShell, "com.norrolix.dts.DataConvertVerifyDialog");
				}
				@Override
				protected Control createDialogArea(Composite parent) {
					// The composite gets no template of its own; doVerify ignores its argument and
					// tests the unsaved settings of the outer dialog, after they pass the same
					// check used on OK.
					DataConvertVerifyComposite verifyComposite = new DataConvertVerifyComposite(parent, null,DataConvertTemplateDialog.this.projectPath) {
						// 验证并不会采用规则名，所以没必要要求用户必须填写
						protected void doVerify(DataConvertTemplate dataConvertTemplate) {
							if (!DataConvertTemplateDialog.this.dataConvertComposite.check()) {
								return;
							}
							super.doVerify(DataConvertTemplateDialog.this.dataConvertComposite.fillTemplate());
						}
					};
					GridLayout gl = new GridLayout(2, false);
					gl.marginHeight = 10;
					gl.marginWidth = 10;
					gl.verticalSpacing = 10;
					gl.horizontalSpacing = 5;
					verifyComposite.setLayout(gl);
					GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
					verifyComposite.setLayoutData(gd);
					return parent;
				}
			};
			verifyDialog.open();
		}
		super.buttonPressed(buttonId);
	}
}
