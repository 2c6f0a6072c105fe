package com.norrolix.common.gui.tree;

import org.eclipse.jface.action.IAction;

/**
 * A tree node that gives the actions of its context menu.
 */
public interface IActionFactory {

	/**
	 * The actions offered when this node alone is selected.
	 * 
	 * @return the actions, may be null
	 */
	public IAction[] getSingleActions();

	/**
	 * The actions offered when this node is selected with others of its kind.
	 * 
	 * @return the actions, may be null
	 */
	public IAction[] getMultiActions();
}
