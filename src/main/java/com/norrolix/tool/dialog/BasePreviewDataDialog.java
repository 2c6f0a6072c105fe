package com.norrolix.tool.dialog;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.gui.action.ActionAdapter;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.PagedSQLTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.jdbc.DefaultResultSetProcessor;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.tool.action.ViewContentAction;
import com.norrolix.tool.preference.ToolPreference;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the rows of a query, PAGE_SIZE at a time, with previous and next page in the table's
 * menu; a double click shows a cell's value in full. Subclasses give the session and read the
 * rows (getSQLTable), and may change how each value is read (getValue) and turned into what is
 * shown (processValue). Failures go to handleException.
 */
public abstract class BasePreviewDataDialog extends AbstractDialog {

	/** Rows of a page. */
	public static final int PAGE_SIZE = 1000;

	/** Largest part of a LOB read for display, in MB. */
	protected int maxLobSize = 10;

	private String sql;

	private PagedSQLTableViewer tableViewer;

	private final TableViewContentOperator contentOperator = new TableViewContentOperator();

	public BasePreviewDataDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	/**
	 * The query whose rows are shown.
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	/**
	 * The session the query runs in.
	 */
	protected abstract Session getSession();

	/**
	 * Reads maxRows rows of the query from startRow (from 0), filling them with the processor;
	 * maxRows below 0 reads all rows.
	 */
	protected abstract SQLTable getSQLTable(Session session, DefaultResultSetProcessor resultSetProcessor,
			long startRow, int maxRows);

	/**
	 * Reads one value of the current row; the base reads it as the processor does by default.
	 *
	 * @param modelColumnIndex index of the column in the row, from 0
	 * @param dbColumnIndex index of the column in the result set, from 1
	 * @param dbColumnType its JDBC type code
	 */
	protected Object getValue(PreviewDataResultSetProcessor resultSetProcessor, ResultSet rs, SQLRow sqlRow,
			int modelColumnIndex, int dbColumnIndex, int dbColumnType) throws SQLException {
		return resultSetProcessor.getSuperValue(rs, sqlRow, modelColumnIndex, dbColumnIndex, dbColumnType);
	}

	/**
	 * Turns a value read into the one shown; the base keeps it.
	 */
	protected Object processValue(Object value) throws SQLException {
		return value;
	}

	/**
	 * Shows a failure to read the rows.
	 */
	protected void handleException(Throwable t) {
		ExceptionDialog.showException(getShell(), t.getMessage(), t, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("tool.dialog.preview_data_dialog.title"));
	}

	@Override
	protected Point getInitialSize() {
		return new Point(800, 500);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		tableViewer = new PagedSQLTableViewer(composite,
				SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL) {
			@Override
			protected SQLTable query(long offset) {
				return getSQLTable(getSession(), new PreviewDataResultSetProcessor(), offset, pageSize);
			}

			@Override
			protected Object getNullDisplayValue() {
				return ToolPreference.getNullDisplay(getSession());
			}
		};
		tableViewer.setPageSize(PAGE_SIZE);
		tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		MenuManager menuManager = new MenuManager();
		menuManager.add(new PagingAction(tableViewer.createPreviousAction()));
		menuManager.add(new PagingAction(tableViewer.createNextAction()));
		tableViewer.getTable().setMenu(menuManager.createContextMenu(tableViewer.getTable()));

		final ViewContentAction viewContentAction = new ViewContentAction(
				Messages.getMessage("tool.dialog.preview_data_dialog.view"),
				Messages.getMessage("tool.dialog.preview_data_dialog.view_data"), contentOperator);
		tableViewer.addDoubleClickListener(event -> {
			TableCell focusCell = tableViewer.getFocusCell();
			if (focusCell == null) {
				return;
			}
			SQLRow row = (SQLRow) tableViewer.getElement(focusCell.getRow());
			SQLTable browser = tableViewer.getBrowser();
			SQLColumn[] columns = browser == null ? null : browser.getColumns();
			contentOperator.setSqlColumn(columns != null && focusCell.getColumn() < columns.length
					? columns[focusCell.getColumn()] : null);
			contentOperator.setData(row.getValue(focusCell.getColumn()));
			viewContentAction.setFont(tableViewer.getTable().getFont());
			viewContentAction.setMaxLobSize(maxLobSize);
			viewContentAction.run();
		});
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	/**
	 * Reads the first page outside the UI thread.
	 */
	@Override
	protected void afterCreate() {
		Throwable t = doService(new AbstractNotifiable() {
			protected void execute() throws Throwable {
				tableViewer.flipToFirstPage();
			}
		});
		if (t != null) {
			handleException(t);
		}
	}

	/**
	 * A paging action whose failures go to handleException.
	 */
	private class PagingAction extends ActionAdapter {

		PagingAction(org.eclipse.jface.action.IAction action) {
			super(action);
		}

		@Override
		protected void processException(Throwable t) {
			handleException(t);
		}
	}

	/**
	 * Reads the rows for the dialog: each value through the dialog's getValue, then its
	 * processValue.
	 */
	public class PreviewDataResultSetProcessor extends DefaultResultSetProcessor {

		@Override
		protected Object getValue(ResultSet rs, SQLRow sqlRow, int modelColumnIndex, int dbColumnIndex,
				int dbColumnType) throws SQLException {
			return processValue(BasePreviewDataDialog.this.getValue(this, rs, sqlRow, modelColumnIndex,
					dbColumnIndex, dbColumnType));
		}

		/**
		 * Reads the value as DefaultResultSetProcessor does.
		 */
		public Object getSuperValue(ResultSet rs, SQLRow sqlRow, int modelColumnIndex, int dbColumnIndex,
				int dbColumnType) throws SQLException {
			return super.getValue(rs, sqlRow, modelColumnIndex, dbColumnIndex, dbColumnType);
		}
	}
}
