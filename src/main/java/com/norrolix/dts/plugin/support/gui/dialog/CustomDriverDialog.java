/*
 * Asks for JDBC driver jar files and a driver class name, and accepts them only after checking
 * that the class loads from those files. Browse allows several files and joins their paths with
 * SystemUtil.PATH_SEPARATOR. Retrieve and OK split the text on the same separator, so these must
 * agree. Retrieve fills the class combo from Globals.getDriverClassNamesFromFile. The setters seed
 * the widgets and must be called before the dialog area is created; the getters report the values
 * read on OK or, for the path, on the last Retrieve.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class CustomDriverDialog extends BaseDtsDialog {
    private Text driverPathText;
    private Combo driverClassNameCombo;
    /**
     * Initial value shown in the combo and, after OK, the accepted class name.
     */
    private String driverClassName = "";
    /**
     * Initial value shown in the path text and, after OK or Retrieve, the path that was read.
     */
    private String driverPath = "";

    public CustomDriverDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        newShell.setText(Messages.getMessage("dialog.title.customdriver"));
        newShell.setSize(500, 200);
        super.configureShell(newShell);
        WorkbenchManager.setHelp(newShell, "com.norrolix.dts.CustomDriverDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite com = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = (GridLayout) com.getLayout();
        gridLayout.numColumns = 3;
        Label label = new Label(com, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.driverpath"));
        driverPathText = new Text(com, SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.widthHint = 100;
        driverPathText.setLayoutData(gridData);
        // The null check keeps a null path from setDriverPath away from setText.
        if (driverPath != null)
            driverPathText.setText(driverPath);
        Button browseButton = new Button(com, SWT.PUSH);
        gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        gridData.widthHint = 80;
        browseButton.setLayoutData(gridData);
        browseButton.setText(Messages.getMessage("common.button.browse"));
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // SWT.MULTI lets several files be chosen at once.
                FileDialog openDialog = new FileDialog(getShell(), SWT.MULTI);
                String dmHome = System.getProperty("DM_HOME");
                // Browsing starts in the jdbc drivers plugin folder under the directory named by
                // the DM_HOME system property.
                openDialog.setFilterPath(new StringBuilder(String.valueOf(dmHome)).append(File.separator).append("tool").append(File.separator)
                        .append("dropins").append(File.separator).append("com.norrolix").append(File.separator).append("plugins")
                        .append(File.separator).append("com.norrolix.jdbc.drivers").toString());
                openDialog.setFilterExtensions(new String[] { "*.jar", "*.*;*" });
                openDialog.setFilterNames(new String[] { Messages.getMessage("file.filter.jar"), Messages.getMessage("file.filter.all") });
                List<String> paths = new ArrayList<>();
                if (openDialog.open() != null) {
                    String filterPath = openDialog.getFilterPath();
                    String[] fileNames = openDialog.getFileNames();
                    // File names are relative to the filter path, so each is rebuilt against it;
                    // only entries that exist as regular files are kept.
                    for (String fileName : fileNames) {
                        File file = new File(filterPath, fileName);
                        if (file.isFile())
                            paths.add(file.getAbsolutePath());
                    }
                }
                // Cancelling the file dialog leaves paths empty, which keeps the path already entered.
                if (paths.isEmpty())
                    return;
                // Example: choosing a.jar and b.jar gives their absolute paths joined by
                // SystemUtil.PATH_SEPARATOR, replacing whatever was typed.
                driverPathText.setText(StringUtil.join(paths.toArray(new String[paths.size()]), SystemUtil.PATH_SEPARATOR));
            }
        });
        label = new Label(com, SWT.NONE);
        label.setText(Messages.getMessage("dialog.label.driverclass"));
        driverClassNameCombo = new Combo(com, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        driverClassNameCombo.setLayoutData(gridData);
        driverClassNameCombo.setText(driverClassName);
        Button retrieveButton = new Button(com, SWT.PUSH);
        retrieveButton.setText(Messages.getMessage("dialog.button.retrieve"));
        gridData = new GridData(SWT.END, SWT.CENTER, false, false);
        gridData.minimumWidth = 80;
        retrieveButton.setLayoutData(gridData);
        retrieveButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Retrieve also stores the typed path in driverPath, so getDriverPath reflects it
                // even if the dialog is later cancelled.
                driverPath = driverPathText.getText();
                if (StringUtil.isEmpty(driverPath))
                    return;
                try {
                    String[] driverClassNames = getDriverClassNamesFromFile(driverPath);
                    // With no class found, an error is shown and the combo keeps its old items;
                    // otherwise the first class found is preselected.
                    if (driverClassNames.length == 0) {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.nosuitableclassfound"));
                    } else {
                        driverClassNameCombo.setItems(driverClassNames);
                        driverClassNameCombo.select(0);
                    }
                } catch (Exception ee) {
                    // Read failures are only printed to standard error; no message reaches the
                    // user.
                    ee.printStackTrace();
                }
            }
        });
        return com;
    }

    private String[] getDriverClassNamesFromFile(String fileList) throws Exception {
        // Splits the joined path list back into single file paths for scanning.
        String[] filePaths = fileList.split(SystemUtil.PATH_SEPARATOR);
        return Globals.getDriverClassNamesFromFile(filePaths);
    }

    public void setDriverClassName(String defaultDriverClassName) {
        this.driverClassName = defaultDriverClassName;
    }

    public String getDriverPath() {
        return this.driverPath;
    }

    public void setDriverPath(String driverPath) {
        this.driverPath = driverPath;
    }

    public String getDriverClassName() {
        return this.driverClassName;
    }

    @Override
    protected void okPressed() {
        // The path is checked before the class name, and focus moves to the first empty field so
        // it can be corrected without the dialog closing.
        driverPath = driverPathText.getText();
        if (StringUtil.isEmpty(driverPath)) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.driverfilenotnull"));
            driverPathText.forceFocus();
            return;
        }
        driverClassName = driverClassNameCombo.getText();
        if (StringUtil.isEmpty(driverClassName)) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.driverclassnotnull"));
            driverClassNameCombo.forceFocus();
            return;
        }
        // Loads the class in a temporary URLClassLoader built over every listed file, proving it
        // exists before accepting; one path a.jar gives a single URL, two joined paths give two.
        try {
            String[] driverPaths = this.driverPath.split(SystemUtil.PATH_SEPARATOR);
            URL[] urls = new URL[driverPaths.length];
            int index = 0;
            for (String driverP: driverPaths)
                urls[(index++)] = new File(driverP).toURI().toURL();
            URLClassLoader classLoader = new URLClassLoader(urls);
            classLoader.loadClass(this.driverClassName);
            classLoader.close();
        } catch (ClassNotFoundException e) {
            ExceptionDialog.showException(getShell(), new StringBuilder(String.valueOf(Messages.getMessage("error.invaliddriverclassname"))).append(e.getMessage()).toString(), e, false);
            return;
        } catch (Exception e) {
            ExceptionDialog.showException(getShell(), e.getMessage(), e, false);
            return;
        }
        // Reached only after both fields are filled in and the class has loaded.
        super.okPressed();
    }
}
