/*
 * Uses the base transform-object page unchanged in this plugin's wizard.
 */
package com.norrolix.dts.plugin.dm7.sqlserver.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformObjectPage;

public class TransformObjectPage extends BaseTransformObjectPage {

}
