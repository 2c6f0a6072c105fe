/*
 * Carries the settings for one bulk load into a table through plain getters and setters; JavaFldr
 * reads them to build its driver property map and the reflective calls on its statement.
 */
package com.norrolix.dts.core.fldr;

import com.norrolix.dts.core.model.Column;

public class DmFldrConfig {

	/**
	 * Defaults to -1; JavaFldr passes this one value to both setBatchQueue and setBindExecutor on
	 * the statement.
	 */
	private int taskThreadNum = -1;
	/**
	 * JavaFldr hands this path over as the logFileName property.
	 */
	private String badFile;
	private String logFile;
	/**
	 * JavaFldr maps only 0 to a maxErrorNum of "1"; any other value, including the default -1,
	 * becomes "-1".
	 */
	private long errorsPermit = -1;
	private int identityIndex;
	/**
	 * Sent to the driver as setIdentity "1" or "0".
	 */
	private boolean setIdentity;
	private boolean showColumnName;
	private String charSet;
	private int reconn;
	/**
	 * JavaFldr multiplies a positive value by 1000 before setConnInterval, so 5 becomes 5000; zero
	 * or negative values pass unchanged.
	 */
	private int reconnTime;
	private boolean parallel;
	private String schemaName;
	private String tableName;
	private boolean ctrl;
	/**
	 * If any column reports index -1, JavaFldr drops all indexes and calls the setBatchData form
	 * that takes no column indexes.
	 */
	private Column[] columns;
	private String[] dataFormats;
	private int bindExecutor = -1;
	
	public int getTaskThreadNum() {
		return taskThreadNum;
	}
	public void setTaskThreadNum(int taskThreadNum) {
		this.taskThreadNum = taskThreadNum;
	}
	public String getBadFile() {
		return badFile;
	}
	public void setBadFile(String badFile) {
		this.badFile = badFile;
	}
	
	public String getLogFile() {
		return logFile;
	}
	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}
	public long getErrorsPermit() {
		return errorsPermit;
	}
	public void setErrorsPermit(long errorsPermit) {
		this.errorsPermit = errorsPermit;
	}
	public boolean isSetIdentity() {
		return setIdentity;
	}
	public void setSetIdentity(boolean setIdentity) {
		this.setIdentity = setIdentity;
	}
	public boolean isShowColumnName() {
		return showColumnName;
	}
	public void setShowColumnName(boolean showColumnName) {
		this.showColumnName = showColumnName;
	}
	public String getCharSet() {
		return charSet;
	}
	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}
	public int getReconn() {
		return reconn;
	}
	public void setReconn(int reconn) {
		this.reconn = reconn;
	}
	public int getReconnTime() {
		return reconnTime;
	}
	public void setReconnTime(int reconnTime) {
		this.reconnTime = reconnTime;
	}
	public boolean isParallel() {
		return parallel;
	}
	public void setParallel(boolean parallel) {
		this.parallel = parallel;
	}
	public String getSchemaName() {
		return schemaName;
	}
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public boolean isCtrl() {
		return ctrl;
	}
	public void setCtrl(boolean ctrl) {
		this.ctrl = ctrl;
	}
	public Column[] getColumns() {
		return columns;
	}
	public void setColumns(Column[] columns) {
		this.columns = columns;
	}
	public int getIdentityIndex() {
		return identityIndex;
	}
	public void setIdentityIndex(int identityIndex) {
		this.identityIndex = identityIndex;
	}
	public String[] getDataFormats() {
		return dataFormats;
	}
	public void setDataFormats(String[] dataFormats) {
		this.dataFormats = dataFormats;
	}
	public int getBindExecutor() {
		return bindExecutor;
	}
	public void setBindExecutor(int bindExecutor) {
		this.bindExecutor = bindExecutor;
	}
}
