/*
 * Creates a schedule through a ScheduleDialog for the enclosing project and adds a ScheduleNode
 * under the SchedulesNode in the tree.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.dialog.ScheduleDialog;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.view.navigator.tree.DTSTreeViewer;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ScheduleNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.SchedulesNode;

public class NewScheduleAction extends TreeNodeAction {

	public NewScheduleAction(ITreeNode treeNode) {
		super(Messages.getMessage("action.newSchedule"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		SchedulesNode parentNode = null;
		// A selected schedule is replaced by its parent SchedulesNode.
		if ((this.treeNode instanceof ScheduleNode)) {
			parentNode = (SchedulesNode) this.treeNode.getParent();
		} else {
			parentNode = (SchedulesNode) this.treeNode;
		}
		ITreeNode node;
		// Climbing starts at the selected node's parent and stops at the first ProjectNode.
		for (node = this.treeNode.getParent(); !(node instanceof ProjectNode); node = node.getParent())
			;
		Project project = (Project) node.getNodeObject();
		// A null schedule is passed, so the dialog starts without an existing schedule.
		ScheduleDialog scheduleDialog = new ScheduleDialog(null, project, 1);
		if (scheduleDialog.open() == 0) {
			Schedule schedule = scheduleDialog.getSchedule();
			// The new node is added to the tree, but no editor is opened for it.
			ScheduleNode newScheduleNode = new ScheduleNode(parentNode, schedule);
			DTSTreeViewer treeViewer = (DTSTreeViewer) parentNode.getOwnerTreeViewer();
			treeViewer.addNode(newScheduleNode);
		}
	}
}
