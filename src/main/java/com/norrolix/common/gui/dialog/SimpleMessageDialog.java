package com.norrolix.common.gui.dialog;

import com.norrolix.common.i18n.Messages;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * One line message boxes (error, warning, information, confirmation, question) with the
 * application's titles.
 */
public class SimpleMessageDialog {

	private static final String PLUGIN_ID = "com.norrolix.common.gui";

	private SimpleMessageDialog() {
	}

	public static void openError(Shell shell, String message) {
		MessageDialog.openError(shell, Messages.getMessage("common.dialog.title.error"), nonNull(message));
	}

	/**
	 * Shows the message with the exception's stack trace in the details.
	 * 
	 * @param shell parent shell
	 * @param message the message
	 * @param t the exception
	 */
	public static void openError(Shell shell, String message, Throwable t) {
		if (t == null) {
			openError(shell, message);
			return;
		}
		MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR,
				t.getMessage() == null ? t.getClass().getName() : t.getMessage(), t);
		StringWriter stackTrace = new StringWriter();
		t.printStackTrace(new PrintWriter(stackTrace));
		for (String line : stackTrace.toString().split("\\r?\\n")) {
			status.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    ")));
		}
		ErrorDialog.openError(shell, Messages.getMessage("common.dialog.title.error"), nonNull(message), status);
	}

	public static void openWarning(Shell shell, String message) {
		MessageDialog.openWarning(shell, Messages.getMessage("common.dialog.title.warning"), nonNull(message));
	}

	public static void openInformation(Shell shell, String message) {
		MessageDialog.openInformation(shell, Messages.getMessage("common.dialog.title.information"),
				nonNull(message));
	}

	/**
	 * @return true when the user pressed OK
	 */
	public static boolean openConfirm(Shell shell, String message) {
		return MessageDialog.openConfirm(shell, Messages.getMessage("common.dialog.title.confirm"),
				nonNull(message));
	}

	/**
	 * @return true when the user answered Yes
	 */
	public static boolean openQuestion(Shell shell, String message) {
		return MessageDialog.openQuestion(shell, Messages.getMessage("common.dialog.title.question"),
				nonNull(message));
	}

	private static String nonNull(String message) {
		return message == null ? "" : message;
	}
}
