/*
 * Builds a scrolling vertical stack of time-series charts, one TPS chart and one QPS chart per
 * instance in performanceMap. Each chart is drawn with AWT inside an SWT embedded frame. An
 * instance gets a chart of a kind only when its value is non-null and that kind's max map has
 * entries. Every chart and frame created is recorded, so dispose can clear the charts and release
 * the AWT frames before the SWT composite itself goes.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.chart.chart.BaseChart;
import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.chart.TimeSeriesChart;
import com.norrolix.dts.core.model.estimate.EstimatePerformance;

import java.awt.Frame;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class EstimatePerformanceComposite extends Composite {

    /**
     * One shared painter serves every chart in this composite.
     */
    private ChartPainter painter = ChartPainter.getInstance();
    /**
     * AWT frames created by createChart, disposed in dispose.
     */
    private List<Frame> frameList = new ArrayList<Frame>();
    /**
     * Charts created by createChart, cleared in dispose.
     */
    private List<BaseChart> charts = new ArrayList<BaseChart>();

    public EstimatePerformanceComposite(Composite parent, int style, Map<String, EstimatePerformance> performanceMap) {
        super(parent, style);
        setLayout(new GridLayout(1, false));
        ScrolledComposite graphComposite = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
        graphComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        GridLayout graphLayout = new GridLayout();
        graphComposite.setLayout(graphLayout);

        // Lets the content stretch to fill the viewport; setMinSize below sets the point where
        // scrollbars appear.
        graphComposite.setExpandHorizontal(true);
        graphComposite.setExpandVertical(true);

        Composite chartContent = new Composite(graphComposite, SWT.NONE);

        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        chartContent.setLayout(layout);
        // Charts follow the map's iteration order, with an instance's TPS chart placed before its
        // QPS chart.
        for (Map.Entry<String, EstimatePerformance> entry : performanceMap.entrySet()) {
            // Only the max map is checked; the average map may still be empty.
            if (entry.getValue() != null && entry.getValue().getTpsMaxMap().size() > 0) {
                createChart(chartContent, entry.getKey(), entry.getValue(), true);
            }
            if (entry.getValue() != null && entry.getValue().getQpsMaxMap().size() > 0)
                createChart(chartContent, entry.getKey(), entry.getValue(), false);
        }
        graphComposite.setContent(chartContent);

        graphComposite.setMinSize(computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    private void createChart(Composite chartContent, String instanceName, EstimatePerformance performance, boolean tps) {
        // The EMBEDDED style is needed for SWT_AWT.new_Frame to host an AWT frame in this
        // composite.
        Composite timeSerieschartComp = new Composite(chartContent, SWT.BORDER | SWT.EMBEDDED);
        GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Each chart cell is at least 250 pixels tall.
        grid.minimumHeight = 250;
        timeSerieschartComp.setLayoutData(grid);
        Frame frame = SWT_AWT.new_Frame(timeSerieschartComp);
        // 创建带时间的统计图形
        TimeSeriesChart timeSeriesChart = new TimeSeriesChart();
        // The title is the instance name plus the metric, e.g. "db1 TPS". String.valueOf turns a
        // null name into "null".
        timeSeriesChart.setTitle(new StringBuilder(String.valueOf(instanceName)).append(" ").append(tps ? "TPS" : "QPS").toString());

        if (tps) {
            timeSeriesChart.setyLabel("TPS");
        } else {
            timeSeriesChart.setyLabel("QPS");
        }
        // The pattern shows values with up to three decimal places.
        timeSeriesChart.setFormat(new DecimalFormat("##.###"), false);
        timeSeriesChart.setDataFormat("yyyy-MM-dd HH:mm:ss");
        timeSeriesChart.setyMin(0);
        // The y axis runs from 0 to the ceiling of the recorded maximum, e.g. a max TPS of 12.3
        // gives a top of 13. setyMaxExtend(false) is set just below.
        timeSeriesChart.setyMax(Math.ceil(tps ? performance.getMaxTps() : performance.getMaxQps()));
        timeSeriesChart.setyMaxExtend(false);
        timeSeriesChart.createTimeSeriesChart();
        frameList.add(frame);
        charts.add(timeSeriesChart);

        // Series keys "0" (MAX) and "1" (AVG) must match the keys used in addValue below.
        timeSeriesChart.addSeries(String.valueOf(0), "MAX");
        timeSeriesChart.addSeries(String.valueOf(1), "AVG");
        Map<Date, Double> maxMap = tps ? performance.getTpsMaxMap() : performance.getQpsMaxMap();
        Map<Date, Double> avgMap = tps ? performance.getTpsAvgMap() : performance.getQpsAvgMap();
        for (Map.Entry<Date, Double> entry : maxMap.entrySet()) {
            timeSeriesChart.addValue(String.valueOf(0), entry.getKey(), entry.getValue());
        }
        for (Map.Entry<Date, Double> entry : avgMap.entrySet()) {
            timeSeriesChart.addValue(String.valueOf(1), entry.getKey(), entry.getValue());
        }
        // Painting happens after both series are filled.
        painter.paint(frame, timeSeriesChart, false);
    }

    @Override
    public void dispose() {
        // Charts are cleared and frames disposed before the SWT parent, so the AWT side is
        // released first.
        for (BaseChart chart : charts) {
            chart.clear();
        }
        for (Frame frame : frameList) {
            frame.dispose();
        }
        super.dispose();
    }
}
