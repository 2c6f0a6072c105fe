/*
 * Lets the user build a list of transform objects by reading a text file, an SQL file or pasted
 * SQL through the IPluginer, shows them in a checkable table, and on OK keeps only the checked
 * items plus the ignore-case choice. Every reader appends into totalImportItems, which is also the
 * table's backing list, and fillTable refreshes the viewer from it afterwards. The radio buttons
 * exist only when supportFormSql returns true; when they are absent the fields stay null and each
 * branch treats that as text mode. Callers read getImportItems and isIgnorecase once the dialog
 * has closed.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportObjectDialog extends BaseDtsDialog {

	/**
	 * Header labels for the check column (blank), the schema column and the object column; a
	 * subclass can supply another array through getColumnNames.
	 */
	public static final String[] COLUMN_NAMES = new String[] {
			"",
			Messages.getMessage("schematable.element.object.schema"),
			Messages.getMessage("dts.mode.transformobject"),
	};

	private Text fileText;
	private Button fileButton;
	protected DtsTableViewer tableViewer;
	private IPluginer transformer;
	/**
	 * Every row read so far, in table order; the viewer reads this same list through
	 * getTotalElements and afterSorted reorders it in place.
	 */
	private List<BaseItem> totalImportItems;
	/**
	 * Filled only by okPressed, with the items whose checked flag is set.
	 */
	protected List<BaseItem> importItems;
	private Button fromTxtButton;
	private Button fromSqlButton;
	/**
	 * Separator, quote and encoding are passed to readItemFromTxt as they stand; the encoding
	 * stays null until the format dialog returns OK.
	 */
	private String importColumnSeparator = ",";
	private String importTextQuote = "\"";
	private String importFileEncode;
	private Button ignoreButton;
	/**
	 * Copied from ignoreButton in okPressed so the choice is still available after the dialog's
	 * widgets are gone.
	 */
	private boolean ignorecase;
	
	public ImportObjectDialog(Shell parent,IPluginer transformer) {
		super(parent);
		this.transformer = transformer;
		totalImportItems = new ArrayList<>();
		importItems = new ArrayList<>();		
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(getDialogTitle());
		shell.setImage(this.getParentShell().getImage());
		shell.setSize(750, 600);
		super.configureShell(shell);
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.ImportTransformObjectDialog");
	}
	
	protected String getDialogTitle() {
		return Messages.getMessage("dts.dialog.importTransformObject.title");
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		createContentComposite(rootComposite);
		return rootComposite;
	}
	
	protected boolean supportFormSql(){
		return true;
	}
	
	protected void createContentComposite(Composite rootComposite){
		// Five columns: the label, the file text spanning two, the browse button and the format
		// button fill one row, while the radio row and the table each span all five.
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		if(supportFormSql()){
			Composite radioComp = new Composite(rootComposite, SWT.NONE);
			gridLayout = new GridLayout(2, false);
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			radioComp.setLayout(gridLayout);
			radioComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
					5, 1));
			fromTxtButton = new Button(radioComp, SWT.RADIO);
			fromTxtButton.setText(Messages.getMessage("dts.dialog.importTransformObjectDialog.button.fromtxt"));
			// Text mode is the default; both radios share one parent composite, so SWT treats them
			// as one group.
			fromTxtButton.setSelection(true);
			fromSqlButton = new Button(radioComp, SWT.RADIO);
			fromSqlButton.setText(Messages.getMessage("dts.dialog.importTransformObjectDialog.button.fromsql"));
		}
		
		Label fileLabel = new Label(rootComposite, SWT.NONE);
		fileLabel.setText(Messages
				.getMessage("dts.dialog.ImportTransformObjectDialog.label.file"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		fileLabel.setLayoutData(gd);
		
		fileText = new Text(rootComposite, SWT.BORDER);
		// Read-only, so the path changes only through the browse button, which checks that the
		// file exists first.
		fileText.setEditable(false);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		fileText.setLayoutData(gd);
		
		fileButton = new Button(rootComposite, SWT.NONE);
		fileButton.setText(Messages.getMessage("dts.dialog.ImportTransformObjectDialog.button.browse"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		fileButton.setLayoutData(gd);
		fileButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				// A null fromTxtButton means no radios, which counts as text mode, so only an
				// explicit SQL choice gets the *.sql filter.
				if(fromTxtButton != null && !fromTxtButton.getSelection()){
					dialog.setFilterNames(new String[]{
						Messages.getMessage("file.filter.sql"),
						Messages.getMessage("file.filter.all")
					});
					dialog.setFilterExtensions(new String[]{
							"*.sql",
							"*.*"
					});
				}else{
					dialog.setFilterNames(new String[]{
							Messages.getMessage("file.filter.txt"),
							Messages.getMessage("file.filter.all")
					});
					dialog.setFilterExtensions(new String[]{
							"*.txt",
							"*.*"
					});
				}
				
				// FileDialog.open returns null on cancel; the trimmed result is checked with
				// isEmpty before it is used.
				String fileName = StringUtil.trimToEmpty(dialog.open());
				if (StringUtil.isEmpty(fileName)) {
					return;
				}
				
				if(new File(fileName).exists()){
					fileText.setText(fileName);
				}else{
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.noexist", new Object[]{fileName}));
					return;
				}
				// Reading starts as soon as a file is chosen, in the mode the radios show at that
				// moment.
				importObjects(fileName, fromSqlButton != null && fromSqlButton.getSelection());
			}
		});
		
		final Button fileFormatButton = new Button(rootComposite, SWT.PUSH);
		fileFormatButton.setText(Messages.getMessage("common.button.setfileformat"));
		fileFormatButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// In text mode the button edits the file format and rereads the chosen file with
				// the new settings; in SQL mode it opens a box for pasted SQL instead.
				if(fromTxtButton == null || fromTxtButton.getSelection()){
					ImportFileFormatDialog fileFormatDialog = new ImportFileFormatDialog(getShell(), importFileEncode, importColumnSeparator, importTextQuote);
					if(fileFormatDialog.open() == Window.OK){
						importFileEncode = fileFormatDialog.getEncode();
						importColumnSeparator = fileFormatDialog.getColSplit();
						importTextQuote = fileFormatDialog.getTextQuote();
						String fileName = fileText.getText();
						if (StringUtil.isEmpty(fileName)) {
							return;
						}
						// Rereads as text, since this branch runs only in text mode; with no file
						// chosen yet only the settings are kept.
						importObjects(fileName, false);
					}
				}else{
					// The one-argument constructor resolves to the nested InputSqlDialog, which
					// shadows the top-level class of the same name.
					InputSqlDialog dlg = new InputSqlDialog(getShell());
					if(dlg.open() == Window.OK){
						String sql = dlg.getSql();
						if(StringUtil.isEmpty(sql)){
							return;
						}
						try {
							// Pasted SQL is added to the rows already in the list rather than
							// replacing them, unlike the file readers, which clear the list first.
							parseImportObjFromSql(sql);
							fillTable();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		// Keeps the button label in step with the mode; one listener is enough because SWT fires
		// selection on both radios when the choice changes.
		if(fromSqlButton != null){
			fromSqlButton.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					if(fromSqlButton.getSelection()){
						fileFormatButton.setText(Messages.getMessage("dts.dialog.importTransformObjectDialog.button.inputsql"));
					}else{
						fileFormatButton.setText(Messages.getMessage("common.button.setfileformat"));
					}
				}
			});
		}
		
		tableViewer = createObjectViewer(rootComposite);
		tableViewer.setSortable(true);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		tableViewer.getTable().setLayoutData(gd);
		// The table starts empty; later reads fill totalImportItems and fillTable refreshes the
		// viewer.
		tableViewer.setElements(getColumnNames(), totalImportItems.toArray(new BaseItem[0]));
		tableViewer.getTable().addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event e) {
				Item tableItem = (Item)e.item;
				boolean checked = tableViewer.isChecked(tableItem);
				// Only a click on the checkbox itself counts; the row is selected first, then its
				// new state is copied to the item.
				if(e.detail == SWT.CHECK){
					int rowIndex = tableViewer.indexOf(tableItem);
					tableViewer.setSelection(rowIndex);
					rowChecked(checked, rowIndex);
				}
			}
		});
		createButtons(rootComposite);
	}

	/**
	 * Keeps the viewer's check mark and the item's own flag equal, since okPressed reads only the
	 * item flag; unchecking row 2, for example, clears both its mark and its BaseItem flag.
	 */
	protected void rowChecked(boolean checked, int rowIndex) {
		Item item = tableViewer.getItem(rowIndex);
		BaseItem importItem = (BaseItem)item.getData();
		tableViewer.setChecked(rowIndex, checked);
		importItem.setChecked(checked);
	}
	
	protected String[] getColumnNames() {
		return COLUMN_NAMES;
	}
	
	private DtsTableViewer createObjectViewer(Composite parent) {
		return new DtsTableViewer(parent){
			protected boolean canSort(int columnIndex) {
				// Only the schema column sorts from its header; the check column and the object
				// column do not.
				if(columnIndex == 0 || columnIndex == 2){
					return false;
				}
				return true;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				switch(columnIndex){
				default:
					return SWT.CENTER;
				}
			}

			@Override
			protected List getTotalElements() {
				return totalImportItems;
			}

			@Override
			protected boolean isElementChecked(Object element) {
				BaseItem item = (BaseItem)element;
				return item.isChecked();
			}

			@Override
			protected void rowChecked(boolean checked, Object element,
					int rowIndex, boolean onlyUI) {
				// Check changes made inside the viewer also reach the item flag that okPressed
				// reads.
				super.rowChecked(checked, element, rowIndex, onlyUI);
				BaseItem item = (BaseItem)element;
				item.setChecked(checked);
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch(columnIndex){
				case 0:
					return 24;
				case 1:
				case 2:
					return 100;
				default:
					return 100;
				}
			}

			@Override
			protected void afterSorted(final int sortColumn, final int direction) {
				super.afterSorted(sortColumn, direction);
				// NONE means unsorted, so the list keeps its current order.
				if (direction == SWT.NONE) {
					return;
				}
				Collections.sort(totalImportItems, new Comparator<BaseItem>() {
					@Override
					public int compare(BaseItem importItem1, BaseItem importItem2) {
						// A null schema sorts as an empty string and so comes first ascending:
						// schemas B, null, A sort UP as null, A, B and DOWN as B, A, null.
						if (sortColumn == 1) {
							String source1 = "";
							String source2 = "";
							if (importItem1.getSourceSchema() != null) {
								source1 = importItem1.getSourceSchema();
							}
							if (importItem2.getSourceSchema() != null) {
								source2 = importItem2.getSourceSchema();
							}
							int result = source1.compareTo(source2);
							if (direction == SWT.UP) {
								return result;
							} else if (direction == SWT.DOWN) {
								return -result;
							}
						} else if (sortColumn == 2) {
							String source1 = "";
							String source2 = "";
							if (importItem1.getSourceObject() != null) {
								source1 = importItem1.getSourceObjectName();
							}
							if (importItem2.getSourceObject() != null) {
								source2 = importItem2.getSourceObjectName();
							}
							int result = source1.compareTo(source2);
							if (direction == SWT.UP) {
								return result;
							} else if (direction == SWT.DOWN) {
								return -result;
							}
						}
						// Any other column or direction leaves each pair equal, and
						// Collections.sort is stable, so the existing order is kept.
						return 0;
					}
				});
			}

			@Override
			protected String getColumnText(Object element, int columnIndex) {
				BaseItem importItem = (BaseItem) element;
				// Each null part yields an empty cell rather than a null label.
				switch (columnIndex) {
				case 1:
					return importItem.getSourceSchema() == null ? "" : importItem.getSourceSchema();
				case 2:
					return importItem.getSourceObject() == null ? "" : importItem.getSourceObjectName();
				case 3:
					return importItem.getDestSchema() == null ? "" : importItem.getDestSchema();
				case 4:
					return importItem.getDestObject() == null ? "" : importItem.getDestObjectName();

				default:
					break;
				}
				return "";
			}
			
			protected boolean isLabelProperty(Object element, int columnIndex) {
				switch (columnIndex) {
				case 0:
					return false;

				default:
					break;
				}
				return true;
			}
		};
	}
	
	protected void createButtons(Composite comp){
		// The explain button goes into the composite the viewer returns, aligned to the end, and
		// shows help text chosen by the plugin type.
		Composite btnComposite = tableViewer.createButtons(comp, true, false, false, true, false, null);
		Button fileDescButton = new Button(btnComposite, SWT.NONE);
		fileDescButton.setText(Messages.getMessage("dts.dialog.ImportTransformObjectDialog.button.improtExplain"));
		fileDescButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		fileDescButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event) {
				final ExplainDialog dialog = new ExplainDialog(getShell(), 
						Messages.getMessage("dts.dialog.ImportObjectDialog.improtExplain.title"),
						GUIUtil.getImpDesc(transformer.getPluginType()));
				dialog.open();
			}
		});
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
		((GridLayout)parent.getLayout()).numColumns ++;
		ignoreButton = new Button(parent, SWT.CHECK);
		ignoreButton.setText(Messages.getMessage("dts.dialog.importObjectDialog.button.ignorecase"));
		super.createButtonsForButtonBar(parent);
	}
	
	/**
	 * Runs the chosen reader under ProgressDialog.runWithProgress with no cancel; a failure is
	 * shown in an exception dialog, and afterFinish refreshes the table.
	 */
	private void importObjects(final String fileName, final boolean formSql) {
		ProgressDialog.runWithProgress(getShell(), new ProgressDialog.Task() {

				public void run() throws Exception {
					if(formSql){
						doImportObjectsFromSql(fileName);
					}else{
						doImportObjectsFromTxt(fileName);
					}
				}

				public String getTitle() {
					return Messages.getMessage("dts.dialog.importTransformObject.processdialog.title");
				}

				@Override
				public boolean isCancelable() {
					return false;
				}

				@Override
				public String getName() {
					return Messages.getMessage("dts.dialog.importTransformObject.processdialog.name");
				}

				@Override
				public void handleException(Throwable t) {
					ExceptionDialog.showException(getShell(),
							Messages.getMessage("dts.dialog.importTransformObject.processdialog.error.importFaild"), t);
				}

				@Override
				public void afterFinish() {
					super.afterFinish();
					fillTable();
				}
		});
	}
	
	/**
	 * Refreshes from totalImportItems, then selects every row with a range string, for example
	 * "1-3" for three items; an empty list skips the selection.
	 */
	private void fillTable(){
		tableViewer.refreshDatas();
		if (totalImportItems.size() == 0) {
			return;
		}
		tableViewer.select("1-" + totalImportItems.size());
	}

	private void doImportObjectsFromTxt(String fileName) throws Exception {
		// Cleared first so a new file replaces the rows of the previous one; each item the reader
		// hands back is appended in order.
		totalImportItems.clear();
		transformer.readItemFromTxt(fileName, importFileEncode, importColumnSeparator, importTextQuote, (obj) -> {
			totalImportItems.add(obj);
			return true;
		}, null);
	}

	private void doImportObjectsFromSql(String fileName) throws Exception {
		// Same as the text reader: the list is cleared, then each parsed item is appended.
		totalImportItems.clear();
		transformer.readItemFromSqlFile(fileName, (obj) -> {
			totalImportItems.add(obj);
			return true;
		});
	}

	/**
	 * An exception from reading the SQL is caught here and shown to the user; the items parsed
	 * before it stay in the list.
	 */
	private void parseImportObjFromSql(String sql) {
		// Empty text adds nothing and opens no error.
		if (StringUtil.isEmpty(sql)) {
			return;
		}
		try {
			transformer.readItemFromSql(sql, (obj) -> {
				totalImportItems.add(obj);
				return true;
			});
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(),
					Messages.getMessage("dts.dialog.importTransformObject.processdialog.error.importFaild"), e);
		}
	}
	
	@Override
	protected void okPressed() {
		// Cleared before collecting, so the result holds exactly the checked items, in current
		// table order.
		importItems.clear();
		for(BaseItem importItem : totalImportItems){
			if(importItem.isChecked()){
				importItems.add(importItem);
			}
		}
		this.ignorecase = ignoreButton.getSelection();
		// An error from doService is shown, but the dialog still closes with OK afterwards.
		Throwable t = doService();
		if(t != null){
			ExceptionDialog.showCommonException(
					getShell(),
					Messages.getMessage("dts.dialog.importObjectDialog.fail.add"),
					t);
		}
		super.okPressed();
	}
	
	@Override
	protected void service() {
		super.service();
	}

	public boolean isIgnorecase() {
		return ignorecase;
	}
	
	public List<BaseItem> getImportItems(){
		return importItems;
	}

	/**
	 * Box for pasted SQL in SQL mode; the text is copied in okPressed so getSql still works after
	 * the dialog closes, and it stays null after Cancel.
	 */
	class InputSqlDialog extends AbstractDialog{
		protected StyledText queryText;
		private String sql;
		public InputSqlDialog(Shell parent) {
			super(parent);
		}
		
		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText("SQL");
			newShell.setSize(600, 450);
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite rootComposite = (Composite) super.createDialogArea(parent);
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.horizontalSpacing = 10;
			gridLayout.verticalSpacing = 10;
			gridLayout.marginWidth = 10;
			gridLayout.marginHeight = 10;
			rootComposite.setLayout(gridLayout);
			rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			SqlTextViewer sqlViewer = new SqlTextViewer(rootComposite);
			// Highlights the keywords of the transformer's source dialect.
			sqlViewer.getConfiguration().setKeywords(transformer.getSourceDialect().getKeywords());
			queryText = sqlViewer.getTextWidget();
			queryText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			return rootComposite;
		}
		@Override
		protected void okPressed() {
			sql = queryText.getText();
			super.okPressed();
		}
		
		public String getSql(){
			return this.sql;
		}
	}
}
