/*
 * Checks that saving mappings for the MySQL ==> DM pair replaces the pair's stored entries. This
 * holds even when an existing source element carries only a typename. The file is seeded with one
 * TINYINT mapping of that form, then one BIT mapping is saved, and reading back must give the BIT
 * mapping alone.
 */
package com.norrolix.dts.rcp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.dts.core.model.DataTypeMapping;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving replaces the stored mappings of a type pair, also those whose source gives only its type
 * name.
 */
class DataTypeMappingServiceTest {

	@Test
	void savesOverMappingWhoseSourceHasOnlyTypeName(@TempDir Path dir) throws Exception {
		File file = dir.resolve("datatype.xml").toFile();
		// The seeded datatype maps TINYINT to SMALLINT, and its source element has typename as its
		// only attribute.
		Files.writeString(file.toPath(), "<mappings><mapping sourceDb=\"MySQL\" destDb=\"DM\"><datatype>"
				+ "<source typename=\"TINYINT\"/><dest typename=\"SMALLINT\"/></datatype></mapping></mappings>");
		DataTypeMappingService service = DataTypeMappingService.getInstance();

		// If the seeded entry were kept beside the new one, the read below would return two
		// mappings instead of one.
		service.saveDataTypeMapping(file, "MySQL", "DM",
				Arrays.asList(new DataTypeMapping("BIT", 1, 0, null, "BIT", 1, 0, null)));

		List<DataTypeMapping> mappings = service.getDataTypeMappings(file, "MySQL", "DM");
		// The count is exactly one: the BIT mapping, with the TINYINT entry gone.
		assertEquals(1, mappings.size());
		assertEquals("BIT", mappings.get(0).getSourceTypeName());
	}
}
