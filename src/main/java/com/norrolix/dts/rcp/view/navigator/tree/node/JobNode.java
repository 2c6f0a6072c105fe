/*
 * Shows one Job as a leaf, labelled with the job's name. The properties command opens a JobDialog
 * with the Project held two levels up and refreshes this node on OK. Double-clicking runs the
 * job-configuration action.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.dialog.JobDialog;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.action.ConfigJobAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.NewJobAction;
import com.norrolix.dts.resource.image.Images;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;

public class JobNode extends NavigatorTreeNode {

	protected NewJobAction newJobAction = new NewJobAction(this);

	protected ConfigJobAction configJobAction = new ConfigJobAction(this);

	public JobNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.JOB;
	}

	@Override
	public String getText() {
		return ((Job) nodeObject).getName();
	}

	@Override
	public void property() {
		Job job = (Job) nodeObject;
		// JobsNode reads the Project from its own parent, so the grandparent of a JobNode holds
		// the Project; any other placement breaks this cast.
		Project project = (Project) parent.getParent().getNodeObject();
		JobDialog jobDialog = new JobDialog(project, job, 2);
		if (jobDialog.open() == IDialogConstants.OK_ID) {
			getOwnerTreeViewer().refresh(this);
		}
	}

	@Override
	public IAction[] getSingleActions() {
		// The delete entry here makes the inherited getMultiActions offer delete for a
		// multi-selection of jobs.
		return new IAction[] { newJobAction, separatorAction, configJobAction, separatorAction, deleteAction,
				renameAction, separatorAction, propertyAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return configJobAction;
	}

}
