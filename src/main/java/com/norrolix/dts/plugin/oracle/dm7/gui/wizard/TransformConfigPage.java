package com.norrolix.dts.plugin.oracle.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformConfigPage;

/**
 * 迁移配置页
 */
public class TransformConfigPage extends BaseTransformConfigPage {

}
