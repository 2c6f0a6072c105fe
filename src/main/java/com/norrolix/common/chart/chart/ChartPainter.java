package com.norrolix.common.chart.chart;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;

import org.jfree.chart.ChartPanel;

/**
 * Shows charts in AWT frames, such as those SWT_AWT.new_Frame embeds in an SWT composite.
 */
public class ChartPainter {

	private static final ChartPainter INSTANCE = new ChartPainter();

	private ChartPainter() {
	}

	public static ChartPainter getInstance() {
		return INSTANCE;
	}

	/**
	 * Shows the chart in the frame with its menu and mouse zoom.
	 */
	public void paint(Frame frame, BaseChart chart) {
		paint(frame, chart, true);
	}

	/**
	 * Shows the chart in the frame, replacing what the frame showed. With interactive the chart
	 * has its pop-up menu (copy, save, print, zoom) and zooms on a mouse drag; otherwise it only
	 * shows tool tips. The chart must have been created.
	 */
	public void paint(Frame frame, BaseChart chart, boolean interactive) {
		if (chart.getChart() == null) {
			throw new IllegalStateException("The chart has not been created");
		}
		Runnable show = () -> {
			ChartPanel panel = new ChartPanel(chart.getChart(), interactive, interactive, interactive, interactive, true);
			panel.setDomainZoomable(interactive);
			panel.setRangeZoomable(interactive);
			panel.setMouseWheelEnabled(interactive);
			for (Component old : frame.getComponents()) {
				if (old instanceof ChartPanel) {
					((ChartPanel) old).setChart(null);
				}
			}
			frame.removeAll();
			frame.setLayout(new BorderLayout());
			frame.add(panel, BorderLayout.CENTER);
			frame.validate();
			frame.repaint();
		};
		if (EventQueue.isDispatchThread()) {
			show.run();
		} else {
			EventQueue.invokeLater(show);
		}
	}
}
