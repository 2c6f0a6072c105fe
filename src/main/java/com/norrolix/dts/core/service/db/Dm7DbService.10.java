package com.norrolix.dts.core.service.db;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Job;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.service.BaseDbService;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database service that reads object definitions, existence, sizes and row counts from the DM
 * system catalog (SYSOBJECTS, SYSTEXTS, SYSINDEXES) and builds DDL text for several item types.
 */
public class Dm7DbService extends BaseDbService {

    @Override
    protected void doFillDefinition(Session session, int itemType, List<TransformObject> dbObjectList,
            boolean containSub) {
        // Every select in this class runs on the connection set here, so it must come before any
        // query.
        setConnection(session.getConnection());
        switch (itemType) {
        case 1:
            fillTableDefinition(session, dbObjectList.toArray(new Table[0]), containSub);
            break;
        case 2:
            fillViewDefinition(session, dbObjectList.toArray(new Table[0]), containSub);
            break;
        case 3:
            for (TransformObject to : dbObjectList) {
                StringBuilder ddl = new StringBuilder();
                // Double quotes inside the name are escaped so that the quoted identifier stays
                // valid.
                ddl.append("CREATE SCHEMA \"").append(SQLUtil.processDoubleQuoteOfName(to.getName())).append('\"')
                        .append(";");
                to.setDefinition(ddl.toString());
            }
            break;
        case 4:
            List<Object> params = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            // SEQDEF(T.ID, 1) makes the catalog produce the sequence DDL; the processor maps rows
            // back to the objects by schema and name.
            query.append(buildObjSql(dbObjectList.toArray(new Sequence[0]), params, "SEQ", "SEQDEF(T.ID, 1)"));
            super.select(query.toString(), params,
                    getDefineResultSetProcessor(session, dbObjectList.toArray(new Sequence[0])));
            break;
        case 5:
        case 6:
            doFillPfInfo(session, dbObjectList.toArray(new Procedure[0]), null, containSub);
            break;
        case 7:
            fillPackageInfo(session, dbObjectList.toArray(new DMPackage[0]));
            break;
        case 8:
        case 11:
            fillSynonymInfo(session, dbObjectList.toArray(new Synonym[0]));
            for (TransformObject to : dbObjectList) {
                StringBuilder ddl = new StringBuilder();
                ddl.append("CREATE ");
                // Only type 11 emits PUBLIC.
                if (to.getType() == 11) {
                    ddl.append("PUBLIC ");
                }
                ddl.append("SYNONYM ").append('"');
                if (to.getType() != 8) {
                    ddl.append(SQLUtil.processDoubleQuoteOfName(to.getSchemaName())).append('"').append('.')
                            .append('"');
                }
                ddl.append(SQLUtil.processDoubleQuoteOfName(to.getName())).append('"').append(" FOR ").append('"')
                        .append(SQLUtil.processDoubleQuoteOfName(((Synonym) to).getObjectSchemaName())).append('"')
                        .append('.');
                ddl.append('"').append(SQLUtil.processDoubleQuoteOfName(((Synonym) to).getObjectName())).append('"');
                to.setDefinition(ddl.toString());
            }
            break;
        case 9:
            fillClassInfo(session, dbObjectList.toArray(new DMClass[0]));
            break;
        case 12:
            params = new ArrayList<>();
            query = new StringBuilder();
            query.append("SELECT B.SCH,B.NAME,A.TXT FROM SYS.SYSTEXTS A,");
            // Triggers are resolved to IDs first and then joined to SYS.SYSTEXTS to fetch their
            // source text.
            query.append("(").append(buildObjSql(dbObjectList.toArray(new Trigger[0]), params, "TRIG", "ID"))
                    .append(")").append(" B");
            query.append(" WHERE A.ID=B.ID");
            super.select(query.toString(), params,
                    getDefineResultSetProcessor(session, dbObjectList.toArray(new Trigger[0])));
            break;
        case 14:
            // Comments are fetched only when sub-objects are requested, and are appended below
            // only in that case.
            if (containSub) {
                fillMViewComment(session, dbObjectList.toArray(new MView[0]));
            }
            for (TransformObject to : dbObjectList) {
                MView mv = (MView) to;
                params = new ArrayList<>();
                String sql = "SELECT VIEWDEF(?, ?)";
                params.add(mv.getSchemaName());
                params.add(mv.getName());
                SQLTable st = super.select(sql, params.toArray());
                StringBuilder ddl = new StringBuilder();
                // An empty VIEWDEF result leaves the DDL empty; a trailing semicolon is added only
                // when the text lacks one.
                if (st.getRowCount() > 0) {
                    String def = StringUtil.toString(st.getRow(0).getValue(0));
                    ddl.append(def);
                    if (!StringUtil.trimToEmpty(def).endsWith(";")) {
                        ddl.append(";");
                    }
                }
                if (!containSub) {
                    mv.setDefinition(ddl.toString());
                } else {
                    String comments = mv.getComment();
                    // Without a comment the definition is just the view DDL.
                    if (StringUtil.isEmpty(comments)) {
                        mv.setDefinition(ddl.toString());
                    } else {
                        ddl.append("COMMENT ON VIEW").append(getDialect(session).getFullObjectName(to)).append(" IS ")
                                .append("'").append(SQLUtil.processSingleQuoteOfName(comments)).append("';")
                                .append(SystemUtil.LINE_SEPARATOR);
                        mv.setDefinition(ddl.toString());
                    }
                }
            }
            break;
        case 15:
            fillTypeInfo(session, dbObjectList.toArray(new DMType[0]));
            break;
        case 17:
            fillDirectoryInfo(session, dbObjectList.toArray(new Directory[0]));
            for (TransformObject to : dbObjectList) {
                StringBuilder ddl = new StringBuilder();
                ddl.append("CREATE DIRECTORY ").append('"').append(SQLUtil.processDoubleQuoteOfName(to.getName()))
                        .append('"');
                // The path is a string literal, so single quotes are escaped rather than double
                // quotes.
                ddl.append(" AS '").append(SQLUtil.processSingleQuoteOfName(((Directory) to).getPath())).append('\'');
                ddl.append(';');
                to.setDefinition(ddl.toString());
            }
            break;
        case 19:
            fillContextInfo(session, dbObjectList.toArray(new Context[0]));
            for (TransformObject to : dbObjectList) {
                StringBuilder ddl = new StringBuilder();
                ddl.append("CREATE CONTEXT ").append('"').append(SQLUtil.processDoubleQuoteOfName(to.getName()))
                        .append('"');
                ddl.append(" USING ");
                // The schema qualifier is written only when one is set; otherwise the object name
                // stands alone.
                if (StringUtil.isNotEmpty(((Context) to).getObjSchemaName())) {
                    ddl.append('"').append(SQLUtil.processDoubleQuoteOfName(((Context) to).getObjSchemaName()))
                            .append("\".");
                }
                ddl.append('"').append(SQLUtil.processDoubleQuoteOfName(((Context) to).getObjName())).append('"');
                to.setDefinition(ddl.toString());
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean isDbObjectExist(Session session, TransformObject dbObject, int itemType) {

        setConnection(session.getConnection());
        StringBuffer sql = new StringBuffer();
        SQLTable sqlTable = null;

        if (itemType == 28) {
            sql.append("SELECT 1 FROM V$TABLESPACE WHERE NAME=?");
            sqlTable = super.select(sql.toString(), new Object[] { dbObject.getName() });
            if (sqlTable.getRowCount() > 0) {
                return true;
            } else {
                return false;
            }
        } else if (itemType == 21) {
            // Without the scheduler views the query below would fail, so absence is reported as
            // the object not existing.
            if (!isDbmsSchedulerExist(session)) {
                return false;
            }
            sql.append("SELECT 1 FROM USER_SCHEDULER_PROGRAMS WHERE PROGRAM_NAME = ?");
            // Scheduler names are compared in upper case, so mixed-case input still matches.
            sqlTable = super.select(sql.toString(), new Object[] { dbObject.getName().toUpperCase() });
            if (sqlTable.getRowCount() > 0) {
                return true;
            } else {
                return false;
            }
        } else if (itemType == 22) {
            if (!isDbmsSchedulerExist(session)) {
                return false;
            }
            sql.append("SELECT 1 FROM USER_SCHEDULER_SCHEDULES WHERE SCHEDULE_NAME = ?");
            sqlTable = super.select(sql.toString(), new Object[] { dbObject.getName().toUpperCase() });
            if (sqlTable.getRowCount() > 0) {
                return true;
            } else {
                return false;
            }
        } else if (itemType == 20) {
            // A job name that is not an integer makes Integer.valueOf throw, and so does a failing
            // SYSJOB query; either way the lookup falls back to DBMS_SCHEDULER jobs by upper-cased
            // name.
            Job job = (Job) dbObject;
            boolean enviroment = false;
            try {
                sql.append("SELECT 1 FROM SYSJOB.USER_JOBS WHERE JOB = ?");
                int jobId = Integer.valueOf(job.getName());
                sqlTable = super.select(sql.toString(), new Object[] { jobId });
                enviroment = isJobEnviromentExist(session);
            } catch (Exception e) {
                enviroment = isDbmsSchedulerExist(session);
                if (!enviroment) {
                    return false;
                }
                String sql1 = "SELECT 1 FROM USER_SCHEDULER_JOBS WHERE JOB_NAME = ?";
                sqlTable = super.select(sql1, new Object[] { job.getName().toUpperCase() });
            }
            // A USER_JOBS row counts only when SYSJOB.SYSJOBS is also readable, so a found row
            // still returns false if that probe fails.
            if (enviroment && sqlTable.getRowCount() > 0) {
                return true;
            } else {
                return false;
            }
        }
        sql.append("SELECT 1 FROM SYSOBJECTS WHERE ");
        String schemaName = dbObject.getSchemaName();
        switch (itemType) {
        case 5:
        case 6:
            sql.append(" SUBTYPE$ = 'PROC'");
            break;
        case 12:
            sql.append(" SUBTYPE$ = 'TRIG'");
            break;
        case 0:
        // Item types 0 and 1 are both checked as user tables.
        case 1:
            sql.append(" SUBTYPE$ = 'UTAB'");
            break;
        case 2:
            sql.append(" SUBTYPE$ = 'VIEW'");
            break;
        case 29:
            sql.append(" (TYPE$='UR' AND SUBTYPE$='USER')");
            break;
        case 30:
            sql.append(" (TYPE$='UR' AND SUBTYPE$='ROLE')");
            break;
        case 8:
            sql.append(" SUBTYPE$ = 'SYNOM'");
            break;
        case 11:
            sql.append(" TYPE$='DSYNOM' AND (INFO1&0X01=0X00 OR INFO1&0X01=0X01)");
            break;
        case 15:
            sql.append(" (SUBTYPE$ = 'TYPE' OR SUBTYPE$ = 'CLASS')");
            break;
        case 4:
            sql.append(" SUBTYPE$ = 'SEQ'");
            break;
        case 7:
            sql.append(" SUBTYPE$ = 'PKG'");
            break;
        case 31:
            sql.append(" (TYPE$='PROFILE' AND SUBTYPE$='PROFILE')");
            break;
        case 9:
            sql.append(" SUBTYPE$ = 'CLASS'");
            break;
        case 17:
            sql.append(" TYPE$='DIR' ");
            break;
        case 19:
            sql.append(" SUBTYPE$ = 'CONTEXT'");
            break;
        case 14:
            // Only views with at least one bit of this INFO1 mask set qualify as materialized
            // views here.
            sql.append("SUBTYPE$ = 'VIEW' AND (INFO1 & 0X001FFFE0)!=0 ");
            break;
        default:
            // Unknown item types are reported as not existing rather than raising an error.
            return false;
        }

        // Objects for which ItemType.isDbObject is true are matched by name alone; everything else
        // must also sit in the schema named by getSchemaName().
        if (ItemType.isDbObject(itemType)) {
            sql.append(" AND NAME = ?");
            sqlTable = super.select(sql.toString(), new Object[] { dbObject.getName() });
        } else {
            sql.append(" AND SCHID =(SELECT ID FROM SYSOBJECTS WHERE TYPE$= 'SCH' AND NAME = ?) AND NAME = ?");
            sqlTable = super.select(sql.toString(), new Object[] { schemaName, dbObject.getName() });
        }
        if (sqlTable.getRowCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isJobEnviromentExist(Session session) {
        setConnection(session.getConnection());
        // Same probe pattern for the SYSJOB schema: a failed read returns false.
        String sql = "SELECT 1 FROM SYSJOB.SYSJOBS";
        try {
            super.select(sql.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isDbmsSchedulerExist(Session session) {
        setConnection(session.getConnection());
        // Probes for the scheduler views by reading them; any exception is taken to mean they are
        // absent and is reported as false.
        String sql = "SELECT 1 FROM USER_SCHEDULER_PROGRAMS";
        try {
            super.select(sql.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void fillTableUsed(Session session, Table[] tables) {
        setConnection(session.getConnection());
        ResultSetProcessor<Long> rsProcessor = new ResultSetProcessor<Long>() {
            @Override
            public Long process(ResultSet rs) throws SQLException {
                // Both queries return a multiplier in column 2: PAGE for ordinary tables and the
                // constant 1 for huge tables. For example, 10 pages of 8192 bytes give 81920, and
                // a huge table reporting 3 MB gives 3 before scaling.
                if (rs.next()) {
                    // 非巨表：页数*页大小
                    // 巨表：占用空间(M)*1
                    return rs.getLong(1) * rs.getInt(2);
                }
                // No row gives -1, which the caller still scales when the table is huge.
                return -1L;
            }
        };
        String hugeSql = "SELECT HUGE_TABLE_USED_SPACE(?,?),1";
        String sql = "SELECT TABLE_USED_PAGES(?,?),PAGE";
        for (Table table : tables) {
            try {
                long used = select(table.isHugeTable() ? hugeSql : sql,
                        new Object[] { table.getSchemaName(), table.getName() }, rsProcessor);
                // 巨表：M 换算为字节
                if (table.isHugeTable()) {
                    // Converts MB to bytes, e.g. 3 * 1024 * 1024 = 3145728.
                    used = used * 1024 * 1024;
                }
                // Any failure, including a Throwable from the driver, records 0 so that one table
                // cannot stop the others.
                table.setUsed(used);
            } catch (Throwable e) {
                // sql执行异常时，大小记为0
                table.setUsed(0);
            }
        }
    }

    @Override
    public void fillTableCount(Session session, Table[] tables) {
        setConnection(session.getConnection());
        ResultSetProcessor<Long> rsp = new ResultSetProcessor<Long>() {
            @Override
            public Long process(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getLong(1);
                }
                return -1L;
            }
        };
        for (Table table : tables) {
            try {
                String sql = "SELECT SF_GET_TABLE_COUNT(?,?)";
                // A failing query leaves the previous row count in place, while an empty result
                // stores -1.
                table.setRowCount(select(sql, new Object[] { table.getSchemaName(), table.getName() }, rsp));
            } catch (Throwable e) {
                // sql执行异常时忽略，保留原有行数
            }
        }
    }

    @Override
    protected boolean fillTableTypeWhenFillInfo() {
        return true;
    }

    public List<String> getPartitionGroupList(Session session) {
        setConnection(session.getConnection());
        ResultSetProcessor<List<String>> rsProcessor = new ResultSetProcessor<List<String>>() {
            @Override
            public List<String> process(ResultSet rs) throws SQLException {
                List<String> pgNameList = new ArrayList<>();
                while (rs.next()) {
                    pgNameList.add(rs.getString(1));
                }
                return pgNameList;
            }
        };
        // DISTINCT so that each partition group name appears once.
        String sql = "SELECT DISTINCT NAME FROM SYSOBJECTS WHERE SUBTYPE$='PGRP'";
        return super.select(sql, rsProcessor);
    }

    public List<String> getTableSpaceGroups(Session session) {
        setConnection(session.getConnection());
        ResultSetProcessor<List<String>> rsProcessor = new ResultSetProcessor<List<String>>() {
            @Override
            public List<String> process(ResultSet rs) throws SQLException {
                List<String> tSGroupNameList = new ArrayList<>();
                while (rs.next()) {
                    tSGroupNameList.add(rs.getString(1));
                }
                return tSGroupNameList;
            }
        };
        String sql = "SELECT DISTINCT NAME FROM SYSTSGROUPS";
        return super.select(sql, rsProcessor);
    }

    /**
     * 获取达梦数据库的nls格式
     * 
     * @param session 会话
     * @return DATE、TIME、TIMESTAMP、TIMESTAMP_TZ、TIME_TZ及其格式
     */
    public Map<String, String> getNlsFormat(Session session) {
        setConnection(session.getConnection());
        ResultSetProcessor<Map<String, String>> rsProcessor = new ResultSetProcessor<Map<String, String>>() {
            @Override
            public Map<String, String> process(ResultSet rs) throws SQLException {
                Map<String, String> map = new HashMap<>();
                while (rs.next()) {
                    String name = rs.getString(1);
                    // The patterns do not overlap, e.g. "TIMESTAMP_FORMAT" does not contain
                    // "TIME_FORMAT", so each parameter fills at most one key. Formats the server
                    // does not report are simply absent from the map.
                    if (StringUtil.containsIgnoreCase(name, "DATE_FORMAT")) {
                        map.put("DATE", rs.getString(2));
                    }
                    if (StringUtil.containsIgnoreCase(name, "TIME_FORMAT")) {
                        map.put("TIME", rs.getString(2));
                    }
                    if (StringUtil.containsIgnoreCase(name, "TIMESTAMP_FORMAT")) {
                        map.put("TIMESTAMP", rs.getString(2));
                    }
                    if (StringUtil.containsIgnoreCase(name, "TIMESTAMP_TZ_FORMAT")) {
                        map.put("TIMESTAMP_TZ", rs.getString(2));
                    }
                    if (StringUtil.containsIgnoreCase(name, "TIME_TZ_FORMAT")) {
                        map.put("TIME_TZ", rs.getString(2));
                    }
                }
                return map;
            }
        };
        String sql = "SELECT  PARAMETER,VALUE FROM SYS.V$NLS_PARAMETERS";
        return super.select(sql, rsProcessor);
    }

    @Override
    public void fillTableInfoSummary(Session session, Table[] tables, Set<DbFillStrategy> tableInfoStrategies) {
        // The base summary runs first, so the index entries marked below must already be filled by
        // it.
        super.fillTableInfoSummary(session, tables, tableInfoStrategies);

        // A null or empty strategy set means nothing beyond the base summary is filled.
        if (tableInfoStrategies == null || (tableInfoStrategies.size() == 0)) {
            return;
        }

        // 是否填充索引

        if (tableInfoStrategies.contains(DbFillStrategy.FILL_INDEX)) {
            doFillEstimateIndexes(session, tables);
        }

    }

    /**
     * 判断索引是否是分区索引
     * 
     * @param tables 表的集合
     */
    private void doFillEstimateIndexes(Session session, final Table[] tables) {
        setConnection(session.getConnection());
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
                // Unique indexes are added after non-unique ones, so if both share a key the
                // unique index is the one updated.
                Map<String, Index> indexMap = new HashMap<>();
                for (Table table : tables) {
                    // 设置非唯一索引的分区索引
                    if (table.getNonUniqueIndicies() != null && table.getNonUniqueIndicies().length > 0) {
                        for (Index index : table.getNonUniqueIndicies()) {
                            indexMap.put(
                                    getKey(table.getSchemaName(), table.getName(), index.getIndexName(),
                                            ignoreCase(session)),
                                    index);
                        }
                    }
                    // 设置唯一索引的分区索引信息
                    if (table.getUniqueIndicies() != null && table.getUniqueIndicies().length > 0) {
                        for (Index index : table.getUniqueIndicies()) {
                            indexMap.put(
                                    getKey(table.getSchemaName(), table.getName(), index.getIndexName(),
                                            ignoreCase(session)),
                                    index);
                        }
                    }
                }
                while (rs.next()) {
                    String schemaName = rs.getString(1);
                    String tableName = rs.getString(2);
                    String indexName = rs.getString(3);
                    // The key must use the same ignoreCase(session) setting as the map above, or
                    // rows from the catalog would never match.
                    String key = getKey(schemaName, tableName, indexName, ignoreCase(session));
                    Index index = indexMap.get(key);
                    // Rows for indexes not loaded on these tables are skipped.
                    if (index == null) {
                        continue;
                    }
                    // XTYPE=4 : 局部分区索引
                    // XTYPE=8 : 全局分区索引
                    int xtype = rs.getInt(4);
                    // Either bit marks the index as partitioned; the flag is only ever set to
                    // true, never cleared.
                    if (((xtype & 4) == 4) || ((xtype & 8) == 8)) {
                        index.setIsPart(true);
                    }
                }
                return null;
            }
        };

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT TAB.SCH,TAB.NAME,OBJ_INDS.NAME AS INDEX_NAME,INDS.XTYPE ");
        sql.append("FROM (SELECT T_FOR_PRIV.ID,T_FOR_PRIV.PID,T_FOR_PRIV.NAME FROM SYSOBJECTS T_FOR_PRIV ");
        sql.append("WHERE T_FOR_PRIV.SUBTYPE$='INDEX' ) AS OBJ_INDS,");
        sql.append("(SELECT SCH.NAME SCH,T.NAME NAME ,T.ID ");
        sql.append("  FROM SYSOBJECTS T,SYSOBJECTS SCH WHERE T.SCHID=SCH.ID AND T.TYPE$ = 'SCHOBJ' ");
        sql.append(" AND T.SUBTYPE$ = 'UTAB' AND SCH.TYPE$='SCH' AND ");
        List<Object> params = new ArrayList<>();
        // Restricts the scan to the given tables; params receives the schema and table names in
        // the order buildWhereSql emits placeholders.
        sql.append(buildWhereSql("SCH.NAME", "T.NAME", tables, params));
        sql.append(" ) TAB ,(SELECT ID,XTYPE FROM SYSINDEXES) INDS");
        sql.append(" WHERE TAB.ID=OBJ_INDS.PID AND INDS.ID=OBJ_INDS.ID ORDER BY INDEX_NAME ASC");
        super.select(sql.toString(), params, rsp);
    }

}
