package com.norrolix.common.sql.yacc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Splits an SQL script into statements while reading it, and hands each statement to a
 * listener as soon as it is complete, so scripts of any size can be split.
 * <p>
 * Rules:
 * <ul>
 * <li>A ';' ends a statement. Semicolons inside '...' strings, "..." or `...` identifiers and
 * comments do not count. The ';' is not part of an ordinary statement.</li>
 * <li>A PL/SQL block (a statement starting with DECLARE or BEGIN, or CREATE [OR REPLACE] of a
 * PROCEDURE, FUNCTION, TRIGGER, PACKAGE [BODY], TYPE BODY or CLASS [BODY]) ends at the ';'
 * after the END that closes it; that ';' stays part of the block.</li>
 * <li>A line holding only the block delimiter ("/" unless another one is given) ends the current
 * statement whatever it is. The delimiter line itself is dropped.</li>
 * <li>Comments and white space before and after a statement are dropped; comments inside a
 * statement are kept. Empty statements are not reported.</li>
 * </ul>
 * The reading thread stops after the statement during which it was interrupted.
 */
public class SQLLexer {

	/**
	 * Receives the statements of a script in order.
	 */
	public interface SQLLexerListener {

		/**
		 * One complete statement and where it starts in the script.
		 */
		void sqlStatementFound(String sql, SqlPosition sqlPosition);

		/**
		 * The script was read to its end, or reading stopped because the thread was interrupted.
		 */
		void parseEnd();

		/**
		 * Reading failed; no further call follows.
		 */
		void parseError(Exception e);
	}

	private static final String DEFAULT_BLOCK_DELIMITER = "/";

	private static final int FRAME_DECLARE = 0;

	private static final int FRAME_BLOCK = 1;

	private static final int FRAME_CASE = 2;

	private final Reader reader;

	private final String blockDelimiter;

	private SQLLexerListener listener;

	private boolean stopped;

	// statement being collected
	private final StringBuilder statement = new StringBuilder();

	private boolean started;

	/** length of the statement up to its last character that is no comment or white space */
	private int contentEnd;

	private int startLine;

	private int startColumn;

	// lexical state, carried from line to line
	private char quote;

	private boolean inBlockComment;

	private final StringBuilder word = new StringBuilder();

	private int parenDepth;

	// statement kind
	private final List<String> headWords = new ArrayList<String>();

	private boolean classified;

	private boolean block;

	private boolean frameOpened;

	private boolean pendingHeader;

	private boolean pendingEnd;

	private final Deque<int[]> frames = new ArrayDeque<int[]>();

	/**
	 * @param reader
	 *            the script; it is read to its end but not closed
	 * @param blockDelimiter
	 *            the text of a line that ends a statement; null for "/"
	 */
	public SQLLexer(Reader reader, String blockDelimiter) {
		this.reader = reader instanceof BufferedReader || reader instanceof StringReader ? reader
				: new BufferedReader(reader);
		this.blockDelimiter = blockDelimiter == null || blockDelimiter.trim().length() == 0 ? DEFAULT_BLOCK_DELIMITER
				: blockDelimiter.trim();
	}

	/**
	 * Reads the whole script, reporting to the listener. Read errors go to
	 * {@link SQLLexerListener#parseError(Exception)}.
	 */
	public void parse(SQLLexerListener listener) {
		this.listener = listener;
		try {
			int lineNo = 0;
			String line;
			while (!stopped && (line = readLine()) != null) {
				processLine(line, lineNo);
				lineNo++;
			}
			if (!stopped) {
				flushWord();
				resolvePendingEnd();
				emit();
			}
		} catch (Exception e) {
			listener.parseError(e);
			return;
		}
		listener.parseEnd();
	}

	/**
	 * Next line with its line terminator, or null at the end.
	 */
	private String readLine() throws IOException {
		StringBuilder line = new StringBuilder(128);
		int c;
		while ((c = reader.read()) != -1) {
			line.append((char) c);
			if (c == '\n') {
				break;
			}
		}
		return line.length() == 0 ? null : line.toString();
	}

	private void processLine(String line, int lineNo) {
		if (quote == 0 && !inBlockComment && line.trim().equalsIgnoreCase(blockDelimiter)) {
			flushWord();
			resolvePendingEnd();
			emit();
			return;
		}
		int length = line.length();
		for (int i = 0; i < length && !stopped; i++) {
			char ch = line.charAt(i);
			char next = i + 1 < length ? line.charAt(i + 1) : '\0';
			if (inBlockComment) {
				append(ch);
				if (ch == '*' && next == '/') {
					append(next);
					i++;
					inBlockComment = false;
				}
				continue;
			}
			if (quote != 0) {
				append(ch);
				if (ch == quote) {
					if (next == quote) {
						append(next);
						i++;
					} else {
						quote = 0;
					}
				}
				contentEnd = statement.length();
				continue;
			}
			if (ch == '-' && next == '-') {
				flushWord();
				// the rest of the line, line break included, is the comment
				if (started) {
					statement.append(line, i, length);
				}
				return;
			}
			if (ch == '/' && next == '*') {
				flushWord();
				inBlockComment = true;
				append(ch);
				append(next);
				i++;
				continue;
			}
			if (isWordChar(ch)) {
				start(lineNo, i);
				statement.append(ch);
				contentEnd = statement.length();
				word.append(ch);
				continue;
			}
			flushWord();
			if (Character.isWhitespace(ch)) {
				append(ch);
				continue;
			}
			resolvePendingEnd();
			if (ch == ';') {
				semicolon();
				continue;
			}
			start(lineNo, i);
			statement.append(ch);
			contentEnd = statement.length();
			if (ch == '\'' || ch == '"' || ch == '`') {
				quote = ch;
			} else if (ch == '(') {
				parenDepth++;
			} else if (ch == ')') {
				parenDepth--;
			}
		}
	}

	private static boolean isWordChar(char ch) {
		return Character.isLetterOrDigit(ch) || ch == '_' || ch == '$' || ch == '#';
	}

	/**
	 * Appends to the statement; white space and comments before a statement are dropped.
	 */
	private void append(char ch) {
		if (started) {
			statement.append(ch);
		}
	}

	private void start(int lineNo, int column) {
		if (!started) {
			started = true;
			startLine = lineNo;
			startColumn = column;
		}
	}

	private void semicolon() {
		pendingHeader = false;
		if (!started) {
			return;
		}
		if (block && !frames.isEmpty()) {
			statement.append(';');
			contentEnd = statement.length();
			return;
		}
		if (block && frameOpened) {
			statement.append(';');
			contentEnd = statement.length();
		}
		emit();
	}

	private void flushWord() {
		if (word.length() == 0) {
			return;
		}
		String w = word.toString().toUpperCase();
		word.setLength(0);
		if (!classified) {
			if (classify(w)) {
				return;
			}
		}
		if (block) {
			keyword(w);
		}
	}

	/**
	 * Decides from the first words whether the statement is a PL/SQL block.
	 *
	 * @return true when the word was used up by the decision
	 */
	private boolean classify(String w) {
		if (parenDepth != 0) {
			classified = true;
			return false;
		}
		headWords.add(w);
		String first = headWords.get(0);
		if (headWords.size() == 1) {
			if (w.equals("DECLARE")) {
				block = true;
				classified = true;
				return false;
			}
			// BEGIN waits for the next word: BEGIN TRANSACTION / WORK is no block
			classified = !w.equals("CREATE") && !w.equals("BEGIN");
			return true;
		}
		if (first.equals("BEGIN")) {
			classified = true;
			if (w.equals("TRANSACTION") || w.equals("TRAN") || w.equals("WORK")) {
				return true;
			}
			block = true;
			pushFrame(FRAME_BLOCK);
			return false;
		}
		if (!first.equals("CREATE")) {
			classified = true;
			return false;
		}
		String previous = headWords.get(headWords.size() - 2);
		if (previous.equals("TYPE")) {
			// CREATE TYPE BODY is a block, CREATE TYPE name ... is not
			classified = true;
			if (w.equals("BODY")) {
				block = true;
				pendingHeader = true;
			}
			return true;
		}
		if (w.equals("OR") || w.equals("REPLACE") || w.equals("EDITIONABLE") || w.equals("NONEDITIONABLE")
				|| w.equals("FORCE") || w.equals("NOFORCE")) {
			return true;
		}
		if (w.equals("TYPE")) {
			return true;
		}
		classified = true;
		if (w.equals("PROCEDURE") || w.equals("FUNCTION") || w.equals("PACKAGE") || w.equals("CLASS")) {
			block = true;
			pendingHeader = true;
		} else if (w.equals("TRIGGER")) {
			block = true;
		}
		return true;
	}

	private void keyword(String w) {
		if (pendingEnd) {
			pendingEnd = false;
			// END IF, END LOOP ... close nothing counted here
			if (w.equals("IF") || w.equals("LOOP") || w.equals("WHILE") || w.equals("REPEAT") || w.equals("FOR")) {
				return;
			}
			popFrame();
			if (w.equals("CASE")) {
				return;
			}
		}
		if (w.equals("PROCEDURE") || w.equals("FUNCTION")) {
			if (parenDepth == 0) {
				pendingHeader = true;
			}
		} else if (w.equals("AS") || w.equals("IS")) {
			// the AS / IS that ends a subprogram or package head opens its declarations
			if (parenDepth == 0 && pendingHeader) {
				pushFrame(FRAME_DECLARE);
				pendingHeader = false;
			}
		} else if (w.equals("DECLARE")) {
			pushFrame(FRAME_DECLARE);
		} else if (w.equals("BEGIN")) {
			int[] top = frames.peek();
			if (top != null && top[0] == FRAME_DECLARE) {
				// the body of the declarations: closed by the same END
				top[0] = FRAME_BLOCK;
			} else {
				pushFrame(FRAME_BLOCK);
			}
		} else if (w.equals("CASE")) {
			pushFrame(FRAME_CASE);
		} else if (w.equals("END")) {
			pendingEnd = true;
		}
	}

	private void resolvePendingEnd() {
		if (pendingEnd) {
			pendingEnd = false;
			popFrame();
		}
	}

	private void pushFrame(int type) {
		frames.push(new int[] { type });
		frameOpened = true;
	}

	private void popFrame() {
		if (!frames.isEmpty()) {
			frames.pop();
		}
	}

	/**
	 * Reports the collected statement without the comments and white space at its end, if any,
	 * and resets for the next one.
	 */
	private void emit() {
		int end = contentEnd;
		if (started && end > 0) {
			listener.sqlStatementFound(statement.substring(0, end), new SqlPosition(startLine, startColumn));
			if (Thread.currentThread().isInterrupted()) {
				stopped = true;
			}
		}
		statement.setLength(0);
		contentEnd = 0;
		started = false;
		headWords.clear();
		classified = false;
		block = false;
		frameOpened = false;
		pendingHeader = false;
		pendingEnd = false;
		frames.clear();
		parenDepth = 0;
		word.setLength(0);
	}

}
