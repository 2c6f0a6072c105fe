/*
 * Shows one kind of table-level estimate as a bar chart above a table of per-schema
 * TableInfoSummary rows. A subclass picks the kind by overriding getTableInfoType, and that value
 * together with dbType yields the category list that sets both the table columns and the chart
 * bars. The constructor builds the chart, then the table, then wires the listeners. init then
 * loads the rows and charts the first one, and later selections re-chart the chosen rows.
 * Double-clicking a row opens a TableInfoDialog whose combo entries, filter and label are read
 * back from this composite.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo;

import com.norrolix.common.chart.chart.BarChart;
import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.model.BarChartData;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.core.model.estimate.TableInfoSummary;
import com.norrolix.dts.core.report.ReportGenerator;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;

public class BaseEstimateTableInfoComposite extends Composite {

    /**
     * SWT host for the embedded AWT chart; it is created with SWT.EMBEDDED so that SWT_AWT can
     * place a Frame inside it.
     */
    private Composite barchartComp;

    protected BarChart barChart;
    /**
     * Shared painter that draws barChart into the AWT frame.
     */
    protected ChartPainter painter = ChartPainter.getInstance();
    //表格
    protected CommonTableViewer table;

    /**
     * Passed with the table-info type to EstimateTableInfoType.getCategoryList and
     * ReportGenerator; it stays -1 unless the five-argument constructor is given another value.
     */
    protected int dbType = -1;

    protected long executeId;
    protected DtsAgentInfo[] dtsAgentInfos;

    private Set<Strategy> transformStrategies;
    
	private PluginParam pluginParam;

    /**
     * AWT frame created inside barchartComp; dispose releases it together with the widget.
     */
    private Frame frame;

    /**
     * 构造函数
     *
     * @param parent
     * @param style
     */
    public BaseEstimateTableInfoComposite(Composite parent, int style, PluginParam pluginParam, Set<Strategy> transformStrategies) {
        // Uses -1 as dbType.
        this(parent, style, pluginParam, -1, transformStrategies);
    }

    /**
     * 构造函数
     *
     * @param parent
     * @param style
     */
    public BaseEstimateTableInfoComposite(Composite parent, int style, PluginParam pluginParam, int dbType, Set<Strategy> transformStrategies) {
        super(parent, style);

        this.pluginParam = pluginParam;
        this.dbType = dbType;
        this.transformStrategies = transformStrategies;

        //主页面布局
        this.setLayout(new GridLayout(1, false));

        //创建图形面板
        createGraphComposite();

        //创建表格面板
        Composite tableComposite = new Composite(this, SWT.NONE);
        tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tableComposite.setLayout(new GridLayout(1, false));

        // getYLabel, createTable, getColumnNames and getTableInfoType all run here, before any
        // subclass field is set, so overrides must not depend on subclass state; the shown
        // overrides only return constants or look up messages.
        table = createTable(tableComposite);
        addDoubleClickListener();

        table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // Builds the columns, the schema column first and then one per category, with no rows
        // until init supplies them.
        table.setElements(getColumnNames(), new Object[]{});

        table.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // The table allows multiple selection, so each selected summary becomes its own
                // series in the chart; an empty selection leaves the chart as it was.
                Object[] selectionElements = table.getSelectionElements();
                if (selectionElements == null || selectionElements.length == 0) {
                    return;
                }
                List<TableInfoSummary> tableInfoSummaryList = new ArrayList<>();
                for (Object object : selectionElements) {
                    // Only TableInfoSummary elements are charted and others are skipped; if none
                    // remain, the chart is not touched.
                    if (object instanceof TableInfoSummary) {
                        TableInfoSummary tableInfoSummary = (TableInfoSummary) object;
                        tableInfoSummaryList.add(tableInfoSummary);
                    }
                }
                if (tableInfoSummaryList.size() > 0) {
                    setChartData(tableInfoSummaryList);
                }
            }
        });
    }

    /**
     * 增加双击监听
     */
    public void addDoubleClickListener() {
        // Subclasses that should open no detail dialog override this with an empty body, and the
        // constructor still calls it.
        table.addDoubleClickListener(new IDoubleClickListener() {

            public void doubleClick(DoubleClickEvent event) {
                List<String> buttonNames = getButtonNameList();

                // The anonymous dialog pulls its combo entries, filter type and combo label from
                // this composite, so subclass overrides of those methods reach the dialog.
                TableInfoDialog dialog = new TableInfoDialog(getShell(), pluginParam, buttonNames, transformStrategies) {
                    @Override
                    protected Map<String, Object> getSelectionComboMap() {
                        return BaseEstimateTableInfoComposite.this.doGetSelectionMap();
                    }

                    @Override
                    protected int getFilterType() {
                        return BaseEstimateTableInfoComposite.this.getTableInfoType();
                    }

                    @Override
                    protected String getSelectionComboMessage() {
                        return BaseEstimateTableInfoComposite.this.doGetSelectionComboMessage();
                    }
                };
                dialog.open();
            }
        });
    }

    /**
     * 初始化双击详情界面的选择框
     */
    protected Map<String, Object> doGetSelectionMap() {
        // Keys are display names from Globals and values are the category ids; a HashMap keeps no
        // order, and two ids with the same name would leave only the last one.
        Map<String, Object> maps = new HashMap<String, Object>();
        for (Integer buttonId : getChartCategoryList()) {
            maps.put(Globals.getEstimateTableInfoName(buttonId), buttonId);
        }
        return maps;
    }

    protected String doGetSelectionComboMessage() {
        // Any type not listed here, including the base value -1, yields null.
        switch (getTableInfoType()) {
            case EstimateTableInfoType.TABLE_TYPE:
                return Messages.getMessage("dte.tableinfo.detail.dialog.column3");
            case EstimateTableInfoType.TABLE_ROW_COUNT:
                return Messages.getMessage("dte.tableinfo.detail.dialog.column4");
            case EstimateTableInfoType.TABLE_DATA:
                return Messages.getMessage("dte.tableinfo.detail.dialog.column5");
            case EstimateTableInfoType.TABLE_COLUMNS:
                return Messages.getMessage("dte.tableinfo.detail.dialog.column6");
            case EstimateTableInfoType.TABLE_INDEX_COUNT:
                return Messages.getMessage("dte.tableinfo.detail.dialog.column7");
            case EstimateTableInfoType.TABLE_CONSTRAINT_COUNT:
                return Messages.getMessage("dte.tableinfo.detail.dialog.column8");
            default:
                return null;
        }
    }

    /**
     * 初始化界面
     */
    public void init(List<TableInfoSummary> tableInfoSummaryList) {

        // 初始化条形图的值为ALL
        TableInfoSummary totalTableInfoSummary = tableInfoSummaryList.get(0);
        // The first summary is taken as the total row, so the list must not be empty; the chart
        // starts with that row alone, while the table lists every row, the total included.
        setChartData(Arrays.asList(totalTableInfoSummary));

        // 更新表格值
        table.setElements(tableInfoSummaryList.toArray());
        // The overridden refresh also updates the page count from the number of elements.
        table.refresh(true);
    }

    private void createGraphComposite() {
        // The scrolled composite lets the chart area scroll when space is short; the expand
        // settings make the content fill the area otherwise.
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

        //条形图部分
        barchartComp = new Composite(chartContent, SWT.BORDER | SWT.EMBEDDED);
        GridData grid = new GridData(GridData.FILL, GridData.FILL, true, true);
        barchartComp.setLayoutData(grid);

        // Needs the SWT.EMBEDDED style given to barchartComp above.
        frame = SWT_AWT.new_Frame(barchartComp);

        barChart = new BarChart();
        barChart.setTitle("");
        barChart.setyLabel(getYLabel());
        barChart.setMaxWidth(0.03);
        barChart.createBarChart();
        CategoryPlot plot = (CategoryPlot) barChart.getChart().getPlot();
        CategoryAxis domainAxis = plot.getDomainAxis();
        // Long category names can wrap onto up to four lines under each bar group.
        domainAxis.setMaximumCategoryLabelLines(4);
        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        // Paints series 0 a fixed blue; other series keep the renderer's default paints.
        renderer.setSeriesPaint(0, new java.awt.Color(30, 144, 255));
        // Draws the empty chart now; its data arrives later through setChartData.
        painter.paint(frame, barChart, false);

        graphComposite.layout(true, true);
        chartContent.redraw();
        graphComposite.redraw();
    }

    /**
     * 创建表格
     *
     * @param rootComposite
     * @return
     */
    protected CommonTableViewer createTable(Composite rootComposite) {
        final DtsTableViewer table = new DtsTableViewer(rootComposite, SWT.H_SCROLL | SWT.V_SCROLL |
                SWT.READ_ONLY | SWT.BORDER | SWT.MULTI) {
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
                // Schema names are left-aligned and counts are right-aligned.
                if (columnIndex == 0) {
                    return SWT.LEFT;
                }
                return SWT.RIGHT;
            }

            @Override
            public void refresh(boolean updateLabels) {
                super.refresh(updateLabels);
                // Keeps the paging control in step with the number of rows after each refresh.
                pageComposite.setPageNumber(elements.length);
            }
        };
        table.createButtons(rootComposite, false, false, false, true, false, null, true);
        
        return table;
    }

    protected int doGetColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 200;
            default:
                return 100;
        }
    }

    protected Object doGetColumnText(Object element, int columnIndex) {
        TableInfoSummary summary = (TableInfoSummary) element;
        // Column 0 holds the schema name and column i holds the count for category i-1; for
        // example, column 2 shows getStatusCount of the second category. An index beyond the list,
        // or a null list, gives an empty string.
        if (columnIndex == 0) {
            return summary.getSchemaName();
        } else if (getChartCategoryList() == null) {
            return "";
        } else if (columnIndex > 0 && columnIndex <= getChartCategoryList().length) {
            return summary.getStatusCount(getChartCategoryList()[columnIndex - 1]);
        }
        return "";
    }

    protected String[] getColumnNames() {
        List<String> columnNames = new ArrayList<String>();
        columnNames.add(Messages.getMessage("dte.report.dialog.page.tableInfo.columnName"));

        // 应该显示的图形分类
        for (Integer category : getChartCategoryList()) {
            columnNames.add(Globals.getEstimateTableInfoName(category.intValue()));
        }

        return columnNames.toArray(new String[0]);
    }


    /**
     * 初始化数据集
     */
    private void setChartData(List<TableInfoSummary> tableInfoSummaryList) {
        // Old data is cleared first so that a new selection replaces the chart rather than adding
        // to it.
        barChart.clear();

        List<BarChartData> barChartDatas = new ArrayList<BarChartData>();
        // Each summary becomes a series and each category a bar group: two summaries with three
        // categories give six values, grouped by category name and split by schema name.
        for (TableInfoSummary tableInfoSummary : tableInfoSummaryList) {
            for (Integer tableType : getChartCategoryList()) {
                BarChartData barChartData = new BarChartData();
                barChartData.setValue(tableInfoSummary.getStatusCount(tableType));
                barChartData.setSeries(tableInfoSummary.getSchemaName());
                barChartData.setCategory(Globals.getEstimateTableInfoName(tableType));

                barChartDatas.add(barChartData);
            }
        }

        barChart.setDataset(barChartDatas);
    }

    protected String getYLabel() {
        return Messages.getMessage("dte.report.dialog.page.tableCount");
    }

    protected Integer[] getChartCategoryList() {
        // -1 means no type is chosen, so there are no categories.
        int filterType = getTableInfoType();
        if (filterType == -1) {
            return null;
        }
        return EstimateTableInfoType.getCategoryList(filterType, dbType);
    }

    protected List<String> getButtonNameList() {
        int filterType = getTableInfoType();
        if (filterType == -1) {
            return null;
        }
        // These names are handed to the detail dialog as its buttons.
        return ReportGenerator.getEstimateTableInfoCategoryNameList(filterType, dbType);
    }

    /**
     * Subclasses return their EstimateTableInfoType constant; the base value -1 marks that no type
     * is chosen.
     */
    protected int getTableInfoType() {
        return -1;
    }

    @Override
    public void dispose() {
        // Clears the chart data and disposes the AWT frame before the SWT widgets go, since the
        // frame lives inside barchartComp.
        if (barChart != null) {
            barChart.clear();
        }
        if (frame != null) {
            frame.dispose();
        }
        super.dispose();
    }
}
