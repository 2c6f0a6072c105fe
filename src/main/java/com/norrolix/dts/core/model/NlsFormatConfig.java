/*
 * Stores date, timestamp and timestamp-with-time-zone format strings as a strategy option, and the
 * static constants give the matching setting names. copyTo builds a new config that carries only
 * these three strings.
 */
package com.norrolix.dts.core.model;

public class NlsFormatConfig extends StrategyOptionConfig {

	private static final long serialVersionUID = -4600206561151339051L;
	public static String DATE_FORMAT = "NLS_DATE_FORMAT";
	public static String TIMESTAMP_FORMAT = "NLS_TIMESTAMP_FORMAT";
	public static String TIMESTAMP_TZ_FORMAT = "NLS_TIMESTAMP_TZ_FORMAT";

	/**
	 * All three formats start null and are stored as given, without parsing or validation.
	 */
	private String dateFormat;
	private String tsFormat;
	private String tsTzFormat;

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getTsFormat() {
		return tsFormat;
	}

	public void setTsFormat(String tsFormat) {
		this.tsFormat = tsFormat;
	}

	public String getTsTzFormat() {
		return tsTzFormat;
	}

	public void setTsTzFormat(String tsTzFormat) {
		this.tsTzFormat = tsTzFormat;
	}

	@Override
	public NlsFormatConfig copyTo() {
		NlsFormatConfig config = new NlsFormatConfig();
		config.setDateFormat(this.dateFormat);
		config.setTsFormat(this.tsFormat);
		config.setTsTzFormat(this.tsTzFormat);
		return config;
	}

}
