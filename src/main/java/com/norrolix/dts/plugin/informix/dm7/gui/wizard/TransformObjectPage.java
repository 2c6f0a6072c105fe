/*
 * Reuses the shared DM7 object selection page unchanged in the transform wizard.
 */
package com.norrolix.dts.plugin.informix.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

public class TransformObjectPage extends ToDm7TransformObjectPage {

}
