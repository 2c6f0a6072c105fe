/*
 * Destination page of the Word export wizard: it collects the output file name and a .doc or .docx
 * choice made with two radio buttons. That radio choice feeds three places: the suffix check
 * before leaving the page, the suffix stored on the WordTransformFile in initTransformFile, and
 * the suffix returned by getFileSuffix. doFillPage sets the radios from the transform file's
 * default suffix. lazyCreateControl must therefore build the buttons before any of these methods
 * run.
 */
package com.norrolix.dts.plugin.dm7.word.gui.wizard;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.WordTransformFile;
import com.norrolix.dts.plugin.support.gui.wizard.FilePage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DestPage extends FilePage {
    /**
     * These are display names for the file dialog filters, matched by index to FILTER_EXT: Word
     * files first, then all files.
     */
    private static final String[] FILTER_DESC = { Messages.getMessage("page.filtername.word"), Messages.getMessage("page.filtername.allfile") };
    private static final String[] FILTER_EXT = { "*.docx;*.doc", "*.*;*" };
    private Label fileTypeLabel;
    private Button fileTypeDocButton;
    private Button fileTypeDocxButton;

    public DestPage() {
        // The description is the Word page message with the destination-file text filled in.
        // setSourcePage(false) marks the page as the destination side.
        this.setDescription(Messages.getMessage("page.description.word", new Object[]{Messages.getMessage("page.description.file.dest")}));
        this.setSourcePage(false);
    }

    /**
     * Builds a two-column grid with the file name label and text in the first row and the type
     * label and a nested radio group in the second. The .doc radio starts selected, so one format
     * is chosen even before doFillPage runs.
     */
    public void lazyCreateControl(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rootComposite.setLayout(gridLayout);
        // The root composite spans three columns of the parent's grid and fills horizontally.
        rootComposite.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.grabExcessHorizontalSpace = true;
        this.fileLabel = new Label(rootComposite, SWT.NONE);
        this.fileLabel.setText(Messages.getMessage("page.label.filename"));
        this.fileText = new Text(rootComposite, SWT.BORDER);
        this.fileText.setLayoutData(gridData);
        this.fileTypeLabel = new Label(rootComposite, SWT.NONE);
        this.fileTypeLabel.setText(Messages.getMessage("dts.page.excelPage.label.fileType"));
        Composite typeComposite = new Composite(rootComposite, SWT.NONE);
        gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 0;
        typeComposite.setLayout(gridLayout);
        typeComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        this.fileTypeDocButton = new Button(typeComposite, SWT.RADIO);
        this.fileTypeDocButton.setText(".doc(&Y):");
        this.fileTypeDocButton.setSelection(true);
        this.fileTypeDocxButton = new Button(typeComposite, SWT.RADIO);
        this.fileTypeDocxButton.setText(".docx(&U):");
        this.createNullText(rootComposite);
        this.setModifyListener(this.fileText);
    }

    protected boolean supportEncode() {
        return false;
    }

    protected int getFileDialogType() {
        // SWT.SAVE gives a save-style file dialog.
        return SWT.SAVE;
    }

    protected String[] getFilterNames() {
        return FILTER_DESC;
    }

    protected String[] getFilterExtensions() {
        return FILTER_EXT;
    }

    public void performHelp() {
        if (this.isDialogContainer()) {
            String contextId = this.getHelpContextId();
            if (contextId != null) {
                HelpSystem.displayHelp(contextId);
            } else {
                HelpSystem.displayHelp();
            }
        } else {
            WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.DatabaseDestPageWord");
        }

    }

    protected boolean needFileText() {
        return true;
    }

    protected void doFillPage(TransformFile transformFile) {
        super.doFillPage(transformFile);
        // The .docx radio is chosen only when the default suffix is exactly ".docx", ignoring
        // case; a null, empty or other suffix falls back to .doc. Both buttons are set explicitly
        // because setting an SWT radio in code does not clear its sibling.
        if (StringUtil.isNotEmpty(transformFile.getDefaultFileSuffix()) && ".docx".equalsIgnoreCase(transformFile.getDefaultFileSuffix())) {
            this.fileTypeDocxButton.setSelection(true);
            this.fileTypeDocButton.setSelection(false);
        } else {
            this.fileTypeDocxButton.setSelection(false);
            this.fileTypeDocButton.setSelection(true);
        }

    }

    /**
     * Checks run in this order: file name (only when the text field exists and is editable), then
     * suffix against the radio choice, then the superclass. fileName stays null when the text is
     * absent or read-only.
     */
    public boolean beforeNextPageShow() {
        String fileName = null;
        if (this.fileText != null && this.fileText.getEditable()) {
            fileName = this.fileText.getText();
            if (!this.checkFileName(fileName, this.fileText, this.isDir())) {
                return false;
            }
        }

        if (!this.checkFileNameSuffix(fileName)) {
            return false;
        } else {
            return super.beforeNextPageShow();
        }
    }

    protected void initTransformFile(String fileName, String encoding) {
        super.initTransformFile(fileName, encoding);
        // The superclass runs first. The cast needs the metadata's destination file to be a
        // WordTransformFile.
        WordTransformFile wordTransformFile = (WordTransformFile)this.getTransformerMetaData().getDestFile();
        String suffix = this.fileTypeDocxButton.getSelection() ? ".docx" : ".doc";
        wordTransformFile.setSuffix(suffix);
    }

    /**
     * Only a name ending in the other Word extension is rejected: "report.doc" with .docx
     * selected, or "report.docx" with .doc selected, shows the error and returns false.
     * "report.docx" does not end with ".doc", so the two never overlap. Names with no Word
     * extension, such as "report.txt", pass, and so does "REPORT.DOCX", since the match is
     * case-sensitive.
     */
    private boolean checkFileNameSuffix(String fileName) {
        String suffix = this.fileTypeDocxButton.getSelection() ? ".docx" : ".doc";
        boolean isword = CStringUtil.isNotEmpty(fileName) && (fileName.endsWith(".docx") || fileName.endsWith(".doc"));
        if (isword && !fileName.endsWith(suffix)) {
            SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("dts.file.page.error.filetype"));
            return false;
        } else {
            return true;
        }
    }

    /**
     * The argument is ignored; the suffix comes only from the radio selection.
     */
    protected String getFileSuffix(TransformFile tranformFile) {
        return this.fileTypeDocxButton.getSelection() ? ".docx" : ".doc";
    }
}
