package com.norrolix.tool.action;

import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the tools' actions. It gives them the shell to parent their dialogs on.
 */
public abstract class ActionBase extends Action {

	protected ActionBase() {
		super();
	}

	protected ActionBase(String text) {
		super(text);
	}

	/**
	 * @param style one of the IAction.AS_* styles
	 */
	protected ActionBase(String text, int style) {
		super(text, style);
	}

	/**
	 * The active shell: the workbench window's when the workbench runs, else the display's active
	 * shell. May be null when no shell of this application has the focus.
	 */
	public Shell getShell() {
		return WorkbenchManager.getActiveShell();
	}
}
