/*
 * Writes Word documents into temp folders and checks the source names that Transformer.createItem
 * gives them. The first document holds three real tables and checks how they are named; the second
 * holds only paragraphs read as comma-separated text and checks that a quoted header keeps an
 * escaped quote.
 */
package com.norrolix.dts.plugin.word.dm7.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.word.WordHandlerFactory;
import com.norrolix.common.word.WordWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.WordTransformFile;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tables a Word ==> DM run offers for a document read as tables: each named by the paragraph
 * before it, or by the file name and its number where that text is blank or taken.
 */
class TransformerTest {

	@Test
	void blankOrRepeatedTitlesGetTheFileName(@TempDir Path dir) throws Exception {
		String file = dir.resolve("report.docx").toString();
		WordWriter writer = WordHandlerFactory.getWordWriter(file);
		Object document = writer.createDocument(file);
		// Titles PEOPLE, blank and PEOPLE give PEOPLE, report1 and report2: the blank and the
		// repeated title both take the file name without its extension plus a running number.
		for (String title : new String[] { "PEOPLE", "", "PEOPLE" }) {
			Object table = writer.createTable(document, title, 1, 1);
			// The header cell ID at row 0 and the value 1 at row 1.
			writer.setCellValue(table, 0, 0, "ID", null);
			writer.setCellValue(table, 1, 0, "1", null);
		}
		writer.write(document);
		writer.close(document);
		WordTransformFile word = new WordTransformFile();
		word.setDtsFileFullPath(file, true);
		// false reads the document's tables; the second test sets true to read paragraph text as
		// rows instead.
		word.setReadString(false);

		List<String> names = new ArrayList<String>();
		for (BaseItem item : new Transformer().createItem(word)) {
			names.add(item.getSourceObject().getName());
		}
		assertEquals(List.of("PEOPLE", "report1", "report2"), names);
	}

	@Test
	void doubledQuoteInAQuotedHeaderReadsAsOneQuote(@TempDir Path dir) throws Exception {
		String file = dir.resolve("notes.docx").toString();
		try (XWPFDocument document = new XWPFDocument(); FileOutputStream out = new FileOutputStream(file)) {
			// Standard CSV quoting: inside the quoted field, each doubled quote stands for one
			// quote, so the field reads say "hi".
			document.createParagraph().createRun().setText("id,\"say \"\"hi\"\"\"");
			document.createParagraph().createRun().setText("1,x");
			document.write(out);
		}
		WordTransformFile word = new WordTransformFile();
		word.setDtsFileFullPath(file, true);
		word.setReadString(true);
		// The first paragraph supplies the column names rather than a data row.
		word.setShowColumnHead(true);

		// The document yields one item; column 1 is the second, quoted field of the header.
		Column[] columns = ((TransformItem) new Transformer().createItem(word).get(0)).getSourceTable().getColumns();
		assertEquals("say \"hi\"", columns[1].getColumnName());
	}
}
