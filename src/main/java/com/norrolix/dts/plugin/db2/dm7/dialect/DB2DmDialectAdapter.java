/*
 * Adapts DB2 schema objects for a DM target. It maps DB2 type names to DM types, adjusts column
 * flags, precision and default values, and rewrites procedure, function, trigger and materialized
 * view source through DB2SqlTransform. Most overrides call the base DialectAdapter first and then
 * patch only the DB2-specific cases. convertTable runs the base conversion, then may clear
 * on-update flags and rebuild the table's triggers through getDestTriggers. Each definition method
 * returns the source text unchanged if its transform throws, and name case follows the transformer
 * metadata's isDestObjectNameToUpperCase setting.
 */
package com.norrolix.dts.plugin.db2.dm7.dialect;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.syntax.db2.DB2SqlTransform;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.Arrays;
import java.util.List;

public class DB2DmDialectAdapter extends DialectAdapter {
    public DB2DmDialectAdapter(IPluginer transformer) {
        super(transformer);
    }

    @Override
    protected void initDataTypeMap() {
        dataTypeMap.put("DEC", "DECIMAL");
        dataTypeMap.put("DBCLOB", "CLOB");
        dataTypeMap.put("DBLINK", "VARBINARY");
        dataTypeMap.put("ROWID", "BINARY");
        dataTypeMap.put("GRAPHIC", "CHAR");
        dataTypeMap.put("VARGRAPHIC", "TEXT");
        dataTypeMap.put("DATALINK", "VARBINARY");
        dataTypeMap.put("LONG VARCHAR FOR BIT DATA", "VARBINARY");
        dataTypeMap.put("LONG VARCHAR", "TEXT");
        dataTypeMap.put("VARCHAR FOR BIT DATA", "VARBINARY");
        dataTypeMap.put("CHAR FOR BIT DATA", "BINARY");
        dataTypeMap.put("LONG VARGRAPHIC", "TEXT");
        dataTypeMap.put("XML", "XMLTYPE");
        dataTypeMap.put("DECFLOAT", "NUMERIC");
        dataTypeMap.put("BOOLEAN", "BIT");
        // XML数据类型映射需处理
    }

    @Override
    public Column getDestColumn(BaseItem transformItem, Column sourceColumn) {
        // The base mapping turns GRAPHIC into CHAR through dataTypeMap, and the char flag is then
        // set explicitly for that source type only; the type name check ignores case.
        Column column = super.getDestColumn(transformItem, sourceColumn);
        if ("GRAPHIC".equalsIgnoreCase(sourceColumn.getColumnTypeName())) {
            column.setChar(true);
        }
        return column;
    }

    @Override
    public String getDestTypeName(int sourceTypeCode, String sourceTypeName, int sourcePrecision, int sourceScale, boolean sourceAutoIncrement) {
        return super.getDestTypeName(sourceTypeCode, sourceTypeName, sourcePrecision, sourceScale, sourceAutoIncrement);
    }

    @Override
    public void convertTable(BaseItem transformItem, Table sourceTable, Table destTable, boolean byStrategy) {
        super.convertTable(transformItem, sourceTable, destTable, byStrategy);
        // trigger for update default value
        boolean createTrigger = transformItem.contain(ObjectStrategyConfigs.rowChangeTimestampAsTrigger);
        // Because && binds tighter than ||, flags are cleared either when the trigger strategy is
        // on, or when a destination session exists and reports no on-update support. With no
        // destination session and the strategy off, the flags stay as the base conversion left
        // them.
        if (createTrigger || transformer.getMetaData().getDestSession() != null
                && !((DTSSession) transformer.getMetaData().getDestSession()).isSupportOnUpdate()) {
            for (Column column : destTable.getColumns()) {
                column.setOnUpdateNow(false);
            }
        }
        // createTrigger
        if (createTrigger) {
            // Triggers are rebuilt only under the rowChangeTimestampAsTrigger strategy; a null
            // trigger array leaves the destination table's triggers untouched.
            Trigger[] sourceTriggers = sourceTable.getTriggers();
            if (sourceTriggers != null) {
                Trigger[] destTriggers = getDestTriggers(sourceTriggers, destTable);
                destTable.setTriggers(destTriggers);
            }
        }
    }

    @Override
    public Trigger[] getDestTriggers(Trigger[] sourceTriggers, Table destTable) {
        boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
        // The result array has the same length as the source array, and j fills it in source
        // order. An empty source array yields an empty result.
        int j = 0;
        Trigger[] destTriggers = new Trigger[sourceTriggers.length];
        for (Trigger trigger : sourceTriggers) {
            Trigger destTrigger = (Trigger) trigger.mappingDestObject();
            destTrigger.setCatalogName(destTable.getCatalogName());
            destTrigger.setSchemaName(destTable.getSchemaName());
            destTrigger.setTableName(destTable.getName());
            // The owner is the destination schema. When upper-casing applies, only the table name
            // and trigger name are upper-cased, and the schema and catalog keep their case.
            destTrigger.setTableOwner(destTable.getSchemaName());
            if (toUpperCase) {
                destTrigger.setTableName(destTable.getName().toUpperCase());
                destTrigger.setName(trigger.getName().toUpperCase());
            }
            destTriggers[j++] = destTrigger;
        }
        return destTriggers;
    }

    @Override
    public int getDestPrecision(BaseItem item, Column sourceColumn, Column destColumn) {
        // Any DECFLOAT column, matched case-insensitively, gets -1 without consulting the base
        // precision logic. The type name must not be null, or toUpperCase throws.
        if (sourceColumn.getColumnTypeName().toUpperCase().equals("DECFLOAT")) {
            return -1;
        }
        return super.getDestPrecision(item, sourceColumn, destColumn);
    }

    @Override
    public String getDefaultValue(BaseItem transformItem, Column sourceColumn, Column destColumn, String defaultValue) {
        // A null default stays null, and no type-specific rewriting is attempted.
        if (defaultValue == null) {
            return null;
        }
        if (sourceColumn.getColumnTypeName().equalsIgnoreCase("DATE")) {
            String[] strArray = defaultValue.toUpperCase().split(" ");
            // Only the exact two-word form CURRENT DATE, in any case and with a single space, is
            // rewritten. Other DATE defaults fall through to the base implementation.
            if ((strArray.length == 2 && strArray[0].equals("CURRENT") && strArray[1].equals("DATE"))) {
                return "CURRENT_DATE()";
            }
        }
        if (sourceColumn.getColumnTypeName().equalsIgnoreCase("TIMESTAMP") || sourceColumn.getColumnTypeName().equalsIgnoreCase("TIME")) {
            String[] strArray = defaultValue.toUpperCase().split(" ");
            // The special-register forms CURRENT TIMESTAMP and CURRENT TIME become DM function
            // calls. Any other TIMESTAMP or TIME default is rewritten character by character below
            // and is never passed to the base implementation.
            if (strArray.length == 2 && strArray[0].equals("CURRENT")) {
                if (strArray[1].equals("TIMESTAMP")) {
                    return "CURRENT_TIMESTAMP()";
                } else if (strArray[1].equals("TIME")) {
                    return "CURRENT_TIME()";
                }
            }
            // DB2 literal yyyy-mm-dd-hh.mm.ss: third '-' becomes a space, first two '.' before any ':' become ':'
            StringBuilder newDefaultValue = new StringBuilder();
            int lineCount = 0;
            int dotCount = 0;
            int commaCount = 0;
            for (int i = 0; i < defaultValue.length(); i++) {
                char oldChar = defaultValue.charAt(i);
                if (oldChar == ':') commaCount++;
                if (oldChar == '-' && ++lineCount == 3) {
                    newDefaultValue.append(" ");
                } else if (oldChar == '.' && commaCount == 0 && ++dotCount < 3) {
                    if (sourceColumn.getColumnTypeName().equalsIgnoreCase("TIME")) {
                        newDefaultValue.append(":");
                    } else {
                        // A TIMESTAMP literal with no '-' before the dot keeps the dot. A TIME
                        // value such as hh.mm.ss always becomes hh:mm:ss.
                        if (lineCount == 0) {
                            newDefaultValue.append(oldChar);
                        } else {
                            newDefaultValue.append(":");
                        }
                    }
                } else {
                    newDefaultValue.append(oldChar);
                }
            }
            return newDefaultValue.toString();
        }
        return super.getDefaultValue(transformItem, sourceColumn, destColumn, defaultValue);
    }

    @Override
    public String getDestProcedureDefinition(BaseItem item, Procedure sourceProc, Procedure destProc, List<StrategyConfig> strategys) {
        boolean isToUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
        String body = "";
        try {
            // The cast and the transform are both inside the try, so a failure of either returns
            // the raw source definition without the generated head.
            body = DB2SqlTransform.transform((DB2DmDialectAdapter) transformer.getDialectAdapter(), sourceProc.getDefinition(), isToUpperCase);
        } catch (Exception e) {
            return sourceProc.getDefinition();
        }
        String head = getDestProcedureHead(sourceProc, destProc);
        String def = head + body;

        // Procedures return head plus transformed body directly. Any other item type is treated as
        // a function, and addDeterministicForDmFun may amend it according to the given strategies.
        if (destProc.getType() == ItemType.PROCEDURE) {
            return def;
        }
        return addDeterministicForDmFun(def, strategys);
    }

    @Override
    public String getDestTriggerDefinition(BaseItem item, Trigger sourceTrigger, Trigger destTrigger, String triggerName) {
        boolean isToUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
        String body = "";
        try {
            // A stored body definition is used verbatim. Otherwise the full definition is
            // transformed with the trigger's table qualified by the destination schema and the
            // source table name.
            if (StringUtil.isNotEmpty(sourceTrigger.getBodyDefinition())) {
                body = sourceTrigger.getBodyDefinition();
            } else {
                body = DB2SqlTransform.transform((DB2DmDialectAdapter) transformer.getDialectAdapter(), sourceTrigger.getDefinition(), isToUpperCase,
                    transformer.getDestDialect().getFullObjectName(null, destTrigger.getSchemaName(), sourceTrigger.getTableName()));
            }
        } catch (Exception e) {
            return sourceTrigger.getDefinition();
        }
        String head = getDestTriggerHead(sourceTrigger, destTrigger, triggerName);
        return head + body;
    }

    @Override
    public String getDestMViewDefinition(MView sourceMView, MView destMview) {
        boolean isToUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
        // This mutates the destination view's name, so callers see the upper-cased name
        // afterwards.
        if (isToUpperCase) destMview.setName(destMview.getName().toUpperCase());
        String viewName = transformer.getDestDialect().getFullObjectName(null, destMview.getSchemaName(), destMview.getName());
        StringBuilder sql = new StringBuilder(64);
        sql.append("CREATE MATERIALIZED VIEW ").append(viewName);
        sql.append(StringUtil.LINE_SEPARATOR);
        // Statement order is CREATE MATERIALIZED VIEW name, then the optional column list on its
        // own line, then the storage clause, then the transformed query.
        if (StringUtil.isNotEmpty(sourceMView.getColumn())) {
            sql.append(sourceMView.getColumn());
            sql.append(StringUtil.LINE_SEPARATOR);
        }
        sql.append(getDestMViewStorageDefinition(destMview));
        try {
            sql.append(DB2SqlTransform.transform((DB2DmDialectAdapter) transformer.getDialectAdapter(), sourceMView.getDefinition(), isToUpperCase));
        } catch (Exception e) {
            return sourceMView.getDefinition();
        }
        // The check trims the text, so a semicolon followed only by whitespace is not doubled.
        if (!sql.toString().trim().endsWith(";")) {
            sql.append(";");
        }
        return sql.toString();
    }

    @Override
    public Strategy[] supportSchemaObjectStrategys() {
        // These seven schema-object strategies are offered for the DB2 to DM pair.
        return new Strategy[]{Strategy.CREATE, Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS, Strategy.TRANSFORM_MVIEWS, Strategy.TRANSFORM_SEQUENCES, Strategy.TRANSFORM_PROCEDURE_FUNCTIONS, Strategy.TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS};
    }

    @Override
    public List<Strategy> supportSeqCompareStrategy() {
        // The ten sequence comparisons come back as a fixed-size list, so adding or removing
        // elements throws UnsupportedOperationException.
        return Arrays.asList(Strategy.COMPARE_ATTRIBUTE, Strategy.COMPARE_SEQ_START, Strategy.COMPARE_SEQ_INCREMENT,
            Strategy.COMPARE_SEQ_MIN, Strategy.COMPARE_SEQ_MAX, Strategy.COMPARE_SEQ_CUR, Strategy.COMPARE_SEQ_CYCLE, Strategy.COMPARE_SEQ_CACHE,
            Strategy.COMPARE_SEQ_ORDER, Strategy.COMPARE_SEQ_LAST);
    }
}
