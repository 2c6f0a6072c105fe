package com.norrolix.dts.core.model.compare;

import com.norrolix.dts.core.model.BaseModel;
import com.norrolix.dts.core.model.Column;

/**
 * A source column paired with the destination column it is compared against. Either side may be
 * null for a column that has no counterpart. Two pairs are equal when both sides have the same
 * column names.
 */
public class CompareColumnMap extends BaseModel {

	private static final long serialVersionUID = 3640577416735224870L;

	private Column source;

	private Column dest;

	/**
	 * Whether the pair takes part in the comparison.
	 */
	private boolean checked = true;

	public Column getSource() {
		return source;
	}

	public void setSource(Column source) {
		this.source = source;
	}

	public Column getDest() {
		return dest;
	}

	public void setDest(Column dest) {
		this.dest = dest;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	private static String nameOf(Column column) {
		return column == null ? null : column.getColumnName();
	}

	@Override
	public int hashCode() {
		String sourceName = nameOf(source);
		String destName = nameOf(dest);
		int result = 1;
		result = 31 * result + (sourceName == null ? 0 : sourceName.hashCode());
		result = 31 * result + (destName == null ? 0 : destName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CompareColumnMap)) {
			return false;
		}
		CompareColumnMap other = (CompareColumnMap) obj;
		String sourceName = nameOf(source);
		String destName = nameOf(dest);
		String otherSourceName = nameOf(other.source);
		String otherDestName = nameOf(other.dest);
		return (sourceName == null ? otherSourceName == null : sourceName.equals(otherSourceName))
				&& (destName == null ? otherDestName == null : destName.equals(otherDestName));
	}

	@Override
	public String toString() {
		return nameOf(source) + "->" + nameOf(dest);
	}
}
