/*
 * Runs MySQL-to-DM tasks end to end through Startup.start in this JVM. Each test fills a
 * Transformer's metadata with sessions, mode and items with their strategies, writes the six
 * wizard pages and saves the configuration to an XML file. It then runs that file with System.out
 * captured and checks the log and the DM tables over JDBC. For each test, dm.standin.dir points
 * into the JUnit temp folder and is put back in finally. The first test also compares live threads
 * with a snapshot to see that DMDTS- threads started by the runs end.
 */
package com.norrolix.dts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.MysqlDialect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A MySQL ==> DM task saved the way the wizard saves it runs headless through Startup: the shop
 * sample's rows, keys and view arrive in DM, a second run into the existing objects finishes too,
 * and no thread of the run is left behind.
 */
class StartupTaskFileTest {

	/**
	 * A field, not static, so each test gets a new folder and its DM data under dir/dm starts
	 * empty.
	 */
	@TempDir
	Path dir;

	@Test
	void savedMysqlToDmTaskRunsHeadless() throws Throwable {
		// Kept for the finally block; System.setProperty rejects a null value, so an absent
		// property is restored as an empty string.
		String dmDir = System.getProperty("dm.standin.dir");
		System.setProperty("dm.standin.dir", dir.resolve("dm").toString());
		// The snapshot lets runThreadAlive ignore DMDTS- threads that existed before these runs.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		try {
			File file = saveTask();
			String first = run(file);
			// The whole log is the assertion message, so a failure shows the run's output.
			assertTrue(first.contains("failed 0, canceled 0"), first);
			try (Connection dm = DriverManager.getConnection("jdbc:dm://localhost:5236", "SYSDBA", "SYSDBA001");
					Statement stmt = dm.createStatement()) {
				// Expected counts from the shop sample: 4 customers, 3 orders of customers 1 and
				// 3, 2 rows in rich, and the accented name with a NULL city surviving the copy.
				assertEquals(4, count(stmt, "SELECT COUNT(*) FROM SHOP.CUSTOMER"));
				assertEquals(3, count(stmt, "SELECT COUNT(*) FROM SHOP.ORDERS WHERE CUSTOMER_ID IN (1, 3)"));
				assertEquals(2, count(stmt, "SELECT COUNT(*) FROM SHOP.RICH"));
				assertEquals(1, count(stmt, "SELECT COUNT(*) FROM SHOP.CUSTOMER WHERE NAME = 'Chloé' AND CITY IS NULL"));
				// Only the first row of each metadata result is checked: CUSTOMER's key column and
				// the table ORDERS' foreign key refers to.
				ResultSet keys = dm.getMetaData().getPrimaryKeys(null, "SHOP", "CUSTOMER");
				assertTrue(keys.next());
				assertEquals("ID", keys.getString("COLUMN_NAME"));
				ResultSet foreign = dm.getMetaData().getImportedKeys(null, "SHOP", "ORDERS");
				assertTrue(foreign.next());
				assertEquals("CUSTOMER", foreign.getString("PKTABLE_NAME"));
			}

			// The second run meets the objects of the first, which the saved destIfExist
			// DROP_AND_CREATE and cascadeDrop strategies replace, and must still end with none
			// failed or canceled.
			String second = run(file);
			assertTrue(second.contains("failed 0, canceled 0"), second);
			// the run's pools end with it, so their threads die soon after
			long end = System.currentTimeMillis() + 10000;
			while (runThreadAlive(before) && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertFalse(runThreadAlive(before));
		} finally {
			System.setProperty("dm.standin.dir", dmDir == null ? "" : dmDir);
		}
	}

	/**
	 * The orders copied into an existing DM table whose NOTE holds five characters, with "ignore
	 * error data" checked: the two orders that don't fit are skipped and the copy finishes.
	 */
	@Test
	void ignoredErrorRowsLetTheCopyFinish() throws Throwable {
		String dmDir = System.getProperty("dm.standin.dir");
		System.setProperty("dm.standin.dir", dir.resolve("dm").toString());
		Dm7Dialect dm7 = new Dm7Dialect();
		// Loads the DM driver class before the direct connection below.
		Class.forName(dm7.getJdbcDriver());
		try (Connection dm = DriverManager.getConnection("jdbc:dm://localhost:5236", "SYSDBA", "SYSDBA001");
				Statement stmt = dm.createStatement()) {
			// The table exists before the run, with NOTE only five characters wide; the create
			// strategy is switched off below, so the copy writes into this table.
			stmt.executeUpdate("CREATE SCHEMA SHOP");
			stmt.executeUpdate("CREATE TABLE SHOP.ORDERS(ID INT NOT NULL, CUSTOMER_ID INT, TOTAL DEC(10,2), NOTE VARCHAR(5))");
			Transformer transformer = new Transformer();
			TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
			MysqlDialect mysql = new MysqlDialect();
			metaData.setSourceSession(session(mysql.getJdbcURL(System.getProperty("test.mysql.host", "127.0.0.1"),
					Integer.getInteger("test.mysql.port", 3306), "shop", null), mysql.getJdbcDriver(),
					System.getProperty("test.db.user", "dts"), System.getProperty("test.db.password", "dts")));
			metaData.setSourceCatalog("shop");
			metaData.setDestSession(session(dm7.getJdbcURL("localhost", 5236, null, null), dm7.getJdbcDriver(), "SYSDBA", "SYSDBA001"));
			metaData.setTransformMode(TransformMode.SELECT_OBJECT);
			TransformItem item = new TransformItem();
			item.setSourceSchema("shop");
			item.setDestSchema("SHOP");
			item.setSourceObject(TransformObject.create(1, "shop", "orders"));
			item.setDestObject(TransformObject.create(1, "SHOP", "ORDERS"));
			// Starts from the type's defaults, then turns create and fk off and ignoreErrorData
			// on.
			item.setStrategys(transformer.getDefaultStrategies(item.getItemType(), false));
			item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, false));
			item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.fk, false));
			item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.ignoreErrorData, true));
			metaData.setItems(new ArrayList<BaseItem>(List.of(item)));
			for (String page : new String[] { "Source", "Destination", "Config", "Mode", "Object", "Object_strategy" }) {
				transformer.getConfiguration().writePage(transformer, page);
			}
			File file = dir.resolve("orders.xml").toFile();
			try (FileOutputStream out = new FileOutputStream(file)) {
				transformer.getConfiguration().write(transformer, out);
			}
			String log = run(file);
			assertTrue(log.contains("failed 0, canceled 0"), log);
			// Only ID 2 is checked, as one of the orders that fits in NOTE.
			assertEquals(1, count(stmt, "SELECT COUNT(*) FROM SHOP.ORDERS WHERE ID = 2"));
		} finally {
			System.setProperty("dm.standin.dir", dmDir == null ? "" : dmDir);
		}
	}

	/** The wizard's pages, filled as a user fills them, written page by page into a task file. */
	private File saveTask() throws Exception {
		Transformer transformer = new Transformer();
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		metaData.setName("shop to dm");
		MysqlDialect mysql = new MysqlDialect();
		metaData.setSourceSession(session(mysql.getJdbcURL(System.getProperty("test.mysql.host", "127.0.0.1"),
				Integer.getInteger("test.mysql.port", 3306), "shop", null), mysql.getJdbcDriver(),
				System.getProperty("test.db.user", "dts"), System.getProperty("test.db.password", "dts")));
		metaData.setSourceCatalog("shop");
		Dm7Dialect dm = new Dm7Dialect();
		DTSSession dest = session(dm.getJdbcURL("localhost", 5236, null, null), dm.getJdbcDriver(), "SYSDBA", "SYSDBA001");
		// dmType is set only on this task's destination; the orders task leaves it unset.
		dest.set("dmType", "DM7");
		metaData.setDestSession(dest);
		metaData.setTransformMode(TransformMode.SELECT_OBJECT);

		List<BaseItem> items = new ArrayList<BaseItem>();
		// An item with schemas and no object stands for schema SHOP itself.
		TransformItem schema = new TransformItem();
		schema.setSourceSchema("shop");
		schema.setDestSchema("SHOP");
		// the mode page's "create schema" check box
		schema.addCreateStrategy();
		items.add(schema);
		// Each pair is the item type and the MySQL name; the DM name is that name upper-cased,
		// e.g. orders becomes ORDERS.
		String[][] objects = { { "1", "customer" }, { "1", "orders" }, { "2", "rich" } };
		for (String[] object : objects) {
			TransformItem item = new TransformItem();
			item.setSourceSchema("shop");
			item.setDestSchema("SHOP");
			item.setSourceObject(TransformObject.create(Integer.parseInt(object[0]), "shop", object[1]));
			item.setDestObject(TransformObject.create(Integer.parseInt(object[0]), "SHOP", object[1].toUpperCase()));
			// the object page's defaults; on the strategy page, an object already in DM is dropped
			// (a table with what depends on it) and made again
			item.setStrategys(transformer.getDefaultStrategies(item.getItemType(), false));
			item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE));
			item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.cascadeDrop, true));
			items.add(item);
		}
		metaData.setItems(items);

		// Each page is written into the configuration before write saves all of it.
		for (String page : new String[] { "Source", "Destination", "Config", "Mode", "Object", "Object_strategy" }) {
			transformer.getConfiguration().writePage(transformer, page);
		}
		File file = dir.resolve("shop.xml").toFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			transformer.getConfiguration().write(transformer, out);
		}
		return file;
	}

	private static DTSSession session(String url, String driverClassName, String user, String password) {
		DTSSession session = new DTSSession();
		session.setJdbcURL(url);
		// The connection goes through DriverAdapter; the real driver class travels as the
		// DriverClassName attribute.
		session.setDriverClass("com.norrolix.dts.driver.DriverAdapter");
		session.set("DriverClassName", driverClassName);
		session.set("UseDefaultURL", "true");
		session.setUserName(user);
		session.setPassword(password);
		return session;
	}

	/** Startup.start(file) as main calls it; what it prints is the run's log. */
	private static String run(File file) throws Throwable {
		// System.out is swapped only for the run and restored in finally even if start throws; the
		// captured text is echoed to the real output afterwards.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
		try {
			new Startup().start(file.getPath());
		} finally {
			System.setOut(out);
		}
		String text = log.toString(StandardCharsets.UTF_8);
		out.print(text);
		return text;
	}

	/** a thread of these runs, not one that was there before them */
	private static boolean runThreadAlive(Set<Thread> before) {
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(thread -> !before.contains(thread) && thread.getName().startsWith("DMDTS-"));
	}

	private static int count(Statement stmt, String sql) throws Exception {
		try (ResultSet rs = stmt.executeQuery(sql)) {
			// The query must return a row; the result of next is not checked.
			rs.next();
			return rs.getInt(1);
		}
	}
}
