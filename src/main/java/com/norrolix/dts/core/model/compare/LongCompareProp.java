/*
 * Long comparison property; two instances match when their boxed values are equal.
 */
package com.norrolix.dts.core.model.compare;

public class LongCompareProp extends CompareProp2<Long>{
	private static final long serialVersionUID = -7790171728412860820L;
	
	public LongCompareProp(){
		
	}
	
	public LongCompareProp(String Name,Long Value){
		super(Name,Value);
	}

	@Override
	public int getType() {
		// TYPE_INT is also returned by IntCompareProp.
		return TYPE_INT;
	}

	@Override
	protected boolean doCompare(CompareProp2<Long> DestProp) {
		// The source value must not be null or this throws NullPointerException; a null
		// destination value simply compares unequal.
		return this.getValue().equals(DestProp.getValue());
	}

}
