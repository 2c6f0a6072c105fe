package com.norrolix.common.gui.table;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * Combo box cell editor whose value is the chosen index (-1 for a typed text that is not an
 * item) and whose typed text can be read with getText.
 */
public class TableComboBoxCellEditor extends ComboBoxCellEditor {

	public TableComboBoxCellEditor(Composite parent, String[] items, int style) {
		super(parent, items, style);
	}

	/**
	 * The combo box of this editor.
	 */
	@Override
	public CCombo getControl() {
		return (CCombo) super.getControl();
	}

	/**
	 * Sets how many items the drop down list shows without scrolling.
	 * 
	 * @param count number of items
	 */
	public void setVisibleItemCount(int count) {
		CCombo combo = getControl();
		if (combo != null && !combo.isDisposed()) {
			combo.setVisibleItemCount(count);
		}
	}

	/**
	 * The text in the combo box (chosen or typed).
	 * 
	 * @return the text
	 */
	public String getText() {
		CCombo combo = getControl();
		return combo == null || combo.isDisposed() ? "" : combo.getText();
	}
}
