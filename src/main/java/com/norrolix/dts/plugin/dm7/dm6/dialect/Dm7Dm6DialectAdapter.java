/*
 * Dialect adapter that extends the shared DM-to-DM adapter. It resets the destination table type
 * after conversion and maps time-zone date types to their plain forms. It also limits the schema
 * strategies offered to creation plus six object kinds.
 */
package com.norrolix.dts.plugin.dm7.dm6.dialect;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.dialect.DmDmDialectAdapter;

public class Dm7Dm6DialectAdapter extends DmDmDialectAdapter {

    public Dm7Dm6DialectAdapter(ITransformer transformer) {
        super(transformer);
    }

    @Override
    public void convertTable(BaseItem transformItem, Table sourceTable, Table destTable, boolean complex) {
        super.convertTable(transformItem, sourceTable, destTable, complex);
        // Runs after the parent conversion, so whatever table type the parent set is always
        // replaced with 0.
        destTable.setTableDbType(0);
    }

    @Override
    protected void initDataTypeMap() {
        super.initDataTypeMap();
        // Added after the parent's entries, so these override any mapping the parent gives for the
        // same keys. The time-zone part of such columns is dropped on conversion.
        dataTypeMap.put("TIME WITH TIME ZONE", "TIME");
        dataTypeMap.put("TIMESTAMP WITH TIME ZONE", "TIMESTAMP");
        dataTypeMap.put("DATETIME WITH TIME ZONE", "TIMESTAMP");
    }

    @Override
    public Strategy[] supportSchemaObjectStrategys() {
        // A new array is built on each call, holding CREATE and six transform strategies.
        Strategy strategies[] = new Strategy[]{
                Strategy.CREATE,
                Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS, Strategy.TRANSFORM_SEQUENCES,
                Strategy.TRANSFORM_PROCEDURE_FUNCTIONS, Strategy.TRANSFORM_PACKAGES, Strategy.TRANSFORM_SYNONYM};
        return strategies;
    }
}
