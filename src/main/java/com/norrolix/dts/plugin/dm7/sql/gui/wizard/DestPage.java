/*
 * Wizard page that picks the target SQL file and how migration output is written. The settings are
 * which parts to migrate (all, definitions only, data only), one or many definition files, and the
 * data file layout (shared, one per table, or single). It also covers encoding, whether existing
 * definitions are generated, and optional splitting by size. optionChange and definitionChange
 * keep the shared-data choice enabled only when it fits the other choices. doFillPage loads a
 * saved SqlTransformFile into the controls. beforeNextPageShow validates the split size, then
 * createPageMetadata copies the controls back into the SqlTransformFile before saving.
 */
package com.norrolix.dts.plugin.dm7.sql.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.plugin.support.gui.wizard.FilePage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import java.util.HashSet;
import java.util.LinkedHashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DestPage extends FilePage {
    
    /**
     * Paired by index with FILTER_EXT, so entry 0 describes the "*.sql" pattern.
     */
    private static final String[] FILTER_DESC = new String[] {
        Messages.getMessage("file.filter.sql")
    };
    
    private static final String[] FILTER_EXT = new String[] {"*.sql"};
    
    /** 生成文件选择按钮：shareButton：分享数据与结构文件，manyDataButton：分多个数据sql文件 */
    private Button oneDefinitionButton, manyDefinitionButton, shareButton, manyDataButton, oneDataButton;
    /** 迁移操作选择按钮 */
    private Button transformDefinitionButton, transformDataButton, transformAllButton;
    /** 结构文件与数据文件标签 */
    private Label definitionLabel, dataLabel;
    
    // 生成已存在的结构
    private Button definitionExedButton;
    
    // 拆分
    private Button splitButton;
    private Label splitSizeLabel;
    private Text splitSizeText;
    private Label splitTipLabel;
    /**
     * Lower bound for the split size; beforeNextPageShow enforces it and the tip label shows it.
     */
    private static int MIN_SPLIT_SIZE = 1000;
	
    /**
     * The description nests one message inside another, with the file destination text as the
     * argument.
     */
    public DestPage()
    {
        setDescription(Messages.getMessage("page.description.sql", Messages.getMessage("page.description.file.dest")));
    }
    
    /**
     * Lays out a three-column grid: a title label in the first column and its controls spanning
     * the other two. After the controls are built, the listeners are fired by hand so the enabled
     * states match the default selections.
     */
    @Override
    public void lazyCreateControl(Composite parent)
    {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rootComposite.setLayout(gridLayout);
        rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridData gridData=new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.grabExcessHorizontalSpace=true;
        gridData.horizontalSpan=2;
        // 迁移选项
        Label tansformLabel = new Label(rootComposite, SWT.NONE);
        tansformLabel.setText(Messages.getMessage("page.label.transformoption"));
        Composite optionComposite = new Composite(rootComposite, SWT.NONE);
        gridData=new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
        optionComposite.setLayoutData(gridData);
        gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        optionComposite.setLayout(gridLayout);
        // The three radios share optionComposite as parent, so SWT treats them as one exclusive
        // group; all of them route to optionChange.
        transformAllButton = new Button(optionComposite, SWT.RADIO);
        transformAllButton.setText(Messages.getMessage("page.button.transformAll"));
        transformAllButton.addSelectionListener(new SelectionAdapter() {
            
            public void widgetSelected(SelectionEvent e)
            {
                optionChange();
            }
        });
        transformDefinitionButton = new Button(optionComposite, SWT.RADIO);
        transformDefinitionButton.setText(Messages.getMessage("page.button.transformDefinition"));
        transformDefinitionButton.addSelectionListener(new SelectionAdapter() {
            
            public void widgetSelected(SelectionEvent e)
            {
                optionChange();
            }
        });
        transformDataButton = new Button(optionComposite, SWT.RADIO);
        transformDataButton.setText(Messages.getMessage("page.button.transformData"));
        transformDataButton.addSelectionListener(new SelectionAdapter() {
            
            public void widgetSelected(SelectionEvent e)
            {
                optionChange();
            }
        });
        
        // 生成表结构文件
        definitionLabel = new Label(rootComposite, SWT.NONE);
        // createLabelComposite sets the label's text and returns a one-column composite spanning
        // the two remaining columns.
        Composite definitionComposite = createLabelComposite(rootComposite,
            Messages.getMessage("page.label.definefile"), definitionLabel);
        oneDefinitionButton = new Button(definitionComposite, SWT.RADIO);
        oneDefinitionButton.setText(Messages.getMessage("page.radiobutton.oneDefinition"));
        oneDefinitionButton.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false, 2, 1));
        oneDefinitionButton.addSelectionListener(new SelectionAdapter() {
            
            public void widgetSelected(SelectionEvent e)
            {
                definitionChange();
            }
        });
        manyDefinitionButton = new Button(definitionComposite, SWT.RADIO);
        manyDefinitionButton.setText(Messages.getMessage("page.radiobutton.manyDefinition"));
        manyDefinitionButton.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false, 2, 1));
        manyDefinitionButton.addSelectionListener(new SelectionAdapter() {
            
            public void widgetSelected(SelectionEvent e)
            {
                definitionChange();
            }
        });
        
        // 生成表数据文件
        dataLabel = new Label(rootComposite, SWT.NONE);
        Composite dataComposite = createLabelComposite(rootComposite,
            Messages.getMessage("page.label.datasqlfile"), dataLabel);
        // The three data-layout radios have no listeners of their own; only optionChange and
        // definitionChange change their enabled state.
        shareButton = new Button(dataComposite, SWT.RADIO);
        shareButton.setText(Messages.getMessage("page.radiobutton.checkdefinefile"));
        shareButton.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false, 2, 1));
        manyDataButton = new Button(dataComposite, SWT.RADIO);
        manyDataButton.setText(Messages.getMessage("page.radiobutton.many"));
        manyDataButton.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false, 2, 1));
        oneDataButton = new Button(dataComposite, SWT.RADIO);
        oneDataButton.setText(Messages.getMessage("page.radiobutton.one"));
        oneDataButton.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false, 2, 1));
        
        // 编码
        encodeLabel = new Label(rootComposite, SWT.NONE);
        encodeLabel.setText(Messages.getMessage("page.label.encode"));
        encodeCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
        // A LinkedHashSet keeps insertion order and drops repeats, so the platform default from
        // file.encoding is always entry 0 and is chosen by select(0). For example, a default of
        // UTF-8 yields UTF-8, GB2312, GBK, GB18030, UTF-16, ISO-8859-1, with no second UTF-8.
        HashSet<String> encodings = new LinkedHashSet<String>();
        encodings.add(System.getProperty("file.encoding"));
        encodings.add("GB2312");
        encodings.add("GBK");
        encodings.add("GB18030");
        encodings.add("UTF-8");
        encodings.add("UTF-16");
        encodings.add("ISO-8859-1");
        for (String encoding : encodings)
        {
            encodeCombo.add(encoding);
        }
        encodeCombo.select(0);
        gridData=new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
        gridData.widthHint=130;
        encodeCombo.setLayoutData(gridData);
        Label defineOptionLabel = new Label(rootComposite, SWT.NONE);
        defineOptionLabel.setText(Messages.getMessage("page.label.defineoption"));
        Composite defineOptionComposite = new Composite(rootComposite, SWT.NONE);
        gridData=new GridData(SWT.BEGINNING,SWT.CENTER, true, false, 2, 1);
        defineOptionComposite.setLayoutData(gridData);
        gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        defineOptionComposite.setLayout(gridLayout);
        definitionExedButton = new Button(defineOptionComposite, SWT.CHECK);
        definitionExedButton.setText(Messages.getMessage("page.button.definitionExed"));

        //拆分
        Label splitLabel = new Label(rootComposite, SWT.NONE);
        splitLabel.setText(Messages.getMessage("dts.page.sql.label.defineFile"));
        Composite sqlSplitComposite = new Composite(rootComposite, SWT.NONE);
        gridData=new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        sqlSplitComposite.setLayoutData(gridData);
        gridLayout = new GridLayout(4, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        sqlSplitComposite.setLayout(gridLayout);

        // The check box enables or disables the size label, size text and tip together, from its
        // own selection state.
        splitButton = new Button(sqlSplitComposite, SWT.CHECK);
        splitButton.setText(Messages.getMessage("dts.page.sql.button.split"));
        splitButton.addSelectionListener(new SelectionAdapter() {
            /**
             * Sent when selection occurs in the control.
             * @param e
             */
            @Override
            public void widgetSelected(SelectionEvent e) {
                splitSizeLabel.setEnabled(splitButton.getSelection());
                splitSizeText.setEnabled(splitButton.getSelection());
                splitTipLabel.setEnabled(splitButton.getSelection());
            }
        });

        splitSizeLabel = new Label(sqlSplitComposite, SWT.NONE);
        splitSizeLabel.setText(Messages.getMessage("dts.page.sql.label.splitSize"));

        splitSizeText = new Text(sqlSplitComposite, SWT.BORDER);
        gridData=new GridData(SWT.FILL, SWT.FILL, false, false);
        // The width hint is scaled by DPI so the field keeps its visual size on high-resolution
        // screens.
        gridData.widthHint=SWTUtility.scaleByDPI(100);
        splitSizeText.setLayoutData(gridData);

        splitTipLabel = new Label(sqlSplitComposite, SWT.NONE);
        splitTipLabel.setText(Messages.getMessage("dts.page.sql.label.splitTip", MIN_SPLIT_SIZE));

        // Fired before anything is selected, so the three split controls start disabled.
        splitButton.notifyListeners(SWT.Selection, null);

        // Calling setSelection does not raise SWT.Selection, so the option and definition
        // listeners are fired explicitly below. optionChange runs first, then definitionChange,
        // which settles the shared-data button.
        oneDefinitionButton.setSelection(true);
        manyDefinitionButton.setSelection(false);
        manyDataButton.setSelection(true);
        transformAllButton.setSelection(true);
        transformAllButton.notifyListeners(SWT.Selection, null);
        oneDefinitionButton.notifyListeners(SWT.Selection, null);
    }
    
    /**
     * 操作选择事件
     *
     */
    private void optionChange()
    {
        // Definitions are produced for "all" or "definitions only"; data is produced for "all" or
        // "data only".
        boolean transformDefinition = transformAllButton.getSelection() || transformDefinitionButton.getSelection();
        definitionLabel.setEnabled(transformDefinition);
        oneDefinitionButton.setEnabled(transformDefinition);
        manyDefinitionButton.setEnabled(transformDefinition);
        boolean transformData = transformAllButton.getSelection() || transformDataButton.getSelection();
        dataLabel.setEnabled(transformData);
        // Sharing needs both outputs and the single definition file. For example, "data only" or
        // choosing many definition files disables it.
        shareButton.setEnabled(transformData && transformDefinition && oneDefinitionButton.isEnabled()
            && oneDefinitionButton.getSelection());
        // If the shared option was selected and is now disabled, selection moves to the single
        // data file, so the data group never rests on a disabled choice.
        if (shareButton.getSelection() && !shareButton.isEnabled())
        {
            shareButton.setSelection(false);
            oneDataButton.setSelection(true);
        }
        oneDataButton.setEnabled(transformData);
        manyDataButton.setEnabled(transformData);
    }
    
    /**
     * 生成的表结构类型选择事件
     *
     */
    private void definitionChange()
    {
        // Uses oneDefinitionButton.isEnabled(), which optionChange sets from the definition
        // option, in place of recomputing whether definitions are produced.
        boolean transformData = transformAllButton.getSelection() || transformDataButton.getSelection();
        shareButton.setEnabled(transformData && oneDefinitionButton.isEnabled() && oneDefinitionButton.getSelection());
        if (shareButton.getSelection() && !shareButton.isEnabled())
        {
            shareButton.setSelection(false);
            oneDataButton.setSelection(true);
        }
    }
    
    @Override
    protected void validatePage()
    {
        // The page never blocks completion; split size checks happen in beforeNextPageShow.
        setPageComplete(true);
    }
    
    @Override
    public void createPageMetadata()
    {
        super.createPageMetadata();
        // The cast requires the destination file to be a SqlTransformFile; the superclass call
        // runs first.
        SqlTransformFile transformFile = (SqlTransformFile)getTransformerMetaData().getDestFile();
        // A shared selection only counts while the button is enabled; otherwise the data type
        // falls through to many or one file.
        if (shareButton.getSelection() && shareButton.isEnabled())
            transformFile.setDataType(SqlTransformFile.TYPE_SHARE_DATA_FILE);
        else if (manyDataButton.getSelection())
            transformFile.setDataType(SqlTransformFile.TYPE_EVERY_DATA_FILE);
        else
            transformFile.setDataType(SqlTransformFile.TYPE_ONE_DATA_FILE);
        
        if (manyDefinitionButton.getSelection())
            transformFile.setDefinitionType(SqlTransformFile.TYPE_EVERY_DEFINITION_FILE);
        else
            transformFile.setDefinitionType(SqlTransformFile.TYPE_ONE_DEFINITION_FILE);
        
        // Any state other than definitions only or data only is stored as OPTION_ALL.
        if (transformDefinitionButton.getSelection())
            transformFile.setOption(SqlTransformFile.OPTION_DEFINITION);
        else if (transformDataButton.getSelection())
            transformFile.setOption(SqlTransformFile.OPTION_DATA);
        else
            transformFile.setOption(SqlTransformFile.OPTION_ALL);
        // 是否生成已存在的表
        if (definitionExedButton.getSelection())
            transformFile.setDefineExed(true);
        else
            transformFile.setDefineExed(false);

        // Empty size text leaves the stored split size unchanged. Non-numeric text throws
        // NumberFormatException from parseLong, which beforeNextPageShow rules out before calling
        // here.
        if(splitButton.getSelection()) {
            transformFile.setSplit(true);
            String splitSizeStr = StringUtil.trim(splitSizeText.getText());
            if(StringUtil.isNotEmpty(splitSizeStr)) {
                transformFile.setSplitSize(Long.parseLong(splitSizeStr));
            }
        } else {
            transformFile.setSplit(false);
        }
    }
    
    @Override
    public boolean beforeNextPageShow()
    {
        // Order of checks: the superclass check, then split size only when splitting is on. With
        // MIN_SPLIT_SIZE 1000, "999" fails the range check, "abc" fails parsing and reaches the
        // catch, and "1000" passes.
        if (super.beforeNextPageShow())
        {
            if(splitButton.getSelection()) {
                String splitSizeStr = StringUtil.trim(splitSizeText.getText());
                if (StringUtil.isEmpty(splitSizeStr)) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.sql.splitSize.isEmpty"));
                    return false;
                }
                long splitSize = 0;
                try {
                    splitSize = Long.parseLong(splitSizeStr);
                    if(splitSize < MIN_SPLIT_SIZE) {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.sql.splitSize.range", MIN_SPLIT_SIZE));
                        return false;
                    }
                } catch (Exception e) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.sql.splitSize.isValid"));
                    return false;
                }
            }
            // Metadata is only rebuilt from the controls after validation succeeds, so an invalid
            // size never reaches the SqlTransformFile along this path.
            createPageMetadata();
            // The page's choices reach the saved configuration only here.
            savePageMetadata();
            return true;
        }
        return false;
    }
    
    @Override
    protected String[] getFilterNames()
    {
        return FILTER_DESC;
    }
    
    @Override
    protected String[] getFilterExtensions()
    {
        return FILTER_EXT;
    }
    
    /**
     * SWT.SAVE asks for a save-style dialog, since the SQL file is written, not read.
     */
    @Override
    protected int getFileDialogType()
    {
        return SWT.SAVE;
    }
    
    @Override
    protected void doFillPage(TransformFile file)
    {
        // The superclass fills the common fields first. A null file keeps the defaults chosen in
        // lazyCreateControl.
        super.doFillPage(file);
        if (file == null)
            return;
        SqlTransformFile transformFile = (SqlTransformFile)file;
        // Each radio in a group is set explicitly, because setSelection on one SWT radio does not
        // clear its siblings.
        if (transformFile.getDataType() == SqlTransformFile.TYPE_SHARE_DATA_FILE)
        {
            shareButton.setSelection(true);
            manyDataButton.setSelection(false);
            oneDataButton.setSelection(false);
        }
        else if (transformFile.getDataType() == SqlTransformFile.TYPE_EVERY_DATA_FILE)
        {
            shareButton.setSelection(false);
            manyDataButton.setSelection(true);
            oneDataButton.setSelection(false);
        }
        else
        {
            shareButton.setSelection(false);
            manyDataButton.setSelection(false);
            oneDataButton.setSelection(true);
        }
        if (transformFile.getDefinitionType() == SqlTransformFile.TYPE_EVERY_DEFINITION_FILE)
        {
            manyDefinitionButton.setSelection(true);
            oneDefinitionButton.setSelection(false);
        }
        else
        {
            manyDefinitionButton.setSelection(false);
            oneDefinitionButton.setSelection(true);
        }
        // The definition listener fires before the option listener, so optionChange has the final
        // say on the shared button. A saved file with shared data and the "data only" option comes
        // back with the single data file selected.
        oneDefinitionButton.notifyListeners(SWT.Selection, null);
        if (transformFile.getOption() == SqlTransformFile.OPTION_DEFINITION)
        {
            transformDefinitionButton.setSelection(true);
            transformDataButton.setSelection(false);
            transformAllButton.setSelection(false);
            transformDefinitionButton.notifyListeners(SWT.Selection, null);
        }
        else if (transformFile.getOption() == SqlTransformFile.OPTION_DATA)
        {
            transformDefinitionButton.setSelection(false);
            transformDataButton.setSelection(true);
            transformAllButton.setSelection(false);
            transformDataButton.notifyListeners(SWT.Selection, null);
        }
        else
        {
            transformDefinitionButton.setSelection(false);
            transformDataButton.setSelection(false);
            transformAllButton.setSelection(true);
            transformAllButton.notifyListeners(SWT.Selection, null);
        }

        if (transformFile.isDefineExed())
            definitionExedButton.setSelection(true);
        else
            definitionExedButton.setSelection(false);

        // The size text is only written when splitting is on; otherwise it keeps whatever it held.
        if(transformFile.isSplit()) {
            splitButton.setSelection(true);
            splitSizeText.setText(String.valueOf(transformFile.getSplitSize()));
        } else {
            splitButton.setSelection(false);
        }
        // Re-syncs the enabled state of the split size controls with the restored check box.
        splitButton.notifyListeners(SWT.Selection, null);
    }

    @Override
    public void performHelp() {
        // Inside a dialog container, help shows the page's context id or the default help when
        // there is none. Otherwise a fixed help id is attached to the page control.
        if(isDialogContainer()) {
            String contextId = getHelpContextId();
            if(contextId!=null)
                HelpSystem.displayHelp(contextId);
            else
                HelpSystem.displayHelp();
        } else {
            WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseDestPageSql");
        }
    }
    
    /**
     * Sets the label's text and one-column layout data, then returns a composite spanning the two
     * remaining grid columns with a vertical margin of 5.
     */
    protected Composite createLabelComposite(Composite rootComposite, String title, Label label)
    {
        label.setText(title);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        label.setLayoutData(gridData);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 5;
        Composite composite = new Composite(rootComposite, SWT.NONE);
        composite.setLayout(gridLayout);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        composite.setLayoutData(gridData);
        return composite;
    }
}
