/*
 * Extends a checkbox table viewer with range-based checking, row reordering, paging, filtering by
 * name, object type, an advanced dialog and "only selected", and a counter of checked rows shown
 * in a label. Filtering runs in doFilter, which fills filteredElements and sets isFilter;
 * getAllElements then serves either that list or the full element list. Select, deselect and the
 * range text use indices into that list, and getInTableRowIndex maps them to visible table rows
 * when paging. Every change to checks funnels through rowChecked and changeSelected, then
 * selectedChange writes the counter and redraws the label. Subclasses decide real filtering and
 * check state by overriding isElementFiltered, isElementChecked and rowChecked.
 */
package com.norrolix.dts.core.gui;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.plugin.support.gui.dialog.ObjectAdvanceFilterDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class DtsTableViewer extends CommonTableViewer{
	protected Label rangeLabel;
	
	/** input the range of select row */
	protected Text rangeText;
	
	protected Button selectButton;
	protected Button unselectButton;
	protected Button resetButton;
	protected Button refreshButton;
	
	/** move up the selected row */
	protected Button moveupBtn;
	
	/** move down the selected row */
	protected Button movedownBtn;
	
	protected PageComposite pageComposite;

	protected Label totalLabel;
	
	private Text filterText;
	
	protected Label filterLabel ;
	
	
	protected  Label selectedLabel;
	
	protected Button advanceFilterBtn;
	
	protected Button onlySelectedBtn;
	
	protected BaseFilter filter;
	
	private Combo objTypeCombo;
	
	
	private List<Object> filteredElements = new ArrayList<Object>();
	

	// 是否存在过滤器
	private boolean isFilter = false;
	
	/**
	 * Running count of checked rows; changeSelected adjusts it by one, and selectedChange
	 * overwrites it and refreshes the label.
	 */
	protected int selected = 0;
	
	private static final String ALL_OBJECT_TYPE = Messages.getMessage("dts.dialog.TransformReportDialog.all_object_type");
	
	public DtsTableViewer(Composite parent) {
		// The default style gives each row a checkbox and allows one selected row, which moveup
		// and movedown rely on when they read the first selected element.
		this(parent, SWT.CHECK | SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	}
	
	/**
	 * Last width measured by getWidth; refreshColumnWidth compares against it to skip resizing
	 * when nothing changed.
	 */
	protected int width;
	
	public DtsTableViewer(Composite parent, int style) {
		super(parent, style);
		init();
	}
	
	protected void init(){
		ViewerFilter filter = new ViewerFilter(){
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Called with onlyUI true, so this pass only hides rows in the view; with the
				// default isElementFiltered nothing is hidden until a subclass overrides it.
				boolean isFiltered = isElementFiltered(element, DtsTableViewer.this.filter, true);
				return !isFiltered;
			}
		};
		this.proxy.addFilter(filter);
		
		this.setSortable(true);
		this.addSelectionChangedListener(new ISelectionChangedListener(){
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The move buttons exist only after createButtons runs with supportUpDown, so
				// selection changes before that are ignored.
				if(moveupBtn == null || movedownBtn== null) {
					return;
				}
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if(selection.isEmpty()){
					moveupBtn.setEnabled(false);
					movedownBtn.setEnabled(false);
				} else {
					Object item = selection.getFirstElement();
					int rowIndex = indexOf(item);
					// Up is enabled unless the row is first, down unless it is last; for a 10-row
					// table, row 0 enables only down and row 9 only up.
					moveupBtn.setEnabled(rowIndex > 0);
					movedownBtn.setEnabled(rowIndex < getElementCount() - 1);
				}
			}
		});
		
		getTable().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				Item tableItem = (Item) e.item;
				if (tableItem == null) {
					return;
				}
				boolean checked = isChecked(tableItem);
				// SWT reports a checkbox toggle as a Selection event with detail CHECK; plain row
				// clicks skip the bookkeeping below.
				if (e.detail == SWT.CHECK) {
					int rowIndex = indexOf(tableItem);
					DtsTableViewer.this.setSelection(rowIndex);
					// The row is selected first, then the check is pushed through rowChecked with
					// onlyUI false so subclasses can record it, then the counter and label follow.
					rowChecked(checked, DtsTableViewer.this.getElement(rowIndex), rowIndex, false);
					onSelectionListener(checked, rowIndex);
					changeSelected(checked);
					selectedChange(selected);// 选中行数变化回调
				}
			};
		});
	}
	
	protected void onSelectionListener(boolean checked, int rowIndex){}

	/**
	 * Hook for subclasses; onlyUI is true from the table's ViewerFilter and false from doFilter,
	 * which builds the filtered list.
	 */
	protected boolean isElementFiltered(Object element, BaseFilter filter, boolean onlyUI){return false;};
	
	public List getAllElements() {
		if (isFilter){
			return filteredElements;
		}
		return getTotalElements();
	}
	
	protected List getTotalElements(){
		return Arrays.asList(this.getElements());
	}
	
	/**
	 * With this default every element counts as unchecked, so doSelect always checks and
	 * doDeselect never unchecks until a subclass overrides it.
	 */
	protected boolean isElementChecked(Object element){
		return false;
	};
	
	protected int getInTableRowIndex(int rowIndex){
		// With paging, a list index is translated to the row on the current page by the page
		// composite.
		if (pageComposite != null){
			return pageComposite.getInTableRowIndex(rowIndex);
		}
		return rowIndex;
	}

	protected void rowChecked(boolean checked, Object item, int rowIndex, boolean onlyUI){
		// An index of -1 means the element is not on screen, so only overriding subclasses act on
		// it and no table row is touched.
		if (rowIndex != -1 ){
			this.setChecked(rowIndex,checked);
		}
	};
	
	protected void changeSelected(boolean checked){
		if(checked){
			selected++;
		}else{
			// The counter never drops below zero, even when unchecks outnumber earlier checks.
			if(selected==0){
				return;
			}
			selected--;
		}
	}
	
	/**
	 * select the range
	 * @param range
	 */
	public void select(String range) {
		// Input is a 1-based inclusive "from-to" text; "3-5" gives start 2 and end 4. Text without
		// a dash, non-numbers, or a range rejected by select(int, int) all end in the same warning
		// dialog.
		int start = -1, end = -1;
		try{
			start = new Integer(range.substring(0, range.indexOf('-')).trim()).intValue() - 1;
			end = new Integer(range.substring(range.indexOf('-') + 1, range.length()).trim()).intValue() - 1;
			select(start, end);
		}catch(Exception e){
			SimpleMessageDialog.openWarning(this.getTable().getShell(), Messages.getMessage("error.selectrange"));
		}
	}
	
	protected long getAllElementsSize(){
		List items = this.getAllElements();
		return items.size();
	}
	
	
	/**
	 * select [start~end]
	 * @param start
	 * @param end
	 * @throws Exception
	 */
	protected void select(int start,int end)throws Exception {
		// Bounds are checked against getAllElements, so indices refer to the filtered list, not to
		// the current page.
		long itemCount = getAllElementsSize();
		// With 5 elements, "0-3" yields start -1 and "4-6" yields end 5, and both throw; an empty
		// list always throws.
		if (start < 0 || start > end || end >= itemCount || itemCount == 0) {
			throw new Exception();
		}
		for (int rowIndex = start; rowIndex < end + 1; rowIndex++) {
			doSelect(rowIndex);
		}
		selectedChange(selected);// 选中行数变化回调
		// After a bulk check, the table selection moves to its first row.
		this.setSelection(0);
	}
	
	protected void doSelect(int rowIndex){
		int inTableRowIndex = -1;
		List items = getAllElements();
		// Already checked elements are skipped so the counter is not bumped twice.
		if (!isElementChecked(items.get(rowIndex))) {
			inTableRowIndex = this.getInTableRowIndex(rowIndex);
			 rowChecked(true, items.get(rowIndex), inTableRowIndex, false);
			 changeSelected(true);
		}
	}
	
	/**
	 * deselect range[list index]
	 * @param range
	 */
	public void deselect(String range) {
		int start = -1, end = -1;
		try{
			start = new Integer(range.substring(0, range.indexOf('-')).trim()).intValue() - 1;
			end = new Integer(range.substring(range.indexOf('-') + 1, range.length()).trim()).intValue() - 1;
			deselect(start, end);
		}catch(Exception e){
			SimpleMessageDialog.openWarning(this.getTable().getShell(), Messages.getMessage("error.selectrange"));
		}
	}

	/**
	 * deselct [start~end]
	 * @param start the index of elements list ,not the fiter table index
	 * @param end 
	 * @throws Exception
	 */
	protected void deselect(int start,int end)throws Exception {
		long itemCount = getAllElementsSize();
		// Same bounds as select: start and end must lie inside the filtered list and start must
		// not exceed end.
		if (start < 0 || start > end || end >= itemCount || itemCount == 0) {
			throw new Exception();
		}
		for (int rowIndex = start; rowIndex < end + 1; rowIndex++) {
			doDeselect(rowIndex);// deselect absolute index
		}
		selectedChange(selected);// 选中行数变化回调
	}
	
	/**
	 * 取消选中
	 * @param rowIndex 集合元素的索引
	 */
	protected void doDeselect(int rowIndex){
		List items = getAllElements();
		// The list index is mapped to its row on the current page before rowChecked uses it.
		int inTableRowIndex = this.getInTableRowIndex(rowIndex);// 表格索引
		
		Object item = items.get(rowIndex);// 获取元素
		if (isElementChecked(item)) {
			rowChecked(false, item, inTableRowIndex, false);
			changeSelected(false);
		}
	}
	
	/**
	 * 取消全部选中
	 */
	public void deselectAll() {
		// Every element, including ones filtered out or on other pages, is unchecked with row
		// index -1, leaving the table itself untouched.
		List items = getTotalElements();
		
		for(int i = 0; i < items.size(); i ++){
			rowChecked(false, items.get(i), -1, false);
		}
		// A second pass unchecks the rows actually shown, using their real table indices.
		for(int i = 0; i < this.getElementCount(); i ++){
			rowChecked(false, getElement(i), i, false);
		}
		
		// The counter is set to zero outright instead of being decremented per row.
		this.selected = 0;// reset the counter when reselect all
		selectedChange(selected);// 选中行数变化回调
	}
	
	private final void swapTwoItem(int rowIndex1, int rowIndex2){
		Item item1 = this.getItem(rowIndex1);
		Item item2 = this.getItem(rowIndex2);
		Object element1 = getElement(rowIndex1);
		Object element2 = getElement(rowIndex2);
		
		// Check marks are cleared with onlyUI true before the swap and put back afterwards on the
		// opposite rows, so each check follows its element.
		boolean item1Checked = this.isChecked(rowIndex1);
		boolean item2Checked = this.isChecked(rowIndex2);
		if(item1Checked) 
			rowChecked(false, getElement(rowIndex1), rowIndex1, true);
		if(item2Checked)
			rowChecked(false, getElement(rowIndex2), rowIndex2, true);
		
		int index1 = -1, index2 = -1;
		int position = 0;
		Object[] elements = this.getRawElements();
		// Positions in the raw element array are found by identity, then the two entries are
		// swapped and each table item is re-bound to the other element.
		for(Object element : elements){
			if(element == element1){
				index1 = position;
			}else if(element == element2){
				index2 = position;
			}
			position ++;
		}
		elements[index1] = element2;
		elements[index2] = element1;
		this.associate(element2, item1);
		this.associate(element1, item2);
		this.refresh(element1);
		this.refresh(element2);
		
		if(item1Checked) 
			rowChecked(true, getElement(rowIndex2), rowIndex2, true);
		if(item2Checked)
			rowChecked(true, getElement(rowIndex1), rowIndex1, true);
		// 同步交换元素列表中的两项
		List items = this.getAllElements();
		
		int totalRowIndex1 = -1, totalRowIndex2 = -1;
		int itemIndex = 0;
		for(Object item : items){
			if(element1.equals(item))
				totalRowIndex1 = itemIndex;
			if(element2.equals(item))
				totalRowIndex2 = itemIndex;
			itemIndex ++;
		}
		Object baseItem1 = items.get(totalRowIndex1);
		Object baseItem2 = items.get(totalRowIndex2);
		items.set(totalRowIndex2, baseItem1);
		items.set(totalRowIndex1, baseItem2);
	}
	public void moveup(){
		Object[] elements = this.getSelectionElements();
		if(elements.length > 0){
			// The selection listener disables this button on the first row, so index - 1 is
			// normally at least 0.
			int index = indexOf(elements[0]);
			swapTwoItem(index - 1, index);
			this.setSelection(index - 1);
		}
	}
	
	public void movedown(){
		Object[] elements = this.getSelectionElements();
		if(elements.length > 0){
			int index = indexOf(elements[0]);
			swapTwoItem(index, index + 1);
			this.setSelection(index + 1);
		}
	}
	
	/**
	 * Convenience overload that leaves the total label of the page composite off.
	 */
	public Composite createButtons(Composite parent, 
			boolean supportSelectButton, boolean supportRefresh, boolean supportUpDown, 
			boolean supportPage, boolean supportSelected, Function<Composite, Boolean> createOtherButtonsFun){
		return createButtons(parent,supportSelectButton, supportRefresh,
				supportUpDown,supportPage,supportSelected,createOtherButtonsFun,false);
	}
	
	public Composite createButtons(Composite parent, 
			boolean supportSelectButton, boolean supportRefresh, boolean supportUpDown, 
			boolean supportPage, boolean supportSelected, Function<Composite, Boolean> createOtherButtonsFun,
			boolean showTotalLabel){
		Composite btnComposite = new Composite(parent, SWT.NONE);
		// The grid starts with one column and each optional group below adds one column per widget
		// it creates, so all buttons sit in a single row.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout); 
		GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false, 8, 1);
		btnComposite.setLayoutData(gridData);
		if(supportSelectButton){
			// Five columns for the range label, range text, select, unselect and reset widgets.
			gridLayout.numColumns += 5;
			rangeLabel = new Label(btnComposite, SWT.NONE);
			rangeLabel.setText(Messages.getMessage("page.label.range"));
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			// This width hint goes to the range text, not to the label created above.
			gridData.widthHint = 60;
			
			rangeText = new Text(btnComposite, SWT.BORDER);
			rangeText.setLayoutData(gridData);
			selectButton = new Button(btnComposite, SWT.NONE);
			selectButton.setText(Messages.getMessage("common.button.select"));
			selectButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					String range = DtsTableViewer.this.rangeText.getText();
					select(range);
				}
			});
			unselectButton = new Button(btnComposite, SWT.NONE);	
			unselectButton.setText(Messages.getMessage("page.button.unselect"));
			unselectButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					String range = DtsTableViewer.this.rangeText.getText();
					deselect(range);
				}
			});
			resetButton = new Button(btnComposite, SWT.NONE);	
			resetButton.setText(Messages.getMessage("common.button.reset"));
			resetButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					deselectAll();
				}
			});
		}
		if(supportRefresh){
			gridLayout.numColumns ++;
			refreshButton = new Button(btnComposite, SWT.NONE);
			refreshButton.setText(Messages.getMessage("common.button.refresh"));
			refreshButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					DtsTableViewer.this.refreshButtonPressed();
				}
			});
		}
		if(supportUpDown){
			gridLayout.numColumns += 2;
			moveupBtn = new Button(btnComposite, SWT.PUSH);
			moveupBtn.setText(Messages.getMessage("common.button.moveup"));
			// Both move buttons start disabled; the selection listener in init enables them once a
			// row is selected.
			moveupBtn.setEnabled(false);
			moveupBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					moveup();
				}
			});
			movedownBtn = new Button(btnComposite, SWT.PUSH);
			movedownBtn.setEnabled(false);
			movedownBtn.setText(Messages.getMessage("common.button.movedown"));
			movedownBtn.addSelectionListener(new SelectionAdapter() {	
				public void widgetSelected(SelectionEvent e) {
					movedown();
				}
			});
		}
		if(supportPage){
			gridLayout.numColumns ++;
			pageComposite = new PageComposite(btnComposite, getPageSize()){
				@Override
				protected void refreshData() {
					// Page navigation only redraws the current page; it does not rerun the filter.
					DtsTableViewer.this.doRefreshDatas(true);
				}
				
				protected boolean showTotalLabel(){
					return showTotalLabel;
				}
			};
		}
		
		if (createOtherButtonsFun!=null){
			// The callback may add its own widgets to the button row; no column is added for them
			// here.
			createOtherButtonsFun.apply(btnComposite);
		}
		
		if(supportSelected){
			gridLayout.numColumns ++;
			selectedLabel = new Label(btnComposite, SWT.NONE);
			// The label grabs spare width and aligns to the end, pushing the count to the right
			// edge of the row.
			gridData = new GridData(SWT.END, SWT.FILL, true, false);
			selectedLabel.setLayoutData(gridData);
			// Shows the initial count of zero right away.
			selectedChange(0);// 选中行数变化回调
		}
		return btnComposite;
	}
	public void selectedChange(int count){
		// Stores the count even when no label exists, so callers use this both to set the counter
		// and to update the display.
		this.selected=count ;
		if(selectedLabel==null) return;
		selectedLabel.setText(Messages.getMessage("dts.select.row.tip", new Object[]{count}));
		selectedLabel.getParent().layout();
	}
	
	protected int getPageSize() {
		return Constant.PAGE_SIZE;
	}
	
	
	public void createFilterComposite(final Composite optionsComposite, boolean supportObjTypeFilter,
			boolean supportAdvanceFilter, boolean supportOnlySelected){
		filterLabel = new Label(optionsComposite, SWT.NONE);
		filterLabel.setText(Messages.getMessage("page.label.filter"));
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.verticalIndent = GUIConstant.VERTICAL_SMALL_SPACING;
		filterLabel.setLayoutData(gridData);
		
		filterText = new Text(optionsComposite, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 100;
		filterText.setLayoutData(gridData);
		// Every keystroke refilters and returns to page one.
		filterText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				refreshDatas();
			}
		});
		
		if (supportObjTypeFilter){
			objTypeCombo = new Combo(optionsComposite, SWT.READ_ONLY);
			
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gridData.widthHint = 130;
			objTypeCombo.setLayoutData(gridData);
			objTypeCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					refreshDatas();
				}
			});
		
		}
		
		if (supportAdvanceFilter){
			advanceFilterBtn = new Button(optionsComposite, SWT.PUSH);
			advanceFilterBtn.setText(Messages.getMessage("dts.dialog.ObjectListDialog.button.advanceFilter"));
			advanceFilterBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					openAdvanceFilterDialog(optionsComposite.getShell());
				}
			});
		}
		
		if(supportOnlySelected){
			onlySelectedBtn = new Button(optionsComposite, SWT.CHECK);
			onlySelectedBtn.setText(Messages.getMessage("dts.dtsTableViewer.button.onlySelected"));
			onlySelectedBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					refreshDatas();
				}
			});
		}
		
		totalLabel = new Label(optionsComposite, SWT.NONE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		totalLabel.setLayoutData(gridData);
	
	}
	
	public void refreshObjTypeCombo(Integer[] objTypes){
		final List<String> objectTypeStrs = new ArrayList<String>();
		for(int objType : objTypes){
			// A type of -1 stands for the "all types" entry; buildFilter treats combo index 0 as
			// that entry, so -1 belongs first in the array.
			if(objType == -1)
				objectTypeStrs.add(ALL_OBJECT_TYPE);
			else
				objectTypeStrs.add(Globals.getItemTypeName(objType,false));
		}

		objTypeCombo.setItems(objectTypeStrs.toArray(new String[0]));
		// Selecting index 0 makes the combo start on the first entry.
		objTypeCombo.select(0);
	}
	
	public void refreshDatas() {
		doFilter();
		if (pageComposite != null) {
			// A new filter result always opens at the first page.
			pageComposite.setCurPageNumber(1);
		}
		doRefreshDatas(false);
	}

	protected void openAdvanceFilterDialog(Shell parent) {
		// The existing filter is handed to the dialog as a TransformObjectFilter, so a subclass
		// storing another BaseFilter type would fail this cast.
		new ObjectAdvanceFilterDialog(parent, filter == null ? null : (TransformObjectFilter)filter, objTypeCombo == null ? null : objTypeCombo.getItems()) {
			@Override
			protected void filter(TransformObjectFilter filter) {
				// The dialog's filter is adopted only when none exists yet; otherwise the existing
				// filter is rebuilt from the widgets synced below.
				if (DtsTableViewer.this.filter == null){
					DtsTableViewer.this.filter = filter;
				}
				
				// 设置过滤文本时暂时移除监听, 避免重复刷新
				Listener[] filterTextListeners = null;
				if (DtsTableViewer.this.filterText != null) {
					// Modify listeners are detached so setting the text does not trigger a
					// refresh; one refresh runs after the combo is synced too.
					filterTextListeners = DtsTableViewer.this.filterText.getListeners(SWT.Modify);
					for (Listener listener: filterTextListeners){
						DtsTableViewer.this.filterText.removeListener(SWT.Modify, listener);
					}
					
					// The widgets are updated before refreshDatas because buildFilter reads the
					// name and type back from them and would otherwise overwrite the dialog's
					// choice.
					if (StringUtil.isNotEmpty(filter.getNameFilter())) {
						DtsTableViewer.this.filterText.setText(filter.getNameFilter());
					} else {
						DtsTableViewer.this.filterText.setText("");
					}
				}
				
				try {
					if (DtsTableViewer.this.objTypeCombo != null && DtsTableViewer.this.objTypeCombo.getItemCount() > 0) {
						if (filter.getObjType() != -1) {
							// The combo holds display names, so the type is matched by its name;
							// if no entry matches, the previous selection stays.
							String objType = Globals.getItemTypeName(filter.getObjType(), false);
							
							for (int i = 0; i < DtsTableViewer.this.objTypeCombo.getItemCount(); i++) {
								if (StringUtil.equals(objType, DtsTableViewer.this.objTypeCombo.getItem(i))) {
									DtsTableViewer.this.objTypeCombo.select(i);
									break;
								}
							}
						} else {
							DtsTableViewer.this.objTypeCombo.select(0);
						}
					}
					
					DtsTableViewer.this.refreshDatas();
				} finally {
					// Listeners are restored in finally so the text box keeps refreshing on edits
					// even if the refresh throws.
					if (filterTextListeners != null) {
						for (Listener listener : filterTextListeners) {
							DtsTableViewer.this.filterText.addListener(SWT.Modify, listener);
						}
					}
				}
			}
		}.open();
	}
	
	protected BaseFilter buildFilter(){
		// The filter is created lazily and reused afterwards, so the ViewerFilter, the dialog and
		// doFilter share one instance.
		if (filter == null) {
			filter = new TransformObjectFilter();
		}
		if(filterText != null && StringUtil.isNotEmpty(filterText.getText())) {
			 ((TransformObjectFilter)filter).setNameFilter(filterText.getText());
		} else {
			 ((TransformObjectFilter)filter).setNameFilter(null);
		}
		
		if (objTypeCombo != null){
			if (objTypeCombo.getSelectionIndex() == 0) {
			((TransformObjectFilter)filter).setObjType(-1);
			} else {
				((TransformObjectFilter)filter).setObjType(Globals.getItemTypeByName(objTypeCombo.getText(), false));
			}
		} else {
			((TransformObjectFilter)filter).setObjType(-1);
		}
		// Without the checkbox the only-selected flag keeps whatever value it already had, for
		// example one set through the dialog.
		if(onlySelectedBtn != null){
			((TransformObjectFilter)filter).setOnlySelected(onlySelectedBtn.getSelection());
		}
		return filter;
	}
	
	private void doFilter() {
		buildFilter();
		// When nothing is filtered the full list is used again and the filtered copy is emptied.
		if (this.filter == null || this.filter.isUnFilterd()) {
			isFilter  = false;
			this.filteredElements.clear();
		} else {
			this.filteredElements.clear();
			// The full list is fetched before setElements empties the viewer, and each element
			// passing isElementFiltered with onlyUI false is kept in list order.
			List totalItems = getTotalElements();
			this.setElements(new Object[0]);
			if(totalItems != null && totalItems.size() > 0){
				for(Object item: totalItems) {
					if (!this.isElementFiltered(item,this.filter, false)) {
						this.filteredElements.add(item);
					}
				}
			}else{
				// With an empty full list the method returns before isFilter is set, so
				// getAllElements keeps serving the full list.
				return;
			}
			
			isFilter = true;
		}
	}

	public long doRefreshDatas(boolean onlyUI) {
		return doRefreshDatas(onlyUI, getAllElements().toArray());
	}
	/**
	 * show the given elements, paged when a page composite exists
	 * @param onlyUI
	 * @param allElements
	 * @return the total number of elements
	 */
	protected long doRefreshDatas(boolean onlyUI, Object[] allElements) {
		Object[] curPageItems = null;
		if (pageComposite != null) {
			// With paging only the current page's slice is shown; allElements still holds the
			// whole list for the total count and the range text.
			curPageItems = pageComposite.page(allElements);
		} else {
			curPageItems = allElements;
		}
		// show the current page items and restore their check state
		setElements(curPageItems);
		for (int i = 0;i < curPageItems.length; i++){
			if (isElementChecked(curPageItems[i])){
				// Rows are rebuilt by setElements, so check marks are restored from
				// isElementChecked with onlyUI true to avoid writing state back to the model.
				rowChecked(true, curPageItems[i], indexOf(curPageItems[i]), true);
			}
		}
		
		// 选中行数变化回调
		selectedChange(selected);
		int totalNumber = allElements.length;
		
		if (totalLabel != null) {
			// Shows the size of the whole list, e.g. 250 elements on a paged table show a total of
			// 250 even when one page holds fewer rows.
			totalLabel.setText("(" + Messages.getMessage("page.label.total") + totalNumber + ")  ");
			totalLabel.getParent().layout();
		}
		
		// The range text is set to the whole list, matching the list indices that select and
		// deselect expect.
		this.setRange(totalNumber);

		if (pageComposite != null){
			pageComposite.refreshToolBar();
		}
		
		return totalNumber;
	}
	
	public void setRange(long totalNumber) {
		if (rangeText != null){
			if (totalNumber > 0){
				// For 250 elements the text becomes "1-250", a range that checks every element on
				// every page.
				rangeText.setText("1-" + totalNumber);
				this.setSelection(0);
			} else {
				rangeText.setText("");
			}
		}
	}
	
	public void setButtonsEabled(boolean enable) {
		if(rangeLabel != null){
			// The range text is created together with its label, so the label's null check also
			// covers it.
			rangeLabel.setEnabled(enable);
			rangeText.setEnabled(enable);
		}
		
		if(selectButton != null){
			selectButton.setEnabled(enable);
		}
		
		if(unselectButton != null){
			unselectButton.setEnabled(enable);
		}
		
		if(refreshButton != null){
			refreshButton.setEnabled(enable);
		}
		
		if(resetButton != null){
			resetButton.setEnabled(enable);
		}
		
		if(movedownBtn != null){
			// The move buttons are enabled here without regard to the selected row; the next
			// selection change recomputes them.
			movedownBtn.setEnabled(enable);
		}
		
		if(moveupBtn != null){
			moveupBtn.setEnabled(enable);
		}
		
		if(filterLabel != null){
			filterLabel.setEnabled(enable);
			// The filter text is created together with filterLabel, so one null check covers both.
			filterText.setEnabled(enable);
		}
		
		if(totalLabel != null){
			totalLabel.setEnabled(enable);
		}
		
		
		if(pageComposite != null){
			pageComposite.setEnabled(enable);
			if(enable) {
				// After enabling, the toolbar is refreshed so its state is computed from the
				// current page again.
				pageComposite.refreshToolBar();
			}
		}
		
		if(advanceFilterBtn != null){
			advanceFilterBtn.setEnabled(enable);
		}
		
		if(objTypeCombo != null){
			objTypeCombo.setEnabled(enable);
		}
	}
	
	public void setFilterText(String filterTxt) {
		if(filterText != null) {
			// Empty or null text is ignored, so this cannot clear the box; a real change refilters
			// through the modify listener.
			if(StringUtil.isNotEmpty(filterTxt)) {
				filterText.setText(filterTxt);
			}
		}
	}
	
	protected void refreshButtonPressed(){}
	
	@Override
	public void dispose() {
		super.dispose();
		// Only the filtered list is released, after the base viewer has disposed.
		clear();
	}
	
	@Override
	public void clear() {
		if(filteredElements != null) {
			filteredElements.clear();
		}
	}
	
	protected int getWidth(){
		try {
			Composite parent = this.getTable().getParent();
			int width = 0;
			// Walks every ancestor and keeps the smallest positive client width; parents of 400, 0
			// and 800 pixels give 400.
			while(parent != null){
				int parentWidth = parent.getClientArea().width;
				if(parentWidth > 0 && (width == 0 || parentWidth < width)){
					width = parentWidth;
				}
				parent = parent.getParent();
			}
			return width;
		} catch (Exception e) {
			// Any failure while measuring, such as a disposed widget, yields 0.
			return 0;
		}
	}
	
	protected boolean isColumnWidthPercent(){
		return false;
	}
	
	protected void refreshColumnWidth(){
		// Only subclasses that size columns by percentage take part; others keep their set widths.
		if(!isColumnWidthPercent())
			return;
		int newWidth = getWidth();
		if(width == newWidth){
			return;
		}
		
		width = newWidth;
		
		Item[] items = this.getColumnItems();
		
		// Each column gets the width from getColumnWidth for its index, computed after the new
		// width is stored.
		for(int i = 0; i < items.length; i ++) {
			((TableColumn)items[i]).setWidth(getColumnWidth(i));
		}
	}
}
