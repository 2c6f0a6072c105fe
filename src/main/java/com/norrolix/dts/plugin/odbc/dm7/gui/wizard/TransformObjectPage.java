/*
 * Uses ToDm7TransformObjectPage as it is, under this plugin's own page type.
 */
package com.norrolix.dts.plugin.odbc.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

public class TransformObjectPage extends  ToDm7TransformObjectPage {
	
}
