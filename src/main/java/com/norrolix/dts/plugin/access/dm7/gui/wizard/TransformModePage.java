/*
 * Mode page that inherits all behaviour from BaseCustomTransformModePage.
 */
package com.norrolix.dts.plugin.access.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

public class TransformModePage extends BaseCustomTransformModePage {
	
}
