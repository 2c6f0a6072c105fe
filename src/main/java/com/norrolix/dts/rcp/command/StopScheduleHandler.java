/*
 * Stops every engine that StartScheduleHandler started. It shares that handler's static engine and
 * listener lists, and its enablement mirrors whether any engine runs. The listener its constructor
 * registers keeps this in step with engine events.
 */
package com.norrolix.dts.rcp.command;

import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.schedule.ScheduleEngine;
import com.norrolix.dts.schedule.ScheduleListener;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * 停止任务调度
 */
public class StopScheduleHandler extends AbstractHandler
{

    public StopScheduleHandler()
    {
        StartScheduleHandler.scheduleListeners.add(new ScheduleListener()
        {

            @Override
            public void scheduleStarted()
            {
                // Stop is enabled only while an engine is running.
                setBaseEnabled(StartScheduleHandler.isStarted());
            }

            @Override
            public void scheduleStopped()
            {
                setBaseEnabled(StartScheduleHandler.isStarted());
            }

            // Scheduled transforms are run by the listener that StartScheduleHandler registers;
            // this one only tracks enablement.
            @Override
            public void transformScheduled(Plugin transform)
            {
            }

            @Override
            public void changeState(boolean hasSchedule)
            {
                // 未启动调度,禁用
                if (!StartScheduleHandler.isStarted())
                {
                    setBaseEnabled(false);
                }
                else
                {
                    // While an engine runs, enablement follows hasSchedule.
                    setBaseEnabled(hasSchedule);
                }
            }
        });
    }

    @Override
    public void setEnabled(Object evaluationContext)
    {
        setBaseEnabled(StartScheduleHandler.isStarted());
    }

    @Override
    public boolean isEnabled()
    {
        return StartScheduleHandler.isStarted();
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // Each engine is stopped, then the list is cleared, so isStarted turns false and a later
        // start builds fresh engines.
        StartScheduleHandler.scheduleEngines.forEach(ScheduleEngine::stop);
        StartScheduleHandler.scheduleEngines.clear();
        setBaseEnabled(false);
        return null;
    }

}
