/*
 * Edits the schedule on the selected node. It reloads the schedule by id from TransformService for
 * the enclosing project and shows that copy in a ScheduleDialog. On confirmation, it stores the
 * dialog's schedule back on the node and refreshes the tree and any editor on it.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.navigator.ResourceViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.dialog.ScheduleDialog;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;

public class ModifyScheduleAction extends TreeNodeAction {

	public ModifyScheduleAction(ITreeNode treeNode) {
		super(Messages.getMessage("dts.rcp.node.modify", new Object[] { Messages.getMessage("node.schedule") }), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		ITreeNode node;
		for (node = this.treeNode.getParent(); !(node instanceof ProjectNode); node = node.getParent())
			;
		Project project = (Project) node.getNodeObject();
		Schedule schedule = (Schedule) this.treeNode.getNodeObject();

		TransformService transformService = TransformService.getInstance();
		// The node's own object is used only for its id; the dialog works on the schedule returned
		// by the service.
		schedule = transformService.getSchedule(project, schedule.getId());

		ScheduleDialog scheduleDialog = new ScheduleDialog(schedule, project, 2);
		if (scheduleDialog.open() == 0) {
			schedule = scheduleDialog.getSchedule();
			// The node is given the dialog's schedule so that the tree refresh and refreshEditor
			// both see the edited object.
			this.treeNode.setNodeObject(schedule);
			ResourceViewer resourceViewer = (ResourceViewer) this.treeNode.getRoot().getTree();
			resourceViewer.refresh(this.treeNode);
			refreshEditor(schedule);
		}
	}
}
