package com.norrolix.common.gui.table;

import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Text cell editor of one column of a CommonTableViewer; the text is aligned as the column.
 */
public class TableTextCellEditor extends TextCellEditor {

	public TableTextCellEditor(CommonTableViewer tableViewer, int columnIndex) {
		super(tableViewer.getTable(), tableViewer.getColumnStyle(columnIndex));
	}
}
