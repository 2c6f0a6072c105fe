/*
 * Shows per-table estimate results in a paged, read-only table that the user can filter by schema
 * text, table-name text and, when entry names are given, a multi-selection combo. The search
 * button and the Enter key call the viewer's refreshDatas. The viewer's buildFilter hook is
 * answered by buildTableInfoFilter, which reads the current widget values, and its doGetPageDatas
 * hook by a service call. Each cell shows a value only when the matching Strategy is in
 * transformStrategies. The widgets and the table exist after createDialogArea, and afterCreate
 * then sets the eight headers and loads the first page.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.StorageTaskTableViewer;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseTaskFilter;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TableInfoFilter;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo.multi.MultipleSelectionCombo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Subclasses adjust the combo and the filter by overriding getSelectionComboMap,
 * getSelectionComboMessage and getFilterType; the defaults return null, null and -1.
 */
public class TableInfoDialog extends BaseDtsDialog {
    
    /**
     * Entry names for the multi-selection combo; when null or empty no combo is built and
     * selectionCombo stays null.
     */
    private List<String> buttonNameList;
    
    private Text nameFilterText;

    private Text schemaFilterText;
    
    private MultipleSelectionCombo selectionCombo;
    
    /**
     * Assigned near the end of createDialogArea; the search listener reads it only when clicked,
     * so it is set by then.
     */
    protected StorageTaskTableViewer table;
    
    private PluginParam pluginParam;
    
    /**
     * Must be non-null, since getColumnText calls contains on it for every cell except columns 0
     * and 1.
     */
    private Set<Strategy> transformStrategies;

    public TableInfoDialog(Shell parent, PluginParam pluginParam,List<String> buttonNamList,Set<Strategy> transformStrategies) {
        super(parent);
        this.pluginParam = pluginParam;
        this.buttonNameList = buttonNamList;
        this.transformStrategies = transformStrategies;
    }

    protected String getTitle() {
        return Messages.getMessage("dte.tableinfo.detail.dialog.title");
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(getTitle());
        // The fixed size is set before the shell is centred.
        newShell.setSize(1060, 660);
        SWTUtility.centerShell(newShell);
    }

    public boolean isHelpAvailable() {
        return false;
    }

    protected boolean hasDefaultButton() {
        return false;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        // Four cells per row: schema text, name text, optional combo, search button; without the
        // combo the button takes the third cell, and the table spanning four columns starts on a
        // new row either way.
        GridLayout gl = new GridLayout(4,false);
        comp.setLayout(gl);
    	GridData gridData = new GridData();

        // This one GridData of width 100 is shared by both filter texts, so later widgets get
        // fresh instances instead of changing it, which would resize the texts too.
        gridData.widthHint = 100;
        schemaFilterText = new Text(comp, SWT.BORDER);
        schemaFilterText.setMessage(Messages.getMessage("dte.tableinfo.detail.dialog.column1"));
        schemaFilterText.setLayoutData(gridData);

        nameFilterText = new Text(comp, SWT.BORDER);
        nameFilterText.setMessage(Messages.getMessage("dte.tableinfo.detail.dialog.column2"));
        nameFilterText.setLayoutData(gridData);
        
        if(buttonNameList!= null && buttonNameList.size()>0){
            selectionCombo = new MultipleSelectionCombo(comp,buttonNameList,null,SWT.BORDER);
	        
	        gridData = new GridData();
	        gridData.widthHint = 150;
	        selectionCombo.setLayoutData(gridData);
	        
	        // A non-empty map makes getSelectedList return the mapped model objects instead of the
	        // entry names.
	        Map<String, Object> selectionMap = getSelectionComboMap();
	        if( selectionMap != null && selectionMap.size() > 0){
	        	selectionCombo.setButtonMap(selectionMap);
	        }
	        
	        if( CStringUtil.isNotEmpty(getSelectionComboMessage()) ){
	        	selectionCombo.setMessage(getSelectionComboMessage());
	        }
        }
        Button searchButton = new Button(comp,SWT.PUSH);
        searchButton.setText(Messages.getMessage("dts.button.search"));
        gridData = new GridData();
        gridData.widthHint = 70;
        searchButton.setLayoutData(gridData);
        searchButton.addSelectionListener( new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Re-reads the filter widgets, so edits take effect only on search.
						table.refreshDatas();
					}
				});
        // Enter in a filter text runs the search, as hasDefaultButton turns off the dialog's own
        // default button.
        getShell().setDefaultButton(searchButton);
        // Created after the filter row so it is laid out below it.
        table = createTableViewer(comp);
        return comp;
    }
    
    protected Map<String, Object> getSelectionComboMap() {
    	return null;
    }

    protected StorageTaskTableViewer createTableViewer(Composite comp) {
        StorageTaskTableViewer table = new StorageTaskTableViewer(comp, SWT.BORDER|SWT.MULTI|SWT.READ_ONLY|SWT.V_SCROLL |SWT.H_SCROLL,pluginParam) {

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				// Every row must be a StorageTask whose item is an EstimateItem, or the casts
				// throw ClassCastException.
				EstimateItem item = (EstimateItem) ((StorageTask) element).getItem();
                switch(columnIndex){
                case 0:
                    return item.getSourceSchema();
                case 1:
                    return item.getSourceObjectName();
                case 2:
                    // Columns 2, 5, 6 and 7 need both their strategy and non-null table info;
                    // otherwise the cell is blank.
                    if( transformStrategies.contains(Strategy.ESTIMATE_TABLE_TYPE) && item.getTableInfo() != null){
                        return Globals.getEstimateTableInfoNameList(item.getTableInfo().getTableTypeList());
                    }
                    return "";
                case 3:{
                    if( !transformStrategies.contains(Strategy.ESTIMATE_TABLE_ROW_COUNT)){
                        return "";
                    }
                    long rowCount = item.getSourceTable().getRowCount();
                    // A negative row count is shown as a blank cell rather than a number.
                    if(rowCount<0){
                        return "";
                    }
                    return rowCount;
                }
                case 4:
                    if( ! transformStrategies.contains(Strategy.ESTIMATE_TABLE_DATA)){
                        return "";
                    }
                    return item.getSourceTable().getUsedStr();
                case 5:
                    if( transformStrategies.contains(Strategy.ESTIMATE_TABLE_COLUMN_INFO)&& item.getTableInfo() != null){
                        // 列信息类型编码: 35 LOB列, 37 LONG列, 36 无效列
                        List<Integer> columnInfo = new ArrayList<Integer>();
                        // Flags are gathered in a fixed order (LOB, LONG, invalid); with 12
                        // columns and a non-empty name string the cell reads "12(" + names + ")",
                        // with an empty one just 12.
                        if(item.getTableInfo().isColumnLob()){
                            columnInfo.add(EstimateTableInfoType.TABLE_COLUMN_LOB);
                        }
                        if(item.getTableInfo().isColumnLong()){
                            columnInfo.add(EstimateTableInfoType.TABLE_COLUMN_LONG);
                        }
                        if(item.getTableInfo().isInvalidColumn()){
                            columnInfo.add(EstimateTableInfoType.TABLE_COLUMN_SPEC);
                        }
                        String columnInfoString = Globals.getEstimateTableInfoNameList(columnInfo);
                        if(CStringUtil.isNotEmpty(columnInfoString)){
                            return item.getTableInfo().getColumnCount()+"("+columnInfoString+")";
                        }
                        return item.getTableInfo().getColumnCount();
                    }
                    return "";
                case 6:
                    if( transformStrategies.contains(Strategy.ESTIMATE_INDEX_INFO)&& item.getTableInfo() != null){
                    	return item.getTableInfo().getIndexCount();
                    }
                    return "";
                case 7:
                    if( transformStrategies.contains(Strategy.ESTIMATE_CONSTRAINT_INFO) && item.getTableInfo() != null){
                        return item.getTableInfo().getConstraintCount();
                    }
                    return "";
                default:
                    break;
                }
                return "";
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				 // Widths in pixels; columns 3, 4, 6 and 7 fall to the default of 80.
				 switch(columnIndex){
				 case 0:
					 return 100;
				 case 1:
					 return  150;
				 case 2:
					 return  150;
				 case 5:
					 return  250;
				 default:
					 return  80;
				 }
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				// The text columns 0 to 2 are left-aligned; the count and size columns from 3 on
				// are right-aligned.
				if(columnIndex < 3){
					return SWT.LEFT;
				}else{
					return SWT.RIGHT;
				}
			}
 
			@Override
			protected int getPageSize() {
				return 100;
			}

			@Override
			protected PageDatas<StorageTask> doGetPageDatas(PluginParam pluginParams,
					long curPageNumber, long pageSize, BaseTaskFilter filter) {
				 // Passes the page request and filter straight to the service; dtsService comes
				 // from the viewer.
				 return dtsService.getStorageTasks(pluginParams, curPageNumber, pageSize, filter);
			}

			@Override
			protected BaseFilter buildFilter() {
				// Calls through the outer instance so subclass overrides of buildTableInfoFilter
				// are used.
				return TableInfoDialog.this.buildTableInfoFilter();
			}
        };
        table.setExecuteInfo(pluginParam.getExecuteId(), pluginParam.getAgentInfos());
        // Spans all four grid columns and takes the spare space in both directions.
        table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,4,1));
        table.createButtons(comp, false, true, false, true, false,null,true);

        return table;
    }
    
    /**
     * Empty filter texts give empty strings after trimming, and the selected list is set only when
     * the combo exists.
     */
    protected TableInfoFilter buildTableInfoFilter(){
        TableInfoFilter filter = new TableInfoFilter();
        filter.setSchema(schemaFilterText.getText().trim());
        filter.setTableName(nameFilterText.getText().trim());
        if(selectionCombo != null){
            // Raw cast because getSelectedList yields names or mapped model objects depending on
            // the combo's button map.
            filter.setSelectedList((List) selectionCombo.getSelectedList());
        }
        // The type comes from the getFilterType hook, -1 unless a subclass overrides it.
        filter.setType(getFilterType());
        return filter;
    }
    
    protected int getFilterType() {
    	return -1;
    }
    
    protected String getSelectionComboMessage() {
    	return null;
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        // Eight headers match column indexes 0 to 7 of getColumnText; the first two reuse the
        // filter placeholders' message keys, and rows start empty.
        table.setElements(new String[] {
        		Messages.getMessage("dte.tableinfo.detail.dialog.column1"),
                Messages.getMessage("dte.tableinfo.detail.dialog.column2"),
                Messages.getMessage("dte.tableinfo.detail.dialog.column3"),
                Messages.getMessage("dte.tableinfo.detail.dialog.column4"),
                Messages.getMessage("dte.tableinfo.detail.dialog.column5"),
                Messages.getMessage("dte.tableinfo.detail.dialog.column6"),
                Messages.getMessage("dte.tableinfo.detail.dialog.column7"),
                Messages.getMessage("dte.tableinfo.detail.dialog.column8")
        }, new StorageTask[0]);
        // Loads the first page as soon as the dialog opens, before any search click.
        table.refreshDatas();
    }
}
