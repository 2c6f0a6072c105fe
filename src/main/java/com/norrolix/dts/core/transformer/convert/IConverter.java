/*
 * Conversion plugin contract: a fixed category with id 2 and an empty label, access to all
 * conversion rules, and a default plugin type of CONVERT.
 */
package com.norrolix.dts.core.transformer.convert;

import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.List;

public interface IConverter extends IPluginer{

	Category DB_TO_DM =  new Category(2, "", false);
	
	List<ConvertRule> getAllRules();
	
	@Override
	default PluginType getPluginType() {
		return PluginType.CONVERT;
	}
}
