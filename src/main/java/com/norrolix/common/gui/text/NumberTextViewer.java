/*
 * Wraps a single-line Text whose verify listener refuses any insertion holding a character outside
 * 0-9.
 */
package com.norrolix.common.gui.text;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * A text that accepts only the digits 0-9 (typed or pasted).
 */
public class NumberTextViewer {

	private Text text;

	public NumberTextViewer(Composite parent, int style) {
		text = new Text(parent, style | SWT.SINGLE);
		text.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				for (int i = 0; i < e.text.length(); i++) {
					// isDigit also accepts other scripts' digits, all above '9', hence the second
					// test; one bad character refuses the whole insertion, while deletions (empty
					// text) pass.
					if (!Character.isDigit(e.text.charAt(i)) || e.text.charAt(i) > '9') {
						e.doit = false;
						return;
					}
				}
			}
		});
	}

	/**
	 * The text control.
	 * 
	 * @return the text
	 */
	public Text getControl() {
		return text;
	}

	public void setEnabled(boolean enabled) {
		text.setEnabled(enabled);
	}
}
