package com.norrolix.dts.rcp.command;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.model.Transform;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.schedule.ScheduleEngine;
import com.norrolix.dts.schedule.ScheduleListener;
import com.norrolix.dts.schedule.ScheduleWorker;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * 启动计划调度
 */
public class StartScheduleHandler extends AbstractHandler
{

    /**
     * Static, so the cache is shared by all handler instances; it is filled only when a lookup
     * misses.
     */
    private static Map<Long, Project> projectMap = new HashMap<Long, Project>();

    public StartScheduleHandler()
    {
        final ScheduleEngine scheduleEngine = ScheduleEngine.getInstance();
        scheduleEngine.addScheduleListener(new ScheduleListener()
        {

            @Override
            public void scheduleStarted()
            {
                // Start is enabled only while the engine is stopped.
                setBaseEnabled(!scheduleEngine.isStarted());
            }

            @Override
            public void scheduleStopped()
            {
                setBaseEnabled(!scheduleEngine.isStarted());
            }

            @Override
            public void transformScheduled(Transform transform)
            {
                long projectId = transform.getProjectId();
                Project project = projectMap.get(projectId);
                // On a miss, all projects are reloaded; the project must then exist, since its
                // name is used below.
                if (project == null)
                {
                    TransformService transformService = TransformService.getInstance();
                    List<Project> projects = transformService.getProjects(null);
                    for (Project p : projects)
                    {
                        projectMap.put(p.getId(), p);
                    }
                    project = projectMap.get(projectId);
                }
                // Path is PROJECT_ROOT/<project name>/<transform id>.xml, e.g. project "p1", id 5
                // gives p1/5.xml.
                File transformFile = new File(Globals.PROJECT_ROOT, new StringBuilder(String.valueOf(project.getName())).append(File.separator).append(transform.getId()).append(".xml").toString());
                ScheduleWorker scheduleWorker = new ScheduleWorker(transformFile.getAbsolutePath(), transform.getName());
                // Runs synchronously on the thread that delivers the listener event.
                scheduleWorker.run();
                if (scheduleWorker.getException() != null)
                {
                    String message = scheduleWorker.getException().getMessage();
                    if (StringUtil.isEmpty(message))
                    {
                        message = Messages.getMessage("error.exception.message.empty");
                    }
                }
            }

            @Override
            public void changeState(boolean hasSchedule)
            {
                // 已启动调度,完全禁用
                if (scheduleEngine.isStarted())
                {
                    setBaseEnabled(false);
                }
                else
                {
                    setBaseEnabled(hasSchedule);
                }
            }
        });
    }

    @Override
    public void setEnabled(Object evaluationContext)
    {
        ScheduleEngine scheduleEngine = ScheduleEngine.getInstance();
        setBaseEnabled(!scheduleEngine.isStarted());
    }

    @Override
    public boolean isEnabled()
    {
        TransformService transformService = TransformService.getInstance();
        List<Schedule> schedules = transformService.getSchedules(true);
        // Needs at least one schedule from getSchedules(true); this queries the service on every
        // call.
        if (schedules != null && !schedules.isEmpty())
        {
            return !ScheduleEngine.getInstance().isStarted();
        }
        return false;
    }
    
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        ScheduleEngine scheduleEngine = ScheduleEngine.getInstance();
        scheduleEngine.start();
        // Disabled at once, without waiting for the scheduleStarted event.
        setBaseEnabled(false);
        return null;
    }

}
