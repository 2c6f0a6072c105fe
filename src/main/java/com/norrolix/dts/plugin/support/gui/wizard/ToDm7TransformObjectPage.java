/*
 * Transform-object page whose overrides of setDefaultStrategies and createTableMappingDialog only
 * call the BaseTransformObjectPage versions, so it behaves exactly like the base page.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;

/**
 * to DM7的转换对象页面
 */
public class ToDm7TransformObjectPage extends BaseTransformObjectPage {

	@Override
	protected void setDefaultStrategies(BaseItem transformItem) {
		super.setDefaultStrategies(transformItem);
	}

	@Override
	protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
		return super.createTableMappingDialog(transformItem);
	}
}
