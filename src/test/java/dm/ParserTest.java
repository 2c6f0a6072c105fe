package dm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dm.npar.npar_stmt_t;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParserTest {

	@Test
	void findsTheTablesOfASelectWithAJoin() throws ParseException {
		Parser parser = new Parser("SELECT e.name, d.name FROM hr.emp e\nJOIN dept d ON e.dept_id = d.id WHERE e.sal > 10");
		npar_stmt_t stmt = (npar_stmt_t) parser.parse().single;
		assertEquals(npar_stmt_t.STMT_SELECT, stmt.stmt_type);
		assertEquals(List.of("hr.emp", "dept"), new ArrayList<String>(parser.getTvSet()));
	}

	@Test
	void rejectsABrokenStatementWithItsLineAndColumn() {
		Parser parser = new Parser("SELECT e.name,\n       FROM emp e");
		ParseException e = assertThrows(ParseException.class, parser::parse);
		assertTrue(e.getMessage().startsWith("line 2, column 8:"), e.getMessage());
		assertEquals(2, parser.getErrPos().getLine_no());
		assertEquals(8, parser.getErrPos().getCol_no());
		assertEquals("FROM", parser.getErrPos().getP_yytext());
	}
}
