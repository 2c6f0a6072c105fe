/*
 * Shows an SQL editor highlighted with the source dialect keywords of the given IPluginer, and
 * after OK returns the typed text through getSql. The text is copied in okPressed before the
 * dialog closes, so getSql returns null after Cancel.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.tool.text.SqlTextViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class InputSqlDialog extends BaseDtsDialog {

	protected StyledText queryText;
	private String sql;
	private IPluginer pluginer;

	public InputSqlDialog(Shell parent,IPluginer pluginer) {
		super(parent);
		this.pluginer = pluginer;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("SQL");
		newShell.setSize(600, 450);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		SqlTextViewer sqlViewer = new SqlTextViewer(rootComposite);
		sqlViewer.getConfiguration().setKeywords(pluginer.getSourceDialect().getKeywords());
		// The viewer's text widget is kept so okPressed can read it.
		queryText = sqlViewer.getTextWidget();
		queryText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return rootComposite;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed, which closes the dialog and disposes the widget.
		sql = queryText.getText();
		super.okPressed();
	}

	public String getSql() {
		return this.sql;
	}
}
