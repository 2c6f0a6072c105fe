/*
 * Opens the rule dialog without blocking on a CHAR_TRIM rule for a one-column CHAR table. The test
 * changes the first row's ColumnMatch value as the cell editor would, then closes without
 * confirming. It expects the rule's first match to keep its value "char".
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ColumnMatch;
import com.norrolix.dts.core.model.DataConvertRule;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.DataConvertRules;
import com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * A condition edited in the rule dialog and then cancelled.
 */
class DataConvertRuleDialogTest {

	@Test
	void cancelledEditLeavesTheRule() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Shell shell = new Shell(Display.getDefault());
		try {
			Column column = new Column();
			column.setColumnName("NAME");
			column.setColumnTypeName("CHAR");
			Table table = new Table("T1");
			// The single CHAR column gives the dialog a column for the rule's condition.
			table.setColumns(new Column[] { column });
			TransformItem item = new TransformItem();
			item.setSourceTable(table);
			DataConvertRule rule = DataConvertRules.CHAR_TRIM.copyTo();

			DataConvertRuleDialog dialog = new DataConvertRuleDialog(shell, rule, new Transformer(), item);
			// With blocking off, open returns at once instead of running the event loop, so the
			// test can edit the row and close the dialog itself.
			dialog.setBlockOnOpen(false);
			dialog.open();
			// The value cell's editor writes the typed text into the row's element.
			((ColumnMatch) findTable(dialog.getShell()).getItem(0).getData()).setValue("varchar");
			// Closing without OK is the cancel whose effect is checked below.
			dialog.close();

			// The row's element must not be the rule's own match: the typed "varchar" is dropped
			// and "char" stays.
			assertEquals("char", rule.getMatchs()[0].getValue());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * A depth-first search through nested composites that returns the first SWT Table found, or
	 * null if there is none. The SWT class is written out in full because the model's Table is
	 * imported.
	 */
	private static org.eclipse.swt.widgets.Table findTable(Composite composite) {
		for (Control child : composite.getChildren()) {
			if (child instanceof org.eclipse.swt.widgets.Table) {
				return (org.eclipse.swt.widgets.Table) child;
			}
			if (child instanceof Composite) {
				org.eclipse.swt.widgets.Table table = findTable((Composite) child);
				if (table != null) {
					return table;
				}
			}
		}
		return null;
	}
}
