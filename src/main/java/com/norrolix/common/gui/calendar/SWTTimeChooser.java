package com.norrolix.common.gui.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;

/**
 * A time of day chooser: a text "HH:mm:ss" (the time editor) with an up/down control changing
 * the part (hour, minute or second) the caret is in.
 */
public class SWTTimeChooser extends Composite {

	private static final String FORMAT = "HH:mm:ss";

	private TimeEditor timeEditor;

	private Spinner spinner;

	public SWTTimeChooser(Composite parent, int style) {
		super(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);
		timeEditor = new TimeEditor(this, style | SWT.SINGLE);
		timeEditor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		timeEditor.setTime(new Date());
		spinner = new Spinner(this, SWT.NONE);
		spinner.setMinimum(-1);
		spinner.setMaximum(1);
		spinner.setSelection(0);
		GridData gridData = new GridData(SWT.END, SWT.FILL, false, false);
		gridData.widthHint = spinner.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		spinner.setLayoutData(gridData);
		spinner.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int step = spinner.getSelection();
				spinner.setSelection(0);
				if (step != 0) {
					timeEditor.step(step);
				}
			}
		});
	}

	/**
	 * The text holding the time, "HH:mm:ss".
	 * 
	 * @return the time editor
	 */
	public TimeEditor getTimeEditor() {
		return timeEditor;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		timeEditor.setEnabled(enabled);
		spinner.setEnabled(enabled);
	}

	/**
	 * Text of a time of day "HH:mm:ss" that accepts only digits in place of digits.
	 */
	public static class TimeEditor extends Text {

		public TimeEditor(Composite parent, int style) {
			super(parent, style);
			setTextLimit(FORMAT.length());
			addListener(SWT.Verify, new Listener() {
				public void handleEvent(Event e) {
					verify(e);
				}
			});
		}

		@Override
		protected void checkSubclass() {
			// a text with a verify rule
		}

		/**
		 * Shows the time of day of the date.
		 * 
		 * @param date the date
		 */
		public void setTime(Date date) {
			setText(new SimpleDateFormat(FORMAT).format(date));
		}

		/**
		 * The time of today shown, or null when the text is not a valid time.
		 * 
		 * @return the time
		 */
		public Date getTime() {
			SimpleDateFormat format = new SimpleDateFormat(FORMAT);
			format.setLenient(false);
			try {
				Calendar time = Calendar.getInstance();
				time.setTime(format.parse(getText()));
				Calendar today = Calendar.getInstance();
				today.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
				today.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
				today.set(Calendar.SECOND, time.get(Calendar.SECOND));
				today.set(Calendar.MILLISECOND, 0);
				return today.getTime();
			} catch (Exception e) {
				return null;
			}
		}

		private void verify(Event e) {
			// Typed characters replace the digits at the caret; separators stay where they are.
			if (e.text.length() == 0) {
				e.doit = false;
				StringBuilder text = new StringBuilder(getText());
				for (int i = e.start; i < e.end && i < text.length(); i++) {
					if (Character.isDigit(text.charAt(i))) {
						text.setCharAt(i, '0');
					}
				}
				String cleared = text.toString();
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!isDisposed()) {
							int caret = getCaretPosition();
							setText(cleared);
							setSelection(caret);
						}
					}
				});
				return;
			}
			if (e.text.length() == FORMAT.length() && e.start == 0) {
				e.doit = e.text.matches("[0-2]\\d:[0-5]\\d:[0-5]\\d") && Integer.parseInt(e.text.substring(0, 2)) < 24;
				return;
			}
			for (char c : e.text.toCharArray()) {
				if (!Character.isDigit(c)) {
					e.doit = false;
					return;
				}
			}
			e.doit = false;
			StringBuilder text = new StringBuilder(getText());
			int position = e.start;
			for (char c : e.text.toCharArray()) {
				while (position < text.length() && !Character.isDigit(text.charAt(position))) {
					position++;
				}
				if (position >= text.length()) {
					break;
				}
				text.setCharAt(position++, c);
			}
			final String newText = text.toString();
			final int caret = position;
			if (newText.matches("[0-2]\\d:[0-5]\\d:[0-5]\\d") && Integer.parseInt(newText.substring(0, 2)) < 24) {
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!isDisposed()) {
							setText(newText);
							setSelection(caret);
						}
					}
				});
			}
		}

		/**
		 * Adds step units to the part the caret is in (hours, minutes or seconds).
		 */
		void step(int step) {
			Date time = getTime();
			if (time == null) {
				time = new Date();
			}
			int caret = getCaretPosition();
			int field = caret <= 2 ? Calendar.HOUR_OF_DAY : caret <= 5 ? Calendar.MINUTE : Calendar.SECOND;
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(time);
			calendar.add(field, step);
			setTime(calendar.getTime());
			setSelection(caret);
		}
	}
}
