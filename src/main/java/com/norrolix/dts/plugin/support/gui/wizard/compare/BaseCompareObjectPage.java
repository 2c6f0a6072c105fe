/*
 * Builds the wizard page where a user picks which pairs of source and destination objects to
 * compare, keeping the rows in the inherited totalItems list and showing them in tableViewer.
 * refresh asks the comparator plugin for the item list, and the top buttons then change that list
 * through import, remove, add and batch-add dialogs. After a dialog returns OK, afterRefresh and
 * selectChange are called so the table and the checked count catch up. Read-only combo cell
 * editors let a checked row re-point its source or destination object to names collected from the
 * other rows. Leaving the page first requires every checked row to have both sides, then
 * createMetadataItems writes the schema items and the checked rows into the comparator metadata.
 */
package com.norrolix.dts.plugin.support.gui.wizard.compare;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.table.TableViewerComparator;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.compare.ComparatorConfigMode;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.core.transformer.compare.ComparatorMetaData;
import com.norrolix.dts.core.transformer.compare.IComparator;
import com.norrolix.dts.core.util.ReconnectManager;
import com.norrolix.dts.plugin.support.gui.dialog.ImportObjectDialog;
import com.norrolix.dts.plugin.support.gui.dialog.compare.AddComppareObjectDialog;
import com.norrolix.dts.plugin.support.gui.dialog.compare.BatchAddCompareItemDialog;
import com.norrolix.dts.plugin.support.gui.dialog.compare.CompareConfigDialog;
import com.norrolix.dts.plugin.support.gui.dialog.compare.CompareTableConfigDialog;
import com.norrolix.dts.plugin.support.gui.dialog.compare.RemoveItemDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseObjectPage;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * totalItems, schemaItems, tableViewer and the column-index constants are not declared here, so
 * they come from BaseObjectPage, and every list edit on this page changes that shared totalItems
 * list.
 */
public class BaseCompareObjectPage extends BaseObjectPage {
    public BaseCompareObjectPage() {
        setDescription(Messages.getMessage("dts.page.BaseCompareObjectPage.description"));
    }
    
    /**
     * Reloads the viewer from the data it holds each time the page is shown, after the superclass
     * has done its own showing work.
     */
    public void afterCurrentPageShow() {
        super.afterCurrentPageShow();
        
        tableViewer.refreshDatas();
    }

    /**
     * Lists the objects of the checked schemas on both sides, paired by name as a compare of all
     * objects pairs them; an object on one side only gets a row of its own.
     */
    protected void refresh(boolean refresh) {
        super.refresh(refresh);
        // The match-strategy set must not be null when the comparator runs; createMetadataItems
        // sets it back to null, so a later refresh creates an empty set again.
        ComparatorConfigMode config = (ComparatorConfigMode) getMetaData().getConfig();
        if (config.getMatchStrategys() == null) {
            config.setMatchStrategys(new HashSet<Strategy>());
        }
        // Clearing first means a second refresh rebuilds the list instead of appending a second
        // copy of every row.
        totalItems.clear();
        ((BaseComparator) getPluginer()).compareObjExist(1, (type, item) -> {
            if (item != null) {
                totalItems.add(item);
            }
            return true;
        });
        // Runs only once the list has been rebuilt, so whatever afterRefresh does sees the new
        // rows.
        afterRefresh();
    }

    /**
     * Blocks navigation at the first checked row that lacks a source or a destination, with a
     * warning. The source check runs first, so a row missing both sides reports the missing
     * source. The message names the side that does exist. Unchecked rows are never checked, and
     * the superclass decides only when all checked rows pass.
     */
    public boolean beforeNextPageShow() {
        BaseItem item = null;
        for (int i = 0; i <totalItems.size(); i++) {
            item = totalItems.get(i);
            if (item.isChecked()) {
                if (item.getSourceObject() == null || StringUtil.isEmpty(item.getSourceObjectName())) {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dts.page.baseCompareObjectPage.error.sourceisEmpty",
                            new Object[] { Globals.getItemTypeName(item.getItemType(), false), item.getDestObjectName() }));
                    return false;
                }
                
                if (item.getDestObject() == null || StringUtil.isEmpty(item.getDestObjectName())) {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dts.page.baseCompareObjectPage.error.destisEmpty",
                            new Object[] { Globals.getItemTypeName(item.getItemType(), false), item.getSourceObjectName() }));
                    return false;
                }
            }
        }

        return super.beforeNextPageShow();
    }
    
    /**
     * Builds the metadata item list with all schema items first and then the checked rows in table
     * order. With no checked rows the list holds only the schemas.
     */
    public void createMetadataItems() {
        ComparatorMetaData metaData = (ComparatorMetaData) getMetaData();
        
        List<BaseItem> itemList = new ArrayList<BaseItem>();
        if (schemaItems != null && schemaItems.length > 0) {
            for (BaseItem schemaItem : schemaItems) {
                itemList.add(schemaItem);
            }
        }
        
        ((ComparatorConfigMode) metaData.getConfig()).setMatchStrategys(null);
        metaData.setSelectObjectType(SelectObjectType.TYPE_SELECT);
        
        BaseItem item = null;
        for (int i = 0; i <totalItems.size(); i++) {
            item = totalItems.get(i);
            if (item.isChecked()) {
                itemList.add(item);
            }
        }
        
        metaData.setItems(itemList);
    }

    /**
     * Control creation is deferred to createSelectConfigComp, which subclasses can override.
     */
    public void lazyCreateControl(Composite parent) {
        createSelectConfigComp(parent);
    }

    protected void createSelectConfigComp(Composite composite) {
        // The superclass builds the table viewer, so this call must come before
        // tableViewer.getTable() is used below.
        super.lazyCreateControl(composite);
        // Each combo editor starts with no items; doBeforeCellEditorActivated fills it each time a
        // cell is opened, and READ_ONLY limits the user to the listed names.
        TableComboBoxCellEditor destSchemaEditor = new TableComboBoxCellEditor(tableViewer.getTable(),
                new String[0], SWT.READ_ONLY);
        destSchemaEditor.setStyle(SWT.READ_ONLY);
        tableViewer.setCellEditor(3, destSchemaEditor);
        
        TableComboBoxCellEditor destObjectEditor = new TableComboBoxCellEditor(tableViewer.getTable(),
                new String[0], SWT.READ_ONLY);
        destObjectEditor.setStyle(SWT.READ_ONLY);
        tableViewer.setCellEditor(4, destObjectEditor);
        
        TableComboBoxCellEditor soruceSchemaEditor = new TableComboBoxCellEditor(tableViewer.getTable(),
                new String[0], SWT.READ_ONLY);
        soruceSchemaEditor.setStyle(SWT.READ_ONLY);
        tableViewer.setCellEditor(1, soruceSchemaEditor);
        
        TableComboBoxCellEditor sourceObjectEditor = new TableComboBoxCellEditor(tableViewer.getTable(),
                new String[0], SWT.READ_ONLY);
        sourceObjectEditor.setStyle(SWT.READ_ONLY);
        tableViewer.setCellEditor(2, sourceObjectEditor);
        // The headers match the column indices used elsewhere: 1 and 2 are source schema and
        // object, 3 and 4 are destination schema and object, 5 and 6 are the row counts shown by
        // doGetColumnText.
        tableViewer.setElements(
                new String[] { "", 
                        Messages.getMessage("schematable.column.source"), 
                        Messages.getMessage("schematable.column.sourceobject"),
                        Messages.getMessage("schematable.column.dest"), 
                        Messages.getMessage("schematable.column.destobject"), 
                        Messages.getMessage("dts.page.baseCompareObjectPage.table.sourceTableCount"),
                        Messages.getMessage("dts.page.baseCompareObjectPage.table.destTableCount"),
                },
                new Object[0]);
    }
    
    public Composite doCreateButtons(Composite parent) {
        // The grid gets two more columns so the two sort buttons sit on the same row as the
        // superclass buttons.
        Composite btnComp = super.doCreateButtons(parent);
        ((GridLayout) btnComp.getLayout()).numColumns += 2;
        
        Button sortBySourceBtn = new Button(btnComp, SWT.NONE);
        sortBySourceBtn.setText(Messages.getMessage("dts.page.baseCompareObjectPage.button.sortBySource"));
        sortBySourceBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // true sorts by source-table row counts and false by destination-table row counts.
                sortByRownum(true);
            }
        });
        
        Button sortByDestBtn = new Button(btnComp, SWT.NONE);
        sortByDestBtn.setText(Messages.getMessage("dts.page.baseCompareObjectPage.button.sortByDest"));
        sortByDestBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                sortByRownum(false);
            }
        });
        
        return btnComp;
    }
    
    /**
     * Counts checked rows across the whole totalItems list, not only the selected viewer rows, and
     * passes the number to the viewer.
     */
    private void selectChange() {
        int select = 0;
        for (BaseItem item : totalItems) {
            if (item.isChecked()) {
                select++;
            }
        }
        tableViewer.selectedChange(select);
    }
    
    @Override
    protected void createTableTopButton(Composite rightComposite) {
        ((GridLayout) rightComposite.getLayout()).numColumns += 6;
        
        GridData gridData = new GridData(SWT.END, SWT.CENTER, true,
                false);
        Button expObjectButton = createExpItemButton(rightComposite);
        expObjectButton.setLayoutData(gridData);
        
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        Button impButton = new Button(rightComposite, SWT.PUSH);
        impButton.setLayoutData(gridData);
        impButton.setText(Messages.getMessage("dts.page.baseCompareObjectPage.button.import"));
        impButton.setToolTipText(Messages.getMessage("dts.page.baseCompareObjectPage.button.import.tooltip"));
        impButton.setLayoutData(gridData);
        impButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The import dialog is adapted to comparison: its own title, no SQL input form,
                // and five columns matching the first five of this page's table.
                ImportObjectDialog dlg = new ImportObjectDialog(getShell(), getPluginer()) {
                    protected String getDialogTitle() {
                        return Messages.getMessage("dts.dialog.ImportComparatorObjectDialog.title");
                    }
                    
                    protected boolean supportFormSql() {
                        return false;
                    }
                    
                    protected String[] getColumnNames() {
                        return new String[] { "", Messages.getMessage("schematable.column.source"), 
                                Messages.getMessage("schematable.column.sourceobject"),
                                Messages.getMessage("schematable.column.dest"), 
                                Messages.getMessage("schematable.column.destobject") };
                    }
                    
                    // Imported rows are added as checked, unlike rows restored from a saved
                    // configuration in fillPageFromConfiguration.
                    protected void service() {
                        BaseCompareObjectPage.this.importObjects(importItems, isIgnorecase(), true);
                    }
                };
                // Only an OK result refreshes the table and the checked count.
                if (dlg.open() == IDialogConstants.OK_ID) {
                    afterRefresh();
                    selectChange();
                }
                }
            });
        
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        Button removeButton = new Button(rightComposite, SWT.PUSH);
        removeButton.setLayoutData(gridData);
        removeButton.setText(Messages.getMessage("dts.page.baseCompareObjectPage.button.remove"));
        removeButton.setToolTipText(Messages.getMessage("dts.page.baseCompareObjectPage.button.remove.tooltip"));
        removeButton.setLayoutData(gridData);
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Whatever the dialog returns, the table and count are refreshed after the switch,
                // so a cancel simply redraws unchanged data.
                RemoveItemDialog dlg = new RemoveItemDialog(getShell());
                if (dlg.open() == IDialogConstants.OK_ID) {
                    switch (dlg.getRemoveOption()) {
                        // 删除选中的对象
                        case RemoveItemDialog.REMOVE_SELECTED: {
                        // Takes the checked rows from the viewer's elements. An empty result shows
                        // a warning and returns before the refresh below.
                        Object[] elements = tableViewer.getElements();
                            List<BaseItem> selected = new ArrayList<BaseItem>();
                            for (Object element : elements) {
                                if (((BaseItem) element).isChecked()) {
                                    selected.add((BaseItem) element);
                                }
                            }
                            
                            if (selected == null || selected.size() == 0) {
                                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dts.page.baseCompareObjectPage.error.noSelectToRemove"));
                                return;
                            }
                            // removeAll drops every list entry equal to one of the selected rows.
                            totalItems.removeAll(selected);
                        break;
                        }
                        
                        // 删除目标库有而源库没有的对象
                        case RemoveItemDialog.REMOVE_NO_SOURCE: {
                            // Collects rows that have no source object, meaning they exist only in
                            // the destination, and removes them in one pass after the loop so the
                            // list is not changed while being iterated.
                            List<BaseItem> sourceItemList = new ArrayList<BaseItem>();
                            for (Object item : totalItems) {
                                if (((CompareItem) item).getSourceObject() != null) {
                                    continue;
                                }
                                sourceItemList.add((CompareItem) item);
        }
                            totalItems.removeAll(sourceItemList);
                        break;
                        }
                        
                        // 删除源库有而目标库没有的对象
                        case RemoveItemDialog.REMOVE_NO_DEST: {
                            // Same pattern for rows with no destination object, meaning they exist
                            // only in the source.
                            List<BaseItem> destItemList = new ArrayList<BaseItem>();
                            for (Object item : totalItems) {
                                if (((CompareItem) item).getDestObject() != null) {
                                    continue;
                                }
                                destItemList.add((CompareItem) item);
                            }
                            totalItems.removeAll(destItemList);
                            break;
                        }
                        
                        // 删除所有
                        case RemoveItemDialog.REMOVE_ALL: {
                            // Clears every row, checked or not.
                            totalItems.clear();
                        }
                    }
                }
                
                afterRefresh();
                selectChange();
                }
            });
        
        Button addDestButton = new Button(rightComposite, SWT.PUSH);
        addDestButton.setLayoutData(gridData);
        addDestButton.setText(Messages.getMessage("dts.page.baseCompareObjectPage.button.addDest"));
        addDestButton.setToolTipText(Messages.getMessage("dts.page.baseCompareObjectPage.button.addDest.tooltip"));
        addDestButton.setLayoutData(gridData);
        addDestButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The flag is false for destination and true for source, and the dialog gets the
                // live totalItems list. Unlike batch add, nothing is added here after OK; the page
                // only refreshes.
                AddComppareObjectDialog dlg = new AddComppareObjectDialog(getShell(), getPluginer(), false,
                        totalItems);
                if (dlg.open() == IDialogConstants.OK_ID) {
                    afterRefresh();
                    selectChange();
                }
                }
            });
        
        Button addSourceButton = new Button(rightComposite, SWT.PUSH);
        addSourceButton.setLayoutData(gridData);
        addSourceButton.setText(Messages.getMessage("dts.page.baseCompareObjectPage.button.addSource"));
        addSourceButton.setToolTipText(Messages.getMessage("dts.page.baseCompareObjectPage.button.addSource.tooltip"));
        addSourceButton.setLayoutData(gridData);
        addSourceButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                AddComppareObjectDialog dlg = new AddComppareObjectDialog(getShell(), getPluginer(), true,
                        totalItems);
                if (dlg.open() == IDialogConstants.OK_ID) {
                    afterRefresh();
                    selectChange();
                }
            }
        });
        
        Button batchAddButton = new Button(rightComposite, SWT.PUSH);
        batchAddButton.setLayoutData(gridData);
        batchAddButton.setText(Messages.getMessage("dts.page.baseCompareObjectPage.button.batchAdd"));
        batchAddButton.setToolTipText(Messages.getMessage("dts.page.baseCompareObjectPage.button.batchAdd.tooltip"));
        batchAddButton.setLayoutData(gridData);
        batchAddButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The dialog's items are appended as they are, with no check for rows already in
                // the list.
                BatchAddCompareItemDialog dlg = new BatchAddCompareItemDialog(getShell(), getPluginer());
                if (dlg.open() == IDialogConstants.OK_ID) {
                    totalItems.addAll(dlg.getAddItems());
                    afterRefresh();
                    selectChange();
                }
            }
        });
        
        super.createTableTopButton(rightComposite);
    }
    
    /**
     * Invalid objects are pruned from both the incoming items and the existing rows before the
     * plugin merges them. ignorecase controls name matching during the merge, and checked sets the
     * initial state of imported rows.
     */
    protected void importObjects(List<BaseItem> importItems, boolean ignorecase, boolean checked) {
        ((BaseComparator) getPluginer()).removeInvalidObjects(importItems);
        ((BaseComparator) getPluginer()).removeInvalidObjects(totalItems);
        getPluginer().importObject(importItems, totalItems, ignorecase, checked);
    }
    
    public String doGetColumnText(Object element, int columnIndex) {
        BaseItem item = (BaseItem) element;
        switch (columnIndex) {
            case DEST_OBJECT_COLUMN:
                return item.getDestObjectName();
            // A row count of -1 marks a table that has not been counted and shows as blank. A
            // counted empty table shows "0", and a row with no table object shows blank too.
            case 5: {
                return item.getSourceTable() != null && item.getSourceTable().getRowCount() > -1 ? String
                        .valueOf(item.getSourceTable().getRowCount()) : "";
            }
            case 6: {
                return item.getDestTable() != null && item.getDestTable().getRowCount() > -1 ? String.valueOf(item
                        .getDestTable().getRowCount()) : "";
            }
            default:
                return super.doGetColumnText(element, columnIndex);
        }
    }
    
    protected int doGetColumnWidth(int columnIndex) {
        switch (columnIndex) {
            // Fixed widths for the two row-count columns; all other columns use the superclass
            // widths.
            case 5:
                return 80;
            case 6:
                return 100;
            default:
                return super.doGetColumnWidth(columnIndex);
        }
    }
    
    /**
     * Sorts the count columns numerically for table rows only; every other case falls back to text
     * comparison. Equal counts return 0. An uncounted side (-1, or no table) returns 1 or -1
     * depending on whether the viewer comparator's direction is SWT.UP. Otherwise larger counts
     * come first: counts 10 and 250 give Long.compare(250, 10) = 1, so the 10-row item sorts after
     * the 250-row one.
     */
    protected int doCompare(int column, Object element1, Object element2) {
        if (column == 5 || column == 6) {
            BaseItem item1 = (BaseItem) element1;
            BaseItem item2 = (BaseItem) element2;
            if (item1.getItemType() == ItemType.TABLE && item2.getItemType() == ItemType.TABLE) {
                Table table1 = column == 5 ? item1.getSourceTable() : item1.getDestTable();
                Table table2 = column == 5 ? item2.getSourceTable() : item2.getDestTable();
                
                long rowCount1 = table1 == null ? -1: table1.getRowCount();
                long rowCount2 = table2 == null ? -1: table2.getRowCount();
                
                if (rowCount1 == rowCount2) {
                    return 0;
                }
                
                if (rowCount1 == -1 ) {
                    TableViewerComparator comparator = tableViewer.getTableViewerComparator();
                    return comparator != null && comparator.getDirection() == SWT.UP ? 1 : -1;
                }
                if (rowCount2 == -1) {
                    TableViewerComparator comparator = tableViewer.getTableViewerComparator();
                    return comparator != null && comparator.getDirection() == SWT.UP ? -1 : 1;
                }
                
                return Long.compare(rowCount2, rowCount1);
            }
        }
        return doCompareByColumnText(column, element1, element2);
    }
    
    /**
     * Unchecking a row resets its comparison settings; checking leaves them untouched. Either way
     * page completion is recomputed.
     */
    protected void doRowChecked(boolean checked, Object element, int rowIndex, boolean onlyUI) {
        BaseItem item = (BaseItem) element;
        
        if (!checked) {
            clearItemConfig((CompareItem) item);
        }
        validatePage();
    }
    
    /**
     * Only the source-object and destination-object cells are editable, and only on a checked row.
     * Every other column, the schema columns included, returns false without asking the
     * superclass.
     */
    protected boolean doCanModify(Object element, int columnIndex) {
        if (columnIndex == DEST_OBJECT_COLUMN && tableViewer.isChecked(tableViewer.indexOf(element))) {
            return true;
        }
        if (columnIndex == SOURCE_OBJECT_COLUMN && tableViewer.isChecked(tableViewer.indexOf(element))) {
            return true;
        }
        
        return false;
    }
    
    /**
     * The value is read from the combo's text, not from newValue. The first row of the same item
     * type whose object has exactly that name supplies the schema and the object, and the edited
     * row is then refreshed. Empty text leaves the row as it is.
     */
    protected Object doModify(Object element, int columnIndex, Object newValue) {
        if (columnIndex == DEST_OBJECT_COLUMN) {
            CellEditor destObjectEditor = tableViewer.getCellEditor(columnIndex);
            BaseItem item = (BaseItem) element;
            String text = ((CCombo) destObjectEditor.getControl()).getText();
            if (StringUtil.isNotEmpty(text)) {   
                TransformObject to = null;
                BaseItem tempItem = null;
                
                // Takes the first row of the same item type whose dest name equals the chosen
                // text.
                for (int i = 0; i < totalItems.size(); i++) {
                    tempItem = totalItems.get(i);
                    if (tempItem.getDestObject() != null && item.getItemType() == tempItem.getItemType()
                            && text.equals(tempItem.getDestObject().getName())) {
                        to = tempItem.getDestObject();
                        break;
                    }
                }
                
                // A row whose item type is -1 takes the type of the object found.
                if (item.getItemType() == -1) {
                    item.setItemType(to.getType());
                }
                
                item.setDestSchema(to.getSchemaName());
                item.setDestObject(to);
                item.getDestObject().setName(text);
                tableViewer.refresh(item);
                return text;
            }
            return text;
        } else if (columnIndex == SOURCE_OBJECT_COLUMN) {
            CellEditor sourceObjectEditor = tableViewer.getCellEditor(columnIndex);
            BaseItem item = (BaseItem) element;
            String text = ((CCombo) sourceObjectEditor.getControl()).getText();
            if (StringUtil.isNotEmpty(text)) {
                TransformObject to = null;
                BaseItem tempItem = null;
                
                // A row with no source yet is first given one mapped from its destination object;
                // the lookup below then sets the source schema and object from the matching row.
                if (item.getSourceObject() == null) {
                    item.setSourceObject(item.getDestObject().mappingDestObject());
                }
                
                for (int i = 0; i < totalItems.size(); i++) {
                    tempItem = totalItems.get(i);
                    // Like the dest column, the source lookup needs an exact name match.
                    if (tempItem.getSourceObject() != null && item.getItemType() == tempItem.getItemType()
                            && text.equals(tempItem.getSourceObject().getName())) {
                        to = tempItem.getSourceObject();
                        break;
                    }
                }
                
                item.setSourceSchema(to.getSchemaName());
                item.setSourceObject(to);
                item.getSourceObject().setName(text);
                tableViewer.refresh(item);
                return text;
            }
            return text;
        }
        
        // Columns other than the two object columns are left to the superclass.
        return super.doModify(element, columnIndex, newValue);
    }
    
    /**
     * Fills a combo just before it opens, from the current rows, keeping first-seen order and no
     * repeats. Schema combos list every non-empty schema name on that side for any item type.
     * Object combos list only names of the same item type as the edited row. For example,
     * destination objects A (table), B (view) and A (table) give a table row the list [A].
     */
    public void doBeforeCellEditorActivated(int rowIndex, int columnIndex, Control control) {
        if (columnIndex == DEST_SCHEMA_COLUMN) {
            List<String> destSchemas = new ArrayList<String>();
            BaseItem item = null;
            for (int i = 0; i < totalItems.size(); i++) {
                item = totalItems.get(i);
                if (item.getDestObject() != null && StringUtil.isNotEmpty(item.getDestObject().getSchemaName()) && !destSchemas.contains(item.getDestObject().getSchemaName())) {
                    destSchemas.add(item.getDestObject().getSchemaName());
                }
            }
            
            TableComboBoxCellEditor destSchemaEditor = (TableComboBoxCellEditor) tableViewer.getCellEditor(DEST_SCHEMA_COLUMN);
            destSchemaEditor.setItems(destSchemas.toArray(new String[0]));
            return;
        } else if (columnIndex == DEST_OBJECT_COLUMN) {
            CompareItem tempItem = (CompareItem) tableViewer.getElement(rowIndex);
            List<String> dests = new ArrayList<String>();
            BaseItem item = null;
            for (int i = 0; i < totalItems.size(); i++) {
                item = totalItems.get(i);
                if (item.getDestObject() != null && item.getItemType() == tempItem.getItemType()
                        && !dests.contains(item.getDestObject().getName())) {
                    dests.add(item.getDestObject().getName());
                }
            }
            TableComboBoxCellEditor destObjectEditor = (TableComboBoxCellEditor) tableViewer.getCellEditor(DEST_OBJECT_COLUMN);
            destObjectEditor.setItems(dests.toArray(new String[0]));
            return;
        } else if (columnIndex == SOURCE_SCHEMA_COLUMN) {
            List<String> sourceSchemas = new ArrayList<String>();
            BaseItem item = null;
            for (int i = 0; i < totalItems.size(); i++) {
                item = totalItems.get(i);
                if (item.getSourceObject() != null && StringUtil.isNotEmpty(item.getSourceObject().getSchemaName()) 
                        && !sourceSchemas.contains(item.getSourceObject().getSchemaName())) {
                    sourceSchemas.add(item.getSourceObject().getSchemaName());
                }
            }
            
            TableComboBoxCellEditor sourceSchemaEditor = (TableComboBoxCellEditor) tableViewer.getCellEditor(SOURCE_SCHEMA_COLUMN);
            sourceSchemaEditor.setItems(sourceSchemas.toArray(new String[0]));
        } else if (columnIndex == SOURCE_OBJECT_COLUMN) {
            CompareItem tempItem = (CompareItem) tableViewer.getElement(rowIndex);
            List<String> sources = new ArrayList<String>();
            BaseItem item = null;
            for (int i = 0; i < totalItems.size(); i++) {
                item = totalItems.get(i);
                if (item.getSourceObject() != null && item.getItemType() == tempItem.getItemType() && !sources.contains(item.getSourceObject().getName())) {
                    sources.add(item.getSourceObject().getName());
                }
            }
            
            TableComboBoxCellEditor sourceObjectEditor = (TableComboBoxCellEditor) tableViewer.getCellEditor(SOURCE_OBJECT_COLUMN);
            sourceObjectEditor.setItems(sources.toArray(new String[0]));
        } else {
        super.doBeforeCellEditorActivated(rowIndex, columnIndex, control);
        }
    }

    /**
     * The page is complete when at least one row is checked. An empty or null list leaves it
     * incomplete.
     */
    protected void validatePage() {
        if (totalItems != null) {
            BaseItem transformItem = null;
            for (int i = 0; i <totalItems.size(); i++) {
                transformItem = totalItems.get(i);
                if (transformItem.isChecked()) {
                    doSetPageComplete(true);
                    return;
                }
            }
        }
        doSetPageComplete(false);
        return;
    }
    
    /**
     * Rebuilds rows from saved metadata, where there is any. Each non-schema item becomes a new
     * CompareItem that carries only its source and destination schema and object. Rows are
     * imported case-sensitively and unchecked.
     */
    protected void fillPageFromConfiguration(String pageName) {
        super.fillPageFromConfiguration(pageName);

        ComparatorMetaData metadata = (ComparatorMetaData) getMetaData();
        List<? extends BaseItem> items = metadata.getItems();
        if (items == null) {
            return;
        }
        
        List<BaseItem> schemaItems = new ArrayList<BaseItem>();
        for (BaseItem item : items) {
            if (item.getItemType() == ItemType.SCHEMA) {
                schemaItems.add(item);
            }
        }
        
        List<BaseItem> importItems = new ArrayList<BaseItem>();
        for (BaseItem item : items) {
            if (item.getItemType() == ItemType.SCHEMA) {
                continue;
            }
            
            BaseItem importItem = new CompareItem();
            importItem.setSourceSchema(item.getSourceSchema());
            importItem.setSourceObject(item.getSourceObject());
            importItem.setDestSchema(item.getDestSchema());
            importItem.setDestObject(item.getDestObject());
            importItems.add(importItem);
        }
        
        importObjects(importItems, false, false);
    }
    
    /**
     * afterRefresh runs after the superclass has filled the page.
     */
    protected void fillPage() {
        super.fillPage();
        
        afterRefresh();
    }
    
    /**
     * Adds the destination schema to the superclass key, so the same object paired with different
     * destination schemas gets different keys. For example, "T1" with schema "HR" becomes "T1_HR",
     * and a null schema is appended as the text "null".
     */
    protected String getItemKey(BaseItem item) {
        return new StringBuilder(String.valueOf(super.getItemKey(item))).append("_").append(item.getDestSchema()).toString();
    }
    
    /**
     * Table rows also take the saved query SQL for both sides; other item types get only what the
     * superclass copies.
     */
    protected void fillItem(BaseItem newItem, BaseItem savedItem) {
        super.fillItem(newItem, savedItem);
        if (savedItem.getItemType() != ItemType.TABLE) {
            return;
        }
        
        ((CompareItem) newItem).getSourceTable().setQuerySQL(((CompareItem) savedItem).getSourceTable().getQuerySQL());
        ((CompareItem) newItem).getDestTable().setQuerySQL(((CompareItem) savedItem).getDestTable().getQuerySQL());
    }
    
    /**
     * Any successful cell edit discards the row's comparison settings, as they may no longer fit
     * the newly chosen objects.
     */
    protected void afterModify(Object element, int columnIndex, Object newValue) {
        CompareItem item= (CompareItem) element;
        clearItemConfig(item);
    }

    /**
     * ReconnectManager handles a failed reset first; the generic error dialog appears only when it
     * reports that it did not handle the exception.
     */
    private void clearItemConfig(CompareItem item) {
        try {
            item.reset();
        } catch (Exception ex) {
            if (!ReconnectManager.handleException(getShell(), getPluginer(), ex)) {
                ExceptionDialog.showException(getShell(), Messages.getMessage("error.system"), ex, false);
            }
        }
    }
    
    /**
     * Requires both sides before opening, warning the user otherwise. The finally block restores
     * the normal cursor on the early returns too. Default strategies are set and the item filled
     * before the dialog is built. The dialog also receives the other checked rows of the same
     * type, excluding this item by equals.
     */
    protected void openConfigDialog(BaseItem item) {
        SWTUtility.showBusyCursor();
        try {
            if (item.getSourceObject() == null) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dts.page.baseCompareObjectPage.error.sourceisEmpty",
                        new Object[] { Globals.getItemTypeName(item.getItemType(), false), item.getDestObjectName() }));
                return ;
            }
            
            if (item.getDestObject() == null) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dts.page.baseCompareObjectPage.error.destisEmpty",
                        new Object[] { Globals.getItemTypeName(item.getItemType(), false), item.getSourceObjectName() }));
                return ;
            }
            
            setDefaultStrategies(item);
            initForConfigDialog(item);
            
            CompareConfigDialog dlg = createConfigDialog(item.getItemType());
            
            List<BaseItem> itemList = new ArrayList<BaseItem>();
            for (BaseItem item1 : totalItems) {
                if (item1.equals(item)) {
                    continue;
                }
                
                if (item1.isChecked() && item1.getItemType() == item.getItemType()) {
                    itemList.add(item1);
                }
            }
            
            dlg.setComparator((IComparator) getPluginer());
            dlg.setMappingItem((CompareItem) item);
            dlg.setSameTypeItems(itemList.toArray(new CompareItem[itemList.size()]));
            dlg.open();
        } finally {
            SWTUtility.showNormalCursor();
        }
    }
    
    /**
     * Table rows get the dedicated table dialog. Other types go through the factory with a help
     * context id, which is an empty string for types other than table and sequence.
     */
    protected CompareConfigDialog createConfigDialog(int itemType) {
        CompareConfigDialog dlg = null;
        if (itemType == ItemType.TABLE) {
            dlg = new CompareTableConfigDialog(getShell());
    }
        else
        {
            dlg = CompareConfigDialog.createCompareConfigDialog(getShell(), 
                    getContextIdByItemType(itemType));
    }
        
        return dlg;
    }
    
    public String getContextIdByItemType(int itemType)
    {
        if (itemType == ItemType.TABLE)
            return "com.norrolix.dts.CompTableConfigDialog"; //$NON-NLS-1$
        
        if (itemType == ItemType.SEQUENCE)
            return "com.norrolix.dts.CompSequenceConfigDialog"; //$NON-NLS-1$
        
        return "";
    }
    
    /**
     * Passing null as the saved item lets the plugin fill the item from its current objects alone.
     */
    protected void initForConfigDialog(BaseItem item) {
        getPluginer().fillItem(item, null);
    }
    
    /**
     * Runs in a progress dialog that cannot be cancelled. Only table rows whose count on the
     * chosen side is still -1 are counted, and a failure on one table is swallowed so the rest
     * still get counted. The list is then sorted largest count first with uncounted tables last;
     * Collections.sort is stable, so pairs the comparator calls equal keep their order, and the
     * viewer reloads when the task finishes.
     */
    private void sortByRownum(boolean source) {
        ProgressDialog.runWithProgress(getShell(), new ProgressDialog.Task() {
            public void run() throws Exception {
                BaseItem item = null;
                Table table = null;
                IDbService dbService = getTransformService(source);
                Session session = getSession(source);
                
                for (int i = 0; i < totalItems.size(); i++) {
                    item = totalItems.get(i);
                    if (item.getItemType() != ItemType.TABLE) {
                        continue;
                    }
                    
                    try {
                        table = source ? item.getSourceTable() : item.getDestTable();
                        if (table == null || table.getRowCount() != -1) {
                            continue;
                        }
                        dbService.fillTableCount(session, new Table[] { table });
                    } catch (Throwable t) {
                    }
                }

                Collections.sort(totalItems, new Comparator<Object>() {

                    @Override
                    public int compare(Object o1, Object o2) {
                        CompareItem item1 = (CompareItem) o1;
                        CompareItem item2 = (CompareItem) o2;
                        // Two non-table rows compare equal, so they keep their relative order.
                        if ((item1.getItemType() != ItemType.TABLE && item2.getItemType() != ItemType.TABLE)) {
                            return 0;
                        }
                        
                        long rownum1 = source ? (item1.getSourceTable() != null ? item1.getSourceTable().getRowCount() : -1) : (item1.getDestTable() != null ? item1.getDestTable().getRowCount() : -1);
                        long rownum2 = source ? (item2.getSourceTable() != null ? item2.getSourceTable().getRowCount() : -1) : (item2.getDestTable() != null ? item2.getDestTable().getRowCount() : -1);
                        
                        if (rownum1 == -1 && rownum2 == -1) {
                            return 0;
                        } else if (rownum1 == -1) {
                            return 1;
                        } else if ( rownum2 == -1) {
                            return -1;
                        } else {
                            return Long.compare(rownum2, rownum1);
                        }
                    }
                });
            }

            @Override
            public boolean isCancelable() {
                return false;
            }

            public String getTitle() {
                return Messages.getMessage("dts.page.baseCompareObjectPage.progress.sortByRow.title");
            }

            @Override
            public void afterFinish() {
                tableViewer.refreshDatas();
            }

            @Override
            public String getName() {
                return new StringBuilder(String.valueOf(getTitle())).append("...").toString();
            }
      
            @Override
            public void handleException(Throwable t) {
                // Errors that escape the task are shown under the sort-failure message.
                ExceptionDialog.showException(BaseCompareObjectPage.this.getShell(), Messages.getMessage("dts.page.baseCompareObjectPage.error.failToSortByRow"), t, false);
            }
        });
    }
    
    /**
     * This page offers no preview button.
     */
    protected boolean supportPreviewButton() {
        return false;
    }
    
    protected String getHelpContextId() {
        return "com.norrolix.dts.CompObject";
    }
}
