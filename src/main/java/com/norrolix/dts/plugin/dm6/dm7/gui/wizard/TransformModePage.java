/*
 * Uses BaseCustomTransformModePage as is, except that destShcemaDefaultIsSource returns true.
 */
package com.norrolix.dts.plugin.dm6.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

public class TransformModePage extends BaseCustomTransformModePage {

	@Override
	protected boolean destShcemaDefaultIsSource() {
		return true;
	}
}
