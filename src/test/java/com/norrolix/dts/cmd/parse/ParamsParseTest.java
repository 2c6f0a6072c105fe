/*
 * Feeds command lines in the key=value form to the static Params.parse and checks the typed values
 * it leaves in the static Params fields, plus GlobalStrategyConfigs for data type mappings. The
 * fields are shared by every parse, so each test reads them right after its own parse call, before
 * the next call replaces them. Cases cover sessions, object groups with their strategies, JSON and
 * list values, numbers, separators, each Type, and the positions that parse errors report.
 */
package com.norrolix.dts.cmd.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.session.DTSSession;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Command lines as Command2 and the help describe them, read through Params.parse.
 */
class ParamsParseTest {

	/**
	 * Runs once before any test, because the parse error messages asserted later begin with text
	 * looked up from this bundle.
	 */
	@BeforeAll
	static void registerMessages() {
		Messages.registerResource("/com/norrolix/tool/resource/i18n/dts/messages");
	}

	/**
	 * Builds an ObjectName field by field so the assertions can compare parsed map keys and values
	 * by equality; a null schema stands for a name given without one.
	 */
	private static ObjectName name(String sch, String name) {
		ObjectName objectName = new ObjectName();
		objectName.setSchName(sch);
		objectName.setName(name);
		return objectName;
	}

	@Test
	void transformWithSessionsObjectsAndGlobalStrategy() throws Exception {
		// A user/password@host:port:database id is split into the session fields, and the last
		// part is stored under "Database". OBJECT_TYPE=TABLE becomes the list [1], and
		// lengthInChar=2 becomes the float 2.
		Params.parse("NAME=TRANSFORM_ORACLE_DM  ID=ORACLE_DM SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl "
				+ "DEST_ID=SYSDBA/SYSDBA@192.168.1.16:5237 OBJECT=SYSTEM.TEST1:SYSTEM1.TEST1 OBJECT_TYPE=TABLE "
				+ "lengthInChar=2", false);
		assertEquals("TRANSFORM_ORACLE_DM", Params.name.value);
		assertEquals("ORACLE_DM", Params.id.value);
		DTSSession source = (DTSSession) Params.source.value;
		assertEquals("SYSTEM", source.getUserName());
		assertEquals("oracle12c", source.getPassword());
		assertEquals("192.168.100.118", source.getHost());
		assertEquals("1521", source.getPort());
		assertEquals("orcl", source.get("Database"));
		DTSSession dest = (DTSSession) Params.dest.value;
		assertEquals("192.168.1.16", dest.getHost());
		assertEquals("5237", dest.getPort());
		// An OBJECT without a type prefix goes into group 1, as a map from source name to
		// destination name.
		assertEquals(name("SYSTEM1", "TEST1"), ((Map<?, ?>) Params.objectMap.value.get(1)).get(name("SYSTEM", "TEST1")));
		assertEquals(Arrays.asList(1), Params.objectTypes.value);
		StrategyConfig<?> lengthInChar = StrategyConfigs.getStrategy(Params.globalStrategys.value, "lengthInChar");
		assertEquals(2F, lengthInChar.getValue());
	}

	@Test
	void objectGroupsAndObjectStrategies() throws Exception {
		// Prefixes pick the group: table- gives key 1 and view- gives key 2. VIEW- in upper case
		// still lands in group 2, and within a group the strategies are split on commas.
		Params.parse("OBJECT=table-SYSTEM.TEST1:SYSTEM1.TEST1;view-SYSTEM.V2_T2:SYSTEM1.V2_T2  "
				+ "OBJECT_STRATEGY=table-create=true,copyDataOption=INSERT_ROW;VIEW-destIfExist=DROP_AND_CREATE", false);
		assertEquals(Arrays.asList(1, 2), List.copyOf(Params.objectMap.value.keySet()));
		assertEquals(2, Params.objectStrategyMap.value.get(1).size());
		assertEquals("destIfExist", Params.objectStrategyMap.value.get(2).get(0).getName());

		// The commas inside the storage JSON don't split the strategy list, so group 1 gets four
		// strategies, with storage third as written.
		Params.parse("OBJECT=SYSTEM.TEST1:SYSTEM1.TEST1  OBJECT_STRATEGY=table-create=true,destIfExist=drop_and_create,"
				+ "storage={\"type\":2,\"option\":{\"fileGroup\":\"MAIN\",\"initial\":1,\"next\":1}},copyDataOption=INSERT_ROW",
				false);
		assertEquals(4, Params.objectStrategyMap.value.get(1).size());
		assertEquals("storage", Params.objectStrategyMap.value.get(1).get(2).getName());
	}

	@Test
	void compareAndFileExamples() throws Exception {
		// COMPARE_TYPE is not the key used here; TYPE=COMPARE sets the type. DATA_SAMPLE stays the
		// string "0.1", and a JSON array value is kept as one strategy.
		Params.parse("TYPE=COMPARE NAME=aa  ID=ORACLE_DM SOURCE_ID=SYSTEM/oracle12c@192.168.100.118:1521:orcl "
				+ "DEST_ID=SYSDBA/SYSDBA@192.168.1.16:5237 OBJECT=SYSTEM.TEST1:SYSTEM1.TEST1 "
				+ "OBJECT_STRATEGY=objCompareStrategys=[\"COMPARE_DEFINE\",\"COMPARE_CK\",\"compare_data\"] DATA_SAMPLE=0.1",
				false);
		assertEquals(Type.COMPARE, Params.type.value);
		assertEquals("0.1", Params.dataSample.value);
		assertEquals("objCompareStrategys", Params.objectStrategyMap.value.get(1).get(0).getName());

		// After FILE: the quoted path loses its quotes but keeps its backslashes, and the plain
		// string replaces a session as the source.
		Params.parse("NAME=EXPORT_TEST ID=TXT_DM SOURCE_ID=FILE:\"D:\\temp\\exp\\SYSDBA\\TEST.txt\" "
				+ "DEST_ID=SYSDBA/SYSDBA@192.168.1.16:5237  OBJECT=SYSDBA.TEST1", false);
		assertEquals("D:\\temp\\exp\\SYSDBA\\TEST.txt", Params.source.value);

		// WRITE_SQL_TYPE is read as a long, and the comma list in OBJECT puts two pairs into group
		// 1.
		Params.parse("NAME=EXPORT_TEST WRITE_SQL_TYPE=2 WRITE_SQL_DATA_TYPE=1 ID=DM_SQL "
				+ "SOURCE_ID=SYSDBA/SYSDBA@192.168.1.16:5237 DEST_ID=FILE:\"d:/temp/exp/\" OBJECT=SYSDBA.T1,SYSDBA.T11", false);
		assertEquals(2L, Params.writeSqlType.value);
		assertEquals("d:/temp/exp/", Params.dest.value);
		assertEquals(2, ((Map<?, ?>) Params.objectMap.value.get(1)).size());
	}

	@Test
	void dataTypeMappingAndJsonStrategies() throws Exception {
		// The dataTypeMapping list fills GlobalStrategyConfigs rather than a Params field, while
		// the JSON and boolean strategies go to globalStrategys.
		Params.parse("dataTypeMapping=[VARCHAR2,-1,-1,CHAR,-1,-1,false,-1] globalFldr=true "
				+ "globalDataBatch={\"batchSize\":1024,\"bufSize\":2,\"fetchSize\":1024}", false);
		assertEquals("CHAR", GlobalStrategyConfigs.dataTypeMappings.getValue().get(0).getDestTypeName());
		assertEquals(Boolean.TRUE, StrategyConfigs.getStrategy(Params.globalStrategys.value, "globalFldr").getValue());
	}

	@Test
	void everyTypeValue() throws Exception {
		for (Type type : Type.values()) {
			// Lower case names must map back to the same constant, so TYPE values are matched
			// without regard to case.
			Params.parse("TYPE=" + type.name().toLowerCase(), false);
			assertEquals(type, Params.type.value);
		}
	}

	@Test
	void numbersListsAndSeparators() throws Exception {
		// SHOW_I=5 is stored as 5000. MAX_DIFFERENCE=10% becomes {10: true}, and without the
		// percent sign it would be a different entry. MYBATIS becomes 1 and DESC becomes true.
		// Parenthesized and comma lists become string lists, and a quoted item may hold a space.
		Params.parse("SHOW_I=5 SOURCE_FETCH_SIZE=-100 MAX_DIFFERENCE=10% SQL_FILE_TYPE=MYBATIS ESTIMATE_CODE=TRUE "
				+ "SOURCE_SORT_DIRECTION=DESC SQL_FILE_PATH=(\"d:/a b.sql\", /data/c.sql) SOURCE_SORT_COLUMN=ID,NAME "
				+ "SCHEMA=(SYSDBA:DEST, TEST) COL_SEP='\\t' TEXT_SEP='\"' SOURCE_DRIVER=a.jar;b.jar", false);
		assertEquals(5000L, Params.showInterval.value);
		assertEquals(-100L, Params.sourceFetchSize.value);
		assertEquals(Map.of(10L, true), Params.maxDiffrence.value);
		assertEquals(1, Params.sqlFileType.value);
		assertEquals(true, Params.estimateCode.value);
		assertEquals(true, Params.sourceSortDirection.value);
		assertEquals(Arrays.asList("d:/a b.sql", "/data/c.sql"), Params.sqlFilePath.value);
		assertEquals(Arrays.asList("ID", "NAME"), Params.sourceSortColumn.value);
		// SCHEMA pairs map source to destination; TEST has no target, so it maps to itself.
		assertEquals(name(null, "DEST"), Params.schemaMap.value.get(name(null, "SYSDBA")));
		assertEquals(name(null, "TEST"), Params.schemaMap.value.get(name(null, "TEST")));
		// The escape \t written in the command line becomes a real tab, and the semicolon list of
		// jars is joined with the platform path separator.
		assertEquals("\t", Params.colSeparator.value);
		assertEquals("\"", Params.textSeparator.value);
		assertEquals("a.jar" + File.pathSeparator + "b.jar", Params.sourceDriverPath.value);
	}

	@Test
	void quotingErrorNamesKeyValueAndPosition() {
		RuntimeException e = assertThrows(RuntimeException.class, () -> Params.parse("NAME=\"abc DESC=x", false));
		// Positions are line:column and 1-based. The unclosed quote at column 6 makes the value
		// run to the last character at 16, swallowing DESC=x.
		assertEquals(Messages.getMessage("dts.cmd.parse.error") + " (1:6-1:16): NAME的值(\"abc DESC=x)无效!",
				e.getMessage());

		e = assertThrows(RuntimeException.class, () -> Params.parse("NAME=a FOO=1", false));
		// An unknown key is reported with the span of the key alone, columns 8 to 10 for FOO.
		assertEquals(Messages.getMessage("dts.cmd.parse.error") + " (1:8-1:10): 无效的配置项(FOO)!", e.getMessage());

		e = assertThrows(RuntimeException.class, () -> Params.parse("COMPARE_TYPE=5", false));
		// A one-character bad value shows a single position, column 14, instead of a range.
		assertTrue(e.getMessage().endsWith(" (1:14): COMPARE_TYPE的值(5)无效!"), e.getMessage());
	}
}
