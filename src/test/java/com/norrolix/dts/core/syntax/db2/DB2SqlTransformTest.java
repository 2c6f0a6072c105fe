/*
 * Runs DB2SqlTransform.transform on DB2 definitions of a procedure, a trigger, a materialized
 * query table and a scalar function. The output is compared with the exact DM text, which omits
 * the CREATE head and starts at what follows the name. The boolean argument is true only for the
 * query table. Trigger calls also pass the destination table name. A last test checks how
 * parseSchemaNameAndTableName finds the single table of a query.
 */
package com.norrolix.dts.core.syntax.db2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.dts.plugin.db2.dm7.dialect.DB2DmDialectAdapter;
import com.norrolix.dts.plugin.db2.dm7.transformer.Transformer;

import org.junit.jupiter.api.Test;

/**
 * DB2SqlTransform on definitions as the DB2 catalog keeps them, called the way
 * DB2DmDialectAdapter (procedures, triggers, materialized query tables) and the DB2 transformer
 * (table of a query used as source) call it.
 */
class DB2SqlTransformTest {

	/**
	 * A single adapter over a DB2 transformer is shared by every test in the class.
	 */
	private static final DB2DmDialectAdapter ADAPTER = new DB2DmDialectAdapter(new Transformer());

	@Test
	void procedureMovesDeclarationsAndHandlersAndTurnsWhileIntoLoop() {
		String definition = "CREATE PROCEDURE HR.RAISE_PAY (IN P_DEPT CHAR(3), INOUT P_RATE DECIMAL(5,2), OUT P_DONE INTEGER)\n"
				+ "LANGUAGE SQL\n"
				+ "BEGIN\n"
				+ "  DECLARE V_ID INTEGER DEFAULT 0;\n"
				+ "  DECLARE V_NOTE LONG VARCHAR;\n"
				+ "  DECLARE V_END SMALLINT DEFAULT 0;\n"
				+ "  DECLARE C1 CURSOR WITH HOLD FOR SELECT ID FROM HR.EMP WHERE DEPT = P_DEPT;\n"
				+ "  DECLARE CONTINUE HANDLER FOR NOT FOUND SET V_END = 1;\n"
				+ "  DECLARE EXIT HANDLER FOR SQLEXCEPTION SET P_DONE = -1;\n"
				+ "  SET P_DONE = 0;\n"
				+ "  OPEN C1;\n"
				+ "  FETCH C1 INTO V_ID;\n"
				+ "  WHILE V_END = 0 DO\n"
				+ "    IF V_ID > 100 THEN\n"
				+ "      UPDATE HR.EMP SET PAY = PAY * P_RATE WHERE ID = V_ID;\n"
				+ "    ELSE\n"
				+ "      SET P_DONE = P_DONE + 1;\n"
				+ "    END IF;\n"
				+ "    FETCH C1 INTO V_ID;\n"
				+ "  END WHILE;\n"
				+ "  CLOSE C1;\n"
				+ "END";
		// The head (CREATE PROCEDURE name) is the adapter's: the body starts at the parameters, with
		// the name before the mode, and the data types mapped for DM (LONG VARCHAR is TEXT).
		String expected = " (P_DEPT IN CHAR(3),P_RATE IN OUT DECIMAL(5,2),P_DONE  OUT INTEGER) AS\n"
				+ "   V_ID INTEGER DEFAULT 0;\n"
				+ "   V_NOTE TEXT;\n"
				+ "   V_END SMALLINT DEFAULT 0; C1 CURSOR FOR SELECT ID FROM HR.EMP WHERE DEPT = P_DEPT;\n"
				+ "BEGIN\n"
				+ "  SET P_DONE = 0;\n"
				+ "  OPEN C1;\n"
				+ "  FETCH C1 INTO V_ID;\n"
				+ "  WHILE V_END = 0 LOOP\n"
				+ "    IF V_ID > 100 THEN\n"
				+ "      UPDATE HR.EMP SET PAY = PAY * P_RATE WHERE ID = V_ID;\n"
				+ "    ELSE\n"
				+ "      SET P_DONE = P_DONE + 1;\n"
				+ "    END IF;\n"
				+ "    FETCH C1 INTO V_ID; END LOOP;\n"
				+ "  CLOSE C1;\n"
				+ "EXCEPTION\n"
				+ " WHEN NOTFOUND THEN  SET V_END = 1;\n"
				+ " WHEN OTHERS THEN  SET P_DONE = -1;\n"
				+ "END";
		// In the output, INOUT becomes IN OUT and the mode follows each parameter name.
		// Declarations lose DECLARE and move before BEGIN, and the cursor loses WITH HOLD. The two
		// handlers become WHEN NOTFOUND and WHEN OTHERS clauses under EXCEPTION. WHILE ... DO
		// becomes LOOP, with END LOOP joined to the line before.
		assertEquals(expected, DB2SqlTransform.transform(ADAPTER, definition, false));
	}

	@Test
	void statementInABlockRunsThroughExecuteImmediateWithItsQuotesDoubled() {
		String definition = "CREATE PROCEDURE HR.MAKE_T ()\nLANGUAGE SQL\nBEGIN\n"
				+ "  CREATE TABLE HR.T1 (A CHAR(1) DEFAULT 'Y');\nEND";
		// A table created inside the block runs through EXECUTE IMMEDIATE: 'Y' becomes ''Y'', and
		// the semicolon moves outside the quoted text.
		assertEquals(" () AS\nBEGIN\nEXECUTE IMMEDIATE 'CREATE TABLE HR.T1 (A CHAR(1) DEFAULT ''Y'')';\nEND",
				DB2SqlTransform.transform(ADAPTER, definition, false));
	}

	@Test
	void triggerGetsTheDestinationTableAndColonBeforeReferencingNames() {
		String definition = "CREATE TRIGGER HR.EMP_STAMP NO CASCADE BEFORE UPDATE ON HR.EMP\n"
				+ "REFERENCING NEW AS N\n"
				+ "FOR EACH ROW MODE DB2SQL\n"
				+ "BEGIN ATOMIC\n"
				+ "  SET N.CHANGED = CURRENT TIMESTAMP;\n"
				+ "END";
		// NO CASCADE, MODE DB2SQL and ATOMIC are dropped, and the table becomes the destination
		// name passed in. The referencing name N gets a colon, and CURRENT TIMESTAMP becomes
		// CURRENT_TIMESTAMP(0).
		String expected = " BEFORE UPDATE ON \"DEST\".\"EMP\" \n"
				+ "REFERENCING NEW AS N\n"
				+ "FOR EACH ROW\n"
				+ "BEGIN\n"
				+ "  SET :N.CHANGED = CURRENT_TIMESTAMP(0);\n"
				+ "END";
		assertEquals(expected, DB2SqlTransform.transform(ADAPTER, definition, false, "\"DEST\".\"EMP\""));
	}

	@Test
	void materializedQueryTableKeepsTheQueryWithoutParenthesesAndRefreshOptions() {
		String definition = "create table hr.dept_pay as (select dept, sum(pay) as total from hr.emp group by dept)\n"
				+ "data initially deferred refresh deferred";
		// Column and table names come out in upper case while keywords and the alias total keep
		// their case.
		assertEquals(" as select DEPT, sum(PAY) as total from HR.EMP group by DEPT",
				DB2SqlTransform.transform(ADAPTER, definition, true));
	}

	@Test
	void scalarFunctionBodyIsWrappedAndNotVariantIsDeterministic() {
		String definition = "CREATE FUNCTION HR.NEXT_ID (P INTEGER) RETURNS INTEGER LANGUAGE SQL NOT VARIANT RETURN P + 1";
		// RETURNS becomes RETURN, NOT VARIANT becomes DETERMINISTIC, and the single RETURN is
		// wrapped in BEGIN and END followed by a line break.
		assertEquals(" (P INTEGER) RETURN INTEGER\nDETERMINISTIC AS\nBEGIN\n RETURN P + 1;\nEND\n",
				DB2SqlTransform.transform(ADAPTER, definition, false));
	}

	@Test
	void queryNamesItsOnlyTable() {
		// Names keep the query's case; without a schema the schema slot is null. A query with two
		// tables, or with no table name at all, gives two nulls.
		assertArrayEquals(new String[] { "hr", "emp" },
				DB2SqlTransform.parseSchemaNameAndTableName("select * from hr.emp where id = 1"));
		assertArrayEquals(new String[] { null, "EMP" },
				DB2SqlTransform.parseSchemaNameAndTableName("SELECT NAME FROM EMP E ORDER BY NAME"));
		assertArrayEquals(new String[2], DB2SqlTransform.parseSchemaNameAndTableName("select * from a.t1, b.t2"));
		assertArrayEquals(new String[2], DB2SqlTransform.parseSchemaNameAndTableName("select from"));
	}
}
