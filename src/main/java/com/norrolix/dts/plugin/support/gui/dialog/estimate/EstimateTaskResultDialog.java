/*
 * Shows the detail dialog for one estimate task as a two-column grid of name and value rows,
 * followed either by a paged table of code hints or by a tab folder of source and destination SQL.
 * The constructor takes the task's estimate statistics and, when the task has an item, its table
 * info. createDialogArea reads these shared fields to decide which rows appear. The task type
 * picks the heading and source rows, and the numeric result picks the status colour, the extra
 * buttons and how many tabs are built. On the destination tab the user can switch editing on,
 * reset to the stored SQL, and run a syntax check through the service.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.PageComposite;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.estimate.EstimateCode;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateSqlInfo;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.model.estimate.TableInfo;
import com.norrolix.dts.core.util.SyntaxUtil;
import com.norrolix.dts.plugin.support.gui.dialog.TaskDetailDialog;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Description: 评估结果对话框
 */
public class EstimateTaskResultDialog extends TaskDetailDialog {

	/**
	 * Read-only view of the source SQL, filled in createSourceDDLArea, where the source error span
	 * gets its red underline.
	 */
	protected StyledText sourceDDLText;
	/**
	 * Created only when the destination tab is built (result not 1 and not a big SQL); the edit
	 * and check listeners and setDestErrorLine all use it.
	 */
	protected StyledText destDDLText;
	protected Button viewConvertRuleButton;
	protected Button viewIncompButton;
	/**
	 * Serves as both "edit" and "reset": its label is swapped each time the destination text
	 * changes editable state.
	 */
	protected Button editButton;
	/**
	 * Sends whatever the destination text holds at click time, edits included, to the syntax
	 * check.
	 */
	protected Button checkButton;
	protected Button saveButton;
	
	/**
	 * 评估统计信息
	 */
	private EstimateStatistic estimateStatistic = new EstimateStatistic();
	
	/**
	 * 表和序列的信息
	 */
	private TableInfo tableInfo;

	/**
	 * 构造函数 @param parent 父窗体 @param task 评估任务
	 */
	public EstimateTaskResultDialog(Shell parent, PluginParam pluginParam, DtsShowableTask task) {
		// The superclass runs first; then the statistics from the field initializer are replaced
		// by the task's own, so every later method reads the task's data.
		super(parent, pluginParam, task);
		this.estimateStatistic = task.getEstimateStatistic();
		BaseItem item = task.getItem();
		if (item != null) {
			// The cast treats any item on this task as an EstimateItem, and a different item type
			// throws ClassCastException. With no item, tableInfo stays null and the table rows are
			// skipped.
			this.tableInfo = ((EstimateItem) item).getTableInfo();
		}
	}

	@Override
	protected String getTitle() {
		// Builds the title as the localized prefix, " - ", then the task name, for example
		// "<prefix> - T1".
		return new StringBuilder().append(Messages.getMessage("dts.dialog.TaskDetailDialog.estimate.title"))
				.append(" - ").append(task.getTaskName()).toString();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NONE);
		// Two columns hold one name cell and one value cell per row, as createEstimateStatusLabel
		// shows by adding a Label and then a Composite.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		String objectName = "";
		String title = "";
		// The task type picks both the row caption and its value: SQL tasks show the task type
		// name, code tasks show the file name, and all others show the object name.
		if (task.getTaskType() == TaskType.ESTIMATE_SQL) {
			title = Messages.getMessage("dts.dialog.TaskDetailDialog.row.name");
			objectName = Globals.getTaskTypeName(task.getTaskType());
		} else if (task.getTaskType() == TaskType.ESTIMATE_CODE) {
			objectName = estimateStatistic.getFileName();
			title = Messages.getMessage("dte.dialog.taskDetail.fileName");
		} else {
			BaseItem item = task.getItem();
			title = Messages.getMessage("dte.dialog.taskDetail.objectName");
			if (item != null) {
				// The schema prefix is added only when the schema is non-empty and the item is not
				// itself a schema. Schema "HR" with object "EMP" gives "HR.EMP", while a SCHEMA
				// item shows only its object name.
				if (StringUtil.isNotEmpty(item.getSourceSchema()) && item.getItemType() != ItemType.SCHEMA) {
					objectName = item.getSourceSchema();
					objectName = new StringBuilder(objectName).append(".").toString();
				}
				objectName = new StringBuilder(objectName).append(item.getSourceObjectName()).toString();
			}
		}
		createRow(rootComposite, new String[] { title, objectName }, null);
		
		// With no item, the type is empty, and the suffixes below may then stand alone, for
		// example "(x)".
		String type = task.getItem() != null ? Globals.getItemTypeName(task.getItem().getItemType(), false) : "";

		// SQL tasks get their SQL type string in parentheses. Table types are appended after it by
		// the next block, so both can stack, as in "T(a)(b)".
		if (task.getTaskType() == TaskType.ESTIMATE_SQL
				&& estimateStatistic.getSqlTypes() != null
				&& estimateStatistic.getSqlTypes().size() > 0) {
			type = new StringBuilder(String.valueOf(type)).append("(").append(estimateStatistic.getSqlTypeStr()).append(")")
					.toString();
		}
		if (tableInfo != null 
				&& tableInfo.getTableTypeList() != null
				&& tableInfo.getTableTypeList().size() > 0) {
			type = new StringBuilder(String.valueOf(type)).append("(").append(Globals.getEstimateTableInfoNameList(tableInfo.getTableTypeList())).append(")").toString();
		}
		createRow(rootComposite, new String[] { Messages.getMessage("dte.dialog.taskDetail.columnInfo.objectType"), type }, null);

		// The same result value is read again in createTaskDetail to decide which tabs exist.
		int estimateResult = task.getResult();
		
		createEstimateStatusLabel(rootComposite, estimateResult);
		
		// getSource returns null for every task type other than code and SQL, and for a code task
		// with no zip name, so those tasks get no source row.
		String source = getSource();
		if (CStringUtil.isNotEmpty(source)) {
			createRow(rootComposite, new String[] { Messages.getMessage("dts.estimate.summary_detail_col.source"), source }, ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN));
		}

		// The SQL info rows come before the table rows, so SQL details sit just under the status
		// line.
		if (task.getTaskType() == TaskType.ESTIMATE_SQL) {
			createSqlInfoRow(rootComposite);
		} 
		
		if (tableInfo != null) {
			createTableInfoRow(rootComposite);
		}
		
		// Code tasks get the hint table in place of the SQL tabs, and a code task with no hints
		// gets neither.
		if (task.getTaskType() == TaskType.ESTIMATE_CODE) {
			if (estimateStatistic.getEstimateCodes() != null && estimateStatistic.getEstimateCodes().size() > 0) {
				createCodeTable(rootComposite, estimateStatistic.getEstimateCodes());
			}
		} else {
			createTaskDetail(rootComposite);
		}
		
		return rootComposite;
	}

	/**
	 * Picks the source caption by task type. For SQL tasks without a file name it falls back to
	 * the localized database source message, so a SQL task always has a source row.
	 */
	private String getSource() {
		if (task.getTaskType() == TaskType.ESTIMATE_CODE) {
			if (CStringUtil.isNotEmpty(estimateStatistic.getZipName())) {
				return estimateStatistic.getZipName();
			}
		} else if (task.getTaskType() == TaskType.ESTIMATE_SQL) {
			if (CStringUtil.isNotEmpty(estimateStatistic.getFileName())) {
				return estimateStatistic.getFileName();
			} else {
				return Messages.getMessage("dts.estimate.summary_detail_col.source.db");
			} 
		} 
		
		return null;
	}
	
	/**
	 * 创建sql信息行 
	 * @param rootComposite
	 */
	protected void createSqlInfoRow(Composite rootComposite) {
		
		// Without SQL info no rows are added; createEstimateStatusLabel uses the same check to
		// skip its buttons.
		if (estimateStatistic.getSqlInfo() == null) {
			return;
		}
		EstimateSqlInfo sqlInfo = estimateStatistic.getSqlInfo();
		
		// The host row is shown only when host text exists; complexity and spec rows are always
		// shown once SQL info is present.
		if (CStringUtil.isNotEmpty(sqlInfo.getHostInfo())) {
			createRow(rootComposite, 
					new String[] { Messages.getMessage("dte.estimate.task.result.dialog.user.root"), sqlInfo.getHostInfo() }, 
					ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
		}

		
		// Complexity is the number followed by its text in parentheses: a complexity of 3 with
		// text "x" shows "3(x)".
		createRow(rootComposite, 
				new String[] { Messages.getMessage("dte.estimate.task.result.dialog.complexity"), String.valueOf(new StringBuilder(String.valueOf(sqlInfo.getComplexity())).append("(").append(sqlInfo.getComplexityStr()).append(")").toString()) }, 
				ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));

		createRow(rootComposite, 
				new String[] { Messages.getMessage("dte.estimate.task.result.dialog.spec"), Globals.getSqlSpecText(sqlInfo) }, 
				ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
		
	}
	
	/**
	 * 创建表信息行
	 * @param rootComposite
	 */
	protected void createTableInfoRow(Composite rootComposite) {
		// Counts use ">= 0", so zero is still shown and only a negative count hides the row; the
		// column block below instead needs a count above zero.
		if (tableInfo.getTableRowCount() >= 0) {
			createRow(rootComposite, 
					new String[] { Messages.getMessage("dts.estimate.summary_detail_col.tablerow"), String.valueOf(tableInfo.getTableRowCount()) }, 
					ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN));
		}
		if (CStringUtil.isNotEmpty(tableInfo.getTableUsed())) {
			createRow(rootComposite, 
					new String[] { Messages.getMessage("dts.estimate.summary_detail_col.tablesize"), String.valueOf(tableInfo.getTableUsed()) }, 
					ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN));
		}
		if (tableInfo.getColumnCount() > 0) {
			createRow(rootComposite, 
				new String[] { Messages.getMessage("dte.dialog.taskDetail.columnInfo.columnCount"), String.valueOf(tableInfo.getColumnCount()) }, 
				ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN));
			// The three labels and the three colours are added in the same order, so position i of
			// each list refers to the same column flag.
			List<String> columnInfo = new ArrayList<String>();
			columnInfo.add(Messages.getMessage("dte.dialog.taskDetail.columnInfo.columnLob"));
			columnInfo.add(Messages.getMessage("dte.dialog.taskDetail.columnInfo.columnInvalid"));
			columnInfo.add(Messages.getMessage("dte.dialog.taskDetail.columnInfo.columnLong"));
			List<Color> colors = new ArrayList<Color>();
			// A set flag is drawn dark blue and a clear flag dark grey, so all three labels always
			// appear and only their colour marks which flags hold.
			if (tableInfo.isColumnLob()) {
				colors.add(ColorFactory.getSystemColor(SWT.COLOR_DARK_BLUE));
			} else {
				colors.add(ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
			}
			
			if (tableInfo.isInvalidColumn()) {
				colors.add(ColorFactory.getSystemColor(SWT.COLOR_DARK_BLUE));
			} else {
				colors.add(ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
			}
			
			if (tableInfo.isColumnLong()) {
				colors.add(ColorFactory.getSystemColor(SWT.COLOR_DARK_BLUE));
			} else {
				colors.add(ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
			}
			
			// Lays the three flag labels out three per row, which puts them on a single row.
			createMultiValueRow(rootComposite, 
					Messages.getMessage("dte.dialog.taskDetail.columnInfo"), columnInfo, 3, colors);
		}
		
		// Index and constraint counts follow the same ">= 0" rule as the row count, so zero is
		// displayed.
		if (tableInfo.getIndexCount() >= 0) {
			createRow(rootComposite, 
					new String[] { Messages.getMessage("dte.dialog.taskDetail.indexCount"), String.valueOf(tableInfo.getIndexCount()) }, 
					ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN));
		}
		if (tableInfo.getConstraintCount() >= 0) {
			createRow(rootComposite, 
					new String[] { Messages.getMessage("dte.dialog.taskDetail.constraintCount"), String.valueOf(tableInfo.getConstraintCount()) }, 
					ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN));
		}
	}

	@Override
	protected void createTaskDetail(Composite rootComposite) {
		// The source tab is always built first; the steps after it return early by result and by
		// big-SQL state, so the order of checks decides how many tabs appear.
		int estimateResult = task.getResult();
		TabFolder estimateTabFolder = new TabFolder(rootComposite, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
		estimateTabFolder.setLayoutData(gridData);
		estimateTabFolder.setLayout(new GridLayout());
		
		//创建源DDL语句Tab
		Composite sourceComposite = new Composite(estimateTabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		sourceComposite.setLayout(gridLayout);
		sourceComposite.setBackground(rootComposite.getBackground());
		createSourceDDLArea(sourceComposite, estimateStatistic);
		TabItem sourceTableItem = new TabItem(estimateTabFolder, SWT.NONE);
		// For a big SQL the tab is captioned as a file name instead of as source SQL.
		if (!estimateStatistic.isBigSql()) {
			sourceTableItem.setText(Messages.getMessage("dte.taskdetail.dialog.source.sql"));
		} else {
			sourceTableItem.setText(Messages.getMessage("dte.taskdetail.dialog.sql.filename"));
		}
		sourceTableItem.setControl(sourceComposite);
		
		// Result 1 stops after the source tab: no error label, no destination tab, and so no
		// destDDLText or edit and check buttons.
		if (estimateResult == 1) {
			return;
		} 
		
		//大SQL不再显示其他TAB
		if (estimateStatistic.isBigSql()) {
			// A big SQL gets only a red reason label under the source text and no destination tab.
			Label label = new Label(sourceComposite, SWT.NONE);
			label.setText(Messages.getMessage("dte.taskdetail.dialog.file.errorreason"));
			label.setForeground(ColorFactory.getSystemColor(SWT.COLOR_RED));
			return;
		}
		
		//评估结果非完全兼容，显示源端原因
		createErrorLabel(true, sourceComposite, estimateStatistic);
		
		//创建达梦DDL语句Tab
		Composite destComposite = new Composite(estimateTabFolder, SWT.NONE);
		// Reached for results 0, 2 and 3 when the SQL is not big; all of them get the destination
		// tab.
		gridLayout = new GridLayout();
		destComposite.setLayout(gridLayout);
		destComposite.setBackground(rootComposite.getBackground());
		createDestDDLArea(destComposite, estimateStatistic);
		TabItem destTableItem = new TabItem(estimateTabFolder, SWT.NONE);
		destTableItem.setText(Messages.getMessage("dte.taskdetail.dialog.dest.sql"));
		destTableItem.setControl(destComposite);
		
		//评估结果不兼容，显示达梦端建议
		if (estimateResult == 3) {
			// Only result 3 adds the destination suggestion label. Result 2 and result 0 show the
			// destination SQL without it.
			createErrorLabel(false, destComposite, estimateStatistic);
		}
		
	}

	/**
	 * 创建评估状态label
	 * @param rootComposite
	 * @param estimateResult
	 */
	private void createEstimateStatusLabel(Composite rootComposite, int estimateResult) {
		// Any result outside 0 to 3 leaves the status empty and the colour null.
		String status = "";
		Color color = null;
		switch (estimateResult) {
		case 0:
			status = Messages.getMessage("estimate.task.result.unknow");
			color = ColorFactory.getSystemColor(SWT.COLOR_BLACK);
			break;
		case 1:
			status = Messages.getMessage("estimate.task.result.totalcompatible");
			color = ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN);
			break;
		case 2:
			status = Messages.getMessage("estimate.task.result.transformcompatible");
			color = ColorFactory.getSystemColor(SWT.COLOR_BLUE);
			break;
		case 3:
			status = Messages.getMessage("estimate.task.result.incompatible");
			color = ColorFactory.getSystemColor(SWT.COLOR_RED);
			break;
		default:
			break;
		}
		
		Label statusLabel = new Label(rootComposite, SWT.NONE);
		statusLabel.setText(Messages.getMessage("dialog.TaskDetailDialog.compatible.status"));
		
		// One cell for the status text plus one per button that may follow: result 2 adds the view
		// button (2 cells) and result 3 adds view and incompatible buttons (3 cells).
		int cmpColumns = 1;
		if (estimateResult == 2) {
			cmpColumns = 2;
		} else if (estimateResult == 3) {
			cmpColumns = 3;
		}
		Composite cmp = new Composite(rootComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(cmpColumns, false);
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		cmp.setLayout(gridLayout);
		cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		Text valueLabel = new Text(cmp, SWT.NONE);
		valueLabel.setText(status);
		valueLabel.setEditable(false);
		valueLabel.setForeground(color);
		// The buttons need SQL info; without it only the status text is shown.
		if (estimateStatistic.getSqlInfo() == null) {
			return;
		}
		
		if (estimateResult == 2
				|| estimateResult == 3) {
			//查看
			viewConvertRuleButton = new Button(cmp, SWT.PUSH);
			viewConvertRuleButton.setText(Messages.getMessage("dte.estimate.task.result.dialog.view"));
			viewConvertRuleButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Both buttons open the same dialog on the same statistics and differ only in
					// the boolean passed, true here and false for the incompatible button.
					EstimateConvertRuleDialog dlg = new EstimateConvertRuleDialog(
							EstimateTaskResultDialog.this.getShell(), 
							estimateStatistic, true);
					dlg.open();
				}
			});
		}
		if (estimateResult == 3) {
			viewIncompButton = new Button(cmp, SWT.PUSH);
			viewIncompButton.setText(Messages.getMessage("dte.estimate.task.result.dialog.view.incmp"));
			viewIncompButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					EstimateConvertRuleDialog dlg = new EstimateConvertRuleDialog(
							EstimateTaskResultDialog.this.getShell(), 
							estimateStatistic, false);
					dlg.open();
				}
			});
		}
	}
	
	/**
	 * 创建源DDL Composite
	 * @param rootComposite 父容器
	 * @param estimateStatistic 评估统计信息
	 */
	private void createSourceDDLArea(Composite rootComposite, EstimateStatistic estimateStatistic) {

		// Source keywords are requested with true and destination keywords with false. The text is
		// built read-only.
		sourceDDLText = createSqlText(rootComposite, dtsService.getKeywords(pluginParam, true), false);
		// Empty source SQL becomes a single space, so the widget always holds at least one
		// character.
		sourceDDLText.setText(CStringUtil.isNotEmpty(estimateStatistic.getSourceSql()) ? estimateStatistic.getSourceSql() : " ");
		if (estimateStatistic.getSourceErrorLine() != -1
				&& estimateStatistic.getSourceErrorCol() != -1
				&& CStringUtil.isNotEmpty(estimateStatistic.getSourceErrorText())) {
			int line = estimateStatistic.getSourceErrorLine();
			int col = estimateStatistic.getSourceErrorCol();
			sourceDDLText.setStyleRange(createErrorStyleRange(
					sourceDDLText.getOffsetAtLine(line) + col, 
					estimateStatistic.getSourceErrorText().length()));
		}
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 4;
		gridData.widthHint = 450;
		gridData.heightHint = 150;
		sourceDDLText.setLayoutData(gridData);
	}
	
	/**
	 * 创建错误的StyleRange
	 * @param start 下划线开始的位置
	 * @param length 下划线的长度
	 * @return
	 */
	private StyleRange createErrorStyleRange(int start, int length) {
		// Only an underline is set, in red, so the SQL keeps its normal text colour.
		StyleRange range = new StyleRange();
		range.start = start;
		range.length = length;
		range.underline = true;
		range.underlineColor = ColorFactory.getSystemColor(SWT.COLOR_RED);
		return range;
	}
	
	/**
	 * 创建达梦DDL Composite
	 * @param rootComposite 父容器
	 * @param estimateStatistic 评估统计信息
	 */
	private void createDestDDLArea(Composite rootComposite, final EstimateStatistic estimateStatistic) {

		// The destination text starts read-only; the edit button is the only thing that makes it
		// editable.
		destDDLText = createSqlText(rootComposite, dtsService.getKeywords(pluginParam, false), false);
		destDDLText.setText(CStringUtil.isNotEmpty(estimateStatistic.getDestSql()) ? estimateStatistic.getDestSql() : " ");
		// Must run after setText, because the offsets are computed against the text just loaded.
		setDestErrorLine();
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 4;
		gridData.widthHint = 450;
		gridData.heightHint = 150;
		destDDLText.setLayoutData(gridData);
		
		createDDLButton(rootComposite, estimateStatistic);
	}
	
	/**
	 * 设置达梦SQL语句的错误行
	 */
	private void setDestErrorLine() {
		// Shared with the reset path of the edit button, so the underline is drawn again after the
		// stored SQL is reloaded.
		if (estimateStatistic.getDestErrorLine() != -1
				&& estimateStatistic.getDestErrorCol() != -1
				&& CStringUtil.isNotEmpty(estimateStatistic.getDestErrorText())) {
			int line = estimateStatistic.getDestErrorLine();
			int col = estimateStatistic.getDestErrorCol();
			destDDLText.setStyleRange(createErrorStyleRange(
					destDDLText.getOffsetAtLine(line) + col, 
					estimateStatistic.getDestErrorText().length()));
		}
	}

	/**
	 * 创建StyledText
	 * @param parent： 父容器
	 * @param keyWords： 需要设置的关键字数组
	 * @param isEdit： 是否可编辑
	 * @return
	 */
	protected StyledText createSqlText(Composite parent, String[] keyWords, boolean isEdit) {
		// The layout data goes on the viewer's control, while the caller gets its StyledText
		// widget; every caller in this class passes false for editing.
		SqlTextViewer sqlViewer = new SqlTextViewer(parent, true);
		sqlViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sqlViewer.getConfiguration().setKeywords(keyWords);
		sqlViewer.setEditable(isEdit);
		return sqlViewer.getTextWidget();
	}

	/**
	 * 显示多值
	 * @param rootComposite：对话框的主体composite
	 * @param name：行名称
	 * @param values：值
	 * @param rowNum：每行的说明数量
	 * @param colors：字体颜色
	 */
	@Override
	protected void createMultiValueRow(Composite rootComposite, String name, List<String> values, int rowNum, List<Color> colors) {
		// Adds a fixed extra argument of 10 when calling the superclass variant, so callers here
		// pass one argument fewer.
		super.createMultiValueRow(rootComposite, name, values, rowNum, colors, 10);
	}

	/**
	 * 创建达梦sql区域的按钮
	 * @param parent：父容器
	 * @param estimateStatistic：评估统计信息
	 */
	protected void createDDLButton(Composite parent, final EstimateStatistic estimateStatistic) {
		// The buttons sit at the end and bottom of the destination tab, spanning four columns,
		// with no margins.
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		buttonComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.END, SWT.BOTTOM, true, false, 4, 1);
		gridData.verticalIndent = 0;
		buttonComposite.setLayoutData(gridData);
		
		editButton = new Button(buttonComposite, SWT.NONE);
		editButton.setText(Messages.getMessage("dte.task.result.dialog.button.edit"));
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// When editable, it resets: back to read-only, the label shows edit again, the
				// stored destination SQL is reloaded so edits are discarded, and the underline is
				// redrawn. Otherwise it unlocks the text and relabels the button as reset. Edits
				// are never written back into the statistics.
				if (destDDLText.getEditable()) {
					destDDLText.setEditable(false);
					editButton.setText(Messages.getMessage("dte.task.result.dialog.button.edit"));
					destDDLText.setText(CStringUtil.isNotEmpty(estimateStatistic.getDestSql()) ? estimateStatistic.getDestSql() : " ");
					setDestErrorLine();
				} else {
					destDDLText.setEditable(true);
					editButton.setText(Messages.getMessage("dte.task.result.dialog.button.reset"));
				}
			}
		});
		gridData = new GridData(SWT.END, SWT.FILL, true, false);
		gridData.widthHint = GUIConstant.BUTTON_DEFAULT_WIDTH;
		editButton.setLayoutData(gridData);
		
		checkButton = new Button(buttonComposite, SWT.NONE);
		checkButton.setText(Messages.getMessage("dte.task.result.dialog.button.check"));
		checkButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				try {
					// On success an information dialog opens. A SyntaxException shows the message
					// of its cause in an error dialog, both parented to the parent shell.
					dtsService.syntaxCheckSql(pluginParam, destDDLText.getText());
					SimpleMessageDialog.openInformation(getParentShell(), 
							Messages.getMessage("dte.task.dialog.check.result.compatility"));
				} catch (SyntaxUtil.SyntaxException e) {
					SimpleMessageDialog.openError(getParentShell(), e.getCause().getMessage());
				}
			}
		});
		gridData = new GridData(SWT.END, SWT.FILL, true, false);
		gridData.widthHint = GUIConstant.BUTTON_DEFAULT_WIDTH;
		checkButton.setLayoutData(gridData);
		
	}

	/**
	 * 创建代码提示表格
	 * @param rootComposite：父容器
	 * @param codeList：代码提示列表
	 */
	private void createCodeTable(Composite rootComposite, final List<EstimateCode> codeList) {
		// Columns 0, 1 and 2 map to code, position and suggestion; any other index falls back to
		// the base table.
		final CommonTableViewer table = new CommonTableViewer(rootComposite) {
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				EstimateCode code = (EstimateCode) element;
				switch (columnIndex) {
				case 0:
					return code.getCode();
				case 1:
					return code.getPosition();
				case 2:
					return code.getSuggestion();
				default:
					return super.getColumnText(element, columnIndex);
				}
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 200;
				case 1:
					return 150;
				case 2:
					return 500;
				default:
					return super.getColumnWidth(columnIndex);
				}
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}
		};
		table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Sets the column titles with no rows first; the first page of hints is loaded further
		// down, once the paging control exists.
		table.setElements(getColumnTitle(), new Object[0]);
		
		// The paging controls live in their own scrollable strip under the table, so they stay
		// reachable when the dialog is narrow.
		ScrolledComposite scrolledComposite = new ScrolledComposite(rootComposite, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0; 
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		scrolledComposite.setLayout(gridLayout);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		Composite btnComposite = new Composite(scrolledComposite, SWT.NONE);
		gridLayout = new GridLayout(12, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0; 
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, false, false, 2, 1);
		btnComposite.setLayoutData(gridData);
		PageComposite pageComposite = new PageComposite(btnComposite, 10) {
			@Override
			protected void refreshData() {
				// A refresh reloads the table with the current page of the code list.
				table.setElements(page(codeList.toArray()));
			}
		};
		// Shows the initial page; later pages come from refreshData, which rereads the whole code
		// list each time.
		table.setElements(pageComposite.page(codeList.toArray()));
		scrolledComposite.setContent(btnComposite);
		// The minimum size is the strip's preferred size, so scrollbars appear only when the
		// dialog is smaller than the controls.
		scrolledComposite.setMinSize(btnComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
	}
	
	/**
	 * Title order must match the column indices used in getColumnText and getColumnWidth.
	 */
	private String[] getColumnTitle() {
		return new String[] {Messages.getMessage("dte.dialog.code.detail.column.code"), 
				Messages.getMessage("dte.dialog.code.detail.column.position"), 
				Messages.getMessage("dte.dialog.code.detail.column.suggestion")};
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The OK button is relabelled as close, since the dialog only displays results.
		this.getOkButton().setText(Messages.getMessage("common.button.close"));
	}
	
	/**
	 * Answers false for a cancel button, so the relabelled close button is the one exit in the
	 * button bar.
	 */
	protected boolean hasCancelButton() {
		return false;
	}
	
	/**
	 * 创建提示框
	 * @param source：提示源 true为源端评估失败；false为达梦端评估失败
	 * @param rootComposite
	 */
	private void createErrorLabel(boolean source, Composite rootComposite, EstimateStatistic estimateStatistic) {
		// Source reasons are shown in red and destination suggestions in the default colour. The
		// exception text goes in as the message argument and may be null.
		Label label = new Label(rootComposite, SWT.NONE);
		String exception = null;
		if (source) {
			exception = estimateStatistic.getSourceException();
			label.setText(Messages.getMessage("dte.taskdetail.dialog.source.errorreason", new Object[] { exception }));
			label.setForeground(ColorFactory.getSystemColor(SWT.COLOR_RED));
		} else {
			exception = estimateStatistic.getDestException();
			label.setText(Messages.getMessage("dte.taskdetail.dialog.dest.suggestion", new Object[] { exception }));
		} 
	}
		
	
}
