/*
 * A modal dialog for editing the storage options of a table or an index that is being transferred.
 * The caller builds it with a mode value, TABLE_STORE_OPTION or INDEX_STORE_OPTION, then calls
 * setInitStrategyConfig before opening it, because init() reads initStoreOption with no null
 * check. createDialogArea builds one of two control sets: huge-table fields when a table's
 * destination is a huge table, or extent spinners otherwise. It then fills the controls from
 * initStoreOption. On OK, checkField validates the input and okPressed writes the values back into
 * that same object. getStrategyConfig returns the object after OK and null otherwise.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.IStrategyOptionConfigDialog;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.StrategyOptionConfig;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * 类说明：选择存储选项对话框
 */
@SuppressWarnings("unused")
public class StorageOptionsDialog extends BaseDtsDialog
    implements IStrategyOptionConfigDialog {
    /**
     * Combo holding the file groups or tablespaces offered by the destination service. It is
     * editable, so the user may also type a name that is not listed.
     */
    private Combo fileGroupCombo;
    private Spinner initialSpinner;
    private Spinner minExtentsSpinner;
    private Spinner nextSpinner;
    private Spinner maxSizeSpinner;
    private Spinner fillFactorSpinner;
    /**
     * The item being transferred. Its destination table decides whether the huge-table layout is
     * used, and its source table supplies default options.
     */
    private BaseItem transformItem;
    /**
     * Supplies the destination database service and session that getFileGroups queries.
     */
    private IPluginer transformer;
    /**
     * The option object being edited. okPressed changes this object in place.
     */
    private StorageOption initStoreOption;
    /**
     * Stays null until OK succeeds, so getStrategyConfig reports a cancelled dialog as null.
     */
    private StorageOption storeOption = null;
    /**
     * Either TABLE_STORE_OPTION or INDEX_STORE_OPTION. Any value other than TABLE_STORE_OPTION
     * takes the index paths in this class.
     */
    private int storeOptionType;
    public static int TABLE_STORE_OPTION = 0;
    public static int INDEX_STORE_OPTION = 1;
    private Label branchLabel;
    /**
     * Indices are fixed by the items set in createDialogArea: 0 default, 1 no branch, 2 single, 3
     * double. StorageOption's branch option stores the same index.
     */
    private Combo branchCombo;
    private Label branchValueLabel;
    private Text branchValueText;
    private Label hugeSectionLabel;
    private Text hugeSectionText;
    private Label hugeFileSizeLabel;
    private Text hugeFileSizeText;
    private Button usingLongRowButton;
    private Button hugeWithDeltaButton;
    private Label unStateColumnLabel;
    /**
     * Read-only and disabled. Its text shows the quoted column list, and its data holds the
     * List<String> of names that okPressed saves.
     */
    private Text unStateColumnText;
    private Button unStateColumnBtn;
    /**
     * May be null. When set, getColumns takes the column list from this viewer rather than from
     * the destination table.
     */
    private TableMappingDialog.MappingTableViewer mappingTableViewer;

    /**
     * Only stores its arguments. The controls are built later by createDialogArea, and
     * initStoreOption must be set through setInitStrategyConfig before the dialog opens.
     */
    public StorageOptionsDialog(Shell parent,
        TableMappingDialog.MappingTableViewer mappingTableViewer, BaseItem transformItem,
        IPluginer transformer, int storeOptionType) {
        super(parent);
        this.mappingTableViewer = mappingTableViewer;
        this.transformItem = transformItem;
        this.transformer = transformer;
        this.storeOptionType = storeOptionType;
    }

    /**
     * Works out the starting options in order. First the given config, then the source table's
     * table or index option, then a new StorageOption. An index default starts with an empty
     * file-group text, so the combo shows nothing.
     */
    @Override
    public void setInitStrategyConfig(StrategyOptionConfig config) {
        initStoreOption = (StorageOption) config;
        if (storeOptionType == TABLE_STORE_OPTION) {
            if (initStoreOption == null && transformItem != null)
                initStoreOption = transformItem.getSourceTable()
                    .getTableStorageOption();
        } else {
            if (initStoreOption == null && transformItem != null)
                initStoreOption = transformItem.getSourceTable()
                    .getIndexStorageOption();
        }

        if (initStoreOption == null) {
            initStoreOption = new StorageOption();
            if (storeOptionType == INDEX_STORE_OPTION)
                initStoreOption.setFileGroup("");
        }

    }

    /**
     * The callback is not kept. Callers read the result through getStrategyConfig once open()
     * returns.
     */
    @Override
    public void setAfterOKFun(Consumer<StrategyOptionConfig> afterOkFun) {

    }

    @Override
    public void setAfterCancelFun(Consumer<Boolean> afterCancelFun) {

    }

    /**
     * Sets the localized title, reuses the parent shell's icon and attaches the dialog's help
     * context id.
     */
    @Override
    protected void configureShell(Shell shell) {
        shell
            .setText(Messages.getMessage("dialog.group.storageoption"));
        shell.setImage(getParentShell().getImage());
        super.configureShell(shell);
        WorkbenchManager.setHelp(shell,
            "com.norrolix.dts.StorageOptionsDialog");

    }

    /**
     * Uses a three-column grid. Most rows are a label in the first column and an input spanning
     * the other two, set through the shared gridData.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
        gridLayout.numColumns = 3;

        Label label = new Label(rootComposite, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.tablespace"));
        fileGroupCombo = new Combo(rootComposite, SWT.BORDER);

        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2,
            1);
        gridData.widthHint = 120;
        fileGroupCombo.setLayoutData(gridData);

        // Huge-table layout: section, file size, unstate columns and a with-delta check replace
        // the extent spinners. The same three-part condition appears in init, getFileGroups,
        // checkField and okPressed, and all of them must stay in step.
        if (storeOptionType == StorageOptionsDialog.TABLE_STORE_OPTION
            && transformItem != null
            && transformItem.getDestTable().isHugeTable()) {
            hugeSectionLabel = new Label(rootComposite, SWT.NONE);
            hugeSectionLabel.setText(Messages.getMessage("dialog.label.hugeSection"));
            hugeSectionText = new Text(rootComposite, SWT.BORDER);
            hugeSectionText.setLayoutData(gridData);

            hugeFileSizeLabel = new Label(rootComposite, SWT.NONE);
            hugeFileSizeLabel
                .setText(Messages.getMessage("dialog.label.hugeFileSize"));
            hugeFileSizeText = new Text(rootComposite, SWT.BORDER);
            hugeFileSizeText.setLayoutData(gridData);
            
            
            unStateColumnLabel = new Label(rootComposite, SWT.NONE);
            unStateColumnLabel
                .setText(Messages.getMessage("dts.dialog.storageOptions.label.unstatecolumn"));
            // A label, this text and the select button share one row, so this text takes only a
            // single column.
            unStateColumnText = new Text(rootComposite, SWT.BORDER|SWT.READ_ONLY);
            final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            gd.widthHint=120;
            unStateColumnText.setLayoutData(gd);
            
            unStateColumnBtn = new Button(rootComposite, SWT.PUSH);
            unStateColumnBtn
                .setText(Messages.getMessage("dts.dialog.storageOptions.button.selectColumn"));
            // Collects the current columns and opens the column chooser with the present text as
            // the preselection. On OK the text and the data are replaced together, so they cannot
            // drift apart.
            unStateColumnBtn.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    List<Column> columnList = new ArrayList<Column>();
                    Object[] colModels = getColumns();
                    if (colModels != null) {
                        for (Object  colModel : colModels) {
                            columnList.add((Column)colModel);
                        }
                    }
                    TableColumnChooseDialog dialog = new TableColumnChooseDialog(
                        getShell(), transformItem.getDestTable(), columnList, unStateColumnText.getText(),true,false);
                    if (dialog.open() == dialog.OK) {
                        unStateColumnText.setText(dialog.getColumnStr());
                        unStateColumnText.setData(dialog.getColumnList());
                    }
                }
            });
            // Disabled as well as read-only, so the select button is the only way to change the
            // column list.
            unStateColumnText.setEnabled(false);

            hugeWithDeltaButton = new Button(rootComposite, SWT.CHECK);

            hugeWithDeltaButton
                .setText(Messages.getMessage("dts.dialog.storageOptions.button.huge_with_delta"));
            hugeWithDeltaButton.setLayoutData(new GridData(SWT.FILL,
                GridData.CENTER, true, false, 5, 1));
        } else {
            // Extent layout for indexes and for non-huge tables. Initial, next and min extents
            // each allow 1 to 256 in steps of 1 and jump by 10 on page up or down.
            label = new Label(rootComposite, SWT.NONE);
            label.setText(Messages.getMessage("dialog.label.initial"));
            initialSpinner = new Spinner(rootComposite, SWT.BORDER);
            initialSpinner.setValues(1 /* selection */, 1 /* min */,
                256 /* max */, 0 /* digits */, 1 /* increment */,
                10 /* pageIncrement */);
            initialSpinner.setLayoutData(gridData);

            label = new Label(rootComposite, SWT.NONE);
            label.setText(Messages.getMessage("dialog.label.next"));
            nextSpinner = new Spinner(rootComposite, SWT.BORDER);
            nextSpinner.setValues(1 /* selection */, 1 /* min */,
                256 /* max */, 0 /* digits */, 1 /* increment */,
                10 /* pageIncrement */);
            nextSpinner.setLayoutData(gridData);

            label = new Label(rootComposite, SWT.NONE);
            label.setText(Messages.getMessage("dialog.label.minextents"));
            minExtentsSpinner = new Spinner(rootComposite, SWT.BORDER);
            minExtentsSpinner.setValues(1 /* selection */, 1 /* min */,
                256 /* max */, 0 /* digits */, 1 /* increment */,
                10 /* pageIncrement */);
            minExtentsSpinner.setLayoutData(gridData);

            // Only tables get fill factor (0 to 100), max size (0 to Integer.MAX_VALUE), branching
            // and the long-row option. For indexes these fields stay null, and okPressed checks
            // for that.
            if (storeOptionType == TABLE_STORE_OPTION) {
                label = new Label(rootComposite, SWT.NONE);
                label.setText(Messages.getMessage("dialog.label.fillfactor"));
                fillFactorSpinner = new Spinner(rootComposite, SWT.BORDER);
                fillFactorSpinner.setValues(0 /* selection */, 0 /* min */,
                    100 /* max */, 0 /* digits */, 1 /* increment */,
                    10 /* pageIncrement */);
                fillFactorSpinner.setLayoutData(gridData);

                label = new Label(rootComposite, SWT.NONE);
                label.setText(Messages.getMessage("dialog.label.maxSize"));
                maxSizeSpinner = new Spinner(rootComposite, SWT.BORDER);
                maxSizeSpinner.setValues(0 /* selection */, 0 /* min */,
                    Integer.MAX_VALUE /* max */, 0 /* digits */, 1 /* increment */,
                    10 /* pageIncrement */);
                maxSizeSpinner.setLayoutData(gridData);

                branchLabel = new Label(rootComposite, SWT.NONE);
                branchLabel
                    .setText(Messages.getMessage("dialog.storageoption.label.branch"));
                branchCombo = new Combo(rootComposite, SWT.BORDER
                    | SWT.READ_ONLY);
                branchCombo.setLayoutData(gridData);
                branchCombo.setItems(new String[] {
                    "<--" + ("DEFAULT") + "-->",
                    Messages.getMessage("branch.type.nobranch"),
                    Messages.getMessage("branch.type.single"),
                    Messages.getMessage("branch.type.double") });
                branchCombo.select(0);

                branchValueLabel = new Label(rootComposite, SWT.NONE);
                branchValueLabel
                    .setText(Messages.getMessage("dialog.storageoption.label.branchnum"));
                branchValueText = new Text(rootComposite, SWT.BORDER);
                branchValueText.setLayoutData(gridData);
                branchValueText.setEnabled(false);

                // Keeps the branch number field usable only for single or double branching.
                // Choosing index 2 enables it, while going back to 0 or 1 disables it but leaves
                // any text in place.
                branchCombo.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        if (branchCombo.getSelectionIndex() <= 1)
                            branchValueText.setEnabled(false);
                        else
                            branchValueText.setEnabled(true);
                    }
                });

                usingLongRowButton = new Button(rootComposite, SWT.CHECK);
                usingLongRowButton
                    .setText(Messages.getMessage("dts.dialog.storageOptions.button.usingLongRow"));
                // A fresh GridData spanning all three columns puts the check box on its own full
                // row.
                gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false,
                    3, 1);
                usingLongRowButton.setLayoutData(gridData);
            }
        }

        // Runs after every control exists, because init writes into whichever control set was just
        // built.
        init();
        return rootComposite;
    }

    
    /**
     * Returns the mapping viewer's elements if a viewer was given, otherwise the destination
     * table's columns, otherwise an empty array. Callers cast each element to Column.
     */
    private Object[] getColumns()
    {
        Object [] colModels = new Object[0];
        if (mappingTableViewer!=null)
        {
            colModels = mappingTableViewer.getElements();
        }
        else if (transformItem!=null&&transformItem.getDestTable()!=null)
        {    
            colModels=  transformItem.getDestTable().getColumns();
        }
        return colModels;
    }
    
    /**
     * Copies initStoreOption into the controls of whichever layout createDialogArea built, using
     * the same mode test.
     */
    private void init() {
        if (storeOptionType == StorageOptionsDialog.TABLE_STORE_OPTION
            && transformItem != null
            && transformItem.getDestTable().isHugeTable()) {
            fileGroupCombo.setItems(getFileGroups());
            fileGroupCombo.setText(initStoreOption.getFileGroup());
            hugeSectionText.setText(String.valueOf(initStoreOption
                .getHugeSection()));
            hugeFileSizeText.setText(String.valueOf(initStoreOption
                .getHugeFileSize()));
            hugeWithDeltaButton.setSelection(initStoreOption.isWithDelta());
            // Keeps only the stored unstate column names that still match a current column name
            // exactly. Names that no longer exist are dropped without any message.
            if (initStoreOption.getUnStateColumnList() != null) {
                List<String> newUnStateColumnList = new ArrayList<String>();
                Object[] colModels = getColumns();
                boolean exist = false;
                for (String unStateCol : initStoreOption.getUnStateColumnList()) {
                    exist = false;
                    if (colModels != null && colModels.length != 0) {
                        for (Object colModel : colModels) {                            
                            if (((Column)colModel).getColumnName().equals(unStateCol)){
                                exist = true;
                                break;
                            }
                        }
                    }                    
                    if (exist)
                        newUnStateColumnList.add(unStateCol);
                }

                // Builds a comma list with each name quoted. For example, kept names A and B give
                // "A","B" after the trailing comma is deleted. If no name survives, the text stays
                // empty and the data stays null, so okPressed saves a null list.
                if (newUnStateColumnList.size() > 0) {
                    StringBuffer str = new StringBuffer();
                    for (String unStateCol : newUnStateColumnList) {
                        str.append("\""+SQLUtil.processDoubleQuoteOfName(unStateCol.toString())+"\"," );
                    }
                    if (str.length() > 1)
                        str.deleteCharAt(str.length() - 1);
                    unStateColumnText.setText(str.toString());
                    unStateColumnText.setData(newUnStateColumnList);
                }
            }
        } else {
            fileGroupCombo.setItems(getFileGroups());
            if (initStoreOption.getFileGroup() != null) {
                fileGroupCombo.setText(initStoreOption.getFileGroup());
            }
            initialSpinner.setSelection(initStoreOption.getInitial());
            nextSpinner.setSelection(initStoreOption.getNext());
            minExtentsSpinner.setSelection(initStoreOption.getMinExtents());
            if (storeOptionType == StorageOptionsDialog.TABLE_STORE_OPTION) {
                maxSizeSpinner.setSelection(initStoreOption.getMaxSize());
                fillFactorSpinner.setSelection(initStoreOption.getFillFactor());
                // Selects the stored branch index directly, so the stored value must be one of the
                // four combo positions. The branch text is filled and enabled only for 2 or 3,
                // which matches the combo listener.
                branchCombo.select(initStoreOption.getBranchOption());
                if (initStoreOption.getBranchOption() == 0
                    || initStoreOption.getBranchOption() == 1)
                    branchValueText.setEnabled(false);
                if (initStoreOption.getBranchOption() == 2
                    || initStoreOption.getBranchOption() == 3) {
                    branchValueText.setEnabled(true);
                    branchValueText.setText(initStoreOption.getBranchList());
                }

                usingLongRowButton.setSelection(initStoreOption
                    .isUsingLongRow());

            }
        }
    }

    /**
     * Puts focus on OK so that pressing Enter accepts the preset values.
     */
    @Override
    protected void afterCreate() {
        super.afterCreate();
        getOkButton().setFocus();
    }

    /**
     * This dialog shows no progress bar.
     */
    protected boolean isShowProgressBar() {
        return false;
    }

    /**
     * Returns an empty array when there is no transformer or destination service, which leaves the
     * combo for free typing only. Huge tables ask the service for huge file groups, and all other
     * cases ask for ordinary file groups in the destination session.
     */
    protected String[] getFileGroups() {
        if (transformer == null)
            return new String[0];

        IDbService service = transformer.getDestService();
        if (service == null)
            return new String[0];

        if (storeOptionType == StorageOptionsDialog.TABLE_STORE_OPTION
            && transformItem != null
            && transformItem.getDestTable().isHugeTable()) {
            return service
                .getHugeFileGroups(transformer.getMetaData().getDestSession());
        } else {
            return service
                .getFileGroups(transformer.getMetaData().getDestSession());
        }

    }

    /**
     * Stops at the first failing check, shows an error, focuses the offending control and returns
     * false. The file group must be non-blank after trimming in every mode.
     */
    private boolean checkField() {
        String fileGroup = StringUtil.trim(fileGroupCombo.getText());
        if (StringUtil.isEmpty(fileGroup)) {
            SimpleMessageDialog
                .openError(getShell(),
                    Messages.getMessage("dts.dialog.storageoption.error.fileGroup.empty"));
            fileGroupCombo.setFocus();
            return false;
        }

        if (storeOptionType == StorageOptionsDialog.TABLE_STORE_OPTION
            && transformItem != null
            && transformItem.getDestTable().isHugeTable()) {
            // Both huge-table numbers must parse as a long. Empty text fails the same way as
            // non-digits, because Long.parseLong throws on both.
            try {
                Long.parseLong(hugeSectionText.getText());
            } catch (NumberFormatException e) {
                SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("datatypemapping.error.checknum"));
                hugeSectionText.setFocus();
                return false;
            }
            try {
                Long.parseLong(hugeFileSizeText.getText());
            } catch (NumberFormatException e) {
                SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("datatypemapping.error.checknum"));
                hugeFileSizeText.setFocus();
                return false;
            }
        }

        // For a non-huge table, single or double branching needs a branch number. The text itself
        // is only checked for being empty, not parsed.
        if (storeOptionType == StorageOptionsDialog.TABLE_STORE_OPTION
            && (transformItem == null || !transformItem.getDestTable()
                .isHugeTable())) {
            // validate against the branch option currently chosen in the combo
            int branchOption = branchCombo.getSelectionIndex();
            if (branchOption == 2) {
                if (StringUtil.isEmpty(branchValueText.getText())) {
                    SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("error.branchnum.empty"));
                    branchValueText.setFocus();
                    return false;
                }
            } 
            else if (branchOption == 3) {
                if (StringUtil.isEmpty(branchValueText.getText())) {
                    SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("error.branchnum.empty"));
                    branchValueText.setFocus();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns early on failed validation, which leaves the dialog open. Otherwise it copies
     * control values into initStoreOption and closes.
     */
    @Override
    protected void okPressed() {
        if (!checkField())
            return;

        // The file group is stored trimmed, which is the same value checkField validated.
        initStoreOption.setFileGroup(StringUtil.trim(fileGroupCombo.getText()));
        // Spinner fields exist only in the non-huge layout, so the null checks skip them for huge
        // tables, and fill factor and max size are skipped for indexes too.
        if (initialSpinner != null) {
            initStoreOption.setInitial(initialSpinner.getSelection());
        }

        if (nextSpinner != null) {
            initStoreOption.setNext(nextSpinner.getSelection());
        }

        if (minExtentsSpinner != null) {
            initStoreOption.setMinExtents(minExtentsSpinner.getSelection());
        }

        if (fillFactorSpinner != null) {
            initStoreOption.setFillFactor(fillFactorSpinner.getSelection());
        }

        if (maxSizeSpinner != null) {
            initStoreOption.setMaxSize(maxSizeSpinner.getSelection());
        }

        if (storeOptionType == StorageOptionsDialog.TABLE_STORE_OPTION) {
            if (transformItem != null
                && transformItem.getDestTable().isHugeTable()) {
                // These parses succeed because checkField has just parsed the same text.
                initStoreOption.setHugeSection(Long.parseLong(hugeSectionText
                    .getText()));
                initStoreOption
                    .setHugeFileSize(Long.parseLong(hugeFileSizeText.getText()));
                initStoreOption.setWithDelta(hugeWithDeltaButton.getSelection());
                // Saves the list attached by init or the chooser. It is null if neither ever set
                // it.
                initStoreOption.setUnStateColumnList((List<String>)unStateColumnText.getData());
            } else {
                initStoreOption.setBranchOption(branchCombo.getSelectionIndex());
                // The branch list is written only for single or double branching. For default or
                // no branch, the earlier list stays in the object unchanged.
                if (initStoreOption.getBranchOption() == 2)
                    initStoreOption.setBranchList(branchValueText.getText());
                else if (initStoreOption.getBranchOption() == 3)
                    initStoreOption.setBranchList(branchValueText.getText());

                initStoreOption.setUsingLongRow(usingLongRowButton
                    .getSelection());
            }

        } 
        
        // Publishes the edited object only after validation passes, before the base class closes
        // the dialog.
        storeOption = initStoreOption;
        super.okPressed();
    }

    /**
     * Null unless OK completed, so callers can tell cancel from accept.
     */
    @Override
    public StrategyOptionConfig getStrategyConfig() {
        return storeOption;
    }

}
