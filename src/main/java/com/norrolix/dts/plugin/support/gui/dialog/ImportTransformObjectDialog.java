/*
 * Lets the user pick a text file of schema/object name pairs, shows them in a checkable table, and
 * returns the checked pairs when OK is pressed. The browse and file-format buttons both call
 * importObjects. That method refills totalImportItems from the file using the shared transformFile
 * settings; the handler then pushes the list into tableViewer and checks every row. Check state
 * lives in two places, the table row and the ImportObjectItem behind it, and rowChecked is the
 * single path that updates both. The range, select and reset controls change checks through that
 * same method, and okPressed copies the checked items into importItems for getImportItems.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.ImportObjectItem;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.dm7.txt.gui.dialog.FileFormatDialog;
import com.norrolix.dts.plugin.support.dialect.TxtDbDialectAdapter;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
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

public class ImportTransformObjectDialog extends AbstractDialog {
	/**
	 * Column 0 is left blank for the check box; getColumnText fills columns 1 and 2 with the
	 * schema name and the object name.
	 */
	public final static String[] COLUMN_NAMES = { "", "模式名", "对象名" };
	private Text fileText;
	private Button fileButton;
	protected CommonTableViewer tableViewer;
	protected Text rangeText;
	/**
	 * Shared parse settings: each import sets the file name and encoding, and FileFormatDialog
	 * edits the rest in place, so a later re-import picks up its changes.
	 */
	private TxtTransformFile transformFile;
	private ITransformer transformer;
	/**
	 * Every row parsed from the file, each carrying its own checked flag; afterSorted re-sorts it
	 * to follow the table's sort.
	 */
	private List<ImportObjectItem> totalImportItems;
	/**
	 * Filled only by okPressed, so it stays empty until OK is pressed.
	 */
	private List<String[]> importItems;

	public ImportTransformObjectDialog(Shell parent, ITransformer transformer) {
		super(parent);
		this.transformer = transformer;
		totalImportItems = new ArrayList<ImportObjectItem>();
		importItems = new ArrayList<String[]>();
		this.transformFile = new TxtTransformFile();
		// Starts with no header row, so importObjects treats the first line as data unless the
		// file-format dialog turns headers on.
		transformFile.setShowColumnHeaders(false);
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dts.dialog.importTransformObject.title"));
		shell.setImage(this.getParentShell().getImage());
		shell.setSize(600, 455);
		super.configureShell(shell);
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.ImportTransformObjectDialog");
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite rootComposite = (Composite) super.createDialogArea(parent);

		createContentComposite(rootComposite);

		return rootComposite;
	}

	/**
	 * Five-column grid: the label, the file text spanning two cells, the browse button and the
	 * format button; the table and the button bar then span all five.
	 */
	protected void createContentComposite(Composite rootComposite) {
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label fileLabel = new Label(rootComposite, SWT.NONE);
		fileLabel.setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.import_dialog.file"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		fileLabel.setLayoutData(gd);

		fileText = new Text(rootComposite, SWT.BORDER);
		// Read-only, so the path can only come from the browse dialog, which has already checked
		// that the file exists.
		fileText.setEditable(false);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		fileText.setLayoutData(gd);

		fileButton = new Button(rootComposite, SWT.NONE);
		fileButton.setText(Messages.getMessage("manager.editor.table_browse.table_browse_editor.import_dialog.browse"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		fileButton.setLayoutData(gd);
		fileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String fileName;
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterNames(new String[] { Messages.getMessage("file.filter.txt") });
				dialog.setFilterExtensions(new String[] { "*.txt" });
				// A cancelled dialog returns null; trimming to empty lets one check cover both a
				// cancel and a blank name.
				fileName = StringUtil.trimToEmpty(dialog.open());
				if (StringUtil.isEmpty(fileName)) {
					return;
				} else {
					File file = new File(fileName);
					if (!file.exists()) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("error.io.file.noexist", new Object[] { fileName }));
						return;
					}

				}
				fileText.setText(fileName);
				// Parses the file, reloads the table and checks all rows. The end is passed as
				// size and select treats it inclusively, so rows 0 to size-1 are all checked. The
				// range box then shows the 1-based span; for example, 12 rows gives "1-12".
				importObjects(fileName);
				tableViewer.setElements(totalImportItems.toArray(new ImportObjectItem[0]));
				select(tableViewer, 0, totalImportItems.size());
				if (tableViewer.getElementCount() > 0) {
					rangeText.setText("1" + "-" + tableViewer.getElementCount());
					tableViewer.setSelection(0);
				}

			}
		});

		Button fileFormatButton = new Button(rootComposite, SWT.PUSH);
		fileFormatButton.setText(Messages.getMessage("common.button.setfileformat"));
		fileFormatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileFormatDialog fileFormatDialog = new FileFormatDialog(getShell(), false);
				fileFormatDialog.setTransformFile(transformFile);
				if (fileFormatDialog.open() == Dialog.OK) {
					// Re-imports only if a file was already chosen, so the new format settings
					// apply to that same file.
					String fileName = fileText.getText();
					if (StringUtil.isEmpty(fileName)) {
						return;
					}
					importObjects(fileName);
					tableViewer.setElements(totalImportItems.toArray(new ImportObjectItem[0]));
					select(tableViewer, 0, totalImportItems.size());
					if (tableViewer.getElementCount() > 0) {
						rangeText.setText("1" + "-" + tableViewer.getElementCount());
						tableViewer.setSelection(0);
					}
				}
			}
		});
		tableViewer = createObjectViewer(rootComposite);
		tableViewer.setSortable(true);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		tableViewer.getTable().setLayoutData(gd);
		tableViewer.setElements(COLUMN_NAMES, totalImportItems.toArray(new ImportObjectItem[0]));
		tableViewer.getTable().addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				Item tableItem = (Item) e.item;
				boolean checked = tableViewer.isChecked(tableItem);
				// Only clicks on the check box itself are handled: the row is selected and its new
				// state is copied into the ImportObjectItem, so okPressed sees it.
				if (e.detail == SWT.CHECK) {
					int rowIndex = tableViewer.indexOf(tableItem);
					tableViewer.setSelection(rowIndex);
					rowChecked(checked, rowIndex);
				}
			}
		});
		Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		gridLayout = new GridLayout(9, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1);
		gd.verticalIndent = GUIConstant.VERTICAL_MAGIN;
		btnComposite.setLayoutData(gd);

		createButtons(btnComposite);

	}

	/**
	 * Sets both the row's check box and the backing item's flag; every check change in this dialog
	 * goes through here, so the two stay in step.
	 */
	protected void rowChecked(boolean checked, int rowIndex) {
		Item item = tableViewer.getItem(rowIndex);
		ImportObjectItem importItem = (ImportObjectItem) item.getData();
		tableViewer.setChecked(rowIndex, checked);
		importItem.setChecked(checked);

	}

	/**
	 * Check-box table with single selection; the sort hook below keeps the backing list ordered
	 * like the displayed rows.
	 */
	private CommonTableViewer createObjectViewer(Composite parent) {
		return new CommonTableViewer(parent,
				SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK) {
			protected boolean canSort(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return false;
				case 2:
					return false;
				default:
					return true;
				}
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				switch (columnIndex) {
				case 2:
				default:
					return SWT.CENTER;
				}
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 24;
				case 1:
					return 100;
				case 2:
					return 100;

				default:
					return 100;
				}
			}

			@Override
			protected void afterSorted(final int sortColumn, final int direction) {
				super.afterSorted(sortColumn, direction);
				if (direction != SWT.NONE) {
					Collections.sort(totalImportItems, new Comparator<ImportObjectItem>() {

						@Override
						public int compare(ImportObjectItem importItem1, ImportObjectItem importItem2) {
							if (sortColumn == 1) {
								String source1 = "";
								String source2 = "";
								if (importItem1.getSchemaName() != null) {
									source1 = importItem1.getSchemaName();
								}
								if (importItem2.getSchemaName() != null) {
									source2 = importItem2.getSchemaName();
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
								if (importItem1.getObjectName() != null) {
									source1 = importItem1.getObjectName();
								}
								if (importItem2.getObjectName() != null) {
									source2 = importItem2.getObjectName();
								}
								int result = source1.compareTo(source2);
								if (direction == SWT.UP) {
									return result;
								} else if (direction == SWT.DOWN) {
									return -result;
								}
							}
							// Any other column, or a direction other than up or down, counts as
							// equal and leaves the order unchanged.
							return 0;
						}
					});
				}

			}

			@Override
			protected String getColumnText(Object element, int columnIndex) {
				ImportObjectItem importItem = (ImportObjectItem) element;
				switch (columnIndex) {
				case 1:
					return importItem.getSchemaName();
				case 2:
					return importItem.getObjectName();
				default:
					return "";
				}
			}

			// Only the text columns 1 and 2 need a label refresh; column 0 holds the check box.
			protected boolean isLabelProperty(Object element, int columnIndex) {
				switch (columnIndex) {
				case 0:
					return false;
				default:
					return true;
				}
			}
		};
	}

	/**
	 * Fills the bar with a range label, the range text, and the select and reset buttons.
	 */
	protected void createButtons(Composite btnComposite) {
		Label rangeLabel = new Label(btnComposite, SWT.NONE);
		rangeLabel.setText(Messages.getMessage("page.label.selectrange"));
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 40;
		rangeText = new Text(btnComposite, SWT.BORDER);
		rangeText.setLayoutData(gridData);

		Button selectButton = new Button(btnComposite, SWT.NONE);
		selectButton.setText(Messages.getMessage("common.button.select"));

		selectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String range = rangeText.getText();
				int start = -1;
				int end = -1;
				int itemCount = -1;
				try {
					// Parses "start-end" as a 1-based inclusive range and converts it to 0-based;
					// for example, "3-5" with 10 rows gives start 2 and end 4. A missing dash, a
					// non-numeric part, reversed or out-of-range bounds, or an empty table all
					// land in the catch and show one warning.
					start = new Integer(range.substring(0, range.indexOf('-')).trim()).intValue() - 1;
					end = new Integer(range.substring(range.indexOf('-') + 1, range.length()).trim()).intValue() - 1;
					itemCount = tableViewer.getElementCount();
					if (start < 0 || start > end || end >= itemCount || itemCount == 0)
						throw new Exception();
					// Rows outside the range are unchecked, not left as they were.
					select(tableViewer, start, end);
				} catch (Exception e) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.selectrange"));

				}
			}
		});

		Button resetButton = new Button(btnComposite, SWT.NONE);
		resetButton.setText(Messages.getMessage("common.button.reset"));
		resetButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				deselectAll(tableViewer);
			}
		});
	}

	/**
	 * Reads the file into totalImportItems inside a progress dialog that cannot be cancelled; any
	 * exception goes to handleException and shows an error dialog.
	 */
	private void importObjects(final String fileName) {
		ProgressDialog.runWithProgress(getShell(), new ProgressDialog.Task() {
			public void run() throws Exception {
				transformFile.setFileName(fileName);
				InputStream inputStream = null;
				EncodingDetector encodingDetector = new EncodingDetector();
				// The detected encoding is stored on transformFile, so both the reader below and
				// the file-format dialog see it.
				int type = encodingDetector.detectEncoding(new File(fileName), 10000);
				String encoding = Encoding.javaname[type];
				transformFile.setEncoding(encoding);
				BufferedReader reader = null;
				TxtDbDialectAdapter txtDbDialectAdapter = new TxtDbDialectAdapter(transformer);
				// Reading stops once the row sizes reported by the adapter add up to the file's
				// length in bytes.
				long endPointSize = new File(fileName).length();
				long currentFileSize = 0;
				// Number of leading BOM bytes to skip for this encoding, so the first field does
				// not start with BOM bytes.
				int bom_size = FileUtil.isBomFile(new File(fileName), encoding);
				try {
					// With headers on, the first row is read and discarded, but its size still
					// counts toward the byte total.
					if (transformFile.isShowColumnHeaders()) {
						inputStream = new FileInputStream(fileName);
						inputStream.skip(bom_size);
						reader = new BufferedReader(new InputStreamReader(inputStream, encoding), 10 * 1024 * 1024);
						txtDbDialectAdapter.readRow(reader, transformFile);
						currentFileSize += txtDbDialectAdapter.getCurrentRowSize();
					} else {
						inputStream = new FileInputStream(fileName);
						inputStream.skip(bom_size);
						reader = new BufferedReader(new InputStreamReader(inputStream, encoding), 10 * 1024 * 1024);
					}
					// Cleared only after the file opens, so a failure before this point leaves the
					// previous rows in place.
					totalImportItems.clear();
					ImportObjectItem importItem = null;
					while (currentFileSize < endPointSize) {
						String[] strings = txtDbDialectAdapter.readRow(reader, transformFile);
						currentFileSize += txtDbDialectAdapter.getCurrentRowSize();
						// A null or empty row ends reading early. A row with one field is skipped,
						// and fields past the second are ignored. Each kept row starts checked.
						if (strings != null && strings.length != 0) {
							if (strings.length >= 2) {
								importItem = new ImportObjectItem();
								importItem.setChecked(true);
								importItem.setSchemaName(strings[0]);
								importItem.setObjectName(strings[1]);
								totalImportItems.add(importItem);
							}
						}else{
							break;
						}
					}
				} finally {
					// A close failure is swallowed so it cannot hide an exception thrown by the
					// read.
					if (reader != null)
						try {
							reader.close();
						} catch (IOException e) {
						}

				}
			}

			public String getTitle() {
				return Messages.getMessage("dts.dialog.importTransformObject.processdialog.title");
			}

			public boolean isCancelable() {
				return false;
			}

			public String getName() {
				return Messages.getMessage("dts.dialog.importTransformObject.processdialog.name");
			}

			public void handleException(Throwable t) {
				ExceptionDialog.showException(getShell(),
						Messages.getMessage("dts.dialog.importTransformObject.processdialog.error.importFaild"), t);

			}
		});
	}

	/**
	 * Checks rows start through end inclusive (0-based) and unchecks every other row.
	 */
	protected void select(CommonTableViewer tv, int start, int end) {
		int rowCount = tv.getElementCount();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			boolean checked = (rowIndex >= start && rowIndex <= end);
			rowChecked(checked, rowIndex);
		}
	}

	protected void deselectAll(CommonTableViewer tv) {
		int rowCount = tv.getElementCount();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			rowChecked(false, rowIndex);
		}
	}

	/**
	 * Rebuilt on each OK from the trimmed names of the checked items, so pressing OK again does
	 * not add duplicates.
	 */
	@Override
	protected void okPressed() {
		importItems.clear();
		for (ImportObjectItem importItem : totalImportItems) {
			if (importItem.isChecked()) {
                importItems.add(new String[]{ importItem.getSchemaName().trim(),
						        importItem.getObjectName().trim() });
			}
		}
		super.okPressed();
	}

	public List<String[]> getImportItems() {
		return importItems;
	}

}
