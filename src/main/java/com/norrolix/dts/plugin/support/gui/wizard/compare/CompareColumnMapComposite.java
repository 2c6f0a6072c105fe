/*
 * Builds an SWT panel for choosing which source and destination columns are paired when one
 * CompareItem is compared. Two check boxes add or remove the LOB and match-column compare
 * strategies on the item straight away, then rebuild or filter the rows through modifyColMap. A
 * checkable table shows one CompareColumnMap per row, with combo editors over the source and
 * destination column names. init must run after construction to fill colMapList, which the table
 * reads through getTotalElements. fillColumnMap later copies the strategy check boxes and the
 * checked, non-empty rows back into the item.
 */
package com.norrolix.dts.plugin.support.gui.wizard.compare;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.compare.CompareColumnMap;
import com.norrolix.dts.core.model.compare.CompareItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class CompareColumnMapComposite extends Composite {
    // Table column indexes
    private static final int COL_SELECT = 0;
    /**
     * These indexes follow the header order in getColumnName(); index 0 is the blank header of the
     * check-box column.
     */
    private static final int COL_SRC_COLUMN = 1;
    private static final int COL_SRC_TYPE = 2;
    private static final int COL_DEST_COLUMN = 3;
    private static final int COL_DEST_TYPE = 4;

    /**
     * The table reads its rows from colMapList through the getTotalElements override, not from a
     * list of its own.
     */
    private DtsTableViewer colMapTv;
    private CompareItem item;
    /**
     * The working rows, null until init runs. Remove, init and modifyColMap replace this list with
     * a new one rather than changing it, so each of them calls refreshDatas afterwards to make the
     * viewer read it again.
     */
    private List<CompareColumnMap> colMapList;

    /**
     * Created only when canEdit is true, so it stays null in read-only mode; setEnabled checks for
     * that.
     */
    private Button addButton;

    private Button removeButton;

    /**
     * When false, the table gets no check style, no cell can be edited and createContent stops
     * before building the add and remove buttons.
     */
    private boolean canEdit;

    private Button compareLobButton;
    private Button compareMatchButton;

    public CompareColumnMapComposite(Composite parent, CompareItem item) {
        // Panels built through this constructor are editable.
        this(parent, item, true);
    }

    public CompareColumnMapComposite(Composite parent, CompareItem item, boolean canEdit) {
        super(parent, SWT.NONE);
        this.item = item;
        this.canEdit = canEdit;
        // The parent is passed on only so its background can be copied; the table stays empty
        // until init is called.
        createContent(parent);
    }

    private void createContent(Composite parent) {
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        this.setLayout(gridLayout);
        this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        this.setBackground(parent.getBackground());

        Group group = new Group(this, SWT.SHADOW_ETCHED_IN);
        GridLayout groupLayout = new GridLayout(2, false);
        groupLayout.horizontalSpacing = 15;
        group.setLayout(groupLayout);
        group.setText(Messages.getMessage("dts.dialog.CompareTableConfigDialog.compareColumnMap.columnStrategyGroup"));
        GridData gridData = new GridData(GridData.FILL, SWT.CENTER, true, false, 4, 1);
        gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
        group.setLayoutData(gridData);

        // The LOB box starts unchecked and the match box starts checked, but init overwrites both
        // from the item's strategies.
        compareLobButton = new Button(group, SWT.CHECK);
        compareLobButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_lob") + "(&N)");
        compareLobButton.setSelection(false);
        compareLobButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The strategy on the item changes as soon as the box is clicked, not only in
                // fillColumnMap, and then the rows are rebuilt for the new pair of flags.
                if (compareLobButton.getSelection()) {
                    item.getStrategyConfigs(ObjectStrategyConfigs.objCompareStrategys).add(Strategy.COMPARE_LOB_COLUMN);
                } else {
                    item.removeStrategyConfig(ObjectStrategyConfigs.objCompareStrategys, Strategy.COMPARE_LOB_COLUMN);
                }
                modifyColMap();
            }
        });
        compareMatchButton = new Button(group, SWT.CHECK);
        compareMatchButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_match_column") + "(&M)");
        compareMatchButton.setSelection(true);
        compareMatchButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (compareMatchButton.getSelection()) {
                    item.getStrategyConfigs(ObjectStrategyConfigs.objCompareStrategys).add(Strategy.COMPARE_MATCH_COLUMN);
                } else {
                    item.removeStrategyConfig(ObjectStrategyConfigs.objCompareStrategys, Strategy.COMPARE_MATCH_COLUMN);
                }
                modifyColMap();
            }
        });

        // SWT.CHECK gives each row the check box whose state rowChecked copies into the model.
        int style = SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL;
        if (canEdit) {
            style |= SWT.CHECK;
        }
        colMapTv = new DtsTableViewer(this, style) {
            @Override
            protected void init() {
                super.init();
                // A combo editor is set only when the table and its column array both exist;
                // otherwise that column has no editor.
                if (item.getSourceTable() != null) {
                    Column[] columns = item.getSourceTable().getColumns();
                    if (columns != null) {
                        String[] targetColumnNames = getColumnName(columns);
                        TableComboBoxCellEditor eidtor = new TableComboBoxCellEditor(getTable(), targetColumnNames,
                                SWT.NONE);
                        setCellEditor(COL_SRC_COLUMN, eidtor);
                    }
                }
                if (item.getDestTable() != null) {
                    Column[] columns = item.getDestTable().getColumns();
                    if (columns != null) {
                        String[] targetColumnNames = getColumnName(columns);
                        TableComboBoxCellEditor eidtor = new TableComboBoxCellEditor(getTable(), targetColumnNames,
                                SWT.NONE);
                        setCellEditor(COL_DEST_COLUMN, eidtor);
                    }
                }
            }

            // Puts an empty entry first so the user can pick "no column"; for example, columns ID
            // and NAME give "", "ID", "NAME".
            private String[] getColumnName(Column[] columns) {
                int length = columns.length;
                String[] targetColumnNames = new String[length + 1];
                targetColumnNames[0] = "";
                for (int i = 1; i < length + 1; i++) {
                    targetColumnNames[i] = columns[i - 1].getColumnName();
                }
                return targetColumnNames;
            }

            @Override
            protected List getTotalElements() {
                return colMapList;
            }

            @Override
            protected boolean canModify(Object element, int columnIndex) {
                if (!canEdit) {
                    return false;
                }
                // Only the two name columns can be edited; the type columns always come from
                // whichever Column is chosen.
                if (columnIndex != COL_SRC_COLUMN && columnIndex != COL_DEST_COLUMN) {
                    return false;
                }
                return true;
            }

            @Override
            protected void modify(Object element, int columnIndex, Object value) {
                CompareColumnMap colMap = (CompareColumnMap) element;
                if (columnIndex != COL_SRC_COLUMN && columnIndex != COL_DEST_COLUMN) {
                    return;
                }
                // The chosen name is read from the combo editor's text, not from the value
                // argument.
                String newValue = ((TableComboBoxCellEditor) getCellEditors()[columnIndex]).getText();
                Column newCol = null;
                // With match-only mode checked, a blank choice shows an error dialog and the row
                // is left as it was.
                if (StringUtil.isEmpty(newValue) && compareMatchButton.getSelection()) {
                    SimpleMessageDialog.openError(CompareColumnMapComposite.this.getShell(), "仅对比匹配列下不支持源或目的列为空!");
                    return;
                }
                if (StringUtil.isNotEmpty(newValue)) {
                    // Choosing the name the row already has returns early, with no change and no
                    // refresh.
                    Column oldCol = columnIndex == COL_SRC_COLUMN ? colMap.getSource() : colMap.getDest();
                    if (oldCol != null && StringUtil.equals(newValue, oldCol.getColumnName())) {
                        return;
                    }
                    // Searches that side's columns for an exact name match. If no name matches,
                    // newCol stays null and the side is cleared, just as when the blank entry is
                    // chosen.
                    Column[] columns = columnIndex == COL_SRC_COLUMN ?
                            item.getSourceTable().getColumns() :
                            item.getDestTable().getColumns();
                    for (Column col : columns) {
                        if (col.getColumnName().equals(newValue)) {
                            newCol = col;
                            break;
                        }
                    }
                }
                // A blank choice reaches this line with newCol still null, so that side of the
                // mapping is cleared.
                if (columnIndex == COL_SRC_COLUMN) {
                    colMap.setSource(newCol);
                } else {
                    colMap.setDest(newCol);
                }
                refresh(colMap);
            }

            @Override
            protected int getColumnWidth(int index) {
                // The check column is 24 pixels wide, the name columns 120 and the type columns
                // 80.
                if (index == COL_SELECT) {
                    return 24;
                } else if (index == COL_SRC_COLUMN || index == COL_DEST_COLUMN) {
                    return 120;
                } else {
                    return 80;
                }
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                // The check column is centred and the four text columns are left-aligned.
                if (columnIndex == COL_SELECT) {
                    return SWT.CENTER;
                } else if (columnIndex == COL_SRC_COLUMN || columnIndex == COL_DEST_COLUMN ||
                        columnIndex == COL_SRC_TYPE || columnIndex == COL_DEST_TYPE) {
                    return SWT.LEFT;
                }
                return SWT.CENTER;
            }

            @Override
            protected boolean isElementChecked(Object element) {
                // The check state comes from the model's flag, so it stays in step with rowChecked
                // and with the flag set in init.
                CompareColumnMap colMap = (CompareColumnMap) element;
                return colMap.isChecked();
            }

            @Override
            protected void rowChecked(boolean checked, Object item, int index, boolean refesh) {
                // Copies the check state into the model, because remove and fillColumnMap read
                // isChecked and not the widget.
                super.rowChecked(checked, item, index, refesh);
                CompareColumnMap colMap = (CompareColumnMap) item;
                colMap.setChecked(checked);
            }

            @Override
            public Composite createButtons(Composite parent, boolean full, boolean search, boolean isDataSource,
                    boolean refreshButton, boolean realOnly, Function<Composite, Boolean> customProcessor,
                    boolean hideTotalLabel) {
                Composite composite = super.createButtons(parent, full, search, isDataSource, refreshButton, realOnly,
                        customProcessor, hideTotalLabel);
                // Renames the range label and select button made by the base class, using the
                // ObjectListDialog message keys.
                rangeLabel.setText(Messages.getMessage("dts.dialog.ObjectListDialog.selectrange"));
                selectButton.setText(Messages.getMessage("dts.dialog.ObjectListDialog.selectBtn"));
                return composite;
            }

            @Override
            protected String getColumnText(Object element, int columnIndex) {
                CompareColumnMap colMap = (CompareColumnMap) element;
                Column source = colMap.getSource();
                Column dest = colMap.getDest();
                // Each type column shows the type name of the Column chosen on its side, or a
                // blank when that side is null.
                switch (columnIndex) {
                case COL_SRC_COLUMN:
                    return source == null ? "" : source.getColumnName();
                case COL_SRC_TYPE:
                    return source == null ? "" : source.getColumnTypeName();
                case COL_DEST_COLUMN:
                    return dest == null ? "" : dest.getColumnName();
                case COL_DEST_TYPE:
                    return dest == null ? "" : dest.getColumnTypeName();
                default:
                    return "";
                }
            }
        };
        colMapTv.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        // Sets the five headers and starts with no rows; the real rows arrive when init calls
        // refreshDatas.
        colMapTv.setElements(getColumnName(), new Object[0]);
        // In read-only mode no button row is built.
        if (!canEdit) {
            return;
        }
        // 显示添加按钮
        Composite tableButtonComposite = colMapTv.createButtons(this, true, false, false, false, false, null);
        GridLayout tableButtonLayout = (GridLayout) tableButtonComposite.getLayout();
        // Widens the button row's grid by two columns so the add and remove buttons sit on the
        // same line as the controls already there.
        tableButtonLayout.numColumns += 2;

        // 添加
        addButton = new Button(tableButtonComposite, SWT.NONE);
        addButton.setText(Messages.getMessage("dialog.button.add"));
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A new row defaults to the first column of each table and starts checked; this
                // expects both source and destination tables to be set.
                CompareColumnMap colMap = new CompareColumnMap();
                if (item.getSourceTable().getColumns() != null && item.getSourceTable().getColumns().length > 0) {
                    colMap.setSource(item.getSourceTable().getColumns()[0]);
                }
                if (item.getDestTable().getColumns() != null && item.getDestTable().getColumns().length > 0) {
                    colMap.setDest(item.getDestTable().getColumns()[0]);
                }
                colMap.setChecked(true);
                colMapList.add(colMap);
                colMapTv.refreshDatas();
            }
        });
        GridData addGd = new GridData(GridData.FILL, GridData.FILL, false, false);
        addButton.setLayoutData(addGd);
        // 删除
        removeButton = new Button(tableButtonComposite, SWT.NONE);
        removeButton.setText(Messages.getMessage("dialog.button.del"));
        removeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Removes every checked row by building a new list of the unchecked ones. Because
                // colMapList now points to that new list, refreshDatas is needed for the table to
                // show it.
                colMapList = colMapList.stream().filter(colMap -> !colMap.isChecked()).collect(Collectors.toList());
                colMapTv.refreshDatas();
            }
        });
        GridData removeGd = new GridData(GridData.FILL, GridData.FILL, false, false);
        removeButton.setLayoutData(removeGd);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Also enables or disables the buttons and check boxes inside the panel, then refreshes
        // the table so it is redrawn.
        super.setEnabled(enabled);
        if (addButton != null) {
            addButton.setEnabled(enabled);
        }
        if (removeButton != null) {
            removeButton.setEnabled(enabled);
        }
        compareLobButton.setEnabled(enabled);
        compareMatchButton.setEnabled(enabled);
        colMapTv.refresh();
    }

    /**
     * Returns all rows the viewer holds, checked or not.
     */
    public Object[] getCompareColumns() {
        return colMapTv.getElements();
    }

    public boolean check() {
        Object[] elements = colMapTv.getElements();
        for (Object o : elements) {
            CompareColumnMap colmap = (CompareColumnMap) o;
            if (colmap.isChecked() && colmap.getSource() == null && colmap.getSource() == null) {
            }
        }
        return true;
    }

    /**
     * Copies both check boxes into the item's compare strategies, then refills the item's
     * column-map list in place. It clears that list and adds only rows that are checked and have a
     * source or a destination, so a row with both sides blank is dropped.
     */
    public void fillColumnMap() {
        if (compareLobButton.getSelection()) {
            item.getStrategyConfigs(ObjectStrategyConfigs.objCompareStrategys).add(Strategy.COMPARE_LOB_COLUMN);
        } else {
            item.removeStrategyConfig(ObjectStrategyConfigs.objCompareStrategys, Strategy.COMPARE_LOB_COLUMN);
        }
        if (compareMatchButton.getSelection()) {
            item.getStrategyConfigs(ObjectStrategyConfigs.objCompareStrategys).add(Strategy.COMPARE_MATCH_COLUMN);
        } else {
            item.removeStrategyConfig(ObjectStrategyConfigs.objCompareStrategys, Strategy.COMPARE_MATCH_COLUMN);
        }
        List<CompareColumnMap> columnMap = item.getDataConfig().getColumnsMaps();
        columnMap.clear();
        Object[] elements = colMapTv.getElements();
        for (Object o : elements) {
            CompareColumnMap colmap = (CompareColumnMap) o;
            if (colmap.isChecked() && (colmap.getSource() != null || colmap.getDest() != null)) {
                // The row objects go in as they are, so later edits in the table would also change
                // the saved list.
                columnMap.add(colmap);
            }
        }
    }

    /**
     * Headers for the five columns; both type columns use the same message key.
     */
    private String[] getColumnName() {
        return new String[] { "", Messages.getMessage("mappingtable.column.sourcename"),
                Messages.getMessage("mappingtable.column.type"), Messages.getMessage("mappingtable.column.destname"),
                Messages.getMessage("mappingtable.column.type") };
    }

    /**
     * When the item already has saved maps, each becomes a new checked row with copied Columns, so
     * table edits do not touch the saved config until fillColumnMap runs. Otherwise the item
     * builds default rows, which are all checked.
     */
    public void init() {
        colMapList = new ArrayList<>();
        // 事先构建好对比对象的列，后续通过ck交互选择即可。
        if (item.getDataConfig().getColumnsMaps() != null && item.getDataConfig().getColumnsMaps().size() > 0) {
            List<CompareColumnMap> colMaps = item.resetComparateColumns(item.getDataConfig().getColumnsMaps());
            for (CompareColumnMap map : colMaps) {
                CompareColumnMap newMap = new CompareColumnMap();
                newMap.setChecked(true);
                newMap.setSource(map.getSource() == null ? null : map.getSource().copyTo());
                newMap.setDest(map.getDest() == null ? null : map.getDest().copyTo());
                colMapList.add(newMap);
            }
        } else {
            colMapList = item.buildDefaultCompareColumns();
            for (CompareColumnMap c : colMapList) {
                c.setChecked(true);
            }
        }
        // After the refresh, the model's check flags are pushed into the widget row by row; this
        // relies on getElements returning rows in table order.
        colMapTv.refreshDatas();
        int i = 0;
        for (Object element : colMapTv.getElements()) {
            colMapTv.setChecked(i, ((CompareColumnMap) element).isChecked());
            i++;
        }
        // The boxes are set after the rows are built. Setting a Button's selection in code sends
        // no selection event, so modifyColMap does not run here.
        boolean isCompareLob = item.containStrategy(ObjectStrategyConfigs.objCompareStrategys,
                Strategy.COMPARE_LOB_COLUMN);
        compareLobButton.setSelection(isCompareLob);
        boolean isCompareMatch = item.containStrategy(ObjectStrategyConfigs.objCompareStrategys,
                Strategy.COMPARE_MATCH_COLUMN);
        compareMatchButton.setSelection(isCompareMatch);
    }

    /**
     * With LOB on and match off, the rows are rebuilt from the item's defaults, all checked, which
     * throws away any edits. Any other combination passes both flags and the current rows to
     * CompareItem.filterColumnMap. Either way, the widget check boxes are synced from the model
     * afterwards.
     */
    protected void modifyColMap() {
        boolean compareLob = compareLobButton.getSelection();
        boolean compareMatch = compareMatchButton.getSelection();
        if (compareLob && !compareMatch) {
            colMapList = item.buildDefaultCompareColumns();
            for (CompareColumnMap c : colMapList) {
                c.setChecked(true);
            }
            colMapTv.refreshDatas();
            int i = 0;
            for (Object element : colMapTv.getElements()) {
                colMapTv.setChecked(i, ((CompareColumnMap) element).isChecked());
                i++;
            }
            return;
        }
        // The filtered list replaces colMapList, so the table must re-read it before the check
        // states are copied across.
        colMapList = CompareItem.filterColumnMap(compareLob, compareMatch, colMapList);
        colMapTv.refreshDatas();
        int i = 0;
        for (Object element : colMapTv.getElements()) {
            colMapTv.setChecked(i, ((CompareColumnMap) element).isChecked());
            i++;
        }
    }
}
