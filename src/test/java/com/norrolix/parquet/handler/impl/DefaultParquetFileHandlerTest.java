/*
 * Writes small Parquet files with parquet's example Group writer and reads them back through
 * DefaultParquetFileHandler. getInstance gives a handler for a file path, and remove releases it.
 * The handler exposes one table named after the file, plus a child table for each repeated group.
 * getNextRow hands out rows one at a time and returns null at the end. The tests cover column
 * metadata and decimal scale, the ROW_ID and PARENT_ROW_ID keys, restarting a table with close,
 * time precision, and refusal of a deeper nesting.
 */
package com.norrolix.parquet.handler.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norrolix.parquet.data.ParquetTable;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Time;
import java.util.Arrays;
import java.util.Map;

import org.apache.parquet.conf.PlainParquetConfiguration;
import org.apache.parquet.example.data.Group;
import org.apache.parquet.example.data.simple.SimpleGroupFactory;
import org.apache.parquet.hadoop.ParquetWriter;
import org.apache.parquet.hadoop.example.ExampleParquetWriter;
import org.apache.parquet.hadoop.metadata.CompressionCodecName;
import org.apache.parquet.io.LocalOutputFile;
import org.apache.parquet.schema.MessageType;
import org.apache.parquet.schema.MessageTypeParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rows of a small Parquet file come back with their types, a repeated group as a child table
 * keyed by record number, and a deeper nesting is refused.
 */
public class DefaultParquetFileHandlerTest {

	@TempDir
	Path dir;

	/**
	 * Writes the records with SNAPPY compression into the temp folder and returns the file's path.
	 * PlainParquetConfiguration and LocalOutputFile let the writer work without a Hadoop file
	 * system.
	 */
	private String write(String name, String schemaText, Group... records) throws Exception {
		Path file = dir.resolve(name);
		MessageType schema = MessageTypeParser.parseMessageType(schemaText);
		// try-with-resources closes the writer, which writes the file's footer; the file cannot be
		// read before that.
		try (ParquetWriter<Group> writer = ExampleParquetWriter.builder(new LocalOutputFile(file)).withType(schema)
				.withConf(new PlainParquetConfiguration()).withCompressionCodec(CompressionCodecName.SNAPPY).build()) {
			for (Group record : records) {
				writer.write(record);
			}
		}
		return file.toString();
	}

	@Test
	public void readsRowsAndChildTable() throws Exception {
		// price is an int32 with DECIMAL(9,2), so the stored unscaled integer is read back divided
		// by 100.
		String schemaText = "message m { required int32 id; optional binary name (STRING);"
				+ " optional int32 price (DECIMAL(9,2)); repeated group items { required binary sku (STRING); } }";
		SimpleGroupFactory factory = new SimpleGroupFactory(MessageTypeParser.parseMessageType(schemaText));
		// An unscaled 1250 with scale 2 reads back as 12.50.
		Group first = factory.newGroup().append("id", 1).append("name", "a").append("price", 1250);
		// Two items entries give two child rows for record 1.
		first.addGroup("items").append("sku", "x");
		first.addGroup("items").append("sku", "y");
		// The second record sets only id, so name and price stay null and it has no items.
		Group second = factory.newGroup().append("id", 2);
		String file = write("orders.parquet", schemaText, first, second);

		DefaultParquetFileHandler handler = DefaultParquetFileHandler.getInstance(file);
		try {
			// The key order is checked too, so the handler's map must keep the main table before
			// its child.
			assertEquals(Arrays.asList("orders", "items"), Arrays.asList(handler.getTables().keySet().toArray()));
			ParquetTable orders = handler.getTable("orders");
			// ROW_ID comes ahead of the file's columns, and the repeated group items is not a
			// column here.
			assertEquals(Arrays.asList("ROW_ID", "id", "name", "price"), orders.getColumnsNameList());
			assertEquals("ROW_ID", orders.getPrimaryKey());
			assertEquals("DECIMAL", handler.getLogicalTypeName("orders", "price"));
			assertEquals(2, handler.getColumnScale("orders", "price"));
			assertFalse(handler.getColumnNullable("orders", "id"));

			Map<String, Object> row = handler.getNextRow("orders");
			// ROW_ID numbers records from 1 and comes back as a Long.
			assertEquals(1L, row.get("ROW_ID"));
			assertEquals("a", row.get("name"));
			assertEquals(new BigDecimal("12.50"), row.get("price"));
			row = handler.getNextRow("orders");
			// A required int32 comes back as an Integer, so comparing it with the int 2 passes.
			assertEquals(2, row.get("id"));
			assertNull(row.get("name"));
			// The row holds all four columns even when some are null.
			assertEquals(4, row.size());
			// null marks the end of the table's rows.
			assertNull(handler.getNextRow("orders"));

			ParquetTable items = handler.getTable("items");
			// The child table names its parent table and the column that refers to it.
			assertEquals("orders", items.getParentTableName());
			assertEquals("PARENT_ROW_ID", items.getForeignKey());
			row = handler.getNextRow("items");
			// PARENT_ROW_ID holds the ROW_ID of the record the item came from, here 1 for sku x.
			assertEquals(1L, row.get("PARENT_ROW_ID"));
			assertEquals("x", row.get("sku"));
			assertEquals("y", handler.getNextRow("items").get("sku"));
			assertNull(handler.getNextRow("items"));
		} finally {
			// Releases the handler for this path even when an assertion fails.
			DefaultParquetFileHandler.remove(file);
		}
	}

	@Test
	public void closingATableStartsItOver() throws Exception {
		String schemaText = "message m { required int64 n; }";
		SimpleGroupFactory factory = new SimpleGroupFactory(MessageTypeParser.parseMessageType(schemaText));
		String file = write("n.parquet", schemaText, factory.newGroup().append("n", 7L), factory.newGroup().append("n", 8L));
		DefaultParquetFileHandler handler = DefaultParquetFileHandler.getInstance(file);
		try {
			// An int64 column comes back as a Long, so 7L matches.
			assertEquals(7L, handler.getNextRow("n").get("n"));
			// close on one table resets its reader, and the next getNextRow starts again at the
			// first row.
			handler.close("n");
			assertEquals(7L, handler.getNextRow("n").get("n"));
			assertEquals(8L, handler.getNextRow("n").get("n"));
		} finally {
			DefaultParquetFileHandler.remove(file);
		}
	}

	@Test
	public void timeKeepsItsMilliseconds() throws Exception {
		String schemaText = "message m { required int32 ms (TIME(MILLIS,true)); required int64 us (TIME(MICROS,true)); }";
		SimpleGroupFactory factory = new SimpleGroupFactory(MessageTypeParser.parseMessageType(schemaText));
		// 12:34:56 as seconds of the day: (12*60+34)*60+56 = 45296.
		long second = (12 * 60 + 34) * 60 + 56;
		// ms stores 45296*1000+789 = 45296789 milliseconds; us stores 45296*1000000+123456 =
		// 45296123456 microseconds.
		String file = write("t.parquet", schemaText, factory.newGroup().append("ms", (int) (second * 1000 + 789))
				.append("us", second * 1_000_000 + 123_456));
		DefaultParquetFileHandler handler = DefaultParquetFileHandler.getInstance(file);
		try {
			Map<String, Object> row = handler.getNextRow("t");
			// The millisecond column keeps all of its .789.
			assertEquals(Time.valueOf("12:34:56").getTime() + 789, ((Time) row.get("ms")).getTime());
			// The microsecond column keeps only 123 of its 123456 microseconds, because
			// java.sql.Time holds milliseconds.
			assertEquals(Time.valueOf("12:34:56").getTime() + 123, ((Time) row.get("us")).getTime());
		} finally {
			DefaultParquetFileHandler.remove(file);
		}
	}

	@Test
	public void deeperNestingIsRefused() throws Exception {
		// The repeated group list sits inside the optional group tags, not directly under the
		// message, and that is the shape refused here.
		String file = write("deep.parquet", "message m { optional group tags (LIST) { repeated group list { optional int32 element; } } }");
		UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class,
				() -> DefaultParquetFileHandler.getInstance(file));
		// The refusal comes from getInstance itself, before any table or row is read.
		assertEquals(DefaultParquetFileHandler.UNSUPPORTED_NESTING, e.getMessage());
	}
}
