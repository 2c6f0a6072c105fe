package com.norrolix.common.gui.dialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress dialog that runs a Task outside the UI thread while the dialog shows its name, and
 * lets the user cancel it when the task allows.
 */
public class ProgressDialog extends ProgressMonitorDialog {

	private Task task;

	public ProgressDialog(Shell parent, Task task) {
		super(parent);
		this.task = task;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (task.getTitle() != null) {
			shell.setText(task.getTitle());
		}
	}

	/**
	 * Runs the task in a background thread under a progress dialog. When the task returns (also
	 * after a cancel), afterFinish is called; when it throws, handleException is called with the
	 * exception. Both are called in the UI thread.
	 * 
	 * @param shell parent shell
	 * @param task the task
	 */
	public static void runWithProgress(Shell shell, final Task task) {
		ProgressDialog dialog = new ProgressDialog(shell, task);
		try {
			dialog.run(true, task.isCancelable(), new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(task.getName(), task.getTotalWork());
					try {
						task.run(monitor);
					} catch (Throwable t) {
						throw new InvocationTargetException(t);
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			task.handleException(e.getCause() != null ? e.getCause() : e);
			return;
		} catch (InterruptedException e) {
			// cancelled: the task still finishes
		}
		task.afterFinish();
	}

	/**
	 * Work run under a ProgressDialog.
	 */
	public abstract static class Task {

		private IProgressMonitor monitor = new NullProgressMonitor();

		/**
		 * Runs the task with the dialog's monitor.
		 * 
		 * @param monitor the progress monitor
		 * @throws Exception any failure, given to handleException
		 */
		public void run(IProgressMonitor monitor) throws Exception {
			this.monitor = monitor;
			run();
		}

		/**
		 * The work, run outside the UI thread; getMonitor() tells whether the user cancelled.
		 * 
		 * @throws Exception any failure, given to handleException
		 */
		public abstract void run() throws Exception;

		/**
		 * The monitor of the running dialog.
		 * 
		 * @return the monitor
		 */
		public IProgressMonitor getMonitor() {
			return monitor;
		}

		/**
		 * Title of the dialog; null keeps the default title.
		 */
		public String getTitle() {
			return null;
		}

		/**
		 * Name of the work shown in the dialog.
		 */
		public String getName() {
			return "";
		}

		/**
		 * Whether the dialog offers Cancel.
		 */
		public boolean isCancelable() {
			return false;
		}

		/**
		 * Total work units, IProgressMonitor.UNKNOWN by default.
		 */
		public int getTotalWork() {
			return IProgressMonitor.UNKNOWN;
		}

		/**
		 * Called in the UI thread after the work returned.
		 */
		public void afterFinish() {
		}

		/**
		 * Called in the UI thread when the work failed. The base shows the error.
		 * 
		 * @param t the failure
		 */
		public void handleException(Throwable t) {
			Display display = Display.getCurrent();
			Shell shell = display == null ? null : display.getActiveShell();
			SimpleMessageDialog.openError(shell, t.getMessage() == null ? t.toString() : t.getMessage(), t);
		}
	}
}
