/*
 * Small working stand-in for the Nebula widget org.eclipse.nebula.widgets.grid.Grid (Nebula is not
 * served by Maven Central). Only what GridColumn needs, built on SWT: the grid shows its columns
 * in an SWT table.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * A grid of columns, shown by an SWT table filling it.
 */
public class Grid extends Composite {

	private final Table table;

	/**
	 * @param style style of the table, e.g. SWT.BORDER | SWT.V_SCROLL
	 */
	public Grid(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		table = new Table(this, style);
		table.setHeaderVisible(true);
	}

	/**
	 * The table that shows the grid.
	 */
	Table getTable() {
		return table;
	}
}
