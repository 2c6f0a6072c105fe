/*
 * Shows, for one statement category, how many statements fall into each of its subtypes, as a bar
 * chart above a one-row table. The constructor resolves the subtype list from the database type
 * and category, builds the chart inside an AWT frame embedded in SWT, then creates a table with
 * one column per subtype name; init later fills both from an EstimateSummary. Column widths, cell
 * text, chart bars and the dialog's combo map all index into the same sqlTypes list, so column i
 * always reports subtype i. Double-clicking the table opens a SqlInfoDialog built from those same
 * subtypes.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.chart.chart.BarChart;
import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.model.BarChartData;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.estimate.EstimateSqlType;
import com.norrolix.dts.core.model.estimate.EstimateSummary;

import java.awt.Color;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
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

public class BaseEstimateSqlInfoComposite extends Composite {
	
	private Composite barchartComp;
	protected BarChart barChart;
	protected ChartPainter painter=ChartPainter.getInstance();
	
	protected CommonTableViewer table;
	
	protected int dbType=-1;
	// 语句大类型
	protected EstimateSqlType sqlType;
	// 该大类型下语句子类型列表
	protected List<EstimateSqlType> sqlTypes;
	
	private PluginParam pluginParam;
	private Frame frame;
	
	public BaseEstimateSqlInfoComposite(Composite parent,PluginParam pluginParam, int dbType, EstimateSqlType sqlType) {
		this(parent, SWT.NONE, pluginParam, dbType, sqlType);
	}

	public BaseEstimateSqlInfoComposite(Composite parent, int style, PluginParam pluginParam, int dbType, EstimateSqlType sqlType) {
		super(parent, style);
		this.dbType = dbType;
		this.sqlType = sqlType;
		this.pluginParam = pluginParam;
		setLayout(new GridLayout(1, false));
		
		// The subtype list must be resolved before the chart and table are built. Column headers,
		// widths, cell text, chart categories and the double-click dialog's selection map all read
		// it.
		this.sqlTypes=EstimateSqlType.getEstimateSqlInfoList(dbType, sqlType);
		
		createGraphComposite();
		
		Composite tableComposite = new Composite(this, SWT.NONE);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableComposite.setLayout(new GridLayout(1, false));

		table = createTable(tableComposite);
		
		// The listener is attached to table, so it can only be added after createTable has
		// assigned it.
		addDoubleClickListener();
		
		// The table starts with subtype-name headers and no rows. Rows arrive only when init
		// supplies a summary.
		table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		// 设置列标题
		table.setElements(getColumnNames().toArray(new String[] {}), new Object[] {});
	}

	private void createGraphComposite() {
		ScrolledComposite graphComposite = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
		graphComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		graphComposite.setLayout(new GridLayout());
		graphComposite.setExpandHorizontal(true);
		graphComposite.setExpandVertical(true);
		
		Composite chartContent=new Composite(graphComposite, SWT.NONE);
		GridLayout layout=new GridLayout(2, false);
		layout.marginWidth=0;
		chartContent.setLayout(layout);
		graphComposite.setContent(chartContent);
		
		// SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED; the AWT frame it returns
		// hosts the chart.
		barchartComp = new Composite(chartContent, SWT.EMBEDDED
				| SWT.BORDER);
		GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		barchartComp.setLayoutData(grid);
		frame = SWT_AWT.new_Frame(barchartComp);

		barChart = new BarChart();
		barChart.setTitle("");
		barChart.setyLabel(getYLabel());
		barChart.setMaxWidth(0.03);
		barChart.createBarChart();
		// The chart's plot is read as a category plot so its domain axis and renderer can be tuned
		// before the first paint.
		CategoryPlot plot = (CategoryPlot) barChart.getChart().getPlot();
		plot.getDomainAxis().setMaximumCategoryLabelLines(4);// 设置分类标签最多四行
		BarRenderer renderer = (BarRenderer)plot.getRenderer();
		// Series 0 is the only series, because setChartData gives every bar the parent category's
		// name as its series.
		renderer.setSeriesPaint(0, new java.awt.Color(30, 144, 255));
		painter.paint(frame, barChart, false);
		graphComposite.layout(true, true);
		chartContent.redraw();
		graphComposite.redraw();
	}
	
	/***
	 * BaseEstimateSqlInfoComposite初始化
	 * @param summary
	 */
	public void init(EstimateSummary summary) {
		// The chart is rebuilt first. Then the summary becomes the table's single row, so each
		// cell shows that summary's count for one subtype.
		setChartData(summary);
		table.setElements(new EstimateSummary[]{summary});
		// This goes through the refresh override below, which also hands the row count (here 1) to
		// the pager.
		table.refresh(true);
	}

	protected String getYLabel() {
		return Messages.getMessage("dte.report.dialog.page.sqlCount");
	}

	/***
	 * @name 创建表结构
	 * @param rootComposite
	 * @return
	 */
	protected CommonTableViewer createTable(Composite rootComposite) {
		// Cell text and widths are delegated to the protected doGet methods so a subclass can
		// change them without rebuilding the viewer. Every column is right-aligned.
		DtsTableViewer table=new DtsTableViewer(rootComposite,
				SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL
						| SWT.V_SCROLL | SWT.BORDER) {
				@Override
				protected Object getColumnText(Object element, int columnIndex) {
					return doGetColumnText(element, columnIndex);
				}

				@Override
				protected int getColumnWidth(int columnIndex) {
					return doGetColumnWidth(columnIndex);
				}

				@Override
				protected int getColumnStyle(int columnIndex) {
					return SWT.RIGHT;
				}

				@Override
				public void refresh(boolean updateLables) {
					super.refresh(updateLables);
					// 设置分页数量
					this.pageComposite.setPageNumber(this.elements.length);
				}
		};
		table.createButtons(rootComposite, false, false, false, true, false, null,true);
		return table;
	}
	
	/***
	 * @name 设置表格列宽
	 * @param columnIndex
	 * @return
	 */
	protected int doGetColumnWidth(int columnIndex) {
		// Columns beyond the subtype list get a fixed width of 100. Otherwise the width grows with
		// the name: a 6-character name gives 6*8+30 = 78 when scaleByDPI returns its argument
		// unchanged.
		if(columnIndex>=sqlTypes.size()) {
			return 100;
		}
		
		return sqlTypes.get(columnIndex).getName().length()*SWTUtility.scaleByDPI(8)+SWTUtility.scaleByDPI(30);
	}
	
	/***
   	 * @name 获取表头名称
   	 * @return
   	 */
	protected List<String> getColumnNames(){
		if(sqlTypes == null || sqlTypes.size() == 0) {
			return null;
		}
		List<String> sqlTypeStrs=new ArrayList<String>();
		for(EstimateSqlType type:sqlTypes) {
			sqlTypeStrs.add(type.getName());
		}
		return sqlTypeStrs;
	}

	/***
	 * @name 显示的数据
	 * @return
	 */
	protected Object doGetColumnText(Object element, int columnIndex) {
		EstimateSummary summary=(EstimateSummary)element;
		// Indices past the subtype list show no text. Otherwise the cell is the summary's count
		// for the subtype at that index.
		if(columnIndex>=sqlTypes.size()) {
			return null;
		}
		
		return summary.getEstimateSqlTypeCount(sqlTypes.get(columnIndex));
	}

	/***
	 * 设置图表数据
	 */
	private void setChartData(EstimateSummary summary) {
		// Old bars are cleared so that calling init again replaces the data instead of adding to
		// it.
		barChart.clear();
		
		List<BarChartData> barChartDatas=new ArrayList<BarChartData>();
		for(EstimateSqlType type:sqlTypes) {
			BarChartData barChartData=new BarChartData();
			barChartData.setValue(summary.getEstimateSqlTypeCount(type));
			// All bars share one series named after the parent category. Each bar's category is a
			// subtype name, giving one bar per subtype.
			barChartData.setSeries(sqlType.getName());
			barChartData.setCategory(type.getName());
			barChartDatas.add(barChartData);
		}
		barChart.setDataset(barChartDatas);
	}
	
	/***
	 * 双击表格打开语句详情对话框
	 */
	public void addDoubleClickListener() {
		table.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				List<String> buttonNames = getColumnNames();
				// The dialog gets the subtype names as its button names, and its combo map comes
				// from doGetSelectionMap.
				SqlInfoDialog dialog = new SqlInfoDialog(getShell(), pluginParam, buttonNames, sqlType) {
					@Override
					protected Map<String, Object> getSelectionComboMap() {
						return doGetSelectionMap();
					}
				};
				dialog.open();
			}
		});
	}
	
	/***
	 * 设置下拉框的值
	 * @return
	 */
	private Map<String, Object> doGetSelectionMap() {
		if(sqlTypes ==null || sqlTypes.size()==0) {
			return null;
		}
		Map<String, Object> maps=new HashMap<String, Object>();
		for(EstimateSqlType sqlType:sqlTypes) {
			// The map is keyed by subtype name. If two subtypes share a name, the later one
			// overwrites the earlier.
			maps.put(sqlType.getName(), sqlType);
		}
		return maps;
	}
	
	@Override
	public void dispose() {
		// The chart data is cleared and the embedded AWT frame disposed before the SWT widgets, so
		// the frame does not outlive its host composite.
		if (barChart != null)
			barChart.clear();
		if (frame != null)
			frame.dispose();
		super.dispose();
	}
}
