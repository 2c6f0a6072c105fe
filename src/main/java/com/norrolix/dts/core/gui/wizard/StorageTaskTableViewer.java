/*
 * Shows task records from a BaseTaskReader one page at a time in a checkable table and remembers
 * checked tasks by task id in selectedList, so checks survive page changes. The reader is built
 * lazily from the paths and stays null while the fail task file is missing, in which case the
 * table is emptied. doRefreshDatas reads the current page through the filter, stores the reader's
 * task id list, re-checks rows whose ids are selected and then pushes the total to the pager. Row
 * indices passed to the selection methods are whole-list positions, while rowChecked and
 * setChecked take positions on the current page.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.log.Paths;
import com.norrolix.dts.core.log.task.BaseTaskReader;
import com.norrolix.dts.core.log.task.FailTaskReader;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseTaskFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 本Viewer不支持排序 
 */
public class StorageTaskTableViewer extends DtsTableViewer{ 

    protected BaseTaskReader taskReader;
    
    /**
     * Holds task ids, not row indices; getTaskId translates a row into its id.
     */
    protected List<Integer> selectedList = new ArrayList<Integer>();//现在已选中的编号
    protected  Paths paths;  
    protected List<Integer> taskIdList;
    
    public StorageTaskTableViewer(Composite parent, Paths paths) {
    	this(parent, SWT.FULL_SELECTION | SWT.SINGLE | SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL, paths);
    }
    
    public StorageTaskTableViewer(Composite parent, int style, Paths paths) {
        super(parent, style); 
        this.paths = paths;
    } 
    
    /**
     * Returns null while the fail task file is absent, and callers then treat the count as zero.
     */
    protected BaseTaskReader buildTaskReader(){ 
        if(!new File(paths.getFailTaskPath()).exists())
            return null;
        return new FailTaskReader(paths.getFailTaskDirectoryPath(), paths.getFailTaskPath()); 
    } 
    
    /**
     * Makes the next count or refresh build a new reader from the paths.
     */
    public void resetTaskReader() {
        taskReader = null;
    }
    
    protected boolean isElementChecked(int id){
    	if(selectedList.contains(getTaskId(id))){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    protected void onSelectionListener(boolean checked, int rowIndex) { 
    	// Converts a page row to a whole-list index: page 2 of size 20, row 3 gives 23.
    	int count = getPageSize() * (pageComposite.curPageNumber-1) + rowIndex;
    	int taskId = getTaskId(count);
    	if(checked){
    		if(!selectedList.contains(taskId)){
    			selectedList.add(taskId);
    		}
    	}else{
    		// Boxing selects List.remove(Object), which removes by value rather than by position.
    		selectedList.remove(new Integer(taskId));
    	}
    }
    
    protected void rowChecked(boolean checked, Object item, int rowIndex,  boolean onlyUI){ 
    	if(rowIndex==-1){
    		return;
    	}
    	setChecked(rowIndex, checked);
    }

    @Override
    protected int getAllElementsSize() { 
    	return pageComposite.getTotalNumber();
    }

    @Override
    protected void doSelect(int rowIndex) { 
    	int inTableRowIndex = getInTableRowIndex(rowIndex);
    	// Only a row on the current page is checked on screen, but its id is recorded in
    	// selectedList either way.
    	if(inTableRowIndex!=-1 && !isElementChecked(rowIndex)){
	    	rowChecked(true,getElement(inTableRowIndex), inTableRowIndex, false);
	    	changeSelected(true);
    	}
    	// 不在当前页的行也记入selectedList
    	if(!selectedList.contains(getTaskId(rowIndex))){
    		selectedList.add(getTaskId(rowIndex));
    	}
    }

    @Override
    protected void doDeselect(int rowIndex) {
    	int inTableRowIndex = getInTableRowIndex(rowIndex);
    	if(inTableRowIndex!=-1 && isElementChecked(rowIndex)){
			rowChecked(false,getElement(inTableRowIndex), inTableRowIndex, false);
			changeSelected(false);
    	}
    	// 从selectedList中移除该行
    	int taskId = getTaskId(rowIndex);
    	if(selectedList.contains(taskId)){
    		selectedList.remove(new Integer(taskId));
    	}
    }

    @Override
	public void deselectAll() {
    	// Only rows on the current page are unchecked on screen, but the id list is cleared for
    	// all pages and the inherited counter is reset to zero.
    	int count = getElementCount();
    	for(int i=0;i<count;i++){ 
    		rowChecked(false, getElement(i), i, false);
    	} 
    	selectedList.clear();
    	selected = 0;
    	selectedChange(selected);
    }

	@Override
	public List getAllElements() { 
		return Arrays.asList(getElements());
	}
	
	public void refreshDatas() {
        if(pageComposite != null)
            pageComposite.setCurPageNumber(1); 
        doRefreshDatas(true);
    }
	protected int getTaskTotal(){
		if(taskReader == null){
            taskReader = buildTaskReader();
            if(taskReader==null){
                return 0;
            }
        }
		// The index is rebuilt on every count, so the total follows the file's current contents.
		taskReader.buildIndex(); 
		return taskReader.getTotal();
	}

	@Override
	protected int doRefreshDatas(boolean onlyUI, Object[] allElements) {
		if(taskReader == null){
            taskReader = buildTaskReader();
            if(taskReader==null){
            	setElements(new Object[0]);
                return 0;
            }
        }
		BaseFilter filter = buildFilter();
		Object[] curPageItems = getCurPageItems(pageComposite.curPageNumber, getPageSize(), filter==null? null:(BaseTaskFilter)filter);
		taskIdList = taskReader.getTaskIdList();
		setElements(curPageItems);
		// 设置该页数据后再恢复选中状态
		int start = getPageSize() * (pageComposite.curPageNumber-1); 
		for(int i=0;i<curPageItems.length;i++){
        	if(isElementChecked(i + start)){
        		rowChecked(true, curPageItems[i], i, true);
        	}
        }
		selectedChange(selected);
        int totalNumber = taskReader.getTotal();
        if(totalLabel != null){
			totalLabel.setText("(" + Messages.getMessage("page.label.total")+ totalNumber+")  ");
			totalLabel.getParent().layout();
        }
        setRange(totalNumber);
        pageComposite.setPageNumber(totalNumber);
		pageComposite.refreshToolBar();
		return totalNumber;
	}

    protected Object[] getCurPageItems(int curPageNumber, int pageSize, BaseTaskFilter filter) {
        return taskReader.readFilterTasks(curPageNumber, pageSize, filter==null?null : filter).toArray();
    }
	
	/**
	 * Rebuilds the index, returns to page 1 and, unlike refreshDatas, drops every checked id.
	 */
	public void refreshButtonPressed() { 
		getTaskTotal();
		pageComposite.setCurPageNumber(1);
		selectedList.clear();
        doRefreshDatas(true);
	}
	
	public void refreshTable(boolean refresh){
		int total = getTaskTotal();
		// Reloads when forced, or when the reader now counts a different nonzero total. Without an
		// active filter it also jumps to the last page.
		if(refresh || (total != 0 && total != pageComposite.getTotalNumber())){  
			BaseFilter filter = buildFilter();
			if(filter == null || ((BaseTaskFilter)filter).isEmpty()){
				pageComposite.setPageNumber(taskReader.getTotal());
				pageComposite.setCurPageNumber(pageComposite.totalPageNumber);
			}
			doRefreshDatas(true);
		}
	}
	
	@Override
	public void dispose(){
	    super.dispose();
	    taskReader = null;
	}
	
	public boolean cursorTotalNumber() {
        return false;
    }
	
	public List<Integer> getSelectedList() {
        return selectedList;
    }
	public BaseTaskReader getTaskReader() {
		return taskReader;
	}
	public int getCurPageNumber(){
		return pageComposite.curPageNumber;
	} 
	
	public int getRealRow(int row){  
		return getPageSize() * (pageComposite.curPageNumber-1) + row;
	}
	
	public Integer getTaskId(int line){
		if(taskIdList.size()<=line){
			return line;
		}else{
			return taskIdList.get(line);
		}
	}
	
	protected void init(){
		super.init();
		setSortable(false);// 不支持排序
	}
}
