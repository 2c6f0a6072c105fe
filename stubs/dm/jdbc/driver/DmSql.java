/*
 * Stand-in for the DM database server and its JDBC driver, which can't be had: part of
 * dm.jdbc.driver.DmDriver, which keeps each DM server in an embedded H2 database.
 */
package dm.jdbc.driver;

import dm.lexer.BaseNlex;
import dm.lexer.BaseNlex.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Turns the SQL of the DM dialect into SQL that H2 takes. Only the forms H2 refuses or reads
 * otherwise are changed; all other text stays as it was sent:
 * <ul>
 * <li>the bit operators {@code &} and {@code >>}, which bind tighter than comparisons and looser
 * than arithmetic ({@code INFO3/4096 & 0X7F = 1}), become BITAND and RSHIFT;</li>
 * <li>in CREATE and ALTER: IDENTITY(seed, increment), lengths counted in CHAR or BYTE, the
 * CONSTRAINT keyword of an unnamed constraint, CLUSTER and NOT CLUSTER keys, WITH INDEX of a
 * foreign key, a closing ENABLE or DISABLE, STORAGE(...), DISKSPACE limits, the AUTO_INCREMENT=n
 * table option (it becomes the start of the table's AUTO_INCREMENT column), ADD [COLUMN] c
 * AUTO_INCREMENT (c becomes an identity column), a DEC, DECIMAL or NUMERIC column without
 * precision, which keeps the scale of each value (H2's NUMBER), DM type names that H2 lacks or
 * keeps under another name (SYS domains of that name) and time zone forms;</li>
 * <li>names that start with $, ROWID, and sequence.NEXTVAL and sequence.CURRVAL.</li>
 * </ul>
 * Session statements and others that ask for what the stand-in already is are told by
 * isSessionStatement: they are accepted and change nothing.
 */
final class DmSql {

	/**
	 * DM type names that the stand-in keeps as SYS domains, so that the catalog can name them.
	 */
	static final String[][] DOMAINS = { { "TEXT", "CLOB" }, { "LONGVARCHAR", "CLOB" }, { "IMAGE", "BLOB" },
			{ "LONGVARBINARY", "BLOB" }, { "BYTE", "TINYINT" }, { "MONEY", "DECIMAL(19,4)" } };

	private static final Set<String> DOMAIN_NAMES = new HashSet<String>();

	static {
		for (String[] domain : DOMAINS) {
			DOMAIN_NAMES.add(domain[0]);
		}
	}

	/**
	 * Words that end an operand of a bit operator.
	 */
	private static final Set<String> STOP_WORDS = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "AND",
			"OR", "NOT", "WHEN", "THEN", "ELSE", "CASE", "END", "ON", "IN", "AS", "IS", "BY", "HAVING", "LIKE",
			"BETWEEN", "DISTINCT", "ALL", "UNION", "SET", "VALUES", "EXISTS", "JOIN", "GROUP", "ORDER", "ASC", "DESC",
			"RETURN", "ESCAPE"));

	private static final Set<String> ARITHMETIC = new HashSet<String>(Arrays.asList("+", "-", "*", "/", "%"));

	/**
	 * Words after which a key is no CLUSTER or NOT CLUSTER key any more.
	 */
	private static final Set<String> KEY_WORDS = new HashSet<String>(Arrays.asList("PRIMARY", "UNIQUE", "INDEX", "KEY"));

	private static final Set<String> CONSTRAINT_KINDS = new HashSet<String>(Arrays.asList("NOT", "CLUSTER", "PRIMARY",
			"UNIQUE", "FOREIGN", "CHECK"));

	private DmSql() {
	}

	/**
	 * A token of the text with its place; a number followed by letters (0X3F), a "$" followed by
	 * a word and two adjacent ">" are one token each.
	 */
	static final class Tok {
		final int type;
		final String text;
		final int start;
		final int end;

		Tok(int type, String text, int start, int end) {
			this.type = type;
			this.text = text;
			this.start = start;
			this.end = end;
		}

		boolean is(String word) {
			return type == BaseNlex.T_WORD && text.equalsIgnoreCase(word);
		}

		boolean isOp(String op) {
			return type == BaseNlex.T_OP && text.equals(op);
		}

		String upper() {
			return text.toUpperCase(Locale.ROOT);
		}
	}

	/**
	 * The tokens of the text, or null when it holds text that is no token.
	 */
	static List<Tok> tokens(String sql) {
		List<Tok> list = new ArrayList<Tok>();
		for (Token t : new BaseNlex(sql).tokens()) {
			if (t.type == BaseNlex.T_ERROR) {
				return null;
			}
			if (t.type == BaseNlex.T_EOF) {
				break;
			}
			int start = t.pos.getOffset();
			Tok last = list.isEmpty() ? null : list.get(list.size() - 1);
			if (last != null && last.end == start && (last.isOp(">") && t.type == BaseNlex.T_OP && t.text.equals(">")
					|| last.type == BaseNlex.T_NUMBER && t.type == BaseNlex.T_WORD
					|| last.isOp("$") && t.type == BaseNlex.T_WORD)) {
				int type = last.isOp("$") ? BaseNlex.T_WORD : last.type;
				list.set(list.size() - 1, new Tok(type, sql.substring(last.start, t.end), last.start, t.end));
			} else {
				list.add(new Tok(t.type, t.text, start, t.end));
			}
		}
		return list;
	}

	/**
	 * Whether the statement asks for what the stand-in already is, so that it has nothing to do:
	 * ALTER SESSION, SET IDENTITY_INSERT (identity columns always take given values here), ALTER
	 * INDEX name VISIBLE (every index is visible here).
	 */
	static boolean isSessionStatement(String sql) {
		List<Tok> t = sql == null ? null : tokens(sql);
		if (t == null || t.size() < 2) {
			return false;
		}
		int end = t.get(t.size() - 1).isOp(";") ? t.size() - 1 : t.size();
		return t.get(0).is("ALTER") && t.get(1).is("SESSION") || t.get(0).is("SET") && t.get(1).is("IDENTITY_INSERT")
				|| t.get(0).is("ALTER") && t.get(1).is("INDEX") && t.get(end - 1).is("VISIBLE");
	}

	/**
	 * The names of a dotted name, "SCHEMA"."TABLE" or SCHEMA.TABLE: quoted ones as they are,
	 * others in upper case.
	 */
	static List<String> names(String text) {
		List<String> names = new ArrayList<String>();
		List<Tok> t = tokens(text);
		for (Tok k : t == null ? new ArrayList<Tok>() : t) {
			if (k.type == BaseNlex.T_QUOTED) {
				names.add(k.text.substring(1, k.text.length() - 1).replace("\"\"", "\""));
			} else if (!k.isOp(".")) {
				names.add(k.upper());
			}
		}
		return names;
	}

	/**
	 * For ALTER TABLE name AUTO_INCREMENT = n, which sets the next value of the table's
	 * AUTO_INCREMENT column: the name and n; else null.
	 */
	static String[] tableAutoIncrement(String sql) {
		List<Tok> t = sql == null ? null : tokens(sql);
		if (t == null || t.size() < 6 || !t.get(0).is("ALTER") || !t.get(1).is("TABLE")) {
			return null;
		}
		int end = t.get(t.size() - 1).isOp(";") ? t.size() - 1 : t.size();
		Tok option = t.get(end - 3);
		if (!option.is("AUTO_INCREMENT") || !t.get(end - 2).isOp("=") || t.get(end - 1).type != BaseNlex.T_NUMBER) {
			return null;
		}
		return new String[] { sql.substring(t.get(2).start, t.get(end - 4).end), t.get(end - 1).text };
	}

	/**
	 * For CREATE [OR REPLACE] VIEW name: the name; else null.
	 */
	static String createdView(String sql) {
		List<Tok> t = sql == null ? null : tokens(sql);
		if (t == null || t.size() < 3 || !t.get(0).is("CREATE")) {
			return null;
		}
		int view = t.get(1).is("OR") && t.size() > 4 && t.get(2).is("REPLACE") ? 3 : 1;
		if (!t.get(view).is("VIEW")) {
			return null;
		}
		int last = view + 1;
		while (last + 2 < t.size() && t.get(last + 1).isOp(".")) {
			last += 2;
		}
		return sql.substring(t.get(view + 1).start, t.get(last).end);
	}

	/**
	 * For CREATE [GLOBAL|LOCAL TEMPORARY] TABLE name and ALTER TABLE name: the name; else null.
	 */
	static String ddlTable(String sql) {
		List<Tok> t = sql == null ? null : tokens(sql);
		if (t == null || t.size() < 3 || !t.get(0).is("CREATE") && !t.get(0).is("ALTER")) {
			return null;
		}
		int table = 1;
		while (table < 4 && table < t.size() - 1 && !t.get(table).is("TABLE")) {
			table++;
		}
		if (!t.get(table).is("TABLE") || table + 1 >= t.size() || t.get(table + 1).type == BaseNlex.T_OP) {
			return null;
		}
		int last = table + 1;
		while (last + 2 < t.size() && t.get(last + 1).isOp(".")) {
			last += 2;
		}
		return sql.substring(t.get(table + 1).start, t.get(last).end);
	}

	/**
	 * For TRUNCATE TABLE name: the name; else null.
	 */
	static String truncatedTable(String sql) {
		List<Tok> t = tokens(sql);
		if (t == null || t.size() < 3 || !t.get(0).is("TRUNCATE") || !t.get(1).is("TABLE")) {
			return null;
		}
		int end = t.get(t.size() - 1).isOp(";") ? t.size() - 1 : t.size();
		return sql.substring(t.get(2).start, t.get(end - 1).end);
	}

	/**
	 * The statement in H2's SQL.
	 */
	static String rewrite(String sql) {
		if (sql == null) {
			return null;
		}
		List<Tok> t = tokens(sql);
		if (t == null || t.isEmpty()) {
			return sql;
		}
		Edits edits = new Edits(sql);
		boolean ddl = t.get(0).is("CREATE") || t.get(0).is("ALTER");
		for (int i = 0; i < t.size(); i++) {
			Tok k = t.get(i);
			if (k.type == BaseNlex.T_WORD && k.text.startsWith("$")) {
				edits.replace(k, k, '"' + k.upper() + '"');
			} else if (k.is("ROWID") && (i == 0 || !t.get(i - 1).isOp("."))) {
				edits.replace(k, k, "_ROWID_");
			} else if ((k.is("NEXTVAL") || k.is("CURRVAL")) && i > 1 && t.get(i - 1).isOp(".")) {
				int first = i - 2;
				while (first > 1 && t.get(first - 1).isOp(".")) {
					first -= 2;
				}
				edits.replace(t.get(first), k, (k.is("NEXTVAL") ? "NEXT VALUE FOR " : "CURRENT VALUE FOR ")
						+ edits.text(t.get(first), t.get(i - 2)));
			} else if (ddl) {
				i = ddl(t, i, edits);
			}
		}
		return operators(edits.apply());
	}

	/**
	 * Rewrites the DDL form that starts at token i; returns the index of its last token.
	 */
	private static int ddl(List<Tok> t, int i, Edits edits) {
		Tok k = t.get(i);
		Tok next = at(t, i + 1);
		if (k.is("IDENTITY") && next != null && next.isOp("(")) {
			int close = match(t, i + 1);
			String[] args = close < 0 ? new String[0] : edits.text(t.get(i + 2), t.get(close - 1)).split(",");
			if (args.length == 2) {
				edits.replace(k, t.get(close), "GENERATED BY DEFAULT AS IDENTITY(START WITH " + args[0].trim()
						+ " INCREMENT BY " + args[1].trim() + ")");
				return close;
			}
		} else if ((k.is("CHAR") || k.is("BYTE")) && i > 1 && t.get(i - 1).type == BaseNlex.T_NUMBER
				&& t.get(i - 2).isOp("(") && next != null && next.isOp(")")) {
			edits.replace(k, k, "");
		} else if (k.is("CONSTRAINT") && next != null && CONSTRAINT_KINDS.contains(next.upper())) {
			edits.replace(k, k, "");
		} else if (k.is("NOT") && next != null && next.is("CLUSTER") && isKeyWord(at(t, i + 2))) {
			edits.replace(k, next, "");
			return i + 1;
		} else if (k.is("CLUSTER") && isKeyWord(next)) {
			edits.replace(k, k, "");
		} else if (k.is("WITH") && next != null && next.is("INDEX")) {
			edits.replace(k, next, "");
			return i + 1;
		} else if ((k.is("ENABLE") || k.is("DISABLE")) && (next == null || next.isOp(";"))) {
			edits.replace(k, k, "");
		} else if (k.is("STORAGE") && next != null && next.isOp("(") && match(t, i + 1) > 0) {
			int close = match(t, i + 1);
			edits.replace(k, t.get(close), "");
			return close;
		} else if (k.is("DISKSPACE") && next != null) {
			Tok size = at(t, i + 2);
			int last = next.is("LIMIT") && size != null && size.type == BaseNlex.T_NUMBER ? i + 2 : i + 1;
			edits.replace(k, t.get(last), "");
			return last;
		} else if (k.is("ADD") && autoIncrementColumn(t, i) > 0) {
			Tok column = t.get(autoIncrementColumn(t, i));
			edits.replace(k, t.get(t.size() - 1), "ALTER COLUMN " + column.text + " SET GENERATED BY DEFAULT");
			return t.size() - 1;
		} else if (k.is("AUTO_INCREMENT") && next != null && next.isOp("=") && at(t, i + 2) != null) {
			autoIncrementStart(t, i, edits);
			return i + 2;
		} else if (k.is("DATETIME") && next != null && next.is("WITH")) {
			edits.replace(k, k, "TIMESTAMP");
		} else if (k.is("LOCAL") && i > 0 && t.get(i - 1).is("WITH") && next != null && next.is("TIME")) {
			edits.replace(k, k, "");
		} else if ((k.is("DEC") || k.is("DECIMAL") || k.is("NUMERIC")) && (next == null || !next.isOp("("))
				&& isColumnType(t, i)) {
			edits.replace(k, k, "NUMBER");
		} else if (k.type == BaseNlex.T_WORD && DOMAIN_NAMES.contains(k.upper()) && isColumnType(t, i)) {
			edits.replace(k, k, "SYS.\"" + k.upper() + '"');
		}
		return i;
	}

	/**
	 * The AUTO_INCREMENT=n option at token i leaves the table; n becomes the start of the
	 * statement's AUTO_INCREMENT column.
	 */
	private static void autoIncrementStart(List<Tok> t, int i, Edits edits) {
		Tok value = t.get(i + 2);
		edits.replace(t.get(i), value, "");
		for (int j = 0; j < t.size(); j++) {
			Tok column = t.get(j);
			Tok next = at(t, j + 1);
			if (j != i && column.is("AUTO_INCREMENT") && (next == null || !next.isOp("=") && !next.isOp("("))) {
				edits.replace(column, column, "AUTO_INCREMENT(" + value.text + ")");
			}
		}
	}

	/**
	 * When the statement ends with ADD [COLUMN] name AUTO_INCREMENT from token i (the column
	 * becomes an AUTO_INCREMENT column): the index of the name; else -1.
	 */
	private static int autoIncrementColumn(List<Tok> t, int i) {
		int end = t.get(t.size() - 1).isOp(";") ? t.size() - 1 : t.size();
		int name = at(t, i + 1) != null && t.get(i + 1).is("COLUMN") ? i + 2 : i + 1;
		return name + 2 == end && t.get(name + 1).is("AUTO_INCREMENT") ? name : -1;
	}

	private static boolean isKeyWord(Tok k) {
		return k != null && k.type == BaseNlex.T_WORD && KEY_WORDS.contains(k.upper());
	}

	/**
	 * Whether the word at i is the type of a column definition: it follows the column's name,
	 * which follows "(", "," or ADD, MODIFY or COLUMN.
	 */
	private static boolean isColumnType(List<Tok> t, int i) {
		if (i < 2) {
			return false;
		}
		Tok name = t.get(i - 1);
		Tok before = t.get(i - 2);
		return (name.type == BaseNlex.T_QUOTED || name.type == BaseNlex.T_WORD)
				&& (before.isOp("(") || before.isOp(",") || before.is("ADD") || before.is("MODIFY") || before.is("COLUMN"));
	}

	/**
	 * Rewrites the bit operators one at a time, >> before &, until none is left.
	 */
	static String operators(String sql) {
		if (sql.indexOf('&') < 0 && sql.indexOf(">>") < 0) {
			return sql;
		}
		while (true) {
			List<Tok> t = tokens(sql);
			if (t == null) {
				return sql;
			}
			int op = find(t, ">>");
			if (op < 0) {
				op = find(t, "&");
			}
			if (op < 0) {
				return sql;
			}
			int from = operandStart(t, op);
			int to = operandEnd(t, op);
			if (from < 0 || to < 0) {
				return sql;
			}
			String function = t.get(op).text.equals("&") ? "BITAND(" : "RSHIFT(";
			sql = sql.substring(0, t.get(from).start) + function + sql.substring(t.get(from).start, t.get(op).start).trim()
					+ ", " + sql.substring(t.get(op).end, t.get(to).end).trim() + ")" + sql.substring(t.get(to).end);
		}
	}

	private static int find(List<Tok> t, String op) {
		for (int i = 0; i < t.size(); i++) {
			if (t.get(i).isOp(op)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * First token of the left operand of the operator at op, or -1.
	 */
	private static int operandStart(List<Tok> t, int op) {
		int i = op - 1;
		while (true) {
			int p = primaryStart(t, i);
			if (p <= 0 || !isArithmetic(t.get(p - 1))) {
				return p;
			}
			if (p < 2 || !endsOperand(t.get(p - 2))) {
				return p - 1;
			}
			i = p - 2;
		}
	}

	/**
	 * Last token of the right operand of the operator at op, or -1.
	 */
	private static int operandEnd(List<Tok> t, int op) {
		int i = op + 1;
		while (true) {
			if (i < t.size() && (t.get(i).isOp("-") || t.get(i).isOp("+"))) {
				i++;
			}
			int e = primaryEnd(t, i);
			if (e < 0 || e + 2 >= t.size() || !isArithmetic(t.get(e + 1))) {
				return e;
			}
			i = e + 2;
		}
	}

	private static int primaryStart(List<Tok> t, int i) {
		if (i < 0) {
			return -1;
		}
		Tok k = t.get(i);
		if (k.isOp(")")) {
			int open = match(t, i);
			return open > 0 && isName(t.get(open - 1)) ? nameStart(t, open - 1) : open;
		}
		if (k.is("END")) {
			return match(t, i);
		}
		if (k.type == BaseNlex.T_NUMBER || k.type == BaseNlex.T_STRING) {
			return i;
		}
		return isName(k) ? nameStart(t, i) : -1;
	}

	private static int primaryEnd(List<Tok> t, int i) {
		Tok k = at(t, i);
		if (k == null) {
			return -1;
		}
		if (k.isOp("(") || k.is("CASE")) {
			return match(t, i);
		}
		if (k.type == BaseNlex.T_NUMBER || k.type == BaseNlex.T_STRING) {
			return i;
		}
		if (!isName(k)) {
			return -1;
		}
		while (i + 2 < t.size() && t.get(i + 1).isOp(".") && isName(t.get(i + 2))) {
			i += 2;
		}
		return i + 1 < t.size() && t.get(i + 1).isOp("(") ? match(t, i + 1) : i;
	}

	private static int nameStart(List<Tok> t, int i) {
		while (i >= 2 && t.get(i - 1).isOp(".") && isName(t.get(i - 2))) {
			i -= 2;
		}
		return i;
	}

	private static boolean isName(Tok k) {
		return k.type == BaseNlex.T_QUOTED || k.type == BaseNlex.T_WORD && !STOP_WORDS.contains(k.upper());
	}

	private static boolean endsOperand(Tok k) {
		return k.isOp(")") || k.is("END") || k.type == BaseNlex.T_NUMBER || k.type == BaseNlex.T_STRING || isName(k);
	}

	private static boolean isArithmetic(Tok k) {
		return k.type == BaseNlex.T_OP && ARITHMETIC.contains(k.text);
	}

	/**
	 * Index of the token that closes or opens the bracket at i: parentheses, or CASE and END;
	 * -1 when there is none.
	 */
	private static int match(List<Tok> t, int i) {
		Tok k = t.get(i);
		boolean paren = k.isOp("(") || k.isOp(")");
		int step = k.isOp("(") || k.is("CASE") ? 1 : -1;
		int depth = 0;
		for (int j = i; j >= 0 && j < t.size(); j += step) {
			Tok x = t.get(j);
			if (paren ? x.isOp("(") : x.is("CASE")) {
				depth += step;
			} else if (paren ? x.isOp(")") : x.is("END")) {
				depth -= step;
			}
			if (depth == 0) {
				return j;
			}
		}
		return -1;
	}

	private static Tok at(List<Tok> t, int i) {
		return i >= 0 && i < t.size() ? t.get(i) : null;
	}

	/**
	 * Replacements of token ranges of one text, applied together.
	 */
	private static final class Edits {
		private final String sql;
		private final List<int[]> ranges = new ArrayList<int[]>();
		private final List<String> texts = new ArrayList<String>();

		Edits(String sql) {
			this.sql = sql;
		}

		String text(Tok first, Tok last) {
			return sql.substring(first.start, last.end);
		}

		void replace(Tok first, Tok last, String text) {
			ranges.add(new int[] { first.start, last.end });
			texts.add(text);
		}

		String apply() {
			List<Integer> order = new ArrayList<Integer>();
			for (int n = 0; n < ranges.size(); n++) {
				order.add(n);
			}
			order.sort((a, b) -> ranges.get(a)[0] - ranges.get(b)[0]);
			StringBuilder out = new StringBuilder();
			int done = 0;
			for (int n : order) {
				int[] range = ranges.get(n);
				if (range[0] < done) {
					continue;
				}
				out.append(sql, done, range[0]).append(texts.get(n));
				done = range[1];
			}
			return out.append(sql.substring(done)).toString();
		}
	}
}
