/*
 * Checks that parsing help-context XML drops contexts with an empty id, trims descriptions, and
 * labels each context by title or the last dotted part of its id.
 */
package com.norrolix.tool.help;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class HelpSystemTest {

	@Test
	void parseKeepsContextsWithIdAndLabelsThemByTitleOrLastIdPart() throws Exception {
		String xml = "<contexts>"
				+ "<context id=\"com.norrolix.dts.JobDialogCreate\"><description>\n  Creates a job.\n</description></context>"
				+ "<context id=\"\"><description>no id</description></context>"
				+ "<context id=\"a.b.Page\" title=\"Source page\"><description>Pick the source.</description></context>"
				+ "</contexts>";
		List<HelpSystem.HelpContext> contexts = HelpSystem.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

		// Three contexts go in, and the one with id "" is dropped, leaving two.
		assertEquals(2, contexts.size());
		assertEquals("Creates a job.", contexts.get(0).description);
		// With no title, the label is the id's text after its last dot.
		assertEquals("JobDialogCreate", contexts.get(0).getLabel());
		assertEquals("Source page", contexts.get(1).getLabel());
	}
}
