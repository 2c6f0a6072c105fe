/*
 * Conversion metadata: uses a ConverterConfigMode and summarises the source and destination as the
 * type names of the plugin's source and destination data source types.
 */
package com.norrolix.dts.core.transformer.convert;

import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.convert.ConverterConfigMode;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.IPluginer;

public class ConverterMetaData extends BaseMetaData {

	public ConverterMetaData(IPluginer pluginer) {
		super(pluginer);
	}

	@Override
	protected BaseConfigMode createConfigMode() {
		return new ConverterConfigMode();
	}
	
	@Override
	public String getSourceSumary() {
		return DataSourceType.getTypeName(pluginer.getSourceType());
	}

	@Override
	public String getDestSumary() {
		return DataSourceType.getTypeName(pluginer.getDestType());
	}

}
