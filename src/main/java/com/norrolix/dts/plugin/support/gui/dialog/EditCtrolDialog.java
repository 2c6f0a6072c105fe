/*
 * Edits a plugin's execution condition as SQL text, highlighted with keywords from the destination
 * dialect of the given IPluginer. The text passed in fills the editor only when it is non-empty.
 * On OK the editor content replaces ctrl, which callers read through getCtrl; cancel leaves ctrl
 * as it was passed or set.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.text.SqlTextViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 编辑执行条件的对话框
 */

public class EditCtrolDialog extends BaseDtsDialog {

	private SqlTextViewer sqlViewer;

	private IPluginer transformer;
	
	private String ctrl;

	public EditCtrolDialog(Shell shell, IPluginer transformer, String ctrl) {
		super(shell);
		this.transformer = transformer;
		this.ctrl = ctrl;
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dts.dialog.editCtrol.title"));
		shell.setSize(600, 480);
		shell.setImage(getParentShell().getImage());
		super.configureShell(shell);
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.EditCtrolDialog");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		GridLayout gl = (GridLayout) rootComposite.getLayout();
		// The base area's grid becomes two columns of unequal width, and the editor spans both.
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;

		// 创建sql查询输入框
		sqlViewer = new SqlTextViewer(rootComposite);
		String[] keywords = transformer.getDestDialect().getKeywords();
		// Keywords are set only when the dialect returns a non-empty array; otherwise the viewer
		// keeps its default configuration.
		if (keywords != null && keywords.length > 0) {
			sqlViewer.getConfiguration().setKeywords(keywords);
		}
		sqlViewer.getTextWidget().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		if (StringUtil.isNotEmpty(ctrl)) {
			sqlViewer.setText(ctrl);
		}
		return rootComposite;
	}
	
	public String getCtrl() {
		return ctrl;
	}
	
	public void setCtrl(String ctrl) {
		this.ctrl = ctrl;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog, while the text widget still exists.
		this.ctrl = sqlViewer.getText();
		super.okPressed();
	}
}
