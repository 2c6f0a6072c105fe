package com.norrolix.dts;

import com.norrolix.dts.core.data.reader.MultiTaskReader;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: writes a task the way its pages save it, runs the file as the headless start does
 * (Startup with the file) and reads back the run's folder and stored tasks.
 */
public class TaskFileRun {

	/**
	 * Writes the pages of the pluginer's configuration into a file, runs it and returns the paths
	 * of the run (the newest run folder of its kind).
	 */
	public static Paths run(IPluginer pluginer, File dir, String... pages) throws Throwable {
		for (String page : pages) {
			pluginer.getConfiguration().writePage(pluginer, page);
		}
		File file = new File(dir, "task.xml");
		pluginer.getConfiguration().write(pluginer, new FileOutputStream(file));
		new Startup().start(file.getPath());
		PluginType type = pluginer.getPluginType();
		long newest = 0;
		for (File run : new File(new Paths(null, 0, type).getBaseDir(-1)).listFiles(File::isDirectory)) {
			if (run.getName().matches("\\d+")) {
				newest = Math.max(newest, Long.parseLong(run.getName()));
			}
		}
		Paths paths = new Paths(null, 0, type);
		paths.setExecuteTime(newest);
		return paths;
	}

	/**
	 * The tasks the run stored (finished and failed), with an item.
	 */
	public static List<StorageTask> tasks(Paths paths) {
		List<StorageTask> list = new ArrayList<StorageTask>();
		new MultiTaskReader(paths).traverseDatas((BaseFilter) null, tasks -> {
			for (StorageTask task : tasks) {
				if (task.getItem() != null) {
					list.add(task);
				}
			}
			return true;
		});
		return list;
	}

	public static String mysqlUrl(String database) {
		return "jdbc:mysql://" + System.getProperty("test.mysql.host", "127.0.0.1") + ":"
				+ System.getProperty("test.mysql.port", "3306") + "/" + database;
	}

	public static DTSSession session(String url, String driver, String user, String password) {
		DTSSession session = new DTSSession();
		session.setJdbcURL(url);
		session.setDriverClass(driver);
		session.setUserName(user);
		session.setPassword(password);
		return session;
	}

	public static DTSSession mysqlSession(String database) {
		return session(mysqlUrl(database), "com.mysql.cj.jdbc.Driver", System.getProperty("test.db.user", "dts"),
				System.getProperty("test.db.password", "dts"));
	}
}
