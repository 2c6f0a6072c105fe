/*
 * Lets the user edit a list of DtsFile entries in a two-column table: add files through a native
 * multi-select file dialog, delete the selected row, or clear all rows. Every button handler
 * changes tempList and the table together, so the two stay in step. tempList starts as a copy of
 * the caller's list. Only okPressed writes it back into that list, in place. No other shown code
 * touches the caller's list. Subclasses can override getFilterExtensions to restrict the picker
 * and afterok to act once the list is updated.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.DtsFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class EstimateFileUploadDialog extends BaseDtsDialog {
    protected CommonTableViewer fileTableViewer;
    /**
     * The caller's list, held by reference; okPressed replaces its contents rather than the field,
     * so the caller sees the result.
     */
    protected List<DtsFile> fileList;
    /**
     * Working copy changed by the add, delete and clear handlers; it holds the same DtsFile
     * objects as fileList, not copies of them.
     */
    protected List<DtsFile> tempList;

    public EstimateFileUploadDialog(Shell parent, List<DtsFile> fileList) {
        super(parent);
        this.fileList = fileList;
        this.tempList = new ArrayList<DtsFile>();
        // Copying lets edits be thrown away by not pressing OK, while the initial rows still match
        // the caller's list.
        tempList.addAll(fileList);
    }

    protected void configureShell(Shell shell) {
        shell.setText(Messages.getMessage("page.title.file")); //$NON-NLS-1$
        shell.setImage(getParentShell().getImage());
        shell.setSize(750, 600);
        shell.setMaximized(true);

        super.configureShell(shell);
    }

    public boolean isHelpAvailable() {
        return false;
    }

    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        // Five columns: the table spans all five in the first row, and the three buttons fill the
        // first three cells of the next row.
        GridLayout gridLayout = new GridLayout(5, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rootComposite.setLayout(gridLayout);

        GridData gridData = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        rootComposite.setLayoutData(gridData);

        createTable(rootComposite);

        return rootComposite;
    }

    protected void createTable(Composite rootComposite) {
        // SINGLE selection means the delete handler only ever sees one selected row.
        fileTableViewer = new CommonTableViewer(rootComposite,
                SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL) {

            @Override
            protected boolean canModify(Object element, int columnIndex) {
                // Rows are read-only; changes happen only through the buttons below.
                return false;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                // The path column is left-aligned; the blank leading column and any others are
                // centered.
                if (columnIndex == 1) {
                    return SWT.LEFT;
                }

                return SWT.CENTER;
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                // Column 0 is an empty 25-pixel cell; only column 1 carries data.
                if (columnIndex == 0) {
                    return "";
                }

                if (columnIndex == 1) {
                    return ((DtsFile) element).getFullPath();
                }

                return super.getColumnText(element, columnIndex);
            }

            protected int getColumnWidth(int columnIndex) {
                if (columnIndex == 0)
                    return 25;

                if (columnIndex == 1)
                    return 560;

                return super.getColumnWidth(columnIndex);
            }
        };
        // Sets the two headers with no rows yet; rows are supplied from tempList just below.
        fileTableViewer.setElements(new String[] { "", Messages.getMessage("filetable.column.file") }, new String[0]); //$NON-NLS-1$ //$NON-NLS-2$

        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 5;
        fileTableViewer.getTable().setLayoutData(gridData);

        fileTableViewer.setElements(tempList.toArray());

        Button addFileButton = new Button(rootComposite, SWT.PUSH);
        addFileButton.setText(Messages.getMessage("common.button.addfile")); //$NON-NLS-1$
        addFileButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                addFileDialog();
            }
        });

        Button deleteFileButton = new Button(rootComposite, SWT.NONE);
        deleteFileButton.setText(Messages.getMessage("dte.dialog.deletefile")); //$NON-NLS-1$
        deleteFileButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Object[] objects = fileTableViewer.getSelectionElements();
                // With nothing selected the click does nothing.
                if (objects.length > 0) {
                    DtsFile file = (DtsFile) objects[0];
                    // List.remove matches by equals and drops only the first matching entry.
                    tempList.remove(file);
                    fileTableViewer.remove(file);
                }
            }
        });

        Button clearButton = new Button(rootComposite, SWT.NONE);
        clearButton.setText(Messages.getMessage("dte.dialog.clearall")); //$NON-NLS-1$
        clearButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Empties the table and the working list together; the caller's list is unchanged
                // until OK.
                fileTableViewer.setElements(new String[0]);
                tempList.clear();
            }
        });
    }

    protected void addFileDialog() {
        String[] filterExtensions = getFilterExtensions(); // 可选文件后缀名

        // getFileDialogType returns SWT.NONE, so the style is just SWT.MULTI and several files can
        // be picked at once.
        FileDialog dlg = new FileDialog(getShell(), getFileDialogType() | SWT.MULTI);
        dlg.setFilterNames(getFilterNames());
        dlg.setFilterExtensions(filterExtensions);

        // open returns null when the user cancels. getFileNames gives bare names relative to
        // getFilterPath, so each is joined with that path.
        if (dlg.open() != null) {
            String filterPath = dlg.getFilterPath();
            String[] fileNames = dlg.getFileNames();
            for (String fileName : fileNames) {
                File file = new File(filterPath, fileName);
                // Names that are not an existing regular file are skipped. There is no duplicate
                // check, so picking the same file twice adds two rows.
                if (file.isFile()) {
                    DtsFile dtsFile = new DtsFile(filterPath, fileName);
                    tempList.add(dtsFile);
                    fileTableViewer.add(dtsFile);
                }
            }
        }
    }

    @Override
    protected void okPressed() {
        // Clear-then-addAll keeps the caller's list object and swaps its contents for the working
        // copy.
        fileList.clear();
        fileList.addAll(tempList);
        super.okPressed();
        // Runs after the base OK handling, with fileList already holding the new contents.
        afterok();
    }

    protected void afterok() {
    }

    private int getFileDialogType() {
        return SWT.NONE;
    }

    private String[] getFilterNames() {
        return null;
    }

    /**
     * Default null is passed straight to setFilterExtensions; subclasses override to limit the
     * selectable file types.
     */
    protected String[] getFilterExtensions() {
        return null;
    }
}
