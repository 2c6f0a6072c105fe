package com.norrolix.common.gui.table;

import org.eclipse.jface.viewers.ComboBoxCellEditor;

/**
 * Combo box cell editor of a CommonTableViewer column that also accepts typed text: the value is
 * the chosen index, or -1 when the text is not an item (read it with getText). The editor
 * commits when an item is chosen.
 */
public class TableComboBoxCellEditorExt extends TableComboBoxCellEditor {

	public TableComboBoxCellEditorExt(CommonTableViewer tableViewer, String[] items, int style) {
		super(tableViewer.getTable(), items, style);
		setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION
				| ComboBoxCellEditor.DROP_DOWN_ON_KEY_ACTIVATION);
	}
}
