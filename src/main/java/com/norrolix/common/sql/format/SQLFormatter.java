/*
 * Reformats SQL text in two passes over one instance built per call: tokenize splits the text into
 * parallel lists of token texts and type codes, then layout walks them and writes into out through
 * write and newLine. The lineStart and previous fields are shared by write, newLine and layout and
 * carry spacing and line state from one token to the next. layout tracks the current clause, its
 * indent and a stack of open parentheses, so tokenize must run before layout and an instance is
 * not reused.
 */
package com.norrolix.common.sql.format;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lays out SQL text for reading: every clause (SELECT, FROM, WHERE, ...) on a line of its own
 * with its content indented below it, one select item per line, AND / OR conditions and joins on
 * new lines, and sub-queries indented one step further. Clause keywords are written in upper
 * case; strings, quoted names and comments are kept as they are. Statements are separated by a
 * blank line.
 */
public class SQLFormatter {

	private static final String INDENT = "    ";

	private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE",
			"GROUP BY", "ORDER BY", "HAVING", "VALUES", "SET", "UPDATE", "DELETE", "INSERT", "INTO", "LIMIT",
			"CONNECT BY", "START WITH", "WITH", "RETURNING"));

	private static final Set<String> SET_OPERATORS = new HashSet<String>(
			Arrays.asList("UNION", "UNION ALL", "INTERSECT", "MINUS", "EXCEPT"));

	private static final Set<String> JOIN_WORDS = new HashSet<String>(
			Arrays.asList("JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL", "OUTER"));

	/** clauses whose items are put one per line */
	private static final Set<String> LIST_CLAUSES = new HashSet<String>(
			Arrays.asList("SELECT", "GROUP BY", "ORDER BY", "SET", "FROM", "RETURNING"));

	/** clauses whose AND / OR conditions are put one per line */
	private static final Set<String> CONDITION_CLAUSES = new HashSet<String>(
			Arrays.asList("WHERE", "HAVING", "FROM", "CONNECT BY", "START WITH"));

	/**
	 * Token type codes, stored in types at the same index as their text in texts.
	 */
	private static final int WORD = 0;

	private static final int LITERAL = 1;

	private static final int LINE_COMMENT = 2;

	private static final int BLOCK_COMMENT = 3;

	private static final int SYMBOL = 4;

	private final List<String> texts = new ArrayList<String>();

	private final List<Integer> types = new ArrayList<Integer>();

	private final StringBuilder out = new StringBuilder();

	/**
	 * True while the current line holds only indent, so write adds no leading space and newLine
	 * can replace the indent instead of starting another line.
	 */
	private boolean lineStart = true;

	/**
	 * Last text written; it decides spacing and whether a following "(" belongs to a function
	 * call, and it is reset at ";".
	 */
	private String previous;

	/**
	 * Formats SQL text; null stays null.
	 */
	public static String format(String sql) {
		if (sql == null) {
			return null;
		}
		SQLFormatter formatter = new SQLFormatter();
		formatter.tokenize(sql);
		return formatter.layout();
	}

	private String layout() {
		// indent level of the current clause keyword, and the clause being written
		int base = 0;
		String clause = null;
		boolean between = false;
		// per open parenthesis: {is sub-query, base before it, clause before it}
		Deque<Object[]> parens = new ArrayDeque<Object[]>();
		int size = texts.size();
		for (int i = 0; i < size; i++) {
			String text = texts.get(i);
			int type = types.get(i);
			String upper = text.toUpperCase(Locale.ENGLISH);
			if (type == LINE_COMMENT) {
				write(text, true);
				// A line comment runs to the end of its line, so a line break must follow it, or
				// the next token would be written inside the comment.
				newLine(clause == null ? base : base + 1);
				continue;
			}
			if (type == BLOCK_COMMENT || type == LITERAL) {
				write(text, true);
				continue;
			}
			if (type == SYMBOL) {
				if (text.equals("(")) {
					boolean subQuery = i + 1 < size && types.get(i + 1) == WORD
							&& (texts.get(i + 1).equalsIgnoreCase("SELECT") || texts.get(i + 1).equalsIgnoreCase("WITH"));
					// a function call keeps its parenthesis at the name
					boolean call = previous != null && isWordText(previous) && !isKeyword(previous);
					write("(", !call);
					parens.push(new Object[] { subQuery, base, clause });
					if (subQuery) {
						// The inner clause keyword goes two steps in, one past the outer clause
						// content: with base 0, "WHERE x IN (" puts its content at level 1, the
						// inner SELECT at 2 and its items at 3.
						base = base + 2;
						clause = null;
					}
				} else if (text.equals(")")) {
					// An unmatched ")" reuses the current state and counts as no sub-query, so the
					// empty stack is never popped.
					Object[] paren = parens.isEmpty() ? new Object[] { false, base, clause } : parens.pop();
					if ((Boolean) paren[0]) {
						base = (Integer) paren[1];
						clause = (String) paren[2];
						// The closing parenthesis of a sub-query goes on a line of its own at the
						// indent of the outer clause content.
						newLine(base + 1);
					}
					write(")", false);
				} else if (text.equals(",")) {
					write(",", false);
					// Only commas at clause level start a new line, so function arguments such as
					// "substr(a, 1, 2)" stay on one line.
					if (clause != null && LIST_CLAUSES.contains(clause) && isClauseLevel(parens)) {
						newLine(base + 1);
					}
				} else if (text.equals(";")) {
					write(";", false);
					// This separator and the one newLine adds leave a blank line between
					// statements; all layout state restarts for the next statement.
					out.append(System.lineSeparator());
					newLine(0);
					base = 0;
					clause = null;
					between = false;
					parens.clear();
					previous = null;
				} else {
					// Operators get a space, but "." does not, and write adds no space after "."
					// either, so "t.col" stays joined.
					write(text, !text.equals("."));
				}
				continue;
			}
			// words, with the two-word keywords joined
			String keyword = upper;
			// The second word is consumed by i++, so a comment between the two words keeps them
			// apart.
			if ((upper.equals("GROUP") || upper.equals("ORDER") || upper.equals("CONNECT")) && nextIs(i, "BY")) {
				keyword = upper + " BY";
				i++;
			} else if (upper.equals("START") && nextIs(i, "WITH")) {
				keyword = "START WITH";
				i++;
			} else if (upper.equals("UNION") && nextIs(i, "ALL")) {
				keyword = "UNION ALL";
				i++;
			}
			boolean clauseLevel = isClauseLevel(parens);
			// INTO right after INSERT stays on the INSERT line ("INSERT INTO t"); any other INTO
			// starts a clause of its own.
			if (CLAUSES.contains(keyword) && clauseLevel && !(keyword.equals("INTO") && "INSERT".equals(clause))) {
				newLine(base);
				write(keyword, true);
				clause = keyword;
				between = false;
				newLine(base + 1);
			} else if (SET_OPERATORS.contains(keyword) && clauseLevel) {
				newLine(base);
				write(keyword, true);
				// With no clause, commas and AND / OR do not break lines until the next clause
				// keyword.
				clause = null;
				newLine(base);
			} else if (JOIN_WORDS.contains(keyword) && clauseLevel && "FROM".equals(clause)) {
				// a join starts a new line; the words of one join stay together
				if (previous == null || !JOIN_WORDS.contains(previous.toUpperCase(Locale.ENGLISH))) {
					newLine(base + 1);
				}
				write(keyword, true);
			} else if ((keyword.equals("AND") || keyword.equals("OR")) && clauseLevel && !between
					&& CONDITION_CLAUSES.contains(clause)) {
				newLine(base + 1);
				write(keyword, true);
			} else {
				if (keyword.equals("BETWEEN")) {
					between = true;
				} else if (keyword.equals("AND") && between) {
					between = false;
				}
				write(isKeyword(keyword) ? keyword : text, true);
			}
		}
		// trim drops the line break and indent that newLine may leave at either end.
		return out.toString().trim();
	}

	private void write(String text, boolean spaced) {
		// No space goes at a line start, after "(" or after ".".
		if (spaced && !lineStart && previous != null && !previous.equals("(") && !previous.equals(".")) {
			out.append(' ');
		}
		out.append(text);
		lineStart = false;
		previous = text;
	}

	private boolean nextIs(int i, String word) {
		return i + 1 < texts.size() && types.get(i + 1) == WORD && texts.get(i + 1).equalsIgnoreCase(word);
	}

	/**
	 * Whether the current position is not inside a function's or expression's parentheses.
	 */
	private static boolean isClauseLevel(Deque<Object[]> parens) {
		// The top entry decides: inside a sub-query its clauses lay out as at the outer level;
		// inside other parentheses they do not.
		return parens.isEmpty() || (Boolean) parens.peek()[0];
	}

	private static boolean isKeyword(String text) {
		String upper = text.toUpperCase(Locale.ENGLISH);
		return CLAUSES.contains(upper) || SET_OPERATORS.contains(upper) || JOIN_WORDS.contains(upper)
				|| upper.equals("AND") || upper.equals("OR") || upper.equals("ON") || upper.equals("AS")
				|| upper.equals("IN") || upper.equals("NOT") || upper.equals("EXISTS") || upper.equals("BETWEEN")
				|| upper.equals("IS") || upper.equals("NULL") || upper.equals("LIKE") || upper.equals("DISTINCT")
				|| upper.equals("CASE") || upper.equals("WHEN") || upper.equals("THEN") || upper.equals("ELSE")
				|| upper.equals("END") || upper.equals("BY") || upper.equals("ASC") || upper.equals("DESC");
	}

	private static boolean isWordText(String text) {
		char c = text.charAt(0);
		return Character.isLetterOrDigit(c) || c == '_' || c == '"' || c == '`' || c == ']';
	}

	private void newLine(int level) {
		// The current line is ended only when it has content, so consecutive newLine calls never
		// stack empty lines.
		if (out.length() > 0 && !lineStart) {
			out.append(System.lineSeparator());
		}
		if (lineStart && out.length() > 0) {
			// replace the indent of an empty line just started
			int lineBegin = out.lastIndexOf(System.lineSeparator()) + System.lineSeparator().length();
			// For example, the newLine(base + 1) after a clause keyword followed at once by the
			// newLine(base) of another clause keyword leaves only the second indent.
			if (out.substring(lineBegin).trim().length() == 0) {
				out.setLength(lineBegin);
			}
		}
		for (int i = 0; i < level; i++) {
			out.append(INDENT);
		}
		lineStart = true;
	}

	private void tokenize(String sql) {
		int length = sql.length();
		int i = 0;
		while (i < length) {
			char c = sql.charAt(i);
			char next = i + 1 < length ? sql.charAt(i + 1) : '\0';
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			int start = i;
			int type;
			if (c == '-' && next == '-') {
				// The comment stops before its '\n'; the trim when the token is added removes a
				// trailing '\r'.
				int eol = sql.indexOf('\n', i);
				i = eol == -1 ? length : eol;
				type = LINE_COMMENT;
			} else if (c == '/' && next == '*') {
				// An unclosed block comment takes the rest of the text; the same holds for an
				// unclosed literal below.
				int close = sql.indexOf("*/", i + 2);
				i = close == -1 ? length : close + 2;
				type = BLOCK_COMMENT;
			} else if (c == '\'' || c == '"' || c == '`' || c == '[') {
				char close = c == '[' ? ']' : c;
				i++;
				while (i < length) {
					if (sql.charAt(i) == close) {
						// A doubled quote char is an escaped quote inside the literal, as in
						// 'it''s'; a bracketed name has no such escape.
						if (close != ']' && i + 1 < length && sql.charAt(i + 1) == close) {
							i += 2;
							continue;
						}
						i++;
						break;
					}
					i++;
				}
				type = LITERAL;
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '@'
					|| (c == ':' && next != '=' && next != ':')) {
				i++;
				while (i < length && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'
						|| sql.charAt(i) == '$' || sql.charAt(i) == '#')) {
					i++;
				}
				type = WORD;
			} else {
				i++;
				// two-character operators
				if ((c == '<' && (next == '=' || next == '>')) || (c == '>' && next == '=') || (c == '!' && next == '=')
						|| (c == '|' && next == '|') || (c == ':' && (next == '=' || next == ':'))) {
					i++;
				}
				type = SYMBOL;
			}
			texts.add(sql.substring(start, i).trim());
			types.add(type);
		}
	}

}
