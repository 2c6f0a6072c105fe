package com.norrolix.dts.core.model;

/**
 * One batch of rows passed from the reading thread to the writing thread of a data copy. seqNo
 * numbers the batches in reading order; an empty rows array marks the end of the data.
 */
public class BufObject {

	private int seqNo;

	private Object[][] rows;

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public Object[][] getRows() {
		return rows;
	}

	public void setRows(Object[][] rows) {
		this.rows = rows;
	}
}
