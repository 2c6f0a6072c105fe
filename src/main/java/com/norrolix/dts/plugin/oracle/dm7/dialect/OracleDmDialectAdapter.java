/*
 * Converts source database metadata into definitions and DDL text for the destination dialect. It
 * maps column type names, precisions, scales and default values, builds partition clauses, and
 * rewrites procedure, package, type, trigger and materialized-view source. It also emits scheduler
 * calls for jobs, programs and schedules, and writes tablespace, profile, user and grant
 * statements. The adapter fills the inherited dataTypeMap and privilegeMap in its two init
 * overrides. It reads session settings such as the upper-case naming flag, compatible mode and
 * extent and page sizes through transformer.getMetaData(). Most generators upper-case the
 * destination object's name before building text, so the name stored on the object and the name in
 * the SQL agree. Privilege conversion splits source grants by type code, then remaps system grants
 * and filters object grants by object kind.
 */
package com.norrolix.dts.plugin.oracle.dm7.dialect;

import com.norrolix.common.script.ScriptEngineFactory;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.LVal;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.Argument;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMPrivilege;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Job;
import com.norrolix.dts.core.model.JobMail;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Parameter;
import com.norrolix.dts.core.model.Partition;
import com.norrolix.dts.core.model.PartitionInfo;
import com.norrolix.dts.core.model.PrivilegeConfig;
import com.norrolix.dts.core.model.PrivilegeMapping;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Profile;
import com.norrolix.dts.core.model.Program;
import com.norrolix.dts.core.model.Role;
import com.norrolix.dts.core.model.Schedule;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyOption;
import com.norrolix.dts.core.model.SubPartitionInfo;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TableSpace;
import com.norrolix.dts.core.model.TableSpaceFile;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.User;
import com.norrolix.dts.core.model.UserInfo;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.DmDialect;

import java.sql.Types;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;

/**
 * Adapter for one source/destination dialect pairing. Its only fields of its own are the two
 * spatial-prefix patterns. Every method reads configuration through the transformer and
 * destDialect on each call, so results follow the current session settings rather than values
 * cached here.
 */
public class OracleDmDialectAdapter extends DialectAdapter {

    /**
     * Matches a leading MDSYS. prefix in any letter case. getDestTypeName uses it with
     * replaceFirst, so only that prefix is replaced by the configured spatial schema and the rest
     * of the type name keeps its original spelling.
     */
    private Pattern mdsysPattern = Pattern.compile("^MDSYS\\.", Pattern.CASE_INSENSITIVE);
    /**
     * Matches a leading SDE.ST_ prefix in any letter case, with the backslash quoting the
     * underscore as a literal. Type names under SDE. that do not continue with ST_ do not match at
     * all.
     */
    private Pattern sdePattern = Pattern.compile("^SDE\\.ST\\_", Pattern.CASE_INSENSITIVE);

    /**
     * Only hands the plug-in transformer to DialectAdapter; this class adds no construction-time
     * setup of its own.
     */
    public OracleDmDialectAdapter(IPluginer transformer) {
        super(transformer);
    }

    /**
     * Keys are source type names and values are destination type names. Several keys share a
     * target: LONG RAW, REF, STRUCT, ARRAY and AQ$_SUBSCRIBERS all become LONGVARBINARY, and CLOB
     * and NCLOB both become CLOB. Because of this, the map cannot be inverted to recover a source
     * type.
     */
    @Override
    protected void initDataTypeMap() {
        this.dataTypeMap.put("NVARCHAR2", "NVARCHAR");
        this.dataTypeMap.put("VARCHAR2", "VARCHAR2");
        this.dataTypeMap.put("NCHAR", "NCHAR");
        this.dataTypeMap.put("LONG", "TEXT");
        this.dataTypeMap.put("NUMBER", "NUMBER");
        this.dataTypeMap.put("RAW", "VARBINARY");
        this.dataTypeMap.put("LONG RAW", "LONGVARBINARY");
        this.dataTypeMap.put("NCLOB", "CLOB");
        this.dataTypeMap.put("CLOB", "CLOB");
        this.dataTypeMap.put("BLOB", "BLOB");
        // DATE defaults to TIMESTAMP. getDestTypeName returns DATE before reaching the superclass
        // when the destination session is in COMPATIBLE_MODE_ORACLE.
        this.dataTypeMap.put("DATE", "TIMESTAMP");
        this.dataTypeMap.put("TIMESTAMP", "TIMESTAMP");
        this.dataTypeMap.put("TIMESTAMP WITH TIME ZONE", "TIMESTAMP WITH TIME ZONE");
        this.dataTypeMap.put("TIMESTAMP WITH LOCAL TIME ZONE", "TIMESTAMP WITH LOCAL TIME ZONE");
        this.dataTypeMap.put("INTERVALDS", "INTERVAL DAY TO SECOND");
        this.dataTypeMap.put("INTERVALYM", "INTERVAL YEAR TO MONTH");
        // ROWID is paired with a fixed precision of 18 in getDestPrecision. The other row-id kinds
        // go to VARBINARY and take the superclass precision.
        this.dataTypeMap.put("ROWID", "BINARY");
        this.dataTypeMap.put("NROWID", "VARBINARY");
        this.dataTypeMap.put("UROWID", "VARBINARY");
        this.dataTypeMap.put("REF", "LONGVARBINARY");
        this.dataTypeMap.put("STRUCT", "LONGVARBINARY");
        this.dataTypeMap.put("ARRAY", "LONGVARBINARY");
        this.dataTypeMap.put("AQ$_SUBSCRIBERS", "LONGVARBINARY");
        // Both spellings of the boolean type collapse to BIT.
        this.dataTypeMap.put("BOOL", "BIT");
        this.dataTypeMap.put("BOOLEAN", "BIT");
        this.dataTypeMap.put("XMLTYPE", "XMLTYPE");
        this.dataTypeMap.put("SYS.XMLTYPE", "XMLTYPE");
        this.dataTypeMap.put("BINARY_FLOAT", "FLOAT");
        this.dataTypeMap.put("BINARY_DOUBLE", "DOUBLE");
        this.dataTypeMap.put("FLOAT", "FLOAT");

    }

    /**
     * Maps source system privilege names to destination grants. getDestSystemPrivileges consults
     * this map after any custom mapping and before the destination's own privilege list. CREATE
     * JOB and CREATE ANY JOB both map to ADMIN JOB, so a grantee holding both gets that grant
     * twice.
     */
    @Override
    protected void initPrivilegeMap() {
        this.privilegeMap.put("SYSBACKUP", "BACKUP DATABASE");
        // The target keeps its double quotes, so it is emitted as a quoted name in GRANT
        // statements.
        this.privilegeMap.put("SYSDBA", "\"DBA\"");
        this.privilegeMap.put("CREATE ANY JOB", "ADMIN JOB");
        this.privilegeMap.put("CREATE DATABASE LINK", "CREATE LINK");
        this.privilegeMap.put("CREATE JOB", "ADMIN JOB");
        this.privilegeMap.put("CREATE SESSION", "CREATE SESSION");
        this.privilegeMap.put("DROP ANY ROLE", "DROP ROLE");
        this.privilegeMap.put("GRANT ANY ROLE", "ADMIN ANY ROLE");
    }

    /**
     * Builds a new map each call, so callers can change it without touching privilegeMap.
     * privilegeMap entries win. Each destination system privilege not already a key is added as an
     * identity mapping. For example, if privilegeMap holds CREATE SESSION and the destination
     * lists CREATE SESSION and CREATE TABLE, only CREATE TABLE -> CREATE TABLE is added.
     */
    public Map<String, String> getDefaultPrivilegeMap() {
        Map<String, String> defaultPrivilegeMap = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : this.privilegeMap.entrySet()) {
            defaultPrivilegeMap.put(entry.getKey(), entry.getValue());
        }
        // When the destination dialect reports no privilege list, the result is just the copy of
        // privilegeMap.
        if (this.destDialect.getSystemPrivileges() != null) {
            for (String privilege : this.destDialect.getSystemPrivileges()) {
                if (!defaultPrivilegeMap.containsKey(privilege)) {
                    defaultPrivilegeMap.put(privilege, privilege);
                }
            }
            return defaultPrivilegeMap;
        }
        return defaultPrivilegeMap;
    }

    /**
     * Runs the superclass conversion first, so destTable already carries its destination catalog,
     * schema and name when triggers are rebuilt from it below. The interval-partition and
     * row-movement flags are copied straight across.
     */
    public void convertTable(BaseItem transformItem, Table sourceTable, Table destTable, boolean byStrategy) {
        super.convertTable(transformItem, sourceTable, destTable, byStrategy);
        destTable.setIntervalFlag(sourceTable.isIntervalFlag());
        destTable.setEnableRowMovement(sourceTable.isEnableRowMovement());
        // A null trigger array on the source leaves whatever trigger setting the superclass
        // conversion gave destTable.
        Trigger[] sourceTriggers = sourceTable.getTriggers();
        if (sourceTriggers != null) {
            Trigger[] destTriggers = getDestTriggers(sourceTriggers, destTable);
            destTable.setTriggers(destTriggers);
        }
        // Records whether the partitionAsList strategy is present for this item.
        destTable.setPatitionAsList(transformItem.contain(ObjectStrategyConfigs.partitionAsList));
    }

    /**
     * Builds the table's partition clause through convertPartition. Storage is requested whenever
     * a storage strategy option exists. The table-level option is passed only when that option's
     * type is not KEEP.
     */
    protected String convertPartToString(BaseItem transformItem, Table sourceTable, Table destTable) {
        StrategyOption storageOption = transformItem.getStrategyOption(ObjectStrategyConfigs.storage);
        // With KEEP, convertPartition receives a null table option, so its hasTs flag becomes true
        // and each partition writes its own storage clause. With a non-KEEP option that names a
        // file group, no per-partition storage is written.
        return convertPartition(true, storageOption != null, storageOption == null || storageOption.type == StrategyOption.KEEP
                ? null : (StorageOption) storageOption.option, transformItem.contain(ObjectStrategyConfigs.changeSubPartName), (Partition) sourceTable.getPart());
    }

    /**
     * Returns one mapped trigger per source trigger, in the same order and with the same array
     * length. Each copy is pointed at destTable's catalog, schema and name, and the destination
     * schema doubles as the table owner.
     */
    public Trigger[] getDestTriggers(Trigger[] sourceTriggers, Table destTable) {
        // Read once before the loop, so every trigger in the array gets the same casing.
        boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
        Trigger[] destTriggers = new Trigger[sourceTriggers.length];
        int j = 0;
        for (Trigger trigger : sourceTriggers) {
            Trigger destTrigger = (Trigger) trigger.mappingDestObject();
            destTrigger.setCatalogName(destTable.getCatalogName());
            destTrigger.setSchemaName(destTable.getSchemaName());
            destTrigger.setTableName(destTable.getName());
            destTrigger.setTableOwner(destTable.getSchemaName());
            destTriggers[(j++)] = destTrigger;
            // The upper-cased trigger name is taken from the source trigger, not the mapped copy.
            // The table name set just above is overwritten with its upper-case form.
            if (toUpperCase) {
                destTrigger.setTableName(destTable.getName().toUpperCase());
                destTrigger.setName(trigger.getName().toUpperCase());
            }
        }
        return destTriggers;
    }

    /**
     * Checks the cases in this order: MDSYS spatial types, SDE types, DATE under the
     * Oracle-compatible destination mode, then the superclass mapping. sourceTypeName must be
     * non-null because it is upper-cased first. The spatial schema comes from
     * Constant.getDmGeoSchema applied to the private config's geo2 value.
     */
    public String getDestTypeName(int sourceTypeCode, String sourceTypeName, int sourcePrecision, int sourceScale, boolean sourceAutoIncrement) {
        //dm的空间数据类型处理
        if (sourceTypeName.toUpperCase().startsWith("MDSYS.")) {
            // Compared case-insensitively through toLowerCase. For example, MDSYS.SDO_GEOMETRY
            // becomes <schema>.ST_GEOMETRY, while any other MDSYS type keeps its own name under
            // that schema.
            if (sourceTypeName.toLowerCase().equals("mdsys.sdo_geometry")) {
                return Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2) + ".ST_GEOMETRY";
            }
            // Only the prefix changes. For example, mdsys.sdo_point_type becomes
            // <schema>.sdo_point_type with its lower-case spelling kept.
            return mdsysPattern.matcher(sourceTypeName).replaceFirst(Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2) + ".");
        }
        // An SDE. name continuing with ST_ becomes <schema>.ST_ followed by the rest of the name.
        // Any other SDE. name matches nothing, so replaceFirst returns it unchanged and it never
        // reaches the superclass mapping.
        if (sourceTypeName.toUpperCase().startsWith("SDE.")) {
            return sdePattern.matcher(sourceTypeName).replaceFirst(Constant.getDmGeoSchema(transformer.getMetaData().getPrivateConfig().geo2) + ".ST_");
        }
        //目的端兼容模式为2时，DATE类型保持为DATE
        if (transformer.getMetaData().getDestSession() != null && ((DTSSession) transformer.getMetaData().getDestSession()).getCompatibleMode() == DTSSession.COMPATIBLE_MODE_ORACLE
                && sourceTypeName.toUpperCase().equals("DATE")) {
            // Reached only when a destination session exists and its compatible mode is
            // COMPATIBLE_MODE_ORACLE. The session must be a DTSSession for the cast to succeed.
            return "DATE";
        }
        // Every other type, including DATE outside that mode, goes to the superclass mapping.
        return super.getDestTypeName(sourceTypeCode, sourceTypeName, sourcePrecision, sourceScale, sourceAutoIncrement);
    }

    /**
     * The type name is upper-cased first, so rowid in any case gets precision 18. All other types
     * use the superclass rule, which also receives the transform item.
     */
    public int getDestPrecision(BaseItem item, Column sourceColumn, Column destColumn) {
        String sourceColumnTypeName = sourceColumn.getColumnTypeName().toUpperCase();
        if (sourceColumnTypeName.equals("ROWID")) {
            return 18;
        }
        return super.getDestPrecision(item, sourceColumn, destColumn);
    }

    /**
     * Does not consult the superclass and never reads destColumn. A NUMBER column with precision 0
     * gets scale 0 whatever its stored scale; for example, precision 0 with scale 5 yields 0. An
     * INTERVALDS column with scale above 6 is capped, so scale 9 yields 6. Every other column
     * keeps its source scale as is, including a negative one.
     */
    public int getDestScale(Column sourceColumn, Column destColumn) {
        int sourceScale = sourceColumn.getScale();
        String sourceColumnTypeName = sourceColumn.getColumnTypeName().toUpperCase();
        // NUMBER is matched ignoring case, while INTERVALDS is compared against the already
        // upper-cased name; both forms accept any input case.
        if ((sourceColumnTypeName.equalsIgnoreCase("NUMBER")) && (sourceColumn.getPrecision() == 0)) {
            sourceScale = 0;
        } else if ((sourceColumnTypeName.equals("INTERVALDS")) && (sourceScale > 6)) {
            return 6;
        }
        return sourceScale;
    }

    /**
     * Post-processes the superclass result according to the source column's JDBC type. A null
     * result, or the word null in any case, means no default and returns null. Each branch below
     * returns, so the switch is the last step.
     */
    public String getDefaultValue(BaseItem transformItem, Column sourceColumn, Column destColumn, String defaultValue) {
        defaultValue = super.getDefaultValue(transformItem, sourceColumn, destColumn, defaultValue);
        if ((defaultValue == null) || (defaultValue.equalsIgnoreCase("null"))) {
            return null;
        }
        // The branch is chosen by the source column's type code, not the destination's, so a
        // numeric source column keeps numeric handling even when its target type differs.
        switch (sourceColumn.getColumnType()) {
            case Types.BIT:
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE: {
                // For numeric types, an unquoted empty default means no default. A quoted empty
                // one, such as '', is turned into 0 below.
                if (defaultValue.length() == 0) {
                    return null;
                }
                // Strips one pair of surrounding single quotes. For example, '12' gives 12 and
                // '-1.5' gives -1.5, while 12 and (1+1) pass unchanged.
                if ((defaultValue.charAt(0) == '\'') && (defaultValue.charAt(defaultValue.length() - 1) == '\'')) {
                    defaultValue = defaultValue.substring(1, defaultValue.length() - 1);
                }
                // Only a value that was '' before stripping can be empty here, because unquoted
                // empty input already returned null.
                if (defaultValue.equals("")) {
                    defaultValue = "0";
                }
                return defaultValue;
            }
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP: {
                return defaultValue;
            }
            // Covers character, binary and any other type codes. An empty default becomes '', an
            // empty string literal, so the column still gets an explicit empty default.
            default: {
                if (defaultValue.length() == 0) {
                    defaultValue = "''";
                } else {
                    // Both characters only need to appear somewhere, in any order. Anything that
                    // looks like a call or expression, such as SYSDATE() or 'a'||(b), is returned
                    // untouched, including any trailing space.
                    if ((defaultValue.indexOf("(") != -1) && (defaultValue.indexOf(")") != -1)) {
                        return defaultValue;
                    }
                    // Removes at most one trailing space: 'ab ' followed by two spaces keeps one
                    // of them.
                    if (defaultValue.charAt(defaultValue.length() - 1) == ' ') {
                        defaultValue = defaultValue.substring(0, defaultValue.length() - 1);
                    }
                }
                return defaultValue;
            }
        }
    }

    /**
     * Views are passed through verbatim; no schema or name rewriting is applied to their
     * definition here.
     */
    public String getViewBody(String sourceViewDefinition) {
        return sourceViewDefinition;
    }

    /**
     * Builds, in order: PARTITION BY with the key columns, an optional INTERVAL, an optional
     * SUBPARTITION BY with its template, then the parenthesised partition list with nested
     * subpartitions. Partition and subpartition names are always double-quoted, bounds come from
     * paritionTerm and storage from partitionStorageOption. An empty partition type yields an
     * empty string.
     */
    private String convertPartition(boolean isTable, boolean includeTableStorage, StorageOption tableStorageOption, boolean changeSubPartitionName, Partition partition) {
        // Per-partition storage is written only when storage is requested and the table-level
        // option is missing or has no file group. For example, a requested option with file group
        // set gives false, so no partition gets a storage clause.
        boolean hasTs = (includeTableStorage) && ((tableStorageOption == null) || (StringUtil.isEmpty(tableStorageOption.getFileGroup())));
        StringBuilder partitionSql = new StringBuilder();
        List<PartitionInfo> partitions = partition.getPartitions();
        if (StringUtil.isEmpty(partition.getPartitionType())) {
            return "";
        }
        //分区名称大小写需要转换
        boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();

        // Collected only when subpartition renaming is on and templates exist.
        // convertSubPartitionName treats null as "keep the original names", so leaving the list
        // null turns renaming off.
        List<String> subTemplateNames = null;
        if ((changeSubPartitionName) && (partition.getPartitionTemplates() != null) && (partition.getPartitionTemplates().size() > 0)) {
            subTemplateNames = new ArrayList<String>();
            for (SubPartitionInfo subPartitionInfo : partition.getPartitionTemplates()) {
                subTemplateNames.add(subPartitionInfo.getPartitionName(toUpperCase));
            }
        }
        // Key column names are cased by the upper-case flag and quoted with the destination
        // dialect's quote character.
        partitionSql.append("PARTITION BY ").append(partition.getPartitionType()).append("(").append(partition.getColumnNameString(transformer.getMetaData().isDestObjectNameToUpperCase(), this.destDialect.getQuote())).append(")");

        partitionSql.append(StringUtil.LINE_SEPARATOR);
        // The interval expression is copied verbatim from the source metadata.
        if (StringUtil.isNotEmpty(partition.getInterval())) {
            partitionSql.append(" INTERVAL(").append(partition.getInterval()).append(")");
            partitionSql.append(StringUtil.LINE_SEPARATOR);
        }
        // The SUBPARTITION BY clause and any template sit before the partition list. The
        // subpartition type is also what paritionTerm uses for template and subpartition bounds.
        if (!StringUtil.isEmpty(partition.getSubpartitionType())) {
            partitionSql.append("SUBPARTITION BY ").append(partition.getSubpartitionType()).append("(").append(partition.getSubPartColNameString(transformer.getMetaData().isDestObjectNameToUpperCase(), this.destDialect.getQuote())).append(")");

            List<SubPartitionInfo> partitionTemplates = partition.getPartitionTemplates();
            if ((partitionTemplates != null) && (partitionTemplates.size() > 0)) {
                partitionSql.append(" SUBPARTITION TEMPLATE (");
                // i tracks the position so that " , " goes between template entries but not after
                // the last one.
                int i = 0;
                for (SubPartitionInfo partitionTemplate : partitionTemplates) {
                    partitionSql.append("SUBPARTITION \"").append(partitionTemplate.getPartitionName(toUpperCase)).append("\"").append(paritionTerm(partitionTemplate.getHighValue(), partition.getSubpartitionType()));
                    // Template entries follow the same hasTs switch as partitions, so storage
                    // appears on all levels or on none.
                    if (hasTs) {
                        partitionSql.append(partitionStorageOption(partitionTemplate.getStorageOption()));
                    }
                    if (i != partitionTemplates.size() - 1) {
                        partitionSql.append(" , ");
                    }
                    i++;
                }
                partitionSql.append(")");
            }
            partitionSql.append(StringUtil.LINE_SEPARATOR);
        }

        // Each partition block, and each subpartition inside it, is followed by a comma, and
        // deleteCharAt then drops the final one. The partition list must therefore be non-null and
        // hold at least one entry for the removal to hit a comma.
        partitionSql.append("(");
        for (PartitionInfo partitionInfo : partitions) {
            partitionSql.append("PARTITION \"").append(partitionInfo.getPartitionName(toUpperCase)).append("\"").append(paritionTerm(partitionInfo.getHighValue(), partition.getPartitionType()));
            if (hasTs) {
                partitionSql.append(partitionStorageOption(partitionInfo.getStorageOption()));
            }
            partitionSql.append(StringUtil.LINE_SEPARATOR);
            // A nested list is written only when the partition reports a positive subpartition
            // count. It then expects getSubpartitions to hold the entries, and the same
            // trailing-comma removal closes it.
            if (partitionInfo.getSubPartitionNum() > 0) {
                partitionSql.append("(");
                for (SubPartitionInfo subPartitionInfo : partitionInfo.getSubpartitions()) {
                    // Names go through convertSubPartitionName, which can shorten a generated name
                    // such as P1_S1 back to the template name S1 when renaming is on.
                    partitionSql.append("SUBPARTITION \"").append(convertSubPartitionName(subPartitionInfo.getSubpartitionName(toUpperCase), partitionInfo.getPartitionName(toUpperCase), subTemplateNames)).append("\"").append(paritionTerm(subPartitionInfo.getHighValue(), partition.getSubpartitionType()));
                    if (hasTs) {
                        partitionSql.append(partitionStorageOption(subPartitionInfo.getStorageOption()));
                    }
                    partitionSql.append(",");
                }
                // Drops the comma after the last subpartition before the closing parenthesis.
                partitionSql.deleteCharAt(partitionSql.length() - 1);
                partitionSql.append(")");
                partitionSql.append(StringUtil.LINE_SEPARATOR);
            }
            // The comma follows the line separator written after the partition or its subpartition
            // list.
            partitionSql.append(",");
        }
        // Removes the comma after the last partition block before the list is closed.
        partitionSql.deleteCharAt(partitionSql.length() - 1);
        partitionSql.append(")");
        return partitionSql.toString();
    }

    /**
     * Maps a subpartition name generated from a template back to the template name. If the name
     * equals partitionName + "_" + templateName, the template name is returned. For example, with
     * partition P1 and templates S1 and S2, P1_S2 gives S2 and P1_X stays P1_X. Templates are
     * tried in list order and the first match as judged by StringUtil.equals wins.
     */
    private String convertSubPartitionName(String subPartitionName, String partitionName, List<String> subTemplateNames) {
        // No template list, or an empty partition name, leaves the subpartition name unchanged.
        if ((subTemplateNames == null) || (partitionName.length() == 0) || (StringUtil.isEmpty(partitionName))) {
            return subPartitionName;
        }
        for (String subTemplate : subTemplateNames) {
            // Both names passed in were produced with the same upper-case flag, so their casing
            // lines up for the comparison.
            if (StringUtil.equals(subPartitionName, partitionName + "_" + subTemplate)) {
                return subTemplate;
            }
        }
        return subPartitionName;
    }

    /**
     * Returns an empty string unless the option names a file group. Otherwise it renders storage
     * for the destination on the object returned by copyTo: MAXSIZE set to 0 and INITIAL and NEXT
     * converted into counts of extent units, rounding up. The destination session must be a
     * DTSSession.
     */
    private String partitionStorageOption(StorageOption storageOption) {
        if ((storageOption == null) || (StringUtil.isEmpty(storageOption.getFileGroup()))) {
            return "";
        }
        // All adjustments below are made on the copyTo result rather than on the option passed in.
        StorageOption newStorageOption = storageOption.copyTo();
        newStorageOption.setMaxSize(0);
        //簇大小
        int extentSize = ((DTSSession) transformer.getMetaData().getDestSession()).getExtentSize();
        //页大小
        int pageSize = ((DTSSession) transformer.getMetaData().getDestSession()).getPageSize();
        // Both sizes must be positive; a zero product would make the integer division and
        // remainder below throw ArithmeticException. For example, extent size 16 and page size
        // 8192 give a unit of 131072.
        int unitSize = extentSize * pageSize;
        //按簇大小向上取整换算
        int initial = newStorageOption.getInitial();
        int next = newStorageOption.getNext();
        // Ceiling division: with unit 131072, INITIAL 200000 gives 1 + 1 = 2, exactly 131072 gives
        // 1, and 0 stays 0.
        newStorageOption.setInitial(initial / unitSize + (initial % unitSize > 0 ? 1 : 0));
        newStorageOption.setNext(next / unitSize + (next % unitSize > 0 ? 1 : 0));
        // The cast requires the destination dialect to be a DmDialect; the rendered clause is
        // whatever its getStorageSql builds for these values.
        return ((DmDialect) this.transformer.getDestDialect()).getStorageSql(false, false, newStorageOption);
    }

    /**
     * Builds the bound part of a partition entry. RANGE gives " VALUES LESS THAN (x)" and LIST in
     * any case gives " VALUES (x)". HASH and every other type give an empty string. partitionType
     * must be non-null.
     */
    private String paritionTerm(String highValue, String partitionType) {
        if (StringUtil.isEmpty(highValue)) {
            highValue = "";
        }
        // A null bound was turned into an empty string above, so CheckPartValue never sees null.
        // TO_DATE calls are rewritten before the type is checked.
        String partValue = CheckPartValue(highValue);
        if (partitionType.compareToIgnoreCase("HASH") == 0) {
            return "";
        }
        if (partitionType.compareToIgnoreCase("RANGE") == 0) {
            return new StringBuilder(" VALUES LESS THAN (").append(partValue).append(")").toString();
        }
        if (partitionType.compareToIgnoreCase("List") == 0) {
            return new StringBuilder(" VALUES (").append(partValue).append(")").toString();
        }
        return "";
    }

    /**
     * Rewrites each TO_DATE(...) call in a bound into a date literal. Text before the first call
     * and after the last call is kept. For example, TO_DATE('X', 'FMT') becomes date 'X', and
     * TO_DATE('A','F'), MAXVALUE becomes date 'A', MAXVALUE. A bound without TO_DATE is returned
     * as is.
     */
    private String CheckPartValue(String highValue) {
        StringBuilder partValue = new StringBuilder();
        // The search is case-insensitive: positions found in the upper-cased copy are applied to
        // the original string.
        int dateIndex = highValue.toUpperCase().indexOf("TO_DATE");
        int dateIndexEnd = 0;
        if (dateIndex < 0) {
            return highValue;
        }
        partValue.append(highValue.substring(0, dateIndex));
        while (dateIndex >= 0) {
            // A call is taken to end at the first ')' after its start.
            dateIndexEnd = dateIndex + highValue.substring(dateIndex).indexOf(")");
            String toDateS = highValue.substring(dateIndex, dateIndexEnd + 1);
            partValue.append("date ");
            // Keeps the text from the first single quote up to the first comma inside the call, so
            // the quoted value goes through and the format argument is dropped.
            partValue.append(toDateS.substring(toDateS.indexOf("'"), toDateS.indexOf(",")));
            // The search resumes from the closing parenthesis just handled. Text between two calls
            // is replaced by a single comma, so TO_DATE('A','F') , TO_DATE('B','F') becomes date
            // 'A',date 'B'.
            dateIndex = highValue.toUpperCase().indexOf("TO_DATE", dateIndexEnd);
            if (dateIndex >= 0) {
                partValue.append(",");
            }
        }
        // Appends everything after the last call's closing parenthesis.
        partValue.append(highValue.substring(dateIndexEnd + 1));
        return partValue.toString();
    }

    /**
     * Produces CREATE [OR REPLACE] text for a procedure or function. A stored routine keeps the
     * source definition, with references in its header rewritten and an optional script applied to
     * its body. An external routine is built entirely from its parts. Without
     * WITH_SCHEMA_WHEN_CREATE the result is preceded by a schema definition. Otherwise only
     * functions pass through addDeterministicForDmFun.
     */
    public String getDestProcedureDefinition(BaseItem item, Procedure sourceProc, Procedure destProc, List<StrategyConfig> strategys) {
        // The destination name is upper-cased first, so destProcName and every rename below use
        // the final casing.
        if (this.transformer.getMetaData().isDestObjectNameToUpperCase()) {
            destProc.setName(destProc.getName().toUpperCase());
        }
        // Schema-qualified, with quoting left to the destination dialect. It replaces a bare
        // routine name in the header when schema-qualified creation is on.
        String destProcName = this.transformer.getDestDialect().getFullObjectName(null, destProc.getSchemaName(), destProc.getName());

        StringBuffer sourceDefinition = new StringBuffer();
        // The CREATE keyword is put in front of the source definition so that getObjectBody and
        // the header rewriting see a full statement.
        if (destProc.isReplace()) {
            sourceDefinition.append("CREATE OR REPLACE ");
        } else {
            sourceDefinition.append("CREATE ");
        }
        sourceDefinition.append(sourceProc.getDefinition());
        StringBuilder destDefinition = new StringBuilder(64);
        //源端是真实存储过程
        if (!sourceProc.isExternal()) {
            // The body returned by getObjectBody is located in the full text to find where the
            // header ends. The body is then re-read from that offset, so it runs to the end of the
            // definition whatever getObjectBody trimmed.
            String body = SQLUtil.getObjectBody(sourceDefinition.toString(), false);
            String head = sourceDefinition.substring(0, sourceDefinition.indexOf(body));
            body = sourceDefinition.substring(head.length());
            String params = null;
            //从多参数中提取出来
            int leftBracket = head.indexOf('(');
            int righttBracket = head.indexOf(')');
            // Without a parameter list the whole header goes through the same rewriting that the
            // other branch applies to the text before the parameters.
            if ((leftBracket == -1) || (righttBracket == -1)) {
                //处理库名或者Schema名
                if (StringUtil.isNotEmpty(sourceProc.getCatalogName())) {
                    // Removes an at "CAT" clause and both quoted and unquoted CAT. prefixes, so no
                    // catalog reference survives in the header.
                    head = StringUtil.replaceAll(head, "at \"" + sourceProc.getCatalogName() + "\"", "", false);
                    head = StringUtil.replaceAll(head, "\"" + sourceProc.getCatalogName() + "\"\\.", "", false);
                    head = StringUtil.replaceAll(head, sourceProc.getCatalogName() + "\\.", "", false);
                }
                // With schema-qualified creation, the source schema becomes the destination schema
                // and the source routine name becomes the destination name. Quoted and unquoted
                // forms are handled by separate replacements.
                if (Constant.WITH_SCHEMA_WHEN_CREATE) {
                    head = head.replaceAll("\"" + sourceProc.getSchemaName() + "\"\\.", "\"" + destProc.getSchemaName() + "\".");
                    head = StringUtil.replaceAll(head, sourceProc.getSchemaName() + "\\.", destProc.getSchemaName() + ".", false);
                    head = head.replaceAll("\\.\"" + sourceProc.getName() + "\"", "\\.\"" + destProc.getName() + "\"");
                    head = StringUtil.replaceAll(head, "\\." + sourceProc.getName(), "\\." + destProc.getName(), false);
                    // No dot left means the name stands alone, so it is swapped for the fully
                    // qualified destProcName.
                    if (!head.contains(".")) {
                        if (head.toUpperCase().contains("\"" + destProc.getName().toUpperCase() + "\"")) {
                            head = StringUtil.replaceAll(head, "\"" + destProc.getName() + "\"", destProcName, false);
                        } else if (head.toUpperCase().contains(destProc.getName().toUpperCase())) {
                            // A space is appended so that the whitespace-bounded pattern can also
                            // match a name at the very end of the header.
                            head = head + " ";
                            head = StringUtil.replaceAll(head, "(\\s|\t|\r|\n)+" + destProc.getName() + "(\\s|\t|\r|\n)+", " " + destProcName + " ", false);
                        }
                    }
                } else {
                    // Without schema-qualified creation, every schema prefix is removed and the
                    // routine name is swapped. The schema is then set by the schema definition
                    // prepended at the end.
                    head = head.replaceAll("\"" + sourceProc.getSchemaName() + "\"\\.", "");
                    head = StringUtil.replaceAll(head, sourceProc.getSchemaName() + "\\.", "", false);
                    head = head.replaceAll("\"" + sourceProc.getName() + "\"", "\"" + destProc.getName() + "\"");
                    // This replaces every occurrence of the source name in the header text, not
                    // only whole-word matches.
                    head = StringUtil.replaceAll(head, sourceProc.getName(), destProc.getName(), false);
                }
                destDefinition.append(head);
            } else {
                // params includes both parentheses. afterParams runs from just after the first ')'
                // and is kept verbatim.
                params = head.substring(leftBracket, righttBracket + 1);
                String beforeParams = head.substring(0, leftBracket);
                String afterParams = head.substring(righttBracket + 1);
                //处理库名或者Schema名
                if (StringUtil.isNotEmpty(sourceProc.getCatalogName())) {
                    beforeParams = StringUtil.replaceAll(beforeParams, "at \"" + sourceProc.getCatalogName() + "\"", "", false);
                    beforeParams = StringUtil.replaceAll(beforeParams, "\"" + sourceProc.getCatalogName() + "\"\\.", "", false);
                    beforeParams = StringUtil.replaceAll(beforeParams, sourceProc.getCatalogName() + "\\.", "", false);
                }
                if (Constant.WITH_SCHEMA_WHEN_CREATE) {
                    beforeParams = beforeParams.replaceAll("\"" + sourceProc.getSchemaName() + "\"\\.", "\"" + destProc.getSchemaName() + "\".");
                    beforeParams = StringUtil.replaceAll(beforeParams, sourceProc.getSchemaName() + "\\.", destProc.getSchemaName() + ".", false);
                    beforeParams = beforeParams.replaceAll("\\.\"" + sourceProc.getName() + "\"", "\\.\"" + destProc.getName() + "\"");
                    beforeParams = StringUtil.replaceAll(beforeParams, "\\." + sourceProc.getName(), "\\." + destProc.getName(), false);

                    if (!beforeParams.contains(".")) {
                        if (beforeParams.toUpperCase().contains("\"" + destProc.getName().toUpperCase() + "\"")) {
                            beforeParams = StringUtil.replaceAll(beforeParams, "\"" + destProc.getName() + "\"", destProcName, false);
                        } else if (beforeParams.toUpperCase().contains(destProc.getName().toUpperCase())) {
                            beforeParams = beforeParams + " ";
                            beforeParams = StringUtil.replaceAll(beforeParams, "(\\s|\t|\r|\n)+" + destProc.getName() + "(\\s|\t|\r|\n)+", " " + destProcName + " ", false);
                        }

                    }
                } else {
                    beforeParams = beforeParams.replaceAll("\"" + sourceProc.getSchemaName() + "\"\\.", "");
                    beforeParams = StringUtil.replaceAll(beforeParams, sourceProc.getSchemaName() + "\\.", "", false);
                    beforeParams = beforeParams.replaceAll("\"" + sourceProc.getName() + "\"", "\"" + destProc.getName() + "\"");
                    beforeParams = StringUtil.replaceAll(beforeParams, sourceProc.getName(), destProc.getName(), false);
                }

                // Rejoins the rewritten prefix with the untouched parameter list and the rest of
                // the header.
                destDefinition.append(beforeParams).append(params).append(afterParams);
            }
            // The script sees the body as sourceDefinition, with Matcher and Pattern imported. Its
            // result replaces the body only when non-empty. Any exception while creating or
            // running the script leaves the body unchanged.
            if (StringUtil.isNotEmpty(destProc.getAutoCompatilityTransformScript())) {
                try {
                    ScriptEngine scriptEngine = ScriptEngineFactory.createScriptEngine();
                    ScriptEngineFactory.setImportClasses(scriptEngine, new String[]{"java.util.regex.Matcher", "java.util.regex.Pattern"});
                    scriptEngine.put("sourceDefinition", body);
                    String destDef = (String) scriptEngine.eval(destProc.getAutoCompatilityTransformScript());
                    if (StringUtil.isNotEmpty(destDef)) {
                        body = destDef;
                    }
                } catch (Exception e) {
                }
            }
            // The body goes after the rewritten header without any schema or name rewriting of its
            // own.
            destDefinition.append(body);
        } else {
            //外部存储过程
            if (destProc.isReplace()) {
                destDefinition.append("CREATE OR REPLACE ");
            } else {
                destDefinition.append("CREATE ");
            }
            // Any item type other than PROCEDURE is written as FUNCTION.
            if (destProc.getType() == ItemType.PROCEDURE) {
                destDefinition.append("PROCEDURE ");
            } else {
                destDefinition.append("FUNCTION ");
            }
            // Without schema-qualified creation the name is left unqualified, to match the schema
            // definition prepended at the end.
            if (!Constant.WITH_SCHEMA_WHEN_CREATE) {
                destProcName = this.transformer.getDestDialect().getFullObjectName(null, null, destProc.getName());
            }
            destDefinition.append(destProcName);
            //解析参数
            Parameter[] params = sourceProc.getParams();
            // The parameter clause is rendered by the destination dialect from the parsed source
            // parameters; the source definition text is not used for external routines.
            destDefinition.append(this.destDialect.getProcedureParamClause(params));
            destDefinition.append(StringUtil.LINE_SEPARATOR);
            // The location is escaped for a single-quoted literal and the function name for a
            // double-quoted name.
            destDefinition.append(" EXTERNAL '");
            destDefinition.append(SQLUtil.processSingleQuoteOfName(sourceProc.getLocation()));
            destDefinition.append("' \"");
            destDefinition.append(SQLUtil.processDoubleQuoteOfName(sourceProc.getFunName()));
            destDefinition.append("\"").append(StringUtil.LINE_SEPARATOR);
            destDefinition.append("USING ");
            // Only the three known external types add a language keyword after USING.
            if (sourceProc.getExternalType() == Procedure.EXTERNAL_TYPE_SHLIB) {
                destDefinition.append(" SHLIB");
            } else if (sourceProc.getExternalType() == Procedure.EXTERNAL_TYPE_JAVA) {
                destDefinition.append(" JAVA");
            } else if (sourceProc.getExternalType() == Procedure.EXTERNAL_TYPE_DNET) {
                destDefinition.append(" DNET");
            }
        }
        // In this branch the schema definition and the statement are joined with a line separator,
        // and functions skip addDeterministicForDmFun.
        if (!Constant.WITH_SCHEMA_WHEN_CREATE) {
            return this.transformer.getDestDialect().getSchemaDefinition(destProc.getSchemaName()) + StringUtil.LINE_SEPARATOR + destDefinition.toString();
        }
        // Procedures are returned as built; only functions go through addDeterministicForDmFun
        // with the strategy list.
        if (destProc.getType() == ItemType.PROCEDURE) {
            return destDefinition.toString();
        }
        return addDeterministicForDmFun(destDefinition.toString(), strategys);
    }

    /**
     * Starts from getDestTriggerHead, adds the timing and event part according to the trigger
     * level, then appends the source body unchanged. Database and schema triggers are rebuilt from
     * the event type code and the event text. Table and view triggers copy the source description
     * from the timing keyword onward, with owner and table tokens replaced by destination names.
     * Only table triggers add a WHEN clause.
     */
    public String getDestTriggerDefinition(BaseItem item, Trigger sourceTrigger, Trigger destTrigger, String triggerName) {
        StringBuilder destDefinition = new StringBuilder(64);
        destDefinition.append(getDestTriggerHead(sourceTrigger, destTrigger, triggerName));

        //处理触发器类型相关
        if (sourceTrigger.getTriggerType() == Trigger.TRIGGER_TYPE_DATABSAE) {
            //数据库级和Schema级触发器
            destDefinition.append(StringUtil.LINE_SEPARATOR);
            // 'B' writes BEFORE and 'A' writes AFTER; any other code writes neither keyword before
            // the event text.
            if (sourceTrigger.getEType() == 'B') {
                destDefinition.append(" BEFORE ");
            } else if (sourceTrigger.getEType() == 'A') {
                destDefinition.append(" AFTER ");
            }
            destDefinition.append(sourceTrigger.getTriggerEvent());
            destDefinition.append(StringUtil.LINE_SEPARATOR);
            // Database-level triggers carry no schema reference, so no name mapping is needed.
            destDefinition.append(" ON DATABASE ");
        } else if (sourceTrigger.getTriggerType() == Trigger.TRIGGER_TYPE_SCHEMA) {
            destDefinition.append(StringUtil.LINE_SEPARATOR);
            if (sourceTrigger.getEType() == 'B') {
                destDefinition.append(" BEFORE ");
            } else if (sourceTrigger.getEType() == 'A') {
                destDefinition.append(" AFTER ");
            }
            destDefinition.append(sourceTrigger.getTriggerEvent());
            destDefinition.append(StringUtil.LINE_SEPARATOR);
            // The source schema is replaced inside the owner name. For example, owner HR with
            // schema HR mapped to HR2 gives ON "HR2".SCHEMA.
            destDefinition.append(" ON \"").append(SQLUtil.processDoubleQuoteOfName(
                    StringUtil.replaceAll(sourceTrigger.getTableOwner(), sourceTrigger.getSchemaName(),
                            destTrigger.getSchemaName(), false))).append("\".").append("SCHEMA ");
        } else if (sourceTrigger.getTriggerType() == Trigger.TRIGGER_TYPE_TABLE) {
            //根据触发器描述重建触发时机及表名，表的模式替换为目的模式
            destDefinition.append(StringUtil.LINE_SEPARATOR);
            // Any event type other than 'B' is treated as AFTER here, so copying starts at the
            // first BEFORE or AFTER token accordingly.
            String occur = sourceTrigger.getEType() == 'B' ? "BEFORE" : "AFTER";
            // Tokens before the first one equal to the timing keyword are skipped. If the
            // description has no such token, nothing from it is appended.
            List<LVal> wordList = StringUtil.lex(sourceTrigger.getDescription(), true);
            String triggerProperties = "";
            boolean beginProperties = false;
            String value = "";
            // Once copying starts, every remaining token is appended, with owner and table tokens
            // swapped as follows.
            for (int i = 0; i < wordList.size(); i++) {
                LVal word = wordList.get(i);
                if (!beginProperties && word.value.toUpperCase().equals(occur)) {
                    beginProperties = true;
                }

                if (beginProperties) {
                    value = word.value;
                    // Checked in order: the owner, bare or quoted and in any case, becomes the
                    // destination schema. A table name preceded by '.' keeps its source spelling,
                    // because the owner token before it was already swapped. For example, the
                    // tokens HR, ., EMP become HR2, ., EMP.
                    if (value.equalsIgnoreCase(sourceTrigger.getTableOwner())) {
                        value = destTrigger.getSchemaName();
                    } else if (value.equalsIgnoreCase("\"" + sourceTrigger.getTableOwner() + "\"")) {
                        value = "\"" + destTrigger.getSchemaName() + "\"";
                    } else if (value.equalsIgnoreCase(sourceTrigger.getTableName())) {
                        // A table name with no '.' before it was unqualified in the source. It is
                        // replaced by the schema-qualified destination name so the trigger targets
                        // the destination schema.
                        if ((i - 1 >= 0) && (wordList.get(i - 1).value.equals("."))) {
                            value = sourceTrigger.getTableName();
                        } else {
                            value = this.transformer.getDestDialect().getFullObjectName(null,
                                    destTrigger.getSchemaName(), sourceTrigger.getTableName());
                        }
                    } else if (value.equalsIgnoreCase("\"" + sourceTrigger.getTableName() + "\"")) {
                        if ((i - 1 >= 0) && (wordList.get(i - 1).value.equals("."))) {
                            value = "\"" + sourceTrigger.getTableName() + "\"";
                        } else {
                            value = this.transformer.getDestDialect().getFullObjectName(null,
                                    destTrigger.getSchemaName(), sourceTrigger.getTableName());
                        }
                    }
                    // Tokens are joined with nothing in between, so the spacing in the output is
                    // whatever StringUtil.lex returned as tokens.
                    triggerProperties = triggerProperties + value;
                }
            }
            destDefinition.append(triggerProperties);
            // The WHEN condition is copied verbatim inside parentheses.
            if (StringUtil.isNotEmpty(sourceTrigger.getWhenCase())) {
                destDefinition.append(StringUtil.LINE_SEPARATOR);
                destDefinition.append("when (").append(sourceTrigger.getWhenCase()).append(')').append(SystemUtil.LINE_SEPARATOR);
            }
        } else if (sourceTrigger.getTriggerType() == Trigger.TRIGGER_TYPE_VIEW) {
            //INSTEAD OF触发器
            destDefinition.append(StringUtil.LINE_SEPARATOR);
            // INSTEAD OF triggers use the same token rules as table triggers, starting from the
            // INSTEAD token, and no WHEN clause is added.
            String occur = "INSTEAD";
            List<LVal> wordList = StringUtil.lex(sourceTrigger.getDescription(), true);
            String triggerProperties = "";
            boolean beginProperties = false;
            String value = "";
            for (int i = 0; i < wordList.size(); i++) {
                LVal word = wordList.get(i);
                if (!beginProperties && word.value.toUpperCase().equals(occur)) {
                    beginProperties = true;
                }

                if (beginProperties) {
                    value = word.value;
                    if (value.equalsIgnoreCase(sourceTrigger.getTableOwner())) {
                        value = destTrigger.getSchemaName();
                    } else if (value.equalsIgnoreCase("\"" + sourceTrigger.getTableOwner() + "\"")) {
                        value = "\"" + destTrigger.getSchemaName() + "\"";
                    } else if (value.equalsIgnoreCase(sourceTrigger.getTableName())) {
                        if ((i - 1 >= 0) && (wordList.get(i - 1).value.equals("."))) {
                            value = sourceTrigger.getTableName();
                        } else {
                            value = this.transformer.getDestDialect().getFullObjectName(null,
                                    destTrigger.getSchemaName(), sourceTrigger.getTableName());
                        }
                    } else if (value.equalsIgnoreCase("\"" + sourceTrigger.getTableName() + "\"")) {
                        if ((i - 1 >= 0) && (wordList.get(i - 1).value.equals("."))) {
                            value = "\"" + sourceTrigger.getTableName() + "\"";
                        } else {
                            value = this.transformer.getDestDialect().getFullObjectName(null,
                                    destTrigger.getSchemaName(), sourceTrigger.getTableName());
                        }
                    }
                    triggerProperties = triggerProperties + value;
                }
            }
            destDefinition.append(triggerProperties);
        }
        // The trigger body is copied as is; schema references inside it are not rewritten.
        destDefinition.append(StringUtil.LINE_SEPARATOR);
        destDefinition.append(sourceTrigger.getTriggerBody());

        return destDefinition.toString();
    }

    /**
     * Builds the create materialized view text in a fixed order: name, column list, build option,
     * storage, compression, refresh, query rewrite, then AS with the subquery. Build, refresh and
     * query options come from the source view. Storage, compression and the subquery come from the
     * destination view. Option codes not handled by a switch add nothing.
     */
    public String getDestMViewDefinition(MView sourceMView, MView destMview) {
        if (this.transformer.getMetaData().isDestObjectNameToUpperCase()) {
            destMview.setName(destMview.getName().toUpperCase());
        }
        String viewName = this.transformer.getDestDialect().getFullObjectName(null, destMview.getSchemaName(), destMview.getName());
        StringBuilder sql = new StringBuilder(64);
        sql.append("create materialized view ").append(viewName);
        sql.append(StringUtil.LINE_SEPARATOR);

        // The source column list is inserted as it is stored, without renaming.
        if (StringUtil.isNotEmpty(sourceMView.getColumn())) {
            sql.append(sourceMView.getColumn());
            sql.append(StringUtil.LINE_SEPARATOR);
        }

        // DEFERRED is the last case, so it needs no break.
        switch (sourceMView.getBuildOpt()) {
            case MView.BUILD_OPT_IMMEDIATE:
                sql.append("build immediate");
                sql.append(SystemUtil.LINE_SEPARATOR);
                break;
            case MView.BUILD_OPT_DEFERRED:
                sql.append("build deferred");
                sql.append(SystemUtil.LINE_SEPARATOR);
        }
        sql.append(getDestMViewStorageDefinition(destMview));
        // Compression settings come from the destination view, and its column list is inserted as
        // given.
        switch (destMview.getCompressOption()) {
            case MView.COMPRESS_OPTION_COMPRESS:
                sql.append(" compress");
                break;
            case MView.COMPRESS_OPTION_COMPRESS_COLUMN: {
                sql.append(" compress(").append(destMview.getCompressColumnList()).append(")");
                break;
            }
            case MView.COMPRESS_OPTION_COMPRESS_OTHER_COLUMN:
                sql.append(" compress except(").append(destMview.getCompressColumnList()).append(")");
        }

        sql.append(SystemUtil.LINE_SEPARATOR);

        // Each true refresh flag adds its keyword in this fixed order. For example, a view set for
        // on demand and fast gives refresh on demand fast.
        switch (sourceMView.getRefreshOpt()) {
            case MView.REFRESH_OPT_REFRESH:
                sql.append("refresh ");
                if (sourceMView.isRefreshDemand()) {
                    sql.append("on demand ");
                }
                if (sourceMView.isRefreshCommit()) {
                    sql.append("on commit ");
                }
                if (sourceMView.isRefreshWithPrimarykey()) {
                    sql.append("with primary key ");
                }
                if (sourceMView.isRefreshWithRowid()) {
                    sql.append("with rowid ");
                }
                if (sourceMView.isRefreshFast()) {
                    sql.append("fast ");
                }
                if (sourceMView.isRefreshComplete()) {
                    sql.append("complete ");
                }
                if (sourceMView.isRefreshForce()) {
                    sql.append("force ");
                }
                // The start expression is wrapped as a datetime literal in single quotes; the next
                // expression is copied raw.
                if (StringUtil.isNotEmpty(sourceMView.getSexp())) {
                    sql.append("start with datetime'").append(sourceMView.getSexp() + "' ");
                }
                if (StringUtil.isNotEmpty(sourceMView.getNexp())) {
                    sql.append("next ").append(sourceMView.getNexp());
                }
                sql.append(StringUtil.LINE_SEPARATOR);
                break;
            case MView.REFRESH_OPT_NEVER_REFRESH:
                sql.append("never refresh");
                sql.append(StringUtil.LINE_SEPARATOR);
        }

        switch (sourceMView.getQueryOpt()) {
            case MView.QUERY_OPT_ENABLE_QRW:
                sql.append("enable query rewrite");
                sql.append(StringUtil.LINE_SEPARATOR);
                break;
            case MView.QUERY_OPT_DISABLE_QRW:
                sql.append("disable query rewrite");
                sql.append(StringUtil.LINE_SEPARATOR);
        }
        sql.append(StringUtil.LINE_SEPARATOR);
        // The subquery comes from getDestMViewSubquery for the source and destination pair.
        sql.append(" as ").append(getDestMViewSubquery(sourceMView, destMview));
        return sql.toString();
    }

    /**
     * Builds the package spec or, when isPackageBody is true, the body. Only the text returned by
     * SQLUtil.getObjectBody is kept, behind a regenerated CREATE header with the destination name.
     * An empty body definition yields an empty string. Without WITH_SCHEMA_WHEN_CREATE a schema
     * definition is prepended; otherwise only the spec goes through addDeterministicForDmPkgFun.
     */
    public String getDestPackageDefinition(DMPackage sourcePackage, DMPackage destPackage, boolean isPackageBody, List<StrategyConfig> strategys) {
        if (this.transformer.getMetaData().isDestObjectNameToUpperCase()) {
            destPackage.setName(sourcePackage.getName().toUpperCase());
        }
        String packageName = this.transformer.getDestDialect().getFullObjectName(null, destPackage.getSchemaName(), destPackage.getName());
        // The name stays unqualified when the schema definition is prepended, so the schema is set
        // by that statement.
        if (!Constant.WITH_SCHEMA_WHEN_CREATE) {
            packageName = this.transformer.getDestDialect().getFullObjectName(null, null, destPackage.getName());
        }
        String destDefinition;
        if (!isPackageBody) {
            destDefinition = sourcePackage.getDefinition();
            // Everything before the body, including the source name and schema in the original
            // header, is discarded.
            String destDefinitionBody = SQLUtil.getObjectBody(destDefinition, false);
            if (destPackage.isReplace()) {
                destDefinition = "CREATE OR REPLACE PACKAGE " + packageName + " " + destDefinitionBody;
            } else {
                destDefinition = "CREATE PACKAGE " + packageName + " " + destDefinitionBody;
            }
        } else {
            destDefinition = sourcePackage.getPackageBodyDefinition();
            // A package without a body produces no statement.
            if (StringUtil.isEmpty(destDefinition)) {
                return "";
            }
            String destDefinitionBody = SQLUtil.getObjectBody(destDefinition, false);
            if (destPackage.isReplace()) {
                destDefinition = "CREATE OR REPLACE PACKAGE BODY " + packageName + " " + destDefinitionBody;
            } else {
                destDefinition = "CREATE PACKAGE BODY " + packageName + " " + destDefinitionBody;
            }
        }
        // This rewrite covers the whole text, not just the header, so every qualified reference to
        // the source catalog is removed and every source schema prefix is replaced.
        if ((this.transformer.getSourceDialect().supportsCatalog()) && (!this.transformer.getDestDialect().supportsCatalog())) {
            destDefinition = StringUtil.replaceAll(destDefinition, "\"" + sourcePackage.getCatalogName() + "\"\\.", "", false);
            destDefinition = StringUtil.replaceAll(destDefinition, sourcePackage.getCatalogName() + "\\.", "", false);
            destDefinition = destDefinition.replaceAll("\"" + sourcePackage.getSchemaName() + "\"\\.", "\"" + destPackage.getSchemaName() + "\".");
            destDefinition = StringUtil.replaceAll(destDefinition, sourcePackage.getSchemaName() + "\\.", destPackage.getSchemaName() + ".", false);
        }
        if (!Constant.WITH_SCHEMA_WHEN_CREATE) {
            return this.transformer.getDestDialect().getSchemaDefinition(destPackage.getSchemaName()) + StringUtil.LINE_SEPARATOR + destDefinition;
        }
        // Bodies are returned as rewritten; only the spec goes through the deterministic step.
        if (isPackageBody) {
            return destDefinition;
        }
        return addDeterministicForDmPkgFun(destDefinition, strategys);
    }

    /**
     * Builds an object type spec or, when isTypeBody is true, its body, with a regenerated header
     * and the same catalog and schema rewrite as packages. Unlike packages, no schema definition
     * is prepended and no deterministic step runs. An empty body definition yields an empty
     * string.
     */
    public String getDestTypeDefinition(DMType sourceType, DMType destType, boolean isTypeBody) {
        if (this.transformer.getMetaData().isDestObjectNameToUpperCase()) {
            destType.setName(sourceType.getName().toUpperCase());
        }
        String className = this.transformer.getDestDialect().getFullObjectName(null, destType.getSchemaName(), destType.getName());
        String destDefinition;
        if (!isTypeBody) {
            destDefinition = sourceType.getDefinition();
            String destDefinitionBody = "";
            // A subtype keeps its text from the whitespace before UNDER onward. If no UNDER is
            // found, the body stays empty and only the header is emitted.
            if (sourceType.isUnderParent()) {
                String myRegex = "(\\s|\t|\r|\n)+UNDER(\\s|\t|\r|\n)+";
                // The pattern runs on the upper-cased text, which makes the match
                // case-insensitive. The found text is then located in the upper-cased text, and
                // that offset is used on the original so the rest keeps its original case.
                Matcher m = Pattern.compile(myRegex).matcher(destDefinition.toUpperCase());
                String under = "";
                if (m.find()) {
                    under = m.group();
                    destDefinitionBody = destDefinition.substring(destDefinition.toUpperCase().indexOf(under));
                }
            } else {
                destDefinitionBody = SQLUtil.getObjectBody(destDefinition, false);
            }
            if (destType.isReplace()) {
                destDefinition = "CREATE OR REPLACE TYPE " + className + " " + destDefinitionBody;
            } else {
                destDefinition = "CREATE TYPE " + className + " " + destDefinitionBody;
            }
        } else {
            destDefinition = sourceType.getTypeBodyDefinition();
            if (StringUtil.isEmpty(destDefinition)) {
                return "";
            }
            String destDefinitionBody = SQLUtil.getObjectBody(destDefinition, false);
            if (destType.isReplace()) {
                destDefinition = "CREATE OR REPLACE TYPE BODY " + className + " " + destDefinitionBody;
            } else {
                destDefinition = "CREATE TYPE BODY " + className + " " + destDefinitionBody;
            }
        }
        // Catalog prefixes are removed and schema prefixes swapped throughout the spec or body,
        // only when the source dialect supports catalogs and the destination does not.
        if ((this.transformer.getSourceDialect().supportsCatalog()) && (!this.transformer.getDestDialect().supportsCatalog())) {
            destDefinition = StringUtil.replaceAll(destDefinition, "\"" + sourceType.getCatalogName() + "\"\\.", "", false);
            destDefinition = StringUtil.replaceAll(destDefinition, sourceType.getCatalogName() + "\\.", "", false);
            destDefinition = destDefinition.replaceAll("\"" + sourceType.getSchemaName() + "\"\\.", "\"" + destType.getSchemaName() + "\".");
            destDefinition = StringUtil.replaceAll(destDefinition, sourceType.getSchemaName() + "\\.", destType.getSchemaName() + ".", false);
        }
        return destDefinition;
    }

    /**
     * Returns a new list holding the superclass strategies followed by COMPARE_DDL, so the
     * superclass's list is not changed.
     */
    public List<Strategy> supportTableCompareStrategy() {
        List<Strategy> strategies = new ArrayList<Strategy>();
        strategies.addAll(super.supportTableCompareStrategy());
        strategies.add(Strategy.COMPARE_DDL);
        return strategies;
    }

    /**
     * Schema-level object kinds this adapter converts, as a new array on each call.
     */
    public Strategy[] supportSchemaObjectStrategys() {
        return new Strategy[]{Strategy.CREATE, Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS,
                Strategy.TRANSFORM_MVIEWS, Strategy.TRANSFORM_SEQUENCES, Strategy.TRANSFORM_PROCEDURE_FUNCTIONS,
                Strategy.TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS, Strategy.TRANSFORM_PACKAGES,
                Strategy.TRANSFORM_SYNONYM, Strategy.TRANSFORM_TYPES};
    }

    /**
     * Database-level object kinds this adapter converts, as a new array on each call.
     */
    public Strategy[] supportDbObjectStrategys() {
        return new Strategy[]{Strategy.TRANSFORM_SCHEMAS, Strategy.TRANSFORM_SYNONYM_PUBLICS,
                Strategy.TRANSFORM_CONTEXTES, Strategy.TRANSFORM_DIRECTORIES, Strategy.TRANSFORM_JOBS,
                Strategy.TRANSFORM_PROGRAMS, Strategy.TRANSFORM_SCHEDULES, Strategy.TRANSFORM_TABLESPACES,
                Strategy.TRANSFORM_USERS, Strategy.TRANSFORM_ROLES, Strategy.TRANSFORM_PROFILES};
    }

    /**
     * Produces one of two forms. Jobs flagged as new-version become a BEGIN ... END; block calling
     * DBMS_SCHEDULER.CREATE_JOB. Its argument list is one of four, depending on whether a schedule
     * name and a program name are set. The call is followed by notification, argument and enable
     * calls. Other jobs become a single CALL DBMS_JOB.ISUBMIT.
     */
    public String getDestJobDefinition(Job sourceJob, Job destJob) {
        if (transformer.getMetaData().isDestObjectNameToUpperCase()) {
            destJob.setName(destJob.getName().toUpperCase());
        }
        String jobName = destJob.getName();
        StringBuilder jobDefinition = new StringBuilder();
        // EXECUTABLE and CHAIN job types, in any case and with surrounding spaces ignored, go to
        // the else branch and return a CREATE_JOB() call with no arguments. An empty job type
        // takes the normal path.
        if (sourceJob.isVersionNew()) {
            if ((StringUtil.isEmpty(sourceJob.getJobType()))
                    || ((!sourceJob.getJobType().trim().toUpperCase().equals("EXECUTABLE"))
                    && (!sourceJob.getJobType().trim().toUpperCase().equals("CHAIN")))) {
                jobDefinition.append("BEGIN").append(StringUtil.LINE_SEPARATOR);
                if (StringUtil.isEmpty(sourceJob.getScheduleName())) {
                    if (StringUtil.isEmpty(sourceJob.getProgramName())) {
                        // No schedule and no program: the job type and action are given inline.
                        // Start and end dates go through processTimeZone, and empty strings become
                        // NULL through singleQuoteString.
                        jobDefinition.append("DBMS_SCHEDULER.CREATE_JOB(");
                        jobDefinition.append(singleQuoteString(jobName)).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getJobType())).append(",");
                        // An empty action is sent as a single-space literal instead of NULL.
                        if (StringUtil.isEmpty(sourceJob.getJobAction())) {
                            jobDefinition.append("' '").append(",");
                        } else {
                            jobDefinition.append(singleQuoteString(sourceJob.getJobAction())).append(",");
                        }
                        // The argument count and auto-drop flag are inserted unquoted, as a number
                        // and a boolean.
                        jobDefinition.append(sourceJob.getNumberOfArguments()).append(",");
                        jobDefinition.append(processTimeZone(sourceJob.getStartDate())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getRepeatInterval())).append(",");
                        jobDefinition.append(processTimeZone(sourceJob.getEndDate())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getJobClass())).append(",");
                        // The job is always created disabled. The enable call at the end switches
                        // it on when the source job was enabled, after its argument values have
                        // been set.
                        jobDefinition.append(false).append(",");
                        jobDefinition.append(sourceJob.getAutoDrop()).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getComments())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getCredentialName())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getDestinationName())).append(");")
                                .append(StringUtil.LINE_SEPARATOR);
                    } else {
                        // Program without schedule: the program name replaces type, action and
                        // argument count, and the job style is added.
                        jobDefinition.append("DBMS_SCHEDULER.CREATE_JOB(");
                        jobDefinition.append(singleQuoteString(jobName)).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getProgramName())).append(",");
                        jobDefinition.append(processTimeZone(sourceJob.getStartDate())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getRepeatInterval())).append(",");
                        jobDefinition.append(processTimeZone(sourceJob.getEndDate())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getJobClass())).append(",");
                        jobDefinition.append(false).append(",");
                        jobDefinition.append(sourceJob.getAutoDrop()).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getComments())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getJobStyle())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getCredentialName())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getDestinationName())).append(");")
                                .append(StringUtil.LINE_SEPARATOR);
                    }
                } else {
                    if (StringUtil.isEmpty(sourceJob.getProgramName())) {
                        // Schedule without program: the schedule name replaces the start, interval
                        // and end values, so no dates are passed.
                        jobDefinition.append("DBMS_SCHEDULER.CREATE_JOB(");
                        jobDefinition.append(singleQuoteString(jobName)).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getScheduleName())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getJobType())).append(",");
                        if (StringUtil.isEmpty(sourceJob.getJobAction())) {
                            jobDefinition.append("' '").append(",");
                        } else {
                            jobDefinition.append(singleQuoteString(sourceJob.getJobAction())).append(",");
                        }
                        jobDefinition.append(sourceJob.getNumberOfArguments()).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getJobClass())).append(",");
                        jobDefinition.append(false).append(",");
                        jobDefinition.append(sourceJob.getAutoDrop()).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getComments())).append(");")
                                .append(StringUtil.LINE_SEPARATOR);
                    } else {
                        // Program and schedule: both names are passed and neither inline action
                        // nor dates are given.
                        jobDefinition.append("DBMS_SCHEDULER.CREATE_JOB(");
                        jobDefinition.append(singleQuoteString(jobName)).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getProgramName())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getScheduleName())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getJobClass())).append(",");
                        jobDefinition.append(false).append(",");
                        jobDefinition.append(sourceJob.getAutoDrop()).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getComments())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getJobStyle())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getCredentialName())).append(",");
                        jobDefinition.append(singleQuoteString(sourceJob.getDestinationName())).append(");")
                                .append(StringUtil.LINE_SEPARATOR);
                    }
                }
                // Both lists must be non-null, since they are iterated directly. Each mail adds
                // one notification call whose subject template, with its %...% fields, is passed
                // as literal text.
                List<JobMail> jobMails = sourceJob.getJobMails();
                for (JobMail jobMail : jobMails) {
                    jobDefinition.append("DBMS_SCHEDULER.ADD_JOB_EMAIL_NOTIFICATION(");
                    jobDefinition.append(singleQuoteString(jobName)).append(",");
                    jobDefinition.append(singleQuoteString(jobMail.getRecipient())).append(",");
                    jobDefinition.append(singleQuoteString(jobMail.getSender())).append(",");
                    jobDefinition.append(singleQuoteString("NorrolixScheduler Job Notification - %job_owner%.%job_name% %event_type%")).append(",");
                    jobDefinition.append(singleQuoteString(jobMail.getBody())).append(",");
                    jobDefinition.append(singleQuoteString(jobMail.getEvent())).append(",");
                    jobDefinition.append(singleQuoteString(jobMail.getFilterCondition())).append(");").append(StringUtil.LINE_SEPARATOR);
                }
                // Each argument is set by its position, written unquoted, with its value quoted.
                List<Argument> arguments = sourceJob.getJobArguments();
                for (Argument argument : arguments) {
                    jobDefinition.append("DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE(");
                    jobDefinition.append(singleQuoteString(jobName)).append(",");
                    jobDefinition.append(argument.getArgumentPosition()).append(",");
                    jobDefinition.append(singleQuoteString(argument.getValue())).append(");").append(StringUtil.LINE_SEPARATOR);
                }
                // Enabling comes last, after mails and arguments are in place.
                if (sourceJob.getEnabled()) {
                    jobDefinition.append("dbms_scheduler.enable(").append(singleQuoteString(jobName)).append(");").append(StringUtil.LINE_SEPARATOR);
                }
                jobDefinition.append("END;");

            } else {
                jobDefinition.append("BEGIN").append(StringUtil.LINE_SEPARATOR);
                jobDefinition.append("DBMS_SCHEDULER.CREATE_JOB();").append(StringUtil.LINE_SEPARATOR);
                jobDefinition.append("END;");
                return jobDefinition.toString();
            }
        } else {
            // The job name is written without quotes, unlike every other string in this method.
            jobDefinition.append("CALL DBMS_JOB.ISUBMIT(");
            jobDefinition.append(jobName).append(",");
            jobDefinition.append(singleQuoteString(sourceJob.getWhat())).append(",");
            // formatDate keeps only the first two whitespace-separated fields of the next date
            // when there are exactly three.
            jobDefinition.append(formatDate(sourceJob.getNextDate())).append(",");
            jobDefinition.append(singleQuoteString(sourceJob.getInterval())).append(");").append(StringUtil.LINE_SEPARATOR);
        }

        return jobDefinition.toString();
    }

    /**
     * Emits a BEGIN block that creates the program disabled, defines each argument, then enables
     * it when the source program is enabled, so arguments exist before enabling.
     * getProgramArguments must return a non-null list.
     */
    public String getDestProgramDefinition(Program sourceProgram, Program destProgram) {
        if (transformer.getMetaData().isDestObjectNameToUpperCase()) {
            destProgram.setName(destProgram.getName().toUpperCase());
        }
        String programName = destProgram.getName();
        StringBuilder programDefinition = new StringBuilder();
        programDefinition.append("BEGIN").append(StringUtil.LINE_SEPARATOR);
        programDefinition.append("DBMS_SCHEDULER.CREATE_PROGRAM(");
        programDefinition.append(singleQuoteString(programName)).append(",");
        programDefinition.append(singleQuoteString(sourceProgram.getProgramType())).append(",");
        programDefinition.append(singleQuoteString(sourceProgram.getProgramAction())).append(",");
        // The argument count is numeric and the enabled flag is always false here.
        programDefinition.append(sourceProgram.getNumberOfArguments()).append(",");
        programDefinition.append(false).append(",");
        programDefinition.append(singleQuoteString(sourceProgram.getComments())).append(");").append(StringUtil.LINE_SEPARATOR);
        List<Argument> arguments = sourceProgram.getProgramArguments();
        for (Argument argument : arguments) {
            programDefinition.append("DBMS_SCHEDULER.DEFINE_PROGRAM_ARGUMENT(");
            programDefinition.append(singleQuoteString(programName)).append(",");
            programDefinition.append(argument.getArgumentPosition()).append(",");
            programDefinition.append(singleQuoteString(argument.getArgumentName())).append(",");
            programDefinition.append(singleQuoteString(argument.getArgumentType())).append(",");
            // The default value is passed only when non-null, so a null value makes the call one
            // argument shorter before the out-argument flag.
            if (argument.getValue() != null) {
                programDefinition.append(singleQuoteString(argument.getValue())).append(",");
            }
            programDefinition.append(argument.getOutArgument()).append(");").append(StringUtil.LINE_SEPARATOR);
        }
        // Enabling happens only after every argument has been defined.
        if (sourceProgram.getEnabled()) {
            programDefinition.append("dbms_scheduler.enable(").append(singleQuoteString(programName)).append(");").append(StringUtil.LINE_SEPARATOR);
        }
        programDefinition.append("END;");
        return programDefinition.toString();
    }

    /**
     * Schedules of OTHER_TYPE produce a fixed argument-less CALL. All others produce
     * CREATE_SCHEDULE, with start and end dates passed through processTimeZone and the interval
     * and comments quoted.
     */
    public String getDestScheduleDefinition(Schedule sourceSchedule, Schedule destSchedule) {
        if (transformer.getMetaData().isDestObjectNameToUpperCase()) {
            destSchedule.setName(destSchedule.getName().toUpperCase());
        }
        String scheduleName = destSchedule.getName();
        StringBuilder scheduleDefinition = new StringBuilder();
        // This check runs after the optional upper-casing, so the name is changed even when it is
        // not used.
        if (sourceSchedule.getScheduleType() == Schedule.OTHER_TYPE) {
            scheduleDefinition.append("CALL dbms_scheduler.create_program();");
            return scheduleDefinition.toString();
        }
        scheduleDefinition.append("CALL DBMS_SCHEDULER.CREATE_SCHEDULE(");
        scheduleDefinition.append(singleQuoteString(scheduleName)).append(",");
        scheduleDefinition.append(processTimeZone(sourceSchedule.getStartDate())).append(",");
        scheduleDefinition.append(singleQuoteString(sourceSchedule.getRepeatInterval())).append(",");
        scheduleDefinition.append(processTimeZone(sourceSchedule.getEndDate())).append(",");
        scheduleDefinition.append(singleQuoteString(sourceSchedule.getComments())).append(");");
        return scheduleDefinition.toString();
    }

    /**
     * Empty input gives the bare keyword NULL. Anything else becomes a single-quoted literal with
     * inner quotes doubled, so it's becomes 'it''s'.
     */
    private String singleQuoteString(String string) {
        if (StringUtil.isEmpty(string)) {
            return "NULL";
        }
        return "'" + string.replace("'", "''") + "'";
    }

    /**
     * Empty input gives NULL. A value with exactly three whitespace-separated fields keeps the
     * first two, joined by a single space, and is quoted. Any other field count is quoted whole.
     */
    private String formatDate(String time) {
        if (StringUtil.isEmpty(time)) {
            return "NULL";
        }
        String[] timeInfos = time.split("\\s+");
        // split on \s+ yields an empty first field when the text starts with whitespace, which
        // changes the field count used here.
        if (timeInfos.length != 3) {
            return singleQuoteString(time);
        }
        return singleQuoteString(timeInfos[0] + " " + timeInfos[1]);
    }

    /**
     * Turns "date time zone" text into a quoted timestamp. Empty input gives NULL. Fewer than
     * three fields returns the text as is and unquoted. An unknown zone id returns the whole text
     * quoted. Fields after the third are ignored.
     */
    private String processTimeZone(String time) {
        if (StringUtil.isEmpty(time)) {
            return "NULL";
        }
        String[] timeInfos = time.split("\\s+");
        // This early return happens before any quoting, so a two-field value reaches the SQL
        // exactly as stored.
        if (timeInfos.length < 3) {
            return time;
        }
        Calendar ca = Calendar.getInstance();
        ZoneId zoneId;
        // ZoneId.of rejects unknown or malformed ids with an exception, which is caught here.
        try {
            zoneId = ZoneId.of(timeInfos[2]);
        } catch (Exception e) {
            return singleQuoteString(time);
        }
        ca.setTime(DateUtil.parse(timeInfos[0] + " " + timeInfos[1], "yyyy-MM-dd HH:mm:ss"));
        // The parsed date and time are read as wall-clock time in the given zone. Calendar months
        // are zero-based, hence + 1, and fractional seconds are set to 0.
        ZonedDateTime zonedDateTime = ZonedDateTime.of(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DATE), ca.get(Calendar.HOUR_OF_DAY), ca.get(Calendar.MINUTE), ca.get(Calendar.SECOND), 0, zoneId);
        // The instant is passed to DateUtil.getDate as epoch milliseconds, which carry no zone.
        // The offset printed by Z is therefore the one that method formats with, not necessarily
        // the input zone.
        return '\'' + DateUtil.getDate(zonedDateTime.toEpochSecond() * 1000, "yyyy-MM-dd HH:mm:ss.SSS Z") + '\'';
    }

    /**
     * Index partitions use the same builder as tables. The caller chooses whether storage is
     * included and which index-level option applies, and the text is stored on destIndex.
     */
    protected void convertIndexPartition(boolean includeIndexStorage, StorageOption storageOption, boolean changeSubPartitionName, Partition partition, Index destIndex) {
        destIndex.setPartition(convertPartition(false, includeIndexStorage, storageOption, changeSubPartitionName, partition));
    }

    /**
     * Writes CREATE [UNDO] TABLESPACE with one DATAFILE entry per file: quoted path, optional
     * MIRROR path, SIZE and the autoextend clause, separated by commas. Only non-undo tablespaces
     * get the CACHE option, the optional encryption and the closing semicolon.
     */
    public String getDestTableSpaceDefinition(TableSpace sourceTableSpace, TableSpace destTableSpace, List<TableSpaceFile> fileList) {
        if (transformer.getMetaData().isDestObjectNameToUpperCase()) {
            destTableSpace.setName(destTableSpace.getName().toUpperCase());
        }
        StringBuilder sql = new StringBuilder();
        // The undo flag decides both the keyword here and whether the cache and encryption options
        // follow.
        if (destTableSpace.isUndo()) {
            sql.append("CREATE UNDO TABLESPACE ");
        } else {
            sql.append("CREATE TABLESPACE ");
        }
        // 表空间名
        sql.append(this.destDialect.getFullObjectName(destTableSpace)).append(" ");
        sql.append(" DATAFILE");
        for (TableSpaceFile file : fileList) {
            // 表空间路径
            sql.append(" '");
            sql.append(SQLUtil.processSingleQuoteOfName(file.getFilePath()));
            sql.append("'");
            // A mirror path is added only when one is set, right after its own data file path.
            if (StringUtil.isNotEmpty(file.getMirrorPath())) {
                // 镜像文件
                sql.append(" MIRROR '");
                sql.append(SQLUtil.processSingleQuoteOfName(file.getMirrorPath()));
                sql.append("'");
            }
            // 占用空间大小
            sql.append(" SIZE ");
            sql.append(file.getTotalSize());
            // Appended after SIZE so each file's size and growth settings stay together before the
            // next comma.
            setAutoExtendSql(sql, file);
            sql.append(",");
        }
        // The guard keeps deleteCharAt from removing the last letter of DATAFILE when the file
        // list is empty.
        if (fileList.size() != 0) {
            sql.deleteCharAt(sql.length() - 1);
        }
        // The cache type is always quoted. An encryption password is added only when a cipher is
        // set, and it is written inside double quotes as stored.
        if (!destTableSpace.isUndo()) {
            // 缓存
            sql.append(" CACHE = \"").append(destTableSpace.getCacheType()).append("\"");
            String cipher = destTableSpace.getEncryptName();
            if (StringUtil.isNotEmpty(cipher)) {
                sql.append(" ENCRYPT WITH ").append(cipher);
                String password = destTableSpace.getEncrypePassword();
                if (StringUtil.isNotEmpty(password)) {
                    sql.append(" BY \"").append(password).append("\"");
                }
            }
            sql.append(";");
        }
        return sql.toString();
    }

    /**
     * EXTEND_TYPE_OFF writes AUTOEXTEND OFF. EXTEND_TYPE_ON writes AUTOEXTEND ON, plus NEXT and
     * MAXSIZE only when each is positive, so 0 means unset. Any other extend type adds no clause.
     */
    private void setAutoExtendSql(StringBuilder sql, TableSpaceFile file) {
        // 自动扩展方式
        switch (file.getExtendType()) {
            case TableSpaceFile.EXTEND_TYPE_OFF:
                sql.append(" AUTOEXTEND OFF");
                break;
            case TableSpaceFile.EXTEND_TYPE_ON:
                sql.append(" AUTOEXTEND ON");
                // Values are written as stored numbers, without unit conversion.
                if (file.getNextExtSize() > 0) {
                    sql.append(" NEXT ").append(file.getNextExtSize());
                }
                if (file.getMaxExtSize() > 0) {
                    sql.append(" MAXSIZE ").append(file.getMaxExtSize());
                }
                break;
        }
    }

    /**
     * Without the privilege strategy, or with a strategy that has no config, the role gets null
     * privileges. A non-empty explicit privilege list in the config is used as is. Otherwise the
     * role's source privileges are converted with inComp false, so privileges without a
     * destination equivalent are dropped.
     */
    public void convertRole(BaseItem transformItem, Role sourceRole, Role destRole) {
        if (transformItem.getStrategy(ObjectStrategyConfigs.roleUserPrivilegeConfig) == null) {
            destRole.setDmPrivileges(null);
            return;
        }
        PrivilegeConfig config = transformItem.getStrategyConfig(ObjectStrategyConfigs.roleUserPrivilegeConfig);
        if (config == null) {
            destRole.setDmPrivileges(null);
            return;
        }
        // An explicit list takes the place of conversion; source privileges are not merged into
        // it.
        if ((config.getPrivileges() != null) && (config.getPrivileges().size() != 0)) {
            destRole.setDmPrivileges(config.getPrivileges());
        } else {
            destRole.setDmPrivileges(getDestDmPrivileges(transformItem, sourceRole.getDmPrivileges(), false));
        }
    }

    /**
     * Turns privileges into GRANT statements, each ending with a semicolon and a line separator.
     * Null or empty input gives an empty string. toUpperCase affects only object and column names,
     * never the privilege or the grantee, which is inserted as given.
     */
    public String getGrantPrivilegeSql(String objectName, List<DMPrivilege> privileges, boolean toUpperCase) {
        StringBuilder sql = new StringBuilder();
        if ((privileges == null) || (privileges.size() == 0)) {
            return sql.toString();
        }
        for (DMPrivilege privilege : privileges) {
            // Codes 0 and 2 are granted directly to the grantee, with WITH ADMIN OPTION when
            // grantable.
            if ((privilege.getType() == 0) || (privilege.getType() == 2)) {
                sql.append("GRANT ").append(privilege.getPrivilege()).append(" TO ").append(objectName);
                if (privilege.isGrantable()) {
                    sql.append(" WITH ADMIN OPTION");
                }
                sql.append(";").append(StringUtil.LINE_SEPARATOR);
            } else if (privilege.getType() == 1) {
                String fullObjectName = this.destDialect.getFullObjectName(null, privilege.getSchemaName(), privilege.getObjectName());
                sql.append("GRANT ").append(privilege.getPrivilege());
                if (StringUtil.isNotEmpty(privilege.getColumnName())) {
                    String columnName = this.destDialect.getFullObjectName(null, null, privilege.getColumnName());
                    // The column name is quoted by the destination dialect like an object name
                    // without schema.
                    sql.append("(").append(toUpperCase ? columnName.toUpperCase() : columnName).append(")");
                }
                sql.append(" ON ").append(toUpperCase ? fullObjectName.toUpperCase() : fullObjectName);
                sql.append(" TO ").append(objectName);
                if (privilege.isGrantable()) {
                    sql.append(" WITH GRANT OPTION");
                }
                sql.append(";").append(StringUtil.LINE_SEPARATOR);
            }
        }
        return sql.toString();
    }

    /**
     * Splits privileges by type code. Code 2 entries pass through unchanged and come first, code 0
     * entries are converted as system privileges, and code 1 entries are filtered as object
     * privileges; any other code is dropped. inComp true keeps privileges with no known
     * destination equivalent. Null or empty input is returned as is.
     */
    public List<DMPrivilege> getDestDmPrivileges(BaseItem transformItem, List<DMPrivilege> dmPrivileges, boolean inComp) {
        if ((dmPrivileges == null) || (dmPrivileges.size() == 0)) {
            return dmPrivileges;
        }
        List<DMPrivilege> resultPrivileges = new ArrayList();

        List<DMPrivilege> systemPrivileges = new ArrayList();
        List<DMPrivilege> objectPrivileges = new ArrayList();
        for (DMPrivilege privilege : dmPrivileges) {
            // Kept in input order ahead of every converted system and object privilege.
            if (privilege.getType() == 2) {
                resultPrivileges.add(privilege);
            } else if (privilege.getType() == 0) {
                systemPrivileges.add(privilege);
            } else if (privilege.getType() == 1) {
                objectPrivileges.add(privilege);
            }
        }

        resultPrivileges.addAll(getDestSystemPrivileges(transformItem, systemPrivileges, inComp));
        resultPrivileges.addAll(getDestObjectPrivileges(objectPrivileges, inComp));
        return resultPrivileges;
    }

    /**
     * For each source privilege, the first custom mapping whose source name matches, ignoring
     * case, decides alone. Otherwise privilegeMap renames it, otherwise a name in the
     * destination's list passes unchanged, otherwise it is kept only when inComp is true. For
     * example, CREATE JOB becomes ADMIN JOB unless a custom mapping names it.
     */
    private List<DMPrivilege> getDestSystemPrivileges(BaseItem transformItem, List<DMPrivilege> sourceSystemPrivileges, boolean inComp) {
        if ((sourceSystemPrivileges == null) || (sourceSystemPrivileges.size() == 0)) {
            return sourceSystemPrivileges;
        }
        // A missing destination list is treated as empty, so only mappings and inComp can keep a
        // privilege.
        List<String> privList = this.destDialect.getSystemPrivileges();
        if (privList == null) {
            privList = new ArrayList();
        }
        // Custom mappings come from the privilegeMappings strategy and may be null.
        List<PrivilegeMapping> customPrivilegeList = transformItem.getStrategyConfig(ObjectStrategyConfigs.privilegeMappings);

        List<DMPrivilege> sysPrivileges = new ArrayList();
        for (DMPrivilege srcPriv : sourceSystemPrivileges) {
            boolean hasCustom = false;
            if (customPrivilegeList != null) {
                // 只使用第一个匹配的自定义映射
                for (PrivilegeMapping privilegeMapping : customPrivilegeList) {
                    if (StringUtil.equalsIgnoreCase(srcPriv.getPrivilege(), privilegeMapping.getSourcePrivilege())) {
                        hasCustom = true;
                        // An invalid mapping still counts as a match, so the privilege is dropped
                        // instead of falling back to privilegeMap. New entries copy only the
                        // grantable flag from the source.
                        if (privilegeMapping.isValid()) {
                            DMPrivilege newPrivilege = new DMPrivilege();
                            newPrivilege.setType(0);
                            newPrivilege.setGrantable(srcPriv.isGrantable());
                            newPrivilege.setPrivilege(privilegeMapping.getDestPrivilege());
                            sysPrivileges.add(newPrivilege);
                        }
                        break;
                    }
                }
            }
            if (hasCustom) {
                continue;
            }
            // Mapped entries are new DMPrivilege objects of type 0, while privileges accepted
            // unchanged are the source objects themselves.
            if (this.privilegeMap.containsKey(srcPriv.getPrivilege())) {
                DMPrivilege newPrivilege = new DMPrivilege();
                newPrivilege.setType(0);
                newPrivilege.setGrantable(srcPriv.isGrantable());
                newPrivilege.setPrivilege(this.privilegeMap.get(srcPriv.getPrivilege()));
                sysPrivileges.add(newPrivilege);
            } else if (privList.contains(srcPriv.getPrivilege())) {
                sysPrivileges.add(srcPriv);
            } else if (inComp) {
                sysPrivileges.add(srcPriv);
            }
        }
        return sysPrivileges;
    }

    /**
     * Keeps object privileges that the destination allows for that object kind, using the SQLUtil
     * permission arrays. A grant with a column name is checked against the column list; otherwise
     * the object type picks the list. Accepted entries are the source objects themselves.
     */
    private List<DMPrivilege> getDestObjectPrivileges(List<DMPrivilege> sourceObjectPrivileges, boolean inComp) {
        if ((sourceObjectPrivileges == null) || (sourceObjectPrivileges.size() == 0)) {
            return sourceObjectPrivileges;
        }
        List<DMPrivilege> destObjectPrivileges = new ArrayList();

        List<String> tablePrivs = Arrays.asList(SQLUtil.PRIV_TABLE_VIEW);
        List<String> columnPrivs = Arrays.asList(SQLUtil.PRIV_COLUMN);
        List<String> pfPrivs = Arrays.asList(SQLUtil.PRIV_PF);
        List<String> seqPrivs = Arrays.asList(SQLUtil.PRIV_SEQ);
        List<String> pcPrivs = Arrays.asList(SQLUtil.PRIV_PC);
        List<String> dirPrivs = Arrays.asList(SQLUtil.PRIV_DIR);
        List<String> contextPrivs = Arrays.asList(SQLUtil.PRIV_CONTEXT);
        List<String> objectPrivs = null;
        for (DMPrivilege privilege : sourceObjectPrivileges) {
            // A column name takes priority over the object type, so column grants on a table are
            // checked against the column list.
            if (StringUtil.isNotEmpty(privilege.getColumnName())) {
                objectPrivs = columnPrivs;
            } else {
                switch (privilege.getObjectType()) {
                    case ItemType.TABLE:
                    case ItemType.VIEW:
                        objectPrivs = tablePrivs;
                        break;
                    case ItemType.SEQUENCE:
                        objectPrivs = seqPrivs;
                        break;
                    case ItemType.PROCEDURE:
                    case ItemType.FUNCTION:
                        objectPrivs = pfPrivs;
                        break;
                    case ItemType.PACKAGE:
                    case ItemType.TYPE:
                        objectPrivs = pcPrivs;
                        break;
                    case ItemType.DIRECTORY:
                        objectPrivs = dirPrivs;
                        break;
                    case ItemType.CONTEXT:
                        objectPrivs = contextPrivs;
                        break;
                    // Object types outside these cases are skipped even when inComp is true,
                    // because continue skips the check below.
                    default:
                        continue;
                }
            }
            // Membership uses List.contains, which is an exact, case-sensitive string match on the
            // privilege name.
            if (objectPrivs.contains(privilege.getPrivilege())) {
                destObjectPrivileges.add(privilege);
            } else if (inComp) {
                destObjectPrivileges.add(privilege);
            }
        }

        return destObjectPrivileges;
    }

    /**
     * A default profile produces just CREATE PROFILE and the name, with no limits. Otherwise the
     * limit clause comes from the destination dialect applied to a rescaled copy. The name is
     * inserted without quoting.
     */
    @Override
    public String getDestProfileDefinition(Profile sourceProfile, Profile destProfile) {
        if (transformer.getMetaData().isDestObjectNameToUpperCase()) {
            destProfile.setName(destProfile.getName().toUpperCase());
        }
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE PROFILE ").append(destProfile.getName());
        // The name may already be upper-cased, but no limits are converted for the default
        // profile.
        if (sourceProfile.isDefaultProfile()) {
            return sql.toString();
        }
        sql.append(this.destDialect.getProfileLimitSql(convertProfile(sourceProfile)));
        return sql.toString();
    }

    /**
     * Builds a new Profile filled from the source and rescales its limits; values of 0 or below
     * stay unchanged. CPU per call and per session are divided by 100 when above 100 and set to 1
     * otherwise, so 250 gives 2 and 60 gives 1.
     */
    private Profile convertProfile(Profile sourceProfile) {
        Profile destProfile = new Profile();
        Profile.fillProfile(sourceProfile, destProfile);
        // Integer division truncates, so 199 gives 1 and 201 gives 2.
        if (destProfile.getCpuPerCall() > 0) {
            int cpuPerCall = destProfile.getCpuPerCall();
            if (cpuPerCall > 100) {
                destProfile.setCpuPerCall(cpuPerCall / 100);
            } else {
                destProfile.setCpuPerCall(1);
            }
        }
        if (destProfile.getCpuPerSession() > 0) {
            int cpuPerSession = destProfile.getCpuPerSession();
            if (cpuPerSession > 100) {
                destProfile.setCpuPerSession(cpuPerSession / 100);
            } else {
                destProfile.setCpuPerSession(1);
            }
        }
        // Memory above 1048576 is divided by 1024 twice, so 3145728 gives 3 and 1572864 gives 1.
        // Smaller positive values become 1.
        if (destProfile.getMemSpace() > 0) {
            long sga = destProfile.getMemSpace();
            if (sga > 1048576L) {
                destProfile.setMemSpace(sga / 1024 / 1024);
            } else if (sga > 0L) {
                destProfile.setMemSpace(1L);
            }
        }
        // The lock time is multiplied by 1440, so 0.5 gives 720.
        if (destProfile.getPasswordLockTime() > 0.0D) {
            destProfile.setPasswordLockTime(1440.0D * destProfile.getPasswordLockTime());
        }
        // The cast requires a Dm7Dialect destination. Connect and idle times are multiplied by 60
        // only when its resource flag is non-zero, so 30 gives 1800.
        if (((Dm7Dialect) this.destDialect).getResourceFlag() != 0) {
            if (destProfile.getConnectTime() > 0) {
                destProfile.setConnectTime(destProfile.getConnectTime() * 60);
            }
            if (destProfile.getConnectIdleTime() > 0) {
                destProfile.setConnectIdleTime(destProfile.getConnectIdleTime() * 60);
            }
        }
        return destProfile;
    }

    /**
     * Builds CREATE USER with IDENTIFIED BY and optional clauses in a fixed order: hash algorithm
     * with SALT or NO SALT, password policy, ACCOUNT LOCK, storage encryption, READ ONLY, PASSWORD
     * EXPIRE, and DEFAULT TABLESPACE on a new line. A missing UserInfo is replaced by an empty
     * one, so every flag takes its default.
     */
    @Override
    public String getDestUserDefinition(User sourceUser, User destUser) {
        boolean toUpperCase = this.transformer.getMetaData().isDestObjectNameToUpperCase();
        if (toUpperCase) {
            destUser.setName(destUser.getName().toUpperCase());
        }
        String roleName = this.destDialect.getFullObjectName(destUser);
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE USER ").append(roleName).append(" IDENTIFIED BY ");
        UserInfo destUserInfo = destUser.getUserInfo();
        if (destUserInfo == null) {
            destUserInfo = new UserInfo();
        }

        // With no stored password the user's own name is used as the password, and PASSWORD_POLICY
        // 0 is written below in place of any configured policy.
        boolean passwordEmpty = StringUtil.isEmpty(destUserInfo.getPassword());
        if (passwordEmpty) {
            sql.append("\"" + SQLUtil.processDoubleQuoteOfName(destUser.getName()) + "\"");
        } else {
            sql.append("\"" + SQLUtil.processDoubleQuoteOfName(destUserInfo.getPassword()) + "\"");
        }
        // SALT or NO SALT is written only together with a hash algorithm.
        if (StringUtil.isNotEmpty(destUserInfo.getHashAlgorithm())) {
            sql.append(" HASH WITH " + destUserInfo.getHashAlgorithm());
            if (destUserInfo.isSalt()) {
                sql.append(" SALT");
            } else {
                sql.append(" NO SALT");
            }
        }
        // The explicit policy is written only when a password exists and the policy is not the
        // default.
        if (passwordEmpty) {
            sql.append(" PASSWORD_POLICY 0");
        } else if (!destUserInfo.isDefaultPasswordPolicy()) {
            sql.append(" PASSWORD_POLICY " + destUserInfo.getPasswordPolicy());
        }
        if (destUserInfo.isLocked()) {
            sql.append(" ACCOUNT LOCK");
        }
        if (destUserInfo.isEncryStorage()) {
            sql.append(" ENCRYPT BY \"" + SQLUtil.processDoubleQuoteOfName(destUserInfo.getStoragePassword()) + "\"");
        }
        if (destUserInfo.isReadOnly()) {
            sql.append(" READ ONLY ");
        }
        if (destUserInfo.isPassWordExpire()) {
            sql.append(" PASSWORD EXPIRE");
        }
        // The tablespace appears only when set, and convertUser clears it unless the
        // containTableSpace strategy is on.
        if (StringUtil.isNotEmpty(destUserInfo.getTableSpace())) {
            sql.append(StringUtil.LINE_SEPARATOR);
            sql.append("DEFAULT TABLESPACE \"" + SQLUtil.processDoubleQuoteOfName(destUserInfo.getTableSpace()) + "\"");
        }
        sql.append(";");
        return sql.toString();
    }

    /**
     * Gives destUser a UserInfo when it has none, from the source's copyTo result or a new empty
     * one. It clears the default tablespace unless containTableSpace is set and attaches a new
     * Profile carrying only the source profile's name. Privileges then follow the same rules as
     * convertRole.
     */
    public void convertUser(BaseItem transformItem, User sourceUser, User destUser) {
        if (destUser.getUserInfo() == null) {
            if (sourceUser.getUserInfo() == null) {
                destUser.setUserInfo(new UserInfo());
            } else {
                destUser.setUserInfo(sourceUser.getUserInfo().copyTo());
            }
        }
        // The clearing applies to an existing destination UserInfo too, so getDestUserDefinition
        // then omits DEFAULT TABLESPACE.
        if (!transformItem.contain(ObjectStrategyConfigs.containTableSpace)) {
            destUser.getUserInfo().setTableSpace(null);
        }
        // Only the profile name is carried over; its limits are not copied onto the user.
        if (sourceUser.getProfile() != null) {
            Profile profile = new Profile();
            profile.setName(sourceUser.getProfile().getName());
            destUser.setProfile(profile);
        }
        // The privilege rules match convertRole: no strategy or no config means null, an explicit
        // list is used as is, otherwise source privileges are converted with inComp false.
        if (transformItem.getStrategy(ObjectStrategyConfigs.roleUserPrivilegeConfig) == null) {
            destUser.setDmPrivileges(null);
            return;
        }
        PrivilegeConfig config = transformItem.getStrategyConfig(ObjectStrategyConfigs.roleUserPrivilegeConfig);
        if (config == null) {
            destUser.setDmPrivileges(null);
            return;
        }
        if ((config.getPrivileges() != null) && (config.getPrivileges().size() != 0)) {
            destUser.setDmPrivileges(config.getPrivileges());
        } else {
            destUser.setDmPrivileges(getDestDmPrivileges(transformItem, sourceUser.getDmPrivileges(), false));
        }
    }

    /**
     * Returns a fixed-size list from Arrays.asList, so callers cannot add or remove entries.
     * Unlike supportTableCompareStrategy, it does not include the superclass strategies.
     */
    public List<Strategy> supportSeqCompareStrategy() {
        return Arrays.asList(
                Strategy.COMPARE_ATTRIBUTE,
                Strategy.COMPARE_SEQ_INCREMENT, Strategy.COMPARE_SEQ_MIN,
                Strategy.COMPARE_SEQ_MAX, Strategy.COMPARE_SEQ_CYCLE,
                Strategy.COMPARE_SEQ_CACHE, Strategy.COMPARE_SEQ_ORDER,
                Strategy.COMPARE_SEQ_LAST, Strategy.COMPARE_SEQ_CUR);
    }
}
