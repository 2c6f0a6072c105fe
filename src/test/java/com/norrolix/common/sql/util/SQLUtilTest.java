/*
 * Splits a mixed SQL script with SQLUtil and checks both the statement texts and where each one
 * starts. The script puts semicolons inside single and double quotes, block comments and line
 * comments, and ends a procedure body with a lone slash line, so only the real statement ends may
 * split it.
 */
package com.norrolix.common.sql.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.util.Pair;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SQLUtilTest {

	private static final String SCRIPT = "-- load the table; first part\n"
			+ "INSERT INTO T VALUES ('a;b', \"c;d\"); /* done; really */\n"
			+ "UPDATE T SET A = 'it''s; fine' -- no end here;\n"
			+ " WHERE B = 1;\n"
			+ "CREATE OR REPLACE PROCEDURE P AS\n"
			+ "  V INT;\n"
			+ "BEGIN\n"
			+ "  IF V > 0 THEN V := 1; END IF;\n"
			+ "END;\n"
			+ "/\n"
			+ "SELECT 1 FROM DUAL\n"
			+ "-- trailing comment\n";

	@Test
	void splitsOnSemicolonsOutsideQuotesAndComments() {
		// Leading comments and the trailing semicolons are dropped, but the procedure keeps its
		// final semicolon and a line comment inside a statement stays in its text.
		List<String> sqls = SQLUtil.splitSqls(SCRIPT, null);
		assertEquals(Arrays.asList(
				"INSERT INTO T VALUES ('a;b', \"c;d\")",
				"UPDATE T SET A = 'it''s; fine' -- no end here;\n WHERE B = 1",
				"CREATE OR REPLACE PROCEDURE P AS\n  V INT;\nBEGIN\n  IF V > 0 THEN V := 1; END IF;\nEND;",
				"SELECT 1 FROM DUAL"), sqls);
	}

	@Test
	void reportsWhereEachStatementStarts() {
		List<Pair<String, SqlPosition>> sqls = SQLUtil.splitSqlAndPositions(SCRIPT, null);
		assertEquals(4, sqls.size());
		assertEquals(1, sqls.get(0).getValue().startLine);
		assertEquals(2, sqls.get(1).getValue().startLine);
		assertEquals(4, sqls.get(2).getValue().startLine);
		// Lines and columns count from 0: the SELECT sits on the script's eleventh line and is
		// reported as 10, just as the CREATE on the fifth line is reported as 4.
		assertEquals(10, sqls.get(3).getValue().startLine);
		assertEquals(0, sqls.get(3).getValue().startColumn);
	}

}
