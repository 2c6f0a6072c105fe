/*
 * Source wizard page where a .parquet file is chosen through a path field or a Browse button that
 * opens the file dialog. After the base setup, initTransformFile also opens the file once with
 * DefaultParquetFileHandler, so a table with nested structure is reported with a localized
 * message. doFillPage shows "NULL" as the null string when the file has none.
 */
package com.norrolix.dts.plugin.parquet.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.plugin.support.gui.wizard.FilePage;
import com.norrolix.parquet.handler.impl.DefaultParquetFileHandler;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SourcePage extends FilePage {
	/**
	 * The file dialog filter lists only files ending in .parquet, under a localized filter name.
	 */
	private static final String[] FILTER_DESC = new String[] {Messages.getMessage("page.filtername.parquet") };
	private static final String[] FILTER_EXT = new String[] { "*.parquet" };  
	
	public SourcePage() {
		super("Source");
		setDescription(Messages.getMessage("page.description.parquet"));
		setSourcePage(true);
	}

	@Override
	public void lazyCreateControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Three columns hold the label, the path text and the Browse button on one row.
		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Only the path text grabs extra width, so it stretches with the page while the label and
		// button keep their size.
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		fileLabel = new Label(container, SWT.NONE);
		fileLabel.setText(Messages.getMessage("page.label.filename"));
		fileText = new Text(container, SWT.BORDER);
		fileText.setLayoutData(gridData);
		Button openButton = new Button(container, SWT.PUSH | SWT.RIGHT);
		openButton.setText(Messages.getMessage("common.button.browse"));
		openButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openFileDialog();
			}
		});
		
		setModifyListener(fileText);
	}
	
	@Override
	protected void initTransformFile(String filePath,String encoding) {
		super.initTransformFile(filePath,encoding);
		//加载时若遇到不支持的嵌套表结构，则抛出带提示语的异常
		String dataFile = filePath;
		try{
			// The handler is opened only to check that the file can be loaded, and is closed at
			// once.
			DefaultParquetFileHandler handler=DefaultParquetFileHandler.getInstance(dataFile);
			handler.close();
		}catch (Exception e) {
			// Only an UnsupportedOperationException with exactly this message is rethrown with
			// localized text; any other exception is printed and initTransformFile returns
			// normally.
			if(e instanceof UnsupportedOperationException&&e.getMessage().equals("Unsupported table nested structure!"))
				throw new UnsupportedOperationException(Messages.getMessage("dts.parquet.warning.unsupportnesttable"));
            else e.printStackTrace();
		}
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
	protected void doFillPage(TransformFile transformFile) {
		super.doFillPage(transformFile);
		// This page's lazyCreateControl creates no nullText, so the field is filled only when it
		// exists.
		if(nullText!=null) {
			if(transformFile.getNullString()!=null) {
				nullText.setText(transformFile.getNullString());
			}else {
				nullText.setText("NULL");
			}
		}
	}
	
	@Override
	public void performHelp() {
		if (isDialogContainer()) {
			String helpId = getHelpContextId();
			if (helpId != null) {
				HelpSystem.displayHelp(helpId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageExcel");
		}
	}
	
}
