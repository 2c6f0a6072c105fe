/*
 * Adds an agent to a project from the navigator tree. It finds the agents node, using the clicked
 * node's parent when an agent node was clicked, and reads the Project held by that node's parent.
 * It then opens AgentDialog. When the dialog returns OK, it adds a new AgentNode to the owning
 * tree viewer and opens the new agent in its editor.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.dialog.AgentDialog;
import com.norrolix.dts.rcp.model.Agent;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.DTSTreeViewer;
import com.norrolix.dts.rcp.view.navigator.tree.node.AgentNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.AgentsNode;

import org.eclipse.jface.window.Window;

/**
 * 新建Agent配置菜单
 */
public class AddAgentAction extends TreeNodeAction {

	public AddAgentAction(ITreeNode treeNode) {
		super(Messages.getMessage("dts.action.addAgent"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		AgentsNode parentNode = null;
		// 如果在AgentNode上点击鼠标右键, 取其父节点
		if (treeNode instanceof AgentNode) {
			// The casts require the clicked node to be either an AgentNode whose parent is an
			// AgentsNode, or an AgentsNode itself; any other node type throws ClassCastException.
			parentNode = (AgentsNode) treeNode.getParent();
		} else {
			parentNode = (AgentsNode) treeNode;
		}
		Project project = (Project) parentNode.getParent().getNodeObject();
		AgentDialog agentDialog = new AgentDialog(project, null, 1);
		// Cancelling the dialog leaves the tree and the editors unchanged.
		if (agentDialog.open() == Window.OK) {
			Agent agent = agentDialog.getAgent();
			AgentNode newAgentNode = new AgentNode(parentNode, agent);
			DTSTreeViewer treeViewer = (DTSTreeViewer) parentNode.getOwnerTreeViewer();
			//添加node
			treeViewer.addNode(newAgentNode);
			// 打开Agent
			OpenAgentAction.openEditor(project, agent);
		}
	}

}
