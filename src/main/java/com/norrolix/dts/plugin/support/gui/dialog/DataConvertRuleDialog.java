/*
 * A modal dialog that edits one data conversion rule. It has an optional table of column-match
 * conditions (name, operator, value, link) and a DataConvertComposite that holds the conversion
 * template. The constructor gathers source column names and types from the item; these fill the
 * value combo of the match table. On OK, check validates the rows and the composite, then writes
 * copies of the rows and the filled template into the rule. Without column matching, the template
 * goes to afterGetColConvertTemplate instead. Extra buttons open help, a verify dialog, template
 * import and template save, all working on the composite's current template.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ColumnMatch;
import com.norrolix.dts.core.model.DataConvertRule;
import com.norrolix.dts.core.model.DataConvertTemplate;
import com.norrolix.dts.core.model.DataConvertType;
import com.norrolix.dts.core.template.DataConvertTemplateService;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.gui.DataConvertComposite;
import com.norrolix.dts.plugin.support.gui.DataConvertVerifyComposite;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class DataConvertRuleDialog extends BaseDtsDialog {
	/**
	 * Exists only when needColMatch is true; createContent, check and okPressed test that flag
	 * before touching it.
	 */
	private ColumnMatchTableViewer colMatchTv;
	/**
	 * Null means a new rule is being created: configureShell picks the other title, createContent
	 * loads no rows and okPressed builds a fresh rule.
	 */
	private DataConvertRule rule;
	// 帮助按钮
	private static final int HELP_BUTTON = 111;
	// 校验按钮
	private static final int VERIFY_BUTTON = 112;
	// 保存按钮
	private static final int SAVE_BUTTON = 113;
	// 导入按钮
	private static final int IMPORT_BUTTON = 114;
	/**
	 * Supplies metadata paths: the base directory handed to the convert and verify composites, and
	 * the template XML path used by the save dialog.
	 */
	private IPluginer pluginer;
	/**
	 * Holds the template being edited; its check and fillTemplate are shared by OK, verify and
	 * save.
	 */
	private DataConvertComposite dataConvertComposite;
	/**
	 * Used only by the save dialog to look up an existing template name and to append the new
	 * template.
	 */
	protected DataConvertTemplateService dataConvertService = new DataConvertTemplateService();
	/**
	 * The five-argument constructor sets this after the main constructor has run, which is still
	 * before the dialog area is built.
	 */
	private boolean needColMatch = true;
	
	/**
	 * Static, so every instance shares it; each constructor replaces both collections, and the
	 * table of any dialog reads whatever the most recent constructor stored.
	 */
	private static List<String> colNames;
	/**
	 * A set, so a type used by several columns appears once; HashSet gives no fixed order for the
	 * combo items.
	 */
	private static Set<String> colTypes;
	/**
	 * Collects the value choices for the match table: source-side column names and their type
	 * names.
	 */
	public DataConvertRuleDialog(Shell parent, DataConvertRule rule, IPluginer pluginer, BaseItem item) {
		super(parent);
		this.rule = rule;
		this.pluginer = pluginer;
		colNames = new ArrayList<String>();
		colTypes = new HashSet<String>();
		
		Map<Column, Column> colMap = item.getColumnsMap();
		// With no column mapping, every column of the source table is offered; otherwise only the
		// source columns that are keys of the mapping. For example, a mapping with 3 entries
		// yields 3 names.
		if (colMap == null || colMap.size() == 0) {
			for (Column srcCol : item.getSourceTable().getColumns()) {
				String colName = srcCol.getColumnName();
				String colTypeName = srcCol.getColumnTypeName();
				colNames.add(colName);
				colTypes.add(colTypeName);
			}
			// Returns so the mapping loop below is skipped on the fallback path.
			return;
		}		
		
		for (Entry<Column, Column> entry : colMap.entrySet()) {
			// Null entries are skipped rather than dereferenced.
			if (entry == null) {
				continue;
			}	
			
			Column srcCol = entry.getKey();
			String colName = srcCol.getColumnName();
			String colTypeName = srcCol.getColumnTypeName();
			colNames.add(colName);
			colTypes.add(colTypeName);
		}
	}
	
	public DataConvertRuleDialog(Shell parent, DataConvertRule rule, IPluginer pluginer, BaseItem item, boolean needColMatch) {
		this(parent, rule, pluginer, item);
		this.needColMatch = needColMatch;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setSize(800, 650);
		super.configureShell(newShell);
		// An existing rule gets the edit title; a null rule gets the create title.
		if (rule != null) {
			newShell.setText(Messages.getMessage("dts.dialog.DataConvertRuleDialog.title2"));
		} else {
			newShell.setText(Messages.getMessage("dts.dialog.DataConvertRuleDialog.title"));
		}
		WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ConfigDataConvertRuleDialog");
	}
	
	protected boolean hasDefaultButton() {
		return false;
	}
	
	@Override
	protected void afterCreate() {
		super.afterCreate();
		// Buttons exist only after the button bar is built, hence the null check. Verification is
		// off for the DYN_MASK and DB_FUN categories and on for all others; with a null rule the
		// button keeps its initial state.
		if (getButton(VERIFY_BUTTON) != null && rule != null) {
			if (rule.getDataConvertTemplate().getCategory() == DataConvertType.DYN_MASK || rule.getDataConvertTemplate().getCategory() == DataConvertType.DB_FUN) {				
				getButton(VERIFY_BUTTON).setEnabled(false);	
			}
			else {
				getButton(VERIFY_BUTTON).setEnabled(true);
			}
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 3;
		gridLayout.marginBottom = 7;
		parent.setLayout(gridLayout);
		createContent(parent);
		return parent;
	}
	
	/**
	 * Lays out the first row of the 3-column grid (caption, stretching spacer, toolbar), then the
	 * table spanning all 3 columns below it.
	 */
	private void createColMatchContent(Composite cmp) {
		Label label = new Label(cmp, SWT.NONE);
		label.setText(Messages.getMessage("dts.dialog.DataConvertRuleDialog.label.colMatch"));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1);
		label.setLayoutData(gd);

		new Label(cmp, SWT.NONE)
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		ToolBar toolBar = new ToolBar(cmp, SWT.FLAT | SWT.HORIZONTAL);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		toolBar.setLayoutData(gd);

		// 筛选条件添加按钮
		ToolItem addItem = new ToolItem(toolBar, SWT.PUSH);
		addItem.setImage(ImageFactory.getImage(Images.ADD));
		addItem.setToolTipText(
				Messages.getMessage("dts.dialog.CompareConfigDialog.sqlFilterTabItem.item_condadd"));
		addItem.setEnabled(true);

		// 筛选条件删除按钮
		ToolItem deleteItem = new ToolItem(toolBar, SWT.PUSH);
		deleteItem.setImage(ImageFactory.getImage(Images.DELETE));
		deleteItem.setToolTipText(
				Messages.getMessage("dts.dialog.CompareConfigDialog.sqlFilterTabItem.item_conddel"));

		ToolItem upItem = new ToolItem(toolBar, SWT.PUSH);
		upItem.setImage(ImageFactory.getImage(Images.UP));
		upItem.setToolTipText(Messages.getMessage("dts.dialog.CompareConfigDialog.sqlFilterTabItem.item_condup"));

		ToolItem downItem = new ToolItem(toolBar, SWT.PUSH);
		downItem.setImage(ImageFactory.getImage(Images.DOWN));
		downItem.setToolTipText(Messages.getMessage("dts.dialog.CompareConfigDialog.sqlFilterTabItem.item_conddown"));

		toolBar.layout();
		colMatchTv = new ColumnMatchTableViewer(cmp);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true,
				3, 1);
		colMatchTv.getTable().setLayoutData(gd);
		// Double-clicking a row reloads the value combo's choices to suit that row's match name,
		// so "type" rows offer type names instead of column names.
		colMatchTv.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] elements = colMatchTv.getSelectionElements();
				if (elements == null || elements.length == 0) {
					return;
				}
				ColumnMatch colMatch = (ColumnMatch) elements[0];
				colMatchTv.resetCellEditor(colMatch.getName());
			}
		});
		addItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// New rows start as name "name", operator "=", link "OR", with a null value, so
				// check rejects them until a value is chosen.
				ColumnMatch columnMatch = new ColumnMatch("name", "=", null, "OR");
				colMatchTv.add(columnMatch);
			}
		});
		deleteItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes every selected row, not only the first.
				colMatchTv.remove(colMatchTv.getSelectionElements());
			}
		});
		upItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// true moves the selection up; the down item passes false.
				colMatchTv.upAndDown(true);
			}
		});
		downItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				colMatchTv.upAndDown(false);
			}
		});
	}
	
	/**
	 * Builds the optional match section and the conversion group in a 3-column grid, then loads
	 * copies of the rule's rows into the table.
	 */
	private void createContent(Composite parent) {
		Composite cmp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		cmp.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true,
				2, 1);
		cmp.setLayoutData(gd);
		if (needColMatch) {
			createColMatchContent(cmp);
		}
		
		Group group = new Group(cmp, SWT.SHADOW_ETCHED_IN);
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		group.setText(Messages.getMessage("dts.dialog.DataConvertRuleDialog.group.convert"));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true,
				true, 3, 1);
		gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
		group.setLayoutData(gridData);
		
		Composite funCmp = new Composite(group, SWT.NONE);
		gl = new GridLayout(4, false);
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.verticalSpacing = 5;
		gl.horizontalSpacing = 5;
		funCmp.setLayout(gl);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		funCmp.setLayoutData(gd);
		
		// The override compares the combo's selection index with enum ordinals, so the combo
		// entries must follow DataConvertType declaration order for the verify toggle to match the
		// category.
		dataConvertComposite = new DataConvertComposite(funCmp, rule == null ? null : rule.getDataConvertTemplate(),pluginer.getMetaData().getPaths().getBaseDir(-1L, -1L)) {
			@Override
			protected void convertTypeComboChanged() {
				super.convertTypeComboChanged();
				// The combo can change while the dialog area is still being built, and JFace
				// creates the button bar after it, so the verify button may not exist yet.
				if (DataConvertRuleDialog.this.getButton(VERIFY_BUTTON) == null) {
					return;
				}
				
				if (templateFunCombo.getSelectionIndex() == DataConvertType.DYN_MASK.ordinal() || templateFunCombo.getSelectionIndex() == DataConvertType.DB_FUN.ordinal()) { //动态屏蔽和数据库函数不能校验
					DataConvertRuleDialog.this.getButton(VERIFY_BUTTON).setEnabled(false);	
				} else { //其他情况可以校验
					DataConvertRuleDialog.this.getButton(VERIFY_BUTTON).setEnabled(true);
				}
			}
		};
		gl = new GridLayout(4, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 5;
		gl.horizontalSpacing = 5;
		dataConvertComposite.setLayout(gl);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		dataConvertComposite.setLayoutData(gd);
		// A null rule has no rows or template to load.
		if (rule == null) {
			return;
		}
		
		if (needColMatch) {
			// Copies keep table edits off the rule's own ColumnMatch objects until OK; cancelling
			// leaves the rule unchanged.
			List<ColumnMatch> copies = new ArrayList<ColumnMatch>();
			if (rule.getMatchs() != null) {
				for (ColumnMatch match : rule.getMatchs()) {
					copies.add(new ColumnMatch(match.getName(), match.getOpt(), match.getValue(), match.getLink()));
				}
			}
			colMatchTv.setElements(copies.toArray());
		}
	}
	
	public DataConvertRule getRule() {
		return rule;
	}
	
	/**
	 * Requires at least one match row, and a non-empty value in each row, before delegating to the
	 * composite's own validation. Returns false after showing the first error found.
	 */
	private boolean check() {
		if (needColMatch) {
			Object[] elements = colMatchTv.getElements();
			if (elements == null || elements.length == 0) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("dts.dialog.DataConvertRuleDialog.error.noColMatch"));
				return false;
			}
	
			for (Object element : elements) {
				ColumnMatch columnMatch = (ColumnMatch) element;
				if (StringUtil.isEmpty(columnMatch.getValue())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage(
							"dts.dialog.DataConvertRuleDialog.error.colMatch.noValue", new Object[] { columnMatch.getName() }));
					return false;
				}
			}
		}
		
		return dataConvertComposite.check();
	}

	@Override
	protected void okPressed() {
		if (!check()) {
			return;
		}
		
		// In this mode the rule is not touched, and a null rule stays null; the filled template is
		// handed to afterGetColConvertTemplate, whose base body is empty.
		if (!needColMatch) {
			afterGetColConvertTemplate(dataConvertComposite.fillTemplate());
			super.okPressed();
			return;
		}
		
		if (rule == null) {
			rule = new DataConvertRule();
		}

		// The table's current rows, which are the copies made in createContent or rows added
		// since, replace the rule's matches in display order.
		List<ColumnMatch> columnMatchs = new ArrayList<ColumnMatch>();
		for (Object element : colMatchTv.getElements()) {
			ColumnMatch columnMatch = (ColumnMatch) element;
			columnMatchs.add(columnMatch);
		}
		rule.setMatchs(columnMatchs.toArray(new ColumnMatch[0]));
		
		rule.setDataConvertTemplate(dataConvertComposite.fillTemplate());
		super.okPressed();
	}
	
	/**
	 * An empty hook that receives the template when column matching is off; a subclass must
	 * override it to use the result.
	 */
	public void afterGetColConvertTemplate(DataConvertTemplate convertTemplate) {
		
	}

	class ColumnMatchTableViewer extends CommonTableViewer {
		/**
		 * Header order must match the cell editor indices 0 to 3 set in initTableViewer and the
		 * column switches in modify and getColumnText.
		 */
		private final String[] columnNamesColCon = new String[] {
				Messages.getMessage("dts.dialog.DataConvertRuleDialog.table.col.col"),
				Messages.getMessage("dts.dialog.DataConvertRuleDialog.table.col.opt"),
				Messages.getMessage("dts.dialog.DataConvertRuleDialog.table.col.value"),
				Messages.getMessage("dts.dialog.DataConvertRuleDialog.table.col.link") };

		private TableComboBoxCellEditorExt nameCellEditor;
		private TableComboBoxCellEditorExt optCellEditor;
		public TableComboBoxCellEditorExt valueCellEditor;
		private TableComboBoxCellEditorExt linkCellEditor;

		public ColumnMatchTableViewer(Composite parent) {
			super(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
			initTableViewer();
		}

		private void initTableViewer() {
			setElements(columnNamesColCon, null);
			nameCellEditor = new TableComboBoxCellEditorExt(this, ColumnMatch.getNames(), SWT.READ_ONLY | SWT.BORDER);
			nameCellEditor.setVisibleItemCount(10);
			optCellEditor = new TableComboBoxCellEditorExt(this, ColumnMatch.getOpts(), SWT.READ_ONLY | SWT.BORDER);
			optCellEditor.setVisibleItemCount(10);
			// Unlike the other editors it is not read-only, so free text can be typed. Its first
			// choices are column names, matching the default row name "name".
			valueCellEditor = new TableComboBoxCellEditorExt(this, colNames.toArray(new String[0]), SWT.BORDER);
			valueCellEditor.setActivationStyle(1);
			valueCellEditor.setVisibleItemCount(10);
			linkCellEditor = new TableComboBoxCellEditorExt(this, ColumnMatch.getLinks(), SWT.READ_ONLY | SWT.BORDER);
			linkCellEditor.setVisibleItemCount(10);
			setCellEditor(0, nameCellEditor);
			setCellEditor(1, optCellEditor);
			setCellEditor(2, valueCellEditor);
			setCellEditor(3, linkCellEditor);
		}

		public boolean isRowHeaderVisible() {
			return true;
		}

		@Override
		protected boolean canModify(Object element, int columnIndex) {
			return true;
		}
		
		/**
		 * The combo editors report a selection index as text. "-1" (no selection), a non-numeric
		 * string, or an out-of-range index all fall back to the first item. For example, "2" gives
		 * the third item.
		 */
		private String getNewText(String newText, TableComboBoxCellEditorExt tCombo) {
			try {
				if (StringUtil.equals(newText, "-1")) {
					newText = tCombo.getItems()[0];
				} else {
					newText = tCombo.getItems()[Integer.parseInt(newText.toString())];
				}

			} catch (Exception e) {
				newText = tCombo.getItems()[0];
			}
			return newText;
		}

		/**
		 * "name" offers column names, "type" offers type names, and any other name empties the
		 * list so only typed text can be entered.
		 */
		private void resetCellEditor(String colMatchName) {
			if (colMatchName.equals("name")) {		
				valueCellEditor.setItems(colNames.toArray(new String[0]));
				valueCellEditor.setVisibleItemCount(10);
			} else if (colMatchName.equals("type")) {
				valueCellEditor.setItems(colTypes.toArray(new String[0]));
				valueCellEditor.setVisibleItemCount(10);
			} else {
				valueCellEditor.setItems(new String[0]);
				valueCellEditor.setVisibleItemCount(0);
			}
		}

		@Override
		protected void modify(Object element, int columnIndex, Object newValue) {
			ColumnMatch columnMatch = (ColumnMatch) element;
			// Trimmed to empty so the "-1" and index comparisons below see no stray spaces.
			String newText = StringUtil.trimToEmpty(newValue.toString());
			switch (columnIndex) {
			case 0:
				newText = getNewText(newText, nameCellEditor);
				columnMatch.setName(newText);
				// Changing the match kind clears the value, since a column name is not valid for a
				// type row and the reverse.
				columnMatch.setValue("");				
				refresh(element);
				break;
			case 1:
				newText = getNewText(newText, optCellEditor);
				columnMatch.setOpt(newText);
				refresh(element);
				break;
			case 2:
				if (columnMatch.getName().equals("name")) {
					// "-1" means nothing was picked from the list, so the typed text is taken from
					// the editor instead.
					if (newText.equals("-1")) {
						newText = valueCellEditor.getText();
					} else {
						newText = getNewText(newText, valueCellEditor);
					}
				} else if (columnMatch.getName().equals("type")) {
					if (newText.equals("-1")) {
						newText = valueCellEditor.getText();
					} else {
						newText = getNewText(newText, valueCellEditor);
					}
					
					// The type is matched case-insensitively against SQLUtil.DM_DB_TYPES. An
					// unknown type only raises a warning and is still stored.
					boolean find = false;
					for (String dbType : SQLUtil.DM_DB_TYPES) {
						if (newText.equalsIgnoreCase(dbType)) {
							find = true;
							break;
						}
					}
					
					if (!find) {
						SimpleMessageDialog.openWarning(DataConvertRuleDialog.this.getShell(),
								Messages.getMessage("dts.dialog.DtsDataConvertRuleDialog.table.col.typeWarn"));
					}
				} else {
					// For other match names the typed text must parse as an integer of 0 or more.
					// For example, "12" is stored, while "-3" or "abc" shows the precision/scale
					// error and returns before setValue and super.modify run.
					newText = valueCellEditor.getText();
					int value = -1;
					try {
						value = Integer.valueOf(newText);
					} catch (Exception e) {
						SimpleMessageDialog.openError(DataConvertRuleDialog.this.getShell(),
								Messages.getMessage("dts.dialog.DtsDataConvertRuleDialog.table.col.precisionOrScaleParseErr"));
						return;
					}
					
					if (value < 0) {
						SimpleMessageDialog.openError(DataConvertRuleDialog.this.getShell(),
								Messages.getMessage("dts.dialog.DtsDataConvertRuleDialog.table.col.precisionOrScaleParseErr"));
						return;
					}
				}
				columnMatch.setValue(newText);
				break;
			case 3:
				newText = getNewText(newText, linkCellEditor);
				columnMatch.setLink(newText);
				break;
			}
			// Passes the resolved item text, not the raw index, to the base viewer.
			super.modify(element, columnIndex, newText);
		}

		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			// Returns the stored field for each column; an index outside 0 to 3 shows as empty
			// text.
			ColumnMatch columnMatch = (ColumnMatch) element;
			String text = "";
			switch (columnIndex) {
			case 0:
				text = columnMatch.getName();
				break;
			case 1:
				text = columnMatch.getOpt();
				break;
			case 2:
				text = columnMatch.getValue();
				break;
			case 3:
				text = columnMatch.getLink();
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
			return 120;
		}
	}
	
	protected boolean isShowProgressBar() {
		return false;
	}
	
	/**
	 * Created before the base buttons so they come first in the bar; each label carries a keyboard
	 * mnemonic.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {		
		createButton(parent, HELP_BUTTON, Messages.getMessage("dts.dialog.DataConvertRuleDialog.button.help") + "(&H)", false);
		createButton(parent, VERIFY_BUTTON, Messages.getMessage("dts.dialog.DataConvertRuleDialog.button.verify") + "(&V)", false);
		createButton(parent, IMPORT_BUTTON, Messages.getMessage("dts.dialog.DataConvertRuleDialog.button.import") + "(&I)", false);
		createButton(parent, SAVE_BUTTON, Messages.getMessage("dts.dialog.DataConvertRuleDialog.button.save") + "(&B)", false);
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (HELP_BUTTON == buttonId) {
			new ExplainDialog(getShell(), Messages.getMessage("dts.dialog.DataConvertRuleDialog.help.title"), getExplain()).open();
		} else if (VERIFY_BUTTON == buttonId) {
			// A throwaway dialog whose verify composite starts with a null template.
			BaseDtsDialog verifyDialog = new BaseDtsDialog(getShell()) {
				@Override
				protected void configureShell(Shell newShell) {
					newShell.setSize(600, 300);
					super.configureShell(newShell);
					newShell.setText(Messages.getMessage("dts.dialog.DataConvertRuleDialog.verifyDialog.title"));
					WorkbenchManager.setHelp(newShell, "com.norrolix.dts.DataConvertVerifyDialog");
				}

				@Override
				protected Control createDialogArea(Composite parent) {
					DataConvertVerifyComposite verifyComposite =
						new DataConvertVerifyComposite(parent, null,pluginer.getMetaData().getPaths().getBaseDir(-1L, -1L)) {
							@Override
							protected void doVerify(DataConvertTemplate dataConvertTemplate) {
								if (!dataConvertComposite.check()) {
									return;
								}
								
								super.doVerify(dataConvertComposite.fillTemplate());
							}
						};
					GridLayout gl = new GridLayout(2, false);
					gl.marginHeight = 10;
					gl.marginWidth = 10;
					gl.verticalSpacing = 10;
					gl.horizontalSpacing = 5;
					verifyComposite.setLayout(gl);
					GridData gd = new GridData(SWT.FILL, SWT.FILL, true,
							false, 4, 1);
					verifyComposite.setLayoutData(gd);
					return parent;
				}
			};
			verifyDialog.open();
		} else if (IMPORT_BUTTON == buttonId) {
			// When the user confirms a template, it is loaded into the composite, replacing the
			// current settings.
			DataConvertTemplatesDialog dlg = new DataConvertTemplatesDialog(getShell(), pluginer) {		  
				@Override
				public void afterOk(DataConvertTemplate template)
				{
					dataConvertComposite.init(template);
				}
			};
			
			dlg.open();
		} else if (SAVE_BUTTON == buttonId) {
			// Asks for a template name and saves the current template under it in the template XML
			// file.
			new BaseDtsDialog(getShell()) {
				private Text templateNameText;

				@Override
				protected void configureShell(Shell newShell) {
					newShell.setSize(600, 150);
					super.configureShell(newShell);
					newShell.setText(Messages.getMessage("dts.dialog.DataConvertRuleDialog.saveDialog.title"));
				}

				@Override
				protected Control createDialogArea(Composite parent) {
					Composite cmp = new Composite(parent, SWT.NONE);
					GridLayout gl = new GridLayout(2, false);
					gl.marginHeight = 10;
					gl.marginWidth = 10;
					gl.verticalSpacing = 10;
					gl.horizontalSpacing = 5;
					cmp.setLayout(gl);
					GridData gd = new GridData(SWT.FILL, SWT.FILL,
							true, false, 2, 1);
					cmp.setLayoutData(gd);

					new Label(cmp, SWT.NONE)
							.setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.templateNameText"));
					templateNameText = new Text(cmp, SWT.BORDER);
					gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1,
							1);
					templateNameText.setLayoutData(gd);
					return parent;
				}

				@Override
				protected void okPressed() {
					// Checks run in order: a non-empty name, a valid composite, then a name not
					// already present in the file.
					if (StringUtil.isEmpty(templateNameText.getText())) {
						SimpleMessageDialog.openError(getShell(), Messages
								.getMessage("dts.dialog.DataConvertRuleDialog.saveDialog.templateNameIsEmpty"));
						return;
					}
					if (!dataConvertComposite.check()) {
						return;
					}
					String filePath = pluginer.getMetaData().getPaths().getDataConvertTemplateXmlPath();
					DataConvertTemplate template =
							(DataConvertTemplate) dataConvertService.getTemplate(filePath, templateNameText.getText());
					if (template != null) {
						SimpleMessageDialog.openError(getShell(), Messages
								.getMessage("dts.dialog.DataConvertTemplateDialog.check.convertTemplateExisted"));
						return;
					}
					// fillTemplate builds the object from the composite, and the typed name is set
					// on it before it is appended to the file.
					template = dataConvertComposite.fillTemplate();
					template.setName(templateNameText.getText());
					dataConvertService.addTemplate(new File(filePath), template);
					super.okPressed();
				}
			}.open();
		}

		super.buttonPressed(buttonId);
	}

	/**
	 * Help text comes from a single message key shown in an ExplainDialog.
	 */
	private String getExplain() {
		return Messages.getMessage("dts.dialog.DataConvertRuleDialog.help");
	}
}
