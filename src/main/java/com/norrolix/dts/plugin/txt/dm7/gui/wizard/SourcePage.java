/*
 * Builds the text-file source page of an import wizard. The page holds a checkable table of chosen
 * files, an encoding combo, and buttons that add files, add the matching files in a folder, remove
 * the selected row or clear the table. The add, remove and checkbox handlers keep the page's
 * completion state in step with the table. fillPage rebuilds the table from the source files
 * stored in the transformer metadata. initTransformFile turns every checked row back into a
 * TxtTransformFile with the chosen encoding and replaces that stored list.
 */
package com.norrolix.dts.plugin.txt.dm7.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.plugin.support.gui.wizard.FilePage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;

public class SourcePage extends FilePage {
    /**
     * FILTER_DESC and FILTER_EXT are parallel arrays for the file dialog: index 0 is text files
     * and index 1 is all files, where "*.*;*" matches names with and without an extension.
     */
    private static final String[] FILTER_DESC = {
            Messages.getMessage("page.filtername.txt"),
            Messages.getMessage("page.filtername.allfile")};
    private static final String[] FILTER_EXT = {"*.txt", "*.*;*"};
    /**
     * Compared against lower-cased names, so "REPORT.TXT" also matches.
     */
    private static final String FILE_SUFFIX = ".txt";
    /**
     * Each row's element is a File, and only checked rows become source files.
     */
    private CommonTableViewer fileTableViewer;
    public SourcePage() {
        super("Source");
        setTitle(Messages.getMessage("page.title.file"));
        setSourcePage(true);
    }

    /**
     * The column separator, row separator, quote, header flag and thread flag are copied from the
     * first stored source file, so changing files keeps the format chosen earlier. Every new entry
     * gets the encoding passed in, and fileName is not read.
     */
    @Override
    protected void initTransformFile(String fileName, String encoding) {

        // These defaults apply only when no source files are stored yet: comma columns, CRLF rows,
        // double-quote text, a header row and a single thread.
        String columnSeparator = ",";
        String rowSeparator = "\r\n";
        String textQuote = "\"";
        boolean showColumnHeaders = true;
        boolean multiThreadTranfer = false;

        TransformFile[] oldTransformFiles = this.getTransformerMetaData().getSourceFiles();
        // The stored entry is cast to TxtTransformFile, so every stored source must be of that
        // type.
        if (oldTransformFiles != null && oldTransformFiles.length > 0) {
            columnSeparator = ((TxtTransformFile)oldTransformFiles[0]).getColumnSeparator();
            rowSeparator = ((TxtTransformFile)oldTransformFiles[0]).getRowSeparator();
            textQuote = ((TxtTransformFile)oldTransformFiles[0]).getTextQuote();
            showColumnHeaders = ((TxtTransformFile)oldTransformFiles[0]).isShowColumnHeaders();
            multiThreadTranfer = ((TxtTransformFile)oldTransformFiles[0]).isMultiThreadTranfer();
        }

        Item[] items = this.fileTableViewer.getItems();
        List<TransformFile> transformFiles = new ArrayList();
        Item[] itemArray = items;
        int i = items.length;
        for(int k = 0; k < i; ++k) {
            Item item = itemArray[k];
            // Unchecked rows stay in the table but are left out of the metadata.
            if (this.fileTableViewer.isChecked(item)) {
                TxtTransformFile transformFile = new TxtTransformFile();
                File file = (File)item.getData();
                // The flag passed is true on every platform other than Windows.
                transformFile.setDtsFileFullPath(file.getAbsolutePath(), !SystemUtil.isWindows());
                transformFile.setEncoding(encoding);
                transformFile.setColumnSeparator(columnSeparator);
                transformFile.setRowSeparator(rowSeparator);
                transformFile.setTextQuote(textQuote);
                transformFile.setShowColumnHeaders(showColumnHeaders);
                transformFile.setMultiThreadTranfer(multiThreadTranfer);
                transformFiles.add(transformFile);
            }
        }

        // Replaces the whole source list; if nothing is checked, the list becomes an empty array.
        this.getTransformerMetaData().setSourceFiles(transformFiles.toArray(new TransformFile[transformFiles.size()]));
    }
    @Override
    protected String[] getFilterNames() {
        return FILTER_DESC;
    }

    @Override
    protected String[] getFilterExtensions() {
        return FILTER_EXT;
    }

    protected String getFileSuffix() {
        return FILE_SUFFIX;
    }

    @Override
    public void lazyCreateControl(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        // Six columns let the label and the table each span a full row, while the encoding label,
        // the combo and the four buttons share one row, 2 + 4 = 6.
        GridLayout gridLayout = new GridLayout(6, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rootComposite.setLayout(gridLayout);
        rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        Label label = new Label(rootComposite, SWT.NONE);
        label.setText(Messages.getMessage("page.label.filelist"));
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 6, 1);
        label.setLayoutData(gridData);
        // SWT.CHECK gives each row a leading checkbox, and SWT.SINGLE allows only one selected row
        // at a time, so Remove acts on at most one file.
        fileTableViewer = new CommonTableViewer(rootComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK) {
            protected boolean canModify(Object element, int columnIndex) {
                return false;
            }

            protected int getColumnStyle(int columnIndex) {
                return columnIndex == 1 ? SWT.LEFT : SWT.CENTER;
            }

            // Column 0 holds only the checkbox, so it shows no text, and column 1 shows the file
            // path.
            protected Object getColumnText(Object element, int columnIndex) {
                if (columnIndex == 0) {
                    return "";
                } else {
                    File file;
                    if (columnIndex == 1) {
                        file = (File)element;
                        return file.getPath();
                    } else {
                        return super.getColumnText(element, columnIndex);
                    }
                }
            }

            protected int getColumnWidth(int columnIndex) {
                if (columnIndex == 0) {
                    return 25;
                } else if (columnIndex == 1) {
                    return 560;
                } else {
                    return super.getColumnWidth(columnIndex);
                }
            }
        };
        // Gives the header labels for both columns and starts the table with no files.
        this.fileTableViewer.setElements(new String[]{"",
                Messages.getMessage("filetable.column.file")}, new File[0]);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
        this.fileTableViewer.getTable().setLayoutData(gridData);
        this.fileTableViewer.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Reacts only to checkbox toggles; plain row clicks leave the completion state
                // alone.
                if (e.detail == SWT.CHECK) {
                    Item tableItem = (Item)e.item;
                    // After an uncheck, the page stays complete only if some other row is still
                    // checked. For example, with rows A and B checked, unchecking A keeps it
                    // complete, and then unchecking B makes it incomplete.
                    if (!fileTableViewer.isChecked(tableItem)) {
                        Item[] items = fileTableViewer.getItems();
                        Item[] itemArray = items;
                        int i = items.length;
                        for(int k = 0; k < i; ++k) {
                            Item item = itemArray[k];
                            if (fileTableViewer.isChecked(item)) {
                                SourcePage.this.setPageComplete(true);
                                return;
                            }
                        }

                        SourcePage.this.setPageComplete(false);
                    } else {
                        SourcePage.this.setPageComplete(true);
                    }
                }

            }
        });
        this.encodeLabel = new Label(rootComposite, SWT.NONE);
        this.encodeLabel.setText(Messages.getMessage("page.label.encode"));
        this.encodeCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
        // A LinkedHashSet keeps insertion order and drops duplicates. If the platform encoding is
        // UTF-8, that name appears once, in second place, and the later UTF-8 add is ignored.
        HashSet<String> encodings = new LinkedHashSet();
        encodings.add(Constant.ENCODING_SELF_DETECT);
        encodings.add(System.getProperty("file.encoding"));
        encodings.add("GB2312");
        encodings.add("GBK");
        encodings.add("GB18030");
        encodings.add("UTF-8");
        encodings.add("UTF-16");
        encodings.add("ISO-8859-1");
        Iterator iterator = encodings.iterator();
        while(iterator.hasNext()) {
            String encoding = (String)iterator.next();
            this.encodeCombo.add(encoding);
        }
        // Index 0 is Constant.ENCODING_SELF_DETECT, which is the default choice.
        this.encodeCombo.select(0);
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        this.encodeCombo.setLayoutData(gridData);
        Button addFileButton = new Button(rootComposite, SWT.PUSH);
        addFileButton.setText(Messages.getMessage("common.button.addfile"));
        addFileButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                SourcePage.this.addFileDialog();
            }
        });
        Button addDirButton = new Button(rootComposite, SWT.PUSH);
        addDirButton.setText(Messages.getMessage("common.button.adddir"));
        addDirButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                SourcePage.this.addDirDialog();
            }
        });
        Button clearButton = new Button(rootComposite, SWT.NONE);
        clearButton.setText(Messages.getMessage("common.button.remove"));
        clearButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                Object[] elements = fileTableViewer.getSelectionElements();
                // With no row selected, an error dialog is shown and the table is left as it is.
                if (elements != null && elements.length != 0) {
                    fileTableViewer.remove(elements);
                    // Completion here depends on whether any rows remain, not on whether any are
                    // checked.
                    SourcePage.this.setPageComplete(fileTableViewer.getElementCount() > 0);
                } else {
                    SimpleMessageDialog.openError(SourcePage.this.getShell(), Messages.getMessage("common.error.noSelectFile"));
                }

            }
        });
        Button clearAll = new Button(rootComposite, SWT.NONE);
        clearAll.setText(Messages.getMessage("common.button.removeall"));
        clearAll.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                fileTableViewer.setElements(new File[0]);
                SourcePage.this.setPageComplete(false);
            }
        });
    }

    /**
     * Adds the regular files directly inside the chosen folder whose names end in the suffix,
     * ignoring case. Subfolders are not searched, and each added file is checked at once.
     */
    private void addDirDialog() {
        DirectoryDialog dirDialog = new DirectoryDialog(this.getShell());
        String dirName = dirDialog.open();
        if (dirName != null) {
            File dir = new File(dirName);
            if (dir.isDirectory()) {
                // Redraw is turned off while many rows are added and turned back on after the
                // loop.
                this.fileTableViewer.getTable().setRedraw(false);
                File[] files = dir.listFiles();
                File[] fileArray = files;
                // listFiles returns null when the folder can't be read, which is treated as zero
                // files.
                int i = files == null ? 0 : files.length;
                for(int k = 0; k < i; ++k) {
                    File file = fileArray[k];
                    if (file.isFile() && file.getName().toLowerCase().endsWith(this.getFileSuffix())) {
                        this.fileTableViewer.add(file);
                        // Checks the row at the last index, which is the row just added.
                        this.fileTableViewer.setChecked(this.fileTableViewer.getElementCount() - 1, true);
                        this.setPageComplete(true);
                    }
                }

                this.fileTableViewer.getTable().setRedraw(true);
            }
        }

    }

    /**
     * Adds each regular file chosen in a multi-select dialog. Names ending in .txt, .log,
     * .properties or .ini are added without asking; any other name asks for confirmation first.
     */
    protected void addFileDialog() {
        String[] filterExtensions = this.getFilterExtensions();
        FileDialog dlg = new FileDialog(this.getShell(), this.getFileDialogType() | SWT.MULTI);
        dlg.setFilterNames(this.getFilterNames());
        dlg.setFilterExtensions(filterExtensions);
        // flag is reset by each confirm prompt, so one "yes" does not carry over to the next
        // unsupported file that prompts.
        boolean flag = true;
        if (dlg.open() != null) {
            String filterPath = dlg.getFilterPath();
            String[] fileNames = dlg.getFileNames();
            String[] fileNameArray = fileNames;
            int i = fileNames.length;
            for(int k = 0; k < i; ++k) {
                String fileName = fileNameArray[k];
                File file = new File(filterPath, fileName);
                if (file.isFile()) {
                    if (!file.getName().toLowerCase().endsWith(this.getFileSuffix())
                            && !file.getName().toLowerCase().endsWith(".log")
                            && !file.getName().toLowerCase().endsWith(".properties")
                            && !file.getName().toLowerCase().endsWith(".ini")) {
                        flag = SimpleMessageDialog.openConfirm(this.getShell(), Messages.getMessage("error.txtnotsupport"));
                    }

                    // Declining stops the whole loop, so the remaining chosen files are skipped;
                    // files added before this point stay in the table.
                    if (!flag) {
                        return;
                    }

                    this.fileTableViewer.add(file);
                    this.fileTableViewer.setChecked(this.fileTableViewer.getElementCount() - 1, true);
                    this.setPageComplete(true);
                }
            }
        }

    }

    public File[] getAllFiles() {
        return (File[])this.fileTableViewer.getElements();
    }

    /**
     * Complete whenever the table has rows, checked or not.
     */
    protected void validatePage() {
        this.setPageComplete(this.fileTableViewer.getElementCount() > 0);
    }

    /**
     * Clears the table, then re-adds one checked row per stored source file, using its path
     * resolved through the metadata paths. Redraw is turned off during this and turned back on
     * afterwards.
     */
    protected void fillPage() {
        TransformFile[] transformFiles = this.getTransformerMetaData().getSourceFiles();
        boolean pageCompleted = false;
        String encoding = null;
        this.fileTableViewer.getTable().setRedraw(false);
        this.fileTableViewer.setElements(new File[0]);
        if (transformFiles != null) {
            TransformFile[] files = transformFiles;
            int i = transformFiles.length;
            for(int k = 0; k < i; ++k) {
                TransformFile transformFile = files[k];
                this.fileTableViewer.add(new File(this.getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile())));
                this.fileTableViewer.setChecked(this.fileTableViewer.getElementCount() - 1, true);
                // Each stored file overwrites this value, so the combo ends up showing the last
                // file's encoding.
                encoding = transformFile.getEncoding();
                pageCompleted = true;
            }
        }

        this.fileTableViewer.getTable().setRedraw(true);
        if (encoding != null) {
            this.encodeCombo.setText(encoding);
        }

        // False when no source files are stored.
        this.setPageComplete(pageCompleted);
    }

    /**
     * In a dialog container, this shows the page's help context, or the general help when there is
     * none. Otherwise it attaches a fixed help id to the page control.
     */
    public void performHelp() {
        if (this.isDialogContainer()) {
            String contextId = this.getHelpContextId();
            if (contextId != null) {
                HelpSystem.displayHelp(contextId);
            } else {
                HelpSystem.displayHelp();
            }
        } else {
            WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.DatabaseSourcePageTxt");
        }

    }


}
