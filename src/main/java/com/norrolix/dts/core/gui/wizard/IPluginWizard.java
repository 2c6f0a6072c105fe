/*
 * Lets a wizard hold a chosen plugin and have it read or replaced.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.dts.core.transformer.IPluginer;

public interface IPluginWizard {

	public IPluginer getPluginer();

	public void setPluginer(IPluginer pluginer);
}
