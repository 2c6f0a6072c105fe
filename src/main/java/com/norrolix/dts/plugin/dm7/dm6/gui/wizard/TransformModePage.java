package com.norrolix.dts.plugin.dm7.dm6.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

/**
 * 模式映射.
 */
public class TransformModePage extends BaseCustomTransformModePage {
}
