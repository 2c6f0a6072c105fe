/*
 * Writes three ERROR log entries to a log file, exports their SQL with readErrorSql, and compares
 * the script text exactly, using the platform line separator.
 */
package com.norrolix.dts.core.data.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.log.DtsLog;
import com.norrolix.dts.core.model.DtsLogType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The error SQL of a run's log, exported as a script (EXPORT_ERROR_SQL).
 */
class DtsLogReaderTest {

	@TempDir
	Path dir;

	@Test
	void everyExportedErrorStatementEndsWithASemicolon() throws Exception {
		// a two-line statement that ends with ";", then two one-line statements without one
		Path log = dir.resolve("dts_transform.log");
		// Each entry is the toString form of a DtsLog, so the file holds what the logger itself
		// writes.
		Files.writeString(log, error("CREATE TABLE T1(C1 INT)\nSTORAGE(ON MAIN);") + error("DROP VIEW V1") + error("DROP VIEW V2"),
				StandardCharsets.UTF_8);
		Path sql = dir.resolve("error.sql");
		DtsLogReader.readErrorSql(log.toString(), sql.toString());

		String n = StringUtil.LINE_SEPARATOR;
		// In the expected text the two-line statement is joined with a space and keeps its own
		// semicolon. The other two statements get a semicolon added. A line holding / follows
		// every statement except the last, and the first statement has an extra blank line before
		// its /.
		assertEquals("CREATE TABLE T1(C1 INT) STORAGE(ON MAIN);" + n + n + "/" + n + "DROP VIEW V1;" + n + "/" + n + "DROP VIEW V2;" + n,
				Files.readString(sql, StandardCharsets.UTF_8));
	}

	private static String error(String sql) {
		// Only the log type and the SQL in the last argument matter to the export; the message is
		// fixed and the other two arguments are null.
		return new DtsLog(DtsLogType.ERROR, "failed", null, null, sql).toString();
	}
}
