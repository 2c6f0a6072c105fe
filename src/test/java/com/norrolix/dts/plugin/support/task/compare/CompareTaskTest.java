/*
 * Builds a MySQL database and a DM schema from a shared sample, copies two tables across, changes
 * both sides, and then runs one whole-schema compare. That setup runs once in the @BeforeAll
 * method and leaves in instance fields the run's paths, a map of its tasks, the HTML report text
 * and an Excel export of row diffs, which the unordered tests read. The per-class lifecycle is
 * what lets that non-static setup keep this state for every test. The tests marked Order.DEFAULT +
 * 1 build their own databases and run last, because a later run replaces the first run's folder.
 * The mysql and dm helpers send raw SQL to each side.
 */
package com.norrolix.dts.plugin.support.task.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.TaskFileRun;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.config.ConfigurationHandler;
import com.norrolix.dts.core.data.reader.ObjectReader;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.compare.ComparatorConfigMode;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.model.compare.CompareDiffFilter;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.transformer.compare.ComparatorMetaData;
import com.norrolix.dts.plugin.mysql.dm7.compare.Comparator;
import com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sample moved MySQL ==> DM by a saved transform task, then both sides changed (a row, a row
 * and a column in MySQL, a row in DM, a table only in MySQL, a table only in DM), then a saved
 * compare task of the whole schema run headless; the diff SQL comes from the saved file and the
 * run, as a past run's report gives it (the file read, its pages not filled).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CompareTaskTest {

	/**
	 * Used by both dmSession and dm, so the compare and the direct SQL reach the same DM server.
	 */
	private static final String DM_URL = "jdbc:dm://localhost:5236";

	/**
	 * Points at task.xml in the setup's temp folder; the tests parse it with
	 * ConfigurationHandler.parse to get the pluginer that the diff SQL calls need.
	 */
	private File taskFile;

	private Comparator comparator;

	/**
	 * Paths of the first compare run, from which the tasks, the execute time for the report and
	 * the diff SQL are all read.
	 */
	private Paths paths;

	private String html;

	private File diffs;

	/**
	 * Keyed "source/destination" by object name, so a table present on one side only is looked up
	 * as "coupon/" or "/EXTRA".
	 */
	private final Map<String, StorageTask> tasks = new HashMap<String, StorageTask>();

	@BeforeAll
	void moveChangeAndCompare(@TempDir Path dir) throws Throwable {
		// The word-boundary pattern renames each whole "shop" identifier to shop_cmptest, so the
		// sample builds a separate database; "shop_x" and "myshop" are left alone because "_" and
		// "y" are word characters.
		String sample = new String(Files.readAllBytes(new File("src/test/resources/sample/mysql-shop.sql").toPath()),
				StandardCharsets.UTF_8).replaceAll("\\bshop\\b", "shop_cmptest");
		mysql(sample);
		// Drops and recreates the schema so a rerun starts empty; CASCADE also removes the tables
		// inside it.
		dm("DROP SCHEMA IF EXISTS \"SHOP_CMPTEST\" CASCADE", "CREATE SCHEMA \"SHOP_CMPTEST\"");

		Transformer transformer = new Transformer();
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		metaData.setSourceSession(TaskFileRun.mysqlSession("shop_cmptest"));
		metaData.setDestSession(dmSession());
		// Only the two items listed below are copied; coupon is created later and so exists only
		// in MySQL.
		metaData.setTransformMode(TransformMode.SELECT_OBJECT);
		List<BaseItem> items = new ArrayList<BaseItem>();
		for (String table : new String[] { "customer", "orders" }) {
			TransformItem item = new TransformItem();
			item.setSourceSchema("shop_cmptest");
			item.setDestSchema("SHOP_CMPTEST");
			item.setSourceObject(TransformObject.create(1, "shop_cmptest", table));
			// Destination names are upper-cased to match the quoted upper-case identifiers, such
			// as "CUSTOMER", that the dm calls use.
			item.setDestObject(TransformObject.create(1, "SHOP_CMPTEST", table.toUpperCase()));
			items.add(item);
		}
		metaData.setItems(items);
		TaskFileRun.run(transformer, dir.toFile(), "Source", "Destination", "Mode", "Object");

		// Each change yields one kind of diff that the tests check: city of id 1 gives an UPDATE,
		// row 5 an INSERT, the shipped column an ALTER and the coupon table a CREATE.
		mysql("USE shop_cmptest; UPDATE customer SET city = 'Bergen' WHERE id = 1; INSERT INTO customer VALUES (5, 'Eve', 'Lima', '2001-02-03', 7.5);"
				+ " ALTER TABLE orders ADD COLUMN shipped DATE; CREATE TABLE coupon(id INT PRIMARY KEY, code VARCHAR(20))");
		// On the DM side, EXTRA is expected to produce a DROP and row 9 a DELETE.
		dm("CREATE TABLE \"SHOP_CMPTEST\".\"EXTRA\"(\"ID\" INT PRIMARY KEY)",
				"INSERT INTO \"SHOP_CMPTEST\".\"CUSTOMER\"(\"ID\", \"NAME\") VALUES (9, 'Ivo')");

		// Kept in a field so compare(dir) can rerun the same compare after the diff SQL has been
		// applied.
		comparator = schemaComparator("shop_cmptest", "SHOP_CMPTEST");
		taskFile = new File(dir.toFile(), "task.xml");
		paths = compare(dir);
		for (StorageTask task : TaskFileRun.tasks(paths)) {
			tasks.put(task.getItem().getSourceObjectName() + "/" + task.getItem().getDestObjectName(), task);
		}
		File report = new File(dir.toFile(), "report.html");
		// The PluginParam carries this run's execute time, so the report is built from this run's
		// results.
		new DtsApiService().exportReport(new PluginParam(null, PluginType.COMPARE, 0, paths.getExecuteTime(), null), report.getPath(),
				true, true, false, -1L, false, ".html", false);
		html = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
		StorageTask customer = tasks.get("customer/CUSTOMER");
		diffs = new File(dir.toFile(), "diffs.xlsx");
		// Exports the row diffs of the customer task only; its task index is given both as an
		// argument and in the filter.
		ObjectReader.exportCompareDiffs(ConfigurationHandler.parse(taskFile), customer.getTaskIndex(), customer.getItem(), paths,
				new CompareDiffFilter(-1, null, null, null, customer.getTaskIndex()), diffs.getPath());
	}

	/** A compare of the tables of a MySQL database with those of a DM schema. */
	private static Comparator schemaComparator(String database, String schemaName) {
		Comparator comparator = new Comparator();
		comparator.getMetaData().setSourceSession(TaskFileRun.mysqlSession(database));
		comparator.getMetaData().setDestSession(dmSession());
		comparator.getMetaData().getConfig().selectObjectType.getValue().setType(2);
		CompareItem schema = new CompareItem();
		schema.setSourceSchema(database);
		schema.setDestSchema(schemaName);
		schema.setItemType(3);
		// Restricts the schema item to tables, so each table becomes its own task.
		schema.getSchObjectStrategys().add(Strategy.TRANSFORM_TABLES);
		List<BaseItem> schemas = new ArrayList<BaseItem>();
		schemas.add(schema);
		comparator.getMetaData().setItems(schemas);
		((ComparatorMetaData) comparator.getMetaData()).initCompareTypeAll(comparator.getDialectAdapter());
		return comparator;
	}

	/**
	 * Reruns the setup's comparator into a new folder, so the check after the diff SQL uses
	 * exactly the first run's settings.
	 */
	private Paths compare(Path dir) throws Throwable {
		return compare(comparator, dir);
	}

	/**
	 * The static form takes any comparator; the ordered tests pass the comparators they build for
	 * their own databases.
	 */
	private static Paths compare(Comparator comparator, Path dir) throws Throwable {
		return TaskFileRun.run(comparator, dir.toFile(), "Source", "Destination", "Config", "Mode", "Object", "Object_strategy");
	}

	@Test
	void findsTheChangedRowAndTheTableOnlyInMysql() {
		// result: 0 only in the source, 1 different, 2 only in the destination
		assertEquals(1, tasks.get("customer/CUSTOMER").getResult());
		assertEquals(0, tasks.get("coupon/").getResult());
		assertEquals(2, tasks.get("/EXTRA").getResult());
		// The report is HTML-escaped, so the quoted DM name appears with &quot; entities; the
		// second text is the customer row showing Bergen against Oslo.
		assertTrue(html.contains("&quot;SHOP_CMPTEST&quot;.&quot;EXTRA&quot;") && html.contains("city VARCHAR Bergen Bergen Different Oslo"), html);
		// Guards against an object's default toString appearing in the report.
		assertFalse(html.contains("ReportCompareProp@"), html);
	}

	@Test
	void diffSqlOfEachKindMakesTheDestinationEqual(@TempDir Path dir) throws Throwable {
		IPluginer pluginer = ConfigurationHandler.parse(taskFile);
		// The indexes follow the result codes: 0 yields the CREATE for coupon (only in MySQL), 1
		// the ALTER for orders (different) and 2 the DROP for EXTRA (only in DM).
		String create = ReportGenerator.getCompareObjDiffSqls(pluginer, 0, paths, null);
		assertTrue(create.contains("CREATE TABLE \"SHOP_CMPTEST\".\"COUPON\""), create);
		assertFalse(create.contains("\"ORDERS\"") || create.contains("\"EXTRA\""), create);
		String alter = ReportGenerator.getCompareObjDiffSqls(pluginer, 1, paths, null);
		// Whitespace is collapsed so the check ignores line breaks and indentation in the
		// generated SQL.
		assertTrue(alter.replaceAll("\\s+", " ").contains("ALTER TABLE \"SHOP_CMPTEST\".\"ORDERS\" ADD COLUMN \"SHIPPED\" DATE NULL;"), alter);
		String drop = ReportGenerator.getCompareObjDiffSqls(pluginer, 2, paths, null);
		assertTrue(drop.contains("DROP TABLE \"SHOP_CMPTEST\".\"EXTRA\" CASCADE;") && !drop.contains("\"ORDERS\""), drop);
		// Row SQL is asked for by the positions of the customer and orders tasks only.
		String data = ReportGenerator.getCompareDatasSql(pluginer, paths,
				Arrays.asList(tasks.get("customer/CUSTOMER").getPosition(), tasks.get("orders/ORDERS").getPosition()));
		assertTrue(data.contains("UPDATE \"SHOP_CMPTEST\".\"CUSTOMER\" SET \"CITY\" = 'Bergen' WHERE  (\"ID\") IN (1);"), data);
		assertTrue(data.contains("INSERT INTO \"SHOP_CMPTEST\".\"CUSTOMER\"(\"ID\", \"NAME\", \"CITY\", \"BORN\", \"BALANCE\") VALUES (5, 'Eve', 'Lima', '2001-02-03', 7.50);"), data);
		assertTrue(data.contains("DELETE FROM \"SHOP_CMPTEST\".\"CUSTOMER\" WHERE  (\"ID\") IN (9);"), data);
		// That text would come from an UPDATE with no changed columns.
		assertFalse(data.contains("SET  WHERE"), data);

		// Splits at a semicolon that ends a line, so each statement runs on its own; dm skips the
		// pieces that are empty or contain only block comments.
		dm((create + alter + drop + data).split(";\\s*\\n"));
		// A fresh compare after the SQL is applied; every task must now give 3, the result
		// expected once both sides match.
		for (StorageTask task : TaskFileRun.tasks(compare(dir))) {
			assertEquals(3, task.getResult(), task.getItem().getSourceObjectName());
		}
	}

	@Test
	void rowDiffsExportedToExcelKeepTheHeaderRowAndAWideDataColumn() throws Exception {
		try (Workbook workbook = WorkbookFactory.create(diffs)) {
			// Bergen instead of Oslo, Eve only in MySQL
			Sheet diff = workbook.getSheet("customer_diff");
			// Row 0 holds the localized header text, so the data begins at row 1.
			assertEquals(Messages.getMessage("dts.dialog.CompareResultDialog.table.diffdata.source"),
					diff.getRow(0).getCell(0).getStringCellValue());
			assertTrue(diff.getRow(1).getCell(0).getStringCellValue().contains("Bergen"));
			Sheet onlySource = workbook.getSheet("customer_only_source");
			assertTrue(onlySource.getRow(1).getCell(0).getStringCellValue().contains("Eve"));
			// POI measures column width in 1/256 of a character, so 100 * 256 is 100 characters
			// wide.
			assertEquals(100 * 256, onlySource.getColumnWidth(0));
		}
	}

	// A run keeps only the newest run's folder: the compares of their own schemas come after the
	// tests that read the first run.
	@Test
	@Order(Order.DEFAULT + 1)
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void tablesReadByTwoThreadsASideAllFinish(@TempDir Path dir) throws Throwable {
		// Builds "(1),(2),...,(300)", and both sides get the same 300 ids, so each of the four
		// tables should compare equal.
		String rows = IntStream.rangeClosed(1, 300).mapToObj(i -> "(" + i + ")").collect(Collectors.joining(","));
		mysql("DROP DATABASE IF EXISTS shop_cmpthreads; CREATE DATABASE shop_cmpthreads");
		dm("DROP SCHEMA IF EXISTS \"SHOP_CMPTHREADS\" CASCADE", "CREATE SCHEMA \"SHOP_CMPTHREADS\"");
		for (String table : new String[] { "a", "b", "c", "d" }) {
			mysql("CREATE TABLE shop_cmpthreads." + table + "(id INT PRIMARY KEY); INSERT INTO shop_cmpthreads." + table + " VALUES " + rows);
			String dmTable = "\"SHOP_CMPTHREADS\".\"" + table.toUpperCase() + "\"";
			dm("CREATE TABLE " + dmTable + "(\"ID\" INT PRIMARY KEY)", "INSERT INTO " + dmTable + " VALUES " + rows);
		}
		// each side of a table read by two threads of the compare's pool, which grows for them and
		// shrinks back after the table
		Comparator threads = schemaComparator("shop_cmpthreads", "SHOP_CMPTHREADS");
		// With two extract threads for each side, the 60-second timeout on its own thread makes a
		// hung read fail the test instead of blocking the run.
		CompareDataConfig data = ((ComparatorConfigMode) threads.getMetaData().getConfig()).getCompareDataConfig();
		data.setExtractSourceDataThreadCount(2);
		data.setExtractDestDataThreadCount(2);
		List<StorageTask> done = TaskFileRun.tasks(compare(threads, dir));
		// Four tables, a to d, so four tasks.
		assertEquals(4, done.size());
		for (StorageTask task : done) {
			assertEquals(3, task.getResult(), task.getItem().getSourceObjectName());
		}
	}

	@Test
	@Order(Order.DEFAULT + 1)
	void rowsOfOneSideCachedInTheDestinationStayDifferences(@TempDir Path dir) throws Throwable {
		// Id 1 exists only in MySQL, id 3 only in DM, and id 2 with 'b' on both.
		mysql("DROP DATABASE IF EXISTS shop_cmpcache; CREATE DATABASE shop_cmpcache;"
				+ " CREATE TABLE shop_cmpcache.t(id INT PRIMARY KEY, v VARCHAR(10)); INSERT INTO shop_cmpcache.t VALUES (1, 'a'), (2, 'b')");
		dm("DROP SCHEMA IF EXISTS \"SHOP_CMPCACHE\" CASCADE", "CREATE SCHEMA \"SHOP_CMPCACHE\"",
				"CREATE TABLE \"SHOP_CMPCACHE\".\"T\"(\"ID\" INT PRIMARY KEY, \"V\" VARCHAR(10))",
				"INSERT INTO \"SHOP_CMPCACHE\".\"T\" VALUES (2, 'b'), (3, 'c')");
		// the unsorted compare's candidates go to a table of the destination, not to files
		System.setProperty("compare_diff_cache_in_dest", "true");
		// Declared before the try so that it is assigned inside and still usable after the
		// finally.
		List<StorageTask> done;
		try {
			done = TaskFileRun.tasks(compare(schemaComparator("shop_cmpcache", "SHOP_CMPCACHE"), dir));
		} finally {
			// Cleared in finally so the property does not carry over into later tests, even if the
			// compare throws.
			System.clearProperty("compare_diff_cache_in_dest");
		}
		// 1 only in MySQL, 3 only in DM
		assertEquals(1, done.size());
		// One table with rows only on one side gives 1, "different", whether the candidates are
		// cached in a destination table or in files.
		assertEquals(1, done.get(0).getResult());
	}

	@Test
	@Order(Order.DEFAULT + 1)
	void gbkBytesInALatin1ColumnEqualTheTextTheCopyWrote(@TempDir Path dir) throws Throwable {
		mysql("DROP DATABASE IF EXISTS shop_cmplatin; CREATE DATABASE shop_cmplatin;"
				+ " CREATE TABLE shop_cmplatin.t(id INT PRIMARY KEY, v VARCHAR(10) CHARACTER SET latin1); INSERT INTO shop_cmplatin.t VALUES (1, X'C4E3BAC3')");
		// the copy reads a latin1 column's bytes as GBK: C4E3BAC3 arrives as the two characters below
		dm("DROP SCHEMA IF EXISTS \"SHOP_CMPLATIN\" CASCADE", "CREATE SCHEMA \"SHOP_CMPLATIN\"",
				"CREATE TABLE \"SHOP_CMPLATIN\".\"T\"(\"ID\" INT PRIMARY KEY, \"V\" VARCHAR(10))",
				"INSERT INTO \"SHOP_CMPLATIN\".\"T\" VALUES (1, '\u4f60\u597d')");
		// 3 means the compare read the column the same way the copy did, so the two values match.
		List<StorageTask> done = TaskFileRun.tasks(compare(schemaComparator("shop_cmplatin", "SHOP_CMPLATIN"), dir));
		assertEquals(1, done.size());
		assertEquals(3, done.get(0).getResult());
	}

	private static DTSSession dmSession() {
		// Logs in with the same DM account that dm uses.
		return TaskFileRun.session(DM_URL, "dm.jdbc.driver.DmDriver", "CMPTEST", "cmptest1");
	}

	private static void mysql(String script) throws Exception {
		// Connects with no database selected, since scripts name or switch their databases;
		// allowMultiQueries lets one execute run a script of several semicolon-separated
		// statements. The user and password come from system properties when set.
		try (Connection connection = DriverManager.getConnection(TaskFileRun.mysqlUrl("") + "?allowMultiQueries=true",
				System.getProperty("test.db.user", "dts"), System.getProperty("test.db.password", "dts"));
				Statement statement = connection.createStatement()) {
			statement.execute(script);
		}
	}

	private static void dm(String... sqls) throws Exception {
		// Loads the DM driver before DriverManager is asked for a connection.
		Class.forName("dm.jdbc.driver.DmDriver");
		try (Connection connection = DriverManager.getConnection(DM_URL, "CMPTEST", "cmptest1");
				Statement statement = connection.createStatement()) {
			for (String sql : sqls) {
				if (!sql.replaceAll("(?s)/\\*.*?\\*/", "").trim().isEmpty()) {
					statement.execute(sql);
				}
			}
		}
	}
}
