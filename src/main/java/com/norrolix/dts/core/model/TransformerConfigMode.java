/*
 * Holds the settings for one transfer job: the TransformMode, the queries and their destinations
 * when dumping from a database, the source and destination files, three boolean StrategyConfig
 * options, and a map from Strategy to TransformItem. setQuerySQLs normalizes the queries as they
 * are stored. getAllObjStrategys turns the map's keys into a set sorted by Strategy ordinal.
 */
package com.norrolix.dts.core.model;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TransformerConfigMode extends BaseConfigMode {

	/**
	 * The Constant serialVersionUID attribute
	 */
	private static final long serialVersionUID = 8093512577914351331L;

	/**
	 * 迁移文件模式
	 */
	private TransformMode transformMode;

	/**
	 * 数据库转储的查询sql
	 */
	private String[] querySQLs;

	/**
	 * 数据库转储目标
	 */
	private String[] querySqlDests;

	/**
	 * 数据库转储的查询文本
	 */
	private String queryText;

	/**
	 * 是否格式化SQL
	 */
	public StrategyConfig<Boolean> formatSql = new StrategyConfig<Boolean>(StrategyConfig.TYPE_BOOL, "formatSql",
			false, null, null);

	/**
	 * 目标文件
	 */
	private TransformFile destFile;

	/**
	 * 导入源文件
	 */
	private TransformFile[] sourceFiles;
	/**
	 * 模式对象字符串类型的策略
	 */
	private Map<Strategy, TransformItem> objStrategyMap;
	
	public StrategyConfig<Boolean> destUseParsedsourceSchema = new StrategyConfig<Boolean>(StrategyConfig.TYPE_BOOL,
			"destUseParsedSourceSchema", true, null, null);

	public StrategyConfig<Boolean> createParseDestSchema = new StrategyConfig<Boolean>(StrategyConfig.TYPE_BOOL, "createParseDestSchema",
			true, null, null);

	public TransformMode getTransformMode() {
		return transformMode;
	}

	public void setTransformMode(TransformMode transformMode) {
		this.transformMode = transformMode;
	}

	public String[] getQuerySQLs() {
		return querySQLs;
	}

	public void setQuerySQLs(String[] querySQLs) {
		this.querySQLs = querySQLs;
		if (querySQLs == null)
			return;
		int index = 0;
		// The array passed in is stored itself, not copied, and then edited in place, so the
		// caller's array changes too. Every element must be non-null because trim() is called on
		// it. An element is written back only when it ends with a semicolon: "  select 1; "
		// becomes "select 1", while "  select 1 " stays exactly as given, untrimmed.
		for (String sql : querySQLs) {
			sql = sql.trim();
			if (sql.endsWith(";")) {
				sql = sql.substring(0, sql.length() - 1);
				this.querySQLs[index] = sql;
			}
			index++;
		}
	}

	public String[] getQuerySqlDests() {
		return querySqlDests;
	}

	public void setQuerySqlDests(String[] querySqlDests) {
		this.querySqlDests = querySqlDests;
	}

	public String getQueryText() {
		return queryText;
	}

	public void setQueryText(String queryText) {
		this.queryText = queryText;
	}

	public TransformFile getDestFile() {
		return destFile;
	}

	public void setDestFile(TransformFile destFile) {
		this.destFile = destFile;
	}

	public TransformFile[] getSourceFiles() {
		return sourceFiles;
	}

	public void setSourceFiles(TransformFile[] sourceFiles) {
		this.sourceFiles = sourceFiles;
	}

	public Map<Strategy, TransformItem> getObjStrategyMap() {
		return objStrategyMap;
	}

	public void setObjStrategyMap(Map<Strategy, TransformItem> objStrategyMap) {
		this.objStrategyMap = objStrategyMap;
	}
	/**
	 * Always returns a new set. With no map it is an empty LinkedHashSet; otherwise it is the
	 * map's keys in a TreeSet ordered by ascending ordinal(), whatever order the map itself keeps.
	 * Adding to or removing from the result does not touch the map.
	 */
	public Set<Strategy> getAllObjStrategys(){
		if (this.objStrategyMap == null) {
			return new LinkedHashSet<Strategy>();
		}

		Set<Strategy> strategys = this.objStrategyMap.keySet();

		Set<Strategy> sortStrategies = new TreeSet<Strategy>((Strategy o1, Strategy o2) -> (o1.ordinal() - o2.ordinal()));
		sortStrategies.addAll(strategys);
		return sortStrategies;


	}
}
