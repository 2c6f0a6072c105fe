/*
 * Exercises the SQL Server to DM transformer through several entry points. These are the static
 * SqlServerSyntaxConvert.transform fed with the transformer's metadata and dialect adapter, an
 * instance convert given an explicit rule list or none, a parsing method reached by reflection,
 * and the adapter's type definition. Each test builds its own Transformer, so nothing is shared
 * between tests. Where one SQL text is run through a single-processor rule, through convert with
 * null rules and through transform, the same fragment is required from each.
 */
package com.norrolix.dts.core.syntax.sqlserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.syntax.sqlserver.processor.ExecuteStatementArgNamedProcessor;
import com.norrolix.dts.core.syntax.sqlserver.processor.PatindexProcessor;
import com.norrolix.dts.plugin.sqlserver.dm7.dialect.SQLServerDmDialectAdapter;
import com.norrolix.dts.plugin.sqlserver.dm7.transformer.Transformer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;
import org.junit.jupiter.api.Test;

class SqlServerSyntaxConvertTest {

	/**
	 * Opens the SQL Server transformer's parsing of a query used as a source. A subclass would be
	 * a transformer that the plugin scan registers.
	 */
	private static String[] tableAndSchema(Transformer transformer, String sql) throws Exception {
		// getDeclaredMethod looks only at methods declared on Transformer itself. A rename or
		// signature change there fails this helper with NoSuchMethodException; setAccessible lets
		// the call through whatever the method's access.
		Method method = Transformer.class.getDeclaredMethod("parseTableAndSchemaName", String.class);
		method.setAccessible(true);
		// The array holds the schema first and the table second, as the assertions below read it.
		return (String[]) method.invoke(transformer, sql);
	}

	@Test
	void passesEveryTableOfAJoinWithItsSchemaToTheCallback() throws Exception {
		Transformer transformer = new Transformer();
		List<String> tables = new ArrayList<String>();
		// The two nulls stand where a source and destination object go. The callback is invoked
		// once for each table-name node found in the query.
		SqlServerSyntaxConvert.transform(transformer.getMetaData(), (SQLServerDmDialectAdapter) transformer.getDialectAdapter(), null, null,
				"SELECT o.id, c.name FROM [sales].orders o WITH (NOLOCK)\n"
						+ "INNER JOIN dbo.#customers c ON o.cust_id = c.id LEFT JOIN items i ON i.order_id = o.id WHERE o.id > 0",
				(ParseTree node) -> {
					// The schema node keeps its dot; the table is the last child.
					ParseTree schema = node.getChildCount() > 1 ? node.getChild(node.getChildCount() - 2) : null;
					// For `[sales].orders`, the schema child's text `[sales].` joined to `orders`
					// gives `[sales].orders`. A name with no schema child contributes an empty
					// prefix.
					tables.add((schema instanceof TSqlParser.Sch_nameContext ? schema.getText() : "") + node.getChild(node.getChildCount() - 1).getText());
					return true;
				});
		// The order follows the FROM clause. The NOLOCK hint and the `#` temp prefix do not change
		// what reaches the callback.
		assertEquals(List.of("[sales].orders", "dbo.#customers", "items"), tables);

		// The alias `t` is not part of the result, and the temp table keeps its `#`.
		assertArrayEquals(new String[] { "dbo", "#orders_tmp" }, tableAndSchema(transformer, "SELECT t.id, t.name FROM dbo.#orders_tmp t WHERE t.id > 0"));
		// A join names more than one table, so the transformer gives no single table.
		assertArrayEquals(new String[] { null, null }, tableAndSchema(transformer, "SELECT * FROM dbo.#a a JOIN b ON a.id = b.id"));
	}

	@Test
	void charindexBecomesInstrWithTheSearchedStringFirst() {
		Transformer transformer = new Transformer();
		String sql = SqlServerSyntaxConvert.transform(transformer.getMetaData(), (SQLServerDmDialectAdapter) transformer.getDialectAdapter(), null, null,
				"SELECT CHARINDEX('b', name, 2) FROM items");

		// CHARINDEX(find, in, start) becomes INSTR(in, find, start), and a terminating semicolon
		// is added.
		assertEquals("SELECT INSTR( name,'b', 2) FROM items;", sql.trim());
	}

	@Test
	void convertsATriggerBodyForCompare() {
		Transformer transformer = new Transformer();
		Trigger source = new Trigger();
		// The source trigger carries a catalog and schema, the destination only a schema; together
		// they drive the name rewrite asserted below.
		source.setCatalogName("shop");
		source.setSchemaName("dbo");
		Trigger dest = new Trigger();
		dest.setSchemaName("SHOP");
		String definition = "CREATE TRIGGER [dbo].[trg_orders] ON [dbo].[orders] AFTER INSERT AS\n"
				+ "BEGIN\n"
				+ "\tSET NOCOUNT ON\n"
				+ "\tDECLARE @n INT\n"
				+ "\tUPDATE [shop].[dbo].[orders] SET n = n + 1 WHERE id IN (SELECT id FROM inserted)\n"
				+ "\tIF @@ROWCOUNT = 0 SET @n = 0\n"
				+ "END\n";

		String body = SqlServerSyntaxConvert.transform(transformer.getMetaData(), (SQLServerDmDialectAdapter) transformer.getDialectAdapter(), source,
				dest, definition).trim();

		// The head up to AS is cut; the declaration moves in front of the block.
		assertTrue(body.startsWith("DM_n  INT;"), body);
		assertTrue(body.endsWith("END;"), body);
		assertFalse(body.contains("TRIGGER"), body);
		// The source database is dropped and the source schema becomes the destination schema.
		assertTrue(body.contains("UPDATE \"SHOP\".\"orders\" SET n = n + 1 WHERE id IN (SELECT id FROM inserted);"), body);
		// `@@ROWCOUNT` is replaced by `SQL%ROWCOUNT` with a comment recording the change, and the
		// single-statement IF gains THEN.
		assertTrue(body.contains("IF/****DMDTS CONVERT***\"@@ROWCOUNT\" TO \"SQL%ROWCOUNT\"*/ SQL%ROWCOUNT  = 0 THEN  SET DM_n = 0;"), body);
	}

	@Test
	void namedProcedureArgumentsKeepTheirNames() {
		Transformer transformer = new Transformer();
		// Built directly with nulls for the first and last arguments, so convert runs without any
		// item-specific context.
		SqlServerSyntaxConvert convert = new SqlServerSyntaxConvert(null, transformer.getMetaData(), transformer.getDialectAdapter(), null);
		ConvertRule rule = new ConvertRule();
		rule.setProcessor(new ExecuteStatementArgNamedProcessor());
		String sql = "EXEC dbo.p @b = 2, @a = 1";

		// With only the named-argument processor, `=` becomes `=>` but the `@` names stay. Through
		// null rules or transform the variables are also renamed to `DM_`.
		assertTrue(convert.convert(sql, List.of(rule), null).contains("@b => 2, @a => 1"));
		for (String dm : List.of(convert.convert(sql, null, null),
				SqlServerSyntaxConvert.transform(transformer.getMetaData(), (SQLServerDmDialectAdapter) transformer.getDialectAdapter(), null, null, sql))) {
			assertTrue(dm.contains("DM_b => 2, DM_a => 1"), dm);
		}
	}

	@Test
	void patindexPatternBecomesARegularExpression() {
		Transformer transformer = new Transformer();
		SqlServerSyntaxConvert convert = new SqlServerSyntaxConvert(null, transformer.getMetaData(), transformer.getDialectAdapter(), null);
		ConvertRule rule = new ConvertRule();
		rule.setProcessor(new PatindexProcessor());
		String sql = "SELECT PATINDEX('%ter%', name), PATINDEX('a_c', name) FROM items";

		for (String dm : List.of(convert.convert(sql, List.of(rule), null), convert.convert(sql, null, null),
				SqlServerSyntaxConvert.transform(transformer.getMetaData(), (SQLServerDmDialectAdapter) transformer.getDialectAdapter(), null, null, sql))) {
			// `'%ter%'` gives the unanchored `'ter.*'`, while `'a_c'`, having no `%`, is anchored
			// as `'^a.c$'` with `_` turned into `.`.
			assertTrue(dm.contains("REGEXP_INSTR( name,'ter.*')") && dm.contains("REGEXP_INSTR( name,'^a.c$')"), dm);
		}
	}

	@Test
	void tableTypeColumnsKeepTheirOwnLengths() {
		Transformer transformer = new Transformer();
		DMType source = new DMType();
		source.setSchemaName("dbo");
		source.setName("order_line");
		source.setTable(true);
		List<Column> columns = new ArrayList<Column>();
		// precision and scale as sys.all_columns gives them
		for (Object[] spec : new Object[][] { { "qty", "int", 10, 0 }, { "price", "decimal", 10, 2 }, { "added", "datetime", 23, 3 } }) {
			Column column = new Column();
			column.setColumnName((String) spec[0]);
			column.setColumnTypeName((String) spec[1]);
			column.setPrecision((Integer) spec[2]);
			column.setScale((Integer) spec[3]);
			columns.add(column);
		}
		source.setColumns(columns);
		DMType dest = new DMType();
		dest.setSchemaName("SHOP");
		dest.setName("order_line");

		String definition = transformer.getDialectAdapter().getDestTypeDefinition(source, dest, false).replaceAll("\\s+", " ");
		// The int's precision 10 is not written out, decimal keeps (10,2), and datetime becomes
		// TIMESTAMP without its 23 and 3. Column names come out upper case.
		assertTrue(definition.endsWith("AS OBJECT( QTY INT, PRICE DECIMAL(10,2), ADDED TIMESTAMP)"), definition);
	}
}
