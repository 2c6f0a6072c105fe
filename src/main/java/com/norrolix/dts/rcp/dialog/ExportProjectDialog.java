/*
 * Lets the user tick items in a project tree, pick a .zip target and export them. On OK the file
 * name is checked and any overwrite confirmed, then a progress task runs exportProject on the UI
 * thread through syncExec. exportProject seeds a temporary XML file and feeds each checked
 * project, group, plugin, schedule and job into TransformService. It also collects project paths,
 * plugin ids and data type mappings, then asks TransformService to write the archive. The flags
 * isSelectProject and exportFailed carry the outcome of that run back to okPressed, which decides
 * whether the dialog closes.
 */
package com.norrolix.dts.rcp.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.rcp.model.Group;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.rcp.view.navigator.tree.node.DataTypeMappingDestNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectsNode;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportProjectDialog extends AbstractPropertyDialog {
    private Text fileNameText;

    private String fileName;
    private ProjectsNode rootNode;

    private CommonTableViewer tableViewer;
    /**
     * Set to true by exportProject as soon as any row is checked; okPressed reads it after the
     * task to warn when nothing was selected.
     */
    private boolean isSelectProject = false;
    /**
     * Set only in exportProject's catch block; okPressed clears it before each run and keeps the
     * dialog open when it is true.
     */
    private boolean exportFailed = false;

    public ExportProjectDialog(ProjectsNode rootNode) {
        // The dialog is created without a parent shell.
        super(null);
        this.rootNode = rootNode;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("dialog.exportproject.title"));
        newShell.setImage(ImageFactory.getImage(Images.EXPORT));
        WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ExportProjectDialog");
    }

    protected void addPages() {
        addGeneralPage();
    }

    private void addGeneralPage() {
        Composite generalPage = newPage(Messages.getMessage("page.general"));
        GridLayout generalLayout = (GridLayout) generalPage.getLayout();
        // Three columns: the label and the table span all three, while the file row uses one cell
        // each for its label, the text field and the Browse button.
        generalLayout.numColumns = 3;

        Label label = new Label(generalPage, SWT.NONE);
        label.setText(Messages.getMessage("dialog.exportproject.label.selectItem"));
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

        tableViewer = new ProjectTreeTableViewer(generalPage);
        tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        // The root is flagged for loading before it becomes the viewer's input.
        rootNode.setNeedLoad(true);
        tableViewer.setInput(rootNode);

        label = new Label(generalPage, SWT.NONE);
        label.setText(Messages.getMessage("dialog.exportproject.label.file"));

        fileNameText = new Text(generalPage, SWT.BORDER);
        fileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Button browseButton = new Button(generalPage, SWT.PUSH);
        browseButton.setText(Messages.getMessage("dialog.exportproject.button.browse"));
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
                dlg.setFilterNames(new String[] { Messages.getMessage("file.filter.zip") });
                dlg.setFilterExtensions(new String[] { "*.zip" });
                String fileName = dlg.open();
                if (fileName == null) {
                    return;
                }
                // Case-insensitive check of the last four characters, so "data.ZIP" is kept as is
                // and "data" becomes "data.zip"; for a name under four characters the offset is
                // negative, regionMatches returns false and the suffix is appended.
                if (!fileName.regionMatches(true, fileName.length() - 4, ".zip", 0, 4)) {
                    fileName += ".zip";
                }
                fileNameText.setText(fileName);
            }
        });
    }

    @Override
    protected void okPressed() {
        // Checks run in order: empty name, then overwrite confirmation, then the export itself;
        // any cancel or error returns early and leaves the dialog open.
        fileName = fileNameText.getText();
        if (StringUtil.isEmpty(fileName)) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.filename.empty"));
            fileNameText.setFocus();
            return;
        }
        if (new File(fileName).exists()) {
            boolean overwrite = SimpleMessageDialog.openConfirm(getShell(),
                Messages.getMessage("general.io.file.overwrite", new Object[] { fileName }));
            if (!overwrite) {
                return;
            }
        }
        ProgressDialog.Task task = new ProgressDialog.Task() {
            public void run() throws Exception {
                // exportProject reads widget state (the table's checks and the file name text), so
                // it is run synchronously on the display's UI thread through syncExec.
                getShell().getDisplay().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        exportProject();

                    }
                });

            }

            public String getTitle() {
                return Messages.getMessage("progressDialog.export.title");
            }

            @Override
            public String getName() {
                return Messages.getMessage("progressDialog.export.name");
            }

            @Override
            public void handleException(Throwable t) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.exportProject.failed"), t);
            }
        };
        // Reset so that a failure from an earlier OK press does not block this one.
        exportFailed = false;
        ProgressDialog.runWithProgress(getShell(), task);
        if (exportFailed) {
            return;
        }

        // Reached only when the export did not fail; if no row was checked, exportProject returned
        // without writing and this warning is shown instead of closing.
        if (!isSelectProject) {
            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.exportProject.empty"));
            return;
        }
        super.okPressed();
    }

    private void exportProject() {
        TransformService transformService = TransformService.getInstance();
        try {
            // Scratch XML file that every TransformService add call below receives; it starts as
            // an XML header followed by an empty projects element holding an empty mappings
            // element.
            File file = File.createTempFile("dts", ".xml");
            FileUtil.writeText(file, new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append(SystemUtil.LINE_SEPARATOR).append("<projects><mappings></mappings></projects>").toString(),
                "UTF-8");
            List<String> projectDirs = new ArrayList<>();
            List<String> transformFiles = new ArrayList<>();
            Map<String, List<Map<String, String>>> dataMappings = new HashMap<>();
            // Rows are visited by index so that isChecked(i) lines up with getElements()[i]; one
            // item can match several of the checks below, because they are independent ifs.
            for (int i = 0; i < tableViewer.getElements().length; i++) {
                Object item = tableViewer.getElements()[i];
                if (tableViewer.isChecked(i)) {
                    isSelectProject = true;
                    Object obj = ((NavigatorTreeNode) item).getNodeObject();
                    if (obj instanceof Project) {
                        // Project paths are deduplicated, so checking the same project twice
                        // records its path once, though addProject is still called each time.
                        if (!projectDirs.contains(((Project) obj).getPath())) {
                            projectDirs.add(((Project) obj).getPath());
                        }
                        transformService.addProject((Project) obj, file, null);
                    }
                    if (obj instanceof Group) {
                        // Groups with id 0 are not passed to addGroup.
                        if (((Group) obj).getId() != 0) {
                            transformService.addGroup((Group) obj, ((Group) obj).getPluginType(), file, null);
                        }
                    }
                    if (obj instanceof Plugin) {
                        transformService.addPlugin((Plugin) obj, file, null);
                        // Plugin ids are collected as decimal strings, for example id 42 becomes
                        // "42".
                        transformFiles.add(String.valueOf(((Plugin) obj).getId()));

                    }
                    if (obj instanceof Schedule) {
                        transformService.addSchedule((Schedule) obj, file, null);
                    }
                    if (obj instanceof Job) {
                        transformService.addJob((Job) obj, file, null);
                    }
                    // For a mapping node, the pair of parent text to node text is stored under the
                    // owning project's name: a node "B" under parent "A" inside project "P" adds
                    // {A=B} to the list at key "P". The loop climbs parents until it reaches a
                    // ProjectNode to find that project.
                    if (item instanceof DataTypeMappingDestNode) {
                        NavigatorTreeNode parentNode = ((NavigatorTreeNode) ((DataTypeMappingDestNode) item).getParent());
                        Map<String, String> map = new HashMap<>();
                        map.put(parentNode.getText(), ((DataTypeMappingDestNode) item).getText());
                        while (!(parentNode instanceof ProjectNode)) {
                            parentNode = ((NavigatorTreeNode) parentNode.getParent());
                        }
                        Project project = (Project) parentNode.getNodeObject();
                        List<Map<String, String>> maps = dataMappings.get(project.getName());
                        if (maps == null) {
                            maps = new ArrayList<>();
                        }
                        maps.add(map);
                        dataMappings.put(project.getName(), maps);
                    }
                }

            }
            // Nothing was checked, so the method returns before exportProject and no archive is
            // written.
            if (!isSelectProject) {
                return;
            }
            // The target path is read again from the text field, not from the fileName field.
            transformService.exportProject(fileNameText.getText(), file, projectDirs, transformFiles, dataMappings);
        } catch (Exception e) {
            // The flag is set first so that okPressed sees the failure, and the exception is then
            // rethrown wrapped as a RuntimeException.
            exportFailed = true;
            throw new RuntimeException(e);
        }

    }
}
