/*
 * Checks that SQLWriter counts only writes flagged true and, with a split size of 2, moves to
 * numbered files out_1.sql, out_2.sql and so on.
 */
package com.norrolix.dts.plugin.dm7.sql.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SQLWriterTest {

	@Test
	public void splitsIntoNumberedFilesAfterSplitSizeStatements(@TempDir Path dir) throws Exception {
		File file = dir.resolve("out.sql").toFile();
		SQLWriter writer = new SQLWriter(file.getPath(), "UTF-8", 2, false);
		writer.write("INSERT 1;\n", true);
		// This unflagged write is not counted, so it stays in the first file between the first two
		// statements.
		writer.write("-- not counted\n");
		writer.write("INSERT 2;\n", true);
		writer.write("INSERT 3;\n", true);
		writer.write("INSERT 4;\n", true);
		writer.write("INSERT 5;\n", true);
		writer.close();

		// Trace: INSERT 1 counts 1, the comment counts none and INSERT 2 counts 2, filling
		// out.sql. INSERT 3 and 4 then fill out_1.sql, and INSERT 5 starts out_2.sql.
		assertEquals("INSERT 1;\n-- not counted\nINSERT 2;\n", read(dir.resolve("out.sql")));
		assertEquals("INSERT 3;\nINSERT 4;\n", read(dir.resolve("out_1.sql")));
		assertEquals("INSERT 5;\n", read(dir.resolve("out_2.sql")));
	}

	private static String read(Path path) throws Exception {
		return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
	}
}
