/*
 * Lets the user pick columns of a table from a checkable list and returns the choice as a quoted,
 * comma-separated string plus a list of names. The filter box narrows the rows by a
 * case-insensitive name match. Because setElements rebuilds the rows, checkedColumnNames carries
 * the check marks across each filter change. afterCreate sets the headers, loads the columns and
 * pre-checks those named in the incoming string. When showPkInfo is set, a fourth column shows
 * disabled checkbox buttons that mark destTable's primary key columns. okPressed closes the dialog
 * only after checkField has rebuilt the result.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TableColumnChooseDialog extends BaseDtsDialog {

	/**
	 * Result string, rebuilt by checkField on each OK press, for example "ID","NAME", with each
	 * name passed through SQLUtil.processDoubleQuoteOfName.
	 */
	private StringBuilder colStr;
	/**
	 * Unquoted names of the checked columns, in columnNameList order; rebuilt together with
	 * colStr.
	 */
	private List<String> colList;

	private CommonTableViewer colTv;

	private List<Column> columnNameList;

	// 过滤时保留的已勾选列名
	private Set<String> checkedColumnNames = new HashSet<>();

	/**
	 * Previously chosen columns in the same quoted format as colStr; used only to pre-check rows
	 * in afterCreate.
	 */
	private String orgColumnStr = null;

	/**
	 * When true, OK is refused with an error while no column is checked.
	 */
	private boolean check = true;

	private Table destTable;

	/**
	 * Adds the key column (index 3), whose button cell editor shows primary key membership as
	 * disabled checkboxes.
	 */
	private boolean showPkInfo;

	public TableColumnChooseDialog(Shell parent, Table destTable,
			List<Column> columnNameList, String orgColumnStr, boolean check, boolean showPkInfo) {
		super(parent);
		this.columnNameList = columnNameList;
		// trimToEmpty turns null into an empty string, so the isNotEmpty test in afterCreate skips
		// pre-checking instead of failing.
		this.orgColumnStr = StringUtil.trimToEmpty(orgColumnStr);
		this.check = check;
		this.destTable = destTable;
		this.showPkInfo = showPkInfo;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages
				.getMessage("dts.dialog.tablecolumnchoose_dialog.title"));
		newShell.setSize(500, 550);
		SWTUtility.centerShell(newShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout(2, false);

		comp.setLayout(gl);

		Composite optionsComposite = new Composite(comp, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		optionsComposite.setLayout(gridLayout);
		optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP,
				true, false));

		// 搜索列
		Label colLable = new Label(optionsComposite, SWT.NONE);
		colLable.setText(Messages.getMessage("page.label.filter"));

		GridData gd = new GridData(SWT.BEGINNING, SWT.FILL, false, false, 1, 1);
		colLable.setLayoutData(gd);

		final Text filterText = new Text(optionsComposite, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 100;
		filterText.setLayoutData(gd);
		filterText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String filter = filterText.getText();
				// The editor of column 3 is turned off while the rows are replaced and turned back
				// on at the end of this handler.
				colTv.deactiveCellEditor(3);
				// The check marks of the rows still shown must be saved before setElements
				// discards them.
				saveCheckedColumns();

				if(!StringUtil.isEmpty(filter)){
                    List<Column> filterColumnList = new ArrayList<Column>();
                    for(Column c : columnNameList){
                    	// Case-insensitive substring match: the filter "id" keeps both USER_ID and
                    	// Idx.
                    	if(c.getColumnName().toLowerCase().contains(filter.toLowerCase())){
                    		filterColumnList.add(c);
                    	}
                    }
                    colTv.setElements(filterColumnList.toArray());
				}else{
					colTv.setElements(columnNameList.toArray());
				}
				// Restores check marks on the new rows from the saved names, so a column that is
				// checked, filtered out and shown again stays checked.
				for (Object element : colTv.getElements()) {
					if (checkedColumnNames.contains(((Column) element).getColumnName())) {
						colTv.setChecked(element, true);
					}
				}
				colTv.activeCellEditor(3);
				// The new rows get new buttons, so they are disabled again to keep the key column
				// read-only.
				setTableCheckBoxStatus(false);
			}
		});

		colTv = new CommonTableViewer(comp, SWT.FULL_SELECTION | SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK) {

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				Column column = (Column) element;
				switch (columnIndex) {
				case 0:
					return "";
				case 1:
					return column.getColumnName();
				case 2:
					return column.getColumnTypeName();
				case 3:
					// Returns no text; instead it sets this row's checkbox button to whether the
					// column's name appears in destTable's primary key.
					int rowIndex = indexOf(column);
					
					@SuppressWarnings("rawtypes")
					TableButtonCellEditor pkEditor = (TableButtonCellEditor) getCellEditors()[3];
					Button button = pkEditor.getButton(3, rowIndex);
					if (button != null) {
						PrimaryKey primaryKey = destTable.getPrimaryKey();
						boolean isInPrimaryKey = false;
						if (primaryKey != null) {
							for (int i = 0; i < primaryKey.getColumnNames().length; i++) {
								if (primaryKey.getColumnNames()[i]
										.equals(column.getColumnName())) {
									isInPrimaryKey = true;
								}
							}
						}
						button.setSelection(isInPrimaryKey);
					}
					return "";
				default:
					return "";
				}

			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 50;
				case 1:
					return 150;
				case 2:
					return 80;
				case 3:
					return 40;
				default:
					return 150;
				}
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				switch (columnIndex) {
				case 0:
				case 2:
				case 3:
					return SWT.CENTER;
				default:
					return SWT.LEFT;
				}
			}

			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}
			
			
		};
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		colTv.getTable().setLayoutData(gd);

		// Column 3 gets checkbox buttons only in this mode; setTableCheckBoxStatus and
		// getColumnText read them back through cellEditors[3].
		if (showPkInfo) {
			@SuppressWarnings("rawtypes")
			TableButtonCellEditor pkEditor = new TableButtonCellEditor(colTv,
					SWT.CHECK);
			colTv.setCellEditor(3, pkEditor);
		}
		
		new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false, 1, 1));

		Button selectAllBtn = new Button(comp, SWT.PUSH);
		selectAllBtn.setText(Messages
				.getMessage("dts.dialog.tablecolumnchoose_dialog.btn_selectall"));
		selectAllBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// 有未勾选的行则全部勾选，否则全部取消勾选
				boolean selectAll = false;
				// Works only on the rows currently shown, so rows hidden by the filter keep their
				// state.
				Object[] objects = colTv.getElements();
				for (Object object : objects) {
					if (!colTv.isChecked(colTv.indexOf(object))) {
						selectAll = true;
					}
				}
				// One unchecked row is enough to check them all: 3 of 4 checked gives 4 of 4,
				// while 4 of 4 checked gives 0 of 4.
				for (Object object : objects) {
					colTv.setChecked(object, selectAll);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		return comp;
	}

	/**
	 * Enables or disables the key checkbox of every shown row; does nothing unless showPkInfo is
	 * set.
	 */
	private void setTableCheckBoxStatus(boolean enabled) {
		if (showPkInfo) {
			int rowCount = colTv.getElementCount();
			CellEditor[] cellEditors = colTv.getCellEditors();
			@SuppressWarnings("rawtypes")
			TableButtonCellEditor pkCellEditor = null;
			for (int row = 0; row < rowCount; row++) {
				pkCellEditor = ((TableButtonCellEditor) cellEditors[3]);
				pkCellEditor.getButton(3, row).setEnabled(enabled);
			}
		}
	}

	protected void afterCreate() {
		super.afterCreate();
		if(showPkInfo) {
			// The headers are set first with a null element list, and the rows are added one by
			// one below.
			colTv.setElements(
					new String[] {
							"",
							Messages.getMessage("dts.dialog.tablecolumnchoose_dialog.tableview_col_name"),
							Messages.getMessage("mappingtable.column.type"),
							Messages.getMessage("mappingtable.column.key"),
							}, null);
			// Both editors are switched off here; only column 3 is switched back on once the rows
			// and check marks are in place.
			colTv.deactiveCellEditor(2);
			colTv.deactiveCellEditor(3);
		}
		else {
			colTv.setElements(
					new String[] {
							"",
							Messages.getMessage("dts.dialog.tablecolumnchoose_dialog.tableview_col_name"),
							Messages.getMessage("mappingtable.column.type"),}, null);
		}
		
		if (columnNameList != null && columnNameList.size() != 0) {
			for (Column column : columnNameList) {
				colTv.add(column);
			}
		}
		// A column counts as chosen when its quoted name ends the string or is followed by a
		// comma. With "ID","NAME", "NAME" matches the end and "ID" matches "ID",; the quotes keep
		// "D" from matching inside "ID".
		if (StringUtil.isNotEmpty(orgColumnStr)) {
			String colStr = null;
			for (Object element : colTv.getElements()) {
				colStr = new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(((Column) element)
						.getColumnName())).append("\"").toString();
				if (orgColumnStr.endsWith(colStr)
						|| orgColumnStr.contains(colStr + ",")) {
					colTv.setChecked(element, true);
				}
			}
		}
		
		// In key mode, each row's check mark is reset to its primary key membership, which
		// replaces the marks set from orgColumnStr above.
		if(showPkInfo) {
			if(destTable != null) {
				PrimaryKey primaryKey = destTable.getPrimaryKey();
				boolean isInPrimaryKey = false;
				if (primaryKey != null) {
					for (Object element : colTv.getElements()) {
						isInPrimaryKey = false;
						for (int i = 0; i < primaryKey.getColumnNames().length; i++) {
							if (primaryKey.getColumnNames()[i]
									.equals(((Column) element).getColumnName()))
								isInPrimaryKey = true;
						}
						colTv.setChecked(element, isInPrimaryKey);
					}
				}
				colTv.activeCellEditor(3);
				colTv.refresh();
				// Once the key buttons are in place they are disabled, so the key column stays
				// read-only.
				setTableCheckBoxStatus(false);
			}
		}
	}

	protected void okPressed() {
		// The dialog stays open when checkField rejects the selection.
		if (checkField()) {
			super.okPressed();
		}
	}

	/**
	 * Rebuilds colStr and colList from the checked rows, including rows hidden by the filter.
	 */
	private boolean checkField() {
		// The results are rebuilt from scratch, so a repeated OK press does not append the names
		// twice.
		colStr = new StringBuilder();
		colList = new ArrayList<String>();
		// Captures the rows shown now; rows hidden by the filter already have their state in
		// checkedColumnNames.
		saveCheckedColumns();
		if (columnNameList != null && columnNameList.size() != 0) {
			for (Column element : columnNameList) {
				// Rows hidden by the filter keep the check state they had when last shown.
				if (checkedColumnNames.contains(element.getColumnName())) {
					colStr.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(element
					.getColumnName())).append("\",").toString());
					colList.add(element.getColumnName());
				}
			}
		}
		// With no checked column colStr is still empty, so the error is shown and OK is refused.
		if (check
				&& StringUtil.isEmpty(StringUtil.trimToEmpty(colStr.toString()))) {
			SimpleMessageDialog
					.openError(
							getShell(),
							Messages.getMessage("dts.dialog.tablecolumnchoose_dialog.error_nochoosecol"));
			return false;
		}
		if (StringUtil.isNotEmpty(StringUtil.trimToEmpty(colStr.toString()))) {
			// Drops the trailing comma: "ID","NAME", becomes "ID","NAME".
			colStr.deleteCharAt(colStr.length() - 1);
		}
		return true;
	}

	/**
	 * Syncs checkedColumnNames with the shown rows: checked names are added, unchecked ones are
	 * removed, and hidden rows are left as they were.
	 */
	private void saveCheckedColumns() {
		for (Object element : colTv.getElements()) {
			if (colTv.isChecked(colTv.indexOf(element))) {
				checkedColumnNames.add(((Column) element).getColumnName());
			} else {
				checkedColumnNames.remove(((Column) element).getColumnName());
			}
		}
	}

	/**
	 * Holds a value once checkField has run, that is, after a successful OK.
	 */
	public String getColumnStr() {
		return colStr.toString();
	}

	public List<String> getColumnList() {
		return colList;
	}
}
