/*
 * Schema mapping wizard page that, after the base class has fetched schema names, locks the
 * destination schema combo in the mapping table's third cell editor.
 */
package com.norrolix.dts.plugin.dm7.oracle.gui.wizard;

import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

import org.eclipse.swt.custom.CCombo;

/****************************************************************
 * Description : 目标库为Oracle时目标模式名不可编辑
 *****************************************************************/
public class TransformModePage extends BaseCustomTransformModePage {
	@Override
	protected void fetchSchemas() {
		super.fetchSchemas();
		// 抓取模式名后设置控件不可编辑
		TableComboBoxCellEditor destSchemaEditor = (TableComboBoxCellEditor) tableViewer.getCellEditors()[2];
		CCombo cCombo = destSchemaEditor.getControl();
		// With editing off, the user can still pick a listed schema but cannot type a new name.
		cCombo.setEditable(false);
	}
}
