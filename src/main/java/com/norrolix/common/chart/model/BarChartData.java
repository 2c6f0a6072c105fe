package com.norrolix.common.chart.model;

/**
 * One bar of a bar chart: its value in a series (the bar's colour and legend entry) and a
 * category (the group of bars on the category axis).
 */
public class BarChartData {

	private String series;

	private String category;

	private Number value;

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Number getValue() {
		return value;
	}

	public void setValue(Number value) {
		this.value = value;
	}
}
