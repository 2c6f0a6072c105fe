/*
 * Edits the storage settings (file group, initial, next and min extents, plus fill factor and max
 * size for tables only) of a transform item's destination table, in table or index mode as chosen
 * by storeOptionType. The constructor takes the matching StorageOption from the destination table,
 * or a new one when none is set. createDialogArea builds the widgets, then calls init to load the
 * option into them, with file groups fetched from the transformer's destination service. On OK the
 * file group is checked, the widget values are copied into the option and the option is stored
 * back on the destination table; nothing is written before OK.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class ToDm6StorageOptionsDialog extends BaseDtsDialog
{
    private Combo fileGroupCombo;

    private Spinner initialSpinner;

    private Spinner minExtentsSpinner;

    private Spinner nextSpinner;

    /**
     * Like fillFactorSpinner, created only in table mode, so it stays null for index options.
     */
    private Spinner maxSizeSpinner;

    /**
     * Null in index mode because createDialogArea builds it only for tables, so okPressed checks
     * for null before reading it.
     */
    private Spinner fillFactorSpinner;

    private TransformItem transformItem;

    private ITransformer transformer;

    /**
     * May be the very object held by the destination table, but it is changed only in okPressed,
     * so cancelling leaves it untouched.
     */
    private StorageOption storeOption;

    /**
     * Either TABLE_STORE_OPTION or INDEX_STORE_OPTION; it decides which option is read and written
     * and whether the fill factor and max size spinners exist.
     */
    private int storeOptionType;

    public static int TABLE_STORE_OPTION = 0;

    public static int INDEX_STORE_OPTION = 1;

    /**
     * Supplies the currently mapped columns that init checks the option's unstate column names
     * against.
     */
    private TableMappingDialog.MappingTableViewer mappingTableViewer;

    public ToDm6StorageOptionsDialog(Shell parent, TableMappingDialog.MappingTableViewer mappingTableViewer, TransformItem transformItem, ITransformer transformer, int storeOptionType)
    {
        super(parent);
        this.mappingTableViewer = mappingTableViewer;
        this.transformItem = transformItem;
        this.transformer = transformer;
        this.storeOptionType = storeOptionType;

        if (storeOptionType == TABLE_STORE_OPTION)
        {
            this.storeOption = transformItem.getDestTable().getTableStorageOption();
        }
        else
        {
            this.storeOption = transformItem.getDestTable().getIndexStorageOption();
        }
        // With no stored option a new one is used; in index mode its file group is set to empty,
        // so the combo starts blank and checkField makes the user enter one before OK.
        if (storeOption == null)
        {
            this.storeOption = new StorageOption();

            if (storeOptionType == INDEX_STORE_OPTION)
            {
                this.storeOption.setFileGroup("");
            }
        }
    }

    @Override
    protected void configureShell(Shell shell)
    {
        // The icon is taken from the parent shell, and the help context is attached after the base
        // setup.
        shell.setText(Messages.getMessage("dialog.group.storageoption"));
        shell.setImage(getParentShell().getImage());
        super.configureShell(shell);
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.StorageOptionsDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite rootComposite = (Composite)super.createDialogArea(parent);
        GridLayout gridLayout = (GridLayout)rootComposite.getLayout();
        // Each row is a label in the first column and a field spanning the other two (see
        // createFieldGridData).
        gridLayout.numColumns = 3;

        Label label = new Label(rootComposite, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.tablespace"));

        fileGroupCombo = new Combo(rootComposite, SWT.BORDER);
        // Each combo and spinner gets its own GridData.
        fileGroupCombo.setLayoutData(createFieldGridData());

        label = new Label(rootComposite, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.initial"));

        initialSpinner = new Spinner(rootComposite, SWT.BORDER);
        // setValues(selection, min, max, digits, increment, pageIncrement): starts at 1, range 1
        // to 256, no decimals, step 1, page step 10; next and min extents use the same values.
        initialSpinner.setValues(1, 1, 256, 0, 1, 10);
        initialSpinner.setLayoutData(createFieldGridData());

        label = new Label(rootComposite, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.next"));

        nextSpinner = new Spinner(rootComposite, SWT.BORDER);
        nextSpinner.setValues(1, 1, 256, 0, 1, 10);
        nextSpinner.setLayoutData(createFieldGridData());

        label = new Label(rootComposite, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.minextents"));

        minExtentsSpinner = new Spinner(rootComposite, SWT.BORDER);
        minExtentsSpinner.setValues(1, 1, 256, 0, 1, 10);
        minExtentsSpinner.setLayoutData(createFieldGridData());

        // Fill factor (0 to 100) and max size (0 to Integer.MAX_VALUE) exist only for table
        // options, so init and okPressed must guard them.
        if (storeOptionType == TABLE_STORE_OPTION)
        {
            label = new Label(rootComposite, SWT.NONE);
            label.setText(Messages.getMessage("dialog.label.fillfactor"));

            fillFactorSpinner = new Spinner(rootComposite, SWT.BORDER);
            fillFactorSpinner.setValues(0, 0, 100, 0, 1, 10);
            fillFactorSpinner.setLayoutData(createFieldGridData());

            label = new Label(rootComposite, SWT.NONE);
            label.setText(Messages.getMessage("dialog.label.maxSize"));

            maxSizeSpinner = new Spinner(rootComposite, SWT.BORDER);
            maxSizeSpinner.setValues(0, 0, Integer.MAX_VALUE, 0, 1, 10);
            maxSizeSpinner.setLayoutData(createFieldGridData());
        }

        // init fills the widgets created above, so it must run after them.
        init();
        return rootComposite;
    }

    private GridData createFieldGridData()
    {
        // Left-aligned, vertically centred and taking extra width, spanning two of the three
        // columns, with a preferred width of 120 pixels.
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1);
        gridData.widthHint = 120;
        return gridData;
    }

    private void init()
    {

        // For huge tables the file group and the spinners are loaded from the option as well.
        if (storeOptionType == TABLE_STORE_OPTION && transformItem.getDestTable().isHugeTable())
        {
            // In this branch getFileGroups returns the huge file groups.
            fileGroupCombo.setItems(getFileGroups());
            fileGroupCombo.setText(storeOption.getFileGroup());
            initialSpinner.setSelection(storeOption.getInitial());
            nextSpinner.setSelection(storeOption.getNext());
            minExtentsSpinner.setSelection(storeOption.getMinExtents());
            maxSizeSpinner.setSelection(storeOption.getMaxSize());
            fillFactorSpinner.setSelection(storeOption.getFillFactor());

            if (storeOption.getUnStateColumnList() != null)
            {
                List<String> newUnStateColumnList = new ArrayList<>();
                Object[] colModels = mappingTableViewer.getElements();
                boolean exist = false;

                // keep only the columns still present in the mapping table
                for (String unStateCol : storeOption.getUnStateColumnList())
                {
                    exist = false;
                    if (colModels != null && colModels.length != 0)
                    {
                        for (Object colModel : colModels)
                        {
                            // Names must match exactly, case included; every viewer element is
                            // cast to Column, so any other element type throws ClassCastException.
                            if (((Column)colModel).getColumnName().equals(unStateCol))
                            {
                                exist = true;
                                break;
                            }
                        }
                    }

                    if (exist)
                    {
                        newUnStateColumnList.add(unStateCol);
                    }
                }

                if (newUnStateColumnList.size() > 0)
                {
                    StringBuffer columnNamesBuffer = new StringBuffer();
                    for (String unStateCol : newUnStateColumnList)
                    {
                        columnNamesBuffer.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(unStateCol.toString())).append("\",").toString());
                    }

                    if (columnNamesBuffer.length() > 1)
                    {
                        columnNamesBuffer.deleteCharAt(columnNamesBuffer.length() - 1);
                    }
                }

            }
        }
        else
        {
            fileGroupCombo.setItems(getFileGroups());
            fileGroupCombo.setText(storeOption.getFileGroup());
            initialSpinner.setSelection(storeOption.getInitial());
            nextSpinner.setSelection(storeOption.getNext());
            minExtentsSpinner.setSelection(storeOption.getMinExtents());

            // Index mode has no max size or fill factor spinners, so they are set only for tables.
            if (storeOptionType == TABLE_STORE_OPTION)
            {
                maxSizeSpinner.setSelection(storeOption.getMaxSize());
                fillFactorSpinner.setSelection(storeOption.getFillFactor());
            }
        }
    }

    @Override
    protected void afterCreate()
    {
        super.afterCreate();
        // Focus goes to OK so that pressing Enter accepts the loaded values.
        getOkButton().setFocus();
    }

    protected boolean isShowProgressBar()
    {
        return false;
    }

    protected String[] getFileGroups()
    {
        // Without a destination service the combo gets no items, but it is not read-only, so a
        // file group can still be typed.
        IDbService service = transformer.getDestService();
        if (service == null)
        {
            return new String[0];
        }
        // Huge tables draw from a separate list of file groups; index options always use the
        // ordinary list.
        if (storeOptionType == TABLE_STORE_OPTION && transformItem.getDestTable().isHugeTable())
        {
            return service.getHugeFileGroups(transformer.getMetaData().getDestSession());
        }
        else
        {
            return service.getFileGroups(transformer.getMetaData().getDestSession());
        }
    }

    private boolean checkField()
    {
        // Example: a text of "  " trims to empty, so an error is shown, focus returns to the combo
        // and false keeps the dialog open.
        String fileGroup = StringUtil.trim(fileGroupCombo.getText());
        if (StringUtil.isEmpty(fileGroup))
        {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.storageoption.error.fileGroup.empty"));
            fileGroupCombo.setFocus();
            return false;
        }

        return true;
    }

    @Override
    protected void okPressed()
    {
        if (!checkField())
        {
            return;
        }

        // The trimmed text is stored, the same value checkField tested.
        storeOption.setFileGroup(StringUtil.trim(fileGroupCombo.getText()));
        if (initialSpinner != null)
        {
            storeOption.setInitial(initialSpinner.getSelection());
        }

        if (nextSpinner != null)
        {
            storeOption.setNext(nextSpinner.getSelection());
        }

        if (minExtentsSpinner != null)
        {
            storeOption.setMinExtents(minExtentsSpinner.getSelection());
        }

        // In index mode this spinner and the max size one are null, so the option's fill factor
        // and max size keep their earlier values.
        if (fillFactorSpinner != null)
        {
            storeOption.setFillFactor(fillFactorSpinner.getSelection());
        }

        if (maxSizeSpinner != null)
        {
            storeOption.setMaxSize(maxSizeSpinner.getSelection());
        }

        // Setting the option back on the table is needed when the constructor made a new one.
        if (storeOptionType == TABLE_STORE_OPTION)
        {
            transformItem.getDestTable().setTableStorageOption(storeOption);
        }
        else
        {
            transformItem.getDestTable().setIndexStorageOption(storeOption);
        }

        // The dialog closes only after the option has been saved.
        super.okPressed();
    }
}
