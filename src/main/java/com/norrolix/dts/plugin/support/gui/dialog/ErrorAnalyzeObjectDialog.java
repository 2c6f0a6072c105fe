/*
 * Shows a read-only, paged table of objects that failed analysis, each with its object name and
 * exception text, and lets the user filter, copy cells and export to a text file.
 * openAnalyzeErrorObjDialog loads the data through DtsApiService under a progress dialog before
 * any window exists, and opens the dialog from afterFinish once the load is not cancelled. Later
 * loads, from typing in the filter box or from page navigation, call refreshErrorData with null
 * and only repopulate the table. The shared datas array holds the last load; create() and
 * afterFinish slice it through pageComposite.page for display.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.PageComposite;
import com.norrolix.dts.core.gui.ViewDataDetailDialog;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ErrorAnalyzeObject;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.CopyAction;
import com.norrolix.tool.dialog.ExceptionDialog;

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

public class ErrorAnalyzeObjectDialog extends BaseDtsDialog {
    protected CommonTableViewer tableViewer;
    private PageComposite pageComposite;
    /**
     * Column header labels, resolved once when the class loads.
     */
    private static final String[] COLUMN_NAMES = new String[]{Messages.getMessage("dts.dialog.errorAnalyzeObjectDialog.column1"),
            Messages.getMessage("dts.dialog.errorAnalyzeObjectDialog.column2")};
    private Text filterText;

    /**
     * Records from the most recent load; null until the first load finishes.
     */
    private ErrorAnalyzeObject[] datas;
    /**
     * Cap on records requested per load, also shown to the user in the tip label.
     */
    private final static int MAX_SIZE = 1000;
    private DtsApiService dtsService = new DtsApiService();
    private PluginParam pluginParam;

    /**
     * Private, so callers go through openAnalyzeErrorObjDialog, which loads data before opening.
     */
    private ErrorAnalyzeObjectDialog(Shell parent, PluginParam pluginParam) {
        super(parent);
        this.pluginParam = pluginParam;
    }

    public static void openAnalyzeErrorObjDialog(Shell parent, PluginParam pluginParam) {
        ErrorAnalyzeObjectDialog dlg = new ErrorAnalyzeObjectDialog(parent, pluginParam);
        // Passing the dialog itself makes afterFinish open it. filterText is still null here, so
        // this first load is unfiltered.
        dlg.refreshErrorData(dlg);
    }

    private String getDialogTitle() {
        return Messages.getMessage("dts.dialog.errorAnalyzeObjectDialog.title");
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(getDialogTitle());
        shell.setImage(ImageFactory.getImage(Images.ERROR_DATA));
        shell.setSize(810, 660);
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.TransErrorDataDialog");
    }

    public void create() {
        super.create();
        // The table only exists after super.create(), so data loaded before opening is shown here,
        // sliced to the current page.
        if (datas != null) {
            tableViewer.setElements(pageComposite.page(datas));
        }
    }

    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rootComposite.setLayout(gridLayout);
        rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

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
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        filterLabel.setLayoutData(gridData);

        filterText = new Text(optionsComposite, SWT.BORDER);
        gridData = new GridData();
        gridData.widthHint = 100;
        filterText.setLayoutData(gridData);
        filterText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Each edit returns to page 1 and reloads from the service with the new filter
                // text under a progress dialog.
                pageComposite.setCurPageNumber(1);
                refreshErrorData(null);
            }
        });

        Label label = new Label(optionsComposite, SWT.NONE);
        // Spans the remaining 5 of the 7 option columns, after the filter label and text box.
        gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false, 5, 1);
        label.setLayoutData(gridData);
        label.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
        label.setText(Messages.getMessage("dts.dialog.errorAnalyzeObjectDialog.label.tip", new Object[]{MAX_SIZE}));

        tableViewer = new CommonTableViewer(rootComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.MULTI | SWT.BORDER) {

            protected Color getColumnBackground(Object element, int columnIndex) {
                return super.getColumnForeground(element, columnIndex);
            }

            protected Color getColumnForeground(Object element, int columnIndex) {
                return super.getColumnForeground(element, columnIndex);
            }

            // Only two columns exist; 250 and 450 pixels fit them to the fixed 810-pixel shell
            // width.
            protected int getColumnWidth(int columnIndex) {
                if (columnIndex == 0) {
                    return 250;
                } else if (columnIndex == 1) {
                    return 450;
                } else {
                    return 10;
                }
            }

            // Column 0 is the composed object name and column 1 the exception text; any other
            // index renders empty.
            protected Object getColumnText(Object element, int columnIndex) {
                ErrorAnalyzeObject errorData = (ErrorAnalyzeObject) element;
                switch (columnIndex) {
                    case 0:
                        return getObjectName(errorData);
                    case 1:
                        return errorData.getException();
                }
                return "";
            }

            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }

        };
        tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Sets the headers with no rows; rows arrive from create() or afterFinish.
        tableViewer.setElements(COLUMN_NAMES, new Object[]{});
        IDoubleClickListener doubleClickListener = new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {

                // Double-clicking opens the focused cell's full text in a detail dialog. Nothing
                // happens when no cell has focus or the cell text is null.
                TableCell focusCell = tableViewer.getFocusCell();
                if (focusCell == null) {
                    return;
                }
                ErrorAnalyzeObject sqlRow = (ErrorAnalyzeObject) tableViewer.getElement(focusCell.getRow());
                Object text = tableViewer.getColumnTextPublic(sqlRow, focusCell.getColumn());

                if (text == null) {
                    return;
                }
                ViewDataDetailDialog dialog = new ViewDataDetailDialog(getShell(), text.toString());
                dialog.open();

            }
        };
        tableViewer.addDoubleClickListener(doubleClickListener);
        MenuManager tablePopupMenuMgr = new MenuManager();
        final CopyAction copyAction = new TableCopyAction();
        tablePopupMenuMgr.add(copyAction);
        Control table = tableViewer.getTable();
        table.setMenu(tablePopupMenuMgr.createContextMenu(table));
        // Copy stays disabled until the selection is non-empty, and tracks it from then on.
        copyAction.setEnabled(false);
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                copyAction.setEnabled(!event.getSelection().isEmpty());
            }
        });

        // The pager sits in a scrolled composite, so its controls can scroll when the dialog is
        // narrower than they are.
        ScrolledComposite scrolledComposite = new ScrolledComposite(rootComposite,
                SWT.V_SCROLL | SWT.H_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        scrolledComposite.setLayout(gridLayout);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        Composite btnComposite = new Composite(scrolledComposite, SWT.NONE);
        gridLayout = new GridLayout(12, false);
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        btnComposite.setLayout(gridLayout);
        gridData = new GridData(SWT.FILL, SWT.BOTTOM, false, false);
        btnComposite.setLayoutData(gridData);

        // Page navigation reloads everything from the service through refreshErrorData(null), then
        // page() slices the fresh datas.
        pageComposite = new PageComposite(btnComposite) {
            protected void refreshData() {
                refreshErrorData(null);
            }
        };

        scrolledComposite.setContent(btnComposite);
        // A minimum size equal to the pager's natural size makes scrollbars appear below that size
        // instead of clipping.
        scrolledComposite.setMinSize(btnComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        return rootComposite;
    }

    private String getObjectName(ErrorAnalyzeObject errorData) {
        BaseItem item = errorData.getItem();
        // For example, an item shown as a source object yields its type name, "-", then the source
        // object's full name; otherwise the destination object's full name is used.
        return Globals.getItemTypeName(item.getItemType(), false) + "-" + (errorData.isSource() ? errorData.getItem().getSourceObject().getFullObjectName() : errorData.getItem().getDestObject().getFullObjectName());
    }

    protected void createButtonsForButtonBar(Composite parent) {
        ((GridLayout) parent.getLayout()).numColumns += 1;
        final Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setItems(new String[]{
                Messages.getMessage("dts.dialog.errorAnalyzeObjectDialog.button.exportObject"),
                Messages.getMessage("dts.dialog.errorAnalyzeObjectDialog.button.exportLog")});
        combo.select(0);
        combo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Selecting an entry immediately starts the export. Index 1, the second entry,
                // passes true to the service; index 0 passes false.
                int select = combo.getSelectionIndex();
                GUIUtil.saveToFile(getShell(), GUIUtil.FILE_TYPE_TXT, fileName -> {
                    dtsService.exportErrorAnalyzeObjects(pluginParam, fileName, select == 1);
                    return true;
                });
            }
        });
        // Close is the only button; there is no OK button.
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("common.button.close"), false);
    }

    protected void buttonPressed(int buttonId) {
        super.buttonPressed(buttonId);
    }

    private void refreshErrorData(final ErrorAnalyzeObjectDialog dlg) {
        // Read up front because filterText is null during the first load.
        String filter = filterText == null ? null : filterText.getText();
        ProgressDialog.runWithProgress(getParentShell(), new ProgressDialog.Task() {
            @Override
            public void run() throws Exception {
                datas = dtsService.getErrorAnalyzeObjects(pluginParam,
                        MAX_SIZE, filter, -1L, -1L).getDatas();
            }

            @Override
            public boolean isCancelable() {
                return true;
            }

            public String getTitle() {
                return getDialogTitle();
            }

            @Override
            public String getName() {
                return getDialogTitle() + "...";
            }

            @Override
            public void handleException(Throwable t) {
                // A disposed table means the dialog was closed during the load, so the failure is
                // dropped. During the first load tableViewer is null and handling continues.
                if (tableViewer != null && tableViewer.getTable().isDisposed()) {
                    return;
                }
                // No error dialog when the failure came from cancelling.
                if (!getMonitor().isCanceled()) {
                    ExceptionDialog.showException(ErrorAnalyzeObjectDialog.this.getShell(), Messages.getMessage("dts.dialog.ErrorDataDialog.read.failed"), t, false);
                }
                if (tableViewer != null) {
                    // After a failure the table is cleared rather than left showing stale rows.
                    tableViewer.setElements(new Object[]{});
                }

            }

            @Override
            public void afterFinish() {
                // A cancelled first load never opens the dialog; a cancelled refresh leaves the
                // table as it was.
                if (getMonitor().isCanceled()) {
                    return;
                }

                // dlg is non-null only for the first load from openAnalyzeErrorObjDialog.
                if (dlg != null) {
                    dlg.open();
                } else {
                    tableViewer.setElements(pageComposite.page(datas));
                    filterText.setFocus();
                }
            }
        });
    }

    protected void okPressed() {
        super.okPressed();
    }


    /**
     * Copies the selected cells to the clipboard as text, with a tab after each cell and a line
     * separator between rows.
     */
    class TableCopyAction extends CopyAction {

        public TableCopyAction() {
            setId(ITextEditorActionConstants.COPY);
        }

        public void run() {
            SWTUtility.showBusyCursor();
            StringBuilder sb = new StringBuilder();
            List<Integer> selectedColumns = new ArrayList<>();
            Point[] selectedCells = tableViewer.getSelectedCells();
            // Drops duplicate cell coordinates so a cell reported twice is copied once.
            Set<Point> set = new HashSet<>();
            if (selectedCells.length != 0) {
                int row = selectedCells[0].y;
                for (Point point : selectedCells) {
                    if (set.add(point)) {
                        if (!selectedColumns.contains(point.x)) {
                            selectedColumns.add(point.x);
                        }
                    } else {
                        continue;
                    }
                    // A line break is added whenever the row changes. For cells (0,0), (1,0) and
                    // (0,1) with texts a, b and c, the result is "a\tb\t", a separator, then
                    // "c\t".
                    if (row != point.y) {
                        row = point.y;
                        sb.append(StringUtil.LINE_SEPARATOR);
                    }
                    sb.append(tableViewer.getItemText(point.y, point.x) + "\t");
                }
            }
            //把内容填充到剪切板
            if (sb.length() > 0) {
                // Runs only when something was collected. The clipboard is disposed right after
                // setting its contents, which ends this handle's use of it.
                Clipboard cb = new Clipboard(getShell().getDisplay());
                TextTransfer textTransfer = TextTransfer.getInstance();
                cb.setContents(new Object[]{sb.toString()}, new Transfer[]{textTransfer});
                cb.dispose();
            }
            SWTUtility.showNormalCursor();
        }
    }

}
