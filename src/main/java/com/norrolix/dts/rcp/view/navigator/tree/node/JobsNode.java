/*
 * Folder node for a project's jobs, taking the Project from its parent node. loadChildren always
 * adds a SchedulesNode first, then one JobNode per job that TransformService returns.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.action.NewJobAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class JobsNode extends NavigatorTreeNode {

	private NewJobAction newJobAction = new NewJobAction(this);

	public JobsNode(ITreeNode parent) {
		super(parent, null);
	}

	@Override
	protected void loadChildren() {
		// The schedules node is added before the null check, so it appears first and is present
		// even when the project has no jobs.
		addChild(new SchedulesNode(this));

		Project project = (Project) parent.getNodeObject();
		List<Job> jobs = transformService.getJobs(project);
		if (jobs == null) {
			return;
		}
		for (Job job : jobs) {
			addChild(new JobNode(this, job));
		}
	}

	@Override
	public String getText() {
		return Messages.getMessage("node.job");
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { newJobAction, separatorAction, refreshAction };
	}

	@Override
	public IAction[] getMultiActions() {
		return new IAction[0];
	}

}
