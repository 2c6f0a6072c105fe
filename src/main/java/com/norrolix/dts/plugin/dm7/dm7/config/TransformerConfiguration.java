package com.norrolix.dts.plugin.dm7.dm7.config;

import com.norrolix.dts.core.config.BaseTransformerConfiguration;

/**
 * Configuration of the DM7 to DM7 transform. A column mapping the user chose in the table
 * mapping dialog is written with its item, so a saved task copies the same columns when it is
 * run again.
 */
public class TransformerConfiguration extends BaseTransformerConfiguration {

	@Override
	protected boolean isSimpleMode() {
		return false;
	}
}
