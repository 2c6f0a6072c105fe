package com.norrolix.dts.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.model.TransformScheduleMapping;
import com.norrolix.dts.rcp.service.TransformService;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A schedule that is due hands the plugins mapped to it, and only those, to the engine's
 * listeners.
 */
public class ScheduleEngineTest {

	/** dts.xml goes here rather than into the user's tool data directory. */
	static final String ROOT = new File(System.getProperty("java.io.tmpdir"), "dts-rcp-test").getAbsolutePath();

	@BeforeAll
	static void useTempRoot() {
		System.setProperty("explorer.root", ROOT);
		new File(ROOT).mkdirs();
		// The root is read once per JVM; skip if another test fixed it elsewhere.
		assumeTrue(ROOT.equals(Constant.EXPLORER_ROOT));
	}

	private static Plugin addPlugin(TransformService service, long projectId, long id) {
		Plugin plugin = new Plugin();
		plugin.setId(id);
		plugin.setName("plugin" + id);
		plugin.setType(PluginType.TRANSFORM);
		plugin.setProjectId(projectId);
		service.addPlugin(plugin, null, null);
		return plugin;
	}

	@Test
	public void firesDueScheduleToListener() throws Exception {
		TransformService service = TransformService.getInstance();
		long id = System.currentTimeMillis();
		Project project = new Project();
		project.setId(id);
		project.setName("s" + id);
		service.addProject(project, null, null);
		Plugin mapped = addPlugin(service, id, id + 1);
		addPlugin(service, id, id + 2);

		// Once, with no start time: due at once.
		Schedule schedule = new Schedule();
		schedule.setId(String.valueOf(id + 3));
		schedule.setName("now");
		schedule.setProjectId(id);
		schedule.setType(1);
		schedule.setStartTime("");
		schedule.setEndTime("");
		schedule.setDuringStartDate("");
		schedule.setDuringEndDate("");
		schedule.setCreateDate("");
		service.addSchedule(schedule, null, null);

		List<Plugin> fired = new CopyOnWriteArrayList<Plugin>();
		CountDownLatch latch = new CountDownLatch(1);
		ScheduleEngine engine = new ScheduleEngine(project);
		engine.addScheduleListener(new ScheduleListener() {
			public void scheduleStarted() {
			}

			public void scheduleStopped() {
			}

			public void transformScheduled(Plugin plugin) {
				fired.add(plugin);
				latch.countDown();
			}

			public void changeState(boolean state) {
			}
		});
		engine.setTransformScheduleMappings(Arrays.asList(new TransformScheduleMapping(mapped.getId(), id + 3)));
		engine.start();
		try {
			assertTrue(latch.await(10, TimeUnit.SECONDS));
		} finally {
			engine.stop();
			service.deleteProject(project);
		}
		assertEquals(Arrays.asList(mapped), fired);
	}
}
