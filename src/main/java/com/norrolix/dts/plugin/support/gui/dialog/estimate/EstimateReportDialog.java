/*
 * Builds a tree-navigated report dialog that shows the results of an estimate run, assembling its
 * pages from the summaries and database configuration fetched for the current plugin parameters.
 * addPages reads every summary once to set the show flags, table-info strategies and item-type
 * map. It then creates pages in a fixed order under a source-image group, a summary node and
 * optional detail nodes, recording each page's title in pageMap under its creation index. Pages
 * are filled lazily: doInitPage looks up the index's title and calls the matching init method with
 * the composite stored in a field at build time. close disposes each page's single content control
 * before the base dialog closes.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigDesc;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateSqlType;
import com.norrolix.dts.core.model.estimate.EstimateSummary;
import com.norrolix.dts.core.model.estimate.ItemTypeSummary;
import com.norrolix.dts.core.model.estimate.TableInfoSummary;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.core.transformer.estimate.IEstimater;
import com.norrolix.dts.plugin.support.gui.dialog.TreePropertyDialog;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo.BaseEstimateTableInfoComposite;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo.EstimateTableColumnsComposite;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo.EstimateTableConstraintComposite;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo.EstimateTableConstraintCountComposite;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo.EstimateTableDataComposite;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo.EstimateTableIndexComposite;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo.EstimateTableIndexCountComposite;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo.EstimateTableRowCountComposite;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo.EstimateTableTypeComposite;
import com.norrolix.dts.plugin.support.gui.dialog.simplepage.BaseReportDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseSummaryDetailComposite;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.EstimateSummaryDetailComposite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 评估详细报表
 * 
 */
public class EstimateReportDialog  extends BaseReportDialog {

    protected BaseSummaryDetailComposite objectDetailComposite;

    protected BaseSummaryDetailComposite sqlDetailComposite;

    protected BaseSummaryDetailComposite codeDetailComposite;

    /**
     * Show flags are set only in addPages; later page building, lazy initialisation and the
     * isEstimate overrides all read them, so they must be final before any page is created.
     */
    protected Boolean showObject = false;

    protected Boolean showSql = false;

    protected Boolean showSlowSql = false;

    protected Boolean showCode = false;

    protected Boolean showTableInfo = false;

    protected Boolean showSqlInfo = false;

    /**
     * Index 0 of the array returned by getEstimateDbConfig; stays null when that call fails, which
     * removes the base-info, performance and destination-config pages.
     */
    private EstimateDbConfigParam sourceDbConfigParam;

    /**
     * Index 1 of the same array; it only decides whether the configuration page is titled as a
     * config page or a database page.
     */
    private EstimateDbConfigParam destDbConfigParam;

    /**
     * Strategies of the TABLE summary; a null or empty set means no table-info group, no table
     * pages and a false isEstimateTableInfo.
     */
    private Set<Strategy> tableInfoStrategies;

    /**
     * Table-info composites stay null when their strategy is absent; initTableInfoPage tests for
     * that before initialising.
     */
    private BaseEstimateTableInfoComposite tableTypeComposite;

    private BaseEstimateTableInfoComposite tableRowCountComposite;

    private BaseEstimateTableInfoComposite tableDataComposite;

    private BaseEstimateTableInfoComposite tableColumnsComposite;

    private BaseEstimateTableInfoComposite tableIndexComposite;

    private BaseEstimateTableInfoComposite tableIndexCountComposite;

    private BaseEstimateTableInfoComposite tableConstraintComposite;

    private BaseEstimateTableInfoComposite tableConstraintCountComposite;

    /**
     * The four SQL-type composites are always created together when the SQL info group exists, one
     * per EstimateSqlType.
     */
    private BaseEstimateSqlInfoComposite sqlTypeLenthComposite;

    private BaseEstimateSqlInfoComposite sqlTypeStatementComposite;

    private BaseEstimateSqlInfoComposite sqlTypeComplexComposite;

    private BaseEstimateSqlInfoComposite sqlTypeSpecComposite;
    private Composite tableInfoComposite;

    /**
     * Rows shared by every table-info composite; they are loaded only when table strategies exist.
     */
    private List<TableInfoSummary> tableInfoSummaryList;

    /**
     * Item-type map of the total summary, given to the object summary page; a null or empty map
     * suppresses that page.
     */
    private Map<Integer, ItemTypeSummary> itemTypeMap;

    private EstimateSummaryComposite objectSummaryComposite;

    private EstimatePerformanceComposite performanceComposite;

    /**
     * Maps a page's creation index to its title, and is the only link between an index handed in
     * by the base dialog and the page kind; doInitPage and selectionPageChanged both look titles
     * up here.
     */
    private Map<Integer, String> pageMap = new HashMap<>();

    /**
     * Incremented once for every page created, right after its pageMap entry, so it stays equal to
     * the number of pages built so far and in step with num in addPages.
     */
    private int pageNum = 0;

    /**
     * Titles are resolved once when the class loads; page dispatch compares titles against these
     * exact strings, so two equal titles would both route to the first matching branch in
     * doInitPage.
     */
    private static String SOURCE_IMAGE = Messages.getMessage("dte.report.title.source.image");

    private static String BASE_INFO = Messages.getMessage("dte.report.title.base.info");

    private static String OBJECT_SUMMARY = Messages.getMessage("dte.report.title.object.summary");

    private static String PERFORMANCE = Messages.getMessage("dte.report.title.performance");

    private static String DEST_CONFIG = Messages.getMessage("dte.report.title.dest.config");

    private static String DEST_DATABASE = Messages.getMessage("dte.report.title.dest.database");

    private static String ESTIMATE_SUMMARY = Messages.getMessage("dte.report.title.estimate.summary");

    private static String TABLE_INFO_SUMMARY = Messages.getMessage("dte.tableinfo.summary");

    private static String TABLE_TYPE = Messages.getMessage("dte.report.dialog.page.tableType");

    private static String TABLE_ROW_COUNT = Messages.getMessage("dte.report.dialog.page.tableRowCount");

    private static String TABLE_DATA = Messages.getMessage("dte.report.dialog.page.tableData");

    private static String TABLE_COLUMNS = Messages.getMessage("dte.report.dialog.page.tableColumns");

    private static String TABLE_INDEX = Messages.getMessage("dte.report.dialog.page.tableIndex");

    private static String TABLE_INDEX_COUNT = Messages.getMessage("dte.report.dialog.page.tableIndexCount");

    private static String TABLE_CONSTRAINT = Messages.getMessage("dte.report.dialog.page.tableConstraint");

    private static String TABLE_CONSTRAINT_COUNT = Messages.getMessage("dte.report.dialog.page.tableConstraintCount");

    private static String SQL_INFO_SUMMARY = Messages.getMessage("dte.report.title.sql.summary");

    /**
     * Built with the same Globals call that addSqlTypePage uses for its page titles, which lets
     * doInitPage recognise the SQL type pages by title.
     */
    private static String SQL_TYPE_LENGTH = Globals.getEstimateSqlTypeStr(EstimateSqlType.SQL_TYPE_LENGTH);

    private static String SQL_TYPE_STATEMENT = Globals.getEstimateSqlTypeStr(EstimateSqlType.SQL_TYPE_STATEMENT);

    private static String SQL_TYPE_COMPLEX = Globals.getEstimateSqlTypeStr(EstimateSqlType.SQL_TYPE_COMPLEX);

    private static String SQL_TYPE_SPEC = Globals.getEstimateSqlTypeStr(EstimateSqlType.SQL_TYPE_SPEC);

    private static String OBJECT_DETAIL = Messages.getMessage("dte.dialog.EstimateReportDialog.object.detail");

    private static String SQL_DETAIL = Messages.getMessage("dte.dialog.EstimateReportDialog.sql.detail");

    private static String CODE_DETAIL = Messages.getMessage("dte.dialog.EstimateReportDialog.code.detail");

    /**
     * Nothing is built here; pages come from addPages.
     */
    public EstimateReportDialog(Shell shell, PluginParam pluginParam, String name) {
        super(shell, pluginParam, name);
    }

    @Override
    protected void addPages() {
        // Invisible tree root with an empty title and -1 ordering; the source-image group, the
        // optional destination-config page and the estimate summary page hang directly under it.
        root = new TreePropertyDialog.SelectNode(null, "", true, null, -1, -1);

        // Any failure to load summaries leaves an empty array, so the loop below sets nothing and
        // only the source-image group and the estimate summary page are added.
        try {
            summarys = dtsService.getSummarys(pluginParam);
        } catch (Exception e) {
            summarys = new BaseSummary[0];
        }
        for (BaseSummary summary : summarys) {
            // A TABLE summary also falls through to the final else below and sets showObject, so
            // it counts both as table info and as an object estimate.
            if (summary.getKey() == ItemType.TABLE) {
                tableInfoStrategies = ((EstimateSummary) summary).getStrategies();
                // Only strategies present in this set get pages; the building code below re-tests
                // tableInfoStrategies itself rather than this flag.
                showTableInfo = tableInfoStrategies != null && tableInfoStrategies.size() > 0;
                if (showTableInfo) {
                    tableInfoSummaryList = ((EstimateSummary) summary)
                            .getTableInfoSummaryList(Messages.getMessage("dte.tableinfo.schemaname.total"));
                }
            }
            // The total row supplies the item-type map and tells whether SQL type statistics
            // exist; it never sets a show flag.
            if (summary.getKey() == BaseSummary.KEY_TOTAL) {
                if (summary instanceof EstimateSummary) {
                    showSqlInfo = ((EstimateSummary) summary).isSqlInfo();
                }
                itemTypeMap = ((EstimateSummary) summary).getItemTypeMap();
            } else if (summary.getKey() == ItemType.SQL) {//SQL评估
                showSql = true;
            } else if (summary.getKey() == ItemType.SLOW_SQL) {//慢SQL评估
                // Slow SQL turns on showSql too, so the SQL detail page appears for either key,
                // and showSlowSql alone never occurs.
                showSql = true;
                showSlowSql = true;
            } else if (summary.getKey() == ItemType.CODE) {//代码评估
                showCode = true;
            } else {
                showObject = true;
            }
        }
        // On failure both config params stay null and every page that depends on them is skipped
        // below.
        try {
            EstimateDbConfigParam[] params = dtsService.getEstimateDbConfig(pluginParam);
            sourceDbConfigParam = params[0];
            destDbConfigParam = params[1];
        } catch (Exception e) {
            // do nothing

        }
        // Ordering value for each tree node; it grows by one per page and is threaded through the
        // helper methods, which return the advanced value.
        int num = 0;

        // 源库映像
        Composite sourceImage = newPage(SOURCE_IMAGE);
        pageMap.put(pageNum, SOURCE_IMAGE);
        pageNum++;
        TreePropertyDialog.SelectNode imageNode = new TreePropertyDialog.SelectNode(root, SOURCE_IMAGE, true,
                sourceImage, num++, -1);
        root.addChild(imageNode);
        nodes.add(imageNode);

        // Adds base info, performance and object summary pages in that order, each only when its
        // data exists.
        num = doAddSourceImagePages(imageNode, num);

        TreePropertyDialog.SelectNode detailNode = null;
        // 表、视图基础信息评估
        if (tableInfoStrategies != null && tableInfoStrategies.size() > 0) {
            tableInfoComposite = newPage(TABLE_INFO_SUMMARY);
            pageMap.put(pageNum, TABLE_INFO_SUMMARY);
            pageNum++;
            detailNode = new TreePropertyDialog.SelectNode(imageNode, TABLE_INFO_SUMMARY, true, tableInfoComposite,
                    num++, -1);
            imageNode.addChild(detailNode);
            nodes.add(detailNode);
            num = doAddTableInfoPages(detailNode, num);
        }

        // SQL信息评估
        if (showSql && showSqlInfo) {
            String title = SQL_INFO_SUMMARY;
            Composite sqlInfoComposite = newPage(title);
            pageMap.put(pageNum, title);
            TreePropertyDialog.SelectNode reportNode = new TreePropertyDialog.SelectNode(imageNode, title, true,
                    sqlInfoComposite, num++, -1);
            imageNode.addChild(reportNode);
            nodes.add(reportNode);
            // The increment comes after the node is built, unlike the other groups, but the
            // pageMap entry was already written with the old value, so the mapping stays correct.
            pageNum++;
            num = doAddSqlInfoPages(reportNode, num);
        }

        // 目标库映像
        if (sourceDbConfigParam != null) {
            addDestConfigPage(root, num++);
        }

        // 评估概述
        TreePropertyDialog.SelectNode comptiableNode = addEstimateSummaryPage(root, num++);

        // 对象评估详细
        if (showObject) {
            // Detail pages are added last, in the order object, SQL, code, each only when its flag
            // is set.
            addObjectDetailPage(comptiableNode, OBJECT_DETAIL, num++);
        }

        // sql评估详细
        if (showSql) {
            addSqlDetailPage(comptiableNode, SQL_DETAIL, num++);
        }

        // 代码评估详细
        if (showCode) {
            addCodeDetailPage(comptiableNode, CODE_DETAIL, num++);
        }
    }

    /**
     * Lays out one label/value row per advice entry in a two-column grid, skipping entries with an
     * empty description.
     */
    private void addDestConfigPage(TreePropertyDialog.SelectNode root, int num) {
        Composite rootComposite = createPageComposite(root, destDbConfigParam == null ? DEST_CONFIG : DEST_DATABASE,
                num);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 5;
        gridLayout.marginLeft = 10;
        rootComposite.setLayout(gridLayout);
        // Advice is derived from both configs and the source side of the plugin id; the
        // destination may be null here.
        List<EstimateDbConfigDesc> descs = Globals.getDatabaseInfoAdvise(sourceDbConfigParam, destDbConfigParam,
                PluginId.getSource(pluginParam.getPluginId()));
        for (EstimateDbConfigDesc desc : descs) {
            if (CStringUtil.isEmpty(desc.getDesc())) {
                continue;
            }
            Label title = new Label(rootComposite, SWT.NONE);
            title.setText(desc.getTitle() + ":");
            GridData gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
            title.setLayoutData(gridData);
            // A value longer than 100 characters or spanning more than 5 lines gets a bordered,
            // scrollable box capped at 50 pixels high; for example a 120-character single line
            // counts as long, while a 6-character, 3-line value does not.
            boolean longText = desc.getDesc().length() > 100 || getLineNum(desc.getDesc()) > 5;
            Text text = new Text(rootComposite, longText
                    ? SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
                    : SWT.MULTI | SWT.READ_ONLY);
            text.setText(desc.getDesc());
            // Status 2 is drawn in the system red and status 3 in RGB(255,165,0); every other
            // status keeps the default colour.
            if (desc.getStatus() == 2) {
                text.setForeground(ColorFactory.getSystemColor(SWT.COLOR_RED));
            } else if (desc.getStatus() == 3) {
                text.setForeground(ColorFactory.getColor(new RGB(255, 165, 0)));
            }
            gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
            if (longText) {
                gridData.heightHint = 50;
            }
            text.setLayoutData(gridData);
        }
    }

    /**
     * Counts lines by splitting on CRLF, CR or LF, trying CRLF first so it counts as one break;
     * "a\r\nb\nc" gives 3, and because split drops trailing empty strings "a\n\n" gives 1.
     */
    private int getLineNum(String str) {
        try {
            String[] lines = str.split("\r\n|\r|\n");
            return lines.length;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Creates the estimate summary page with a summary table that fills the page; the rows are
     * supplied later in doInitPage from summarys.
     */
    private TreePropertyDialog.SelectNode addEstimateSummaryPage(TreePropertyDialog.SelectNode root, int num) {
        Composite rootComposite = newPage(ESTIMATE_SUMMARY);
        pageMap.put(pageNum, ESTIMATE_SUMMARY);
        pageNum++;
        TreePropertyDialog.SelectNode compatibaleNode = new TreePropertyDialog.SelectNode(root, ESTIMATE_SUMMARY, true,
                rootComposite, num++, -1);
        root.addChild(compatibaleNode);
        nodes.add(compatibaleNode);

        reportTableViewer = createSummaryTableViewer(rootComposite);
        reportTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return compatibaleNode;
    }

    /**
     * Linear search of the registered estimaters by id; returns null when none are registered or
     * none matches.
     */
    private IPluginer getEstimater(int pluginId) {
        IEstimater[] estimaters = TransformerRegistry.getInstance().getEstimaters();
        if (estimaters == null || estimaters.length == 0) {
            return null;
        }
        for (IEstimater estimater : estimaters) {
            if (estimater.getId() == pluginId) {
                return estimater;
            }
        }
        return null;
    }

    /**
     * Common page factory: creates the page, adds its node under the given parent, gives it a
     * one-column filling layout with a 5-pixel top margin, and records its title under the current
     * pageNum, which it then advances.
     */
    private Composite createPageComposite(TreePropertyDialog.SelectNode imageNode, String name, int num) {
        Composite rootComposite = newPage(name);
        // Unlike the group and summary nodes, pages made here pass false as the third SelectNode
        // argument.
        TreePropertyDialog.SelectNode node = new TreePropertyDialog.SelectNode(imageNode, name, false, rootComposite,
                num, -1);
        imageNode.addChild(node);
        nodes.add(node);
        rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 5;
        rootComposite.setLayout(gridLayout);
        pageMap.put(pageNum, name);
        pageNum++;
        return rootComposite;
    }

    /**
     * Returns num advanced by one for each page actually added, so the caller can keep numbering
     * after a varying number of pages.
     */
    private int doAddSourceImagePages(TreePropertyDialog.SelectNode imageNode, int num) {
        if (sourceDbConfigParam != null) {
            addBaseInfoPage(imageNode, num++);
        }

        // 性能信息
        if (sourceDbConfigParam != null && sourceDbConfigParam.getPerformanceMap() != null
                && sourceDbConfigParam.getPerformanceMap().size() > 0) {
            addPerformacePage(imageNode, num++);
        }

        // 源库对象
        if (itemTypeMap != null && itemTypeMap.size() > 0) {
            addObjectSummaryPage(imageNode, num++);
        }
        return num;
    }

    /**
     * Replaces the default one-column layout with a two-column grid so each label sits beside its
     * value.
     */
    private void addBaseInfoPage(TreePropertyDialog.SelectNode imageNode, int num) {

        Composite rootComposite = createPageComposite(imageNode, BASE_INFO, num);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 5;
        gridLayout.marginLeft = 10;
        rootComposite.setLayout(gridLayout);
        // Values come from the source config; rows with empty values are skipped, and long values
        // get the same 100-character / 5-line rule as the configuration page.
        Map<String, String> showBaseInfos = Globals.getShowDatabaseInfo(sourceDbConfigParam);
        for (Map.Entry<String, String> baseInfo : showBaseInfos.entrySet()) {
            if (CStringUtil.isEmpty(baseInfo.getValue())) {
                continue;
            }
            Label title = new Label(rootComposite, SWT.NONE);
            title.setText(baseInfo.getKey() + ":");
            GridData gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
            title.setLayoutData(gridData);
            boolean longText = baseInfo.getValue().length() > 100 || getLineNum(baseInfo.getValue()) > 5;
            Text text = new Text(rootComposite, longText
                    ? SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
                    : SWT.MULTI | SWT.READ_ONLY);
            text.setText(baseInfo.getValue());
            gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
            if (longText) {
                gridData.heightHint = 50;
            }
            text.setLayoutData(gridData);
        }
    }

    /**
     * The composite is kept in a field because it gets its item lists only later, in
     * initObjectSummaryPage.
     */
    private void addObjectSummaryPage(TreePropertyDialog.SelectNode imageNode, int num) {
        Composite rootComposite = createPageComposite(imageNode, OBJECT_SUMMARY, num);
        objectSummaryComposite = new EstimateSummaryComposite(rootComposite, SWT.NONE, itemTypeMap);
        objectSummaryComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * Performance data is passed at build time; no later initialisation is routed to this page.
     */
    private void addPerformacePage(TreePropertyDialog.SelectNode imageNode, int num) {
        Composite rootComposite = createPageComposite(imageNode, PERFORMANCE, num);
        performanceComposite = new EstimatePerformanceComposite(rootComposite, SWT.NONE,
                sourceDbConfigParam.getPerformanceMap());
        performanceComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * Pages follow strategy order, not set order; index and constraint strategies each add a
     * detail and a count page. For example strategies {TABLE_TYPE, INDEX_INFO} starting at num 3
     * give type at 3, index at 4 and index count at 5, and 6 is returned.
     */
    private int doAddTableInfoPages(TreePropertyDialog.SelectNode detailNode, int num) {
        if (detailNode == null || tableInfoStrategies == null || tableInfoStrategies.size() == 0) {
            return num;
        }
        if (tableInfoStrategies.contains(Strategy.ESTIMATE_TABLE_TYPE)) {
            addTableTypePage(detailNode, num++);
        }
        if (tableInfoStrategies.contains(Strategy.ESTIMATE_TABLE_ROW_COUNT)) {
            addTableRowCountPage(detailNode, num++);
        }
        if (tableInfoStrategies.contains(Strategy.ESTIMATE_TABLE_DATA)) {
            addTableDataPage(detailNode, num++);
        }
        if (tableInfoStrategies.contains(Strategy.ESTIMATE_TABLE_COLUMN_INFO)) {
            addTableColumnPage(detailNode, num++);
        }
        if (tableInfoStrategies.contains(Strategy.ESTIMATE_INDEX_INFO)) {
            addTableIndexPage(detailNode, num++);
            addTableIndexCountPage(detailNode, num++);
        }
        if (tableInfoStrategies.contains(Strategy.ESTIMATE_CONSTRAINT_INFO)) {
            addTableConstraintPage(detailNode, num++);
            addTableConstraintCountPage(detailNode, num++);
        }
        return num;
    }

    @Override
    protected Control createContents(Composite parent) {
        // The cast assumes the base dialog gives its content GridData; the 1060 by 660 size hints
        // take effect through the following pack.
        Composite composite = (Composite) super.createContents(parent);
        GridData layoutData = (GridData) composite.getLayoutData();
        layoutData.widthHint = 1060;
        layoutData.heightHint = 660;
        getShell().pack();
        return composite;
    }

    @Override
    protected void initDialog() {
        pageInitedMap.put(1, true);
        if (pages.size() > 1) {
            selectionPageChanged(1);
        }
    }

    @Override
    protected void selectionPageChanged(int index, boolean select) {
        // Group pages have no content of their own, so selecting them is swallowed instead of
        // reaching the base handling.
        if (pageMap != null && pageMap.containsKey(index)) {
            if (CStringUtil.equals(pageMap.get(index), SOURCE_IMAGE)
                    || CStringUtil.equals(pageMap.get(index), TABLE_INFO_SUMMARY)) {
                return;
            }
        }
        super.selectionPageChanged(index, select);
    }

    @Override
    protected void doInitPage(int index) {
        // Pages whose titles are not listed here, such as base info, performance and the
        // configuration page, are fully built at creation and need no lazy fill.
        String title = pageMap.get(index);
        if (CStringUtil.equals(title, ESTIMATE_SUMMARY)) {
            reportTableViewer.setElements(summarys);
        } else if (CStringUtil.equals(title, OBJECT_SUMMARY)) {
            initObjectSummaryPage();
        } else if (CStringUtil.equals(title, OBJECT_DETAIL)) {
            initObjectDetailPage();
        } else if (CStringUtil.equals(title, SQL_DETAIL)) {
            initSqlDetailPage();
        } else if (CStringUtil.equals(title, CODE_DETAIL)) {
            initCodeDetailPage();
        } else if (CStringUtil.equals(title, TABLE_TYPE)) {
            initTableInfoPage(tableTypeComposite);
        } else if (CStringUtil.equals(title, TABLE_ROW_COUNT)) {
            initTableInfoPage(tableRowCountComposite);
        } else if (CStringUtil.equals(title, TABLE_DATA)) {
            initTableInfoPage(tableDataComposite);
        } else if (CStringUtil.equals(title, TABLE_COLUMNS)) {
            initTableInfoPage(tableColumnsComposite);
        } else if (CStringUtil.equals(title, TABLE_INDEX)) {
            initTableInfoPage(tableIndexComposite);
        } else if (CStringUtil.equals(title, TABLE_INDEX_COUNT)) {
            initTableInfoPage(tableIndexCountComposite);
        } else if (CStringUtil.equals(title, TABLE_CONSTRAINT)) {
            initTableInfoPage(tableConstraintComposite);
        } else if (CStringUtil.equals(title, TABLE_CONSTRAINT_COUNT)) {
            initTableInfoPage(tableConstraintCountComposite);
        } else if (CStringUtil.equals(title, SQL_TYPE_LENGTH)) {
            initSqlTypeInfoPage(sqlTypeLenthComposite);
        } else if (CStringUtil.equals(title, SQL_TYPE_STATEMENT)) {
            initSqlTypeInfoPage(sqlTypeStatementComposite);
        } else if (CStringUtil.equals(title, SQL_TYPE_COMPLEX)) {
            initSqlTypeInfoPage(sqlTypeComplexComposite);
        } else if (CStringUtil.equals(title, SQL_TYPE_SPEC)) {
            initSqlTypeInfoPage(sqlTypeSpecComposite);
        }
    }

    protected void addObjectDetailPage(TreePropertyDialog.SelectNode root, String title, int num) {
        Composite rootComposite = createPageComposite(root, title, num);
        // Object detail uses an anonymous subclass so its filter can exclude SQL, slow SQL and
        // code items that have their own detail pages.
        objectDetailComposite = new EstimateSummaryDetailComposite(rootComposite, pluginParam) {
            @Override
            protected BaseFilter doBuildFilter() {
                TaskFilter filter = new TaskFilter();
                filter.setTaskName(StringUtil.trim(filterText.getText()));
                // Each combo entry carries its item type as data keyed by its text, and that text
                // must be present as a key.
                int itemType = (Integer) filterCombo.getData(filterCombo.getText());
                // Choosing the total entry expands into every other listed item type except SQL,
                // slow SQL and code; picking one type filters on that type alone.
                if (itemType == BaseSummary.KEY_TOTAL) {
                    String[] items = filterCombo.getItems();
                    List<Integer> itemTypeList = new ArrayList<>();
                    for (String item : items) {
                        int tempItemType = (Integer) filterCombo.getData(item);
                        if (tempItemType == BaseSummary.KEY_TOTAL || tempItemType == ItemType.SQL
                                || tempItemType == ItemType.SLOW_SQL
                                || tempItemType == ItemType.CODE) {
                            continue;
                        }
                        itemTypeList.add(tempItemType);
                    }
                    filter.setItemTypeList(itemTypeList);
                } else {
                    filter.setItemTypeList(Arrays.asList(itemType));
                }
                // The status array is indexed like the combo, where index 0 is the "all" entry and
                // means no result filter; selecting index 2 filters on statuses[2].
                int[] statuses = getStatus();
                int selectionIndex = statusCombo.getSelectionIndex();// 这里有个"全部"，索引从0开始
                if (selectionIndex == 0) {
                    filter.setResultList(null);
                } else {
                    filter.setResultList((Arrays.asList(statuses[statusCombo.getSelectionIndex()])));
                }
                return filter;
            }

            @Override
            protected boolean isExpBtnVisible() {
                return false;
            }
        };
        objectDetailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * SQL and code detail pages use the base dialog's detail composite; their item types are
     * supplied in initSqlDetailPage and initCodeDetailPage.
     */
    protected void addSqlDetailPage(TreePropertyDialog.SelectNode root, String title, int num) {
        Composite rootComposite = createPageComposite(root, title, num);
        sqlDetailComposite = createDetailComposite(rootComposite);
        sqlDetailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    protected void addCodeDetailPage(TreePropertyDialog.SelectNode root, String title, int num) {
        Composite rootComposite = createPageComposite(root, title, num);
        codeDetailComposite = createDetailComposite(rootComposite);
        codeDetailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * Each table page stores its composite in its own field so doInitPage can pass it to
     * initTableInfoPage; only the type page also receives the source plugin id.
     */
    protected void addTableTypePage(TreePropertyDialog.SelectNode detailNode, int num) {
        Composite rootComposite = createPageComposite(detailNode, TABLE_TYPE, num);
        tableTypeComposite = new EstimateTableTypeComposite(rootComposite, pluginParam,
                PluginId.getSource(pluginParam.getPluginId()), tableInfoStrategies);
        tableTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    protected void addTableRowCountPage(TreePropertyDialog.SelectNode detailNode, int num) {
        Composite rootComposite = createPageComposite(detailNode, TABLE_ROW_COUNT, num);
        tableRowCountComposite = new EstimateTableRowCountComposite(rootComposite, pluginParam, tableInfoStrategies);
        tableRowCountComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    protected void addTableDataPage(TreePropertyDialog.SelectNode detailNode, int num) {
        Composite rootComposite = createPageComposite(detailNode, TABLE_DATA, num);
        tableDataComposite = new EstimateTableDataComposite(rootComposite, pluginParam, tableInfoStrategies);
        tableDataComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    protected void addTableColumnPage(TreePropertyDialog.SelectNode detailNode, int num) {
        Composite rootComposite = createPageComposite(detailNode, TABLE_COLUMNS, num);
        tableColumnsComposite = new EstimateTableColumnsComposite(rootComposite, pluginParam, tableInfoStrategies);
        tableColumnsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    protected void addTableIndexPage(TreePropertyDialog.SelectNode detailNode, int num) {
        Composite rootComposite = createPageComposite(detailNode, TABLE_INDEX, num);
        tableIndexComposite = new EstimateTableIndexComposite(rootComposite, pluginParam, tableInfoStrategies);
        tableIndexComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    protected void addTableIndexCountPage(TreePropertyDialog.SelectNode detailNode, int num) {
        Composite rootComposite = createPageComposite(detailNode, TABLE_INDEX_COUNT, num);
        tableIndexCountComposite = new EstimateTableIndexCountComposite(rootComposite, pluginParam, tableInfoStrategies);
        tableIndexCountComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    protected void addTableConstraintPage(TreePropertyDialog.SelectNode detailNode, int num) {
        Composite rootComposite = createPageComposite(detailNode, TABLE_CONSTRAINT, num);
        tableConstraintComposite = new EstimateTableConstraintComposite(rootComposite, pluginParam, tableInfoStrategies);
        tableConstraintComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    protected void addTableConstraintCountPage(TreePropertyDialog.SelectNode detailNode, int num) {
        Composite rootComposite = createPageComposite(detailNode, TABLE_CONSTRAINT_COUNT, num);
        tableConstraintCountComposite = new EstimateTableConstraintCountComposite(rootComposite, pluginParam,
                tableInfoStrategies);
        tableConstraintCountComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * Schema items and database items come from the strategies supported by the matching
     * estimater's dialect adapter; SQL, slow SQL and code are appended to the database items when
     * those estimates exist.
     */
    private void initObjectSummaryPage() {
        IPluginer pluginer = getEstimater(pluginParam.getPluginId());
        List<Integer> schemaItems = Globals
                .getItemsByStrategies(pluginer.getDialectAdapter().supportSchemaObjectStrategys());
        List<Integer> databaseItems = Globals
                .getItemsByStrategies(pluginer.getDialectAdapter().supportDbObjectStrategys());
        if (showSql) {
            databaseItems.add(ItemType.SQL);
            if (showSlowSql) {
                databaseItems.add(ItemType.SLOW_SQL);
            }
        }
        if (showCode) {
            databaseItems.add(ItemType.CODE);
        }
        objectSummaryComposite.initPage(schemaItems, databaseItems);
    }

    private void initObjectDetailPage() {
        // Collects every summary key except SQL, slow SQL and code, including the total key,
        // sorted ascending, and selects the total by default.
        List<Integer> taskTypes = new ArrayList<>();
        for (BaseSummary data : summarys) {
            if (data.getKey() == ItemType.SQL || data.getKey() == ItemType.SLOW_SQL
                    || data.getKey() == ItemType.CODE) {
                continue;
            }
            taskTypes.add(data.getKey());
        }
        Collections.sort(taskTypes);
        objectDetailComposite.init(taskTypes, BaseSummary.KEY_TOTAL);
    }

    /**
     * With only SQL the list is [SQL] and SQL is selected; with slow SQL it becomes [TOTAL, SQL,
     * SLOW_SQL] and the total is selected.
     */
    private void initSqlDetailPage() {
        List<Integer> taskTypes = new ArrayList<>();
        taskTypes.add(ItemType.SQL);
        if (showSlowSql) {
            taskTypes.add(0, BaseSummary.KEY_TOTAL);
            taskTypes.add(ItemType.SLOW_SQL);
        }
        sqlDetailComposite.init(taskTypes, showSlowSql ? BaseSummary.KEY_TOTAL : ItemType.SQL);
    }

    private void initCodeDetailPage() {
        List<Integer> taskTypes = new ArrayList<>();
        taskTypes.add(ItemType.CODE);
        codeDetailComposite.init(taskTypes, ItemType.CODE);
    }

    private void initTableInfoPage(BaseEstimateTableInfoComposite composite) {
        // Skips composites whose strategy page was never built and leaves pages empty when there
        // are no table rows.
        if (composite == null || tableInfoSummaryList == null || tableInfoSummaryList.size() == 0) {
            return;
        }
        composite.init(tableInfoSummaryList);
    }

    @Override
    protected boolean isEstimateObject() {
        return showObject;
    }

    @Override
    protected boolean isEstimateSql() {
        // True when SQL or slow SQL was estimated; since slow SQL also sets showSql, this matches
        // showSql.
        return showSql || showSlowSql ? true : false;
    }

    @Override
    protected boolean isEstimateTableInfo() {
        // Mirrors the condition that creates the table-info group in addPages.
        return tableInfoStrategies != null && tableInfoStrategies.size() > 0 ? true : false;
    }

    @Override
    protected void openExportTableInfoDialog() {
        // The export dialog gets the same strategies and source id as the table pages.
        ExportTransformObjectDialog dlg = new ExportTransformObjectDialog(getShell(), pluginParam, tableInfoStrategies,
                PluginId.getSource(pluginParam.getPluginId()));
        dlg.open();
    }

    /**
     * Always adds the four SQL type pages in a fixed order: length, statement, complexity, spec.
     */
    private int doAddSqlInfoPages(TreePropertyDialog.SelectNode detailNode, int num) {
        if (detailNode == null) {
            return num;
        }
        addSqlTypePage(detailNode, num++, EstimateSqlType.SQL_TYPE_LENGTH);
        addSqlTypePage(detailNode, num++, EstimateSqlType.SQL_TYPE_STATEMENT);
        addSqlTypePage(detailNode, num++, EstimateSqlType.SQL_TYPE_COMPLEX);
        addSqlTypePage(detailNode, num++, EstimateSqlType.SQL_TYPE_SPEC);
        return num;
    }

    protected void addSqlTypePage(TreePropertyDialog.SelectNode detailNode, int num, EstimateSqlType type) {
        // The title is computed with the same call as the static SQL_TYPE constants, which is what
        // lets doInitPage find these pages again.
        String title = Globals.getEstimateSqlTypeStr(type);
        Composite rootComposite = createPageComposite(detailNode, title, num);
        // A type outside the four listed still gets a page, but no composite is stored for it.
        if (type == EstimateSqlType.SQL_TYPE_LENGTH) {
            sqlTypeLenthComposite = createEstimateSqlInfoComposite(rootComposite, type);
        } else if (type == EstimateSqlType.SQL_TYPE_STATEMENT) {
            sqlTypeStatementComposite = createEstimateSqlInfoComposite(rootComposite, type);
        } else if (type == EstimateSqlType.SQL_TYPE_COMPLEX) {
            sqlTypeComplexComposite = createEstimateSqlInfoComposite(rootComposite, type);
        } else if (type == EstimateSqlType.SQL_TYPE_SPEC) {
            sqlTypeSpecComposite = createEstimateSqlInfoComposite(rootComposite, type);
        }
    }

    private BaseEstimateSqlInfoComposite createEstimateSqlInfoComposite(Composite rootComposite,
            EstimateSqlType estimetSqlType) {
        BaseEstimateSqlInfoComposite composite = new BaseEstimateSqlInfoComposite(rootComposite, pluginParam,
                PluginId.getSource(pluginParam.getPluginId()), estimetSqlType);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return composite;
    }

    /**
     * Uses the first estimate summary whose key is the total; without one the page stays empty.
     */
    private void initSqlTypeInfoPage(BaseEstimateSqlInfoComposite composite) {
        EstimateSummary totalSummary = null;
        for (BaseSummary summary : summarys) {
            if (summary instanceof EstimateSummary) {
                if (((EstimateSummary) summary).getKey() == BaseSummary.KEY_TOTAL) {
                    totalSummary = (EstimateSummary) summary;
                    break;
                }
            }
        }
        if (totalSummary != null) {
            composite.init(totalSummary);
        }
    }

    @Override
    public boolean close() {
        // Each page's single content control is disposed before the base dialog closes; pages with
        // no children or several are left alone, and an exception on one page does not stop the
        // others.
        for (Composite page : pages) {
            try {
                if (page.getChildren().length == 1) {
                    page.getChildren()[0].dispose();
                }
            } catch (Exception e2) {
                // ignore
            }

        }
        return super.close();
    }
    
   
}
