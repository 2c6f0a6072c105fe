/*
 * Builds on DmDmDialectAdapter and changes only the data type map and three lists of supported
 * strategies.
 */
package com.norrolix.dts.plugin.dm6.dm7.dialect;

import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.dialect.DmDmDialectAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Dm6Dm7DialectAdapter extends DmDmDialectAdapter {
	public Dm6Dm7DialectAdapter(IPluginer transformer) {
		super(transformer);
	}

	@Override
	protected void initDataTypeMap() {
		// The parent's entries load first, so these puts replace any parent mapping for the same
		// key. Afterwards MONEY yields DECIMAL, and both BOOL and BOOLEAN yield BIT.
		super.initDataTypeMap();
		dataTypeMap.put("MONEY", "DECIMAL");
		dataTypeMap.put("BOOL", "BIT");
		dataTypeMap.put("BOOLEAN", "BIT");
	}

	@Override
	public Strategy[] supportSchemaObjectStrategys() {
		return new Strategy[] { Strategy.CREATE, Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS,
				Strategy.TRANSFORM_SEQUENCES, Strategy.TRANSFORM_PROCEDURE_FUNCTIONS,
				Strategy.TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS, Strategy.TRANSFORM_PACKAGES,
				Strategy.TRANSFORM_SYNONYM };
	}

	@Override
	public List<Strategy> supportTableCompareStrategy() {
		// Copies the parent's list into a new one, so COMPARE_DDL is appended last without
		// touching the list the parent returned.
		List<Strategy> strategies = new ArrayList<Strategy>();
		strategies.addAll(super.supportTableCompareStrategy());
		strategies.add(Strategy.COMPARE_DDL);
		return strategies;
	}

	@Override
	public List<Strategy> supportSeqCompareStrategy() {
		// Arrays.asList gives a fixed-size list, so callers can read or replace entries but not
		// add or remove them.
		return Arrays.asList(new Strategy[] { Strategy.COMPARE_ATTRIBUTE, Strategy.COMPARE_SEQ_START,
				Strategy.COMPARE_SEQ_INCREMENT, Strategy.COMPARE_SEQ_MIN, Strategy.COMPARE_SEQ_MAX,
				Strategy.COMPARE_SEQ_CUR, Strategy.COMPARE_SEQ_CYCLE });
	}
}
