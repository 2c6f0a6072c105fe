/*
 * Runs a SQL query against the transformer's source session and shows the result in a read-only
 * table, 1000 rows per page. setTransformer and setSql must be called before afterCreate, which
 * reads both, configures the viewer and flips to the first page. Each page is fetched by query,
 * which wraps the SQL with the source dialect's limit clause. A custom result-set processor then
 * applies charset conversion, per-dialect value handling and processValue. Failures from the
 * initial flip and from the context-menu paging actions go first to ReconnectManager, then to an
 * exception dialog. Double-clicking a cell opens a read-only viewer for that cell's value.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.gui.action.ActionAdapter;
import com.norrolix.common.gui.table.PagedSQLTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.jdbc.DefaultResultSetProcessor;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.JdbcUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.CharsetConvertOption;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.util.ReconnectManager;
import com.norrolix.dts.plugin.support.dialect.DB2Dialect;
import com.norrolix.dts.plugin.support.dialect.DmDialect;
import com.norrolix.dts.plugin.support.dialect.OracleDialect;
import com.norrolix.dts.plugin.support.dialect.PostgresqlDialect;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ViewContentAction;
import com.norrolix.tool.dialog.AbstractViewContentDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.dialog.TableViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentOperator;
import com.norrolix.tool.preference.ToolPreference;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * Paging, value conversion and error handling all depend on the transformer set before creation.
 */
public class PreviewDataDialog extends BaseDtsDialog {
	// Default every page size
	public static final int PAGE_SIZE = 1000;

	private PagedSQLTableViewer sqlTableViewer;

	private ViewContentAction viewContentAction;

	/**
	 * Shared state: the double-click listener fills it with the cell value and column, and
	 * viewContentAction reads it when run.
	 */
	private TableViewContentOperator contentOperator = new TableViewContentOperator();

	/**
	 * The unpaged query. query() wraps it per page and compares the wrapped form against it.
	 */
	private String sql;

	/**
	 * Supplies the source dialect, source session and strategy config, and is dereferenced without
	 * null checks.
	 */
	protected ITransformer transformer;

	/** Maximum LOB size read for display, in MB */
	private int maxLobSize = 10;
	
	/*****支持字符集转换******/
	
	/** 是否进行字符集转换，默认为否*/
	protected boolean charsetConvert = false;
	
	/**如果进行字符集转换，目标字符集*/
	protected CharsetConvertOption charsetConvertOption;

	public PreviewDataDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);

		// Create sql table viewer
		sqlTableViewer = this.createTableViewer(rootComposite);
		Control table = sqlTableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Create context menu before setting input, and its action handler
		// should be merged with page-switch buttons
		MenuManager popupMenuManager = new MenuManager();
		// Wrapping the viewer's previous and next actions routes their exceptions through
		// processException below.
		popupMenuManager
				.add(new PreviewDataActionAdapter(sqlTableViewer.createPreviousAction()));
		popupMenuManager
				.add(new PreviewDataActionAdapter(sqlTableViewer.createNextAction()));
		Menu menu = popupMenuManager.createContextMenu(table);
		table.setMenu(menu);

		// Create content action viewer
		viewContentAction = new ViewContentAction(
				Messages.getMessage("dts.plugin.support.gui.dialog.PreviewDataDialog.view"), /*查看*/
				Messages.getMessage("dts.plugin.support.gui.dialog.PreviewDataDialog.view_data"), /*查看数据*/
				contentOperator) {
			// Null cells in the content dialog are displayed using the source session's
			// null-display preference.
			protected AbstractViewContentDialog createViewContentDialog() {
				return new TableViewContentDialog(getShell(), dialogTitle,
						operator, editable) {
					protected String getNullStr() {
						return ToolPreference.getNullDisplay(transformer
								.getMetaData().getSourceSession());
					}
				};
			}
		};

		sqlTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// The focus cell's row gives the SQLRow, and its column index selects both the
				// value and the column metadata.
				TableCell focusCell = sqlTableViewer.getFocusCell();
				SQLRow sqlRow = (SQLRow) sqlTableViewer.getItem(
						focusCell.getRow()).getData();

				viewContentAction.setFont(sqlTableViewer.getTable().getFont());
				viewContentAction.setEditable(false);

				// Column metadata is set only when a browser exists. Otherwise contentOperator
				// keeps whatever column it held before.
				if (null != sqlTableViewer.getBrowser()) {
					SQLColumn[] sqlColumn = sqlTableViewer.getBrowser()
							.getColumns();
					contentOperator.setSqlColumn(sqlColumn[focusCell.getColumn()]);
				}
				contentOperator.setData(sqlRow.getValue(focusCell.getColumn()));
				viewContentAction.run();

			}
		});

		return rootComposite;
	}

	protected PagedSQLTableViewer createTableViewer(Composite parent) {
		return new PagedSQLTableViewer(parent, SWT.BORDER | SWT.MULTI
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY) {
			@Override
			protected SQLTable flipToPage(final int page) {
				// The base flip runs inside doService, and any Throwable it reports is rethrown
				// wrapped in a RuntimeException. The SQLTable from the base flip is not returned;
				// this override returns null.
				Throwable t = PreviewDataDialog.this.doService(new AbstractNotifiable() {
					protected void execute() throws Throwable {
						doFlipToPage(page);
					}
				});

				if (t != null)
					throw new RuntimeException(t);

				return null;
			}

			// Needed because super inside the anonymous AbstractNotifiable would not reach the
			// viewer's own flipToPage.
			protected void doFlipToPage(int page) {
				super.flipToPage(page);
			}

			protected Object getNullDisplayValue() {
				return ToolPreference.getNullDisplay(session);
			}

			protected SQLTable query(long offset) {
				// Makes the source session current before any jdbcDao select on this thread.
				SessionContext.setCurrentSession(session);

				SQLTable sqlTable;
				// A negative page size fetches the whole result with the unwrapped SQL.
				if (this.pageSize < 0) {
					sqlTable = jdbcDao.select(sql);
				}
				else {
					// The offset is cast to int, so offsets above Integer.MAX_VALUE would wrap.
					String pagedSql = transformer.getSourceDialect()
							.getLimitString(sql, (int) offset, pageSize);

					DefaultResultSetProcessor resultSetProcessor = new DefaultResultSetProcessor() {
						@Override
						protected Object getValue(ResultSet rs, SQLRow sqlRow,
												  int modelColumnIndex, int dbColumnIndex, int dbColumnType) throws SQLException{

							Object value = null;
							// Charset conversion takes priority over every dialect branch. It
							// converts the raw bytes of CHAR and VARCHAR columns to the configured
							// target charset.
							if(charsetConvert && (dbColumnType == Types.CHAR || dbColumnType == Types.VARCHAR)){
								value = transformer.getSourceDialect().convertStringCharset(rs.getBytes(dbColumnIndex),
										charsetConvertOption.getDestCharset());
							}else if(transformer.getSourceDialect() instanceof OracleDialect){
								switch (dbColumnType) {


									case Types.LONGVARBINARY:
										byte[] bs = rs.getBytes(dbColumnIndex);
										// A SQL NULL gives null rather than whatever getBytes
										// returned.
										if (rs.wasNull()) {
											value = null;
										}
										else {
											value = bs;
										}
										break;


									// Read reflectively through getBFILE and shown as alias:name,
									// for example DIR:file.txt.
									case -13: // Oracle BFILE
										// Retrieve info from BFILE
										Object bfile = ReflectUtil.executeMethod(
												rs, "getBFILE",
												new Class[]{int.class},
												new Object[]{dbColumnIndex});
										if (bfile == null)
											value = null;
										else
											value = ReflectUtil.executeMethod(bfile,
													"getDirAlias")
													+ ":"
													+ ReflectUtil.executeMethod(bfile,
													"getName");
										break;

									case Types.CHAR:
									case Types.VARCHAR:
										OracleDialect dialect = (OracleDialect)transformer.getSourceDialect();
										// When the database charset contains US7ASCII, the raw
										// bytes go through the dialect's converter. Otherwise the
										// driver's string is used.
										String language = dialect.getDbCharset();
										if(StringUtil
												.isNotEmpty(language)&&language.toUpperCase().contains("US7ASCII")) {
											value = dialect.convertUS7ASCIIString(rs.getBytes(dbColumnIndex));
										}else {
											value = rs.getString(dbColumnIndex);
										}
										break;

									// If the reflective getValue call fails, the object from
									// getObject is kept unchanged.
									case 2007: // Oracle opaque type, unwrapped through its getValue method
										value = rs.getObject(dbColumnIndex);
										if (value != null) {
											try {
												value = ReflectUtil
														.executeMethod(value, "getValue");
											} catch (Exception e) {}
										}
										break;

									default:
										value = super.getValue(rs, sqlRow, modelColumnIndex, dbColumnIndex, dbColumnType);

								}

							}else if(transformer.getSourceDialect() instanceof PostgresqlDialect) {
								switch (dbColumnType) {
								case Types.FLOAT:
								case Types.DOUBLE:
									// If the base conversion throws for a float or double, the
									// column is read again as a string.
									try{
										value = super.getValue(rs,sqlRow,modelColumnIndex,dbColumnIndex,dbColumnType);
									}catch (Exception e){
										value = rs.getString(dbColumnIndex);
									}
									break;
								default:
									value = super.getValue(rs,sqlRow,modelColumnIndex,dbColumnIndex,dbColumnType);
								}
							}else{
								value = super.getValue(rs,sqlRow,modelColumnIndex,dbColumnIndex,dbColumnType);
							}


							//处理特殊数据
							value = processValue(value);
							
							// Every branch's result has already passed through processValue at
							// this point.
							return value;
						}



						@Override
						protected void createColumnMap(ResultSet rs)
                                throws SQLException {
                            // Get column information and meta data
                            // Pay attention to dummy column of row id
                            metadata = rs.getMetaData();

                            // With useRowId, column 1 is a hidden row id and is skipped. For five
                            // result columns, columns 2 to 5 become indices 0 to 3.
                            int columnCount = metadata.getColumnCount();
                            int beginColumn = 1;
                            int endColumn = columnCount;
                            if (useRowId) {
                                beginColumn = 2;
                                endColumn = columnCount;
                                columnCount--;
                            }
                            columns = new SQLColumn[columnCount];

                            int k = 1;

                            for (int i = beginColumn; i <= endColumn; ++i) {
                                String columnName = metadata.getColumnName(i);

                                // Consider expression
                                if (columnName == null || columnName.length() == 0) {
                                    // Unnamed columns such as expressions get a numbered label,
                                    // counted from 1 across the row.
                                    columnName = Messages
                                            .getMessage("common.persistence.jdbc.default_result_set_processor.expression")
                                            + (k++) + ")";
                                }

                                SQLColumn column = new SQLColumn(columnName,
                                        metadata.getColumnType(i));
                                column.setTypeName(metadata.getColumnTypeName(i));
                                // If reading precision fails, BLOB and CLOB columns get size
                                // Integer.MAX_VALUE, and other types keep their default size.
                                try {
                                    column.setSize(metadata.getPrecision(i));
                                } catch (Exception ne) {
                                    if (column.getType() == Types.BLOB ||
                                            column.getType() == Types.CLOB) {
                                        ne.printStackTrace();
                                        column.setSize(Integer.MAX_VALUE);
                                    }
                                }
                                // The three reads share one catch block, so a failure in getScale
                                // also leaves identity and nullability unset.
                                try {
                                    column.setScale(metadata.getScale(i));
                                    column.setIdentity(metadata.isAutoIncrement(i));
                                    column.setAllowNull(1 == metadata.isNullable(i));
                                } catch (Exception e) {
                                }
                                // The index is relative to the first visible column, so the
                                // skipped row id shifts it down by one.
                                column.setIndex(i - beginColumn);
                                columns[i - beginColumn] = column;

                            }
                        }

                    };

                    resultSetProcessor.setLevel(1);

					// Query
					if(sql.equals(pagedSql)){
						resultSetProcessor.setOffset(offset);
						resultSetProcessor.setMaxRows(pageSize);
						sqlTable = (SQLTable) jdbcDao.select(sql,
								(ResultSetProcessor) resultSetProcessor);
					}else{
						sqlTable = (SQLTable) jdbcDao.select(pagedSql,
								(ResultSetProcessor) resultSetProcessor);
					}
				}

				return sqlTable;
			}

			protected boolean runInBusy() {
				return false;
			}
		};
	}
	
	/**
	 * For DB2, a Clob or Blob longer than maxLobSize MB is cut to its first 10 * 1024 * 1024 =
	 * 10485760 characters or bytes. A Blob is then shown as a hex string. Struct and Array values
	 * from Oracle or DM are turned into strings, and null is returned as null.
	 */
	protected Object processValue(Object value) throws SQLException{
		if(value == null)
			return null;
		if(transformer.getSourceDialect() instanceof DB2Dialect){
			if(value instanceof Clob){
				Clob clob = (Clob)value;
				long length = clob.length();
				if(length > maxLobSize * 1024 * 1024)
					value = JdbcUtil.getClobData(clob, 1, maxLobSize * 1024 * 1024);
				else
					value = JdbcUtil.getClobData(clob);
			}else if(value instanceof Blob){
				Blob blob = (Blob)value;
				byte[] bytes = null;
				long length = blob.length();
				if(length > maxLobSize * 1024 * 1024)
					bytes = JdbcUtil.getBlobData(blob, 1, maxLobSize * 1024 * 1024);
				else
					bytes = JdbcUtil.getBlobData(blob);
				value = StringUtil.bytesToHexString(bytes, true);
			}
			
		}
		if(transformer.getSourceDialect() instanceof OracleDialect && (value instanceof Struct||
				value instanceof Array )){
			value = ((OracleDialect)transformer.getSourceDialect()).convertStructTOstr(value);
		}
		
		// For DM the converted value is returned at once, skipping the final return.
		if(transformer.getSourceDialect() instanceof DmDialect && (value instanceof Struct||
				value instanceof Array )){
			return SQLUtil.convertStructTOstr(value);
		}

		return value;
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dialog.title.previewdata"));
		shell.setImage(getParentShell().getImage());
		// Size and image are set before super.configureShell runs.
		shell.setSize(600, 420);
		super.configureShell(shell);
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.PreviewDataDialog");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button is Close, registered under OK_ID.
		createButton(parent, IDialogConstants.OK_ID, Messages
				.getMessage("common.button.close"), true);
	}

	public void setTransformer(ITransformer transformer) {
		this.transformer = transformer;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		
		//判断是否需要进行字符集转换并获取操作选项
		charsetConvert = transformer.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.charSetConvert);
		charsetConvertOption = transformer.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.charSetConvertOption);

		// Setup table viewer initially and do flip to first page
		sqlTableViewer.setPageSize(PAGE_SIZE);
		sqlTableViewer.setSession(transformer.getMetaData().getSourceSession());
		sqlTableViewer.setSql(sql);
		try {
			sqlTableViewer.flipToFirstPage();
			SWTUtility.showNormalCursor();
		} catch (Exception e) {
			// The normal cursor is restored on both the success and failure paths.
			SWTUtility.showNormalCursor();

			// If ReconnectManager handles the error, the dialog stays open. Otherwise the error is
			// shown and afterCreate aborts with a RuntimeException.
			if (ReconnectManager.handleException(getShell(), transformer, e)) {
				// Do nothing
			} else {
				ExceptionDialog.showException(getShell(), e.getMessage(), e, false);
				throw new RuntimeException();
			}
		}
	}

	/**
	 * Applies the dialog's reconnect-or-report policy to exceptions thrown by the wrapped paging
	 * actions.
	 */
	class PreviewDataActionAdapter extends ActionAdapter {
		public PreviewDataActionAdapter(Action action) {
			super(action);
		}

		/**
		 * Same policy as afterCreate, but nothing is rethrown, so the dialog stays open after a
		 * failed page switch.
		 */
		protected void processException(Throwable t) {
			if (ReconnectManager.handleException(PreviewDataDialog.this.getShell(), transformer, t)) {
				// Do nothing
			} else {
				ExceptionDialog.showException(PreviewDataDialog.this.getShell(), t.getMessage(), t,
						false);
			}
		}
	}
}
