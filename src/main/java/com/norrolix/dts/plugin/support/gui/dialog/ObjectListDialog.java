/*
 * Shows the given items in a checkable, filterable table so the user can pick some of them, and
 * can optionally set one destination schema on every picked item when OK is pressed. The table
 * viewer reads and writes the check state through selectedMap instead of its own state. Callers
 * read the result from getItems after the dialog closes. The column set depends on the type of the
 * first item. Subclasses can override isEstimate and showModifySchemaText to hide destination
 * columns or to stop the schema text from showing.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.plugin.support.gui.wizard.BaseObjectPage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformObjectPage;
import com.norrolix.tool.WorkbenchManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ObjectListDialog extends BaseDtsDialog{

    /**
     * The array is kept as given and wrapped by Arrays.asList in getTotalElements, so the viewer
     * reads the caller's array. A non-empty schemaName adds the schema override row under the
     * table.
     */
    public ObjectListDialog(Shell parent, BaseItem[] inputTransformItems, String schemaName) {
        super(parent);
        this.inputTransformItems = inputTransformItems;
        this.schemaName = schemaName;
    }

    @Override
    protected void configureShell(Shell shell) {
        shell.setText(Messages.getMessage("dialog.title.chooseotherobject"));
        shell.setImage(getParentShell().getImage());
        // The size is fixed before super.configureShell runs.
        shell.setSize(740, 605);
        super.configureShell(shell);
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.ObjectListDialog");
    }

    /**
     * Headers are in the order of the index constants below; the first entry is blank because
     * column 0 holds the check box.
     */
    public static final String[] COLUMN_NAMES =
        new String[] {
            "",
             Messages.getMessage("schematable.column.source"),
             Messages.getMessage("schematable.column.sourceobject"),
             Messages.getMessage("schematable.column.dest"),
             Messages.getMessage("schematable.column.destobject") };
    
    /**
     * Used when the first item is a table: the five common columns plus four table-only columns.
     */
    public static final String[] COLUMN_NAMES_TABLE = new String[] {
            "", Messages.getMessage("schematable.column.source"),
            Messages.getMessage("schematable.column.sourceobject"), Messages.getMessage("schematable.column.dest"),
            Messages.getMessage("schematable.column.destobject"),
            Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableType"),//column six
            Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableLob"),//column seven
            Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableRowCount"),//column eight
            Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableUsed") };//column nine
    
    /**
     * Column indexes into both header arrays; hideColumns uses the two destination indexes.
     */
    protected static final int CHECK_COLUMN = 0;
    protected static final int SOURCE_SCHEMA_COLUMN = 1;
    protected static final int SOURCE_COLUMN = 2;
    protected static final int DEST_SCHEMA_COLUMN = 3;
    protected static final int DEST_COLUMN = 4;

    // table viewer
    protected BaseObjectPage.ObjectTableViewer objectTableViewer;
    /**
     * isTable looks only at element 0 of this array.
     */
    protected BaseItem[] inputTransformItems;
    
    // 修改目标模式对应组件
    private String schemaName;
    /**
     * Stays null unless schemaName is non-empty, which is why okPressed checks it for null.
     */
    protected Button modifySchemaBtn;
    private Text sameSchemaText;
    

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        createContentComposite(rootComposite);
        return rootComposite;
    }

    protected void createContentComposite(Composite rootComposite) {
        // This composite is added to rootComposite before the table and only filled later by
        // createOptionComposite, so the filter controls sit above the table.
        Composite optionsComposite = new Composite(rootComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout(7, false);
        gridLayout.horizontalSpacing = 5;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        optionsComposite.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        optionsComposite.setLayoutData(gridData);

        // The table fills both directions, unlike the options row.
        gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
        
        // This page instance is only the enclosing object that the inner ObjectTableViewer class
        // needs. Sorting compares the displayed column text, and String.valueOf turns a null text
        // into "null" before comparing.
        BaseTransformObjectPage objectPage = new BaseTransformObjectPage(){
            @Override
            protected int doCompareByColumnText(int columnIndex, Object em1, Object em2) {
                Object f1 = objectTableViewer.getColumnText(em1, columnIndex);
                Object f2 = objectTableViewer.getColumnText(em2, columnIndex);
                return objectTableViewer.getTableViewerComparator().getComparator().compare(String.valueOf(f1), String.valueOf(f2));
            }
        };
        objectTableViewer = objectPage.new ObjectTableViewer(rootComposite){
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            protected boolean isElementChecked(Object element) {
                // Check state comes only from selectedMap, so a checked item stays checked when it
                // is filtered out and shown again.
                if (selectedMap.get(element) != null) {
                    return true;
                }
                return false;
            }

            @SuppressWarnings("unchecked")
            protected void rowChecked(boolean checked, Object element, int visiblePosition, boolean fireEvent) {
                // A position of -1 means the row is not visible, so only the map is updated.
                if(visiblePosition != -1){
                    this.setChecked(visiblePosition, checked);
                }
                if (checked) {
                    // The value is always true; the map works as a set of selected items.
                    selectedMap.put((BaseItem) element, true);
                } else {
                    selectedMap.remove(element);
                }
            }

            @SuppressWarnings("rawtypes")
            @Override
            public List getTotalElements() {
                return Arrays.asList(inputTransformItems);
            }

            @Override
            protected boolean canModify(Object element, int columnIndex) {
                return false;
            }
            
            // Returning true hides the item. Example: with name filter "emp", an item whose source
            // object is "EMPLOYEE" matches ignoring case, so it is not hidden here and super
            // decides. An item with neither name matching is hidden. Schema items are matched on
            // their source and destination schema names instead of object names.
            @Override
            protected boolean isElementFiltered(Object element, BaseFilter filter, boolean onlyGetSize) {
                BaseItem transformItem = (BaseItem) element;
                // With no filter, every item is shown and the super check is skipped.
                if (filter == null) {
                    return false;
                }
                String nameFilter = ((TransformObjectFilter) filter).getNameFilter();
                // item type 3: schema items are filtered by schema name
                if(transformItem.getItemType() == ItemType.SCHEMA){
                    if (nameFilter != null
                            && (!StringUtil.containsIgnoreCase(transformItem.getSourceSchema(), nameFilter)
                                    && !StringUtil.containsIgnoreCase(transformItem.getDestSchema(), nameFilter))) {
                        return true;
                    }
                }else{
                    if (nameFilter != null
                            && (!StringUtil.containsIgnoreCase(transformItem.getSourceObjectName(), nameFilter)
                                    && !StringUtil.containsIgnoreCase((transformItem).getDestObjectName(), nameFilter))){
                        return true;
                    }
                }

                // Only items that pass the name test reach the base class's own filtering.
                return super.isElementFiltered(element, filter, onlyGetSize);
            }
            
            /**
             * 对列表按钮进行修改
             */
            @Override
            public Composite createButtons(Composite parent, boolean supportSelectButton, boolean supportRefresh,
                    boolean supportUpDown, boolean supportPage, boolean supportSelected, Function<Composite, Boolean> createOtherButtonsFun, boolean showTotalLabel ) {
                Composite comp = super.createButtons(parent, supportSelectButton, supportRefresh, supportUpDown, supportPage, supportSelected, createOtherButtonsFun, showTotalLabel);
                
                // These controls exist only after super.createButtons, so they are relabelled
                // after that call.
                selectButton.setText(Messages.getMessage("dts.dialog.ObjectListDialog.selectBtn"));
                rangeLabel.setText(Messages.getMessage("dts.dialog.ObjectListDialog.selectrange"));
                unselectButton.setText(Messages.getMessage("dts.dialog.ObjectListDialog.unselectBtn"));
                resetButton.setText(Messages.getMessage("dts.dialog.ObjectListDialog.resetBtn"));
                return comp;
            }
        };
        objectTableViewer.getTable().setLayoutData(gridData);
        objectTableViewer.setElements(isTable() ? COLUMN_NAMES_TABLE : COLUMN_NAMES, null);

        // 表验证部分需求隐藏字段
        if(!isTable() && isEstimate()) {
            hideColumns();
        }
        
        createOptionComposite(optionsComposite);
        createButtons(rootComposite);

        // 修改目标模式对应的组件
        if (StringUtil.isNotEmpty(schemaName)) {
            Composite composite2 = new Composite(rootComposite, SWT.NONE);
            gridLayout = new GridLayout(2, false);
            gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
            gridLayout.verticalSpacing = 0;
            gridLayout.marginWidth = 0;
            gridLayout.marginHeight = 0;
            composite2.setLayout(gridLayout);
            gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
            gridData.verticalIndent = GUIConstant.VERTICAL_MAGIN;
            composite2.setLayoutData(gridData);
            modifySchemaBtn = new Button(composite2, SWT.CHECK);
            modifySchemaBtn.setText(Messages.getMessage("dialog.chooseotherobject.button.modifySchema"));
            modifySchemaBtn.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    // When a subclass returns false, the check box toggles with no visible text
                    // field.
                    boolean showModifySchemaText = showModifySchemaText();
                    if (showModifySchemaText) {
                        if (modifySchemaBtn.getSelection()) {
                            sameSchemaText.setVisible(true);
                            // The text is reset to schemaName each time the box is checked, which
                            // replaces any earlier edit.
                            sameSchemaText.setText(schemaName);
                        } else {
                            sameSchemaText.setVisible(false);
                        }
                    }
                }
            });

            sameSchemaText = new Text(composite2, SWT.BORDER);
            // The field starts hidden and is shown only while modifySchemaBtn is checked.
            sameSchemaText.setVisible(false);
            sameSchemaText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                }
            });
        }
        // Rows are loaded only after every control exists.
        objectTableViewer.refreshDatas();
    }
 
    /**
     * The type is decided by the first element alone. A null or empty array gives false, so the
     * five-column layout is used.
     */
    private boolean isTable() {
        // item type 1: table items
        if (inputTransformItems != null && inputTransformItems.length > 0
                && inputTransformItems[0].getItemType() == ItemType.TABLE) {
            return true;
        }
        return false;
    }

    
    protected Composite createOptionComposite(Composite optionsComposite) {
        objectTableViewer.createFilterComposite(optionsComposite, false, isTable(), false);

        return optionsComposite;
    }

    protected Composite createButtons(Composite parent) {
        return objectTableViewer.createButtons(parent, true, false, false, true, true, null);
    }

    /**
     * The map keys are the selected items. Being a HashMap, it does not keep the order in which
     * items were checked.
     */
    protected Map<BaseItem, Boolean> selectedMap = new HashMap<BaseItem, Boolean>();

    public List<BaseItem> getItems() {
        // A new list is built on each call, in the map's iteration order.
        return selectedMap.keySet().stream().collect(Collectors.toList());
    }

    /**
     * Hook for subclasses; true, together with non-table items, hides the destination columns.
     */
    protected boolean isEstimate() {
        return false;
    }

    /**
     * Hook for subclasses; false stops the check box from showing or hiding the schema text.
     */
    protected boolean showModifySchemaText() {
        return true;
    }
    
    @Override
    protected void okPressed() {
        String sameSchema = null;
        // The override applies only when the schema row exists and its box is checked. An empty
        // text shows an error and leaves the dialog open.
        if (modifySchemaBtn != null && modifySchemaBtn.getSelection()) {
            sameSchema = sameSchemaText.getText();
            if (StringUtil.isEmpty(sameSchema)) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.error.sameSchema.isempty"));
                return;
            }
        }
        // The new schema is written straight into the selected item objects, so the caller's items
        // change before the dialog closes.
        for (BaseItem transformItem : selectedMap.keySet()) {
            if (StringUtil.isNotEmpty(sameSchema)) {
                transformItem.setDestSchema(sameSchema);
            }
        }
        super.okPressed();
    }
    
    private void hideColumns() {
        // Hides the destination object column (4) and the destination schema column (3).
        objectTableViewer.setColumnVisible(DEST_COLUMN, false);
        objectTableViewer.setColumnVisible(DEST_SCHEMA_COLUMN, false);
    }

}
