/*
 * Defines the comparison plugin contract. It adds two fixed categories with localised labels, a
 * marker string constant, access to a data writer and a comparison thread pool, and a default
 * plugin type of COMPARE.
 */
package com.norrolix.dts.core.transformer.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.data.writer.DataWriter;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.concurrent.ThreadPoolExecutor;

public interface IComparator extends IPluginer{

	/**
	 * The label is resolved through Messages when the interface is initialised; the ids are 1 and
	 * 2.
	 */
	Category DM_TO_DM = new Category(1, Messages.getMessage("dts.compare.category.dm_and_dm"), false);
	Category DB_TO_DM = new Category(2, Messages.getMessage("dts.compare.category.db_and_dm"), false);
	String NULL_STR = "<NULL>";
	
	DataWriter getDataWriter();
	
	ThreadPoolExecutor getCompareRunner();
	
	@Override
	default PluginType getPluginType() {
		return PluginType.COMPARE;
	}
}
