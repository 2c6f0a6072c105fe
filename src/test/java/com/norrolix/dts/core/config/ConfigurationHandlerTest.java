/*
 * Round-trip tests for saved transform tasks. Each test builds a transformer's metadata in memory
 * and has its configuration write the named wizard pages with writePage. It then writes the whole
 * task to a file in the JUnit temp directory. ConfigurationHandler.parse turns that file into a
 * new plugin, and fill loads the saved pages into the new plugin's metadata, which the assertions
 * compare with the values set at the start. Every test registers a transformer instance with the
 * shared TransformerRegistry before parsing. Tests that reach DM set the system property
 * dm.standin.dir to a temp folder for their span and restore it in a finally block.
 */
package com.norrolix.dts.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataTypeMapping;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.plugin.dm7.xml.transformer.Transformer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A transform task (DM to XML file) written page by page and saved, then parsed from the file
 * and filled again, gives back the connection, the destination file, the data type mappings, the
 * mode and the items.
 */
class ConfigurationHandlerTest {

	/**
	 * JUnit makes a fresh directory for each test and removes it afterwards, so the task files of
	 * different tests never meet.
	 */
	@TempDir
	Path tempDir;

	@Test
	@SuppressWarnings("rawtypes")
	void savedTransformTaskReadsBackIntoTheSameObjects() throws Exception {
		// The registry is process-wide, and the instance put here is not the one configured below;
		// the parsed plugin must still come back as this same Transformer class.
		TransformerRegistry.getInstance().addTransformer(new Transformer());
		Transformer transformer = new Transformer();
		// getMetaData is declared with a wider type, so the cast is needed to reach setName,
		// setSourceSession and the other setters used here.
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		metaData.setName("nightly copy");

		DTSSession source = new DTSSession();
		source.setJdbcURL("jdbc:dm://db1:5236");
		source.setUserName("SYSDBA");
		source.setPassword("secret pw");
		// The Database property is not a session field; it reads back through getSourceCatalog on
		// the metadata.
		source.set("Database", "DB1");
		metaData.setSourceSession(source);

		XMLTransformFile destFile = new XMLTransformFile();
		// The full path is split on reading: the name comes back as dump.xml and the directory as
		// /out.
		destFile.setDtsFileFullPath("/out/dump.xml", true);
		destFile.setEncoding("UTF-8");
		destFile.setPassword("file pw");
		metaData.setDestFile(destFile);

		metaData.setTransformMode(TransformMode.SELECT_OBJECT);
		// The schema item carries only schema names and no objects; it reads back with item type
		// 3.
		TransformItem schemaItem = new TransformItem();
		schemaItem.setSourceSchema("S1");
		schemaItem.setDestSchema("S2");
		TransformItem tableItem = new TransformItem();
		tableItem.setSourceSchema("S1");
		tableItem.setDestSchema("S2");
		// Type code 1 makes create return a Table here, and the read-back item reports item type
		// 1.
		Table table = (Table) TransformObject.create(1, "S1", "T1");
		table.setQuerySQL("SELECT * FROM S1.T1 WHERE ID > 10");
		tableItem.setSourceObject(table);
		tableItem.setDestObject(TransformObject.create(1, "S2", "T1_COPY"));
		List<StrategyConfig> strategys = new ArrayList<StrategyConfig>();
		// This strategy is set on the table item only and is read back from that item through
		// getStrategyConfig.
		strategys.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE));
		tableItem.setStrategys(strategys);
		List<BaseItem> items = new ArrayList<BaseItem>();
		items.add(schemaItem);
		items.add(tableItem);
		metaData.setItems(items);
		DataTypeMapping mapping = new DataTypeMapping();
		mapping.setSourceTypeName("DATE");
		mapping.setDestTypeName("DATETIME");
		List<DataTypeMapping> mappings = new ArrayList<DataTypeMapping>();
		mappings.add(mapping);
		// The type mappings are a global strategy on the config, not on any item, so they are
		// saved with the Config page.
		metaData.getConfig().newAndAddStrategy(GlobalStrategyConfigs.dataTypeMappings, mappings);

		// Each page whose values are checked later is written before write saves the whole
		// configuration; page names are passed as plain strings.
		for (String page : new String[] { "Source", "Destination", "Config", "Mode", "Object" }) {
			transformer.getConfiguration().writePage(transformer, page);
		}
		File file = tempDir.resolve("task.xml").toFile();
		transformer.getConfiguration().write(transformer, new FileOutputStream(file));

		// The parsed plugin is built from the file alone and shares no objects with the
		// transformer configured above.
		IPluginer parsed = ConfigurationHandler.parse(file);
		assertNotNull(parsed);
		assertEquals(Transformer.class, parsed.getClass());
		// Values are read from the metadata only after fill; this test passes false, while the
		// test on the server's types passes true.
		parsed.getConfiguration().fill(parsed, false);
		TransformerMetaData read = (TransformerMetaData) parsed.getMetaData();

		assertEquals("nightly copy", read.getName());
		DTSSession readSource = (DTSSession) read.getSourceSession();
		assertEquals("jdbc:dm://db1:5236", readSource.getJdbcURL());
		assertEquals("SYSDBA", readSource.getUserName());
		assertEquals("secret pw", readSource.getPassword());
		assertEquals("DB1", read.getSourceCatalog());

		XMLTransformFile readFile = (XMLTransformFile) read.getDestFile();
		assertEquals("dump.xml", readFile.getDtsFileName());
		assertEquals("/out", readFile.getFile().getDir());
		assertEquals("UTF-8", readFile.getEncoding());
		assertEquals("file pw", readFile.getPassword());

		assertEquals(TransformMode.SELECT_OBJECT, read.getTransformMode());
		List<? extends BaseItem> readItems = read.getItems();
		assertEquals(2, readItems.size());
		// Item order is kept: the schema item comes back first and the table item second.
		assertEquals(3, readItems.get(0).getItemType());
		assertEquals("S2", readItems.get(0).getDestSchema());
		TransformItem readTable = (TransformItem) readItems.get(1);
		assertEquals(1, readTable.getItemType());
		assertEquals("T1", readTable.getSourceTable().getName());
		assertEquals("S1", readTable.getSourceTable().getSchemaName());
		assertEquals("T1_COPY", readTable.getDestTable().getName());
		assertEquals("SELECT * FROM S1.T1 WHERE ID > 10", readTable.getSourceTable().getQuerySQL());
		assertEquals(Strategy.DROP_AND_CREATE, readTable.getStrategyConfig(ObjectStrategyConfigs.destIfExist));
		// remoteExecute is never set in this test, so it must read back false.
		assertFalse(read.getConfig().remoteExecute.getValue());
		List<DataTypeMapping> readMappings = read.getConfig().getStrategyConfig(GlobalStrategyConfigs.dataTypeMappings);
		assertEquals("DATETIME", readMappings.get(0).getDestTypeName());
	}

	/**
	 * The task threads are set on the config page and on the summary page. Shown again after a
	 * change on the config page, the summary keeps it; a change made on the summary is what the
	 * saved task gives a run.
	 */
	@Test
	void summaryPageKeepsAConfigPageChangeAndHandsItsOwnToTheSavedTask() throws Exception {
		TransformerRegistry.getInstance().addTransformer(new Transformer());
		Transformer transformer = new Transformer();
		BaseConfigMode config = transformer.getMetaData().getConfig();
		IConfiguration configuration = transformer.getConfiguration();
		// The thread count is 2 on both pages: the Config page and the Summay page are each
		// written while it holds that value.
		config.newAndAddStrategy(GlobalStrategyConfigs.threadCount, 2);
		configuration.writePage(transformer, "Config");
		configuration.writePage(transformer, "Summay");

		// The count is raised to 7 and only the Config page is rewritten. fillPage then loads the
		// Summay page into the config. The result is 7, not the 2 that page stored, so the summary
		// takes the newer Config value.
		config.newAndAddStrategy(GlobalStrategyConfigs.threadCount, 7);
		configuration.writePage(transformer, "Config");
		configuration.fillPage(transformer, "Summay");
		assertEquals(7, config.getStrategyConfig(GlobalStrategyConfigs.threadCount));

		// Only the Summay page is rewritten with 3 while the Config page still holds 7; the saved
		// task reading back 3 shows the summary's value wins.
		config.newAndAddStrategy(GlobalStrategyConfigs.threadCount, 3);
		configuration.writePage(transformer, "Summay");
		File file = tempDir.resolve("threads.xml").toFile();
		configuration.write(transformer, new FileOutputStream(file));
		IPluginer parsed = ConfigurationHandler.parse(file);
		parsed.getConfiguration().fill(parsed, false);
		assertEquals(3, parsed.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.threadCount));
	}

	/**
	 * A saved DM ==> DM task read for a run gives the dialects the server's types, as the wizard
	 * does on connecting, so DECIMAL is DM's DECIMAL and a DECIMAL(8,2) column keeps (8,2).
	 */
	@Test
	void savedTaskReadForARunKnowsTheServersTypes() throws Exception {
		// The earlier value is kept so the finally block can put it back.
		String dmDir = System.getProperty("dm.standin.dir");
		System.setProperty("dm.standin.dir", tempDir.resolve("dm").toString());
		try {
			// Fully qualified because the imported Transformer is the DM-to-XML one; this is the
			// DM-to-DM transformer.
			TransformerRegistry.getInstance().addTransformer(new com.norrolix.dts.plugin.dm7.dm7.transformer.Transformer());
			IPluginer transformer = new com.norrolix.dts.plugin.dm7.dm7.transformer.Transformer();
			// One session serves as both source and destination.
			DTSSession session = dmSession();
			transformer.getMetaData().setSourceSession(session);
			transformer.getMetaData().setDestSession(session);
			transformer.getConfiguration().writePage(transformer, "Source");
			transformer.getConfiguration().writePage(transformer, "Destination");
			File file = tempDir.resolve("dm.xml").toFile();
			transformer.getConfiguration().write(transformer, new FileOutputStream(file));

			IPluginer parsed = ConfigurationHandler.parse(file);
			parsed.getConfiguration().fill(parsed, true);
			// Both sessions are closed before the dialect checks; the dialects still answer
			// afterwards.
			parsed.getMetaData().getSourceSession().close();
			parsed.getMetaData().getDestSession().close();
			// getTypeCode returns Types.DECIMAL rather than the Types.OTHER passed with it, so the
			// name was found among the dialect's types.
			assertEquals(Types.DECIMAL, parsed.getSourceDialect().getTypeCode("DECIMAL", Types.OTHER));
			assertEquals(Types.DECIMAL, parsed.getDestDialect().getTypeCode("DECIMAL", Types.OTHER));
		} finally {
			// System.setProperty throws on a null value, so an empty string is set when the
			// property had no earlier value.
			System.setProperty("dm.standin.dir", dmDir == null ? "" : dmDir);
		}
	}

	/**
	 * A saved DM ==> XML task read for a run gives the file's dialect the server's types, as the
	 * wizard's Files page does, so a DECIMAL column is written as DECIMAL(8,2) with bare values.
	 */
	@Test
	void savedFileTaskReadForARunGivesTheFileTheServersTypes() throws Exception {
		String dmDir = System.getProperty("dm.standin.dir");
		System.setProperty("dm.standin.dir", tempDir.resolve("dm").toString());
		try {
			TransformerRegistry.getInstance().addTransformer(new Transformer());
			Transformer transformer = new Transformer();
			DTSSession session = dmSession();
			TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
			metaData.setSourceSession(session);
			XMLTransformFile destFile = new XMLTransformFile();
			// A bare file name with no directory is enough for this check.
			destFile.setDtsFileFullPath("dump.xml", true);
			metaData.setDestFile(destFile);
			transformer.getConfiguration().writePage(transformer, "Source");
			transformer.getConfiguration().writePage(transformer, "Destination");
			File file = tempDir.resolve("dm-xml.xml").toFile();
			transformer.getConfiguration().write(transformer, new FileOutputStream(file));

			IPluginer parsed = ConfigurationHandler.parse(file);
			// Only the source is a database here, so only the source session is closed; the
			// destination dialect belongs to the file.
			parsed.getConfiguration().fill(parsed);
			parsed.getMetaData().getSourceSession().close();
			assertEquals(Types.DECIMAL, parsed.getDestDialect().getTypeCode("DECIMAL", Types.OTHER));
		} finally {
			System.setProperty("dm.standin.dir", dmDir == null ? "" : dmDir);
		}
	}

	/**
	 * A saved DM ==> SQL task read for a run names a table's own file under the connection's
	 * catalog, as the wizard's object page does, so a headless run lays its files out alike.
	 */
	@Test
	void savedSqlTaskReadForARunPlacesTheTableFileUnderTheConnectionsCatalog() throws Exception {
		// SQL destination with a table item (type 1); the file name is the catalog followed by
		// /LIBRARY/BOOKS.sql.
		assertSavedDmTaskNamesFile(new com.norrolix.dts.plugin.dm7.sql.transformer.Transformer(), new SqlTransformFile(),
				TransformMode.SELECT_OBJECT, 1, "BOOKS", "/LIBRARY/BOOKS.sql");
	}

	/**
	 * A saved DM ==> TXT query task read for a run names a query's file under the connection's
	 * catalog, as the wizard's object page does.
	 */
	@Test
	void savedTxtQueryTaskReadForARunPlacesTheQueryFileUnderTheConnectionsCatalog() throws Exception {
		// TXT destination in INPUT_QUERY mode with a query item (type 0); the name ends in
		// /LIBRARY/AUTHORS.txt.
		assertSavedDmTaskNamesFile(new com.norrolix.dts.plugin.dm7.txt.transformer.Transformer(), new TxtTransformFile(),
				TransformMode.INPUT_QUERY, 0, "AUTHORS", "/LIBRARY/AUTHORS.txt");
	}

	/**
	 * Shared body of the SQL and TXT tests. It saves a DM-source task with one item named name in
	 * schema LIBRARY, parses it, fills it, and checks the destination file's default name for that
	 * item.
	 */
	private void assertSavedDmTaskNamesFile(IPluginer transformer, TransformFile destFile, TransformMode mode, int itemType,
			String name, String expected) throws Exception {
		String dmDir = System.getProperty("dm.standin.dir");
		System.setProperty("dm.standin.dir", tempDir.resolve("dm").toString());
		try {
			// A second instance of the caller's transformer class goes into the registry through
			// its no-argument constructor; reflection throws if that constructor is missing.
			TransformerRegistry.getInstance().addTransformer((ITransformer) transformer.getClass().getDeclaredConstructor().newInstance());
			DTSSession session = dmSession();
			TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
			metaData.setSourceSession(session);
			metaData.setDestFile(destFile);
			metaData.setTransformMode(mode);
			TransformItem item = new TransformItem();
			item.setSourceSchema("LIBRARY");
			item.setDestSchema("LIBRARY");
			item.setSourceObject(TransformObject.create(itemType, "LIBRARY", name));
			// The destination object always has type 1, whatever type the source object has.
			item.setDestObject(TransformObject.create(1, "LIBRARY", name));
			List<BaseItem> items = new ArrayList<BaseItem>();
			items.add(item);
			metaData.setItems(items);
			// No Config page is written; only the pages that carry the session, file, mode and
			// items are saved.
			for (String page : new String[] { "Source", "Destination", "Mode", "Object" }) {
				transformer.getConfiguration().writePage(transformer, page);
			}
			File file = tempDir.resolve("dm-file.xml").toFile();
			transformer.getConfiguration().write(transformer, new FileOutputStream(file));

			IPluginer parsed = ConfigurationHandler.parse(file);
			parsed.getConfiguration().fill(parsed);
			TransformerMetaData read = (TransformerMetaData) parsed.getMetaData();
			// The catalog is read from the live connection before the session is closed. With
			// catalog C, the SQL case expects C/LIBRARY/BOOKS.sql.
			String catalog = read.getSourceSession().getConnection().getCatalog();
			read.getSourceSession().close();
			// The last read item is checked, so any item placed before it does not change the
			// result.
			BaseItem readItem = read.getItems().get(read.getItems().size() - 1);
			assertEquals(catalog + expected, read.getDestFile().getDefaultName(readItem));
		} finally {
			System.setProperty("dm.standin.dir", dmDir == null ? "" : dmDir);
		}
	}

	/** The DM stand-in's connection, as the wizard's DM page gives it. */
	private static DTSSession dmSession() {
		DTSSession session = new DTSSession();
		session.setJdbcURL("jdbc:dm://localhost:5236");
		session.setDriverClass("dm.jdbc.driver.DmDriver");
		session.setUserName("SYSDBA");
		session.setPassword("SYSDBA001");
		return session;
	}
}
