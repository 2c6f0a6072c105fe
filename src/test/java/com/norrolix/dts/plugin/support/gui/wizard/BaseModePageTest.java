/*
 * Tests that the mode page's table viewer shows a freshly fetched schema row as unchecked, even
 * when the row shown before it was checked. totalItems is replaced twice with a new item for the
 * same schema, and the viewer is refreshed each time.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.plugin.mysql.dm7.gui.wizard.TransformWizard;
import com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The schema page shown again after Back or Continue: its rows are fetched anew, unchecked.
 */
class BaseModePageTest {

	@Test
	void refetchedSchemaShowsNoCheckOfTheRowBefore() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Shell shell = new Shell(Display.getDefault());
		try {
			TransformWizard wizard = new TransformWizard();
			wizard.setPluginer(new Transformer());
			BaseModePage page = (BaseModePage) wizard.getPage("Mode");
			page.lazyCreateControl(shell);
			// The checked item is shown first and the unchecked one second, so a leftover check
			// mark from the first refresh would show on row 0.
			for (boolean checked : new boolean[] { true, false }) {
				BaseItem item = page.createItem();
				item.setSourceSchema("library");
				item.setChecked(checked);
				page.totalItems = new ArrayList<BaseItem>();
				page.totalItems.add(item);
				page.tableViewer.refreshDatas();
			}

			assertFalse(page.tableViewer.isChecked(0));
		} finally {
			shell.dispose();
		}
	}
}
