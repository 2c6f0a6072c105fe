/*
 * Edits a full SQL statement in a SQL text viewer highlighted with the transformer's
 * destination-dialect keywords. Callers set the starting text with setSql before opening and read
 * the edited text with getSql after OK; cancel keeps whatever was set. configureShell takes the
 * window title from getTitle.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.text.SqlTextViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EditFullSqlDialog extends BaseDtsDialog {

	private SqlTextViewer sqlViewer;

	private ITransformer transformer;
	private String sql;

	public EditFullSqlDialog(Shell shell, ITransformer transformer) {
		super(shell);
		this.transformer = transformer;
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(getTitle());
		shell.setSize(600, 480);
		shell.setImage(getParentShell().getImage());
		super.configureShell(shell);
		WorkbenchManager.setHelp(shell,
				"com.norrolix.dts.EditSqlDialog");
	}
	
	/**
	 * configureShell reads this, so overriding it changes the window title.
	 */
	protected String getTitle(){
		return Messages.getMessage("dialog.title.edit.fullsql");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);

		// 创建sql查询输入框
		sqlViewer = new SqlTextViewer(rootComposite);
		String[] keywords = transformer.getDestDialect().getKeywords();
		if (keywords != null && keywords.length > 0) {
			sqlViewer.getConfiguration().setKeywords(keywords);
		}
		sqlViewer.getTextWidget().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true,
						true));
		// sql is read when the dialog area is built, so setSql only takes effect if it is called
		// before open.
		sqlViewer.setText(sql);
		sqlViewer.setEditable(true);

		return rootComposite;
	}
	

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return this.sql;
	}

	@Override
	protected void okPressed() {
		// Read before the base class closes the dialog and disposes the viewer.
		this.sql = sqlViewer.getText();
		super.okPressed();
	}

}
