/*
 * Shows an array of JDBC properties in a checkable five-column table (name, required, value,
 * default value, description), lets the user edit the value of checked rows, and keeps a
 * caller-supplied map from property name to property in step with the check marks and edits.
 * create() builds the viewer and wires three listeners: check and selection handling that installs
 * a combo or text editor on the value column, a double-click that opens a read-only description
 * dialog, and a context menu that copies the property name. It then loads the rows and re-checks
 * those whose map values are found in the table. The map is shared state: checking adds an entry,
 * unchecking removes it, editing puts it again, and refresh() re-applies it to the check marks.
 * Subclasses adjust column style, width and viewer settings through protected hooks.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.gui.table.TableTextCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.JDBCProperty;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.plugin.support.gui.dialog.BaseDtsDialog;
import com.norrolix.tool.WorkbenchManager;

import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UrlPropertyComposite extends Composite {
    /**
     * Rows of the table, set once by the constructor and loaded into the viewer at the end of
     * create().
     */
    protected JDBCProperty[] jdbcProperties;
    protected DtsTableViewer propertyTableViewer;
    /**
     * Caller's map, changed in place, so the caller sees every check, uncheck and edit; create()
     * and refresh() skip re-checking when it is null.
     */
    protected Map<String, Object> selectedPropertyMap;

    public UrlPropertyComposite(JDBCProperty[] jdbcProperties, Map<String, Object> selectedPropertyMap, Composite parent,
            int style) {
        super(parent, style);
        this.jdbcProperties = jdbcProperties;
        this.selectedPropertyMap = selectedPropertyMap;
        // Runs after both fields are set because the listeners and the initial re-check loop read
        // them; overridden hooks called from here run before any subclass field initializers.
        create();
    }

    private void create() {
        propertyTableViewer = createTableViewer(this);

        // add listener
        propertyTableViewer.getTable().addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // A selection event can arrive without an item, in which case there is no row to
                // update.
                Item tableItem = (Item) event.item;
                if (tableItem == null) {
                    return;
                }

                boolean checked = propertyTableViewer.isChecked(tableItem);
                JDBCProperty pnfo = (JDBCProperty) tableItem.getData();
                int rowIndex = propertyTableViewer.indexOf(tableItem);
                // Column 2 is the value column; the current editor is fetched first so it can be
                // disposed before a new one replaces it.
                CellEditor prevEditor = propertyTableViewer.getCellEditor(rowIndex, 2);
                // This branch runs on every selection of a checked row, not only on check toggles,
                // so each click disposes the old editor and installs a fresh one.
                if (checked) {
                    if (prevEditor != null) {
                        prevEditor.dispose();
                    }
                    if (pnfo.getChoices() != null) {
                        // 当选项有choices，则为"Combo"，并且能编辑
                        CellEditor editor = new TableComboBoxCellEditorExt(propertyTableViewer, pnfo.getChoices(), SWT.BORDER | SWT.READ_ONLY) {
                            @Override
                            protected Object doGetValue() {
                                // The base editor yields the selected index; it is mapped to the
                                // item text so modify() stores a string. An index of -1 (nothing
                                // chosen) gives null, which modify() ignores, leaving the old
                                // value.
                                int index = (Integer) super.doGetValue();
                                if (index >= 0 && index < this.getItems().length) {
                                    return this.getItems()[index];
                                }

                                return null;
                            }
                        };

                        propertyTableViewer.setCellEditor(rowIndex, 2, editor);
                    } else {
                        // 其他情况
                        propertyTableViewer.setCellEditor(rowIndex, 2, new TableTextCellEditor(propertyTableViewer, 2));
                    }
                }

                // 复选框变化时同步已选属性
                if (event.detail == SWT.CHECK) {
                    if (checked) {
                        selectedPropertyMap.put(pnfo.getName(), pnfo);
                    } else {
                        // The entry is removed by name, and the row's editor is disposed so an
                        // unchecked value cannot be edited, matching canModify().
                        selectedPropertyMap.remove(pnfo.getName());
                        if (prevEditor != null) {
                            prevEditor.dispose();
                        }
                    }
                }
            }
        });

        propertyTableViewer.getProxy().getControl().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                // Maps the mouse position to a row and column; null when the click falls outside
                // any cell.
                TableCell cell = propertyTableViewer.getTableCell(e.x, e.y);
                if (cell != null) {
                    switch (cell.getColumn()) {
                        // Description
                        case 4:
                            JDBCProperty jdbcProperty = (JDBCProperty) propertyTableViewer.getElement(cell.getRow());
                            DescriptionDialog desDialog = new DescriptionDialog(getShell(), jdbcProperty.getDescription());
                            desDialog.open();
                            break;
                        default:
                            break;
                    }
                }
                // The adapter's own handler is empty; calling it keeps the override chain intact.
                super.mouseDoubleClick(e);
            }
        });

        propertyTableViewer.getProxy().getControl().addMenuDetectListener(new MenuDetectListener() {

            @Override
            public void menuDetected(MenuDetectEvent e) {
                // Menu-detect coordinates are display-relative, so they are converted for the cell
                // lookup, while the menu itself is placed at the original display position.
                Point point = propertyTableViewer.getProxy().getControl().toControl(e.x, e.y);
                TableCell cell = propertyTableViewer.getTableCell(point.x, point.y);
                int colIndex = cell == null ? -1 : cell.getColumn();
                // Only the name (0), value (2) and default (3) columns get a menu, and in each the
                // copied text is the property name; for example, right-clicking a value cell still
                // copies the name.
                if (cell == null || !(colIndex == 0 || colIndex == 2 || colIndex == 3)) {
                    return;
                }
                final JDBCProperty jdbcProperty = (JDBCProperty) propertyTableViewer.getElement(cell.getRow());
                // Read once here because the selection lambda below runs later, after the menu is
                // shown.
                final String propertyName = jdbcProperty.getName();
                final Menu menu = new Menu(propertyTableViewer.getProxy().getControl());
                // copy
                MenuItem menuItem = new MenuItem(menu, SWT.NONE);
                menuItem.setText(Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.rightClick.copy"));
                menuItem.addListener(SWT.Selection, event -> {
                    // A clipboard is created for each copy and disposed right after the contents
                    // are set as plain text.
                    Clipboard clipboard = new Clipboard(menu.getDisplay());
                    clipboard.setContents(new Object[] { propertyName }, new Transfer[] { TextTransfer.getInstance() });
                    clipboard.dispose();
                });
                // The menu is disposed once hidden, after any pending selection has run.
                menu.addListener(SWT.Hide, event -> menu.getDisplay().asyncExec(menu::dispose));
                menu.setLocation(e.x, e.y);
                menu.setVisible(true);
            }
        });

        // set GridData
        propertyTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // set input
        propertyTableViewer.setElements(getColumnNames(), jdbcProperties);

        // Restores check marks from the map; map values not found among this table's rows (index
        // -1) are skipped.
        if (selectedPropertyMap != null) {
            for (Entry<String, Object> entry : selectedPropertyMap.entrySet()) {
                int rowIndex = propertyTableViewer.indexOf(entry.getValue());
                if (rowIndex != -1)
                    propertyTableViewer.setChecked(entry.getValue(), true);
            }
        }
        // hook for subclasses to set other table viewer properties
        setTableViewerProp(propertyTableViewer);
    }

    private DtsTableViewer createTableViewer(final Composite parent) {
        return new DtsTableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK | SWT.MULTI) {
            @Override
            protected boolean canModify(Object element, int ColumnIndex) {
                // Only the value column is editable, and only while its row is checked; every
                // other column is read-only.
                if (ColumnIndex == 2 && isChecked(getItem(element)))
                    return true;
                return false;
            }

            @Override
            public Object getColumnText(Object element, int columnIndex) {
                JDBCProperty propertyInfo = (JDBCProperty) element;
                switch (columnIndex) {
                    case 0:
                        return propertyInfo.getName();
                    case 1:
                        // The required column gets the Boolean itself; how it is drawn is left to
                        // the viewer.
                        return propertyInfo.isRequired();
                    case 2:
                        return propertyInfo.getValue();
                    case 3:
                        return propertyInfo.getDefaultValue();
                    case 4:
                        return propertyInfo.getDescription();
                    default:
                        return "";
                }
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                return doGetColumnStyle(columnIndex);
            }

            @Override
            protected void modify(Object element, int columnIndex, Object newValue) {
                // Null comes from a combo with nothing selected; the stored value is then left
                // unchanged.
                if (newValue == null) {
                    return;
                }
                JDBCProperty propertyInfo = (JDBCProperty) element;
                String temp = String.valueOf(newValue);
                // Empty text is refused with an error dialog for a required property and kept as
                // is; an optional property accepts and stores the empty string.
                if (StringUtil.isEmpty(temp) && propertyInfo.isRequired()) {
                    SimpleMessageDialog.openError(parent.getShell(),
                            Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.notNullError"));
                    return;
                }
                propertyInfo.setValue(newValue.toString());
                // Putting under the same name overwrites the entry, so a checked row's map entry
                // always holds the edited property.
                selectedPropertyMap.put(propertyInfo.getName(), propertyInfo);
                refresh(element);
                super.modify(element, columnIndex, newValue);
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                return doGetColumnWidth(columnIndex);
            }

            @Override
            protected boolean isElementFiltered(Object element, BaseFilter filter, boolean OnlyUI) {
                // No filter, or an empty name filter, shows every row. Otherwise the source schema
                // must contain the filter text, ignoring case: filter "abc" on "XABCY" gives index
                // 1 and keeps the row, while "Q" gives -1 and hides it.
                if (filter == null || StringUtil.isEmpty(((TransformObjectFilter) filter).getNameFilter())) {
                    return false;
                }
                BaseItem item = (BaseItem) element;
                String objectName = item.getSourceSchema();
                if ((objectName.toUpperCase().indexOf(((TransformObjectFilter) filter).getNameFilter().toUpperCase())) == -1) {
                    return true;
                }

                return false;
            }

            // Always false, so no two columns are treated as sharing an editor.
            protected boolean isSameEditor(int columnIndex) {
                return false;
            }

            // With sorted set, the displayed items are searched by identity, giving the position
            // on screen; otherwise the input array is searched with equals(), giving the position
            // in input order. The two can differ once the table is sorted.
            public int indexOf(Object element, boolean sorted) {

                if (sorted) {
                    Item[] items = getItems();
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].getData() == element)
                            return i;
                    }
                    return -1;
                }

                Object[] elements = getElements();
                for (int i = 0; i < elements.length; i++) {
                    if (elements[i].equals(element))
                        return i;
                }

                return -1;
            }

        };
    }

    /**
     * Only the required column is centred; every other column is left-aligned.
     */
    protected int doGetColumnStyle(int columnIndex) {
        if (columnIndex == 1) {
            return SWT.CENTER;
        } else {
            return SWT.LEFT;
        }
    }

    /**
     * Pixel widths per column; the description column (4) and any later one take the default of
     * 220.
     */
    protected int doGetColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 280;
            case 1:
                return 50;
            case 2:
                return 150;
            case 3:
                return 120;
            default:
                return 220;
        }
    }

    /**
     * Empty hook called at the end of create(); subclasses override it to set further viewer
     * properties.
     */
    protected void setTableViewerProp(DtsTableViewer tableViewer) {
    }

    /**
     * Set elements to table viewer
     *
     * @param elements
     *            the elements
     */
    public void setElements(Object[] elements) {
        // Only the elements are passed, with no re-checking from the map; refresh() does that.
        propertyTableViewer.setElements(elements);
    }

    /**
     * Refreshes the table and restores the check state of the selected properties.
     */
    public void refresh() {
        // After the redraw, check marks are set again from the map, using the same index test as
        // create().
        propertyTableViewer.refresh();
        if (selectedPropertyMap != null) {
            for (Entry<String, Object> entry : selectedPropertyMap.entrySet()) {
                int rowIndex = propertyTableViewer.indexOf(entry.getValue());
                if (rowIndex != -1)
                    propertyTableViewer.setChecked(entry.getValue(), true);
            }
        }
    }

    public Object[] getElements() {
        return propertyTableViewer.getElements();
    }

    /**
     * The order must match the column indexes used in getColumnText(), doGetColumnWidth() and the
     * listeners: 2 for value, 4 for description.
     */
    protected String[] getColumnNames() {
        return new String[] { Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.column.name"),
                Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.column.required"),
                Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.column.value"),
                Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.column.defaultValue"),
                Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.column.description") };
    }

    /**
     * Read-only dialog opened by a double-click on a description cell, showing that one text.
     */
    class DescriptionDialog extends BaseDtsDialog {

        private String description;

        public DescriptionDialog(Shell parent, String description) {
            super(parent);
            this.description = description;
        }

        @Override
        protected void configureShell(Shell newShell) {
            newShell.setText(Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.column.description"));
            // Fixed 500 by 280 size with a fill layout, set before the base class configures the
            // shell; the help context is attached afterwards.
            newShell.setSize(500, 280);
            newShell.setLayout(new FillLayout());

            super.configureShell(newShell);
            WorkbenchManager.setHelp(newShell, "com.norrolix.dts.CustomDriverDialog");
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite rootComposite = (Composite) super.createDialogArea(parent);
            ((GridLayout) rootComposite.getLayout()).numColumns = 1;
            rootComposite.setLayout(new FillLayout());
            rootComposite.setSize(500, 280);

            ScrolledComposite scrolledArea = new ScrolledComposite(rootComposite, SWT.MULTI | SWT.WRAP);
            GridData gridData = new GridData(GridData.FILL_BOTH);
            scrolledArea.setLayout(new FillLayout());

            Text textArea = new Text(scrolledArea, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
            // Shows the text passed at construction; editing is switched off, so the dialog only
            // displays it.
            textArea.setText(description);
            // not editable
            textArea.setEditable(false);
            textArea.setLayoutData(gridData);

            scrolledArea.setContent(textArea);
            // Both expand flags make the text fill the scrolled area instead of keeping its
            // preferred size.
            scrolledArea.setExpandVertical(true);
            scrolledArea.setExpandHorizontal(true);
            return rootComposite;
        }

        /**
         * Returning false leaves OK as the only button, since nothing in the dialog can be
         * changed.
         */
        protected boolean hasCancelButton() {
            return false;
        }

        @Override
        protected void okPressed() {
            super.okPressed();
        }

    }
}
