/*
 * Starts one schedule engine per project and keeps the start command enabled only while no engine
 * runs and some project has a schedule. The static engine and listener lists are shared with
 * StopScheduleHandler, which stops and clears the engines. Each constructed handler registers a
 * listener that refreshes enablement on engine events and runs each scheduled transform
 * synchronously, looking up its project through a lazily filled cache. execute pairs every plugin
 * of each job with every schedule of that job and passes the pairs to the project's engine before
 * starting it.
 */
package com.norrolix.dts.rcp.command;

import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.transformer.ExecutorWorker;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.model.TransformScheduleMapping;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.schedule.ScheduleEngine;
import com.norrolix.dts.schedule.ScheduleListener;

import java.util.ArrayList;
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
     * Shared project cache keyed by id, filled only when transformScheduled misses; entries are
     * only added or replaced here.
     */
    private static Map<Long, Project> projectMap = new HashMap<Long, Project>();

    /**
     * The running engines, one per project, each with the listeners of both commands.
     */
    static final List<ScheduleEngine> scheduleEngines = new ArrayList<ScheduleEngine>();

    /**
     * Filled by the constructors of both handlers, one entry per constructed handler. execute
     * attaches the current list to each new engine, so a listener added later does not reach
     * engines already running.
     */
    static final List<ScheduleListener> scheduleListeners = new ArrayList<ScheduleListener>();

    /**
     * True when at least one engine reports started; an empty list gives false.
     */
    static boolean isStarted()
    {
        return scheduleEngines.stream().anyMatch(ScheduleEngine::isStarted);
    }

    public StartScheduleHandler()
    {
        scheduleListeners.add(new ScheduleListener()
        {

            @Override
            public void scheduleStarted()
            {
                setBaseEnabled(!isStarted());
            }

            @Override
            public void scheduleStopped()
            {
                setBaseEnabled(!isStarted());
            }

            @Override
            public void transformScheduled(Plugin transform)
            {
                long projectId = transform.getProjectId();
                Project project = projectMap.get(projectId);
                // On a miss, all projects are reloaded; a project that is still missing is
                // skipped, since its name is used below.
                if (project == null)
                {
                    TransformService transformService = TransformService.getInstance();
                    List<Project> projects = transformService.getProjects(null);
                    for (Project p : projects)
                    {
                        projectMap.put(p.getId(), p);
                    }
                    project = projectMap.get(projectId);
                    if (project == null)
                    {
                        return;
                    }
                }
                // Runs <project>/<transform id>.xml as the job editor does, synchronously on the
                // thread that delivers the listener event.
                Paths paths = new Paths(project.getName(), transform.getId(), transform.getType());
                // The timestamp set on paths is read back for PluginParam, so both share one
                // execute time.
                paths.setExecuteTime(System.currentTimeMillis());
                PluginParam pluginParam = new PluginParam(project.getName(), transform.getType(), transform.getId(), paths.getExecuteTime(), null);
                pluginParam.setPluginId(transform.getPluginId());
                pluginParam.setMaxSaveHistory(transform.getMaxSaveHistoryCount());
                ExecutorWorker worker = new ExecutorWorker(pluginParam, paths.getXmlFilePath(), paths);
                worker.setName(transform.getName());
                worker.setAsync(false);
                worker.run();
            }

            @Override
            public void changeState(boolean hasSchedule)
            {
                // 已启动调度,完全禁用
                if (isStarted())
                {
                    setBaseEnabled(false);
                }
                else
                {
                    // When no engine runs, enablement follows hasSchedule.
                    setBaseEnabled(hasSchedule);
                }
            }
        });
    }

    @Override
    public void setEnabled(Object evaluationContext)
    {
        // The evaluation context is ignored; only whether any engine runs matters.
        setBaseEnabled(!isStarted());
    }

    @Override
    public boolean isEnabled()
    {
        TransformService transformService = TransformService.getInstance();
        // Needs at least one valid schedule in some project; this queries the service on every
        // call.
        for (Project project : transformService.getProjects(null))
        {
            List<Schedule> schedules = transformService.getSchedules(project, true);
            if (schedules != null && !schedules.isEmpty())
            {
                // Returns at the first project with a non-null, non-empty schedule list; if no
                // project has one, the command is disabled even when no engine runs.
                return !isStarted();
            }
        }
        return false;
    }
    
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // One engine per project, running each job's plugins on that job's schedules.
        TransformService transformService = TransformService.getInstance();
        for (Project project : transformService.getProjects(null))
        {
            List<TransformScheduleMapping> mappings = new ArrayList<TransformScheduleMapping>();
            for (Job job : transformService.getJobs(project))
            {
                for (Plugin plugin : job.getTransforms())
                {
                    for (Schedule schedule : job.getSchedules())
                    {
                        // 2 plugins and 3 schedules in one job give 6 mappings. The schedule id
                        // string is parsed as a long, so a non-numeric id throws
                        // NumberFormatException. A project without jobs still gets an engine with
                        // an empty list.
                        mappings.add(new TransformScheduleMapping(plugin.getId(), Long.parseLong(schedule.getId())));
                    }
                }
            }
            ScheduleEngine scheduleEngine = new ScheduleEngine(project);
            // Listeners and mappings are attached before start(), so the engine's start events
            // reach both handlers.
            scheduleListeners.forEach(scheduleEngine::addScheduleListener);
            scheduleEngine.setTransformScheduleMappings(mappings);
            // Engines are only appended here; running execute again adds another engine per
            // project until StopScheduleHandler clears the list.
            scheduleEngines.add(scheduleEngine);
            scheduleEngine.start();
        }
        // Disables this command at once rather than waiting for a scheduleStarted event.
        setBaseEnabled(false);
        return null;
    }

}
