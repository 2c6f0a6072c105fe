/*
 * Shows a form for an object filter and writes the user's choices back into a
 * TransformObjectFilter when OK is pressed. createDialogArea builds a four-column grid with a name
 * field, an object-type combo (only when objectTypes is non-null), and table-only criteria: table
 * type, LOB, a row-count comparison, and a used-size comparison with a unit. Each control is
 * prefilled from the given filter, where -1 or an empty string means unset. okPressed parses the
 * numbers, converts the size to bytes, stores everything in the filter (creating one if none was
 * given), passes it to the filter hook, and then calls super.okPressed.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ObjectAdvanceFilterDialog extends BaseDtsDialog {

    private Text nameFilterText;
    private Combo objTypeCombo;
    private Label tableTypeLabel;
    private Combo tableTypeCombo;
    private Label tableLobLabel;
    private Combo tableLobCombo;
    private Label tableRowLabel;
    private Combo tableRowRoptCombo;
    private Text rowCountText;
    private Label tableUsedLabel;
    private Text usedText;
    private Combo tableUsedRoptCombo;
    private Combo tableUsedUnitCombo;

    /**
     * Comparison operators offered for row count and used size; index 0, "=", is the default
     * selection, and the chosen text is stored as is.
     */
    public static final String[] ROPTS = {
        "=", "!=", ">", ">=", "<", "<="
    };
    /**
     * Size units; conversion to and from bytes matches on this text, and any text other than KB,
     * MB or GB is treated as bytes.
     */
    public static final String[] UNITS = {
        "B", "KB", "MB", "GB"
    };

    private TransformObjectFilter filter;
    /**
     * Items for the object-type combo; the code treats the first item as covering all types,
     * storing objType -1 for it and keeping the table criteria enabled.
     */
    private String[] objectTypes;

    public ObjectAdvanceFilterDialog(Shell parent, TransformObjectFilter filter, String[] objectTypes) {
        super(parent);
        this.filter = filter;
        this.objectTypes = objectTypes;
    }

    @Override
    protected void configureShell(Shell newShell) {
        newShell.setText(Messages.getMessage("dts.dialog.ObjectAdvanceFilterDialog.title"));
        super.configureShell(newShell);
        WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ObjectAdvanceFilterDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        GridLayout layout = ((GridLayout) rootComposite.getLayout());
        // Four columns let each label sit beside a control spanning three cells, or beside a split
        // row: operator plus a value spanning two cells, or operator, value and unit.
        layout.numColumns = 4;

        Label label = new Label(rootComposite, SWT.NONE);
        label.setText(Messages.getMessage("dts.mode.transformobject") + "(&N):");
        nameFilterText = new Text(rootComposite, SWT.BORDER);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        nameFilterText.setLayoutData(gridData);
        if(filter != null && StringUtil.isNotEmpty(filter.getNameFilter())) {
            nameFilterText.setText(filter.getNameFilter());
        }

        if(objectTypes != null) {
            label = new Label(rootComposite, SWT.NONE);
            label.setText(Messages.getMessage("dts.dialog.tableviewer.column.objtype") + "(&B):");
            objTypeCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
            gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
            objTypeCombo.setLayoutData(gridData);
            objTypeCombo.setItems(objectTypes);
            // Starts on the first item; a stored objType other than -1 is then shown by its type
            // name from Globals.
            objTypeCombo.select(0);
            if(filter != null) {
                if(filter.getObjType() != -1) {
                    objTypeCombo.setText(Globals.getItemTypeName(filter.getObjType(), false));
                }
            }
            // The listener is added after the initial select and setText, so those calls do not
            // fire it while the table controls below are still null; it is fired by hand at the
            // end of createDialogArea once they exist.
            objTypeCombo.addModifyListener(new ModifyListener() {
                
                @Override
                public void modifyText(ModifyEvent e) {
                    // table-specific filters only apply when tables are included
                    boolean containTable = objTypeCombo.getSelectionIndex() == 0 || Globals.getItemTypeByName(objTypeCombo.getText(), false) == 1;
                    tableTypeLabel.setEnabled(containTable);
                    tableTypeCombo.setEnabled(containTable);
                    tableLobLabel.setEnabled(containTable);
                    tableLobCombo.setEnabled(containTable);
                    tableRowLabel.setEnabled(containTable);
                    tableRowRoptCombo.setEnabled(containTable);
                    rowCountText.setEnabled(containTable);
                    tableUsedLabel.setEnabled(containTable);
                    tableUsedRoptCombo.setEnabled(containTable);
                    usedText.setEnabled(containTable);
                    tableUsedUnitCombo.setEnabled(containTable);
                }
            });
        }
        
        tableTypeLabel = new Label(rootComposite, SWT.NONE);
        tableTypeLabel.setText(Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableType") + "(&T):");
        tableTypeCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        tableTypeCombo.setLayoutData(gridData);
        tableTypeCombo.setItems(Globals.TABLE_TYPES);
        tableTypeCombo.select(0);
        if(filter != null && StringUtil.isNotEmpty(filter.getTableType())) {
            tableTypeCombo.setText(filter.getTableType());
        }

        tableLobLabel = new Label(rootComposite, SWT.NONE);
        tableLobLabel.setText(Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableLob") + "(&L):");
        tableLobCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        tableLobCombo.setLayoutData(gridData);
        tableLobCombo.setItems(Globals.TABLE_LOBS);
        tableLobCombo.select(0);
        if(filter != null && StringUtil.isNotEmpty(filter.getTableLob())) {
            tableLobCombo.setText(filter.getTableLob());
        }
        
        tableRowLabel = new Label(rootComposite, SWT.NONE);
        tableRowLabel.setText(Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableRowCount") + "(&R):");
        tableRowRoptCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        // The operator combo takes one cell and does not grab extra space, leaving two cells for
        // the row-count value.
        gridData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        tableRowRoptCombo.setLayoutData(gridData);
        tableRowRoptCombo.setItems(ROPTS);
        tableRowRoptCombo.select(0);
        if(filter != null && StringUtil.isNotEmpty(filter.getRowNumRopt())) {
            tableRowRoptCombo.setText(filter.getRowNumRopt());
        }

        rowCountText = new NumberTextViewer(rootComposite, SWT.BORDER).getControl();
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        rowCountText.setLayoutData(gridData);
        // -1 marks no row-count value, so the field stays empty.
        if(filter != null && filter.getOptRowNum() != -1) {
            rowCountText.setText(String.valueOf(filter.getOptRowNum()));
        }
        
        tableUsedLabel = new Label(rootComposite, SWT.NONE);
        tableUsedLabel.setText(Messages.getMessage("dts.dialog.ObjectListDialog.tv.column.tableUsed") + "(&U):");
        tableUsedRoptCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        tableUsedRoptCombo.setLayoutData(gridData);
        tableUsedRoptCombo.setItems(ROPTS);
        tableUsedRoptCombo.select(0);
        if(filter != null && StringUtil.isNotEmpty(filter.getUsedRopt())) {
            tableUsedRoptCombo.setText(filter.getUsedRopt());
        }

        // The used-size value is filled in only after the unit combo is set, because the number
        // shown depends on the selected unit.
        usedText = new NumberTextViewer(rootComposite, SWT.BORDER).getControl();
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        usedText.setLayoutData(gridData);
        
        tableUsedUnitCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gridData = new GridData(SWT.NONE, SWT.FILL, false, false, 1, 1);
        tableUsedUnitCombo.setLayoutData(gridData);
        tableUsedUnitCombo.setItems(UNITS);
        tableUsedUnitCombo.select(0);
        if(filter != null && StringUtil.isNotEmpty(filter.getUsedUnit())) {
            tableUsedUnitCombo.setText(filter.getUsedUnit());
        }
        
        // stored size is in bytes; show it in the selected unit
        if(filter != null && filter.getOptUsed() != -1) {
            long used = 0;
            if(tableUsedUnitCombo.getText().equals("GB")) {
                // Integer division truncates: a stored 1,610,612,736 bytes with unit GB gives
                // 1,572,864, then 1,536, and finally 1 shown.
                used = filter.getOptUsed() / 1024 / 1024 / 1024;
            } else if(tableUsedUnitCombo.getText().equals("MB")) {
                used = filter.getOptUsed() / 1024 / 1024;
            } else if(tableUsedUnitCombo.getText().equals("KB")) {
                used = filter.getOptUsed() / 1024;
            } else {
                used = filter.getOptUsed();
            }
            usedText.setText(String.valueOf(used));
        }
        
        // apply the initial enabled state of the table filters
        if(objTypeCombo != null) {
            // Fires the modify listener once so the table controls start enabled or disabled to
            // match the current object type; without an object-type combo they stay enabled.
            objTypeCombo.notifyListeners(SWT.Modify, null);
        }
        
        return rootComposite;
    }

    @Override
    protected void okPressed() {
        // Stays -1 when the field is empty or Long.parseLong throws, which is the same marker the
        // prefill treats as no value.
        long rowCount = -1;
        try {
            if(StringUtil.isNotEmpty(rowCountText.getText())) {
                rowCount = Long.parseLong(rowCountText.getText());
            }
        } catch (Exception e) {
        }
        
        // -1 when empty or unparsable; otherwise the entered number is scaled to bytes by the
        // selected unit.
        long used = -1;
        try {
            if(StringUtil.isNotEmpty(usedText.getText())) {
                if(tableUsedUnitCombo.getText().equals("GB")) {
                    // Long arithmetic, so input 2 with MB gives 2 * 1024 * 1024 = 2,097,152 bytes;
                    // with GB, inputs above 8,589,934,591 exceed Long.MAX_VALUE and wrap without
                    // an exception.
                    used = Long.parseLong(usedText.getText()) * 1024 * 1024 * 1024;
                } else if(tableUsedUnitCombo.getText().equals("MB")) {
                    used = Long.parseLong(usedText.getText()) * 1024 * 1024;
                } else if(tableUsedUnitCombo.getText().equals("KB")) {
                    used = Long.parseLong(usedText.getText()) * 1024;
                } else {
                    used = Long.parseLong(usedText.getText());
                }
            }
        } catch (Exception e) {
        }

        // With no filter given, a new one is created and kept in the field, so the hook and any
        // later reads see the same object.
        if(filter == null) {
            filter = new TransformObjectFilter();
        }
        filter.setNameFilter(nameFilterText.getText());
        // Without the object-type combo, the filter's objType is left as it was.
        if(objTypeCombo != null) {
            // The first item maps to -1, meaning no object-type restriction; other items map back
            // to the type code from Globals by name.
            if(objTypeCombo.getSelectionIndex() == 0) {
                filter.setObjType(-1);
            } else {
                filter.setObjType(Globals.getItemTypeByName(objTypeCombo.getText(), false));
            }
        }
        // The table criteria are stored whether or not their controls are enabled.
        filter.setTableType(tableTypeCombo.getText());
        filter.setTableLob(tableLobCombo.getText());
        filter.setRowNumRopt(tableRowRoptCombo.getText());
        filter.setOptRowNum(rowCount);
        filter.setUsedRopt(tableUsedRoptCombo.getText());
        filter.setUsedUnit(tableUsedUnitCombo.getText());
        filter.setOptUsed(used);
        // The hook runs before super.okPressed.
        filter(filter);

        super.okPressed();
    }

    /**
     * Does nothing by default; subclasses override it to act on the filled-in filter.
     */
    protected void filter(TransformObjectFilter filter) {
        
    }
}
