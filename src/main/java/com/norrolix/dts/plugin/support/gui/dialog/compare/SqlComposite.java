/*
 * Builds the SQL filter panel for one side of a comparison item, source or destination as chosen
 * by fromSource. On this panel the user can switch filtering on, edit the query text, or generate
 * the query in a query design dialog. The constructor runs createSqlComposite, which creates the
 * widgets and loads any query SQL already stored on the table. It then runs init, which fills the
 * editor with a query built by the pluginer only while the editor is still empty, and finally
 * applies the checkbox state. init and the query design dialog share selectColumns, and refresh
 * rebuilds it from the item's current column maps.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.format.SQLFormatter;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.compare.CompareColumnMap;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * 描述：SQL过滤条件面板
 * </p>
 * 
 */
class SqlComposite extends Composite {
	/**
	 * 比较项目
	 */
	private CompareItem item;
	/**
	 * 比较列映射列表
	 */
	private Object[] compareColumns;
	/**
	 * SQL过滤条件输入文本框
	 */
	private SqlTextViewer sqlViewer;
	/**
	 * 是否使用SQL过滤条件选择Button
	 */
	private Button useSqlFilterButton;
	/**
	 * 提示文字标签
	 */
	private Label noticeLabel;
	/**
	 * 插件实现对象
	 */
	protected IPluginer pluginer;
	/**
	 * 是否来源表
	 */
	private Boolean fromSource = true;
	/**
	 * 打开查询设计按钮
	 */
	private Button openQueryDesignButton; 
	/**
	 * 所选列
	 */
	private List<Column> selectColumns;
	
	/**
	 * 构造函数 - 根据父组件创建新的SqlComposite对象。
	 * 
	 * @param sqlTabFolder - 父组件
	 * @param fromSource - 是否来源表
	 * @param item - 比较项目
	 * @param compareColumns - 比较列映射列表
	 * @param pluginer - 插件实现对象
	 */
	public SqlComposite(Composite sqlTabFolder, Boolean fromSource, CompareItem item, Object[] compareColumns, IPluginer pluginer) {
		super(sqlTabFolder, SWT.NONE);
		this.fromSource = fromSource;
		this.item = item;
		this.compareColumns = compareColumns;
		this.pluginer = pluginer;

		// Order matters: init and the checkbox handler both use sqlViewer, noticeLabel and
		// openQueryDesignButton, which exist only after createSqlComposite has run.
		createSqlComposite();

		this.init();
		
		// Brings the widget states into line with the checkbox as set from the stored SQL, because
		// a programmatic setSelection does not fire the selection listener.
		onSqlFilterButtonSelected(useSqlFilterButton.getSelection());
	}
	
	/**
	 * 初始化
	 */
	public void init(){
		//控件设置
		if (StringUtil.isNotEmpty(sqlViewer.getText())) {
			// Stored table SQL loaded by createSqlComposite takes precedence; the generated
			// default query is written only into an empty editor.
			return;
		}

		// The column list is built once and cached in selectColumns. It is then passed as an
		// array, together with the item's record-row-id flag, to pluginer.buildQuerySQL, and the
		// result replaces the editor text.
		Table table = this.fromSource ? item.getSourceTable() : item.getDestTable();
		if (null == selectColumns || selectColumns.size() < 0) {
			selectColumns = new ArrayList<Column>();

			// 所选列
			if (null != compareColumns && (0 != compareColumns.length)) {
				for (Object object : compareColumns){
					// Every element of compareColumns must be a CompareColumnMap, or this cast
					// throws ClassCastException.
					CompareColumnMap compareColumnMap = (CompareColumnMap)object;
					Column column = this.fromSource ? compareColumnMap.getSource() : compareColumnMap.getDest();
					// Maps that have no column on this side are skipped; for example, on the
					// source side, maps with sources A, null and C give the list [A, C].
					if(column != null)
						selectColumns.add(column);
				}
			}
		}
		
		//设置输入文本框内容
		sqlViewer.setText(pluginer.buildQuerySQL(fromSource, table, selectColumns.toArray(new Column[0]), null, item.getDataConfig().isRecordRowId()));
	}
	
	/**
	 * 创建SQL过滤页面
	 * 
	 */
	public void createSqlComposite() {
		GridLayout gridLayout = new GridLayout(1, false);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		this.setLayout(gridLayout);
		this.setLayoutData(gridData);
		
		// 是否使用SQL条件选择Button
        this.useSqlFilterButton = new Button(this, SWT.CHECK);
        this.useSqlFilterButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
        this.useSqlFilterButton.setText(Messages.getMessage("dts.dialog.CompareConfigDialog.item.useSqlFilterButton"));
        this.useSqlFilterButton.setSelection(false);
        // Toggling the checkbox only changes whether the SQL widgets can be used; the text itself
        // is kept.
        this.useSqlFilterButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onSqlFilterButtonSelected(useSqlFilterButton.getSelection());
            }
        });
        
        //输入SQL区composite
        Composite comp = new Composite(this, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		comp.setLayout(gridLayout);
		comp.setLayoutData(gridData);
		
		//创建输入SQL区
		createInputSqlComp(comp, this.fromSource);
		//初始化
        String tableFilterSql="";
        // getSourceTable or getDestTable must return a table here, because its query SQL is read
        // without a null check.
        if(fromSource)
        	tableFilterSql  = item.getSourceTable().getQuerySQL();
        else
        	tableFilterSql  = item.getDestTable().getQuerySQL();
        if(StringUtil.isNotEmpty(tableFilterSql)){
        	useSqlFilterButton.setSelection(true);
        	// Stored SQL is formatted before it is shown. Its presence also checks the filter box
        	// and, through the early return in init, keeps the text from being overwritten.
        	sqlViewer.setText(SQLFormatter.format(tableFilterSql));
        }else{
        	useSqlFilterButton.setSelection(false);
        }
	}
	/**
	 * 创建输入SQL区
	 * 
	 * @param composite - 父组件
	 * @param fromSource - 是否来源表
	 */
	private void createInputSqlComp(Composite composite, Boolean fromSource) {
		// 提示文字标签
		noticeLabel = new Label(composite, SWT.NONE);
		noticeLabel.setText(Messages.getMessage("dts.dialog.CompareConfigDialog.sqlComposite.noticeText"));
		noticeLabel.setForeground(ColorFactory.getSystemColor(SWT.COLOR_RED));

		// SQL过滤条件输入文本框
		sqlViewer = new SqlTextViewer(composite);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		sqlViewer.getControl().setLayoutData(gd);

		// 打开查询计设按钮
		openQueryDesignButton = new Button(composite, SWT.NONE);
		openQueryDesignButton.setText(Messages.getMessage("dts.dialog.CompareConfigDialog.sqlComposite.openQueryDesignButton.title") + "(&D)");
		openQueryDesignButton.setLayoutData(new GridData(SWT.END, SWT.FILL, false, false));
		openQueryDesignButton.addSelectionListener(new  SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				//查询设计对话框
				BaseDtsDialog dlg = new BaseDtsDialog(getShell()) {
					/**
					 * 查询设计综合面板
					 */
					private QueryDesignComposite queryDesignComposite;
					
					/**
					* 设置Shell
					* @param newShell 新Shell
					* @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
					*/
					@Override
					protected void configureShell(Shell newShell) {
						newShell.setText(Messages.getMessage("dts.dialog.CompareConfigDialog.sqlComposite.openQueryDesignButton.title"));
						newShell.setSize(new Point(500, 400));
						super.configureShell(newShell);
					}
					
					/**
					 * 创建对话框工作区
					 * 
					 * @param parent - 父组件
					 * @return 建立好的组件
					 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
					 */
					@Override
					protected Control createDialogArea(Composite parent) {
						//创建根Composite
						Composite rootComposite = (Composite) super.createDialogArea(parent);
	
						//修改GridLayout类布局设置
						GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
						// The cast requires the base dialog area to use a GridLayout, which is
						// widened here to four columns with tighter vertical spacing.
						gridLayout.numColumns = 4;
						gridLayout.verticalSpacing = 2;

						//建立查询设计Composite

						Table table = fromSource ? item.getSourceTable() : item.getDestTable();
						// Reuses the column list cached by init or refresh when there is one, so
						// the designer starts from the same columns as the generated query;
						// otherwise the list is built the same way.
						if (null == selectColumns || selectColumns.size() < 0) {
							selectColumns = new ArrayList<Column>();

							// 所选列
							if (null != compareColumns && (0 != compareColumns.length)) {
								for (Object object : compareColumns){
									CompareColumnMap compareColumnMap = (CompareColumnMap)object;
									Column column = fromSource ? compareColumnMap.getSource() : compareColumnMap.getDest();
									if(column != null)
										selectColumns.add(column);
								}
							}
						}
						// Receives the plugin parameters, the side flag, the table, the selected
						// columns and the record-row-id flag; okPressed reads the generated SQL
						// back from it.
						queryDesignComposite = new QueryDesignComposite(rootComposite,
												                        pluginer.getPluginParam(-1L),
												                        fromSource,
												                        table, 
												                        selectColumns.toArray(new Column[0]),false, item.getDataConfig().isRecordRowId());
					
						//修改GridLayout类布局设置
						gridLayout = new GridLayout(1, false);
						gridLayout.marginHeight = 0;
						gridLayout.marginWidth = 0;
						gridLayout.verticalSpacing = 0;
						gridLayout.horizontalSpacing = 0;
						queryDesignComposite.setLayout(gridLayout);
						GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
						queryDesignComposite.setLayoutData(gridData);
	             
	                    return rootComposite;
	                }
					
					/**
					 * 重载按下OK的方法
					 */
					protected void okPressed() {
					    // The SQL is copied before super.okPressed closes the dialog and disposes
					    // the designer; cancelling skips this step and leaves the editor text
					    // unchanged.
					    sqlViewer.setText(queryDesignComposite.getSql());
						super.okPressed();	
					}
				};
				
				dlg.open();
			}
		});
	}
	
	/**
	 * "是否使用SQL过滤条件选择Button"选中响应方法
	 * 
	 * @param selection - 是否选中
	 */
	protected void onSqlFilterButtonSelected(boolean selection) {
		setSqlFilterEnabled(selection);
	}
	
	/**
	 * 设置SQL过滤相关控件状态
	 * 
	 * @param enabled - 是否可用
	 */
	private void setSqlFilterEnabled(boolean enabled) {
		// The editor is made read-only rather than disabled, so its text stays visible and
		// getFilterSql still returns it; the checkbox itself is not disabled here.
		sqlViewer.setEditable(enabled);
		noticeLabel.setEnabled(enabled);
		openQueryDesignButton.setEnabled(enabled);
	}
	
	/**
	 * 设置面板是否可用
	 * @param isEnabled - 是否可用
	 */
	public void setEnabled(boolean isEnabled){
 		super.setEnabled(isEnabled);
 	}
	
	/**
	 * 获取SQL语句
	 */
	public String getFilterSql(){
		// Returns the editor text whether or not filtering is on, so callers check isUseFilter to
		// decide whether the text applies.
		return sqlViewer.getText();
	}
	/**
	 * 是否启用
	 * 
	 * @return 是否启用
	 */
	public boolean isUseFilter() {
	    return useSqlFilterButton.getSelection();
	}
	
	/**
	 * 刷新
	 */
	public void refresh() {
		// Unlike init, this always rebuilds the column list from the item's current column maps
		// and overwrites the editor text, discarding manual edits or stored SQL.
		List<Column> selectColumns = new ArrayList<Column>();

		// Replaces the column maps passed to the constructor with the data config's current list.
		compareColumns = item.getDataConfig().getColumnsMaps().toArray();
		// 所选列
		if (null != compareColumns && (0 != compareColumns.length)) {
			for (Object object : compareColumns) {
				CompareColumnMap compareColumnMap = (CompareColumnMap) object;
				Column column = fromSource ? compareColumnMap.getSource() : compareColumnMap.getDest();
				if (null != column)
					selectColumns.add(column);
			}
		}
		// Stored in the field so that a query design dialog opened later reuses the refreshed
		// columns.
		this.selectColumns = selectColumns;

		// The query is regenerated with the same arguments as in init, using the refreshed
		// columns.
		Table table = fromSource ? item.getSourceTable() : item.getDestTable();
		// 设置输入文本框内容
		sqlViewer.setText(pluginer.buildQuerySQL(fromSource, table, selectColumns.toArray(new Column[0]), null, item.getDataConfig().isRecordRowId()));
	}

}
