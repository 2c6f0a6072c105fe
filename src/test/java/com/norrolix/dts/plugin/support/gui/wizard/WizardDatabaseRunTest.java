/*
 * Runs whole transfers between live database servers the way the wizard drives them, without
 * widgets. connect builds and connects each side's session, allObjectsOf or a hand-built item
 * chooses what moves, and run hands the plugin to DtsApiService and polls until the run finishes.
 * Each test then checks rows, keys, sequences, comments or indexes on the target over plain JDBC.
 * PostgreSQL and MySQL/MariaDB hosts and credentials come from system properties with local
 * defaults, while the DM servers sit on fixed local ports. Around every test the system property
 * dm.standin.dir is pointed at a folder in that test's temporary directory and then restored.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.task.TaskExecutorResult;
import com.norrolix.dts.TaskFileRun;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ColumnMatch;
import com.norrolix.dts.core.model.DataConvertConfig;
import com.norrolix.dts.core.model.DataConvertRule;
import com.norrolix.dts.core.model.DataConvertTemplate;
import com.norrolix.dts.core.model.DataConvertType;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.service.db.PostgresqlDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.dialect.MysqlDialect;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs of the wizard as its pages leave them: the connection pages connect each side, the mode
 * page takes all objects of one schema, and the execute page hands the wizard's own plugin to the
 * service. PostgreSQL's shop sample arrives in DM, a DM schema arrives in MariaDB and, renamed, in DM6.
 */
class WizardDatabaseRunTest {

	/**
	 * Shared by the PostgreSQL and MariaDB connections and overridable with the test.db.user
	 * property; PASSWORD below works the same way with test.db.password.
	 */
	private static final String USER = System.getProperty("test.db.user", "dts");

	private static final String PASSWORD = System.getProperty("test.db.password", "dts");

	@TempDir
	Path dir;

	/**
	 * Holds the property's value from before the test so that restoreDm can put it back.
	 */
	private String dmDir;

	@BeforeEach
	void ownDm() {
		dmDir = System.getProperty("dm.standin.dir");
		// The folder sits under the per-test temporary directory, so each test gets a fresh path.
		System.setProperty("dm.standin.dir", dir.resolve("dm").toString());
	}

	@AfterEach
	void restoreDm() {
		// System.setProperty throws a NullPointerException on a null value, so a property that was
		// unset before the test comes back as an empty string.
		System.setProperty("dm.standin.dir", dmDir == null ? "" : dmDir);
	}

	@Test
	void postgresqlShopArrivesInDm() throws Exception {
		ITransformer transformer = new com.norrolix.dts.plugin.postgresql.dm7.transformer.Transformer();
		connect(transformer, true, System.getProperty("test.pg.host", "127.0.0.1"),
				Integer.getInteger("test.pg.port", 5432), "dts", USER, PASSWORD);
		// The DM target is given no database name, so its dialect builds the URL from host and
		// port alone.
		connect(transformer, false, "localhost", 5236, null, "SYSDBA", "SYSDBA001");
		// Every table, view and sequence of shop moves into a schema renamed pgshop.
		allObjectsOf(transformer, "shop", "pgshop",
				Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS, Strategy.TRANSFORM_SEQUENCES);

		TaskExecutorResult result = run(transformer);
		// Failed and canceled counts are added together, so either kind of unfinished task fails
		// this one assertion.
		assertEquals(0, result.getFailedCount() + result.getCanceledCount());
		try (Connection dm = DriverManager.getConnection("jdbc:dm://localhost:5236", "SYSDBA", "SYSDBA001");
				Statement stmt = dm.createStatement()) {
			// The expected counts come from the shop sample on the source; the names and notes
			// with commas, double quotes, semicolons or NULL test that values are carried over
			// whole.
			assertEquals(4, count(stmt, "SELECT COUNT(*) FROM \"pgshop\".\"customer\""));
			assertEquals(1, count(stmt, "SELECT COUNT(*) FROM \"pgshop\".\"customer\" WHERE \"name\" = 'Dan, \"the man\"'"));
			assertEquals(3, count(stmt, "SELECT COUNT(*) FROM \"pgshop\".\"orders\" WHERE \"note\" IS NULL OR \"note\" LIKE '%;%' OR \"id\" = 1"));
			assertEquals(2, count(stmt, "SELECT COUNT(*) FROM \"pgshop\".\"rich\""));
			// the serial column keeps its sequence, moved into the renamed schema: a row without an id gets the next one
			stmt.executeUpdate("INSERT INTO \"pgshop\".\"customer\"(\"name\") VALUES('Eve')");
			assertEquals(5, count(stmt, "SELECT COUNT(*) FROM \"pgshop\".\"customer\" WHERE \"id\" IS NOT NULL"));
			// getImportedKeys shows that the foreign key of orders was recreated on the target and
			// still points at customer.
			ResultSet foreign = dm.getMetaData().getImportedKeys(null, "pgshop", "orders");
			assertTrue(foreign.next());
			assertEquals("customer", foreign.getString("PKTABLE_NAME"));
		}
	}

	@Test
	void postgresqlIntervalsArriveInDm() throws Exception {
		// The schema is dropped with CASCADE first, so a leftover from an earlier run cannot make
		// CREATE SCHEMA fail.
		pg("DROP SCHEMA IF EXISTS spans CASCADE", "CREATE SCHEMA spans",
				"CREATE TABLE spans.span(id INT PRIMARY KEY, ym INTERVAL YEAR TO MONTH, dh INTERVAL DAY TO HOUR)",
				"INSERT INTO spans.span VALUES(1, '2 mons', '4 hours'), (2, '1 year', '3 days')");
		ITransformer transformer = new com.norrolix.dts.plugin.postgresql.dm7.transformer.Transformer();
		connect(transformer, true, System.getProperty("test.pg.host", "127.0.0.1"),
				Integer.getInteger("test.pg.port", 5432), "dts", USER, PASSWORD);
		connect(transformer, false, "localhost", 5236, null, "SYSDBA", "SYSDBA001");
		allObjectsOf(transformer, "spans", "spans", Strategy.TRANSFORM_TABLES);

		try (Connection dm = ranIntoDm(transformer); Statement stmt = dm.createStatement()) {
			// Worked example: PostgreSQL's 2 mons and 4 hours must read as DM's '0-2'
			// year-to-month and '0 04' day-to-hour. The next check reads 1 year as '1-0' and 3
			// days as '3 00'.
			assertEquals(1, count(stmt, "SELECT COUNT(*) FROM \"spans\".\"span\" WHERE \"ym\" = INTERVAL '0-2' YEAR TO MONTH"
					+ " AND \"dh\" = INTERVAL '0 04' DAY TO HOUR"));
			assertEquals(1, count(stmt, "SELECT COUNT(*) FROM \"spans\".\"span\" WHERE \"ym\" = INTERVAL '1-0' YEAR TO MONTH"
					+ " AND \"dh\" = INTERVAL '3 00' DAY TO HOUR"));
		} finally {
			// The drop runs in finally, so the PostgreSQL schema goes even when a DM check fails.
			pg("DROP SCHEMA spans CASCADE");
		}
	}

	@Test
	void databaseFunctionOfAColumnBindsNoValue() throws Exception {
		pg("DROP SCHEMA IF EXISTS stamps CASCADE", "CREATE SCHEMA stamps",
				"CREATE TABLE stamps.visit(id INT PRIMARY KEY, origin VARCHAR(10), note VARCHAR(10))",
				"INSERT INTO stamps.visit VALUES(1, 'web', 'first')");
		ITransformer transformer = new com.norrolix.dts.plugin.postgresql.dm7.transformer.Transformer();
		connect(transformer, true, System.getProperty("test.pg.host", "127.0.0.1"),
				Integer.getInteger("test.pg.port", 5432), "dts", USER, PASSWORD);
		connect(transformer, false, "localhost", 5236, null, "SYSDBA", "SYSDBA001");
		// The target schema is made on DM beforehand, because the item below is built for one
		// table rather than a whole schema.
		dm("jdbc:dm://localhost:5236", "CREATE SCHEMA \"stamps\"");
		TransformItem item = new TransformItem();
		item.setSourceSchema("stamps");
		item.setDestSchema("stamps");
		item.setSourceObject(TransformObject.create(ItemType.TABLE, "stamps", "visit"));
		item.setDestObject(TransformObject.create(ItemType.TABLE, "stamps", "visit"));
		// the object page's data convert rule: origin takes a database function without a placeholder
		item.setStrategys(transformer.getDefaultStrategies(ItemType.TABLE, false));
		DataConvertTemplate template = new DataConvertTemplate();
		template.setCategory(DataConvertType.DB_FUN);
		// The expression is a quoted literal with no placeholder, so every origin value becomes
		// 'batch' and no source value is bound.
		template.setFunExp("'batch'");
		DataConvertConfig convert = new DataConvertConfig();
		// The only rule matches a column named exactly origin; note has no rule and must arrive
		// unchanged as first.
		convert.setRules(Arrays.asList(new DataConvertRule(new ColumnMatch[] { new ColumnMatch(ColumnMatch.NAME_COl_NAME,
				ColumnMatch.OPT_EQUAL, "origin", null) }, template)));
		item.getStrategys().add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.dataConvert, convert));
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		// SELECT_OBJECT mode with this single item in the list moves only stamps.visit.
		metaData.setTransformMode(TransformMode.SELECT_OBJECT);
		metaData.setItems(new ArrayList<BaseItem>(Arrays.asList(item)));

		try (Connection dm = ranIntoDm(transformer); Statement stmt = dm.createStatement()) {
			assertEquals(1, count(stmt, "SELECT COUNT(*) FROM \"stamps\".\"visit\" WHERE \"origin\" = 'batch' AND \"note\" = 'first'"));
		} finally {
			pg("DROP SCHEMA stamps CASCADE");
		}
	}

	@Test
	void dmSchemaArrivesInMariadb() throws Exception {
		// The source schema is built on DM directly. A price that rounds, a value with a comma and
		// a non-ASCII letter, an escaped quote and NULLs give the transfer values that need
		// quoting and conversion.
		try (Connection dm = DriverManager.getConnection("jdbc:dm://localhost:5236", "SYSDBA", "SYSDBA001");
				Statement stmt = dm.createStatement()) {
			for (String sql : new String[] { "CREATE SCHEMA \"SALES\"",
					"CREATE TABLE \"SALES\".\"ITEM\"(\"ID\" INT NOT NULL, \"NAME\" VARCHAR(40 char) NOT NULL,"
							+ " \"PRICE\" DEC(8,2), \"ADDED\" TIMESTAMP(0), PRIMARY KEY(\"ID\"))",
					"INSERT INTO \"SALES\".\"ITEM\" VALUES(1, 'Käse, alt', 2.50, '2024-03-04 10:00:00')",
					"INSERT INTO \"SALES\".\"ITEM\" VALUES(2, 'it''s', NULL, NULL)",
					"COMMENT ON TABLE \"SALES\".\"ITEM\" IS 'goods'",
					"CREATE VIEW \"SALES\".\"ROUNDED\" AS SELECT \"ID\", CAST(\"PRICE\" AS NUMERIC(10)) AS \"WHOLE\""
							+ " FROM \"SALES\".\"ITEM\"" }) {
				stmt.executeUpdate(sql);
			}
		}
		// The MariaDB database is dropped and recreated so each run starts empty; the empty name
		// connects to the server without selecting a database.
		String database = "shop_wizard_test";
		try (Connection maria = mariadb(""); Statement stmt = maria.createStatement()) {
			stmt.executeUpdate("DROP DATABASE IF EXISTS " + database);
			stmt.executeUpdate("CREATE DATABASE " + database);
		}
		ITransformer transformer = new com.norrolix.dts.plugin.dm7.mysql.transformer.Transformer();
		connect(transformer, true, "localhost", 5236, null, "SYSDBA", "SYSDBA001");
		connect(transformer, false, System.getProperty("test.mysql.host", "127.0.0.1"),
				Integer.getInteger("test.mysql.port", 3306), database, USER, PASSWORD);
		allObjectsOf(transformer, "SALES", database, Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS);
		// the mode page's character set, utf8 unless changed
		((MysqlDialect) transformer.getDestDialect()).setCharset("utf8");

		TaskExecutorResult result = run(transformer);
		assertEquals(0, result.getFailedCount() + result.getCanceledCount());
		try (Connection maria = mariadb(database); Statement stmt = maria.createStatement()) {
			assertEquals(2, count(stmt, "SELECT COUNT(*) FROM ITEM"));
			assertEquals(1, count(stmt, "SELECT COUNT(*) FROM ITEM WHERE NAME = 'Käse, alt' AND PRICE = 2.50"));
			assertEquals(1, count(stmt, "SELECT COUNT(*) FROM ITEM WHERE NAME = 'it''s' AND PRICE IS NULL"));
			// the view's CAST to NUMERIC arrives as MariaDB's DECIMAL
			assertEquals(3, count(stmt, "SELECT WHOLE FROM ROUNDED WHERE ID = 1"));
			ResultSet keys = maria.getMetaData().getPrimaryKeys(database, null, "ITEM");
			assertTrue(keys.next());
			assertEquals("ID", keys.getString("COLUMN_NAME"));
			// The database is dropped only after every check passes; a failure leaves it for the
			// next run's DROP DATABASE IF EXISTS.
			stmt.executeUpdate("DROP DATABASE " + database);
		}
	}

	@Test
	void dmTextAndFractionalTimeArriveInLatin1Mariadb() throws Exception {
		String database = "deli_wizard_test";
		try (Connection maria = mariadb(""); Statement stmt = maria.createStatement()) {
			stmt.executeUpdate("DROP DATABASE IF EXISTS " + database);
			stmt.executeUpdate("CREATE DATABASE " + database);
		}
		ITransformer transformer = new com.norrolix.dts.plugin.dm7.mysql.transformer.Transformer();
		connect(transformer, true, "localhost", 5236, null, "SYSDBA", "SYSDBA001");
		connect(transformer, false, System.getProperty("test.mysql.host", "127.0.0.1"),
				Integer.getInteger("test.mysql.port", 3306), database, USER, PASSWORD);
		// TIMESTAMP(6) with .123456 checks that all six fractional digits survive, and the
		// non-ASCII name checks text in a latin1 target.
		dm("jdbc:dm://localhost:5236", "CREATE SCHEMA \"DELI\"", "CREATE TABLE \"DELI\".\"FOOD\"(\"ID\" INT PRIMARY KEY, \"NAME\" VARCHAR(40), \"SEEN\" TIMESTAMP(6))",
				"INSERT INTO \"DELI\".\"FOOD\" VALUES(1, 'Käse', '2024-03-04 10:00:00.123456')");
		allObjectsOf(transformer, "DELI", database, Strategy.TRANSFORM_TABLES);
		((MysqlDialect) transformer.getDestDialect()).setCharset("latin1");

		TaskExecutorResult result = run(transformer);
		assertEquals(0, result.getFailedCount() + result.getCanceledCount());
		try (Connection maria = mariadb(database); Statement stmt = maria.createStatement()) {
			assertEquals(1, count(stmt, "SELECT COUNT(*) FROM FOOD WHERE NAME = 'Käse' AND SEEN = '2024-03-04 10:00:00.123456'"));
			stmt.executeUpdate("DROP DATABASE " + database);
		}
	}

	@Test
	void dm6SchemaArrivesInDm() throws Exception {
		// The source is the server on port 12345, database SHOP6DB; the sequence starts at 100 and
		// steps by 2, so the single order gets id 100.
		dm("jdbc:dm://localhost:12345/SHOP6DB", "CREATE SCHEMA \"SHOP6\"",
				"CREATE TABLE \"SHOP6\".\"CUSTOMER\"(\"ID\" INT NOT NULL, \"NAME\" VARCHAR(50) NOT NULL, \"CITY\" VARCHAR(30),"
						+ " PRIMARY KEY(\"ID\"))",
				"CREATE INDEX \"IDX_CITY\" ON \"SHOP6\".\"CUSTOMER\"(\"CITY\")",
				"CREATE TABLE \"SHOP6\".\"ORDERS\"(\"ID\" INT NOT NULL, \"CUSTOMER_ID\" INT, CONSTRAINT \"PK_ORDERS\""
						+ " PRIMARY KEY(\"ID\"), FOREIGN KEY(\"CUSTOMER_ID\") REFERENCES \"SHOP6\".\"CUSTOMER\"(\"ID\"))",
				"CREATE SEQUENCE \"SHOP6\".\"SEQ_ORDER\" START WITH 100 INCREMENT BY 2",
				"CREATE VIEW \"SHOP6\".\"PARIS\" AS SELECT \"ID\", \"NAME\" FROM \"SHOP6\".\"CUSTOMER\" WHERE \"CITY\" = 'Paris'",
				"COMMENT ON COLUMN \"SHOP6\".\"CUSTOMER\".\"CITY\" IS 'home'",
				"INSERT INTO \"SHOP6\".\"CUSTOMER\" VALUES(1, 'Ann', 'Paris')", "INSERT INTO \"SHOP6\".\"CUSTOMER\" VALUES(2, 'O''Neil', NULL)",
				"INSERT INTO \"SHOP6\".\"ORDERS\" VALUES(\"SHOP6\".\"SEQ_ORDER\".NEXTVAL, 2)");
		ITransformer transformer = new com.norrolix.dts.plugin.dm6.dm7.transformer.Transformer();
		connect(transformer, true, "localhost", 12345, "SHOP6DB", "SYSDBA", "SYSDBA001");
		connect(transformer, false, "localhost", 5236, null, "SYSDBA", "SYSDBA001");
		allObjectsOf(transformer, "SHOP6", "SHOP6", Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS, Strategy.TRANSFORM_SEQUENCES);

		try (Connection dm = ranIntoDm(transformer); Statement stmt = dm.createStatement()) {
			assertEquals(1, count(stmt, "SELECT COUNT(*) FROM \"SHOP6\".\"CUSTOMER\" WHERE \"NAME\" = 'O''Neil' AND \"CITY\" IS NULL"));
			// The copied order keeps the id 100 that the sequence gave it on the source.
			assertEquals(1, count(stmt, "SELECT COUNT(*) FROM \"SHOP6\".\"ORDERS\" WHERE \"ID\" = 100 AND \"CUSTOMER_ID\" = 2"));
			assertEquals(1, count(stmt, "SELECT COUNT(*) FROM \"SHOP6\".\"PARIS\""));
			assertEquals(1, count(stmt, "SELECT COUNT(*) FROM SYSCOLUMNCOMMENTS WHERE SCHNAME = 'SHOP6' AND COMMENT$ = 'home'"));
			// A NEXTVAL above 100 shows the copied sequence went on from where the source left it
			// and did not restart at its start value.
			assertTrue(count(stmt, "SELECT \"SHOP6\".\"SEQ_ORDER\".NEXTVAL") > 100);
			// the keys' own indexes stay theirs: the city index is the only other one
			assertEquals(2, count(stmt, "SELECT COUNT(*) FROM SYSOBJECTS WHERE SUBTYPE$ = 'INDEX' AND PID ="
					+ " (SELECT ID FROM SYSOBJECTS WHERE NAME = 'CUSTOMER' AND SUBTYPE$ = 'UTAB')"));
			// The foreign key of ORDERS must be recreated and point at CUSTOMER.
			ResultSet foreign = dm.getMetaData().getImportedKeys(null, "SHOP6", "ORDERS");
			assertTrue(foreign.next());
			assertEquals("CUSTOMER", foreign.getString("PKTABLE_NAME"));
		}
	}

	@Test
	void dmSchemaWithSequenceArrivesInDm() throws Exception {
		// A second DM server on port 5237 is the source here; ITEM's ids come from ITEM_ID_SEQ, so
		// bolt and nut get 1 and 2 and the PART row refers to 2.
		dm("jdbc:dm://localhost:5237", "CREATE SCHEMA \"SHOP7\"",
				"CREATE SEQUENCE \"SHOP7\".\"ITEM_ID_SEQ\" START WITH 1 INCREMENT BY 1",
				"CREATE TABLE \"SHOP7\".\"ITEM\"(\"ID\" INT DEFAULT \"SHOP7\".\"ITEM_ID_SEQ\".NEXTVAL NOT NULL,"
						+ " \"NAME\" VARCHAR(40 char), PRIMARY KEY(\"ID\"))",
				"CREATE TABLE \"SHOP7\".\"PART\"(\"ITEM_ID\" INT REFERENCES \"SHOP7\".\"ITEM\"(\"ID\"), \"NAME\" VARCHAR(40 char))",
				"INSERT INTO \"SHOP7\".\"ITEM\"(\"NAME\") VALUES('bolt')", "INSERT INTO \"SHOP7\".\"ITEM\"(\"NAME\") VALUES('nut')",
				"INSERT INTO \"SHOP7\".\"PART\" VALUES(2, 'thread')");
		ITransformer transformer = new com.norrolix.dts.plugin.dm7.dm7.transformer.Transformer();
		connect(transformer, true, "localhost", 5237, null, "SYSDBA", "SYSDBA001");
		connect(transformer, false, "localhost", 5236, null, "SYSDBA", "SYSDBA001");
		allObjectsOf(transformer, "SHOP7", "SHOP7", Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_SEQUENCES);

		try (Connection dm = ranIntoDm(transformer); Statement stmt = dm.createStatement()) {
			// PART's reference to item 2 must survive, which needs both ITEM rows copied with
			// their ids.
			assertEquals(1, count(stmt, "SELECT COUNT(*) FROM \"SHOP7\".\"PART\" WHERE \"ITEM_ID\" = 2"));
			// the table takes its ids from the copied sequence, after the copied rows
			stmt.executeUpdate("INSERT INTO \"SHOP7\".\"ITEM\"(\"NAME\") VALUES('washer')");
			assertTrue(count(stmt, "SELECT \"ID\" FROM \"SHOP7\".\"ITEM\" WHERE \"NAME\" = 'washer'") > 2);
			// keys the database named itself are left to it, with no index copied beside their own
			assertEquals(0, count(stmt, "SELECT COUNT(*) FROM SYSOBJECTS O WHERE O.SUBTYPE$ IN ('CONS', 'INDEX')"
					+ " AND O.SCHID = (SELECT ID FROM SYSOBJECTS WHERE NAME = 'SHOP7' AND TYPE$ = 'SCH')"
					+ " AND O.NAME <> CASE O.SUBTYPE$ WHEN 'CONS' THEN 'CONS' ELSE 'INDEX' END || O.ID"));
			assertEquals(2, count(stmt, "SELECT COUNT(*) FROM SYSOBJECTS O WHERE O.SUBTYPE$ = 'INDEX'"
					+ " AND O.SCHID = (SELECT ID FROM SYSOBJECTS WHERE NAME = 'SHOP7' AND TYPE$ = 'SCH')"));
		}
	}

	@Test
	void dmSchemaArrivesInDm6UnderNewName() throws Exception {
		ITransformer transformer = new com.norrolix.dts.plugin.dm7.dm6.transformer.Transformer();
		connect(transformer, true, "localhost", 5236, null, "SYSDBA", "SYSDBA001");
		// The DM6 target is reached on port 12345 without a database name.
		connect(transformer, false, "localhost", 12345, null, "SYSDBA", "SYSDBA001");
		dm("jdbc:dm://localhost:5236", "CREATE SCHEMA \"TRADE\"",
				"CREATE TABLE \"TRADE\".\"CUST\"(\"ID\" INT NOT NULL PRIMARY KEY, \"NAME\" VARCHAR(20))",
				"CREATE TABLE \"TRADE\".\"ORD\"(\"OID\" INT NOT NULL PRIMARY KEY, \"CID\" INT,"
						+ " CONSTRAINT \"FK_ORD_CUST\" FOREIGN KEY(\"CID\") REFERENCES \"TRADE\".\"CUST\"(\"ID\"))",
				"INSERT INTO \"TRADE\".\"CUST\" VALUES(1, 'Ann')", "INSERT INTO \"TRADE\".\"ORD\" VALUES(10, 1)");
		// a renamed target schema: the foreign key refers to the table moved there
		allObjectsOf(transformer, "TRADE", "TRADE_COPY", Strategy.TRANSFORM_TABLES);

		TaskExecutorResult result = run(transformer);
		assertEquals(0, result.getFailedCount() + result.getCanceledCount());
		try (Connection dm6 = DriverManager.getConnection("jdbc:dm://localhost:12345", "SYSDBA", "SYSDBA001");
				Statement stmt = dm6.createStatement()) {
			assertEquals(1, count(stmt, "SELECT COUNT(*) FROM \"TRADE_COPY\".\"ORD\" WHERE \"CID\" = 1"));
			ResultSet foreign = dm6.getMetaData().getImportedKeys(null, "TRADE_COPY", "ORD");
			assertTrue(foreign.next());
			// PKTABLE_SCHEM must be TRADE_COPY: the recreated key refers to the renamed schema,
			// not to the source's TRADE.
			assertEquals("TRADE_COPY", foreign.getString("PKTABLE_SCHEM"));
			assertEquals("CUST", foreign.getString("PKTABLE_NAME"));
		}
	}

	/**
	 * Runs the plugin as the execute page does, checks that every task finished and connects to
	 * the DM server it wrote to.
	 */
	private static Connection ranIntoDm(ITransformer transformer) throws Exception {
		// Any failed or canceled task stops the test before a DM connection is opened, and the
		// caller closes the returned connection.
		TaskExecutorResult result = run(transformer);
		assertEquals(0, result.getFailedCount() + result.getCanceledCount());
		return DriverManager.getConnection("jdbc:dm://localhost:5236", "SYSDBA", "SYSDBA001");
	}

	/**
	 * Runs the statements in order over one connection to the PostgreSQL dts database;
	 * executeUpdate serves for DDL and inserts alike, and the first exception stops the rest.
	 */
	private static void pg(String... sqls) throws Exception {
		try (Connection pg = DriverManager.getConnection("jdbc:postgresql://" + System.getProperty("test.pg.host", "127.0.0.1") + ":"
				+ Integer.getInteger("test.pg.port", 5432) + "/dts", USER, PASSWORD); Statement stmt = pg.createStatement()) {
			for (String sql : sqls) {
				stmt.executeUpdate(sql);
			}
		}
	}

	/**
	 * Runs the statements in order on the given DM URL over one connection, stopping at the first
	 * exception.
	 */
	private static void dm(String url, String... sqls) throws Exception {
		try (Connection dm = DriverManager.getConnection(url, "SYSDBA", "SYSDBA001"); Statement stmt = dm.createStatement()) {
			for (String sql : sqls) {
				stmt.executeUpdate(sql);
			}
		}
	}

	/**
	 * What a connection page leaves in the metadata when Next is pressed: the session it makes
	 * from its fields, connected, with the side's catalog facts read.
	 */
	private static void connect(ITransformer transformer, boolean source, String host, int port, String database,
			String user, String password) {
		// The chosen side's dialect builds the URL and names the JDBC driver stored under
		// DriverClassName, while the session's own driver class is set to DriverAdapter.
		Dialect dialect = source ? transformer.getSourceDialect() : transformer.getDestDialect();
		DTSSession session = new DTSSession();
		session.setJdbcURL(dialect.getJdbcURL(host, port, database, null));
		session.setUserName(user);
		session.setPassword(password);
		session.setDriverClass("com.norrolix.dts.driver.DriverAdapter");
		session.setHost(host);
		session.setPort(String.valueOf(port));
		session.set("DriverClassName", dialect.getJdbcDriver());
		session.set("UseDefaultURL", "true");
		// Database is stored only when a name is given; sides connected with null get no such
		// entry.
		if (database != null) {
			session.set("Database", database);
		}
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		// The session goes into the metadata first; it is then given its dialect, connected, and
		// filled through the service of the same side.
		if (source) {
			metaData.setSourceSession(session);
		} else {
			metaData.setDestSession(session);
		}
		session.setDialect(dialect);
		session.loadDriverAndConnect();
		session.fillMetaData(source ? transformer.getSourceService() : transformer.getDestService(), metaData, dialect,
				source, transformer.getId());
	}

	/**
	 * The mode page with "Transform all objects": the schema checked, with the object kinds of
	 * its columns, and its target schema created.
	 */
	private static void allObjectsOf(ITransformer transformer, String schema, String destSchema, Strategy... kinds) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		metaData.setSelectObjectType(2);
		metaData.setTransformMode(TransformMode.SELECT_OBJECT);
		// The schema strategy is added to the database-level list that the metadata already holds,
		// not put in place of it.
		metaData.getTransformDBStrategies().add(Strategy.TRANSFORM_SCHEMAS);
		TransformItem item = new TransformItem();
		item.setItemType(3);
		item.setSourceSchema(schema);
		item.setDestSchema(destSchema);
		// CREATE goes into the item's schema-object list first, followed by the object kinds
		// passed in.
		item.getSchObjectStrategys().add(Strategy.CREATE);
		item.getSchObjectStrategys().addAll(Arrays.asList(kinds));
		List<TransformItem> items = new ArrayList<TransformItem>();
		items.add(item);
		// This single schema item replaces any items already set in the metadata.
		metaData.setItems(items);
	}

	/**
	 * What the execute page does when it is shown, then waits as its refresh does until the run
	 * has finished.
	 */
	private static TaskExecutorResult run(IPluginer pluginer) throws Exception {
		// The plugin is registered before its parameters are taken, so the service gets the same
		// plugin instance this test configured.
		IPluginer.registerPluginer(pluginer);
		PluginParam param = pluginer.getPluginParam(System.currentTimeMillis());
		DtsApiService service = new DtsApiService();
		service.execute(param, -1, null, null, 0);
		// Polls every 200 ms for at most 60 seconds; once the first summary entry reports finished
		// it is returned, and when the deadline passes an AssertionError fails the test.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			TaskExecutorResult result = (TaskExecutorResult) service.getExecuteResultAndSummaryList(param).get(0);
			// A null entry just means the result is not there yet, and the loop polls again.
			if (result != null && result.isFinished()) {
				return result;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("the run did not finish");
	}

	/**
	 * An empty database name gives a URL ending in a slash, which connects without selecting a
	 * database.
	 */
	private static Connection mariadb(String database) throws Exception {
		return DriverManager.getConnection("jdbc:mysql://" + System.getProperty("test.mysql.host", "127.0.0.1") + ":"
				+ System.getProperty("test.mysql.port", "3306") + "/" + database, USER, PASSWORD);
	}

	/**
	 * Reads column 1 of the first row, used both for COUNT(*) and for single values such as an id
	 * or a sequence's NEXTVAL.
	 */
	private static int count(Statement stmt, String sql) throws Exception {
		try (ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void materializedViewFillKeepsItsOwnQueryBesideAViewOverride() throws Exception {
		// The materialized view is created WITH NO DATA, so its build option should read back as
		// deferred.
		pg("DROP SCHEMA IF EXISTS mviews CASCADE", "CREATE SCHEMA mviews", "CREATE TABLE mviews.paid(id INT)",
				"CREATE MATERIALIZED VIEW mviews.paid_ids AS SELECT id FROM mviews.paid WITH NO DATA");
		// a configured query for the definitions of views
		PostgresqlDbService service = new PostgresqlDbService() {
			{
				// An instance initializer puts the override into sqlProperties as soon as the
				// service is built, before fillMViewInfo reads it.
				sqlProperties.setProperty("postgresql.fillViewDefinition",
						"SELECT SCHEMANAME, VIEWNAME, DEFINITION FROM PG_CATALOG.PG_VIEWS WHERE SCHEMANAME = ? AND VIEWNAME = ?");
			}
		};
		MView mview = new MView();
		mview.setSchemaName("mviews");
		mview.setName("paid_ids");
		DTSSession session = TaskFileRun.session("jdbc:postgresql://" + System.getProperty("test.pg.host", "127.0.0.1") + ":"
				+ Integer.getInteger("test.pg.port", 5432) + "/dts", "org.postgresql.Driver", USER, PASSWORD);
		try {
			// fillMViewInfo fills the build option and the subquery of the MView passed in the
			// array.
			service.fillMViewInfo(session, new MView[] { mview }, null);
		} finally {
			// The session is closed and the schema dropped before the assertions, so a failing
			// check leaves nothing behind on PostgreSQL.
			session.close();
			pg("DROP SCHEMA mviews CASCADE");
		}
		// WITH NO DATA must come back as the deferred build option.
		assertEquals(MView.BUILD_OPT_DEFERRED, mview.getBuildOpt());
		// The subquery must be the materialized view's own SELECT, which contains FROM
		// mviews.paid, and the failure message shows the value that was read.
		assertTrue(String.valueOf(mview.getSubquery()).contains("FROM mviews.paid"), mview.getSubquery());
	}
}
