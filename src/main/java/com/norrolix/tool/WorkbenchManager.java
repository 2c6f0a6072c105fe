package com.norrolix.tool;

import com.norrolix.tool.help.HelpSystem;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Entry to the running workbench for code that is also used without it. Without a workbench the
 * page and part getters return null and the active shell is the display's.
 */
public class WorkbenchManager {

	private WorkbenchManager() {
	}

	/**
	 * Whether the code runs inside a started workbench.
	 */
	private static boolean isWorkbenchRunning() {
		try {
			return PlatformUI.isWorkbenchRunning();
		} catch (Throwable t) {
			// The workbench classes may be there without the platform that runs them.
			return false;
		}
	}

	/**
	 * The active workbench window, or null without a workbench or when no window is active.
	 */
	private static IWorkbenchWindow getActiveWorkbenchWindow() {
		if (!isWorkbenchRunning()) {
			return null;
		}
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * The shell to parent dialogs on: the active workbench window's, else the display's active
	 * shell, else its first visible shell. Null when there is none, or when called outside the
	 * UI thread.
	 */
	public static Shell getActiveShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null && window.getShell() != null && !window.getShell().isDisposed()) {
			return window.getShell();
		}
		Display display = Display.getCurrent();
		if (display == null) {
			return null;
		}
		Shell shell = display.getActiveShell();
		if (shell != null) {
			return shell;
		}
		for (Shell s : display.getShells()) {
			if (!s.isDisposed() && s.isVisible()) {
				return s;
			}
		}
		return null;
	}

	/**
	 * The active page of the active window, or null.
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	/**
	 * The active part (view or editor) of the active page, or null.
	 */
	public static IWorkbenchPart getActivePart() {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.getActivePart();
	}

	/**
	 * The view with this id on the active page, or null when it is not open.
	 */
	public static IViewPart getView(String viewId) {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.findView(viewId);
	}

	/**
	 * Opens an editor on the active page, or brings forward the one already open on an equal
	 * input.
	 *
	 * @param activate whether the editor gets the focus
	 * @throws PartInitException if the editor cannot be created or initialised, or no page is
	 *         active
	 */
	public static IEditorPart openEditor(IEditorInput input, String editorId, boolean activate) throws PartInitException {
		IWorkbenchPage page = getActivePage();
		if (page == null) {
			throw new PartInitException("No active workbench page to open " + editorId + " in.");
		}
		return page.openEditor(input, editorId, activate);
	}

	/**
	 * Shows the perspective in the active window. Nothing happens without a workbench window;
	 * a failure is left to the workbench's own log.
	 */
	public static void showPerspective(String perspectiveId) {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window == null) {
			return;
		}
		try {
			PlatformUI.getWorkbench().showPerspective(perspectiveId, window);
		} catch (WorkbenchException e) {
			// The window keeps the perspective it has.
		}
	}

	/**
	 * Binds a help context to a control, so F1 on it (or the help button of its dialog) shows
	 * that context. The tools run without the Eclipse help bundles, so the help is HelpSystem's
	 * also inside the workbench.
	 */
	public static void setHelp(Control control, String contextId) {
		HelpSystem.setHelp(control, contextId);
	}

	/**
	 * Shows the help of a context, with HelpSystem.
	 */
	public static void displayHelp(String contextId) {
		HelpSystem.displayHelp(contextId);
	}
}
