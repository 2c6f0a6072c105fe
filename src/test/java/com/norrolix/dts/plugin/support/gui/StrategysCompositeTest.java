/*
 * Saves one data type mapping to a file for the MySQL ==> DM transformer's source and destination
 * type names and points the transformer at that file. The test then loads a composite with one
 * other mapping, fills it twice as the dialog and the save would, and expects the second fill to
 * hold exactly 2 mappings.
 */
package com.norrolix.dts.plugin.support.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DataTypeMapping;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer;
import com.norrolix.dts.rcp.service.DataTypeMappingService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The options filled more than once, e.g. by the more-options dialog and then by the save, give
 * the same values each time.
 */
class StrategysCompositeTest {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	void dataTypeMappingsFilledTwiceAreNotDoubled(@TempDir Path dir) throws Exception {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Transformer transformer = new Transformer();
		File file = dir.resolve("datatype.xml").toFile();
		// Gives the file an empty mappings root before the save writes into it.
		Files.writeString(file.toPath(), "<mappings/>");
		// The saved mapping is keyed by the type names of this transformer's source and
		// destination.
		DataTypeMappingService.getInstance().saveDataTypeMapping(file,
				DataSourceType.getTypeName(transformer.getSourceType()), DataSourceType.getTypeName(transformer.getDestType()),
				Arrays.asList(new DataTypeMapping("TINYINT", 0, 0, null, "SMALLINT", 0, 0, null)));
		// The "dataTypeMapFile" entry is how the composite is pointed at the file written above.
		transformer.setData("dataTypeMapFile", file.getPath());
		Shell shell = new Shell(Display.getDefault());
		try {
			List<DataTypeMapping> mappings = new ArrayList<DataTypeMapping>();
			mappings.add(new DataTypeMapping("BIT", 0, 0, null, "BIT", 0, 0, null));
			StrategyConfig config = StrategyConfigs.newStrategy(GlobalStrategyConfigs.dataTypeMappings, mappings);
			List<StrategyConfig> configs = Arrays.asList(config);
			StrategysComposite composite = new StrategysComposite(shell, transformer, configs, null);
			composite.init(configs);

			// The first fill's result is discarded; only the repeated fill is checked.
			composite.fill();
			List<DataTypeMapping> filled = (List<DataTypeMapping>) StrategyConfigs
					.getStrategy(composite.fill(), config.getName()).getValue();
			// With one mapping in the file and one in the config, a count above 2 means the
			// repeated fill added entries again.
			assertEquals(2, filled.size());
		} finally {
			shell.dispose();
		}
	}
}
