package com.norrolix.common.gui.table;

import com.norrolix.common.tree.ITreeNode;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Table viewer driven by hooks: subclasses give the column texts, images, colours, widths,
 * styles and which cells can be edited, and the viewer keeps the elements, the check marks, the
 * sorting, the cell editors (per column, or per cell) and the focus cell.
 * <p>
 * Columns are made by setElements(columnNames, elements). Column indexes of the hooks are the
 * indexes of these names; a row header column (row numbers), when isRowHeaderVisible, comes
 * before them and is not counted. Rows are numbered in table order (after sorting). A table of
 * type 3 (getTableType) shows a tree given with setInput: every node below the root is a row,
 * children after their parent.
 * </p>
 */
public class CommonTableViewer {

	/**
	 * The JFace viewer doing the work.
	 */
	protected TableViewer proxy;

	private Table table;


	private String[] columnNames = new String[0];

	/**
	 * The elements in the order they were given; the table may show them sorted.
	 */
	protected Object[] elements = new Object[0];

	private List<TableViewerColumn> viewerColumns = new ArrayList<TableViewerColumn>();

	private TableColumn rowHeaderColumn;

	private Map<Integer, CellEditor> columnEditors = new HashMap<Integer, CellEditor>();

	/**
	 * Per cell editors, keyed by the cell (row, column).
	 */
	private Map<TableCell, CellEditor> cellEditors = new HashMap<TableCell, CellEditor>();

	private Map<Integer, Boolean> columnVisible = new HashMap<Integer, Boolean>();

	private Map<Integer, Boolean> columnResizable = new HashMap<Integer, Boolean>();

	private Map<Integer, String> columnToolTips = new HashMap<Integer, String>();

	private boolean sortable = false;

	private boolean checkable;

	private TableViewerComparator tableViewerComparator;

	private TableViewerFocusCellManager focusCellManager;

	/**
	 * Parent of each row of a tree table (type 3); roots have none.
	 */
	private Map<Object, Object> treeParents = new IdentityHashMap<Object, Object>();

	private Map<Object, Integer> treeDepths = new IdentityHashMap<Object, Integer>();

	public CommonTableViewer(Composite parent) {
		this(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	}

	public CommonTableViewer(Composite parent, int style) {

		this.checkable = (style & SWT.CHECK) != 0;
		proxy = new ProxyViewer(parent, style);
		proxy.setUseHashlookup(false);
		table = proxy.getTable();
		table.setHeaderVisible(isHeaderVisible());
		table.setLinesVisible(isLinesVisible());
		// The rows are always the elements array, whatever the input.
		proxy.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				return elements;
			}
		});
		proxy.setInput(this);

		focusCellManager = new TableViewerFocusCellManager(proxy, new FocusCellOwnerDrawHighlighter(proxy));
		ColumnViewerEditorActivationStrategy activationStrategy = new ColumnViewerEditorActivationStrategy(proxy) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
						|| event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED
								&& event.keyCode == SWT.F2);
			}
		};
		TableViewerEditor.create(proxy, focusCellManager, activationStrategy,
				ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
						| ColumnViewerEditor.KEYBOARD_ACTIVATION);
	}

	// ------------------------------------------------------------------ hooks

	/**
	 * Text of a cell; the base shows the element of an array row at the column, or the element
	 * itself in column 0.
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		if (element instanceof Object[]) {
			Object[] row = (Object[]) element;
			return columnIndex < row.length ? row[columnIndex] : "";
		}
		return columnIndex == 0 ? element : "";
	}

	/**
	 * The text of a cell, as shown (getColumnText), for callers outside the viewer.
	 */
	public Object getColumnTextPublic(Object element, int columnIndex) {
		return getColumnText(element, columnIndex);
	}

	protected Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	protected Color getColumnForeground(Object element, int columnIndex) {
		return null;
	}

	protected Color getColumnBackground(Object element, int columnIndex) {
		return null;
	}

	protected int getColumnWidth(int columnIndex) {
		return 100;
	}

	/**
	 * Alignment of a column: SWT.LEFT, SWT.CENTER or SWT.RIGHT.
	 */
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	/**
	 * Whether the cell can be edited with the column's (or the cell's) editor.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	/**
	 * Called with the edited value (the editor's value: the text, or the chosen index for a combo
	 * box); subclasses store it into the element and call this base, which shows the row again.
	 */
	protected void modify(Object element, int columnIndex, Object newValue) {
		if (isLabelProperty(element, columnIndex)) {
			refresh(element);
		}
	}

	/**
	 * Whether a change of the column changes the shown row, so that modify refreshes it.
	 */
	protected boolean isLabelProperty(Object element, int columnIndex) {
		return true;
	}

	/**
	 * Whether the column can be sorted by clicking its header, once the viewer is sortable.
	 */
	protected boolean canSort(int columnIndex) {
		return true;
	}

	/**
	 * Compares two rows on a column: numbers by value, other texts by the collator, empty cells
	 * first.
	 */
	protected int compare(int column, Object element1, Object element2) {
		Object value1 = getColumnText(element1, column);
		Object value2 = getColumnText(element2, column);
		if (value1 instanceof Number && value2 instanceof Number) {
			return Double.compare(((Number) value1).doubleValue(), ((Number) value2).doubleValue());
		}
		String text1 = value1 == null ? "" : value1.toString();
		String text2 = value2 == null ? "" : value2.toString();
		try {
			return Double.compare(Double.parseDouble(text1), Double.parseDouble(text2));
		} catch (NumberFormatException e) {
			return Collator.getInstance().compare(text1, text2);
		}
	}

	/**
	 * Called after the rows were sorted on a column in a direction (SWT.UP or SWT.DOWN).
	 */
	protected void afterSorted(int sortColumn, int direction) {
	}

	/**
	 * Whether the user can resize the column.
	 */
	public boolean canResize(int columnIndex) {
		return true;
	}

	/**
	 * Whether a column left of the columns shows the row numbers.
	 */
	public boolean isRowHeaderVisible() {
		return false;
	}

	public boolean isHeaderVisible() {
		return true;
	}

	public boolean isLinesVisible() {
		return true;
	}

	/**
	 * Whether every row of the column is edited with the column's editor; when false, a row uses
	 * the editor set for its cell.
	 */
	protected boolean isSameEditor(int columnIndex) {
		return true;
	}

	/**
	 * Called before a cell editor is shown on a cell, with the editor's control.
	 */
	public void beforeCellEditorActivated(int rowIndex, int columnIndex, Control control) {
	}

	/**
	 * 1: a table; 3: a tree table whose rows come from setInput.
	 */
	public int getTableType() {
		return 1;
	}

	// ------------------------------------------------------------------ columns and elements

	public Table getTable() {
		return table;
	}

	public TableViewer getProxy() {
		return proxy;
	}

	/**
	 * Makes one column per name and shows the elements.
	 * 
	 * @param columnNames column names
	 * @param elements the rows, may be null
	 */
	public void setElements(String[] columnNames, Object[] elements) {
		createColumns(columnNames == null ? new String[0] : columnNames);
		setElements(elements);
	}

	/**
	 * Shows the elements, keeping the columns. Cell editors of single cells are dropped.
	 * 
	 * @param elements the rows, may be null
	 */
	public void setElements(Object[] elements) {
		disposeCellControls();
		this.elements = elements == null ? new Object[0] : Arrays.copyOf(elements, elements.length, Object[].class);
		if (columnNames.length == 0 && viewerColumns.isEmpty()) {
			createColumns(new String[] { "" });
		}
		treeParents.clear();
		treeDepths.clear();
		proxy.refresh();
		refreshRowHeader();
	}

	/**
	 * Shows the tree below the root node (type 3 tables): every node is a row, children after
	 * their parent.
	 * 
	 * @param root the root node, not shown
	 */
	public void setInput(Object root) {
		List<Object> rows = new ArrayList<Object>();
		Map<Object, Object> parents = new IdentityHashMap<Object, Object>();
		Map<Object, Integer> depths = new IdentityHashMap<Object, Integer>();
		if (root instanceof ITreeNode) {
			addTreeRows((ITreeNode) root, null, 0, rows, parents, depths);
		} else if (root instanceof Object[]) {
			rows.addAll(Arrays.asList((Object[]) root));
		}
		setElements(rows.toArray());
		treeParents.putAll(parents);
		treeDepths.putAll(depths);
		proxy.refresh();
	}

	private void addTreeRows(ITreeNode node, Object parent, int depth, List<Object> rows, Map<Object, Object> parents,
			Map<Object, Integer> depths) {
		ITreeNode[] children = node.getChildren();
		if (children == null) {
			return;
		}
		for (ITreeNode child : children) {
			rows.add(child);
			if (parent != null) {
				parents.put(child, parent);
			}
			depths.put(child, Integer.valueOf(depth));
			addTreeRows(child, child, depth + 1, rows, parents, depths);
		}
	}

	/**
	 * The row of the parent node of the row's node (tree tables), or null.
	 */
	public Item getParentItem(Item item) {
		Object parent = treeParents.get(item.getData());
		return parent == null ? null : getItem(indexOf(parent));
	}

	/**
	 * The rows of the children of the row's node (tree tables).
	 */
	public Item[] getChildItems(Item item) {
		List<Item> children = new ArrayList<Item>();
		Object element = item.getData();
		for (TableItem tableItem : table.getItems()) {
			if (treeParents.get(tableItem.getData()) == element) {
				children.add(tableItem);
			}
		}
		return children.toArray(new Item[children.size()]);
	}

	private void createColumns(String[] names) {
		for (TableViewerColumn viewerColumn : viewerColumns) {
			viewerColumn.getColumn().dispose();
		}
		viewerColumns.clear();
		if (rowHeaderColumn != null) {
			rowHeaderColumn.dispose();
			rowHeaderColumn = null;
		}
		this.columnNames = names;
		table.setHeaderVisible(isHeaderVisible());
		table.setLinesVisible(isLinesVisible());
		if (isRowHeaderVisible()) {
			TableViewerColumn headerColumn = new TableViewerColumn(proxy, SWT.RIGHT);
			rowHeaderColumn = headerColumn.getColumn();
			rowHeaderColumn.setWidth(40);
			rowHeaderColumn.setResizable(false);
			headerColumn.setLabelProvider(new CellLabelProvider() {
				@Override
				public void update(ViewerCell cell) {
					cell.setText(String.valueOf(table.indexOf((TableItem) cell.getItem()) + 1));
				}
			});
		}
		for (int i = 0; i < names.length; i++) {
			final int columnIndex = i;
			TableViewerColumn viewerColumn = new TableViewerColumn(proxy, getColumnStyle(i));
			TableColumn column = viewerColumn.getColumn();
			column.setText(names[i] == null ? "" : names[i]);
			column.setWidth(isColumnShown(i) ? getColumnWidth(i) : 0);
			column.setResizable(isColumnShown(i) && isColumnResizable(i));
			column.setMoveable(false);
			if (columnToolTips.containsKey(Integer.valueOf(i))) {
				column.setToolTipText(columnToolTips.get(Integer.valueOf(i)));
			}
			viewerColumn.setLabelProvider(new ColumnLabel(columnIndex));
			viewerColumn.setEditingSupport(new ColumnEditing(columnIndex));
			column.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					sortByColumn(columnIndex);
				}
			});
			viewerColumns.add(viewerColumn);
		}
	}

	/**
	 * The header items of the columns (without the row header).
	 */
	public Item[] getColumnItems() {
		Item[] items = new Item[viewerColumns.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = viewerColumns.get(i).getColumn();
		}
		return items;
	}

	/**
	 * Shows or hides a column; a hidden column has no width and cannot be resized.
	 */
	public void setColumnVisible(int columnIndex, boolean visible) {
		columnVisible.put(Integer.valueOf(columnIndex), Boolean.valueOf(visible));
		if (columnIndex < viewerColumns.size()) {
			TableColumn column = viewerColumns.get(columnIndex).getColumn();
			column.setWidth(visible ? getColumnWidth(columnIndex) : 0);
			column.setResizable(visible && isColumnResizable(columnIndex));
		}
	}

	public void setColumnResizable(int columnIndex, boolean resizable) {
		columnResizable.put(Integer.valueOf(columnIndex), Boolean.valueOf(resizable));
		if (columnIndex < viewerColumns.size()) {
			viewerColumns.get(columnIndex).getColumn().setResizable(resizable && isColumnShown(columnIndex));
		}
	}

	public void setColumnToolTip(int columnIndex, String toolTip) {
		columnToolTips.put(Integer.valueOf(columnIndex), toolTip);
		if (columnIndex < viewerColumns.size()) {
			viewerColumns.get(columnIndex).getColumn().setToolTipText(toolTip);
		}
	}

	private boolean isColumnShown(int columnIndex) {
		Boolean visible = columnVisible.get(Integer.valueOf(columnIndex));
		return visible == null || visible.booleanValue();
	}

	private boolean isColumnResizable(int columnIndex) {
		Boolean resizable = columnResizable.get(Integer.valueOf(columnIndex));
		return resizable == null ? canResize(columnIndex) : resizable.booleanValue();
	}

	/**
	 * The elements array the viewer shows, in given order (not a copy).
	 */
	protected Object[] getRawElements() {
		return elements;
	}

	/**
	 * The elements in table order.
	 */
	public Object[] getElements() {
		TableItem[] items = table.getItems();
		Object[] result = new Object[items.length];
		for (int i = 0; i < items.length; i++) {
			result[i] = items[i].getData();
		}
		return result;
	}

	public int getElementCount() {
		return table.getItemCount();
	}

	/**
	 * The element of a row, or null.
	 */
	public Object getElement(int rowIndex) {
		if (rowIndex < 0 || rowIndex >= table.getItemCount()) {
			return null;
		}
		return table.getItem(rowIndex).getData();
	}

	public Item getItem(int rowIndex) {
		if (rowIndex < 0 || rowIndex >= table.getItemCount()) {
			return null;
		}
		return table.getItem(rowIndex);
	}

	/**
	 * The row item showing the element, or null.
	 */
	public Item getItem(Object element) {
		return getItem(indexOf(element));
	}

	public Item[] getItems() {
		return table.getItems();
	}

	/**
	 * The row of the element (the same object, else an equal one), or -1.
	 */
	public int indexOf(Object element) {
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() == element) {
				return i;
			}
		}
		if (element != null) {
			for (int i = 0; i < items.length; i++) {
				if (element.equals(items[i].getData())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * The row of a table item, or -1.
	 */
	public int indexOf(Item item) {
		return item instanceof TableItem ? table.indexOf((TableItem) item) : -1;
	}

	/**
	 * The shown text of a cell.
	 */
	public String getItemText(int rowIndex, int columnIndex) {
		Item item = getItem(rowIndex);
		return item == null ? null : getItemText(item, columnIndex);
	}

	public String getItemText(Item item, int columnIndex) {
		return ((TableItem) item).getText(columnIndex + getColumnOffset());
	}

	/**
	 * Shows a text in a cell of a row (until the row is shown again from its element).
	 */
	public void setItemText(Item item, int columnIndex, String text) {
		((TableItem) item).setText(columnIndex + getColumnOffset(), text == null ? "" : text);
	}

	/**
	 * Shows an image in a cell of a row (until the row is shown again from its element).
	 */
	public void setItemImage(Item item, int columnIndex, Image image) {
		((TableItem) item).setImage(columnIndex + getColumnOffset(), image);
	}

	/**
	 * Adds an element at the end.
	 */
	public void add(Object element) {
		add(new Object[] { element });
	}

	public void add(Object[] newElements) {
		Object[] all = Arrays.copyOf(elements, elements.length + newElements.length, Object[].class);
		System.arraycopy(newElements, 0, all, elements.length, newElements.length);
		elements = all;
		proxy.add(newElements);
		refreshRowHeader();
	}

	public void remove(Object element) {
		remove(new Object[] { element });
	}

	public void remove(Object[] removed) {
		remove(removed, true);
	}

	/**
	 * Removes elements from the viewer.
	 * 
	 * @param removed the elements
	 * @param refresh whether the rows are laid out again at once (cell controls, row numbers);
	 *        otherwise the caller refreshes later
	 */
	public void remove(Object[] removed, boolean refresh) {
		List<Object> kept = new ArrayList<Object>(Arrays.asList(elements));
		for (Object element : removed) {
			for (int i = 0; i < kept.size(); i++) {
				if (kept.get(i) == element) {
					kept.remove(i);
					break;
				}
			}
		}
		elements = kept.toArray();
		proxy.remove(removed);
		if (refresh) {
			refresh();
		}
	}

	/**
	 * Removes every element.
	 */
	public void clear() {
		setElements(new Object[0]);
	}

	public void refresh() {
		proxy.refresh();
		refreshRowHeader();
	}

	public void refresh(Object element) {
		proxy.refresh(element);
	}

	public void refresh(boolean updateLabels) {
		proxy.refresh(updateLabels);
		refreshRowHeader();
	}

	private void refreshRowHeader() {
		if (rowHeaderColumn != null) {
			TableItem[] items = table.getItems();
			for (int i = 0; i < items.length; i++) {
				items[i].setText(0, String.valueOf(i + 1));
			}
		}
	}

	/**
	 * Links an element with a table item (the item then shows the element).
	 */
	protected void associate(Object element, Item item) {
		((ProxyViewer) proxy).associate(element, item);
	}

	/**
	 * Moves the selected element one row up or down in the elements.
	 * 
	 * @param up true for up
	 */
	public void upAndDown(boolean up) {
		Object[] selected = getSelectionElements();
		if (selected.length == 0) {
			return;
		}
		Object element = selected[0];
		int index = -1;
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] == element) {
				index = i;
				break;
			}
		}
		int other = up ? index - 1 : index + 1;
		if (index < 0 || other < 0 || other >= elements.length) {
			return;
		}
		elements[index] = elements[other];
		elements[other] = element;
		proxy.refresh();
		refreshRowHeader();
		selectElement(element);
	}

	// ------------------------------------------------------------------ selection and checks

	public Object[] getSelectionElements() {
		return ((IStructuredSelection) proxy.getSelection()).toArray();
	}

	public int[] getSelectionIndices() {
		return table.getSelectionIndices();
	}

	/**
	 * Selects a row (and shows it); -1 clears the selection.
	 */
	public void setSelection(int rowIndex) {
		if (rowIndex < 0 || rowIndex >= table.getItemCount()) {
			proxy.setSelection(StructuredSelection.EMPTY);
			return;
		}
		proxy.setSelection(new StructuredSelection(table.getItem(rowIndex).getData()), true);
	}

	/**
	 * Selects the row of the element and shows it.
	 */
	public void selectElement(Object element) {
		proxy.setSelection(new StructuredSelection(element), true);
	}

	public void reveal(Object element) {
		proxy.reveal(element);
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public boolean isChecked(int rowIndex) {
		Item item = getItem(rowIndex);
		return item != null && isChecked(item);
	}

	public boolean isChecked(Item item) {
		return checkable && ((TableItem) item).getChecked();
	}

	/**
	 * Whether the row of the element is checked.
	 */
	public boolean getChecked(Object element) {
		return isChecked(indexOf(element));
	}

	public void setChecked(int rowIndex, boolean checked) {
		Item item = getItem(rowIndex);
		if (item != null) {
			setChecked(item, checked);
		}
	}

	public void setChecked(Item item, boolean checked) {
		if (checkable) {
			((TableItem) item).setChecked(checked);
		}
	}

	public void setChecked(Object element, boolean checked) {
		setChecked(indexOf(element), checked);
	}

	/**
	 * The cell that has the keyboard focus (last clicked), or null.
	 */
	public TableCell getFocusCell() {
		ViewerCell cell = focusCellManager.getFocusCell();
		if (cell == null || cell.getColumnIndex() < getColumnOffset()) {
			return null;
		}
		return new TableCell(table.indexOf((TableItem) cell.getItem()), cell.getColumnIndex() - getColumnOffset());
	}

	/**
	 * The cell at a point of the table control, or null.
	 */
	public TableCell getTableCell(int x, int y) {
		ViewerCell cell = proxy.getCell(new Point(x, y));
		if (cell == null || cell.getColumnIndex() < getColumnOffset()) {
			return null;
		}
		return new TableCell(table.indexOf((TableItem) cell.getItem()), cell.getColumnIndex() - getColumnOffset());
	}

	/**
	 * The selected cells as points (x the column, y the row): the focus column of each selected
	 * row, or every column of the selected rows when no cell has the focus.
	 */
	public Point[] getSelectedCells() {
		int[] rows = table.getSelectionIndices();
		Arrays.sort(rows);
		TableCell focusCell = getFocusCell();
		List<Point> cells = new ArrayList<Point>();
		for (int row : rows) {
			if (focusCell != null) {
				cells.add(new Point(focusCell.getColumn(), row));
			} else {
				for (int column = 0; column < columnNames.length; column++) {
					cells.add(new Point(column, row));
				}
			}
		}
		return cells.toArray(new Point[cells.size()]);
	}

	// ------------------------------------------------------------------ listeners

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		proxy.addSelectionChangedListener(listener);
	}

	public void addDoubleClickListener(IDoubleClickListener listener) {
		proxy.addDoubleClickListener(listener);
	}

	public void addSelectionListener(SelectionListener listener) {
		table.addSelectionListener(listener);
	}

	// ------------------------------------------------------------------ sorting

	/**
	 * Lets the user sort by clicking a column header (columns with canSort).
	 */
	public void setSortable(boolean sortable) {
		this.sortable = sortable;
		if (!sortable) {
			tableViewerComparator = null;
			proxy.setComparator(null);
			table.setSortColumn(null);
		}
	}

	public TableViewerComparator getTableViewerComparator() {
		return tableViewerComparator;
	}

	private void sortByColumn(int columnIndex) {
		if (!sortable || !canSort(columnIndex)) {
			return;
		}
		int direction = SWT.UP;
		if (tableViewerComparator != null && tableViewerComparator.getColumn() == columnIndex
				&& tableViewerComparator.getDirection() == SWT.UP) {
			direction = SWT.DOWN;
		}
		tableViewerComparator = new TableViewerComparator(this, columnIndex, direction);
		proxy.setComparator(tableViewerComparator);
		table.setSortColumn(viewerColumns.get(columnIndex).getColumn());
		table.setSortDirection(direction);
		refreshRowHeader();
		afterSorted(columnIndex, direction);
	}

	// ------------------------------------------------------------------ editors

	/**
	 * Sets the editor of a column.
	 */
	public void setCellEditor(int columnIndex, CellEditor cellEditor) {
		columnEditors.put(Integer.valueOf(columnIndex), cellEditor);
	}

	/**
	 * Sets the editor of one cell (used when isSameEditor of the column is false, or for cell
	 * controls).
	 */
	public void setCellEditor(int rowIndex, int columnIndex, CellEditor cellEditor) {
		cellEditors.put(new TableCell(rowIndex, columnIndex), cellEditor);
	}

	public CellEditor getCellEditor(int columnIndex) {
		return columnEditors.get(Integer.valueOf(columnIndex));
	}

	public CellEditor getCellEditor(int rowIndex, int columnIndex) {
		return cellEditors.get(new TableCell(rowIndex, columnIndex));
	}

	/**
	 * The column editors, indexed by column (null where none).
	 */
	public CellEditor[] getCellEditors() {
		CellEditor[] result = new CellEditor[columnNames.length];
		for (Map.Entry<Integer, CellEditor> entry : columnEditors.entrySet()) {
			if (entry.getKey().intValue() < result.length) {
				result[entry.getKey().intValue()] = entry.getValue();
			}
		}
		return result;
	}

	/**
	 * The editor used for a cell: its own editor, else the column's; a column given none is
	 * edited as text wherever canModify allows it.
	 */
	CellEditor getEffectiveCellEditor(int rowIndex, int columnIndex) {
		CellEditor editor = getCellEditor(rowIndex, columnIndex);
		if (editor == null && isSameEditor(columnIndex)) {
			editor = getCellEditor(columnIndex);
			if (editor == null) {
				editor = new TextCellEditor(table);
				setCellEditor(columnIndex, editor);
			}
		}
		return editor;
	}

	/**
	 * Shows the controls of the column's cell controls (buttons, links) in every row.
	 */
	public void activeCellEditor(int columnIndex) {
		for (int row = 0; row < table.getItemCount(); row++) {
			activeCellEditor(columnIndex, row);
		}
	}

	/**
	 * Shows the control of one cell (its cell editor, else the column's, when it is a button or
	 * a link editor).
	 */
	public void activeCellEditor(int columnIndex, int rowIndex) {
		if (rowIndex < 0 || rowIndex >= table.getItemCount()) {
			return;
		}
		CellEditor editor = getEffectiveCellEditor(rowIndex, columnIndex);
		if (editor instanceof TableButtonCellEditor) {
			((TableButtonCellEditor<?>) editor).activate(rowIndex, columnIndex);
		} else if (editor instanceof TableLinkCellEditor) {
			((TableLinkCellEditor) editor).activate(rowIndex, columnIndex);
		}
	}

	/**
	 * Removes the cell controls of the column from every row.
	 */
	public void deactiveCellEditor(int columnIndex) {
		deactivate(getCellEditor(columnIndex), columnIndex, -1);
		for (Map.Entry<TableCell, CellEditor> entry : new ArrayList<Map.Entry<TableCell, CellEditor>>(
				cellEditors.entrySet())) {
			if (entry.getKey().getColumn() == columnIndex) {
				deactivate(entry.getValue(), columnIndex, entry.getKey().getRow());
				cellEditors.remove(entry.getKey());
			}
		}
	}

	/**
	 * Removes the cell control of one cell, and its cell editor.
	 */
	public void deactiveCellEditor(int columnIndex, int rowIndex) {
		deactivate(getEffectiveCellEditor(rowIndex, columnIndex), columnIndex, rowIndex);
		cellEditors.remove(new TableCell(rowIndex, columnIndex));
	}

	private void deactivate(CellEditor editor, int columnIndex, int rowIndex) {
		if (editor instanceof TableButtonCellEditor) {
			((TableButtonCellEditor<?>) editor).deactivate(rowIndex, columnIndex);
		} else if (editor instanceof TableLinkCellEditor) {
			((TableLinkCellEditor) editor).deactivate(rowIndex, columnIndex);
		}
	}

	private void disposeCellControls() {
		for (CellEditor editor : columnEditors.values()) {
			deactivate(editor, -1, -1);
		}
		for (Map.Entry<TableCell, CellEditor> entry : cellEditors.entrySet()) {
			deactivate(entry.getValue(), entry.getKey().getColumn(), entry.getKey().getRow());
		}
		cellEditors.clear();
	}

	/**
	 * Called by a button editor when its button in a cell changed.
	 */
	void cellControlChanged(int rowIndex, int columnIndex, Object value) {
		Object element = getElement(rowIndex);
		if (element != null) {
			modify(element, columnIndex, value);
		}
	}

	/**
	 * The value given to an editor for a cell: the chosen index for a combo box (-1 when the text
	 * is not one of its items), the text otherwise.
	 */
	private Object getEditorValue(CellEditor editor, Object element, int columnIndex) {
		Object text = getColumnText(element, columnIndex);
		String value = text == null ? "" : text.toString();
		if (editor instanceof ComboBoxCellEditor) {
			String[] items = ((ComboBoxCellEditor) editor).getItems();
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(value)) {
					return Integer.valueOf(i);
				}
			}
			return Integer.valueOf(-1);
		}
		return value;
	}

	int getColumnOffset() {
		return rowHeaderColumn == null ? 0 : 1;
	}

	/**
	 * Disposes the table and its cell controls.
	 */
	public void dispose() {
		disposeCellControls();
		if (!table.isDisposed()) {
			table.dispose();
		}
	}

	/**
	 * Labels of one column from the hooks.
	 */
	private class ColumnLabel extends CellLabelProvider {
		private int columnIndex;

		ColumnLabel(int columnIndex) {
			this.columnIndex = columnIndex;
		}

		@Override
		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			Object text = getColumnText(element, columnIndex);
			String value = text == null ? "" : text.toString();
			if (getTableType() == 3 && columnIndex == 1) {
				Integer depth = treeDepths.get(element);
				if (depth != null) {
					StringBuilder indent = new StringBuilder();
					for (int i = 0; i < depth.intValue(); i++) {
						indent.append("    ");
					}
					value = indent + value;
				}
			}
			cell.setText(value);
			cell.setImage(getColumnImage(element, columnIndex));
			cell.setForeground(getColumnForeground(element, columnIndex));
			cell.setBackground(getColumnBackground(element, columnIndex));
		}

		@Override
		public String getToolTipText(Object element) {
			return null;
		}
	}

	/**
	 * Editing of one column through the hooks and the column's (or cell's) editor.
	 */
	private class ColumnEditing extends EditingSupport {
		private int columnIndex;

		ColumnEditing(int columnIndex) {
			super(proxy);
			this.columnIndex = columnIndex;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			CellEditor editor = getEffectiveCellEditor(indexOf(element), columnIndex);
			if (editor instanceof TableButtonCellEditor || editor instanceof TableLinkCellEditor) {
				return null;
			}
			if (editor != null) {
				Control control = editor.getControl();
				if (control != null && !control.isDisposed()) {
					beforeCellEditorActivated(indexOf(element), columnIndex, control);
				}
			}
			return editor;
		}

		@Override
		protected boolean canEdit(Object element) {
			CellEditor editor = getEffectiveCellEditor(indexOf(element), columnIndex);
			return editor != null && !(editor instanceof TableButtonCellEditor)
					&& !(editor instanceof TableLinkCellEditor) && canModify(element, columnIndex);
		}

		@Override
		protected Object getValue(Object element) {
			return getEditorValue(getEffectiveCellEditor(indexOf(element), columnIndex), element, columnIndex);
		}

		@Override
		protected void setValue(Object element, Object value) {
			modify(element, columnIndex, value);
		}
	}

	/**
	 * The JFace table viewer, with associate open to this class.
	 */
	private static class ProxyViewer extends TableViewer {
		ProxyViewer(Composite parent, int style) {
			super(parent, style);
		}

		@Override
		protected void associate(Object element, Item item) {
			super.associate(element, item);
		}
	}
}
