/*
 * Callbacks for schedule start and stop, a plugin's scheduled transform, and boolean state
 * changes.
 */
package com.norrolix.dts.schedule;

import com.norrolix.dts.rcp.model.Plugin;

public interface ScheduleListener {

    public void scheduleStarted();

    public void scheduleStopped();

    public void transformScheduled(Plugin plugin);

    public void changeState(boolean state);
}
