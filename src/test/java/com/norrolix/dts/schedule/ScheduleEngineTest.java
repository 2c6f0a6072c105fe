/*
 * Drives the ScheduleEngine against schedules saved through TransformService, each test in its own
 * project. The first test wires a DmCsvTask plugin into a job with a run-once schedule and starts
 * scheduling through the workbench's start handler. It polls the plugin's history via
 * DtsApiService until a run finishes and expects exactly one successful entry. The other two tests
 * build an engine for one project directly, map one plugin to schedules, and inspect
 * getScheduleTaskMap. The monthly test checks the day each TimerTask is queued for, and the weekly
 * test checks that the schedule is queued again after refresh. Each test deletes its project in a
 * finally block.
 */
package com.norrolix.dts.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.dts.agent.DmCsvTask;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.model.History;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.rcp.command.StartScheduleHandler;
import com.norrolix.dts.rcp.command.StopScheduleHandler;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.model.TransformScheduleMapping;
import com.norrolix.dts.rcp.service.TransformService;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Schedule > Start of the workbench: a job whose schedule is due now runs its plugin once through
 * the ScheduleEngine, and the plugin's history lists that one finished run; Stop ends the engine.
 */
public class ScheduleEngineTest {

	@TempDir
	Path dir;

	@Test
	public void dueScheduleRunsItsJobOnce() throws Exception {
		// Keeps the previous value so the finally block can put it back.
		String dmDir = System.getProperty("dm.standin.dir");
		// Points dm.standin.dir at the temp folder before DmCsvTask creates its table.
		System.setProperty("dm.standin.dir", dir.resolve("dm").toString());
		TransformService service = TransformService.getInstance();
		long id = System.currentTimeMillis();
		Project project = new Project();
		project.setId(id);
		project.setName("s" + id);
		service.addProject(project, null, null);
		try {
			// Plugin registration and table creation run inside the try, so a failure here still
			// deletes the project.
			DmCsvTask.registerPlugins();
			DmCsvTask.createTable();
			Plugin plugin = new Plugin();
			plugin.setId(id + 1);
			plugin.setName("items to csv");
			plugin.setType(PluginType.TRANSFORM);
			plugin.setProjectId(id);
			service.addPlugin(plugin, null, null);
			// the plugin's configuration, where the workbench keeps it
			Paths paths = new Paths(project.getName(), plugin.getId(), PluginType.TRANSFORM);
			// Paths derives the configuration path from project name, plugin id and type; the CSV
			// output goes under the temp folder.
			DmCsvTask.save(new File(paths.getXmlFilePath()), dir.resolve("csv").toFile());

			// Once, with no start time: due at once.
			Schedule schedule = new Schedule();
			schedule.setId(String.valueOf(id + 2));
			schedule.setName("now");
			schedule.setProjectId(id);
			schedule.setType(1);
			schedule.setStartTime("");
			schedule.setEndTime("");
			schedule.setDuringStartDate("");
			schedule.setDuringEndDate("");
			schedule.setCreateDate("");
			service.addSchedule(schedule, null, null);
			Job job = new Job();
			job.setId(id + 3);
			job.setName("job");
			job.setEnable(true);
			job.setProjectId(id);
			job.setTransforms(Arrays.asList(plugin));
			job.setSchedules(Arrays.asList(schedule));
			service.addJob(job, null, null);

			// Starts scheduling through the same handler as the Schedule > Start command, with a
			// null execution event.
			new StartScheduleHandler().execute(null);
			// Identifies the plugin whose history is read: project name, type and id.
			PluginParam param = new PluginParam(project.getName(), PluginType.TRANSFORM, plugin.getId());
			List<History> historys = null;
			try {
				// Polls every half second for up to 60 seconds and stops early once the first
				// history entry is finished.
				long end = System.currentTimeMillis() + 60000;
				do {
					Thread.sleep(500);
					historys = new DtsApiService().getHistorys(param, 1, 10, 0, Long.MAX_VALUE);
				} while (!finished(historys) && System.currentTimeMillis() < end);
				// a schedule run once does not come again
				Thread.sleep(2000);
				// A second read after the pause shows whether a later run was added.
				historys = new DtsApiService().getHistorys(param, 1, 10, 0, Long.MAX_VALUE);
			} finally {
				// Stopping in finally keeps the engine's timers from outliving the test when
				// polling throws.
				new StopScheduleHandler().execute(null);
			}
			// A second run of the once schedule would make the size 2.
			assertEquals(1, historys.size());
			// finished only checks that the run ended; isSuccessful then rejects a run that ended
			// in error.
			assertTrue(finished(historys) && historys.get(0).getSummary().getResult().isSuccessful());
		} finally {
			service.deleteProject(project);
			// A missing earlier value is restored as an empty string, because System.setProperty
			// rejects a null value.
			System.setProperty("dm.standin.dir", dmDir == null ? "" : dmDir);
		}
	}

	@Test
	public void monthlySchedulesAreQueuedForTheirNextDay() throws Exception {
		TransformService service = TransformService.getInstance();
		long id = System.currentTimeMillis();
		Project project = new Project();
		project.setId(id);
		project.setName("m" + id);
		service.addProject(project, null, null);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Plugin plugin = new Plugin();
			plugin.setId(id + 1);
			plugin.setName("monthly");
			plugin.setType(PluginType.TRANSFORM);
			plugin.setProjectId(id);
			service.addPlugin(plugin, null, null);

			// Every 3 months on the 15th, from the 1st five months ago: runs in the month after this one.
			Calendar start = Calendar.getInstance();
			start.add(Calendar.MONTH, -5);
			start.set(Calendar.DATE, 1);
			// Counting 3-month steps from month M-5 gives M-5, M-2 and M+1; the 15th of M-2 is
			// already past, so the first run due is the 15th of M+1.
			Schedule onDay = schedule(id, id + 2, 4, 3, 15, day.format(start.getTime()));
			Calendar dayRun = Calendar.getInstance();
			dayRun.add(Calendar.MONTH, 1);
			// The expected day is the 15th of next month, which is the start plus two 3-month
			// steps.
			dayRun.set(Calendar.DATE, 15);

			// Monday of the first week, from the 10th of a coming month (not a February of 28 days, whose
			// weekdays fall on the same days in March): runs on the first Monday of the month after.
			start = Calendar.getInstance();
			// Moving to the 1st before adding a month keeps the step from being clamped at the end
			// of a short month.
			start.set(Calendar.DATE, 1);
			start.add(Calendar.MONTH, 1);
			// A month whose actual maximum is 28 is a non-leap February; the start then moves to
			// March, and the expected run falls in April.
			if (start.getActualMaximum(Calendar.DATE) == 28) {
				start.add(Calendar.MONTH, 1);
			}
			start.set(Calendar.DATE, 10);
			// The 10th always comes after that month's first Monday, which falls on the 1st to the
			// 7th, so the first run is the next month's.
			Schedule onWeekday = schedule(id, id + 3, 5, 1, 1, day.format(start.getTime()));
			Calendar weekdayRun = (Calendar) start.clone();
			weekdayRun.add(Calendar.MONTH, 1);
			weekdayRun.set(Calendar.DATE, 1);
			// Walks from the 1st of next month to its first Monday, which takes at most six steps.
			while (weekdayRun.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
				weekdayRun.add(Calendar.DATE, 1);
			}

			service.addSchedule(onDay, null, null);
			service.addSchedule(onWeekday, null, null);
			// The engine is built for this project alone and started directly, without the command
			// handlers.
			ScheduleEngine engine = new ScheduleEngine(project);
			// Both schedules map to the same plugin; the second value of each mapping is the id
			// given to that schedule above.
			engine.setTransformScheduleMappings(Arrays.asList(new TransformScheduleMapping(plugin.getId(), id + 2),
					new TransformScheduleMapping(plugin.getId(), id + 3)));
			engine.start();
			try {
				Map<Schedule, TimerTask> tasks = engine.getScheduleTaskMap();
				long end = System.currentTimeMillis() + 10000;
				// Waits up to 10 seconds, checking every 100 ms, until both schedules are queued.
				while (tasks.size() < 2 && System.currentTimeMillis() < end) {
					Thread.sleep(100);
				}
				// Reads under the map's own lock while the engine may still be changing it.
				synchronized (tasks) {
					// Dates are compared as yyyy-MM-dd, so only the day of the queued run counts,
					// not its 12:00:00 start time.
					assertEquals(day.format(dayRun.getTime()), day.format(tasks.get(onDay).scheduledExecutionTime()));
					assertEquals(day.format(weekdayRun.getTime()), day.format(tasks.get(onWeekday).scheduledExecutionTime()));
				}
			} finally {
				engine.stop();
			}
		} finally {
			service.deleteProject(project);
		}
	}

	@Test
	public void weeklyScheduleIsRegisteredAgainOnRefresh() throws Exception {
		TransformService service = TransformService.getInstance();
		long id = System.currentTimeMillis();
		Project project = new Project();
		project.setId(id);
		project.setName("w" + id);
		service.addProject(project, null, null);
		try {
			Plugin plugin = new Plugin();
			plugin.setId(id + 1);
			plugin.setName("weekly");
			plugin.setType(PluginType.TRANSFORM);
			plugin.setProjectId(id);
			service.addPlugin(plugin, null, null);
			// Every week on Monday and Friday, from today.
			Schedule weekly = schedule(id, id + 2, 3, 1, 0x22, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			service.addSchedule(weekly, null, null);
			ScheduleEngine engine = new ScheduleEngine(project);
			engine.setTransformScheduleMappings(Arrays.asList(new TransformScheduleMapping(plugin.getId(), id + 2)));
			engine.start();
			try {
				Map<Schedule, TimerTask> tasks = engine.getScheduleTaskMap();
				long end = System.currentTimeMillis() + 10000;
				// Waits for the first registration before refreshing.
				while (tasks.isEmpty() && System.currentTimeMillis() < end) {
					Thread.sleep(100);
				}
				engine.refresh();
				end = System.currentTimeMillis() + 10000;
				// The same map reference is polled after refresh, so the check passes only if
				// refresh refills this map rather than swapping in a new one.
				while (tasks.isEmpty() && System.currentTimeMillis() < end) {
					Thread.sleep(100);
				}
				synchronized (tasks) {
					// containsKey finds the entry through Schedule's equals and hashCode.
					assertTrue(tasks.containsKey(weekly));
				}
			} finally {
				engine.stop();
			}
		} finally {
			service.deleteProject(project);
		}
	}

	/**
	 * Only type, interval, sub-interval and start date vary between tests. The start time is
	 * always noon, and the end time, end date and create date are empty.
	 */
	private static Schedule schedule(long projectId, long id, int type, int interval, int subInterval, String startDate) {
		Schedule schedule = new Schedule();
		schedule.setId(String.valueOf(id));
		schedule.setName("s" + id);
		schedule.setProjectId(projectId);
		schedule.setType(type);
		schedule.setFreqenceInterval(interval);
		schedule.setFreqenceSubInterval(subInterval);
		schedule.setStartTime("12:00:00");
		schedule.setEndTime("");
		schedule.setDuringStartDate(startDate);
		schedule.setDuringEndDate("");
		schedule.setCreateDate("");
		return schedule;
	}

	/**
	 * An empty list, or a first entry without a summary, counts as not finished yet; otherwise the
	 * first entry's result decides.
	 */
	private static boolean finished(List<History> historys) {
		return !historys.isEmpty() && historys.get(0).getSummary() != null
				&& historys.get(0).getSummary().getResult().isFinished();
	}
}
