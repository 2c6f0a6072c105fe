/*
 * Adds nothing to the table execute page and inherits all its behaviour.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

public class BaseTransformExecuteTablePage extends BaseExecuteTablePage {
}
