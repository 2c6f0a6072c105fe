/*
 * Narrows the DM-to-DM dialect adapter for dm6-to-dm6 transfers to a fixed set of eight
 * schema-object strategies.
 */
package com.norrolix.dts.plugin.dm6.dm6.dialect;

import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.dialect.DmDmDialectAdapter;

public class Dm6Dm6DialectAdapter extends DmDmDialectAdapter{
	
	public Dm6Dm6DialectAdapter(ITransformer transformer) {
		super(transformer);
	}

	@Override
	public Strategy[] supportSchemaObjectStrategys() {
		// A new array is returned on each call, so a caller that changes it does not affect later
		// calls.
		return new Strategy[]{
				Strategy.CREATE,
				Strategy.TRANSFORM_TABLES,
				Strategy.TRANSFORM_VIEWS,
				Strategy.TRANSFORM_SEQUENCES,
				Strategy.TRANSFORM_PROCEDURE_FUNCTIONS,
				Strategy.TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS,
				Strategy.TRANSFORM_PACKAGES,
				Strategy.TRANSFORM_SYNONYM
				};
	}

}
