package com.norrolix.dts.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.registry.IRegistryHandler;
import com.norrolix.common.scanner.IScannerHandler;
import com.norrolix.common.util.JarUtil;
import com.norrolix.dts.cmd.tool.ConfigTool;
import com.norrolix.tool.ToolStartup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartRegistryTest {

	/**
	 * Started from a class folder (the build's classes), the plugin scans of Command2 and of the
	 * config tools keep to that folder: the test classes beside it are not scanned.
	 */
	@Test
	void aClassFolderIsScannedAlone() {
		List<Object> bundles = new ArrayList<Object>();
		IRegistryHandler[] handlers = { new IRegistryHandler() {
			public IScannerHandler[] addBundle(Object bundle) {
				bundles.add(bundle);
				return null;
			}

			public void removeBundle(Object bundle) {
			}
		} };
		new Command2() {
			@Override
			protected IRegistryHandler[] getRegistryHandlers() {
				return handlers;
			}
		}.startRegistry();
		new ConfigTool() {
			{
				startRegistry();
			}

			@Override
			protected IRegistryHandler[] getRegistryHandlers() {
				return handlers;
			}
		};
		File classes = JarUtil.getPackageFile(ToolStartup.class);
		assertEquals(List.of(classes, classes), bundles);
	}
}
