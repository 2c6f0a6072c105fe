/*
 * Transform mode page that overrides one base hook so that destShcemaDefaultIsSource returns true.
 */
package com.norrolix.dts.plugin.dm7.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

public class TransformModePage extends BaseCustomTransformModePage {
    @Override
    protected boolean destShcemaDefaultIsSource() {
        return true;
    }
}
