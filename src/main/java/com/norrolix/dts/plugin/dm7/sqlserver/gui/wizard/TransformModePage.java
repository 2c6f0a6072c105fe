/*
 * After the base class loads the schemas, makes the destination-schema combo read-only, so only
 * listed schemas can be chosen.
 */
package com.norrolix.dts.plugin.dm7.sqlserver.gui.wizard;

import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

import org.eclipse.swt.custom.CCombo;

public class TransformModePage extends BaseCustomTransformModePage{

	@Override
	protected void fetchSchemas() {
		super.fetchSchemas();
		// Index 2 is the third column's cell editor, so this depends on the base table viewer's
		// column order.
		TableComboBoxCellEditor destSchemaEditor = (TableComboBoxCellEditor) tableViewer.getCellEditors()[2];
		CCombo cCombo = destSchemaEditor.getControl();
		cCombo.setEditable(false);
	}
	
}
