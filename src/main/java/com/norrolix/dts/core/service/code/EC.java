package com.norrolix.dts.core.service.code;

import com.norrolix.common.i18n.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 源端C代码评估
 * <p>
 * Finds what a C program written against the source database has to change: the OCI calls in a
 * .c file ({@link #oci(BufferedReader)}) and the embedded SQL statements in a Pro*C .pc file
 * ({@link #pc(BufferedReader)}). Comments, string literals and character literals are skipped.
 * Lines and columns count from 1.
 */
public class EC {

	/**
	 * One finding: the OCI function or embedded statement, where it starts and what to do.
	 */
	public static class Result {
		public final String name;
		public final Position position;
		public final String suggest;

		public Result(String name, Position position, String suggest) {
			this.name = name;
			this.position = position;
			this.suggest = suggest;
		}
	}

	/**
	 * Line and column of a finding, as decimal text.
	 */
	public static class Position {
		private final int line;
		private final int column;

		public Position(int line, int column) {
			this.line = line;
			this.column = column;
		}

		public String getLine() {
			return String.valueOf(line);
		}

		public String getColumn() {
			return String.valueOf(column);
		}
	}

	/**
	 * Every call of an OCI function: an identifier OCI followed by an upper-case letter
	 * (OCIStmtPrepare, OCIEnvCreate ...) and then, after optional white space, an opening
	 * parenthesis. Type names such as OCIEnv are not calls and are not reported.
	 */
	public static List<Result> oci(BufferedReader reader) throws IOException {
		Source src = new Source(read(reader));
		List<Result> results = new ArrayList<Result>();
		while (src.skipToCode()) {
			if (Character.isJavaIdentifierStart(src.peek())) {
				int line = src.line;
				int column = src.column;
				String identifier = src.readIdentifier();
				if (isOciFunction(identifier) && src.nextCodeCharIs('(')) {
					results.add(new Result(identifier, new Position(line, column),
							Messages.getMessage("dts.ec.oci.suggest", identifier)));
				}
			} else {
				src.next();
			}
		}
		return results;
	}

	/**
	 * Every embedded statement (EXEC SQL ... ; or EXEC ORACLE ... ;) except the declaration
	 * markers that any embedded SQL precompiler takes as they are (BEGIN/END DECLARE SECTION,
	 * INCLUDE, WHENEVER). A PL/SQL block (EXEC SQL EXECUTE BEGIN ... END-EXEC;) is one statement.
	 * The name is the statement text with its white space folded to single spaces.
	 */
	public static List<Result> pc(BufferedReader reader) throws IOException {
		Source src = new Source(read(reader));
		List<Result> results = new ArrayList<Result>();
		while (src.skipToCode()) {
			if (!Character.isJavaIdentifierStart(src.peek())) {
				src.next();
				continue;
			}
			int line = src.line;
			int column = src.column;
			int start = src.pos;
			if (!"EXEC".equalsIgnoreCase(src.readIdentifier())) {
				continue;
			}
			if (!src.skipToCode() || !Character.isJavaIdentifierStart(src.peek())) {
				continue;
			}
			String kind = src.readIdentifier().toUpperCase(Locale.ENGLISH);
			if (!"SQL".equals(kind) && !"ORACLE".equals(kind)) {
				continue;
			}
			String statement = normalize(src.readStatement(start));
			String upper = statement.toUpperCase(Locale.ENGLISH);
			String suggest;
			if ("ORACLE".equals(kind)) {
				suggest = Messages.getMessage("dts.ec.pc.suggest.option", statement);
			} else if (upper.startsWith("EXEC SQL BEGIN DECLARE SECTION") || upper.startsWith("EXEC SQL END DECLARE SECTION")
					|| upper.startsWith("EXEC SQL INCLUDE") || upper.startsWith("EXEC SQL WHENEVER")) {
				continue;
			} else if (upper.startsWith("EXEC SQL EXECUTE BEGIN") || upper.startsWith("EXEC SQL EXECUTE DECLARE")) {
				suggest = Messages.getMessage("dts.ec.pc.suggest.block", statement);
			} else if (upper.startsWith("EXEC SQL CONNECT")) {
				suggest = Messages.getMessage("dts.ec.pc.suggest.connect", statement);
			} else {
				suggest = Messages.getMessage("dts.ec.pc.suggest.sql", statement);
			}
			results.add(new Result(statement, new Position(line, column), suggest));
		}
		return results;
	}

	private static boolean isOciFunction(String identifier) {
		return identifier.length() > 3 && identifier.startsWith("OCI") && Character.isUpperCase(identifier.charAt(3));
	}

	private static String read(BufferedReader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buf = new char[8192];
		int len;
		while ((len = reader.read(buf)) != -1) {
			text.append(buf, 0, len);
		}
		return text.toString();
	}

	private static String normalize(String statement) {
		return statement.trim().replaceAll("\\s+", " ");
	}

	/**
	 * A cursor over C source that knows its line and column.
	 */
	private static final class Source {
		private final String text;
		private int pos;
		private int line = 1;
		private int column = 1;

		Source(String text) {
			this.text = text;
		}

		char peek() {
			return peek(0);
		}

		private char peek(int ahead) {
			return pos + ahead < text.length() ? text.charAt(pos + ahead) : 0;
		}

		char next() {
			char c = text.charAt(pos++);
			if (c == '\n') {
				line++;
				column = 1;
			} else {
				column++;
			}
			return c;
		}

		/**
		 * Skips white space, comments and literals.
		 * 
		 * @return false at the end of the text
		 */
		boolean skipToCode() {
			while (pos < text.length()) {
				char c = peek();
				if (Character.isWhitespace(c)) {
					next();
				} else if (c == '/' && peek(1) == '*') {
					next();
					next();
					while (pos < text.length() && !(peek() == '*' && peek(1) == '/')) {
						next();
					}
					if (pos < text.length()) {
						next();
						next();
					}
				} else if (c == '/' && peek(1) == '/') {
					while (pos < text.length() && peek() != '\n') {
						next();
					}
				} else if (c == '"' || c == '\'') {
					skipLiteral(c);
				} else {
					return true;
				}
			}
			return false;
		}

		private void skipLiteral(char quote) {
			next();
			while (pos < text.length()) {
				char c = next();
				if (c == '\\' && pos < text.length()) {
					next();
				} else if (c == quote || c == '\n') {
					return;
				}
			}
		}

		String readIdentifier() {
			int start = pos;
			while (pos < text.length() && Character.isJavaIdentifierPart(peek())) {
				next();
			}
			return text.substring(start, pos);
		}

		boolean nextCodeCharIs(char expected) {
			int savedPos = pos;
			int savedLine = line;
			int savedColumn = column;
			boolean found = skipToCode() && peek() == expected;
			pos = savedPos;
			line = savedLine;
			column = savedColumn;
			return found;
		}

		/**
		 * Reads to the semicolon that ends the statement begun at start, outside literals and
		 * comments; a PL/SQL block (EXECUTE BEGIN or EXECUTE DECLARE) runs to END-EXEC and its
		 * semicolon.
		 */
		String readStatement(int start) {
			boolean block = false;
			int words = 0;
			String firstWord = null;
			while (skipToCode()) {
				char c = peek();
				if (Character.isJavaIdentifierStart(c)) {
					String word = readIdentifier();
					words++;
					if (words == 1) {
						firstWord = word;
					} else if (words == 2 && "EXECUTE".equalsIgnoreCase(firstWord)
							&& ("BEGIN".equalsIgnoreCase(word) || "DECLARE".equalsIgnoreCase(word))) {
						block = true;
					} else if (block && "END".equalsIgnoreCase(word) && peek() == '-') {
						next();
						if ("EXEC".equalsIgnoreCase(readIdentifier())) {
							block = false;
						}
					}
				} else {
					next();
					words = Math.max(words, 2);
					if (c == ';' && !block) {
						break;
					}
				}
			}
			return text.substring(start, pos);
		}
	}
}
