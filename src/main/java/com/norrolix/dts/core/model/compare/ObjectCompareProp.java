/*
 * Composite comparison property whose value is an array of child properties. Two instances match
 * only when every child pair built by CompareProp2.getComparePropPairs passes
 * CompareProp2.compare. getValueStr shows the children as "name:value" lines.
 */
package com.norrolix.dts.core.model.compare;

import java.util.List;

public class ObjectCompareProp extends CompareProp2<CompareProp2[]>{
	private static final long serialVersionUID = -7790171728412860820L;
	
	public ObjectCompareProp(){
		
	}
	
	public ObjectCompareProp(String Name,CompareProp2[] Value){
		super(Name,Value);
	}

	@Override
	public int getType() {
		return TYPE_OBJECT;
	}
	

	@Override
	public String getValueStr() {
		CompareProp2[] props = this.getValue();
		// A null array renders as an empty string; an empty array also gives "" because the loop
		// never runs.
		if(props==null){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<props.length;i++){
			CompareProp2 prop = props[i];
			sb.append(prop.getName()).append(":").append(prop.getValueStr());
			// The separator goes only between entries, so children a=1 and b=2 render as
			// "a:1\nb:2" with no trailing newline.
			if(i!=props.length-1){
				sb.append("\n");
			}
		}
		return sb.toString();
	}


	@Override
	protected boolean doCompare(CompareProp2<CompareProp2[]> DestProp) {
		CompareProp2[] SourceProps = this.getValue();
		CompareProp2[] DestProps = DestProp.getValue();
		List<ComparePropPair> pairs = CompareProp2.getComparePropPairs(SourceProps, DestProps);
		// Stops at the first mismatching pair; if there are no pairs at all, the result is true.
		for(ComparePropPair pair : pairs){
			//任一属性不相同，则整体不相同
			if(!CompareProp2.compare(pair)){
				return false;
			};
		}
		return true;

	}

}
