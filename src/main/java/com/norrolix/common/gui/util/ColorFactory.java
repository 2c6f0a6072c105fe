package com.norrolix.common.gui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colors. System colors belong to the display; other colors are created once per RGB and
 * kept until the display is disposed.
 */
public class ColorFactory {

	private static final Map<RGB, Color> COLORS = new HashMap<RGB, Color>();

	private ColorFactory() {
	}

	/**
	 * Returns a system color (SWT.COLOR_*).
	 * 
	 * @param id SWT color id
	 * @return the color
	 */
	public static Color getSystemColor(int id) {
		return getDisplay().getSystemColor(id);
	}

	/**
	 * Returns the shared color of the given RGB; do not dispose it.
	 * 
	 * @param rgb the rgb
	 * @return the color
	 */
	public static synchronized Color getColor(RGB rgb) {
		Color color = COLORS.get(rgb);
		if (color == null || color.isDisposed()) {
			color = new Color(getDisplay(), rgb);
			COLORS.put(rgb, color);
		}
		return color;
	}

	private static Display getDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}
}
