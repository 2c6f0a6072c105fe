/*
 * Leaf node for one scheduled task of a project, labelled with the schedule name. Double-clicking
 * runs the modify action. Property opens a dialog on a freshly loaded copy of the schedule and,
 * once the dialog is confirmed, swaps in the edited schedule and refreshes the node.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.dialog.ScheduleDialog;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.rcp.view.navigator.tree.action.ModifyScheduleAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.NewScheduleAction;
import com.norrolix.dts.resource.image.Images;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;

/**
 * 项目定时任务树节点
 */
public class ScheduleNode extends NavigatorTreeNode {
    /**
     * 新建定时任务 Action
     */
    private NewScheduleAction newScheduleAction;

    /**
     * 修改定时任务 Action
     */
    private ModifyScheduleAction modifyScheduleAction;

    public ScheduleNode(ITreeNode parent, Object nodeObject) {
        super(parent, nodeObject);
        newScheduleAction = new NewScheduleAction(this);
        modifyScheduleAction = new ModifyScheduleAction(this);
    }

    @Override
    public boolean hasChildren() {
        // Schedules are always reported as leaves.
        return false;
    }

    @Override
    public String getText() {
        return ((Schedule) nodeObject).getName();
    }

    public String getCollapseImage() {
        return Images.SCHEDULE;
    }

    @Override
    public void property() {
        Schedule schedule = (Schedule) this.nodeObject;
        ITreeNode node = this.getParent();
        // Walks up until it finds a ProjectNode. The node must sit below one, or the walk reaches
        // a null parent and throws.
        while (!(node instanceof ProjectNode)) {
            node = node.getParent();
        }
        Project project = (Project) node.getNodeObject();
        TransformService transformService = TransformService.getInstance();
        // Reloads the schedule by id from the service, so the dialog edits what the service
        // returns rather than the object cached in the tree.
        schedule = transformService.getSchedule(project, schedule.getId());
        ScheduleDialog scheduleDialog = new ScheduleDialog(schedule, project, 3);
        if (scheduleDialog.open() == Window.OK) {
            schedule = scheduleDialog.getSchedule();
            // From here on the node holds the dialog's schedule object, so the refresh shows any
            // new name.
            this.setNodeObject(schedule);
            this.getOwnerTreeViewer().refresh(this);
        }
    }

    @Override
    public IAction[] getSingleActions() {
        return new IAction[] {newScheduleAction, modifyScheduleAction, separatorAction, deleteAction, renameAction,
                separatorAction, propertyAction};
    }

    @Override
    public IAction getDoubleClickAction() {
        return modifyScheduleAction;
    }
}
