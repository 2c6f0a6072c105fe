/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm;

import dm.lexer.BaseNlex;
import dm.lexer.BaseNlex.Token;
import dm.lexer.Position;
import dm.npar.npar_cpkg_def_proc_t;
import dm.npar.npar_create_package_stmt_t;
import dm.npar.npar_create_proc_stmt_t;
import dm.npar.npar_create_view_stmt_t;
import dm.npar.npar_full_tv_name_t;
import dm.npar.npar_node_t;
import dm.npar.npar_normal_tv_t;
import dm.npar.npar_root_t;
import dm.npar.npar_stmt_t;
import dm.npar.npar_subquery_t;
import dm.npar.npar_subquery_t.npar_query_exp_t;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Reads an SQL text of one or more statements separated by ";" (or a line holding only "/"): tells
 * each statement's type and parts, collects the tables and views its queries read (getTvSet()) and
 * rejects text that is not SQL with a ParseException at the offending token (getErrPos()).
 * Queries, views, procedures, functions and packages are read in their structure; other statements
 * only as far as their parentheses and the queries inside them.
 */
public class Parser {

	private static final Set<String> STATEMENT_WORDS = words("INSERT", "UPDATE", "DELETE", "MERGE", "ALTER", "DROP",
			"TRUNCATE", "GRANT", "REVOKE", "COMMIT", "ROLLBACK", "SAVEPOINT", "SET", "CALL", "EXEC", "EXECUTE", "COMMENT",
			"LOCK", "EXPLAIN", "AUDIT", "NOAUDIT", "RENAME", "PRINT", "STAT", "BACKUP", "RESTORE", "CHECKPOINT", "START",
			"CONNECT", "DISCONNECT", "SHUTDOWN");

	/**
	 * Statements whose SELECT is a privilege, not a query.
	 */
	private static final Set<String> NO_QUERY_WORDS = words("GRANT", "REVOKE", "AUDIT", "NOAUDIT");

	private static final Set<String> JOIN_WORDS = words("JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL");

	/**
	 * Words that end a table reference rather than name its alias.
	 */
	private static final Set<String> NOT_ALIAS = words("JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL",
			"OUTER", "ON", "USING", "WHERE", "GROUP", "HAVING", "ORDER", "UNION", "INTERSECT", "MINUS", "EXCEPT",
			"CONNECT", "START", "LIMIT", "OFFSET", "FETCH", "FOR", "WITH", "WINDOW", "PARTITION", "INTO", "SET", "VALUES",
			"RETURNING", "PIVOT", "UNPIVOT", "APPLY", "WHEN", "THEN");

	/**
	 * Words before FUNCTION or PROCEDURE in a type or class body.
	 */
	private static final Set<String> MEMBER_WORDS = words("MEMBER", "STATIC", "CONSTRUCTOR", "MAP", "ORDER");

	private final String sql;

	private List<Token> tokens;

	private int index;

	private int startLine = -1;

	private int startColumn = -1;

	private Position errPos;

	private final Set<String> tvSet = new LinkedHashSet<String>();

	/**
	 * Names of the WITH queries seen, upper-cased: they are no tables.
	 */
	private final Set<String> cteNames = new HashSet<String>();

	public Parser(String sql) {
		this.sql = sql == null ? "" : sql;
	}

	/**
	 * Where the text starts in a larger one, so that error positions are given in the larger
	 * text; -1 for none.
	 */
	public void setStartLineAndColumn(int startLine, int startColumn) {
		this.startLine = startLine;
		this.startColumn = startColumn;
	}

	public npar_root_t parse() throws ParseException {
		tokens = new BaseNlex(sql).tokens();
		index = 0;
		errPos = null;
		tvSet.clear();
		cteNames.clear();
		List<npar_stmt_t> stmts = new ArrayList<npar_stmt_t>();
		while (true) {
			while (peek().isOp(";") || isSlashLine(peek())) {
				next();
			}
			if (peek().type == BaseNlex.T_EOF) {
				break;
			}
			stmts.add(statement());
			Token t = peek();
			if (!t.isOp(";") && !isSlashLine(t) && t.type != BaseNlex.T_EOF) {
				throw error(t, "unexpected text");
			}
		}
		npar_root_t root = new npar_root_t();
		root.single = stmts.size() == 1 ? stmts.get(0) : null;
		return root;
	}

	/**
	 * Place of the last error, null when the text was read without one.
	 */
	public Position getErrPos() {
		return errPos;
	}

	/**
	 * Tables and views the queries of the text read, as written ("SCH.T" or "T", quotes kept), in
	 * the order they appear; on an error, those found before it.
	 */
	public Set<String> getTvSet() {
		return tvSet;
	}

	private npar_stmt_t statement() throws ParseException {
		Token t = peek();
		if (t.is("SELECT") || t.is("WITH") || t.isOp("(")) {
			npar_stmt_t stmt = new npar_stmt_t(npar_stmt_t.STMT_SELECT);
			stmt.info.select_stmt = new npar_stmt_t.npar_select_stmt_t(query());
			return stmt;
		}
		if (t.is("CREATE")) {
			return create();
		}
		if (t.is("DECLARE") || t.is("BEGIN")) {
			plBody();
			return new npar_stmt_t(npar_stmt_t.STMT_PL);
		}
		if (t.type == BaseNlex.T_WORD && STATEMENT_WORDS.contains(upper(t.text))) {
			rest(!NO_QUERY_WORDS.contains(upper(t.text)), false);
			return new npar_stmt_t(npar_stmt_t.STMT_OTHER);
		}
		if (t.type == BaseNlex.T_WORD && !BaseNlex.nlex_is_keyword_reserved_2(t.text) || t.type == BaseNlex.T_QUOTED) {
			// a procedure call: name [(arguments)]
			qualifiedName();
			if (peek().isOp("(")) {
				skipParens();
			}
			return new npar_stmt_t(npar_stmt_t.STMT_OTHER);
		}
		throw error(t, "statement expected");
	}

	private npar_stmt_t create() throws ParseException {
		next();
		while (peek().is("OR") || peek().is("REPLACE") || peek().is("FORCE") || peek().is("NOFORCE")
				|| peek().is("EDITIONABLE") || peek().is("NONEDITIONABLE")) {
			next();
		}
		if (acceptWord("MATERIALIZED")) {
			expectWord("VIEW");
			return createView();
		}
		if (acceptWord("VIEW")) {
			return createView();
		}
		if (peek().is("PROCEDURE") || peek().is("FUNCTION")) {
			return createProc();
		}
		if (acceptWord("PACKAGE")) {
			npar_stmt_t stmt = new npar_stmt_t(npar_stmt_t.STMT_CREATE_PACKAGE);
			stmt.info.create_package_stmt = packageBody();
			return stmt;
		}
		if (peek().is("TYPE") && peek(1).is("BODY") || peek().is("CLASS")) {
			next();
			packageBody();
			return new npar_stmt_t(npar_stmt_t.STMT_PL);
		}
		if (peek().is("TRIGGER")) {
			rest(true, true);
			return new npar_stmt_t(npar_stmt_t.STMT_PL);
		}
		rest(true, false);
		return new npar_stmt_t(npar_stmt_t.STMT_OTHER);
	}

	private npar_stmt_t createView() throws ParseException {
		npar_stmt_t stmt = new npar_stmt_t(npar_stmt_t.STMT_CREATE_VIEW);
		npar_create_view_stmt_t view = new npar_create_view_stmt_t();
		stmt.info.create_view_stmt = view;
		qualifiedName();
		if (peek().isOp("(")) {
			skipParens();
		}
		// materialized view options up to AS
		while (!peek().is("AS")) {
			Token t = peek();
			if (atEnd(t) || t.isOp(";")) {
				throw error(t, "AS expected");
			}
			if (t.is("START") && peek(1).is("WITH")) {
				next();
				next();
				view.start_exp = exprText();
			} else if (t.is("NEXT")) {
				next();
				view.next_exp = exprText();
			} else if (t.isOp("(")) {
				skipParens();
			} else {
				next();
			}
		}
		next();
		query();
		// WITH [CASCADED | LOCAL] CHECK OPTION, WITH READ ONLY
		if (acceptWord("WITH")) {
			while (peek().type == BaseNlex.T_WORD) {
				next();
			}
		}
		return stmt;
	}

	/**
	 * Text of a START WITH or NEXT expression of a materialized view.
	 */
	private String exprText() throws ParseException {
		Token first = peek();
		Token last = null;
		int depth = 0;
		while (true) {
			Token t = peek();
			if (atEnd(t)) {
				if (depth > 0 || t.type == BaseNlex.T_ERROR) {
					throw error(t, "\")\" expected");
				}
				break;
			}
			if (depth == 0 && (t.isOp(";") || t.isOp(")") || t.is("NEXT") || t.is("WITH") || t.is("ENABLE")
					|| t.is("DISABLE") || t.is("AS") || t.is("USING") || t.is("REFRESH") || t.is("BUILD"))) {
				break;
			}
			if (t.isOp("(")) {
				depth++;
			} else if (t.isOp(")")) {
				depth--;
			}
			last = next();
		}
		if (last == null) {
			throw error(first, "expression expected");
		}
		return sql.substring(first.pos.getOffset(), last.end);
	}

	private npar_stmt_t createProc() throws ParseException {
		boolean function = next().is("FUNCTION");
		npar_stmt_t stmt = new npar_stmt_t(function ? npar_stmt_t.STMT_CREATE_FUNCTION : npar_stmt_t.STMT_CREATE_PROCEDURE);
		npar_create_proc_stmt_t proc = new npar_create_proc_stmt_t();
		stmt.info.create_proc_stmt = proc;
		boolean[] flags = subprogramHeader();
		proc.deterministic_flag = flags[0];
		proc.pipelined_flag = flags[1];
		Token t = peek();
		if (t.isOp(";")) {
			throw error(t, "AS or IS expected");
		}
		proc.func_action = new npar_node_t();
		proc.func_action.startPosition = t.pos;
		subprogramBody();
		proc.func_action.endPosition = after(tokens.get(index - 1));
		return stmt;
	}

	/**
	 * Name, parameters and options of a procedure or function, up to its body or, in a package,
	 * its ";". Returns {DETERMINISTIC seen, PIPELINED seen}.
	 */
	private boolean[] subprogramHeader() throws ParseException {
		boolean[] flags = new boolean[2];
		qualifiedName();
		while (true) {
			Token t = peek();
			if (atEnd(t)) {
				throw error(t, "AS or IS expected");
			}
			if (t.isOp(";") || t.is("AS") || t.is("IS") || t.is("EXTERNAL") || t.is("LANGUAGE")) {
				return flags;
			}
			if (t.is("DETERMINISTIC")) {
				flags[0] = true;
			} else if (t.is("PIPELINED")) {
				flags[1] = true;
			}
			if (t.isOp("(")) {
				skipParens();
			} else {
				next();
			}
		}
	}

	private void subprogramBody() throws ParseException {
		if (peek().is("AS") || peek().is("IS")) {
			next();
		}
		if (peek().is("EXTERNAL") || peek().is("LANGUAGE")) {
			rest(false, false);
			return;
		}
		plBody();
	}

	/**
	 * A procedure or function inside a package, type or block, from FUNCTION or PROCEDURE to its
	 * ";".
	 */
	private npar_cpkg_def_proc_t subprogram() throws ParseException {
		npar_cpkg_def_proc_t proc = new npar_cpkg_def_proc_t();
		proc.startPosition = next().pos;
		boolean[] flags = subprogramHeader();
		proc.deterministic_flag = flags[0];
		proc.pipelined_flag = flags[1];
		if (!peek().isOp(";")) {
			subprogramBody();
		}
		proc.endPosition = after(expectOp(";"));
		return proc;
	}

	/**
	 * [DECLARE] declarations, then BEGIN ... END [name].
	 */
	private void plBody() throws ParseException {
		acceptWord("DECLARE");
		while (!peek().is("BEGIN")) {
			Token t = peek();
			if (atEnd(t)) {
				throw error(t, "BEGIN expected");
			}
			if (t.is("FUNCTION") || t.is("PROCEDURE")) {
				subprogram();
			} else {
				rest(true, false);
				expectOp(";");
			}
		}
		block();
	}

	private void block() throws ParseException {
		expectWord("BEGIN");
		int depth = 1;
		while (depth > 0) {
			Token t = peek();
			if (atEnd(t)) {
				throw error(t, "END expected");
			}
			if (t.is("SELECT")) {
				query();
				continue;
			}
			next();
			if (t.is("BEGIN") || t.is("IF") || t.is("LOOP") || t.is("CASE")) {
				depth++;
			} else if (t.is("END")) {
				if (peek().is("IF") || peek().is("LOOP") || peek().is("CASE") || peek().is("WHILE") || peek().is("FOR")) {
					next();
				}
				depth--;
			}
		}
		Token name = peek();
		if (name.type == BaseNlex.T_QUOTED || name.type == BaseNlex.T_WORD && !BaseNlex.nlex_is_keyword_reserved_2(name.text)) {
			next();
		}
	}

	/**
	 * Package (body), type body or class: its items up to END [name], or up to the END of its
	 * initialization block.
	 */
	private npar_create_package_stmt_t packageBody() throws ParseException {
		npar_create_package_stmt_t pkg = new npar_create_package_stmt_t();
		acceptWord("BODY");
		qualifiedName();
		while (!peek().is("AS") && !peek().is("IS")) {
			Token t = peek();
			if (atEnd(t) || t.isOp(";")) {
				throw error(t, "AS or IS expected");
			}
			next();
		}
		next();
		while (true) {
			Token t = peek();
			if (atEnd(t)) {
				throw error(t, "END expected");
			}
			if (t.is("END")) {
				next();
				if (peek().type == BaseNlex.T_WORD || peek().type == BaseNlex.T_QUOTED) {
					qualifiedName();
				}
				return pkg;
			}
			if (t.is("BEGIN")) {
				block();
				return pkg;
			}
			if (t.type == BaseNlex.T_WORD && MEMBER_WORDS.contains(upper(t.text))
					&& (peek(1).is("FUNCTION") || peek(1).is("PROCEDURE") || peek(1).is("MEMBER"))) {
				next();
			} else if (t.is("FUNCTION")) {
				pkg.fun_list.add(subprogram());
			} else if (t.is("PROCEDURE")) {
				subprogram();
			} else {
				rest(true, false);
				expectOp(";");
			}
		}
	}

	/**
	 * The rest of a statement up to its ";" (not taken) or the end: parentheses must match, the
	 * queries inside are read when queries is set, and with pl a BEGIN or DECLARE starts the
	 * statement's block.
	 */
	private void rest(boolean queries, boolean pl) throws ParseException {
		int depth = 0;
		while (true) {
			Token t = peek();
			if (atEnd(t)) {
				if (depth > 0 || t.type == BaseNlex.T_ERROR) {
					throw error(t, "\")\" expected");
				}
				return;
			}
			if (depth == 0 && (t.isOp(";") || isSlashLine(t))) {
				return;
			}
			if (queries && t.is("SELECT")) {
				query();
				continue;
			}
			if (pl && depth == 0 && (t.is("BEGIN") || t.is("DECLARE"))) {
				plBody();
				return;
			}
			if (t.isOp("(")) {
				depth++;
			} else if (t.isOp(")")) {
				if (depth == 0) {
					throw error(t, "unexpected text");
				}
				depth--;
			}
			next();
		}
	}

	/**
	 * [WITH ...] query {UNION | INTERSECT | MINUS | EXCEPT query} [ORDER BY ...] [LIMIT ...]
	 * [FETCH ...] [FOR UPDATE ...]
	 */
	private npar_subquery_t query() throws ParseException {
		if (acceptWord("WITH")) {
			withList();
		}
		npar_subquery_t query = queryTerm();
		while (peek().is("UNION") || peek().is("INTERSECT") || peek().is("MINUS") || peek().is("EXCEPT")) {
			next();
			if (peek().is("ALL") || peek().is("DISTINCT")) {
				next();
			}
			queryTerm();
			query.type = 1;
		}
		while (true) {
			if (peek().is("ORDER") && peek(1).is("BY")) {
				next();
				next();
				list();
			} else if (isClauseStart(false) && (peek().is("LIMIT") || peek().is("OFFSET"))) {
				next();
				requireExpr(false);
				if (acceptOp(",")) {
					requireExpr(false);
				}
			} else if (isClauseStart(false) && (peek().is("FETCH") || peek().is("FOR"))) {
				next();
				list();
			} else {
				return query;
			}
		}
	}

	private npar_subquery_t queryTerm() throws ParseException {
		if (acceptOp("(")) {
			npar_subquery_t inner = query();
			expectOp(")");
			return inner;
		}
		expectWord("SELECT");
		npar_subquery_t term = new npar_subquery_t();
		term.query_exp = new npar_query_exp_t();
		if (peek().is("DISTINCT") || peek().is("ALL") || peek().is("UNIQUE")) {
			next();
		}
		if (acceptWord("TOP")) {
			if (peek().isOp("(")) {
				skipParens();
			} else {
				next();
			}
			acceptWord("PERCENT");
		}
		list();
		if (acceptWord("INTO")) {
			list();
		}
		if (acceptWord("FROM")) {
			term.query_exp.from_clause_null = fromList();
		}
		while (true) {
			if (acceptWord("WHERE") || acceptWord("HAVING")) {
				requireExpr(false);
			} else if ((peek().is("GROUP") || peek().is("CONNECT")) && peek(1).is("BY") || peek().is("START") && peek(1).is("WITH")) {
				next();
				next();
				list();
			} else {
				return term;
			}
		}
	}

	private void withList() throws ParseException {
		acceptWord("RECURSIVE");
		do {
			cteNames.add(normalName(name()));
			if (peek().isOp("(")) {
				skipParens();
			}
			expectWord("AS");
			expectOp("(");
			query();
			expectOp(")");
		} while (acceptOp(","));
	}

	private void list() throws ParseException {
		do {
			requireExpr(false);
		} while (acceptOp(","));
	}

	private void requireExpr(boolean join) throws ParseException {
		if (expr(join) == 0) {
			throw error(peek(), "expression expected");
		}
	}

	/**
	 * Skips an expression up to a "," or ")" outside its parentheses, the end of the statement or
	 * the next clause (with join, also the next join); the queries inside are read. Returns the
	 * number of tokens taken.
	 */
	private int expr(boolean join) throws ParseException {
		int count = 0;
		int depth = 0;
		while (true) {
			Token t = peek();
			if (atEnd(t) || depth > 0 && t.isOp(";")) {
				if (depth > 0 || t.type == BaseNlex.T_ERROR) {
					throw error(t, "\")\" expected");
				}
				return count;
			}
			if (depth == 0 && (t.isOp(",") || t.isOp(")") || t.isOp(";") || isSlashLine(t) || isClauseStart(join))) {
				return count;
			}
			next();
			count++;
			if (t.isOp("(")) {
				if (peek().is("SELECT") || peek().is("WITH")) {
					query();
					expectOp(")");
				} else {
					depth++;
				}
			} else if (t.isOp(")")) {
				depth--;
			}
		}
	}

	private boolean isClauseStart(boolean join) {
		Token t = peek();
		Token n = peek(1);
		if (t.type != BaseNlex.T_WORD) {
			return false;
		}
		switch (upper(t.text)) {
			case "FROM":
			case "WHERE":
			case "INTO":
			case "HAVING":
			case "UNION":
			case "INTERSECT":
			case "MINUS":
			case "EXCEPT":
				return true;
			case "LIMIT":
			case "OFFSET":
				return n.type == BaseNlex.T_NUMBER || n.isOp("?") || n.isOp(":") || n.isOp("(");
			case "GROUP":
			case "ORDER":
			case "CONNECT":
				return n.is("BY");
			case "START":
				return n.is("WITH");
			case "FETCH":
				return n.is("FIRST") || n.is("NEXT");
			case "FOR":
				return n.is("UPDATE") || n.is("READ");
			case "WITH":
				return n.is("CHECK") || n.is("READ") || n.is("CASCADED") || n.is("LOCAL");
			case "ON":
			case "USING":
				return join;
			default:
				return join && JOIN_WORDS.contains(upper(t.text)) && !n.isOp("(");
		}
	}

	private dm_lst_t fromList() throws ParseException {
		dm_lst_t list = new dm_lst_t();
		do {
			list.add(tableRef());
		} while (acceptOp(","));
		return list;
	}

	private dm_lst_node_t tableRef() throws ParseException {
		dm_lst_node_t node = tablePrimary();
		while (peek().type == BaseNlex.T_WORD && JOIN_WORDS.contains(upper(peek().text)) && !peek(1).isOp("(")) {
			while (!acceptWord("JOIN")) {
				Token t = peek();
				if (t.type != BaseNlex.T_WORD || !JOIN_WORDS.contains(upper(t.text)) && !t.is("OUTER")) {
					throw error(t, "JOIN expected");
				}
				next();
			}
			dm_lst_t sides = new dm_lst_t();
			sides.add(node);
			sides.add(tablePrimary());
			node = new dm_lst_node_t('J', sides);
			if (acceptWord("ON")) {
				requireExpr(true);
			} else if (acceptWord("USING")) {
				skipParens();
			}
		}
		return node;
	}

	private dm_lst_node_t tablePrimary() throws ParseException {
		Token t = peek();
		if (acceptOp("(")) {
			dm_lst_node_t node;
			if (peek().is("SELECT") || peek().is("WITH")) {
				node = new dm_lst_node_t('S', query());
			} else {
				node = tableRef();
			}
			expectOp(")");
			alias();
			return node;
		}
		if (t.is("TABLE") && peek(1).isOp("(")) {
			next();
			skipParens();
			alias();
			return new dm_lst_node_t('F', null);
		}
		if (t.type == BaseNlex.T_QUOTED || t.type == BaseNlex.T_WORD && !BaseNlex.nlex_is_keyword_reserved_2(t.text)) {
			List<String> parts = qualifiedName();
			npar_full_tv_name_t name = new npar_full_tv_name_t();
			for (String part : parts) {
				name.qualified_name.add(new dm_lst_node_t(null, part));
			}
			if (acceptOp("@")) {
				name();
			}
			if (peek().is("PARTITION") && peek(1).isOp("(")) {
				next();
				skipParens();
			}
			String single = parts.size() == 1 ? normalName(parts.get(0)) : null;
			if (single == null || !cteNames.contains(single) && !("DUAL".equals(single) && t.type == BaseNlex.T_WORD)) {
				tvSet.add(String.join(".", parts));
			}
			alias();
			return new dm_lst_node_t('N', new npar_normal_tv_t(name));
		}
		throw error(t, "table name expected");
	}

	private void alias() throws ParseException {
		if (acceptWord("AS")) {
			name();
			return;
		}
		Token t = peek();
		if (t.type == BaseNlex.T_QUOTED || t.type == BaseNlex.T_WORD && !BaseNlex.nlex_is_keyword_reserved_2(t.text)
				&& !NOT_ALIAS.contains(upper(t.text))) {
			next();
		}
	}

	private List<String> qualifiedName() throws ParseException {
		List<String> parts = new ArrayList<String>();
		parts.add(name());
		while (acceptOp(".")) {
			parts.add(name());
		}
		return parts;
	}

	private String name() throws ParseException {
		Token t = peek();
		if (t.type != BaseNlex.T_WORD && t.type != BaseNlex.T_QUOTED) {
			throw error(t, "name expected");
		}
		return next().text;
	}

	/**
	 * Skips from "(" to its ")", reading the queries inside.
	 */
	private void skipParens() throws ParseException {
		expectOp("(");
		int depth = 1;
		while (depth > 0) {
			Token t = peek();
			if (atEnd(t) || t.isOp(";")) {
				throw error(t, "\")\" expected");
			}
			if (t.is("SELECT")) {
				query();
				continue;
			}
			next();
			if (t.isOp("(")) {
				depth++;
			} else if (t.isOp(")")) {
				depth--;
			}
		}
	}

	/**
	 * A "/" alone on its line ends the statement before it.
	 */
	private boolean isSlashLine(Token t) {
		if (!t.isOp("/")) {
			return false;
		}
		for (int i = t.pos.getOffset() - 1; i >= 0 && sql.charAt(i) != '\n' && sql.charAt(i) != '\r'; i--) {
			if (!Character.isWhitespace(sql.charAt(i))) {
				return false;
			}
		}
		for (int i = t.end; i < sql.length() && sql.charAt(i) != '\n' && sql.charAt(i) != '\r'; i++) {
			if (!Character.isWhitespace(sql.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private Token peek() {
		return peek(0);
	}

	private Token peek(int ahead) {
		return tokens.get(Math.min(index + ahead, tokens.size() - 1));
	}

	/**
	 * Takes the current token; the last one (end of text or error) is never passed.
	 */
	private Token next() {
		Token t = peek();
		if (index < tokens.size() - 1) {
			index++;
		}
		return t;
	}

	private boolean atEnd(Token t) {
		return t.type == BaseNlex.T_EOF || t.type == BaseNlex.T_ERROR;
	}

	private boolean acceptWord(String word) {
		if (peek().is(word)) {
			next();
			return true;
		}
		return false;
	}

	private boolean acceptOp(String op) {
		if (peek().isOp(op)) {
			next();
			return true;
		}
		return false;
	}

	private Token expectWord(String word) throws ParseException {
		if (!peek().is(word)) {
			throw error(peek(), word + " expected");
		}
		return next();
	}

	private Token expectOp(String op) throws ParseException {
		if (!peek().isOp(op)) {
			throw error(peek(), "\"" + op + "\" expected");
		}
		return next();
	}

	private Position after(Token t) {
		return new Position(t.end, t.pos.getLine_no(), t.pos.getCol_no() + t.text.length(), null);
	}

	/**
	 * Records the error at t (lines and columns counted from setStartLineAndColumn) and returns
	 * the exception to throw.
	 */
	private ParseException error(Token t, String message) {
		int line = t.pos.getLine_no();
		int col = t.pos.getCol_no();
		if (startColumn >= 0 && line == 1) {
			col += startColumn - 1;
		}
		if (startLine >= 0) {
			line += startLine - 1;
		}
		boolean end = t.type == BaseNlex.T_EOF;
		errPos = new Position(t.pos.getOffset(), line, col, end ? null : t.text);
		return new ParseException("line " + line + ", column " + col + ": "
				+ (t.type == BaseNlex.T_ERROR ? t.message : message)
				+ (end ? " at end of text" : " near \"" + t.text + "\""));
	}

	/**
	 * A name as the database keeps it: unquoted names upper-cased, quotes taken off.
	 */
	private static String normalName(String name) {
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			return name.substring(1, name.length() - 1).replace("\"\"", "\"");
		}
		return upper(name);
	}

	private static String upper(String text) {
		return text.toUpperCase(Locale.ROOT);
	}

	private static Set<String> words(String... words) {
		return new HashSet<String>(Arrays.asList(words));
	}
}
