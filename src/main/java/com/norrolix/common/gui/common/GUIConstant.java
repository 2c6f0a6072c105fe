package com.norrolix.common.gui.common;

/**
 * Spacing, margin and size constants (in pixels) shared by the dialogs, wizard pages and
 * composites, so the screens line up with each other.
 */
public class GUIConstant {

	/** Space between two controls of one row. */
	public static final int HORIZONTAL_SPACING = 8;

	/** Space between two rows of controls. */
	public static final int VERTICAL_SPACING = 10;

	/** Space between two closely related rows. */
	public static final int VERTICAL_SMALL_SPACING = 5;

	/** Space between two buttons of a button row. */
	public static final int BUTTON_HORIZONTAL_SPACING = 6;

	/** Left and right margin of a page or dialog area. */
	public static final int HORIZONTAL_MAGIN = 10;

	/** Top and bottom margin of a page or dialog area. */
	public static final int VERTICAL_MAGIN = 10;

	/** Indent of a control placed under a radio button or a check box. */
	public static final int HORIZONTAL_INDENT = 20;

	/** Smallest width of a button. */
	public static final int BUTTON_MIN_WIDTH = 60;

	/** Usual width of a button. */
	public static final int BUTTON_DEFAULT_WIDTH = 80;

	private GUIConstant() {
	}
}
