/*
 * Provides a paging bar in one toolbar: first and previous buttons, an editable page number with a
 * "/total" label, next and last buttons, and an optional total-count label. Subclasses supply
 * refreshData to show the rows of curPageNumber; each navigation path updates curPageNumber, calls
 * refreshData, then refreshToolBar to set button states and labels. Callers report the row count
 * through setPageNumber or page, which recompute the page count and pull the current page back
 * into range. Pages count from 1, and setPageNumber keeps totalPageNumber at least 1.
 */
package com.norrolix.dts.core.gui;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.tool.resource.image.Images;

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

/**
 * 分页组件
 */
public abstract class PageComposite extends Composite {

	/** 总条数 */
	protected long totalNumber = 1;
	/** 总页数 */
	protected long totalPageNumber = 1;
	/** 当前页 */
	protected long curPageNumber = 1;
	/** 每页条数 */
	protected int pageSize = Constant.PAGE_SIZE;

	/**
	 * Separator item that carries curPageComp; its width is fixed, so it is remeasured whenever
	 * the page text or total changes.
	 */
	private ToolItem curPageToolItem;

	private ToolItem firstToolItem = null;
	private ToolItem prevToolItem = null;
	private Text currentPageNumberText = null;
	private Label totalPageLabel = null;
	private ToolItem nextToolItem = null;
	private ToolItem lastToolItem = null;
	
	/** 工具栏 */
	private ToolBar toolBar;

	/**
	 * Each button has an enabled and a disabled image; SWT shows the disabled one while the item
	 * is disabled.
	 */
	private final Image firstEnableImage = ImageFactory.getImage(Images.FIRST_PAGE);
	private final Image firstDisableImage = ImageFactory.getImage(Images.FIRST_PAGE_DISABLED);
	private final Image prevEnableImage = ImageFactory.getImage(Images.PREVIOUS_PAGE);
	private final Image prevDisableImage = ImageFactory.getImage( Images.PREVIOUS_PAGE_DISABLED );

	private final Image nextEnableImage = ImageFactory.getImage( Images.NEXT_PAGE );
	private final Image nextDisableImage = ImageFactory.getImage( Images.NEXT_PAGE_DISABLED );
	private final Image lastEnableImage = ImageFactory.getImage( Images.LAST_PAGE );
	private final Image lastDisableImage = ImageFactory.getImage( Images.LAST_PAGE_DISABLED );

	public PageComposite(Composite parent) {
		this(parent, Constant.PAGE_SIZE);
	}

	/**
	 * pageSize is assigned before create runs. create calls the overridable showTotalLabel while a
	 * subclass is still being constructed, so an override must not read the subclass's own fields.
	 */
	public PageComposite(Composite parent, int pageSize) {
		super(parent, SWT.None);
		this.pageSize = pageSize;
		create();
	}

	/**
	 * 创建布局
	 */

	private void create() {
		RowLayout rowLayout = new RowLayout( SWT.HORIZONTAL);
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		setLayout( rowLayout );

		toolBar = new ToolBar( this, SWT.FLAT | SWT.HORIZONTAL );
		RowData rowData = new RowData();
		toolBar.setLayoutData( rowData );

		firstToolItem = new ToolItem( toolBar, SWT.PUSH );
		firstToolItem.setToolTipText( Messages.getMessage("page.first") );
		firstToolItem.setImage( firstEnableImage );
		firstToolItem.setDisabledImage( firstDisableImage );
		firstToolItem.setEnabled( false );

		prevToolItem = new ToolItem( toolBar, SWT.PUSH );
		prevToolItem.setToolTipText( Messages.getMessage("page.previous") );
		prevToolItem.setImage( prevEnableImage );
		prevToolItem.setDisabledImage( prevDisableImage );
		prevToolItem.setEnabled( false );
		new ToolItem( toolBar, SWT.SEPARATOR );

		// A toolbar cannot hold a text box directly, so the page box and total label sit in this
		// composite, which a separator item carries further down.
		curPageComp = new Composite( toolBar, SWT.NONE );
		GridLayout gridLayout = new GridLayout( 2, false );
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		curPageComp.setLayout( gridLayout );

		/** 当前页数 */
		currentPageNumberText = new NumberTextViewer( curPageComp, SWT.RIGHT | SWT.BORDER | SWT.SINGLE ).getControl();
		currentPageNumberText.setText(String.valueOf(curPageNumber));
		// 19 is the digit count of Long.MAX_VALUE; a 19-digit value above it fails parsing,
		// becomes Long.MAX_VALUE and is clamped to the last page.
		currentPageNumberText.setTextLimit(19);
		GridData gridData = new GridData( SWT.CENTER, SWT.FILL, false, true );
		gridData.widthHint = 30;
		currentPageNumberText.setLayoutData( gridData );
		
		currentPageNumberText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Empty text is ignored so the user can clear the box and type a new number.
				if(CStringUtil.isEmpty(currentPageNumberText.getText())) {
					return;
				}
				
				final long tmp = parsePageText(currentPageNumberText.getText());//用户输入的页码
				// This check also ends the second modify event fired by the setText below, because
				// the text then equals curPageNumber. Example: 5 pages, user types 9:
				// curPageNumber becomes 5, the text is reset to "5", and that nested event returns
				// here.
				if (tmp == curPageNumber) {
					// 跟当前页码一样，不处理
					return;
				}

				PageComposite.this.curPageNumber = tmp;
				// Values below 1 land on page 1, values above the page count on the last page.
				if (curPageNumber < 1) {
					// 超出开始页码
					PageComposite.this.curPageNumber = 1;
				} else if (curPageNumber > totalPageNumber) {
					// 超出结束页码
					PageComposite.this.curPageNumber = totalPageNumber;
				}

				currentPageNumberText.setText(String.valueOf(curPageNumber));
				// Selecting all lets the next keystroke replace the whole number.
				currentPageNumberText.selectAll();

				refreshData();
				refreshToolBar();
			}
		});

		/** 页数 / */
		totalPageLabel = new Label( curPageComp, SWT.FLAT | SWT.LEFT | SWT.WRAP );
		totalPageLabel.setText("/" + totalPageNumber);
		gridData = new GridData( SWT.CENTER, SWT.CENTER, true, false );
		totalPageLabel.setLayoutData( gridData );

		curPageToolItem = new ToolItem( toolBar, SWT.SEPARATOR );
		curPageToolItem.setControl( curPageComp );
		curPageToolItem.setWidth( curPageComp.computeSize( SWT.DEFAULT, SWT.DEFAULT ).x );

		new ToolItem( toolBar, SWT.SEPARATOR );

		nextToolItem = new ToolItem( toolBar, SWT.PUSH );
		nextToolItem.setToolTipText( Messages.getMessage("page.next") );
		nextToolItem.setImage( nextEnableImage );
		nextToolItem.setDisabledImage( nextDisableImage );
		// totalPageNumber is still 1 here, so next and last start disabled until setPageNumber
		// reports more rows.
		nextToolItem.setEnabled( totalPageNumber <= 1 ? false : true );

		lastToolItem = new ToolItem( toolBar, SWT.PUSH );
		lastToolItem.setToolTipText( Messages.getMessage("page.last") );
		lastToolItem.setImage( lastEnableImage );
		lastToolItem.setDisabledImage( lastDisableImage );
		lastToolItem.setEnabled(totalPageNumber <= 1 ? false : true);

		/** 总计 */
		if(showTotalLabel()) {
			new ToolItem(toolBar, SWT.SEPARATOR);
			Composite totalComp = new Composite(toolBar, SWT.NONE);
			gridLayout = new GridLayout(1, false);
			gridLayout.marginHeight = 2;
			totalComp.setLayout(gridLayout);
			totalLabel = new Label(totalComp, SWT.NONE);
			gridData = new GridData(GridData.GRAB_HORIZONTAL);
			// The label starts with a placeholder and a 200-pixel width hint, and its tool item
			// width is measured only here, so later total texts must fit that width.
			gridData.widthHint = 200;
			totalLabel.setLayoutData(gridData);
			totalLabel.setText("()");
			ToolItem totalToolItem = new ToolItem(toolBar, SWT.SEPARATOR);
			totalToolItem.setControl(totalComp);
			totalToolItem.setWidth(totalComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		}
		
		
		// 添加事件监听
		firstToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				firstPage();
			}
		});

		prevToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				previousPage();
			}
		});

		// Repeats the modify listener's steps; since that listener has usually applied the typed
		// value already, Enter normally finds the same page and returns.
		currentPageNumberText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					if (CStringUtil.isEmpty(currentPageNumberText.getText())) {
						return;
					}
					final long tmp = parsePageText(currentPageNumberText.getText());//用户输入的页码
					if (tmp == curPageNumber) {
						// 跟当前页码一样，不处理
						return;
					}

					curPageNumber = tmp;
					if (curPageNumber < 1) {
						// 超出开始页码
						curPageNumber = 1;
					} else if (curPageNumber > totalPageNumber) {
						// 超出结束页码
						curPageNumber = totalPageNumber;
					}

					currentPageNumberText.setText(String.valueOf(curPageNumber));
					currentPageNumberText.selectAll();

					refreshData();
					refreshToolBar();
				}
			}
		});

		nextToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				nextPage();
			}
		});

		lastToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				lastPage();
			}
		});
	}

	/**
	 * 解析用户输入的页码，超出范围的数字按最大值处理
	 */
	private long parsePageText(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			// Text that is not a valid long, such as a number too large, becomes Long.MAX_VALUE so
			// the callers clamp it to the last page.
			return Long.MAX_VALUE;
		}
	}

	/**
	 * 刷新数据
	 */
	protected abstract void refreshData();

	/**
	 * 第一页
	 */
	private void firstPage() {
		curPageNumber = 1;
		refreshData();
		refreshToolBar();
	}

	/**
	 * 上一页
	 */
	private void previousPage() {
		// No bound check here; on page 1 the previous button is disabled by refreshToolBar.
		curPageNumber--;
		refreshData();
		refreshToolBar();
	}

	/**
	 * 下一页
	 */
	private void nextPage() {
		// No bound check here; on the last page the next button is disabled by refreshToolBar.
		curPageNumber++;
		refreshData();
		refreshToolBar();
	}

	/**
	 * 最后一页
	 */
	private void lastPage() {
		curPageNumber = totalPageNumber;
		refreshData();
		refreshToolBar();
	}

	/**
	 * 刷新工具栏
	 */
	public void refreshToolBar() {
		// On a single page curPageNumber equals both 1 and totalPageNumber, so all four buttons
		// end up disabled.
		if (curPageNumber != 1) {
			firstToolItem.setEnabled(true);
			prevToolItem.setEnabled(true);
		} else {
			firstToolItem.setEnabled(false);
			prevToolItem.setEnabled(false);
		}
		if (curPageNumber != totalPageNumber) {
			lastToolItem.setEnabled(true);
			nextToolItem.setEnabled(true);
		} else {
			lastToolItem.setEnabled(false);
			nextToolItem.setEnabled(false);
		}

		// setText fires the modify listener, which returns because the text equals the current
		// page; the caret then goes to the end.
		currentPageNumberText.setText(String.valueOf(curPageNumber));
		currentPageNumberText.setSelection(currentPageNumberText.getText().length());
		totalPageLabel.setText("/" + totalPageNumber);
		// Remeasured because the digit count of either number can change, e.g. "/9" becomes "/10".
		curPageToolItem.setWidth(curPageComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);

		// Layout is redone up two levels so the resized items are placed again in the enclosing
		// composites.
		toolBar.layout();
		if (toolBar.getParent() != null) {
			toolBar.getParent().layout();
		}
		if (toolBar.getParent().getParent() != null) {
			toolBar.getParent().getParent().layout();
		}
	}

	@Override
	public void setEnabled(boolean enable) {
		// This enables every button whatever the current page; the boundary disables come back
		// only at the next refreshToolBar call.
		super.setEnabled(enable);

		curPageToolItem.setEnabled(enable);
		totalPageLabel.setEnabled(enable);
		firstToolItem.setEnabled(enable);
		prevToolItem.setEnabled(enable);
		currentPageNumberText.setEnabled(enable);
		nextToolItem.setEnabled(enable);
		lastToolItem.setEnabled(enable);
	}

	/**
	 * 是否显示总条数说明区域
	 * 
	 * @return
	 */
	protected boolean showTotalLabel() {
		// Hook read once during construction; returning false leaves totalLabel null.
		return true;
	}

	/**
	 * 设置当前页码
	 * 
	 * @param curPageNumber
	 */
	public void setCurPageNumber(long curPageNumber) {
		// Neither clamped nor shown; the value is used at the next setPageNumber, page or
		// refreshToolBar call.
		this.curPageNumber = curPageNumber;
	}

	/**
	 * 从传入的列表中取出要显示的元素
	 * 
	 * @param elements
	 * @return
	 */
	public <T> T[] page(T[] elements) {
		// The row count is set first so curPageNumber is clamped before PageDatas.page slices the
		// array for that page.
		setPageNumber(elements.length);
		return PageDatas.page(elements, curPageNumber, pageSize);
	}

	/**
	 * 设置总条数
	 * 
	 * @param total
	 */
	public void setPageNumber(long total) {
		totalNumber = total;
		// Ceiling division: 45 rows with pageSize 20 give (45 + 19) / 20 = 3 pages. Zero rows give
		// 0, which is raised to 1 so page 1 always exists.
		totalPageNumber = (totalNumber + pageSize - 1) / pageSize;
		if (totalPageNumber == 0) {
			totalPageNumber = 1;
		}
		// Example: on page 3 when the rows shrink to 2 pages, the current page drops to 2;
		// refreshData is not called here, only the toolbar is refreshed.
		if (curPageNumber > totalPageNumber) {
			curPageNumber = totalPageNumber;
		}

		// totalLabel is null when showTotalLabel returned false.
		if (totalLabel != null) {
			totalLabel.setText("(" + Messages.getMessage("page.label.total") + totalNumber + ")  ");
		}
		refreshToolBar();
	}

	/**
	 * 获取在当前页面显示的行索引
	 * 
	 * @param rowIndex
	 * @return
	 */
	public int getInTableRowIndex(int rowIndex) {
		int inTableRowIndex = -1;
		// Example: page 3 with pageSize 20 covers rows 40 to 59, so row 45 maps to 5 and row 65
		// returns -1.
		if (rowIndex >= ((curPageNumber - 1) * pageSize) && rowIndex < (curPageNumber * pageSize)) {
			// 算出行在当前页中的index
			inTableRowIndex = (int) (rowIndex - ((curPageNumber - 1) * pageSize));
		}
		return inTableRowIndex;
	}

	public long getTotalNumber() {
		return totalNumber;
	}

	public long getCurPageNumber() {
		return curPageNumber;
	}

	public long getPageSize() {
		return pageSize;
	}

	/**
	 * 总条数文本信息
	 */
	private Label totalLabel;

	/** 当前页码区域 */
	private Composite curPageComp;
}
