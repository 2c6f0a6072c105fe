package com.norrolix.common.persistence.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One row of a query result, its values indexed from 0 in column order. A row read with its row
 * id keeps that id apart from the values; a LOB read only in part keeps its full length.
 */
public class SQLRow implements Serializable {

	private static final long serialVersionUID = -4810286536419352317L;

	private final Object[] values;

	private Object rowId;

	/**
	 * Full lengths of LOB values that may have been read in part; null until one is set.
	 */
	private long[] valueLengths;

	public SQLRow(int columnCount) {
		values = new Object[columnCount];
	}

	public Object getValue(int index) {
		return values[index];
	}

	public void setValue(int index, Object value) {
		values[index] = value;
	}

	public Object[] getValues() {
		return values;
	}

	/**
	 * Records the full length of a LOB value whose value may hold only its beginning.
	 */
	public void setValueLength(int index, long length) {
		if (valueLengths == null) {
			valueLengths = new long[values.length];
			Arrays.fill(valueLengths, -1L);
		}
		valueLengths[index] = length;
	}

	/**
	 * The full length recorded for a value, or -1 when none was.
	 */
	public long getValueLength(int index) {
		return valueLengths == null ? -1L : valueLengths[index];
	}

	public Object getRowId() {
		return rowId;
	}

	public void setRowId(Object rowId) {
		this.rowId = rowId;
	}
}
