package com.norrolix.dts.plugin.excel.dm7.dialect;

import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.transformer.IPluginer;

/**
 * Adapter from Excel sheets to DM7. The sheet columns already carry DM type names, taken from the
 * cells of the row under the header; only the boolean cells need a DM name of their own.
 */
public class ExcelDmDialectAdapter extends DialectAdapter {

    public ExcelDmDialectAdapter(IPluginer transformer) {
        super(transformer);
    }

    @Override
    protected void initDataTypeMap() {
        dataTypeMap.put("BOOLEAN", "BIT");
    }

    /**
     * A column whose type could not be told from its cell, a blank one for instance, has no type
     * name and becomes VARCHAR, which can hold any cell text.
     */
    @Override
    public String getDestTypeName(int sourceTypeCode, String sourceTypeName, int sourcePrecision, int sourceScale,
            boolean sourceAutoIncrement) {
        if (sourceTypeName == null) {
            return "VARCHAR";
        }
        return super.getDestTypeName(sourceTypeCode, sourceTypeName, sourcePrecision, sourceScale, sourceAutoIncrement);
    }
}
