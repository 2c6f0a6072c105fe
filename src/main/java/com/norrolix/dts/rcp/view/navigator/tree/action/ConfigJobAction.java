/*
 * Opens the job editor for a job node. The node is either the one given at construction or, when
 * none was given, the single selected node in the active part's tree viewer. It walks up to the
 * enclosing ProjectNode for the Project, then hands project and job to the static openEditor,
 * which other code can also call directly.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.editor.JobEditorInput;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.DTSTreeViewer;
import com.norrolix.dts.rcp.view.navigator.tree.node.JobNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class ConfigJobAction extends TreeNodeAction {

    /**
     * With no node bound here, doRun reads the current selection each time it runs.
     */
    public ConfigJobAction() {
        super(Messages.getMessage("action.job.config.title"), null);
    }

    public ConfigJobAction(ITreeNode treeNode) {
        super(Messages.getMessage("action.job.config.title"), treeNode);
    }

    @Override
    protected void doRun() throws Exception {
        ITreeNode selectedNode = treeNode;
        // Without a bound node, the action runs only when exactly one node is selected and that
        // node is a JobNode; otherwise it returns silently.
        if (selectedNode == null) {
            IWorkbenchPart workbenchPart = WorkbenchManager.getActivePart();
            // This cast assumes the active part adapts to a DTSTreeViewer.
            DTSTreeViewer treeViewer = (DTSTreeViewer) workbenchPart.getAdapter(Viewer.class);
            ITreeNode[] selectionNodes = treeViewer.getSelectionNodes();
            if (selectionNodes.length != 1) {
                return;
            }
            selectedNode = selectionNodes[0];
            if (!(selectedNode instanceof JobNode)) {
                return;
            }
        }
        // 返回上级到项目节点
        ITreeNode node = selectedNode.getParent();
        while (!(node instanceof ProjectNode)) {
            node = node.getParent();
        }
        Project project = (Project) node.getNodeObject();
        Job job = (Job) selectedNode.getNodeObject();
        openEditor(project, job);
    }

    /**
     * Builds the editor input from project and job and opens the job editor with it. A
     * PartInitException is shown in an error dialog rather than passed to the caller.
     */
    public static void openEditor(Project project, Job job) {
        JobEditorInput jobEditorInput = new JobEditorInput(project, job);
        try {
            WorkbenchManager.openEditor(jobEditorInput, "com.norrolix.dts.rcp.editor.JobEditor", true);
        } catch (PartInitException e) {
            SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(), Messages.getMessage("error.openfile"), e);
        }
    }
}
