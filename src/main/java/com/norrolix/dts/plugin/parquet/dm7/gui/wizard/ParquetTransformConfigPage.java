/*
 * Transform settings page for Parquet, inheriting all behaviour from BaseTransformConfigPage.
 */
package com.norrolix.dts.plugin.parquet.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;

public class ParquetTransformConfigPage extends BaseTransformConfigPage {
	
}
