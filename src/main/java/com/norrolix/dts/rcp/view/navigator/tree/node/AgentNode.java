/*
 * Shows one Agent as a leaf in the navigator tree, labelled with the agent's name. The properties
 * command opens an AgentDialog for the agent, using the Project held two levels up the tree, and
 * refreshes this node when the dialog ends with OK. Double-clicking runs the open-agent action.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.dialog.AgentDialog;
import com.norrolix.dts.rcp.model.Agent;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.action.AddAgentAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.ModifyAgentAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.OpenAgentAction;
import com.norrolix.dts.resource.image.Images;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;

public class AgentNode extends NavigatorTreeNode {

	/**
	 * Each node builds its own action instances bound to itself, so an action always acts on the
	 * node whose menu it came from.
	 */
	protected AddAgentAction addAgentAction = new AddAgentAction(this);

	protected ModifyAgentAction modifyAgentAction = new ModifyAgentAction(this);

	protected OpenAgentAction openAgentAction = new OpenAgentAction(this);

	public AgentNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.AGENT;
	}

	@Override
	public String getText() {
		return ((Agent) nodeObject).getName();
	}

	@Override
	public void property() {
		Agent agent = (Agent) nodeObject;
		// AgentsNode creates AgentNode children and reads the Project from its own parent, so the
		// grandparent holds the Project; an AgentNode placed under any other structure fails this
		// cast.
		Project project = (Project) parent.getParent().getNodeObject();
		AgentDialog agentDialog = new AgentDialog(project, agent, 3);
		// The viewer is refreshed only on OK, so a cancelled dialog leaves the tree as it was.
		if (agentDialog.open() == IDialogConstants.OK_ID) {
			getOwnerTreeViewer().refresh(this);
		}
	}

	@Override
	public IAction[] getSingleActions() {
		// Array order is menu order, and separatorAction entries split it into groups;
		// deleteAction here is also what lets multi-selection offer delete.
		return new IAction[] { addAgentAction, modifyAgentAction, separatorAction, openAgentAction, separatorAction,
				deleteAction, renameAction, separatorAction, propertyAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openAgentAction;
	}

}
