package com.norrolix.common.sql.util;

import com.norrolix.common.sql.yacc.SQLLexer;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.util.Pair;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SQL text helpers: splitting scripts into statements, quoting names, cutting parts out of object
 * definitions, and facts about DM data types and privileges.
 */
public class SQLUtil {

	/**
	 * The statement that failed last, kept for the error dialog that shows it.
	 */
	public static String errorSql;

	/**
	 * Password policy bits of a DM user; index 0 is "no policy" and the others are added up.
	 */
	public static final int[] passwordPolicysId = new int[] { 0, 1, 2, 4, 8, 16 };

	/**
	 * The DM data type names.
	 */
	public static final String[] DM_DB_TYPES = new String[] { "CHAR", "CHARACTER", "VARCHAR", "VARCHAR2", "NCHAR",
			"NVARCHAR", "NVARCHAR2", "NUMERIC", "DECIMAL", "DEC", "NUMBER", "MONEY", "INTEGER", "INT", "BIGINT",
			"TINYINT", "BYTE", "SMALLINT", "BIT", "BINARY", "VARBINARY", "REAL", "FLOAT", "DOUBLE", "DOUBLE PRECISION",
			"DATE", "TIME", "TIMESTAMP", "DATETIME", "TIME WITH TIME ZONE", "TIMESTAMP WITH TIME ZONE",
			"TIMESTAMP WITH LOCAL TIME ZONE", "DATETIME WITH TIME ZONE", "INTERVAL YEAR", "INTERVAL YEAR TO MONTH",
			"INTERVAL MONTH", "INTERVAL DAY", "INTERVAL DAY TO HOUR", "INTERVAL DAY TO MINUTE",
			"INTERVAL DAY TO SECOND", "INTERVAL HOUR", "INTERVAL HOUR TO MINUTE", "INTERVAL HOUR TO SECOND",
			"INTERVAL MINUTE", "INTERVAL MINUTE TO SECOND", "INTERVAL SECOND", "TEXT", "LONGVARCHAR", "IMAGE",
			"LONGVARBINARY", "BLOB", "CLOB", "BFILE", "BOOLEAN" };

	/**
	 * Object privileges DM grants on tables and views.
	 */
	public static final String[] PRIV_TABLE_VIEW = new String[] { "SELECT", "INSERT", "UPDATE", "DELETE",
			"REFERENCES", "INDEX", "ALTER" };

	/**
	 * Object privileges DM grants on single columns.
	 */
	public static final String[] PRIV_COLUMN = new String[] { "SELECT", "INSERT", "UPDATE", "REFERENCES" };

	/**
	 * Object privileges DM grants on procedures and functions.
	 */
	public static final String[] PRIV_PF = new String[] { "EXECUTE" };

	/**
	 * Object privileges DM grants on sequences.
	 */
	public static final String[] PRIV_SEQ = new String[] { "SELECT" };

	/**
	 * Object privileges DM grants on packages, classes and types.
	 */
	public static final String[] PRIV_PC = new String[] { "EXECUTE" };

	/**
	 * Object privileges DM grants on directories.
	 */
	public static final String[] PRIV_DIR = new String[] { "READ", "WRITE" };

	/**
	 * Object privileges DM grants on contexts.
	 */
	public static final String[] PRIV_CONTEXT = new String[] { "EXECUTE" };

	private static final Map<String, Integer> DATA_TYPES = new HashMap<String, Integer>();

	static {
		putTypes(Types.CHAR, "CHAR", "CHARACTER", "NCHAR", "NATIONAL CHAR", "NATIONAL CHARACTER");
		putTypes(Types.VARCHAR, "VARCHAR", "VARCHAR2", "NVARCHAR", "NVARCHAR2", "CHAR VARYING", "CHARACTER VARYING",
				"NCHAR VARYING", "NATIONAL CHAR VARYING", "NATIONAL CHARACTER VARYING", "STRING", "BFILE",
				"UNKNOWN DATATYPE");
		putTypes(Types.LONGVARCHAR, "TEXT", "LONGVARCHAR", "LONG", "MEDIUMTEXT", "LONGTEXT", "TINYTEXT", "NTEXT");
		putTypes(Types.INTEGER, "INTEGER", "INT", "PLS_INTEGER", "BINARY_INTEGER", "MEDIUMINT");
		putTypes(Types.BIGINT, "BIGINT");
		putTypes(Types.SMALLINT, "SMALLINT", "SHORT");
		putTypes(Types.TINYINT, "TINYINT", "BYTE");
		putTypes(Types.DECIMAL, "DECIMAL", "DEC", "NUMBER", "MONEY", "SMALLMONEY");
		putTypes(Types.NUMERIC, "NUMERIC");
		putTypes(Types.FLOAT, "FLOAT", "BINARY_FLOAT");
		putTypes(Types.REAL, "REAL");
		putTypes(Types.DOUBLE, "DOUBLE", "DOUBLE PRECISION", "BINARY_DOUBLE");
		putTypes(Types.BIT, "BIT");
		putTypes(Types.BOOLEAN, "BOOL", "BOOLEAN");
		putTypes(Types.DATE, "DATE");
		putTypes(Types.TIME, "TIME");
		putTypes(Types.TIMESTAMP, "TIMESTAMP", "DATETIME", "DATETIME2", "SMALLDATETIME",
				"TIMESTAMP WITH LOCAL TIME ZONE");
		putTypes(Types.TIME_WITH_TIMEZONE, "TIME WITH TIME ZONE");
		putTypes(Types.TIMESTAMP_WITH_TIMEZONE, "TIMESTAMP WITH TIME ZONE", "DATETIME WITH TIME ZONE",
				"DATETIMEOFFSET");
		putTypes(Types.BINARY, "BINARY", "RAW");
		putTypes(Types.VARBINARY, "VARBINARY", "LONG RAW");
		putTypes(Types.LONGVARBINARY, "IMAGE", "LONGVARBINARY", "SOUND");
		putTypes(Types.BLOB, "BLOB", "MEDIUMBLOB", "LONGBLOB", "TINYBLOB");
		putTypes(Types.CLOB, "CLOB", "NCLOB");
		putTypes(Types.STRUCT, "CLASS", "RECORD", "OBJECT");
		putTypes(Types.ARRAY, "ARRAY", "ARR", "SARR", "VARRAY");
	}

	private static void putTypes(int type, String... names) {
		for (String name : names) {
			DATA_TYPES.put(name, type);
		}
	}

	// ------------------------------------------------------------------ splitting

	/**
	 * Splits a script into its statements (see {@link SQLLexer} for the rules).
	 *
	 * @param sql
	 *            the script; null gives an empty list
	 * @param blockDelimiter
	 *            the line that ends a PL/SQL block; null for "/"
	 */
	public static List<String> splitSqls(String sql, String blockDelimiter) {
		if (sql == null) {
			return new ArrayList<String>();
		}
		return splitSqls(new StringReader(sql), blockDelimiter);
	}

	/**
	 * Splits a script read from a reader into its statements. A read error is thrown as an
	 * UncheckedIOException.
	 */
	public static List<String> splitSqls(Reader reader, String blockDelimiter) {
		final List<String> sqls = new ArrayList<String>();
		final Exception[] error = new Exception[1];
		splitSqls(reader, blockDelimiter, new SQLLexer.SQLLexerListener() {

			public void sqlStatementFound(String sql, SqlPosition sqlPosition) {
				sqls.add(sql);
			}

			public void parseEnd() {
			}

			public void parseError(Exception e) {
				error[0] = e;
			}
		});
		rethrow(error[0]);
		return sqls;
	}

	/**
	 * Splits a script, handing each statement to the listener on the calling thread.
	 */
	public static void splitSqls(Reader reader, String blockDelimiter, SQLLexer.SQLLexerListener listener) {
		new SQLLexer(reader, blockDelimiter).parse(listener);
	}

	/**
	 * Splits a script on a new thread, which is started before it is returned. The listener is
	 * called on that thread; interrupting it stops the split after the current statement.
	 */
	public static Thread splitSqlsInThread(final Reader reader, final String blockDelimiter,
			final SQLLexer.SQLLexerListener listener) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				splitSqls(reader, blockDelimiter, listener);
			}
		}, "SQLSplitter");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/**
	 * Splits a script into its statements, each with the line and column it starts at.
	 */
	public static List<Pair<String, SqlPosition>> splitSqlAndPositions(String sql, String blockDelimiter) {
		final List<Pair<String, SqlPosition>> sqls = new ArrayList<Pair<String, SqlPosition>>();
		if (sql == null) {
			return sqls;
		}
		final Exception[] error = new Exception[1];
		splitSqls(new StringReader(sql), blockDelimiter, new SQLLexer.SQLLexerListener() {

			public void sqlStatementFound(String statement, SqlPosition sqlPosition) {
				sqls.add(new Pair<String, SqlPosition>(statement, sqlPosition));
			}

			public void parseEnd() {
			}

			public void parseError(Exception e) {
				error[0] = e;
			}
		});
		rethrow(error[0]);
		return sqls;
	}

	/**
	 * The statements of a script, as {@link #splitSqls(String, String)} gives them; null or blank
	 * text gives an empty list.
	 */
	public static List<String> parseSqls2(String sql) {
		if (sql == null || sql.trim().length() == 0) {
			return new ArrayList<String>();
		}
		return splitSqls(sql, null);
	}

	private static void rethrow(Exception e) {
		if (e == null) {
			return;
		}
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		if (e instanceof IOException) {
			throw new UncheckedIOException((IOException) e);
		}
		throw new IllegalStateException(e);
	}

	// ------------------------------------------------------------------ quoting

	/**
	 * Doubles the double quotes of a name, for use between double quotes. null stays null.
	 */
	public static String processDoubleQuoteOfName(String name) {
		return processQuoteOfName(name, "\"");
	}

	/**
	 * Doubles the single quotes of a text, for use in a string literal. null stays null.
	 */
	public static String processSingleQuoteOfName(String name) {
		return processQuoteOfName(name, "'");
	}

	/**
	 * Doubles every closing quote of a name, for use between that quote. For "[" or "]" the
	 * closing "]" is doubled. null stays null; an empty quote leaves the name as it is.
	 */
	public static String processQuoteOfName(String name, String quote) {
		if (name == null || quote == null || quote.length() == 0) {
			return name;
		}
		String closing = "[".equals(quote) ? "]" : quote;
		return name.replace(closing, closing + closing);
	}

	/**
	 * Escapes a text for a script string literal delimited by quote: backslashes, the quote and
	 * line breaks get a backslash escape. null stays null.
	 */
	public static String processSpecialOfName(String name, String quote) {
		if (name == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(name.length() + 16);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (quote != null && quote.length() > 0 && name.startsWith(quote, i)) {
				sb.append('\\').append(quote);
				i += quote.length() - 1;
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes a name for a DatabaseMetaData pattern argument: the escape string itself, '%' and
	 * '_' get the escape string put in front. A null or empty escape string leaves the name as it
	 * is; null stays null.
	 */
	public static String getEscapeName(String name, String searchStringEscape) {
		if (name == null || searchStringEscape == null || searchStringEscape.length() == 0) {
			return name;
		}
		StringBuilder sb = new StringBuilder(name.length() + 8);
		int i = 0;
		while (i < name.length()) {
			if (name.startsWith(searchStringEscape, i)) {
				sb.append(searchStringEscape).append(searchStringEscape);
				i += searchStringEscape.length();
				continue;
			}
			char c = name.charAt(i);
			if (c == '%' || c == '_') {
				sb.append(searchStringEscape);
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ definitions

	/**
	 * The body of an object definition: the definition from the AS or IS that ends the object's
	 * head (name, column or parameter list, return type) to its end. With parseBlock, as for a
	 * trigger, the body is the PL/SQL block from its DECLARE, BEGIN or CALL instead. A trigger
	 * read without parseBlock (an encrypted one) gives everything after its name.
	 *
	 * @return the body, "" when none is found, null for null
	 */
	public static String getObjectBody(String definition, boolean parseBlock) {
		if (definition == null) {
			return null;
		}
		List<Token> tokens = tokenize(definition);
		String[] kind = new String[1];
		int index = skipHead(tokens, kind);
		if (parseBlock) {
			int body = findBlockStart(tokens, index);
			return body == -1 ? "" : definition.substring(tokens.get(body).start);
		}
		if ("TRIGGER".equals(kind[0])) {
			return index < tokens.size() ? definition.substring(tokens.get(index).start) : "";
		}
		for (int i = index; i < tokens.size(); i++) {
			Token token = tokens.get(i);
			if (token.depth == 0 && (token.isWord("AS") || token.isWord("IS"))) {
				return definition.substring(token.start);
			}
		}
		return "";
	}

	/**
	 * The condition of a trigger's WHEN clause, without its parentheses; null when it has none.
	 */
	public static String getTriggerCondition(String definition) {
		if (definition == null) {
			return null;
		}
		List<Token> tokens = tokenize(definition);
		int index = skipHead(tokens, new String[1]);
		int body = findBlockStart(tokens, index);
		int end = body == -1 ? tokens.size() : body;
		for (int i = index; i < end - 1; i++) {
			Token token = tokens.get(i);
			Token open = tokens.get(i + 1);
			if (token.depth == 0 && token.isWord("WHEN") && open.isSymbol('(')) {
				for (int j = i + 2; j < tokens.size(); j++) {
					Token close = tokens.get(j);
					if (close.depth == 0 && close.isSymbol(')')) {
						return definition.substring(open.end, close.start).trim();
					}
				}
				return definition.substring(open.end).trim();
			}
		}
		return null;
	}

	/**
	 * The partition clause of a table definition, from PARTITION BY up to the table options that
	 * follow it (STORAGE, COMPRESS, DISTRIBUTE, ...) or the end; null when the table has none.
	 */
	public static String getTablePartition(String definition) {
		if (definition == null) {
			return null;
		}
		List<Token> tokens = tokenize(definition);
		for (int i = 0; i < tokens.size() - 1; i++) {
			Token token = tokens.get(i);
			if (token.depth != 0 || !token.isWord("PARTITION") || !tokens.get(i + 1).isWord("BY")) {
				continue;
			}
			int end = definition.length();
			for (int j = i + 2; j < tokens.size(); j++) {
				Token t = tokens.get(j);
				if (t.depth == 0 && (t.isSymbol(';') || t.isWord("STORAGE") || t.isWord("COMPRESS")
						|| t.isWord("NOCOMPRESS") || t.isWord("DISTRIBUTE") || t.isWord("WITH") || t.isWord("AS")
						|| t.isWord("ENABLE") || t.isWord("DISABLE") || t.isWord("LOB") || t.isWord("ADD"))) {
					end = t.start;
					break;
				}
			}
			return definition.substring(token.start, end).trim();
		}
		return null;
	}

	/**
	 * Whether the definition of a DM class object creates a TYPE rather than a CLASS.
	 */
	public static boolean classIsType(String definition) {
		if (definition == null) {
			return false;
		}
		String[] kind = new String[1];
		skipHead(tokenize(definition), kind);
		return kind[0] != null && kind[0].startsWith("TYPE");
	}

	/**
	 * Index of the first token after "CREATE [OR REPLACE] kind name"; 0 when the text does not
	 * start with CREATE. kind[0] receives the kind words ("PROCEDURE", "PACKAGE BODY", ...).
	 */
	private static int skipHead(List<Token> tokens, String[] kind) {
		int i = 0;
		if (tokens.isEmpty() || !tokens.get(0).isWord("CREATE")) {
			return 0;
		}
		i++;
		while (i < tokens.size() && (tokens.get(i).isWord("OR") || tokens.get(i).isWord("REPLACE")
				|| tokens.get(i).isWord("EDITIONABLE") || tokens.get(i).isWord("NONEDITIONABLE")
				|| tokens.get(i).isWord("FORCE") || tokens.get(i).isWord("NOFORCE"))) {
			i++;
		}
		StringBuilder kindWords = new StringBuilder();
		if (i < tokens.size() && tokens.get(i).type == Token.WORD) {
			Token first = tokens.get(i++);
			kindWords.append(first.text.toUpperCase(Locale.ENGLISH));
			// MATERIALIZED VIEW, JAVA CLASS
			if ((first.isWord("MATERIALIZED") || first.isWord("JAVA")) && i < tokens.size()
					&& tokens.get(i).type == Token.WORD) {
				kindWords.append(' ').append(tokens.get(i++).text.toUpperCase(Locale.ENGLISH));
			}
			if (i < tokens.size() && tokens.get(i).isWord("BODY")) {
				kindWords.append(" BODY");
				i++;
			}
		}
		kind[0] = kindWords.length() == 0 ? null : kindWords.toString();
		// IF NOT EXISTS
		if (i + 2 < tokens.size() && tokens.get(i).isWord("IF") && tokens.get(i + 1).isWord("NOT")
				&& tokens.get(i + 2).isWord("EXISTS")) {
			i += 3;
		}
		// the (qualified) name
		if (i < tokens.size() && (tokens.get(i).type == Token.WORD || tokens.get(i).type == Token.QUOTED)) {
			i++;
			while (i + 1 < tokens.size() && tokens.get(i).isSymbol('.')
					&& (tokens.get(i + 1).type == Token.WORD || tokens.get(i + 1).type == Token.QUOTED)) {
				i += 2;
			}
		}
		return i;
	}

	private static int findBlockStart(List<Token> tokens, int from) {
		for (int i = from; i < tokens.size(); i++) {
			Token token = tokens.get(i);
			if (token.depth == 0 && (token.isWord("DECLARE") || token.isWord("BEGIN") || token.isWord("CALL"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A word, quoted name, string literal or single symbol of an SQL text; comments are left out.
	 */
	private static class Token {
		static final int WORD = 0;

		static final int QUOTED = 1;

		static final int STRING = 2;

		static final int SYMBOL = 3;

		final int type;

		final String text;

		final int start;

		final int end;

		/** parenthesis depth the token stands at */
		final int depth;

		Token(int type, String text, int start, int end, int depth) {
			this.type = type;
			this.text = text;
			this.start = start;
			this.end = end;
			this.depth = depth;
		}

		boolean isWord(String word) {
			return type == WORD && text.equalsIgnoreCase(word);
		}

		boolean isSymbol(char symbol) {
			return type == SYMBOL && text.charAt(0) == symbol;
		}
	}

	private static List<Token> tokenize(String text) {
		List<Token> tokens = new ArrayList<Token>();
		int depth = 0;
		int length = text.length();
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			char next = i + 1 < length ? text.charAt(i + 1) : '\0';
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '-' && next == '-') {
				int eol = text.indexOf('\n', i);
				i = eol == -1 ? length : eol + 1;
			} else if (c == '/' && next == '*') {
				int close = text.indexOf("*/", i + 2);
				i = close == -1 ? length : close + 2;
			} else if (c == '\'' || c == '"' || c == '`') {
				int j = i + 1;
				while (j < length) {
					if (text.charAt(j) == c) {
						if (j + 1 < length && text.charAt(j + 1) == c) {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				int end = Math.min(j + 1, length);
				tokens.add(new Token(c == '\'' ? Token.STRING : Token.QUOTED, text.substring(i, end), i, end, depth));
				i = end;
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#') {
				int j = i + 1;
				while (j < length && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_'
						|| text.charAt(j) == '$' || text.charAt(j) == '#')) {
					j++;
				}
				tokens.add(new Token(Token.WORD, text.substring(i, j), i, j, depth));
				i = j;
			} else {
				if (c == ')') {
					depth--;
				}
				tokens.add(new Token(Token.SYMBOL, String.valueOf(c), i, i + 1, depth));
				if (c == '(') {
					depth++;
				}
				i++;
			}
		}
		return tokens;
	}

	// ------------------------------------------------------------------ values and errors

	/**
	 * The first SQLException in the cause chain of t (t included); null when there is none.
	 */
	public static SQLException getSqlException(Throwable t) {
		List<Throwable> seen = new ArrayList<Throwable>();
		while (t != null && !seen.contains(t)) {
			if (t instanceof SQLException) {
				return (SQLException) t;
			}
			seen.add(t);
			t = t.getCause();
		}
		return null;
	}

	/**
	 * Writes an object value (a java.sql.Struct or Array, possibly nested) as SQL text: a
	 * structure as TYPE_NAME(attr,...), an array as TYPE_NAME(element,...), strings and dates as
	 * quoted literals and null as NULL.
	 */
	public static String convertStructTOstr(Object value) throws SQLException {
		StringBuilder sb = new StringBuilder();
		appendValue(sb, value);
		return sb.toString();
	}

	private static void appendValue(StringBuilder sb, Object value) throws SQLException {
		if (value == null) {
			sb.append("NULL");
		} else if (value instanceof Struct) {
			Struct struct = (Struct) value;
			sb.append(struct.getSQLTypeName()).append('(');
			appendValues(sb, struct.getAttributes());
			sb.append(')');
		} else if (value instanceof Array) {
			Array array = (Array) value;
			sb.append(getArrayTypeName(array)).append('(');
			Object elements = array.getArray();
			if (elements instanceof Object[]) {
				appendValues(sb, (Object[]) elements);
			} else if (elements != null && elements.getClass().isArray()) {
				int length = java.lang.reflect.Array.getLength(elements);
				Object[] boxed = new Object[length];
				for (int i = 0; i < length; i++) {
					boxed[i] = java.lang.reflect.Array.get(elements, i);
				}
				appendValues(sb, boxed);
			}
			sb.append(')');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof byte[]) {
			sb.append('\'').append(toHex((byte[]) value)).append('\'');
		} else if (value instanceof Blob) {
			Blob blob = (Blob) value;
			sb.append('\'').append(toHex(blob.getBytes(1, (int) blob.length()))).append('\'');
		} else if (value instanceof Clob) {
			Clob clob = (Clob) value;
			sb.append('\'').append(processSingleQuoteOfName(clob.getSubString(1, (int) clob.length()))).append('\'');
		} else {
			sb.append('\'').append(processSingleQuoteOfName(String.valueOf(value))).append('\'');
		}
	}

	/**
	 * The collection type name of an array: its driver's getSQLTypeName() where there is one,
	 * else the element type name.
	 */
	private static String getArrayTypeName(Array array) throws SQLException {
		try {
			Object name = array.getClass().getMethod("getSQLTypeName").invoke(array);
			if (name != null) {
				return String.valueOf(name);
			}
		} catch (Exception e) {
			// not offered by this driver
		}
		return array.getBaseTypeName();
	}

	private static void appendValues(StringBuilder sb, Object[] values) throws SQLException {
		if (values == null) {
			return;
		}
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			appendValue(sb, values[i]);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString().toUpperCase(Locale.ENGLISH);
	}

	// ------------------------------------------------------------------ data types

	/**
	 * The java.sql.Types code of a type name, ignoring case and any "(size)"; Types.OTHER when
	 * unknown.
	 */
	public static int getDataType(String typeName) {
		Integer type = DATA_TYPES.get(baseTypeName(typeName));
		if (type != null) {
			return type;
		}
		String name = baseTypeName(typeName);
		if (name.startsWith("INTERVAL")) {
			return Types.JAVA_OBJECT;
		}
		if (name.startsWith("CLASS")) {
			return Types.STRUCT;
		}
		return Types.OTHER;
	}

	/**
	 * The leading field precision of a DM interval column, kept in bits 4-7 of its catalog scale.
	 */
	public static int getIntervalTypePrecision(int precision, int scale) {
		return (scale >> 4) & 0xF;
	}

	/**
	 * The fractional second precision of a DM interval column, kept in bits 0-3 of its catalog
	 * scale.
	 */
	public static int getIntervalTypeScale(int scale) {
		return scale & 0xF;
	}

	/**
	 * Precision and scale of a DM column from its catalog size and scale: intervals unpack both
	 * from the scale; date-time types keep only the fractional second digits of the scale (the
	 * higher bits carry time zone flags); other types keep both.
	 */
	public static int[] getSizeScale(String typeName, int size, int scale) {
		String name = baseTypeName(typeName);
		if (name.startsWith("INTERVAL")) {
			return new int[] { getIntervalTypePrecision(size, scale), getIntervalTypeScale(scale) };
		}
		if (name.startsWith("TIME") || name.startsWith("DATETIME")) {
			return new int[] { size, scale & 0xF };
		}
		return new int[] { size, scale };
	}

	/**
	 * Precision and scale a newly chosen DM type starts with; 0 where the type takes none.
	 */
	public static int[] getDefaultSizeAndScale(String typeName) {
		String name = baseTypeName(typeName);
		if (name.equals("CHAR") || name.equals("CHARACTER") || name.equals("NCHAR") || name.equals("BINARY")
				|| name.equals("BIT")) {
			return new int[] { 1, 0 };
		}
		if (name.equals("VARCHAR") || name.equals("VARCHAR2") || name.equals("NVARCHAR")
				|| name.equals("NVARCHAR2") || name.equals("VARBINARY")) {
			return new int[] { 8188, 0 };
		}
		if (name.equals("NUMERIC") || name.equals("DECIMAL") || name.equals("DEC") || name.equals("NUMBER")) {
			return new int[] { 38, 0 };
		}
		if (name.equals("MONEY")) {
			return new int[] { 19, 4 };
		}
		if (name.equals("INTEGER") || name.equals("INT") || name.equals("PLS_INTEGER")) {
			return new int[] { 10, 0 };
		}
		if (name.equals("BIGINT")) {
			return new int[] { 19, 0 };
		}
		if (name.equals("SMALLINT")) {
			return new int[] { 5, 0 };
		}
		if (name.equals("TINYINT") || name.equals("BYTE")) {
			return new int[] { 3, 0 };
		}
		if (name.equals("REAL")) {
			return new int[] { 24, 0 };
		}
		if (name.equals("FLOAT") || name.equals("DOUBLE") || name.equals("DOUBLE PRECISION")) {
			return new int[] { 53, 0 };
		}
		if (name.equals("DATE")) {
			return new int[] { 10, 0 };
		}
		if (name.equals("TIME")) {
			return new int[] { 8, 0 };
		}
		if (name.equals("TIME WITH TIME ZONE")) {
			return new int[] { 22, 6 };
		}
		if (name.equals("TIMESTAMP") || name.equals("DATETIME") || name.equals("TIMESTAMP WITH LOCAL TIME ZONE")) {
			return new int[] { 26, 6 };
		}
		if (name.equals("TIMESTAMP WITH TIME ZONE") || name.equals("DATETIME WITH TIME ZONE")) {
			return new int[] { 33, 6 };
		}
		if (name.startsWith("INTERVAL")) {
			return new int[] { 2, name.endsWith("SECOND") ? 6 : 0 };
		}
		if (name.equals("TEXT") || name.equals("LONGVARCHAR") || name.equals("CLOB") || name.equals("BLOB")
				|| name.equals("IMAGE") || name.equals("LONGVARBINARY")) {
			return new int[] { Integer.MAX_VALUE, 0 };
		}
		return new int[] { 0, 0 };
	}

	/**
	 * Whether a DM type takes a precision (length) in parentheses.
	 */
	public static boolean canModifyPrecision(String typeName) {
		String name = baseTypeName(typeName);
		return name.equals("CHAR") || name.equals("CHARACTER") || name.equals("NCHAR") || name.equals("VARCHAR")
				|| name.equals("VARCHAR2") || name.equals("NVARCHAR") || name.equals("NVARCHAR2")
				|| name.equals("BINARY") || name.equals("VARBINARY") || name.equals("FLOAT")
				|| canModifyScale(typeName);
	}

	/**
	 * Whether a DM type takes a scale after its precision.
	 */
	public static boolean canModifyScale(String typeName) {
		String name = baseTypeName(typeName);
		return name.equals("NUMERIC") || name.equals("DECIMAL") || name.equals("DEC") || name.equals("NUMBER");
	}

	/**
	 * Upper-case type name without "(...)" parts and with single spaces; "" for null.
	 */
	private static String baseTypeName(String typeName) {
		if (typeName == null) {
			return "";
		}
		String name = typeName.replaceAll("\\([^)]*\\)", " ").trim().replaceAll("\\s+", " ");
		return name.toUpperCase(Locale.ENGLISH);
	}

}
