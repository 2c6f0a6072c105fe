/*
 * Lists database objects in a checkable, sortable and filterable table on a wizard page, and turns
 * the checked rows into the metadata items handed to the following pages. The inner
 * ObjectTableViewer sends most table callbacks (text, width, comparison, editing, checking) to
 * overridable do... methods on the page, and it uses the page's totalItems list as its own element
 * list, so subclasses change behaviour by overriding those hooks. Checking a row builds a
 * destination object and writes its name into the destination column. Unchecking blanks that
 * column and, unless the update is UI-only, drops the item's destination parts. Going forward
 * tests two connections, stores the schema items plus the checked items in the metadata, saves it
 * and marks the page for a fresh listing. Saved configuration is applied in fillPage by matching
 * item keys, and this waits until afterCurrentPageShow has finished listing.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableViewerComparator;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.util.ReconnectManager;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.dialog.TransformAnalyDialog;
import com.norrolix.dts.plugin.support.gui.dialog.TransformAnalyProgressTask;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;

/**
 * Subclasses fill totalItems in refresh and then call afterRefresh. They supply the configuration
 * dialog and the preview through openConfigDialog and preview, which do nothing here.
 */
public class BaseObjectPage extends AbstractPluginWizardPage {

    /**
     * Column indexes into the array from getColumnNames. Indexes 5 to 8 exist only when
     * supportAnaly adds the four analysis columns, and index 0 holds the check box.
     */
    protected static final int CHECK_COLUMN = 0;
    
    protected static final int SOURCE_SCHEMA_COLUMN = 1;

    protected static final int SOURCE_OBJECT_COLUMN = 2;
    
    protected static final int DEST_SCHEMA_COLUMN = 3;
    
    protected static final int DEST_OBJECT_COLUMN = 4;
    
    protected static final int SOURCE_TABLE_TYPE = 5;
    
    protected static final int SOURCE_TABLE_LOB = 6;
    
    protected static final int SOURCE_TABLE_ROWS = 7;
    
    protected static final int SOURCE_TABLE_USED = 8;

    
    /**
     * Created in lazyCreateControl and set to null again by dispose.
     */
    protected ObjectTableViewer tableViewer;

    /**
     * Adapter that keeps the generic viewer unaware of BaseItem rules by forwarding to the
     * enclosing page's do... methods, whose overrides therefore take effect here.
     */
    public class ObjectTableViewer extends DtsTableViewer {
        
        public ObjectTableViewer(Composite parent) {
            super(parent);
        }

        @Override
        public Composite createButtons(Composite parent, boolean supportSelectButton, boolean supportRefresh, boolean supportUpDown, boolean supportPage, boolean supportSelected,
                Function<Composite, Boolean> createOtherButtonsFun) {
            return super.createButtons(parent, supportSelectButton, supportRefresh, supportUpDown, supportPage, supportSelected, createOtherButtonsFun);
        }

        /**
         * Only the check column refuses sorting, and every other index is sortable.
         */
        protected boolean canSort(int columnIndex) {
            if (columnIndex == CHECK_COLUMN) {
                return false;
            } else {
                return true;
            }
        }
        
        /**
         * By default only the destination-object cell of a checked row is editable (see
         * doCanModify).
         */
        @Override
        protected boolean canModify(Object element, int columnIndex) {
            return BaseObjectPage.this.doCanModify(element, columnIndex);
        }
        
        /**
         * UI-only path used by doRowChecked: it applies the upper-case rule itself and calls the
         * base modify directly, skipping doModify's empty-name warning and afterModify. A null or
         * empty value passes through unchanged.
         */
        public void modifyUI(Object element, int columnIndex, Object newValue){
            if (newValue != null && StringUtil.isNotEmpty(newValue.toString()) && BaseObjectPage.this.getMetaData().isDestObjectNameToUpperCase()) {
                newValue = newValue.toString().toUpperCase();
            }
            super.modify(element, columnIndex, newValue);
        }
        
        @Override
        protected void modify(Object element, int columnIndex, Object newValue) {
            // A null from doModify cancels the edit. For example, an empty name shows a warning
            // and nothing is stored, while "emp" becomes "EMP" when the metadata asks for
            // upper-case destination names.
            newValue = BaseObjectPage.this.doModify(element, columnIndex, newValue);
            if (newValue == null) {
                return;
            }
            // The value is stored first, so that the row shown again holds it.
            BaseObjectPage.this.afterModify(element, columnIndex, newValue);
            super.modify(element, columnIndex, newValue);
        }
        
        public void beforeCellEditorActivated(int rowIndex, int columnIndex, Control control) {
            BaseObjectPage.this.doBeforeCellEditorActivated(rowIndex, columnIndex, control);
        }
        
        @Override
        protected int getColumnStyle(int columnIndex) {
            // Name columns are left-aligned, while the check column and the analysis columns are
            // centred.
            switch (columnIndex) {
            case SOURCE_SCHEMA_COLUMN:
            case SOURCE_OBJECT_COLUMN:
            case DEST_SCHEMA_COLUMN:
            case DEST_OBJECT_COLUMN:
                return SWT.LEFT;
            default:
                return SWT.CENTER;
            }
        }

        @Override
        protected int getColumnWidth(int columnIndex) {
            return BaseObjectPage.this.doGetColumnWidth(columnIndex);
        }

        @Override
        protected Image getColumnImage(Object element, int columnIndex) {
            BaseItem transformItem = (BaseItem) element;

            // Only the two object columns carry an icon, and both use the icon for the item's
            // type.
            if (columnIndex != SOURCE_OBJECT_COLUMN && columnIndex != DEST_OBJECT_COLUMN) {
                return null;
            }
            if (columnIndex == DEST_OBJECT_COLUMN) {
                // The destination icon needs a destination object and either a checked row or a
                // compare-type plugin, so unchecked rows in other plugins show none.
                if ((transformItem.isChecked() || BaseObjectPage.this.getPluginer().getPluginType() == PluginType.COMPARE) && transformItem.getDestObject() != null) {
                    return GUIUtil.getItemImage(transformItem.getItemType());
                }
                return null;
            } else {
                return GUIUtil.getItemImage(transformItem.getItemType());
            }
        }
        
        @Override
        protected void afterSorted(int sortColumn, int direction) {
            // After the base sort, the whole totalItems list is also reordered, which includes
            // rows the filter or paging hides. SWT.NONE means the sort was removed, so the list
            // keeps its current order.
            super.afterSorted(sortColumn, direction);

            if (direction == SWT.NONE) {
                return;
            }

            Collections.sort(getTotalElements(), new Comparator<BaseItem>() {
                @Override
                public int compare(BaseItem item1, BaseItem item2) {
                    int result;
                    // A null schema counts as "", so it comes first for SWT.UP and last for
                    // SWT.DOWN.
                    if (sortColumn == SOURCE_SCHEMA_COLUMN) {
                        String sourceSchema1 = "";
                        String sourceSchema2 = "";
                        if (item1.getSourceSchema() != null) {
                            sourceSchema1 = item1.getSourceSchema();
                        }
                        if (item2.getSourceSchema() != null) {
                            sourceSchema2 = item2.getSourceSchema();
                        }
                        result = sourceSchema1.compareTo(sourceSchema2);

                        if (direction == SWT.UP) {
                            return result;
                        }
                        if (direction == SWT.DOWN) {
                            return -result;
                        }
                    } else if (sortColumn == SOURCE_OBJECT_COLUMN) {
                        String sourceName1 = item1.getSourceObjectName();
                        String sourceName2 = item2.getSourceObjectName();
                        result = sourceName1.compareTo(sourceName2);

                        if (direction == SWT.UP) {
                            return result;
                        }
                        if (direction == SWT.DOWN) {
                            return -result;
                        }
                    } else if (sortColumn == DEST_SCHEMA_COLUMN) {
                        String destSchema1 = "";
                        String destSchema2 = "";
                        
                        if (item1.getDestSchema() != null) {
                            destSchema1 = item1.getDestSchema();
                        }
                        if (item2.getDestSchema() != null) {
                            destSchema2 = item2.getDestSchema();
                        }
                        
                        result = destSchema1.compareTo(destSchema2);

                        if (direction == SWT.UP) {
                            return result;
                        }
                        if (direction == SWT.DOWN) {
                            return -result;
                        }
                    } else if (sortColumn == DEST_OBJECT_COLUMN) {
                        String destName1 = item1.getDestObjectName();
                        String destName2 = item2.getDestObjectName();
                        
                        result = destName1.compareTo(destName2);
                        if (direction == SWT.UP) {
                            return result;
                        }
                        if (direction == SWT.DOWN) {
                            return -result;
                        }
                    }
                    // Other columns, and directions other than UP or DOWN, compare equal.
                    // Collections.sort is stable, so their relative order is left as it was.
                    return 0;
                }
            });

            // Redraw from the resorted list first. The row check marks are then set again from the
            // items over the new rows.
            refreshDatas();

            // Each visible row takes its check mark from its item's checked flag, because the rows
            // now show different items.
            for (int i = 0; i < getElementCount(); i++) {
                setChecked(i, isElementChecked(getElement(i)));
            }
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            return BaseObjectPage.this.doGetColumnText(element, columnIndex);
        }

        @Override
        protected int compare(int column, Object element1, Object element2) {
            return BaseObjectPage.this.doCompare(column, element1, element2);
        }
        
        protected boolean isLabelProperty(Object element, int columnIndex) {
            // Returns false only for the check column and true for every other index.
            switch (columnIndex) {
            case CHECK_COLUMN:
                return false;
            default:
                return true;
            }
        }

        @Override
        public List getTotalElements() {
            // Returns the page's list itself rather than a copy, so sorting here or filling it in
            // a subclass acts on the same data the page reads in validatePage and
            // createMetadataItems.
            return BaseObjectPage.this.totalItems;
        }

        @Override
        protected boolean isElementChecked(Object element) {
            BaseItem item = (BaseItem) element;
            return item.isChecked();
        }

        @Override
        protected void select(int start, int end) throws Exception {
            // Selecting a range checks rows, so the page is marked complete without scanning the
            // items.
            super.select(start, end);
            BaseObjectPage.this.doSetPageComplete(true);
        }
        
        @Override
        protected void deselect(int start, int end) throws Exception {
            // After unchecking, validatePage scans again, because other rows or schema items may
            // still keep the page complete.
            super.deselect(start, end);
            BaseObjectPage.this.validatePage();
        }
        
        @Override
        public void deselectAll() {
            super.deselectAll();
            BaseObjectPage.this.validatePage();
        }
        
        @Override
        protected void rowChecked(boolean checked, Object element, int rowIndex, boolean onlyUI) {
            // The item's flag is set before doRowChecked runs, so doGetColumnText and
            // createDestObject inside it already see the new state.
            super.rowChecked(checked, element, rowIndex, onlyUI);
            BaseItem item = (BaseItem) element;
            item.setChecked(checked);
            
            BaseObjectPage.this.doRowChecked(checked, element, rowIndex, onlyUI);
        }
        
        @Override
        protected void refreshButtonPressed() {
            // The refresh button passes true, while afterCurrentPageShow passes false for its
            // listing.
            BaseObjectPage.this.refresh(true);
        }
        
        @Override
        protected boolean isElementFiltered(Object element, BaseFilter filter, boolean onlyUI) {
            BaseItem item = (BaseItem) element;
            // In a full (not UI-only) filter pass, an only-selected filter hides every unchecked
            // item, where true means hidden.
            if (!onlyUI && filter != null) {
                if (((TransformObjectFilter) filter).isOnlySelected()) {
                    if (!item.isChecked()) {
                        return true;
                    }
                }
            }
            // Otherwise Globals.isFiltered decides on the source object, and a missing filter is
            // passed on as null.
            return Globals.isFiltered(item.getSourceObject(), (filter==null ? null : (TransformObjectFilter) filter));
        }
        
        @Override
        public long doRefreshDatas(boolean onlyUI) {
            // Preview availability follows the type of the first element the viewer now holds, not
            // the selected row, and it is off when no row passed the filter.
            long totalNumber = super.doRefreshDatas(onlyUI);

            if (BaseObjectPage.this.previewButton != null) {
                if (totalNumber > 0) {
                    BaseObjectPage.this.previewButton.setEnabled(BaseObjectPage.this.isPreviewEnabled((BaseItem) BaseObjectPage.this.tableViewer.getElements()[0]));
                } else {
                    BaseObjectPage.this.previewButton.setEnabled(false);
                }
            }
            
            return totalNumber;
        }
    }

    /**
     * Created only when supportPreviewButton is true, so code that uses it checks for null first.
     */
    protected Button previewButton;
    
    /**
     * Enabled only while the selected row is checked (TableSelectionChangedListener).
     */
    protected Button configButton;
    
    /**
     * Every listed item, checked or not, in display order after sorting. It is shared with the
     * viewer through getTotalElements.
     */
    protected List<BaseItem> totalItems = new ArrayList<BaseItem>();

    /**
     * Schema-type items taken from the metadata when the page is shown. setMetaDataItems puts them
     * ahead of the checked items, and validatePage counts them when one needs creating.
     */
    protected BaseItem[] schemaItems;

    /**
     * True while afterCurrentPageShow lists the objects. The listing's progress dialog dispatches
     * the queued configuration load, whose fillPage then finds no items to check yet: it is
     * marked in fillAfterListing and run again once the listing has ended.
     */
    private boolean listingItems;

    /**
     * Set by fillPage while listingItems is true, and consumed once by afterCurrentPageShow.
     */
    private boolean fillAfterListing;

    public BaseObjectPage() {
        // The default page name is "Object".
        this("Object");
    }

    public BaseObjectPage(String pageName) {
        super(pageName);
        setTitle(Messages.getMessage("dts.page.baseObjectPage.title"));
    } 

    /**
     * Builds a scrolled root that holds an options row, the table and a bottom button bar. The
     * options row is a 9-column grid that gets the filter composite and then whatever
     * createTableTopButton adds.
     */
    public void lazyCreateControl(Composite parent) {
        GridData gridData;
        GridLayout gridLayout;

        ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

        scrolledComposite.setLayoutData(gridData);
        
        gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        scrolledComposite.setLayout(gridLayout);

        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        // root Composite of wizard page
        Composite rootComposite = new Composite(scrolledComposite, SWT.NONE);
        gridData = new GridData(GridData.FILL_BOTH);
        rootComposite.setLayoutData(gridData);
        
        gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 5;
        gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 3;
        gridLayout.marginBottom = 7;
        rootComposite.setLayout(gridLayout);

        Composite optionsComposite = new Composite(rootComposite, SWT.NONE);
        gridLayout = new GridLayout(9, false);

        gridLayout.horizontalSpacing = 6;
        gridLayout.verticalSpacing = 4;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        optionsComposite.setLayout(gridLayout);

        gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        optionsComposite.setLayoutData(gridData);

        tableViewer = new ObjectTableViewer(rootComposite);
        
        // Only the double-click callback does anything, because the interface requires all three
        // methods.
        tableViewer.getTable().addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent e) {
            }

            @Override
            public void mouseDown(MouseEvent e) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                Object[] elements = tableViewer.getSelectionElements();

                // Works on the first selected element, so a double-click with no selection does
                // nothing.
                if (elements.length == 0) {
                    return;
                }

                // Finds the cell under the mouse point, or null when the point lies outside any
                // cell.
                ViewerCell viewerCell = tableViewer.getProxy().getCell(new Point(e.x, e.y));
                if (viewerCell == null) {
                    return;
                }

                BaseItem item = (BaseItem) elements[0];

                // An editable cell is left to its cell editor, so the configuration dialog opens
                // only from cells that cannot be edited.
                if (tableViewer.canModify(item, viewerCell.getColumnIndex())) {
                    return;
                }

                if (!item.isChecked()) {
                    return;
                }

                try {
                    openConfigDialog(item);
                } catch (Exception ex) {
                    // Connection errors go to the reconnect handler first, and the exception
                    // dialog appears only when that handler does not take the error. The cursor is
                    // reset in either case, in case the dialog was left showing a busy cursor.
                    if (!ReconnectManager.handleException(getShell(), getPluginer(), ex)) {
                        ExceptionDialog.showException(
                            getShell(),
                            Messages.getMessage("error.openConfigdialog.fails", new Object[] { getConfigButtonText() }),
                            ex, false);
                    }
                    SWTUtility.showNormalCursor();
                }
            }

        });

        // The raw SWT selection listener handles check-box clicks and the preview button. The
        // JFace selection listener below handles the config button.
        tableViewer.getTable().addListener(SWT.Selection, new TableSelectionListener());

        tableViewer.addSelectionChangedListener(new TableSelectionChangedListener());

        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableViewer.getTable().setLayoutData(gridData);

        // The table starts with its headers and no rows, and refresh adds the items later.
        tableViewer.setElements(getColumnNames(), new Object[] {});
        
        // The third flag follows supportAnaly, the same choice that decides the column count.
        tableViewer.createFilterComposite(optionsComposite, true, supportAnaly(), true);
        
        createTableTopButton(optionsComposite);
        createTableBottomButton(rootComposite);

        scrolledComposite.setContent(rootComposite);
        // The minimum size is the root's full preferred size, so scroll bars appear once the page
        // is made smaller than that.
        scrolledComposite.setMinSize(rootComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }
    
    protected String[] getColumnNames() {
        // Nine headers with analysis and five without. The order must match the column constants,
        // with an empty header for the check column.
        if (supportAnaly()) {
            return new String[] { "", 
                isDbToSchema() ? Messages.getMessage("schematable.column.sourceDb") : Messages.getMessage("schematable.column.source"),
                Messages.getMessage("schematable.column.sourceobject"),
                Messages.getMessage("schematable.column.dest"),
                Messages.getMessage("schematable.column.destobject"), 
                Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableType"),
                Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableLob"),
                Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableRowCount"),
                Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableUsed")};
        }
        return new String[] { "", 
            isDbToSchema() ? Messages.getMessage("schematable.column.sourceDb") : Messages.getMessage("schematable.column.source"),
            Messages.getMessage("schematable.column.sourceobject"),
            Messages.getMessage("schematable.column.dest"),
            Messages.getMessage("schematable.column.destobject") };
    }
    
    /**
     * Hook for extra widgets in the options row, and empty here.
     */
    protected void createTableTopButton(Composite rightComposite) {
    }

    /**
     * Adds a push button that writes the checked items to a text file. Its label includes the
     * plugin type name.
     */
    protected Button createExpItemButton(Composite optionsComposite) {
        Button expTransformObjectButton = new Button(optionsComposite, SWT.PUSH);
        expTransformObjectButton.setSelection(true);
        expTransformObjectButton.setText(Messages.getMessage("dts.page.basetransformobjectpage.button.expTransformObject", 
            new Object[] {Globals.getPluginTypeName(getPluginer().getPluginType())}));

        expTransformObjectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<BaseItem> items = new ArrayList<BaseItem>();

                // Scans totalItems, so checked items hidden by the filter are exported too.
                for (BaseItem item : totalItems) {
                    if (!item.isChecked()) {
                        continue;
                    }
                    items.add(item);
                }

                // With nothing checked, an error is shown and no file dialog opens.
                if (items.size() == 0) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.no.selectedObject"));
                    return;
                }

                // The helper chooses the file and runs the writer under a progress dialog, and the
                // lambda returns true once doExportItems has finished.
                GUIUtil.saveToFileWithProgress(getShell(), GUIUtil.FILE_TYPE_TXT, (fileName) -> {
                    doExportItems(items, new File(fileName));
                    return true;
                }, Messages.getMessage("dts.dialog.expTransformObject.processdialog.title", new Object[] { Globals.getPluginTypeName(getPluginer().getPluginType()) }));
            }
        });

        return expTransformObjectButton;
    }
    
    /**
     * Builds one line per item with ReportGenerator, each followed by a line separator (the last
     * included), then writes the whole text at once as UTF-8. Any failure is thrown to the caller.
     */
    protected void doExportItems(List<BaseItem> items, File file) throws Exception {
        StringBuilder content = new StringBuilder();
        for (BaseItem item : items) {
            content.append(ReportGenerator.buildExportObjectLine(item));
            content.append(StringUtil.LINE_SEPARATOR);
        }
        FileUtil.writeText(file, content.toString(), "UTF-8");
    }
    
    @Override
    public void dispose() {
        // Only the references are dropped, before the base class disposes the page.
        if (tableViewer != null) {
            tableViewer = null;
        }
        if (totalItems != null) {
            totalItems = null;
        }
        if (schemaItems != null) {
            schemaItems = null;
        }
        super.dispose();
    }

    protected void createTableBottomButton(Composite parent) {

        // All five standard button groups are turned on, and the callback adds the page's own
        // buttons to the same bar.
        tableViewer.createButtons(parent, 
            true, true, true, true, true, (btnComposite) -> {
            
            doCreateButtons(btnComposite);
            return true;
        });
        
    }

    public Composite doCreateButtons(Composite btnComposite) {
        ((GridLayout) btnComposite.getLayout()).numColumns = ((GridLayout) btnComposite.getLayout()).numColumns + 2;

        if (supportPreviewButton()) {
            previewButton = new Button(btnComposite, SWT.NONE);
            previewButton.setText(Messages.getMessage("common.button.preview") + "...");
            previewButton.setEnabled(false);

            previewButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    preview();
                }
            });
        }

        configButton = new Button(btnComposite, SWT.PUSH);
        // In SWT, the "&" makes B the button's mnemonic key.
        configButton.setText(getConfigButtonText() + "(&B)...");
        configButton.setEnabled(false);
        configButton.addSelectionListener(new ButtonCellSelectionListener());

        return btnComposite;
    }
    
    protected boolean supportPreviewButton() {
        return true;
    }

    protected String getConfigButtonText() {
        return Messages.getMessage("common.button.config");
    }
    
    /**
     * Preview is offered only for tables, views and queries.
     */
    protected boolean isPreviewEnabled(BaseItem item) {
        if (item.getItemType() == ItemType.TABLE
            || item.getItemType() == ItemType.VIEW
            || item.getItemType() == ItemType.QUERY) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public void savePageMetadata() {
        // With more than 50000 items the write runs inside a progress dialog that cannot be
        // cancelled, and errors appear there in a dialog. At 50000 or fewer it runs directly, and
        // errors reach the caller.
        if (getMetaData().getItems() != null 
            && getMetaData().getItems().size() > 50000) {
            
            ProgressDialog.runWithProgress(getShell(), new ProgressDialog.Task() {
                public void run() throws Exception {
                    BaseObjectPage.this.writePageToConfiguration(BaseObjectPage.this.getName());
                }

                public String getTitle() {
                    return Messages.getMessage(
                        "dts.page.baseTransformObjectPage.progressDialog.writePage.title");
                }

                @Override
                public String getName() {
                    return Messages.getMessage(
                        "dts.page.baseTransformObjectPage.progressDialog.writePage.name");
                }

                @Override
                public void handleException(Throwable t) {
                    ExceptionDialog.showCommonException(BaseObjectPage.this.getShell(), Messages.getMessage(
                        "dts.page.baseTransformObjectPage.progressDialog.writePage.failed"), t);
                }

                @Override
                public boolean isCancelable() {
                    return false;
                }
            });
        } else {
            writePageToConfiguration(getName());
        }
    }
    
    @Override
    public void afterCurrentPageShow() {
        // Without a pending refresh the table is only redrawn from the items it already has.
        if (!isNeedRefresh()) {
            tableViewer.refreshDatas();
        } else {
            // Schema items are taken from the metadata before the listing, because
            // setMetaDataItems must put them back when the page is left. The capacity of 5 is only
            // an initial size.
            BaseMetaData metaData = getMetaData();
            List<? extends BaseItem> items = metaData.getItems();
            if (items != null) {
                List<BaseItem> itemList = new ArrayList<BaseItem>(5);
                for (BaseItem item : items) {
                    if (item.getItemType() == ItemType.SCHEMA) {
                        itemList.add(item);
                    }
                }

                schemaItems = itemList.toArray(new BaseItem[itemList.size()]);
            } else {
                schemaItems = null;
            }

            // The finally block clears the flag even if the listing throws, so a later
            // configuration load is not deferred forever.
            listingItems = true;
            try {
                refresh(false);
            } finally {
                listingItems = false;
            }
            if (fillAfterListing) {
                // Filled as the configuration load fills it, without writing the page back.
                fillAfterListing = false;
                loadingConfig = true;
                fillPage();
                loadingConfig = false;
            }
        }
    }
    
    @Override
    public void createPageMetadata() {
        // Leaves the schema handling to setMetaDataItems, through createMetadataItems.
        createMetadataItems();
    }
    
    /**
     * Keeps checked items in their current list order, and makes sure each has a destination
     * object before it is stored. If totalItems is null the item list is empty, although schema
     * items are still added.
     */
    public void createMetadataItems() {
        List<BaseItem> itemList = new ArrayList<BaseItem>();
        BaseItem item = null;
        if (totalItems != null) {
            for (int i = 0; i < totalItems.size(); i++) {
                item = totalItems.get(i);
                if (item.isChecked()) {
                    createDestObject(item);
                    itemList.add(item);
                }
            }
        }
        
        setMetaDataItems(itemList);
    }
    
    protected void setMetaDataItems(List<BaseItem> itemList) {
        BaseMetaData metaData = getMetaData();
        // Schema items come first. For example, schemaItems [S1] with checked [T1, T2] gives [S1,
        // T1, T2]. Without schema items the checked list is stored as it is.
        if (schemaItems == null || schemaItems.length == 0) {
            metaData.setItems(itemList);
        } else {
            List<BaseItem> newItems = new ArrayList<BaseItem>();
            for (BaseItem schemaItem : schemaItems) {
                newItems.add(schemaItem);
            }
            newItems.addAll(itemList);
            metaData.setItems(newItems);
        }
    }
    
    /**
     * Reuses an existing destination object and creates one only when it is missing. Upper-casing
     * is applied to existing names too, so names set before the flag was on are converted. The
     * destination schema is copied on every call, so a changed destination schema reaches the
     * object.
     */
    protected TransformObject createDestObject(BaseItem item) {
        TransformObject dest = item.getDestObject();
        boolean isDestObjectNameToUpperCase = getMetaData().isDestObjectNameToUpperCase();
        if (dest == null) {
            dest = item.createDestObject(getMetaData().getDestCatalog(), isDestObjectNameToUpperCase);
            item.setDestObject(dest);
        }
        if (isDestObjectNameToUpperCase) {
            dest.setName(dest.getName().toUpperCase());
        }
        dest.setSchemaName(item.getDestSchema());
        return dest;
    }

    @Override
    public boolean beforeNextPageShow() {
        // The session and dialect fetched with true are tested first, then those fetched with
        // false. If either test fails the wizard stays on this page, and nothing is written.
        boolean success = ReconnectManager.testConnection(
            getShell(), getPluginer(), getSession(true), getDialect(true));

        if (!success) {
            return false;
        }
        
        success = ReconnectManager.testConnection(
            getShell(), getPluginer(), getSession(false), getDialect(false));
        if (!success) {
            return false;
        }
        
        createMetadataItems();
        // The items reach the task that a run on an agent is sent as only here.
        savePageMetadata();
        
        // The table is emptied and the page marked for refresh, so coming back to it lists the
        // objects again and does not reuse the old rows.
        if (tableViewer != null) {
            tableViewer.clear();
        }
        
        setNeedRefresh(true);
        return true;
    }

    @Override
    public boolean beforePreviousPageShow() {
        return super.beforePreviousPageShow();
    }
    
    /**
     * Collects -1 followed by each distinct item type in order of first appearance, then redraws
     * and validates. For example, items of types 2, 5, 2 give [-1, 2, 5] for the type combo.
     */
    protected void afterRefresh() {
        List<Integer> itemTypes = new ArrayList<Integer>();
        itemTypes.add(-1);
        for (BaseItem item : totalItems) {
            if (!itemTypes.contains(item.getItemType())) {
                itemTypes.add(item.getItemType());
            }
        }
        
        tableViewer.refreshObjTypeCombo(itemTypes.toArray(new Integer[0]));
        tableViewer.refreshDatas();
        
        validatePage();
    }
    
    /**
     * Clears every check mark. Subclasses list the objects and then call afterRefresh, and the
     * flag is not used here.
     */
    protected void refresh(boolean refresh) {
        tableViewer.deselectAll();
    }

    @Override
    public IWizardPage getNextPage() {
        // The next page is always the one named "Agents".
        return getWizard().getPage("Agents");
    }

    /**
     * Empty hook that the preview button calls.
     */
    protected void preview() {
    }

    /**
     * The page is complete when any item is checked, or when no item is checked but some schema
     * item reports needCreate. Otherwise it is incomplete.
     */
    @Override
    protected void validatePage() {
        if (totalItems != null) {
            BaseItem transformItem = null;
            for (int i = 0; i < totalItems.size(); i++) {
                transformItem = totalItems.get(i);
                if (transformItem.isChecked()) {
                    doSetPageComplete(true);
                    return;
                }
            }
        }

        if (schemaItems != null) {
            for (BaseItem transformItem : schemaItems) {
                if (transformItem.needCreate()) {
                    doSetPageComplete(true);
                    return;
                }
            }
        }

        doSetPageComplete(false);
    }

    /**
     * Default strategies are set only when the item has none, so configured ones are kept.
     */
    protected void setDefaultStrategies(BaseItem item) {
        if (item.getStrategys() == null) {
            item.setStrategys(getPluginer().getDefaultStrategies(item.getItemType(), false));
        }
    }

    protected void openConfigDialog(BaseItem transformItem) {
    }

    @Override
    protected boolean loadConfigWithProgress() {
        return true;
    }

    /**
     * Copies the saved item's strategy configs onto the listed item and checks it. The listed item
     * never shares the saved item's configs.
     */
    protected void fillItem(BaseItem newItem, BaseItem savedItem) {
        newItem.setStrategys(ObjectStrategyConfigs.copyStrategyConfigs(savedItem.getStrategys()));
        newItem.setChecked(true);
    }
    
    /**
     * Query items are keyed by type and an MD5 of their SQL, because they have no stable name.
     * Others use type, schema and object name: for example type 3, schema HR and object EMP give
     * "3_HR_EMP". A null schema appears as "null" in the key.
     */
    protected String getItemKey(BaseItem item) {
        if (item.getItemType() == ItemType.QUERY) {
            return item.getItemType() + "_" + StringUtil.md5(item.getSourceTable().getQuerySQL());
        } else {
            return item.getItemType() + "_" + item.getSourceSchema() + "_" + item.getSourceObjectName();
        }
    }

    @Override
    protected void fillPage() {
        super.fillPage();
        // During the listing there are no items to match yet, so the fill is only flagged for
        // afterCurrentPageShow.
        if (listingItems) {
            fillAfterListing = true;
            return;
        }
        BaseMetaData metadata = getMetaData();
        List<? extends BaseItem> items = metadata.getItems();
        if (items == null) {
            return;
        }

        int firstCheckedIndex = -1;
        int index = 0;
        int selected = 0;
        // When two listed items share a key, the first one is kept.
        Map<String, BaseItem> map = totalItems.stream().collect(Collectors.toMap(k -> getItemKey(k), v -> v, (existing, replacement) -> {
            return existing;
        }));
        // Schema entries are skipped. Saved items with no listed match, or whose match is already
        // checked, are not filled again.
        for (BaseItem item : items) {
            if (item.getItemType() == ItemType.SCHEMA) {
                continue;
            }
            String key = getItemKey(item);
            BaseItem existItem = map.get(key);
            if (existItem == null || existItem.isChecked()) {
                index++;
                continue;
            }
            fillItem(existItem, item);
            selected++;
            if (firstCheckedIndex == -1) {
                firstCheckedIndex = index;
            }            
            index++;
        }
        
        // Counts only newly filled items. For example, saved [schema, A, B] against a listing that
        // holds an unchecked A but no B gives selected = 1 and firstCheckedIndex = 0.
        tableViewer.selectedChange(selected);
        
        // Only the -1 check uses firstCheckedIndex: the table is redrawn and the page marked
        // complete when at least one item was filled.
        if (firstCheckedIndex != -1) {
            tableViewer.refreshDatas();
            setPageComplete(true);
        }
    }

    /**
     * Null and "" count as equal. For example, (null, "") gives true, while ("a", null) gives
     * false.
     */
    protected final boolean looseCompare(String value1, String value2) {
        if (value1 == null) {
            value1 = "";
        }
        if (value2 == null) {
            value2 = "";
        }
        return value1.equals(value2);
    }

    /**
     * Returns "" for non-tables, when neither a source nor a destination table exists, and when
     * the table is not filled yet. The destination table is used when no source table is set.
     */
    public static String getTableType(BaseItem transformItem) {
        if (transformItem.getItemType() != ItemType.TABLE) {
            return "";
        }
        
        Table table = transformItem.getSourceTable();
        if (table == null) {
            table = transformItem.getDestTable();
        }
        if (table == null) {
            return "";
        }
        
        if (!table.isFilled()) {
            return "";
        }
        
        return Globals.getTableType(table);
    }
    
    /**
     * Analysis is never offered for compare plugins, and is offered only for three source types.
     */
    protected boolean supportAnaly() {
        if (getPluginer().getPluginType() == PluginType.COMPARE) {
            return false;
        }
        if (getPluginer().getSourceType() == DataSourceType.DM7 
            || getPluginer().getSourceType() == DataSourceType.ORACLE 
            || getPluginer().getSourceType() == DataSourceType.MYSQL) {
            return true;
        }
        return false;
    }
    
    /**
     * Analyses the checked items under a progress task. When it finishes, the table is redrawn so
     * the analysis columns show the results, and a dialog lists the same items.
     */
    protected Button createAnalyzeButton(Composite optionsComposite) {
        Button analyzeButton = new Button(optionsComposite, SWT.PUSH);
        analyzeButton.setText(Messages.getMessage("dts.page.BaseTransformObjectPage.button.transformAnaly"));
        analyzeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<BaseItem> itemList = new ArrayList<BaseItem>();
                BaseItem transformItem = null;
                for (int i = 0; i < totalItems.size(); i++) {
                    transformItem = totalItems.get(i);
                    if (transformItem.isChecked()) {
                        itemList.add(transformItem);
                    }
                }
                // With nothing checked, an error is shown and no analysis runs.
                if (itemList.size() == 0) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.no.selectedObject"));
                    return;
                }

                TransformAnalyProgressTask.openProgressDialog(getShell(), getPluginer(), true, itemList.toArray(new BaseItem[0]), tableViewer, (r) -> {
                    tableViewer.refreshDatas();

                    TransformAnalyDialog dlg = new TransformAnalyDialog(getShell(), getPluginer(), itemList.toArray(new BaseItem[0]));
                    dlg.open();
                    return null;
                });
            }
        });
        return analyzeButton;
    }
    
    /**
     * Works like getTableType but does not check whether the table is filled.
     */
    public static String getTableLob(BaseItem transformItem) {
        if (transformItem.getItemType() != ItemType.TABLE) {
            return "";
        }
        
        Table table = transformItem.getSourceTable();
        if (table == null) {
            table = transformItem.getDestTable();
        }
        if (table == null) {
            return "";
        }
        
        return Globals.getTableLob(table);
    }
    
    /**
     * Reads only the source table, and a row count of -1 shows as blank. For example, 1200 rows
     * show "1200".
     */
    public static String getTableRowNum(BaseItem transformItem) {
        if (transformItem.getItemType() != ItemType.TABLE) {
            return "";
        }
        
        Table table = transformItem.getSourceTable();
        if (table == null || table.getRowCount() == -1) {
            return "";
        } else {
            return String.valueOf(table.getRowCount());
        }
    }
    
    protected boolean doCanModify(Object element, int columnIndex) {
        // The check state is read from the table row that shows the element.
        if (columnIndex == DEST_OBJECT_COLUMN && tableViewer.isChecked(tableViewer.indexOf(element))) {
            return true;
        }
        
        return false;
    }

    protected Object doModify(Object element, int columnIndex, Object newValue) {
        // A null value cancels silently, while an empty one shows a warning first. Both returns of
        // null stop ObjectTableViewer.modify.
        if (newValue == null) {
            return null;
        }

        if (StringUtil.isEmpty(newValue.toString())) {
            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.objectnotnull"));
            return null;
        }

        if (getMetaData().isDestObjectNameToUpperCase()) {
            newValue = newValue.toString().toUpperCase();
        }
        return newValue;
    }

    protected void afterModify(Object element, int columnIndex, Object newValue) {
    }

    public void doBeforeCellEditorActivated(int rowIndex, int columnIndex, Control control) {
    }

    public String doGetColumnText(Object element, int columnIndex) {
        BaseItem item = (BaseItem) element;
        boolean checked = item.isChecked();

        switch (columnIndex) {
        case CHECK_COLUMN:
            return "";
        case SOURCE_SCHEMA_COLUMN:

            return item.getSourceSchema();
        case SOURCE_OBJECT_COLUMN:

            return item.getSourceObjectName();
        case DEST_SCHEMA_COLUMN:

            return item.getDestSchema();
        case DEST_OBJECT_COLUMN:

            // An unchecked row shows no destination name, which matches the text doRowChecked
            // blanks out.
            if (!checked) {
                return "";
            }
            return item.getDestObjectName();
        case SOURCE_TABLE_TYPE:
            return getTableType(item);
        case SOURCE_TABLE_LOB:
            return getTableLob(item);
        case SOURCE_TABLE_ROWS:
            return getTableRowNum(item);
        case SOURCE_TABLE_USED:
            if (item.getItemType() != ItemType.TABLE) {
                return "";
            }
            Table table = item.getSourceTable();
            if (table == null) {
                return "";
            }
            return table.getUsedStr();
        default:
            return "";
        }
    }

    /**
     * A rowIndex of -1 means no visible row, so only the destination object is prepared.
     */
    protected void doRowChecked(boolean checked, Object element, int rowIndex, boolean onlyUI) {
        BaseItem item = (BaseItem) element;

        if (checked) {
            String newValue = null;
            TransformObject destObject = item.getDestObject();
            if (destObject == null) {
                destObject = createDestObject(item);
            }
            newValue = destObject.getName();
            
            // Puts the destination name into the row. When onlyUI is true it goes through
            // modifyUI, which skips doModify and afterModify.
            if (rowIndex != -1) {
                if (onlyUI) {
                    tableViewer.modifyUI(item, DEST_OBJECT_COLUMN, newValue);
                } else {
                    tableViewer.modify(item, DEST_OBJECT_COLUMN, newValue);
                }
                tableViewer.setItemImage(tableViewer.getItem(rowIndex), DEST_OBJECT_COLUMN, tableViewer.getColumnImage(item, DEST_OBJECT_COLUMN));
            }
        } else {
            if (rowIndex != -1) {
                tableViewer.setItemText(tableViewer.getItem(rowIndex), DEST_OBJECT_COLUMN, "");
                tableViewer.setItemImage(tableViewer.getItem(rowIndex), DEST_OBJECT_COLUMN, null);
            }
            
            // A full uncheck drops every destination part and the edited table properties, so
            // checking the item again builds them fresh.
            if (!onlyUI) {
                item.setDestTable(null);
                item.setDestSequence(null);
                item.setDestProc(null);
                item.setDestPackage(null);
                item.setDestTrigger(null);
                item.setEditedTabPropertyMap(null);
            }
        }
    }

    /**
     * Fixed pixel widths: check 24, schemas 100, object names 200, analysis columns 65 and
     * anything else 100.
     */
    protected int doGetColumnWidth(int columnIndex) {
        switch (columnIndex) {
        case CHECK_COLUMN:
            return 24;
        case SOURCE_SCHEMA_COLUMN:
        case DEST_SCHEMA_COLUMN:
            return 100;
        case SOURCE_OBJECT_COLUMN:
        case DEST_OBJECT_COLUMN:
            return 200;
        case SOURCE_TABLE_TYPE:
        case SOURCE_TABLE_LOB:
        case SOURCE_TABLE_ROWS:
        case SOURCE_TABLE_USED:
            return 65;
        default:
            return 100;
        }
    }
    
    /**
     * Compares the displayed texts with the viewer's string comparator, and String.valueOf turns a
     * null text into "null".
     */
    protected int doCompareByColumnText(int column, Object element1, Object element2) {
        Object text1 = tableViewer.getColumnText(element1, column);
        Object text2 = tableViewer.getColumnText(element2, column);
        return tableViewer.getTableViewerComparator().getComparator().compare(String.valueOf(text1), String.valueOf(text2));
    }

    protected int doCompare(int column, Object element1, Object element2) {
        // Row counts and used sizes compare as numbers when both items are tables. Otherwise the
        // texts are compared.
        if (column == SOURCE_TABLE_ROWS) {
            BaseItem item1 = (BaseItem) element1;
            BaseItem item2 = (BaseItem) element2;
            if (item1.getItemType() != ItemType.TABLE || item2.getItemType() != ItemType.TABLE) {
                return this.doCompareByColumnText(column, element1, element2);
            }
            Table table1 = item1.getSourceTable();
            Table table2 = item2.getSourceTable();
            // A -1 value compares as greater when the direction is UP and as smaller otherwise.
            if (table1.getRowCount() == -1) {
                TableViewerComparator comparator = tableViewer.getTableViewerComparator();
                return comparator != null && comparator.getDirection() == SWT.UP ? 1 : -1;
            } else if (table2.getRowCount() == -1) {
                TableViewerComparator comparator = tableViewer.getTableViewerComparator();
                return comparator != null && comparator.getDirection() == SWT.UP ? -1 : 1;
            }
            // The arguments are swapped, so a larger count orders first before any direction is
            // applied. For example, 500 against 10 makes the 500 row come first.
            return Long.compare(table2.getRowCount(), table1.getRowCount());
        } else if (column == SOURCE_TABLE_USED) {
            BaseItem item1 = (BaseItem) element1;
            BaseItem item2 = (BaseItem) element2;
            if (item1.getItemType() != ItemType.TABLE || item2.getItemType() != ItemType.TABLE) {
                return this.doCompareByColumnText(column, element1, element2);
            }
            Table table1 = item1.getSourceTable();
            Table table2 = item2.getSourceTable();
            if (table1.getUsed() == -1) {
                TableViewerComparator comparator = tableViewer.getTableViewerComparator();
                return comparator != null && comparator.getDirection() == SWT.UP ? 1 : -1;
            } else if (table2.getUsed() == -1) {
                TableViewerComparator comparator = tableViewer.getTableViewerComparator();
                return comparator != null && comparator.getDirection() == SWT.UP ? -1 : 1;
            }
            return Long.compare(table2.getUsed(), table1.getUsed());
        } else {
            return this.doCompareByColumnText(column, element1, element2);
        }
    }

    /**
     * Handles raw selection events on table rows, including check-box clicks (detail SWT.CHECK).
     */
    class TableSelectionListener implements Listener {
        @Override
        public void handleEvent(Event e) {
            Item tableItem = (Item) e.item;

            if (tableItem == null) {
                return;
            }

            boolean checked = tableViewer.isChecked(tableItem);
            if (e.detail == SWT.CHECK) {
                if (checked) {
                    doSetPageComplete(true);
                } else {
                    validatePage();
                }
            }
            
            BaseItem item = (BaseItem) tableItem.getData();
            // Any event on an unchecked row, including a plain click, drops its strategies, so
            // checking it again starts from no configuration.
            if (!checked) {
                item.setStrategys(null);
            }
            
            // Preview follows the type of the row clicked last.
            if (previewButton != null) {
                previewButton.setEnabled(isPreviewEnabled(item));
            }
        }
    }

    class TableSelectionChangedListener implements ISelectionChangedListener {
        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            // Configuration is offered only when the first selected row is checked.
            StructuredSelection selection = (StructuredSelection) event.getSelection();

            if (selection.isEmpty()) {
                configButton.setEnabled(false);
            } else {
                BaseItem item = (BaseItem) selection.getFirstElement();
                int rowIndex = tableViewer.indexOf(item);
                
                if (tableViewer.isChecked(rowIndex)) {
                    configButton.setEnabled(true);
                } else {
                    configButton.setEnabled(false);
                }
            }
        }
    }
    
    @Override
    protected String getHelpContextId() {
        return "com.norrolix.dts.TransformObject";
    }

    /**
     * Opens the configuration dialog for the first selected row, with no reconnect handling.
     */
    class ButtonCellSelectionListener extends SelectionAdapter {
        public ButtonCellSelectionListener() {
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            Object[] elements = tableViewer.getSelectionElements();

            if (elements.length == 0) {
                return;
            }

            BaseItem transformItem = (BaseItem) elements[0];

            try {
                openConfigDialog(transformItem);
            } catch (Exception ex) {
                SQLException sqlException = null;
                // Shows the first SQLException found in the cause chain. For example, a runtime
                // error wrapping an I/O error wrapping an SQLException shows the SQLException.
                // Without one, the innermost cause is shown.
                Throwable cause = ex;
                if (ex instanceof SQLException) {
                    sqlException = (SQLException) ex;
                } else {
                    while (cause.getCause() != null) {
                        if (cause.getCause() instanceof SQLException) {
                            sqlException = (SQLException) cause.getCause();
                            break;
                        }
                        cause = cause.getCause();
                    }
                }
                
                ExceptionDialog.showCommonException(
                    getShell(),
                    Messages.getMessage("error.openConfigdialog.fails", new Object[] { getConfigButtonText() }),
                        sqlException != null ? sqlException : cause);
                SWTUtility.showNormalCursor();
            }
        }
    }
}
