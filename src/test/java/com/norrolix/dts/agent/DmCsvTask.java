/*
 * Prepares a DM-to-CSV test case. createTable makes schema AGT with the three-row table ITEMS
 * through the DM driver. registerPlugins loads the plugins found where the DM-to-CSV Transformer
 * class was loaded from. task fills that Transformer's metadata with a DM source, a CSV
 * destination folder and two items, and save writes its six pages into an XML task file.
 */
package com.norrolix.dts.agent;

import com.norrolix.common.registry.manager.IRegistryManager;
import com.norrolix.common.registry.manager.impl.DefaultRegistryManager;
import com.norrolix.dts.Globals;
import com.norrolix.dts.TaskFileRun;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.TransformerRegistryHandler;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.dm7.csv.transformer.Transformer;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a table AGT.ITEMS of three rows in the DM stand-in of the folder dm.standin.dir
 * names, and a DM ==> CSV task of it, written page by page as its pages save it.
 */
public class DmCsvTask {

	public static final String URL = "jdbc:dm://127.0.0.1:5236";

	public static final String PASSWORD = "SYSDBA001";

	public static void createTable() throws Exception {
		Class.forName("dm.jdbc.driver.DmDriver");
		// The URL names no schema, so every statement quotes schema and table in upper case.
		try (Connection dm = DriverManager.getConnection(URL, "SYSDBA", PASSWORD); Statement stmt = dm.createStatement()) {
			stmt.execute("CREATE SCHEMA \"AGT\"");
			stmt.execute("CREATE TABLE \"AGT\".\"ITEMS\"(\"ID\" INT NOT NULL PRIMARY KEY, \"NAME\" VARCHAR(50), \"PRICE\" DEC(10,2))");
			// Row 1's name holds a comma and non-ASCII letters, to test CSV quoting and UTF-8;
			// rows 2 and 3 each hold a NULL.
			stmt.execute("INSERT INTO \"AGT\".\"ITEMS\" VALUES(1, 'Grüße, Welt', 12.50), (2, 'Bo', NULL), (3, NULL, 0.99)");
		}
	}

	/**
	 * Registers the plugins of the classes folder, as a program does at its start.
	 */
	public static void registerPlugins() throws Exception {
		IRegistryManager manager = new DefaultRegistryManager();
		manager.addHandler(new TransformerRegistryHandler());
		// The bundle is the folder or jar the Transformer class came from, found through its code
		// source location.
		manager.addBundles(new Object[] {
				new File(Transformer.class.getProtectionDomain().getCodeSource().getLocation().toURI()) });
		manager.start();
		// start is followed by waitFinish, so the method returns only after that wait ends.
		manager.waitFinish();
	}

	/**
	 * Saves the task into file; the CSV files go to csvDir.
	 */
	public static void save(File file, File csvDir) throws Exception {
		Transformer transformer = task(csvDir);
		for (String page : new String[] { "Source", "Destination", "Config", "Mode", "Object", "Object_strategy" }) {
			transformer.getConfiguration().writePage(transformer, page);
		}
		// FileOutputStream fails if a parent folder is missing, so the folders are made first.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			transformer.getConfiguration().write(transformer, out);
		}
	}

	/**
	 * The task as its pages leave it, before they are saved.
	 */
	public static Transformer task(File csvDir) throws Exception {
		Transformer transformer = new Transformer();
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		// The source uses DriverAdapter, with the DM driver's class name and dmType as session
		// attributes.
		DTSSession source = TaskFileRun.session(URL, "com.norrolix.dts.driver.DriverAdapter", "SYSDBA", PASSWORD);
		source.set("DriverClassName", "dm.jdbc.driver.DmDriver");
		source.set("dmType", "DM7");
		metaData.setSourceSession(source);
		// The file kind comes from the transformer's destination type; the export goes to csvDir
		// in UTF-8.
		TransformFile csv = Globals.createTransformFile(transformer.getDestType());
		csv.setDtsFileFullPath(csvDir.getPath(), true);
		csv.setEncoding("UTF-8");
		metaData.setDestFile(csv);
		metaData.setTransformMode(TransformMode.SELECT_OBJECT);
		List<BaseItem> items = new ArrayList<BaseItem>();
		// The first item has schemas and no object, standing for schema AGT; the second is table
		// ITEMS with its type's default strategies.
		TransformItem schema = new TransformItem();
		schema.setSourceSchema("AGT");
		schema.setDestSchema("AGT");
		items.add(schema);
		TransformItem table = new TransformItem();
		table.setSourceSchema("AGT");
		table.setDestSchema("AGT");
		table.setSourceObject(TransformObject.create(1, "AGT", "ITEMS"));
		table.setDestObject(TransformObject.create(1, "AGT", "ITEMS"));
		table.setStrategys(transformer.getDefaultStrategies(table.getItemType(), false));
		items.add(table);
		metaData.setItems(items);
		return transformer;
	}
}
