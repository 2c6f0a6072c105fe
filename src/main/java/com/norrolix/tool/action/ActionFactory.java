package com.norrolix.tool.action;

/**
 * The standard commands the tools' actions are bound to. An action that sets the definition id of
 * one of them gets that command's key binding in the workbench (e.g. F5 for REFRESH).
 */
public final class ActionFactory {

	public static final ActionFactory REFRESH = new ActionFactory("org.eclipse.ui.file.refresh");

	private final String actionDefinitionId;

	private ActionFactory(String actionDefinitionId) {
		this.actionDefinitionId = actionDefinitionId;
	}

	/**
	 * Id of the command, for IAction.setActionDefinitionId.
	 */
	public String getActionDefinitionId() {
		return actionDefinitionId;
	}
}
