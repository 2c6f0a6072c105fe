/*
 * Shows the error rows recorded for a data transfer in a paged, read-only table, and lets the user
 * view, copy and export them. openErrorDataDialog builds the dialog and loads the data under a
 * progress dialog before the dialog exists. Only a successful, uncancelled load opens it, and
 * create() then fills the first page. After that, each filter edit or page change calls
 * refreshErrorData(null), which refetches into the shared datas array and hands it to
 * pageComposite.page for the visible slice. With a table name, the filter box is not built and the
 * source-table column is hidden; without one, rows of all tables are listed.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.data.reader.ObjectReader;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.PageComposite;
import com.norrolix.dts.core.model.ErrorData;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.CopyAction;
import com.norrolix.tool.action.ViewContentAction;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.dialog.TableViewContentOperator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class ErrorDataDialog extends BaseDtsDialog {
    /**
     * Table whose error rows are shown. A null or empty name brings in the filter box and the
     * source-table column, and only a null name gives a ZIP export.
     */
    private String                                tableName;
    protected CommonTableViewer                   tableViewer;
    /**
     * Paging controls built in createDialogArea; its refreshData reloads the data, and page(datas)
     * cuts out the rows shown.
     */
    private PageComposite pageComposite;
    /** COLUMN_NAMES */
    private static final String[]                 COLUMN_NAMES = new String[] {
            Messages.getMessage("dts.dialog.ErrorDataDialog.column1"),
            Messages.getMessage("dts.dialog.ErrorDataDialog.column2"),
            Messages.getMessage("dts.dialog.ErrorDataDialog.column3") };
    /** filterText */
    private Text                                  filterText;

    /** datas */
    private ErrorData[]                              datas;

    /**
     * Created per dialog and used both by the loading task and by the export.
     */
    private DtsApiService dtsService;
    
    /**
     * Passed unchanged to every service call for loading and exporting.
     */
    private PluginParam pluginParam;

    /**
     * Instantiates a new error data dialog.
     *
     * @param parent
     *            the parent
     */
    private ErrorDataDialog(Shell parent,PluginParam pluginParam, String tableName) {
        // The constructor is private, so the dialog is only reached through openErrorDataDialog,
        // which loads the data first.
        super(parent);
        this.tableName = tableName;
        this.pluginParam = pluginParam;
        this.dtsService = new DtsApiService();
    }

    /**
     * openErrorDataDialog
     *
     * @param parent
     *            -
     * @param tableName
     *            -
     */
    public static void openErrorDataDialog(Shell parent,PluginParam pluginParam, String tableName) {
        // The dialog is not opened here: refreshErrorData opens it in afterFinish only when the
        // load succeeds and is not cancelled, so a failed load shows a message and no dialog.
        ErrorDataDialog dlg = new ErrorDataDialog(parent,pluginParam, tableName);
        dlg.refreshErrorData(dlg);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // " - " plus the table name is appended only when a name is given, for example "<title> -
        // T1".
        shell.setText(Messages.getMessage("dts.dialog.ErrorDataDialog.title")
            + (tableName == null ? "" : " - " + tableName));
        shell.setImage(ImageFactory.getImage(Images.ERROR_DATA));
        // Fixed size; the default column widths 120 + 450 + 160 add up to 730 pixels, which fits
        // inside the 810-pixel width.
        shell.setSize(810, 660);
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.TransErrorDataDialog");
    }

    @Override
    public void create() {
        // super.create() builds the shell and calls createDialogArea, so tableViewer and
        // pageComposite exist only after this call.
        super.create();
        if (StringUtil.isNotEmpty(tableName)) { // If the table name is specified, do not display the "source table name" column
            tableViewer.setColumnVisible(0, false);
        }
        // Shows the first page of the rows loaded before open(); if the service gave null, the
        // table keeps only its headers.
        if (datas != null) {
            tableViewer.setElements(pageComposite.page(datas));
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rootComposite.setLayout(gridLayout);
        rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // 创建参数区
        if (StringUtil.isEmpty(tableName)) {
            Composite optionsComposite = new Composite(rootComposite, SWT.NONE);
            gridLayout = new GridLayout(7, false);
            gridLayout.horizontalSpacing = 6;
            gridLayout.verticalSpacing = 4;
            gridLayout.marginWidth = 0;
            gridLayout.marginHeight = 0;
            optionsComposite.setLayout(gridLayout);
            optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            Label filterLabel = new Label(optionsComposite, SWT.NONE);
            filterLabel.setText(Messages.getMessage("page.label.filter"));
            GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
            filterLabel.setLayoutData(gridData);
            filterText = new Text(optionsComposite, SWT.BORDER);
            gridData = new GridData();
            gridData.widthHint = 100;
            filterText.setLayoutData(gridData);
            filterText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // Resetting to page 1 before reloading makes a new filter start at its first
                    // page, not at the page number left from the previous result.
                    pageComposite.setCurPageNumber(1);
                    // Each keystroke reloads through the service under a progress dialog; the null
                    // argument means refresh the table instead of opening a dialog.
                    refreshErrorData(null);
                }
            });
        }
        // 结果数据表格
        tableViewer = new CommonTableViewer(rootComposite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.BORDER) {
            protected Color getColumnBackground(Object element, int columnIndex) {
                return super.getColumnBackground(element, columnIndex);
            }

            @Override
            protected Color getColumnForeground(Object element, int columnIndex) {
                return super.getColumnForeground(element, columnIndex);
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                // Widths: 120 for the table name, 450 for the data row, and 160 for the exception
                // or any other column.
                if (columnIndex == 0) {
                    return 120;
                } else if (columnIndex == 1) {
                    return 450;
                }
                return 160;
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                ErrorData errorData = (ErrorData) element;
                // Column order must match COLUMN_NAMES and the column hidden in create(): 0 is the
                // table name, 1 the data row, 2 the exception.
                switch (columnIndex) {
                    case 0:
                        return errorData.getTableName();
                    case 1:
                        return errorData.getDataRow();
                    case 2:
                        return errorData.getException();
                    default:
                        return "";
                }
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }
        };
        tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Sets the headers with no rows; rows arrive later through create() or refreshErrorData.
        tableViewer.setElements(COLUMN_NAMES, new Object[] {});
        final TableViewContentOperator viewContentOperator = new TableViewContentOperator();
        final ViewContentAction viewCellAction = new ViewContentAction(Messages
                .getMessage("isql.editor.result_table_viewer.view"), Messages
                .getMessage("isql.editor.result_table_viewer.view_data"), viewContentOperator);
        IDoubleClickListener doubleClickListener = new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // The focus cell decides what is shown: its row gives the ErrorData, and its
                // column gives both the header used as the view title and the cell text.
                TableCell focusCell = tableViewer.getFocusCell();
                if (focusCell != null) {
                    ErrorData sqlRow = (ErrorData) tableViewer.getElement(focusCell.getRow());
                    SQLColumn sqlColumn = new SQLColumn();
                    sqlColumn.setName(COLUMN_NAMES[focusCell.getColumn()]);
                    viewContentOperator.setSqlColumn(sqlColumn);
                    viewContentOperator.setData(tableViewer.getColumnTextPublic(sqlRow, focusCell.getColumn()));
                    viewCellAction.setFont(tableViewer.getTable().getFont());
                    // The action is created once, so its font, size limit and read-only mode are
                    // set again before each run.
                    viewCellAction.setMaxLobSize(10);
                    viewCellAction.setEditable(false);
                    viewCellAction.run();
                }
            }
        };
        tableViewer.addDoubleClickListener(doubleClickListener);
        // 表格上下文菜单
        MenuManager tablePopupMenuMgr = new MenuManager();
        final CopyAction copyAction = new TableCopyAction();
        tablePopupMenuMgr.add(copyAction);
        Control table = tableViewer.getTable();
        table.setMenu(tablePopupMenuMgr.createContextMenu(table));
        // Copy starts disabled and then follows the selection, enabled only while something is
        // selected.
        copyAction.setEnabled(false);
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                copyAction.setEnabled(!event.getSelection().isEmpty());
            }
        });
        // 创建按钮区
        ScrolledComposite scrolledComposite = new ScrolledComposite(rootComposite, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        scrolledComposite.setLayout(gridLayout);
        // Both expand flags make the content fill the scrolled area, and setMinSize below sets the
        // size under which scroll bars appear.
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        // 真实按钮区域
        Composite btnComposite = new Composite(scrolledComposite, SWT.NONE);
        gridLayout = new GridLayout(12, false);
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        btnComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, false, false);
        btnComposite.setLayoutData(gridData);

        // Page navigation reloads from the service through refreshErrorData(null), which then
        // shows pageComposite.page(datas) for the new page.
        pageComposite = new PageComposite(btnComposite) {
            @Override
            protected void refreshData() {
                refreshErrorData(null);
            }
        };
        scrolledComposite.setContent(btnComposite);
        // The minimum size is the button composite's preferred size, computed once after
        // pageComposite has added its controls.
        scrolledComposite.setMinSize(btnComposite.computeSize(-1, -1));
        return rootComposite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        ((GridLayout) parent.getLayout()).numColumns++;
        final Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setItems(new String[] {
                Messages.getMessage("dts.dialog.ErrorDataDialog.button.exportErrData"),
                Messages.getMessage("dts.dialog.ErrorDataDialog.button.exportInsert") });
        // Index 0 exports the error data and index 1 insert statements; the index also picks the
        // file type and the service flag below.
        combo.select(0);
        combo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int select = combo.getSelectionIndex();
                // Only a null table name gives ZIP; any other name, even an empty one, gives TXT
                // for index 0 and SQL for index 1.
                int fileType = GUIUtil.FILE_TYPE_ZIP;
                if (tableName != null) {
                    fileType = select == 0?GUIUtil.FILE_TYPE_TXT:GUIUtil.FILE_TYPE_SQL;
                }
                GUIUtil.saveToFileWithProgress(getShell(), fileType, fileName -> {
                    // select != 0 is true only for the insert-statement choice; the lambda runs
                    // inside saveToFileWithProgress with the chosen file name and returns true
                    // after the export call.
                    dtsService.exportErrorData(pluginParam,fileName, tableName, select!=0);
                    return true;
                },Messages.getMessage("dts.dialog.errorDataDialog.button.exportErrorData"));
            }
        });
        // Checked once when the buttons are built, after the opening load, so the combo stays
        // disabled when that load returned no rows.
        if (datas == null || datas.length == 0) {
            combo.setEnabled(false);
        }
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("common.button.close"),
                false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        super.buttonPressed(buttonId);
    }

    /**
     * Loads the error data with a progress dialog, then opens the given dialog
     * or, if it is null, refreshes the table.
     *
     * @param dlg
     *            -
     */
    private void refreshErrorData(final ErrorDataDialog dlg) {
        // Read on the UI thread before the task starts; filterText is null when a table name is
        // set or before the dialog is created, so the service then gets a null filter.
        final String filter = filterText == null ? null : filterText.getText();
        // Uses the parent shell because on the first call the dialog has no shell of its own yet.
        ProgressDialog.runWithProgress(getParentShell(), new ProgressDialog.Task() {
            // Holds the failure from run() so afterFinish can report it; exceptions are caught in
            // run() rather than thrown out of the task.
            private Exception exception;

            public void run() throws Exception {
                try {
                    // Writes the shared datas field, which create() or afterFinish reads once the
                    // task is done.
                    datas = dtsService.getErrorDatas(pluginParam,tableName, filter, -1, -1).getDatas();
                } catch (Exception e) {
                    this.exception = e;
                }
            }

            @Override
            public boolean isCancelable() {
                return true;
            }

            public String getTitle() {
                return Messages.getMessage("dts.dialog.ErrorDataDialog.title");
            }

            @Override
            public String getName() {
                return Messages.getMessage("dts.dialog.ErrorDataDialog.title") + "...";
            }

            @Override
            public void handleException(Throwable t) {
                // Returns early when the dialog was closed during loading; on the first load
                // tableViewer is still null, so the error is shown.
                if (tableViewer != null && tableViewer.getTable().isDisposed()) {
                    return;
                }
                if (!getMonitor().isCanceled()) {
                    ExceptionDialog.showException(ErrorDataDialog.this.getShell(),
                            Messages.getMessage("dts.dialog.ErrorDataDialog.read.failed"), t,
                            false);
                }
                // Clears the rows so no earlier data stays visible after a failed load.
                if (tableViewer != null) {
                    tableViewer.setElements(new Object[] {});
                }
            }

            @Override
            public void afterFinish() {
                // A cancelled load neither opens the dialog nor changes the table.
                if (getMonitor().isCanceled()) {
                    return;
                }
                // A caught failure is shown as an information message and the method returns, so
                // on the first load the dialog is never opened.
                if (exception != null) {
                    // 无法解析错误数据时给出更具体的描述
                    if (CStringUtil.containsIgnoreCase(exception.getMessage(),
                            ObjectReader.ERROR_DATA_FAIL)) {
                        SimpleMessageDialog.openInformation(ErrorDataDialog.this.getShell(), Messages
                                .getMessage("dts.object.reader.errordatas.error"));
                    } else {
                        SimpleMessageDialog.openInformation(ErrorDataDialog.this.getShell(), exception.getMessage());
                    }
                    return;
                }
                if (dlg != null) {
                    // open() runs create(), which shows the first page of the rows just loaded.
                    dlg.open();
                } else {
                    // Refresh path: shows the current page of the new data and gives focus back to
                    // the filter box so typing can go on.
                    tableViewer.setElements(pageComposite.page(datas));
                    if (filterText != null) {
                        filterText.setFocus();
                    }
                }
            }
        });
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }

    /**
     * Table copy operations
     */
    class TableCopyAction extends CopyAction {
        /**
         * Instantiates a new table copy action.
         */
        public TableCopyAction() {
            this.setId(ITextEditorActionConstants.COPY);
        }

        @Override
        public void run() {
            SWTUtility.showBusyCursor();
            StringBuilder sb = new StringBuilder();
            List<Integer> selectedColumns = new ArrayList<Integer>();
            // Each point holds the column in x and the row in y.
            Point[] selectedCells = tableViewer.getSelectedCells();
            Set<Point> set = new HashSet<Point>();
            // A tab follows each cell, and a line separator is written when a cell's row differs
            // from the previous cell's row. For example, (0,0),(1,0),(0,1) give "A\tB\t", a line
            // break, then "C\t", so the order from getSelectedCells decides the layout.
            if (selectedCells.length != 0) {
                int row = selectedCells[0].y;
                for (Point point : selectedCells) {
                    // The set skips duplicate points, so no cell is copied twice.
                    if (set.add(point)) {
                        if (!selectedColumns.contains(point.x))
                            selectedColumns.add(point.x);
                        if (row != point.y) {
                            row = point.y;
                            sb.append(StringUtil.LINE_SEPARATOR);
                        }
                        sb.append(String.valueOf(tableViewer.getItemText(point.y, point.x))).append("\t");
                    }
                }
            }
            // 执行复制
            if (sb.length() > 0) {
                Clipboard cb = new Clipboard(getShell().getDisplay());
                TextTransfer textTransfer = TextTransfer.getInstance();
                cb.setContents(new Object[] { sb.toString() },
                        new Transfer[] { textTransfer });
                // Each run creates its own Clipboard object, which is disposed right after the
                // contents are set.
                cb.dispose();
            }
            SWTUtility.showNormalCursor();
        }
    }
}
