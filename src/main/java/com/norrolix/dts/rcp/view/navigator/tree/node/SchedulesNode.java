/*
 * Groups a project's scheduled tasks under a translated label and builds one ScheduleNode for each
 * schedule the transform service returns. A null list gives no children.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.view.navigator.tree.action.NewScheduleAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 定时任务根节点
 */
public class SchedulesNode extends NavigatorTreeNode {
    /**
     * 新建定时任务 Action
     */
    private NewScheduleAction newScheduleAction;

    public SchedulesNode(ITreeNode parent) {
        // The node has no model object of its own; it finds the project through the tree instead.
        super(parent, null);
        newScheduleAction = new NewScheduleAction(this);
    }

    @Override
    protected void loadChildren() {
        // The grandparent node must hold a Project, because this node sits two levels below the
        // project node; any other layout makes this cast fail.
        Project project = (Project) this.parent.getParent().getNodeObject();
        List<Schedule> schedules = transformService.getSchedules(project, null);
        if (schedules != null) {
            for (Schedule schedule : schedules) {
                this.addChild(new ScheduleNode(this, schedule));
            }
        }
    }

    @Override
    public String getText() {
        return Messages.getMessage("node.schedule");
    }

    @Override
    public IAction[] getSingleActions() {
        return new IAction[] {newScheduleAction, separatorAction, refreshAction};
    }

    @Override
    public IAction[] getMultiActions() {
        return new IAction[] {};
    }

}
