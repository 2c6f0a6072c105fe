/*
 * Opens the agent editor for the selected agent, using the project found by climbing parents to
 * the nearest ProjectNode. The static openEditor helper can also be called on its own with a
 * project and an agent.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.editor.AgentEditorInput;
import com.norrolix.dts.rcp.model.Agent;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.PartInitException;

public class OpenAgentAction extends TreeNodeAction {

	public OpenAgentAction(ITreeNode treeNode) {
		super(Messages.getMessage("dts.action.openAgent"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		ITreeNode selectedNode = this.treeNode;
		ITreeNode node;
		for (node = selectedNode.getParent(); !(node instanceof ProjectNode); node = node.getParent())
			;
		Project project = (Project) node.getNodeObject();
		Agent agent = (Agent) selectedNode.getNodeObject();
		openEditor(project, agent);
	}

	/**
	 * Failures to open the editor are shown in an error dialog instead of being thrown to the
	 * caller.
	 */
	public static void openEditor(Project project, Agent agent) {
		AgentEditorInput agentEditorInput = new AgentEditorInput(project, agent);
		try {
			// The last argument asks the workbench to activate the editor once it is open.
			WorkbenchManager.openEditor(agentEditorInput, "com.norrolix.dts.rcp.editor.AgentEditor", true);
		} catch (PartInitException e) {
			SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(), Messages.getMessage("error.openfile"), e);
		}
	}
}
