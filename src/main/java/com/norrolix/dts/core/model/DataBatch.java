/*
 * Holds the batch, buffer and fetch sizes used when moving data, with a separate set of the same
 * three sizes for LOB data. The constants give bounds and defaults for the three ordinary sizes,
 * but no method here applies them. The fields start at 0, and the setters store any value as
 * given. copyTo carries all six sizes into a new instance.
 */
package com.norrolix.dts.core.model;

/**
 * @表名 ：数据批量提交配置
 * 
 */
public class DataBatch extends BaseModel implements ICopy{

	
	// BATCH FETCH BUF 三个参数的上下限及默认值
	public static final int FETCH_SIZE_MIN = Integer.MIN_VALUE;
	
	public static final int FETCH_SIZE_MAX = Integer.MAX_VALUE;
	
	public static final int FETCH_SIZE_DEF = 1024;
	
	public static final int BATCH_SIZE_MIN = 1;
	
	public static final int BATCH_SIZE_MAX = Integer.MAX_VALUE;
	
	public static final int BATCH_SIZE_DEF = 1024;
	
	public static final int BUF_SIZE_MIN = 1;
	
	/**
	 * Buffer size is bounded to 1..10000 with a default of 2, while batch and fetch sizes default
	 * to 1024.
	 */
	public static final int BUF_SIZE_MAX = 10000;
	
	public static final int BUF_SIZE_DEF = 2;
	
	private static final long serialVersionUID = -8836959233295660197L;

	private int batchSize = 0;

	private int bufSize = 0;

	private int fetchSize = 0;

	// LOB 相关批量参数
	private int lobBatchSize = 0;

	private int lobBufSize = 0;

	private int lobFetchSize = 0;

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public int getBufSize() {
		return bufSize;
	}

	public void setBufSize(int bufSize) {
		this.bufSize = bufSize;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	public int getLobBatchSize() {
		return lobBatchSize;
	}

	public void setLobBatchSize(int lobBatchSize) {
		this.lobBatchSize = lobBatchSize;
	}

	public int getLobBufSize() {
		return lobBufSize;
	}

	public void setLobBufSize(int lobBufSize) {
		this.lobBufSize = lobBufSize;
	}

	public int getLobFetchSize() {
		return lobFetchSize;
	}

	public void setLobFetchSize(int lobFetchSize) {
		this.lobFetchSize = lobFetchSize;
	}
	
	/**
	 * Copies both the ordinary and the LOB sizes, so the copy can be changed without affecting
	 * this one.
	 */
	@Override
	public DataBatch copyTo() {
		DataBatch dataBatch = new DataBatch();
		dataBatch.setBatchSize(batchSize);
		dataBatch.setFetchSize(fetchSize);
		dataBatch.setBufSize(bufSize);
		
		dataBatch.setLobBatchSize(lobBatchSize);
		dataBatch.setLobFetchSize(lobFetchSize);
		dataBatch.setLobBufSize(lobBufSize);
		
		return dataBatch;
	}
}
