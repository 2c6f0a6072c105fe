/*
 * Holds a query result in memory as arrays of columns and rows, as DefaultResultSetProcessor
 * builds it. The constructor and setters replace null with an empty array, so getRowCount and
 * getColumnNames never meet null. Arrays are stored and returned as given, without copying.
 */
package com.norrolix.common.persistence.model;

import java.io.Serializable;

/**
 * A query result held in memory: its columns and its rows. Null arrays are kept as empty ones.
 */
public class SQLTable implements Serializable {

	private static final long serialVersionUID = 7712609384402515833L;

	private SQLColumn[] columns;

	private SQLRow[] rows;

	public SQLTable(SQLColumn[] columns, SQLRow[] rows) {
		this.columns = columns == null ? new SQLColumn[0] : columns;
		this.rows = rows == null ? new SQLRow[0] : rows;
	}

	public SQLColumn[] getColumns() {
		return columns;
	}

	public void setColumns(SQLColumn[] columns) {
		this.columns = columns == null ? new SQLColumn[0] : columns;
	}

	public String[] getColumnNames() {
		String[] names = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// A null column entry yields a null name instead of failing.
			names[i] = columns[i] == null ? null : columns[i].getName();
		}
		return names;
	}

	public SQLRow[] getRows() {
		return rows;
	}

	public void setRows(SQLRow[] rows) {
		this.rows = rows == null ? new SQLRow[0] : rows;
	}

	public SQLRow getRow(int index) {
		return rows[index];
	}

	public int getRowCount() {
		return rows.length;
	}

	/**
	 * Indexes the row first, then the column, both from 0.
	 */
	public Object getValue(int row, int column) {
		return rows[row].getValue(column);
	}
}
