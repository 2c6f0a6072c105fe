package com.norrolix.dts.rcp.command;

import com.norrolix.dts.rcp.model.Transform;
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
        final ScheduleEngine scheduleEngine = ScheduleEngine.getInstance();
        scheduleEngine.addScheduleListener(new ScheduleListener()
        {

            @Override
            public void scheduleStarted()
            {
                // Stop is enabled only while the engine is running.
                setBaseEnabled(scheduleEngine.isStarted());
            }

            @Override
            public void scheduleStopped()
            {
                setBaseEnabled(scheduleEngine.isStarted());
            }

            @Override
            public void transformScheduled(Transform transform)
            {
            }

            @Override
            public void changeState(boolean hasSchedule)
            {
                // 未启动调度,禁用
                if (!scheduleEngine.isStarted())
                {
                    setBaseEnabled(false);
                }
                else
                {
                    // While running, stop follows whether any schedule remains.
                    setBaseEnabled(hasSchedule);
                }
            }
        });
    }

    @Override
    public void setEnabled(Object evaluationContext)
    {
        ScheduleEngine scheduleEngine = ScheduleEngine.getInstance();
        setBaseEnabled(scheduleEngine.isStarted());
    }

    @Override
    public boolean isEnabled()
    {
        return ScheduleEngine.getInstance().isStarted();
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        ScheduleEngine scheduleEngine = ScheduleEngine.getInstance();
        scheduleEngine.stop();
        // Disabled at once; scheduleStopped later sets the same state.
        setBaseEnabled(false);
        return null;
    }

}
