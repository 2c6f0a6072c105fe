package com.norrolix.common.chart.chart;

import com.norrolix.common.chart.model.BarChartData;

import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * A vertical bar chart: a CategoryPlot with a BarRenderer over a category dataset, one bar per
 * series in each category.
 */
public class BarChart extends BaseChart {

	private final DefaultCategoryDataset dataset = new DefaultCategoryDataset();

	/** The widest a bar may be, as a share of the axis length; 0 for no limit. */
	private double maxWidth;

	/**
	 * The widest a bar may be, as a share of the category axis length (0.03 is 3%).
	 */
	public void setMaxWidth(double maxWidth) {
		this.maxWidth = maxWidth;
		if (chart != null) {
			((BarRenderer) ((CategoryPlot) chart.getPlot()).getRenderer()).setMaximumBarWidth(maxWidth > 0 ? maxWidth : 1.0);
		}
	}

	/**
	 * Builds the chart with the title, value axis label and bar width set so far.
	 */
	public void createBarChart() {
		chart = ChartFactory.createBarChart(getTitle(), null, getyLabel(), dataset, PlotOrientation.VERTICAL, true,
				true, false);
		BarRenderer renderer = (BarRenderer) ((CategoryPlot) chart.getPlot()).getRenderer();
		if (maxWidth > 0) {
			renderer.setMaximumBarWidth(maxWidth);
		}
	}

	/**
	 * Adds the bars to the chart; a bar of a series and category already shown takes the new
	 * value.
	 */
	public void setDataset(List<BarChartData> datas) {
		List<BarChartData> bars = new ArrayList<BarChartData>(datas);
		update(() -> {
			for (BarChartData data : bars) {
				dataset.addValue(data.getValue(), data.getSeries(), data.getCategory());
			}
		});
	}

	@Override
	public void clear() {
		update(() -> dataset.clear());
	}
}
