/*
 * Scans the compiled plugin classes with a registry manager and checks that exactly the enabled
 * plugin pairs get a transformer, each from its expected package. pluginPairs lists every pair,
 * and a null package marks a pair with no transformer. isEnabled drops pairs whose Constant switch
 * is off. The test resets the shared registry, runs a scan that only sees classes under
 * com/norrolix/dts/plugin/, then compares an id-to-package map built from the list against one
 * read from the registry.
 */
package com.norrolix.dts.core.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.registry.manager.IRegistryManager;
import com.norrolix.common.registry.manager.impl.DefaultRegistryManager;
import com.norrolix.common.scanner.ClassScanner;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.PluginId;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class TransformerRegistryHandlerTest {

	/**
	 * Every plugin pair: its PluginId and the package of its transformer under
	 * com.norrolix.dts.plugin. ORACLE_SQL has no plugin in this product, so no transformer may
	 * claim it.
	 */
	private static Map<Integer, String> pluginPairs() {
		// Insertion order is kept only for reading; both sides are copied into TreeMaps before the
		// comparison.
		Map<Integer, String> pairs = new LinkedHashMap<Integer, String>();
		pairs.put(PluginId.DM6_DM6, "dm6.dm6");
		pairs.put(PluginId.DM6_DM7, "dm6.dm7");
		pairs.put(PluginId.DM7_DM6, "dm7.dm6");
		pairs.put(PluginId.DM7_DM7, "dm7.dm7");
		pairs.put(PluginId.ORACLE_DM7, "oracle.dm7");
		pairs.put(PluginId.SQLSERVER_DM7, "sqlserver.dm7");
		pairs.put(PluginId.MYSQL_DM7, "mysql.dm7");
		pairs.put(PluginId.DB2_DM7, "db2.dm7");
		pairs.put(PluginId.POSTGRESQL_DM7, "postgresql.dm7");
		pairs.put(PluginId.INFORMIX_DM7, "informix.dm7");
		pairs.put(PluginId.KINGBASE_DM7, "kingbase.dm7");
		pairs.put(PluginId.OSCAR_DM7, "oscar.dm7");
		pairs.put(PluginId.SYBASE_DM7, "sybase.dm7");
		pairs.put(PluginId.ACCESS_DM7, "access.dm7");
		pairs.put(PluginId.JDBC_DM7, "jdbc.dm7");
		pairs.put(PluginId.ODBC_DM7, "odbc.dm7");
		pairs.put(PluginId.DM7_ORACLE, "dm7.oracle");
		pairs.put(PluginId.DM7_SQLSERVER, "dm7.sqlserver");
		pairs.put(PluginId.DM7_MYSQL, "dm7.mysql");
		pairs.put(PluginId.DM7_TXT, "dm7.txt");
		pairs.put(PluginId.DM7_EXCEL, "dm7.excel");
		pairs.put(PluginId.DM7_XML, "dm7.xml");
		pairs.put(PluginId.DM7_SQL, "dm7.sql");
		pairs.put(PluginId.DM7_WORD, "dm7.word");
		pairs.put(PluginId.TXT_DM7, "txt.dm7");
		pairs.put(PluginId.EXCEL_DM7, "excel.dm7");
		pairs.put(PluginId.XML_DM7, "xml.dm7");
		pairs.put(PluginId.SQL_DM7, "sql.dm7");
		pairs.put(PluginId.WORD_DM7, "word.dm7");
		// A null package is never put into the expected map, so a transformer registering this id
		// shows up as an extra key and fails the assertion.
		pairs.put(PluginId.ORACLE_SQL, null);
		pairs.put(PluginId.CSV_DM7, "csv.dm7");
		pairs.put(PluginId.DM7_CSV, "dm7.csv");
		pairs.put(PluginId.PARQUET_DM7, "parquet.dm7");
		return pairs;
	}

	/**
	 * Whether the registry takes in the pair: the targets MySQL and SQL Server and the XML pairs
	 * are left out unless switched on.
	 */
	private static boolean isEnabled(int id) {
		// The checks run in this order, so the destination code decides first: a pair with
		// destination 3 and source 16 is governed by SUPPORT_TO_MYSQL alone, never by SUPPORT_XML.
		if (PluginId.getDest(id) == 3) {
			return Constant.SUPPORT_TO_MYSQL;
		}
		if (PluginId.getDest(id) == 5) {
			return Constant.SUPPORT_TO_SQLSERVER;
		}
		if (PluginId.getDest(id) == 16 || PluginId.getSource(id) == 16) {
			return Constant.SUPPORT_XML;
		}
		return true;
	}

	@Test
	void everyPluginPairHasItsTransformerRegistered() throws Exception {
		// The bundle scanned is wherever TransformerRegistryHandler was loaded from, so the plugin
		// classes must sit in that same classes directory; going through toURI keeps escaped
		// characters such as spaces in the path.
		File classes = new File(
				TransformerRegistryHandler.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// The registry is a process-wide singleton that is read back below, so it is destroyed
		// before the scan.
		TransformerRegistry.getInstance().destroy();
		IRegistryManager manager = new DefaultRegistryManager() {

			@Override
			protected ClassScanner createClassScanner() {
				return new ClassScanner() {

					@Override
					protected boolean isMatch(String text) {
						// Both conditions must hold: the slash-separated class path must lie under
						// the plugin package and also pass the default filter.
						return text.startsWith("com/norrolix/dts/plugin/") && super.isMatch(text);
					}
				};
			}
		};
		manager.addHandler(new TransformerRegistryHandler());
		manager.addBundles(new Object[] { classes });
		manager.start();
		// The registry is read only after waitFinish returns, which keeps the read behind the
		// handler's pass over the bundle.
		manager.waitFinish();

		// Map equality ignores order anyway; TreeMap keys sort a failure message by id.
		Map<Integer, String> expected = new TreeMap<Integer, String>();
		for (Map.Entry<Integer, String> pair : pluginPairs().entrySet()) {
			if (pair.getValue() != null && isEnabled(pair.getKey())) {
				// For example, DM7_DM7 with "dm7.dm7" expects
				// "com.norrolix.dts.plugin.dm7.dm7.transformer".
				expected.put(pair.getKey(), "com.norrolix.dts.plugin." + pair.getValue() + ".transformer");
			}
		}
		Map<Integer, String> registered = new TreeMap<Integer, String>();
		for (ITransformer transformer : TransformerRegistry.getInstance().getTransformers()) {
			// Keyed by id, so if two transformers report the same id, only the later one is kept
			// here.
			registered.put(transformer.getId(), transformer.getClass().getPackage().getName());
		}
		// Fails on a missing pair, an extra pair, or a transformer registered from another
		// package.
		assertEquals(expected, registered);
	}

}
