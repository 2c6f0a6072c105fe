/*
 * Transform mode page whose destination schema defaults to the source schema name.
 */
package com.norrolix.dts.plugin.kingbase.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

public class TransformModePage extends BaseCustomTransformModePage {
	@Override
	protected boolean destShcemaDefaultIsSource() {
		return true;
	}
}
