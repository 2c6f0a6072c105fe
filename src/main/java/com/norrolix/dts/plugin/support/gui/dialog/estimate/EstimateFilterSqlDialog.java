/*
 * Lists the source database's schemas in a checkable, paged table with a text filter, and collects
 * the checked names in schemaList. doRefresh asks the pluginer's source service for all schemas,
 * keeps those that match the filter in totalList, and tells the table to reload. The table then
 * pages through totalList, 100 rows at a time. Check state is read from schemaList, and rowChecked
 * adds or removes names as boxes change. afterCreate loads the first page and re-checks the names
 * passed in. okPressed hands schemaList to afterOk for subclasses.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 设置schema过滤
 *
 */
public class EstimateFilterSqlDialog extends BaseDtsDialog {
    private IPluginer pluginer;
    /**
     * Used as given, not copied, so checking rows changes the caller's list directly, even before
     * OK. A null argument is replaced by a new empty list.
     */
    private List<String> schemaList;
    private DtsTableViewer schemaTable;
    private Text filterText;

    /**
     * Current filtered schema names. It is null until the first doRefresh, which afterCreate
     * performs.
     */
    private List<String> totalList;

    public EstimateFilterSqlDialog(Shell parent, IPluginer pluginer, List<String> schemaList) {
        super(parent);

        this.pluginer = pluginer;
        if (schemaList == null) {
            this.schemaList = new ArrayList<String>();
        } else {
            this.schemaList = schemaList;
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("estimate.page.config.estimateSql.filterSchema")); //$NON-NLS-1$
        newShell.setSize(600, 500);
        SWTUtility.centerShell(newShell);
        this.setHelpAvailable(false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // 初始化布局
        rootComposite.setLayout(new GridLayout(2, false));

        Label filterLabel = new Label(rootComposite, SWT.NONE);
        filterLabel.setText(Messages.getMessage("page.label.filter")); //$NON-NLS-1$

        filterText = new Text(rootComposite, SWT.BORDER);
        GridData gridData = new GridData();
        gridData.widthHint = 100;
        filterText.setLayoutData(gridData);
        filterText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // Any edit to the filter drops every checked schema, even ones still visible, then
                // re-fetches and re-filters.
                schemaList.clear();
                doRefresh(filterText.getText());
            }
        });

        createTable(rootComposite);

        return rootComposite;
    }

    private void createTable(Composite rootComposite) {
        // CHECK gives each row a checkbox in the 30-pixel column 0; schema names go in column 1.
        int style = SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL;
        schemaTable = new DtsTableViewer(rootComposite, style) {

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                if (columnIndex == 1) {
                    return (String) element;
                }
                return "";
            }

            @Override
            public int getColumnWidth(int columnIndex) {
                if (columnIndex == 0)
                    return 30;
                else
                    return 300;
            }

            @Override
            protected void rowChecked(boolean checked, Object item, int rowIndex, boolean onlyUI) {
                super.rowChecked(checked, item, rowIndex, onlyUI);
                // After the base handling, compares with schemaList membership. If the list
                // already agrees with the new state it returns, so a name is never added twice or
                // removed when absent. Example: checking "HR" while schemaList lacks it gives
                // false != true, so "HR" is added.
                if (isElementChecked(item) == checked) {
                    return;
                }
                if (!checked) {
                    schemaList.remove((String) item);
                } else {
                    schemaList.add((String) item);
                }
            }

            @Override
            protected int getPageSize() {
                // Rows per page of totalList.
                return 100;
            }

            @Override
            protected void refreshButtonPressed() {
                // The refresh button clears selection and all checks, then reloads with the
                // current filter.
                schemaTable.deselectAll();
                schemaList.clear();
                doRefresh(filterText.getText());
            }

            @Override
            protected boolean isElementChecked(Object element) {
                return schemaList.contains((String) element);
            }

            @Override
            protected List getTotalElements() {
                // The table pulls its rows from totalList, so doRefresh assigns it before calling
                // refreshDatas.
                return totalList;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                if (columnIndex == 1) {
                    return SWT.LEFT;
                }
                return super.getColumnStyle(columnIndex);
            }
        };

        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 3;
        schemaTable.getTable().setLayoutData(gridData);

        schemaTable.createButtons(rootComposite, true, true, false, true, false, null);
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        // Headers are set here rather than in createTable; the second array is empty.
        schemaTable.setElements(new String[] { "", Messages.getMessage("schematable.column.source") }, new String[0]); //$NON-NLS-1$ //$NON-NLS-2$
        doRefresh(filterText.getText());

        // 设置默认选中的schema
        try {
            // Re-checks each preselected name. If setChecked reaches rowChecked, the early return
            // there leaves schemaList unchanged, because each name is already in it.
            for (String selectSchema : schemaList) {
                schemaTable.setChecked(selectSchema, true);
            }
        } catch (Exception e) {
            // If any setChecked throws, the whole preselection is dropped and the table is redrawn
            // with nothing checked.
            schemaList.clear();
            schemaTable.refreshDatas();
        }
    }

    private void doRefresh(String filter) {
        // Schemas are fetched from the source session on every refresh, which includes every
        // filter keystroke.
        String[] schemas = pluginer.getSourceService().getSchemas(pluginer.getMetaData().getSourceSession());
        // The filter is trimmed, so " hr " is matched as "hr", and a blank filter shows every
        // schema.
        if (!CStringUtil.isEmpty(filter.trim())) {
            totalList = new ArrayList<String>();
            for (String schema : schemas) {
                if (CStringUtil.containsIgnoreCase(schema, filter.trim())) {
                    totalList.add(schema);
                }
            }
        } else {
            // Arrays.asList gives a fixed-size list backed by the fetched array.
            totalList = Arrays.asList(schemas);
        }

        schemaTable.refreshDatas();
    }

    @Override
    protected void okPressed() {
        super.okPressed();
        // Runs after the base OK handling and passes the same list the caller supplied.
        afterOk(schemaList);
    }

    protected void afterOk(List<String> schemaList) {
    }
}
