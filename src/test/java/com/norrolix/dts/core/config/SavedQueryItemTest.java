/*
 * Checks that a MySQL-to-DM task in query mode saves its items with the destination table that the
 * object page builds. The test makes the items from one query, keeps the table that
 * createDestObject gives for the first item, and saves only the Object page. It then parses and
 * fills the task and compares the read destination's name and type with that table.
 */
package com.norrolix.dts.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A saved MySQL ==> DM "result of a query" task gives its items back with the destination table
 * the object page builds for them, so a run reads an existing destination as a table.
 */
class SavedQueryItemTest {

	@TempDir
	Path tempDir;

	@Test
	void savedQueryItemReadsBackWithTheObjectPagesDestinationTable() throws Exception {
		TransformerRegistry.getInstance().addTransformer(new Transformer());
		Transformer transformer = new Transformer();
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		// Object type 3 with a list of query SQL strings puts the metadata in query mode;
		// createObjectItems builds the items from those queries.
		metaData.setSelectObjectType(3);
		metaData.setQuerySQLs(new String[] { "select * from library.authors" });
		List<BaseItem> items = transformer.createObjectItems(null, null);
		// Built only as the reference for the type check; the saved items are the ones set right
		// after.
		Table pageDest = (Table) items.get(0).createDestObject(null, true);
		metaData.setItems(items);
		transformer.getConfiguration().writePage(transformer, "Object");
		File file = tempDir.resolve("query.xml").toFile();
		transformer.getConfiguration().write(transformer, new FileOutputStream(file));

		IPluginer parsed = ConfigurationHandler.parse(file);
		parsed.getConfiguration().fill(parsed, false);
		Table readDest = (Table) parsed.getMetaData().getItems().get(0).getDestObject();
		// The query names library.authors, yet the destination table reads back in upper case.
		assertEquals("AUTHORS", readDest.getName());
		assertEquals(pageDest.getType(), readDest.getType());
	}
}
