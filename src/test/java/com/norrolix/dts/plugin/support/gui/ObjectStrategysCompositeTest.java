/*
 * Loads a privilege mappings option into the object options composite on a real SWT shell and
 * checks that fill hands back the very list that was loaded.
 */
package com.norrolix.dts.plugin.support.gui;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.PrivilegeMapping;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Options loaded into the composite and filled back unchanged keep their values.
 */
class ObjectStrategysCompositeTest {

	@SuppressWarnings("rawtypes")
	@Test
	void loadedPrivilegeMappingsAreFilledBack() {
		// Without a DISPLAY variable no SWT shell can be made, so the test is skipped rather than
		// failed.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Shell shell = new Shell(Display.getDefault());
		try {
			List<PrivilegeMapping> mappings = new ArrayList<PrivilegeMapping>();
			// One default mapping keeps the list non-empty.
			mappings.add(new PrivilegeMapping());
			StrategyConfig<List<PrivilegeMapping>> config = StrategyConfigs
					.newStrategy(ObjectStrategyConfigs.privilegeMappings, mappings);
			List<StrategyConfig> configs = Arrays.asList(config);
			ObjectStrategysComposite composite = new ObjectStrategysComposite(shell, PluginType.TRANSFORM, configs);
			composite.init(configs);

			// assertSame checks identity: fill must return the loaded list itself, not an equal
			// rebuilt one.
			assertSame(mappings, StrategyConfigs.getStrategy(composite.fill(), config.getName()).getValue());
		} finally {
			// Disposing in finally frees the shell and its children even when the assertion fails.
			shell.dispose();
		}
	}
}
