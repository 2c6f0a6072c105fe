package com.norrolix.common.gui.util;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Handles the exceptions that escape the event loops of the JFace windows. The application sets
 * its handler with setExceptionHandler and installs it with init; until then exceptions are
 * printed.
 */
public class ExceptionHandler {

	private static ExceptionHandler exceptionHandler = new ExceptionHandler();

	/**
	 * Handles an exception raised while the shell was active. The base prints it and gives the
	 * shell its normal cursor back.
	 * 
	 * @param shell the active shell, may be null
	 * @param t the exception
	 */
	public void handleException(Shell shell, Throwable t) {
		t.printStackTrace();
		SWTUtility.showNormalCursor(shell);
	}

	/**
	 * Sets the handler used from now on.
	 * 
	 * @param handler the handler
	 */
	public static void setExceptionHandler(ExceptionHandler handler) {
		if (handler != null) {
			exceptionHandler = handler;
		}
	}

	/**
	 * Installs the handler for the event loops of the JFace windows; exceptions are then given to
	 * the handler set at that time, with the active shell.
	 */
	public static void init() {
		Window.setExceptionHandler(new Window.IExceptionHandler() {
			public void handleException(Throwable t) {
				Display display = Display.getCurrent();
				Shell shell = display == null ? null : display.getActiveShell();
				exceptionHandler.handleException(shell, t);
			}
		});
	}
}
