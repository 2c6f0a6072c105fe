/*
 * Migration mode page that changes the base page in one way only: the destination schema defaults
 * to the source schema.
 */
package com.norrolix.dts.plugin.db2.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

/**
 * 数据迁移模式选择页面
 */
public class TransformModePage extends BaseCustomTransformModePage {

    @Override
    protected boolean destShcemaDefaultIsSource() {
        // 模式迁移时，目标模式默认与源模式一致
        return true;
    }

}
