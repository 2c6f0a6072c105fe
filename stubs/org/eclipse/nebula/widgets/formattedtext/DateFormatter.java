/*
 * Small working stand-in for the Nebula widget org.eclipse.nebula.widgets.formattedtext.DateFormatter
 * (Nebula is not served by Maven Central). Only the members this project uses, on java.text.
 */
package org.eclipse.nebula.widgets.formattedtext;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns dates into text and back with a pattern for editing and one for display.
 */
public class DateFormatter {

	private final String editPattern;

	private final String displayPattern;

	/**
	 * @param editPattern SimpleDateFormat pattern of the text while it is edited
	 * @param displayPattern SimpleDateFormat pattern of the text shown
	 */
	public DateFormatter(String editPattern, String displayPattern) {
		this.editPattern = editPattern;
		this.displayPattern = displayPattern;
	}

	/**
	 * The date as text in the display pattern; "" for null.
	 */
	public String format(Date date) {
		return date == null ? "" : new SimpleDateFormat(displayPattern).format(date);
	}

	/**
	 * The date of a text written in the edit or the display pattern, which must take the whole
	 * text; null for a blank or unparsable text.
	 */
	public Date parse(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String value = text.trim();
		for (String pattern : new String[] { editPattern, displayPattern }) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(value, position);
			if (date != null && position.getIndex() == value.length()) {
				return date;
			}
		}
		return null;
	}
}
