package com.norrolix.dts.plugin.xml.dm7;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.plugin.xml.dm7.dialect.XMLDmDialectAdapter;
import com.norrolix.dts.plugin.xml.dm7.transformer.Transformer;

import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * The rows of an XML export as XML ==> DM splits them: text is quoted, a CLOB is written as it is,
 * commas and quotes included, wherever its column stands.
 */
class XmlRowSplitTest {

	@Test
	void clobKeepsItsCommasAndQuotesWhereverItStands() {
		XMLDmDialectAdapter adapter = new XMLDmDialectAdapter(new Transformer());
		assertArrayEquals(new String[] { "1", "first, second, and \"third\"", "Tea, green", "3.50" },
				adapter.splitRowStr("1,first, second, and \"third\",\"Tea, green\",3.50",
						columns(Types.INTEGER, Types.CLOB, Types.VARCHAR, Types.DECIMAL)));
		assertArrayEquals(new String[] { "a, b", "2", "say \"hi\"" },
				adapter.splitRowStr("a, b,2,\"say \"\"hi\"\"\"", columns(Types.LONGVARCHAR, Types.INTEGER, Types.VARCHAR)));
		assertArrayEquals(new String[] { "1", "NULL", "NULL" },
				adapter.splitRowStr("1,NULL,NULL", columns(Types.INTEGER, Types.CLOB, Types.VARCHAR)));
		// a row without a CLOB column splits at the commas outside quotes
		assertArrayEquals(new String[] { "1", "x, y", "z" },
				adapter.splitRowStr("1,\"x, y\",z", columns(Types.INTEGER, Types.VARCHAR, Types.VARCHAR)));
	}

	private static Column[] columns(int... types) {
		Column[] columns = new Column[types.length];
		for (int i = 0; i < types.length; i++) {
			columns[i] = new Column();
			columns[i].setColumnType(types[i]);
		}
		return columns;
	}
}
