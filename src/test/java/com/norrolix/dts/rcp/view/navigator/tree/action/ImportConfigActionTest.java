/*
 * Checks that a failed config import leaves the target plugin's file untouched. A dm7.xml
 * transformer writes its configuration to a task file. The target plugin is of type CONVERT, and
 * the registry holds no CONVERT pluginer with that transformer's id. doImport must therefore
 * throw, and the target file must still read kept.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norrolix.common.util.FileUtil;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.plugin.dm7.xml.transformer.Transformer;
import com.norrolix.dts.rcp.model.Plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportConfigActionTest {

	@TempDir
	Path tempDir;

	/**
	 * A transform task imported into a plugin of another type that has no pluginer of that id
	 * fails, and the plugin keeps its own file.
	 */
	@Test
	void failedImportKeepsThePluginsFile() throws Exception {
		// Registering an instance makes the transformer's id known to the registry; the null check
		// below confirms there is still no CONVERT pluginer under it.
		TransformerRegistry.getInstance().addTransformer(new Transformer());
		IPluginer transformer = new Transformer();
		// The Config page is written into the configuration before the whole configuration is
		// saved to the task file.
		transformer.getConfiguration().writePage(transformer, "Config");
		File fromFile = tempDir.resolve("task.xml").toFile();
		transformer.getConfiguration().write(transformer, new FileOutputStream(fromFile));
		// This is the precondition that makes the import fail: no CONVERT pluginer with this id
		// exists.
		assertNull(TransformerRegistry.getInstance().getPluginer(PluginType.CONVERT, transformer.getId()));

		Plugin plugin = new Plugin();
		plugin.setType(PluginType.CONVERT);
		File toFile = tempDir.resolve("42.xml").toFile();
		// Known content, so any overwrite, truncation or replacement by doImport shows up in the
		// read below.
		FileUtil.writeText(toFile, "kept", "UTF-8");

		// doImport is called directly, so the action is built with a null argument.
		assertThrows(Exception.class, () -> new ImportConfigAction(null).doImport(fromFile, toFile, plugin));
		assertEquals("kept", FileUtil.readText(toFile));
	}
}
