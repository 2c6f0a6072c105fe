/*
 * Contract for estimate plug-ins. It reports PluginType.ESTIMATE unless overridden and requires
 * SQL statistic updates by type and count. Two shared categories, with ids 1 and 2, take their
 * labels from message keys.
 */
package com.norrolix.dts.core.transformer.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.estimate.EstimateSqlType;
import com.norrolix.dts.core.transformer.IPluginer;

/**
 * Plug-in interface of the estimate plug-in type
 */
public interface IEstimater extends IPluginer {
	
	Category DM_TO_DM = new Category(1, Messages.getMessage("estimater.category.dm2dm"), false);
	Category DB_TO_DM = new Category(2, Messages.getMessage("estimater.category.db2dm"), false);

	@Override
	default PluginType getPluginType() {
		return PluginType.ESTIMATE;
	}

	void updateSqlInfoSummary(EstimateSqlType type , int count);

}
