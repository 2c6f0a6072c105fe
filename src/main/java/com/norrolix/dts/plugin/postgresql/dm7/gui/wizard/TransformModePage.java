/*
 * Transform mode page that differs from its base only by returning true from the
 * destShcemaDefaultIsSource hook.
 */
package com.norrolix.dts.plugin.postgresql.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

public class TransformModePage extends BaseCustomTransformModePage{
	@Override
	protected boolean destShcemaDefaultIsSource() {
		return true;
	}
}
