/*
 * Creates a subgroup under the selected group. It asks for a name and builds a Group of the
 * parent's plugin type, tied to the enclosing project and the parent group. The group is
 * registered with TransformService before a GroupNode for it is added to the tree.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.rcp.dialog.GroupDialog;
import com.norrolix.dts.rcp.model.Group;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.rcp.view.navigator.tree.node.GroupNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class NewGroupAction extends TreeNodeAction {
	public NewGroupAction(ITreeNode treeNode) {
		super(Messages.getMessage("action.newGroup"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		// The anonymous subclass only sets the window title; the name field starts empty.
		GroupDialog renameDialog = new GroupDialog(getShell(), "") {
			@Override
			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setText(Messages.getMessage("dialog.newGroup.title"));
			}
		};
		if (renameDialog.open() == Dialog.OK) {
			String newName = renameDialog.getNewName();

			// The new group inherits the plugin type of the selected group.
			PluginType type = ((Group) treeNode.getNodeObject()).getPluginType();
			Group transformGroup = new Group(type);
			// The id is the current time in milliseconds.
			transformGroup.setId(System.currentTimeMillis());
			transformGroup.setName(newName);
			ITreeNode node;
			for (node = treeNode.getParent(); !(node instanceof ProjectNode); node = node.getParent())
				;
			Project project = (Project) node.getNodeObject();
			transformGroup.setProjectId(project.getId());
			// Setting the parent id to the selected group's id nests the new group under it.
			transformGroup.setParentId(((Group) treeNode.getNodeObject()).getId());

			TransformService transformService = TransformService.getInstance();
			transformService.addGroup(transformGroup, type, null, null);

			// The node is added to the tree only after the service call returns without throwing.
			GroupNode newTransformGroupNode = new GroupNode(treeNode, transformGroup, type);
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(newTransformGroupNode);
		}
	}
}
