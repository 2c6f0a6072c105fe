package com.norrolix.common.gui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Shared fonts, created once per name, height and style and kept for the life of the display.
 */
public class FontFactory {

	private static final Map<String, Font> FONTS = new HashMap<String, Font>();

	private FontFactory() {
	}

	/**
	 * Returns the shared font; do not dispose it.
	 * 
	 * @param name font name
	 * @param height height in points
	 * @param style SWT.NORMAL, SWT.BOLD, SWT.ITALIC
	 * @return the font
	 */
	public static synchronized Font getFont(String name, int height, int style) {
		String key = name + '|' + height + '|' + style;
		Font font = FONTS.get(key);
		if (font == null || font.isDisposed()) {
			Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
			font = new Font(display, new FontData(name, height, style));
			FONTS.put(key, font);
		}
		return font;
	}
}
