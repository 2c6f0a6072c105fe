/*
 * Holds a distribution strategy: a type code from the DIS_TYPE_ constants, a column, and a list of
 * MppDistributeEp entries; copyTo returns a deep copy of all three.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;

public class MppDistribute extends StrategyOptionConfig {

	private static final long serialVersionUID = -4666592201139481997L;

	public static final int DIS_TYPE_RANDOMLY = 1;
	public static final int DIS_TYPE_FULLY = 2;
	public static final int DIS_TYPE_HASH = 3;
	public static final int DIS_TYPE_RANGE = 4;
	public static final int DIS_TYPE_LIST = 5;
	public static final int DIS_TYPE_HASH_BY_PK = 6;
	/**
	 * Starts at 0, which is none of the DIS_TYPE_ codes, until setType is called.
	 */
	private int type;

	private String column;

	private List<MppDistributeEp> epDistirbutes;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public List<MppDistributeEp> getEpDistirbutes() {
		return epDistirbutes;
	}

	public void setEpDistirbutes(List<MppDistributeEp> epDistirbutes) {
		this.epDistirbutes = epDistirbutes;
	}

	@Override
	public MppDistribute copyTo() {
		MppDistribute mppDistribute = new MppDistribute();
		mppDistribute.setType(this.type);
		mppDistribute.setColumn(this.column);
		// A null entry list stays null in the copy; otherwise each entry is copied through its own
		// copyTo, so the two lists share no entries.
		if (epDistirbutes != null) {
			List<MppDistributeEp> newEps = new ArrayList<MppDistributeEp>();
			for (int i = 0; i < epDistirbutes.size(); i++) {
				newEps.add((MppDistributeEp) epDistirbutes.get(i).copyTo());
			}
			mppDistribute.setEpDistirbutes(newEps);
		}
		return mppDistribute;
	}
}
