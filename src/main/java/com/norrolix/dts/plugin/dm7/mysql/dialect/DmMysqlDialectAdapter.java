/*
 * Adapts DM7 source metadata to MySQL DDL: it maps DM type names to MySQL types, adjusts
 * precision, scale and default values per column, rewrites view text and check constraints into
 * MySQL quoting, and limits schema objects to tables and views. Interval types are handled by
 * three methods together: the type map sends them to VARCHAR, getDestPrecision gives them length
 * 50 and getDestScale forces scale 0. Sequence definitions are not produced.
 */
package com.norrolix.dts.plugin.dm7.mysql.dialect;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.ITransformer;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;

public final class DmMysqlDialectAdapter extends DialectAdapter
{
    public DmMysqlDialectAdapter(ITransformer transformer)
    {
        super(transformer);
    }

    @Override
    protected void initDataTypeMap()
    {
        // Builds a fresh map on each call; keys are DM type names and values the MySQL type to
        // use.
        dataTypeMap = new HashMap<String, String>();

        dataTypeMap.put("BIT", "TINYINT");
        dataTypeMap.put("NUMERIC", "DECIMAL");
        dataTypeMap.put("TIMESTAMP", "TIMESTAMP");
        dataTypeMap.put("DATETIME", "TIMESTAMP");
        dataTypeMap.put("TEXT", "LONGTEXT");
        dataTypeMap.put("LONGVARCHAR", "LONGTEXT");
        dataTypeMap.put("CLOB", "LONGTEXT");
        dataTypeMap.put("IMAGE", "LONGBLOB");
        dataTypeMap.put("LONGVARBINARY", "LONGBLOB");
        dataTypeMap.put("BLOB", "LONGBLOB");
        dataTypeMap.put("TIMESTAMP WITH TIME ZONE", "TIMESTAMP");
        dataTypeMap.put("DATETIME WITH TIME ZONE", "TIMESTAMP");

        // All interval forms become VARCHAR; their length and scale are set in getDestPrecision
        // and getDestScale.
        dataTypeMap.put("INTERVAL YEAR", "VARCHAR");
        dataTypeMap.put("INTERVAL MONTH", "VARCHAR");
        dataTypeMap.put("INTERVAL DAY", "VARCHAR");
        dataTypeMap.put("INTERVAL DAY TO HOUR", "VARCHAR");
        dataTypeMap.put("INTERVAL DAY TO MINUTE", "VARCHAR");
        dataTypeMap.put("INTERVAL HOUR", "VARCHAR");
        dataTypeMap.put("INTERVAL HOUR TO MINUTE", "VARCHAR");
        dataTypeMap.put("INTERVAL HOUR TO SECOND", "VARCHAR");
        dataTypeMap.put("INTERVAL MINUTE", "VARCHAR");
        dataTypeMap.put("INTERVAL MINUTE TO SECOND", "VARCHAR");
        dataTypeMap.put("INTERVAL SECOND", "VARCHAR");
        dataTypeMap.put("INTERVAL DAY TO SECOND", "VARCHAR");
        dataTypeMap.put("INTERVAL YEAR TO MONTH", "VARCHAR");
    }

    @Override
    public int getDestPrecision(BaseItem item, Column sourceColumn, Column destColumn)
    {
        int sourcePrecision = sourceColumn.getPrecision();
        String sourceColumnTypeName = sourceColumn.getColumnTypeName().toUpperCase();

        // The match is on the upper-cased name and anywhere in it, so every interval variant, e.g.
        // INTERVAL DAY TO SECOND, becomes VARCHAR(50); other types keep the source precision
        // unchanged.
        if (sourceColumnTypeName.indexOf("INTERVAL") != -1)
        {
            sourcePrecision = 50;
        }

        return sourcePrecision;
    }

    @Override
    public int getDestScale(Column sourceColumn, Column destColumn)
    {
        int sourceScale = sourceColumn.getScale();
        String sourceColumnTypeName = sourceColumn.getColumnTypeName().toUpperCase();

        if (sourceColumnTypeName.indexOf("INTERVAL") != -1)
        {
            return 0;
        }

        // Only decimal destinations are capped: a source scale of 38 becomes 30, while a scale of
        // 10 passes through.
        if (destColumn.getColumnType() == Types.DECIMAL || destColumn.getColumnType() == Types.NUMERIC)
        {
            if (sourceScale > 30)
            {
                sourceScale = 30;
            }
        }

        return sourceScale;
    }

    @Override
    public String getDefaultValue(BaseItem transformItem, Column sourceColumn, Column destColumn, String defaultValue)
    {
        // A missing default stays missing.
        if (defaultValue == null)
        {
            return null;
        }
        switch (sourceColumn.getColumnType())
        {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.BINARY:
            case Types.VARBINARY:
            {
                // For character, date/time and binary source types an empty default becomes a
                // quoted empty literal so the DDL still carries a value; the block then falls
                // through to the default branch, which does nothing.
                if (defaultValue.length() == 0)
                {
                    defaultValue = "''";
                }
            }
            default:
                ;
        }
        return defaultValue;
    }

    @Override
    protected String doGetDestViewDefinition(BaseItem item, Table sourceTable, Table destTable, List<StrategyConfig> strategys)
    {
        String definition = super.doGetDestViewDefinition(item, sourceTable, destTable, strategys);

        // Double-quoted identifiers from the DM definition are turned into MySQL backtick quoting
        // before the type rewrite below.
        definition = StringUtil.replaceAll(definition, "\"", "`", false);
        // MySQL's CAST takes DECIMAL, not NUMERIC: CAST(X AS NUMERIC(10)) becomes
        // CAST(X AS DECIMAL(10)), as the type map does for columns.
        return StringUtil.replaceAll(definition, "\\bAS(\\s+)NUMERIC\\b", "AS$1DECIMAL", false);
    }

    @Override
    public String getDestSequenceDefinition(Sequence sourceSequence, Sequence destSequence)
    {
        // Returns null for every sequence; sequences are also absent from
        // supportSchemaObjectStrategys.
        return null;
    }

    @Override
    public String getDestCheckInfo(Table sourceTable, CheckConstraint sourceCheckConstraint)
    {
        // Swaps the source dialect's quote for the destination's inside the check expression;
        // String.replaceAll reads its first argument as a regular expression.
        return sourceCheckConstraint.getCheckInfo().replaceAll(sourceDialect.getQuote(), destDialect.getQuote());
    }

    @Override
    public String getDestCheckDefinition(Table sourceTable, Table destTable)
    {
        CheckConstraint[] checks = sourceTable.getCheckConstraints();

        // A null or empty array yields null; otherwise each non-null check with text becomes a
        // tab-indented CHECK(...) entry followed by a comma and newline.
        if (checks != null && checks.length > 0)
        {
            StringBuilder checkClause = new StringBuilder();

			for (CheckConstraint check : checks) {
				if (check != null && check.getCheckInfo() != null) {
					checkClause.append('\t').append("CHECK(").append(getDestCheckInfo(sourceTable, check)).append(")");
					checkClause.append(",\n");
				}
			}

            // Strips the final comma and newline, so two checks give tab, CHECK(a>0), comma,
            // newline, tab, CHECK(b<5). If every entry was skipped the builder is empty and an
            // empty string, not null, is returned.
            int length = checkClause.length();
            if (length > 2)
            {
                checkClause.replace(length - 2, length, "");
            }
            return checkClause.toString();
        }
        return null;
    }

    @Override
    public Strategy[] supportSchemaObjectStrategys()
    {
        // Only tables and views are offered as schema object strategies.
        return new Strategy[] { Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS };
    }

}
