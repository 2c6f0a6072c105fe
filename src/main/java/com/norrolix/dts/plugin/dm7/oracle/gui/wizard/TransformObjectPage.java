/*
 * Object selection page that supplies DM7-to-Oracle mapping dialogs: procedures and all non-query
 * items open this plugin's dialogs, while query items keep the base page's dialog.
 */
package com.norrolix.dts.plugin.dm7.oracle.gui.wizard;

import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.dm7.oracle.gui.dialog.Dm7OracleProcedureMappingDialog;
import com.norrolix.dts.plugin.dm7.oracle.gui.dialog.Dm7OracleTableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformObjectPage;

public class TransformObjectPage extends BaseTransformObjectPage {
	@Override
	protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
		MappingDialog td = null; 
		// Only QUERY items fall back to the inherited dialog; every other item type gets the
		// Oracle table dialog.
		if(transformItem.getItemType() != ItemType.QUERY){
			td = new Dm7OracleTableMappingDialog(getShell());
		} else {
			td = super.createTableMappingDialog(transformItem);
		}
		return td;
	}

	@Override
	protected MappingDialog createProcedureMappingDialog(TransformItem transformItem) {
		return new Dm7OracleProcedureMappingDialog(getShell());
	}
}
