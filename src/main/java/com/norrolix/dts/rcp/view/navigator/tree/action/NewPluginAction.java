/*
 * Creates a plugin of a fixed type inside the selected group. It shows a PluginDialog for the
 * enclosing project and group, adds a PluginNode for the result and opens its editor through
 * OpenFileAction.openEditor.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.rcp.dialog.PluginDialog;
import com.norrolix.dts.rcp.model.Group;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.DTSTreeViewer;
import com.norrolix.dts.rcp.view.navigator.tree.node.GroupNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.PluginNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;

public class NewPluginAction extends TreeNodeAction {
	/**
	 * Set once in the constructor; it drives both the menu label and the type passed to the
	 * dialog.
	 */
	private PluginType type;

	public NewPluginAction(ITreeNode treeNode, PluginType type) {
		super(Messages.getMessage("action.newPlugin", new Object[] { Globals.getPluginTypeName(type) }), treeNode);
		this.type = type;
	}

	@Override
	protected void doRun() throws Exception {
		GroupNode parentNode = null;
		// A selected plugin is replaced by its parent group, so the new plugin lands beside it.
		if ((this.treeNode instanceof PluginNode)) {
			parentNode = (GroupNode) this.treeNode.getParent();
		} else {
			parentNode = (GroupNode) this.treeNode;
		}
		ITreeNode node;
		for (node = parentNode.getParent(); !(node instanceof ProjectNode); node = node.getParent())
			;
		Project project = (Project) node.getNodeObject();
		// No existing plugin is passed, only the target group and the type.
		PluginDialog transformDialog = new PluginDialog(project, (Group) parentNode.getNodeObject(), null, 1, this.type);
		if (transformDialog.open() == 0) {
			Plugin transform = transformDialog.getPlugin();

			PluginNode newTransformNode = new PluginNode(parentNode, transform);

			DTSTreeViewer treeViewer = (DTSTreeViewer) parentNode.getOwnerTreeViewer();
			treeViewer.addNode(newTransformNode);

			// The editor is opened right after the node is added, so the user can configure the
			// new plugin at once.
			OpenFileAction.openEditor(project, transform);
		}
	}
}
