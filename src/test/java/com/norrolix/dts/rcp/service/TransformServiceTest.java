/*
 * Round-trips the workbench model through TransformService. A project, a plugin, a schedule and a
 * job linking them are added, and then the service's cached tree is dropped. Everything is then
 * read back from dts.xml under ROOT. The job's transforms and schedules must come back equal to
 * the objects saved, and the plugin must carry its project's name. A second test checks that a
 * project whose name holds an apostrophe is found. Each test deletes its project at the end.
 */
package com.norrolix.dts.rcp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A project saved with a job, a plugin and a schedule reads back from dts.xml, the job's plugin
 * and schedule resolved from the ids it stores.
 */
public class TransformServiceTest {

	/** dts.xml goes here (the build's test data folder) rather than into the user's tool data directory. */
	static final String ROOT = new File(System.getProperty("explorer.root",
			new File(System.getProperty("java.io.tmpdir"), "dts-rcp-test").getPath())).getAbsolutePath();

	@BeforeAll
	static void useTempRoot() {
		// The property has to be set before Constant first reads it; the assumption below tells
		// whether that happened in time.
		System.setProperty("explorer.root", ROOT);
		// mkdirs returns false without error when the folder already exists, so reruns are fine.
		new File(ROOT).mkdirs();
		// The root is read once per JVM; skip if another test fixed it elsewhere.
		assumeTrue(ROOT.equals(Constant.EXPLORER_ROOT));
	}

	@Test
	public void savesProjectWithJobPluginAndScheduleAndReadsThemBack() {
		TransformService service = TransformService.getInstance();
		// The clock gives ids and names that differ from run to run, so entries left in dts.xml by
		// an earlier run do not collide. The plugin, schedule and job take id+1, id+2 and id+3.
		long id = System.currentTimeMillis();

		Project project = new Project();
		project.setId(id);
		project.setName("p" + id);
		project.setDescription("project");
		service.addProject(project, null, null);

		Plugin plugin = new Plugin();
		plugin.setId(id + 1);
		plugin.setName("copy");
		plugin.setType(PluginType.TRANSFORM);
		plugin.setProjectId(id);
		plugin.setMaxSaveHistoryCount(3);
		service.addPlugin(plugin, null, null);

		Schedule schedule = new Schedule();
		schedule.setId(String.valueOf(id + 2));
		schedule.setName("daily");
		schedule.setProjectId(id);
		schedule.setType(2);
		schedule.setFreqenceInterval(1);
		schedule.setStartTime("01:30:00");
		schedule.setEndTime("");
		schedule.setDuringStartDate("2024-01-01");
		schedule.setDuringEndDate("");
		schedule.setCreateDate("2024-01-01 00:00:00");
		service.addSchedule(schedule, null, null);

		Job job = new Job();
		job.setId(id + 3);
		job.setName("nightly");
		job.setProjectId(id);
		job.setTransforms(Arrays.asList(plugin));
		job.setSchedules(Arrays.asList(schedule));
		service.addJob(job, null, null);

		// Forget the cached tree so everything below comes from the file.
		service.destroy();
		// getProjectByName must reload the tree that destroy dropped.
		Project read = service.getProjectByName("p" + id);
		assertNotNull(read);
		assertEquals(id, read.getId());
		assertEquals("project", read.getDescription());

		List<Job> jobs = service.getJobs(read);
		assertEquals(1, jobs.size());
		Job readJob = jobs.get(0);
		assertEquals("nightly", readJob.getName());
		assertEquals(1, readJob.getTransforms().size());
		Plugin readPlugin = readJob.getTransforms().get(0);
		// Compares the saved plugin with the one rebuilt from the file, so whatever fields
		// Plugin.equals uses must survive saving.
		assertEquals(plugin, readPlugin);
		assertEquals("copy", readPlugin.getName());
		assertEquals(3, readPlugin.getMaxSaveHistoryCount());
		// projectName was never set on the plugin; the reader fills it in from the owning project.
		assertEquals(read.getName(), readPlugin.getProjectName());
		assertEquals(1, readJob.getSchedules().size());
		Schedule readSchedule = readJob.getSchedules().get(0);
		assertEquals(schedule, readSchedule);
		assertEquals(2, readSchedule.getType());
		assertEquals("01:30:00", readSchedule.getStartTime());
		// Both listings are expected to hold just the one plugin and the one schedule saved for
		// this project.
		assertEquals(Arrays.asList(plugin), service.getPlugins(read, PluginType.TRANSFORM));
		assertEquals(Arrays.asList(schedule), service.getSchedules(read, true));

		// Removes the project so its entries do not pile up in dts.xml across runs.
		service.deleteProject(read);
	}

	@Test
	public void findsProjectWhoseNameHasAnApostrophe() {
		TransformService service = TransformService.getInstance();
		// Adding 10 keeps this id apart from the first test's range, id to id+3, even if both
		// tests read the same millisecond.
		long id = System.currentTimeMillis() + 10;

		Project project = new Project();
		project.setId(id);
		// The apostrophe is the case under test; isProjectExist must match the full name including
		// it.
		project.setName("Bob's " + id);
		service.addProject(project, null, null);

		assertTrue(service.isProjectExist("Bob's " + id));

		service.deleteProject(project);
	}
}
