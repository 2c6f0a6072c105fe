package com.norrolix.common.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * An action that stands for a sub menu of other actions in a context menu.
 */
public class MenuAction extends Action {

	private IAction[] actions;

	public MenuAction(String text, IAction[] actions) {
		super(text, IAction.AS_DROP_DOWN_MENU);
		this.actions = actions;
	}

	/**
	 * The actions of the sub menu.
	 * 
	 * @return the actions
	 */
	public IAction[] getActions() {
		return actions;
	}
}
