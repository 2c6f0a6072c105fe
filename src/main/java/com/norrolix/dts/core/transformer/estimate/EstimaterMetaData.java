/*
 * Metadata for estimate plug-ins; it differs from BaseMetaData only in creating an
 * EstimaterConfigMode.
 */
package com.norrolix.dts.core.transformer.estimate;

import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.transformer.BaseMetaData;

public class EstimaterMetaData extends BaseMetaData {

	public EstimaterMetaData(IEstimater estimater) {
		super(estimater);
	}

	@Override
	protected BaseConfigMode createConfigMode() {
		return new EstimaterConfigMode();
	}
}
