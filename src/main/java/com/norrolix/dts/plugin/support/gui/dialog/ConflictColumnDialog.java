/*
 * Edits a transform item's primary-key conflict column setting as free text, with a button that
 * opens a column chooser. The text starts from the value passed to the constructor or, if that is
 * empty, from the item's primary columns. The chooser is offered columns from the mapping table
 * viewer when one is given, otherwise from the item's destination table. On OK, only a value that
 * differs from the item's primary columns is kept; an unchanged value makes getPkConflictColumn
 * return null.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.TransformItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConflictColumnDialog extends BaseDtsDialog {

	private Label columnValueLabel;
	private Text columnValueText;
	private BaseItem item;
	private TableMappingDialog.MappingTableViewer mappingTableViewer;
	/**
	 * Value supplied by the caller; when not empty it takes precedence over the item's primary
	 * columns.
	 */
	private String initPkConflictColumn;
	/**
	 * Result of okPressed; null until OK, and also null when the text equals the item's primary
	 * columns.
	 */
	private String pkConflictColumn;

	public ConflictColumnDialog(Shell parentShell, TableMappingDialog.MappingTableViewer mappingTableViewer, BaseItem transformItem, String pkConflictColumn) {
		super(parentShell);
		this.item = transformItem;
		this.mappingTableViewer = mappingTableViewer;
		this.initPkConflictColumn = pkConflictColumn;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.getMessage("dts.dialog.conflictColumnDialog.title"));
		newShell.setImage(getParentShell().getImage());
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compressSelectionComp = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) compressSelectionComp.getLayout();
		gridLayout.numColumns = 3;

		columnValueLabel = new Label(compressSelectionComp, SWT.NONE);
		columnValueLabel.setText(Messages.getMessage("dts.dialog.txtdmtablemapping.label.primaryColumnLabel.text"));

		columnValueText = new Text(compressSelectionComp, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		columnValueText.setLayoutData(gridData);

		Button colBtn = new Button(compressSelectionComp, SWT.PUSH);
		colBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_nohotkey") + "(&,)");
		colBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Column> columnList = new ArrayList<>();
				// A null or empty column array leaves the list empty, and the chooser still opens.
				Object[] colModels = getColumns();
				if (colModels != null && colModels.length != 0) {
					for (Object colModel : colModels) {
						columnList.add((Column) colModel);
					}
				}
				TableColumnChooseDialog dialog = new TableColumnChooseDialog(getShell(),
						item != null ? item.getDestTable() : null, columnList, null, true, false);
				if (dialog.open() == Window.OK) {
					// The chooser's column string replaces the text only when the chooser is
					// closed with OK.
					columnValueText.setText(dialog.getColumnStr());
				}
			}
		});
		init();
		return compressSelectionComp;
	}

	private void init() {
		String pkColumn = getInitText();
		if (StringUtil.isNotEmpty(initPkConflictColumn)) {
			pkColumn = initPkConflictColumn;
		}
		if (StringUtil.isNotEmpty(pkColumn)) {
			columnValueText.setText(pkColumn);
		}
	}

	private Object[] getColumns() {
		// Mapping viewer elements take priority over destination table columns; with neither, an
		// empty array is returned.
		Object[] colModels = new Object[0];
		if (mappingTableViewer != null) {
			colModels = mappingTableViewer.getElements();
		} else if (item != null && item.getDestTable() != null) {
			colModels = item.getDestTable().getColumns();
		}
		return colModels;
	}

	private String getInitText() {
		if (item == null)
			return null;
		// Assumes a non-null item is a TransformItem; the result is the default that okPressed
		// compares against.
		return ((TransformItem) item).getPrimaryColumns(false, null);
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		// Focus on OK lets the prefilled value be confirmed straight away.
		getOkButton().setFocus();
	}

	protected boolean isShowProgressBar() {
		return false;
	}

	private boolean checkField() {
		return true;
	}

	@Override
	protected void okPressed() {
		if (!checkField()) {
			return;
		}
		// Example: if the item's primary columns are ID and the text is still ID, null is stored
		// so no override is reported; text ID,NAME is stored as is.
		if (StringUtil.equals(getInitText(), columnValueText.getText())) {
			pkConflictColumn = null;
		} else {
			pkConflictColumn = columnValueText.getText();
		}
		super.okPressed();
	}

	public String getPkConflictColumn() {
		return pkConflictColumn;
	}

}
