/*
 * Wizard page that picks the Excel destination: either one file named in the text box or many
 * files, plus the .xls or .xlsx type and the null-string text. beforeNextPageShow checks the name
 * and its extension, then createPageMetadata and initTransformFile build a new ExcelTransformFile
 * into the metadata, which is saved. After that, the source dialect's type names and keywords are
 * copied to the destination dialect, and the next page is flagged to refresh. doFillPage works the
 * other way, restoring the radio buttons, name, null string and type from a saved file.
 * ButtonSelectionListener keeps the name field enabled only in one-file mode.
 */
package com.norrolix.dts.plugin.dm7.excel.gui.wizard;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.ILazyWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.gui.wizard.FilePage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DestPage extends FilePage {
    /**
     * These two arrays are parallel and paired by index: index 0 is the Excel filter and index 1
     * is all files.
     */
    private static final String[] FILTER_DESC = new String[]{Messages.getMessage("page.filtername.excel"), Messages.getMessage("page.filtername.allfile")};
    private static final String[] FILTER_EXT = new String[]{"*.xls;*.xlsx", "*.*;*"};

    private Button oneButton;
    private Button manyButton;

    private Label fileTypeLabel;
    private Button fileTypeXlsButton;
    private Button fileTypeXlsxButton;

    /**
     * The same listener serves both radio buttons and is also called directly with a null event.
     * widgetSelected never reads the event, so passing null is fine.
     */
    ButtonSelectionListener buttonSelectionListener;

    public DestPage() {
        setDescription(Messages.getMessage("page.description.excel", new Object[]{Messages.getMessage("page.description.file.dest")}));
        setSourcePage(false);
    }

    public void lazyCreateControl(Composite parent) {
        // The grid has three columns, and the radio buttons and nested composites span all three.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        parent.setLayout(gridLayout);

        // export into a single file
        oneButton = new Button(parent, SWT.RADIO);
        oneButton.setText(Messages.getMessage("dts.page.excel.button.one"));
        oneButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));

        // The name label and text sit in their own composite with 10-pixel margins, which sets
        // them in under the one-file radio.
        Composite excelFileComposite = new Composite(parent, SWT.NONE);
        gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        excelFileComposite.setLayout(gridLayout);
        excelFileComposite.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));

        // The text box grabs the spare horizontal space so it fills the rest of its row.
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.grabExcessHorizontalSpace = true;
        fileLabel = new Label(excelFileComposite, SWT.NONE);
        fileLabel.setText(Messages.getMessage("page.label.filename"));
        fileText = new Text(excelFileComposite, SWT.BORDER);
        fileText.setLayoutData(gridData);

        manyButton = new Button(parent, SWT.RADIO);
        manyButton.setText(Messages.getMessage("dts.page.excel.button.many"));
        manyButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));

        // file type selection
        fileTypeLabel = new Label(parent, SWT.NONE);
        fileTypeLabel.setText(Messages.getMessage("dts.page.excelPage.label.fileType"));

        Composite fileTypeComposite = new Composite(parent, SWT.NONE);
        gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 0;
        fileTypeComposite.setLayout(gridLayout);
        // The type composite spans the two columns left beside its label.
        fileTypeComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));

        fileTypeXlsButton = new Button(fileTypeComposite, SWT.RADIO);
        fileTypeXlsButton.setText(".xls(&Y):");
        // .xls is the default type until doFillPage restores a saved choice.
        fileTypeXlsButton.setSelection(true);

        fileTypeXlsxButton = new Button(fileTypeComposite, SWT.RADIO);
        fileTypeXlsxButton.setText(".xlsx(&U):");

        buttonSelectionListener = new ButtonSelectionListener();
        manyButton.addSelectionListener(buttonSelectionListener);
        oneButton.addSelectionListener(buttonSelectionListener);

        // In SWT, setSelection fires no selection event, so the listener is run by hand to sync
        // the enabled state and page completeness.
        oneButton.setSelection(true);
        buttonSelectionListener.widgetSelected(null);

        // null strings
        createNullText(parent);

        setModifyListener(fileText);
    }

    /**
     * SWT.SAVE is the save-dialog style, so a file that does not yet exist can be chosen.
     */
    protected int getFileDialogType() {
        return SWT.SAVE;
    }

    protected String[] getFilterNames() {
        return FILTER_DESC;
    }

    protected String[] getFilterExtensions() {
        return FILTER_EXT;
    }

    public void createPageMetadata() {
        // A name is taken only in one-file mode with an editable text. Otherwise null goes
        // through, and the many-files destination stores no file name.
        String dtsFileName = null;
        if (oneButton.getSelection()) {
            if (fileText != null && fileText.getEditable()) {
                dtsFileName = fileText.getText();
            }
        }
        // No encoding is set for Excel files.
        initTransformFile(dtsFileName, null);

        TransformerMetaData metaData = getTransformerMetaData();
        String nullString = null;
        // The null string is stored only when a null-text field exists. An empty-string fallback
        // covers a null from the field.
        if (nullText != null) {
            nullString = nullText.getText();
            if (null == nullString) {
                nullString = "";
            }
            metaData.getDestFile().setNullString(nullString);
        }
        // The suffix is stored from the type radio in both one-file and many-files mode.
        String suffix = fileTypeXlsxButton.getSelection() ? ".xlsx" : ".xls";
        ((ExcelTransformFile) metaData.getDestFile()).setSuffix(suffix);
        // the destination catalog follows the source catalog
        if (!isSourcePage()) {
            // The constructor marks this page as a destination page, so this runs unless that flag
            // is changed.
            metaData.setDestCatalog(metaData.getSourceCatalog());
        }
    }

    protected void initTransformFile(String fileName, String encoding) {
        // For example, "report" with .xlsx selected becomes "report.xlsx", and "report.xlsx" is
        // left as it is. On the beforeNextPageShow path, checkFileNameSuffix has already rejected
        // a name such as "report.xls" with .xlsx selected, so it never becomes "report.xls.xlsx".
        String suffix = fileTypeXlsxButton.getSelection() ? ".xlsx" : ".xls";
        if (CStringUtil.isNotEmpty(fileName)) {
            if (!fileName.endsWith(suffix)) {
                fileName += suffix;
            }
        }

        // Each call creates a fresh file that replaces any earlier destination file in the
        // metadata.
        ExcelTransformFile tranformFile = (ExcelTransformFile) createTransformFile();
        tranformFile.setDtsFileName(fileName);
        tranformFile.setEncoding(encoding);
        tranformFile.setOne(oneButton.getSelection());
        getTransformerMetaData().setDestFile(tranformFile);
    }

    /**
     * Rejects an Excel file name whose extension does not match the selected file type.
     */
    private boolean checkFileNameSuffix(String fileName) {
        String suffix = fileTypeXlsxButton.getSelection() ? ".xlsx" : ".xls";
        // Names with no Excel extension pass and get the suffix added later, and a null name from
        // many-files mode also passes. With .xls selected, "a.xlsx" fails because it does not end
        // with ".xls". With .xlsx selected, "a.xls" fails as well.
        boolean xlsEnd = CStringUtil.isNotEmpty(fileName) && (fileName.endsWith(".xlsx") || fileName.endsWith(".xls"));
        if (xlsEnd && !fileName.endsWith(suffix)) {
            SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("dts.file.page.error.filetype"));
            return false;
        }
        return true;
    }

    public boolean beforeNextPageShow() {
        String dtsFileName = null;
        if (oneButton.getSelection()) {
            if (fileText != null && fileText.getEditable()) {
                dtsFileName = fileText.getText();
                // If the name check fails, the wizard stays on this page.
                if (!checkFileName(dtsFileName, fileText, isDir())) {
                    return false;
                }
            }
        }
        if (!checkFileNameSuffix(dtsFileName)) {
            return false;
        } else {
            // The metadata must be built before it is saved and before the dialect copy reads the
            // catalogs.
            createPageMetadata();
            // A page left as it was shown reaches the saved configuration only here.
            savePageMetadata();
        }
        TransformerMetaData metaData = getTransformerMetaData();
        // copy the source types and keywords to the destination dialect
        if (!isSourcePage()) {
            Dialect sourceDialect = getDialect(true);
            Dialect destDialect = getDialect(false);
            Integer[] typeCodes = sourceDialect.getTypeCodes();
            int typeCount = typeCodes.length;
            // Every name registered for each source type code is registered under the same code on
            // the destination dialect, in order, and a null name array is skipped.
            for (int i = 0; i < typeCount; ++i) {
                int typeCode = typeCodes[i];
                String[] typeNames = sourceDialect.getTypeNames(typeCode);
                if (typeNames != null) {
                    String[] names = typeNames;
                    int nameCount = typeNames.length;
                    for (int j = 0; j < nameCount; ++j) {
                        String typeName = names[j];
                        destDialect.registerColumnType(typeCode, typeName);
                    }
                }
            }
            destDialect.setKeywords(sourceDialect.getKeywords());
            metaData.setDestCatalog(metaData.getSourceCatalog());
        }
        // The next page, which is the configuration page in this wizard's order, is marked to
        // rebuild from the new metadata. A plugin wizard page is also told to reload its
        // configuration.
        ILazyWizardPage nextPage = (ILazyWizardPage) getNextPage();
        nextPage.setNeedRefresh(true);
        if (nextPage instanceof AbstractPluginWizardPage) {
            ((AbstractPluginWizardPage) nextPage).setNeedLoadConfig(true);
        }
        return true;
    }

    class ButtonSelectionListener implements SelectionListener {

        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }

        public void widgetSelected(SelectionEvent e) {
            if (oneButton.getSelection()) {
                fileLabel.setEnabled(true);
                fileText.setEnabled(true);
            } else {
                fileLabel.setEnabled(false);
                fileText.setEnabled(false);
            }
            validatePage();
        }
    }

    protected void validatePage() {
        // In one-file mode the page is complete only once a name has been typed. In many-files
        // mode it is always complete.
        if (oneButton.getSelection()) {
            setPageComplete(fileText.getText().length() > 0);
        } else {
            setPageComplete(true);
        }
    }

    protected void doFillPage(TransformFile transformFile) {
        super.doFillPage(transformFile);
        ExcelTransformFile excelFile = (ExcelTransformFile) transformFile;
        if (excelFile.isOne()) {
            oneButton.setSelection(true);
            manyButton.setSelection(false);
            fileText.setText(excelFile.getDtsFileName());
        } else {
            oneButton.setSelection(false);
            manyButton.setSelection(true);
        }
        // The radio buttons were set without events, so the listener is run to re-enable or
        // disable the name field.
        buttonSelectionListener.widgetSelected(null);

        if (nullText != null) {
            if (excelFile.getNullString() != null) {
                nullText.setText(excelFile.getNullString());
            } else {
                // A file with no null string shows "NULL".
                nullText.setText("NULL");
            }
        }
        // The comparison ignores case, so ".XLSX" selects .xlsx. Any other value, including an
        // empty one, selects .xls.
        if (StringUtil.isNotEmpty(excelFile.getDefaultFileSuffix()) && ".xlsx".equalsIgnoreCase(excelFile.getDefaultFileSuffix())) {
            fileTypeXlsxButton.setSelection(true);
            fileTypeXlsButton.setSelection(false);
        } else {
            fileTypeXlsxButton.setSelection(false);
            fileTypeXlsButton.setSelection(true);
        }
    }

    public void performHelp() {
        // Inside a dialog container, help opens for the page's context id, or general help opens
        // when the id is null. Otherwise, the Excel destination help id is attached to the page
        // control.
        if (isDialogContainer()) {
            String helpContextId = getHelpContextId();
            if (helpContextId != null) {
                HelpSystem.displayHelp(helpContextId);
            } else {
                HelpSystem.displayHelp();
            }
        } else {
            WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.DatabaseDestPageExcel");

        }
    }
}
