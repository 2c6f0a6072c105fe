package com.norrolix.dts.plugin.oscar.dm7.dialect;

import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.transformer.IPluginer;

/**
 * Adapter from ShenTong (Oscar) to DM7. Type names DM does not know are mapped to their DM
 * counterparts; every other type keeps its name.
 */
public class OscarDmDialectAdapter extends DialectAdapter {

	public OscarDmDialectAdapter(IPluginer transformer) {
		super(transformer);
	}

	/**
	 * Keys are upper-case source type names.
	 */
	@Override
	protected void initDataTypeMap() {
		dataTypeMap.put("INT2", "SMALLINT");
		dataTypeMap.put("INT4", "INT");
		dataTypeMap.put("INT8", "BIGINT");
		dataTypeMap.put("SERIAL", "INT");
		dataTypeMap.put("BIGSERIAL", "BIGINT");
		dataTypeMap.put("FLOAT4", "FLOAT");
		dataTypeMap.put("FLOAT8", "DOUBLE");
		dataTypeMap.put("DOUBLE PRECISION", "DOUBLE");
		dataTypeMap.put("BPCHAR", "CHAR");
		dataTypeMap.put("NAME", "VARCHAR");
		dataTypeMap.put("BOOL", "BIT");
		dataTypeMap.put("BOOLEAN", "BIT");
		// Bit strings are read as text by the copy task, so they are kept as text.
		dataTypeMap.put("BIT", "VARCHAR");
		dataTypeMap.put("VARBIT", "VARCHAR");
		dataTypeMap.put("BIT VARYING", "VARCHAR");
		dataTypeMap.put("BYTEA", "BLOB");
		dataTypeMap.put("TEXT", "TEXT");
		dataTypeMap.put("TIMETZ", "TIME WITH TIME ZONE");
		dataTypeMap.put("TIMESTAMPTZ", "TIMESTAMP WITH TIME ZONE");
		dataTypeMap.put("INTERVALYM", "INTERVAL YEAR TO MONTH");
		dataTypeMap.put("INTERVALDS", "INTERVAL DAY TO SECOND");
	}

	/**
	 * Tables, views, sequences and synonyms are read from the ShenTong catalog.
	 */
	@Override
	public Strategy[] supportSchemaObjectStrategys() {
		return new Strategy[] { Strategy.CREATE, Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS,
				Strategy.TRANSFORM_SEQUENCES, Strategy.TRANSFORM_SYNONYM };
	}
}
