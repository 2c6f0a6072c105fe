/*
 * Tunes type and default-value conversion for Informix columns going to DM7. It fills a type name
 * table, handles spatial and JSON names before the base adapter does, and rewrites column defaults
 * into DM7 form.
 */
package com.norrolix.dts.plugin.informix.dm7.dialect;

import java.sql.Types;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.transformer.IPluginer;

public class InformixDmDialectAdapter extends DialectAdapter {

    public InformixDmDialectAdapter(IPluginer pluginerImplment) {
        super(pluginerImplment);
    }

    /**
     * Informix names map to DM7 names; serial kinds become plain INT or BIGINT, and MONEY becomes
     * NUMBER.
     */
    protected void initDataTypeMap() {
        dataTypeMap.put("BOOLEAN", "BIT");
        dataTypeMap.put("INT8", "BIGINT");
        dataTypeMap.put("LVARCHAR", "VARCHAR");
        dataTypeMap.put("MONEY", "NUMBER");
        dataTypeMap.put("NCHAR", "NCHAR");
        dataTypeMap.put("NVARCHAR", "NVARCHAR");
        dataTypeMap.put("SERIAL", "INT");
        dataTypeMap.put("BIGSERIAL", "BIGINT");
        dataTypeMap.put("SERIAL8", "BIGINT");
        dataTypeMap.put("SMALLFLOAT", "FLOAT");
        dataTypeMap.put("JSON", "VARCHAR");
        // 转换为长文本
        dataTypeMap.put("TEXT", "TEXT");
        dataTypeMap.put("BYTE", "BLOB");
    }

    /**
     * Names that start with st_ in any case, such as ST_Point, are prefixed with the DM7 schema
     * chosen from the geo2 private setting; json stays JSON only when the destination supports it.
     */
    public String getDestTypeName(int typeId, String typeName, int precision, int scale, boolean autoPlus) {
        if (typeName.toLowerCase().startsWith("st_")) {
            return Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2) + "." + typeName;
        }
        if (destSupportJson() && "json".equalsIgnoreCase(typeName)) {
            return "JSON";
        }
        return super.getDestTypeName(typeId, typeName, precision, scale, autoPlus);
    }

    @Override
    public Strategy[] supportSchemaObjectStrategys() {
        return new Strategy[]{Strategy.CREATE, Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS, Strategy.TRANSFORM_SEQUENCES};
    }

    @Override
    public String getDefaultValue(BaseItem item, Column sourceColumn, Column destCol, String defaultValue) {
        // A null default, or the literal word null in any case, yields no default in the target.
        defaultValue = super.getDefaultValue(item, sourceColumn, destCol, defaultValue);
        if (defaultValue == null || defaultValue.equalsIgnoreCase("null")) {
            return null;
        }
        // Informix current becomes SYSDATE, whatever the column type.
        if (defaultValue.equalsIgnoreCase("current")) {
            return "SYSDATE";
        }
        // 类型数据加上单引号
        switch (sourceColumn.getColumnType()) {
            // Only these binary, character, date and time types get quoting; other types, such as
            // a numeric default of 0, leave the switch unchanged.
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                // An empty value becomes ''. Values that contain both parentheses, such as a
                // function call, or that are already in single quotes stay as they are. Any other
                // value, such as abc, becomes 'abc' after SQLUtil.processSingleQuoteOfName.
                if (defaultValue.length() == 0) {
                    defaultValue = "''";

                }
                // 判断是否存在(
                else if (defaultValue.contains("(") && defaultValue.contains(")")) {
                        break;
                    } else if (defaultValue.startsWith("'") && defaultValue.endsWith("'")) {
                        break;
                    } else {
                        defaultValue = "'" + SQLUtil.processSingleQuoteOfName(defaultValue) + "'";
                        break;
                    }
        }
        return defaultValue;
    }

    @Override
    protected boolean forceJsonCheck() {
        // The base JSON check is forced only when the destination lacks JSON support, which pairs
        // with the JSON branch in getDestTypeName.
        if (destSupportJson()) {
            return false;
        }
        return true;
    }
}
