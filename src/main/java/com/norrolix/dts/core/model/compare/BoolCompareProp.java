/*
 * Boolean comparison property that reports TYPE_BOOL; doCompare negates the XOR of the two unboxed
 * values, so it returns true exactly when they match.
 */
package com.norrolix.dts.core.model.compare;

public class BoolCompareProp extends CompareProp2<Boolean> {

	private static final long serialVersionUID = -7790171728412860820L;

	public BoolCompareProp() {
	}

	public BoolCompareProp(String name, boolean value) {
		super(name, value);
	}

	@Override
	public int getType() {
		return TYPE_BOOL;
	}

	@Override
	protected boolean doCompare(CompareProp2<Boolean> dest) {
		// 都全是false或者都是true
		return !(getValue() ^ dest.getValue());
	}

}
