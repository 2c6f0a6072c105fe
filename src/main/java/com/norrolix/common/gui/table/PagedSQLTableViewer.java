package com.norrolix.common.gui.table;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Table viewer showing the result of a SQL query one page of pageSize rows at a time. Pages are
 * numbered from 1; page n starts at row pageSize * (n - 1). The next page can be reached while
 * the shown page is full, the previous one while the shown page is not the first.
 * <p>
 * The base query runs the SQL of the session and keeps the rows of the page; subclasses page in
 * the database (query) or read their own source (flipToPage, showing the rows with setElements
 * and calling updateActions).
 * </p>
 */
public class PagedSQLTableViewer extends CommonTableViewer {

	/**
	 * Rows of a page; 0 or less shows every row on one page.
	 */
	protected int pageSize = 100;

	protected Session session;

	protected String sql;

	protected IJdbcDao jdbcDao = DaoFactory.getDao(IJdbcDao.class);

	/**
	 * The page shown, from 1; 0 before the first flip.
	 */
	private int currentPage = 0;

	/**
	 * The result of the last base flipToPage, or null.
	 */
	private SQLTable browser;

	private Action previousAction;

	private Action nextAction;

	public PagedSQLTableViewer(Composite parent) {
		this(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
	}

	public PagedSQLTableViewer(Composite parent, int style) {
		super(parent, style);
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * The result shown by the last flip of the base, or null.
	 * 
	 * @return the table
	 */
	public SQLTable getBrowser() {
		return browser;
	}

	/**
	 * Shows the first page.
	 */
	public void flipToFirstPage() {
		showPage(1);
	}

	/**
	 * Shows the next page, if any.
	 */
	private void flipToNextPage() {
		if (hasNextPage()) {
			showPage(currentPage + 1);
		}
	}

	/**
	 * Shows the previous page, if any.
	 */
	private void flipToPreviousPage() {
		if (hasPreviousPage()) {
			showPage(currentPage - 1);
		}
	}

	private void showPage(int page) {
		flipToPage(page);
		currentPage = page;
		runInDisplay(new Runnable() {
			public void run() {
				updateActions();
			}
		});
	}

	/**
	 * Whether a previous page exists.
	 */
	private boolean hasPreviousPage() {
		return currentPage > 1;
	}

	/**
	 * Whether a next page may exist: the shown page is full.
	 */
	private boolean hasNextPage() {
		return pageSize > 0 && currentPage > 0 && getElementCount() >= pageSize;
	}

	/**
	 * Reads a page (query, in a busy cursor when runInBusy) and shows its rows. May be called
	 * outside the display thread.
	 * 
	 * @param page page number, from 1
	 * @return the rows read
	 */
	protected SQLTable flipToPage(int page) {
		final long offset = pageSize > 0 ? (long) pageSize * (page - 1) : 0;
		final SQLTable[] result = new SQLTable[1];
		Display display = getTable().getDisplay();
		if (runInBusy() && display.getThread() == Thread.currentThread()) {
			final RuntimeException[] failure = new RuntimeException[1];
			BusyIndicator.showWhile(display, new Runnable() {
				public void run() {
					try {
						result[0] = query(offset);
					} catch (RuntimeException e) {
						failure[0] = e;
					}
				}
			});
			if (failure[0] != null) {
				throw failure[0];
			}
		} else {
			result[0] = query(offset);
		}
		final SQLTable sqlTable = result[0];
		browser = sqlTable;
		runInDisplay(new Runnable() {
			public void run() {
				showTable(sqlTable);
				updateActions();
			}
		});
		return sqlTable;
	}

	private void showTable(SQLTable sqlTable) {
		if (sqlTable == null) {
			setElements(new Object[0]);
			return;
		}
		SQLRow[] rows = new SQLRow[sqlTable.getRowCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = sqlTable.getRow(i);
		}
		setElements(sqlTable.getColumnNames(), rows);
	}

	/**
	 * Reads the rows of the page starting at offset: the base runs the SQL in the session and
	 * keeps pageSize rows from offset (every row when pageSize is 0 or less).
	 * 
	 * @param offset first row, from 0
	 * @return the rows
	 */
	protected SQLTable query(long offset) {
		SessionContext.setCurrentSession(session);
		SQLTable all = jdbcDao.select(sql);
		if (all == null || pageSize <= 0) {
			return all;
		}
		int start = (int) Math.min(offset, all.getRowCount());
		int end = (int) Math.min(offset + pageSize, all.getRowCount());
		SQLRow[] rows = new SQLRow[end - start];
		for (int i = start; i < end; i++) {
			rows[i - start] = all.getRow(i);
		}
		return new SQLTable(all.getColumns(), rows);
	}

	/**
	 * Whether the base flipToPage queries under a busy cursor.
	 */
	protected boolean runInBusy() {
		return true;
	}

	/**
	 * What a null value shows.
	 */
	protected Object getNullDisplayValue() {
		return "<NULL>";
	}

	/**
	 * Shows the value of an SQLRow at the column (getNullDisplayValue for null).
	 */
	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		if (element instanceof SQLRow) {
			Object value = ((SQLRow) element).getValue(columnIndex);
			return value == null ? getNullDisplayValue() : value;
		}
		return super.getColumnText(element, columnIndex);
	}

	/**
	 * Enables the previous and next actions for the shown page.
	 */
	protected void updateActions() {
		if (previousAction != null) {
			previousAction.setEnabled(hasPreviousPage());
		}
		if (nextAction != null) {
			nextAction.setEnabled(hasNextPage());
		}
	}

	/**
	 * The action showing the previous page.
	 * 
	 * @return the action
	 */
	public Action createPreviousAction() {
		previousAction = new Action(org.eclipse.jface.dialogs.IDialogConstants.BACK_LABEL) {
			@Override
			public void run() {
				flipToPreviousPage();
			}
		};
		previousAction.setEnabled(hasPreviousPage());
		return previousAction;
	}

	/**
	 * The action showing the next page.
	 * 
	 * @return the action
	 */
	public Action createNextAction() {
		nextAction = new Action(org.eclipse.jface.dialogs.IDialogConstants.NEXT_LABEL) {
			@Override
			public void run() {
				flipToNextPage();
			}
		};
		nextAction.setEnabled(hasNextPage());
		return nextAction;
	}

	private void runInDisplay(Runnable runnable) {
		Display display = getTable().getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.syncExec(runnable);
		}
	}
}
