/*
 * Small working stand-in for the Nebula widget org.eclipse.nebula.widgets.datechooser.DateChooserCombo
 * (Nebula is not served by Maven Central). Only the members this project uses, built on SWT: a
 * text field and a button that drops down an SWT calendar.
 */
package org.eclipse.nebula.widgets.datechooser;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A date field: the date can be typed, or picked from a calendar that the button beside the field
 * drops down. The text is written and read with the formatter.
 */
public class DateChooserCombo extends Composite {

	private final Text text;

	private final Button button;

	private DateFormatter formatter = new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd");

	private Shell popup;

	/**
	 * @param style SWT.BORDER gives the text field a border
	 */
	public DateChooserCombo(Composite parent, int style) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		text = new Text(this, style & SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button = new Button(this, SWT.ARROW | SWT.DOWN);
		button.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, false));
		button.addListener(SWT.Selection, e -> togglePopup());
		addListener(SWT.Dispose, e -> {
			if (popup != null && !popup.isDisposed()) {
				popup.dispose();
			}
		});
	}

	/**
	 * Sets the formatter and writes the current date again with it. The field is made wide
	 * enough for a date in its pattern.
	 */
	public void setFormatter(DateFormatter formatter) {
		checkWidget();
		Date value = getValue();
		this.formatter = formatter;
		if (value != null) {
			setValue(value);
		}
		GC gc = new GC(text);
		int width = gc.textExtent(formatter.format(new Date()) + "00").x;
		gc.dispose();
		((GridData) text.getLayoutData()).widthHint = text.computeTrim(0, 0, width, 0).width;
	}

	/**
	 * The date of the text; null when it is empty or no date.
	 */
	public Date getValue() {
		checkWidget();
		return formatter.parse(text.getText());
	}

	/**
	 * Shows the date; null empties the field.
	 */
	public void setValue(Date value) {
		checkWidget();
		text.setText(formatter.format(value));
	}

	public String getText() {
		checkWidget();
		return text.getText();
	}

	public void addModifyListener(ModifyListener listener) {
		checkWidget();
		text.addModifyListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	@Override
	public boolean setFocus() {
		checkWidget();
		return text.setFocus();
	}

	@Override
	public boolean forceFocus() {
		checkWidget();
		return text.forceFocus();
	}

	/**
	 * Drops down the calendar below the field, on the date shown (or today). A day picked in it
	 * is written to the field and closes it, as does a click elsewhere.
	 */
	private void togglePopup() {
		if (popup != null && !popup.isDisposed()) {
			popup.dispose();
			return;
		}
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		DateTime calendar = new DateTime(popup, SWT.CALENDAR | SWT.BORDER);
		Calendar current = Calendar.getInstance();
		Date value = getValue();
		if (value != null) {
			current.setTime(value);
		}
		calendar.setDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
		calendar.addListener(SWT.DefaultSelection, e -> pick(calendar));
		calendar.addListener(SWT.MouseDoubleClick, e -> pick(calendar));
		calendar.addListener(SWT.KeyDown, e -> {
			if (e.character == SWT.CR) {
				pick(calendar);
			} else if (e.character == SWT.ESC) {
				popup.dispose();
			}
		});
		popup.addListener(SWT.Deactivate, e -> getDisplay().asyncExec(() -> {
			if (popup != null && !popup.isDisposed()) {
				popup.dispose();
			}
		}));
		popup.pack();
		Rectangle bounds = getBounds();
		Point location = getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		popup.setLocation(location);
		popup.open();
		calendar.setFocus();
	}

	private void pick(DateTime calendar) {
		Calendar picked = Calendar.getInstance();
		picked.clear();
		picked.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
		setValue(picked.getTime());
		popup.dispose();
		text.setFocus();
	}
}
