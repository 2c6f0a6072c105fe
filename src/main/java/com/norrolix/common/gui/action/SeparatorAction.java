package com.norrolix.common.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;

/**
 * An action that stands for a separator line in a list of context menu actions.
 */
public class SeparatorAction extends Action {

	public SeparatorAction() {
		super();
		setEnabled(false);
	}

	/**
	 * A new separator for the menu (a menu item can be added to only one menu).
	 * 
	 * @return the separator
	 */
	public Separator getSeparator() {
		return new Separator();
	}
}
