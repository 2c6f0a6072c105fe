/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm.lexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Splits SQL text into tokens (words, quoted names, strings, numbers, operators), skipping
 * blanks and comments, and tells reserved words.
 */
public class BaseNlex {

	public static final int T_EOF = 0;
	public static final int T_WORD = 1;
	public static final int T_QUOTED = 2;
	public static final int T_STRING = 3;
	public static final int T_NUMBER = 4;
	public static final int T_OP = 5;
	/** Text that is no token; the token's message says why. Ends the token list. */
	public static final int T_ERROR = 6;

	/**
	 * Reserved words of the SQL the stand-in reads: a name spelled like one of them must be quoted.
	 */
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("ADD", "ALL", "ALTER", "AND",
			"ANY", "AS", "ASC", "BEGIN", "BETWEEN", "BY", "CASE", "CAST", "CHECK", "COLUMN", "COMMIT", "CONNECT",
			"CONSTRAINT", "CONTINUE", "CREATE", "CROSS", "CURRENT", "CURSOR", "DECLARE", "DEFAULT", "DELETE", "DESC",
			"DISTINCT", "DROP", "ELSE", "ELSEIF", "ELSIF", "END", "EXCEPT", "EXCEPTION", "EXISTS", "EXIT", "FETCH",
			"FOR", "FOREIGN", "FROM", "FULL", "FUNCTION", "GOTO", "GRANT", "GROUP", "HAVING", "IF", "IN", "INDEX",
			"INNER", "INSERT", "INTERSECT", "INTO", "IS", "JOIN", "LEFT", "LIKE", "LOOP", "MINUS", "NATURAL", "NOT",
			"NULL", "OF", "ON", "OR", "ORDER", "OUTER", "PACKAGE", "PRIMARY", "PRIOR", "PROCEDURE", "REFERENCES",
			"RETURN", "REVOKE", "RIGHT", "ROLLBACK", "SELECT", "SET", "TABLE", "THEN", "TO", "TRIGGER", "UNION",
			"UNIQUE", "UPDATE", "USING", "VALUES", "VIEW", "WHEN", "WHERE", "WHILE", "WITH"));

	private static final List<String> OPERATORS = Arrays.asList("<=", ">=", "<>", "!=", "||", ":=", "=>", "::",
			"**", "..");

	private static final String OPERATOR_CHARS = "()[]{},;.+-*/%=<>:@?&|^~!#$";

	/**
	 * One token: its kind (T_*), text, place and the offset just after it.
	 */
	public static class Token {
		public final int type;
		public final String text;
		public final Position pos;
		public final int end;
		public final String message;

		Token(int type, String text, Position pos, int end, String message) {
			this.type = type;
			this.text = text;
			this.pos = pos;
			this.end = end;
			this.message = message;
		}

		/**
		 * Whether this is the unquoted word, in any letter case.
		 */
		public boolean is(String word) {
			return type == T_WORD && text.equalsIgnoreCase(word);
		}

		public boolean isOp(String op) {
			return type == T_OP && text.equals(op);
		}
	}

	private final String text;

	private int index;

	private int line = 1;

	private int col = 1;

	public BaseNlex(String text) {
		this.text = text;
	}

	public static boolean nlex_is_keyword_reserved_2(String word) {
		return word != null && RESERVED.contains(word.toUpperCase(Locale.ROOT));
	}

	/**
	 * All tokens of the text, ending with a T_EOF token, or with a T_ERROR token at the first text
	 * that is no token (an unknown character, a string, quoted name or comment left open).
	 */
	public List<Token> tokens() {
		List<Token> tokens = new ArrayList<Token>();
		while (true) {
			Token error = skipBlanks();
			if (error != null) {
				tokens.add(error);
				return tokens;
			}
			Position pos = new Position(index, line, col, null);
			if (index >= text.length()) {
				tokens.add(token(T_EOF, pos, null));
				return tokens;
			}
			char c = text.charAt(index);
			Token token;
			if (Character.isLetter(c) || c == '_') {
				int i = index + 1;
				while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || "_$#".indexOf(text.charAt(i)) >= 0)) {
					i++;
				}
				advance(i - index);
				token = token(T_WORD, pos, null);
			} else if (c == '"' || c == '\'') {
				int i = closingQuote(index + 1, c);
				if (i < 0) {
					advance(1);
					tokens.add(token(T_ERROR, pos, c == '"' ? "quoted name not closed" : "string not closed"));
					return tokens;
				}
				advance(i + 1 - index);
				token = token(c == '"' ? T_QUOTED : T_STRING, pos, null);
			} else if (Character.isDigit(c) || c == '.' && index + 1 < text.length() && Character.isDigit(text.charAt(index + 1))) {
				advance(numberLength());
				token = token(T_NUMBER, pos, null);
			} else if (index + 1 < text.length() && OPERATORS.contains(text.substring(index, index + 2))) {
				advance(2);
				token = token(T_OP, pos, null);
			} else if (OPERATOR_CHARS.indexOf(c) >= 0) {
				advance(1);
				token = token(T_OP, pos, null);
			} else {
				advance(1);
				tokens.add(token(T_ERROR, pos, "unexpected character"));
				return tokens;
			}
			tokens.add(token);
		}
	}

	private Token token(int type, Position start, String message) {
		String tokenText = text.substring(start.getOffset(), index);
		return new Token(type, tokenText, new Position(start.getOffset(), start.getLine_no(), start.getCol_no(), tokenText),
				index, message);
	}

	/**
	 * Skips blanks and comments; returns an error token for a block comment left open.
	 */
	private Token skipBlanks() {
		while (index < text.length()) {
			char c = text.charAt(index);
			if (Character.isWhitespace(c)) {
				advance(1);
			} else if (text.startsWith("--", index)) {
				int end = index;
				while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
					end++;
				}
				advance(end - index);
			} else if (text.startsWith("/*", index)) {
				int end = text.indexOf("*/", index + 2);
				if (end < 0) {
					Position pos = new Position(index, line, col, null);
					advance(2);
					return token(T_ERROR, pos, "comment not closed");
				}
				advance(end + 2 - index);
			} else {
				break;
			}
		}
		return null;
	}

	/**
	 * Index of the quote closing a string or name opened before from; a doubled quote is part of
	 * the text. -1 when it is not closed.
	 */
	private int closingQuote(int from, char quote) {
		for (int i = from; i < text.length(); i++) {
			if (text.charAt(i) == quote) {
				if (i + 1 < text.length() && text.charAt(i + 1) == quote) {
					i++;
				} else {
					return i;
				}
			}
		}
		return -1;
	}

	private int numberLength() {
		int i = index;
		while (i < text.length() && Character.isDigit(text.charAt(i))) {
			i++;
		}
		// "1..10" is a range, not the number "1."
		if (i < text.length() && text.charAt(i) == '.' && !text.startsWith("..", i)) {
			i++;
			while (i < text.length() && Character.isDigit(text.charAt(i))) {
				i++;
			}
		}
		if (i < text.length() && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
			int j = i + 1;
			if (j < text.length() && (text.charAt(j) == '+' || text.charAt(j) == '-')) {
				j++;
			}
			if (j < text.length() && Character.isDigit(text.charAt(j))) {
				i = j;
				while (i < text.length() && Character.isDigit(text.charAt(i))) {
					i++;
				}
			}
		}
		return i - index;
	}

	private void advance(int count) {
		for (int i = 0; i < count; i++) {
			char c = text.charAt(index++);
			if (c == '\n' || c == '\r' && (index >= text.length() || text.charAt(index) != '\n')) {
				line++;
				col = 1;
			} else if (c != '\r') {
				col++;
			}
		}
	}
}
