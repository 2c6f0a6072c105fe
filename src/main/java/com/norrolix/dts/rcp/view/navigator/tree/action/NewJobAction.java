/*
 * Creates a job through a JobDialog for the project that owns the jobs list. It adds a JobNode
 * under the JobsNode and opens the new job's editor through ConfigJobAction.openEditor.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.dialog.JobDialog;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.DTSTreeViewer;
import com.norrolix.dts.rcp.view.navigator.tree.node.JobNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.JobsNode;

public class NewJobAction extends TreeNodeAction {

	public NewJobAction(ITreeNode treeNode) {
		super(Messages.getMessage("action.newJob"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		JobsNode parentNode = null;
		// Works when either a job or the jobs list itself is selected; a JobNode is replaced by
		// its parent.
		if ((treeNode instanceof JobNode)) {
			parentNode = (JobsNode) treeNode.getParent();
		} else {
			parentNode = (JobsNode) treeNode;
		}
		// The project is taken from the JobsNode's direct parent, with no climbing.
		Project project = (Project) parentNode.getParent().getNodeObject();
		JobDialog jobDialog = new JobDialog(project, null, 1);
		if (jobDialog.open() == 0) {
			Job job = jobDialog.getJob();
			JobNode newJobNode = new JobNode(parentNode, job);

			DTSTreeViewer treeViewer = (DTSTreeViewer) parentNode.getOwnerTreeViewer();
			treeViewer.addNode(newJobNode);

			ConfigJobAction.openEditor(project, job);
		}
	}
}
