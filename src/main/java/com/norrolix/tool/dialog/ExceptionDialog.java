package com.norrolix.tool.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows an error message with the details of its exception (the stack trace, and for a database
 * error its code and state) under a details button. The buttons can be chosen; the id of the one
 * pressed is the return code of open(), except the details button's, which only shows or hides
 * the details.
 */
public class ExceptionDialog extends IconAndMessageDialog {

	private static final Log log = LogFactory.getLog(ExceptionDialog.class);

	/** Lines of details shown when they are opened. */
	private static final int DETAIL_LINES = 15;

	/** The exception shown; may be null. */
	protected Throwable exception;

	/** Whether the exception is the database error itself (an SQLException). */
	protected boolean sqlException;

	/** SQL statement that failed, shown by subclasses under the details; may be null. */
	protected String sql;

	private final String[] buttonLabels;

	private final int[] buttonIds;

	private final int defaultButtonId;

	private Text detailsText;

	/**
	 * A dialog with an OK and a details button.
	 */
	protected ExceptionDialog(Shell parentShell, String message, Throwable ex, boolean sqlException) {
		this(parentShell, message, ex, sqlException,
				new String[] { Messages.getMessage("tool.dialog.exception_dialog.ok"),
						Messages.getMessage("tool.dialog.exception_dialog.details.right") },
				new int[] { IDialogConstants.OK_ID, IDialogConstants.DETAILS_ID }, IDialogConstants.OK_ID);
	}

	/**
	 * @param buttonLabels labels of the buttons, left to right
	 * @param buttonIds ids of the same buttons; IDialogConstants.DETAILS_ID marks the details
	 *        button
	 * @param defaultButtonId id of the default button
	 */
	protected ExceptionDialog(Shell parentShell, String message, Throwable ex, boolean sqlException,
			String[] buttonLabels, int[] buttonIds, int defaultButtonId) {
		super(parentShell);
		this.message = message == null ? "" : message;
		this.exception = ex;
		this.sqlException = sqlException;
		this.buttonLabels = buttonLabels;
		this.buttonIds = buttonIds;
		this.defaultButtonId = defaultButtonId;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage("tool.dialog.exception_dialog.title"));
	}

	@Override
	protected Image getImage() {
		return getErrorImage();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		createMessageArea(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		for (int i = 0; i < buttonIds.length; i++) {
			createButton(parent, buttonIds[i], buttonLabels[i], buttonIds[i] == defaultButtonId);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.DETAILS_ID) {
			toggleDetails();
		} else {
			setReturnCode(buttonId);
			close();
		}
	}

	/**
	 * Text of the details: for an SQLException its code, state and message, and those of the
	 * exceptions chained to it; then the stack trace.
	 */
	protected String getDetail() {
		if (exception == null) {
			return "";
		}
		StringBuilder detail = new StringBuilder();
		if (exception instanceof SQLException) {
			SQLException e = (SQLException) exception;
			while (e != null) {
				detail.append("[").append(e.getErrorCode()).append("] [").append(e.getSQLState()).append("] ")
						.append(e.getMessage()).append(Text.DELIMITER);
				e = e.getNextException();
			}
			detail.append(Text.DELIMITER);
		}
		StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));
		detail.append(trace.toString().replace(System.lineSeparator(), Text.DELIMITER));
		return detail.toString();
	}

	/**
	 * Shows the details below the message, or hides them, and grows or shrinks the shell by their
	 * height.
	 */
	private void toggleDetails() {
		Button detailsButton = getButton(IDialogConstants.DETAILS_ID);
		Point oldSize = getShell().getSize();
		Composite area = (Composite) getDialogArea();
		if (detailsText != null && !detailsText.isDisposed()) {
			detailsText.dispose();
			detailsText = null;
			if (detailsButton != null) {
				detailsButton.setText(Messages.getMessage("tool.dialog.exception_dialog.details.right"));
			}
		} else {
			detailsText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
			detailsText.setFont(JFaceResources.getTextFont());
			detailsText.setText(getDetail());
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.heightHint = detailsText.getLineHeight() * DETAIL_LINES;
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			detailsText.setLayoutData(data);
			if (detailsButton != null) {
				detailsButton.setText(Messages.getMessage("tool.dialog.exception_dialog.details.down"));
			}
		}
		Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		getShell().setSize(Math.max(oldSize.x, newSize.x), newSize.y);
		area.layout(true);
	}

	/**
	 * Shows an exception and logs it.
	 *
	 * @see #showException(Shell, String, Throwable, boolean)
	 */
	public static void showException(Shell parentShell, String message, Throwable t) {
		showException(parentShell, message, t, true);
	}

	/**
	 * Shows an exception. When it is caused by a database error, that error is shown, with its
	 * message in place of a message that only repeated the wrapper's. A null or blank message
	 * is replaced by the exception's. Without an exception only the message is shown.
	 *
	 * @param log whether the exception is also written to the log
	 */
	public static void showException(final Shell parentShell, String message, Throwable t, boolean log) {
		if (log && t != null) {
			ExceptionDialog.log.error(message, t);
		}
		if (t == null) {
			openError(parentShell, message);
			return;
		}
		SQLException sqlEx = getSqlException(t);
		if (sqlEx != null) {
			if (message != null && message.trim().length() > 0 && message.equals(t.getMessage())) {
				message = sqlEx.getMessage();
			}
			t = sqlEx;
		}
		final String text = isBlank(message) ? t.getMessage() : message;
		final Throwable ex = t;
		final boolean isSql = sqlEx != null;
		runInUI(new Runnable() {
			public void run() {
				new ExceptionDialog(parentShell, text, ex, isSql).open();
			}
		});
	}

	/**
	 * Shows an exception as it is, without looking for a database error in it.
	 *
	 * @return the id of the button that closed the dialog
	 */
	public static int showCommonException(Shell parentShell, String message, Throwable t) {
		return showCommonException(parentShell, message, t,
				new String[] { Messages.getMessage("tool.dialog.exception_dialog.ok"),
						Messages.getMessage("tool.dialog.exception_dialog.details.right") },
				new int[] { IDialogConstants.OK_ID, IDialogConstants.DETAILS_ID }, IDialogConstants.OK_ID);
	}

	/**
	 * Shows an exception as it is, with the given buttons, e.g. OK, Cancel and details to let the
	 * user go on after an error.
	 *
	 * @return the id of the button that closed the dialog; IDialogConstants.CANCEL_ID when it was
	 *         closed otherwise
	 */
	public static int showCommonException(final Shell parentShell, String message, final Throwable t,
			final String[] buttonLabels, final int[] buttonIds, final int defaultButtonId) {
		final String text = isBlank(message) && t != null ? t.getMessage() : message;
		final int[] result = { IDialogConstants.CANCEL_ID };
		runInUI(new Runnable() {
			public void run() {
				result[0] = new ExceptionDialog(parentShell, text, t, t instanceof SQLException, buttonLabels,
						buttonIds, defaultButtonId).open();
			}
		});
		return result[0];
	}

	/**
	 * Shows an error message with an OK button only.
	 */
	public static void openError(final Shell parentShell, final String message) {
		runInUI(new Runnable() {
			public void run() {
				new ExceptionDialog(parentShell, message, null, false,
						new String[] { Messages.getMessage("tool.dialog.exception_dialog.ok") },
						new int[] { IDialogConstants.OK_ID }, IDialogConstants.OK_ID).open();
			}
		});
	}

	/**
	 * The first SQLException in the cause chain of t, or null.
	 */
	private static SQLException getSqlException(Throwable t) {
		for (Throwable cause = t; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
			if (cause instanceof SQLException) {
				return (SQLException) cause;
			}
		}
		return null;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Runs on the UI thread, waiting for the end, so the dialogs can be opened from any thread.
	 */
	private static void runInUI(Runnable runnable) {
		if (Display.getCurrent() != null) {
			runnable.run();
		} else {
			Display.getDefault().syncExec(runnable);
		}
	}
}
