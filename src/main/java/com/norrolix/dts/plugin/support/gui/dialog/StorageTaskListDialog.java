/*
 * Shows one page at a time of the storage tasks for a plugin execution in a checkable table, with
 * a name filter and a running total. The filter box and the table share one TaskFilter. Each
 * keystroke writes the typed text into it, and the table's buildFilter hands that same object to
 * every page query. The Search button and afterCreate both trigger refreshDatas, which fetches the
 * page through dtsService and then updates the total label. On OK, the checked rows' positions are
 * collected and passed to the afterok hook, which subclasses can override.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.gui.StorageTaskTableViewer;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseTaskFilter;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StorageTaskListDialog extends BaseDtsDialog {
    
    /**
     * Taken from the PluginParam in the constructor and exposed to subclasses.
     */
    protected PluginType pluginType;
    
    /**
     * Static, so every instance of this dialog pages by the same row count; getPageSize in the
     * table reads it on each query.
     */
    private static int pageSize = 100;
    
    /**
     * Created once and mutated in place, never replaced, so the table's buildFilter always returns
     * the object the filter box edits.
     */
    private TaskFilter filter = new TaskFilter();
    
    protected DtsTableViewer taskTv;
        
    private Label totalLabel;

    private PluginParam pluginParam;
    
    /**
     * pluginParam must be non-null because its plugin type is read at once; it is also kept to
     * drive the table's queries.
     */
    public StorageTaskListDialog(Shell parent, PluginParam pluginParam) {
        super(
                parent);
        this.pluginType = pluginParam.getPluginType();
        this.pluginParam = pluginParam;
    }

    /**
     * Empty hook called from afterCreate just before the first refresh, so an override can preset
     * filter fields for the initial page.
     */
    public void initFilter(TaskFilter filter) {
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(getTitle());
        newShell.setSize(600, 500);
        SWTUtility.centerShell(newShell);                
        WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ObjectListDialog");
    }
    
    protected String getTitle() {        
        return Messages.getMessage("dts.storagetask.list.dialog.title");  
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite)super.createDialogArea(parent);
        // Three columns hold the filter box, the Search button and the total label; the table
        // below spans all three.
        GridLayout gl = new GridLayout(3 /*columns*/, false /*sameWidth*/);
        comp.setLayout(gl);        
        
        // 过滤条件
        final Text filterText = new Text(comp, SWT.BORDER);
        GridData gridData = new GridData();
        gridData.widthHint = 100;
        filterText.setLayoutData(gridData);        
        // The filter changes on every keystroke, but no query runs until Search is pressed.
        filterText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                filter.setTaskName(filterText.getText());
            }
        });
        
        Button searchButton = new Button(comp, SWT.PUSH);
        searchButton.setText(Messages.getMessage("dts.button.search"));
        gridData = new GridData();
        gridData.widthHint = 70;
        searchButton.setLayoutData(gridData);
        searchButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                taskTv.refreshDatas();
            }
        });

        totalLabel = new Label(comp, SWT.NONE);
        
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.minimumWidth = 100;
        totalLabel.setLayoutData(gridData);

        // Column 0 has no text and serves as the check column; 1 is object type, 2 is source, 3 is
        // the compare result shown only as an image, and 4 is destination.
        taskTv = new StorageTaskTableViewer(comp, pluginParam)
        {                        
            @Override
            protected Object getColumnText(Object element, int columnIndex) 
            {
                StorageTask task = (StorageTask) element;                
                BaseItem item = task.getItem();
                if (columnIndex == 1 ) // 对象类型
                {
                    // A task without an item yields null text in columns 1, 2 and 4; an item
                    // without a source or destination object yields an empty string instead.
                    if (item == null) {
                        return null; 
                    }
                    return Globals.getItemTypeName(item.getItemType(), false);
                }
                else if (columnIndex == 2) // 源对象名
                {
                    if (item == null) {
                        return null; 
                    }
                    return item.getSourceObject() == null ? "" : item.getSourceObject().getFullObjectName();
                }
                else if (columnIndex == 3) 
                {
                    return "";
                }
                else if (columnIndex == 4) // 目标对象名 
                {
                    if (item == null) {
                        return null; 
                    }
                    return item.getDestObject() == null ? "" : item.getDestObject().getFullObjectName();
                }
                return null;
            }
            
            @Override
            protected int getColumnWidth(int columnIndex)
            {
                switch (columnIndex)
                {
                case 0:
                    return 20;
                case 1:
                    return 70;
                case 2:
                    return 210;
                case 3:
                    return 40;
                case 4:
                    return 210;
                default:
                    return super.getColumnWidth(columnIndex);
                }
            }
            
            @Override
            protected int getColumnStyle(int columnIndex) {
                if (columnIndex == 1 || columnIndex ==2 || columnIndex == 4) {
                    return SWT.LEFT;
                }
                return super.getColumnStyle(columnIndex);
            }
            
            @Override
            protected Image getColumnImage(Object element, int columnIndex) 
            {
                if (columnIndex == 3) 
                {
                    StorageTask task = (StorageTask) element;
                    return GUIUtil.getDiffImage(task.getResult());
                }
                return super.getColumnImage(element, columnIndex);
            }
            
            @Override
            protected int getPageSize()
            {
                return StorageTaskListDialog.pageSize;
            }
            
            @Override
            protected void rowChecked(boolean checked, Object item, int rowIndex, boolean onlyUI) {
                super.rowChecked(checked, item, rowIndex, onlyUI);
                // The task's own flag is updated only when the row index is not -1.
                // isElementChecked reads that flag back, so check state lives on the model objects
                // rather than in the table.
                if (rowIndex != -1) {
                    ((StorageTask)item).setChecked(checked);
                }
            }

            @Override
            protected boolean isElementChecked(Object element) {
                StorageTask task = (StorageTask) element;
                return task.isChecked();
            }
            
            @Override
            protected BaseFilter buildFilter()
            {
                return StorageTaskListDialog.this.filter;
            }
            
            @Override
            protected long doRefreshDatas(boolean onlyUI, Object[] allElements)
            {
                // The total reported by the base refresh also labels the dialog; for a total of
                // 250 the label reads "(" + the total message + "250)  ".
                long total = super.doRefreshDatas(onlyUI, allElements);
                StorageTaskListDialog.this.setTotalText(total);
                return total;
            }

            @Override
            protected PageDatas<StorageTask> doGetPageDatas(PluginParam pluginParam, long curPageNumber, long pageSize, BaseTaskFilter filter) {                
                // curPageNumber and pageSize come from the viewer; pageSize is whatever
                // getPageSize returned, normally 100.
                return dtsService.getStorageTasks(pluginParam, curPageNumber, pageSize, filter);
            }
        };
        taskTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        taskTv.createButtons(comp,true, true, false, true, false, null);
        
        ((StorageTaskTableViewer)taskTv).setExecuteInfo(pluginParam.getExecuteId(), pluginParam.getAgentInfos());
        return comp;
    }
    
    private void setTotalText(long totalNumber)
    {
        totalLabel.setText("(" + Messages.getMessage("page.label.total") + totalNumber + ")  ");
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
    }
    
    @Override
    protected void afterCreate()
    {
        super.afterCreate();
        // The header count of five must match the column indices handled in getColumnText,
        // getColumnWidth and getColumnImage. The empty array only clears the rows until
        // refreshDatas loads the first page.
        this.taskTv.setElements(new String[] {
                "",
                Messages.getMessage("dts.compare.report.column.objType"),
                Messages.getMessage("dts.compare.report.column.source"),
                Messages.getMessage("dts.compare.report.column.compare"),
                Messages.getMessage("dts.compare.report.column.dest")}, new StorageTask[0]);
        this.initFilter(this.filter);
        this.taskTv.refreshDatas();
    }

    @Override
    protected void okPressed() {
        if (checkField()) {                   
            // The selected positions are read before super.okPressed, then handed to afterok once
            // it returns.
            List<MbbDataPosition> selectedList = ((StorageTaskTableViewer)taskTv).getSelectedPosition(); 
            super.okPressed();
            afterok(selectedList);
        }
    }
    
    /**
     * Always passes, so OK never blocks.
     */
    private boolean checkField() {
        
        return true;
    }

    protected void afterok(List<MbbDataPosition> selectedList) {
        
    }

}
