/*
 * Converts SQL Server definitions through one shared Transformer and checks the DM text after runs
 * of white space are collapsed. The Transformer is created once before all tests, and each
 * conversion builds a fresh BaseItem, so per-item settings do not carry from one test to the next.
 * Most checks go through assertInOrder, which needs its fragments in sequence but allows any text
 * between them. The rest use exact equality or contains on the normalized text. One test passes
 * its own rule list with one rule removed instead of the item's rules.
 */
package com.norrolix.dts.core.syntax.tsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.TransformConvertConfig;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.syntax.BaseSyntaxConvert;
import com.norrolix.dts.plugin.sqlserver.dm7.transformer.Transformer;

/**
 * Converts SQL Server definitions to DM through the SQL Server to DM plugin, the way its dialect
 * adapter does (transformObject with the item's rules, the default rule set when it has none).
 * The item maps schema dbo to SALES; names come out upper case, the adapter's default.
 */
public class TsqlSyntaxConvertTest {

	/**
	 * Created once in createPlugin and used by every test and by convert; a test that changes its
	 * state would affect the others.
	 */
	private static Transformer transformer;

	@BeforeAll
	public static void createPlugin() {
		transformer = new Transformer();
	}

	@Test
	public void viewKeepsTopAndIsnullAndQuotesBracketedNames() {
		String dm = convert("CREATE VIEW [dbo].[vw_TopCustomers]\n"
				+ "AS\n"
				+ "SELECT TOP 10 c.[CustomerID], ISNULL(c.[Region], N'n/a') AS [Region],\n"
				+ "       CONVERT(varchar(10), c.[Since], 120) AS SinceDay\n"
				+ "FROM [dbo].[Customers] c WITH (NOLOCK)\n"
				+ "ORDER BY c.[CustomerID]");

		// N'n/a' loses its N prefix, the alias `c` becomes `C` and bracketed names become
		// upper-case quoted names. The unbracketed alias SinceDay is upper-cased without quotes.
		assertInOrder(dm,
				// the head is written by the adapter, so the source head becomes a comment
				"/****DMDTS CONVERT***CREATE VIEW [dbo].[vw_TopCustomers]*/",
				"AS SELECT TOP 10 C.\"CUSTOMERID\", ISNULL(C.\"REGION\", 'n/a') AS \"REGION\",",
				"CONVERT( varchar(10), C.\"SINCE\", 120) AS SINCEDAY",
				"FROM \"SALES\".\"CUSTOMERS\" C",
				"/****DMDTS CONVERT*** WITH (NOLOCK)*/",
				"ORDER BY C.\"CUSTOMERID\";");
	}

	@Test
	public void procedureMovesDeclarationsAndRewritesControlFlow() {
		String dm = convert("CREATE PROCEDURE [dbo].[usp_Archive]\n"
				+ "    @Days int = 30,\n"
				+ "    @Moved int OUTPUT\n"
				+ "AS\n"
				+ "BEGIN\n"
				+ "    DECLARE @cutoff datetime, @i int = 0\n"
				+ "    CREATE TABLE #ids (id int NOT NULL)\n"
				+ "    SET @cutoff = DATEADD(day, -@Days, GETDATE())\n"
				+ "    INSERT INTO #ids (id) SELECT id FROM dbo.Orders WHERE created < @cutoff\n"
				+ "    SET @Moved = @@ROWCOUNT\n"
				+ "    IF @Moved = 0\n"
				+ "        PRINT 'nothing to do'\n"
				+ "    ELSE\n"
				+ "        WHILE @i < @Moved\n"
				+ "        BEGIN\n"
				+ "            SET @i = @i + 1\n"
				+ "        END\n"
				+ "    BEGIN TRY\n"
				+ "        DELETE FROM dbo.Orders WHERE id IN (SELECT id FROM #ids)\n"
				+ "    END TRY\n"
				+ "    BEGIN CATCH\n"
				+ "        PRINT ERROR_MESSAGE()\n"
				+ "    END CATCH\n"
				+ "END");

		// The declarations appear twice, as a declare section between AS and BEGIN and as a
		// commented copy at the top of the body. `@Days` and `@Moved` become `DM_Days` and
		// `DM_Moved` everywhere, and `dbo` becomes `SALES` in unquoted names too.
		assertInOrder(dm,
				"/****DMDTS CONVERT***CREATE PROCEDURE [dbo].[usp_Archive]*/",
				// parameters get parentheses, OUTPUT moves before the type as OUT
				"( DM_Days int = 30, DM_Moved OUT int )",
				// declarations go between AS and BEGIN, datetime maps to TIMESTAMP
				"AS DM_cutoff TIMESTAMP ; DM_i int = 0; BEGIN",
				"/****DMDTS CONVERT*** DM_cutoff TIMESTAMP ; DM_i int = 0;*/",
				// a temp table is created through dynamic SQL inside the body
				"EXECUTE IMMEDIATE' CREATE TABLE #IDS (ID int NOT NULL)';",
				"SET DM_cutoff = DATEADD(DAY, -DM_Days, GETDATE());",
				"INSERT INTO #IDS (ID) SELECT ID FROM SALES.ORDERS WHERE CREATED < DM_cutoff;",
				"SET DM_Moved = /****DMDTS CONVERT***\"@@ROWCOUNT\" TO \"SQL%ROWCOUNT\"*/ SQL%ROWCOUNT ;",
				"IF DM_Moved = 0 THEN PRINT 'nothing to do'; ELSE WHILE DM_i < DM_Moved BEGIN SET DM_i = DM_i + 1; END; END IF;",
				// TRY ... CATCH becomes a block with an exception handler
				"BEGIN DELETE FROM SALES.ORDERS WHERE ID IN (SELECT ID FROM #IDS); EXCEPTION WHEN OTHERS THEN PRINT sqlerrm; END",
				"END;");
	}

	@Test
	public void triggerDropsHeadAndTurnsUpdateTestIntoUpdating() {
		String dm = convert("CREATE TRIGGER [dbo].[trg_Orders_Upd] ON [dbo].[Orders]\n"
				+ "FOR UPDATE, DELETE\n"
				+ "AS\n"
				+ "BEGIN\n"
				+ "    IF UPDATE(status)\n"
				+ "        INSERT INTO dbo.OrdersLog (id, changed) SELECT d.id, GETDATE() FROM deleted d\n"
				+ "END");

		// The whole head up to AS is commented out, `UPDATE(status)` becomes `UPDATING (STATUS)`
		// with THEN and END IF, and the `deleted` pseudo-table and its alias are upper-cased.
		assertEquals("/****DMDTS CONVERT***CREATE TRIGGER [dbo].[trg_Orders_Upd] ON [dbo].[Orders] FOR UPDATE, DELETE AS*/"
				+ " BEGIN IF UPDATING (STATUS) THEN"
				+ " INSERT INTO SALES.ORDERSLOG (ID, CHANGED) SELECT D.ID, GETDATE() FROM DELETED D; END IF; END;",
				normalize(dm));
	}

	@Test
	public void tableFunctionKeepsItsAliasOutsideTheSubquery() {
		String dm = convert("CREATE VIEW [dbo].[vw_Items]\n"
				+ "AS\n"
				+ "SELECT f.id FROM dbo.fn_items(1) AS f WHERE f.id > 0");

		// The table function call is wrapped in a subquery, and the alias `f` follows the closing
		// bracket rather than going inside it.
		assertTrue(normalize(dm).contains("FROM(SELECT SALES.FN_ITEMS(1)) AS F WHERE F.ID > 0"), dm);
	}

	@Test
	public void delayFractionIsPartOfASecond() {
		String dm = convert("CREATE PROCEDURE [dbo].[usp_Pause]\n"
				+ "AS\n"
				+ "BEGIN\n"
				+ "    WAITFOR DELAY '00:00:01.5'\n"
				+ "END");

		// `'00:00:01.5'` becomes 1.5 seconds, not 1 second and 5 of a smaller unit.
		assertTrue(normalize(dm).contains("SLEEP(1.5);"), dm);
	}

	@Test
	public void cursorsKeepTheirOwnQueries() {
		String dm = convert("CREATE PROCEDURE [dbo].[usp_Walk]\n"
				+ "AS\n"
				+ "BEGIN\n"
				+ "    DECLARE c1 CURSOR FOR SELECT id FROM dbo.Orders\n"
				+ "    DECLARE c2 CURSOR FOR SELECT id FROM #ids\n"
				+ "    OPEN c1\n"
				+ "    OPEN c2\n"
				+ "END");

		// C2 is declared without a query in the declare section, and its query `SELECT id FROM
		// #ids` is attached at `OPEN C2`.
		assertInOrder(dm,
				// a cursor over a temp table gets its query at OPEN, any other one keeps it
				"AS CURSOR C1 FOR SELECT ID FROM SALES.ORDERS; C2 CURSOR; BEGIN",
				"OPEN C1; OPEN C2 FOR SELECT ID FROM #IDS; END;");
	}

	@Test
	public void mergeWithoutBySourceClauseIsKept() {
		String dm = convert("CREATE PROCEDURE [dbo].[usp_Sync]\n"
				+ "AS\n"
				+ "BEGIN\n"
				+ "    MERGE dbo.Stock AS t USING dbo.Incoming AS s ON t.id = s.id\n"
				+ "    WHEN MATCHED THEN UPDATE SET t.qty = s.qty\n"
				+ "    WHEN NOT MATCHED THEN INSERT (id, qty) VALUES (s.id, s.qty);\n"
				+ "END");

		// MERGE gains INTO, and the statement's semicolon stays before the block's END.
		assertInOrder(dm,
				"BEGIN MERGE INTO SALES.STOCK AS T USING SALES.INCOMING AS S ON T.ID = S.ID",
				"WHEN MATCHED THEN UPDATE SET T.QTY = S.QTY",
				"WHEN NOT MATCHED THEN INSERT (ID, QTY) VALUES (S.ID, S.QTY); END;");
	}

	@Test
	public void compoundAssignmentKeepsTheVariable() {
		String dm = convert("CREATE PROCEDURE [dbo].[usp_Count]\n"
				+ "AS\n"
				+ "BEGIN\n"
				+ "    DECLARE @n int = 10\n"
				+ "    SET @n += 1\n"
				+ "    SET @n -= 5 - 3\n"
				+ "END");

		// The right side is bracketed, so `@n -= 5 - 3` subtracts 2 from the variable rather than
		// giving `n - 5 - 3`, which would subtract 8.
		assertInOrder(dm, "SET DM_n= DM_n+( 1);", "SET DM_n= DM_n-( 5 - 3);");
	}

	@Test
	public void defaultValueConvertsOnlyDataTypes() {
		BaseSyntaxConvert syntaxConvert = transformer.getSyntaxConvert();

		// Only the bracketed type `[nvarchar]` is rewritten, to ` nvarchar`; a plain numeric
		// default such as `((0))` passes through unchanged.
		assertEquals("(CONVERT( nvarchar(20),getdate(),(120)))",
				syntaxConvert.transformDefaultValue("(CONVERT([nvarchar](20),getdate(),(120)))"));
		assertEquals("((0))", syntaxConvert.transformDefaultValue("((0))"));
	}

	@Test
	public void disabledLoginBecomesALockedUser() {
		// A login maps to a user whose name is upper-cased, and DISABLE becomes ACCOUNT LOCK.
		assertEquals("ALTER USER BOB ACCOUNT LOCK ;", normalize(convert("ALTER LOGIN bob DISABLE")));
	}

	@Test
	public void loginPasswordAndDefaultDatabaseGiveTwoStatements() {
		// Two WITH options yield two separate ALTER USER statements, and the password moves from
		// single to double quotes.
		assertEquals("ALTER USER BOB IDENTIFIED BY \"x\";ALTER USER BOB ON SCHEMA DB1;",
				normalize(convert("ALTER LOGIN bob WITH PASSWORD = 'x', DEFAULT_DATABASE = db1")));
	}

	@Test
	public void namedDefaultConstraintKeepsValueAndColumn() {
		assertTrue(normalize(convert("CREATE TABLE dbo.t (a int, b int, CONSTRAINT df_b DEFAULT 0 FOR b)"))
				.contains("CONSTRAINT DF_B DEFAULT 0 FOR B"));
	}

	@Test
	public void sampleOfRowsIsNotTakenAsAPercentage() {
		String dm = normalize(convert("CREATE VIEW [dbo].[vw_Some] AS SELECT id FROM dbo.Orders TABLESAMPLE (50 ROWS)"));

		// A ROWS sample is a row count, so it must not be turned into the SAMPLE(50) form, which
		// would read the 50 as a percentage.
		assertTrue(!dm.contains("SAMPLE(50)") && dm.contains("TABLESAMPLE (50 ROWS)"), dm);
	}

	/**
	 * What the adapter's getConvertSql does when SQL conversion is on.
	 */
	private static String convert(String definition) {
		// A new item has no stored strategy config, so rules is normally null, which per the class
		// comment means the default rule set.
		BaseItem item = new BaseItem();
		item.setSourceSchema("dbo");
		item.setDestSchema("SALES");
		TransformConvertConfig config = item.getStrategyConfig(ObjectStrategyConfigs.convertRules);
		List<ConvertRule> rules = config == null ? null : config.getConvertRules();
		return transformer.getSyntaxConvert().transformObject(definition, rules, item);
	}

	private static String normalize(String sql) {
		// Runs of white space become one blank before the trim, so leading and trailing line
		// breaks disappear too.
		return sql.replaceAll("\\s+", " ").trim();
	}

	private static void assertInOrder(String sql, String... parts) {
		String text = normalize(sql);
		// Each search starts just past the previous match, so a fragment repeated in parts must
		// occur again later in the text.
		int from = 0;
		for (String part : parts) {
			int index = text.indexOf(part, from);
			// indexOf gives -1 for a missing fragment. The message names the position searched
			// from and the whole normalized text.
			assertTrue(index >= 0, "missing after position " + from + ": " + part + "\nin: " + text);
			from = index + part.length();
		}
	}

	@Test
	public void offsetFromAVariableDoesNotStopTheConversion() {
		// Seven parts at precision 3 give the fraction .005. The variable `@h` is copied into the
		// offset text as is, and the rest of the select list is still converted.
		assertEquals("SELECT to_timestamp_tz('2020-1-2 10:30:0.005 +@h:00', 'yyyy-mm-dd hh24:mi:ss.ff TZH:TZM'), ID FROM SALES.T;",
				normalize(convert("SELECT DATETIMEOFFSETFROMPARTS(2020, 1, 2, 10, 30, 0, 5, @h, 0, 3), id FROM dbo.t")));
	}

	@Test
	public void namedProcedureArgumentsKeepTheirNames() {
		// EXEC becomes CALL with bracketed arguments, and the named arguments keep their order (b
		// before a).
		assertEquals("CALL SALES.P ( DM_b => 2, DM_a => 1 );", normalize(convert("EXEC dbo.p @b = 2, @a = 1")));
	}

	@Test
	public void everyTableVariableBecomesItsTempTable() {
		String dm = convert("CREATE PROCEDURE [dbo].[usp_Two]\n"
				+ "AS\n"
				+ "BEGIN\n"
				+ "    DECLARE @a TABLE (id int)\n"
				+ "    DECLARE @b TABLE (id int)\n"
				+ "    INSERT INTO @a (id) VALUES (1)\n"
				+ "    INSERT INTO @b (id) SELECT id FROM @a\n"
				+ "END");

		// `@a` and `@b` each map to their own temp table, `#a` and `#b`, including where `@a` is
		// read in the second statement's SELECT.
		assertInOrder(dm, "INSERT INTO #a (ID) VALUES (1);", "INSERT INTO #b (ID) SELECT ID FROM #a;");
	}

	@Test
	public void fetchStatusTestsTheCursorLastFetched() {
		String dm = convert("CREATE PROCEDURE [dbo].[usp_Walk]\n"
				+ "AS\n"
				+ "BEGIN\n"
				+ "    DECLARE @id int\n"
				+ "    DECLARE c1 CURSOR FOR SELECT id FROM dbo.Orders\n"
				+ "    OPEN c1\n"
				+ "    FETCH NEXT FROM c1 INTO @id\n"
				+ "    WHILE @@FETCH_STATUS = 0\n"
				+ "        FETCH NEXT FROM c1 INTO @id\n"
				+ "END");

		// `@@FETCH_STATUS` is tested against the cursor named in the preceding FETCH, C1, rather
		// than a generic `cur`.
		assertTrue(!dm.contains("cur%") && dm.contains("C1%FOUND"), dm);
	}

	@Test
	public void valuesRowsBecomeSelectsJoinedByUnionAll() {
		// the rules a user keeps after leaving the derived-table rule out
		List<ConvertRule> rules = transformer.getSyntaxConvert().getTransformRules();
		// removeIf needs a mutable list. Dropping FromDerivedTable leaves the VALUES rows to the
		// remaining rules.
		rules.removeIf(rule -> rule.getName().equals("FromDerivedTable"));
		String dm = transformer.getSyntaxConvert().transformObject(
				"CREATE VIEW [dbo].[vw_V] AS SELECT v.a FROM (VALUES (1, 'x'), (2, 'y')) AS v(a, b)", rules, new BaseItem());

		// Each VALUES row becomes a SELECT joined by UNION ALL, and the alias with its column list
		// stays outside the brackets.
		assertTrue(normalize(dm).contains("FROM ( SELECT 1, 'x' UNION ALL SELECT 2, 'y') AS V(A, B)"), dm);
	}

	@Test
	public void variableSetWithTheColumnTakesItsNewValue() {
		String dm = convert("CREATE PROCEDURE [dbo].[usp_Take]\n"
				+ "AS\n"
				+ "BEGIN\n"
				+ "    DECLARE @q int\n"
				+ "    UPDATE dbo.Stock SET @q = qty = qty - 1 WHERE id = 1\n"
				+ "END");

		// `SET @q = qty = qty - 1` splits into the column assignment plus RETURN ... INTO, so the
		// variable receives the column's new value.
		assertInOrder(dm, "UPDATE SALES.STOCK SET QTY= QTY - 1 WHERE ID = 1 RETURN QTY INTO DM_q;");
	}

	@Test
	public void compoundColumnUpdateAppliesTheWholeExpression() {
		String dm = convert("CREATE PROCEDURE [dbo].[usp_Scale]\n"
				+ "AS\n"
				+ "BEGIN\n"
				+ "    UPDATE dbo.Stock SET qty *= 2 + 1 WHERE id = 1\n"
				+ "END");

		// The whole right side is bracketed: `qty *= 2 + 1` gives QTY*3, not QTY*2 + 1.
		assertInOrder(dm, "UPDATE SALES.STOCK SET QTY= QTY*( 2 + 1) WHERE ID = 1;");
	}
}
