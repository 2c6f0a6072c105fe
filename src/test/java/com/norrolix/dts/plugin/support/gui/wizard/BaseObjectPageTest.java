/*
 * Tests two behaviours of the object page in an SWT shell. Sorting the table must keep each row's
 * check mark matched to its item, and choosing a target object in one row's cell editor must
 * rename only that row. Both tests build the page from a wizard with its plugin set. They replace
 * totalItems directly and call refreshDatas so that the viewer shows the new items.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.plugin.mysql.dm7.gui.wizard.TransformWizard;
import com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The object list sorted by a column still shows the objects checked that are checked.
 */
class BaseObjectPageTest {

	@Test
	void sortedRowsKeepTheirCheckMarks() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Shell shell = new Shell(Display.getDefault());
		try {
			TransformWizard wizard = new TransformWizard();
			wizard.setPluginer(new Transformer());
			BaseObjectPage page = (BaseObjectPage) wizard.getPage("Object");
			page.lazyCreateControl(shell);
			page.totalItems = new ArrayList<BaseItem>();
			// Items go in as b (checked) then a (unchecked), so an ascending sort by source object
			// swaps their rows.
			for (String name : new String[] { "b", "a" }) {
				TransformItem item = new TransformItem();
				item.setSourceTable(new Table(name));
				item.setChecked(name.equals("b"));
				page.totalItems.add(item);
			}
			page.tableViewer.refreshDatas();

			page.tableViewer.afterSorted(BaseObjectPage.SOURCE_OBJECT_COLUMN, SWT.UP);

			// Each row's displayed check is compared with the isChecked flag of the item the
			// viewer now has at that index.
			for (int i = 0; i < page.tableViewer.getElementCount(); i++) {
				assertEquals(((BaseItem) page.tableViewer.getElement(i)).isChecked(), page.tableViewer.isChecked(i));
			}
			// After the ascending sort, a is row 0 and b is row 1, so only row 1 carries a check.
			assertEquals(true, page.tableViewer.isChecked(1));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void aChosenTargetObjectLeavesTheOtherRowsAlone() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Shell shell = new Shell(Display.getDefault());
		try {
			com.norrolix.dts.plugin.mysql.dm7.gui.wizard.compare.CompareWizard wizard = new com.norrolix.dts.plugin.mysql.dm7.gui.wizard.compare.CompareWizard();
			wizard.setPluginer(new com.norrolix.dts.plugin.mysql.dm7.compare.Comparator());
			BaseObjectPage page = (BaseObjectPage) wizard.getPage("Object");
			page.lazyCreateControl(shell);
			page.totalItems = new ArrayList<BaseItem>();
			for (String name : new String[] { "T1", "T10" }) {
				CompareItem item = new CompareItem();
				item.setItemType(0);
				item.setDestObject(new Table(name));
				page.totalItems.add(item);
			}
			page.tableViewer.refreshDatas();

			((CCombo) page.tableViewer.getCellEditor(4).getControl()).setText("T10");
			page.doModify(page.totalItems.get(1), 4, null);

			// The first row must keep T1 while only the modified second row takes T10.
			assertEquals("T1", page.totalItems.get(0).getDestObjectName());
			assertEquals("T10", page.totalItems.get(1).getDestObjectName());
		} finally {
			shell.dispose();
		}
	}
}
