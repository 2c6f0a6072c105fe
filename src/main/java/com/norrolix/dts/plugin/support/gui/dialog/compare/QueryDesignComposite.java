/*
 * Edits the WHERE conditions of a query on one table and keeps the generated SQL in step with
 * them. Toolbar buttons add, delete and reorder rows in a four-column editable table: column,
 * comparison operator, value and logical connector. After each change, resetSql rebuilds the SQL
 * through DtsApiService.buildQuerySQL from the table, the selected columns, the current rows and
 * the rowid flag. If showSql is set, a read-only viewer mirrors the result. The inner
 * QueryTableViewer turns combo selections into operator text and calls resetSql on its owning
 * composite after every cell edit. setUseRowid and setCompareColumns only replace inputs; the SQL
 * reflects them after the next resetSql.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.QueryDesignMode;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.plugin.support.gui.dialog.TableColumnChooseDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class QueryDesignComposite extends Composite {


    // Table条件树的添加删除修改上下按钮
    private ToolItem condAddItem, condDeleteItem, condUpItem, condDownItem;

    // Table条件树控件
    private QueryTableViewer condTv;

    private SqlTextViewer sqlTv;

    // 是否显示sql的样例
    private boolean showSql = false;

    private Table table;

    /**
     * Holds the result of the last resetSql; getSql returns it without rebuilding.
     */
    private String sql = "";
    
    private PluginParam pluginParam;
    
	private DtsApiService dtsService = new DtsApiService();
	/**
	 * Passed unchanged to buildQuerySQL.
	 */
	private boolean source;
	
    private Column[] selectColumns;
	/**
	 * Left false by the six-argument constructor.
	 */
	private boolean isUseRowid;

  

    /**
     * Same as the seven-argument form with isUseRowid left false.
     */
    public QueryDesignComposite(Composite parent, PluginParam pluginParam,  boolean source, Table table, Column[] selectColumns, boolean showSql) {
        super(parent, SWT.NONE);
        this.showSql = showSql;
        this.table = table;
        this.selectColumns = selectColumns;
        this.pluginParam = pluginParam;
        this.source = source;
        createContent();
    }

    public QueryDesignComposite(Composite parent, PluginParam pluginParam,  boolean source, Table table, Column[] selectColumns, boolean showSql, boolean isUseRowid) {
        super(parent, SWT.NONE);
        this.showSql = showSql;
        this.table = table;
        this.selectColumns = selectColumns;
        this.pluginParam = pluginParam;
        this.source = source;
        this.isUseRowid = isUseRowid;
        createContent();
    }

    /**
     * The condition area is a three-column grid: title label, filler label, toolbar, and below
     * them the table spanning all three.
     */
    private void createContent() {
        // 1.  - sql where子句
        // 条件列
        Composite conComp = new Composite(this, SWT.NONE); // 列
        GridLayout gl = new GridLayout(3, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        conComp.setLayout(gl);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        conComp.setLayoutData(gd);
        Label conColLabel = new Label(conComp, SWT.NONE);
        conColLabel.setText(getConLabelTitle());
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        conColLabel.setLayoutData(gd);
        // An empty label that takes up the middle cell so the toolbar sits at the right edge.
        new Label(conComp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));// 占位
        

        // 条件列左 - 添加删除按钮
        ToolBar condToolBar = new ToolBar(conComp, SWT.FLAT  | SWT.HORIZONTAL);
        gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        condToolBar.setLayoutData(gd);

        this.condAddItem = new ToolItem(condToolBar, SWT.PUSH);
        condAddItem.setImage(ImageFactory.getImage(Images.ADD));
        condAddItem.setToolTipText(Messages.getMessage("dts.dialog.CompareConfigDialog.sqlFilterTabItem.item_condadd"));
        condAddItem.setEnabled(true);

        this.condDeleteItem = new ToolItem(condToolBar, SWT.PUSH);
        condDeleteItem.setImage(ImageFactory.getImage(Images.DELETE));
        condDeleteItem.setToolTipText(Messages.getMessage("dts.dialog.CompareConfigDialog.sqlFilterTabItem.item_conddel"));

        this.condUpItem = new ToolItem(condToolBar, SWT.PUSH);
        condUpItem.setImage(ImageFactory.getImage(Images.UP));
        condUpItem.setToolTipText(Messages.getMessage("dts.dialog.CompareConfigDialog.sqlFilterTabItem.item_condup"));

        this.condDownItem = new ToolItem(condToolBar, SWT.PUSH);
        condDownItem.setImage(ImageFactory.getImage(Images.DOWN));
        condDownItem.setToolTipText(Messages.getMessage("dts.dialog.CompareConfigDialog.sqlFilterTabItem.item_conddown"));

        condToolBar.layout();

        // 条件表格
        this.condTv = new QueryTableViewer(conComp, QueryTableViewer.TV_TYPE_COL_COND, this);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        condTv.getTable().setLayoutData(gd);

        // 2. - sql
        if (showSql) {
            Label sqlLabel = new Label(this, SWT.NONE);
            sqlLabel.setText(Messages.getMessage("dts.dialog.CompareConfigDialog.sqlFilterTabItem.label_sql"));
            gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
            sqlLabel.setLayoutData(gd);
            sqlTv = new SqlTextViewer(this, SWT.BORDER | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);

            gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
            gd.heightHint = 150;
            sqlTv.getTextWidget().setLayoutData(gd);
        }

        // Called only after condTv and the optional sqlTv exist, because resetSql reads the table
        // rows and writes to the viewer. This builds the initial SQL with no conditions.
        resetSql();
        // -------- 事件 ------------

        // 添加条件事件
        condAddItem.addSelectionListener(new SelectionAdapter() {
            // Offers every column of the table in the chooser, or none if getColumns is null. It
            // then creates one unchecked row per chosen name, qualified by the table's schema and
            // name. The rows go to the hook before they are added and the SQL is rebuilt.
            public void widgetSelected(SelectionEvent e) {
                List<Column> columnList = new ArrayList<Column>();
                if (table.getColumns() != null) {
                    columnList.addAll(Arrays.asList(table.getColumns()));
                }
                TableColumnChooseDialog dialog = new TableColumnChooseDialog(getShell(), table, columnList, null, true,false);
                if (dialog.open() == Dialog.OK) {
                    List<String> coumnNames = dialog.getColumnList();
                    List<QueryDesignMode> queryObjectNodeList = new ArrayList<QueryDesignMode>();
                    for (String columnName : coumnNames) {
                        QueryDesignMode columnQueryObject = new QueryDesignMode(table.getSchemaName(), table.getName(), columnName, false);
                        queryObjectNodeList.add(columnQueryObject);
                    }
                    onAddQueryDesignMode(queryObjectNodeList);
                    condTv.add(queryObjectNodeList.toArray( new QueryDesignMode[0]));
                    resetSql();
                }

            }
        });

        // 删除条件事件
        condDeleteItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Removes all selected rows at once, then rebuilds the SQL so the order and count
                // of conditions match the table.
                condTv.remove(condTv.getSelectionElements());
                resetSql();
            }
        });

        // 往上事件
        condUpItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Moves the selection up; moving down passes false instead. Either way the SQL is
                // rebuilt, because row order is the condition order passed to buildQuerySQL.
                condTv.upAndDown(true);
                resetSql();
            }
        });
        // 往下事件
        condDownItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                condTv.upAndDown(false);
                resetSql();
            }
        });

    }

    /**
     * Empty hook that receives newly created rows before they enter the table, so an override can
     * change or extend them.
     */
    protected void onAddQueryDesignMode(List<QueryDesignMode> queryObjectNodeList) {
	}

	/**
	 * Title above the condition table; an override can change it.
	 */
	protected String getConLabelTitle() {
        return Messages.getMessage("dts.dialog.CompareConfigDialog.sqlFilterTabItem.label_concol");
    }

  

    // ---条件表格的相关方法--
    class QueryTableViewer extends CommonTableViewer {
        /**
         * Only TV_TYPE_COL_COND configures columns and editors; any other type leaves the viewer
         * without them, and every cell becomes read-only and blank.
         */
        public static final int TV_TYPE_OBJ = 1; // 选择列表表格
        public static final int TV_TYPE_COL_OUT = 2; // 选择输出列表表格
        public static final int TV_TYPE_COL_COND = 3; // 选择输条件列表表格
        private int type = TV_TYPE_COL_COND;
        /**
         * Owning composite, used to rebuild the SQL after each edit.
         */
        private QueryDesignComposite queryWhereComp;
       

        // 其他条件列格式
        private final String[] columnNamesColCon = { Messages.getMessage("dts.dialog.CompareConfigDialog.sqlFilterTabItem.tv_colcon_col_col"), Messages.getMessage("dts.dialog.CompareConfigDialog.sqlFilterTabItem.tv_colcon_col_comparestr"), Messages.getMessage("dts.dialog.CompareConfigDialog.sqlFilterTabItem.tv_colcon_col_comparevalue"), Messages.getMessage("dts.dialog.CompareConfigDialog.sqlFilterTabItem.tv_colcon_col_relation") };

        // 其他条件列单元格编辑器
        private TableComboBoxCellEditorExt columnRoptCellEditor;
        /**
         * The comparison editor offers QueryDesignMode.ROPTS in column 1; this connector editor
         * offers QueryDesignMode.LOPTS in column 3.
         */
        private TableComboBoxCellEditorExt columnLoptCellEditor;

     

        /**
         * type must be set before initTableViewer, since that method switches on it.
         */
        public QueryTableViewer(Composite parent, int type, QueryDesignComposite composite) {
            super(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
            this.type = type;
            this.queryWhereComp = composite;
            initTableViewer();
        }

        private void initTableViewer() {
            switch (type) {
            case TV_TYPE_OBJ:
                break;
            case TV_TYPE_COL_COND:
                setElements(columnNamesColCon, null);
                columnRoptCellEditor = new TableComboBoxCellEditorExt(this, QueryDesignMode.ROPTS, SWT.BORDER);
                columnRoptCellEditor.setVisibleItemCount(10);
                columnLoptCellEditor = new TableComboBoxCellEditorExt(this, QueryDesignMode.LOPTS, SWT.BORDER);
                columnLoptCellEditor.setVisibleItemCount(10);

                // Only columns 1 and 3 get combo editors here.
                setCellEditor(1, columnRoptCellEditor);
                setCellEditor(3, columnLoptCellEditor);
                break;
            default:
                break;
            }
        }

        public boolean isRowHeaderVisible() {
            return true;
        }

        /**
         * Column 0 is never editable, and columns 1 and 3 always are. Column 2 is editable unless
         * the row's operator equals one of the last two ROPTS entries. For example, with n
         * entries, picking entry n-1 or n-2 locks the value cell.
         */
        @Override
        protected boolean canModify(Object element, int columnIndex) {
            QueryDesignMode queryObject = (QueryDesignMode) element;

            boolean modify = false;

            switch (type) {
            case TV_TYPE_COL_COND:
                switch (columnIndex) {
                case 0:
                    modify = false;// 列名
                    break;
                case 1:
                    modify = true;// 比较符
                    break;
                case 2:
                    modify = !StringUtil.equals(queryObject.getColumnRopts(), QueryDesignMode.ROPTS[QueryDesignMode.ROPTS.length - 1]) && !StringUtil.equals(queryObject.getColumnRopts(), QueryDesignMode.ROPTS[QueryDesignMode.ROPTS.length - 2]);// 比较的值
                    break;
                case 3:
                    modify = true;// 与或
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }

            return modify;
        }

        @Override
        protected void modify(Object element, int columnIndex, Object newValue) {
            QueryDesignMode queryObj = (QueryDesignMode) element;
            // newValue must be non-null; it is trimmed before use, and values stored in the row
            // are these trimmed strings.
            String newText = StringUtil.trimToEmpty(newValue.toString());
            switch (type) {
            case TV_TYPE_COL_COND:
                switch (columnIndex) {
                case 1:
                    // The combo yields a selection index as text. "-1" (nothing chosen) maps to
                    // the first item, and "2" maps to getItems()[2]. Non-numeric or out-of-range
                    // text falls into the catch and also maps to the first item.
                    try {
                        if (StringUtil.equals(newText, "-1")) {
                            newText = columnRoptCellEditor.getItems()[0];
                        } else {
                            newText = columnRoptCellEditor.getItems()[Integer.parseInt(newText.toString())];
                        }
                    } catch (Exception e) {
                        newText = columnRoptCellEditor.getItems()[0];
                    }
                    queryObj.setColumnRopts(newText);

                    // 相关联值域的修改，并进行刷新
                    if (StringUtil.equals(newText, QueryDesignMode.ROPTS[QueryDesignMode.ROPTS.length - 1]) || StringUtil.equals(newText, QueryDesignMode.ROPTS[QueryDesignMode.ROPTS.length - 2])) {
                        queryObj.setColumnRoptValue("");// 将相关联的置为空
                    } else {
                        queryObj.setColumnRoptValue("<VALUE>");
                    }
                    // Refreshes the row so the value cell shows the text set just above.
                    this.refresh(queryObj);

                    super.modify(element, columnIndex, newText);
                    queryWhereComp.resetSql();
                    return;
                case 2:
                    // Free text typed as the value is stored trimmed.
                    queryObj.setColumnRoptValue(newText);
                    super.modify(element, columnIndex, newText);
                    queryWhereComp.resetSql();
                    return;
                case 3:
                    try {
                        if (StringUtil.equals(newText, "-1")) {
                            newText = columnLoptCellEditor.getItems()[0];
                        } else {
                            newText = columnLoptCellEditor.getItems()[Integer.parseInt(newText.toString())];
                        }
                    } catch (Exception e) {
                        newText = columnLoptCellEditor.getItems()[0];
                    }
                    queryObj.setColumnLopts(newText);
                    super.modify(element, columnIndex, newText);
                    queryWhereComp.resetSql();
                    return;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            // Other columns or viewer types still pass through to the base class and trigger a
            // rebuild.
            super.modify(element, columnIndex, newText);
            queryWhereComp.resetSql();
        }

        @Override
        protected Object getColumnText(Object element, int columnIndex) {
            // Any column or type not matched shows an empty string.
            QueryDesignMode queryObj = (QueryDesignMode) element;

            String text = "";
            switch (type) {
            case TV_TYPE_COL_COND:
                switch (columnIndex) {
                case 0:
                    text = queryObj.getColumnName();
                    break;
                case 1:
                    text = queryObj.getColumnRopts();
                    break;
                case 2:
                    text = queryObj.getColumnRoptValue();
                    break;
                case 3:
                    text = queryObj.getColumnLopts();
                    break;

                default:
                    break;
                }
                break;
            default:
                break;
            }
            return text;
        }

        @Override
        protected int getColumnStyle(int columnIndex) {
            return SWT.LEFT;
        }

        @Override
        protected int getColumnWidth(int columnIndex) {
            // Column 3 is fixed at 70 pixels; every other width comes from the base class.
            int width = super.getColumnWidth(columnIndex);
            switch (type) {
            case TV_TYPE_COL_COND:
                switch (columnIndex) {
                case 3:
                    width = 70;
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            return width;
        }

    }


	public String getSql() {
		return sql;
	}

	/**
	 * Rebuilds from the current fields and rows on each call, caches the result, and copies it
	 * into the viewer when that viewer exists.
	 */
	public void resetSql() {
		sql = dtsService.buildQuerySQL(pluginParam, source, table, selectColumns, getQueryDesignModes(), isUseRowid);
		if (sqlTv!=null) {
			sqlTv.setText(sql);
		}
	}
	
	/**
	 * Returns the rows in the order the table reports them, or an empty array when there are none.
	 * Every element is assumed to be a QueryDesignMode.
	 */
	public QueryDesignMode[] getQueryDesignModes() {
		List<QueryDesignMode> modes = new ArrayList<QueryDesignMode>();
		Object[] elements = condTv.getElements();
		if (elements== null || elements.length==0) {
			return modes.toArray(new QueryDesignMode[0]);
		} 
		for (Object element : elements) {
			modes.add((QueryDesignMode) element);
		}
		return modes.toArray(new QueryDesignMode[0]);
	}

	/**
	 * The toolbar items are enabled or disabled along with the composite.
	 */
	public void setEnabled(boolean enabled) {
	    super.setEnabled(enabled);
	    condAddItem.setEnabled(enabled);
	    condDeleteItem.setEnabled(enabled);
	    condDownItem.setEnabled(enabled);
	    condUpItem.setEnabled(enabled);
	}

	/**
	 * Does not rebuild; call resetSql for the SQL to reflect the change.
	 */
	public void setUseRowid(boolean isUseRowid) {
		this.isUseRowid=isUseRowid;
	}

	/**
	 * Replaces the selected columns given to buildQuerySQL, also without rebuilding.
	 */
	public void setCompareColumns(Column[] columns) {
		selectColumns = columns;
	}

}
