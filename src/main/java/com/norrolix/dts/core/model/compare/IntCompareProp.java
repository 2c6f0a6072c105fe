/*
 * Integer comparison property; two instances match when their boxed values are equal.
 */
package com.norrolix.dts.core.model.compare;

public class IntCompareProp extends CompareProp2<Integer>{
	private static final long serialVersionUID = -7790171728412860820L;
	
	public IntCompareProp(){
		
	}
	
	public IntCompareProp(String Name,int Value){
		super(Name,Value);
	}

	@Override
	public int getType() {
		// TYPE_INT is also returned by LongCompareProp.
		return TYPE_INT;
	}

	@Override
	protected boolean doCompare(CompareProp2<Integer> DestProp) {
		// The source value must not be null or this throws NullPointerException; a null
		// destination value simply compares unequal.
		return this.getValue().equals(DestProp.getValue());
	}

}
