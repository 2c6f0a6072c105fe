/*
 * Maps column type descriptions to SQL types in two static steps. getColumnTypeName turns a
 * primitive type plus an optional logical type into a SQL type name, and getSQLType turns that
 * name into a java.sql.Types code. The constructor only forwards to the base dialect adapter.
 */
package com.norrolix.dts.plugin.parquet.dm7.dialect;

import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.transformer.IPluginer;

import java.sql.Types;

public class ParquetDmDialectAdapter extends DialectAdapter {

    public ParquetDmDialectAdapter(IPluginer transformer) {
        super(transformer);
    }

    public static String getColumnTypeName(String primitiveType, String logicalType) {
        // A null logical type becomes the empty string, which matches no inner case, so the
        // primitive's default applies. For example, INT32 with no logical type gives INTEGER, and
        // INT64 with TIMESTAMP gives TIMESTAMP. Matching is case-sensitive, and a null
        // primitiveType throws NullPointerException in the switch.
        if (logicalType == null) logicalType = "";
        switch (primitiveType) {
            case "BOOLEAN":
                return "BIT";
            case "INT32":
                switch (logicalType) {
                    case "DATE":
                        return "DATE";
                    case "TIME":
                        return "TIME";
                    case "DECIMAL":
                        return "DECIMAL";
                    default: return "INTEGER";
                }
            case "INT64":
                switch (logicalType) {
                    case "TIMESTAMP":
                        return "TIMESTAMP";
                    case "TIME":
                        return "TIME";
                    case "DECIMAL":
                        return "DECIMAL";
                    default: return "BIGINT";
                }
            case "FLOAT":
                return "FLOAT";
            case "DOUBLE":
                return "DOUBLE";
            case "INT96":
                return "VARCHAR";
            case "BINARY":
                switch (logicalType) {
                    case "STRING":
                        return "VARCHAR";
                    case "DECIMAL":
                        return "DECIMAL";
                    default: return "VARBINARY";
                }
            case "FIXED_LEN_BYTE_ARRAY":
                switch (logicalType) {
                    case "DECIMAL":
                        return "DECIMAL";
                    default: return "VARBINARY";
                }
            // Unrecognised primitive names fall back to VARCHAR, the same result INT96 gets
            // explicitly.
            default: return "VARCHAR";
        }
    }

    public static int getSQLType(String columnTypeName) {
        // Every name getColumnTypeName can return has a case here. INT96 and any unknown name also
        // map to VARCHAR, and a null name throws NullPointerException.
        switch (columnTypeName) {
            case "BIT":
                return Types.BIT;
            case "INT96":
            case "VARCHAR":
                return Types.VARCHAR;
            case "INTEGER":
                return Types.INTEGER;
            case "BIGINT":
                return Types.BIGINT;
            case "FLOAT":
                return Types.FLOAT;
            case "DOUBLE":
                return Types.DOUBLE;
            case "TIME":
                return Types.TIME;
            case "DATE":
                return Types.DATE;
            case "TIMESTAMP":
                return Types.TIMESTAMP;
            case "DECIMAL":
                return Types.DECIMAL;
            case "VARBINARY":
                return Types.VARBINARY;
            default: return Types.VARCHAR;
        }
    }
}
