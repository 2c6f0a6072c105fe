/*
 * Puts a live Link control over table cells in place of a normal cell-editor control. activate
 * creates a link for one cell and pins it there with a TableEditor, and deactivate disposes the
 * links and editors of matching cells. Listeners registered for a column or a single cell are
 * stored, so they reach links that already exist and links that activate creates later.
 */
package com.norrolix.common.gui.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Cell editor that shows a link (its text with &lt;a&gt; tags) in the cells of a
 * CommonTableViewer once activated; the listeners added for a column or for a cell are told when
 * the link is clicked.
 */
public class TableLinkCellEditor extends CellEditor {

	private CommonTableViewer tableViewer;

	private int linkStyle;

	private String text;

	/**
	 * Live links by cell, with a matching entry in editors, since activate and deactivate put and
	 * remove both together.
	 */
	private Map<TableCell, Link> links = new HashMap<TableCell, Link>();

	private Map<TableCell, TableEditor> editors = new HashMap<TableCell, TableEditor>();

	/**
	 * Stored so that activate can attach them to links created after the listener was registered.
	 */
	private Map<Integer, List<SelectionListener>> columnListeners = new HashMap<Integer, List<SelectionListener>>();

	private Map<TableCell, List<SelectionListener>> cellListeners = new HashMap<TableCell, List<SelectionListener>>();

	public TableLinkCellEditor(CommonTableViewer tableViewer, int style, String text) {
		super();
		this.tableViewer = tableViewer;
		this.linkStyle = style;
		this.text = text;
	}

	/**
	 * Listens to the links of every row of a column.
	 */
	public void addSelectionListener(int columnIndex, SelectionListener listener) {
		List<SelectionListener> listeners = columnListeners.get(Integer.valueOf(columnIndex));
		if (listeners == null) {
			listeners = new ArrayList<SelectionListener>();
			columnListeners.put(Integer.valueOf(columnIndex), listeners);
		}
		listeners.add(listener);
		// Links already shown in the column get the listener at once; otherwise only later
		// activations would notify it.
		for (Map.Entry<TableCell, Link> entry : links.entrySet()) {
			if (entry.getKey().getColumn() == columnIndex) {
				entry.getValue().addSelectionListener(listener);
			}
		}
	}

	/**
	 * Listens to the link of one cell.
	 */
	public void addSelectionListener(int rowIndex, int columnIndex, SelectionListener listener) {
		// Lookups build a fresh TableCell, so they depend on TableCell comparing equal by row and
		// column.
		TableCell cell = new TableCell(rowIndex, columnIndex);
		List<SelectionListener> listeners = cellListeners.get(cell);
		if (listeners == null) {
			listeners = new ArrayList<SelectionListener>();
			cellListeners.put(cell, listeners);
		}
		listeners.add(listener);
		Link link = links.get(cell);
		if (link != null && !link.isDisposed()) {
			link.addSelectionListener(listener);
		}
	}

	/**
	 * The cell of a link of this editor, or null.
	 */
	public TableCell getTableCell(Link link) {
		// Linear scan comparing by identity, so only the exact Link instance created here matches.
		for (Map.Entry<TableCell, Link> entry : links.entrySet()) {
			if (entry.getValue() == link) {
				return entry.getKey();
			}
		}
		return null;
	}

	void activate(int rowIndex, int columnIndex) {
		TableCell cell = new TableCell(rowIndex, columnIndex);
		// A live link already in the cell means nothing to do; creating another would stack a
		// second control with duplicate listeners.
		Link old = links.get(cell);
		if (old != null && !old.isDisposed()) {
			return;
		}
		Table table = tableViewer.getTable();
		TableItem item = table.getItem(rowIndex);
		Link link = new Link(table, linkStyle);
		link.setText(text);
		link.setBackground(table.getBackground());
		List<SelectionListener> listeners = columnListeners.get(Integer.valueOf(columnIndex));
		if (listeners != null) {
			for (SelectionListener listener : listeners) {
				link.addSelectionListener(listener);
			}
		}
		listeners = cellListeners.get(cell);
		if (listeners != null) {
			for (SelectionListener listener : listeners) {
				link.addSelectionListener(listener);
			}
		}
		// Packing gives the link its natural width, used as the editor's minimum so the text is
		// not clipped while grabHorizontal stretches it over the cell.
		link.pack();
		TableEditor editor = new TableEditor(table);
		editor.horizontalAlignment = SWT.LEFT;
		editor.minimumWidth = link.getSize().x;
		editor.grabHorizontal = true;
		// The table column is the cell column plus the viewer's column offset, e.g. column 2 with
		// offset 1 lands in table column 3.
		editor.setEditor(link, item, columnIndex + tableViewer.getColumnOffset());
		links.put(cell, link);
		editors.put(cell, editor);
	}

	/**
	 * Removes the links of a cell; -1 for the row (or the column) means every row (column).
	 */
	void deactivate(int rowIndex, int columnIndex) {
		// Keys are copied because entries are removed during the loop; deactivate(3, -1) removes
		// every link in row 3.
		for (TableCell cell : new ArrayList<TableCell>(links.keySet())) {
			if ((rowIndex == -1 || cell.getRow() == rowIndex)
					&& (columnIndex == -1 || cell.getColumn() == columnIndex)) {
				Link link = links.remove(cell);
				TableEditor editor = editors.remove(cell);
				if (editor != null) {
					editor.dispose();
				}
				if (link != null && !link.isDisposed()) {
					link.dispose();
				}
			}
		}
	}

	@Override
	protected Control createControl(Composite parent) {
		// No control of its own; activate creates the links per cell.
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
