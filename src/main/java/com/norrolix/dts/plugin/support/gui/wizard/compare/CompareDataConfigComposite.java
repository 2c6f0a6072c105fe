/*
 * Builds the SWT form that edits a CompareDataConfig. At the top are a row-count check box and a
 * detail check box. The detail options below them (sampling, fetch, buffer and batch sizes,
 * threads, column types, rounding, date patterns, compare type, mismatch limits, diff recording
 * and a diff table) are enabled only while the detail box is checked. createContent must run
 * first, because it creates every control that init, setEnabled, check and fill use. init loads a
 * config and replays selection events so enabled states follow it; fill writes back only after
 * check passes.
 */
package com.norrolix.dts.plugin.support.gui.wizard.compare;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.compare.BaseComparator;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.dialog.TableColumnChooseDialog;
import com.norrolix.dts.plugin.support.task.TaskComputation;
import com.norrolix.dts.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The protected methods with fixed results (supportSort, supportSourceSort, supportDestSort,
 * supportDiffTableName, diffComNewLine, getFloatNums, getItem) are what a subclass overrides to
 * add, drop or rearrange controls. Most are read while createContent builds the form. Controls
 * they leave uncreated stay null, so later code tests them for null.
 */
public class CompareDataConfigComposite extends Composite {

	protected Label sampleLabel;
	protected Combo sampleCombo;

	protected Label compareTypeLabel;
	protected Button sortedCompareButton;
	protected Button autoCompareButton;

	protected Label maxInconsistLabel;
	protected NumberTextViewer maxInconsistText;
	private Button percentOfTotalButton;
	protected Label maxInconsistTipLabel;

	protected Label sourceFetchSizeLabel;
	protected Text sourceFetchSizeText;

	protected Label destFetchSizeLabel;
	protected Text destFetchSizeText;

	protected Label batchSizeLabel;
	protected Text batchSizeText;
	
	protected Label sourceBufferSizeLabel;
	protected Text sourceBufferSizeText;

	protected Label destBufferSizeLabel;
	protected Text destBufferSizeText;
	
	protected Button sourceCustomerButton;
	protected Label sourceColumnLabel;
	protected Text sourceColumnsText;

	protected Button destCustomerButton;
	protected Label destColumnLabel;
	protected Text destColumnsText;
	
	protected Button sourceThreadButton;
	protected Button destThreadButton;
	
	protected Text sourceThreadText;
	protected Text destThreadText;
	
	protected Label columnTypeLabel;
	protected Button bySourceColumnTypeButton;
	protected Button byDestColumnTypeButton;
	protected Button keepColumnTypeButton;
	
	protected Label floatDigitLabel;
	protected Text floatDigitsText;
	protected Label floatDigitTipLabel;
	
	protected Label floatRoundModeLabel;
	protected Button floatRoundModeRoundDownBtn;
	protected Button floatRoundModeRoundHalfUpBtn;
	
	protected Label numericDigitLabel;
	protected Text numericDigitsText;
	protected Label numericDigitTipLabel;
	
	protected Label numericRoundModeLabel;
	protected Button numericRoundModeRoundDownBtn;
	protected Button numericRoundModeRoundHalfUpBtn;
	
	protected Label timePatternLabel;
	protected Combo timePatternCombo;
	
	protected Label timestampPatternLabel;
	protected Combo timestampPatternCombo;
	
	/**
	 * Null when the form is built from a PluginParam. Code that needs it (dialect checks, schema
	 * lists, thread limits) takes a fallback path when it is null.
	 */
	private IPluginer pluginer;
	
	/**
	 * Suggested entries for the editable time combo. Other typed text is also accepted and is
	 * validated by check as a datetime pattern.
	 */
	private final String[] timePatterns = new String[] {
			"HH:mm:ss","HH:mm:ss.SSS" };
	private final String[] timestampPatterns = new String[] {
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS" };

	/**
	 * Master switch for the settings in diffInsertTableCmp. Whether it is both enabled and
	 * selected decides what check validates and what fill writes.
	 */
	private Button diffInsertTableButton;
	
	private Composite diffInsertTableCmp;
	private Label diffTablePosLabel;
	private Combo diffTablePosCombo;

	private Label maxRecordSourceCountLabel;
	private Text maxRecordSourceCountText;
	private Label maxRecordDestCountLabel;
	private Text maxRecordDestCountText;
	
	/**
	 * Both stay null when supportRowId is false, and recordRowidBtn also stays null when
	 * mustHasRowId is true.
	 */
	private Button recordRowidBtn;
	private Button recordRawBtn;
	
	/**
	 * Index 0 means the diff table is on the source side and index 1 on the destination side. The
	 * position listener, init and fill all rely on this order.
	 */
	private static final String[] diffTablePosStrs = new String[] {
				Messages.getMessage("dts.CompareDataConfigComposite.diffTablePosStrs.source"),
				Messages.getMessage("dts.CompareDataConfigComposite.diffTablePosStrs.dest")
	};

	private Label diffTableSchemaLabel;
	private Combo diffTableSchemaCombo;
	
	private Label diffTableNameLabel;
	private Text diffTableNameText;
	private Button dropDiffTableButton;
	private Label diffTableNameTipLabel;
	private Button compareRowCountButton;
	private Button compareDataDetailButton;
	
	/**
	 * Takes the source type from the pluginer so supportRowId and mustHasRowId can use it; the
	 * pluginer must not be null here.
	 */
	public CompareDataConfigComposite(Composite parent,IPluginer pluginer) {
		super(parent, SWT.NONE);
		this.pluginer = pluginer;
		sourceType=pluginer.getSourceType();
		
	}
	
	/**
	 * Starts at -1 until a constructor body assigns it. Field initializers run before the
	 * constructor body, so the assignment in either constructor wins even though this declaration
	 * comes after the first constructor.
	 */
	private int sourceType=-1;
	/**
	 * Leaves pluginer null. As a result createContent shows both thread rows, the diff-position
	 * listener skips loading schemas, and check allows any thread count from 2 upward.
	 */
	public CompareDataConfigComposite(Composite parent,PluginParam pluginParam) {
		super(parent, SWT.NONE);
		sourceType=PluginId.getSource(pluginParam.getPluginId());
	}

	/**
	 * Vertical gap between the rows of the outer grid; a subclass may override it.
	 */
	protected int getVerticalSpacing() {
		return GUIUtil.getVerticalSpacing();
	}
	
	/**
	 * Makes a nested grid that spans horizontalSpan columns of its parent and grabs spare width.
	 * Zero margins keep its children flush with the outer columns. For example,
	 * createSubComposite(container,5,5) gives a full-width row with five columns of its own.
	 */
	private Composite createSubComposite(Composite parent, int numColumns,int horizontalSpan){
		
		Composite comp = new Composite(parent,SWT.NONE);
		GridData gridData = new GridData(GridData.FILL,GridData.FILL,true,false, horizontalSpan,1);
		comp.setLayoutData(gridData);
		
		GridLayout gl = new GridLayout(numColumns, false);
		gl.horizontalSpacing = 5;
		gl.marginHeight=0;
		gl.marginWidth=0;
		comp.setLayout(gl);
		
		return comp;
	}
	
	/**
	 * The outer grid has two columns, for the two check boxes. Everything else goes into a
	 * five-column container that spans both. That container is filled cell by cell, so the widgets
	 * in each of its rows must add up to five columns.
	 */
	public void createContent() {
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = getVerticalSpacing();
		gridLayout.marginHeight=0;
		setLayout(gridLayout);
		
		Composite parent = this;
		
		compareRowCountButton = new Button(parent,SWT.CHECK);
		compareRowCountButton.setLayoutData(new GridData(SWT.BEGINNING,SWT.FILL,false,false));
		compareRowCountButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_data_count")+"(&F)");
		
		compareDataDetailButton = new Button(parent,SWT.CHECK);
		compareDataDetailButton.setLayoutData(new GridData(SWT.BEGINNING,SWT.FILL,false,false));
		compareDataDetailButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_data_detail")+"(&I)");
		
		Composite container = createSubComposite(parent,5,2);
		
		// The detail box is the master switch: toggling it enables or disables every detail
		// control through onCompareDataDetailButtonSelected.
		compareDataDetailButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				onCompareDataDetailButtonSelected(compareDataDetailButton.getSelection());
			}
		});
		
		//创建第一行
		Composite comp = createSubComposite(container,5,5);
		
		sampleLabel = new Label(comp,SWT.NONE);
		sampleLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.sample"));
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		sampleLabel.setLayoutData(gridData);
		
		sampleCombo = new Combo(comp,SWT.BORDER|SWT.READ_ONLY);
		// Read-only, so only the listed SAMPLE_VALUES can be chosen. The first one stays selected
		// until init applies a config.
		sampleCombo.setItems(CompareDataConfig.SAMPLE_VALUES);
		sampleCombo.select(0);
		// Spans the remaining four columns, so the label and the combo fill the five-column row.
		gridData = new GridData(GridData.FILL,GridData.FILL,true,false,4,1);
		sampleCombo.setLayoutData(gridData);
		
		//创建第在二行
		sourceFetchSizeLabel = new Label(container,SWT.NONE);
		sourceFetchSizeLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.sourceFetchsize"));
		
		sourceFetchSizeText = new Text(container,SWT.BORDER);
		// Filters typed or pasted text. An insertion passes when it is empty (a deletion), all
		// digits, or starts with a plus or minus sign. For example, typing 7 passes, pasting 12a
		// is blocked and pasting -5 passes. Full parsing is left to check, which accepts any int,
		// negatives included.
		sourceFetchSizeText.addListener(SWT.Verify, new Listener(){
			public void handleEvent(Event e) {
				String str = e.text;
				if(StringUtil.isNotEmpty(str) && !(StringUtil.isDigit(str)) && !str.startsWith("+") && !str.startsWith("-")){
					e.doit = false;
					return;
				}
			}
		});
		gridData = new GridData(GridData.FILL,GridData.FILL,true,false);
		sourceFetchSizeText.setLayoutData(gridData);
		
		// Empty spacer in the third column, so this row and the buffer row read label, field, gap,
		// label, field across the five columns.
		new Label(container,SWT.NONE);
		destFetchSizeLabel = new Label(container,SWT.NONE);
		destFetchSizeLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.destFetchsize"));
		
		destFetchSizeText = new Text(container,SWT.BORDER);
		destFetchSizeText.addListener(SWT.Verify, new Listener(){
			public void handleEvent(Event e) {
				String str = e.text;
				if(StringUtil.isNotEmpty(str) && !(StringUtil.isDigit(str)) && !str.startsWith("+") && !str.startsWith("-")){
					e.doit = false;
					return;
				}
			}
		});
		gridData = new GridData(GridData.FILL,GridData.FILL,true,false);
		destFetchSizeText.setLayoutData(gridData);
		
		//创建第在三行
		sourceBufferSizeLabel = new Label(container,SWT.NONE);
		sourceBufferSizeLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.sourceBuffersize"));
		
		// Only the viewer's Text control is kept. check later requires its value to be a
		// non-negative int.
		sourceBufferSizeText = new NumberTextViewer(container, SWT.BORDER).getControl();
		gridData = new GridData(GridData.FILL,GridData.FILL,true,false);
		sourceBufferSizeText.setLayoutData(gridData);
		
		new Label(container,SWT.NONE);
		destBufferSizeLabel = new Label(container,SWT.NONE);
		destBufferSizeLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.destBuffersize"));
		
		destBufferSizeText = new NumberTextViewer(container, SWT.BORDER).getControl();
		gridData = new GridData(GridData.FILL,GridData.FILL,true,false);
		destBufferSizeText.setLayoutData(gridData);
		
		//创建第在四行
		batchSizeLabel = new Label(container,SWT.NONE);
		batchSizeLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.batchsize"));
		
		batchSizeText = new NumberTextViewer(container,SWT.BORDER).getControl();
		// Spans four columns, so the batch row fills all five on its own.
		gridData = new GridData(GridData.FILL,GridData.FILL,true,false,4,1);
		batchSizeText.setLayoutData(gridData);
		
		//创建第在五六行
		if(pluginer==null||supportParallelExport(pluginer.getSourceDialect()) ) {
			sourceThreadButton = new Button(container,SWT.CHECK);
			sourceThreadButton.setText(Messages.getMessage("dts.CompareDataConfigComposite.button.sourceThreadButton"));
			
			sourceThreadText = new NumberTextViewer(container,SWT.BORDER).getControl();
			gridData = new GridData(GridData.FILL,GridData.FILL,true,false,1,1);
			sourceThreadText.setLayoutData(gridData);
		}
		
		if(pluginer==null||supportParallelExport(pluginer.getDestDialect())) {
			// Spacer before the destination thread box, matching the gap column of the rows above.
			new Label(container,SWT.NONE);
			destThreadButton = new Button(container,SWT.CHECK);
			destThreadButton.setText(Messages.getMessage("dts.CompareDataConfigComposite.button.destThreadButton"));
			
			destThreadText = new NumberTextViewer(container,SWT.BORDER).getControl();
			gridData = new GridData(GridData.FILL,GridData.FILL,true,false,1,1);
			destThreadText.setLayoutData(gridData);
		}
		
		//创建第七行
		createColumnTypeComp(container);
		
		//创建第八行和第九行
		createFloatAndNumberComp(container);
		
		//创建第十行
		createDatetimeComp(container);
		
		//创建第11、12行
		createCompareTypeCmp(container);
		
		//创建第十二行
		createMaxInconsistCmp(container);
		
		//创建第十三行
		createDiffRecordComp(container);
		
		//创建第十四行
		createDiffInsertTableComp(container);
	}
	
	/**
	 * Runs on user clicks and also when init fires the detail box listener, so the enabled state
	 * follows both clicks and loaded configs.
	 */
	protected void onCompareDataDetailButtonSelected(boolean selection) {
		setCompareDetailEnabled(selection);
		
	}

	/**
	 * 是否支持列映射
	 */
	protected boolean supportColumnMap() {
		return false;
	}

	/**
	 * Picks the layout of the diff-table row; createDiffInsertTableComp holds the column
	 * arithmetic.
	 */
	protected boolean diffComNewLine() {
		return true;
	}

	/**
	 * Adds a row for the source and destination limits on stored differences. When row ids are
	 * supported it adds a second row of record check boxes. If row ids are unsupported, both boxes
	 * stay null. If row ids are mandatory, only the raw-data box is made and no row-id choice is
	 * offered.
	 */
	private void createDiffRecordComp(Composite container) {
		
		Composite comp = createSubComposite(container, 4, 5);
		maxRecordSourceCountLabel = new Label(comp, SWT.NONE);
		maxRecordSourceCountLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.maxRecordSourceCount"));
		
		maxRecordSourceCountText = new Text(comp, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		maxRecordSourceCountText.setLayoutData(gridData);

		maxRecordDestCountLabel = new Label(comp, SWT.NONE);
		maxRecordDestCountLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.maxRecordDestCount"));

		maxRecordDestCountText = new Text(comp, SWT.BORDER);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		maxRecordDestCountText.setLayoutData(gridData);
		
		if (!supportRowId()) {
			return;
		}

		comp = createSubComposite(container, 2, 5);
		if (!mustHasRowId()) {
			recordRowidBtn = new Button(comp, SWT.CHECK);
			recordRowidBtn.setText(Messages.getMessage("dts.compareDataConfigComposite.button.recordRowid"));
		}

		recordRawBtn = new Button(comp, SWT.CHECK);
		recordRawBtn.setText(Messages.getMessage("dts.compareDataConfigComposite.button.recordRaw"));
	}
	
	
	/**
	 * 是否必须记录rowid
	 */
	protected boolean mustHasRowId() {
		// BaseComparator decides this from the source type fixed in the constructor.
		return BaseComparator.mustHasRowId(sourceType);
	}
	
	/**
	 * Returns false for the three DataSourceType constants tested below, and true for every other
	 * source type, including the -1 default.
	 */
	protected boolean supportRowId() {
		
		if(sourceType==DataSourceType.SQLSERVER||sourceType==DataSourceType.SYBASE||sourceType==DataSourceType.ACCESS) {
			return false;
		}
		
		return true;
	}

	private void createDiffInsertTableComp(Composite container) {
		diffInsertTableButton = new Button(container, SWT.CHECK);
		diffInsertTableButton.setText(Messages.getMessage("dts.CompareDataConfigComposite.button.diffInsertTableButton"));
		// With diffComNewLine true, the check box takes a full row of five and the settings
		// composite below takes another five. When it is false, the box takes one column and the
		// composite the other four, so both share one row.
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, false, false, diffComNewLine() ? 5 : 1, 1);
		diffInsertTableButton.setLayoutData(gridData);
		diffInsertTableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				diffInsertTableButtonChanged(diffInsertTableButton.getSelection());
			}
		});
		
		//以下为数据比较，把不同结果插入到结果表的相关设置
		
		diffInsertTableCmp = createSubComposite(container, 8, diffComNewLine() ? 5 : 4);
		
		// The composite holds up to eight cells: position label and combo, schema label and combo,
		// name label, optional name field, tip icon and drop check box. Without the name field
		// only seven are used.
		diffTablePosLabel=new Label(diffInsertTableCmp, SWT.NONE);
		diffTablePosLabel.setText(Messages.getMessage("dts.CompareDataConfigComposite.label.diffTablePosLabel"));
		
		diffTablePosCombo=new Combo(diffInsertTableCmp, SWT.READ_ONLY);
		diffTablePosCombo.setItems(diffTablePosStrs);
		// The destination side is the default until init selects the side stored in the config.
		diffTablePosCombo.select(1);
		
		// Refills the schema list for the chosen side; index 0 passes true (source) to
		// getConfigSchemas. Without a pluginer there is no metadata, so the list is left as it is.
		// init fires this listener after selecting the stored side.
		diffTablePosCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (pluginer == null) {
					return;
				}
				List<String> schemas = pluginer.getMetaData().getConfigSchemas(diffTablePosCombo.getSelectionIndex() == 0);
				diffTableSchemaCombo.setItems(schemas.toArray(new String[0]));
			}
		});

		diffTableSchemaLabel=new Label(diffInsertTableCmp, SWT.NONE);
		diffTableSchemaLabel.setText(Messages.getMessage("dts.CompareDataConfigComposite.label.diffTableSchemaLabel"));
		
		// Editable, so a schema that is not in the list can be typed. check requires a non-empty
		// value whenever the diff table is in use.
		diffTableSchemaCombo=new Combo(diffInsertTableCmp, SWT.NONE);
		gridData=new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.widthHint=100;
		diffTableSchemaCombo.setLayoutData(gridData);
		
		diffTableNameLabel=new Label(diffInsertTableCmp, SWT.NONE);
		// The label text depends on whether a name field follows it.
		diffTableNameLabel.setText(supportDiffTableName()?Messages.getMessage("dts.CompareDataConfigComposite.label.diffTableNameLabel2"):Messages.getMessage("dts.CompareDataConfigComposite.label.diffTableNameLabel"));
		diffTableNameLabel.setToolTipText(getDiffTableNameTip());
		
		if(supportDiffTableName()) {
			diffTableNameText=new Text(diffInsertTableCmp, SWT.BORDER);
			diffTableNameText.setToolTipText(getDiffTableNameTip());
			diffTableNameText.setMessage(Messages.getMessage("dts.CompareDataConfigComposite.text.diffTableNameText.message",new Object[] {"$DTS_"}));
		}
		
		diffTableNameTipLabel = new Label(diffInsertTableCmp, SWT.NONE);
		diffTableNameTipLabel.setImage(ImageFactory.getImage(Images.INFO));
		diffTableNameTipLabel.setToolTipText(getDiffTableNameTip());
		// Only mouse-down acts: clicking the info icon opens a dialog with the same tip text that
		// the tooltip shows.
		diffTableNameTipLabel.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			
			}

			@Override
			public void mouseDown(MouseEvent e) {
				SimpleMessageDialog.openInformation(getShell(), getDiffTableNameTip());
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		// drop table
		dropDiffTableButton = new Button(diffInsertTableCmp, SWT.CHECK);
		dropDiffTableButton.setText(Messages.getMessage("dts.CompareDataConfigComposite.button.dropDiffTableButton"));
		gridData = new GridData(GridData.FILL, GridData.FILL, false, false,1, 1);
		dropDiffTableButton.setLayoutData(gridData);
	}

	/**
	 * Formats the tooltip message with CompareDataConfig's two diff suffix constants and the $DTS_
	 * prefix, in that order.
	 */
	private String getDiffTableNameTip() {
		return Messages.getMessage("dts.CompareDataConfigComposite.label.diffTableNameLabel.tooltip",
				new Object[] {CompareDataConfig.DIFF_SUFFIX_ONLY_SOURCE, CompareDataConfig.DIFF_SUFFIX_ONLY_DEST,
						"$DTS_" });
	}

	/**
	 * Enables or disables the diff-table settings as a group. The name field is null-tested
	 * because it exists only when supportDiffTableName is true. Called from the check box listener
	 * and from init.
	 */
	private void diffInsertTableButtonChanged(boolean enable) {
		diffInsertTableCmp.setEnabled(enable);
		
		diffTablePosLabel.setEnabled(enable);
		diffTablePosCombo.setEnabled(enable);
		
		diffTableSchemaLabel.setEnabled(enable);
		diffTableSchemaCombo.setEnabled(enable);
		
		diffTableNameLabel.setEnabled(enable);
		diffTableNameTipLabel.setEnabled(enable);
		
		if(diffTableNameText!=null) {
			diffTableNameText.setEnabled(enable);
		}
		
		dropDiffTableButton.setEnabled(enable);
	}

	/**
	 * The three radios are siblings in one composite, so selecting one clears the others. init
	 * selects the one that matches the stored strategy, and fill writes them as 1, 2 and 3.
	 */
	private void createColumnTypeComp(Composite container) {
		
		Composite comp = createSubComposite(container,4,5);
		
		columnTypeLabel = new Label(comp, SWT.NONE);
		columnTypeLabel.setText(Messages.getMessage("dts.CompareDataConfigComposite.label.columnTypeLabel"));

		bySourceColumnTypeButton = new Button(comp, SWT.RADIO);
		bySourceColumnTypeButton.setText(Messages.getMessage("dts.CompareDataConfigComposite.button.bySourceColumnTypeButton"));
		
		byDestColumnTypeButton = new Button(comp, SWT.RADIO);
		byDestColumnTypeButton.setText(Messages.getMessage("dts.CompareDataConfigComposite.button.byDestColumnTypeButton"));
		
		keepColumnTypeButton = new Button(comp, SWT.RADIO);
		keepColumnTypeButton.setText(Messages.getMessage("dts.CompareDataConfigComposite.button.keepColumnTypeButton"));
	}
	
	/**
	 * Column count for each float and numeric row: a label, a digits field, a tip, a mode label
	 * and two radios make six.
	 */
	protected int getFloatNums(){
		return 6;
	};
	
	/**
	 * Builds two rows of the same shape, one for float and one for numeric values. Each row has
	 * its own composite, so its two rounding radios form a separate group and each mode is chosen
	 * independently.
	 */
	private void createFloatAndNumberComp(Composite container) {
		Composite comp = createSubComposite(container, getFloatNums(), 5);
		
		floatDigitLabel = new Label(comp, SWT.NONE);
		floatDigitLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.floatDigit"));
		
		floatDigitsText = new Text(comp,SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL,GridData.FILL,true,false);
		floatDigitsText.setLayoutData(gridData);
		
		floatDigitTipLabel = new Label(comp, SWT.NONE);
		floatDigitTipLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.floatDigitTip"));
		
		floatRoundModeLabel = new Label(comp, SWT.NONE);
		floatRoundModeLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.floatRoundMode"));
		floatRoundModeRoundHalfUpBtn = new Button(comp, SWT.RADIO);
		floatRoundModeRoundHalfUpBtn.setText(Messages.getMessage("dts.compareDataConfigComposite.button.floatRoundModeRoundHalfUp"));
		floatRoundModeRoundDownBtn = new Button(comp, SWT.RADIO);
		floatRoundModeRoundDownBtn.setText(Messages.getMessage("dts.compareDataConfigComposite.button.floatRoundModeRoundDown"));
		
		comp = createSubComposite(container, getFloatNums(), 5);
		numericDigitLabel = new Label(comp, SWT.NONE);
		numericDigitLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.numericDigit"));
		
		numericDigitsText = new Text(comp,SWT.BORDER);
		gridData = new GridData(GridData.FILL,GridData.FILL,true,false);
		numericDigitsText.setLayoutData(gridData);
		
		numericDigitTipLabel = new Label(comp, SWT.NONE);
		numericDigitTipLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.numericDigitTip"));
		
		numericRoundModeLabel = new Label(comp, SWT.NONE);
		numericRoundModeLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.numberRoundMode"));
		numericRoundModeRoundHalfUpBtn = new Button(comp, SWT.RADIO);
		numericRoundModeRoundHalfUpBtn.setText(Messages.getMessage("dts.compareDataConfigComposite.button.numberRoundModeRoundHalfUp"));
		numericRoundModeRoundDownBtn = new Button(comp, SWT.RADIO);
		numericRoundModeRoundDownBtn.setText(Messages.getMessage("dts.compareDataConfigComposite.button.numberRoundModeRoundDown"));
	}
	
	private void createDatetimeComp(Composite container) {
		Composite comp = createSubComposite(container, 4,5);
		
		timePatternLabel = new Label(comp, SWT.NONE);
		timePatternLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.timePattern"));
		
		// Editable combos: the preset patterns are offered, but any text may be entered, and check
		// validates it as a datetime pattern.
		timePatternCombo = new Combo(comp, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL,GridData.FILL,true,false);
		timePatternCombo.setLayoutData(gridData);
		
		timestampPatternLabel = new Label(comp, SWT.NONE);
		timestampPatternLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.timestampPattern"));
		
		timestampPatternCombo = new Combo(comp, SWT.NONE);
		gridData = new GridData(GridData.FILL,GridData.FILL,true,false);
		timestampPatternCombo.setLayoutData(gridData);
		
		timePatternCombo.setItems(timePatterns);
		timestampPatternCombo.setItems(timestampPatterns);
	}

	/**
	 * Four columns: a label, the auto radio, the sorted radio when supportSort is true, and a
	 * nested two-column composite holding the source and destination sort pickers. Both radios
	 * call compareTypeChanged, so the pickers follow the chosen type.
	 */
	private void createCompareTypeCmp(Composite container) {
		
		Composite comp = createSubComposite(container,4,5);
		
		compareTypeLabel = new Label(comp,SWT.NONE);
		compareTypeLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.compareType"));
		
		autoCompareButton = new Button(comp,SWT.RADIO);
		autoCompareButton.setText(Messages.getMessage("dts.compareDataConfigComposite.label.compareType.auto"));
		
		autoCompareButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				compareTypeChanged();
			}
		});

		if(supportSort()){
			sortedCompareButton= new Button(comp,SWT.RADIO);
			sortedCompareButton.setText(Messages.getMessage("dts.compareDataConfigComposite.label.compareType.sorted"));
			
			sortedCompareButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					compareTypeChanged();
				}
			});

			sortedCompareButton.setToolTipText(getSortTip());
		}
		
		//排序列设置
		comp = new Composite(comp,SWT.NONE);
		// Equal-width columns, so the source and destination pickers get the same space.
		GridLayout gridLayout = new GridLayout(2,true);
		comp.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL,GridData.FILL,true,false);
		comp.setLayoutData(gridData);
		createSortComp(comp);
	}
	
	/**
	 * The limit field spans two columns and starts at 0. With the percent box checked, check
	 * limits it to 0..100; otherwise any non-negative int is accepted.
	 */
	private void createMaxInconsistCmp(Composite container) {
		//创建第十二行
		Composite comp = createSubComposite(container, 5, 5);
		
		maxInconsistLabel = new Label(comp, SWT.NONE);
		maxInconsistLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.maxInconsist"));
		
		maxInconsistText = new NumberTextViewer(comp, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL,GridData.FILL,true,false,2,1);
		maxInconsistText.getControl().setLayoutData(gridData);
		maxInconsistText.getControl().setText("0");
		
		percentOfTotalButton = new Button(comp,SWT.CHECK);
		percentOfTotalButton.setText(Messages.getMessage("dts.CompareDataConfigComposite.button.percentOfTotalButton"));
		
		maxInconsistTipLabel = new Label(comp, SWT.NONE);
		maxInconsistTipLabel.setText(Messages.getMessage("dts.compareDataConfigComposite.label.maxInconsistTip"));
		
	}

	protected String getSortTip() {
		return Messages.getMessage("dts.CompareDataConfigComposite.tip.sort");
	}
	
	/**
	 * Parallel extraction for a side is offered only when its dialect can page with limit/offset.
	 * createContent calls this only when a pluginer exists.
	 */
	protected boolean supportParallelExport(Dialect dialect) {
		if(dialect.supportsLimitOffset()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adds a source picker and a destination picker, each made of a label, a column field and a
	 * button that opens the column chooser. Both require supportCustomColumn, which is false while
	 * getItem returns null, as it does in this class. So only a subclass that supplies an item
	 * gets the pickers; otherwise their fields stay null.
	 */
	protected void createSortComp(Composite sortComp){

		if(!supportSort()){
			return;
		}
		
		if(supportSourceSort()&&supportCustomColumn()){
			Composite comp = new Composite(sortComp,SWT.NONE);
			
			GridLayout gl = new GridLayout(3,false);
			gl.verticalSpacing = 0;
			gl.marginHeight=0;
			comp.setLayout(gl);
	
			sourceColumnLabel= new Label(comp,SWT.NONE);
			sourceColumnLabel.setText(Messages.getMessage("source.name")+Messages.getMessage("dts.compareDataConfigComposite.label.sourceColumn"));
			sourceColumnsText = new Text(comp,SWT.BORDER);
			sourceColumnsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			sourceCustomerButton= new Button(comp,SWT.PUSH);
			sourceCustomerButton.setText(Messages.getMessage("dts.compareDataConfigComposite.button.sourceCustomer"));
			
			sourceCustomerButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					customerSortColumn(true,sourceColumnsText);
				}
			});
		}
		
		if(supportDestSort()&&supportCustomColumn()){
			Composite comp = new Composite(sortComp,SWT.NONE);
			GridLayout gl = new GridLayout(3,false);
			gl.verticalSpacing = 0;
			gl.marginHeight=0;
			comp.setLayout(gl);
			
			destColumnLabel= new Label(comp,SWT.NONE);
			destColumnLabel.setText(Messages.getMessage("dest.name")+Messages.getMessage("dts.compareDataConfigComposite.label.destColumn"));
			destColumnsText = new Text(comp,SWT.BORDER);
			destColumnsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			destCustomerButton= new Button(comp,SWT.PUSH);
			destCustomerButton.setText(Messages.getMessage("dts.compareDataConfigComposite.button.destCustomer"));
			
			destCustomerButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					customerSortColumn(false,destColumnsText);
				}
			});
		}
	}

	/**
	 * Offers the non-LOB columns of the item's source or destination table. On OK it replaces the
	 * field text with the chooser's column string; any other result leaves the field unchanged. It
	 * is reachable only from the picker buttons, which exist only when getItem is non-null.
	 */
	protected void customerSortColumn(boolean source, Text sortColumnText) {
		
		List<Column> columnList = new ArrayList<Column>();
		Table table = source?getItem().getSourceTable():getItem().getDestTable();
		for(Column c:table.getColumns()){
			if(!TaskComputation.isLob(c)){
				columnList.add(c);
			}
		}
		
		TableColumnChooseDialog dialog = new TableColumnChooseDialog(getShell(),table,columnList,null,true,true);
		if(dialog.open()==IDialogConstants.OK_ID){
			sortColumnText.setText(dialog.getColumnStr());
		}
	}

	protected boolean supportSourceSort() {
		return true;
	}
	
	/**
	 * True exactly when getItem returns an item.
	 */
	private boolean supportCustomColumn(){
		if(getItem() != null){
			return true;
		}
		
		return false;
	}

	/**
	 * Returns null here, which leaves out the sort pickers. A subclass that returns the compared
	 * item enables the pickers and the column chooser.
	 */
	protected BaseItem getItem() {
		return null;
	}

	protected boolean supportDestSort() {
		return true;
	}
	
	protected boolean supportSort() {
		return true;
	}

	/**
	 * True only when the sorted radio exists, is enabled and is selected. Because of the enabled
	 * test, the sort pickers turn off whenever the detail section is disabled, even if sorted was
	 * chosen.
	 */
	private boolean isSortedCompareChosen() {
		return sortedCompareButton != null && sortedCompareButton.isEnabled() && sortedCompareButton.getSelection();
	}

	/**
	 * For each supported side, enables the picker button and label when the sorted type is chosen
	 * and disables them for auto. The column fields are not touched; init makes them read-only,
	 * and they change only through the chooser.
	 */
	protected void compareTypeChanged() {
		if(supportSourceSort()){
			setSourceSortEnable(isSortedCompareChosen());
		}
		
		if(supportDestSort()){
			setDestSortEnable(isSortedCompareChosen());
		}
	}
	
	private void setSourceSortEnable(boolean sort){
		if(sourceCustomerButton != null){
			sourceCustomerButton.setEnabled(sort);
		}
		
		if(sourceColumnLabel != null){
			sourceColumnLabel.setEnabled(sort);
		}
	}
	
	private void setDestSortEnable(boolean sort){
		if(destCustomerButton != null){
			destCustomerButton.setEnabled(sort);
		}
		
		if(destColumnLabel != null){
			destColumnLabel.setEnabled(sort);
		}
	}
	
	/**
	 * Besides the composite itself, sets the two top check boxes directly. The detail controls are
	 * turned on only when enabled is true and the detail box is checked; for example,
	 * setEnabled(true) with detail unchecked leaves the detail section off.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		compareDataDetailButton.setEnabled(enabled);
		compareRowCountButton.setEnabled(enabled);
		
		setCompareDetailEnabled(enabled && compareDataDetailButton.getSelection());
	}

	public boolean isCompareDataDetail() {
		return compareDataDetailButton.getSelection();
	}
	
	
	/**
	 * Applies one flag to every detail control and null-tests those a hook may have left
	 * uncreated. It does not check the compare type, so the sort pickers come on with the rest.
	 * The diff-table settings also need the diff check box, so they are on only when both are set.
	 */
	private void setCompareDetailEnabled(boolean enabled) {
		
		sampleLabel.setEnabled(enabled);
		sampleCombo.setEnabled(enabled);
		
		compareTypeLabel.setEnabled(enabled);
		if(sortedCompareButton != null){
			sortedCompareButton.setEnabled(enabled);
		}
		autoCompareButton.setEnabled(enabled);
		
		maxInconsistLabel.setEnabled(enabled);
		maxInconsistText.setEnabled(enabled);
		percentOfTotalButton.setEnabled(enabled);
		maxInconsistTipLabel.setEnabled(enabled);
		
		sourceFetchSizeLabel.setEnabled(enabled);
		sourceFetchSizeText.setEnabled(enabled);
		
		destFetchSizeLabel.setEnabled(enabled);
		destFetchSizeText.setEnabled(enabled);
		
		batchSizeLabel.setEnabled(enabled);
		batchSizeText.setEnabled(enabled);
		
		sourceBufferSizeLabel.setEnabled(enabled);
		sourceBufferSizeText.setEnabled(enabled);

		destBufferSizeLabel.setEnabled(enabled);
		destBufferSizeText.setEnabled(enabled);
		
		if(sourceCustomerButton != null){
			sourceCustomerButton.setEnabled(enabled);
		}
		
		if(sourceColumnLabel != null){
			sourceColumnLabel.setEnabled(enabled);
		}
		
		if(sourceColumnsText != null){
			sourceColumnsText.setEnabled(enabled);
		}

		if(destCustomerButton != null){
			destCustomerButton.setEnabled(enabled);
		}
		
		if(destColumnLabel != null){
			destColumnLabel.setEnabled(enabled);
		}
		
		if(destColumnsText != null){
			destColumnsText.setEnabled(enabled);
		}
		
		if(sourceThreadButton != null){
			sourceThreadButton.setEnabled(enabled);
		}

		if(destThreadButton != null){
			destThreadButton.setEnabled(enabled);
		}
		
		if(sourceThreadText != null){
			sourceThreadText.setEnabled(enabled);
		}

		if(destThreadText != null){
			destThreadText.setEnabled(enabled);
		}
		
		if(columnTypeLabel != null){
			columnTypeLabel.setEnabled(enabled);
		}
		
		if(bySourceColumnTypeButton != null){
			bySourceColumnTypeButton.setEnabled(enabled);
		}
		
		if(byDestColumnTypeButton != null){
			byDestColumnTypeButton.setEnabled(enabled);
		}
		
		if(keepColumnTypeButton != null){
			keepColumnTypeButton.setEnabled(enabled);
		}
		
		floatDigitLabel.setEnabled(enabled);
		floatDigitsText.setEnabled(enabled);
		floatDigitTipLabel.setEnabled(enabled);
		
		numericDigitLabel.setEnabled(enabled);
		numericDigitsText.setEnabled(enabled);
		numericDigitTipLabel.setEnabled(enabled);
		
		floatRoundModeLabel.setEnabled(enabled);
		floatRoundModeRoundDownBtn.setEnabled(enabled);
		floatRoundModeRoundHalfUpBtn.setEnabled(enabled);
		
		numericRoundModeLabel.setEnabled(enabled);
		numericRoundModeRoundDownBtn.setEnabled(enabled);
		numericRoundModeRoundHalfUpBtn.setEnabled(enabled);
		
		timePatternLabel.setEnabled(enabled);
		timePatternCombo.setEnabled(enabled);
		
		timestampPatternLabel.setEnabled(enabled);
		timestampPatternCombo.setEnabled(enabled);
		
		diffInsertTableButton.setEnabled(enabled);
		
		boolean isDiffInsertTable = diffInsertTableButton.getSelection();
			diffInsertTableCmp.setEnabled(enabled && isDiffInsertTable);
			diffTablePosLabel.setEnabled(enabled && isDiffInsertTable);
			diffTablePosCombo.setEnabled(enabled && isDiffInsertTable);
			
			diffTableSchemaLabel.setEnabled(enabled&&isDiffInsertTable);
			diffTableSchemaCombo.setEnabled(enabled&&isDiffInsertTable);
			
			diffTableNameLabel.setEnabled(enabled&&isDiffInsertTable);
			diffTableNameTipLabel.setEnabled(enabled&&isDiffInsertTable);
			if(diffTableNameText!=null) {
				diffTableNameText.setEnabled(enabled&&isDiffInsertTable);
			}
			
			dropDiffTableButton.setEnabled(enabled&&isDiffInsertTable);
			
		maxRecordDestCountText.setEnabled(enabled);
		maxRecordDestCountLabel.setEnabled(enabled);
		maxRecordSourceCountLabel.setEnabled(enabled);
		maxRecordSourceCountText.setEnabled(enabled);
		
		if (recordRowidBtn != null) {
			recordRowidBtn.setEnabled(enabled);
		}
		
		if (recordRawBtn != null) {
			recordRawBtn.setEnabled(enabled);
		}
	}
	
	/**
	 * The order of steps matters. The compare-type radio is set before the detail event fires, and
	 * the sort-enable calls run after it, because the detail handler turns the pickers on without
	 * checking the compare type. A null config is replaced by a default CompareDataConfig.
	 */
	public void init(CompareDataConfig dataConfig) {
		if(dataConfig==null) {
			dataConfig=new CompareDataConfig();
		}
		
		// If the stored type matches neither constant, or sorted is stored but sorting is
		// unsupported, no radio is selected here.
		if(dataConfig.getCompareType() == CompareDataConfig.COMPARE_TYPE_AUTO){
			autoCompareButton.setSelection(true);
		} else if(supportSort() &&dataConfig.getCompareType() == CompareDataConfig.COMPARE_TYPE_SORTED) {
			sortedCompareButton.setSelection(true);
		}
		
		compareTypeChanged();
		
		compareDataDetailButton.setSelection(dataConfig.isCompareDataDetail());
		compareRowCountButton.setSelection(dataConfig.isCompareRowCount());

		// Runs the detail box listener with a new event, so setCompareDetailEnabled applies the
		// loaded detail state just as a user click would.
		compareDataDetailButton.notifyListeners(SWT.Selection, null);
		
		maxInconsistText.getControl().setText(new StringBuilder().append(dataConfig.getMaxInconsistRow()).toString());
		percentOfTotalButton.setSelection(dataConfig.isMaxIncosistIsPercentOfTotal());
		
		// On a read-only combo, SWT only selects a listed item that matches this text. A sample
		// rate that is not in SAMPLE_VALUES leaves the current selection.
		sampleCombo.setText(new StringBuilder().append(dataConfig.getSampleRate()).toString());
		
	

		if(supportSourceSort()){
			// Recomputed after the detail event above, which enabled the pickers whatever the
			// compare type. With auto chosen or detail off, they end up disabled here.
			setSourceSortEnable(isSortedCompareChosen());
			if(sourceColumnsText != null){
				// Read-only, so the column list changes only through the chooser button.
				sourceColumnsText.setEditable(false);
				if(StringUtil.isNotEmpty(dataConfig.getSourceSortColumns())){
					sourceColumnsText.setText(dataConfig.getSourceSortColumns());
				}
			}
		}
		
		if(supportDestSort()){
			setDestSortEnable(isSortedCompareChosen());
			if(destColumnsText != null){
				destColumnsText.setEditable(false);
				if(StringUtil.isNotEmpty(dataConfig.getDestSortColumns())){
					destColumnsText.setText(dataConfig.getDestSortColumns());
				}
			}
		}
		
		batchSizeText.setText(String.valueOf(dataConfig.getBatchSize()));
		
		sourceFetchSizeText.setText(String.valueOf(dataConfig.getSourceFetchSize()));
		sourceBufferSizeText.setText(String.valueOf(dataConfig.getSourceBufSize()));
		
		destFetchSizeText.setText(String.valueOf(dataConfig.getDestFetchSize()));
		destBufferSizeText.setText(String.valueOf(dataConfig.getDestBufSize()));

		if(sourceThreadButton != null){
			// The thread box is checked only for counts above 1. A count of 1 leaves it unchecked
			// but still shows 1 in the field.
			sourceThreadButton.setSelection(dataConfig.getExtractSourceDataThreadCount() > 1);
			sourceThreadText.setText(String.valueOf(dataConfig.getExtractSourceDataThreadCount()));
		}
		
		if(destThreadButton != null){
			destThreadButton.setSelection(dataConfig.getExtractDestDataThreadCount() > 1);
			destThreadText.setText(String.valueOf(dataConfig.getExtractDestDataThreadCount()));
		}
		
		// An unknown strategy selects none of the three radios; fill then leaves the stored
		// strategy unchanged.
		if(dataConfig.getColumnTypeStrategy()==CompareDataConfig.COLUMN_TYPE_BY_SOURCE) {
			bySourceColumnTypeButton.setSelection(true);
		}else if(dataConfig.getColumnTypeStrategy()==CompareDataConfig.COLUMN_TYPE_BY_DEST) {
			byDestColumnTypeButton.setSelection(true);
		}else if(dataConfig.getColumnTypeStrategy()==CompareDataConfig.COLUMN_TYPE_KEEP) {
			keepColumnTypeButton.setSelection(true);
		}
		
		floatDigitsText.setText(String.valueOf(dataConfig.getFloatDigits()));
		numericDigitsText.setText(String.valueOf(dataConfig.getNumberDigits()));
		
		// Any mode other than round down selects half-up, so exactly one radio of the pair ends up
		// set.
		if(dataConfig.getFloatRoundingMode()==CompareDataConfig.ROUNDING_MODE_ROUND_DOWN) {
			floatRoundModeRoundDownBtn.setSelection(true);
			floatRoundModeRoundHalfUpBtn.setSelection(false);
		}else {
			floatRoundModeRoundDownBtn.setSelection(false);
			floatRoundModeRoundHalfUpBtn.setSelection(true);
		}
		
		if(dataConfig.getNumberRoundingMode()==CompareDataConfig.ROUNDING_MODE_ROUND_DOWN) {
			numericRoundModeRoundDownBtn.setSelection(true);
			numericRoundModeRoundHalfUpBtn.setSelection(false);
		}else {
			numericRoundModeRoundDownBtn.setSelection(false);
			numericRoundModeRoundHalfUpBtn.setSelection(true);
		}
		
		timePatternCombo.setText(dataConfig.getTimePattern());
		timestampPatternCombo.setText(dataConfig.getTimestampPattern());
		
		// 差异表
		diffInsertTableButton.setSelection(dataConfig.isDiffInsertTable());
		diffTablePosCombo.select(dataConfig.isDiffTableOnSource()?0:1);
		// Fires the position listener so the schema list for the stored side is loaded before the
		// stored schema text is applied below.
		diffTablePosCombo.notifyListeners(SWT.Selection, null);
		// Applies the enabled state of the diff-table controls from the loaded check box, limited
		// by the detail state applied above.
		diffInsertTableButtonChanged(diffInsertTableButton.getEnabled() && diffInsertTableButton.getSelection());
		
		// Applied after the list refill, so the stored schema is the text the combo finally shows.
		// An empty stored value keeps the combo's current text.
		if(StringUtil.isNotEmpty(dataConfig.getDiffTableSchema())) {
			diffTableSchemaCombo.setText(dataConfig.getDiffTableSchema());
		}
		
		if(StringUtil.isNotEmpty(dataConfig.getDiffTableNamePre())&&diffTableNameText!=null) {
			diffTableNameText.setText(dataConfig.getDiffTableNamePre());
		}
		
		dropDiffTableButton.setSelection(dataConfig.isDropDiffTable());
		
		maxRecordSourceCountText.setText(String.valueOf(dataConfig.getSourceMaxSaveDiffCount()));
		maxRecordDestCountText.setText(String.valueOf(dataConfig.getDestMaxSaveDiffCount()));
		
		// Null-tested because these boxes exist only when row ids are supported, and the row-id
		// box only when row ids are not mandatory.
		if(recordRowidBtn != null){
			recordRowidBtn.setSelection(dataConfig.isRecordRowId());
		}
		
		if(recordRawBtn != null){
			recordRawBtn.setSelection(dataConfig.isRecordRawData());
		}
	}

	/**
	 * When false, no table-name field is made and the label uses its other text. Code that reads
	 * the field null-tests it.
	 */
	protected boolean supportDiffTableName() {
		return true;
	}

	/**
	 * Validates only when detail comparison is checked; otherwise it returns true without reading
	 * any field. Any exception thrown by a check is shown in an error dialog, the result is false,
	 * and the remaining checks are skipped. fill relies on this before parsing the fields.
	 */
	public boolean check() {
			
		    try {
		    	if(!compareDataDetailButton.getSelection()) {
		    		return true;
		    	}
		    	
		   		// Fetch sizes accept the full int range, negatives included, which matches the
		   		// sign-accepting verify filter. Buffers must be non-negative and the batch size at
		   		// least 1.
		   		GUIUtil.checkInteger(sourceFetchSizeText.getText(), sourceFetchSizeLabel.getText(), Integer.MIN_VALUE, Integer.MAX_VALUE);
				GUIUtil.checkInteger(destFetchSizeText.getText(), destFetchSizeLabel.getText(), Integer.MIN_VALUE, Integer.MAX_VALUE);
				GUIUtil.checkInteger(sourceBufferSizeText.getText(), sourceBufferSizeLabel.getText(), 0, Integer.MAX_VALUE);
				GUIUtil.checkInteger(destBufferSizeText.getText(), destBufferSizeLabel.getText(), 0, Integer.MAX_VALUE);
				GUIUtil.checkInteger(batchSizeText.getText(), batchSizeLabel.getText(), 1, Integer.MAX_VALUE);
				// As a percentage the limit is 0..100: with the box checked, 150 fails here, while
				// unchecked it would pass.
				if(percentOfTotalButton.getSelection()) {
					GUIUtil.checkInteger(maxInconsistText.getControl().getText(), maxInconsistLabel.getText(),0,100);
				} else {
					GUIUtil.checkInteger(maxInconsistText.getControl().getText(), maxInconsistLabel.getText(),0,Integer.MAX_VALUE);
				}
				
				// A checked thread box requires at least 2 threads. The upper bound is
				// maxImpExpThread from the pluginer's private config, or unbounded when there is
				// no pluginer.
				if(sourceThreadButton!=null&&sourceThreadButton.getSelection() && sourceThreadText!=null){
					GUIUtil.checkInteger(sourceThreadText.getText(), sourceThreadButton.getText(), 2, pluginer == null ? Integer.MAX_VALUE : pluginer.getMetaData().getPrivateConfig().maxImpExpThread);
				}
				
				if(destThreadButton!=null&&destThreadButton.getSelection() && destThreadText!=null){
					GUIUtil.checkInteger(destThreadText.getText(), destThreadButton.getText(), 2, pluginer == null ? Integer.MAX_VALUE : pluginer.getMetaData().getPrivateConfig().maxImpExpThread);
				}
				
				// Digit counts may range from -1 to 100.
				GUIUtil.checkInteger(floatDigitsText.getText(), floatDigitLabel.getText(), -1, 100);
				GUIUtil.checkInteger(numericDigitsText.getText(), numericDigitLabel.getText(), -1, 100);
				
				GUIUtil.checkDatetimePattern(timePatternCombo.getText(), timePatternLabel.getText());
				GUIUtil.checkDatetimePattern(timestampPatternCombo.getText(), timestampPatternLabel.getText());
				
				// The schema is required only when the diff box is both enabled and checked, the
				// same condition fill uses before writing the diff settings.
				if(diffInsertTableButton.getEnabled() && diffInsertTableButton.getSelection()) {
					GUIUtil.checkEmpty(diffTableSchemaCombo.getText(), GUIUtil.processName(diffTableSchemaLabel.getText()));	
				}
				
				// -1 is the lowest accepted limit on stored differences.
				GUIUtil.checkInteger(maxRecordSourceCountText.getText(), maxRecordSourceCountLabel.getText(), -1, Integer.MAX_VALUE);
				GUIUtil.checkInteger(maxRecordDestCountText.getText(), maxRecordDestCountLabel.getText(), -1, Integer.MAX_VALUE);
				
				// Rejects the case where both record boxes are offered and neither is checked.
				// When row ids are mandatory, the row-id box is null and this rule is skipped.
				// When row ids are unsupported, supportRowId fails first, so the null raw box is
				// never read.
				if (supportRowId() && !recordRawBtn.getSelection()  &&  recordRowidBtn != null  && !recordRowidBtn.getSelection()) {
					throw new Exception(Messages.getMessage("dts.compareDataConfigComposite.error.noRecordRowidAndNoRecordRaw"));
				}
				
				return true;
			} catch (Exception e) {
				SimpleMessageDialog.openError(getShell(), e.getMessage());
			}
		    return false;
	}

	/**
	 * Does nothing when check fails, leaving dataConfig unchanged. With detail unchecked, only the
	 * two top flags are written, and the detail settings already in dataConfig keep their earlier
	 * values.
	 */
	public void fill(CompareDataConfig dataConfig) {
		if(check()) {
			
			dataConfig.setCompareRowCount(compareRowCountButton.getSelection());
			
			dataConfig.setCompareDataDetail(compareDataDetailButton.getSelection());
			if(!dataConfig.isCompareDataDetail()) {
				return;
			}
			
			dataConfig.setSampleRate(sampleCombo.getText());
			
			dataConfig.setSourceFetchSize(Integer.parseInt(sourceFetchSizeText.getText()));
			dataConfig.setDestFetchSize(Integer.parseInt(destFetchSizeText.getText()));
			
			dataConfig.setSourceBufSize(Integer.parseInt(sourceBufferSizeText.getText()));
			dataConfig.setDestBufSize(Integer.parseInt(destBufferSizeText.getText()));
			
			dataConfig.setBatchSize(Integer.parseInt(batchSizeText.getText()));
			
			// Auto is written as 1 and sorted as 2, and sort columns are copied only for sorted.
			// If neither radio is selected, the stored compare type is kept.
			if(autoCompareButton.getSelection()){
				dataConfig.setCompareType(1);
			}else if(sortedCompareButton != null && sortedCompareButton.getSelection()){
				dataConfig.setCompareType(2);
				if(supportSourceSort() && sourceColumnsText != null){
					dataConfig.setSourceSortColumns(sourceColumnsText.getText());
				}
				
				if(supportDestSort() && destColumnsText != null){
					dataConfig.setDestSortColumns(destColumnsText.getText());
				}
				
			}
			
			// Parsed as a long, though check has already bounded the value to the int range.
			dataConfig.setMaxInconsistRow(Long.parseLong(maxInconsistText.getControl().getText()));
			dataConfig.setMaxIncosistIsPercentOfTotal(percentOfTotalButton.getSelection());
			
			// A missing or unchecked thread box means single-threaded extraction, written as 1.
			if(sourceThreadButton!=null&&sourceThreadButton.getSelection() && sourceThreadText!=null){
				dataConfig.setExtractSourceDataThreadCount(Integer.parseInt(sourceThreadText.getText()));
			}else{
				dataConfig.setExtractSourceDataThreadCount(1);
			}
			
			if(destThreadButton!=null&&destThreadButton.getSelection() && destThreadText!=null){
				dataConfig.setExtractDestDataThreadCount(Integer.parseInt(destThreadText.getText()));
			}else{
				dataConfig.setExtractDestDataThreadCount(1);
			}
			
			// Source, destination and keep are written as 1, 2 and 3. If no radio is selected, the
			// stored strategy is kept.
			if(bySourceColumnTypeButton.getSelection()) {
				dataConfig.setColumnTypeStrategy(1);
			}else if(byDestColumnTypeButton.getSelection()) {
				dataConfig.setColumnTypeStrategy(2);
			}else if(keepColumnTypeButton.getSelection()) {
				dataConfig.setColumnTypeStrategy(3);
			}
			
			dataConfig.setFloatDigits(Integer.parseInt(floatDigitsText.getText()));
			dataConfig.setNumberDigits(Integer.parseInt(numericDigitsText.getText()));
			
			// Round down is written as 2 and any other state as 1; the numeric pair below uses the
			// same mapping.
			if(floatRoundModeRoundDownBtn.getSelection()) {
				dataConfig.setFloatRoundingMode(2);
			} else {
				dataConfig.setFloatRoundingMode(1);
			}
			
			if(numericRoundModeRoundDownBtn.getSelection()) {
				dataConfig.setNumberRoundingMode(2);
			} else {
				dataConfig.setNumberRoundingMode(1);
			}
			
			dataConfig.setTimePattern(timePatternCombo.getText());
			dataConfig.setTimestampPattern(timestampPatternCombo.getText());
			
			dataConfig.setSourceMaxSaveDiffCount(Integer.parseInt(maxRecordSourceCountText.getText()));
			dataConfig.setDestMaxSaveDiffCount(Integer.parseInt(maxRecordDestCountText.getText()));
			
			if(recordRowidBtn != null){
				dataConfig.setRecordRowId(recordRowidBtn.getSelection());
			}
			
			if(recordRawBtn != null){
				dataConfig.setRecordRawData(recordRawBtn.getSelection());
			}
			
			// 差异表
			dataConfig.setDiffInsertTable(diffInsertTableButton.getEnabled() && diffInsertTableButton.getSelection());
			if(dataConfig.isDiffInsertTable()) {
				// Index 0 of diffTablePosStrs is the source side.
				dataConfig.setDiffTableOnSource(diffTablePosCombo.getSelectionIndex() == 0);
				dataConfig.setDiffTableSchema(diffTableSchemaCombo.getText());
			
				if(diffTableNameText!=null) {
					dataConfig.setDiffTableNamePre(diffTableNameText.getText());
				}
				
				dataConfig.setDropDiffTable(dropDiffTableButton.getSelection());
			}
		}
	}
}
