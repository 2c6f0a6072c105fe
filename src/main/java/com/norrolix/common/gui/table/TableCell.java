package com.norrolix.common.gui.table;

/**
 * A cell of a CommonTableViewer: its row (the table row index) and its column (the column index
 * the viewer's callbacks use).
 */
public class TableCell {

	private int row;

	private int column;

	public TableCell(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TableCell)) {
			return false;
		}
		TableCell other = (TableCell) obj;
		return row == other.row && column == other.column;
	}

	@Override
	public int hashCode() {
		return row * 31 + column;
	}

	@Override
	public String toString() {
		return "(" + row + ", " + column + ")";
	}
}
