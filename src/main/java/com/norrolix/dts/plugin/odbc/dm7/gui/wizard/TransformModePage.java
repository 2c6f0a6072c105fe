/*
 * Uses BaseCustomTransformModePage as it is, under this plugin's own page type.
 */
package com.norrolix.dts.plugin.odbc.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

public class TransformModePage extends BaseCustomTransformModePage {
	
}
