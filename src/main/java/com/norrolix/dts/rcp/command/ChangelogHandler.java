/*
 * A command handler that opens a ChangelogDialog parented to the active workbench shell and
 * returns null as its result.
 */
package com.norrolix.dts.rcp.command;

import com.norrolix.dts.rcp.dialog.ChangelogDialog;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ChangelogHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ChangelogDialog dlg = new ChangelogDialog(WorkbenchManager.getActiveShell());
		dlg.open();
		return null;
	}

}
