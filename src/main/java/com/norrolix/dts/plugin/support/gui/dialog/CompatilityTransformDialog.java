package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.tool.text.SqlTextViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 兼容性转换脚本
 * <p>
 * Shows the source text of a view or procedure body and edits the custom compatibility script
 * that the dialect adapter runs on it (the text is handed to the script as sourceDefinition and
 * a non-empty result replaces it). getScript holds the edited script once OK was pressed, else
 * the script given to the constructor.
 */
public class CompatilityTransformDialog extends BaseDtsDialog {

	private String sourceDefinition;

	private String script;

	private Text scriptText;

	public CompatilityTransformDialog(Shell shell, String sourceDefinition, String script) {
		super(shell);
		this.sourceDefinition = sourceDefinition;
		this.script = script;
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dts.transformstrategy.name.custormer_compatility_transform"));
		shell.setSize(700, 550);
		shell.setImage(getParentShell().getImage());
		super.configureShell(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		Label sourceLabel = new Label(rootComposite, SWT.NONE);
		sourceLabel.setText(Messages.getMessage("common.label.source"));
		SqlTextViewer sourceViewer = new SqlTextViewer(rootComposite);
		sourceViewer.getTextWidget().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sourceViewer.setText(sourceDefinition == null ? "" : sourceDefinition);
		sourceViewer.setEditable(false);

		Label scriptLabel = new Label(rootComposite, SWT.NONE);
		scriptLabel.setText(Messages.getMessage("dts.strategyConfig.name.customCompatibilityScript"));
		scriptText = new Text(rootComposite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		scriptText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scriptText.setText(script == null ? "" : script);
		return rootComposite;
	}

	@Override
	protected void okPressed() {
		script = scriptText.getText();
		super.okPressed();
	}

	public String getScript() {
		return script;
	}
}
