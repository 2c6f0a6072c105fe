/*
 * Shows a SQL string read-only, highlighted with the destination dialect's keywords. setSql must
 * be called before the dialog opens, because createDialogArea copies the field into the viewer
 * once and later calls do not change the shown text.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.text.SqlTextViewer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 查看sql
 */
public class ViewSqlDialog extends BaseDtsDialog {
	private SqlTextViewer sqlViewer;
	private ITransformer transformer;
	private String sql;

	public ViewSqlDialog(Shell shell, ITransformer transformer) {
		super(shell);
		this.transformer = transformer;
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dialog.title.viewsql"));
		shell.setSize(600, 300);
		// The icon is taken from the parent shell.
		shell.setImage(getParentShell().getImage());
		super.configureShell(shell);
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.EditSqlDialog");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		sqlViewer = new SqlTextViewer(rootComposite);
		String[] keywords = transformer.getDestDialect().getKeywords();
		// Keywords are set only when the dialect returns a non-empty array; otherwise the viewer
		// keeps its default configuration.
		if (keywords != null && keywords.length > 0) {
			sqlViewer.getConfiguration().setKeywords(keywords);
		}
		sqlViewer.getTextWidget().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sqlViewer.setText(sql);
		sqlViewer.setEditable(false);
		return rootComposite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the only button and is the default.
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("button.label.OK"), true);
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}
}
