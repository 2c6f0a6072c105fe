/*
 * Folder node that lists the agents of the project held by its parent node, with no model object
 * of its own. loadChildren asks TransformService for the project's agents and adds one AgentNode
 * per agent. Its menu offers only add and refresh.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.model.Agent;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.action.AddAgentAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class AgentsNode extends NavigatorTreeNode {

	private AddAgentAction addAgentAction = new AddAgentAction(this);

	public AgentsNode(ITreeNode parent) {
		super(parent, null);
	}

	@Override
	protected void loadChildren() {
		Project project = (Project) parent.getNodeObject();
		List<Agent> agents = transformService.getAgents(project);
		// A null list is treated as no agents, so the folder loads empty instead of failing.
		if (agents == null) {
			return;
		}
		for (Agent agent : agents) {
			addChild(new AgentNode(this, agent));
		}
	}

	@Override
	public String getText() {
		return Messages.getMessage("dts.node.agent");
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { addAgentAction, separatorAction, refreshAction };
	}

	/**
	 * Returns no actions, so a multi-selection that includes this folder offers nothing.
	 */
	@Override
	public IAction[] getMultiActions() {
		return new IAction[0];
	}

}
