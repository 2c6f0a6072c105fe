/*
 * Highlights SQL in a StyledText by computing style ranges line by line. The line style listener
 * hands each line to highlight, which scans it left to right and calls range for each coloured
 * span. Nothing is cached, and styles are recomputed whenever the widget asks for a line, so a
 * comment or string never carries over to the next line.
 */
package com.norrolix.common.gui.text.highlight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Text viewer that shows SQL (and loader control text) highlighted: key words in bold blue,
 * quoted strings in green, comments ("--" to the end of the line, and one line "/* ... *&#47;")
 * in grey.
 */
public class HighlightTextViewer {

	/**
	 * Matched against the upper-cased word, so keywords are found in any case.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE",
			"AND", "OR", "NOT", "IN", "IS", "NULL", "LIKE", "BETWEEN", "EXISTS", "INSERT", "INTO", "VALUES",
			"UPDATE", "SET", "DELETE", "CREATE", "ALTER", "DROP", "TABLE", "VIEW", "INDEX", "UNIQUE", "PRIMARY",
			"FOREIGN", "KEY", "REFERENCES", "CONSTRAINT", "CHECK", "DEFAULT", "SEQUENCE", "TRIGGER", "PROCEDURE",
			"FUNCTION", "PACKAGE", "BODY", "BEGIN", "END", "DECLARE", "IF", "THEN", "ELSE", "ELSIF", "LOOP",
			"WHILE", "FOR", "RETURN", "AS", "ON", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS",
			"GROUP", "BY", "ORDER", "HAVING", "UNION", "ALL", "DISTINCT", "CASE", "WHEN", "WITH", "GRANT",
			"REVOKE", "TO", "COMMIT", "ROLLBACK", "SCHEMA", "USER", "IDENTIFIED", "COMMENT", "TRUNCATE",
			"REPLACE", "ASC", "DESC", "LIMIT", "TOP", "OFFSET", "CURSOR", "EXCEPTION", "RAISE", "LOAD", "DATA",
			"INFILE", "FIELDS", "TERMINATED", "OPTIONS"));

	private StyledText text;

	public HighlightTextViewer(Composite parent) {
		this(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	}

	public HighlightTextViewer(Composite parent, int style) {
		text = new StyledText(parent, style | SWT.MULTI);
		text.addLineStyleListener(new LineStyleListener() {
			public void lineGetStyle(LineStyleEvent event) {
				// StyleRange offsets count from the start of the document, so lineOffset is added
				// to each position within the line.
				event.styles = highlight(event.lineText, event.lineOffset);
			}
		});
	}

	/**
	 * The text control.
	 * 
	 * @return the control
	 */
	public Control getControl() {
		return text;
	}

	public void setEditable(boolean editable) {
		text.setEditable(editable);
	}

	/**
	 * Shows a text.
	 * 
	 * @param value the text, null for none
	 */
	public void setText(String value) {
		// null becomes empty because StyledText.setText refuses null.
		text.setText(value == null ? "" : value);
	}

	/**
	 * The shown text.
	 * 
	 * @return the text
	 */
	public String getText() {
		return text.getText();
	}

	/**
	 * Sets the colour of the text that is not highlighted.
	 * 
	 * @param color the colour
	 */
	public void setTextColor(Color color) {
		text.setForeground(color);
	}

	private StyleRange[] highlight(String line, int lineOffset) {
		List<StyleRange> ranges = new ArrayList<StyleRange>();
		int length = line.length();
		int i = 0;
		while (i < length) {
			char c = line.charAt(i);
			// Strings and comments are consumed whole, so a "--" inside 'a--b' stays part of the
			// string.
			if (c == '-' && i + 1 < length && line.charAt(i + 1) == '-') {
				// The rest of the line is comment, so scanning stops; "select 1 -- x" gives a bold
				// range at 0 length 6 and a grey one at 9 length 4.
				ranges.add(range(lineOffset + i, length - i, SWT.COLOR_DARK_GRAY, SWT.ITALIC));
				break;
			}
			if (c == '/' && i + 1 < length && line.charAt(i + 1) == '*') {
				int end = line.indexOf("*/", i + 2);
				end = end < 0 ? length : end + 2;
				ranges.add(range(lineOffset + i, end - i, SWT.COLOR_DARK_GRAY, SWT.ITALIC));
				i = end;
				continue;
			}
			if (c == '\'') {
				int end = i + 1;
				while (end < length && line.charAt(end) != '\'') {
					end++;
				}
				// end + 1 takes in the closing quote; the cap covers an unclosed string: "'ab' x"
				// gives end 3 then 4, while "'abc" gives 4, capped at length 4.
				end = Math.min(end + 1, length);
				ranges.add(range(lineOffset + i, end - i, SWT.COLOR_DARK_GREEN, SWT.NORMAL));
				i = end;
				continue;
			}
			if (Character.isLetter(c) || c == '_') {
				int end = i + 1;
				// '$' and '#' may continue a word, so a name such as v$session is one word and not
				// matched as a keyword.
				while (end < length && (Character.isLetterOrDigit(line.charAt(end)) || line.charAt(end) == '_'
						|| line.charAt(end) == '$' || line.charAt(end) == '#')) {
					end++;
				}
				// Locale.ENGLISH keeps upper-casing independent of the default locale, so "insert"
				// always becomes "INSERT".
				if (KEYWORDS.contains(line.substring(i, end).toUpperCase(Locale.ENGLISH))) {
					ranges.add(range(lineOffset + i, end - i, SWT.COLOR_DARK_BLUE, SWT.BOLD));
				}
				i = end;
				continue;
			}
			i++;
		}
		return ranges.toArray(new StyleRange[ranges.size()]);
	}

	private StyleRange range(int start, int length, int colorId, int fontStyle) {
		// System colours belong to the display, so these ranges never need their colours disposed.
		StyleRange range = new StyleRange(start, length, text.getDisplay().getSystemColor(colorId), null);
		range.fontStyle = fontStyle;
		return range;
	}
}
