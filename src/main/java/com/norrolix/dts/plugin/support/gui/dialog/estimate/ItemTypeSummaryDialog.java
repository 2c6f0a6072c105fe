/*
 * Shows a read-only table of object counts, with one row per schema and one column per item type
 * after a schema-name column. The constructor only stores the lists and the map. createDialogArea
 * builds the column titles from itemTypeList and puts an all-schemas row first in schemaList. The
 * table's getColumnText then finds the column's item type in itemTypeMap and shows either that
 * schema's count or, for the all-schemas row, the total. Item types with no summary in the map
 * show 0.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.estimate.ItemTypeSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 库对象统计信息显示Dialog
 * 
 */
public class ItemTypeSummaryDialog extends AbstractDialog {

	private DtsTableViewer table;
	private List<Integer> itemTypeList;
	private List<String> schemaList;
	private Map<Integer, ItemTypeSummary> itemTypeMap;

	public ItemTypeSummaryDialog(Shell parent, List<Integer> itemTypeList, List<String> schemaList,
			Map<Integer, ItemTypeSummary> itemTypeMap) {
		super(parent, SWT.RESIZE | SWT.MAX);
		this.itemTypeList = itemTypeList;
		this.schemaList = schemaList;
		this.itemTypeMap = itemTypeMap;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setSize(900, 600);
		newShell.setText(Messages.getMessage("dte.report.title.object.summary.dialog"));
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		final List<String> titles = new ArrayList<>();
		titles.add(Messages.getMessage("dte.report.estimate.dialog.schemaName"));
		for (int itemType : itemTypeList) {
			titles.add(Globals.getItemTypeName(itemType, false));
		}
		final String allSchemaName = Messages.getMessage("dte.report.estimate.dialog.allschema");
		// This inserts into the list passed to the constructor, so that list must accept add; each
		// call of createDialogArea adds one more all-schemas row at index 0.
		schemaList.add(0, allSchemaName);

		Composite rootComposite = (Composite) super.createDialogArea(parent);

		table = new DtsTableViewer(rootComposite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER) {

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				String schemaName = (String) element;
				if (columnIndex == 0) {
					return schemaName;
				}
				// Column 0 holds the schema name, so column n reads itemTypeList[n - 1], in the
				// same order the titles were built.
				int itemType = itemTypeList.get(columnIndex - 1);
				ItemTypeSummary summary = itemTypeMap.get(itemType);
				if (summary == null) {
					return 0;
				}
				// Rows are plain strings, so the all-schemas row is recognized only by comparing
				// it with the localized label.
				if (!CStringUtil.equals(schemaName, allSchemaName)) {
					return summary.getSchemaCount(schemaName);
				} else {
					return summary.getTotalCount();
				}
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				// Column 0 always gets a fixed 120. Other widths come from the title length, with
				// one "(" and one ")" not counted. For example, "ab(c)" counts as 3 and gets 60.
				if (columnIndex == 0) {
					return 120;
				} else {
					String title = titles.get(columnIndex);
					int length = title.length();
					if (title.contains("(")) {
						length--;
					}
					if (title.contains(")")) {
						length--;
					}
					if (length == 1 || length == 2) {
						return 40;
					} else if (length == 3 || length == 4) {
						return 60;
					} else {
						return 80;
					}
				}
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 0) {
					return SWT.LEFT;
				} else {
					return SWT.RIGHT;
				}
			}

			@Override
			public void refresh(boolean isReset) {
				super.refresh(isReset);
				// This runs after the base refresh, so elements already holds the rows just set
				// when its length goes to the page display.
				pageComposite.setPageNumber(elements.length);
			};

		};

		table.createButtons(rootComposite, false, false, false, true, false, null, true);
		table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The titles define the columns and schemaList defines the rows, with the all-schemas
		// label first; refresh(true) then draws them.
		table.setElements(titles.toArray(new String[0]), schemaList.toArray());
		table.refresh(true);
		return rootComposite;
	}
}
