/*
 * Dialog that maps one source table, view or query to a destination text file. The header shows
 * the source, a file name field with a browse button, and a button that opens the file format
 * dialog. Format edits go into a scratch TxtTransformFile, seeded from the item's current file
 * when the header is built. They are copied back onto the item's real file only when
 * checkDataFields accepts the input. applyOneTransformItem spreads this item's format and split
 * settings onto other table and query items when one mapping is applied to several.
 */
package com.norrolix.dts.plugin.dm7.txt.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.plugin.support.gui.dialog.ToFileTableMappingDialog;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ToTxtFileTableMappingDialog extends ToFileTableMappingDialog {

    /**
     * Destination file name, as typed by the user or picked with the browse button;
     * checkDataFields reads it back.
     */
    private Text fileText;

    /**
     * Scratch copy that the file format dialog edits, so the item's real file stays unchanged if
     * the dialog is cancelled; checkDataFields copies its settings onto the real file.
     */
    private TxtTransformFile txtTransformFile;

    public ToTxtFileTableMappingDialog(Shell parent) {
        super(parent);
    }

    /**
     * Only views get their own title, built from the view label; other item types keep the title
     * set by the superclass. mappingTransformItem must already be set when the shell is
     * configured.
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (mappingTransformItem.getItemType() == ItemType.VIEW) {
            shell.setText(Messages.getMessage("dts.dialog.definitionMapping.title",
                    new Object[]{Messages.getMessage("schematable.column.view")}));
        }
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.TxtTableMappingDialog");
    }

    /**
     * Builds the source and destination rows and seeds the scratch format object, so the item must
     * already have its source table and, if any, its transform file.
     */
    protected void createHeaderArea(Composite container) {

        Label label = new Label(container, SWT.NONE);
        label.setText(Messages.getMessage("common.label.source"));
        // Spans three grid columns, so the source name sits on one row beside its caption.
        GridData gridData = new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1);

        Label sourceLabel = new Label(container, SWT.NONE);
        sourceLabel.setText(mappingTransformItem.getSourceTable().toString());

        sourceLabel.setLayoutData(gridData);
        // 目的部分
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        // Lets the file name field take the spare width between its caption and the buttons.
        gridData.grabExcessHorizontalSpace = true;
        Label destLabel = new Label(container, SWT.NONE);
        destLabel.setText(Messages.getMessage("common.label.dest"));
        fileText = new Text(container, SWT.BORDER);
        // An existing file shows its short name only; with no file yet, a new transform file for
        // the destination type supplies a default name for this item.
        String fileName = null;
        TransformFile transformFile = mappingTransformItem.getTransformFile();
        if (transformFile != null && transformFile.getFile() != null) {
            fileName = transformFile.getFile().getName();
        } else {
            fileName = Globals.createTransformFile(transformer.getDestType()).getDefaultName(mappingTransformItem);
        }
        fileText.setText(fileName);
        fileText.setLayoutData(gridData);

        Button browseButton = new Button(container, SWT.PUSH);
        browseButton.setText(Messages.getMessage("common.button.browse"));
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The filter name and the "*" + suffix pattern come from the overridable methods,
                // so this subclass shows "*.txt".
                FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
                dlg.setFilterNames(new String[]{getFilterText()});
                dlg.setFilterExtensions(new String[]{"*" + getFileSuffix()});

                String fileName = dlg.open();
                if (fileName != null) {
                    // A picked name with no dot gets the suffix, so "out" becomes "out.txt"; any
                    // name with a dot is kept as picked.
                    if (fileName.indexOf('.') == -1) {
                        fileName += getFileSuffix();
                    }
                    fileText.setText(fileName);
                }
            }
        });

        // 设置文件格式按钮
        Button fileFormatButton = new Button(container, SWT.PUSH);
        fileFormatButton.setText(Messages.getMessage("common.button.setfileformat"));
        fileFormatButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Works on the scratch copy, not on the item's file, so format changes take effect
                // only through checkDataFields.
                FileFormatDialog fileFormatDialog = new FileFormatDialog(getShell(), true);
                fileFormatDialog.setTransformFile(txtTransformFile);
                fileFormatDialog.setTransformItem(mappingTransformItem);
                fileFormatDialog.open();
            }
        });

        // Runs at build time, before either button can be clicked, so the format dialog never gets
        // a null scratch object. Without an existing file, the scratch object keeps the
        // TxtTransformFile defaults.
        txtTransformFile = new TxtTransformFile();
        if (transformFile != null) {
            // Casts the item's file, so an existing transform file must be a TxtTransformFile
            // here.
            txtTransformFile.setColumnSeparator(((TxtTransformFile) transformFile).getColumnSeparator());
            txtTransformFile.setRowSeparator(((TxtTransformFile) transformFile).getRowSeparator());
            txtTransformFile.setTextQuote(((TxtTransformFile) transformFile).getTextQuote());
            txtTransformFile.setShowColumnHeaders(((TxtTransformFile) transformFile).isShowColumnHeaders());
            txtTransformFile.setSplit(((TxtTransformFile) transformFile).isSplit());
            txtTransformFile.setSplitSize(((TxtTransformFile) transformFile).getSplitSize());
        }
    }

    /**
     * Rejects an empty file name, then writes the name and all six format settings from the
     * scratch copy onto the item's file. It creates that file for the destination type if the item
     * has none. Returning false keeps the dialog open.
     */
    protected boolean checkDataFields() {
        String fileName = fileText.getText();
        if (StringUtil.isEmpty(fileName)) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.destfilenotnull"));
            return false;
        }
        TxtTransformFile transformFile = (TxtTransformFile) mappingTransformItem.getTransformFile();
        if (transformFile == null) {
            transformFile = (TxtTransformFile) Globals.createTransformFile(transformer.getDestType());
            mappingTransformItem.setTransformFile(transformFile);
        }
        transformFile.setDtsFileName(fileName);
        transformFile.setColumnSeparator(txtTransformFile.getColumnSeparator());
        transformFile.setRowSeparator(txtTransformFile.getRowSeparator());
        transformFile.setTextQuote(txtTransformFile.getTextQuote());
        transformFile.setShowColumnHeaders(txtTransformFile.isShowColumnHeaders());
        transformFile.setSplit(txtTransformFile.isSplit());
        transformFile.setSplitSize(txtTransformFile.getSplitSize());
        return true;
    }

    @Override
    protected boolean canModify(Object element, int columnIndex) {
        // Only cells in columns 1 and 12 of the mapping table can be edited; every other column is
        // read-only.
        if (columnIndex != 1 && columnIndex != 12)
            return false;
        return true;
    }

    /**
     * The dialog's own item serves as the template. Tables and queries get its separators, quote
     * and header flag, or a nameless copy of its file. Split and split size are copied in both
     * cases. Other item types, and a template with no file, get only the superclass handling.
     */
    protected void applyOneTransformItem(TransformItem transformItem, List<StrategyConfig> transformStrategies) {
        super.applyOneTransformItem(transformItem, transformStrategies);
        // 应用文件操作配置
        if (transformItem.getItemType() == ItemType.TABLE || transformItem.getItemType() == ItemType.QUERY) {
            TxtTransformFile destTxtTransformFile = (TxtTransformFile) mappingTransformItem.getTransformFile();
            TxtTransformFile destTxtTransformFile2 = (TxtTransformFile) transformItem.getTransformFile();

            if (destTxtTransformFile != null) {
                // An existing target file keeps its own name and gets only the separators, quote
                // and header flag. A missing one becomes a copy of this item's file, of its type
                // (CSV or text), without its name, so the object gets its default name.
                if (destTxtTransformFile2 != null) {
                    destTxtTransformFile2.setColumnSeparator(destTxtTransformFile.getColumnSeparator());
                    destTxtTransformFile2.setRowSeparator(destTxtTransformFile.getRowSeparator());
                    destTxtTransformFile2.setTextQuote(destTxtTransformFile.getTextQuote());
                    destTxtTransformFile2.setShowColumnHeaders(destTxtTransformFile.isShowColumnHeaders());
                } else {
                    TxtTransformFile copy = (TxtTransformFile) destTxtTransformFile.copyTo();
                    copy.setFile(null);
                    transformItem.setTransformFile(copy);
                }
                ((TxtTransformFile) transformItem.getTransformFile()).setSplit(destTxtTransformFile.isSplit());
                ((TxtTransformFile) transformItem.getTransformFile()).setSplitSize(destTxtTransformFile.getSplitSize());
            }
        }
    }

    /**
     * Used both for the browse filter pattern and for the suffix added to names without a dot.
     */
    protected String getFileSuffix() {
        return ".txt";
    }

    /**
     * Localized caption for the browse dialog's single filter entry.
     */
    protected String getFilterText() {
        return Messages.getMessage("page.filtername.txt");
    }
}
