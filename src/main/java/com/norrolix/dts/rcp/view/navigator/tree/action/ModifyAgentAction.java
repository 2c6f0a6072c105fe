/*
 * Opens an AgentDialog on the selected agent and refreshes the agent's tree node when the dialog
 * is confirmed.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.dialog.AgentDialog;
import com.norrolix.dts.rcp.model.Agent;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.DTSTreeViewer;
import com.norrolix.dts.rcp.view.navigator.tree.node.AgentsNode;

import org.eclipse.jface.dialogs.Dialog;

public class ModifyAgentAction extends TreeNodeAction {

	public ModifyAgentAction(ITreeNode treeNode) {
		super(Messages.getMessage("dts.action.modifyAgent"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		// Unlike the other actions, this one does not climb the tree: the agent must sit directly
		// under an AgentsNode whose own parent holds the Project.
		AgentsNode parentNode = (AgentsNode) treeNode.getParent();
		Project project = (Project) parentNode.getParent().getNodeObject();
		AgentDialog agentDialog = new AgentDialog(project, ((Agent) treeNode.getNodeObject()), 2);
		// On cancel the tree is not refreshed.
		if (agentDialog.open() == Dialog.OK) {
			DTSTreeViewer treeViewer = (DTSTreeViewer) parentNode.getOwnerTreeViewer();
			treeViewer.refresh(treeNode);
		}
	}
}
