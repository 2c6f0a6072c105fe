package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.service.BaseDbService;
import com.norrolix.tool.Globals;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class Dm7DbService extends BaseDbService {

    @Override
    public void fillClassInfo(Session session, DMClass[] dmClasses) {
        // Every query in this class runs on the connection of the given session, so it is bound
        // before any select.
        this.setConnection(session.getConnection());
        ResultSetProcessor<DMClass> rsp = new ResultSetProcessor<DMClass>() {
            @Override
            public DMClass process(ResultSet rs) throws SQLException {
                Map<String, StringBuffer> defMap = new HashMap<>();
                Map<String, StringBuffer> bodyDefMap = new HashMap<>();

                // The map is keyed the same way as the row keys, with case folded when the session
                // ignores case, so both sides must use getKey with the same flag.
                Map<Object, DMClass> map = toMap(dmClasses, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
                while (rs.next()) {
                    String sch = rs.getString(1);
                    String tab = rs.getString(2);
                    String key = getKey(sch, tab, ignoreCase(session));
                    // The first row of each schema/name key carries the structural columns.
                    // Registering the key in defMap before the null check means later rows of the
                    // same key skip this block, even for keys not in dmClasses.
                    if (defMap.get(key) == null) {
                        defMap.put(key, new StringBuffer());
                        DMClass dmClass = map.get(key);
                        if (dmClass == null) {
                            continue;
                        }

                        /** -- 结构信息 --- */
                        int info1 = rs.getInt(3);
                        dmClass.setEncrypt((info1 & 0x01) != 0);
                        dmClass.setEncryptBody((info1 & 0x02) != 0);
                        // 父类
                        if (rs.getLong(4) > 0) {
                            dmClass.setUnderParent(true);
                            dmClass.setParentSchemaName(rs.getString(5));
                            dmClass.setParentName(rs.getString(6));
                        } else {
                            dmClass.setUnderParent(false);
                        }
                        dmClass.setNotFinal(((info1 >> 3) & 0x01) != 0);
                        dmClass.setNotInstantiable(((info1 >> 4) & 0x01) != 0);
                    }

                    if (bodyDefMap.get(key) == null) {
                        bodyDefMap.put(key, new StringBuffer());
                    }

                    // One SYSTEXTS row per text piece. The pieces of each part are concatenated in
                    // the order the rows arrive.
                    int seqno = rs.getInt(7);
                    String content = rs.getString(8);
                    if (seqno == 0) { // 当seqno为0时则为classDefinition表现形式，不为0时则为classBodyDefinition。
                        defMap.get(key).append(content);
                    } else {
                        bodyDefMap.get(key).append(content);
                    }
                }

                // Results are written into the given objects in place. Rows whose key matches no
                // object were buffered but are dropped here, and objects with no rows keep their
                // old definitions.
                for (DMClass t : dmClasses) {
                    String key = getKey(t.getSchemaName(), t.getName(), ignoreCase(session));
                    StringBuffer def = defMap.get(key);
                    if (def == null) {
                        continue;
                    }
                    t.setDefinition(def.toString());
                    StringBuffer bodyDef = bodyDefMap.get(key);
                    if (bodyDef != null) {
                        t.setClassBodyDefinition(bodyDef.toString());
                    }
                }

                // The caller reads nothing back, because the data lives in dmClasses.
                return null;
            }
        };
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder(128);
        sql.append("SELECT T1.SCH,T1.NAME, T1.INFO1,T1.INFO2,T2.SCHNAME AS PARENT_SCHEMANAME,T2.NAME AS PARENT_NAME,T1.SEQNO,T1.TXT FROM ");
        sql.append("(");
        sql.append("SELECT A.*,TXT.SEQNO,TXT.TXT FROM(");
        sql.append(buildObjSql(dmClasses, params, "CLASS", "ID", "INFO1", "INFO2", "SCHID"));
        sql.append(")A,SYSTEXTS TXT WHERE A.ID=TXT.ID");
        sql.append(") T1 ");
        sql.append(" LEFT OUTER JOIN ");
        sql.append("( SELECT A.ID,B.NAME SCHNAME, A.NAME NAME FROM ");
        sql.append("(SELECT T_FOR_PRIV.ID,T_FOR_PRIV.NAME,T_FOR_PRIV.SCHID FROM SYSOBJECTS T_FOR_PRIV ");
        sql.append(" WHERE T_FOR_PRIV.SUBTYPE$='CLASS' ");
        sql.append(") A,SYSOBJECTS B WHERE A.SCHID=B.ID  AND B.TYPE$='SCH') T2");
        sql.append(" ON T1.INFO2 = T2.ID ");

        super.select(processFillSql("dm.fillClassInfo", sql.toString(), dmClasses, params), params.toArray(), rsp);
    }

    @Override
    public DMType[] getTypes(Session session, String schema, List<TransformObjectFilter> filters,
                             Function<DMType, Boolean> func) {
        this.setConnection(session.getConnection());
        ResultSetProcessor<DMType[]> rsp = new ResultSetProcessor<DMType[]>() {
            @Override
            public DMType[] process(ResultSet rs) throws SQLException {
                List<DMType> typeList = new ArrayList<>();
                while (rs.next()) {
                    DMType dmType = new DMType();
                    dmType.setSchemaName(schema);
                    dmType.setId(rs.getInt(1));
                    dmType.setName(rs.getString(2));
                    // 跳过定义不属于类型的类对象
                    String subType = rs.getString(3);
                    String ddl = rs.getString(4);
                    // A CLASS row is kept as a type only when its definition text qualifies as a
                    // type. An empty definition is kept.
                    if ((StringUtil.isNotEmpty(ddl)) && subType.equals("CLASS") && !SQLUtil.classIsType(ddl)) {
                        continue;
                    } else if (isFiltered(dmType, filters)) {
                        continue;
                    } else if (func != null && !func.apply(dmType)) {
                        // A false answer from func stops the whole scan rather than skipping one
                        // row. Rows removed by the filter never reach func.
                        break;
                    }
                    typeList.add(dmType);
                }
                return typeList.toArray(new DMType[typeList.size()]);
            }
        };
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT T_FOR_PRIV.ID,T_FOR_PRIV.NAME, T_FOR_PRIV.SUBTYPE$, TXT.TXT FROM SYSOBJECTS T_FOR_PRIV");
        sql.append(getCheckPrivStrFrom(session));
        sql.append(", SYSTEXTS TXT");
        sql.append(" WHERE (T_FOR_PRIV.SUBTYPE$='TYPE' OR T_FOR_PRIV.SUBTYPE$='CLASS')");
        sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
        sql.append(" AND T_FOR_PRIV.ID = TXT.ID ");
        // Only sequence 0, the declaration part, is needed to decide whether a class is a type.
        sql.append(" AND TXT.SEQNO = 0 ");
        sql.append(" AND T_FOR_PRIV.SCHID=(SELECT ID FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME=? )");
        params.add(schema);
        sql.append(buildNameMatchSql(filters, "T_FOR_PRIV.NAME", true, params));

        DMType[] dmTypes = super.select(sql.toString(), params, rsp, "dm.getTypes", new Object[]{schema});
        return dmTypes;
    }

    @Override
    public void fillTypeInfo(Session session, DMType[] dmTypes) {

        this.setConnection(session.getConnection());
        ResultSetProcessor<Void> rsp = getTypeResultSetProcessor(session, dmTypes, (rs, dmType) -> {
            /** -- 结构信息 --- */
            int info1 = rs.getInt(3);
            dmType.setEncrypt((info1 & 0x01) != 0);
            dmType.setEncryptBody((info1 & 0x02) != 0);

            // 父类
            if (rs.getLong(4) > 0) {
                dmType.setUnderParent(true);
                dmType.setParentSchemaName(rs.getString(5));
                dmType.setParentName(rs.getString(6));
            } else {
                dmType.setUnderParent(false);
            }
            dmType.setNotFinal(((info1 >> 3) & 0x01) != 0);
            dmType.setNotInstantiable(((info1 >> 4) & 0x01) != 0);

            // Returning true keeps the row's structural data. The second callback then adds its
            // text to the definition for seqno 0 and to the body otherwise.
            return true;
        }, (rs, def, bodyDef) -> {
            int seqno = rs.getInt(7);
            // Body text is read through getString with the session rather than the raw column
            // value.
            String content = getString(session, rs, 8);
            if (seqno == 0) {
                def.append(content);
            } else {
                bodyDef.append(content);
            }
            return true;
        });

        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT T1.SCH,T1.NAME,T1.INFO1,T1.INFO2,T2.SCHNAME AS PARENT_SCHEMANAME,T2.NAME AS PARENT_NAME ,T1.SEQNO,T1.TXT FROM ");
        sql.append("(");
        sql.append("SELECT A.*,TXT.SEQNO,TXT.TXT FROM(");
        // The subtype argument carries its own inner quotes: placed inside a single-quoted
        // SUBTYPE$ literal on alias T, it turns one comparison into SUBTYPE$='TYPE' OR
        // T.SUBTYPE$='CLASS', so types and classes are read together.
        sql.append(buildObjSql(dmTypes, params, "TYPE' OR T.SUBTYPE$='CLASS", "ID", "INFO1", "INFO2", "SCHID"));
        sql.append(")A,SYSTEXTS TXT WHERE A.ID=TXT.ID");
        sql.append(") T1");
        sql.append(" LEFT OUTER JOIN ");
        sql.append("( SELECT A.ID,B.NAME SCHNAME, A.NAME NAME FROM (SELECT T_FOR_PRIV.ID,T_FOR_PRIV.NAME,T_FOR_PRIV.SCHID FROM SYSOBJECTS T_FOR_PRIV");
        sql.append(" WHERE (T_FOR_PRIV.SUBTYPE$='TYPE' OR T_FOR_PRIV.SUBTYPE$='CLASS') ");
        sql.append(") A,SYSOBJECTS B WHERE A.SCHID=B.ID  AND B.TYPE$='SCH') T2");
        sql.append(" ON T1.INFO2 = T2.ID ");

        super.select(processFillSql("fillTypeInfo", sql.toString(), dmTypes, params), params.toArray(), rsp);
    }

    @Override
    public Directory[] getDirectorys(Session session, List<TransformObjectFilter> filters,
                                     Function<Directory, Boolean> func) {
        this.setConnection(session.getConnection());
        ResultSetProcessor<Directory[]> rsProcessor = new ResultSetProcessor<Directory[]>() {
            @Override
            public Directory[] process(ResultSet rs) throws SQLException {
                List<Directory> dirList = new ArrayList<>();
                while (rs.next()) {
                    Directory dir = new Directory();
                    dir.setName(rs.getString(1));
                    // Filtered directories are skipped before func is asked. A false answer from
                    // func ends the listing.
                    if (isFiltered(dir, filters)) {
                        continue;
                    }
                    if (func != null) {
                        if (!func.apply(dir)) {
                            break;
                        }
                    }
                    dirList.add(dir);
                }
                return dirList.toArray(new Directory[0]);
            }
        };
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT T_FOR_PRIV.NAME");
        sql.append(" FROM SYSOBJECTS T_FOR_PRIV");
        sql.append(" WHERE T_FOR_PRIV.TYPE$='DIR'");
        sql.append(buildNameMatchSql(filters, "T_FOR_PRIV.NAME", true, params));
        return super.select(sql.toString(), params, rsProcessor, "dm.getDirectorys", null);
    }

    @Override
    public void fillDirectoryInfo(Session session, Directory[] directories) {

        this.setConnection(session.getConnection());

        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // INFO6 is turned to character form in SQL and read by the shared directory processor.
        sql.append("SELECT NAME, BINTOCHAR(INFO6)");
        sql.append(" FROM SYSOBJECTS ");
        sql.append(" WHERE TYPE$='DIR' AND ");
        sql.append(buildWhereSql(null, "NAME", directories, params));

        super.select(processFillSql("dm.fillDirectoryInfo", sql.toString(), directories, params), params, getDirectoryResultSetProcessor(session, directories, null, false));
    }

    @Override
    public Context[] getContexts(Session session, List<TransformObjectFilter> filters,
                                 Function<Context, Boolean> func) {
        this.setConnection(session.getConnection());
        ResultSetProcessor<Context[]> rsProcessor = new ResultSetProcessor<Context[]>() {
            @Override
            public Context[] process(ResultSet rs) throws SQLException {
                List<Context> contextList = new ArrayList<>();
                while (rs.next()) {
                    Context context = new Context();
                    context.setName(rs.getString(1));
                    // Filtered contexts never reach func. A false answer from func ends the
                    // listing.
                    if (isFiltered(context, filters)) {
                        continue;
                    }
                    if (func != null) {
                        if (!func.apply(context)) {
                            break;
                        }
                    }
                    contextList.add(context);
                }
                return contextList.toArray(new Context[0]);
            }
        };

        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT T_FOR_PRIV.NAME");
        sql.append(" FROM SYSOBJECTS T_FOR_PRIV");
        sql.append(" WHERE T_FOR_PRIV.SUBTYPE$='CONTEXT'");
        sql.append(buildNameMatchSql(filters, "T_FOR_PRIV.NAME", true, params));
        return super.select(sql.toString(), params, rsProcessor, "dm.getContexts", null);
    }

    @Override
    public void fillContextInfo(Session session, Context[] contexts) {

        this.setConnection(session.getConnection());
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
                Map<Object, Context> map = toMap(contexts, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
                while (rs.next()) {
                    String tab = rs.getString(1);
                    // The lookup uses a null schema, so a context matches only when its own schema
                    // name builds the same key as null.
                    Context context = map.get(getKey(null, tab, ignoreCase(session)));
                    if (context == null) {
                        continue;
                    }

                    // INFO5、INFO6 前两个字节之后为对象的模式名和名称
                    int charset = rs.getInt(2);
                    try {
                        byte[] datas = rs.getBytes(3);
                        context.setObjSchemaName(new String(datas, 2, datas.length - 2, Globals.CHARSET_NAME_ARR_JAVA[charset]));
                        datas = rs.getBytes(4);
                        context.setObjName(new String(datas, 2, datas.length - 2, Globals.CHARSET_NAME_ARR_JAVA[charset]));
                    } catch (UnsupportedEncodingException e) {
                        log.error("Decode fail!", e);
                    }
                }
                return null;
            }
        };
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT NAME,SF_GET_UNICODE_FLAG(), INFO5, INFO6 FROM SYSOBJECTS ");
        sql.append(" WHERE SUBTYPE$='CONTEXT' AND ");
        sql.append(buildWhereSql(null, "NAME", contexts, params));
        super.select(processFillSql("dm.fillContextInfo", sql.toString(), contexts, params), params.toArray(), rsp);
    }

    @Override
    protected EstimateDbConfigParam doGetDbConfigParam(Session session, List<String> schemaNames, boolean estimateDbSize) {
        this.setConnection(session.getConnection());

        String sql = "SELECT SVR_VERSION ,SF_GET_UNICODE_FLAG(),SF_GET_PAGE_SIZE(), SF_GET_CASE_SENSITIVE_FLAG() FROM SYS.V$INSTANCE";
        ResultSetProcessor<EstimateDbConfigParam> rsp = new ResultSetProcessor<EstimateDbConfigParam>() {
            @Override
            public EstimateDbConfigParam process(ResultSet rs) throws SQLException {
                EstimateDbConfigParam param = new EstimateDbConfigParam();
                // With no instance row, an empty param is returned and the fill steps below still
                // run.
                if (rs.next()) {
                    param.setVersion(StringUtil.trim(rs.getString(1)));
                    param.setCharSet(Globals.CHARSET_NAME_ARR[rs.getInt(2)]);
                    // The server reports the page size in bytes and the estimate keeps kilobytes.
                    // For example, 8192 becomes 8.
                    param.setPageSize(rs.getInt(3) / 1024);
                    param.setCaseSensitive(rs.getBoolean(4));
                }
                return param;
            }
        };
        EstimateDbConfigParam configParam = super.select(sql, rsp);
        // Each fill step has its own try, so one failing view or privilege does not stop the
        // others. Only the message is logged and the field stays unset.
        try {
            fillDmIniInfo(session, configParam);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        try {
            fillSystemInfo(session, configParam);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        try {
            fillIdleConnection(session, configParam);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        try {
            fillInstanceNum(session, configParam);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return configParam;
    }
    private void fillInstanceNum(Session session, EstimateDbConfigParam configParam) {
        this.setConnection(session.getConnection());
        String sql = "SELECT COUNT(*) FROM SYS.GV$INSTANCE";
        // The SQL text can be overridden by the dm.fillInstanceNum property. The first column of
        // the first row must still come back as a Long.
        sql = sqlProperties.getProperty("dm.fillInstanceNum", sql);
        long value = (Long) super.select(sql).getRow(0).getValue(0);
        configParam.setInstanceNum((int) value);
    }
    private void fillDmIniInfo(Session session, EstimateDbConfigParam configParam) {
        this.setConnection(session.getConnection());
        // DISTINCT folds duplicate parameter rows, and names are compared without case. Only the
        // three listed parameters are ever set.
        String sql = "SELECT DISTINCT PARA_NAME, PARA_VALUE FROM SYS.V$DM_INI WHERE PARA_NAME IN ('BLANK_PAD_MODE','COMPATIBLE_MODE','TIME_ZONE') ";
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    String name = rs.getString(1);
                    String value = rs.getString(2);
                    if (StringUtil.equalsIgnoreCase(name, "BLANK_PAD_MODE")) {
                        configParam.setBlankPadMode(value);
                    } else if (StringUtil.equalsIgnoreCase(name, "COMPATIBLE_MODE")) {
                        configParam.setCompatibleMode(value);
                    } else if (StringUtil.equalsIgnoreCase(name, "TIME_ZONE")) {
                        // TIME_ZONE is read as an integer offset. A non-numeric value throws here,
                        // which ends this step and leaves the remaining rows unread.
                        int timeZone = Integer.valueOf(value);
                        configParam.setTimeZone(converOffsetToTimeZone(timeZone));
                    }
                }
                return null;
            }
        };
        // The query can be replaced by the dm7.getDbConfigParam.fillTimeZone property. Its columns
        // must stay name then value.
        super.select(sqlProperties.getProperty("dm7.getDbConfigParam.fillTimeZone", sql), rsp);
    }

    private void fillSystemInfo(Session session, EstimateDbConfigParam configParam) {
        this.setConnection(session.getConnection());
        String sql = "SELECT N_CPU,TOTAL_PHY_SIZE,TOTAL_DISK_SIZE,FREE_DISK_SIZE FROM V$SYSTEMINFO WHERE TOTAL_DISK_SIZE>0";
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
                // If several rows pass the disk filter, the values of the last row win.
                while (rs.next()) {
                    int logCpu = rs.getInt(1);
                    long phyMem = rs.getLong(2);
                    long totalSize = rs.getLong(3);
                    long freeSize = rs.getLong(4);
                    configParam.setLogicCpu(logCpu);
                    configParam.setPhyRam(phyMem);
                    configParam.setTotalDiskSize(totalSize);
                    configParam.setFreeDiskSize(freeSize);
                }
                return null;
            }
        };
        super.select(sqlProperties.getProperty("dm7.getDbConfigParam.fillSystemInfo", sql), rsp);
    }

    private void fillIdleConnection(Session session, EstimateDbConfigParam configParam) {
        this.setConnection(session.getConnection());
        String sql = "SELECT (SELECT PARA_VALUE FROM SYS.V$DM_INI WHERE PARA_NAME = 'MAX_SESSIONS')MAX_SESSIONS,(SELECT COUNT(*) FROM SYS.V$SESSIONS) USED";
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    int max = rs.getInt(1);
                    int used = rs.getInt(2);
                    // Free session slots are the configured maximum minus the sessions now open.
                    // For example, 100 and 12 give 88.
                    configParam.setIdleConnection(max - used);
                }
                return null;
            }
        };
        // An override query must keep the maximum in column 1 and the used count in column 2.
        super.select(sqlProperties.getProperty("dm7.getDbConfigParam.fillIdleSession", sql), rsp);
    }

    @Override
    public String getSqlObtainSql(String startDate, String endDate, List<String> schemaList, boolean slow) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT TOP_SQL_TEXT FROM V$SQL_HISTORY");

        // Each condition opens the WHERE clause if none exists yet, and otherwise is joined with
        // AND.
        boolean hasWhere = false;
        if (StringUtil.isNotEmpty(startDate)) {
            if (!hasWhere) {
                sql.append(" WHERE ");
                hasWhere = true;
            } else {
                sql.append(" AND ");
            }
            // Doubling single quotes keeps the value inside the literal. For example, a value
            // holding one apostrophe is sent with two.
            sql.append(new StringBuilder().append("  CAST(START_TIME AS TIMESTAMP)>='")
                    .append(startDate.replace("'", "''")).append("'").toString());
        }

        if (StringUtil.isNotEmpty(endDate)) {
            if (!hasWhere) {
                sql.append(" WHERE ");
                hasWhere = true;
            } else {
                sql.append(" AND ");
            }
            sql.append(new StringBuilder().append("  CAST(START_TIME AS TIMESTAMP)<='")
                    .append(endDate.replace("'", "''")).append("'").toString());
        }

        return sql.toString();
    }
}
