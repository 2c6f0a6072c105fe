/*
 * Shows an analysis dialog over the given items: the number of items per item type, the number of
 * tables per tag (huge, partitioned, temporary, with primary key, with foreign keys, at least
 * 10000 rows, at least 1024³ used), and a paged, sortable, filterable list of table details.
 * createDialogArea first builds the viewers and then calls initDialog, which fills objStaticsMap
 * and tabStaticsMap and pushes them into those viewers. The OK button is relabelled "save as", and
 * okPressed writes the same maps and detail rows into an Excel workbook. The save code reads the
 * maps, so it relies on initDialog having already run once.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.gui.PageComposite;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformObjectPage;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 表和表数据分析对话框。
 */
public class TransformAnalyDialog extends BaseDtsDialog {

    /**
     * One-row viewer of counts per item type; it stays null when inputItems is empty, which is why
     * initDialog checks for null.
     */
    private CommonTableViewer objStaticsTV;

    /**
     * One-row viewer of counts per table tag; it stays null unless at least one input item is a
     * TABLE.
     */
    private CommonTableViewer tableStaticsTV;
    /**
     * The detail viewer and its pager are created only when tables exist, so both stay null
     * otherwise.
     */
    private DtsTableViewer tableDetailTV;
    private PageComposite tableDetailPageComposite;

    /**
     * Used here only for its name in the shell title, so it must be non-null.
     */
    private IPluginer pluginer;

    /**
     * The single source for the statistics, the detail rows and the export; for TABLE items
     * getSourceTable() is dereferenced without a null check.
     */
    private BaseItem[] inputItems;

    // 以下是保存数据使用的变量
    /**
     * <item type name , num>
     */
    private Map<String, Integer> objStaticsMap = new LinkedHashMap<String, Integer>();
    /**
     * <table tag , num>
     */
    private Map<String, Integer> tabStaticsMap = new LinkedHashMap<String, Integer>();

    protected volatile BlockingQueue<List<BaseItem>> transformItemBuf;

    /**
     * These localized texts are used directly as keys of tabStaticsMap, so they double as the
     * column headers in the dialog and in the sheet.
     */
    private static final String TABLE_HUGE = Messages.getMessage("dts.table.type.huge");
    private static final String TABLE_PART = Messages.getMessage("dts.table.type.part");
    private static final String TABLE_TEMP = Messages.getMessage("dts.table.type.temp");
    private static final String TABLE_PK = Messages.getMessage("dts.table.type.hasPK");
    private static final String TABLE_FK = Messages.getMessage("dts.table.type.hasFK");
    private static final String TABLE_ROW_NUM_10000 = Messages.getMessage("dts.table.type.rowNum10000");
    private static final String TABLE_USED_1G = Messages.getMessage("dts.table.type.used1g");

    /**
     * This order fixes the column order of the table statistics, because initDialog inserts each
     * tag into the LinkedHashMap in this sequence.
     */
    private static final String[] TABLE_TAGS = new String[]{TABLE_HUGE, TABLE_PART, TABLE_TEMP, TABLE_PK, TABLE_FK, TABLE_ROW_NUM_10000, TABLE_USED_1G};

    /**
     * 表详细信息所属列
     */
    private static final String[] TABLE_DETAIL_COLUMNS = new String[]{
            Messages.getMessage("schematable.column.source"),
            Messages.getMessage("schematable.column.sourceobject"),
            Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableType"),//表类型
                Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableLob"),//LOB
                Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableRowCount"),//行数
                Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableUsed"),//预估大小
    };

    // ===============================================================
    // Methods
    // ===============================================================

    /**
     * 构造函数
     *
     * @param shell 类继承对象
     * @param inputTransformItems 初始选中的对象
     */
    public TransformAnalyDialog(Shell shell, IPluginer transformer, BaseItem[] inputTransformItems) {
        // Only stores the arguments; nothing is computed until createDialogArea runs.
        super(shell);
        this.pluginer = transformer;
        this.inputItems = inputTransformItems;
    }

    @Override
    protected void configureShell(Shell shell) {
        // The title joins the localized dialog title with the plugin's name.
        shell.setText(Messages.getMessage("dts.dialog.TransformAnalyDialog.title") + " - " + pluginer.getName());
        shell.setImage(getParentShell().getImage());
        super.configureShell(shell);
        // Fixed size of 1010 x 660, set after the superclass has configured the shell.
        shell.setSize(1010, 660);
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.TransformAnalyDialog");
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = (Composite) super.createContents(parent);
        // Assumes the contents composite carries GridData; the hints plus pack() then size the
        // shell to 1010 x 660.
        GridData d = (GridData) composite.getLayoutData();
        d.widthHint = 1010;
        d.heightHint = 660;
        getShell().pack();
        return composite;
    }


    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        GridLayout gl = new GridLayout();
        gl.marginWidth = 5;
        gl.marginHeight = 5;
        gl.marginTop = 5;
        gl.marginHeight = 5;
        gl.verticalSpacing = 5;
        rootComposite.setLayout(gl);

        Label label = new Label(rootComposite, SWT.NONE);
        // The label shows the total number of input items, so it reads 0 for an empty input.
        label.setText(Messages.getMessage("dts.dialog.TransformAnalyDialog.label.objStatics") + inputItems.length);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

        // Without items no object statistics viewer is made, and initDialog skips filling it.
        if (inputItems.length > 0) {
            objStaticsTV = createStaticsTv(rootComposite, objStaticsMap);
        }

        // Only non-Unix systems get an invisible label here as an extra grid row.
        if (!SystemUtil.isUnix()) {
            // 非Unix系统下添加一个不可见的占位组件
            label = new Label(rootComposite, SWT.NONE);
            label.setVisible(false);
        }

        // The same TABLE filter is repeated in getTotalElements and saveStaticsPage; all three
        // must agree on what counts as a table.
        List<BaseItem> tableItems = new ArrayList<>();
        for (BaseItem item : inputItems) {
            if (item.getItemType() == ItemType.TABLE) {
                tableItems.add(item);
            }
        }
        if (tableItems.size() > 0) {

            label = new Label(rootComposite, SWT.NONE);
            label.setText(Messages.getMessage("dts.dialog.TransformAnalyDialog.label.tabStatics") + tableItems.size());
            label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
            tableStaticsTV = createStaticsTv(rootComposite, tabStaticsMap);

            Composite optionsComposite = new Composite(rootComposite, SWT.NONE);
            // The detail label and the filter controls from createFilterComposite share this
            // zero-margin 13-column grid row above the detail table.
            gl = new GridLayout(13, false);
            gl.horizontalSpacing = 5;
            gl.verticalSpacing = 0;
            gl.marginWidth = 0;
            gl.marginHeight = 0;
            optionsComposite.setLayout(gl);
            optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

            // Detail columns are indexed 0–5 in the order of TABLE_DETAIL_COLUMNS: schema, name,
            // type, LOB, row count, used size.
            tableDetailTV = new DtsTableViewer(rootComposite, SWT.BORDER | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION) {
                @Override
                protected int getColumnWidth(int index) {
                    // Any index outside 0–5 falls back to width 100.
                    switch (index) {
                        case 0:
                            return 100;
                        case 1:
                            return 250;
                        case 2:
                            return 85;
                        case 3:
                            return 80;
                        case 4:
                            return 80;
                        case 5:
                            return 80;
                    }
                    return 100;
                }

                @Override
                protected Object getColumnText(Object element, int index) {
                    // Cell text comes from doGetTableDetailColumnText, the same method the Excel
                    // export uses, so the screen and the sheet show the same values.
                    BaseItem transformItem = (BaseItem) element;
                    return doGetTableDetailColumnText(transformItem, index);
                }

                @Override
                protected int getColumnStyle(int column) {
                    // Only schema and object name are left-aligned; other columns keep the
                    // superclass style.
                    switch (column) {
                        case 0:
                        case 1:
                            return SWT.LEFT;
                    }
                    return super.getColumnStyle(column);
                }

                @Override
                protected int compare(int column, Object element1, Object element2) {

                    // Sorting compares the displayed values; a null sorts after a non-null, and
                    // two nulls are equal.
                    Object text1 = getColumnText(element1, column);
                    Object text2 = getColumnText(element2, column);
                    if (text1 != null && text2 == null) {
                        return -1;
                    }
                    if (text1 == null && text2 != null) {
                        return 1;
                    }
                    if (text1 == null && text2 == null) {
                        return 0;
                    }
                    // Row count and used size sort by the raw long values of the source table, not
                    // by the displayed text, and an empty text is put after the other value. The
                    // arguments are swapped, so larger values come first: with 500 and 20000 rows,
                    // compare(500-row, 20000-row) = Long.compare(20000, 500) = 1.
                    if (column == 4 || column == 5) {
                        if (StringUtil.isEmpty(text1.toString())) {
                            return 1;
                        }
                        if (StringUtil.isEmpty(text2.toString())) {
                            return -1;
                        }
                        if (column == 4) {
                            return Long.compare(((BaseItem) element2).getSourceTable().getRowCount(), ((BaseItem) element1).getSourceTable().getRowCount());
                        } else {
                            return Long.compare(((BaseItem) element2).getSourceTable().getUsed(), ((BaseItem) element1).getSourceTable().getUsed());
                        }
                    }
                    // The text columns 0–3 use the superclass comparison.
                    return super.compare(column, element1, element2);
                }

                @Override
                protected List getTotalElements() {
                    // The table list is rebuilt from inputItems on every call, so paging and
                    // filtering always start from every input table.
                    List<BaseItem> tableItems = new ArrayList<>();
                    for (BaseItem item : inputItems) {
                        if (item.getItemType() == ItemType.TABLE) {
                            tableItems.add(item);
                        }
                    }
                    return tableItems;
                }

                @Override
                protected boolean isElementFiltered(Object element, BaseFilter filter, boolean isLocked) {
                    // Filtering tests the item's source object through Globals.isFiltered; a null
                    // filter is passed on as null, and isLocked is ignored.
                    return Globals.isFiltered(((BaseItem) element).getSourceObject(), filter == null ? null : (TransformObjectFilter) filter);
                }
            };
            // The detail table is the only control that grows vertically, so it takes the
            // remaining height.
            tableDetailTV.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            tableDetailTV.setSortable(true);
            label = new Label(optionsComposite, SWT.NONE);
            label.setText(Messages.getMessage("dts.dialog.TransformAnalyDialog.label.tabDetail"));
            GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            label.setLayoutData(gd);
            // The filter controls are added to optionsComposite, to the right of the detail label.
            tableDetailTV.createFilterComposite(optionsComposite, false, true, false);

            // The pager's refreshData only asks the detail viewer to reload, and its total label
            // is turned off.
            tableDetailPageComposite = new PageComposite(rootComposite, 100) {
                @Override
                protected void refreshData() {
                    tableDetailTV.refreshDatas();
                }

                @Override
                protected boolean showTotalLabel() {
                    return false;
                }
            };
            // Installs the headers with an empty element array, selects page 1 and then runs the
            // first refresh.
            tableDetailTV.setElements(TABLE_DETAIL_COLUMNS, new Object[]{});
            tableDetailPageComposite.setCurPageNumber(1);
            tableDetailTV.refreshDatas();
        }

        // Must run after the viewers exist, because initDialog ends by giving them the filled
        // maps.
        initDialog();
        return rootComposite;
    }

    /**
     * Maps a detail column index to its value for both the viewer and the export. Columns 2–4 are
     * delegated to BaseTransformObjectPage, column 5 returns "" for non-table items, and any other
     * index also returns "".
     */
    private Object doGetTableDetailColumnText(BaseItem transformItem, int index) {
        switch (index) {
            case 0:
                return transformItem.getSourceSchema();
            case 1:
                return transformItem.getSourceObjectName();
            case 2:
                return BaseTransformObjectPage.getTableType(transformItem);
            case 3:
                return BaseTransformObjectPage.getTableLob(transformItem);
            case 4:
                return BaseTransformObjectPage.getTableRowNum(transformItem);
            case 5:
                if (transformItem.getItemType() != ItemType.TABLE) {
                    return "";
                }
                Table table = transformItem.getSourceTable();
                // For a TABLE item the source table must be non-null, or this line throws.
                return table.getUsedStr();
        }
        return "";
    }

    /**
     * Builds a viewer with one column per map key in insertion order; initDialog gives it a single
     * element, so it shows one row of counts.
     */
    private CommonTableViewer createStaticsTv(Composite rootComposite, Map<String, Integer> staticMap) {
        CommonTableViewer tv = new CommonTableViewer(rootComposite, SWT.BORDER | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION) {

            @Override
            protected int getColumnWidth(int index) {
                // The width depends on header length: 1 → 50, 2 → 40, 3 → 60, 4 or 5 → 80, more
                // than 5 → 170; for example a 6-character header gets 170.
                String[] headers = staticMap.keySet().toArray(new String[]{});
                // The index must lie within the number of keys; unlike getColumnText, this method
                // has no bounds check.
                String header = headers[index];
                if (header.length() == 1) {
                    return 50;
                } else if (header.length() == 2) {
                    return 40;
                } else if (header.length() == 3) {
                    return 60;
                } else if (header.length() == 4) {
                    return 80;
                } else if (header.length() > 5) {
                    return 170;
                }
                return 80;
            }

            // Grid lines are hidden for the statistics row.
            public boolean isLinesVisible() {
                return false;
            }

            @Override
            protected Object getColumnText(Object element, int index) {
                // The row element is ignored, and each cell is the count for the key at the same
                // position in staticMap.
                String[] headers = staticMap.keySet().toArray(new String[]{});
                // An index at or beyond the number of keys yields "".
                if (headers.length <= index) {
                    return "";
                }
                String header = headers[index];
                return staticMap.get(header);
            }

            @Override
            protected int getColumnStyle(int column) {
                return SWT.CENTER;
            }
        };
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        // Unix gets 120 pixels of height for the one-row table and other systems get 60.
        gd.heightHint = SystemUtil.isUnix() ? 120 : 60;
        tv.getTable().setLayoutData(gd);
        return tv;
    }

    /**
     * Fills both maps in one pass over inputItems. The maps are never cleared, so a second call
     * would add to the earlier counts.
     */
    protected void initDialog() {

        // Seeding every tag with 0 makes all seven tag columns appear even when no table matches,
        // and fixes their order.
        for (String tableTag : TABLE_TAGS) {
            tabStaticsMap.put(tableTag, 0);
        }
        for (BaseItem transformItem : inputItems) {
            // Type names are added when first met, so the column order follows the order of first
            // appearance in inputItems.
            String itemTypeName = Globals.getItemTypeName(transformItem.getItemType(), false);
            if (objStaticsMap.get(itemTypeName) == null) {
                objStaticsMap.put(itemTypeName, 0);
            }

            // For example, inputs TABLE, VIEW, TABLE give {table name → 2, view name → 1}.
            objStaticsMap.put(itemTypeName, objStaticsMap.get(itemTypeName) + 1);
            if (transformItem.getItemType() == ItemType.TABLE) {
                Table table = transformItem.getSourceTable();
                // A table can count under several tags, so the tag counts can add up to more than
                // the number of tables.
                if (table.isHugeTable()) {
                    tabStaticsMap.put(TABLE_HUGE, tabStaticsMap.get(TABLE_HUGE) + 1);
                }
                // A table counts as partitioned if getIsPart() is true or its database type is one
                // of the six hash, range or list partition constants.
                if (table.getIsPart()
                        || table.getTableDbType() == Table.NDCT_TABLE_V_HASH_PARTITION
                        || table.getTableDbType() == Table.NDCT_TABLE_V_HASH_PARTITION_S
                        || table.getTableDbType() == Table.NDCT_TABLE_V_RANGE_PARTITION
                        || table.getTableDbType() == Table.NDCT_TABLE_V_RANGE_PARTITION_S
                        || table.getTableDbType() == Table.NDCT_TABLE_V_LIST_PARTITION
                        || table.getTableDbType() == Table.NDCT_TABLE_V_LIST_PARTITION_S) {
                    tabStaticsMap.put(TABLE_PART, tabStaticsMap.get(TABLE_PART) + 1);
                }
                // Both global and local temporary tables count as temporary.
                if (table.getTempType() == Table.TABLE_DB_TYPE_GLOBAL_TEMP || table.getTempType() == Table.TABLE_DB_TYPE_LOCAL_TEMP) {
                    tabStaticsMap.put(TABLE_TEMP, tabStaticsMap.get(TABLE_TEMP) + 1);
                }
                if (table.getPrimaryKey() != null) {
                    tabStaticsMap.put(TABLE_PK, tabStaticsMap.get(TABLE_PK) + 1);
                }
                // A table counts as having foreign keys only if the array is non-null and
                // non-empty.
                if (table.getForeignKeys() != null && table.getForeignKeys().length > 0) {
                    tabStaticsMap.put(TABLE_FK, tabStaticsMap.get(TABLE_FK) + 1);
                }
                // The limit is inclusive: a table with exactly 10000 rows is counted.
                if (table.getRowCount() >= 10000) {
                    tabStaticsMap.put(TABLE_ROW_NUM_10000, tabStaticsMap.get(TABLE_ROW_NUM_10000) + 1);
                }
                // The threshold is 1024 × 1024 × 1024 = 1073741824 in the units returned by
                // getUsed(), inclusive.
                if (table.getUsed() >= 1024l * 1024l * 1024l) {
                    tabStaticsMap.put(TABLE_USED_1G, tabStaticsMap.get(TABLE_USED_1G) + 1);
                }
            }
        }
        // The headers are the map keys, and the single element is the map itself, which
        // getColumnText reads by index.
        if (objStaticsTV != null) objStaticsTV.setElements(objStaticsMap.keySet().toArray(new String[]{}), new Object[]{objStaticsMap});
        if (tableStaticsTV != null) tableStaticsTV.setElements(tabStaticsMap.keySet().toArray(new String[]{}), new Object[]{tabStaticsMap});
    }

    @Override
    protected void okPressed() {
        // The callback receives the chosen file name and writes an Excel workbook with a
        // statistics sheet first and then the detail sheet or sheets. okPressed never calls
        // super.okPressed, so the dialog stays open after saving.
        GUIUtil.saveToFile(getShell(), GUIUtil.FILE_TYPE_EXCEL, fileName -> {
            ExcelWriter writer = null;
            Object workbook = null;
            try {
                // The file is made to exist before the writer and workbook are opened on it.
                FileUtil.ensureFileExists(fileName);
                writer = ExcelHandlerFactory.getExcelWriter(fileName);
                workbook = writer.createWorkbook(fileName);

                // 开始保存
                AtomicInteger index = new AtomicInteger(0);

                // 加载第一页: 对象和表统计
                saveStaticsPage(writer, workbook, index);
                index.addAndGet(1);

                // 加载表详细信息
                saveTableDetailPage(writer, workbook, index);
                index.addAndGet(1);

            } finally {
                // The workbook is closed only when both the writer and the workbook were created.
                // Errors from close are printed and swallowed, while errors from writing leave the
                // lambda.
                if (writer != null) {
                    try {
                        if (workbook != null) {
                            writer.close(workbook);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return true;
        });
    }

    /**
     * 保存第一页统计信息
     *
     * @param writer
     * @param workbook
     * @param sheetIndex
     */
    private void saveStaticsPage(ExcelWriter writer, Object workbook, AtomicInteger sheetIndex) {
        // Statistics go into a sheet at the current index, named with the dialog title.
        Object sheet = writer.createSheet(workbook, Messages.getMessage("dts.dialog.TransformAnalyDialog.title"), sheetIndex.get());
        writer.setColumnWidth(sheet, 0, 8960);
        Object format = writer.getCellFormat(workbook, null, -1, false, -1);
        writer.setCellAlignment(format, 0);
        int row = 0;
        // Layout: row 0 holds the item total, merged over columns 0–6; row 1 has the type names
        // and row 2 their counts. When tables exist, rows 3–4 stay blank and rows 5, 6 and 7 hold
        // the table title, tags and counts.
        writer.setCellValue(sheet, row, 0, Messages.getMessage("dts.dialog.TransformAnalyDialog.label.objStatics") + inputItems.length, null);
        writer.mergeCells(sheet, row, 0, row, 6);
        row++;

        // 表头
        String[] objStaticsHeads = objStaticsMap.keySet().toArray(new String[]{});
        for (int col = 0; col < objStaticsHeads.length; col++) {
            writer.setCellValue(sheet, row, col, objStaticsHeads[col], null);
        }
        row++;

        // 表内容
        for (int col = 0; col < objStaticsHeads.length; col++) {
            // The Integer counts are written as text.
            writer.setCellValue(sheet, row, col, String.valueOf(objStaticsMap.get(objStaticsHeads[col])), null);
        }
        row++;

        List<BaseItem> tableItems = new ArrayList<>();
        for (BaseItem item : inputItems) {
            if (item.getItemType() == ItemType.TABLE) {
                tableItems.add(item);
            }
        }
        // The table section is written only when tables exist, matching the dialog.
        if (tableItems.size() > 0) {
            row++;
            row++;
            // 标题：表统计信息
            writer.setCellValue(sheet, row, 0, Messages.getMessage("dts.dialog.TransformAnalyDialog.label.tabStatics") + tableItems.size(), null);
            writer.mergeCells(sheet, row, 0, row, 6);
            row++;

            // 表头
            String[] tabStaticsHeads = tabStaticsMap.keySet().toArray(new String[]{});
            for (int col = 0; col < tabStaticsHeads.length; col++) {
                writer.setCellValue(sheet, row, col, tabStaticsHeads[col], null);
            }
            row++;

            // 表内容
            for (int col = 0; col < tabStaticsHeads.length; col++) {
                writer.setCellValue(sheet, row, col, String.valueOf(tabStaticsMap.get(tabStaticsHeads[col])), null);
            }
            row++;
        }
        writer.write(workbook);
    }

    /**
     * 保存表的详细信息
     *
     * @param writer
     * @param workbook
     * @param sheetIndex
     */
    private void saveTableDetailPage(ExcelWriter writer, Object workbook, AtomicInteger sheetIndex) {
        // The header row is written only on this first detail sheet, so it holds the header plus
        // 65534 table rows.
        Object sheet = writer.createSheet(workbook, Messages.getMessage("dts.dialog.TransformAnalyDialog.save.sheet.tableDetail"), sheetIndex.get());
        int row = 0;

        // 表头
        for (int col = 0; col < TABLE_DETAIL_COLUMNS.length; col++) {
            writer.setCellValue(sheet, row, col, TABLE_DETAIL_COLUMNS[col], null);
        }
        row++;
        int detailSheet = 1;
        // Every TABLE item is exported in input order; the viewer's filter, sort and paging do not
        // apply here.
        for (int i = 0; i < inputItems.length; i++) {
            BaseItem transformItem = inputItems[i];
            if (transformItem.getItemType() != ItemType.TABLE) {
                continue;
            }
            for (int col = 0; col < TABLE_DETAIL_COLUMNS.length; col++) {
                Object value = doGetTableDetailColumnText(transformItem, col);
                // A null value becomes an empty cell.
                writer.setCellValue(sheet, row, col, value == null ? "" : value.toString(), null);
            }
            // When the row counter reaches 65535, a new sheet named with the suffix "_1", "_2" and
            // so on starts at row 0 with no header, and the shared index moves forward.
            if (++row >= 65535) {
                sheetIndex.addAndGet(1);
                sheet = writer.createSheet(workbook, Messages.getMessage("dts.dialog.TransformAnalyDialog.save.sheet.tableDetail") + "_" + detailSheet++, sheetIndex.get());
                row = 0;
            }
        }
        // The workbook is written once the detail rows are done; closing is left to the finally
        // block in okPressed.
        writer.write(workbook);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // OK becomes "save as" and triggers the Excel export in okPressed, while Cancel becomes
        // "close".
        getButton(IDialogConstants.OK_ID).setText(Messages.getMessage("button.label.saveAs"));
        getButton(IDialogConstants.CANCEL_ID).setText(Messages.getMessage("common.button.close"));
    }

}
