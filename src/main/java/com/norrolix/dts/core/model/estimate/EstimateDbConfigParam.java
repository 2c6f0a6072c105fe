/*
 * Keeps database configuration details for an evaluation, mostly as strings in one ordered map
 * keyed by the constants below. The typed setters turn values into strings, and the typed getters
 * parse them back, returning -1 for missing numbers and false for a missing case-sensitivity flag.
 * Schema sizes and per-key performance summaries are kept in two more insertion-ordered maps.
 * hasPerformanceSummary looks through the performance summaries and reports whether any of them
 * holds chart data.
 */
package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.BaseModel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @desc 数据库配置参数
 */
public class EstimateDbConfigParam extends BaseModel {
	private static final long serialVersionUID = -1594061931062689097L;
	/** 版本号 **/
	public static final String PARAM_VERSION = "dte.dbconfig.version";

	/** 编码 **/
	public static final String PARAM_CHARSET = "dte.dbconfig.charset";
	
	/** 页大小 **/
	public static final String PARAM_PAGESIZE = "dte.dbconfig.pagesize";
	
	/** 大小写敏感 **/
	public static final String PARAM_CASESENSITIVE = "dte.dbcofig.casesensitive";
	
	/** 操作系统版本 **/
	public static final String OS_TYPE = "dte.dbconfig.ostype";
	
	/** 实例数 **/
	public static final String INSTANCE_NUM = "dte.dbconfig.instance.num";
	
	/** 形态 **/
	public static final String INSTANCE_TYPE = "dte.dbconfig.instance.type";

	/** 数据库总大小 **/
	public static final String DATABASE_SIZE = "dte.dbconfig.database.size";
	
	/** 时区 **/
	public static final String TIME_ZONE = "dte.dbconfig.timezone";
	
	/** 内存 **/
	public static final String MEMORY = "dte.dbconfig.memory";
	
	/** 物理内存 **/
	public static final String PHY_RAM = "dte.dbconfig.physical.memory";
	
	/** 逻辑CPU数**/
	public static final String LOGIC_CPU = "dte.dbconfig.logic.cpu";
	
	/** 所有用户对象大小**/
	public static final String SCHEMA_SIZE = "dte.dbconfig.schema.size";
	
	/**连接方式**/
	public static final String CONNECT = "dte.dbconfig.connect";
	
	/** 磁盘总大小 **/
	public static final String TOTAL_DISK_SIZE = "dte.dbconfig.total.disk.size";
	
	/** 磁盘空闲大小 **/
	public static final String FREE_DISK_SIZE = "dte.dbconfig.free.disk.size";
	
	/**是否自动添加补空格**/
	public static final String BLANK_PAD_MODE = "dte.dbconfig.blank_pad_mode";
	
	/**兼容模式**/
	public static final String COMPATIBLE_MODE = "dte.dbconfig.compatible_mode";

	/**空闲连接**/
	public static final String IDLE_CONNECTION = "dte.dbconfig.connection";
	
	
	/**
	 * Maps each key, either a constant here or any string passed to putParam, to its value as a
	 * string. Writing the same key again replaces the value but keeps its first insertion
	 * position.
	 */
	private Map<String,String> params;
	
	/** schema大小，key是schema，value是大小**/
	private Map<String,Long> schemaSizeMap;
	
	/** 性能趋势概览**/
	private Map<String, EstimatePerformance> performanceMap;
	
	/**
	 * All three maps are created here, so the getters and hasPerformanceSummary never see a null
	 * map on a newly built object.
	 */
	public EstimateDbConfigParam(){
		params = new LinkedHashMap<String,String>();
		schemaSizeMap = new LinkedHashMap<String,Long>();
		performanceMap = new LinkedHashMap<String,EstimatePerformance>();
	}

	public String getVersion() {
		return params.get(PARAM_VERSION);
	}

	public void setVersion(String version) {
		this.params.put(PARAM_VERSION,version);
	}

	public String getCharSet() {
		return params.get(PARAM_CHARSET);
	}

	public void setCharSet(String charSet) {
		this.params.put(PARAM_CHARSET,charSet);
	}

	public int getPageSize() {
		// A missing key gives -1, which cannot be told apart from a stored "-1". A non-numeric
		// string written through putParam makes Integer.parseInt throw NumberFormatException. For
		// example, setPageSize(8192) stores "8192" and reads back as 8192.
		return params.get(PARAM_PAGESIZE)==null?-1:Integer.parseInt(params.get(PARAM_PAGESIZE));
	}

	public void setPageSize(int pageSize) {
		this.params.put(PARAM_PAGESIZE, String.valueOf(pageSize));
	}

	public boolean isCaseSensitive() {
		// Boolean.parseBoolean returns true only for "true" in any letter case, so any other
		// stored string reads as false, just like a missing key.
		return params.get(PARAM_CASESENSITIVE)==null?false:Boolean.parseBoolean(params.get(PARAM_CASESENSITIVE));
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.params.put(PARAM_CASESENSITIVE, String.valueOf(caseSensitive));
	}

	public String getOsType() {
		return params.get(OS_TYPE);
	}

	public void setOsType(String osType) {
		this.params.put(OS_TYPE,osType);
	}

	public int getInstanceNum() {
		// Integer.valueOf parses the stored string, and the result is unboxed to int. A
		// non-numeric value throws, just as in getPageSize.
		return params.get(INSTANCE_NUM)==null?-1:Integer.valueOf(params.get(INSTANCE_NUM));
	}

	public void setInstanceNum(int instanceNum) {
		this.params.put(INSTANCE_NUM,String.valueOf(instanceNum));
	}

	public String getInstanceType() {
		return params.get(INSTANCE_TYPE);
	}

	public void setInstanceType(String instanceType) {
		this.params.put(INSTANCE_TYPE,instanceType);
	}

	public long getDatabaseSize() {
		// Sizes are stored as decimal strings of a long. For example, setDatabaseSize(2048) stores
		// "2048" and this method returns 2048L. A missing key returns -1.
		return params.get(DATABASE_SIZE)==null?-1:Long.valueOf(params.get(DATABASE_SIZE));
	}

	public void setDatabaseSize(long databaseSize) {
		this.params.put(DATABASE_SIZE,String.valueOf(databaseSize));
	}

	public String getTimeZone() {
		return params.get(TIME_ZONE);
	}

	public void setTimeZone(String timeZone) {
		this.params.put(TIME_ZONE, timeZone);
	}

	public String getMemory() {
		return params.get(MEMORY);
	}

	public void setMemory(String memory) {
		this.params.put(MEMORY, memory);
	}

	public long getPhyRam() {
		return params.get(PHY_RAM)==null?-1:Long.valueOf(params.get(PHY_RAM));
	}

	public void setPhyRam(long phyRam) {
		this.params.put(PHY_RAM, String.valueOf(phyRam));
	}

	public int getLogicCpu() {
		return params.get(LOGIC_CPU)==null?-1:Integer.valueOf(params.get(LOGIC_CPU));
	}

	public void setLogicCpu(int logicCpu) {
		this.params.put(LOGIC_CPU, String.valueOf(logicCpu));
	}

	/**
	 * Returns the map object itself rather than a copy, so changes made through it are seen by
	 * every typed getter.
	 */
	public Map<String,String> getParams() {
		return params;
	}
	
	/**
	 * Writes any key and value directly, including the constant keys, without going through the
	 * typed setters. A value that is not numeric then makes the matching numeric getter throw when
	 * it parses.
	 */
	public void putParam(String param,String value){
		this.params.put(param, value);
	}

	public Map<String, Long> getSchemaSizeMap() {
		return schemaSizeMap;
	}

	/**
	 * A second call with the same schema overwrites its earlier size.
	 */
	public void setSchemaSize(String schema,long size) {
		this.schemaSizeMap.put(schema, size);
	}

	public String getConnect() {
		return  params.get(CONNECT);
	}

	public void setConnect(String connect) {
		this.params.put(CONNECT, connect);
	}

	public long getTotalDiskSize() {
		return params.get(TOTAL_DISK_SIZE)==null?-1:Long.valueOf(params.get(TOTAL_DISK_SIZE));
	}

	public void setTotalDiskSize(long totalDiskSize) {
		this.params.put(TOTAL_DISK_SIZE, String.valueOf(totalDiskSize));
	}
	
	public long getFreeDiskSize() {
		return params.get(FREE_DISK_SIZE)==null?-1:Long.valueOf(params.get(FREE_DISK_SIZE));
	}

	public void setFreeDiskSize(long freeDiskSize) {
		this.params.put(FREE_DISK_SIZE, String.valueOf(freeDiskSize));
	}

	/**
	 * Returns the map object itself. There is no put method in this class, so callers add
	 * EstimatePerformance entries through this map.
	 */
	public Map<String, EstimatePerformance> getPerformanceMap() {
		return performanceMap;
	}
	
	/**
	 * Looks up any key directly and returns null when the key is absent.
	 */
	public String getValue(String key){
		return params.get(key);
	}

	public void setBlankPadMode(String blankPadMode){
		params.put(BLANK_PAD_MODE,blankPadMode);
	}

	public String getBlankPadMode(){
		return params.get(BLANK_PAD_MODE);
	}

	public void setCompatibleMode(String compatibleMode){
		params.put(COMPATIBLE_MODE,compatibleMode);
	}

	public String getCompatibleMode(){
		return params.get(COMPATIBLE_MODE);
	}

	public void setIdleConnection(int connection){
		params.put(IDLE_CONNECTION,String.valueOf(connection));
	}
	
	public int getIdleConnection(){
		return params.get(IDLE_CONNECTION)==null?-1:Integer.valueOf(params.get(IDLE_CONNECTION));
	}
	
	/**
	 * Returns true at the first entry whose EstimatePerformance has at least one series point, and
	 * false for an empty map. Each value is dereferenced, so a null value stored in the map throws
	 * NullPointerException here.
	 */
	public boolean hasPerformanceSummary() {
		
		if(performanceMap != null && performanceMap.size() != 0) {
			
			Iterator<Map.Entry<String, EstimatePerformance>> iterator = performanceMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, EstimatePerformance> entry = iterator.next();
				if(entry.getValue().hasChart()) {
					return true;
				}
			}
		}
		return false;
	}
}
