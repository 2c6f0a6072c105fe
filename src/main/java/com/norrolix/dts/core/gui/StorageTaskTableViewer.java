/*
 * Shows one page of failed storage tasks from DtsApiService in a checkable table and keeps the
 * user's checked rows, across pages, as task keys in selectedList. Each load asks the service for
 * the current page, which also returns the total count and a list of task ids. getTaskId maps an
 * absolute row number (page offset plus row) to one of those ids, or builds a position key when
 * the row lies past them. After loading, rows whose key is in selectedList are checked again, and
 * the total drives the label, range and page bar.
 */
package com.norrolix.dts.core.gui;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseTaskFilter;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.StorageTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class StorageTaskTableViewer extends DtsTableViewer{
	protected DtsApiService dtsService;
	protected List<String> selectedList= new ArrayList<>();
	protected List<String> taskIdList;
	protected DtsAgentInfo[] dtsAgentInfos;
	protected long executeTime= -1;
	private long total=0;
	private long refreshTotal=0;
	protected PluginParam pluginParam;
	public StorageTaskTableViewer(Composite parent, PluginParam pluginParam) {
		this(parent, SWT.SINGLE | SWT.FULL_SELECTION
				| SWT.CHECK | SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL, pluginParam);

	}

	public StorageTaskTableViewer(Composite parent, int style, PluginParam pluginParam) {
		super(parent, style);
		this.dtsService= new DtsApiService();
		this.pluginParam = pluginParam;
	}


	public void setExecuteInfo(long executeTime, DtsAgentInfo[] dtsAgentInfos) {
		this.pluginParam = PluginParam.getPluginParam(this.pluginParam,executeTime,dtsAgentInfos);
	}

	/**
	 * The id is an absolute row number, and the answer comes from selectedList rather than the
	 * widget, so a check survives moving to another page and back.
	 */
	protected boolean isElementCheckedById(int id) {
		if(this.selectedList.contains(this.getTaskId(id))) {
			return true;
		}
		return false;
	}

	@Override
	protected void onSelectionListener(boolean checked, int rowIndex) {
		// Turns the row within the page into an absolute row; with page size 50, page 3 and row 4
		// this is 50*2+4=104.
		long count = this.getPageSize()*(this.pageComposite.curPageNumber-1)+rowIndex;
		String taskId = getTaskId(count);
		if(checked) {
			if(!this.selectedList.contains(taskId))
				this.selectedList.add(taskId);
		} else {
			this.selectedList.remove(taskId);
		}
	}

	@Override
	protected void rowChecked(boolean checked, Object item, int rowIndex, boolean onlyUI) {
		if(rowIndex==-1)
			return;
		// Only the widget's check mark changes here; selectedList is kept by the callers.
		super.setChecked(rowIndex, checked);

	}
	@Override
	protected long getAllElementsSize() {
		return this.pageComposite.getTotalNumber();
	}

	@Override
	protected void doSelect(int rowIndex) {
		int inTableRowIndex = getInTableRowIndex(rowIndex);
		// getInTableRowIndex gives -1 when the absolute row is not on the shown page, so the
		// widget is only touched for visible rows, while the key below is recorded either way.
		if (inTableRowIndex != -1 && !isElementCheckedById(rowIndex)) {
			rowChecked(true, getElement(inTableRowIndex), inTableRowIndex, false);
			changeSelected(true);
		}
		if(!this.selectedList.contains(this.getTaskId(rowIndex))) {
			this.selectedList.add(this.getTaskId(rowIndex));
		}
	}

	@Override
	protected void doDeselect(int rowIndex) {
		int inTableRowIndex = getInTableRowIndex(rowIndex);
		if (inTableRowIndex != -1 && isElementCheckedById(rowIndex)) {
			rowChecked(false, getElement(inTableRowIndex), inTableRowIndex, false);
			changeSelected(false);
		}
		// A key that is already present is removed and a missing one stays absent, so this call
		// only removes.
		String taskPosition = this.getTaskId(rowIndex);
		if(this.selectedList.contains(taskPosition)) {
			this.selectedList.remove(taskPosition);
		}

	}

	@Override
	public void deselectAll() {
		// Only rows on the current page are unchecked in the widget, but clearing selectedList
		// drops the selection on every page, since later loads re-check from that list.
		int count = getElementCount();
		for (int i = 0; i < count; i++) {
			rowChecked(false, getElement(i), i, false);
		}
		this.selectedList.clear();
		selected = 0;
		selectedChange(selected);
	}
	
	@Override
	public List getAllElements() {
		return Arrays.asList(this.getElements());
	}

	@Override
	public void refreshDatas() {
		// A full refresh always starts again from page 1.
		if (pageComposite!= null)
			pageComposite.setCurPageNumber(1);
		doRefreshDatas(true);
	}

	protected int getTaskTotal() {
		return this.dtsService.getFailTaskCount(pluginParam);
	}
	@Override
	protected long doRefreshDatas(boolean onlyUI, Object[] allElements) {
		BaseFilter filter = buildFilter();
		// buildFilter must return null or a BaseTaskFilter; any other type makes this cast throw
		// ClassCastException.
		Object[] curPageItems = getCurPageItems(pageComposite.curPageNumber, getPageSize(), filter == null ? null : (BaseTaskFilter) filter);
		this.setElements(curPageItems);
		long start = getPageSize() * (pageComposite.curPageNumber - 1);
		for (int i = 0; i < curPageItems.length; i++) {
			if (isElementCheckedById((int)(i+start))) {
				// onlyUI is true, so this restores the check mark without adding to selectedList
				// again.
				rowChecked(true, curPageItems[i], i, true);
			}
		}
		this.selectedChange(selected);
		if(totalLabel != null) {
			totalLabel.setText(new StringBuilder("(").append(Messages.getMessage("page.label.total")).append(total).append(")  ").toString());
			totalLabel.getParent().layout();
		}
		// total was set as a side effect of getCurPageItems above, so these steps must come after
		// it.
		this.setRange(total);
		pageComposite.setPageNumber(this.total);
		pageComposite.refreshToolBar();
		return this.total;
	}
	
    private Object[] getCurPageItems(long curPageNumber, long pageSize,BaseTaskFilter filter) {
    	PageDatas<StorageTask> pageDatas = this.doGetPageDatas(pluginParam, curPageNumber, pageSize, filter);
    	// getTaskId reads taskIdList, which is set only here.
    	this.total = pageDatas.getCount();
    	this.taskIdList = pageDatas.getIdList();
    	return pageDatas.getDatas();
	}
    
    /**
     * Subclasses can override this to fetch pages from another service call.
     */
    protected PageDatas<StorageTask> doGetPageDatas(PluginParam pluginParam, long curPageNumber, long pageSize,BaseTaskFilter filter) {
    	return this.dtsService.getFailTasks(pluginParam, curPageNumber, pageSize, filter);
    }

	@Override
	public void refreshButtonPressed() {
		// Unlike refreshDatas, this also forgets every checked task.
		pageComposite.setCurPageNumber(1);
		this.selectedList.clear();
		this.doRefreshDatas(true);
	}
	
	public void refreshTable(boolean refresh) {
		int total = getTaskTotal();
		// With refreshTotal 5, a count of 5 or 0 skips the reload and 7 reloads; refresh=true
		// always reloads.
		if(refresh || !(total==0 || total==refreshTotal)) {
			this.refreshTotal = total;
			BaseFilter filter = this.buildFilter();
			// Without an active filter, the page count is rebuilt from the new count and the view
			// jumps to its last page.
			if(filter==null || ((BaseTaskFilter)filter).isEmpty()) {
				pageComposite.setPageNumber(total);
				pageComposite.setCurPageNumber(pageComposite.totalPageNumber);
			}
			this.doRefreshDatas(true);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		this.dtsService = null;
	}

	public boolean cursorTotalNumber() {
		return false;
	}
	
	public List<MbbDataPosition> getSelectedPosition(){
		return  MbbDataPosition.getSelectedPositions(this.selectedList);
	}
	
	public long getCurPageNumber() {
		return this.pageComposite.curPageNumber;
	}
	public long getRealRow(int row) {
		return this.getPageSize()*(this.pageComposite.curPageNumber-1)+row;
	}
	public String getTaskId(long line) {
		if(taskIdList.size()<=line) {//行号超出已加载的任务列表时，用位置生成键
			MbbDataPosition taskPosition = new MbbDataPosition();
			taskPosition.setId(line);
			return taskPosition.toKey();
		}
		return taskIdList.get((int)line);
	}
	@Override
	protected void init() {
		super.init();
		// Sorting is off, since checked state and task ids are looked up by row position in the
		// server's order.
		this.setSortable(false);
	}

	public long getTotal() {
		return total;
	}
}
