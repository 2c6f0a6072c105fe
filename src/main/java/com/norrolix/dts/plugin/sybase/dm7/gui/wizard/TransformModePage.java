/*
 * Transform-mode page whose only change to its base page is that destShcemaDefaultIsSource answers
 * true.
 */
package com.norrolix.dts.plugin.sybase.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

public class TransformModePage extends BaseCustomTransformModePage {

    @Override
    protected boolean destShcemaDefaultIsSource() {
        return true;
    }

}
