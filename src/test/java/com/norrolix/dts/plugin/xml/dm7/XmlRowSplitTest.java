package com.norrolix.dts.plugin.xml.dm7;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.norrolix.dts.plugin.xml.dm7.dialect.XMLDmDialectAdapter;
import com.norrolix.dts.plugin.xml.dm7.transformer.Transformer;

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
				adapter.splitRowStr("1,first, second, and \"third\",\"Tea, green\",3.50", 4, 1));
		assertArrayEquals(new String[] { "a, b", "2", "say \"hi\"" },
				adapter.splitRowStr("a, b,2,\"say \"\"hi\"\"\"", 3, 0));
		assertArrayEquals(new String[] { "1", "NULL", "NULL" }, adapter.splitRowStr("1,NULL,NULL", 3, 1));
		// a row without a CLOB column splits at the commas outside quotes
		assertArrayEquals(new String[] { "1", "x, y", "z" }, adapter.splitRowStr("1,\"x, y\",z", 3, -1));
	}
}
