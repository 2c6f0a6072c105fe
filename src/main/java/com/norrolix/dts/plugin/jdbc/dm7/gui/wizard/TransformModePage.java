package com.norrolix.dts.plugin.jdbc.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

/**
 * 传输模式页面
 */
public class TransformModePage extends BaseCustomTransformModePage {

}
