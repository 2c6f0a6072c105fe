package com.norrolix.common.gui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * SWT helpers: busy cursor on the shells, DPI scaling and centring a shell.
 */
public class SWTUtility {

	/**
	 * The DPI the pixel sizes in the code were written for.
	 */
	private static final int BASE_DPI = 96;

	private SWTUtility() {
	}

	/**
	 * Shows the busy (wait) cursor on every shell of the current display, until
	 * showNormalCursor.
	 */
	public static void showBusyCursor() {
		Display display = getDisplay();
		Cursor cursor = display.getSystemCursor(SWT.CURSOR_WAIT);
		for (Shell shell : display.getShells()) {
			if (!shell.isDisposed()) {
				shell.setCursor(cursor);
			}
		}
		display.update();
	}

	/**
	 * Gives every shell of the current display its normal cursor back.
	 */
	public static void showNormalCursor() {
		Display display = getDisplay();
		for (Shell shell : display.getShells()) {
			if (!shell.isDisposed()) {
				shell.setCursor(null);
			}
		}
	}

	/**
	 * Gives the shell (and its parent shells) its normal cursor back.
	 * 
	 * @param shell the shell, may be null
	 */
	public static void showNormalCursor(Shell shell) {
		Composite composite = shell;
		while (composite != null) {
			if (!composite.isDisposed() && composite instanceof Shell) {
				composite.setCursor(null);
			}
			composite = composite.isDisposed() ? null : composite.getParent();
		}
	}

	/**
	 * Scales a size written for 96 DPI to the DPI of the display.
	 * 
	 * @param size size at 96 DPI
	 * @return the size at the display DPI
	 */
	public static int scaleByDPI(int size) {
		Point dpi = getDisplay().getDPI();
		if (dpi == null || dpi.x <= BASE_DPI) {
			return size;
		}
		return Math.round(size * (float) dpi.x / BASE_DPI);
	}

	/**
	 * Centres the shell over its parent shell, or on the primary monitor when it has none, keeping
	 * it on the screen.
	 * 
	 * @param shell the shell
	 */
	public static void centerShell(Shell shell) {
		Rectangle area;
		Composite parent = shell.getParent();
		if (parent != null && !parent.isDisposed() && parent.isVisible()) {
			area = parent.getBounds();
		} else {
			Monitor monitor = shell.getDisplay().getPrimaryMonitor();
			area = monitor != null ? monitor.getClientArea() : shell.getDisplay().getClientArea();
		}
		Point size = shell.getSize();
		int x = area.x + (area.width - size.x) / 2;
		int y = area.y + (area.height - size.y) / 2;
		Rectangle screen = shell.getDisplay().getClientArea();
		x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.x));
		y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.y));
		shell.setLocation(x, y);
	}

	private static Display getDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}
}
