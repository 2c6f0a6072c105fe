package com.norrolix.dts.plugin.dm7.oracle.config;

import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.transformer.IPluginer;

/**
 * Configuration of the DM7 to Oracle transform. The SQL written for Oracle depends on the Oracle
 * version chosen on the destination page, so that version is given back to the destination
 * dialect whenever the destination page is read.
 */
public class TransformerConfiguration extends BaseTransformerConfiguration {

	@Override
	public boolean fillPage(IPluginer pluginer, String pageName, boolean runtime) {
		boolean filled = super.fillPage(pluginer, pageName, runtime);
		if (filled && "Destination".equals(pageName)) {
			restoreDestDatabaseVersion(pluginer);
		}
		return filled;
	}
}
