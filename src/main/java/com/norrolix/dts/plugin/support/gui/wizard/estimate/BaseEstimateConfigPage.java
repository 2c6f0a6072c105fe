/*
 * Builds the wizard page that sets up an estimate run along three optional tracks: database
 * objects, SQL statements and source code. createContent lays out one check box per track with its
 * sub-area, then fires selection events so the enabled states match the defaults. fillPage copies
 * the stored EstimaterConfigMode values back into the widgets. createPageMetadata writes the
 * widgets into that same config once beforeNextPageShow has passed check. In the SQL track a
 * StackLayout swaps between a database pane and a file pane; the database pane rebuilds its query
 * and slow-query text from the date and schema filters unless the user writes the SQL by hand.
 * Which controls exist depends on the source database type and on supportConfig, so several widget
 * fields can stay null.
 */
package com.norrolix.dts.plugin.support.gui.wizard.estimate;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.format.SQLFormatter;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.ObjectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.estimate.BaseEstimater;
import com.norrolix.dts.core.transformer.estimate.EstimaterMetaData;
import com.norrolix.dts.driver.DriverLoader;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.dialog.convert.ConfigConvertRuleDialog;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.EstimateFileUploadDialog;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.EstimateFilterSqlDialog;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.EstimateSqlDetailDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseConfigPage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/*
 * 类BaseEstimateConfigPage的实现描述：评估配置页面
 */
public class BaseEstimateConfigPage extends BaseConfigPage {

	/**
	 * Length cap for the summaries built by getSchemaText and getPathsText. Once the text passes
	 * 10000 characters the loop stops and an ellipsis is appended, so the read-only fields never
	 * receive an unbounded list.
	 */
	protected static final int MAX_LEN = 10000;
	/**
	 * Two spaces placed before the trailing ellipsis when a summary is cut at MAX_LEN.
	 */
	protected static final String indent = "  ";

	/**
	 * Switches for the three tracks. validatePage keeps the page incomplete while none of them is
	 * checked, and createPageMetadata stores each one as the matching estimate flag.
	 */
	protected Button objectButton, sqlButton, codeButton;

	/**
	 * Sub-areas that each track switch passes as a whole to GUIUtil.enableComposite.
	 */
	private Composite objectComposite;
	private Composite sqlComposite;
	private Composite codeComposite;

	/**
	 * Radio pair that picks where SQL comes from. Besides setting sqlFromFile, each radio chooses
	 * the top control of the StackLayout built in createSqlArea.
	 */
	protected Button sqlDbButton, sqlFileButton;
	/**
	 * Holds the generated SQL preview rewritten by refreshQuerySqlText. It becomes editable only
	 * while querySqlButton is checked, and it then holds hand-written SQL that the refresh leaves
	 * alone.
	 */
	protected Text querySqlText;
	protected Button querySqlButton;
	/**
	 * Date and time halves of the optional start and end filters. The refresh methods and
	 * createPageMetadata join them as "date time" text, and check parses each half back
	 * separately.
	 */
	protected DateChooserCombo startDateCombo;
	protected DateChooserCombo endDateCombo;
	protected SWTTimeChooser startDateChooser;
	protected SWTTimeChooser endDateChooser;

	/**
	 * File-pane controls. The combo's selected index is stored as sqlFileType and also picks the
	 * extension filter for the file dialog.
	 */
	protected Combo sqlFileTypeCombo;
	protected Text sqlFilePathText;
	protected Button browserSqlFileButton;
	protected Combo encodeCombo;
	protected Text separatorText;

	protected Text codeFilePathText;
	protected Button browserCodeFileButton;
	/**
	 * Check boxes that turn the start and end filters on. When a box is unchecked its combo and
	 * time chooser are disabled, its bound is left out of the generated SQL, and it is stored as
	 * an empty string.
	 */
	protected Button startDateCheckButton;
	protected Button endDateCheckButton;

	/**
	 * Driver jar summary and its browse button. Both follow the custom-driver check box, which is
	 * created disabled.
	 */
	protected Text codeDriverPathText;
	protected Button useCustomDriverButton;
	protected Button browserDriverButton;

	/**
	 * Shows the default driver version under the code area when it can be read; otherwise the
	 * label stays empty.
	 */
	protected Label versionLabel;
	/**
	 * Schema filter controls. They exist only when supportConfig accepts schemaList, which is why
	 * other methods test them for null.
	 */
	protected Button sqlSchemaButton;
	protected Text sqlSchemaText;
	/**
	 * Table detail check boxes. The type, data and constraint boxes are created only when
	 * supportTableInfo is true and stay null otherwise, so each use of them repeats that test.
	 */
	protected Button tableInfoButton, tableTypeButton;
	protected Button tableRowsButton, tableDataButton;
	protected Button tableColumnButton, indexInfoButton;
	protected Button constraintInfoButton;

	/**
	 * Slow SQL controls, created only when supportSlowSql is true. They share queryButtonSelected
	 * with the manual query box.
	 */
	private Button slowSqlButton;
	private Text slowSqlText;
	private Button querySlowSqlButton;

	/**
	 * Created only when supportConvert is true; it opens the conversion rule dialog.
	 */
	private Button convertButton;
	/**
	 * File lists edited directly by EstimateFileUploadDialog; each dialog's afterok rebuilds the
	 * matching summary text from its list. fillPage may replace a list with the stored one, and
	 * createPageMetadata writes the list back to the config.
	 */
	private List<DtsFile> sqlFilePaths = new ArrayList<DtsFile>();
	private List<DtsFile> codeFilePaths = new ArrayList<DtsFile>();
	private List<DtsFile> codeDriverPaths = new ArrayList<DtsFile>();
	/**
	 * Left margin in pixels that indents a sub-area under the check box that controls it.
	 */
	private static final int LEVEL_WIDTH = 30;
	/**
	 * Labels for the SQL file type combo. Index 0 filters for *.sql and *.txt files and any other
	 * index for *.xml files (see getSqlFilterExtensions); the index, not the label, is what gets
	 * stored.
	 */
	public static final String[] sqlFileTypes = {
			Messages.getMessage("estimate.page.config.estimateSql.fileType.txt"),
			Messages.getMessage("estimate.page.config.estimateSql.fileType.Mybatis"),
			Messages.getMessage("estimate.page.config.estimateSql.fileType.IBatis") };

	public BaseEstimateConfigPage() {
		super();
		setTitle(Messages.getMessage("estimate.page.config.title"));
		setDescription(Messages.getMessage("estimate.page.config.description"));
	}

	/**
	 * Builds the three track sections and the strategy section. It then fires synthetic events so
	 * the sub-areas start in a state that matches their switches, and only after that attaches the
	 * modify listeners.
	 */
	@Override
	protected void createContent(Composite rootComposite) {
		// 评估对象
		Composite composite = this.createLabelComposite(rootComposite,
				Messages.getMessage("dts.page.baseEstimateConfigPage.title.content"));

		// Each switch only forwards its new state. The sub-area is created right after its switch
		// so it sits below it in the one-column grid.
		objectButton = new Button(composite, SWT.CHECK);
		objectButton.setText(Messages.getMessage("estimate.page.config.estimateObject"));
		objectButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (objectButton.getSelection()) {
					objectButtonChange(true);
				} else {
					objectButtonChange(false);
				}
			}

		});
		this.createObjectArea(composite);

		sqlButton = new Button(composite, SWT.CHECK);
		sqlButton.setText(Messages.getMessage("estimate.page.config.estimateSql"));
		sqlButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (sqlButton.getSelection()) {
					sqlButtonChange(true);
				} else {
					sqlButtonChange(false);
				}
			}

		});
		this.createSqlArea(composite);

		codeButton = new Button(composite, SWT.CHECK);
		codeButton.setText(Messages.getMessage("estimate.page.config.estimateCode"));
		codeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (codeButton.getSelection()) {
					codeButtonChange(true);
				} else {
					codeButtonChange(false);
				}
			}

		});
		this.createCodeArea(composite);

		composite = this.createLabelComposite(rootComposite, Messages.getMessage("dts.baseTransformConfigPage.label.strategy",
				new Object[] { Globals.getPluginTypeName(this.getPluginer().getPluginType()) }));
		this.createStrategyComposite(composite);

		// Defaults are objects and SQL on, code off. The objectButton event enables the object
		// area. The sqlDbButton event puts the database pane on top of the stack. The codeButton
		// event disables the unchecked code area. The tableInfoButton event disables the detail
		// boxes, because tableInfoButton starts unchecked.
		objectButton.setSelection(true);
		sqlButton.setSelection(true);
		objectButton.notifyListeners(SWT.Selection, null);

		sqlDbButton.notifyListeners(SWT.Selection, null);
		codeButton.notifyListeners(SWT.Selection, null);
		tableInfoButton.notifyListeners(SWT.Selection, null);

		// 根据首次进入时的情况，确认并置Next按钮的可用性
		this.setModifyListener(objectButton);
		this.setModifyListener(sqlButton);
		this.setModifyListener(codeButton);
		this.setModifyListener(sqlDbButton);
		this.setModifyListener(sqlFileButton);
		this.setModifyListener(querySqlText);
		this.setModifyListener(querySqlButton);
		this.setModifyListener(startDateCombo);
		this.setModifyListener(endDateCombo);
		this.setModifyListener(startDateChooser);
		this.setModifyListener(endDateChooser);
		this.setModifyListener(sqlFileTypeCombo);
		this.setModifyListener(sqlFilePathText);
		this.setModifyListener(encodeCombo);
		this.setModifyListener(separatorText);
		this.setModifyListener(codeFilePathText);
		this.setModifyListener(startDateCheckButton);
		this.setModifyListener(endDateCheckButton);
		this.setModifyListener(codeDriverPathText);
		this.setModifyListener(useCustomDriverButton);
		// sqlSchemaText is null when the schema filter is not supported. The three table-info
		// boxes below exist only under supportTableInfo, hence both guards.
		if (sqlSchemaText != null) {
			this.setModifyListener(sqlSchemaText);
		}
		this.setModifyListener(tableInfoButton);
		if (supportTableInfo()) {
			this.setModifyListener(tableTypeButton);
			this.setModifyListener(tableDataButton);
			this.setModifyListener(constraintInfoButton);
		}
		this.setModifyListener(tableRowsButton);
		this.setModifyListener(tableColumnButton);
		this.setModifyListener(indexInfoButton);

		this.initSelectTypeComposite();
	}

	// 创建子容器
	private Composite createSubArea(Composite rootComposite, int colSpan, int colNum) {
		// Returns a full-width container that spans colSpan parent columns and has colNum inner
		// columns and zero margins. The LEVEL_WIDTH left margin makes it read as a child of the
		// switch above it, and there are 10 pixels between rows.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = colNum;
		// 设置容器的边界为0
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		// 左侧保留2级tree的宽度
		gridLayout.marginLeft = LEVEL_WIDTH;
		// 设置容器内部组件之间的垂直间隔
		gridLayout.verticalSpacing = 10;

		GridData fullRowGridData = new GridData();
		fullRowGridData.horizontalAlignment = GridData.FILL;
		fullRowGridData.verticalAlignment = GridData.FILL;
		fullRowGridData.grabExcessHorizontalSpace = true;
		fullRowGridData.grabExcessVerticalSpace = false;
		// 水平跨几列
		fullRowGridData.horizontalSpan = colSpan;

		Composite container = new Composite(rootComposite, SWT.NONE);
		container.setLayoutData(fullRowGridData);
		container.setLayout(gridLayout);
		return container;
	}

	/**
	 * Same as createSubArea but without the indent or row spacing. Callers adjust the result by
	 * casting getLayout() to GridLayout, which works because this method always installs one.
	 */
	protected Composite getSubContainer(Composite parent, int colSpan, int colNum) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = colNum;
		// 设置容器的边界为0
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		GridData fullRowGridData = new GridData();
		fullRowGridData.horizontalAlignment = GridData.FILL;
		fullRowGridData.verticalAlignment = GridData.FILL;
		fullRowGridData.grabExcessHorizontalSpace = true;
		fullRowGridData.grabExcessVerticalSpace = false;
		// 水平跨几列
		fullRowGridData.horizontalSpan = colSpan;

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(fullRowGridData);
		container.setLayout(gridLayout);
		return container;
	}

	// 评估对象区域
	protected void createObjectArea(Composite rootComposite) {
		// The object area spans both parent columns and has one column inside. The first row holds
		// the select-type composite from the base class, placed in a two-column holder.
		objectComposite = this.createSubArea(rootComposite, 2, 1);
		Composite selectTypeComp = this.getSubContainer(objectComposite, 1, 2);
		Composite comp = this.createSelectTypeComposite(selectTypeComp, false, false);
		// The cast assumes the base class's composite uses a GridLayout; it is switched to two
		// columns with a 10-pixel side margin and no vertical gaps.
		GridLayout layout = (GridLayout) comp.getLayout();
		layout.numColumns = 2;
		layout.marginWidth = 10;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		// 表对象信息
		tableInfoButton = new Button(objectComposite, SWT.CHECK);
		tableInfoButton.setText(Messages.getMessage("estimate.page.config.tableInfo"));
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		tableInfoButton.setLayoutData(gridData);
		tableInfoButton.setSelection(false);
		tableInfoButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The detail boxes follow tableInfoButton only while it is enabled. So when
				// objectButtonChange disables the object area and re-fires this event, the detail
				// boxes are disabled too, even if tableInfoButton is still checked.
				tableInfoButtonChanged(tableInfoButton.isEnabled() && tableInfoButton.getSelection());
			}
		});

		// Detail boxes sit in three columns, indented one more LEVEL_WIDTH under tableInfoButton.
		Composite composite = getSubContainer(objectComposite, 1, 3);
		GridLayout gridLayout = (GridLayout) composite.getLayout();
		// 左侧保留2级tree的宽度
		gridLayout.marginLeft = LEVEL_WIDTH;
		// 设置容器内部组件之间的垂直间隔
		gridLayout.verticalSpacing = 10;
		this.createTableInfoComposite(composite);

	}

	/**
	 * Every box created here starts checked. For an ACCESS source the type, data and constraint
	 * boxes are skipped, which leaves only rows, columns and indexes.
	 */
	private void createTableInfoComposite(Composite composite) {
		// 类型
		if (this.supportTableInfo()) {
			tableTypeButton = new Button(composite, SWT.CHECK);
			tableTypeButton.setText(Messages.getMessage("estimate.page.config.tableType"));
			tableTypeButton.setSelection(true);
		}

		// 行数
		tableRowsButton = new Button(composite, SWT.CHECK);
		tableRowsButton.setText(Messages.getMessage("estimate.page.config.tableRowCount"));
		tableRowsButton.setSelection(true);

		// 数据
		if (this.supportTableInfo()) {
			tableDataButton = new Button(composite, SWT.CHECK);
			tableDataButton.setText(Messages.getMessage("estimate.page.config.tableData"));
			tableDataButton.setSelection(true);
		}

		// 字段
		tableColumnButton = new Button(composite, SWT.CHECK);
		tableColumnButton.setText(Messages.getMessage("estimate.page.config.tableColumns"));
		tableColumnButton.setSelection(true);

		// 索引
		indexInfoButton = new Button(composite, SWT.CHECK);
		indexInfoButton.setText(Messages.getMessage("estimate.page.config.tableIndexes"));
		indexInfoButton.setSelection(true);

		// 约束
		if (this.supportTableInfo()) {
			constraintInfoButton = new Button(composite, SWT.CHECK);
			constraintInfoButton.setText(Messages.getMessage("estimate.page.config.tableCheck"));
			constraintInfoButton.setSelection(true);
		}
	}

	/**
	 * Adds the label and the two radio buttons, with the database radio selected. The listeners
	 * that switch the stack are added later in createSqlArea, because the panes they show do not
	 * exist yet.
	 */
	private void createSqlFromSelect(Composite rootComposite) {
		Composite comp = this.getSubContainer(rootComposite, 1, 3);

		Label sqlLabel = new Label(comp, SWT.NONE);
		sqlLabel.setText(Messages.getMessage("estimate.page.config.sqlget"));

		sqlDbButton = new Button(comp, SWT.RADIO);
		sqlDbButton.setText(Messages.getMessage("estimate.page.config.sqlDb"));
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		sqlDbButton.setLayoutData(gridData);
		sqlDbButton.setSelection(true);

		sqlFileButton = new Button(comp, SWT.RADIO);
		sqlFileButton.setText(Messages.getMessage("estimate.page.config.sqlFile"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		sqlFileButton.setLayoutData(gridData);
	}

	/**
	 * Fills the three-column database pane with, in order: the query SQL row, the optional slow
	 * SQL rows, the optional schema filter row, then the start and end date rows. Every filter
	 * change calls both refresh methods so the two previews stay in step.
	 */
	private void createSqlFromDbComp(Composite composite) {
		// 1.查询SQL
		Label querySqlLabel = new Label(composite, SWT.NONE);
		querySqlLabel.setText(Messages.getMessage("estimate.page.config.estimateSql.querysql"));

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		querySqlText = new Text(composite, SWT.BORDER);
		querySqlText.setLayoutData(gd);
		querySqlText.setMessage(Messages.getMessage("estimate.page.config.estimateSql.querysql.message"));
		// Read-only until querySqlButton is checked. A double-click opens a formatted view, and
		// its edits are accepted only while manual SQL is on.
		querySqlText.setEditable(false);
		querySqlText.addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(MouseEvent e) {
				new EstimateSqlDetailDialog(getShell(), SQLFormatter.format(querySqlText.getText())) {

					@Override
					protected void configureShell(Shell shell) {
						super.configureShell(shell);
						// The detail dialog opens at a fixed 1000 by 600 pixels.
						shell.setSize(1000, 600);
					}

					@Override
					protected boolean canEdit() {
						return (querySqlButton.getSelection());
					}

					@Override
					protected void afterOkPressed(String destSql) {
						querySqlText.setText(destSql);
					}

				}.open();
			}
		});

		// 启用手工编写查询SQL
		querySqlButton = new Button(composite, SWT.CHECK);
		querySqlButton.setText(Messages.getMessage("estimate.page.config.estimateSql.querysql.button"));
		querySqlButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				queryButtonSelected();
			}
		});

		// 慢SQL
		if (this.supportSlowSql()) {
			// The box enables slowSqlText and its manual box only while it is checked; that work
			// is done in queryButtonSelected.
			slowSqlButton = new Button(composite, SWT.CHECK);
			slowSqlButton.setText(Messages.getMessage("dte.estimate.config.page.slow.sql"));
			slowSqlButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					queryButtonSelected();
				}
			});

			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			slowSqlText = new Text(composite, SWT.BORDER);
			slowSqlText.setLayoutData(gd);
			slowSqlText.setEditable(true);
			slowSqlText.setMessage(Messages.getMessage("estimate.page.config.estimateSql.slowsql.message"));
			slowSqlText.addMouseListener(new MouseAdapter() {

				public void mouseDoubleClick(MouseEvent e) {
					new EstimateSqlDetailDialog(getShell(), SQLFormatter.format(slowSqlText.getText())) {

						@Override
						protected void configureShell(Shell shell) {
							super.configureShell(shell);
							shell.setSize(1000, 600);
						}

						@Override
						protected boolean canEdit() {
							return (querySlowSqlButton.getSelection());
						}

						@Override
						protected void afterOkPressed(String destSql) {
							slowSqlText.setText(destSql);
						}

					}.open();
				}
			});

			querySlowSqlButton = new Button(composite, SWT.CHECK);
			querySlowSqlButton.setText(Messages.getMessage("dte.estimate.config.page.slow.querysql"));
			querySlowSqlButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					queryButtonSelected();
				}
			});
		}

		// The schema row appears only when the config mode supports schemaList for this plugin
		// type and id.
		if (this.supportConfig(((EstimaterConfigMode) this.getMetaData().getConfig()).schemaList)) {
			// 2.schema过滤
			Label sqlSchemaLabel = new Label(composite, SWT.NONE);
			sqlSchemaLabel.setText(Messages.getMessage("estimate.page.config.estimateSql.filterSchema") + ":");

			sqlSchemaText = new Text(composite, SWT.BORDER);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			sqlSchemaText.setLayoutData(gd);
			sqlSchemaText.setEditable(false);

			sqlSchemaButton = new Button(composite, SWT.PUSH);
			sqlSchemaButton.setText(Messages.getMessage("estimate.page.config.estimateSql.selectSchema"));
			sqlSchemaButton.addSelectionListener(new SelectionAdapter() {

				@SuppressWarnings("unchecked")
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The current list is read from the plugin's config. afterOk writes the chosen
					// list back there before refreshing, because both refresh methods take
					// schemaList from the config, not from sqlSchemaText.
					List<String> schemaList = (List<String>) ObjectUtil.depthObject(
							((EstimaterConfigMode) getPluginer().getMetaData().getConfig()).schemaList.getValue());
					EstimateFilterSqlDialog dlg = new EstimateFilterSqlDialog(getShell(), getPluginer(), schemaList) {

						@Override
						protected void afterOk(List<String> schemaList) {
							((EstimaterConfigMode) BaseEstimateConfigPage.this.getPluginer().getMetaData().getConfig()).schemaList
									.setValue(schemaList);
							sqlSchemaText.setText(getSchemaText(schemaList));
							refreshQuerySqlText();
							refreshSlowSqlText();
						}

					};
					dlg.open();

				}

			});
		}

		// 3.开始时间过滤
		startDateCheckButton = new Button(composite, SWT.CHECK);
		startDateCheckButton.setText(Messages.getMessage("estimate.page.config.estimateSql.startDate.enable") + ":");
		// Toggling the start filter enables or disables its date and time widgets and regenerates
		// both previews, so the bound appears in or drops out of the SQL at once.
		startDateCheckButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (startDateCheckButton.getSelection()) {
					startDateCombo.setEnabled(true);
					startDateChooser.setEnabled(true);
				} else {
					startDateCombo.setEnabled(false);
					startDateChooser.setEnabled(false);
				}
				refreshQuerySqlText();
				refreshSlowSqlText();
			}

		});

		Composite subComp = this.getSubContainer(composite, 2, 2);

		// This one GridData, 100 pixels scaled for screen DPI, is reused for all four date and
		// time widgets.
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = SWTUtility.scaleByDPI(100);

		startDateCombo = new DateChooserCombo(subComp, SWT.BORDER);
		// The combo text is yyyy-MM-dd. Appending the time editor text gives the yyyy-MM-dd
		// HH:mm:ss form that fillPage parses back.
		startDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		startDateCombo.setEnabled(true);
		startDateCombo.setLayoutData(gridData);
		startDateCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				refreshQuerySqlText();
				refreshSlowSqlText();
			}
		});

		startDateChooser = new SWTTimeChooser(subComp, SWT.BORDER);
		startDateChooser.setLayoutData(gridData);
		startDateChooser.getTimeEditor().addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String time = ((Text) e.getSource()).getText();
				// An empty time is skipped, so clearing the editor while typing does not
				// regenerate SQL with only a date.
				if (CStringUtil.isEmpty(time)) {
					return;
				}
				refreshQuerySqlText();
				refreshSlowSqlText();
			}
		});
		// Both start widgets end up disabled, which matches the unchecked filter box; the earlier
		// setEnabled(true) has no lasting effect.
		startDateChooser.setEnabled(false);
		startDateCombo.setEnabled(false);

		// 4.结束时间过滤
		endDateCheckButton = new Button(composite, SWT.CHECK);
		endDateCheckButton.setText(Messages.getMessage("estimate.page.config.estimateSql.endDate.enable") + ":");
		endDateCheckButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (endDateCheckButton.getSelection()) {
					endDateCombo.setEnabled(true);
					endDateChooser.setEnabled(true);
				} else {
					endDateCombo.setEnabled(false);
					endDateChooser.setEnabled(false);
				}
				refreshQuerySqlText();
				refreshSlowSqlText();
			}

		});

		subComp = this.getSubContainer(composite, 2, 2);

		endDateCombo = new DateChooserCombo(subComp, SWT.BORDER);
		endDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		endDateCombo.setEnabled(true);
		endDateCombo.setLayoutData(gridData);
		endDateCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				refreshQuerySqlText();
				refreshSlowSqlText();
			}
		});

		endDateChooser = new SWTTimeChooser(subComp, SWT.BORDER);
		endDateChooser.setLayoutData(gridData);
		endDateChooser.getTimeEditor().addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String time = ((Text) e.getSource()).getText();
				if (CStringUtil.isEmpty(time)) {
					return;
				}
				refreshQuerySqlText();
				refreshSlowSqlText();
			}
		});
		endDateChooser.setEnabled(false);
		endDateCombo.setEnabled(false);

	}

	/**
	 * Fills the three-column file pane with the type combo, the path summary with its browse
	 * button, the encoding combo and the separator field.
	 */
	private void createSqlFromFileComp(Composite sqlFileComposite) {
		// 1.sql文件类型
		Label sqlFileTypeLabel = new Label(sqlFileComposite, SWT.NONE);
		sqlFileTypeLabel.setText(Messages.getMessage("estimate.page.config.estimateSql.fileType"));

		sqlFileTypeCombo = new Combo(sqlFileComposite, SWT.BORDER | SWT.READ_ONLY);
		sqlFileTypeCombo.setItems(sqlFileTypes);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		sqlFileTypeCombo.setLayoutData(gridData);
		sqlFileTypeCombo.select(0);
		sqlFileTypeCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changing the type clears the chosen files and their summary, since the extension
				// filter changes with it (*.sql and *.txt versus *.xml).
				sqlFilePathText.setText("");
				sqlFilePaths.clear();
			}

		});

		// 2.sql文件路径
		Label sqlFilePathLabel = new Label(sqlFileComposite, SWT.NONE);
		sqlFilePathLabel.setText(Messages.getMessage("estimate.page.config.estimateSql.filePath"));

		sqlFilePathText = new Text(sqlFileComposite, SWT.BORDER);
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, false);
		sqlFilePathText.setLayoutData(gridData2);
		sqlFilePathText.setEditable(false);

		browserSqlFileButton = new Button(sqlFileComposite, SWT.PUSH);
		browserSqlFileButton.setText(Messages.getMessage("common.button.browse.keyb"));
		browserSqlFileButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog works on sqlFilePaths itself. After OK, afterok rebuilds the
				// semicolon-joined summary from that list.
				EstimateFileUploadDialog dlg = new EstimateFileUploadDialog(getShell(), sqlFilePaths) {

					@Override
					protected String[] getFilterExtensions() {
						return getSqlFilterExtensions();
					}

					@Override
					protected void afterok() {
						sqlFilePathText.setText(getPathsText(sqlFilePaths));
					}

				};
				dlg.open();
			}
		});

		// 3.sql文件编码格式
		Label encodeLabel = new Label(sqlFileComposite, SWT.NONE);
		encodeLabel.setText(Messages.getMessage("estimate.page.config.estimateSql.encode"));
		encodeCombo = new Combo(sqlFileComposite, SWT.BORDER | SWT.READ_ONLY);
		// encodeCombo and separatorText share the type combo's GridData, which has horizontalSpan
		// 2, so they fill both the text and button columns.
		encodeCombo.setLayoutData(gridData);
		encodeCombo.add("UTF-8");
		encodeCombo.add("UTF-16");
		encodeCombo.add("GBK");
		encodeCombo.add("GB2312");
		encodeCombo.add("GB18030");
		encodeCombo.add("ISO-8859-1");
		encodeCombo.select(0);

		// 4.声明一行多SQL的分隔符
		Label separatorLabel = new Label(sqlFileComposite, SWT.NONE);
		separatorLabel.setText(Messages.getMessage("estimate.page.config.estimateSql.separator"));
		separatorText = new Text(sqlFileComposite, SWT.BORDER);
		separatorText.setLayoutData(gridData);
		// The separator starts from the stored config value; check rejects it if it is blank after
		// trimming.
		separatorText.setText(((EstimaterConfigMode) this.getMetaData().getConfig()).separator.getValue());

	}

	// 评估Sql区域
	protected void createSqlArea(Composite rootComposite) {
		// Builds the SQL area: the source radios, a stacked pair of database and file panes, and
		// an optional conversion rule row.
		sqlComposite = this.createSubArea(rootComposite, 2, 1);
		this.createSqlFromSelect(sqlComposite);

		Composite sqlShowComposite = this.getSubContainer(sqlComposite, 1, 1);
		// Only one pane is shown at a time. topControl starts unset and is first chosen by the
		// synthetic sqlDbButton event in createContent.
		final StackLayout sqlStackLayout = new StackLayout();
		sqlShowComposite.setLayout(sqlStackLayout);

		// 数据库动态抽取SQL区域
		Composite sqlDbComposite = this.getSubContainer(sqlShowComposite, 1, 3);
		GridLayout layout = (GridLayout) sqlDbComposite.getLayout();
		layout.verticalSpacing = 10;
		this.createSqlFromDbComp(sqlDbComposite);

		// 文件sql区域
		Composite sqlFileComposite = this.getSubContainer(sqlShowComposite, 1, 3);
		layout = (GridLayout) sqlFileComposite.getLayout();
		layout.verticalSpacing = 10;
		this.createSqlFromFileComp(sqlFileComposite);
		// 规则转换
		if (this.supportConvert()) {
			Composite comp = this.getSubContainer(sqlComposite, 1, 2);
			Label convertLabel = new Label(comp, SWT.NONE);
			convertLabel.setText(Messages.getMessage("dte.estimate.config.page.convert.label"));
			convertButton = new Button(comp, SWT.PUSH);
			convertButton.setText(Messages.getMessage("dte.estimate.config.page.convert.button"));
			GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
			convertButton.setLayoutData(gridData);
			convertButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					openConfigConvertRuleDialog();

				}
			});
		}
		// SWT sends Selection to the radio that loses selection as well as to the one that gains
		// it. Each branch names the pane for its own state, so either event leaves the right pane
		// on top.
		sqlDbButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (sqlDbButton.getSelection()) {
					sqlStackLayout.topControl = sqlDbComposite;
				} else {
					sqlStackLayout.topControl = sqlFileComposite;
				}
				// layout() must be called for the StackLayout to show the new top control.
				sqlShowComposite.layout();
			}
		});

		sqlFileButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (sqlFileButton.getSelection()) {
					sqlStackLayout.topControl = sqlFileComposite;
				} else {
					sqlStackLayout.topControl = sqlDbComposite;
				}
				sqlShowComposite.layout();
			}
		});
	}

	/**
	 * Recomputes which database-pane controls are editable and enabled after a manual-SQL or
	 * slow-SQL toggle, or after the SQL switch changes. A preview is regenerated only when its
	 * manual box is off, so hand-written SQL is never overwritten.
	 */
	private void queryButtonSelected() {
		if (this.supportSlowSql()) {
			slowSqlText.setEnabled(this.slowSqlButton.isEnabled() && this.slowSqlButton.getSelection());
			querySlowSqlButton.setEnabled(this.slowSqlButton.isEnabled() && this.slowSqlButton.getSelection());
		}
		// A manual box counts only while it is enabled, so when the SQL area is disabled both
		// manual modes read as off here.
		boolean customerQuerySql = querySqlButton != null && querySqlButton.isEnabled()
				&& querySqlButton.getSelection();
		boolean customerSlowSql = querySlowSqlButton != null && querySlowSqlButton.isEnabled()
				&& querySlowSqlButton.getSelection();

		querySqlText.setEditable(customerQuerySql);
		if (!customerQuerySql) {
			refreshQuerySqlText();
		}

		if (slowSqlText != null) {
			slowSqlText.setEditable(customerSlowSql);
			if (!customerSlowSql) {
				refreshSlowSqlText();
			}
		}

		// 仅在自动生成SQL时，日期和schema过滤可用
		boolean canFileter = (querySqlButton != null && querySqlButton.isEnabled() && !querySqlButton.getSelection())
				|| (querySlowSqlButton != null && querySlowSqlButton.isEnabled() && !querySlowSqlButton.getSelection());
		// Filters stay usable while at least one preview is generated automatically. Example:
		// query SQL manual and slow SQL checked but not manual gives true through the second
		// clause. Query SQL manual with slow SQL unchecked gives false, because querySlowSqlButton
		// is then disabled, so the date and schema controls are disabled.
		startDateCheckButton.setEnabled(canFileter);
		endDateCheckButton.setEnabled(canFileter);
		startDateCombo.setEnabled(canFileter && startDateCheckButton.getSelection());
		startDateChooser.setEnabled(canFileter && startDateCheckButton.getSelection());
		endDateCombo.setEnabled(canFileter && endDateCheckButton.getSelection());
		endDateChooser.setEnabled(canFileter && endDateCheckButton.getSelection());
		if (sqlSchemaButton != null) {
			sqlSchemaButton.setEnabled(canFileter);
			sqlSchemaText.setEnabled(canFileter);
		}

		// This runs last, so the area-wide enable in sqlButtonChange does not leave the database
		// radio usable for ACCESS, DM6 or KINGBASE sources.
		if (!this.supportSqlFromDb()) {
			sqlDbButton.setEnabled(false);
		}
	}

	/**
	 * True when the config mode offers conversion rules for this plugin type and id.
	 */
	private boolean supportConvert() {
		return this.supportConfig(
				((EstimaterConfigMode) this.getPluginer().getMetaData().getConfig()).rules);
	}

	/**
	 * Lists every rule from the estimater's syntax converter together with the stored selection.
	 * setRuleConfigInitialized tells the dialog whether any selection has been stored yet, which
	 * is false while rules is null. The result is saved only when the dialog closes with OK.
	 */
	protected void openConfigConvertRuleDialog() {
		List<ConvertRule> selectedRules = ((EstimaterConfigMode) this.getPluginer().getMetaData().getConfig()).rules
				.getValue();
		ConfigConvertRuleDialog dialog = new ConfigConvertRuleDialog(getShell(),
				((BaseEstimater) this.getPluginer()).getSyntaxConvert().getConvertRules(false),
				selectedRules);
		dialog.setRuleConfigInitialized(selectedRules != null);
		if (selectedRules == null) {
			selectedRules = ((BaseEstimater) this.getPluginer()).getSyntaxConvert().getConvertRules(true);
		}

		if (dialog.open() == Window.OK) {
			((EstimaterConfigMode) this.getPluginer().getMetaData().getConfig()).rules
					.setValue(dialog.getConfigConvertRules());
		}
	}

	// 评估代码区域
	protected void createCodeArea(Composite rootComposite) {
		// Four-column grid. Row one holds the file label, path summary, browse button and an empty
		// spacer. Row two holds the driver label, driver summary, driver browse button and the
		// custom-driver box. The version label spans three columns below.
		codeComposite = this.createSubArea(rootComposite, 2, 4);

		// 源文件路径
		Label codeFileLabel = new Label(codeComposite, SWT.NONE);
		codeFileLabel.setText(Messages.getMessage("estimate.page.config.estimateCode.filePath"));
		codeFilePathText = new Text(codeComposite, SWT.BORDER | SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		codeFilePathText.setLayoutData(gridData);

		browserCodeFileButton = new Button(codeComposite, SWT.PUSH);
		browserCodeFileButton.setText(Messages.getMessage("common.button.browse"));
		browserCodeFileButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				EstimateFileUploadDialog dlg = new EstimateFileUploadDialog(getShell(), codeFilePaths) {

					@Override
					protected String[] getFilterExtensions() {
						return getCodeFilterExtensions();
					}

					@Override
					protected void afterok() {
						codeFilePathText.setText(getPathsText(codeFilePaths));
					}

				};
				dlg.open();
			}
		});

		new Label(codeComposite, SWT.NONE);
		Label codeDriverPathLabel = new Label(codeComposite, SWT.NONE);
		codeDriverPathLabel.setText(Messages.getMessage("estimate.page.config.estimateCode.driverPath"));
		codeDriverPathText = new Text(codeComposite, SWT.BORDER | SWT.READ_ONLY);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		codeDriverPathText.setLayoutData(gridData);

		browserDriverButton = new Button(codeComposite, SWT.PUSH);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		browserDriverButton.setLayoutData(gridData);
		browserDriverButton.setText(Messages.getMessage("common.button.usecustomdriver"));
		browserDriverButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				EstimateFileUploadDialog dlg = new EstimateFileUploadDialog(getShell(), codeDriverPaths) {

					@Override
					protected String[] getFilterExtensions() {
						return getCodeDriverFilterExtensions();
					}

					@Override
					protected void afterok() {
						codeDriverPathText.setText(getPathsText(codeDriverPaths));
					}

				};
				dlg.open();
			}

		});

		// 使用自定义驱动
		useCustomDriverButton = new Button(codeComposite, SWT.CHECK);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		useCustomDriverButton.setLayoutData(gridData);
		useCustomDriverButton.setText(Messages.getMessage("estimate.page.config.usecustomdriver"));
		// Starts disabled. Its listener ties the driver text and browse button to the box being
		// both enabled and checked, and codeButtonChange re-fires it after each area toggle.
		useCustomDriverButton.setEnabled(false);
		useCustomDriverButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				codeDriverPathText.setEnabled(useCustomDriverButton.isEnabled() && useCustomDriverButton.getSelection());
				browserDriverButton.setEnabled(useCustomDriverButton.isEnabled() && useCustomDriverButton.getSelection());
			}

		});

		this.createDriverVersionLabel(codeComposite);

		// Code estimation is offered only for ORACLE and MYSQL sources. For any other source the
		// switch and its fields are disabled here, and fillPage also clears the switch.
		if (this.getPluginer().getSourceType() != DataSourceType.ORACLE
				&& this.getPluginer().getSourceType() != DataSourceType.MYSQL) {
			codeButton.setEnabled(false);
			codeDriverPathText.setEnabled(false);
			codeFilePathText.setEnabled(false);
			codeDriverPathLabel.setEnabled(false);
			codeFileLabel.setEnabled(false);
		}

	}

	/**
	 * Each time the page appears, a source without database SQL is forced to file mode, and the
	 * file radio's event brings the file pane forward. The previews are then regenerated when the
	 * stored config says the query SQL is not hand-written.
	 */
	@Override
	public void afterCurrentPageShow() {
		super.afterCurrentPageShow();

		EstimaterMetaData metaData = (EstimaterMetaData) this.getMetaData();
		EstimaterConfigMode config = (EstimaterConfigMode) metaData.getConfig();
		if (!this.supportSqlFromDb()) {
			config.sqlFromFile.setValue(true);
			sqlDbButton.setEnabled(false);
			sqlFileButton.setSelection(true);
			sqlFileButton.notifyListeners(SWT.Selection, null);
		}

		// 刷新查询语句
		if (!config.useQuerySql.getValue().booleanValue() && this.supportSqlFromDb()) {
			if (!config.useQuerySql.getValue().booleanValue()) {
				this.refreshQuerySqlText();
			}

			if (this.supportSlowSql() && !config.useQuerySlowSql.getValue().booleanValue()) {
				this.refreshSlowSqlText();
			}
		}
	}

	/**
	 * Copies the stored config into the widgets, then fires Selection events so enablement, the
	 * shown pane and the previews follow the restored values. The order is: the two filter boxes,
	 * the database radio, the three track switches (their handlers run queryButtonSelected and
	 * re-fire tableInfoButton), then the custom-driver box.
	 */
	@Override
	protected void fillPage() {
		super.fillPage();

		EstimaterMetaData metaData = (EstimaterMetaData) this.getMetaData();
		EstimaterConfigMode config = (EstimaterConfigMode) metaData.getConfig();
		objectButton.setSelection(config.estimateObject.getValue());
		sqlButton.setSelection(config.estimateSql.getValue());
		codeButton.setSelection(config.estimateCode.getValue());
		this.fillSelectTypeComposite();

		// Detail boxes are restored only when both object estimation and table info were stored as
		// on; otherwise they keep the checked defaults from createTableInfoComposite.
		if (config.estimateObject.getValue()) {
			tableInfoButton.setSelection(config.countTableInfo.getValue());
			if (tableInfoButton.getSelection()) {
				this.fillTableInfoButtons(config.tableInfoStrategies.getValue());
			}
		}

		if (!this.supportSqlFromDb()) {
			config.sqlFromFile.setValue(true);
			sqlDbButton.setSelection(false);
			sqlDbButton.setEnabled(false);
		}

		if (sqlButton.getSelection()) {
			if (config.sqlFromFile.getValue()) {
				sqlFileButton.setSelection(true);
				sqlDbButton.setSelection(false);
				// sqlFileType is the combo index written by createPageMetadata, so it must stay
				// within the three entries of sqlFileTypes.
				sqlFileTypeCombo.select(config.sqlFileType.getValue());
				if (config.sqlFilePaths.getValue() != null && config.sqlFilePaths.getValue().size() > 0) {
					// Only a non-empty stored list replaces the page's list and summary. A null or
					// empty one leaves both as they were.
					sqlFilePaths = config.sqlFilePaths.getValue();
					sqlFilePathText.setText(this.getPathsText(sqlFilePaths));
				}
				if (StringUtil.isNotEmpty(config.encode.getValue())) {
					encodeCombo.setText(config.encode.getValue());
				}
				separatorText.setText(config.separator.getValue());
			} else {
				if (this.supportSlowSql()) {
					slowSqlButton.setSelection(config.slowSql.getValue());
					if (slowSqlButton.getSelection()) {
						querySlowSqlButton.setSelection(config.useQuerySlowSql.getValue());
						if (querySlowSqlButton.getSelection()) {
							slowSqlText.setEditable(true);
							slowSqlText.setText(config.querySlowSql.getValue());
						}
					}
				}

				sqlDbButton.setSelection(true);
				sqlFileButton.setSelection(false);
				if (StringUtil.isNotEmpty(config.sqlWhereStartDate.getValue())) {
					startDateCheckButton.setSelection(true);
					// Stored bounds use the yyyy-MM-dd HH:mm:ss form written by
					// createPageMetadata. The parsed Date sets both the day combo and the time
					// editor.
					Date date = DateUtil.parse(config.sqlWhereStartDate.getValue(), "yyyy-MM-dd HH:mm:ss");
					startDateCombo.setValue(date);
					startDateChooser.getTimeEditor().setTime(date);
				}

				if (StringUtil.isNotEmpty(config.sqlWhereEndDate.getValue())) {
					endDateCheckButton.setSelection(true);
					Date date = DateUtil.parse(config.sqlWhereEndDate.getValue(), "yyyy-MM-dd HH:mm:ss");
					endDateCombo.setValue(date);
					endDateChooser.getTimeEditor().setTime(date);
				}

				if (config.useQuerySql.getValue()) {
					querySqlButton.setSelection(true);
					querySqlText.setEditable(true);
					querySqlText.setText(config.querySql.getValue());
				}

				// Only the summary text is set here; the list itself stays in the config, where
				// the refresh methods read it.
				if (config.schemaList.getValue() != null && config.schemaList.getValue().size() > 0) {
					sqlSchemaText.setText(getSchemaText(config.schemaList.getValue()));
				}
			}
		}

		if (config.estimateCode.getValue()) {
			if (config.codeFilePaths.getValue() != null && config.codeFilePaths.getValue().size() > 0) {
				codeFilePaths = config.codeFilePaths.getValue();
				codeFilePathText.setText(this.getPathsText(codeFilePaths));
			}

			if (config.useCustomDriver.getValue()) {
				useCustomDriverButton.setSelection(true);
			}

			if (config.codeDriverPaths.getValue() != null && config.codeDriverPaths.getValue().size() > 0) {
				codeDriverPaths = config.codeDriverPaths.getValue();
				codeDriverPathText.setText(this.getPathsText(codeDriverPaths));
			}
		}

		// Repeats the ORACLE and MYSQL rule from createCodeArea, because the stored estimateCode
		// flag may have checked the switch above.
		if (this.getPluginer().getSourceType() != DataSourceType.ORACLE
				&& this.getPluginer().getSourceType() != DataSourceType.MYSQL) {
			codeButton.setSelection(false);
			codeButton.setEnabled(false);
		}

		// These events run after all values are set, so each handler sees the restored state.
		startDateCheckButton.notifyListeners(SWT.Selection, null);
		endDateCheckButton.notifyListeners(SWT.Selection, null);
		sqlDbButton.notifyListeners(SWT.Selection, null);
		querySqlButton.notifyListeners(SWT.Modify, null);
		objectButton.notifyListeners(SWT.Selection, null);
		sqlButton.notifyListeners(SWT.Selection, null);
		codeButton.notifyListeners(SWT.Selection, null);
		useCustomDriverButton.notifyListeners(SWT.Selection, null);
	}

	/**
	 * Sets each detail box from whether its Strategy is in the stored set, so a missing strategy
	 * unchecks the box. The three ACCESS-excluded boxes are touched only when they exist.
	 */
	private void fillTableInfoButtons(Set<Strategy> tableInfoStrategies) {
		indexInfoButton.setSelection(tableInfoStrategies.contains(Strategy.ESTIMATE_INDEX_INFO));
		tableColumnButton.setSelection(tableInfoStrategies.contains(Strategy.ESTIMATE_TABLE_COLUMN_INFO));
		tableRowsButton.setSelection(tableInfoStrategies.contains(Strategy.ESTIMATE_TABLE_ROW_COUNT));
		if (this.supportTableInfo()) {
			tableTypeButton.setSelection(tableInfoStrategies.contains(Strategy.ESTIMATE_TABLE_TYPE));
			constraintInfoButton.setSelection(tableInfoStrategies.contains(Strategy.ESTIMATE_CONSTRAINT_INFO));
			tableDataButton.setSelection(tableInfoStrategies.contains(Strategy.ESTIMATE_TABLE_DATA));
		}
	}

	/**
	 * Database SQL extraction is off for ACCESS, DM6 and KINGBASE sources; every other source type
	 * returns true.
	 */
	protected boolean supportSqlFromDb() {
		if (this.getPluginer().getSourceType() != DataSourceType.ACCESS
				&& this.getPluginer().getSourceType() != DataSourceType.DM6
				&& this.getPluginer().getSourceType() != DataSourceType.KINGBASE) {
			return true;
		}
		return false;
	}

	/**
	 * Only ACCESS sources lack the table type, data and constraint boxes.
	 */
	protected boolean supportTableInfo() {
		if (this.getPluginer().getSourceType() != DataSourceType.ACCESS) {
			return true;
		}
		return false;
	}

	/**
	 * True when the config mode offers the slow SQL option for this plugin; it decides whether the
	 * slow SQL controls are created at all.
	 */
	protected boolean supportSlowSql() {
		return this.supportConfig((((EstimaterConfigMode) this.getMetaData().getConfig())).slowSql);
	}

	/**
	 * Asks the config mode whether the given option applies to this plugin's type and id. Slow
	 * SQL, schema filtering and conversion rules all depend on it.
	 */
	protected boolean supportConfig(StrategyConfig<?> config) {
		BaseMetaData metaData = this.getMetaData();
		return ((EstimaterConfigMode) metaData.getConfig()).supportConfig(this.getPluginer().getPluginType(),
				this.getPluginer().getId(), config);
	}

	/**
	 * A failed check keeps the wizard on this page. On success the widgets are written into the
	 * metadata before the base class moves on.
	 */
	@Override
	public boolean beforeNextPageShow() {
		if (!this.check()) {
			return false;
		}
		this.createPageMetadata();
		return super.beforeNextPageShow();
	}

	@Override
	protected void validatePage() {
		// The page counts as complete when at least one of the three tracks is checked; detailed
		// checks wait for check().
		if (!objectButton.getSelection() && !sqlButton.getSelection() && !codeButton.getSelection()) {
			this.setPageComplete(false);
		} else {
			this.setPageComplete(true);
		}
	}

	/**
	 * Reads the stored flag, so the result reflects the last createPageMetadata and not unsaved
	 * clicks. Without object estimation the wizard jumps straight to the page named Agents.
	 */
	@Override
	public IWizardPage getNextPage() {
		EstimaterMetaData metaData = (EstimaterMetaData) this.getMetaData();
		if (((EstimaterConfigMode) metaData.getConfig()).estimateObject.getValue().booleanValue()) {
			return super.getNextPage();
		} else {
			return this.getWizard().getPage("Agents");
		}

	}

	/**
	 * Index 0 of sqlFileTypes selects *.sql and *.txt files; any other index selects *.xml files.
	 */
	private String[] getSqlFilterExtensions() {
		if (sqlFileTypeCombo.getSelectionIndex() == 0) {
			return new String[] { "*.sql;*.txt" };
		} else {
			return new String[] { "*.xml" };
		}

	}

	private String[] getCodeDriverFilterExtensions() {
		return new String[] { "*.jar" };
	}

	private String[] getCodeFilterExtensions() {
		return new String[] { "*.java;*.c;*.pc;*.zip" };
	}

	// SQL开关事件
	private void sqlButtonChange(boolean selection) {
		// After the whole SQL area is switched, queryButtonSelected recomputes the finer states.
		// Without it a blanket enable would leave manual-SQL text and unavailable radios in the
		// wrong state.
		GUIUtil.enableComposite(sqlComposite, selection);
		this.queryButtonSelected();
	}

	/**
	 * Writes the widget state into the EstimaterConfigMode. Sub-settings are written only for
	 * tracks that are on, so an off track keeps its previously stored values. In the SQL track
	 * only the fields of the selected source are saved.
	 */
	@Override
	public void createPageMetadata() {
		super.createPageMetadata();

		EstimaterMetaData metaData = (EstimaterMetaData) this.getMetaData();
		EstimaterConfigMode config = (EstimaterConfigMode) metaData.getConfig();
		config.estimateCode.setValue(codeButton.getSelection());
		config.estimateObject.setValue(objectButton.getSelection());
		config.estimateSql.setValue(sqlButton.getSelection());

		if (config.estimateObject.getValue().booleanValue()) {
			this.setSelectType();
			config.countTableInfo.setValue(tableInfoButton.getSelection());
			if (config.countTableInfo.getValue().booleanValue()) {
				config.tableInfoStrategies.setValue(this.buildTableInfoStrategies());
			} else {
				// With table info off, the stored strategy set is emptied in place rather than
				// replaced.
				config.tableInfoStrategies.getValue().clear();
			}
		}

		if (config.estimateSql.getValue().booleanValue()) {
			config.sqlFromFile.setValue(sqlFileButton.getSelection());
			if (config.sqlFromFile.getValue().booleanValue()) {
				config.sqlFileType.setValue(sqlFileTypeCombo.getSelectionIndex());
				config.sqlFilePaths.setValue(sqlFilePaths);
				config.encode.setValue(encodeCombo.getText());
				config.separator.setValue(separatorText.getText());
			} else {
				if (this.supportSlowSql()) {
					config.slowSql.setValue(slowSqlButton.getSelection());
					// querySlowSql is overwritten only when the slow SQL text is hand-written; a
					// generated preview is not stored.
					config.useQuerySlowSql.setValue(querySlowSqlButton.getSelection());
					if (config.useQuerySlowSql.getValue().booleanValue()) {
						config.querySlowSql.setValue(slowSqlText.getText());
					}
				}
				config.useQuerySql.setValue(querySqlButton.getSelection());
				// querySql is stored whether it is hand-written or generated, so it always matches
				// what the text field showed.
				config.querySql.setValue(querySqlText.getText());
				if (startDateCheckButton.getSelection()) {
					// Produces the same "yyyy-MM-dd HH:mm:ss" text that fillPage parses. An
					// unchecked bound is stored as an empty string, which fillPage reads as no
					// filter.
					config.sqlWhereStartDate.setValue(String.format("%s %s", startDateCombo.getText(),
							startDateChooser.getTimeEditor().getText()));
				} else {
					config.sqlWhereStartDate.setValue("");
				}

				if (endDateCheckButton.getSelection()) {
					config.sqlWhereEndDate.setValue(String.format("%s %s", endDateCombo.getText(),
							endDateChooser.getTimeEditor().getText()));
				} else {
					config.sqlWhereEndDate.setValue("");
				}
			}
		}

		if (config.estimateCode.getValue().booleanValue()) {
			config.codeFilePaths.setValue(codeFilePaths);
			config.useCustomDriver.setValue(useCustomDriverButton.getSelection());
			if (config.useCustomDriver.getValue().booleanValue()) {
				config.codeDriverPaths.setValue(codeDriverPaths);
			}
		}
	}

	/**
	 * Maps each checked detail box to its Strategy. The supportTableInfo guard comes first, so
	 * getSelection is never called on the boxes that are null for ACCESS. Example: only rows and
	 * indexes checked gives {ESTIMATE_TABLE_ROW_COUNT, ESTIMATE_INDEX_INFO}.
	 */
	private Set<Strategy> buildTableInfoStrategies() {
		Set<Strategy> transformStrategies = new HashSet<Strategy>();
		if (this.supportTableInfo() && tableTypeButton.getSelection()) {
			transformStrategies.add(Strategy.ESTIMATE_TABLE_TYPE);
		}

		if (tableRowsButton.getSelection()) {
			transformStrategies.add(Strategy.ESTIMATE_TABLE_ROW_COUNT);
		}

		if (this.supportTableInfo() && tableDataButton.getSelection()) {
			transformStrategies.add(Strategy.ESTIMATE_TABLE_DATA);
		}

		if (tableColumnButton.getSelection()) {
			transformStrategies.add(Strategy.ESTIMATE_TABLE_COLUMN_INFO);
		}

		if (indexInfoButton.getSelection()) {
			transformStrategies.add(Strategy.ESTIMATE_INDEX_INFO);
		}

		if (this.supportTableInfo() && constraintInfoButton.getSelection()) {
			transformStrategies.add(Strategy.ESTIMATE_CONSTRAINT_INFO);
		}

		return transformStrategies;
	}

	/**
	 * Re-fires tableInfoButton so the detail boxes follow both the area state and
	 * tableInfoButton's own check box.
	 */
	private void objectButtonChange(boolean selection) {
		GUIUtil.enableComposite(objectComposite, selection);
		if (tableInfoButton != null) {
			tableInfoButton.notifyListeners(SWT.Selection, null);
		}
	}

	/**
	 * Enables or disables each detail box that exists; the ACCESS-excluded ones are skipped when
	 * null.
	 */
	private void tableInfoButtonChanged(boolean selection) {
		if (this.supportTableInfo()) {
			tableTypeButton.setEnabled(selection);
		}
		tableRowsButton.setEnabled(selection);
		if (this.supportTableInfo()) {
			tableDataButton.setEnabled(selection);
		}
		tableColumnButton.setEnabled(selection);
		indexInfoButton.setEnabled(selection);

		if (this.supportTableInfo()) {
			constraintInfoButton.setEnabled(selection);
		}
	}

	// 代码开关事件
	private void codeButtonChange(boolean selection) {
		// Re-fires the custom-driver listener so the driver path and browse button follow that
		// box's enabled and checked state after the area toggle.
		GUIUtil.enableComposite(codeComposite, selection);

		useCustomDriverButton.notifyListeners(SWT.Selection, null);
	}

	/**
	 * Writes each schema followed by ';'; for example [A, B] gives "A;B;". The length is tested
	 * after each append, so the cut comes after the first entry that pushes the text past MAX_LEN.
	 * That entry is kept and followed by two spaces and "......".
	 */
	private String getSchemaText(List<String> schemaList) {
		StringBuilder schemaText = new StringBuilder();
		for (String schema : schemaList) {
			schemaText.append(schema).append(";");
			if (schemaText.length() > MAX_LEN) {
				schemaText.append(indent).append("......");
				break;
			}
		}
		return schemaText.toString();
	}

	/**
	 * Same joining and cut-off rule as getSchemaText, applied to each file's full path.
	 */
	private String getPathsText(List<DtsFile> filePaths) {
		StringBuilder allFilePath = new StringBuilder();
		for (DtsFile filePath : filePaths) {
			allFilePath.append(filePath.getFullPath()).append(";");
			if (allFilePath.length() > MAX_LEN) {
				allFilePath.append(indent).append("......");
				break;
			}
		}

		return allFilePath.toString();
	}

	/**
	 * Checks only the active branch. For generated database SQL, each checked date needs a value
	 * and the start must not be after the end. For manual SQL the text must begin with "select ".
	 * For file SQL a path summary and a separator are required. The code track needs files, plus a
	 * driver path when the custom driver is on. The first failure shows an error, focuses the
	 * field and returns false.
	 */
	private boolean check() {
		if (sqlButton.getSelection()) {
			if (sqlDbButton.getEnabled() && sqlDbButton.getSelection()) {
				if (!querySqlButton.getSelection()) {
					if (startDateCheckButton.getSelection() && startDateCombo.getValue() == null) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("estimate.page.config.error.startDate"));
						startDateCombo.forceFocus();
						return false;
					}
					if (endDateCheckButton.getSelection() && endDateCombo.getValue() == null) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("estimate.page.config.error.endDate"));
						endDateCombo.forceFocus();
						return false;
					}
					if (startDateCheckButton.getSelection() && endDateCheckButton.getSelection()) {
						Date startDate = DateUtil.parse(startDateCombo.getText(), "yyyy-MM-dd");
						Date endDate = DateUtil.parse(endDateCombo.getText(), "yyyy-MM-dd");
						// Days are compared first, and times matter only when both bounds fall on
						// the same day. Example: same day with start 10:00:00 and end 09:00:00
						// fails, and focus moves to the end time chooser.
						if (startDate.compareTo(endDate) > 0) {
							SimpleMessageDialog.openError(getShell(),
									Messages.getMessage("estimate.page.config.error.begintimethanendtime"));
							endDateCombo.setFocus();
							return false;
						}

						Date startDateTime = DateUtil.parse(startDateChooser.getTimeEditor().getText(), "HH:mm:ss");
						Date endDateTime = DateUtil.parse(endDateChooser.getTimeEditor().getText(), "HH:mm:ss");
						if (startDate.compareTo(endDate) == 0 && startDateTime.compareTo(endDateTime) > 0) {
							SimpleMessageDialog.openError(getShell(),
									Messages.getMessage("estimate.page.config.error.begintimethanendtime"));
							endDateChooser.setFocus();
							return false;
						}
					}
				} else {
					String querySql = querySqlText.getText();
					// The test ignores case but needs a space right after "select", so leading
					// whitespace or a line break after the keyword fails it.
					if (!querySql.toLowerCase().startsWith("select ")) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("estimate.page.config.error.querysql"));
						querySqlText.forceFocus();
						return false;
					}
				}
			} else {
				String filePath = CStringUtil.trim(sqlFilePathText.getText());
				if (CStringUtil.isEmpty(filePath)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("estimate.page.config.error.sqlFilePath"));
					sqlFilePathText.forceFocus();
					return false;
				}

				String separator = CStringUtil.trim(separatorText.getText());
				if (CStringUtil.isEmpty(separator)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("estimate.page.config.error.separator"));
					separatorText.forceFocus();
					return false;
				}
			}
		}

		if (codeButton.getSelection()) {
			String filePath = CStringUtil.trim(codeFilePathText.getText());
			if (CStringUtil.isEmpty(filePath)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("estimate.page.config.error.codeFilePath"));
				codeFilePathText.forceFocus();
				return false;
			}

			if (useCustomDriverButton.getSelection()) {
				if (CStringUtil.isEmpty(CStringUtil.trim(codeDriverPathText.getText()))) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("estimate.page.config.error.codeDriverPath"));
					codeDriverPathText.forceFocus();
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Any exception from the version lookup is caught so the page still builds; the label then
	 * stays empty. It spans three columns of the code grid.
	 */
	protected void createDriverVersionLabel(Composite parent) {
		versionLabel = new Label(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 3, 1);
		versionLabel.setLayoutData(gridData);
		String driverVersion = "";
		try {
			driverVersion = this.getDatabaseDriverVersion();
		} catch (Exception e) {
		}

		if (StringUtil.isNotEmpty(driverVersion)) {
			versionLabel.setText(Messages.getMessage("page.database.version", new Object[] { driverVersion }));
		}
	}

	/**
	 * Uses the dialect for this page's side, source or target, and passes the DM type name from
	 * getSourceDmType.
	 */
	protected String getDatabaseDriverVersion() {
		Dialect dialect = this.getDialect(isSourcePage());
		return DriverLoader.loadDefaultDriverAndGetVersion(dialect.getDatabaseVersion(), dialect.getJdbcDriver(),
				this.getSourceDmType());
	}

	/**
	 * Returns "dm6" for DM6 sources, Constant.DM7 for DM7 sources, and an empty string for every
	 * other source type.
	 */
	private String getSourceDmType() {
		int sourceType = this.getPluginer().getSourceType();
		if (sourceType == DataSourceType.DM6) {
			return "dm6";
		}

		else if (sourceType == DataSourceType.DM7) {
			return Constant.DM7;
		}

		return "";
	}

	/**
	 * Regenerates the query preview from the source service. It uses each checked bound as "date
	 * time" text, or an empty string when unchecked, plus the stored schemaList; the final false
	 * asks for the normal query, while refreshSlowSqlText passes true. It does nothing when the
	 * source lacks database SQL or the text is hand-written.
	 */
	protected void refreshQuerySqlText() {
		if (this.supportSqlFromDb() && !querySqlButton.getSelection()) {
			String startDate = "";
			String endDate = "";
			if (startDateCheckButton.getSelection()) {
				startDate = String.format("%s %s", startDateCombo.getText(),
						startDateChooser.getTimeEditor().getText());
			}

			if (endDateCheckButton.getSelection()) {
				endDate = String.format("%s %s", endDateCombo.getText(), endDateChooser.getTimeEditor().getText());
			}

			querySqlText.setText(this.getPluginer().getSourceService().getSqlObtainSql(startDate, endDate,
					((EstimaterConfigMode) this.getMetaData().getConfig()).schemaList.getValue(), false));
		}
	}

	/**
	 * Also requires slow SQL support, which is what guarantees querySlowSqlButton and slowSqlText
	 * exist here.
	 */
	protected void refreshSlowSqlText() {
		if (this.supportSqlFromDb() && this.supportSlowSql() && !querySlowSqlButton.getSelection()) {
			String startDate = "";
			String endDate = "";
			if (startDateCheckButton.getSelection()) {
				startDate = String.format("%s %s", startDateCombo.getText(),
						startDateChooser.getTimeEditor().getText());
			}

			if (endDateCheckButton.getSelection()) {
				endDate = String.format("%s %s", endDateCombo.getText(), endDateChooser.getTimeEditor().getText());
			}

			slowSqlText.setText(this.getPluginer().getSourceService().getSqlObtainSql(startDate, endDate,
					((EstimaterConfigMode) this.getMetaData().getConfig()).schemaList.getValue(), true));
		}
	}

}
