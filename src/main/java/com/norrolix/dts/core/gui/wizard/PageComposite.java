/*
 * Draws a paging toolbar with first, previous, a page-number box with a "/pages" label, next and
 * last buttons, and an optional total-items label, and leaves loading a page to subclasses through
 * refreshData. Every page change, whether from a button, typing in the box or pressing Enter,
 * first updates curPageNumber, then calls refreshData, then refreshToolBar, so a subclass already
 * sees the new page while loading. setPageNumber derives the page count from an item total and
 * clamps the current page. page and getInTableRowIndex map between whole-list positions and the
 * current page.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.Constant;
import com.norrolix.tool.resource.image.Images;

import java.math.BigInteger;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public abstract class PageComposite extends Composite { 
	/**
	 * Item count, page count and 1-based current page. setPageNumber keeps totalPageNumber at
	 * least 1 and pulls curPageNumber down to it.
	 */
	protected int totalNumber   = 1;
	protected int totalPageNumber   = 1;
	protected int curPageNumber    = 1;
	/**
	 * Rows per page; it is the divisor in setPageNumber, so zero would throw ArithmeticException
	 * there.
	 */
	protected int pageSize              = Constant.PAGE_SIZE;
	
	private ToolItem curPageToolItem;
	private ToolItem firstToolItem      = null;
	private ToolItem prevToolItem       = null;
    private Text     currentPageNumberText = null;
    private Label    totalPageLabel     = null;
    private ToolItem nextToolItem      = null;
    private ToolItem lastToolItem      = null;
    
    private ToolBar toolBar; 
    private Composite curPageComp;
    private Label totalLabel;
    
    /**
     * Each button gets an enabled and a disabled image, so SWT shows the grey one whenever
     * setEnabled(false) is applied.
     */
    private final Image firstEnableImage    = ImageFactory.getImage(Images.FIRST_PAGE);
    private final Image firstDisableImage   = ImageFactory.getImage(Images.FIRST_PAGE_DISABLED);
    private final Image prevEnableImage     = ImageFactory.getImage(Images.PREVIOUS_PAGE);
    private final Image prevDisableImage    = ImageFactory.getImage(Images.PREVIOUS_PAGE_DISABLED);
    private final Image nextEnableImage     = ImageFactory.getImage(Images.NEXT_PAGE);
    private final Image nextDisableImage    = ImageFactory.getImage(Images.NEXT_PAGE_DISABLED);
    private final Image lastEnableImage     = ImageFactory.getImage(Images.LAST_PAGE);
    private final Image lastDisableImage    = ImageFactory.getImage(Images.LAST_PAGE_DISABLED);
    
    public PageComposite(Composite parent) {
        this(parent, Constant.PAGE_SIZE);
    }
    
    public PageComposite(Composite parent, int pageSize) {
        super(parent, SWT.NONE);
        this.pageSize = pageSize;
        // create runs inside this constructor, so a subclass override of showTotalLabel is called
        // before that subclass's own field initializers have run.
        create();
    }
    
    private void create(){
        RowLayout rowLayout =new RowLayout(SWT.HORIZONTAL);
        rowLayout.marginBottom = 0;
        rowLayout.marginTop = 0;
        rowLayout.marginLeft = 0;
        rowLayout.marginRight = 0;
        setLayout(rowLayout);

        toolBar = new ToolBar ( this, SWT.FLAT | SWT.HORIZONTAL ); 
        RowData rowData = new RowData();
        toolBar.setLayoutData(rowData);
        
        // First and previous start disabled because the pager opens on page 1.
        firstToolItem   = new ToolItem(toolBar, SWT.PUSH);
        firstToolItem.setToolTipText(Messages.getMessage("page.first"));
        firstToolItem.setImage(firstEnableImage);
        firstToolItem.setDisabledImage(firstDisableImage);
        firstToolItem.setEnabled(false);
        
        prevToolItem    = new ToolItem(toolBar, SWT.PUSH);
        prevToolItem.setToolTipText(Messages.getMessage("page.previous"));
        prevToolItem.setImage(prevEnableImage);
        prevToolItem.setDisabledImage(prevDisableImage);
        prevToolItem.setEnabled(false); 
        
        new ToolItem(toolBar, SWT.SEPARATOR);  
        
        curPageComp = new Composite(toolBar, SWT.None);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        curPageComp.setLayout(gridLayout);
         
        // The typed number is clamped to 1..totalPageNumber; a 19-character limit lets values
        // beyond int range through, and parsePageNumber saturates them before clamping.
        currentPageNumberText   = new NumberTextViewer(curPageComp,   SWT.BORDER|SWT.RIGHT|SWT.SHADOW_IN).getControl();
        currentPageNumberText.setText(String.valueOf(curPageNumber));
        currentPageNumberText.setTextLimit(19);
        GridData gridData = new GridData(SWT.CENTER, SWT.FILL, false, true);
        gridData.widthHint = 30;
        currentPageNumberText.setLayoutData(gridData);
        currentPageNumberText.addModifyListener(new ModifyListener(){
            @Override
            public void modifyText(ModifyEvent e) {
                // An empty box is left alone, so the user can clear it and type a new number.
                if (CStringUtil.isEmpty(currentPageNumberText.getText()))
                    return;
                int tmp = parsePageNumber(currentPageNumberText.getText().trim());
                // Returning on an unchanged value also ends the re-entry caused by the setText
                // below, because the rewritten text parses to the same page.
                if (tmp == curPageNumber)
                    return;
                curPageNumber = tmp;
                // With 5 pages, typing 9 becomes 5 and typing 0 becomes 1, and the box is
                // rewritten to show the clamped number.
                if (curPageNumber < 1)
                    curPageNumber = 1;
                else if (curPageNumber > totalPageNumber)
                    curPageNumber = totalPageNumber;
                currentPageNumberText.setText(String.valueOf(curPageNumber));
                currentPageNumberText.selectAll();
                refreshData();
                refreshToolBar();
            } 
        });
         
        totalPageLabel      	= new Label(curPageComp, SWT.FLAT | SWT.LEFT | SWT.WRAP);
        totalPageLabel.setText("/" + totalPageNumber);
        gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        totalPageLabel.setLayoutData(gridData);
        
        // The page box sits in a separator item whose width has to be set by hand from the
        // composite's preferred size; refreshToolBar recomputes it when the page label changes.
        curPageToolItem = new ToolItem(toolBar, SWT.SEPARATOR);
        curPageToolItem.setControl(curPageComp);
        curPageToolItem.setWidth(curPageComp.computeSize(-1, -1).x);
        
        new ToolItem(toolBar, SWT.SEPARATOR);  

        nextToolItem    = new ToolItem(toolBar, SWT.PUSH);
        nextToolItem.setToolTipText(Messages.getMessage("page.next"));
        nextToolItem.setImage(nextEnableImage);
        nextToolItem.setDisabledImage(nextDisableImage);
        // totalPageNumber is still 1 here, so next and last also start disabled until
        // setPageNumber or refreshToolBar runs.
        nextToolItem.setEnabled(totalPageNumber > 1);

        lastToolItem    = new ToolItem(toolBar, SWT.PUSH);
        lastToolItem.setToolTipText(Messages.getMessage("page.last"));
        lastToolItem.setImage(lastEnableImage);
        lastToolItem.setDisabledImage(lastDisableImage);
        lastToolItem.setEnabled(totalPageNumber > 1);
        
        // When showTotalLabel returns false, totalLabel stays null and setPageNumber skips
        // updating it.
        if(showTotalLabel()){
            new ToolItem(toolBar, SWT.SEPARATOR);
            
            Composite totalComp = new Composite(toolBar, SWT.None);
            gridLayout = new GridLayout(1, false);
            gridLayout.marginHeight = 2;
            totalComp.setLayout(gridLayout);
            totalLabel = new Label(totalComp, SWT.None);
            gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            gridData.widthHint = 200;
            totalLabel.setLayoutData(gridData);
            totalLabel.setText("()");
            
            ToolItem totalToolItem = new ToolItem(toolBar, SWT.SEPARATOR);
            totalToolItem.setControl(totalComp);
            totalToolItem.setWidth(totalComp.computeSize(-1, -1).x);
        }
         
        firstToolItem.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) { 
                firstPage();
            }
        });
        
        prevToolItem.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) { 
                previousPage();
            }
        });
        
        // Enter repeats the modify listener's parse-and-clamp steps, so both paths leave the same
        // state.
        currentPageNumberText.addKeyListener(new KeyAdapter(){
            public void keyReleased(KeyEvent e) {
                if (e.keyCode == SWT.CR) {
                    if (CStringUtil.isEmpty(currentPageNumberText.getText()))
                        return;
                    int tmp = parsePageNumber(currentPageNumberText.getText().trim());
                    if (tmp == curPageNumber)
                        return;
                    curPageNumber = tmp;
                    if (curPageNumber < 1)
                        curPageNumber = 1;
                    else if (curPageNumber > totalPageNumber)
                        curPageNumber = totalPageNumber;
                    currentPageNumberText.setText(String.valueOf(curPageNumber));
                    currentPageNumberText.selectAll();
                    refreshData();
                    refreshToolBar();
                }
            }
        });
        
        nextToolItem.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) { 
                nextPage();
            }
        });
        
        lastToolItem.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) { 
                lastPage();
            }
        }); 
    }
    
    /**
     * Saturates numbers outside int range: "-99999999999" gives Integer.MIN_VALUE and
     * "99999999999" gives Integer.MAX_VALUE, which callers then clamp to 1 or totalPageNumber.
     */
    private int parsePageNumber(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return new BigInteger(text).signum() < 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        }
    }
    
    private void firstPage() {
        curPageNumber = 1; 
        refreshData();
        refreshToolBar();
    } 
    
    /**
     * No bound check here: refreshToolBar disables previous on page 1 and disables next on the
     * last page.
     */
    private void previousPage() {
        curPageNumber--; 
        refreshData();
        refreshToolBar();
    }

    private void nextPage() {
        curPageNumber++; 
        refreshData();
        refreshToolBar();
    } 
    
    private void lastPage() {
        curPageNumber = totalPageNumber; 
        refreshData();
        refreshToolBar();
    } 
    
    /**
     * Re-syncs the buttons and the page box to curPageNumber. First and previous are off only on
     * page 1, next and last only on the last page, so with a single page all four are off.
     */
    public void refreshToolBar() {
        if (curPageNumber != 1) { 
            firstToolItem.setEnabled(true);
            prevToolItem.setEnabled(true);
        }
        else {  
            firstToolItem.setEnabled(false); 
            prevToolItem.setEnabled(false);
        }
        if (curPageNumber != totalPageNumber) {
            lastToolItem.setEnabled(true);
            nextToolItem.setEnabled(true);
        }
        else {
            lastToolItem.setEnabled(false);
            nextToolItem.setEnabled(false);
        }
        
        currentPageNumberText.setText(String.valueOf(curPageNumber));
        // Puts the caret after the rewritten number.
        currentPageNumberText.setSelection(currentPageNumberText.getText().length());
        totalPageLabel.setText("/"+totalPageNumber);
        // The width is recomputed because a longer label, for example going from "/9" to "/10",
        // widens the composite.
        curPageToolItem.setWidth(curPageComp.computeSize(-1, -1).x);
        // Lays out this composite and then its parent, so a wider toolbar gets room.
        toolBar.layout();
        if(toolBar.getParent() != null){
            toolBar.getParent().layout();
        }
        if(toolBar.getParent().getParent() != null){
            toolBar.getParent().getParent().layout();
        }
    }
	
	@Override
	public void setEnabled(boolean enable){
		super.setEnabled(enable);
		curPageToolItem.setEnabled(enable);
		totalPageLabel.setEnabled(enable); 
		firstToolItem.setEnabled(enable && curPageNumber != 1); 
        prevToolItem.setEnabled(enable && curPageNumber != 1); 
		currentPageNumberText.setEnabled(enable); 
		nextToolItem.setEnabled(enable && curPageNumber != totalPageNumber); 
		lastToolItem.setEnabled(enable && curPageNumber != totalPageNumber); 
	}

	/**
	 * Subclasses return false to leave out the total-items label.
	 */
	protected boolean showTotalLabel(){
		return true;
	}
	
	/**
	 * Called after curPageNumber changes and before refreshToolBar; implementations load the rows
	 * of that page.
	 */
	protected abstract void refreshData();
	/**
	 * Only stores the number: no clamping, no refreshData and no toolbar update.
	 */
	public void setCurPageNumber(int curPageNumber) {
	    this.curPageNumber = curPageNumber;
	}
	
	/**
	 * Updates the totals from the array length, then copies out the current page. Example: 45
	 * elements, page size 20, page 3 gives start 40; since 3*20 = 60 exceeds 45, rowCount is 45-40
	 * = 5, so the result is a new array of elements 40..44.
	 */
	public <T> T[] page(T[] elements){
	    setPageNumber(elements.length);
	    int start = (curPageNumber - 1) * pageSize;  
	    int rowCount = 0;
	    if(curPageNumber*pageSize <= totalNumber){
	    	rowCount = pageSize;
	    }else{
	    	rowCount = totalNumber - ((curPageNumber-1)*pageSize);//最后一页
	    }
	    return Arrays.copyOfRange(elements, start, start + rowCount);
	}
	
	/**
	 * Stores the item total, recomputes the page count, clamps the current page downward only,
	 * updates the total label if it exists and redraws the toolbar, without calling refreshData.
	 */
	public void setPageNumber(int total){
		this.totalNumber = total;
		// Ceiling division: 45 items at 20 per page gives (45+19)/20 = 3 pages. 0 items gives 0,
		// which is raised to 1 so page 1 always exists.
		this.totalPageNumber = (totalNumber + pageSize - 1) / pageSize;
		if(totalPageNumber == 0){
			totalPageNumber = 1;
		}
		if(curPageNumber > totalPageNumber){
			curPageNumber = totalPageNumber;
		}
		if(totalLabel != null){
			totalLabel.setText("(" + Messages.getMessage("page.label.total")+ totalNumber+")  "); 
		}
		refreshToolBar();
	}
	
	/**
	 * Maps a whole-list row to its position on the current page, or -1 if it lies on another page.
	 * Page 3 of size 20 covers 40..59, so 45 maps to 5 and 60 maps to -1.
	 */
	public int getInTableRowIndex(int rowIndex){
		int inTableRowIndex = -1;
		if(rowIndex>= (curPageNumber-1)*pageSize && rowIndex < curPageNumber*pageSize){
			inTableRowIndex = rowIndex - ((curPageNumber-1)*pageSize);
		}
		return inTableRowIndex;
	}
	
	public int getTotalNumber(){
		return totalNumber;
	}
	
}
