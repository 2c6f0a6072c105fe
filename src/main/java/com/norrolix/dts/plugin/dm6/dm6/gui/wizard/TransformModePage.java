/*
 * Transform-mode page of the dm6 wizard, in which the destination schema defaults to the source
 * schema.
 */
package com.norrolix.dts.plugin.dm6.dm6.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

public class TransformModePage extends BaseCustomTransformModePage {

	@Override
	protected boolean destShcemaDefaultIsSource() {
		return true;
	}

}
