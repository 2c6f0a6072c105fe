/*
 * Checks the static PostgreSQLTransform entry points for views, column defaults, check conditions,
 * full-text and partition expressions, and table-name visiting. Each test passes literal text in
 * PostgreSQL's printed form to one static call and compares the exact string returned, so the
 * tests share no state. In the expected output, names are double-quoted, `::` casts are removed
 * together with the brackets around the cast value, and some PostgreSQL-only forms are rewritten.
 * These include `= ANY(ARRAY[...])`, `VARIADIC ARRAY` and `date_part`.
 */
package com.norrolix.dts.core.syntax.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * PostgreSQLTransform on text as PostgreSQL prints it (pg_get_viewdef, pg_get_expr,
 * pg_get_constraintdef), called the way the PostgreSQL and Kingbase dialect adapters call it.
 */
class PostgreSQLTransformTest {

	@Test
	void viewKeepsLayoutQuotesNamesAndDropsCasts() {
		// The line breaks, indentation and trailing `-- band` comment must come back unchanged;
		// only tokens are rewritten.
		String definition = " SELECT e.id,\n"
				+ "    d.name AS dept,\n"
				+ "        CASE\n"
				+ "            WHEN (e.salary > (1000)::numeric) THEN 'high'::text\n"
				+ "            ELSE 'low'::text\n"
				+ "        END AS level -- band\n"
				+ "   FROM (employees e\n"
				+ "     JOIN departments d ON ((e.dept_id = d.id)))\n"
				+ "  WHERE ((e.status)::text <> 'gone'::text);";
		// A removed cast leaves a blank where it stood. For example, `(1000)::numeric` gives `1000
		// ` and `((e.status)::text <> ...` gives `( "e"."status"  <> ...`.
		String expected = " SELECT \"e\".\"id\",\n"
				+ "    \"d\".\"name\" AS \"dept\",\n"
				+ "        CASE\n"
				+ "            WHEN (\"e\".\"salary\" > 1000 ) THEN 'high'\n"
				+ "            ELSE 'low'\n"
				+ "        END AS \"level\" -- band\n"
				+ "   FROM (\"employees\" \"e\"\n"
				+ "     JOIN \"departments\" \"d\" ON ((\"e\".\"dept_id\" = \"d\".\"id\")))\n"
				+ "  WHERE ( \"e\".\"status\"  <> 'gone');";
		// With an empty schema and false, names keep their case and one-part table names get no
		// schema.
		assertEquals(expected, PostgreSQLTransform.transformView(definition, "", false));
	}

	@Test
	void materializedViewPrefixesOnePartTableNamesWithTheSchemaInUpperCase() {
		String subquery = " SELECT o.id, count(*) OVER (PARTITION BY o.kind) AS n FROM orders o, sales.items i;";
		// With "dest" and true, every name is upper-cased, and the one-part `orders` takes the
		// given schema as `"DEST"`. `sales.items` keeps its own schema, upper-cased. `count` and
		// the `OVER` keywords stay as written.
		assertEquals(" SELECT \"O\".\"ID\", count(*) OVER (PARTITION BY \"O\".\"KIND\") AS \"N\""
				+ " FROM \"DEST\".\"ORDERS\" \"O\", \"SALES\".\"ITEMS\" \"I\";",
				PostgreSQLTransform.transformView(subquery, "dest", true));
	}

	@Test
	void equalsAnyArrayBecomesIn() {
		String definition = " SELECT t.a\n   FROM t\n"
				+ "  WHERE ((t.kind)::text = ANY ((ARRAY['a'::character varying, 'b'::character varying])::text[]));";
		// The array's elements, stripped of their casts, become the IN list: `kind =
		// ANY(ARRAY['a','b'])` gives `"t"."kind"  IN ( 'a', 'b' )`.
		assertEquals(" SELECT \"t\".\"a\"\n   FROM \"t\"\n  WHERE ( \"t\".\"kind\"  IN ( 'a', 'b' ));",
				PostgreSQLTransform.transformView(definition, "", false));
	}

	@Test
	void variadicArrayArgumentIsSpreadOut() {
		// The elements of a VARIADIC array become separate trailing arguments of the call.
		assertEquals(" SELECT concat_ws(',', 'a', 'b');",
				PostgreSQLTransform.transformView(" SELECT concat_ws(','::text, VARIADIC ARRAY['a'::text, 'b'::text]);", "",
						false));
	}

	@Test
	void defaultsLoseTheirCasts() {
		// Only the cast goes; the function call and its literal stay, and text without a cast
		// passes through unchanged.
		assertEquals("nextval('seq_id')", PostgreSQLTransform.transformDefault("nextval('seq_id'::regclass)"));
		assertEquals("now()", PostgreSQLTransform.transformDefault("now()"));
		assertEquals("'abc'", PostgreSQLTransform.transformDefault("'abc'::character varying"));
		assertEquals("(CURRENT_TIMESTAMP + '1 day')",
				PostgreSQLTransform.transformDefault("(CURRENT_TIMESTAMP + '1 day'::interval)"));
	}

	@Test
	void datePartBecomesDatepart() {
		// 'dow' maps to DW and 'doy' to DAYOFYEAR. The column argument is quoted, but a function
		// argument such as now() is not.
		assertEquals("DATEPART(DW, \"d\")", PostgreSQLTransform.transformDefault("date_part('dow'::text, d)"));
		assertEquals("DATEPART(DAYOFYEAR, now())", PostgreSQLTransform.transformDefault("date_part('doy'::text, now())"));
		assertEquals(" SELECT DATEPART(DW, now()) AS \"w\";",
				PostgreSQLTransform.transformView(" SELECT date_part('dow'::text, now()) AS w;", "", false));
	}

	@Test
	void checkConditionAndIndexExpression() {
		// Column names are quoted and `(0)::numeric` becomes `0 `; `qty*-1` is kept as it is.
		assertEquals("((\"price\" > 0 ) AND (\"qty\"*-1 < 0))",
				PostgreSQLTransform.transformCheckInfo("((price > (0)::numeric) AND (qty*-1 < 0))"));
		// Only the regconfig cast is removed here; the column `body` is left unquoted.
		assertEquals("to_tsvector('english', body)",
				PostgreSQLTransform.transformFullContextColumn("to_tsvector('english'::regconfig, body)"));
	}

	@Test
	void partitionExpression() {
		// With true, the column is upper-cased and quoted, and the `(name)::text` cast with its
		// brackets is removed.
		assertEquals("lower( \"NAME\" )", PostgreSQLTransform.transformPartColumn("lower((name)::text)", true));
	}

	@Test
	void selectStatementVisitsEachTableName() {
		List<String> names = new ArrayList<String>();
		// The callback receives each table-name node in order of appearance, including the one
		// inside the IN subquery. A schema-qualified name arrives as a single text.
		PostgreSQLTransform.transformSelectStatement(
				"select a.x from public.t1 a join t2 b on a.id = b.id where a.y in (select y from t3)", node -> {
					names.add(node.getText());
					return true;
				});
		assertEquals(List.of("public.t1", "t2", "t3"), names);
	}

	@Test
	void syntaxErrorFails() {
		// An incomplete WHERE and an unterminated string literal each make transformView throw
		// instead of returning text.
		assertThrows(RuntimeException.class, () -> PostgreSQLTransform.transformView(" SELECT a FROM t WHERE;", "", false));
		assertThrows(RuntimeException.class, () -> PostgreSQLTransform.transformView(" SELECT 'open FROM t;", "", false));
	}
}
