/*
 * Manages the user-function jars kept in a per-project load directory given by
 * DataConverter.getLoadFunDir(projectPath). Jars are copied in, deleted, and listed with the
 * functions each one provides. The left table holds the jars whose names match the filter text.
 * Selecting a jar makes loadFuns fill the right table with the FunctionBean entries that
 * DataConverter.getUserFunctions reads from it. Adding, deleting and every filter edit end in
 * loadJarFiles, which rereads the directory and selects the first row, and the file table's
 * selection listener reloads the function table. afterCreate triggers the first listing, after
 * createDialogArea has built both tables.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.script.FunctionBean;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.DataConverter;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.transport.support.gui.TransportWidgetsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DataConvertLoadFunDialog extends BaseDtsDialog {

    /**
     * Rows are the File objects returned by listing the load directory.
     */
    protected CommonTableViewer       fileTableViewer;
    /**
     * Shows the functions of the jar currently selected in fileTableViewer.
     */
    protected CommonTableViewer       funsTableViewer;
    /**
     * Each modification relists the directory with the new text, which is matched case-sensitively
     * against jar names.
     */
    protected Text              filterText;
    /**
     * Its enabled state follows whether the file table has a selection, set in the selection
     * listener.
     */
    protected Button delButton;
    /**
     * Every directory operation derives the load directory from this path through
     * DataConverter.getLoadFunDir.
     */
    private String projectPath;

    /**
     * Static, so one shared icon is loaded per class and shown beside every jar name.
     */
    private static final Image  fileKey = ImageFactory.getImage(Images.FILE);

    public DataConvertLoadFunDialog(Shell parent, String projectPath) {
        super(parent);
        this.projectPath = projectPath;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("dts.dialog.DataConvertLoadFunDialog.title"));
        newShell.setSize(750, 600);
        WorkbenchManager.setHelp(newShell, "com.norrolix.dts.DataConvertLoadFunDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 5;
        gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 3;
        gridLayout.marginBottom = 7;
        parent.setLayout(gridLayout);
        
        createTopButton(parent);
        
        // Holds the file container and the function container, each bordered and set to fill and
        // grab space in both directions.
        Composite splitContainer = TransportWidgetsUtil.getSubContainer(parent, 1, 2);
        Composite fileContainer = TransportWidgetsUtil.getSubContainer(splitContainer, SWT.BORDER, 1, 1);
        TransportWidgetsUtil.setCompositeGridAlignment(fileContainer, SWT.FILL, SWT.FILL, true, true);
        
        Composite funContainer = TransportWidgetsUtil.getSubContainer(splitContainer, SWT.BORDER, 1, 1);
        GridData gd = (GridData) funContainer.getLayoutData();
        // This preferred width is below the 850-pixel total of the function table's four column
        // widths (150 + 150 + 100 + 450).
        gd.widthHint = 400;
        TransportWidgetsUtil.setCompositeGridAlignment(funContainer, SWT.FILL, SWT.FILL, true, true);
        
        // The file table's selection listener uses funsTableViewer, which is created on the next
        // line, before afterCreate lists any files.
        createFileTableViewer(fileContainer);
        CreateFunsTableViewer(funContainer);
        
        return parent;
    }

    @Override
    protected void afterCreate() {

        // First listing, run once the widgets exist. The filter box is still empty here, so every
        // jar in the directory is listed.
        loadJarFiles(filterText.getText());
    }

    private void createTopButton(Composite parent) {
        
        Composite content = new Composite(parent, SWT.NONE);
        // The nine-column grid leaves room for the five controls added below (label, filter box,
        // spacer, add, delete) on one row.
        GridLayout gridLayout = new GridLayout(9, false);
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 5;
        gridLayout.horizontalSpacing = 2;
        gridLayout.verticalSpacing = 0;
        content.setLayout(gridLayout);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        content.setLayoutData(gd);

        Label filterLabel = new Label(content, SWT.NONE);
        filterLabel.setText(Messages.getMessage("page.label.filter"));
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.verticalIndent = GUIConstant.VERTICAL_SMALL_SPACING;
        filterLabel.setLayoutData(gridData);

        filterText = new Text(content, SWT.BORDER);
        gridData = new GridData();
        gridData.widthHint = 100;
        filterText.setLayoutData(gridData);

        filterText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {

                loadJarFiles(filterText.getText());
            }
        });
        
        // This empty label grabs all spare width so the add and delete buttons sit at the right
        // end of the row.
        Label label = new Label(content, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        label.setLayoutData(gridData);
        
        Button addButton = new Button(content, SWT.NONE);
        gridData = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
        addButton.setLayoutData(gridData);
        addButton.setText(Messages.getMessage("dialog.button.add"));
        addButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                doAddJar();
            }
        });
        
        delButton = new Button(content, SWT.NONE);
        gridData = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
        delButton.setLayoutData(gridData);
        delButton.setText(Messages.getMessage("dialog.button.del"));
        delButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // After confirmation, deletes each selected jar by name inside the load directory
                // and then relists. Relisting selects the first row again, which reloads the
                // function table.
                Object[] files = fileTableViewer.getSelectionElements();
                if(!SimpleMessageDialog.openConfirm(getShell(), 
                        Messages.getMessage("dts.dialog.DataConvertLoadFunDialog.delVerify"))) {
                    
                    return;
                }
                
                for (Object file : files) {
                    
                    // The path is rebuilt from the load directory and the file name rather than
                    // taken from the File in the table.
                    String filePath = DataConverter.getLoadFunDir(projectPath) + SystemUtil.FILE_SEPARATOR
                            + ((File) file).getName();

                    FileUtil.delete(filePath);
                }

                loadJarFiles(filterText.getText());
            }
        });
    }
    
    /**
     * Copies one chosen jar into the load directory and relists. It returns without copying when
     * the dialog is cancelled or the file is larger than 1 MiB.
     */
    private void doAddJar() {

        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        dialog.setFilterNames(new String[] { Messages.getMessage("file.filter.jar") });
        dialog.setFilterExtensions(new String[] { "*.jar" });
        String filePath = StringUtil.trimToEmpty(dialog.open());
        if (StringUtil.isEmpty(filePath)) {

            return;
        }

        File file = new File(filePath);
        // The limit is 1 * 1024 * 1024 = 1,048,576 bytes. A file of exactly that size is accepted,
        // and one byte more is refused.
        if(file.length() > 1 * 1024 * 1024) {
            
            SimpleMessageDialog.openError(getShell(), 
                    Messages.getMessage("dts.dialog.DataConvertLoadFunDialog.fileSize"));
            return;
        }

        String dirPath = DataConverter.getLoadFunDir(projectPath);
        File jarDir = new File(dirPath);
        // Creates the load directory on first use so the target file can be opened for writing.
        if (!jarDir.exists()) {

            jarDir.mkdirs();
        }

        File targetFile = new File(dirPath, file.getName());
        // A jar already in the load directory would be copied onto itself, and opening the output
        // stream would truncate the source before it is read. So this case only relists.
        if (targetFile.getAbsoluteFile().equals(file.getAbsoluteFile())) {

            loadJarFiles(filterText.getText());
            return;
        }
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(file);
            output = new FileOutputStream(targetFile);
            // Copies in 1024-byte chunks. read returns -1 at end of file, and only len bytes are
            // written each pass because the last chunk is usually shorter.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

        } catch (Exception e1) {
            // On failure the trace is printed and the method returns without relisting. The
            // finally block still hands both streams to MiscUtil.close, including one that is
            // still null.
            e1.printStackTrace();
            return;
        } finally {
            MiscUtil.close(input);
            MiscUtil.close(output);
        }

        loadJarFiles(filterText.getText());
    }

    private void createFileTableViewer(Composite parent) {

        // A one-column view of jar files, with no row header and no default double-click action.
        fileTableViewer = new CommonTableViewer(parent, 2860) {

            public boolean isRowHeaderVisible() {

                return false;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {

                return SWT.LEFT;
            }

            @Override
            protected int getColumnWidth(int columnIndex) {

                switch (columnIndex) {
                case 0:
                    return 200;
                default:
                    // Only column 0 gets a width, matching getColumnCount returning 1.
                    return 0;
                }
            }

            public int getColumnCount() {

                return 1;
            }

            @Override
            protected Image getColumnImage(Object element, int columnIndex) {

                if (columnIndex == 0) {

                    return fileKey;
                }

                return super.getColumnImage(element, columnIndex);
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex) {

                // Elements are File objects set by loadJarFiles, and only column 0 has text, the
                // bare file name.
                File file = (File) element;
                if (columnIndex == 0) {

                    return file.getName();
                }

                return null;
            }
            
            public boolean isAddDefaultDoubleListener() {

                return false;
            }
        };

        fileTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // Sets a single header with no rows. afterCreate supplies the jars.
        fileTableViewer.setElements(new String[] { Messages.getMessage("dts.dialog.DataConvertLoadFunDialog.fileTable.col1") }, null);
        
        addTableViewerListeners();
    }
    
    private void addTableViewerListeners() {

        if (fileTableViewer != null) {

            fileTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    
                    // Delete is enabled only while something is selected. An empty selection
                    // clears the function table, and otherwise the first selected jar's functions
                    // are loaded by name.
                    StructuredSelection selection = (StructuredSelection) event.getSelection();
                    if(delButton != null) {
                        
                        delButton.setEnabled(!selection.isEmpty());
                    }
                    
                    File file = (File) selection.getFirstElement();
                    if(file == null) {
                        
                        funsTableViewer.setElements(new Object[] {});
                    } else {
                        
                        loadFuns(file.getName());
                    }
                    
                }
            });
        }
    }

    /**
     * An empty name clears the function table first, then still goes on to the lookup below.
     */
    private void loadFuns(String fileName) {
        
        if(StringUtil.isEmpty(fileName)) {
            
            funsTableViewer.clear();
        }
        
        try {
            // Functions are read from the named jar in the load directory. A null result leaves
            // the function table as it was; an IOException clears it.
            List<FunctionBean> funs = DataConverter.getUserFunctions(DataConverter.getLoadFunDir(projectPath), fileName);
            if (funs == null) {
                return;
            }
            funsTableViewer.setElements(funs.toArray());
        } catch (IOException e) {
            e.printStackTrace();
            funsTableViewer.setElements(new Object[] {});
        }
    }

    private void loadJarFiles(String filterText) {
        
        // Recreates the load directory if it is missing, so listing it does not fail on a fresh
        // project.
        File jarDir = new File(DataConverter.getLoadFunDir(projectPath));
        if (!jarDir.exists()) {
            jarDir.mkdirs();
        }
        // The extension test ignores case, so ".JAR" passes, but the filter test is
        // case-sensitive. Filter "Util" keeps "MyUtil.jar" and drops "myutil.jar". An empty filter
        // keeps every jar, since contains("") is always true.
        FilenameFilter filter = (File dir, String name) ->
                name.toLowerCase().endsWith(".jar") && name.contains(filterText);
        File[] files = jarDir.listFiles(filter);
        // File.listFiles returns null when the path is not a readable directory. The table then
        // keeps its previous rows.
        if(files == null) {
            
            return;
        }
        
        fileTableViewer.setElements(files);
        // Selecting the first row lets the selection listener show that jar's functions without a
        // click.
        fileTableViewer.setSelection(0);
    }
    
    private void CreateFunsTableViewer(Composite parent) {
        
        // Four columns: name, parameter description, category and description of each function.
        funsTableViewer = new CommonTableViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.BORDER | SWT.FULL_SELECTION) {

            @Override
            protected int getColumnStyle(int columnIndex) {

                return SWT.LEFT;
            }

            @Override
            protected int getColumnWidth(int columnIndex) {

                switch (columnIndex) {
                case 0:
                    return 150;
                case 1:
                    return 150;
                case 2:
                    return 100;
                case 3:
                    return 450;
                default:
                    // The four real columns sum to 850 pixels. 75 applies only to indexes beyond
                    // them.
                    return 75;
                }
            }
            
            @Override
            public String getColumnText(Object element, int columnIndex) {

                // Elements are FunctionBean objects set by loadFuns, and any index past 3 shows an
                // empty string.
                FunctionBean fun = (FunctionBean) element;
                switch (columnIndex) {
                case 0:
                    return fun.getName();
                case 1:
                    return fun.getParamDescription();
                case 2:
                    return fun.getCategory();
                case 3:
                    return fun.getDescription();
                default:
                    return "";
                }
            }


        };
        
        funsTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Headers reuse the function dialog's message keys.
        funsTableViewer.setElements(
                new String[] { Messages.getMessage("dts.dialog.DtsFunctionDialog.table.col.name"),
                        Messages.getMessage("dts.dialog.DtsFunctionDialog.table.col.param"),
                        Messages.getMessage("dts.dialog.DtsFunctionDialog.table.col.category"),
                        Messages.getMessage("dts.dialog.DtsFunctionDialog.table.col.desc")}, new Object[0]);
    }
}
