package com.norrolix.dts.cmd.parse;

import java.io.IOException;
import java.io.Reader;

/**
 * Scanner of the command line that Params.parse reads. It hands ParamParse one token at a time:
 * names (a keyword code from Lexer when the name is one, LT_IDENTIFIER otherwise), numbers
 * (LT_INTEGER, LT_BIGINTEGER, LT_DECIMAL, LT_IP for dotted digits such as 192.168.1.16), quoted
 * strings (LT_STRING) and any other character as its own code. Strings are quoted with " or ';
 * the quote doubled stands for itself, and a backslash is an ordinary character so that Windows
 * paths need no escaping.
 * <p>
 * Values that are not names are read with {@link #yylexValue(String, boolean)}, which takes the
 * text up to the next blank (or stop character) as one LT_STRING, so paths, URLs and dates need
 * no quotes.
 */
public class ParamFlex extends BaseParamFlex {
	private final String input;

	// offset of the next character to read, and its line and column
	private int pos;
	private int line = 1;
	private int column = 1;

	// line and column of the last character read
	private int lastLine = 1;
	private int lastColumn = 0;

	// offset of the first character of the current token
	private int tokenOffset;

	private Position startPos = new Position(1, 1);
	private Position endPos = startPos;

	/**
	 * Where yyerror was called, kept for getLocInfo.
	 */
	private Location errorLocation;

	public ParamFlex(Reader reader) throws IOException {
		StringBuilder buf = new StringBuilder();
		char[] chars = new char[1024];
		int count;
		while ((count = reader.read(chars)) != -1) {
			buf.append(chars, 0, count);
		}
		input = buf.toString();
	}

	@Override
	public int yylex() throws IOException {
		skipBlanks();
		begin();
		if (pos >= input.length()) {
			return token(EOF, "");
		}
		char c = input.charAt(pos);
		if (c == '"' || c == '\'') {
			return quoted(c);
		}
		if (isDigit(c)) {
			return number();
		}
		if (isNameStart(c)) {
			return name();
		}
		read();
		return token(c, String.valueOf(c));
	}

	/**
	 * Reads a value. A quoted string is read as by yylex, and a character in stops comes back as
	 * its own code. With json, a value starting with { or [ runs to the matching bracket (brackets
	 * inside JSON strings do not count) and keeps its text as written. Anything else runs to the
	 * next blank or stop character. Values come back as LT_STRING, the end of the input as EOF.
	 */
	public int yylexValue(String stops, boolean json) throws IOException {
		skipBlanks();
		begin();
		if (pos >= input.length()) {
			return token(EOF, "");
		}
		char c = input.charAt(pos);
		if (c == '"' || c == '\'') {
			return quoted(c);
		}
		if (stops.indexOf(c) >= 0) {
			read();
			return token(c, String.valueOf(c));
		}
		if (json && (c == '{' || c == '[')) {
			return bracketed(c, c == '{' ? '}' : ']');
		}
		while (pos < input.length() && !Character.isWhitespace(input.charAt(pos))
				&& stops.indexOf(input.charAt(pos)) < 0) {
			read();
		}
		return token(LT_STRING, input.substring(tokenOffset, pos));
	}

	@Override
	public Position getStartPos() {
		return startPos;
	}

	@Override
	public Position getEndPos() {
		return endPos;
	}

	/**
	 * Keeps the location of the error (the current token when loc has no positions) for
	 * getLocInfo and stops the parse by throwing.
	 */
	@Override
	public void yyerror(Location loc, String msg) {
		if (loc != null && loc.begin != null) {
			errorLocation = loc;
		} else {
			errorLocation = new Location(startPos, endPos);
		}
		if (debug) {
			System.out.println("error at " + errorLocation + ": " + msg);
		}
		throw new RuntimeException(errorLocation + ": " + msg);
	}

	/**
	 * The place of the error reported through yyerror, or else of the last token, in brackets
	 * after a blank, e.g. " (1:6-1:15)", to follow the error text.
	 */
	public String getLocInfo() {
		Location loc = errorLocation != null ? errorLocation : new Location(startPos, endPos);
		return " (" + loc + ")";
	}

	private int quoted(char quote) {
		read();
		litBuf.setLength(0);
		while (true) {
			if (pos >= input.length()) {
				token(LT_STRING, input.substring(tokenOffset));
				yyerror(new Location(startPos, endPos), "unterminated quoted string");
			}
			char c = read();
			if (c == quote) {
				if (pos < input.length() && input.charAt(pos) == quote) {
					read();
					litBuf.append(quote);
					continue;
				}
				break;
			}
			litBuf.append(c);
		}
		return token(LT_STRING, litBuf.toString());
	}

	/**
	 * Digits followed by name characters make a name (a password such as 123abc). Digits with one
	 * dot make a decimal, with more dots an address.
	 */
	private int number() {
		while (pos < input.length() && isDigit(input.charAt(pos))) {
			read();
		}
		if (pos < input.length() && isNamePart(input.charAt(pos))) {
			return name();
		}
		int dots = 0;
		while (pos + 1 < input.length() && input.charAt(pos) == '.' && isDigit(input.charAt(pos + 1))) {
			read();
			while (pos < input.length() && isDigit(input.charAt(pos))) {
				read();
			}
			dots++;
		}
		String text = input.substring(tokenOffset, pos);
		if (strspn(text, "0123456789") == text.length()) {
			try {
				Long.parseLong(text);
				return token(LT_INTEGER, text);
			} catch (NumberFormatException e) {
				return token(LT_BIGINTEGER, text);
			}
		}
		return token(dots == 1 ? LT_DECIMAL : LT_IP, text);
	}

	private int name() {
		while (pos < input.length() && isNamePart(input.charAt(pos))) {
			read();
		}
		String text = input.substring(tokenOffset, pos);
		if (text.length() > LEX_MAXNAMELEN) {
			token(LT_IDENTIFIER, text);
			yyerror(new Location(startPos, endPos), "name longer than " + LEX_MAXNAMELEN);
		}
		Integer keyword = keywords.get(text.toLowerCase());
		return token(keyword == null ? LT_IDENTIFIER : keyword, text);
	}

	private int bracketed(char open, char close) {
		xcdepth = 0;
		while (pos < input.length()) {
			char c = read();
			if (c == '"') {
				while (pos < input.length()) {
					char s = read();
					if (s == '\\' && pos < input.length()) {
						read();
					} else if (s == '"') {
						break;
					}
				}
			} else if (c == open) {
				xcdepth++;
			} else if (c == close && --xcdepth == 0) {
				return token(LT_STRING, input.substring(tokenOffset, pos));
			}
		}
		token(LT_STRING, input.substring(tokenOffset));
		yyerror(new Location(startPos, endPos), "missing " + close);
		return EOF;
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	private void skipBlanks() {
		while (pos < input.length() && Character.isWhitespace(input.charAt(pos))) {
			read();
		}
	}

	private void begin() {
		tokenOffset = pos;
		startPos = new Position(line, column);
	}

	private char read() {
		char c = input.charAt(pos++);
		lastLine = line;
		lastColumn = column;
		if (c == '\n') {
			line++;
			column = 1;
		} else {
			column++;
		}
		return c;
	}

	private int token(int token, String value) {
		endPos = pos > tokenOffset ? new Position(lastLine, lastColumn) : startPos;
		if (debug) {
			System.out.println("token " + token + " [" + value + "] at " + new Location(startPos, endPos));
		}
		return lexer(token, value);
	}
}
