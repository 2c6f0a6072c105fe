/*
 * Edits the plugin held by the selected tree node through a PluginDialog. On confirmation, it
 * refreshes that node in the navigator and any editor showing the plugin. The enclosing project is
 * found by climbing parents to the nearest ProjectNode.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.navigator.ResourceViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.Globals;
import com.norrolix.dts.rcp.dialog.PluginDialog;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;

public class ModifyAction extends TreeNodeAction {
	public ModifyAction(ITreeNode treeNode) {
		// The label uses the plugin's type name, so the node passed in must already hold a Plugin.
		super(Messages.getMessage("dts.rcp.node.modify",
				new Object[] { Globals.getPluginTypeName(((Plugin) treeNode.getNodeObject()).getType()) }), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		ITreeNode node;
		for (node = this.treeNode.getParent(); !(node instanceof ProjectNode); node = node.getParent())
			;
		Project project = (Project) node.getNodeObject();
		Object nodeObject = this.treeNode.getNodeObject();

		AbstractDialog dlg = null;

		// No group is given; the dialog receives the existing plugin and that plugin's own type.
		dlg = new PluginDialog(project, null, (Plugin) nodeObject, 2, ((Plugin) nodeObject).getType());

		// Only a return of 0 applies the refresh; any other result leaves tree and editors as they
		// are.
		if (dlg.open() == 0) {
			((Plugin) nodeObject).setName(((Plugin) nodeObject).getName());

			ResourceViewer resourceViewer = (ResourceViewer) this.treeNode.getRoot().getTree();
			resourceViewer.refresh(this.treeNode);
			refreshEditor(nodeObject);
		}
	}
}
