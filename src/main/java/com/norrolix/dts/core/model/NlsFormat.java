/*
 * Holds only string constants naming date, time and timestamp format kinds, with and without time
 * zone; instances carry no state of their own.
 */
package com.norrolix.dts.core.model;

public class NlsFormat extends BaseModel {

	private static final long serialVersionUID = -3696178897672660816L;

	public static final String DATE_FORMAT = "DATE";
	public static final String TIME_FORMAT = "TIME";
	public static final String TIMESTAMP_FORMAT = "TIMESTAMP";
	public static final String TIMESTAMP_TZ_FORMAT = "TIMESTAMP_TZ";
	public static final String TIME_TZ_FORMAT = "TIME_TZ";
}
