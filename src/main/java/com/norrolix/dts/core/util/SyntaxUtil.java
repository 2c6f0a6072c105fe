/*
 * Checks SQL syntax either with dm.Parser or by preparing the statement on a database connection.
 * Failures are reported as SyntaxException with a line, a column and an error text. When a whole
 * script fails to parse, it is split into statements with their start positions and each one is
 * checked alone. The first statement that fails raises the exception.
 */
package com.norrolix.dts.core.util;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;

import dm.Parser;
import dm.lexer.Position;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class SyntaxUtil {
	/**
	 * DM语法解析.
	 * 
	 * @param sql SQL
	 * @throws SyntaxException 语法错误抛出异常
	 */
	public static void dmSyntaxParser(String sql) throws SyntaxException {
		Parser parser = null;
		try {
			parser = new Parser(sql);
			parser.parse();
		} catch (Throwable ex) {
			List<Pair<String, SqlPosition>> sqls = null;
			Throwable throwable = null;
			try {
				sqls = SQLUtil.splitSqlAndPositions(sql, null);
			} catch (Throwable e) {
				throwable = e;
			}
			// If splitting threw, the whole script is parsed again without a position so its error
			// surfaces. If splitting gave no statements, it returns without an error.
			if (sqls == null || sqls.size() == 0) {
				if (throwable != null) {
					doSyntaxParse(sql, -1, -1);
				}
				return;
			}
			for (int i = 0; i < sqls.size(); i++) {
				SqlPosition pos = sqls.get(i).getValue();
				String ssql = sqls.get(i).getKey();
				if (StringUtil.isEmpty(StringUtil.trim(ssql))) {
					continue;
				}
				// Statements after the first may begin with the ';' that ended the previous one,
				// so that character is dropped before parsing.
				if (i > 0 && ssql.startsWith(";")) {
					ssql = ssql.substring(1);
				}
				// If every statement parses alone, no exception is thrown even though the whole
				// script failed.
				doSyntaxParse(ssql, pos.startLine, pos.startColumn);
			}
		}
	}

	private static void doSyntaxParse(String sql, int startLine, int startColumn) throws SyntaxException {
		sql = StringUtil.trim(sql);
		Parser parser = null;
		try {
			parser = new Parser(sql);
			parser.setStartLineAndColumn(startLine, startColumn);
			parser.parse();
		} catch (Throwable ex) {
			Position p = parser.getErrPos();
			String text = p.getP_yytext();
			// The reported text is cut to 80 characters.
			if (text != null && text.length() > 80) {
				text = text.substring(0, 80);
			}
			throw new SyntaxException(p.getLine_no(), p.getCol_no(), text, ex);
		}
	}

	/**
	 * 通过数据库预编译校验语法.
	 * 
	 * @param sql SQL
	 * @param conn Connection
	 * @param onlySyntax true-只有数据库报告的语法错误才当语法错误处理；false-数据库端出现任何错误都当语法错误处理
	 * @throws SyntaxException 语法错误
	 */
	public static void dmSyntaxParser(String sql, Connection conn, boolean onlySyntax) throws SyntaxException {
		PreparedStatement stmt = null;
		boolean syntaxError = false;
		try {
			stmt = conn.prepareStatement(sql);
		} catch (SQLException ex) {
			if (onlySyntax) {
				if (ex.getErrorCode() == -2007 || ex.getErrorCode() == -2006 || ex.getErrorCode() == -2207
						|| ex.getErrorCode() == -2051) {
					// 遇到语法错误时拆分后逐条校验
					syntaxError = true;
				}
			} else {
				throw new SyntaxException(-1, -1, "", ex);
			}
		} finally {
			MiscUtil.close(stmt);
			stmt = null;
		}
		// Without a listed error code there is nothing further to check.
		if (!syntaxError) {
			return;
		}

		List<String> sqls = SQLUtil.splitSqls(new StringReader(sql), null);
		for (int i = 0; sqls != null && i < sqls.size(); i++) {
			String ssql = sqls.get(i);
			if (i > 0 && ssql.startsWith(";")) {
				ssql = ssql.substring(1);
			}
			// Each statement is prepared alone; the first one failing with a listed code throws,
			// while other errors are ignored.
			try {
				stmt = conn.prepareStatement(ssql);
			} catch (SQLException ex) {
				if (ex.getErrorCode() == -2007 || ex.getErrorCode() == -2006 || ex.getErrorCode() == -2207
						|| ex.getErrorCode() == -2051) {
					// 主要遇到了语法错误，而且是java和c算语法错误的而dm的jdbc可能不会指出位置，也有可能指出的行列不是很准
					// 因此就当做语法错误处理
					throw new SyntaxException(-1, -1, "", ex);
				}
			} finally {
				MiscUtil.close(stmt);
				stmt = null;
			}
		}
	}

	/**
	 * Extends Throwable rather than Exception, so catch (Exception) blocks do not catch it; a line
	 * and column of -1 mean no position is known.
	 */
	public static class SyntaxException extends Throwable {
		private static final long serialVersionUID = -8693121469910994627L;
		public int line;
		public int col;
		public String errTxt;

		public SyntaxException(int line, int col, String errTxt, Throwable e) {
			super(e);
			this.line = line;
			this.col = col;
			this.errTxt = errTxt;
		}
	}
}
