/*
 * Edits a table of distribution entries, each holding an expression, a target site and, in range
 * mode only, a less or less-or-equal operator. The constructor's type picks the column layout and
 * which columns get read-only combo editors, whose site choices come from the node list. When a
 * cell is edited, modify turns the combo index back into stored text on the entry, and
 * getColumnText renders the entry the same way. addElement and deleteElement add or remove rows
 * and move the selection.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.MppDistributeEp;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class DistributeTableViewer extends CommonTableViewer {
    public static final int DISTRIBUTE_TYPE_RANGE = 1;

    public static final int DISTRIBUTE_TYPE_LIST = 2;

    public Boolean isModified = Boolean.valueOf(false);

    /**
     * Defaults to the range layout; the constructor overwrites it before any column is built.
     */
    private int type = 1;

    private List<String> mppNodes;

    private final String[] columnNamesRange = new String[] { Messages.getMessage("dts.dialog.table_dialog.tableview_distributerange_col_exp"), Messages.getMessage("dts.dialog.table_dialog.tableview_distributerange_col_condition"), Messages.getMessage("dts.dialog.table_dialog.tableview_distributerange_col_site") };

    private final String[] columnNamesList = new String[] { Messages.getMessage("dts.dialog.table_dialog.tableview_distributelist_col_exp"), Messages.getMessage("dts.dialog.table_dialog.tableview_distributelist_col_site") };

    public DistributeTableViewer(Composite parent, int type, List<String> mppNodes) {
        super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        this.type = type;
        this.mppNodes = mppNodes;
        // Runs after type and mppNodes are assigned, because building the columns and editors
        // reads both.
        initTableViewer();
    }

    private void initTableViewer() {
        // Any type other than range falls back to the two list columns and gets no editors from
        // the switch below.
        setElements((this.type == DISTRIBUTE_TYPE_RANGE) ? this.columnNamesRange : this.columnNamesList, null);
        // Site combo items are in node-list order, so a chosen combo index is also the index into
        // mppNodes used in modify.
        TableComboBoxCellEditor siteCe = new TableComboBoxCellEditor(getTable(), this.mppNodes.toArray(new String[0]), SWT.BORDER | SWT.READ_ONLY);
        TableComboBoxCellEditor roptCe = new TableComboBoxCellEditor(getTable(), new String[] { Messages.getMessage("dts.dialog.table_dialog.ropttype_less"), Messages.getMessage("dts.dialog.table_dialog.ropttype_lessequal") }, SWT.BORDER | SWT.READ_ONLY);
        switch (this.type) {
            case DISTRIBUTE_TYPE_RANGE:
                setCellEditor(1, roptCe);
                setCellEditor(2, siteCe);
                break;
            case DISTRIBUTE_TYPE_LIST:
                setCellEditor(1, siteCe);
                break;
        }
    }

    public boolean isModified() {
        return isModified.booleanValue();
    }

    public boolean isRowHeaderVisible() {
        return false;
    }

    @Override
    protected boolean canModify(Object element, int columnIndex) {
        return true;
    }

    @Override
    protected void modify(Object element, int columnIndex, Object newValue) {
        MppDistributeEp distribute = (MppDistributeEp)element;
        // A null value becomes an empty string, so the parsing below sees text rather than null.
        String text = (newValue != null) ? StringUtil.trimToEmpty(newValue.toString()) : "";
        if (this.type == DISTRIBUTE_TYPE_RANGE) {
            switch (columnIndex) {
                case 0:
                    distribute.setExp(text);
                    break;
                case 1:
                    // The operator combo yields an index: "0" maps to less (roptType 0); any other
                    // text, including a blank, maps to less-or-equal (roptType 1).
                    if (StringUtil.equals("0", text)) {
                        text = Messages.getMessage("dts.dialog.table_dialog.ropttype_less");
                        distribute.setRoptType(0);
                        break;
                    }
                    text = Messages.getMessage("dts.dialog.table_dialog.ropttype_lessequal");
                    distribute.setRoptType(1);
                    break;
                case 2:
                    try {
                        int siteIndex = 0;
                        // The combo index picks the node name, e.g. "1" with nodes [n0, n1] stores
                        // n1; non-numeric text or an out-of-range index ends up storing an empty
                        // site.
                        siteIndex = Integer.parseInt(text);
                        text = this.mppNodes.get(siteIndex);
                    } catch (Exception e) {
                        text = "";
                    }
                    distribute.setSite(text);
                    break;
            }
        } else {
            switch (columnIndex) {
                case 0:
                    distribute.setExp(text);
                    break;
                case 1:
                    try {
                        int siteIndex = 0;
                        siteIndex = Integer.parseInt(text);
                        text = this.mppNodes.get(siteIndex);
                    } catch (Exception e) {
                        text = "";
                    }
                    distribute.setSite(text);
                    break;
            }
        }
        // The parent receives the resolved display text, not the raw combo index.
        super.modify(element, columnIndex, text);
    }

    protected Object getColumnText(Object element, int columnIndex) {
        String text = "";
        MppDistributeEp distribute = (MppDistributeEp)element;
        if (this.type == DISTRIBUTE_TYPE_RANGE) {
            switch (columnIndex) {
                case 0:
                    text = distribute.getExp();
                    break;
                case 1:
                    // Mirrors modify: roptType 0 shows less, and every other value shows
                    // less-or-equal.
                    if (distribute.getRoptType() == 0) {
                        text = Messages.getMessage("dts.dialog.table_dialog.ropttype_less");
                        break;
                    }
                    text = Messages.getMessage("dts.dialog.table_dialog.ropttype_lessequal");
                    break;
                case 2:
                    text = distribute.getSite();
                    break;
            }
        } else {
            switch (columnIndex) {
                case 0:
                    text = distribute.getExp();
                    break;
                case 1:
                    text = distribute.getSite();
                    break;
            }
        }
        return text;
    }

    protected int getColumnWidth(int columnIndex) {
        // The expression column is widened to 500; every other column gets 100.
        if (columnIndex == 0)
            return 500;
        return 100;
    }

    protected int getColumnStyle(int columnIndex) {
        return 16384;
    }

    /**
     * Builds a placeholder list of expCount EXP tokens, e.g. 3 gives "<EXP,EXP,EXP>"; with 0 or a
     * negative count the text stays "<>" and is replaced by "<EXP>".
     */
    public void addElement(int expCount) {
        StringBuilder expListStr = new StringBuilder();
        expListStr.append("<");
        for (int i = 0; i < expCount; i++)
            expListStr.append("EXP,");
        if (expCount > 0)
            expListStr.deleteCharAt(expListStr.length() - 1);
        expListStr.append(">");
        MppDistributeEp distribute = new MppDistributeEp();
        distribute.setExp(StringUtil.equals(expListStr.toString(), "<>") ? "<EXP>" : expListStr.toString());
        // Defaults to the first node, so mppNodes must hold at least one entry here; a null first
        // entry leaves the site empty.
        distribute.setSite((this.mppNodes.get(0) != null) ? this.mppNodes.get(0) : "");
        add(distribute);
        // Selecting the new row makes it the current element right after it is added.
        selectElement(distribute);
    }

    public void deleteElement() {
        Object[] selectObjs = getSelectionElements();
        if (selectObjs == null || selectObjs.length == 0)
            return;
        // Records where the first selected row stood before removal so the selection can move to
        // the row just above it.
        int firstIndex = indexOf(selectObjs[0]);
        remove(selectObjs);
        if (firstIndex != 0) {
            setSelection(firstIndex - 1);
        } else {
            setSelection(0);
        }
    }
}
