/*
 * Object selection page that swaps in the Access-specific table mapping dialog for every item
 * except queries.
 */
package com.norrolix.dts.plugin.access.dm7.gui.wizard;

import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.access.dm7.gui.dialog.AccessDm7TableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;

public class TransformObjectPage extends ToDm7TransformObjectPage {
	@Override
	protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
		// Any item type other than QUERY gets AccessDm7TableMappingDialog; QUERY items fall back
		// to the parent's dialog.
		if (transformItem.getItemType() != ItemType.QUERY) {
			return new AccessDm7TableMappingDialog(getShell());
		}
		return super.createTableMappingDialog(transformItem);
	}
}
