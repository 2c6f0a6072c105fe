package com.norrolix.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.registry.IRegistryHandler;
import com.norrolix.common.scanner.IScannerHandler;
import com.norrolix.common.util.JarUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ToolStartupTest {

	/**
	 * Started from a class folder (the build's classes), the plugin scan keeps to that folder:
	 * the test classes beside it are not scanned.
	 */
	@Test
	void aClassFolderIsScannedAlone() {
		List<Object> bundles = new ArrayList<Object>();
		new ToolStartup() {
			@Override
			protected IRegistryHandler[] getRegistryHandlers() {
				return new IRegistryHandler[] { new IRegistryHandler() {
					public IScannerHandler[] addBundle(Object bundle) {
						bundles.add(bundle);
						return null;
					}

					public void removeBundle(Object bundle) {
					}
				} };
			}
		}.startRegistry();
		assertEquals(List.of(JarUtil.getPackageFile(ToolStartup.class)), bundles);
	}
}
