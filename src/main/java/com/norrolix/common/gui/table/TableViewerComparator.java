package com.norrolix.common.gui.table;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * Sorts the rows of a CommonTableViewer by one column, in the direction of the column header
 * (SWT.UP ascending, SWT.DOWN descending), through the viewer's compare hook.
 */
public class TableViewerComparator extends ViewerComparator {

	private CommonTableViewer tableViewer;

	private int column;

	private int direction;

	public TableViewerComparator(CommonTableViewer tableViewer, int column, int direction) {
		this.tableViewer = tableViewer;
		this.column = column;
		this.direction = direction;
	}

	/**
	 * The sorted column.
	 * 
	 * @return the column index
	 */
	public int getColumn() {
		return column;
	}

	/**
	 * The sort direction, SWT.UP or SWT.DOWN.
	 * 
	 * @return the direction
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * The comparator of texts (locale aware) used for text cells.
	 */
	@Override
	public Comparator getComparator() {
		return super.getComparator();
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		int result = tableViewer.compare(column, e1, e2);
		return direction == SWT.DOWN ? -result : result;
	}
}
