/*
 * Shows a dialog that creates a new estimate-table filter or edits an existing one.
 * createDialogArea first copies the incoming filter's lists into local selection lists through
 * initList, then builds a checkbox and input widget for each criterion. The file-name,
 * estimate-result and object-type rows always appear; the other criteria appear only when the
 * matching Strategy is in the supplied set. initDialog then loads the filter's remaining values
 * into the widgets. On OK, check validates the input, buildFilter writes the widget state back
 * into the filter (creating one if none was given), and afterOk is called with the result.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoFilter;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.tableinfo.multi.MultipleSelectionCombo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EstimateTableAddFilterDialog extends BaseDtsDialog{
	/**
	 * Combo values for the index and constraint choices. The index pair uses 0/1 and the
	 * constraint pair uses 2/3, and each pair lives in its own combo's button map. buildFilter
	 * turns the chosen value back into the filter's hasIndex/hasConstraint boolean.
	 */
	private static final int NO_INDEX = 0;
	private static final int CONTAIN_INDEX = 1;
	private static final int NO_CONSTRAINT = 2;
	private static final int CONTAIN_CONSTRAINT = 3;
	private Text fileNameText;
	private Text schemaNameText;
	private Text objectCountText;
	private Button estimateResultButton;
	private MultipleSelectionCombo estimateReusltCombo;
	private Button objectTypeButton;
	private MultipleSelectionCombo objectTypeCombo;
	private Button tableTypeButton;
	private MultipleSelectionCombo tableTypeCombo;
	private Button tableRowCountButton;
	private Text minRowCountText;
	private Text maxRowCountText;
	private Button tableDataSizeButton;
	private Text minDataSizeText;
	private Text maxDataSizeText;
	private Combo minDataUnit;
	private Combo maxDataUnit;
	private Button tableColumnButton;
	private MultipleSelectionCombo tableColumnCombo;
	private Button indexButton;
	private MultipleSelectionCombo indexCombo;
	private Button constraintButton;
	private MultipleSelectionCombo constraintCombo;
	/**
	 * Filter being edited, or null when creating a new one. buildFilter replaces a null with a new
	 * instance, so it is non-null after OK.
	 */
	private EstimateTableInfoFilter filter;
	
	/**
	 * Object type codes offered in the object-type combo, in the caller's order.
	 */
	private List<Integer> objectTypeList;
	/**
	 * The filter's current lists for each multi-choice criterion, kept only when that criterion is
	 * in use. They stay null otherwise, and the create methods treat null as "nothing
	 * preselected".
	 */
	private List<Integer> filterEstimateResultList;
	private List<Integer> filterObjectTypeList;
	private List<Integer> filterTableTypeList;
	private List<Integer> filterColumnTypeList;
	/**
	 * Holds at most one entry, CONTAIN_INDEX or NO_INDEX, taken from the filter's hasIndex flag.
	 * The index combo reads it to preselect its option.
	 */
	private List<Integer> indexTypeList = new ArrayList<Integer>();
	/**
	 * Holds at most one entry, CONTAIN_CONSTRAINT or NO_CONSTRAINT, taken in the same way from
	 * hasConstraint.
	 */
	private List<Integer> constraintList = new ArrayList<Integer>();
	/**
	 * Database type code, passed to EstimateTableInfoType to choose which table-type categories
	 * are offered.
	 */
	private int dbType;
	/**
	 * Decides which optional criterion rows are built. Every later step null-checks the optional
	 * buttons because a row missing from this set is never created.
	 */
	private Set<Strategy> strategies; 
	public EstimateTableAddFilterDialog(Shell parent, EstimateTableInfoFilter filter, Set<Strategy> strategies, List<Integer> objectTypeList, int dbType) {
		super(parent);
		this.filter = filter;
		this.objectTypeList = objectTypeList;
		this.dbType = dbType;
		this.strategies = strategies;
	}
	/**
	 * Sets an initial size and then maximizes the shell. The window icon is taken from the parent
	 * shell.
	 */
	protected void configureShell(Shell shell){
		shell.setText(getTitleName());
		shell.setImage(getParentShell().getImage());
		shell.setSize(750, 500);
		shell.setMaximized(true);
		super.configureShell(shell);
	}
	
	protected String getTitleName(){
		return Messages.getMessage("dte.tableinfo.export.transformObject.dialog.addFilter");
	}
	
	/**
	 * Builds a two-column grid: a checkbox or label on the left and its input on the right. Each
	 * checkbox listener enables or disables its own inputs. initList must run before the create
	 * methods because they read its lists to preselect entries. initDialog must run after all
	 * widgets exist. The listeners are fired by hand at the end because setting a checkbox
	 * selection from code does not raise a Selection event in SWT. Without that step, the inputs
	 * would not match the loaded checkbox state.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 20;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);
		initList();
		createFileNameAndObjectCountComposite(rootComposite);
		estimateResultButton = new Button(rootComposite, SWT.CHECK);
		estimateResultButton.setText(Messages.getMessage("dte.tableinfo.export.transformObject.filter.result.button"));
		estimateResultButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				estimateReusltCombo.setEnabled(estimateResultButton.getSelection());
			}
		});
		createEstimateResultButton(rootComposite);
		objectTypeButton = new Button(rootComposite, SWT.CHECK);
		objectTypeButton.setText(Messages.getMessage("dte.tableinfo.export.transformObject.filter.objectType.button"));
		objectTypeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				objectTypeCombo.setEnabled(objectTypeButton.getSelection());
			}
		});
		createObjectTypeButton(rootComposite);

		if(strategies.contains(Strategy.ESTIMATE_TABLE_TYPE)){
			tableTypeButton = new Button(rootComposite, SWT.CHECK);
			tableTypeButton.setText(Messages.getMessage("dte.tableinfo.export.transformObject.filter.tableType.button"));
			tableTypeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					tableTypeCombo.setEnabled(tableTypeButton.getSelection());
				}
			});
			createTableTypeButton(rootComposite);
		}

		if(strategies.contains(Strategy.ESTIMATE_TABLE_ROW_COUNT)){
			tableRowCountButton = new Button(rootComposite, SWT.CHECK);
			tableRowCountButton.setText(Messages.getMessage("dte.tableinfo.export.transformObject.filter.tableRowCount.button"));
			tableRowCountButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					minRowCountText.setEnabled(tableRowCountButton.getSelection());
					maxRowCountText.setEnabled(tableRowCountButton.getSelection());
				}
			});
			createTableRowCountButton(rootComposite);
		}
		if(strategies.contains(Strategy.ESTIMATE_TABLE_DATA)){
			tableDataSizeButton = new Button(rootComposite, SWT.CHECK);
			tableDataSizeButton.setText(Messages.getMessage("dte.tableinfo.export.transformObject.filter.tableDataSize.button"));
			tableDataSizeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					boolean selection = tableDataSizeButton.getSelection();
					minDataSizeText.setEnabled(selection);
					minDataUnit.setEnabled(selection);
					maxDataSizeText.setEnabled(selection);
					maxDataUnit.setEnabled(selection);
				}
			});
			createTableDataSizeButton(rootComposite);
		}
		if(strategies.contains(Strategy.ESTIMATE_TABLE_COLUMN_INFO)){
			tableColumnButton = new Button(rootComposite, SWT.CHECK);
			tableColumnButton.setText(Messages.getMessage("dte.tableinfo.export.transformObject.filter.tablecolumn.button"));
			tableColumnButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					tableColumnCombo.setEnabled(tableColumnButton.getSelection());
				}
			});
			createTableColumnButton(rootComposite);
		}
		if(strategies.contains(Strategy.ESTIMATE_INDEX_INFO)){
			indexButton = new Button(rootComposite, SWT.CHECK);
			indexButton.setText(Messages.getMessage("dte.tableinfo.export.transformObject.filter.index.button"));
			indexButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					indexCombo.setEnabled(indexButton.getSelection());
				}
			});
			createIndexButton(rootComposite);
		}
		if(strategies.contains(Strategy.ESTIMATE_CONSTRAINT_INFO)){
			constraintButton = new Button(rootComposite, SWT.CHECK);
			constraintButton.setText(Messages.getMessage("dte.tableinfo.export.transformObject.filter.constraint.button"));
			constraintButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					constraintCombo.setEnabled(constraintButton.getSelection());
				}
			});
			createConstraint(rootComposite);
		}
		// Loads the filter's values into the widgets, including checkbox states. The listeners
		// fired below then set the enabled state of each input to match.
		initDialog();
		estimateResultButton.notifyListeners (SWT.Selection, null);
		objectTypeButton.notifyListeners (SWT.Selection, null);
		if(strategies.contains(Strategy.ESTIMATE_TABLE_TYPE)){
			tableTypeButton.notifyListeners (SWT.Selection, null);
		}
		if(strategies.contains(Strategy.ESTIMATE_TABLE_ROW_COUNT)){
			tableRowCountButton.notifyListeners (SWT.Selection, null);
		}
		if(strategies.contains(Strategy.ESTIMATE_TABLE_DATA)){
			tableDataSizeButton.notifyListeners (SWT.Selection, null);
		}
		if(strategies.contains(Strategy.ESTIMATE_TABLE_COLUMN_INFO)){
			tableColumnButton.notifyListeners (SWT.Selection, null);
		}
		if(strategies.contains(Strategy.ESTIMATE_INDEX_INFO)){
			indexButton.notifyListeners (SWT.Selection, null);
		}
		if(strategies.contains(Strategy.ESTIMATE_CONSTRAINT_INFO)){
			constraintButton.notifyListeners (SWT.Selection, null);
		}
		
		return rootComposite;
	}

	/**
	 * Reads the filter into the local preselection lists. It does nothing for a new filter, so
	 * every combo then opens with no entries selected. Lists are taken only for criteria the
	 * filter marks as used.
	 */
	private void initList() {
		if(filter == null){
			return;
		}
		
		if(filter.isUseEstimateResult()){
			filterEstimateResultList = filter.getEstimateResultList();
		}
		if(filter.isUseObjectType()){
			filterObjectTypeList = filter.getObjectTypeList();
		}
		if(filter.isUseTableType()){
			filterTableTypeList = filter.getTableTypeList();
		}
		if(filter.isUseColumn()){
			filterColumnTypeList = filter.getColumnTypeList();
		}
		// The filter keeps a single boolean for index presence, so exactly one of the two index
		// options is preselected.
		if(filter.isUseIndex()){
			if(filter.isHasIndex()){
				indexTypeList.add(CONTAIN_INDEX);
			}else{
				indexTypeList.add(NO_INDEX);
			}
		}
		if(filter.isUseConstraint()){
			if(filter.isHasConstraint()){
				constraintList.add(CONTAIN_CONSTRAINT);
			}else{
				constraintList.add(NO_CONSTRAINT);
			}
		}
	}

	/**
	 * Copies scalar filter values into the widgets. A blank name and an object count of zero or
	 * less leave their fields empty. Only the checkboxes that were built receive a state.
	 */
	private void initDialog() {
		if(filter == null){
			return;
		}
		if(CStringUtil.isNotEmpty(filter.getFileName())){
			fileNameText.setText(filter.getFileName());
		}
		if(CStringUtil.isNotEmpty(filter.getSchemaName())){
			schemaNameText.setText(filter.getSchemaName());
		}
		if(filter.getObjectCount() > 0){
			objectCountText.setText(String.valueOf(filter.getObjectCount()));
		}
		if(estimateResultButton != null){
			estimateResultButton.setSelection(filter.isUseEstimateResult());
		}
		if(tableTypeButton != null){
			tableTypeButton.setSelection(filter.isUseTableType());
		}
		if(objectTypeButton != null){
			objectTypeButton.setSelection(filter.isUseObjectType());
		}
		if(tableRowCountButton != null){
			tableRowCountButton.setSelection(filter.isUseRowCount());
		}
		if(tableDataSizeButton != null){
			tableDataSizeButton.setSelection(filter.isUseDataSize());
		}
		if(tableColumnButton != null){
			tableColumnButton.setSelection(filter.isUseColumn());
		}
		if(indexButton != null){
			indexButton.setSelection(filter.isUseIndex());
		}
		if(constraintButton != null){
			constraintButton.setSelection(filter.isUseConstraint());
		}
		// Row bounds are filled only when the criterion is active. A negative bound is the
		// filter's marker for "not set" and leaves its field blank.
		if(tableRowCountButton != null && tableRowCountButton.getSelection()){
			if(filter.getMinRowCount() >= 0){
				minRowCountText.setText(String.valueOf(filter.getMinRowCount()));
			}
			if(filter.getMaxRowCount() >= 0){
				maxRowCountText.setText(String.valueOf(filter.getMaxRowCount()));
			}
		}
		// Sizes are stored in bytes together with the chosen unit index. The unit is selected
		// first so that its multiplier can be read back and the byte count divided by it. For
		// example, 3072 bytes with unit index 1 (KB, multiplier 1024) shows as 3. Integer division
		// drops any remainder.
		if(tableDataSizeButton != null && tableDataSizeButton.getSelection()){
			if(filter.getMinSize() >= 0){
				minDataUnit.select(filter.getMinSizeUnit());
				minDataSizeText.setText(String.valueOf(filter.getMinSize() / (long)minDataUnit.getData(minDataUnit.getText())));
			}
			if(filter.getMaxSize() >= 0){
				maxDataUnit.select(filter.getMaxSizeUnit());
				maxDataSizeText.setText(String.valueOf(filter.getMaxSize() / (long)maxDataUnit.getData(maxDataUnit.getText())));
			}
		}
	}

	/**
	 * Creates the file-name, schema-name and object-count rows as label/text pairs in the
	 * two-column grid. Only the object-count field gets the digits-only verify listener.
	 */
	private void createFileNameAndObjectCountComposite(Composite rootComposite) {
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		Label fileNameLabel = new Label(rootComposite, SWT.NONE);
		fileNameLabel.setText(Messages.getMessage("dte.tableinfo.export.transformObject.dialog.fileName"));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		fileNameText = new Text(rootComposite, SWT.BORDER);
		fileNameText.setLayoutData(gridData);
		
		Label schemaNameLabel = new Label(rootComposite, SWT.NONE);
		schemaNameLabel.setText(Messages.getMessage("dte.tableinfo.export.transformObject.filter.schemaName"));
		schemaNameText = new Text(rootComposite, SWT.BORDER);
		schemaNameText.setMessage(Messages.getMessage("dte.tableinfo.export.transformObject.filter.desc.useless"));
		schemaNameText.setLayoutData(gridData);
		
		Label objectCountLabel = new Label(rootComposite, SWT.NONE);
		objectCountLabel.setText(Messages.getMessage("dte.tableinfo.export.transformObject.dialog.objectCount"));
		objectCountText = new Text(rootComposite, SWT.BORDER);
		objectCountText.setMessage(Messages.getMessage("dte.tableinfo.export.transformObject.filter.desc.useless"));
		objectCountText.setLayoutData(gridData);
		objectCountText.addVerifyListener(verifyListener);
	}

	/**
	 * Offers the estimate result codes 1, 2, 3 and 0 in that order, using their display names.
	 * Codes present in the filter's list are preselected. buttonMap links each shown name to its
	 * code so the selection can be read back as integers. Two codes with the same name would
	 * collapse into one map entry, with the later code kept.
	 */
	private void createEstimateResultButton(Composite rootComposite) {
		Integer[] estimateResults = new Integer[]{1, 2, 3, 0};
		List<String> buttons = new ArrayList<String>();
		List<String> selections = new ArrayList<String>();
		Map<String, Object> buttonMap = new HashMap<String, Object>();
		for(int estimateResult : estimateResults){
			String buttonName = Globals.getEstimateResultName(estimateResult);
			if(filterEstimateResultList != null && filterEstimateResultList.contains(estimateResult)){
				selections.add(buttonName);
			}
			buttons.add(buttonName);
			buttonMap.put(buttonName, estimateResult);
		}
		estimateReusltCombo = new MultipleSelectionCombo(rootComposite, buttons, selections, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		estimateReusltCombo.setLayoutData(gridData);
		estimateReusltCombo.setButtonMap(buttonMap);
	}

	/**
	 * Builds one entry for each code in objectTypeList, named by Globals.getItemTypeName. It
	 * preselects codes found in the filter's object-type list and maps each name back to its code.
	 */
	private void createObjectTypeButton(Composite rootComposite) {
		List<String> buttons = new ArrayList<String>();
		List<String> selections = new ArrayList<String>();
		Map<String, Object> buttonMap = new HashMap<String, Object>();
		for(int objectType : objectTypeList){
			String buttonName = Globals.getItemTypeName(objectType, false);
			if(filterObjectTypeList != null && filterObjectTypeList.contains(objectType)){
				selections.add(buttonName);
			}
			buttons.add(buttonName);
			buttonMap.put(buttonName, objectType);
		}
		objectTypeCombo = new MultipleSelectionCombo(rootComposite, buttons, selections, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		objectTypeCombo.setLayoutData(gridData);
		objectTypeCombo.setButtonMap(buttonMap);
	}

	/**
	 * Entries come from the table-type category list for the current dbType, so the options shown
	 * depend on the database type. Preselection and the name-to-code map follow the same pattern
	 * as the other multi-choice rows.
	 */
	private void createTableTypeButton(Composite rootComposite) {
		List<String> buttons = new ArrayList<String>();
		List<String> selections = new ArrayList<String>();
		Map<String, Object> buttonMap = new HashMap<String, Object>();
		for(int tableType : EstimateTableInfoType.getCategoryList(EstimateTableInfoType.TABLE_TYPE, dbType)){
			String buttonName = Globals.getEstimateTableInfoName(tableType);
			if(filterTableTypeList != null && filterTableTypeList.contains(tableType)){
				selections.add(buttonName);
			}
			buttons.add(buttonName);
			buttonMap.put(buttonName, tableType);
		}
		tableTypeCombo = new MultipleSelectionCombo(rootComposite, buttons, selections, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		tableTypeCombo.setLayoutData(gridData);
		tableTypeCombo.setButtonMap(buttonMap);
	}

	/**
	 * Places the min text, a dash, the max text and a hint label in a four-column sub-grid. Both
	 * number fields reject non-digit input through verifyListener.
	 */
	private void createTableRowCountButton(Composite rootComposite) {
		Composite buttonComposite = new Composite(rootComposite, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		buttonComposite.setLayoutData(gridData);
		
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.marginWidth = 0;
		buttonComposite.setLayout(gridLayout);
		
		minRowCountText = new Text(buttonComposite, SWT.BORDER);
		minRowCountText.setMessage(Messages.getMessage("dte.tableinfo.export.transformObject.filter.minRowCount"));
		minRowCountText.addVerifyListener(verifyListener);
		minRowCountText.setLayoutData(gridData);
		Label label = new Label(buttonComposite, SWT.NONE);
		label.setText("-");
		
		maxRowCountText = new Text(buttonComposite, SWT.BORDER);
		maxRowCountText.setMessage(Messages.getMessage("dte.tableinfo.export.transformObject.filter.maxRowCount"));
		maxRowCountText.addVerifyListener(verifyListener);
		maxRowCountText.setLayoutData(gridData);
		
		Label desc = new Label(buttonComposite, SWT.NONE);
		desc.setText(Messages.getMessage("dte.tableinfo.export.transformObject.filter.desc.useless"));
	}

	/**
	 * Uses a six-column sub-grid: min text, min unit, dash, max text, max unit and hint. Each unit
	 * combo stores its byte multiplier as widget data keyed by the unit's own text. check,
	 * buildFilter and initDialog look it up with getData(getText()), so the item strings and the
	 * data keys must stay identical.
	 */
	private void createTableDataSizeButton(Composite rootComposite) {
		Composite buttonComposite = new Composite(rootComposite, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		buttonComposite.setLayoutData(gridData);
		
		GridLayout gridLayout = new GridLayout(6, false);
		gridLayout.marginWidth = 0;
		buttonComposite.setLayout(gridLayout);
		
		// Item order matters: buildFilter stores the selection index as the size unit, and
		// initDialog selects the unit by that index.
		String[] units = new String[]{"B", "KB", "M", "G"};
		minDataSizeText = new Text(buttonComposite, SWT.BORDER);
		minDataSizeText.setMessage(Messages.getMessage("dte.tableinfo.export.transformObject.filter.minTableData"));
		minDataSizeText.addVerifyListener(verifyListener);
		minDataSizeText.setLayoutData(gridData);
		minDataUnit = new Combo(buttonComposite, SWT.BORDER | SWT.READ_ONLY);
		GridLayout unitGridLayout = new GridLayout(1, false);
		unitGridLayout.marginWidth = 0;
		minDataUnit.setItems(units);
		minDataUnit.setData("B", 1L);
		minDataUnit.setData("KB", 1024L);
		minDataUnit.setData("M", 1024L * 1024);
		minDataUnit.setData("G", 1024L * 1024 * 1024);
		minDataUnit.setLayout(unitGridLayout);
		// Defaults to bytes, so a multiplier is always available even before the user picks a
		// unit.
		minDataUnit.select(0);
		Label label = new Label(buttonComposite, SWT.NONE);
		label.setText("-");
		
		maxDataSizeText = new Text(buttonComposite, SWT.BORDER);
		maxDataSizeText.setMessage(Messages.getMessage("dte.tableinfo.export.transformObject.filter.maxTableData"));
		maxDataSizeText.addVerifyListener(verifyListener);
		maxDataSizeText.setLayoutData(gridData);
		
		maxDataUnit = new Combo(buttonComposite, SWT.BORDER | SWT.READ_ONLY);
		maxDataUnit.setItems(units);
		maxDataUnit.setData("B", 1L);
		maxDataUnit.setData("KB", 1024L);
		maxDataUnit.setData("M", 1024L * 1024);
		maxDataUnit.setData("G", 1024L * 1024 * 1024);
		maxDataUnit.setLayout(unitGridLayout);
		maxDataUnit.select(0);
		
		Label desc = new Label(buttonComposite, SWT.NONE);
		desc.setText(Messages.getMessage("dte.tableinfo.export.transformObject.filter.desc.useless"));
	}

	/**
	 * Offers three fixed column kinds (LOB, SPEC and LONG) and preselects those found in the
	 * filter's column list.
	 */
	private void createTableColumnButton(Composite rootComposite) {
		List<String> buttons = new ArrayList<String>();
		List<String> selections = new ArrayList<String>();
		Map<String, Object> buttonMap = new HashMap<String, Object>();
		Integer[] columnTypes = new Integer[]{EstimateTableInfoType.TABLE_COLUMN_LOB, EstimateTableInfoType.TABLE_COLUMN_SPEC, EstimateTableInfoType.TABLE_COLUMN_LONG};
		for(int columnType : columnTypes){
			String buttonName = Globals.getEstimateTableInfoName(columnType);
			if(filterColumnTypeList != null && filterColumnTypeList.contains(columnType)){
				selections.add(buttonName);
			}
			buttons.add(buttonName);
			buttonMap.put(buttonName, columnType);
		}
		tableColumnCombo = new MultipleSelectionCombo(rootComposite, buttons, selections, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		tableColumnCombo.setLayoutData(gridData);
		tableColumnCombo.setButtonMap(buttonMap);
	}

	/**
	 * Shows both options: "contains index" and "no index". The preselection comes from
	 * indexTypeList, which holds at most one value. The map links each localized label to NO_INDEX
	 * or CONTAIN_INDEX, so the labels must be distinct for both values to survive.
	 */
	private void createIndexButton(Composite rootComposite) {
		List<String> buttons = new ArrayList<String>();
		List<String> selections = new ArrayList<String>();
		Map<String, Object> buttonMap = new HashMap<String, Object>();
		buttons.add(Messages.getMessage("dte.tableinfo.export.transformObject.filter.containIndex"));
		buttons.add(Messages.getMessage("dte.tableinfo.export.transformObject.filter.noIndex"));
		if(indexTypeList.contains(NO_INDEX)){
			selections.add(Messages.getMessage("dte.tableinfo.export.transformObject.filter.noIndex"));
		}
		if(indexTypeList.contains(CONTAIN_INDEX)){
			selections.add(Messages.getMessage("dte.tableinfo.export.transformObject.filter.containIndex"));
		}
		buttonMap.put(Messages.getMessage("dte.tableinfo.export.transformObject.filter.noIndex"), NO_INDEX);
		buttonMap.put(Messages.getMessage("dte.tableinfo.export.transformObject.filter.containIndex"), CONTAIN_INDEX);
		indexCombo = new MultipleSelectionCombo(rootComposite, buttons, selections, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		indexCombo.setLayoutData(gridData);
		indexCombo.setButtonMap(buttonMap);

	}

	/**
	 * Same layout as the index row, but maps the two localized labels to NO_CONSTRAINT and
	 * CONTAIN_CONSTRAINT.
	 */
	private void createConstraint(Composite rootComposite) {
		List<String> buttons = new ArrayList<String>();
		List<String> selections = new ArrayList<String>();
		Map<String, Object> buttonMap = new HashMap<String, Object>();
		buttons.add(Messages.getMessage("dte.tableinfo.export.transformObject.filter.containConstraint"));
		buttons.add(Messages.getMessage("dte.tableinfo.export.transformObject.filter.noConstraint"));
		if(constraintList.contains(NO_CONSTRAINT)){
			selections.add(Messages.getMessage("dte.tableinfo.export.transformObject.filter.noConstraint"));
		}
		if(constraintList.contains(CONTAIN_CONSTRAINT)){
			selections.add(Messages.getMessage("dte.tableinfo.export.transformObject.filter.containConstraint"));
		}
		buttonMap.put(Messages.getMessage("dte.tableinfo.export.transformObject.filter.noConstraint"), NO_CONSTRAINT);
		buttonMap.put(Messages.getMessage("dte.tableinfo.export.transformObject.filter.containConstraint"), CONTAIN_CONSTRAINT);
		constraintCombo = new MultipleSelectionCombo(rootComposite, buttons, selections, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		constraintCombo.setLayoutData(gridData);
		constraintCombo.setButtonMap(buttonMap);
	}
	
	/**
	 * Shared by every numeric text field. An insertion is accepted only if it is one or more
	 * digits, so typing or pasting "12a" is refused. Empty text, as sent by a deletion, is always
	 * allowed, so a field can be cleared. Leading zeros such as "007" pass this check.
	 */
	private VerifyListener verifyListener = new VerifyListener() {
		public void verifyText(VerifyEvent e) {
			Pattern pattern = Pattern.compile("[0-9]\\d*");
		    Matcher matcher = pattern.matcher(e.text);
		    if(matcher.matches()){   
		    	e.doit = true;
		    }else if(e.text.length() > 0){
		    	e.doit = false;
		    }else{
		    	e.doit = true;
		    }
		}
	};
	
	/**
	 * Stops on the first failed validation and leaves the dialog open. isNewFilter is recorded
	 * before buildFilter because buildFilter replaces a null filter. afterOk runs after the dialog
	 * has been closed by super.okPressed.
	 */
	protected void okPressed() {
		if(!check()){
			return;
		}
		boolean isNewFilter = filter == null;
		buildFilter();
		super.okPressed();
		afterOk(filter, isNewFilter);
	}
	/**
	 * Runs the checks in widget order and shows only the first error. The file name is required
	 * and must pass sameNameCheck. Each active multi-choice criterion needs at least one selected
	 * entry.
	 */
	private boolean check() {
		if(CStringUtil.isEmpty(fileNameText.getText())){
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.fileName"));
			return false;
		}
		if(sameNameCheck(fileNameText.getText())){
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.fileName.same"));
			return false;
		}
		
		// An object count, if given, must lie between 1 and 1000000 inclusive. Text that
		// Integer.valueOf cannot parse, such as a value above the int range, is caught and
		// reported with the same message.
		if(CStringUtil.isNotEmpty(objectCountText.getText())){
			try {
				if(Integer.valueOf(objectCountText.getText()) <= 0 || Integer.valueOf(objectCountText.getText()) > 1000000){
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.objectCount.number"));
					return false;
				}
			} catch (Exception e) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.objectCount.number"));
				return false;
			}
		}
		
		if(estimateResultButton != null && estimateResultButton.getSelection()){
			if(estimateReusltCombo.getSelectedList().size() == 0){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.estimateResultList.empty"));
				return false;
			}
		}
		if(objectTypeButton != null && objectTypeButton.getSelection()){
			if(objectTypeCombo.getSelectedList().size() == 0){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.objectType.empty"));
				return false;
			}
		}
		if(tableTypeButton != null && tableTypeButton.getSelection()){
			if(tableTypeCombo.getSelectedList().size() == 0){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.tableType.empty"));
				return false;
			}
		}
		// For row counts, at least one bound is required. A given max must be positive, and a
		// given min must be strictly below it: min 5 with max 5 is rejected, min 4 with max 5
		// passes. A lone min, including 0, is accepted.
		if(tableRowCountButton != null && tableRowCountButton.getSelection()){
			if(CStringUtil.isNotEmpty(maxRowCountText.getText())){
				long maxCount = Long.valueOf(maxRowCountText.getText());
				if(maxCount <= 0){
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.rowCount.zero"));
					return false;
				}
				if(CStringUtil.isNotEmpty(minRowCountText.getText())){
					if(Long.valueOf(minRowCountText.getText()) >= maxCount){
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.rowCount.error"));
						return false;
					}
				}
			}else{
				if(CStringUtil.isEmpty(minRowCountText.getText())){
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.rowCount.empty"));
					return false;
				}
			}
		}
		// Size bounds follow the same rules, but min and max are compared after conversion to
		// bytes. For example, 2048 B against 1 KB gives 2048 >= 1024 and is rejected, while 1023 B
		// against 1 KB passes. The positivity test on max uses the raw number before the unit is
		// applied.
		if(tableDataSizeButton != null && tableDataSizeButton.getSelection()){
			if(CStringUtil.isNotEmpty(maxDataSizeText.getText())){
				long maxCount = Long.valueOf(maxDataSizeText.getText());
				if(maxCount <= 0){
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.dataSize.zero"));
					return false;
				}
				if(CStringUtil.isNotEmpty(minDataSizeText.getText())){
					if(Long.valueOf(minDataSizeText.getText()) * (long)minDataUnit.getData(minDataUnit.getText()) >= (maxCount * (long)maxDataUnit.getData(maxDataUnit.getText()))){
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.dataSize.error"));
						return false;
					}
				}
			}else{
				if(CStringUtil.isEmpty(minDataSizeText.getText())){
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.dataSize.empty"));
					return false;
				}
			}
		}
		if(tableColumnButton != null && tableColumnButton.getSelection()){
			if(tableColumnCombo.getSelectedList().size() == 0){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.tableColumn.empty"));
				return false;
			}
		}
		if(indexButton != null && indexButton.getSelection()){
			if(indexCombo.getSelectedList().size() == 0){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.index.empty"));
				return false;
			}
		}
		if(constraintButton != null && constraintButton.getSelection()){
			if(constraintCombo.getSelectedList().size() == 0){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dte.tableinfo.export.transformObject.check.index.empty"));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns false here, so the duplicate-name error in check never appears unless a subclass
	 * overrides this with a real lookup.
	 */
	protected boolean sameNameCheck(String text) {
		return false;
	}
	/**
	 * Writes the widget state into the filter, creating a new filter when editing none. It is only
	 * called after check has passed, so the numeric parsing here expects digit-only text within
	 * range.
	 */
	private void buildFilter() {
		if(filter == null){
			filter = new EstimateTableInfoFilter();
		}
		filter.setFileName(fileNameText.getText());
		// A non-blank schema name is stored trimmed; a blank one clears the stored name.
		if(schemaNameText.getText() != null && CStringUtil.isNotEmpty(schemaNameText.getText().trim())){
			filter.setSchemaName(schemaNameText.getText().trim());
		}else{
			filter.setSchemaName(null);
		}
		// An empty object count is stored as -1.
		if(CStringUtil.isNotEmpty(objectCountText.getText())){
			filter.setObjectCount(Integer.valueOf(objectCountText.getText()));
		}else{
			filter.setObjectCount(-1);
		}
		
		// Use-flags are copied only for rows that were built. A filter passed in keeps its old
		// flags for criteria hidden by the current strategies.
		if(estimateResultButton != null){
			filter.setUseEstimateResult(estimateResultButton.getSelection());
		}
		if(objectTypeButton != null){
			filter.setUseObjectType(objectTypeButton.getSelection());
		}
		if(tableTypeButton != null){
			filter.setUseTableType(tableTypeButton.getSelection());
		}
		if(tableRowCountButton != null){
			filter.setUseRowCount(tableRowCountButton.getSelection());
		}
		if(tableDataSizeButton != null){
			filter.setUseDataSize(tableDataSizeButton.getSelection());
		}
		if(tableColumnButton != null){
			filter.setUseColumn(tableColumnButton.getSelection());
		}
		if(indexButton != null){
			filter.setUseIndex(indexButton.getSelection());
		}
		if(constraintButton != null){
			filter.setUseConstraint(constraintButton.getSelection());
		}
		// Selection lists are replaced only for active criteria. An inactive criterion keeps
		// whatever list the filter already held.
		if(filter.isUseEstimateResult()){
			filter.setEstimateResultList((List<Integer>)estimateReusltCombo.getSelectedList());
		}
		if(filter.isUseObjectType()){
			filter.setObjectTypeList((List<Integer>)objectTypeCombo.getSelectedList());
		}
		if(filter.isUseTableType()){
			filter.setTableTypeList((List<Integer>)tableTypeCombo.getSelectedList());
		}
		// A blank bound is stored as -1, the same "not set" marker that initDialog tests with >=
		// 0.
		if(filter.isUseRowCount()){
			if(CStringUtil.isNotEmpty(minRowCountText.getText())){
				filter.setMinRowCount(Long.valueOf(minRowCountText.getText()));
			}else{
				filter.setMinRowCount(-1);
			}
			if(CStringUtil.isNotEmpty(maxRowCountText.getText())){
				filter.setMaxRowCount(Long.valueOf(maxRowCountText.getText()));
			}else{
				filter.setMaxRowCount(-1);
			}
		}
		// The typed number times the unit multiplier is stored in bytes, along with the unit index
		// used later for display. For example, 5 with unit G stores 5 * 1073741824 bytes and unit
		// index 3. The unit index is updated only when its bound is non-blank.
		if(filter.isUseDataSize()){
			if(CStringUtil.isNotEmpty(minDataSizeText.getText())){
				long unit = (long) minDataUnit.getData(minDataUnit.getText());
				filter.setMinSizeUnit(minDataUnit.getSelectionIndex());
				filter.setMinSize(Long.valueOf(minDataSizeText.getText()) * unit);
			}else{
				filter.setMinSize(-1);
			}
			if(CStringUtil.isNotEmpty(maxDataSizeText.getText())){
				long unit = (long) maxDataUnit.getData(maxDataUnit.getText());
				filter.setMaxSizeUnit(maxDataUnit.getSelectionIndex());
				filter.setMaxSize(Long.valueOf(maxDataSizeText.getText()) * unit);
			}else{
				filter.setMaxSize(-1);
			}
		}
		if(filter.isUseColumn()){
			filter.setColumnTypeList((List<Integer>)tableColumnCombo.getSelectedList());
		}
		// Selecting both options accepts every table, so the index condition is dropped entirely.
		// Otherwise the single remaining choice sets hasIndex. check guarantees at least one entry
		// when the row is active.
		if(filter.isUseIndex()){
			List<Integer> filterList = (List<Integer>) indexCombo.getSelectedList();
			if(filterList.size() == 2){//没有索引条件
				filter.setUseIndex(false);
			}else if(filterList.contains(CONTAIN_INDEX)){
				filter.setHasIndex(true);
			}else if(filterList.contains(NO_INDEX)){
				filter.setHasIndex(false);
			}
		}
		// The constraint row follows the same rule: both choices turn the criterion off, and one
		// choice sets hasConstraint.
		if(filter.isUseConstraint()){
			List<Integer> filterList = (List<Integer>) constraintCombo.getSelectedList();
			if(filterList.size() == 2){//没有约束条件
				filter.setUseConstraint(false);
			}else if(filterList.contains(CONTAIN_CONSTRAINT)){
				filter.setHasConstraint(true);
			}else if(filterList.contains(NO_CONSTRAINT)){
				filter.setHasConstraint(false);
			}
		}
	}
	/**
	 * Empty hook, called after the dialog closes on OK. It receives the built filter and whether
	 * the filter was created here rather than passed in, so subclasses can store or refresh it.
	 */
	protected void afterOk(EstimateTableInfoFilter filter, boolean isNewFilter) {
		
	}

}
