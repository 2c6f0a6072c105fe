package com.norrolix.dts.plugin.jdbc.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

/**
 * 选择表对象
 */
public class TransformObjectPage extends ToDm7TransformObjectPage {
}
