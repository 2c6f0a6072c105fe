/*
 * Adapts PostgreSQL metadata and SQL text to the destination dialect. It covers a type-name map
 * with type overrides, precision and scale tweaks, default-value and check-constraint rewriting,
 * view and materialized-view text, and partition clauses. For partitions, convertPartToString
 * passes the source table's partition tree to convertPartition. convertPartition can rewrite RANGE
 * bounds through convertRangePartition and convertRangePartitions, then builds the clause with
 * doGetPartitionString, which renames entries through dealPartitionTitle. Many steps delegate to
 * PostgreSQLTransform and keep the input text when it throws. All methods read the transformer's
 * destination upper-case setting, and those that quote names use destDialect.
 */
package com.norrolix.dts.plugin.postgresql.dm7.dialect;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.LVal;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PgPartition;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.syntax.postgresql.PostgreSQLTransform;
import com.norrolix.dts.core.transformer.IPluginer;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostgresqlDmDialectAdapter extends DialectAdapter {

    // 用于查找括号包含的内容
    private static Pattern partitionPattern = Pattern.compile("\\(([^()]*(\\([^()]*\\))*[^()]*)*\\)", Pattern.CASE_INSENSITIVE);

    public PostgresqlDmDialectAdapter(IPluginer transformer) {
        super(transformer);
    }

    /**
     * Keys are upper-case PostgreSQL type names and values are the destination type text placed in
     * the inherited dataTypeMap.
     */
    @Override
    protected void initDataTypeMap() {
        dataTypeMap.put("FLOAT4", "REAL");
        dataTypeMap.put("FLOAT8", "DOUBLE");
        dataTypeMap.put("INT2", "SMALLINT");
        dataTypeMap.put("INT4", "INT");
        dataTypeMap.put("INT8", "BIGINT");
        dataTypeMap.put("BPCHAR", "CHAR");
        dataTypeMap.put("TIMETZ", "TIME WITH TIME ZONE");
        dataTypeMap.put("TIMESTAMPTZ", "TIMESTAMP WITH TIME ZONE");

        dataTypeMap.put("TEXT", "TEXT");
        dataTypeMap.put("NAME", "VARCHAR(100)");

        // PostgreSQL
        dataTypeMap.put("XID", "INT");
        // Types with no close counterpart (geometric, network, range, OID/reg*, JSON) become
        // character types; getDestTypeName tries doGetDestTypeName before the superclass, so JSON
        // and JSONB may be decided there first.
        dataTypeMap.put("BOOL", "BIT");
        dataTypeMap.put("BOOLEAN", "BIT");
        dataTypeMap.put("BYTEA", "BLOB");
        dataTypeMap.put("XML", "XMLTYPE");
        dataTypeMap.put("CHARACTER VARYING", "VARCHAR");
        dataTypeMap.put("ABSTIME", "TIMESTAMP WITH TIME ZONE");
        dataTypeMap.put("SERIAL", "INT");
        dataTypeMap.put("BIGSERIAL", "BIGINT");
        dataTypeMap.put("TSQUERY", "TEXT");
        dataTypeMap.put("UUID", "VARCHAR");
        dataTypeMap.put("CIRCLE", "VARCHAR");
        dataTypeMap.put("POLYGON", "TEXT");
        dataTypeMap.put("PATH", "TEXT");
        dataTypeMap.put("BOX", "VARCHAR");
        dataTypeMap.put("LSEG", "VARCHAR");
        dataTypeMap.put("LINE", "VARCHAR");
        dataTypeMap.put("POINT", "VARCHAR");
        dataTypeMap.put("TSVECTOR", "TEXT");
        dataTypeMap.put("BIT", "BINARY");
        dataTypeMap.put("VARBIT", "VARBINARY");
        dataTypeMap.put("MACADDR", "VARCHAR");
        dataTypeMap.put("INET", "VARCHAR");
        dataTypeMap.put("CIDR", "VARCHAR");
        dataTypeMap.put("MACADDR8", "VARCHAR");
        dataTypeMap.put("MONEY", "NUMBER");
        dataTypeMap.put("JSON", "VARCHAR");
        dataTypeMap.put("JSONB", "VARCHAR");
        dataTypeMap.put("PG_LSN", "VARCHAR");
        dataTypeMap.put("PG_NODE_TREE", "VARCHAR");
        dataTypeMap.put("INT4RANGE", "VARCHAR");
        dataTypeMap.put("INT8RANGE", "VARCHAR");
        dataTypeMap.put("NUMRANGE", "VARCHAR");
        dataTypeMap.put("TSRANGE", "VARCHAR");
        dataTypeMap.put("TSTZRANGE", "VARCHAR");
        dataTypeMap.put("DATERANGE", "VARCHAR");
        dataTypeMap.put("OID", "VARCHAR");
        dataTypeMap.put("REGPROC", "VARCHAR");
        dataTypeMap.put("REGPROCEDURE", "VARCHAR");
        dataTypeMap.put("REGOPER", "VARCHAR");
        dataTypeMap.put("REGOPERATOR", "VARCHAR");
        dataTypeMap.put("REGCLASS", "VARCHAR");
        dataTypeMap.put("REGTYPE", "VARCHAR");
        dataTypeMap.put("REGROLE", "VARCHAR");
        dataTypeMap.put("REGNAMESPACE", "VARCHAR");
        dataTypeMap.put("REGCONFIG", "VARCHAR");
        dataTypeMap.put("REGDICTIONARY", "VARCHAR");
        dataTypeMap.put("TXID_SNAPSHOT", "VARCHAR");
    }

    /**
     * Any failure in PostgreSQLTransform leaves the partition column text exactly as given.
     */
    @Override
    protected String transformPartColumn(String defaultValue, boolean toUpperCase) {
        try {
            return PostgreSQLTransform.transformPartColumn(defaultValue, toUpperCase);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 将PostgreSQL的RANGE分区条件转换成VALUES LESS THAN形式的RANGE分区条件，DEFAULT分区转换为MAXVALUE分区
     *
     * @param pgPartitions 待转换的分区
     * @param columnCount 分区列个数
     * @return 转换后的分区
     */
    protected List<PgPartition> convertRangePartitions(List<PgPartition> pgPartitions, int columnCount) {
        // Non-DEFAULT partitions keep their input order in the result, while DEFAULT partitions
        // are collected separately and appended last as MAXVALUE bounds.
        List<PgPartition> resultPartitions = new ArrayList<PgPartition>();
        List<PgPartition> defaultPartitions = new ArrayList<PgPartition>();
        // Holds the last emitted upper-bound condition, so a partition whose lower bound continues
        // it can be reduced to its upper bound alone.
        String lastPartition = "";
        boolean toUpperCase = this.transformer.getMetaData().isDestObjectNameToUpperCase();
        for (PgPartition pgPartition : pgPartitions) {
            String interval = pgPartition.getCondition();
            // 查找括号及括号内的值
            Matcher matcher = partitionPattern.matcher(interval);
            List<String> limits = new ArrayList<String>();
            while (matcher.find()) {
                limits.add(matcher.group());
            }

            // Only conditions with exactly two bracket groups (FROM ... TO ...) are rewritten; any
            // other condition falls through to the DEFAULT check below.
            if (limits.size() == 2) {
                // Quoted '-infinity' becomes MINVALUE and 'infinity' becomes MAXVALUE, ignoring
                // case; remove then add at the same index keeps lower and upper bounds in
                // positions 0 and 1.
                for (int i = 0; i < limits.size(); i++) {
                    if (StringUtil.containsIgnoreCase(limits.get(i), "INFINITY")) {
                        String minParttern = "(?i)'-INFINITY'";
                        String maxParttern = "(?i)'INFINITY'";
                        String value = limits.get(i).replaceAll(minParttern, "MINVALUE");
                        value = value.replaceAll(maxParttern, "MAXVALUE");
                        limits.remove(i);
                        limits.add(i, value);
                    }
                }
                // 下限与上一分区的上限相同，只需保留上限
                if (lastPartition.equalsIgnoreCase("VALUES LESS THAN" + limits.get(0))) {
                    pgPartition.setCondition("VALUES LESS THAN" + limits.get(1));
                    resultPartitions.add(pgPartition);
                    lastPartition = pgPartition.getCondition();
                    continue;
                }

                // 下限全部为MINVALUE
                String[] intervalValues = limits.get(0).substring(1, limits.get(0).length() - 1).split(",");
                boolean isMinValue = true;
                for (String value : intervalValues) {
                    if (value != null) {
                        value = value.trim();
                    }
                    if (!value.equalsIgnoreCase("MINVALUE")) {
                        isMinValue = false;
                        break;
                    }
                }
                if (isMinValue) {
                    pgPartition.setCondition("VALUES LESS THAN" + limits.get(1));
                    resultPartitions.add(pgPartition);
                    lastPartition = pgPartition.getCondition();
                    continue;
                }

                // A lower bound that neither continues the previous range nor is all MINVALUE
                // yields two partitions: a copy named with suffix "1" bounded by the lower limit,
                // then the original with suffix "2" bounded by the upper limit.
                PgPartition newPartition = pgPartition.colne();
                newPartition.setCondition("VALUES LESS THAN" + limits.get(0));
                newPartition.setPartitionName(newPartition.getPartitionName(toUpperCase) + "1");
                pgPartition.setCondition("VALUES LESS THAN" + limits.get(1));
                pgPartition.setPartitionName(pgPartition.getPartitionName(toUpperCase) + "2");
                resultPartitions.add(newPartition);
                resultPartitions.add(pgPartition);
                lastPartition = pgPartition.getCondition();
                continue;
            }

            // Conditions without two bounds are kept as they are unless they mention DEFAULT,
            // matched case-insensitively anywhere in the text.
            if (interval.toUpperCase().contains("DEFAULT")) {
                defaultPartitions.add(pgPartition);
            } else {
                resultPartitions.add(pgPartition);
            }
        }

        // Each DEFAULT partition gets one MAXVALUE per partition column: columnCount 2 gives
        // "VALUES LESS THAN(MAXVALUE,MAXVALUE)".
        for (PgPartition defaultPartition : defaultPartitions) {
            StringBuilder condition = new StringBuilder();
            condition.append("VALUES LESS THAN(");
            for (int i = 0; i < columnCount; i++) {
                condition.append("MAXVALUE");
                if (i < columnCount - 1) {
                    condition.append(",");
                }
            }
            condition.append(")");
            defaultPartition.setCondition(condition.toString());
            resultPartitions.add(defaultPartition);
        }
        return resultPartitions;
    }

    /**
     * Works bottom-up: child partitions are converted first, then a RANGE node's own child list is
     * rewritten. The node is changed in place and returned.
     */
    public PgPartition convertRangePartition(PgPartition part) {
        if (part.getPartitions() != null && part.getPartitions().size() > 0) {
            List<PgPartition> convertPartitions = new ArrayList<PgPartition>();
            for (PgPartition partition : part.getPartitions()) {
                convertPartitions.add(convertRangePartition(partition));
            }
            part.setPartitions(convertPartitions);
        }
        if (part.getPartitionType().equals("RANGE")) {
            // The number of partition columns comes from this node's column name list and sets how
            // many MAXVALUE entries a DEFAULT partition receives.
            part.setPartitions(convertRangePartitions(part.getPartitions(), part.getPartColNameList().size()));
        }
        return part;
    }

    /**
     * Calls colne() on the source table's partition before converting, because the steps below
     * rename and rewrite the tree they are given; the changeSubPartName and
     * transformRangePartition strategies map to removeTitle and convertRangePartition.
     */
    @Override
    protected String convertPartToString(BaseItem transformItem, Table sourceTable, Table destTable) {
        boolean toUpperCase = this.transformer.getMetaData().isDestObjectNameToUpperCase();
        return convertPartition(((PgPartition) sourceTable.getPart()).colne(), sourceTable.getName(), transformItem.contain(ObjectStrategyConfigs.changeSubPartName),
                transformItem.contain(ObjectStrategyConfigs.transformRangePartition), toUpperCase);
    }

    /**
     * The result has a head "PARTITION BY <type>(<columns>)", one "SUBPARTITION BY" line per
     * recorded level, and then the partition bodies inside one pair of brackets.
     */
    public String convertPartition(PgPartition part, String tableName, boolean removeTitle, boolean convertRangePartition, boolean toUpperCase) {
        // 转换postgresql的range分区为达梦的range分区
        if (convertRangePartition) {
            part = convertRangePartition(part);
        }

        StringBuilder partitionHead = new StringBuilder();
        partitionHead.append("PARTITION BY ").append(part.getPartitionType()).append("(")
                .append(part.getColumnNameString(transformer.getMetaData().isDestObjectNameToUpperCase(), destDialect.getQuote())).append(")");

        List<PgPartition> subPartList = new ArrayList<PgPartition>();
        StringBuilder partitionBody = new StringBuilder();
        // The top level starts at depth 1 with prefix "<table>_", so with removeTitle set, a
        // partition of table ORDERS named "ORDERS_P1" is emitted as "P1".
        doGetPartitionString(part, subPartList, partitionBody, 1, tableName + "_", removeTitle, toUpperCase);
        // 二级分区采用组合
        for (PgPartition pgPartition : subPartList) {
            partitionHead.append(StringUtil.LINE_SEPARATOR);
            partitionHead.append("SUBPARTITION BY ").append(pgPartition.getPartitionType()).append("(").append(
                    pgPartition.getColumnNameString(transformer.getMetaData().isDestObjectNameToUpperCase(), destDialect.getQuote())).append(")").append(",");
        }

        // 拼接字符串
        if (partitionHead.toString().endsWith(",")) {
            // Only the comma after the last SUBPARTITION BY line is removed; the earlier ones stay
            // as separators.
            partitionHead.deleteCharAt(partitionHead.length() - 1);
        }
        return partitionHead.toString() + StringUtil.LINE_SEPARATOR + "(" + partitionBody.toString() + ")" + StringUtil.LINE_SEPARATOR;
    }

    /**
     * Appends each child of partition to partitionBody and recurses into grandchildren. The
     * keyword is chosen once per call: PARTITION only while the body is still empty, which holds
     * only for the first top-level call.
     */
    private void doGetPartitionString(PgPartition partition, List<PgPartition> subPartList, StringBuilder partitionBody, int depth, String preName,
            boolean removeTitle, boolean toUpperCase) {
        String keyword = partitionBody.length() == 0 ? StringUtil.LINE_SEPARATOR + "PARTITION "
                : StringUtil.LINE_SEPARATOR + "SUBPARTITION ";
        // Names are captured before dealPartitionTitle quotes and shortens them, so children are
        // stripped using the parent's original name plus "_".
        List<String> parentNames = new ArrayList<String>();
        for (PgPartition pgPartition : partition.getPartitions()) {
            parentNames.add(pgPartition.getPartitionName(toUpperCase));
        }
        dealPartitionTitle(partition.getPartitions(), preName, removeTitle, toUpperCase);
        int index = 0;
        for (PgPartition pgPartition : partition.getPartitions()) {
            String parentName = parentNames.get(index++);
            partitionBody.append(keyword)
                    .append(pgPartition.getPartitionName(toUpperCase)).append(" ").append(pgPartition.getCondition());
            // Records the first typed partition at each depth; depth 1 with an empty list adds it,
            // and later siblings at the same depth are skipped because the size has caught up.
            if (depth > subPartList.size() && StringUtil.isNotEmpty(pgPartition.getPartitionType())) {
                subPartList.add(pgPartition);
            }

            if (pgPartition.getPartitions() != null && pgPartition.getPartitions().size() > 0) {
                if (pgPartition.getPartitions() != null && pgPartition.getPartitions().size() > 0) {
                    // Children are enclosed in their own brackets after the parent's condition,
                    // and the recursive call adds SUBPARTITION entries to the same builder.
                    partitionBody.append(StringUtil.LINE_SEPARATOR).append("(");
                    doGetPartitionString(pgPartition, subPartList, partitionBody, depth + 1,
                            parentName + "_", removeTitle, toUpperCase);
                    partitionBody.append(")").append(StringUtil.LINE_SEPARATOR);
                }
            }
            // Every entry is followed by a comma; the check after the loop takes off the one left
            // after the final entry at this level.
            partitionBody.append(",");
        }

        // 保证去掉最后一个逗号
        if (partitionBody.toString().trim().endsWith(",")) {
            // The comma was the last character appended, so removing one character from the end is
            // enough even though the test trims first.
            partitionBody.delete(partitionBody.length() - ",".length(), partitionBody.length());
        }
    }

    /**
     * With removeTitle set and a non-empty preName, names starting with preName lose that prefix.
     * Names not already starting with a double quote are then quoted through SQLUtil, and the
     * whole name is upper-cased when toUppercase is set. Example: preName "t_", name "t_p1" gives
     * "p1", then "\"p1\"", then "\"P1\"".
     */
    protected void dealPartitionTitle(List<PgPartition> pgPartitions, String preName, boolean removeTitle, boolean toUppercase) {
        boolean remove = removeTitle && StringUtil.isNotEmpty(preName);
        if (toUppercase && StringUtil.isNotEmpty(preName)) {
            // preName is upper-cased so it can match names fetched through getPartitionName(true).
            preName = preName.toUpperCase();
        }
        for (PgPartition pgPartition : pgPartitions) {
            String partitionName = pgPartition.getPartitionName(toUppercase);
            if (remove && pgPartition.getPartitionName(toUppercase).startsWith(preName)) {
                partitionName = pgPartition.getPartitionName(toUppercase).substring(preName.length());
            }

            if (!partitionName.startsWith("\"") || !partitionName.startsWith("\"")) {
                partitionName = "\"" + SQLUtil.processDoubleQuoteOfName(partitionName) + "\"";
            }

            if (toUppercase) {
                partitionName = partitionName.toUpperCase();
            }
            pgPartition.setPartitionName(partitionName);
        }
    }

    /**
     * A plain view is transformed with an empty schema name, unlike materialized views, which pass
     * their destination schema.
     */
    @Override
    public String getViewBody(String sourceViewDefinition) {
        boolean isToUpperCase = this.transformer.getMetaData().isDestObjectNameToUpperCase();
        return PostgreSQLTransform.transformView(sourceViewDefinition, "", isToUpperCase);
    }

    /**
     * Money columns, which the type map sends to NUMBER, get scale -1 instead of the base class
     * result.
     */
    @Override
    public int getDestScale(Column sourceColumn, Column destColumn) {
        if (sourceColumn.getColumnTypeName().equalsIgnoreCase("money")) {
            return -1;
        }
        return super.getDestScale(sourceColumn, destColumn);
    }

    /**
     * An "interval second" column with negative precision gets precision 2; every other case uses
     * the base class result.
     */
    @Override
    public int getDestPrecision(BaseItem item, Column sourceColumn, Column destColumn) {

        if (sourceColumn.getColumnTypeName().equalsIgnoreCase("interval second") && sourceColumn.getPrecision() < 0) {
            return 2;
        } else {
            return super.getDestPrecision(item, sourceColumn, destColumn);
        }
    }

    /**
     * Dialect-specific choices come first; the superclass is used only when doGetDestTypeName
     * returns null.
     */
    @Override
    public String getDestTypeName(int sourceTypeCode,
            String sourceTypeName,
            int sourcePrecision,
            int sourceScale,
            boolean sourceAutoIncrement) {
        String destTypeName = doGetDestTypeName(sourceTypeCode, sourceTypeName, sourcePrecision, sourceScale, sourceAutoIncrement);
        if (destTypeName != null) {
            return destTypeName;
        }
        return super.getDestTypeName(sourceTypeCode, sourceTypeName, sourcePrecision, sourceScale, sourceAutoIncrement);
    }

    /**
     * Checks run in order and the first match wins: names starting with "_" (PostgreSQL array
     * types) become TEXT, then interval types, then spatial types, then JSON. null means no
     * special case.
     */
    protected String doGetDestTypeName(int sourceTypeCode,
            String sourceTypeName,
            int sourcePrecision,
            int sourceScale,
            boolean sourceAutoIncrement) {
        if (sourceTypeName.startsWith("_")) {
            return "TEXT";
        }
        // With the pgIntervalToVarchar setting, every type starting with "interval", such as
        // "interval day", becomes VARCHAR(100); a bare INTERVAL gets that even without the
        // setting.
        if (sourceTypeName.toLowerCase().startsWith("interval") &&
                transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.pgIntervalToVarchar)) {
            return "VARCHAR(100)";
        }
        if (sourceTypeName.equalsIgnoreCase("INTERVAL")) {
            return "VARCHAR(100)";
        }

        if (sourceTypeName.toLowerCase().equals("geometry")) {
            // Spatial types are qualified with the schema name that Constant.getDmGeoSchema gives
            // for the private geo2 setting.
            return Constant.getDmGeoSchema(this.transformer.getMetaData().getPrivateConfig().geo2) + ".ST_GEOMETRY";
        } else if (sourceTypeName.toLowerCase().equals("geography")) {
            return Constant.getDmGeoSchema(this.transformer.getMetaData().getPrivateConfig().geo2) + ".ST_GEOGRAPHY";
        } else if (sourceTypeName.toLowerCase().equals("box2d")) {
            return Constant.getDmGeoSchema(this.transformer.getMetaData().getPrivateConfig().geo2) + ".ST_BOX2D";
        } else if (sourceTypeName.toLowerCase().equals("box3d")) {
            return Constant.getDmGeoSchema(this.transformer.getMetaData().getPrivateConfig().geo2) + ".ST_BOX3D";
        }
        // JSON and JSONB keep their names only when destSupportJson() is true; otherwise the
        // superclass decides.
        if (this.destSupportJson() && "json".equalsIgnoreCase(sourceTypeName)) {
            return "JSON";
        }
        if (this.destSupportJson() && "jsonb".equalsIgnoreCase(sourceTypeName)) {
            return "JSONB";
        }
        return null;
    }

    /**
     * Rewrites a PostgreSQL column default step by step: casts and date_part calls through
     * PostgreSQLTransform, virtual-column expressions, and nextval sequence calls, then per-type
     * handling before the superclass.
     */
    @Override
    public String getDefaultValue(BaseItem transformItem,
            Column sourceColumn,
            Column destColumn,
            String defaultValue) {
        // A missing default and the literal text "null", in any case, both return null.
        if (defaultValue == null || defaultValue.equalsIgnoreCase("null")) {
            return null;
        }
        if (defaultValue.indexOf("::") != -1) {
            try {
                defaultValue = PostgreSQLTransform.transformDefault(defaultValue);
            } catch (Exception e) {
                // If the cast rewrite fails, everything from the first "::" on is dropped, so
                // "'abc'::character varying" becomes "'abc'".
                defaultValue = defaultValue.substring(0, defaultValue.indexOf("::"));
            }
        }
        if (defaultValue.trim().toLowerCase().startsWith("date_part")) {
            try {
                defaultValue = PostgreSQLTransform.transformDefault(defaultValue);
            } catch (Exception e) {
            }
        }
        // Virtual column expressions are passed through processExpColumn; failure there keeps the
        // text as it was.
        if (sourceColumn.isVirtual()) {
            try {
                defaultValue = processExpColumn(transformItem.getSourceTable(), defaultValue);
            } catch (Exception e) {
            }
        }
        // Each nextval('name') becomes the quoted sequence name followed by ".nextval"; a sequence
        // of the source schema is named in the destination schema, where it is moved.
        Matcher m = Pattern.compile("nextval\\('([^']*)'\\)", Pattern.CASE_INSENSITIVE).matcher(defaultValue);
        StringBuffer result = new StringBuffer();
        boolean isToUpperCase = this.transformer.getMetaData().isDestObjectNameToUpperCase();
        // The prefix test is case-sensitive: with source schema "public", "public.seq1" is moved
        // into the destination schema, but "PUBLIC.seq1" keeps its own schema and is only quoted.
        String sourceSchemaPrefix = transformItem.getSourceSchema() + ".";
        while (m.find()) {
            String seqName = m.group(1);
            // quoteReplacement keeps any "$" or "\" in the sequence name from being read as group
            // references by appendReplacement.
            m.appendReplacement(result, Matcher.quoteReplacement((seqName.startsWith(sourceSchemaPrefix)
                    ? destDialect.getQuotedName(transformItem.getDestSchema()) + "."
                            + processDoubleQuoteOfSeqName(seqName.substring(sourceSchemaPrefix.length()), isToUpperCase)
                    : processDoubleQuoteOfSeqName(seqName, isToUpperCase)) + ".nextval"));
        }
        m.appendTail(result);
        defaultValue = result.toString();
        switch (sourceColumn.getColumnType()) {
            // For binary and blob columns the base result is used, and a value wrapped as '\x...'
            // has "\x" replaced by "0x" through replaceStrByOccur with occurrence 1.
            case Types.BINARY:
            case Types.BLOB:
                defaultValue = super.getDefaultValue(transformItem, sourceColumn, destColumn, defaultValue);
                if (defaultValue.trim().startsWith("'\\x") && defaultValue.trim().endsWith("'")) {
                    defaultValue = replaceStrByOccur(defaultValue, "\\x", "0x", 1);
                }
                return defaultValue;
            // Only JSON and JSONB columns among Types.OTHER have "RETURNING json" removed; other
            // OTHER types go to the common superclass call.
            case Types.OTHER:
                if (!sourceColumn.getColumnTypeName().equalsIgnoreCase("JSON") && !sourceColumn.getColumnTypeName().equalsIgnoreCase("JSONB")) {
                    break;
                }
                defaultValue = replaceStrByOccur(defaultValue, "RETURNING json", "", -1);
                return super.getDefaultValue(transformItem, sourceColumn, destColumn, defaultValue);
            default:
                break;
        }
        return super.getDefaultValue(transformItem, sourceColumn, destColumn, defaultValue);
    }

    /**
     * Lexes the name with StringUtil.lex and rebuilds it token by token: "." and space tokens are
     * copied, tokens already in double quotes are kept, and all others are quoted through SQLUtil.
     * For tokens public, ".", seq1 the result is "public"."seq1"; upper-casing applies to every
     * token before quoting, and any exception returns the input unchanged.
     */
    private static String processDoubleQuoteOfSeqName(String source, boolean toUpperCase) {
        try {
            StringBuilder result = new StringBuilder();
            List<LVal> words = StringUtil.lex(source, true);
            for (LVal word : words) {
                String objectName = (toUpperCase ? word.value.toUpperCase() : word.value);
                if (StringUtil.equals(objectName, ".") || word.type == LVal.Type.SPACE) {
                    result.append(objectName);
                    continue;
                } else if (objectName.startsWith("\"") && objectName.endsWith("\"")) {
                    /// do nothing
                } else {
                    objectName = "\"" + SQLUtil.processDoubleQuoteOfName(objectName) + "\"";
                }
                result.append(objectName);
            }
            return result.toString();
        } catch (Exception e) {
            return source;
        }
    }

    /**
     * Runs processDoubleQuoteOfSeqName on a sample input with quotes, dots and spaces and ignores
     * the result.
     */
    public static void main(String[] args) {
        processDoubleQuoteOfSeqName(" \" . \" .\"test\"", false);
    }

    /**
     * Builds CREATE MATERIALIZED VIEW text in this order: name, optional column list, build
     * clause, storage, compress clause, and AS plus the transformed subquery. When upper-casing is
     * on, the name on destMview is changed before the full name is built.
     */
    @Override
    public String getDestMViewDefinition(MView sourceMView, MView destMview) {
        boolean isToUpperCase = this.transformer.getMetaData().isDestObjectNameToUpperCase();
        if (isToUpperCase) {
            destMview.setName(destMview.getName().toUpperCase());
        }
        String viewName = this.transformer.getDestDialect().getFullObjectName(null, destMview.getSchemaName(), destMview.getName());
        StringBuilder sql = new StringBuilder(64);
        sql.append("create materialized view ").append(viewName);
        sql.append(StringUtil.LINE_SEPARATOR);
        if (StringUtil.isNotEmpty(sourceMView.getColumn())) {
            sql.append(sourceMView.getColumn());
            sql.append(StringUtil.LINE_SEPARATOR);
        }
        // Build options other than immediate and deferred add no build clause.
        switch (sourceMView.getBuildOpt()) {
            case MView.BUILD_OPT_IMMEDIATE:
                sql.append("build immediate");
                sql.append(SystemUtil.LINE_SEPARATOR);
                break;
            case MView.BUILD_OPT_DEFERRED:
                sql.append("build deferred");
                sql.append(SystemUtil.LINE_SEPARATOR);
                break;
            default:
                break;
        }
        sql.append(getDestMViewStorageDefinition(destMview));
        // The compress clause follows the storage text on the same line; the column variants
        // insert getCompressColumnList() inside the brackets as given.
        switch (destMview.getCompressOption()) {
            case MView.COMPRESS_OPTION_COMPRESS:
                sql.append(" compress");
                break;
            case MView.COMPRESS_OPTION_COMPRESS_COLUMN:
                sql.append(" compress(").append(destMview.getCompressColumnList()).append(")");
                break;
            case MView.COMPRESS_OPTION_COMPRESS_OTHER_COLUMN:
                sql.append(" compress except(").append(destMview.getCompressColumnList()).append(")");
                break;
            default:
                break;
        }
        sql.append(StringUtil.LINE_SEPARATOR);
        // The subquery is transformed with the destination schema, so references can be qualified
        // with it.
        sql.append(" as ").append(PostgreSQLTransform.transformView(sourceMView.getSubquery(), destMview.getSchemaName(), isToUpperCase));
        return sql.toString();
    }

    /**
     * Five schema object strategies are offered: create, tables, views, sequences and materialized
     * views.
     */
    @Override
    public Strategy[] supportSchemaObjectStrategys() {
        return new Strategy[] { Strategy.CREATE,
                Strategy.TRANSFORM_TABLES,
                Strategy.TRANSFORM_VIEWS,
                Strategy.TRANSFORM_SEQUENCES,
                Strategy.TRANSFORM_MVIEWS };
    }

    /**
     * Returns the opposite of destSupportJson(): the JSON check is forced only when the
     * destination lacks JSON support.
     */
    @Override
    protected boolean forceJsonCheck() {
        if (destSupportJson()) {
            return false;
        }
        return true;
    }

    /**
     * A null check text is returned as null. If PostgreSQLTransform fails, the stack trace is
     * printed and the untransformed text still goes through processExpColumn.
     */
    @Override
    public String getDestCheckInfo(Table sourceTable, CheckConstraint sourceCheckConstraint) {
        String checkInfo = sourceCheckConstraint.getCheckInfo();
        if (checkInfo == null) {
            return checkInfo;
        }
        try {
            checkInfo = PostgreSQLTransform.transformCheckInfo(checkInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processExpColumn(sourceTable, checkInfo);
    }
}
