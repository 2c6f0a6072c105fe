package com.norrolix.common.chart.chart;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * A line chart of values over time: an XYPlot with a date axis, one line per series. Series are
 * added under a key, by which values are then added to them.
 */
public class TimeSeriesChart extends BaseChart {

	private final TimeSeriesCollection dataset = new TimeSeriesCollection();

	private final Map<String, TimeSeries> series = new LinkedHashMap<String, TimeSeries>();

	private NumberFormat format;

	private boolean showValues;

	private String dataFormat;

	private double yMin = Double.NaN;

	private double yMax = Double.NaN;

	private boolean yMaxExtend = true;

	/**
	 * The format of values on the value axis and in tool tips; with showValues every point is
	 * labelled with its value as well.
	 */
	public void setFormat(NumberFormat format, boolean showValues) {
		this.format = format;
		this.showValues = showValues;
	}

	/**
	 * The date pattern of the time axis, as SimpleDateFormat takes it.
	 */
	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	/**
	 * The lower end of the value axis.
	 */
	public void setyMin(double yMin) {
		this.yMin = yMin;
	}

	/**
	 * The upper end of the value axis; see setyMaxExtend.
	 */
	public void setyMax(double yMax) {
		this.yMax = yMax;
	}

	/**
	 * Whether the value axis grows past yMax to show larger values (the default) or stays at it.
	 */
	public void setyMaxExtend(boolean yMaxExtend) {
		this.yMaxExtend = yMaxExtend;
	}

	/**
	 * Builds the chart from the title, axis label, formats and value range set so far.
	 */
	public void createTimeSeriesChart() {
		chart = ChartFactory.createTimeSeriesChart(getTitle(), null, getyLabel(), dataset, true, true, false);
		XYPlot plot = (XYPlot) chart.getPlot();
		if (dataFormat != null) {
			((DateAxis) plot.getDomainAxis()).setDateFormatOverride(new SimpleDateFormat(dataFormat));
		}
		NumberAxis valueAxis = (NumberAxis) plot.getRangeAxis();
		XYItemRenderer renderer = plot.getRenderer();
		if (format != null) {
			valueAxis.setNumberFormatOverride(format);
			String dateFormat = dataFormat == null ? "yyyy-MM-dd HH:mm:ss" : dataFormat;
			renderer.setDefaultToolTipGenerator(new StandardXYToolTipGenerator(
					StandardXYToolTipGenerator.DEFAULT_TOOL_TIP_FORMAT, new SimpleDateFormat(dateFormat), format));
			if (showValues) {
				renderer.setDefaultItemLabelGenerator(new StandardXYItemLabelGenerator(
						StandardXYItemLabelGenerator.DEFAULT_ITEM_LABEL_FORMAT, new SimpleDateFormat(dateFormat), format));
			}
		}
		renderer.setDefaultItemLabelsVisible(showValues);
		applyRange();
	}

	/**
	 * Adds an empty series, shown in the legend under its title, to which values are added by
	 * key.
	 */
	public void addSeries(String key, String title) {
		TimeSeries timeSeries = new TimeSeries(title == null ? key : title);
		synchronized (series) {
			series.put(key, timeSeries);
		}
		update(() -> dataset.addSeries(timeSeries));
	}

	/**
	 * Adds a value at a time to the series of that key; a value at the same time is replaced.
	 */
	public void addValue(String key, Date time, double value) {
		TimeSeries timeSeries = series.get(key);
		if (timeSeries == null) {
			throw new IllegalArgumentException("No series " + key);
		}
		FixedMillisecond period = new FixedMillisecond(time.getTime());
		update(() -> {
			timeSeries.addOrUpdate(period, value);
			applyRange();
		});
	}

	/**
	 * Adds a value at a time to the first series, which is made untitled when there is none.
	 */
	public void addValue(Date time, double value) {
		if (series.isEmpty()) {
			addSeries("0", "");
		}
		addValue(series.keySet().iterator().next(), time, value);
	}

	/**
	 * Removes every value; the series stay.
	 */
	@Override
	public void clear() {
		update(() -> {
			synchronized (series) {
				for (TimeSeries timeSeries : series.values()) {
					timeSeries.clear();
				}
			}
			applyRange();
		});
	}

	/**
	 * Sets the value axis range from yMin and yMax: a bound not set is left to the axis, and
	 * with yMaxExtend the top moves up to the largest value shown.
	 */
	private void applyRange() {
		if (chart == null) {
			return;
		}
		NumberAxis axis = (NumberAxis) ((XYPlot) chart.getPlot()).getRangeAxis();
		if (Double.isNaN(yMin) && Double.isNaN(yMax)) {
			axis.setAutoRange(true);
			return;
		}
		double lower = yMin;
		if (Double.isNaN(lower)) {
			axis.setAutoRange(true);
			lower = axis.getLowerBound();
		}
		double upper = Double.isNaN(yMax) ? lower + 1 : yMax;
		if (yMaxExtend) {
			synchronized (series) {
				for (TimeSeries timeSeries : series.values()) {
					if (!timeSeries.isEmpty()) {
						upper = Math.max(upper, timeSeries.getMaxY());
					}
				}
			}
		}
		if (upper <= lower) {
			upper = lower + 1;
		}
		axis.setRange(lower, upper);
	}
}
