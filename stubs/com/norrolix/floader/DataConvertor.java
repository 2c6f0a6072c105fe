/*
 * Stand-in for the DM fast loader binding (package com.norrolix.floader), whose native library
 * is the database maker's and can't be had. It takes a batch's column bindings, but sending
 * them always fails, as no fast loader is available (see Instance).
 */
package com.norrolix.floader;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a batch of rows, a column at a time, for a thread of an Instance and sends them. Columns
 * are numbered from 1; each column has a value array and an indicator array per row (-1 for
 * NULL, the length for bytes and text, 1 for fixed-size values).
 */
public class DataConvertor {

	private final Map<Integer, Object> bindings = new HashMap<Integer, Object>();

	/**
	 * A convertor sending for a thread (threadNo) of the instance.
	 */
	public DataConvertor(Instance instance, int threadNo) {
	}

	public void setBytesArray(int column, byte[][] values, int totalLength, int[] indicators) {
		bindings.put(column, values);
	}

	public void setTinyIntArray(int column, byte[] values, int[] indicators) {
		bindings.put(column, values);
	}

	public void setShortArray(int column, short[] values, int[] indicators) {
		bindings.put(column, values);
	}

	public void setIntArray(int column, int[] values, int[] indicators) {
		bindings.put(column, values);
	}

	public void setLongArray(int column, long[] values, int[] indicators) {
		bindings.put(column, values);
	}

	public void setFloatArray(int column, float[] values, int[] indicators) {
		bindings.put(column, values);
	}

	/**
	 * Text (in the server's character set) or other values as text; dataFormat is the column's
	 * date or number format, null for none.
	 */
	public void setStringArray(int column, String dataFormat, byte[][] values, int totalLength, int[] indicators) {
		bindings.put(column, values);
	}

	public void clearBindings() {
		bindings.clear();
	}

	/**
	 * Always false: no fast loader is available to send the rows to; the instance's error
	 * message says so.
	 */
	public boolean sendRows(int rowCount, int seqNo) {
		bindings.clear();
		return false;
	}
}
