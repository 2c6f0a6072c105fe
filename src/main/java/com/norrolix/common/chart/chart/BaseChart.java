package com.norrolix.common.chart.chart;

import java.awt.EventQueue;

import org.jfree.chart.JFreeChart;

/**
 * A JFreeChart chart with its title and value axis label. A subclass builds the chart in its
 * create method; ChartPainter shows it. Data changes are made on the AWT event thread, as the
 * chart is painted there.
 */
public abstract class BaseChart {

	private String title;

	private String yLabel;

	protected JFreeChart chart;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		if (chart != null) {
			update(() -> chart.setTitle(title));
		}
	}

	public String getyLabel() {
		return yLabel;
	}

	/**
	 * The label of the value axis; set it before the chart is created.
	 */
	public void setyLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	/**
	 * The chart, null until it is created.
	 */
	public JFreeChart getChart() {
		return chart;
	}

	/**
	 * Removes all data from the chart.
	 */
	public abstract void clear();

	/**
	 * Runs a change of the chart's data on the AWT event thread: now when called there,
	 * otherwise queued in call order.
	 */
	protected void update(Runnable change) {
		if (EventQueue.isDispatchThread()) {
			change.run();
		} else {
			EventQueue.invokeLater(change);
		}
	}
}
