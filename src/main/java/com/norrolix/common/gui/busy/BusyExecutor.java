package com.norrolix.common.gui.busy;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs short work in the UI thread under the busy cursor and shows its failure.
 */
public class BusyExecutor {

	private BusyExecutor() {
	}

	/**
	 * Runs the notifiable under the busy cursor; a failure is shown in an error box over the
	 * shell and returned.
	 * 
	 * @param shell parent of the error box
	 * @param notifiable the work
	 * @return the failure, or null
	 */
	public static Throwable execute(Shell shell, final AbstractNotifiable notifiable) {
		Display display = shell != null && !shell.isDisposed() ? shell.getDisplay() : Display.getDefault();
		BusyIndicator.showWhile(display, new Runnable() {
			public void run() {
				notifiable.run();
			}
		});
		Throwable t = notifiable.getThrowable();
		if (t != null) {
			SimpleMessageDialog.openError(shell, t.getMessage() == null ? t.toString() : t.getMessage(), t);
		}
		return t;
	}
}
