/*
 * Shows a read-only table of CompareRow entries and, below it in a vertical split, a
 * CompareViewSqlComposite for the same item and diff. Each entry pairs a source value with a
 * destination value. init fills the table once from DtsApiService.getCompareRows. Double-clicking
 * a raw-value cell opens it in a content viewer. The context-menu copy action puts the selected
 * cells on the clipboard as tab-separated text, sorted by row and then column. OK snapshots the
 * table's elements so getRows can return them after the dialog closes.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.compare.CompareRow;
import com.norrolix.dts.core.model.compare.CompareValueDetail;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.CopyAction;
import com.norrolix.tool.action.ViewContentAction;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.dialog.TableViewContentOperator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class CompareRowDialog extends BaseDtsDialog {
	private CommonTableViewer tableViewer;

	private CompareItem comparatorItem;
	/**
	 * Built lazily by pointComparator() and reused on later copies.
	 */
	private Comparator<Point> pointComparator = null;

	private CopyAction copyAction = new TableCopyAction();
	private ViewContentAction viewCellAction;

	private TableViewContentOperator viewContentOperator;

	/**
	 * The array index of each header is the column index used by getColumnText, getColumnWidth and
	 * the copy action's header line, so these must stay in step.
	 */
	private String[] columnNames = { Messages.getMessage("dts.dialog.compareRowDialog.tv.column.sourceColumnName"),
			Messages.getMessage("dts.dialog.compareRowDialog.tv.column.sourceColumnTypeName"),
			Messages.getMessage("dts.dialog.compareRowDialog.tv.column.sourceColumnRawValue"),
			Messages.getMessage("dts.dialog.compareRowDialog.tv.column.sourceColumnCompareValue"),
			Messages.getMessage("dts.compare.report.column.compare"),
			Messages.getMessage("dts.dialog.compareRowDialog.tv.column.destColumnCompareValue"),
			Messages.getMessage("dts.dialog.compareRowDialog.tv.column.destColumnRawValue"),
			Messages.getMessage("dts.dialog.compareRowDialog.tv.column.destColumnTypeName"),
			Messages.getMessage("dts.dialog.compareRowDialog.tv.column.destColumnName") };

	private CompareDiff diff;

	private PluginParam pluginParam;

	/**
	 * Stays null unless OK is pressed; cancelling leaves getRows returning null.
	 */
	private Object[] rows;

	private MbbDataPosition taskPosition;
	protected int taskIndex;

	private DtsApiService dtsService = new DtsApiService();

	/**
	 * 构造函数
	 */

	public CompareRowDialog(Shell shell, PluginParam pluginParam, MbbDataPosition taskPosition,
			CompareItem comparatorItem, CompareDiff diff, int taskIndex) {
		super(shell);
		this.pluginParam = pluginParam;
		this.taskPosition = taskPosition;
		this.comparatorItem = comparatorItem;
		this.diff = diff;
		this.taskIndex = taskIndex;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		final SplitComposite splitComposite = new SplitComposite(parent, SWT.VERTICAL);

		// The cast assumes SplitComposite lays itself out with a FormLayout; the margins keep the
		// split away from the dialog edge.
		FormLayout layout = (FormLayout) splitComposite.getLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;

		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		splitComposite.setLayoutData(gridData);

		// The viewer must exist before the double-click listener, init and the split's first
		// control refer to it.
		tableViewer = createTableViewer(splitComposite);
		GridData tableGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		tableViewer.getTable().setLayoutData(tableGridData);

		viewContentOperator = new TableViewContentOperator();
		viewCellAction = new ViewContentAction(Messages.getMessage("isql.editor.result_table_viewer.view"),
				Messages.getMessage("isql.editor.result_table_viewer.view_data"), viewContentOperator);

		IDoubleClickListener doubleClickListener = new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				TableCell focusCell = tableViewer.getFocusCell();
				// Only the raw-value columns, source at 2 and destination at 6, open the viewer; a
				// double-click on any other column is ignored.
				if (focusCell != null && (focusCell.getColumn() == 2 || focusCell.getColumn() == 6)) {
					CompareRow sqlRow = (CompareRow) tableViewer.getElement(focusCell.getRow());
					CompareValueDetail comparatorValue = null;
					if (focusCell.getColumn() == 2)
						comparatorValue = sqlRow.getSourceComparatorValue();
					else
						comparatorValue = sqlRow.getDestComparatorValue();
					// A row may lack a detail on one side; there is then nothing to view.
					if (comparatorValue == null)
						return;
					// The SQLColumn carries the column metadata to the viewer; if the detail has
					// no column it is passed with default fields.
					SQLColumn sqlColumn = new SQLColumn();
					if (comparatorValue.getColumn() != null) {
						sqlColumn.setName(comparatorValue.getColumn().getColumnName());
						sqlColumn.setScale(comparatorValue.getColumn().getScale());
						sqlColumn.setSize(comparatorValue.getColumn().getPrecision());
						sqlColumn.setType(comparatorValue.getColumn().getColumnType());
						sqlColumn.setTypeName(comparatorValue.getColumn().getColumnTypeName());
						sqlColumn.setColid(comparatorValue.getColumn().getColumnIndex());
					}
					viewContentOperator.setSqlColumn(sqlColumn);
					viewContentOperator.setData(comparatorValue.getRawValue());
					viewCellAction.setFont(tableViewer.getTable().getFont());

					viewCellAction.setMaxLobSize(10);
					viewCellAction.setEditable(false);
					viewCellAction.run();
				}
			}

		};
		tableViewer.addDoubleClickListener(doubleClickListener);

		// Fills the table before the SQL composite below it is created.
		init();

		final CompareViewSqlComposite sqlComp = new CompareViewSqlComposite(splitComposite, pluginParam, comparatorItem,
				diff);
		sqlComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// The table gets 60% of the height and the SQL composite the rest.
		splitComposite.setDivideLocation(0.6);
		splitComposite.setFirstControl(tableViewer.getTable());
		splitComposite.setSecondControl(sqlComp);

		return splitComposite;
	}

	private void init() {
		// Sets the headers with no rows first, so the table stays empty if loading fails below.
		tableViewer.setElements(columnNames, new CompareRow[] {});
		MenuManager tablePopupMenuMgr = new MenuManager();
		tablePopupMenuMgr.add(copyAction);
		Control table = tableViewer.getTable();
		table.setMenu(tablePopupMenuMgr.createContextMenu(table));

		// Copy stays disabled until something is selected, and the listener keeps it in step with
		// the selection.
		copyAction.setEnabled(false);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				copyAction.setEnabled(!event.getSelection().isEmpty());
			}
		});

		try {
			// On failure the error is shown and the dialog still opens with an empty table.
			List<CompareRow> rows = dtsService.getCompareRows(pluginParam, taskPosition.getSource(), comparatorItem, diff);
			tableViewer.setElements(rows.toArray(new CompareRow[0]));
		} catch (Exception e) {

			ExceptionDialog.showException(getShell(), e.getMessage(), e);

			return;
		}
	}

	private CommonTableViewer createTableViewer(Composite parent) {
		// SWT.MULTI allows several cells to be selected for copying, and canModify returning false
		// makes every cell read-only.
		return new CommonTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI) {
			@Override
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 4) {
					return SWT.CENTER;
				}
				return SWT.LEFT;
			}

			@Override
			protected Color getColumnForeground(Object element, int columnIndex) {
				CompareRow comparatorRow = (CompareRow) element;
				// Only the result column of a row marked not-equal turns red; null keeps the
				// default colour.
				if (columnIndex == 4 && comparatorRow.getComparatorResult() == CompareRow.COMPARATOR_RESULT_NOTEQUAL)
					return ColorFactory.getSystemColor(SWT.COLOR_RED);
				return null;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 80;
				case 1:
					return 80;
				case 2:
					return 125;
				case 3:
					return 125;
				case 4:
					return 60;
				case 5:
					return 125;
				case 6:
					return 125;
				case 7:
					return 80;
				case 8:
					return 80;
				default:
					return 80;
				}
			}

			@Override
			protected Image getColumnImage(Object element, int columnIndex) {
				return super.getColumnImage(element, columnIndex);
			}

			@Override
			protected String getColumnText(Object element, int columnIndex) {
				CompareRow comparatorRow = (CompareRow) element;
				CompareValueDetail source = comparatorRow.getSourceComparatorValue();
				CompareValueDetail dest = comparatorRow.getDestComparatorValue();
				switch (columnIndex) {
				case 0:
					// Name and type columns show an empty string when the detail or its column is
					// missing.
					return source != null && source.getColumn() != null ? source.getColumn().getColumnName() : "";
				case 1:
					return source != null && source.getColumn() != null ? source.getColumn().getColumnTypeName() : "";
				case 2:
					// Value columns have three cases: an empty string when the detail is absent,
					// "NULL" when the value is null, otherwise the value's toString.
					return source == null ? ""
							: source.getRawValue() == null ? "NULL" : source.getRawValue().toString();
				case 3:
					return source == null ? ""
							: source.getCompareValue() == null ? "NULL" : source.getCompareValue().toString();
				case 4:
					// Any result other than equal or not-equal shows an empty cell.
					if (comparatorRow.getComparatorResult() == CompareRow.COMPARATOR_RESULT_EQUAL)
						return Messages.getMessage("dts.compare.result.same");
					if (comparatorRow.getComparatorResult() == CompareRow.COMPARATOR_RESULT_NOTEQUAL)
						return Messages.getMessage("dts.compare.result.diff");
					return "";
				case 5:
					return dest == null ? ""
							: dest.getCompareValue() == null ? "NULL" : dest.getCompareValue().toString();
				case 6:
					return dest == null ? "" : dest.getRawValue() == null ? "NULL" : dest.getRawValue().toString();
				case 7:
					return dest != null && dest.getColumn() != null ? dest.getColumn().getColumnTypeName() : "";
				case 8:
					return dest != null && dest.getColumn() != null ? dest.getColumn().getColumnName() : "";
				default:
					return "";
				}
			}
		};
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dts.dialog.compareRowDialog.title"));
		shell.setImage(getParentShell().getImage());
		shell.setSize(1000, 800);
		super.configureShell(shell);
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.CompDetailDialog");
	}

	@Override
	protected void okPressed() {
		// Reads the elements before super.okPressed closes the dialog, while the table still
		// exists.
		rows = tableViewer.getElements();
		super.okPressed();
	}

	public Object[] getRows() {
		return rows;
	}

	/**
	 * Orders cells by row (y) and then by column (x); for example (3,1) sorts before (0,2), and
	 * (0,2) before (1,2).
	 */
	private Comparator<Point> pointComparator() {
		if (pointComparator == null) {
			pointComparator = new Comparator<Point>() {
				public int compare(Point arg0, Point arg1) {
					if (arg0.y > arg1.y)
						return 1;
					if (arg0.y == arg1.y) {
						if (arg0.x > arg1.x)
							return 1;
						if (arg0.x == arg1.x)
							return 0;
						return -1;
					}
					return -1;
				}
			};
		}
		return pointComparator;
	}

	/**
	 * Copies the selected cells as tab-separated text, one line per table row.
	 */
	class TableCopyAction extends CopyAction {
		/**
		 * 构造函数
		 */
		public TableCopyAction() {
			super();
			setId(ITextEditorActionConstants.COPY);
		}

		@Override
		public void run() {
			SWTUtility.showBusyCursor();
			StringBuilder sb = new StringBuilder();
			List<Integer> selectedColumns = new ArrayList<>();
			Point[] selectedCells = tableViewer.getSelectedCells();
			// Sorting puts the cells in reading order, so the row-change check below gives one
			// line per row.
			Arrays.sort(selectedCells, pointComparator());
			// Duplicate points are skipped, so each cell is copied once.
			Set<Point> set = new HashSet<>();
			if (selectedCells.length != 0) {
				// A line separator is added each time y changes; cells (0,0),(1,0),(0,1) give
				// "a\tb\t", a new line, then "c\t", with every cell followed by a tab.
				int row = selectedCells[0].y;
				for (Point point : selectedCells) {
					if (set.add(point)) {
						// Columns are kept in the order they first appear in the sorted cells,
						// which builds the header list.
						if (!selectedColumns.contains(point.x)) {
							selectedColumns.add(point.x);
						}
						if (row != point.y) {
							row = point.y;
							sb.append(StringUtil.LINE_SEPARATOR);
						}
						sb.append(tableViewer.getItemText(point.y, point.x)).append("\t");
					}
				}
			}
			StringBuilder columnStr = new StringBuilder("");
			// A header line is added only when more than one distinct column is selected; its
			// trailing tab is replaced by a line separator.
			if (selectedColumns.size() > 1) {
				for (Integer i : selectedColumns) {
					columnStr.append(columnNames[i]).append("\t");
				}
				columnStr.replace(columnStr.length() - 1, columnStr.length(), StringUtil.LINE_SEPARATOR);
			}

			// The clipboard holds native resources, so it is disposed once the text is set.
			Clipboard cb = new Clipboard(getShell().getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();

			cb.setContents(new Object[] { columnStr.append(sb).toString() }, new Transfer[] { textTransfer });
			cb.dispose();
			SWTUtility.showNormalCursor();
		}
	}
}
