/*
 * Opens the plugin editor for a tree node: either the node given at construction or, when none was
 * given, the single selected node of the active part's tree viewer, which must be a PluginNode.
 * The project is found by walking up parents to the nearest ProjectNode. The project and plugin
 * are then passed to openEditor, which other code can also call directly.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.editor.DTSEditorInput;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.DTSTreeViewer;
import com.norrolix.dts.rcp.view.navigator.tree.node.PluginNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class OpenFileAction extends TreeNodeAction {
	/**
	 * Leaves treeNode null, so doRun falls back to the active part's current selection.
	 */
	public OpenFileAction() {
		super(Messages.getMessage("action.openFile"), null);
	}

	public OpenFileAction(ITreeNode treeNode) {
		super(Messages.getMessage("action.openFile"), treeNode);
		
	}
	

	@Override
	protected void doRun() throws Exception {
		ITreeNode selectedNode = treeNode;
		if(treeNode == null) {
			//通过快捷键打开编辑器
			IWorkbenchPart workbenchPart = WorkbenchManager.getActivePart();
			DTSTreeViewer treeViewer = (DTSTreeViewer)workbenchPart.getAdapter(Viewer.class);
			ITreeNode[] selectionNodes = treeViewer.getSelectionNodes();
			//只选择一个插件节点才能打开
			if(selectionNodes.length == 1) {
				selectedNode = selectionNodes[0];
				if (!(selectedNode instanceof PluginNode)) {
					return;
				}
			} else {
				//多个或0个则忽略
				return;
			}
		}
		
		//节点找到项目
		ITreeNode node = selectedNode.getParent();
		while(!(node instanceof ProjectNode)) {
			node = node.getParent();
		}
		Project project = (Project) node.getNodeObject();
		// A node bound at construction is not type-checked, so its node object must already be a
		// Plugin.
		Plugin plugin = (Plugin) selectedNode.getNodeObject();
		openEditor(project, plugin);
	}
	
	public static void openEditor(Project project , Plugin transform) {
		DTSEditorInput fileEditorInput = new DTSEditorInput(project, transform);
		try {
			// A failure to open shows up as PartInitException and is reported in an error dialog
			// instead of reaching TreeNodeAction.run.
			WorkbenchManager.openEditor(fileEditorInput, "com.norrolix.dts.rcp.editor.DTSEditor", true);
		} catch (PartInitException e) {
			SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(), Messages.getMessage("error.openfile"), e);
		}
	}
}
