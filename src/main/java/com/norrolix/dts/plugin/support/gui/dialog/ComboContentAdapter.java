package com.norrolix.dts.plugin.support.gui.dialog;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;

/**
 * Field assist content adapter bound to one combo (set with setCe): proposals are read from and
 * written into that combo, whatever control the proposal adapter hands in. Before setCe it works
 * on the given control like the JFace adapter.
 */
public class ComboContentAdapter extends org.eclipse.jface.fieldassist.ComboContentAdapter {

	private Combo ce;

	public void setCe(Combo ce) {
		this.ce = ce;
	}

	private Control getCombo(Control control) {
		return ce == null ? control : ce;
	}

	@Override
	public String getControlContents(Control control) {
		return super.getControlContents(getCombo(control));
	}

	@Override
	public void setControlContents(Control control, String text, int cursorPosition) {
		super.setControlContents(getCombo(control), text, cursorPosition);
	}

	@Override
	public void insertControlContents(Control control, String text, int cursorPosition) {
		super.insertControlContents(getCombo(control), text, cursorPosition);
	}

	@Override
	public int getCursorPosition(Control control) {
		return super.getCursorPosition(getCombo(control));
	}

	@Override
	public Rectangle getInsertionBounds(Control control) {
		return super.getInsertionBounds(getCombo(control));
	}

	@Override
	public void setCursorPosition(Control control, int index) {
		super.setCursorPosition(getCombo(control), index);
	}
}
