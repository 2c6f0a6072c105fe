/*
 * Shows the total object count for each item type twice: as a bar chart and as a two-column table.
 * The chart is drawn in an AWT frame embedded in SWT. The constructor builds the empty chart and
 * table and wires the double-click handler. initPage must then be called to fill both views from
 * the shared summaryMap, where a type with no entry counts as 0. Double-clicking a schema-level
 * type collects the summaries and schema names of all schema types and opens an
 * ItemTypeSummaryDialog. dispose releases the chart data and the AWT frame before the SWT widget.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.chart.chart.BarChart;
import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.model.BarChartData;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.estimate.ItemTypeSummary;

import java.awt.Color;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;

public class EstimateSummaryComposite extends Composite {
	private Composite barchartComp;
	protected BarChart barChart;
	protected ChartPainter painter = ChartPainter.getInstance();
	private CommonTableViewer schemaObjectTable;
	/**
	 * Item type code to its summary, stored as passed in; the chart, the table labels and the
	 * double-click handler all read it.
	 */
	private Map<Integer, ItemTypeSummary> summaryMap;
	/**
	 * Holds only the schema-level types added by initPage; it decides which rows react to a
	 * double-click.
	 */
	private List<Integer> schemaItemTypeList = new ArrayList<>();
	/**
	 * AWT frame hosting the chart; it is not an SWT child, so dispose closes it explicitly.
	 */
	private Frame frame;

	public EstimateSummaryComposite(Composite parent, int style, Map<Integer, ItemTypeSummary> summaryMap) {
		super(parent, style);
		this.summaryMap = summaryMap;
		this.setLayout(new GridLayout(1, false));

		createGraphComposite();

		Composite tableComposite = new Composite(this, SWT.NONE);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableComposite.setLayout(new GridLayout(1, false));
		schemaObjectTable = createTable(tableComposite);

		schemaObjectTable.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// The table allows multiple selection, but only the first selected element is
				// used.
				Object[] types = schemaObjectTable.getSelectionElements();
				if (types == null || types.length == 0) {
					return;
				}
				int type = (Integer) types[0];
				// Database-level types appear in the table but not in this list, so
				// double-clicking them does nothing.
				if (!schemaItemTypeList.contains(new Integer(type))) {
					return;
				}

				Map<Integer, ItemTypeSummary> schemasMap = new HashMap<>();
				List<String> schemaNames = new ArrayList<>();
				// Unions the schema names of every schema type in the order first met; e.g.
				// {S1,S2} then {S2,S3} gives [S1,S2,S3]. Types with no summary are skipped here,
				// though the full type list is still passed to the dialog.
				for (Iterator iterator = schemaItemTypeList.iterator(); iterator.hasNext();) {
					Integer integer = (Integer) iterator.next();
					int itemType = integer;
					ItemTypeSummary summary = summaryMap.get(itemType);
					if (summary == null) {
						continue;
					}
					Map<String, Long> map = summary.getSchemaMap();
					schemasMap.put(itemType, summary);
					for (String schemaName : map.keySet()) {
						if (!schemaNames.contains(schemaName)) {
							schemaNames.add(schemaName);
						}
					}
				}

				ItemTypeSummaryDialog dlg = new ItemTypeSummaryDialog(EstimateSummaryComposite.this.getShell(),
						schemaItemTypeList, schemaNames, schemasMap);
				dlg.open();
			}
		});
	}

	/**
	 * Schema types are listed before database types; either list may be null. Elements are set
	 * before refresh because the overridden refresh sizes the page count from them.
	 */
	public void initPage(List<Integer> schemaObjectList, List<Integer> databaseObjectList) {
		List<Integer> objectList = new ArrayList<>();
		if (schemaObjectList != null) {
			objectList.addAll(schemaObjectList);
			schemaItemTypeList.addAll(schemaObjectList);
		}
		if (databaseObjectList != null) {
			objectList.addAll(databaseObjectList);
		}
		schemaObjectTable.setElements(objectList.toArray());

		setChartData(objectList);

		schemaObjectTable.refresh(true);
	}

	/**
	 * Replaces any earlier dataset with one bar per item type, all in a single "total" series, in
	 * list order.
	 */
	private void setChartData(List<Integer> itemTypeList) {
		this.barChart.clear();
		List<BarChartData> barChartDatas = new ArrayList<>();
		for (Integer integer : itemTypeList) {
			int itemType = integer;

			BarChartData barChartData = new BarChartData();
			// A type missing from summaryMap is charted as 0 rather than throwing.
			barChartData.setValue(summaryMap.get(itemType) == null ? 0L : summaryMap.get(itemType).getTotalCount());
			barChartData.setSeries(Messages.getMessage("dte.report.estimate.object.total"));
			barChartData.setCategory(Globals.getItemTypeName(itemType, false));

			barChartDatas.add(barChartData);
		}
		this.barChart.setDataset(barChartDatas);
	}

	private void createGraphComposite() {
		ScrolledComposite graphComposite = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		graphComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		graphComposite.setLayout(new GridLayout());
		graphComposite.setExpandHorizontal(true);
		graphComposite.setExpandVertical(true);

		Composite chartContent = new Composite(graphComposite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		chartContent.setLayout(layout);

		graphComposite.setContent(chartContent);

		// SWT_AWT.new_Frame requires a parent created with SWT.EMBEDDED.
		this.barchartComp = new Composite(chartContent, SWT.BORDER | SWT.EMBEDDED);
		GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		barchartComp.setLayoutData(grid);

		this.frame = SWT_AWT.new_Frame(barchartComp);

		this.barChart = new BarChart();

		barChart.setTitle("");
		barChart.setyLabel(getYLabel());

		barChart.setMaxWidth(0.03D);

		barChart.createBarChart();

		// The casts assume the chart uses a category plot with a BarRenderer; series 0 is the only
		// series setChartData creates.
		CategoryPlot plot = (CategoryPlot) barChart.getChart().getPlot();
		// Lets long item type names wrap onto up to four lines under each bar.
		plot.getDomainAxis().setMaximumCategoryLabelLines(4);
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setSeriesPaint(0, new Color(30, 144, 255));

		painter.paint(frame, barChart, false);

		graphComposite.layout(true, true);
		chartContent.redraw();
		graphComposite.redraw();
	}

	private CommonTableViewer createTable(Composite rootComposite) {
		DtsTableViewer table = new DtsTableViewer(rootComposite,
				SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER) {
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				// Column 0 shows the type name and column 1 the total count, which is 0 when the
				// type has no summary.
				int itemType = (Integer) element;
				if (columnIndex == 0) {
					return Globals.getItemTypeName(itemType, false);
				}

				return summaryMap.get(itemType) == null ? 0L : summaryMap.get(itemType).getTotalCount();
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				if (columnIndex == 0) {
					return 300;
				}
				return 200;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 0) {
					return SWT.LEFT;
				}
				return SWT.RIGHT;
			}

			@Override
			public void refresh(boolean updateLabels) {
				super.refresh(updateLabels);
				// Keeps the pager in step with the current element count after each refresh.
				this.pageComposite.setPageNumber(this.elements.length);
			}
		};
		table.createButtons(rootComposite, false, false, false, true, false, null, true);
		table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		String[] columnNames = {
				Messages.getMessage("dte.report.esitmate.table.column1"),
				Messages.getMessage("dte.report.estimate.table.column2") };
		// Starts with column headers and no rows; initPage supplies the elements.
		table.setElements(columnNames, new Object[0]);
		return table;
	}

	protected String getYLabel() {
		return Messages.getMessage("dte.report.estimate.chart.ylabel");
	}

	/**
	 * Clears the chart and disposes the AWT frame before the SWT widgets go away.
	 */
	public void dispose() {
		if (this.barChart != null) {
			this.barChart.clear();
		}
		if (this.frame != null) {
			this.frame.dispose();
		}
		super.dispose();
	}
}
