/*
 * Gathers SQL characteristics for an evaluation: host, slow flag, counts per kind and a list of
 * special statement types. putSqlComplexType adds to running totals in typeMap. getComplexity sums
 * the order by, group by, function and join totals from that map, and getComplexityStr sorts the
 * sum into a level name. The four int count fields are kept apart from typeMap, and neither
 * complexity method reads them. copyTo builds a new instance and replays the totals into it.
 */
package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.BaseModel;
import com.norrolix.dts.core.model.ICopy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EstimateSqlInfo extends BaseModel implements ICopy {

	private static final long serialVersionUID = 8376047606244742282L;

	/**主机信息**/
	private String hostInfo;
	
	/**是否是慢SQL**/
	private boolean slow;
	
	/**group by 的数量**/
	private int groupByCount;
	
	/**order by 的数量**/
	private int orderByCount;
	
	/**join的数量**/
	private int joinCount;
	
	/**函数的数量**/
	private int functionCount;
	
	/**各类型SQL数量**/
	private HashMap<EstimateSqlType,Integer> typeMap;
	
	/**特殊语句**/
	private List<EstimateSqlType> specSqlTypes;
	
	/**
	 * typeMap and specSqlTypes both start empty, so the lookups and copyTo work on a new object.
	 */
	public EstimateSqlInfo(){
		typeMap = new HashMap<EstimateSqlType, Integer>();
		specSqlTypes = new ArrayList<EstimateSqlType>();
	}

	public String getHostInfo() {
		return hostInfo;
	}

	public void setHostInfo(String hostInfo) {
		this.hostInfo = hostInfo;
	}

	public boolean isSlow() {
		return slow;
	}

	public void setSlow(boolean slow) {
		this.slow = slow;
	}

	public int getGroupByCount() {
		return groupByCount;
	}

	public void setGroupByCount(int groupByCount) {
		this.groupByCount = groupByCount;
	}

	public int getOrderByCount() {
		return orderByCount;
	}

	public void setOrderByCount(int orderByCount) {
		this.orderByCount = orderByCount;
	}

	public int getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}

	public int getFunctionCount() {
		return functionCount;
	}

	public void setFunctionCount(int functionCount) {
		this.functionCount = functionCount;
	}

	public List<EstimateSqlType> getSpecSqlTypes() {
		return specSqlTypes;
	}

	public void setSpecSqlTypes(List<EstimateSqlType> specSqlTypes) {
		this.specSqlTypes = specSqlTypes;
	}
	
	/**
	 * Adds to any existing total, with an absent type starting at 0. For example, JOIN with 2 and
	 * then with 3 gives 5. A negative count lowers the total.
	 */
	public void putSqlComplexType(EstimateSqlType type,int count){
		if(!typeMap.containsKey(type)){
			typeMap.put(type, 0);
		}
		typeMap.put(type, typeMap.get(type)+count);
	}

	/**
	 * Returns 0 for any type that was never put.
	 */
	public int getSqlComplexCount(EstimateSqlType type){
		if(!typeMap.containsKey(type)){
			return 0;
		}else{
			return typeMap.get(type);
		}
	}
	
	/**
	 * @return:{order by,group by,函数,join }的个数
	 */
	public int getComplexity(){
		// For example, ORDER_BY 1, GROUP_BY 2, FUNCTION 3 and no JOIN entry give 1+2+3+0 = 6.
		return getSqlComplexCount(EstimateSqlType.ORDER_BY)
				+getSqlComplexCount(EstimateSqlType.GROUP_BY)
				+getSqlComplexCount(EstimateSqlType.FUNCTION)
				+getSqlComplexCount(EstimateSqlType.JOIN);
	}
	
	public String getComplexityStr(){
		// The bands are: below 0 gives null, 0–4 simple, 5–8 normal, 9–16 middle and above 16
		// complex. For example, 6 gives the NORMAL_SQL name. The sum is worked out again at each
		// comparison.
		if(getComplexity()<0){
			return null;
		}else if(getComplexity()<=4){
			return EstimateSqlType.SIMPLE_SQL.getName();
		}else if(getComplexity()<=8){
			return EstimateSqlType.NORMAL_SQL.getName();
		}else if(getComplexity()<=16){
			return EstimateSqlType.MIDDLE_SQL.getName();
		}else{
			return EstimateSqlType.COMPLEX_SQL.getName();
		}
	}

	@Override
	public EstimateSqlInfo copyTo() {
		EstimateSqlInfo estimateSqlInfo = new EstimateSqlInfo();
		estimateSqlInfo.setHostInfo(hostInfo);
		estimateSqlInfo.setSlow(slow);
		estimateSqlInfo.setGroupByCount(groupByCount);
		estimateSqlInfo.setOrderByCount(orderByCount);
		estimateSqlInfo.setJoinCount(joinCount);
		estimateSqlInfo.setFunctionCount(functionCount);
		// specSqlTypes can be set to null through its setter, and the copy then keeps its own
		// empty list. Otherwise the copy gets a new list holding the same elements.
		if(specSqlTypes != null) {
			estimateSqlInfo.getSpecSqlTypes().addAll(specSqlTypes);
		}
		
		// Each total is replayed into the copy's empty map through putSqlComplexType, so each
		// total starts from 0 and ends equal to the source's.
		Iterator<Map.Entry<EstimateSqlType, Integer>> iterator = typeMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<EstimateSqlType, Integer> entry = iterator.next();
			estimateSqlInfo.putSqlComplexType(entry.getKey(),entry.getValue());
		}
		
		return estimateSqlInfo;
	}
}
