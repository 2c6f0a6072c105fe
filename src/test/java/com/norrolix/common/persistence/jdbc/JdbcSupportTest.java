/*
 * Runs JdbcSupport against an in-memory H2 database: it creates and fills a table through update,
 * then reads it back through select into an SQLTable. The connection is handed in once with
 * setConnection and closed by the try block, so every call in the test shares it. Paging is
 * checked by passing a DefaultResultSetProcessor to select, and a bad statement is checked for the
 * exception it is wrapped in.
 */
package com.norrolix.common.persistence.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.model.SQLTable;

import org.junit.jupiter.api.Test;

public class JdbcSupportTest {

	@Test
	public void selectsWithParametersIntoAnSqlTable() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:jdbcsupport", "sa", "")) {
			JdbcSupport jdbc = new JdbcSupport();
			jdbc.setConnection(conn);
			jdbc.update("CREATE TABLE T_ITEM(ID INT PRIMARY KEY, NAME VARCHAR(20), NOTE VARCHAR(20))");
			// Five rows with IDs 1 to 5; row 3 gets a null NOTE, which the select below finds at
			// row index 1.
			for (int i = 1; i <= 5; i++) {
				// a quote in a value must not matter, since values are bound
				assertEquals(1L, jdbc.update("INSERT INTO T_ITEM VALUES(?,?,?)", new Object[] { i, "it'em" + i, i == 3 ? null : "n" + i }));
			}

			// IDs 2 to 5 match both bound parameters, so four rows come back in ID order.
			SQLTable table = jdbc.select("SELECT ID, NAME, NOTE FROM T_ITEM WHERE ID >= ? AND NAME LIKE ? ORDER BY ID",
					new Object[] { 2, "it'em%" });
			assertArrayEquals(new String[] { "ID", "NAME", "NOTE" }, table.getColumnNames());
			assertEquals(4, table.getRowCount());
			assertEquals(2, table.getRow(0).getValue(0));
			assertEquals("it'em2", table.getRow(0).getValue(1));
			assertNull(table.getRow(1).getValue(2));
			assertEquals("n5", table.getValue(3, 2));

			// offset and row cap of the default processor
			DefaultResultSetProcessor page = new DefaultResultSetProcessor();
			// With offset 1 and a cap of 2 over IDs 1 to 5, the first row is skipped and the rows
			// with IDs 2 and 3 remain.
			page.setOffset(1);
			page.setMaxRows(2);
			SQLTable paged = jdbc.select("SELECT ID FROM T_ITEM ORDER BY ID", page);
			assertEquals(2, paged.getRowCount());
			assertEquals(2, paged.getRow(0).getValue(0));
			assertEquals(3, paged.getRow(1).getValue(0));

			// a driver error comes out as DataAccessException with the SQLException as cause
			DataAccessException e = assertThrows(DataAccessException.class, () -> jdbc.select("SELECT * FROM NO_SUCH_TABLE"));
			assertTrue(e.getCause() instanceof SQLException);
		}
	}
}
