/*
 * Shows a dialog for choosing the encoding, column separator and text quote of an imported file,
 * pre-filled from the constructor's values. createDialogArea builds three combos and then calls
 * init, which maps each incoming string to a list index or to free text. On OK, buttonPressed
 * turns the selections back into literal characters, rejects empty custom values and a separator
 * equal to the quote, and only then stores them in the fields the getters read. colSplit and
 * textQuote must be non-null, since init calls equals on them.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ImportFileFormatDialog extends AbstractDialog {
    /**
     * Order matters: buttonPressed treats index 0 as auto-detect and returns it as a null
     * encoding, and index 1 is the JVM's default encoding.
     */
    private String[] encodeTags = {Constant.ENCODING_SELF_DETECT,System.getProperty("file.encoding"),"GB2312","GBK","GB18030","UTF-8","UTF-16","ISO-8859-1"};
    /**
     * Entries must stay in the order comma, semicolon, vertical bar, because init and
     * buttonPressed map indexes 0 to 2 to those characters.
     */
    private String[] columnTags = {
            Messages.getMessage("common.seperator.comma"),
            Messages.getMessage("common.seperator.semicolon"),
            Messages.getMessage("common.seperator.vertical")};
    /**
     * Indexes 0 to 2 map to a double quote, a single quote and an empty string in init and
     * buttonPressed.
     */
    private String[] textTags = {Messages.getMessage("common.seperator.doublequota")+"{\"}",
            Messages.getMessage("common.seperator.singlequota"),
            Messages.getMessage("common.seperator.none")};

    private Combo encodeCombo;
    private Combo columnCombo;
    private Combo textCombo;

    /**
     * These three hold the constructor values until OK passes every check and replaces them, so
     * after a cancel the getters return the originals.
     */
    private String encode;
    private String colSplit;
    private String textQuote;

    public ImportFileFormatDialog(Shell parent, String encode, String colSplit,
                                  String textQuote) {
        super(parent);
        this.encode = encode;
        this.colSplit = colSplit;
        this.textQuote = textQuote;
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.getMessage("common.title.setfileformat"));
        shell.setImage(getParentShell().getImage());
        WorkbenchManager.setHelp(shell,"com.norrolix.dts.ImportFileFormatDialog");
    }

    protected Control createContents(Composite parent) {
        Composite composite = (Composite)super.createContents(parent);
        // Packing after the contents exist sizes the shell to fit the labels and combos.
        getShell().pack();
        return composite;
    }


    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gridLayout = new GridLayout(2,false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rootComposite.setLayout(gridLayout);

        // This GridData goes to encodeCombo only; the other two combos each get their own
        // instance.
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.grabExcessHorizontalSpace = true;

        Label encodeLabel = new Label(rootComposite, SWT.NONE);
        encodeLabel.setText(Messages.getMessage("page.label.encode"));
        // Read-only, so the encoding comes from the list, while the other two combos are editable
        // so that any custom character can be typed.
        encodeCombo=new Combo(rootComposite, SWT.BORDER|SWT.READ_ONLY);
        encodeCombo.setItems(encodeTags);
        encodeCombo.setLayoutData(gridData);

        Label columnLabel = new Label(rootComposite, SWT.NONE);
        columnLabel.setText(Messages.getMessage("common.label.columnseperator"));
        columnCombo=new Combo(rootComposite, SWT.BORDER);
        columnCombo.setItems(columnTags);
        columnCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label textLabel = new Label(rootComposite, SWT.NONE);
        textLabel.setText(Messages.getMessage("common.label.textseperator"));
        textCombo=new Combo(rootComposite, SWT.BORDER);
        textCombo.setItems(textTags);
        textCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Must run after all three combos exist, because it selects items in them.
        init();
        return rootComposite;
    }

    private void init() {
        // Example: a colSplit of a tab matches no entry, so it is typed into the combo as text,
        // while an empty colSplit falls back to the vertical bar at index 2.
        if(colSplit.equals(",")){
            columnCombo.select(0);
        }else if(colSplit.equals(";")){
            columnCombo.select(1);
        }else if(colSplit.equals("|")){
            columnCombo.select(2);
        }else{
            if(StringUtil.isNotEmpty(colSplit)){
                columnCombo.setText(colSplit);
            }else{
                columnCombo.select(2);
            }
        }
        // An empty textQuote selects the third entry, meaning no quote.
        if(textQuote.equals("\"")){
            textCombo.select(0);
        }else if(textQuote.equals("'")){
            textCombo.select(1);
        }else{
            if(StringUtil.isNotEmpty(textQuote)){
                textCombo.setText(textQuote);
            }else{
                textCombo.select(2);
            }
        }
        // An empty encode selects the auto-detect entry at index 0.
        if(StringUtil.isEmpty(encode)){
            encodeCombo.select(0);
        }else{
            encodeCombo.setText(encode);
        }

    }


    @Override
    protected void buttonPressed(int buttonId) {
        if(buttonId==IDialogConstants.OK_ID){
            String columnSeparator=null;
            String encode=null;
            String textQuote=null;
            // Text typed into the editable combo rather than picked from the list gives index -1,
            // which reaches the default branch and is used as the separator.
            switch (columnCombo.getSelectionIndex()) {
                case 0:
                    columnSeparator = ",";
                    break;
                case 1:
                    columnSeparator = ";";
                    break;
                case 2:
                    columnSeparator = "|";
                    break;
                default:
                    columnSeparator = columnCombo.getText();
                    if(StringUtil.isEmpty(columnSeparator)){
                        SimpleMessageDialog.openError(getShell(),Messages.getMessage("dts.error.columnseparator.isempty"));
                        return;
                    }
                    break;
            }

            // Index 0 is auto-detect, passed back to the caller as null rather than as the entry's
            // label.
            if(encodeCombo.getSelectionIndex() ==0){
                encode=null;
            }else{
                encode=encodeCombo.getText();
            }

            switch (textCombo.getSelectionIndex()) {
                case 0:
                    textQuote = "\"";
                    break;
                case 1:
                    textQuote = "'";
                    break;
                case 2:
                    // No quote is stored as an empty string, so it can never equal the non-empty
                    // separator in the check below.
                    textQuote = "";
                    break;
                default:
                    textQuote = textCombo.getText();
                    if(StringUtil.isEmpty(textQuote)){
                        SimpleMessageDialog.openError(getShell(),Messages.getMessage("dts.error.textquote.isempty"));
                        return;
                    }
                    break;
            }

            // Example: a custom separator of ' together with the single-quote entry makes both
            // values equal, so a warning is shown and the dialog stays open.
            if(columnSeparator.equals(textQuote)){
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.seperatornotsame"));
                return;
            }

            // Each return above skips both these assignments and the call to the base class,
            // leaving the earlier values in place.
            this.colSplit=columnSeparator;
            this.textQuote = textQuote;
            this.encode=encode;
        }
        // Every button, and OK once it passes validation, is handed to the base dialog.
        super.buttonPressed(buttonId);
    }

    /**
     * Returns null when auto-detect was chosen.
     */
    public String getEncode() {
        return encode;
    }

    public String getColSplit() {
        return colSplit;
    }

    /**
     * Returns an empty string when no quote was chosen.
     */
    public String getTextQuote() {
        return textQuote;
    }
}
