/*
 * Builds the first page of a wizard that migrates SQL script files. The user lists .sql files in a
 * checkable table, picks an encoding and sets batch and thread parameters in a nested dialog.
 * initTransformFile turns the checked rows into the source file list. createPageMetadata then
 * wraps each source file in a TransformItem that carries a data-batch strategy and a
 * parallel-import strategy. fillPage goes the other way, rebuilding the table, encoding and batch
 * values from existing items. The batchSize and bufferSize fields are shared with the inner
 * dialog, which overwrites them only after all of its checks pass.
 */
package com.norrolix.dts.plugin.sql.dm7.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.DataBatch;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformerConfigMode;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.wizard.FilePage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Sql迁移源页面
 */
public class SourcePage extends FilePage {

	/**sql文件过滤器*/
	private static final String[] FILTER_DESC = new String[] {
			Messages.getMessage("file.filter.sql"),
			Messages.getMessage("file.filter.all") };
	/**sql文件扩展名*/
	private static final String[] FILTER_EXT = new String[] { "*.sql", "*.*;*" };
	/**文件列表组件*/
	private CommonTableViewer fileTableViewer;
	/**提交行数*/
	private int batchSize = 1000;
	/**缓冲批次*/
	private int bufferSize = 2;

	/**
	 * Registers the page under the name "Source" and flags it as a source page for the FilePage
	 * base.
	 */
	public SourcePage() {
		super("Source"); //$NON-NLS-1$
		this.setTitle(Messages.getMessage("filetable.column.file")); //$NON-NLS-1$
		this.setSourcePage(true);
	}

	@Override
	protected void initTransformFile(String fileName, String encoding) {
		// Each row's data is the File added by the add dialogs or by fillPage; only checked rows
		// become source files, and unchecked rows stay listed but are skipped.
		Item[] items = fileTableViewer.getItems();
		List<TransformFile> transformFiles = new ArrayList<TransformFile>();
		for (Item item : items) {
			if (fileTableViewer.isChecked(item)) {
				TransformFile transformFile = new SqlTransformFile();
				File file = (File) item.getData();
				// The second argument is true on any non-Windows system, so path handling depends
				// on the platform.
				transformFile.setDtsFileFullPath(file.getAbsolutePath(),
						!SystemUtil.isWindows());
				transformFile.setEncoding(encoding);
				transformFiles.add(transformFile);
			}
		}
		// Replaces the whole source list; if no row is checked, the array is empty.
		this.getTransformerMetaData().setSourceFiles(
				transformFiles.toArray(new TransformFile[transformFiles.size()]));
	}

	@Override
	protected String[] getFilterNames() {
		return FILTER_DESC;
	}

	@Override
	protected String[] getFilterExtensions() {
		return FILTER_EXT;
	}

	@Override
	public void afterCurrentPageShow() {
		super.afterCurrentPageShow();
	}

	@Override
	protected void validatePage() {
		// Counts every row, checked or not, whereas the check listener below needs at least one
		// checked row.
		setPageComplete(fileTableViewer.getElementCount() > 0);
	}

	@Override
	public void lazyCreateControl(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NONE);
		// Seven columns let the encoding label, the combo and the five buttons share one row under
		// the table, which spans all seven.
		GridLayout gridLayout = new GridLayout(7, false);
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 2;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(rootComposite, SWT.NONE);
		label.setText(Messages.getMessage("page.label.filelist")); //$NON-NLS-1$
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,
				1);
		label.setLayoutData(gridData);

		// Column 0 only holds the check box (empty text, width 25), column 1 shows the file path
		// left-aligned, and no cell can be edited.
		fileTableViewer = new CommonTableViewer(rootComposite, SWT.CHECK
				| SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION) {

			@Override
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 1) {
					return SWT.LEFT;
				}
				return SWT.CENTER;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				if (columnIndex == 0) {
					return ""; //$NON-NLS-1$
				}
				if (columnIndex == 1) {
					File file = (File) element;
					return file.getPath();
				}
				return super.getColumnText(element, columnIndex);
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				if (columnIndex == 0) {
					return 25;
				}
				if (columnIndex == 1) {
					return 560;
				}
				return super.getColumnWidth(columnIndex);
			}

		};
		// The first header is empty for the check column, and the table starts with no files.
		fileTableViewer.setElements(
				new String[] { "", Messages.getMessage("filetable.column.file") }, new File[] {}); //$NON-NLS-1$ //$NON-NLS-2$
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1);
		fileTableViewer.getTable().setLayoutData(gridData);
		// Only check-box toggles change completion. Checking any row completes the page.
		// Unchecking keeps it complete only if another row is still checked: with two checked
		// rows, unchecking one finds the other and stays complete.
		fileTableViewer.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.detail == SWT.CHECK) {
					Item item = (Item) e.item;
					boolean checked = fileTableViewer.isChecked(item);
					if (!checked) {
						Item[] items = fileTableViewer.getItems();
						for (Item i : items) {
							if (fileTableViewer.isChecked(i)) {
								setPageComplete(true);
								return;
							}
						}
						setPageComplete(false);
						return;
					}
					setPageComplete(true);
				}
			}

		});

		encodeLabel = new Label(rootComposite, SWT.NONE);
		encodeLabel.setText(Messages.getMessage("page.label.encode")); //$NON-NLS-1$

		encodeCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		// A LinkedHashSet keeps insertion order and drops duplicates, so self-detect stays first
		// (and selected) and the platform default appears once even when it equals one of the
		// fixed names.
		HashSet<String> encodings = new LinkedHashSet<String>();
		encodings.add(Constant.ENCODING_SELF_DETECT);
		encodings.add(System.getProperty("file.encoding")); //$NON-NLS-1$
		encodings.add("GB2312"); //$NON-NLS-1$
		encodings.add("GBK"); //$NON-NLS-1$
		encodings.add("GB18030"); //$NON-NLS-1$
		encodings.add("UTF-8"); //$NON-NLS-1$
		encodings.add("UTF-16"); //$NON-NLS-1$
		encodings.add("ISO-8859-1"); //$NON-NLS-1$
		for (String encode : encodings) {
			encodeCombo.add(encode);
		}
		encodeCombo.select(0);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		encodeCombo.setLayoutData(gridData);

		Button paramButton = new Button(rootComposite, SWT.PUSH);
		paramButton.setText(Messages.getMessage("dialog.button.parameter")); //$NON-NLS-1$
		// The dialog's OK writes into this page's batch fields and the global config; a default
		// selection is handled the same as a click.
		paramButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				SqlParameterOptionsDialog parameterOptionsDialog = new SqlParameterOptionsDialog(
						getShell());
				parameterOptionsDialog.open();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		Button addFileButton = new Button(rootComposite, SWT.PUSH);
		addFileButton.setText(Messages.getMessage("common.button.addfile")); //$NON-NLS-1$
		addFileButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				addFileDialog();
			}
		});

		Button addDirButton = new Button(rootComposite, SWT.PUSH);
		addDirButton.setText(Messages.getMessage("common.button.adddir")); //$NON-NLS-1$
		addDirButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				addDirDialog();
			}
		});

		Button clearButton = new Button(rootComposite, SWT.NONE);
		clearButton.setText(Messages.getMessage("common.button.remove")); //$NON-NLS-1$
		clearButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Removal acts on the highlighted rows, not the checked ones; with nothing
				// selected an error is shown and the table is left as it is.
				Object[] elements = fileTableViewer.getSelectionElements();
				if (elements == null || elements.length == 0) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("common.error.noSelectFile")); //$NON-NLS-1$
					return;
				}
				fileTableViewer.remove(elements);
				setPageComplete(fileTableViewer.getElementCount() > 0);
			}
		});

		Button clearAllButton = new Button(rootComposite, SWT.NONE);
		clearAllButton.setText(Messages.getMessage("common.button.removeall")); //$NON-NLS-1$
		clearAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Empties the table, so the page can no longer complete until files are added
				// again.
				fileTableViewer.setElements(new File[]{});
				setPageComplete(false);
			}
		});

	}

	/**
	 * Adds only regular files that sit directly in the chosen directory and whose names end in
	 * .sql in any letter case; subdirectories are not walked.
	 */
	private void addDirDialog() {
		DirectoryDialog dirDialog = new DirectoryDialog(getShell());
		String dirName = dirDialog.open();
		if (dirName != null) {
			File dir = new File(dirName);
			if (dir.isDirectory()) {
				// Redraw is paused so that a directory with many scripts does not repaint the
				// table once per added row.
				fileTableViewer.getTable().setRedraw(false);
				File[] files = dir.listFiles();
				// listFiles returns null on an I/O error, which is treated here as an empty
				// directory.
				for (File file : files == null ? new File[0] : files) {
					if (file.isFile()
							&& file.getName().toLowerCase().endsWith(".sql")) { //$NON-NLS-1$
						fileTableViewer.add(file);
						// Checks the new row by index on the basis that add appends it as the last
						// element, so each added file starts checked.
						fileTableViewer
								.setChecked(fileTableViewer.getElementCount() - 1, true);
						setPageComplete(true);
					}
				}
				fileTableViewer.getTable().setRedraw(true);
			}
		}
	}

	/**
	 * 添加sql文件
	 */
	protected void addFileDialog() {
		// SWT.MULTI allows several files, and getFileNames returns bare names relative to
		// getFilterPath, so each one is rebuilt against that path; anything that is not a regular
		// file is skipped.
		String[] filterExtensions = getFilterExtensions();
		FileDialog dlg = new FileDialog(getShell(), getFileDialogType()
				| SWT.MULTI);
		dlg.setFilterNames(getFilterNames());
		dlg.setFilterExtensions(filterExtensions);
		if (dlg.open() != null) {
			String filterPath = dlg.getFilterPath();
			String[] filenames = dlg.getFileNames();
			for (String fileName : filenames) {
				File file = new File(filterPath, fileName);
				if (file.isFile()) {
					fileTableViewer.add(file);
					fileTableViewer
							.setChecked(fileTableViewer.getElementCount() - 1, true);
					setPageComplete(true);
				}
			}

		}
	}

	/**
	 * 获取所有sql文件
	 */
	public File[] getAllFiles() {
		// Returns every listed file, checked or not.
		return (File[]) fileTableViewer.getElements();
	}

	@Override
	public void createPageMetadata() {
		// Builds one TransformItem per source file and replaces the whole item list.
		super.createPageMetadata();
		TransformFile[] transformFiles = this.getTransformerMetaData()
				.getSourceFiles();
		List<TransformItem> transformItems = new ArrayList<TransformItem>();
		for (TransformFile transformFile : transformFiles) {
			TransformItem transformItem = new TransformItem();
			transformItem.setTransformFile(transformFile);

			// The batch strategy takes the page's current bufferSize and batchSize: the defaults 2
			// and 1000, or the values from the dialog or from fillPage.
			transformItem.addStrategy(ObjectStrategyConfigs.newDataBatchStrategy(
					ObjectStrategyConfigs.dataBatch, 0, bufferSize, batchSize, 0,
					bufferSize, batchSize));
			
			// The parallel-import value is read from the global sqlImpThreadNum setting that the
			// parameter dialog maintains.
			transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.parallelImp, getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.sqlImpThreadNum)));
			
			transformItems.add(transformItem);
		}
		this.getTransformerMetaData().setItems(transformItems);

	}

	@Override
	public boolean beforeNextPageShow() {
		// Rebuilds the items after the base check, so the next page sees the current files and
		// settings; the base result is returned unchanged.
		boolean flag = super.beforeNextPageShow();
		createPageMetadata();
		return flag;
	}

	@Override
	protected void fillPage() {
		// Clears the table and refills it from the existing items, with every row checked.
		super.fillPage();
		TransformItem[] transformItems = this.getTransformerMetaData()
				.getTransformItems();
		boolean pageCompleted = false;
		String encoding = null;
		fileTableViewer.getTable().setRedraw(false);
		fileTableViewer.setElements(new File[]{});
		for (TransformItem transformItem : transformItems) {
			// Each item's stored file goes through the metadata paths' getDtsFileFullPath before
			// it becomes a File row.
			fileTableViewer.add(new File(this.getMetaData().getPaths()
					.getDtsFileFullPath(
							transformItem.getTransformFile().getFile())));
			fileTableViewer.setChecked(fileTableViewer.getElementCount() - 1,
					true);
			// Encoding and batch values are overwritten on each pass, so the last item wins: with
			// three items, the third item's encoding is shown.
			encoding = transformItem.getTransformFile().getEncoding();
			DataBatch dataBatch = transformItem.getStrategyConfig(ObjectStrategyConfigs.dataBatch);
			if (dataBatch != null) {
				batchSize = dataBatch.getBatchSize();
				bufferSize = dataBatch.getBufSize();
			}
			pageCompleted = true;
		}
		fileTableViewer.getTable().setRedraw(true);
		// With no items the combo keeps its current choice, and pageCompleted stays false.
		if (encoding != null) {
			// Because the combo is read-only, SWT only accepts text that matches one of its items.
			encodeCombo.setText(encoding);
		}
		setPageComplete(pageCompleted);
	}

	@Override
	public void performHelp() {
		// Inside a dialog container, help opens for the page's context id, or general help if
		// there is none; otherwise a fixed help id is bound to the page control.
		if (isDialogContainer()) {
			String contextId = getHelpContextId();
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePage_sql");
		}
		
	}

	/**
	 * SQL参数设置对话框
	 */
	class SqlParameterOptionsDialog extends BaseDtsDialog {
		/**提交行数标签*/
		protected Label batchSizeLabel;
		/**提交行数*/
		protected Text batchSizeText;
		/**缓冲批次标签*/
		protected Label bufferSizeLabel;
		/**缓冲批次*/
		protected Text bufferSizeText;
		/**并行执行sql标签*/
		protected Label parallelImpLabel;
		/**并行执行sql*/
		protected Text parallelImpNumText;
		/**遇错继续*/
		private Button continueWhenError;
		/**最大线程标签*/
		private Label taskThreadLabel;
		/**最大线程*/
		private Text taskThreadText;
		
		public SqlParameterOptionsDialog(Shell parentShell) {
			super(parentShell);
		}

		@Override
		public Control createDialogArea(Composite parent) {
			// Three columns: each label takes one column and its field spans the other two, while
			// the check box spans all three.
			Composite rootComposite = (Composite) super.createDialogArea(parent);
			GridLayout gridLayout = new GridLayout(3, false);
			gridLayout.horizontalSpacing = 10;
			gridLayout.verticalSpacing = 10;
			gridLayout.marginWidth = 10;
			gridLayout.marginHeight = 10;
			rootComposite.setLayout(gridLayout);
			
			batchSizeLabel = new Label(rootComposite, SWT.NONE);
			batchSizeLabel.setText(Messages.getMessage("page.label.rowsToCommit")); //$NON-NLS-1$
			
			batchSizeText = new NumberTextViewer(rootComposite, SWT.BORDER).getControl();
			batchSizeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			
			bufferSizeLabel = new Label(rootComposite, SWT.NONE);
			bufferSizeLabel.setText(Messages.getMessage("page.label.bufferbatch")); //$NON-NLS-1$
			
			bufferSizeText = new NumberTextViewer(rootComposite, SWT.BORDER).getControl();
			bufferSizeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			
			parallelImpLabel = new Label(rootComposite, SWT.NONE);
			parallelImpLabel.setText(Messages.getMessage("dts.dialog.tablemapping.button.parallelImp")); //$NON-NLS-1$
			
			parallelImpNumText = new NumberTextViewer(rootComposite, 
					SWT.BORDER).getControl();
			parallelImpNumText.setLayoutData(new GridData(SWT.FILL,
					SWT.CENTER, true, false, 2, 1));
			
			continueWhenError = new Button(rootComposite, SWT.CHECK);
			// This initial selection is replaced by init() once the dialog has been created.
			continueWhenError.setSelection(true);
			continueWhenError.setText(Messages.getMessage("common.checkbutton.continuewhenerror"));
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1);
			continueWhenError.setLayoutData(gridData);
			
			taskThreadLabel = new Label(rootComposite, SWT.NONE);
			taskThreadLabel.setText(Messages.getMessage("preferencepage.dts.filed.max_threads"));
			gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			taskThreadText = new Text(rootComposite, SWT.BORDER);
			taskThreadText.setLayoutData(gridData);
			// Unlike the other numeric fields, this is a plain Text with the page's modify
			// listener; its range is enforced in okPressed.
			SourcePage.this.setModifyListener(taskThreadText);
			
			return rootComposite;
		}
		
		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.getMessage("dialog.title.parameter")); //$NON-NLS-1$
			WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ParameterOptionsDialogSql");
		}
		
		@Override
		protected void afterCreate() {
			super.afterCreate();
			// init runs only here, after the controls exist, so it fills them from the page fields
			// and the global config.
			init();
		}
		
		public void init(){
			batchSizeText.setText(String.valueOf(SourcePage.this.batchSize));
			bufferSizeText.setText(String.valueOf(SourcePage.this.bufferSize));
			continueWhenError.setSelection(SourcePage.this.getMetaData().getConfig().contain(GlobalStrategyConfigs.continueWhenError));
			// The cast selects String.valueOf(Object), which turns a missing (null) setting into
			// the text "null".
			taskThreadText.setText(String.valueOf((Object) SourcePage.this.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.threadCount)));
			parallelImpNumText.setText(String.valueOf((Object) SourcePage.this.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.sqlImpThreadNum)));
		}
		
		@Override
		protected void okPressed() {
			// Checks run in order: empty batch, empty buffer, batch range, buffer range, thread
			// count, parallel import. The first failure shows a message and returns, leaving the
			// dialog open with nothing saved.
			TransformerConfigMode transformConfig = (TransformerConfigMode) SourcePage.this.getMetaData().getConfig();
			if(batchSizeText.getText().length()==0){
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.rowsToCommit.empty"));  //$NON-NLS-1$
				return;
			}
			if(bufferSizeText.getText().length()==0){
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.bufferBatch.empty"));  //$NON-NLS-1$
				return;
			}
			
			int newBatchSize = 0;
			try {
				// An unparsable entry leaves newBatchSize at 0, so the range check below rejects
				// it.
				newBatchSize = Integer.parseInt(batchSizeText.getText());
			} catch (NumberFormatException e) {
			}
			// Accepts 1 to 10,000,000: "5000" passes, while "0", "abc" and "10000001" are
			// rejected; a number too large for int also fails to parse and ends up as 0.
			if( !(newBatchSize > 0 && newBatchSize <= 10000000) ){
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("page.sqltodm.rowsTocommit", new Object[] { 1, 10000000 })); //$NON-NLS-1$
				return;
			}
			
			int newBufferSize = 0;
			try {
				// As with the batch size, an unparsable entry stays 0 and fails the 1 to 10,000
				// range check.
				newBufferSize = Integer.parseInt(bufferSizeText.getText());
			} catch (NumberFormatException e) {
			}
			if( !(newBufferSize > 0 && newBufferSize <= 10000) ){
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("page.sqltodm.buffersize", new Object[] { 1, 10000 })); //$NON-NLS-1$
				return;
			}
			
			try {
				// The bounds come from the thread-count strategy's own min and max, and the
				// exception message is shown to the user.
				GUIUtil.checkText(taskThreadText, taskThreadLabel, GlobalStrategyConfigs.threadCount.getMin().intValue(), GlobalStrategyConfigs.threadCount.getMax().intValue());
			} catch (Exception e) {
				SimpleMessageDialog.openError(getShell(), e.getMessage());
				return;
			}
			
			try {
				GUIUtil.checkText(parallelImpNumText, parallelImpLabel, GlobalStrategyConfigs.sqlImpThreadNum.getMin().intValue(), GlobalStrategyConfigs.sqlImpThreadNum.getMax().intValue());
			} catch (Exception e) {
				SimpleMessageDialog.openError(getShell(), e.getMessage());
				return;
			}
			
			// Integer.valueOf parses text that checkText has just accepted; global strategies are
			// written only after every check has passed.
			transformConfig.newAndAddStrategy(GlobalStrategyConfigs.sqlImpThreadNum,Integer.valueOf(parallelImpNumText.getText()));

			transformConfig.newAndAddStrategy(GlobalStrategyConfigs.continueWhenError, continueWhenError.getSelection());
			
			transformConfig.newAndAddStrategy(GlobalStrategyConfigs.threadCount,Integer.valueOf(taskThreadText.getText()));
			// The page fields change last, so Cancel or a failed check keeps the old values; they
			// reach the items only when createPageMetadata runs again.
			SourcePage.this.batchSize = newBatchSize;
			SourcePage.this.bufferSize = newBufferSize;
			
			super.okPressed();
		}
	}


}
