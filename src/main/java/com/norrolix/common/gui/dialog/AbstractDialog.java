package com.norrolix.common.gui.dialog;

import com.norrolix.common.event.AbstractNotifiable;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Base dialog with OK and Cancel, and a service: the work
 * of the dialog (service, or any AbstractNotifiable given to doService) runs outside the UI
 * thread while a progress bar at the bottom of the dialog moves, and its failure is returned.
 * <p>
 * create builds the dialog, then calls afterCreate.
 * </p>
 */
public class AbstractDialog extends TrayDialog {

	private ProgressBar progressBar;

	public AbstractDialog(Shell parentShell) {
		super(parentShell);
	}

	public AbstractDialog(Shell parentShell, int style) {
		super(parentShell);
		setShellStyle(style);
	}

	@Override
	protected int getShellStyle() {
		int style = super.getShellStyle();
		if (!isModalDialog()) {
			style = (style & ~(SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) | SWT.MODELESS;
		}
		return style;
	}

	@Override
	public void create() {
		super.create();
		afterCreate();
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = (Composite) super.createContents(parent);
		if (isShowProgressBar()) {
			progressBar = new ProgressBar(composite, SWT.HORIZONTAL | SWT.INDETERMINATE);
			GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
			gridData.exclude = true;
			progressBar.setLayoutData(gridData);
			progressBar.setVisible(false);
		}
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, hasDefaultButton());
		if (hasCancelButton()) {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
	}

	/**
	 * The OK button, or null before the buttons exist.
	 * 
	 * @return the button
	 */
	protected Button getOkButton() {
		return getButton(IDialogConstants.OK_ID);
	}

	/**
	 * Whether the dialog keeps the input of the other windows of the application.
	 */
	protected boolean isModalDialog() {
		return true;
	}

	/**
	 * Whether the dialog has a progress bar shown while its service runs.
	 */
	protected boolean isShowProgressBar() {
		return true;
	}

	protected boolean hasCancelButton() {
		return true;
	}

	/**
	 * Whether OK is the default button (pressed by Enter).
	 */
	protected boolean hasDefaultButton() {
		return true;
	}

	/**
	 * Called at the end of create, once the controls exist.
	 */
	protected void afterCreate() {
	}

	/**
	 * The work of the dialog, run by doService outside the UI thread: it must not touch the
	 * controls. A runtime exception it throws is returned by doService.
	 */
	protected void service() {
	}

	/**
	 * Runs service as doService(AbstractNotifiable) does.
	 * 
	 * @return the failure, or null
	 */
	protected Throwable doService() {
		return doService(new AbstractNotifiable() {
			protected void execute() throws Throwable {
				service();
			}
		});
	}

	/**
	 * Runs the notifiable outside the UI thread, with the progress bar shown and the dialog
	 * blocked, while the UI keeps painting.
	 * 
	 * @param notifiable the work
	 * @return its failure, or null
	 */
	protected Throwable doService(final AbstractNotifiable notifiable) {
		Shell shell = getShell();
		Display display = shell != null && !shell.isDisposed() ? shell.getDisplay() : Display.getCurrent();
		if (display == null || display.getThread() != Thread.currentThread()) {
			notifiable.run();
			return notifiable.getThrowable();
		}
		final boolean[] done = new boolean[1];
		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					notifiable.run();
				} finally {
					synchronized (done) {
						done[0] = true;
					}
					display.wake();
				}
			}
		}, "dialog-service");
		worker.setDaemon(true);
		boolean enabled = shell != null && !shell.isDisposed() && shell.getEnabled();
		if (enabled) {
			shell.setEnabled(false);
		}
		showProgressBar();
		try {
			BusyIndicator.showWhile(display, new Runnable() {
				public void run() {
					worker.start();
					while (true) {
						synchronized (done) {
							if (done[0]) {
								break;
							}
						}
						if (!display.readAndDispatch()) {
							display.sleep();
						}
					}
				}
			});
		} finally {
			hideProgressBar();
			if (enabled && !shell.isDisposed()) {
				shell.setEnabled(true);
			}
		}
		return notifiable.getThrowable();
	}

	/**
	 * Shows the moving progress bar at the bottom of the dialog.
	 */
	protected void showProgressBar() {
		setProgressBarVisible(true);
	}

	/**
	 * Hides the progress bar.
	 */
	protected void hideProgressBar() {
		setProgressBarVisible(false);
	}

	private void setProgressBarVisible(boolean visible) {
		if (progressBar == null || progressBar.isDisposed()) {
			return;
		}
		((GridData) progressBar.getLayoutData()).exclude = !visible;
		progressBar.setVisible(visible);
		progressBar.getParent().layout(true);
	}
}
