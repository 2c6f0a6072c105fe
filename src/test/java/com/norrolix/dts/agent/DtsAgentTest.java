/*
 * Tests a DTS agent in the same JVM, reached only through DtsAgentClient. Before all tests it
 * saves the service key with Command's INSTALL_SERVICE_KEY, picks a free loopback port, starts
 * DtsAgent there and creates AGT.ITEMS. After all tests it unbinds the RPC services and restores
 * the key file and dm.standin.dir. The running tests send a saved DM-to-CSV task, poll the
 * summaries until the run ends, and then read the log, stored tasks and exported files. They share
 * one agent and table and use plugin ids 29 and 30.
 */
package com.norrolix.dts.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.util.rpc.Rpc;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.cmd.Command;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.PrivateConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An agent started on a free loopback port with the key INSTALL_SERVICE_KEY wrote runs a DM ==> CSV
 * task that DtsAgentClient sends it, and gives its progress, its log and the exported file back; a
 * client with another key is refused.
 */
class DtsAgentTest {

	private static final String KEY = "agent-test-key";

	@TempDir
	static Path dir;

	private static int port;

	private static String dmDir;

	/**
	 * The key file's earlier bytes, or null when it had none; stopAgent writes them back or
	 * deletes the file.
	 */
	private static byte[] oldKey;

	@BeforeAll
	static void startAgent() throws Exception {
		dmDir = System.getProperty("dm.standin.dir");
		System.setProperty("dm.standin.dir", dir.resolve("dm").toString());
		File keyFile = new File(DtsAgent.KEY_FILE_PATH);
		oldKey = keyFile.exists() ? Files.readAllBytes(keyFile.toPath()) : null;
		Command.main(new String[] { "INSTALL_SERVICE_KEY", KEY });
		// Port 0 makes the system choose a free port, and the socket is closed so the agent can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		DtsAgent.start(port, false);
		DmCsvTask.createTable();
	}

	@AfterAll
	static void stopAgent() throws Exception {
		Rpc.unbindServices();
		System.setProperty("dm.standin.dir", dmDir == null ? "" : dmDir);
		if (oldKey != null) {
			Files.write(new File(DtsAgent.KEY_FILE_PATH).toPath(), oldKey);
		} else {
			Files.deleteIfExists(new File(DtsAgent.KEY_FILE_PATH).toPath());
		}
	}

	@Test
	void runsDmToCsvTaskSentByTheClient() throws Exception {
		DtsAgentInfo agent = new DtsAgentInfo("127.0.0.1", port, KEY);
		// the agent page's check makes the one agent the main one
		assertTrue(DtsAgentClient.checkMainAgent(Arrays.asList(agent)));
		// and passes its process port check: it has none
		assertTrue(DtsAgentClient.checkProcessPort(agent));
		// This same param goes with every later client call about the run.
		PluginParam param = new PluginParam(null, PluginType.TRANSFORM, 29, System.currentTimeMillis(), null);
		File task = dir.resolve("items.xml").toFile();
		DmCsvTask.save(task, dir.resolve("csv").toFile());
		DtsAgentClient.execute(agent, param, task.getPath(), new PrivateConfig(), 0);

		BaseSummary total = null;
		long end = System.currentTimeMillis() + 60000;
		// Polls every half second for up to a minute; the loop goes on while the summary is null
		// or not finished.
		while ((total == null || !total.getResult().isFinished()) && System.currentTimeMillis() < end) {
			Thread.sleep(500);
			total = BaseSummary.getTotalSummary(DtsAgentClient.getSummarys(agent, param));
		}
		assertNotNull(total);
		assertTrue(total.getResult().isFinished() && total.getResult().isSuccessful());
		// Every task finished: the finished count equals the task count.
		assertEquals(total.getResult().getTaskCount(), total.getResult().getFinishedCount());
		// The third argument is 1 << 20 = 1048576; the line checked is the copy end of AGT.ITEMS
		// with 3 rows copied.
		String log = DtsAgentClient.getLog(agent, param, 1 << 20, false);
		assertTrue(log.contains("\"AGT.ITEMS\"}@COPY_DATA:END:COPIED=3"), log);

		File back = dir.resolve("back").toFile();
		DtsAgentClient.downloadDestFile(agent, param, back.getPath(), false);
		List<Path> csv;
		try (Stream<Path> files = Files.walk(back.toPath())) {
			csv = files.filter(file -> file.toString().endsWith("ITEMS.csv")).collect(Collectors.toList());
		}
		assertEquals(1, csv.size());
		List<String> lines = Files.readAllLines(csv.get(0), StandardCharsets.UTF_8);
		assertEquals(4, lines.size());
		assertEquals("\"1\",\"Grüße, Welt\",\"12.50\"", lines.get(1));
	}

	@Test
	void runsAgainATaskThatFailed() throws Exception {
		DtsAgentInfo agent = new DtsAgentInfo("127.0.0.1", port, KEY);
		assertTrue(DtsAgentClient.checkMainAgent(Arrays.asList(agent)));
		PluginParam param = new PluginParam(null, PluginType.TRANSFORM, 30, System.currentTimeMillis(), null);
		File task = dir.resolve("again.xml").toFile();
		DmCsvTask.save(task, dir.resolve("again").toFile());
		// a file where the agent puts the CSV folder: the copy fails until it is gone
		File csv = new File(Paths.createPaths(DtsAgent.NAME, PluginType.TRANSFORM, 30, param.getExecuteId()).getBaseDir(), "destfile");
		csv.getParentFile().mkdirs();
		Files.createFile(csv.toPath());
		DtsAgentClient.execute(agent, param, task.getPath(), new PrivateConfig(), 0);
		// Waits for the run to finish with exactly one failed task.
		assertEquals(1, waitForEnd(agent, param, 1).getResult().getFailedCount());
		List<Long> failed = new ArrayList<Long>();
		// Page 1 of up to 100 stored tasks; each key is turned back into the task id redoTasks
		// takes.
		for (String key : DtsAgentClient.getStorageTasks(agent, param, 1, 100, false, null, 0).getIdList()) {
			failed.add(MbbDataPosition.keyToObject(key).getId());
		}
		Files.delete(csv.toPath());

		DtsAgentClient.redoTasks(agent, param, failed, new HashMap<Long, String>(), false, new PrivateConfig(), 0);
		BaseSummary total = waitForEnd(agent, param, 0);
		assertEquals(0, total.getResult().getFailedCount());
		assertEquals(total.getResult().getTaskCount(), total.getResult().getFinishedCount());
		// csv now names the folder the redo made, and it must hold one ITEMS.csv.
		try (Stream<Path> files = Files.walk(csv.toPath())) {
			assertEquals(1, files.filter(file -> file.toString().endsWith("ITEMS.csv")).count());
		}
		// the run's threads end with it
		long end = System.currentTimeMillis() + 10000;
		// No earlier snapshot is taken here, so any DMDTS- thread in the JVM keeps the wait going,
		// for up to 10 seconds.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("DMDTS-"))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("DMDTS-")));
	}

	/**
	 * The total summary once the run has ended with so many tasks failed, or at the latest after a
	 * minute.
	 */
	private static BaseSummary waitForEnd(DtsAgentInfo agent, PluginParam param, int failed) throws Exception {
		BaseSummary total = null;
		long end = System.currentTimeMillis() + 60000;
		// Ends once the run has finished with exactly the given failed count, or after a minute;
		// the last summary is returned either way.
		while ((total == null || !total.getResult().isFinished() || total.getResult().getFailedCount() != failed)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(500);
			total = BaseSummary.getTotalSummary(DtsAgentClient.getSummarys(agent, param));
		}
		return total;
	}

	@Test
	void refusesAnotherKey() {
		// A wrong key must throw SecurityException with exactly the message Service key refused.
		SecurityException refused = assertThrows(SecurityException.class,
				() -> DtsAgentClient.test(new DtsAgentInfo("127.0.0.1", port, "guess")));
		assertEquals("Service key refused", refused.getMessage());
	}
}
