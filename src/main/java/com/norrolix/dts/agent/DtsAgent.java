/*
 * Runs a DTS agent process that serves IDtsAgentApiService over RPC on a given port. start sets
 * the console title, generates the app id, scans the registry until it finishes, assigns the
 * static id, loads or creates the service key file, and then binds the service. With the console
 * on, it then blocks reading standard input until "exit" and unbinds all services. With the
 * console off, it returns with the service still bound, and the caller must unbind.
 */
package com.norrolix.dts.agent;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.registry.IRegistryHandler;
import com.norrolix.common.registry.manager.IRegistryManager;
import com.norrolix.common.script.ScriptRegistryHandler;
import com.norrolix.common.service.registry.handler.DefaultServiceRegistryHandler;
import com.norrolix.common.util.IdGenerator;
import com.norrolix.common.util.JarUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.console.ConsoleUtil;
import com.norrolix.common.util.rpc.Rpc;
import com.norrolix.dts.Globals;
import com.norrolix.dts.api.DtsAgentApiService;
import com.norrolix.dts.api.IDtsAgentApiService;
import com.norrolix.dts.core.transformer.TransformerRegistryHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class DtsAgent {

	public static final String NAME = "DtsAgent";

	/**
	 * Read once, when the class is initialised; KEY_FILE_PATH is built from it at the same time.
	 */
	public static final String DTS_AGENT_HOME = Globals.getLogAndReportDirPath();

	public static final String KEY_FILE_PATH = DTS_AGENT_HOME + SystemUtil.FILE_SEPARATOR + "service.key";

	public static final String DTS_AGENT_HOME_PROP = "dts.agent.home";

	public static final String ENCODING = "UTF-8";

	public static final Log log = LogFactory.getLog(DtsAgent.class);

	/**
	 * Set on each start, after the registry has finished and after the app id was generated for
	 * NAME.
	 */
	public static long id;

	public static void start(int port) throws Exception {
		start(port, true);
	}

	/**
	 * Order matters: the app id is generated before the registry starts and before id is drawn,
	 * and the key is set on Rpc before the port is bound.
	 */
	public static void start(int port, boolean console) throws Exception {
		ConsoleUtil.setConsoleTitle(NAME);

		IdGenerator.generateAppId(NAME);
		startRegistry();
		id = IdGenerator.generate();

		try {
			fillServiceKey();
			startService(port);
		} catch (Throwable t) {
			throw t;
		}
		if (console) {
			System.out.println("DtsAgent Start!");
			console();
			Rpc.unbindServices();
		}
	}

	/**
	 * If no key file exists, one is installed with a null engine, which installKey turns into its
	 * default engine; an install IOException is only printed, and a null result from decodeKey
	 * leaves Rpc without a key.
	 */
	private static void fillServiceKey() {
		File file = new File(KEY_FILE_PATH);
		if (!file.exists()) {
			try {
				ServiceKeyUtil.installKey(KEY_FILE_PATH, null, "<SERVICE_KEY>");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		ServiceKey key = ServiceKeyUtil.decodeKey(KEY_FILE_PATH);
		if (key != null) {
			Rpc.setServiceKey(key.getPlainKey());
		}
	}

	/**
	 * Returns the port it was given; binding errors propagate to start.
	 */
	private static int startService(int port) {
		try {
			Rpc.bindService(port, IDtsAgentApiService.class, new DtsAgentApiService());
			return port;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Lines are trimmed and lower-cased, so " EXIT " ends the loop; blank lines sleep 500 ms, and
	 * a failed read leaves input null, which sleeps 10 s and then 500 ms before the next try.
	 */
	private static void console() throws Exception {
		Scanner scanner = new Scanner(System.in);
		while (true) {
			String input = null;
			try {
				input = StringUtil.trimToEmpty(scanner.nextLine());
			} catch (Exception e) {
				MiscUtil.sleep(10000);
			}
			if (StringUtil.isEmpty(input)) {
				MiscUtil.sleep(500);
				continue;
			}
			input = input.toLowerCase();
			switch (input) {
				case "exit": {
					MiscUtil.close(scanner);
					return;
				}
			}
		}
	}

	/**
	 * The only bundle scanned is the jar or directory that holds DtsAgent, read through
	 * DtsRegistryManager; the default service handler is added before the transformer and script
	 * handlers, and waitFinish blocks until scanning is done, so the service is bound only
	 * afterwards.
	 */
	private static void startRegistry() {
		List<Object> bundles = new ArrayList<>();
		String fileName = JarUtil.getPackageFile(DtsAgent.class).getPath();
		bundles.add(new File(fileName).getPath());
		IRegistryManager registryManager = new DtsRegistryManager();
		registryManager.addHandler(new DefaultServiceRegistryHandler());
		IRegistryHandler[] handlers = getRegistryHandlers();
		if (handlers != null) {
			for (IRegistryHandler registryHandler : handlers) {
				registryManager.addHandler(registryHandler);
			}
		}
		registryManager.addBundles(bundles.toArray());
		registryManager.start();
		registryManager.waitFinish();
	}

	private static IRegistryHandler[] getRegistryHandlers() {
		return new IRegistryHandler[] { new TransformerRegistryHandler(), new ScriptRegistryHandler() };
	}

}
