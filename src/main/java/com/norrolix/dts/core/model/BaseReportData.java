/*
 * Mutable bean that carries everything a report page needs: headline text, module list, source and
 * destination database names, totals, error reasons, task times, table and SQL detail objects,
 * display switches and a language code. Fields are only stored and returned by plain getters and
 * setters, with no checks or derived values. Callers must therefore keep each flag consistent with
 * the data it describes. Most reference fields start null; constantData starts as a new
 * ReportConstantData.
 */
package com.norrolix.dts.core.model;

import com.norrolix.dts.core.report.module.ReportConstantData;
import com.norrolix.dts.core.report.module.ReportModule;
import com.norrolix.dts.core.report.module.ReportSqlInfoDetail;
import com.norrolix.dts.core.report.module.ReportTableInfoDetail;

import java.util.List;
import java.util.Map;

public class BaseReportData extends BaseModel {

	private static final long serialVersionUID = 5890576628426720745L;

	/**
	 * Language codes for the language field, from 0 to 3. setLanguage accepts any int, so nothing
	 * here limits the field to these four.
	 */
	public static final int LANGUAGE_EN_US = 0;

	public static final int LANGUAGE_ZH_CN = 1;

	public static final int LANGUAGE_ZH_TW = 2;

	public static final int LANGUAGE_ZH_HK = 3;
	/**
	 * Starts as a new instance, so getConstantData is non-null unless setConstantData(null) is
	 * called.
	 */
	private ReportConstantData constantData = new ReportConstantData();
	private String reportTitle;

	/**
	 * Starts null; getModuleList returns the stored list itself, so callers must set one before
	 * adding to it.
	 */
	private List<ReportModule> moduleList;


	private ReportTableInfoDetail tableInfoDetail;

	private String sourceDb;

	private String destDb;

	private List<String> typeList;

	/**
	 * Details are shown by default, while showErrorDatas below is off by default.
	 */
	private boolean showDetail = true;

	private String timeDesc;

	/**
	 * Stored as given; no method here computes these totals or checks them against totalRadio.
	 */
	private List<Integer> totalList;

	private double totalRadio;

	private List<List<String>> topErrorReasonList;

	/**
	 * Set apart from topErrorReasonList; nothing here derives one from the other.
	 */
	private boolean hasError;

	private Map<String, String> taskTimeMap;

	/**
	 * Set apart from taskTimeMap; an empty or null map does not clear it.
	 */
	private boolean hasTaskTime;

	private ReportSqlInfoDetail sqlInfoDetail;


	private boolean showErrorDatas = false;

	/**
	 * Defaults to LANGUAGE_ZH_CN (1) until setLanguage is called.
	 */
	private int language = LANGUAGE_ZH_CN;

	private String pluginType;

	public String getPluginType() {
		return pluginType;
	}

	public void setPluginType(String pluginType) {
		this.pluginType = pluginType;
	}

	public String getReportTitle() {
		return reportTitle;
	}

	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}

	public List<ReportModule> getModuleList() {
		return moduleList;
	}

	public void setModuleList(List<ReportModule> moduleList) {
		this.moduleList = moduleList;
	}

	public String getSourceDb() {
		return sourceDb;
	}

	public void setSourceDb(String sourceDb) {
		this.sourceDb = sourceDb;
	}

	public String getDestDb() {
		return destDb;
	}

	public void setDestDb(String destDb) {
		this.destDb = destDb;
	}

	public List<String> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<String> typeList) {
		this.typeList = typeList;
	}

	public boolean isShowDetail() {
		return showDetail;
	}

	public void setShowDetail(boolean showDetail) {
		this.showDetail = showDetail;
	}

	public String getTimeDesc() {
		return timeDesc;
	}

	public void setTimeDesc(String timeDesc) {
		this.timeDesc = timeDesc;
	}

	public List<Integer> getTotalList() {
		return totalList;
	}

	public void setTotalList(List<Integer> totalList) {
		this.totalList = totalList;
	}

	public double getTotalRadio() {
		return totalRadio;
	}

	public void setTotalRadio(double totalRadio) {
		this.totalRadio = totalRadio;
	}

	public List<List<String>> getTopErrorReasonList() {
		return topErrorReasonList;
	}

	public void setTopErrorReasonList(List<List<String>> topErrorReasonList) {
		this.topErrorReasonList = topErrorReasonList;
	}

	public boolean isHasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	public Map<String, String> getTaskTimeMap() {
		return taskTimeMap;
	}

	public void setTaskTimeMap(Map<String, String> taskTimeMap) {
		this.taskTimeMap = taskTimeMap;
	}

	public boolean isHasTaskTime() {
		return hasTaskTime;
	}

	public void setHasTaskTime(boolean hasTaskTime) {
		this.hasTaskTime = hasTaskTime;
	}

	public ReportConstantData getConstantData() {
		return constantData;
	}

	public void setConstantData(ReportConstantData constantData) {
		this.constantData = constantData;
	}

	public ReportTableInfoDetail getTableInfoDetail() {
		return tableInfoDetail;
	}

	public void setTableInfoDetail(ReportTableInfoDetail tableInfoDetail) {
		this.tableInfoDetail = tableInfoDetail;
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public ReportSqlInfoDetail getSqlInfoDetail() {
		return sqlInfoDetail;
	}

	public void setSqlInfoDetail(ReportSqlInfoDetail sqlInfoDetail) {
		this.sqlInfoDetail = sqlInfoDetail;
	}

	public boolean isShowErrorDatas() {
		return showErrorDatas;
	}

	public void setShowErrorDatas(boolean showErrorDatas) {
		this.showErrorDatas = showErrorDatas;
	}

}
