/*
 * Defines string identifiers for pages such as home, source, destination, object strategy,
 * summary, execute, file format, config and result, plus CONVERT_COMPOSITE and AGENT_PAGE; the
 * class holds constants only.
 */
package com.norrolix.dts.core.model;

public class PageName extends BaseModel {

	private static final long serialVersionUID = 402799330767356705L;

	public static final String HOME_PAGE = "Home";
	public static final String SELECT_PAGE = "Select";
	public static final String SOURCE_PAGE = "Source";
	public static final String DESTINATION_PAGE = "Destination";
	public static final String MODE_PAGE = "Mode";
	public static final String QUERY_PAGE = "Query";
	public static final String OBJECT_PAGE = "Object";
	public static final String OBJECT_STRATEGY_PAGE = "Object_strategy";
	public static final String SUMMARY_PAGE = "Summay";
	public static final String EXECUTE_PAGE = "Execute";
	public static final String EXECUTE_TEXT_PAGE = "Execute_Text";
	public static final String EXECUTE_SUMMARY_PAGE = "Execute_Summary";
	public static final String FILEFORMAT_PAGE = "FileFormat";
	public static final String CONFIG_PAGE = "Config";
	public static final String RESULT_PAGE = "Result";

	public static final String CONVERT_COMPOSITE = "CONVERT";
	public static final String AGENT_PAGE = "Agents";

}
