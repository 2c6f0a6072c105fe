package com.norrolix.dts.rcp.editor;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.dts.rcp.model.Agent;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.resource.image.Images;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for one agent of a project. Like a job, it is neither listed among recent files
 * nor restored on restart.
 */
public class AgentEditorInput implements IEditorInput {
	private Project project;
	private Agent agent;

	public AgentEditorInput(Project project, Agent agent) {
		this.project = project;
		this.agent = agent;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if (adapter == Agent.class) {
			return agent;
		}
		if (adapter == Project.class) {
			return project;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return ImageFactory.getImageDescriptor(Images.AGENT);
	}

	public String getName() {
		return agent.getName();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		// For agent "a1" on host h port 5236 this gives "a1(h:5236)".
		return agent.getName() + "(" + agent.getHost() + ":" + agent.getPort() + ")";
	}

	public Agent getAgent() {
		return agent;
	}

	public Project getProject() {
		return project;
	}

	/**
	 * Inputs of the same agent of the same project are equal, so opening the agent again
	 * activates its open editor.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof AgentEditorInput) {
			AgentEditorInput input = (AgentEditorInput) obj;
			return agent.getId() == input.agent.getId() && project.getId() == input.project.getId();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(agent.getId());
	}
}
