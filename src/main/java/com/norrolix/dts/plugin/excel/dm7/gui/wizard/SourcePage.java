/*
 * Source wizard page for choosing an Excel file and how its cells are read. It lays out the file
 * field, a browse button, two read-mode radios and the null-string field, copies the chosen read
 * mode onto the first source file when that file is set up, and restores the radios and null
 * string when an existing file is shown.
 */
package com.norrolix.dts.plugin.excel.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.plugin.support.gui.wizard.FilePage;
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

public class SourcePage extends FilePage 
{
    private final static String[] FILTER_DESC = new String[]{Messages.getMessage("page.filtername.excel"), Messages.getMessage("page.filtername.allfile")};
    /**
     * Paired by index with FILTER_DESC; a semicolon joins several patterns in one filter, so the
     * first matches both .xls and .xlsx.
     */
    private final static String[] FILTER_EXT = new String[]{"*.xls;*.xlsx", "*.*;*"};
    private Button dataFormatReadButton;
    private Button stringReadButton;
    private Label formatLabel;
    
    public SourcePage() 
    {
		super("Source");
		
		setDescription(Messages.getMessage("page.description.excel", new Object[]{""}));
		setSourcePage(true);
    }

	public void lazyCreateControl(Composite parent) 
	{
	    Composite rootComposite = new Composite(parent, SWT.NONE);
	    // Three columns: label, file text and browse button on the first row; the format label and
	    // a radio composite spanning two columns on the second.
	    GridLayout gridLayout = new GridLayout(3, false);
	    gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
	    gridLayout.marginWidth = 10;
	    gridLayout.marginHeight = 10;
	    rootComposite.setLayout(gridLayout);
	    rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
	    
	    GridData groupLayoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	    groupLayoutData.grabExcessHorizontalSpace = true;
	    
	    fileLabel = new Label(rootComposite, SWT.NONE);
	    fileLabel.setText(Messages.getMessage("page.label.filename"));
	    
	    fileText = new Text(rootComposite, SWT.BORDER);
	    fileText.setLayoutData(groupLayoutData);
	    Button openButton = new Button(rootComposite, SWT.PUSH | SWT.RIGHT);
	    openButton.setText(Messages.getMessage("common.button.browse"));
	    openButton.addSelectionListener(new SelectionAdapter() {

    		public void widgetSelected(SelectionEvent e) {
    			openFileDialog();
    		}
    			
	    });
	    
	    formatLabel = new Label(rootComposite, SWT.NONE);
	    formatLabel.setText(Messages.getMessage("page.label.dataformat"));
	    
	    
	    Composite formatComposite = new Composite(rootComposite, SWT.NONE);
	    groupLayoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);  
	    formatComposite.setLayoutData(groupLayoutData);
	    formatComposite.setLayout(new GridLayout(2, false));
	    
	    stringReadButton = new Button(formatComposite, SWT.RADIO);
	    stringReadButton.setText(Messages.getMessage("page.label.string.dataformat"));
	    // Reading cells as strings is the default for a new file.
	    stringReadButton.setSelection(true);
	    
	    dataFormatReadButton = new Button(formatComposite, SWT.RADIO);
	    dataFormatReadButton.setText(Messages.getMessage("page.label.set.dataformat"));
	    
	    setModifyListener(fileText);
	    createNullText(rootComposite);
	}

	/**
	 * Reads stringReadButton, so it must run after lazyCreateControl has built the radios; only
	 * the first source file gets the setting.
	 */
	protected void initTransformFile(String fileName,String encoding)
	{
		super.initTransformFile(fileName,encoding);
		
		ExcelTransformFile tranformFile = (ExcelTransformFile)getTransformerMetaData().getSourceFiles()[0];
		tranformFile.setCellAsString(stringReadButton.getSelection());
	}

	protected String[] getFilterNames() 
	{
		return FILTER_DESC;
	}
	
	protected String[] getFilterExtensions()
	{ 
		return FILTER_EXT;
	}

	protected void doFillPage(TransformFile transformFile) 
	{
		super.doFillPage(transformFile);
		
		ExcelTransformFile tranformFile = (ExcelTransformFile)transformFile;
		
		// Both radios are set because calling setSelection on an SWT radio button does not clear
		// the others in its group.
		if (tranformFile.isCellAsString()) 
		{
			stringReadButton.setSelection(true);
			dataFormatReadButton.setSelection(false);
		}
		else 
		{
			dataFormatReadButton.setSelection(true);
			stringReadButton.setSelection(false);
		}
		
		// nullText is filled only when the parent created it; a file without a null string shows
		// NULL.
		if (nullText != null) 
		{
			if (tranformFile.getNullString() != null) 
			{
				nullText.setText(tranformFile.getNullString());
			}
			else 
			{
				nullText.setText("NULL");
			}
		}
	}

	public void performHelp() 
	{
		// Same help choice as the destination page, with this page's own help id.
		if (isDialogContainer()) {
			String s = getHelpContextId();
			if (s != null)
				HelpSystem.displayHelp(s);
			else
				HelpSystem.displayHelp();
		} else {
			WorkbenchManager.setHelp(getControl(),"com.norrolix.dts.DatabaseSourcePageExcel");
		}
	}
}
