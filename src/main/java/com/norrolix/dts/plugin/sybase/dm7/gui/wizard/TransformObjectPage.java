/*
 * Object-selection page for transforms that adds nothing to ToDm7TransformObjectPage.
 */
package com.norrolix.dts.plugin.sybase.dm7.gui.wizard;

import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

public class TransformObjectPage extends ToDm7TransformObjectPage {

}
