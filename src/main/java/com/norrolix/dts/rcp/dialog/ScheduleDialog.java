/*
 * Specialises TimerDialog to edit a Schedule belonging to a project. service turns the edited
 * timer into a Schedule tied to the project: create mode adds it, and other modes build a
 * replacement and modify the stored one. getSchedule returns the result afterwards.
 */
package com.norrolix.dts.rcp.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.manager.dialog.TimerDialog;
import com.norrolix.manager.model.Timer;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.widgets.Shell;

public class ScheduleDialog extends TimerDialog {

    private Project project;

    private Schedule schedule;

    public ScheduleDialog(Timer oldTimer, Project project, int actionType) {
        super(oldTimer, actionType);
        this.project = project;
        // The cast requires the timer passed in to be a Schedule or null. In modify mode service
        // reads its id and create date, so it must be present there.
        this.schedule = (Schedule)oldTimer;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (actionType == 1) {
            WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ScheduleDialogCreate");
        } else {
            WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ScheduleDialogProperty");
        }
        newShell.setImage(ImageFactory.getImage(Images.SCHEDULE));
    }

    protected void addPages() {
        addGeneralPage();
    }

    protected String getObjectName() {
        return Messages.getMessage("dialog.schedule.objectName");
    }

    protected void service() {
        Timer timer = getTimer();
        TransformService transformService = TransformService.getInstance();
        if (actionType == 1) {
            schedule = Schedule.createFrom(timer);
            schedule.setProjectId(project.getId());
            transformService.addSchedule(schedule, null, null);
        } else {
            // Building a fresh Schedule drops the old object, so the id and creation date are
            // copied over and the replacement keeps the previous schedule's identity and original
            // creation date.
            Schedule newSchedule = Schedule.createFrom(timer);
            newSchedule.setProjectId(project.getId());
            newSchedule.setId(schedule.getId());
            newSchedule.setCreateDate(schedule.getCreateDate());
            schedule = newSchedule;
            transformService.modifySchedule(schedule);
        }
    }

    public Schedule getSchedule() {
        return schedule;
    }

    protected boolean isShowSessionProperty() {
        return false;
    }

}
