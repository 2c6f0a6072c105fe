/*
 * A modal dialog shows tablespace names as checkable rows, narrows them with a case-insensitive
 * substring filter, and on OK builds a comma-joined string of double-quoted names plus a list of
 * the same names. The checkedTableSpaces set carries check marks across filter changes. Each
 * filter edit, and the OK check, first copies the visible rows' checks into the set and then
 * re-applies them to the rows now shown. afterCreate fills the table and pre-checks names found in
 * orgTablespaceStr. The two getters read fields that only checkField sets.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

/**
 * 选择表空间的对话框
 */
public class TableSpaceChooseDialog extends BaseDtsDialog {

	/**
	 * @param parent
	 * @param tableSpaceNames 所有表空间名称
	 * @param orgTablespaceStr 待选中的表空间名称,以其为开头或者结尾,或者在中间
	 */
	public TableSpaceChooseDialog(Shell parent, String[] tableSpaceNames, String orgTablespaceStr) {
		super(parent);
		this.tableSpaceNames = tableSpaceNames;
		this.orgTablespaceStr = orgTablespaceStr;
	}

	private String[] tableSpaceNames;
	private CommonTableViewer colTv;
	private List<String> tablespaceList;
	private StringBuilder tablespaceStr;
	// 过滤时保留的已勾选表空间
	private Set<String> checkedTableSpaces = new HashSet<>();

	// 需要编辑的行对应的原表空间字符串
	private String orgTablespaceStr = null;
	/**
	 * When true, OK with nothing checked is refused. When false, an empty selection passes and
	 * yields an empty string.
	 */
	private boolean check = true;// 检查字段

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dts.dialog.TableSpaceChooseDialog.title"));
		// The size is set before centering because the centering works from the shell's current
		// size.
		newShell.setSize(500, 550);
		SWTUtility.centerShell(newShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout(2, false);
		comp.setLayout(gl);
		GridData gd = null;

		{ // 新建一个空白区域,容纳并排的label和filterText
			Composite optionsComposite = new Composite(comp, SWT.NONE);
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.horizontalSpacing = 5;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			optionsComposite.setLayout(gridLayout);
			gd = new GridData(SWT.FILL, SWT.TOP, true, false);
			optionsComposite.setLayoutData(gd);

			final Label colLable = new Label(optionsComposite, SWT.NONE);
			colLable.setText(Messages.getMessage("page.label.filter")); //$NON-NLS-1$
			gd = new GridData(SWT.BEGINNING, SWT.FILL, false, false, 1, 1);
			colLable.setLayoutData(gd);

			final Text filterText = new Text(optionsComposite, SWT.BORDER);
			gd = new GridData();
			gd.widthHint = 100;
			filterText.setLayoutData(gd);
			filterText.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e) {
					String filter = filterText.getText();
					// The snapshot must come before setElements replaces the rows, since the check
					// marks belong to the rows being removed.
					saveCheckedTableSpaces();
					if (!StringUtil.isEmpty(filter)) {
						List<String> filterTableSpaceList = new ArrayList<>();
						for (String ts : tableSpaceNames) {
							// Matching ignores case on both sides, so the filter "sys" keeps both
							// "SYSTEM" and "sysaux".
							if (ts.toLowerCase().contains(filter.toLowerCase())) {
								filterTableSpaceList.add(ts);
							}
						}
						colTv.setElements(filterTableSpaceList.toArray());
					} else {
						// 显示所有表空间
						colTv.setElements(tableSpaceNames);
					}
					// Only names in the saved set are re-checked; every other row shown after
					// filtering starts unchecked.
					for (Object element : colTv.getElements()) {
						if (checkedTableSpaces.contains(element)) {
							colTv.setChecked(element, true);
						}
					}
				}
			});
		}

		// Column 0 holds only the check box with empty text, column 1 shows the name, and no cell
		// is editable.
		colTv = new CommonTableViewer(comp, SWT.CHECK | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER) {

			protected Object getColumnText(Object element, int columnIndex) {
				String ts = (String) element;
				switch (columnIndex) {
				case 0:
					return ""; //$NON-NLS-1$
				case 1:
					return ts;
				default:
					return ""; //$NON-NLS-1$
				}
			}

			protected int getColumnWidth(int column) {
				switch (column) {
				case 0:
					return 50;
				case 1:
					return 150;
				default:
					return 150;
				}
			}

			/**
			 * 列对齐方式
			 */
			protected int getColumnStyle(int column) {
				switch (column) {
				case 1:
					return SWT.LEFT;
				}
				return SWT.LEFT;
			}

			public boolean isRowHeaderVisible() {
				return false;
			}

			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}
		};
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		colTv.getTable().setLayoutData(gd);

		Label preLabel1 = new Label(comp, SWT.NONE);
		preLabel1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Button selectAllBtn = new Button(comp, SWT.PUSH);
		selectAllBtn.setText(Messages.getMessage("dts.dialog.tablecolumnchoose_dialog.btn_selectall"));
		selectAllBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selectAll = false;
				Object[] objects = colTv.getElements();
				for (Object object : objects) {
					// If any visible row is unchecked, the button checks every visible row. Only
					// when all are already checked does it clear them. With 3 rows and 2 checked,
					// one click checks all 3 and a second click clears all 3. Rows hidden by the
					// filter are not touched.
					if (!colTv.isChecked(colTv.indexOf(object))) {
						selectAll = true;
					}
				}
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

	@Override
	protected void afterCreate() {
		super.afterCreate();
		// The two strings label the check box column and the name column; the rows are then added
		// one by one.
		colTv.setElements(new String[] { "", // checkbox
				Messages.getMessage("dts.dialog.TableSpaceChooseDialog.tableviewer_col_ts_name") },
				null);
		if (tableSpaceNames == null || tableSpaceNames.length == 0) {
			// ignore
		} else {
			for (String ts : tableSpaceNames) {
				colTv.add(ts);
			}
		}
		if (StringUtil.isNotEmpty(orgTablespaceStr)) {
			String colStr = null;
			for (Object element : colTv.getElements()) {
				colStr = "\"" + SQLUtil.processDoubleQuoteOfName((String) element) + "\""; //$NON-NLS-1$//$NON-NLS-2$
				// The quoted form matches the format checkField produces. For orgTablespaceStr
				// "A","B", name A matches through the contained "A", and name B matches because
				// the string ends with "B".
				if (orgTablespaceStr.endsWith(colStr) || orgTablespaceStr.contains(colStr + ",")) { //$NON-NLS-1$
					colTv.setChecked(element, true);
				}
			}
		}
	}

	/**
	 * 点击确认时检查页面选项是否准备好了
	 */
	@Override
	protected void okPressed() {
		// When checkField fails, an error is shown and the dialog stays open.
		if (checkField()) {
			super.okPressed();
		}
	}

	/**
	 * 检查是否选择了表空间,并生成选中表空间的字符串和列表
	 * 
	 * @return 是否通过检查
	 */
	private boolean checkField() {
		// 检查是否有选择表空间
		tablespaceStr = new StringBuilder();
		tablespaceList = new ArrayList<String>();
		{
			// Looping over tableSpaceNames rather than the visible rows puts the output in the
			// original name order, whatever the filter or the order of checking.
			saveCheckedTableSpaces();
			if (tableSpaceNames != null && tableSpaceNames.length != 0) {
				for (String element : tableSpaceNames) {
					// Rows hidden by the filter keep the check state they had when last shown.
					if (checkedTableSpaces.contains(element)) {
						tablespaceStr
								.append("\"" + SQLUtil.processDoubleQuoteOfName(element) + "\"" + ',');
						tablespaceList.add(element);
					}
				}
			}
			// The error is raised only when checking is on and no name was collected.
			if (check && StringUtil.isEmpty(StringUtil.trimToEmpty(tablespaceStr.toString()))) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("dts.dialog.TableSpaceChooseDialog.error_nochoosets")); //$NON-NLS-1$
				return false;
			} else if (StringUtil.isNotEmpty(StringUtil.trimToEmpty(tablespaceStr.toString()))) {
				// This drops the trailing comma, so "A","B", becomes "A","B".
				tablespaceStr.deleteCharAt(tablespaceStr.length() - 1);// 去掉末尾的逗号
			}
		}

		return true;
	}

	/**
	 * Checked visible rows are added to the set and unchecked visible rows are removed. Names not
	 * currently shown keep whatever state they had.
	 */
	private void saveCheckedTableSpaces() {
		for (Object element : colTv.getElements()) {
			if (colTv.isChecked(colTv.indexOf(element))) {
				checkedTableSpaces.add((String) element);
			} else {
				checkedTableSpaces.remove(element);
			}
		}
	}

	/**
	 * Only meaningful after checkField has run, which OK does first.
	 */
	protected String getTableSpaceStr() {
		return tablespaceStr.toString();
	}

	protected List<String> getTableSpaceList() {
		return tablespaceList;
	}

}
