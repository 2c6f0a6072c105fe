/*
 * Small working stand-in for the Nebula widget org.eclipse.nebula.widgets.grid.GridColumn (Nebula is
 * not served by Maven Central). Only the members this project uses, built on SWT: a column of the
 * table that shows the Grid.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A column of a Grid.
 */
public class GridColumn extends Item {

	private final TableColumn column;

	public GridColumn(Grid parent, int style) {
		super(parent, style);
		column = new TableColumn(parent.getTable(), style & (SWT.LEFT | SWT.CENTER | SWT.RIGHT));
		addListener(SWT.Dispose, e -> {
			if (!column.isDisposed()) {
				column.dispose();
			}
		});
	}

	@Override
	protected void checkSubclass() {
		// Item may be subclassed outside SWT.
	}

	/**
	 * @param width width in pixels
	 */
	public void setWidth(int width) {
		checkWidget();
		column.setWidth(width);
	}
}
