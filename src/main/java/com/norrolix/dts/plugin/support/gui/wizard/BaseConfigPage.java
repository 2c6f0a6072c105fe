/*
 * Builds a wizard page where the user chooses how objects are picked for a transfer (selected
 * objects, a whole schema, a query, or import from a file) and sets strategy options in a
 * StrategysComposite. lazyCreateControl wraps the content in a scrolled area, and createContent
 * builds the select-type radios and the strategy area. Each time the page is shown, refreshPage
 * copies the metadata's strategies and select type into the widgets. typeSelectChanged then
 * enables or disables the import widgets and recomputes whether the page is complete. On Next,
 * checked validates the import path and the strategies, createPageMetadata writes the widgets back
 * into the metadata and both sessions, and the page saves the result. Subclasses tune the page
 * through supportSelectType, supportFormSql and the protected create methods.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.StrategysComposite;
import com.norrolix.dts.plugin.support.gui.dialog.ExplainDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ImportFileFormatDialog;
import com.norrolix.dts.plugin.support.gui.dialog.InputSqlDialog;

import java.io.File;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BaseConfigPage extends AbstractPluginWizardPage
{
	
	/**
	 * Each select-type radio stays null when its area is not built, for example when
	 * supportSelectType is false or when query or import support is off. That is why every reader
	 * checks it for null first.
	 */
	protected Button selectObjectButton;
	
	protected Button importObjectButton;
	
	protected Button schemaObjectButton;
	
	protected Button importExplainButton;
	
	protected Button queryButton;
	
	private Label fileLabel;
	
	/**
	 * Created only by createImportArea, so it is non-null exactly when the import radio exists.
	 */
	private Text fileText;
	
	private Button fileButton;

	private Button fileFormatButton;

    private Button fromTxtButton;
    
    private Button fromSqlButton;
	
	/**
	 * Stays null until createStrategyComposite runs. refreshPage, createPageMetadata and checked
	 * all skip it while it is null.
	 */
	private StrategysComposite strategysComposite;
	
	public BaseConfigPage()
	{
		super("Config");
	}
	
	/**
	 * The root composite has two columns. createLabelComposite fills one row with a title label
	 * and a content composite, so each section occupies a single row.
	 */
	public void lazyCreateControl(Composite parent)
	{
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent,SWT.H_SCROLL|SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true)) ;
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 0 ;
		gridLayout.verticalSpacing = 0 ;
		gridLayout.marginWidth=0;
		gridLayout.marginHeight=0;

		scrolledComposite.setLayout(gridLayout);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		Composite rootComposite = new Composite(scrolledComposite,SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));	
		gridLayout = new GridLayout(2,false);
		gridLayout.horizontalSpacing=10;
		gridLayout.verticalSpacing=10;
		gridLayout.marginWidth=20;
		gridLayout.marginHeight=10;
		rootComposite.setLayout(gridLayout);	
		
		createContent(rootComposite);
		
		scrolledComposite.setContent(rootComposite);
		// The minimum size is taken after the content is built. This makes the scroll bars appear
		// when the window is smaller than the content; without it, the expand flags would squeeze
		// the content to the viewport.
		scrolledComposite.setMinSize(rootComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	protected void createContent(Composite rootComposite)
	{
		if(supportSelectType())
			createSelectTypeComposite(rootComposite);
		Composite composite = createLabelComposite(rootComposite, Messages.getMessage("dts.baseTransformConfigPage.label.strategy",
				new Object[]{Globals.getPluginTypeName(getPluginer().getPluginType())}));
		createStrategyComposite(composite);
		// Runs last so the radio it selects fires its listener only after every widget exists.
		// typeSelectChanged touches the import widgets and calls validatePage.
		initSelectTypeComposite();
	}

	protected void createSelectTypeComposite(Composite rootComposite) {
		createSelectTypeComposite(rootComposite, true, true);
	}
	
	protected void createStrategyComposite(Composite composite)
	{
		strategysComposite = new StrategysComposite(composite,getPluginer(),
				GlobalStrategyConfigs.getSimpleConfigGroups(getPluginer().getPluginType(), getPluginer().getId()),
				GlobalStrategyConfigs.getConfigGroups(getPluginer().getPluginType(), getPluginer().getId()));
		strategysComposite.setEscapeKeys(new char[]{'L','N','O','I','M','Q','Y','H','B','F','J'});
	}
	
	/**
	 * Subclasses return false to drop the select-type area. validatePage then marks the page
	 * complete unconditionally, and createPageMetadata skips setSelectType.
	 */
	protected boolean supportSelectType()
	{
		return true;
	}

	public void afterCurrentPageShow()
	{
		super.afterCurrentPageShow();
		// Returns without refreshing when isNeedLoadConfig is true and the metadata uses a config
		// file. Otherwise the widgets are reloaded from the metadata on every show, so edits made
		// since the last save are replaced.
		BaseMetaData metaData = getMetaData();
		if(isNeedLoadConfig() && metaData != null && metaData.isUseConfigFile())
			return;
		refreshPage();
	}
	
	private void refreshPage()
	{
		// The strategies are shown first: filling the select type completes the page, which
		// writes the strategy widgets back into the metadata.
		if(strategysComposite != null)
			strategysComposite.init(getMetaData().getConfig().getStrategys());
		if(supportSelectType())
			fillSelectTypeComposite();
	}
	
	/**
	 * Exposes the same reload as refreshPage to the superclass and subclasses.
	 */
	protected void fillPage()
	{
		refreshPage();
	}

	/**
	 * Order matters: the select type is written first, then the strategy widgets are filled in.
	 * The finished metadata is then pushed to whichever of the source and destination sessions is
	 * present, cast to DTSSession.
	 */
	public void createPageMetadata()
	{
		if(supportSelectType())
			setSelectType();
		if(strategysComposite != null)
			strategysComposite.fill();
		if(getPluginer().getMetaData().getSourceSession() != null)
			((DTSSession) getPluginer().getMetaData().getSourceSession()).
				setConfig(getPluginer().getPluginType(), getPluginer().getMetaData());
		if(getPluginer().getMetaData().getDestSession() != null)
			((DTSSession) getPluginer().getMetaData().getDestSession()).
				setConfig(getPluginer().getPluginType(), getPluginer().getMetaData());
	}
	
	public boolean beforeNextPageShow()
	{
		// checked has already shown an error dialog when it fails, so returning false simply keeps
		// the wizard on this page.
		if(!checked())
			return false;
		
		createPageMetadata();
		// Options changed without a change of type reach the saved configuration only here.
		savePageMetadata();
		return super.beforeNextPageShow();
	}
	
	/**
	 * Sets the page as complete whenever validateSelectTypeComposite passes. Listeners on the
	 * radios and the file text call this, so the Next button tracks the user's input.
	 */
	protected void validatePage()
	{
		if(!supportSelectType())
		{
			setPageComplete(true);
			return;
		}
		if(validateSelectTypeComposite())
			setPageComplete(true);
		else
			setPageComplete(false);
	}
	
	protected void initSelectTypeComposite()
	{
		if(selectObjectButton == null)
			return;
		selectObjectButton.setSelection(true);
		selectObjectButton.notifyListeners(SWT.Selection, null);
	}
	
	/**
	 * Each branch selects exactly one radio and clears the rest, skipping any that were not built.
	 * SWT setSelection does not fire selection events, so typeSelectChanged is called explicitly
	 * at the end. For example, a stored type of 5 falls into the last branch and selects
	 * selectObjectButton.
	 */
	protected void fillSelectTypeComposite()
	{
		BaseMetaData metaData = getMetaData();
		SelectObjectType selectObjectType = metaData.getConfig().selectObjectType.getValue();
		int type = selectObjectType.getType();
		// 4: import from file, 2: whole schema, 3: query, otherwise: selected objects
		if(type == 4)
		{
			if(importObjectButton != null)
				importObjectButton.setSelection(true);
			if(schemaObjectButton != null)
			    schemaObjectButton.setSelection(false);
			if(selectObjectButton != null)
				selectObjectButton.setSelection(false);
			if(queryButton != null)
				queryButton.setSelection(false);
			// The file text is overwritten only when a stored path exists. An empty stored path
			// therefore leaves whatever the field already held.
			if(StringUtil.isNotEmpty(selectObjectType.getFullImportFilePath()))
				fileText.setText(selectObjectType.getFullImportFilePath());
		}
		else if(type == 2)
		{
			if(importObjectButton != null)
				importObjectButton.setSelection(false);
			if(schemaObjectButton != null)
				schemaObjectButton.setSelection(true);
			if(selectObjectButton != null)
				selectObjectButton.setSelection(false);
			if(queryButton != null)
				queryButton.setSelection(false);
		}
		else if(type == 3)
		{
			if(importObjectButton != null)
				importObjectButton.setSelection(false);
			if(schemaObjectButton != null)
				schemaObjectButton.setSelection(false);
			if(selectObjectButton != null)
				selectObjectButton.setSelection(false);
			if(queryButton != null)
				queryButton.setSelection(true);
		}
		else
		{
			if(importObjectButton != null)
				importObjectButton.setSelection(false);
			if(schemaObjectButton != null)
				schemaObjectButton.setSelection(false);
			if(selectObjectButton != null)
				selectObjectButton.setSelection(true);
			if(queryButton != null)
				queryButton.setSelection(false);
		}
		typeSelectChanged();
	}
	
	/**
	 * Radios are tested in the order import, schema, query, and the first selected one wins. If
	 * none of them is selected, including when only selectObjectButton is chosen, type stays 1.
	 */
	protected void setSelectType()
	{
		BaseMetaData metaData = getMetaData();

		int type = 1;
        if (importObjectButton != null && importObjectButton.getSelection())
        {
            type = 4;
            // The trimmed path is stored with a second argument that is true on every system
            // except Windows.
            metaData.getConfig().selectObjectType.getValue()
                    .setFullImportFilePath(StringUtil.trim(fileText.getText()), !SystemUtil.isWindows());
        }
		else if (schemaObjectButton != null && schemaObjectButton.getSelection())
			type = 2;
		else if (queryButton != null && queryButton.getSelection())
            type = 3;
		metaData.setSelectObjectType(type);
	}
	
	/**
	 * Because && binds tighter than ||, the file-text check applies only to the import case. Any
	 * of the first three radios passes on its own. With import selected and a text of "  ", the
	 * trimmed text is empty, so the result is false and the page stays incomplete.
	 */
	protected boolean validateSelectTypeComposite()
	{
		if (((schemaObjectButton != null && schemaObjectButton.getSelection())
				|| (queryButton != null && queryButton.getSelection())
				|| (selectObjectButton != null && selectObjectButton.getSelection())
				|| (importObjectButton != null && importObjectButton.getSelection()) 
				    && StringUtil.isNotEmpty(StringUtil.trim(fileText.getText()))))
			return true;
		return false;
	}
	
	/**
	 * validatePage only requires a non-empty path. This check, run on Next, also requires the file
	 * to exist on disk and reports each failure in an error dialog. After that, the strategy
	 * widgets must pass their own check.
	 */
	protected boolean checked()
	{
		if (importObjectButton != null && importObjectButton.getSelection())
		{
			String path = StringUtil.trim(fileText.getText());
			if (StringUtil.isEmpty(path))
			{
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.page.BaseConfig.importFile.isEmpty"));
				return false;
			}
			else
			{
				if (!new File(path).exists())
				{
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.noexist",
							new Object[]{path}));
					return false;
				}
			}
		}
		if (strategysComposite != null && !strategysComposite.check())
			return false;
		return true;
	}
	
	/**
	 * Adds two children to rootComposite, each with span 1: a title label and a one-column content
	 * composite with a 30-pixel side margin. In the two-column root, these form one row, and the
	 * composite is returned for the caller to fill.
	 */
	protected Composite createLabelComposite(Composite rootComposite,String title)
	{
		Label label = new Label(rootComposite,SWT.NONE);
		label.setText(title);
		GridData gridData = new GridData(SWT.FILL,SWT.FILL,false,false);
		gridData.horizontalSpan = 1;
		label.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.horizontalSpacing=10;
		gridLayout.verticalSpacing=10;
		gridLayout.marginWidth=30;
		gridLayout.marginHeight=5;
		Composite composite = new Composite(rootComposite,SWT.NONE);
		composite.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL,SWT.CENTER,true,false);
		gridData.horizontalSpan = 1;
		composite.setLayoutData(gridData);
		return composite;
	}
	
	/**
	 * When supportImport or supportQuery is false, the matching radio and, for import, the whole
	 * file area are never created, so those fields stay null.
	 */
	protected Composite createSelectTypeComposite(Composite rootComposite,boolean supportImport,boolean supportQuery)
	{
		Composite composite = createLabelComposite(rootComposite, Messages.getMessage("dts.baseTransformConfigPage.label.selectType",
				new Object[]{Globals.getPluginTypeName(getPluginer().getPluginType())}));
		doCreateSelectTypeComposite(composite,supportImport,supportQuery);
		return composite;
	}
	
	/**
	 * All radios share one parent composite, so SWT keeps them mutually exclusive. The optional
	 * text/SQL radios live in their own child composite, which makes them a separate group.
	 */
	private void doCreateSelectTypeComposite(Composite composite,boolean supportImport,boolean supportQuery)
	{
		selectObjectButton = new Button(composite,SWT.RADIO);
		selectObjectButton.setText(Messages.getMessage("dts.baseTransformConfigPage.button.selectType.select",
				new Object[]{Globals.getPluginTypeName(getPluginer().getPluginType())}));
		selectObjectButton.setToolTipText(Messages.getMessage("dts.baseTransformConfigPage.button.selectType.select.tooltip"));
		setModifyListener(selectObjectButton);

		schemaObjectButton = new Button(composite,SWT.RADIO);
		schemaObjectButton.setText(Messages.getMessage("dts.baseTransformConfigPage.button.selectType.all",
				new Object[]{Globals.getPluginTypeName(getPluginer().getPluginType())}));
		schemaObjectButton.setToolTipText(Messages.getMessage("dts.baseTransformConfigPage.button.selectType.all.tooltip",
		        new Object[]{Globals.getPluginTypeName(getPluginer().getPluginType())}));
		setModifyListener(schemaObjectButton);
		
		if (supportQuery)
		{
			queryButton = new Button(composite, SWT.RADIO);
			queryButton.setText(Messages.getMessage("dts.baseTransformConfigPage.button.selectType.query",
					new Object[]{Globals.getPluginTypeName(getPluginer().getPluginType())}));
			queryButton.setToolTipText(Messages.getMessage("dts.baseTransformConfigPage.button.selectType.query.tooltip",
			        new Object[]{Globals.getPluginTypeName(getPluginer().getPluginType())}));
			queryButton.addSelectionListener(new SelectionAdapter(){
	
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					typeSelectChanged();
				}
				
			});
			setModifyListener(queryButton);
		}
		if(supportImport)
		{
			importObjectButton = new Button(composite,SWT.RADIO);
			importObjectButton.setText(Messages.getMessage("dts.baseTransformConfigPage.button.selectType.import",
					new Object[]{Globals.getPluginTypeName(getPluginer().getPluginType())}));
			importObjectButton.setToolTipText(Messages.getMessage("dts.baseTransformConfigPage.button.selectType.import.tooltip",
			        new Object[]{Globals.getPluginTypeName(getPluginer().getPluginType())}));
			
			// The import area is built right after the import radio, so it appears beneath that
			// choice and inside the same composite.
			createImportArea(composite);
			
			importObjectButton.addSelectionListener(new SelectionAdapter(){
				
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					typeSelectChanged();
				}
				
			});
			setModifyListener(importObjectButton);
			setModifyListener(fileText);
		}
		
		schemaObjectButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				typeSelectChanged();
			}
			
		});
		
		selectObjectButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				typeSelectChanged();
			}
			
		});		
	}
	
	/**
	 * Without the optional radio row, the file widgets fill exactly the six columns: label 1, text
	 * 2, browse 1, format 1 and explain 1.
	 */
	protected void createImportArea(Composite parent)
	{
		Composite rootComposite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		rootComposite.setLayoutData(gridData);
		GridLayout layout = new GridLayout(6, false);
		layout.marginLeft = 20;
		layout.verticalSpacing = 10;
		rootComposite.setLayout(layout);

        if (supportFormSql())
        {
            Composite radioComp = new Composite(rootComposite, SWT.NONE);
            layout = new GridLayout(2, false);
            layout.horizontalSpacing = 5;
            layout.verticalSpacing = 0;
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            radioComp.setLayout(layout);
            // The radio row spans five of the six columns.
            radioComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));

            fromTxtButton = new Button(radioComp, SWT.RADIO);
            fromTxtButton.setText(Messages.getMessage("dts.dialog.importTransformObjectDialog.button.fromtxt"));

            fromSqlButton = new Button(radioComp, SWT.RADIO);
            fromSqlButton.setText(Messages.getMessage("dts.dialog.importTransformObjectDialog.button.fromsql"));
        }

		fileLabel = new Label(rootComposite, SWT.None);
		fileLabel.setText(Messages.getMessage("dts.dialog.ImportTransformObjectDialog.label.file"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		fileLabel.setLayoutData(gd);

		fileText = new Text(rootComposite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		fileText.setLayoutData(gd);
		// Revalidates on every keystroke, so Next becomes available as soon as the trimmed text is
		// non-empty.
		fileText.addModifyListener(new ModifyListener()
		{

			public void modifyText(ModifyEvent e)
			{
				validatePage();
			}

		});

		fileButton = new Button(rootComposite, SWT.None);
		fileButton.setText(Messages.getMessage("dts.dialog.ImportTransformObjectDialog.button.browse"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		fileButton.setLayoutData(gd);
		fileButton.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{

				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				// The text filter is used when there is no radio row, or when the text radio is
				// chosen. Otherwise the SQL filter is offered, with "all files" as the second
				// choice in both cases.
				if(fromTxtButton == null || fromTxtButton.getSelection())
				{
    				dialog.setFilterNames(new String[] { Messages.getMessage("file.filter.txt"),
    						Messages.getMessage("file.filter.all") });
    				dialog.setFilterExtensions(new String[] { "*.txt", "*.*" });
				}
			    else
			    {
			        dialog.setFilterNames(new String[] { Messages.getMessage("file.filter.sql"),
                        Messages.getMessage("file.filter.all") });
                    dialog.setFilterExtensions(new String[] { "*.sql", "*.*" });
			    }
				// FileDialog.open returns null on cancel, and trimToEmpty turns that into an empty
				// string, so a cancelled dialog simply returns.
				String fileName = StringUtil.trimToEmpty(dialog.open());
				if (StringUtil.isEmpty(fileName))
					return;
				else
				{
					// A chosen name that does not exist is rejected with an error, and the file
					// text keeps its previous value.
					if (!new File(fileName).exists())
					{
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.noexist",
								new Object[] { fileName }));
						return;
					}
					else
						fileText.setText(fileName);
				}
			}

		});

		fileFormatButton = new Button(rootComposite, SWT.PUSH);
		fileFormatButton.setText(Messages.getMessage("common.button.setfileformat"));
		fileFormatButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
			    // When the radio row exists and the text radio is not chosen, including when
			    // neither radio is chosen, this opens the SQL input dialog instead of the format
			    // dialog.
			    if(fromTxtButton != null && !fromTxtButton.getSelection())
	            {
                    InputSqlDialog dlg = new InputSqlDialog(getShell(), getPluginer());
                    if (dlg.open() == Window.OK)
                    {
                        String sql = dlg.getSql();
                        if (StringUtil.isEmpty(sql))
                            return;
                    }
	            }
			    else
			    {
    				BaseConfigMode config = getMetaData().getConfig();
    				SelectObjectType type = config.selectObjectType.getValue();
    
    				// The format dialog opens with the current encoding, column separator and text
    				// quote. The three values are written back only on OK, so Cancel leaves the
    				// SelectObjectType unchanged.
    				ImportFileFormatDialog fileFormatDialog = new ImportFileFormatDialog(getShell(),
    						type.getImportFileEncode(), type.getImportColumnSeparator(), type.getImportTextQuote());
    				if (fileFormatDialog.open() == Window.OK)
    				{
    					type.setImportTextQuote(fileFormatDialog.getTextQuote());
    					type.setImportColumnSeparator(fileFormatDialog.getColSplit());
    					type.setImportFileEncode(fileFormatDialog.getEncode());
    				}
			    }
			}
		});

		// Opens a read-only explanation of the import format, chosen by plugin type.
		importExplainButton = new Button(rootComposite, SWT.PUSH);
		importExplainButton.setText(Messages.getMessage("dts.dialog.ImportTransformObjectDialog.button.improtExplain"));
		importExplainButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				ExplainDialog dialog = new ExplainDialog(getShell(), Messages
						.getMessage("dts.dialog.ImportObjectDialog.improtExplain.title"), GUIUtil
						.getImpDesc(getPluginer().getPluginType()));
				dialog.open();
			}
		});
		
		// Only exists when supportFormSql built the radio row.
		if(fromSqlButton != null)
		{
    		fromSqlButton.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // SWT sends selection events both to the radio being selected and to the one
                    // being deselected. Reading getSelection therefore lets one listener switch
                    // the format button's label in both directions.
                    if(fromSqlButton.getSelection())
                        fileFormatButton.setText(Messages.getMessage("dts.dialog.importTransformObjectDialog.button.inputsql"));
                    else
                        fileFormatButton.setText(Messages.getMessage("common.button.setfileformat"));
                }
            });
		}
	}
	
	/**
	 * The enable branch does not null-check the file widgets, because a selected import radio
	 * implies createImportArea has run. The disable branch guards on fileLabel, since the import
	 * area may never have been built.
	 */
	protected void typeSelectChanged()
	{
		if(importObjectButton != null && importObjectButton.getSelection())
		{
			if(fromTxtButton != null)
				fromTxtButton.setEnabled(true);
			if(fromSqlButton != null)
                fromSqlButton.setEnabled(true);
			fileLabel.setEnabled(true);
			fileButton.setEnabled(true);
			fileText.setEnabled(true);
			fileFormatButton.setEnabled(true);
			importExplainButton.setEnabled(true);
		}
		else
		{
			if(fromTxtButton != null)
				fromTxtButton.setEnabled(false);
			if(fromSqlButton != null)
			    fromSqlButton.setEnabled(false);
			if (fileLabel != null)
            {
                fileLabel.setEnabled(false);
                fileButton.setEnabled(false);
                fileText.setEnabled(false);
                fileFormatButton.setEnabled(false);
                importExplainButton.setEnabled(false);
            }
		}
		// Runs after the enable states change so page completion always reflects the current
		// radio.
		validatePage();
	}
	
	/**
	 * Subclasses return true to add the text/SQL radio row to the import area and to switch the
	 * format button's behaviour.
	 */
	protected boolean supportFormSql()
	{
	    return false;
	}
	
	/**
	 * Turns any exception thrown by GUIUtil.checkText into an error dialog showing the exception
	 * message. It returns false in that case, so callers only need the boolean result.
	 */
	protected boolean checkText(Text text, Label label, int min, int max)
	{
		try
		{
			GUIUtil.checkText(text, label, min, max);
		}
		catch (Exception e)
		{
			SimpleMessageDialog.openError(getShell(), e.getMessage());
			return false;
		}
		return true;
	}
}
