/*
 * Base wizard that carries the IPluginer its pages read through IPluginWizard, and builds its
 * pages from the constructor once the window title is set. performFinish() raises a flag only
 * while super.performFinish() runs, so code called from within it can test isPerformFinish().
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.transformer.IPluginer;

public abstract class AbstractPluginWizard extends CommonWizard implements IPluginWizard {
	private IPluginer pluginer;

	private boolean performFinish = false;

	public AbstractPluginWizard() {
		setWindowTitle(Messages.getMessage("dts.title")); //$NON-NLS-1$
		createPages();
	}

	protected abstract void createPages();

	public IPluginer getPluginer() {
		return pluginer;
	}

	public void setPluginer(IPluginer pluginer) {
		this.pluginer = pluginer;
	}

	public boolean performFinish() {
		performFinish = true;
		boolean ret = super.performFinish();
		performFinish = false;

		return ret;
	}

	public boolean isPerformFinish() {
		return performFinish;
	}
}
