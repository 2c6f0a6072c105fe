package com.norrolix.common.gui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Point;

/**
 * Node of a selection page; subclasses build their wizard lazily in getWizard and keep it in the
 * wizard field.
 */
public abstract class CommonWizardNode implements IWizardNode {

	/**
	 * The wizard, null until getWizard first builds it.
	 */
	protected IWizard wizard;

	public abstract IWizard getWizard();

	public boolean isContentCreated() {
		return wizard != null;
	}

	public Point getExtent() {
		return new Point(-1, -1);
	}

	public void dispose() {
		if (wizard != null) {
			wizard.dispose();
			wizard = null;
		}
	}
}
