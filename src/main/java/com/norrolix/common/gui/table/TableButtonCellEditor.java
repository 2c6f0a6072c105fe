package com.norrolix.common.gui.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Cell editor that shows a button (a check box with SWT.CHECK) in the cells of a
 * CommonTableViewer once activated (CommonTableViewer.activeCellEditor). Pressing a button calls
 * the viewer's modify with the button's selection.
 * 
 * @param <T> type of the row elements
 */
public class TableButtonCellEditor<T> extends CellEditor {

	private CommonTableViewer tableViewer;

	private int buttonStyle;

	private Map<TableCell, Button> buttons = new HashMap<TableCell, Button>();

	private Map<TableCell, TableEditor> editors = new HashMap<TableCell, TableEditor>();

	public TableButtonCellEditor(CommonTableViewer tableViewer, int style) {
		super();
		this.tableViewer = tableViewer;
		this.buttonStyle = style;
	}

	/**
	 * The button of a cell, or null when the cell is not active.
	 * 
	 * @param columnIndex column
	 * @param rowIndex row
	 * @return the button or null
	 */
	public Button getButton(int columnIndex, int rowIndex) {
		Button button = buttons.get(new TableCell(rowIndex, columnIndex));
		return button == null || button.isDisposed() ? null : button;
	}

	void activate(final int rowIndex, final int columnIndex) {
		TableCell cell = new TableCell(rowIndex, columnIndex);
		if (getButton(columnIndex, rowIndex) != null) {
			return;
		}
		Table table = tableViewer.getTable();
		TableItem item = table.getItem(rowIndex);
		final Button button = new Button(table, buttonStyle);
		button.setBackground(table.getBackground());
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableViewer.cellControlChanged(rowIndex, columnIndex, Boolean.valueOf(button.getSelection()));
			}
		});
		button.pack();
		TableEditor editor = new TableEditor(table);
		editor.grabHorizontal = (buttonStyle & (SWT.CHECK | SWT.RADIO)) == 0;
		editor.horizontalAlignment = SWT.CENTER;
		editor.minimumWidth = button.getSize().x;
		editor.setEditor(button, item, columnIndex + tableViewer.getColumnOffset());
		buttons.put(cell, button);
		editors.put(cell, editor);
	}

	/**
	 * Removes the buttons of a cell; -1 for the row (or the column) means every row (column).
	 */
	void deactivate(int rowIndex, int columnIndex) {
		for (TableCell cell : new ArrayList<TableCell>(buttons.keySet())) {
			if ((rowIndex == -1 || cell.getRow() == rowIndex)
					&& (columnIndex == -1 || cell.getColumn() == columnIndex)) {
				Button button = buttons.remove(cell);
				TableEditor editor = editors.remove(cell);
				if (editor != null) {
					editor.dispose();
				}
				if (button != null && !button.isDisposed()) {
					button.dispose();
				}
			}
		}
	}

	@Override
	protected Control createControl(Composite parent) {
		return null;
	}

	@Override
	protected Object doGetValue() {
		return null;
	}

	@Override
	protected void doSetFocus() {
	}

	@Override
	protected void doSetValue(Object value) {
	}

	@Override
	public void dispose() {
		deactivate(-1, -1);
		super.dispose();
	}
}
