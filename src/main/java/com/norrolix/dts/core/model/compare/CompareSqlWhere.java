package com.norrolix.dts.core.model.compare;

import com.norrolix.dts.core.model.BaseModel;

/**
 * A condition for re-reading compared rows. type 1 selects by rowid (value is one rowid, or with
 * in set a comma-separated list), type 2 by the joined compare column values, type 3 appends
 * value as raw SQL text. A value of "?" stays a bind placeholder.
 */
public class CompareSqlWhere extends BaseModel {

	private static final long serialVersionUID = -7914660102377932410L;

	private int type;

	private String value;

	private boolean in;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isIn() {
		return in;
	}

	public void setIn(boolean in) {
		this.in = in;
	}
}
