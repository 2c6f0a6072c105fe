/*
 * Reads the DM system catalogs (SYSOBJECTS, SYSCOLUMNS, SYSINDEXES, SYSCONS, SYSTEXTS and several
 * V$ views) and fills the transfer model objects: tables, columns, keys, indexes, sequences,
 * routines, synonyms, triggers, users, roles and scheduler objects. It then assembles DDL text for
 * several item types. Almost every method first rebinds the session's connection with
 * setConnection, builds SQL whose placeholders are matched by a params list, lets an sqlProperties
 * entry replace the query where one is named, and matches rows back to the requested objects
 * through getKey, whose case handling comes from ignoreCase. The fill methods depend on each
 * other: fillTableType stores each table's object id and storage type, which the storage,
 * partition, sub-table and column queries then read, and index and primary-key filling recurse
 * into vertical-partition sub-tables. Small probe methods prepare a CREATE statement without
 * running it, to test whether the server accepts a feature.
 */
package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.ByteUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Argument;
import com.norrolix.dts.core.model.Cipher;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.CompressOption;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.Crypto;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMPrivilege;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.ForeignKeyRefedTable;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Job;
import com.norrolix.dts.core.model.JobMail;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.MppDistribute;
import com.norrolix.dts.core.model.MppDistributeEp;
import com.norrolix.dts.core.model.Parameter;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Profile;
import com.norrolix.dts.core.model.Program;
import com.norrolix.dts.core.model.Role;
import com.norrolix.dts.core.model.Schedule;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TableSpace;
import com.norrolix.dts.core.model.TableSpaceFile;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.User;
import com.norrolix.dts.core.model.UserInfo;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.service.BaseDbService;
import com.norrolix.dts.core.service.TransformServiceException;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.manager.model.Timer;
import com.norrolix.tool.Globals;
import dm.Parser;
import dm.npar.npar_create_view_stmt_t;
import dm.npar.npar_root_t;
import dm.npar.npar_stmt_t;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * DM7 数据库操作处理类<br>
 * 
 * <p>
 * Reads object metadata from the DM7 system catalogs. Each public method first binds the session's
 * connection, then runs its query through the inherited select helpers.
 * <p>
 * Database service that reads object definitions, existence, sizes and row counts from the DM
 * system catalog (SYSOBJECTS, SYSTEXTS, SYSINDEXES) and builds DDL text for several item types.
 */
public class Dm7DbService extends BaseDbService {

    public static final int DATA_LOCAL_TIME_ZONE_MASK = 0x00001000;
    public static final int USER_ROLEID_DBA = 0x04000000;
    private static final String CHECK_PRIV_TAB_SCH = "SCH_OBJ_INNER";
    /**
     * Returns SF_GET_UNICODE_FLAG() as decimal text, or "-1" when the query returns no row. The
     * same flag is selected by the routine, context and configuration queries below, where it
     * indexes the Globals charset name arrays.
     */
    @Override
    public String getDbCharset(Session session, String dbName) {
        setConnection(session.getConnection());
        ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
          @Override
          public String process(ResultSet rs) throws SQLException {
            if (rs.next()) {
              return String.valueOf(rs.getInt(1));
            }
            return "-1";
          }
        };
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT SF_GET_UNICODE_FLAG()");
        return super.select(sql.toString(), rsp);
      }

    /**
     * Maps each requested V$DM_INI parameter name to its value. The IN list is sized from
     * dmIniNames.length and the array itself is bound as the parameters, so count and order stay
     * in step. A name the server does not return is simply absent from the map, not mapped to
     * null. The query carries an MPP_LOCAL hint.
     */
    public Map<String, String> getDmIniValue(Session session, String[] dmIniNames) {
        setConnection(session.getConnection());
        ResultSetProcessor<Map<String, String>> rsProcessor;
        rsProcessor = new ResultSetProcessor<Map<String, String>>() {
            @Override public Map<String, String> process(ResultSet rs) throws SQLException {
                Map<String, String> valueMap = new HashMap<>();
                while (rs.next()) {
                    valueMap.put(rs.getString(1), rs.getString(2));
                }
                return valueMap;
            }
        };

        // A null dmIniNames array fails on its length before any query is sent; an empty array
        // gives an IN list with no values, whose result depends on doBuildInSql.
        StringBuffer sql = new StringBuffer("SELECT /*+MPP_LOCAL*/PARA_NAME, PARA_VALUE FROM V$DM_INI WHERE PARA_NAME IN");
        sql.append(doBuildInSql(dmIniNames.length));
        return super.select(sql.toString(), dmIniNames, rsProcessor);
    }

    //sp_get_session_parse_type()
    public String getParseType(Session session) {
        setConnection(session.getConnection());
        ResultSetProcessor<String> rsProcessor;
        rsProcessor = new ResultSetProcessor<String>() {
            @Override public String process(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getString(1);
                }
                return null;
            }
        };
        StringBuffer sql = new StringBuffer("select sp_get_session_parse_type()");
        // Any failure, including a server on which sp_get_session_parse_type cannot be called,
        // yields null instead of an exception; an empty result also yields null, so callers must
        // treat null as "unknown".
        try{
            return super.select(sql.toString(), rsProcessor);
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Tests whether the server can compile sql: the statement is prepared and then closed but
     * never executed, so probe DDL such as CREATE TABLE creates nothing in the database. Any
     * exception while preparing gives false, success gives true, and the statement is closed in
     * both cases.
     */
    public boolean prepareSql(Session session,String sql){
        setConnection(session.getConnection());
        PreparedStatement stmt = null;
        try {
            stmt = session.getConnection().prepareStatement(sql);
        } catch (Exception e) {
            return false;
        } finally {
            MiscUtil.close(stmt);
        }
        return true;
    }

      /**
       * Tests AUTO_INCREMENT support by preparing a throw-away CREATE TABLE through prepareSql;
       * since nothing is executed, the probe table never exists and the probe can be repeated.
       */
      @Override
      public boolean isAutoIncrement(Session session) {
          setConnection(session.getConnection());
          String sql =
              "CREATE TABLE DTS_AUTO_EXIST_TEST (A INT PRIMARY KEY AUTO_INCREMENT);";
          return prepareSql(session,sql);
      }

      /**
       * Same probe as isAutoIncrement, for an IDENTITY(1,1) column on NUMERIC(18,0); true only
       * means the server parsed that column definition.
       */
      public boolean supportNumberAuto(Session session) {
          setConnection(session.getConnection());
          String sql =
              "CREATE TABLE DTS_AUTO_EXIST_TEST ( ID   NUMERIC(18,0) IDENTITY(1,1) PRIMARY KEY);";
          return prepareSql(session,sql);
      }

    //select SF_GET_CASE_SENSITIVE_FLAG()
    public boolean isCaseSensitive(Session session) {
        setConnection(session.getConnection());
        ResultSetProcessor<Boolean> rsProcessor;
        rsProcessor = new ResultSetProcessor<Boolean>() {
            @Override public Boolean process(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getBoolean(1);
                }
                // An empty result is treated as case sensitive, so a server that returns no row
                // behaves like the stricter setting; ignoreCase reads the session flag, not this
                // query.
                return true;
            }
        };
        StringBuffer sql = new StringBuffer("select SF_GET_CASE_SENSITIVE_FLAG();");
        return super.select(sql.toString(), rsProcessor).booleanValue();
    }

    /**
     * Prepares a CREATE TABLE with a JSON column under a name produced by Constant.getDtsName;
     * true means the server accepted the JSON type, and no table is created.
     */
    public boolean supportJson(Session session){
        setConnection(session.getConnection());
        String sql = new StringBuilder().append("CREATE TABLE ").append(Constant.getDtsName("JSON",true)).append(" (A JSON);").toString();
        return prepareSql(session,sql);
    }

    /**
     * Prepares a table with a TIMESTAMP ON UPDATE NOW column; true means the ON UPDATE clause is
     * accepted.
     */
    public boolean supportOnUpdate(Session session) {
      setConnection(session.getConnection());
      String sql =
          "CREATE TABLE DTS_ON_UPDATE_EXIST_TEST (A INT,B TIMESTAMP ON UPDATE NOW);";
      return prepareSql(session,sql);
    }

    /**
     * Lists distinct instance names from V$MPP_CFG_ITEM, one entry per row; a server with no
     * configured items gives an empty list rather than null.
     */
    public List<String> getMppNodes(Session session) {
        setConnection(session.getConnection());
        ResultSetProcessor<List<String>> rsp = new ResultSetProcessor<List<String>>() {
          @Override
          public List<String> process(ResultSet rs) throws SQLException {
            List<String> mppNodes = new ArrayList<>();
            while (rs.next()) {
              mppNodes.add(rs.getString(1));
            }
            return mppNodes;
          }
        };

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT INST_NAME FROM SYS.V$MPP_CFG_ITEM");
        return super.select(sql.toString(), rsp);
    }

      /**
       * 审计开启关闭设置
       * @param session
       * @param imp true导入 false导出
       * @param isStart 是否是开始
       * @param succ true成功 false失败
       */
    public void audit(Session session, boolean imp, boolean isStart, boolean succ) {
        // Does nothing for a null session or unless the session holds a Boolean true under
        // "audit". The procedure call encodes import as 1 and export as 2, start as 1 or 0,
        // success as 1 or 0: imp=true, isStart=true, succ=false sends SP_SET_SESS_AUD_INFO(4, 1,
        // 1, 0, 'DTS'). Every Throwable, including a non-Boolean audit value, is logged and
        // swallowed, so auditing never interrupts a transfer.
        try {
            if(session == null)
                return;
            if(session.get("audit")==null ||!(Boolean)session.get("audit")){
                return;
            }
            setConnection(session.getConnection());
            execute("CALL SP_SET_SESS_AUD_INFO(4, " + (imp ? 1 : 2) + ", " + (isStart ? 1 : 0) + ", " + (succ ? 1 : 0) + ", 'DTS')");
        } catch (Throwable e) {
            log.error("audit error!",e);
        }
    }

    /**
     * True when at least one SYSOBJECTS row has the schema's id as its SCHID, so an existing but
     * empty schema gives false. The query can be replaced by the dm.hasSchemaObj property, which
     * must keep the single schema-name placeholder.
     */
    @Override
    public boolean hasSchemaObj(Session session, String schema) {
        setConnection(session.getConnection());
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT 1 FROM SYSOBJECTS WHERE SCHID=(SELECT ID FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME=?) ");
        SQLTable sqlTable =  super.select(sqlProperties.getProperty("dm.hasSchemaObj", sql.toString()), new Object[] { schema });
        if(sqlTable.getRowCount()>0){
            return true;
        }
        return false;
    }

    /**
     * Fills unique and non-unique indexes for all given tables in one catalog query, then adds
     * full-text indexes, then merges the indexes of vertical-partition sub-tables into their
     * parents. The inherited getIndexResultSetProcessor handles the shared columns; the two
     * lambdas here read the DM-specific columns by position from the SELECT built below, so
     * changing that column order means changing these indices as well.
     */
    @Override
    public void fillIndices(Session session, Table[] tables) {
        setConnection(session.getConnection());
        // Checked once up front because it decides both whether column 16 (STTYPE) exists in the
        // SELECT and whether rows may be kept through GEOMG_DEF; the lambda reads column 16 only
        // under the same flag.
        final boolean supportGeomgSpatial = isSupportGeomgSpatialIndex(session);
        ResultSetProcessor<Void> rsp = getIndexResultSetProcessor(session, tables,
            (rs, index) -> {
                // Column 7 is the computed TYPE, 1 when XTYPE bit 0x01 is clear and 3 otherwise,
                // and only 1 marks the index clustered. Column 8 is NON_UNIQUE, 0 when ISUNIQUE is
                // 'Y', which is why the unique flag is its negation.
                index.setClustered(rs.getInt(7) == 1);
                index.setUnique(!rs.getBoolean(8));// 索引列值唯一性
                index.setId(rs.getLong(9));
                index.setBitmap(rs.getString(10).equalsIgnoreCase("BM"));// 位图索引
                // XTYPE bits read here: 0x08 global, 0x8000 spatial, 0x40 array, 0x2000 bitmap
                // join, 0x02 function-based and 0x10000 hidden. For XTYPE 0x2008 the index is
                // global and bitmap-join, and the bitmap flag set from TYPE$ 'BM' is cleared
                // again.
                int xtype = rs.getInt(11);
                index.setGlobal((xtype & 8) != 0);// 全局索引
                index.setSpatial((xtype & 0x8000) == 0x8000);// 空间索引
                index.setArray((xtype & 0x40) == 0x40);// 数组索引
                // Bitmap join is tested before function-based, so when both bits are set the index
                // is treated as bitmap-join and gets no FBI expression. Only the function-based
                // branch reads EXPRESS, which the query fills only when bit 0x02 is set; all other
                // indexes get an empty expression.
                if ((xtype & 0x2000) == 0x2000) {// 位图连接索引
                    index.setBitmapJoin(true);
                    index.setBitmap(false);
                    index.setBitmapJoinExp(getBitmapJoinExpression(session, index, "GLOBAL"));
                } else if ((xtype & 2) == 2) {// 函数索引
                    index.setFbi(true);
                    index.setExpression(rs.getString(13));
                } else {
                    index.setFbi(false);
                    index.setExpression("");
                }
                // Bit 0x10000 clear means visible. VALID is compared with 'Y' ignoring case, so
                // null or any other value marks the index invalid.
                index.setVisible((xtype & 0x010000) == 0);
                index.setValid(StringUtil.equalsIgnoreCase("Y", rs.getString(14)));
                // MONITORING comes from V$OBJECT_USAGE and is null when the index has no usage
                // row; in that case the monitor flag is left at whatever the Index already held.
                String monitor = rs.getString(15);
                if ((StringUtil.isNotEmpty(monitor))) {
                     index.setMonitor(StringUtil.equalsIgnoreCase(monitor, "yes"));
                }
                // A spatial index whose GEOMG_DEF text contains ST_GEO is reclassified as a
                // geometry spatial index and keeps that text as its expression. The text is read
                // from column 16, which is only selected when supportGeomgSpatial is true, the
                // same condition guarding this block.
                if (supportGeomgSpatial && index.isSpatial()) {
                    String expression = rs.getString(16);
                    if (expression.toUpperCase().contains("ST_GEO")) {
                        index.setSpatial(false);
                        index.setGeomgSpatial(true);
                        index.setExpression(expression);
                    }
                }
                return true;
            },
            (rs, index, column) -> {
                // Column 12 is the key order from SF_GET_INDEX_KEY_ORDER; only "D", in any case,
                // marks the column descending, and null or any other value leaves it ascending.
                String ascDesc = rs.getString(12);
                column.setDesc("D".equalsIgnoreCase(ascDesc));// 降序
                return true;
            });
        // The same params list is handed through buildTabSql to buildWhereSql and later bound to
        // the query, so it must not be reused for another statement in between.
        List<Object> params = new ArrayList<>();
        // TYPE:1:聚簇索引 3：二级索引 ;NON_UNIQUE: 0 : 唯一
        StringBuilder sql = new StringBuilder();
        // Column positions read by the processors: 1 to 3 schema, table and schema again, 4 index
        // name, 5 key position, 6 column name, 7 TYPE, 8 NON_UNIQUE, 9 index id, 10 TYPE$, 11
        // XTYPE, 12 key order, 13 expression, 14 VALID, 15 MONITORING and, when geometry support
        // exists, 16 STTYPE.
        sql.append("SELECT DISTINCT TAB.SCH,TAB.NAME,TAB.SCH,OBJ_INDS.NAME AS INDEX_NAME");
        sql.append(",SF_GET_INDEX_KEY_SEQ(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID) AS ORDINAL_POSITION,COLS.NAME AS COLUMN_NAME");
        sql.append(",CASE INDS.XTYPE & 0X01 WHEN 0 THEN 1 ELSE 3 END AS \"TYPE\"");
        sql.append(",CASE INDS.ISUNIQUE WHEN 'Y' THEN 0 ELSE 1 END AS NON_UNIQUE");
        sql.append(",OBJ_INDS.ID,INDS.TYPE$,INDS.XTYPE");
        sql.append(",SF_GET_INDEX_KEY_ORDER(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID) AS ASC_OR_DESC");
        sql.append(" , CASE INDS.XTYPE & 0X02 WHEN 2 THEN FBI_DEF(OBJ_INDS.ID) END AS EXPRESS");
        sql.append(",OBJ_INDS.VALID, (SELECT MONITORING FROM V$OBJECT_USAGE WHERE INDEX_NAME=OBJ_INDS.NAME AND SCH_NAME = TAB.SCH) MONITORING ");
        if (supportGeomgSpatial) {
            sql.append(", CASE INDS.TYPE$ WHEN 'ST' THEN  GEOMG_DEF(OBJ_INDS.ID) END AS STTYPE ");
        }
        sql.append("   FROM (SELECT T_FOR_PRIV.ID, T_FOR_PRIV.PID, T_FOR_PRIV.NAME,T_FOR_PRIV.VALID FROM SYSOBJECTS T_FOR_PRIV ");
        sql.append("  WHERE T_FOR_PRIV.SUBTYPE$='INDEX' ");
        sql.append(") AS OBJ_INDS,");
        sql.append("(").append(buildTabSql(tables, params, "ID")).append(") TAB");
        // SYSINDEXES is narrowed to entries with a root file or with one of the listed XTYPE/FLAG
        // bits (array, 0x1000, bitmap join, global, clustered with FLAG 0x08, spatial), so index
        // entries meeting none of these conditions are never returned.
        sql.append(" ,(SELECT * FROM SYSINDEXES WHERE ROOTFILE != -1 OR (XTYPE & 0X40) = 0X40 OR (XTYPE & 0x1000) = 0x1000 OR (XTYPE & 0X2000) = 0X2000 OR (XTYPE & 0X08) = 0X08 OR ((FLAG & 0x08) = 0X08 AND (XTYPE & 0X01) = 0X01) OR (XTYPE & 0x8000) = 0x8000) INDS, SYSCOLUMNS AS COLS ");
        sql.append("WHERE TAB.ID=COLS.ID AND TAB.ID=OBJ_INDS.PID AND INDS.ID=OBJ_INDS.ID  ");
      // A row is kept when the column is a key of the index, for every column of a bitmap-join
      // index (XTYPE 0x2000), or, with geometry support, for an index whose GEOMG_DEF text
      // contains ST_GEO.
      sql.append(
          " AND (SF_COL_IS_IDX_KEY(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID)=1 OR (INDS.XTYPE & 0x2000) = 0x2000");
        if (supportGeomgSpatial){
            sql.append(" OR (GEOMG_DEF(OBJ_INDS.ID)) LIKE '%ST_GEO%'");
        }
      sql.append(")");
      // Ordering by NON_UNIQUE, TYPE, index name and key position delivers unique indexes first
      // and each index's columns in key order, which the shared processor relies on when it
      // appends columns.
      sql.append(
          "ORDER BY NON_UNIQUE ASC,TYPE ASC,INDEX_NAME ASC,ORDINAL_POSITION ASC");
        super.select(processFillSql("dm.fillIndices", sql.toString(), tables, params), params, rsp);

        /**
         * 填充上下文本索引
         */
        doFillContextIndexes(session, tables);
        // 将子表的索引合并到父表
       for(Table table : tables) {
           // A vertical-partition table keeps its indexes on its sub-tables. Those are fetched,
           // filled by a recursive call, and their non-unique and unique indexes are appended
           // after the parent's own, so the parent's indexes stay first in both arrays.
           if (table.getTableDbType() == Table.TABLE_DB_TYPE_VERTICAL_PARTITION) {
               List<Index> nonUniqueIndicies = new ArrayList<>();
               List<Index> uniqueIndicies = new ArrayList<>();
               Table[] subTables = getSubTables(session, table);
               // The sub-table objects built by getSubTables carry only id, name and schema, so
               // this call fills their indexes from nothing; it also runs the full-text step for
               // them.
               fillIndices(session, subTables);
               for (Table subTable : subTables) {
                   Index[] indexies = subTable.getNonUniqueIndicies();
                   if (indexies != null && indexies.length != 0) {
                       for (Index index : indexies) {
                           nonUniqueIndicies.add(index);
                       }
                   }
                   indexies = subTable.getUniqueIndicies();
                   if (indexies == null || indexies.length == 0) continue;
                   for (Index index : indexies) {
                       uniqueIndicies.add(index);
                   }
               }
               // The parent's arrays are replaced only when the sub-tables contributed something,
               // so a parent whose sub-tables have no indexes keeps its arrays unchanged,
               // including a null array.
               if (nonUniqueIndicies.size() > 0) {
                   List<Index> newNonUniqueIndicies = new ArrayList<>();
                   if (table.getNonUniqueIndicies() != null && table.getNonUniqueIndicies().length > 0) {
                       for (Index index : table.getNonUniqueIndicies()) {
                           newNonUniqueIndicies.add(index);
                       }
                   }
                   newNonUniqueIndicies.addAll(nonUniqueIndicies);
                   table.setNonUniqueIndicies(newNonUniqueIndicies.toArray(new Index[0]));
               }
               if (uniqueIndicies.size() > 0) {
                   List<Index> newUniqueIndicies = new ArrayList<>();
                   if (table.getUniqueIndicies() != null && table.getUniqueIndicies().length > 0) {
                       for (Index index : table.getUniqueIndicies()) {
                           newUniqueIndicies.add(index);
                       }
                   }
                   newUniqueIndicies.addAll(uniqueIndicies);
                   table.setUniqueIndicies(newUniqueIndicies.toArray(new Index[0]));
               }
           }
       }
    }
    //		为上下文本索引信息赋值
    private void doFillContextIndexes(Session session, Table [] tables) {
        setConnection(session.getConnection());
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // Result columns: schema, table, index id, index name, indexed column name, WSEG_TYPE as
        // the lexer code, and SYNC, computed as INFO1 & 0x03 on the CNTIND object.
        sql.append("SELECT SCH.NAME, TAB.NAME,OBJ.ID, OBJ.NAME, COL.NAME, CNTINX.WSEG_TYPE, OBJ.SYNC ");
         sql.append(
            "FROM SYSOBJECTS SCH, SYSOBJECTS TAB, SYSCOLUMNS COL, SYSCONTEXTINDEXES CNTINX,");
        sql.append(
            "(SELECT DISTINCT *, (INFO1 & 0X0003) AS SYNC FROM SYSOBJECTS WHERE SUBTYPE$='CNTIND') OBJ ");
        sql.append("WHERE OBJ.SCHID=SCH.ID AND OBJ.PID=TAB.ID AND COL.ID=TAB.ID AND CNTINX.TABLEID = COL.ID AND CNTINX.COLID = COL.COLID AND CNTINX.ID = OBJ.ID AND ");
        sql.append(buildWhereSql("SCH.NAME", "TAB.NAME", tables, params));
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
             public Void process(ResultSet rs) throws SQLException {
                 // Rows are grouped per schema.table key. Each full-text index gets exactly one
                 // column, the one its SYSCONTEXTINDEXES row points to, so a table with two
                 // full-text indexes on different columns yields two separate Index objects.
                 Map<String, List<Index>> tableIndexMap = new HashMap<>();
                 boolean ignoreCase = Dm7DbService.this.ignoreCase(session);
                 while (rs.next()) {
                     String schemaName = rs.getString(1);
                     String tabName = rs.getString(2);
                     String key = Dm7DbService.this.getKey(schemaName, tabName, ignoreCase);
                     List<Index> indexes = tableIndexMap.get(key);
                     if (indexes == null) {
                         indexes = new ArrayList<>();
                         tableIndexMap.put(key, indexes);
                     }
                     long id = rs.getLong(3);
                     String indexName = rs.getString(4);
                     String columnName = rs.getString(5);
                     int lexerType = rs.getInt(6);
                     int sync = rs.getInt(7);
                     Index index = new Index();
                     index.setId(id);
                     index.setFullText(true);
                     index.setIndexName(indexName);
                     Column column = new Column();
                     column.setColumnName(columnName);
                     index.setIndexColumns(new Column[] {column});
                     // Lexer codes 0 to 3 map to the four named lexers; any other code, including
                     // a null WSEG_TYPE read as 0 by getInt, goes through the same switch, and
                     // codes outside 0 to 3 fall back to DEFAULT_LEXER.
                     switch (lexerType) {
                         case 0:
                             index.setContextLexerType(Index.CHINESE_LEXER);
                             break;
                         case 1:
                             index.setContextLexerType(Index.CHINESE_FP_LEXER);
                             break;
                         case 2:
                             index.setContextLexerType(Index.ENGLISH_LEXER);
                             break;
                         case 3:
                             index.setContextLexerType(Index.CHINESE_VGRAM_LEXER);
                             break;
                         default:
                             index.setContextLexerType(Index.DEFAULT_LEXER);
                             break;
                     }
                     index.setSync(sync);
                     indexes.add(index);
                 }
                 // Full-text indexes are placed before the table's existing non-unique indexes and
                 // the merged array replaces the old one; tables for which no full-text row came
                 // back are left untouched. The key for this lookup is built with the ignore-case
                 // argument set to false.
                 for (Table table : tables) {
                     List<Index> indexes = tableIndexMap
                         .get(Dm7DbService.this.getKey(table.getSchemaName(), table.getName(), false));
                     if (indexes == null || indexes.size() == 0) {
                         continue;
                     }
                     if (table.getNonUniqueIndicies() != null && table.getNonUniqueIndicies().length > 0) {
                         for (Index nonIndex : table.getNonUniqueIndicies()) {
                             indexes.add(nonIndex);
                         }
                     }
                     table.setNonUniqueIndicies(indexes.toArray(new Index [0]));
                 }
                 return null;
             }
        };
        // The query runs under the dm.getContextIndex key with the params filled by buildWhereSql.
        super.select(processFillSql("dm.getContextIndex", sql.toString(), tables, params), params, rsp);
    }

    /**
     * Tests whether GEOMG_DEF can be called by preparing a call with a constant argument; if
     * preparing fails the function is treated as absent. Nothing is executed, and the statement is
     * closed either way.
     */
    private boolean isSupportGeomgSpatialIndex(Session session) {
        setConnection(session.getConnection());
        String sql = "SELECT GEOMG_DEF(1111)";
        PreparedStatement stmt = null;
        try {
            stmt = session.getConnection().prepareStatement(sql);
        } catch (Exception e) {
            return false;
        } finally {
            MiscUtil.close(stmt);
        }
        return true;
    }

    /**
     * Restricts buildObjSql to user tables, subtype UTAB; callers add the columns they need,
     * usually ID.
     */
    private String buildTabSql(Table[] tabs, List<Object> params, String ... cols){
        return buildObjSql(tabs, params, "UTAB",cols);
    }

    /**
     * Builds a sub-select of schema name (column SCH), object name (column NAME) and the requested
     * extra columns for objects of one subtype. A requested column containing "(" is copied as an
     * expression; any other is prefixed with T., so "ID" becomes T.ID while "SF_X(SCH.NAME,
     * T.NAME)" stays as written. The schema/name condition and its bind values come from
     * buildWhereSql, so the caller must bind the same params list on the final query.
     */
    private String buildObjSql(TransformObject[] objs, List<Object> params,String subType, String ... cols){
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT SCH.NAME SCH,T.NAME NAME ");
        if(cols!=null && cols.length>0){
            for(String col : cols){
                if(col.indexOf("(")!=-1)
                    sql.append(",").append(col);
                else
                    sql.append(",T.").append(col);
            }
        }
        sql.append(" FROM SYSOBJECTS T,SYSOBJECTS SCH WHERE T.SCHID=SCH.ID ");
        sql.append(" AND T.TYPE$ = 'SCHOBJ'");
        // subType is placed between quotes exactly as given, with no escaping; fillTypeInfo relies
        // on this to add a second SUBTYPE$ alternative inside the parentheses.
        sql.append(
            "AND (T.SUBTYPE$ = '").append(subType).append("') AND SCH.TYPE$='SCH' AND ");
        sql.append(buildWhereSql("SCH.NAME", "T.NAME", objs, params));
        return sql.toString();
    }

    /**
     * Returns the tables whose PID is the given table's object id, that is the sub-tables of a
     * partitioned parent, with only id (as tmpObjId), name and schema set. The parent's tmpObjId
     * must already be filled, as fillTableType does; otherwise no row matches and the array is
     * empty.
     */
    private Table[] getSubTables(Session session,Table parentTable){
        setConnection(session.getConnection());
        ResultSetProcessor<Table[]> rsProcessor;
        rsProcessor = new ResultSetProcessor<Table[]>() {
            @Override
            public Table[] process(ResultSet rs) throws SQLException {
                List<Table> tables = new ArrayList<Table>();
                while (rs.next()) {
                    Table table = new Table();
                    table.setTmpObjId(rs.getLong(1));
                    table.setName(rs.getString(2));
                    table.setSchemaName(rs.getString(3));
                    tables.add(table);
                }
                return tables.toArray(new Table[tables.size()]);
            }
        };
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT STAB.ID,STAB.NAME,SSCH.NAME FROM SYSOBJECTS STAB,SYSOBJECTS MTAB,SYSOBJECTS SSCH");
        sql.append(" WHERE STAB.TYPE$='SCHOBJ' AND STAB.SUBTYPE$  ='UTAB' AND STAB.SCHID=SSCH.ID AND SSCH.TYPE$='SCH' ");
        sql.append("AND STAB.PID=MTAB.ID AND MTAB.TYPE$ = 'SCHOBJ' AND MTAB.SUBTYPE$ = 'UTAB' AND MTAB.ID=?");
        return super.select(sql.toString(),new Object[]{parentTable.getTmpObjId()},rsProcessor);
    }



    /**
     * Fetches INDEXDEF(id, 1) for one index, trimmed; an empty string when no row comes back, and
     * if several rows came back the last one would win. The index id must be filled, and
     * dm.getIndexDDL may replace the query with one taking that id.
     */
    @Override
    protected String getIndexDDL(Session session, Index index) {
        this.setConnection(session.getConnection());
        ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
            @Override
            public String process(ResultSet rs) throws SQLException {
                String viewDDL = "";
                while (rs.next()) {
                    viewDDL = StringUtil.trimToEmpty(rs.getString(1));
                }
                return viewDDL;
            }
        };
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT INDEXDEF(?,1)");
        return super.select(sqlProperties.getProperty("dm.getIndexDDL", sql.toString()),
            new Object[]{index.getId()}, rsp);
    }

    /**
     * Treats an index as system-generated when its name equals "INDEX" followed by its own id,
     * ignoring case: id 33555 named INDEX33555 matches, while the same index named INDEX33556 or
     * PK_T does not. A null name would throw.
     */
    private boolean isSysIndex(Index index) {
        String name = index.getIndexName();
        String id = String.valueOf(index.getId());
        return name.equalsIgnoreCase(new StringBuilder("INDEX").append(id.trim()).toString());
    }

    /**
     * Runs fillTableType first so that object ids and storage types are present, then the base
     * fill, then DM-specific passes for index storage, partition text, compression and table
     * storage, each applied only to the tables whose strategy asks for it. A DataAccessException
     * from any step is rethrown as ServiceException, so later passes are skipped once one fails.
     */
    @Override
    public void fillTableInfo(Session session, Table[] tables, List<Set<DbFillStrategy>> strategies, boolean estimate) {
        try {
            fillTableType(session, tables, estimate);
            super.fillTableInfo(session, tables, strategies, estimate);
            // 填充索引存储信息
            Table[] indStorageTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[]{
                DbFillStrategy.FILL_INDEX_STORAGE
            });
            if (indStorageTables.length > 0) {
                for (Table table : indStorageTables) {
                    Index[] indicies = table.getUniqueIndicies();
                    if (indicies != null && indicies.length > 0) {
                        fillIndexStorageOption(session, indicies);
                    }
                    indicies = table.getNonUniqueIndicies();
                    if (indicies != null && indicies.length > 0) {
                        // Full-text indexes store their file group through another catalog path,
                        // so they are split off and sent to fillContextIndexStorageOption, which
                        // is skipped entirely on DPC sessions; those indexes then keep no storage
                        // option.
                        List<Index> normal = new ArrayList<>();
                        List<Index> fullTexts = new ArrayList<>();
                        for (Index index : indicies) {
                            if (index.isFullText()) {
                                fullTexts.add(index);
                            } else {
                                normal.add(index);
                            }
                        }
                        if (normal.size() > 0) {
                            fillIndexStorageOption(session, normal.toArray(new Index[0]));
                        }
                        if (fullTexts.size() > 0 && !session.isDpc()) {
                            fillContextIndexStorageOption(session, fullTexts.toArray(new Index[0]));
                        }
                    }
                }
            }

            // 填充分区信息
            Table[] partTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[]{
                DbFillStrategy.CREATE
            });
            if (partTables.length > 0) {
                for (Table table : partTables) {
                    // Range, hash and list partitions, including the HUG variants, take their
                    // partition clause from TABPARTDEF; if that call throws, the clause is cut out
                    // of the full TABLEDEF text by SQLUtil.getTablePartition. Vertical partitions
                    // always take the TABLEDEF route, and other table types get no partition text.
                    if (table.getTableDbType() == Table.TABLE_DB_TYPE_RANGE_PARTITION || table.getTableDbType() == Table.TABLE_DB_TYPE_HASH_PARTITION
                        || table.getTableDbType() == Table.TABLE_DB_TYPE_LIST_PARTITION || table.getTableDbType() == Table.NDCT_TABLE_HUG_HASH_PARTITION
                        || table.getTableDbType() == Table.NDCT_TABLE_HUG_LIST_PARTITION || table.getTableDbType() == Table.NDCT_TABLE_HUG_RANGE_PARTITION) {
                        try {
                            table.setPartition(getTablePartDef(session, table));
                        } catch (Exception e) {
                            String definition = getTableDefinition(session, table);
                            table.setPartition(SQLUtil.getTablePartition(definition));
                        }
                    } else if (table.getTableDbType() == Table.TABLE_DB_TYPE_VERTICAL_PARTITION) {
                        String definition = getTableDefinition(session, table);
                        table.setPartition(SQLUtil.getTablePartition(definition));
                    }
                }
            }

            // 填充压缩信息
            Table[] compressTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[]{
                DbFillStrategy.FILL_COMPRESS
            });
            if (compressTables.length > 0) {
                for (Table table : compressTables) {
                    // Builds a quoted, comma-separated list of compressed columns with embedded
                    // double quotes doubled: compressed columns A and B give "A","B" once the
                    // trailing comma is removed. It relies on the table's columns being filled
                    // earlier; a table with no compressed column gets no compress option at all.
                    StringBuilder colStr = new StringBuilder();
                    for (Column column : table.getColumns()) {
                        if (column.isCompressed()) {
                            colStr.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(
                            column.getColumnName()))
                                .append("\",").toString());
                        }
                    }
                    if (colStr.length() > 0) {
                        CompressOption compress = new CompressOption();
                        colStr.deleteCharAt(colStr.length() - 1);
                        compress.setCompressColumnList(colStr.toString());
                        compress.setCompressOption(CompressOption.COMPRESS_OPTION_COMPRESS_COLUMN);
                        table.setCompressOption(compress);
                    }
                }
            }

            // 填充表、列级存类存储信息
            Table[] storeTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[]{
                DbFillStrategy.FILL_TABLE_STORAGE
            });
            if (storeTables.length > 0) {
                // Table storage is filled last because it matches tables by tmpObjId, which
                // fillTableType set at the start of this method.
                fillTableStorageOption(session, storeTables);
            }
        } catch (DataAccessException dae) {
            throw new ServiceException(dae);
        }
    }

    /**
     * Sets only the file group of full-text indexes, taken from the tablespace of the index object
     * whose PID is the context index's TIID. Rows are matched back by index id; the value returned
     * by the processor is just the last option built and is not used by this method.
     */
    private void fillContextIndexStorageOption(Session session, Index[] indexes) {
        setConnection(session.getConnection());
        ResultSetProcessor<StorageOption> rsProcessor = new ResultSetProcessor<StorageOption>() {
            @Override
            public StorageOption process(ResultSet rs) throws SQLException {
                Map<Object, Index> map = toMap(indexes, ind -> ind.getId());
                StorageOption storageOption = null;
                while (rs.next()) {
                    long id = rs.getLong(1);
                    Index index = map.get(id);
                    if (index == null) {
                        continue;
                    }

                    storageOption = new StorageOption();
                    storageOption.setFileGroup(rs.getString(2));
                    index.setIndexStorageOption(storageOption);
                }
                return storageOption;
            }
        };
        List<Object> params = Arrays.stream(indexes).map(Index::getId).collect(Collectors.toList());
        StringBuilder sql = new StringBuilder();
        sql.append(
        "SELECT SYSCONTEXTINDEXES.ID,V$TS.NAME  CONTEXT_ID FROM (SELECT * FROM V$TABLESPACE WHERE true) V$TS, ");
        sql.append(
        "SYSINDEXES, SYSOBJECTS, SYSCONTEXTINDEXES WHERE V$TS.ID = SYSINDEXES.GROUPID AND SYSINDEXES.ID = SYSOBJECTS"
        + ".ID ");
        sql.append(
        "AND SYSOBJECTS.PID = SYSCONTEXTINDEXES.TIID AND SYSOBJECTS.SUBTYPE$ = 'INDEX' AND SYSCONTEXTINDEXES.ID "
        + "IN ");
        sql.append(doBuildInSql(indexes.length));
        super.select(this.processFillSql("dm.fillContextIndexStorageOption", sql.toString(), indexes, params),
            params.toArray(), rsProcessor);
    }

    /**
     * Sorts the indexes into the table's unique and non-unique arrays. The primary key's own index
     * is dropped after passing on its clustered flag, indexes that back a foreign key are dropped,
     * the rest go through filterIndicies, and system-named indexes (see isSysIndex) are removed
     * from both lists. A key whose index id is -1 never matches an index.
     */
    @Override
    public void distributeIndicies(Table table, Index[] indicies, PrimaryKey primaryKey, ForeignKey[] foreignKeys,
                                   UniqueKey[] uniqueKeys) {
        List<Index> uniqueIndicies = new ArrayList<>();
        List<Index> nonUniqueIndicies = new ArrayList<>();
        for (Index index : indicies) {
            if (primaryKey != null && (primaryKey.getIndexId() != -1
                && primaryKey.getIndexId() == index.getId())) {
                if (index.isClustered()) {
                    primaryKey.setClustered(true);
                }
                continue;
            }
            if (foreignKeys != null) {
                boolean found = false;
                for (ForeignKey foreignKey : foreignKeys) {
                    if (foreignKey.getIndexId() != -1 && foreignKey.getIndexId() == index.getId()) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    continue;
                }
            }
            filterIndicies(table, uniqueKeys, index, uniqueIndicies, nonUniqueIndicies);
        }
        List<Index> indexList = new ArrayList<>();
        // Both arrays are replaced here, possibly with empty arrays, so any indexes the table held
        // before are discarded.
        if (null != uniqueIndicies) {
            for (Index index : uniqueIndicies) {
                if (!isSysIndex(index)) {
                    indexList.add(index);
                }
            }

            table.setUniqueIndicies(indexList.toArray(new Index[indexList.size()]));
        }
        if (null != nonUniqueIndicies) {
            indexList.clear();
            indexList = new ArrayList<>();
            for (Index index : nonUniqueIndicies) {
                if (!isSysIndex(index)) {
                    indexList.add(index);
                }
            }
            table.setNonUniqueIndicies(indexList.toArray(new Index[indexList.size()]));
        }

    }

    /**
     * Reads tablespace name, INIT_EXTENTS, BATCH_ALLOC and MIN_EXTENTS for each index id and
     * stores them as that index's storage option. Ids with no SYSINDEXES or tablespace match keep
     * whatever option they had; the returned value is only the last option built.
     */
    private void fillIndexStorageOption(Session session, Index[] indexes) {
        this.setConnection(session.getConnection());
        ResultSetProcessor<StorageOption> rsProcessor = new ResultSetProcessor<StorageOption>() {
            @Override
            public StorageOption process(ResultSet rs) throws SQLException {
                Map<Object, Index> map = toMap(indexes, ind -> ind.getId());
                StorageOption storageOption = null;
                while (rs.next()) {
                    long id = rs.getLong(1);
                    Index index = map.get(id);
                    if (index == null) {
                        continue;
                    }

                    storageOption = new StorageOption();
                    storageOption.setFileGroup(rs.getString(2));
                    storageOption.setInitial(rs.getInt(3));
                    storageOption.setNext(rs.getInt(4));
                    storageOption.setMinExtents(rs.getInt(5));
                    index.setIndexStorageOption(storageOption);
                }
                return storageOption;
            }
        };

        List<Object> params = Arrays.stream(indexes).map(Index::getId).collect(Collectors.toList());
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT IDX.ID,TS.NAME,IDX.INIT_EXTENTS,IDX.BATCH_ALLOC,IDX.MIN_EXTENTS FROM ");
        sql.append(" SYSINDEXES IDX,");
        sql.append("SYS.V$TABLESPACE TS WHERE");
        sql.append(" IDX.ID IN");
        sql.append(doBuildInSql(indexes.length));
        sql.append(" AND IDX.GROUPID=TS.ID ");
        super.select(this.processFillSql("dm.fillIndexStorageOption", sql.toString(), indexes, params), params.toArray(),
            rsProcessor);
    }

    /**
     * Splits the tables by isHugeTable because huge tables resolve their tablespace through
     * V$HUGE_TABLESPACE and normal ones through V$TABLESPACE; each non-empty group gets one query.
     */
    @Override
    public void fillTableStorageOption(Session session, Table[] tables) {
        List<Table> hugeTables = new ArrayList<>();
        List<Table> normalTables = new ArrayList<>();
        for (Table table : tables) {
            if (table.isHugeTable()) {
                hugeTables.add(table);
            } else {
                normalTables.add(table);
            }
        }

        if (hugeTables.size() > 0) {
            fillTableStorageOption(session, hugeTables.toArray(new Table[0]), true);
        }
        if (normalTables.size() > 0) {
            fillTableStorageOption(session, normalTables.toArray(new Table[0]), false);
        }
    }

    /**
     * Reads storage details for tables matched by tmpObjId, which fillTableType must have set. The
     * tablespace and extent settings come from the table's lowest-id index (IDX_OBJ takes MIN(ID)
     * per PID), the rest from bit fields of SYSOBJECTS INFO1, INFO2 and INFO3 decoded in the
     * sub-select; a table with no index object produces no row and keeps its old option.
     */
    private void fillTableStorageOption(Session session, Table[] tables, boolean huge) {
        this.setConnection(session.getConnection());
        ResultSetProcessor<Void> rsProcessor = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
                Map<Object, Table> map = toMap(tables, t -> t.getTmpObjId());
                StorageOption storageOption = null;
                while (rs.next()) {
                    long id = rs.getLong(1);
                    Table table = map.get(id);
                    if (table == null) {
                        continue;
                    }

                    storageOption = new StorageOption();
                    storageOption.setFileGroup(rs.getString(2));
                    storageOption.setInitial(rs.getInt(3));
                    storageOption.setNext(rs.getInt(4));
                    storageOption.setMinExtents(rs.getInt(5));
                    storageOption.setFillFactor(rs.getInt(9));
                    if (!table.isHugeTable()) {
                        // Maximum size is SPACELIMT times PAGESIZE divided by 1024, where PAGESIZE
                        // is already PAGE/1024: 2048 and 8 give 16. The product is computed as
                        // long before the int cast. Huge tables skip this field.
                        storageOption.setMaxSize((int) ((rs.getLong(10) * rs.getInt(15)) / 1024));
                    }
                    // SECTIONSIZE and FILESIZE hold exponents of two: a stored 6 becomes 2^6 = 64,
                    // and a stored 0 becomes 1.
                    storageOption.setHugeSection((long) Math.pow(2.0, rs.getDouble(11)));
                    storageOption.setHugeFileSize((long) Math.pow(2.0, rs.getDouble(12)));
                    // USERING_LONG_ROW must be exactly 1 to be true, while WITH_DELTA is true for
                    // any non-zero value, because that column keeps the masked bit 0x80 rather
                    // than a 0 or 1.
                    storageOption.setUsingLongRow(rs.getInt(13) == 1 ? true : false);
                    storageOption.setWithDelta(rs.getInt(14) == 0 ? false : true);
                    // wasNull refers to NOBRANCH_NUM, the last column read: a null gives just the
                    // branch number, otherwise both are joined, so 5 and 3 give "5,3".
                    int branchNum = rs.getInt(6);
                    int noBranchNum = rs.getInt(7);
                    if (rs.wasNull()) {
                        storageOption.setBranchList(new StringBuilder().append(branchNum).toString());
                    } else {
                        storageOption.setBranchList(branchNum + "," + noBranchNum);
                    }
                    storageOption.setBranchOption(rs.getInt(8));
                    // Huge tables also get their list of columns with INFO1 bit 13 clear, at the
                    // cost of one extra query per huge table inside the row loop.
                    if (table.isHugeTable()) {
                        storageOption.setUnStateColumnList(getHugeTableUnStateColumns(session, table));
                    }
                    table.setTableStorageOption(storageOption);
                }
                return null;
            }
        };
        List<Object> params = Arrays.stream(tables).map(TransformObject::getTmpObjId).collect(Collectors.toList());
        StringBuilder sql = new StringBuilder();
        sql.append(
        " SELECT T.ID,TS.NAME,IDX.INIT_EXTENTS,IDX.BATCH_ALLOC,IDX.MIN_EXTENTS,T.BRANCH_NUM,T.NOBRANCH_NUM,T"
        + ".BRANCHTYPE,T.FILLACTOR,T.SPACELIMT ,T.SECTIONSIZE,T.FILESIZE,T.USERING_LONG_ROW,T.WITH_DELTA ,T"
        + ".PAGESIZE FROM ");
        sql.append(
        " (SELECT PID,MIN(ID) ID  FROM SYSOBJECTS WHERE SUBTYPE$ = 'INDEX' GROUP BY PID) IDX_OBJ,");
        sql.append("SYSINDEXES IDX,");
        if (huge) {
            sql.append("SYS.V$HUGE_TABLESPACE TS,");
        } else {
            sql.append("SYS.V$TABLESPACE TS,");
        }
        sql.append("(");
        sql.append("SELECT ");
        // INFO1 decoding: bits 12 to 19 (divided by 4096), bits 4 to 11 (divided by 16), bits 0 to
        // 3, and bits 24 to 31 (divided by 16777216). For INFO1 0x05013002 this yields 19, 0, 2
        // and 5.
        sql.append(" (INFO1 & 0X000FF000) / 4096  AS BRANCH_NUM, ");
        sql.append("(INFO1 & 0X00000FF0) / 16 AS NOBRANCH_NUM, ");
        sql.append("(INFO1 & 0X0000000F) AS BRANCHTYPE, ");
        sql.append("(INFO1 & 0XFF000000) / 16777216 AS FILLACTOR,  ");
        sql.append("INFO2  AS SPACELIMT,");
        // INFO3 is divided before masking: /4096/4096 removes 24 bits before & 0x7F (section size)
        // and & 0x80 (delta flag), /1024 four times removes 40 bits before & 0x1F (file size), and
        // five times removes 50 bits before & 0x01 (long-row flag).
        sql.append("INFO3/ 4096 / 4096 & 0X7F AS SECTIONSIZE,");
        sql.append("INFO3/1024/1024/1024/1024 & 0X1F AS FILESIZE,");
        sql.append("INFO3/1024/1024/1024/1024/1024 & 0X01 AS USERING_LONG_ROW,");
        sql.append("INFO3/ 4096 / 4096 & 0X80 AS WITH_DELTA,");
        sql.append("PAGE/1024 AS PAGESIZE,");
        sql.append("ID");
        sql.append(" FROM SYSOBJECTS ");
        sql.append(") T");
        sql.append(" WHERE IDX_OBJ.PID=T.ID AND IDX_OBJ.ID=IDX.ID  AND IDX.GROUPID=TS.ID AND T.ID IN ");
        sql.append(doBuildInSql(tables.length));
        super.select(
            this.processFillSql(huge ? "dm.fillHugeTableStorageOption" : "dm.fillTableStorageOption", sql.toString(),
                tables, params), params.toArray(), rsProcessor);

    }

    /**
     * Returns TABPARTDEF(schema, table) trimmed. Errors propagate so fillTableInfo can fall back
     * to TABLEDEF; a missing row fails on getRow(0) and is caught by the same fallback.
     * dm.getTablePartDef may replace the query.
     */
    private String getTablePartDef(Session session, Table table) throws DataAccessException {
        this.setConnection(session.getConnection());
        String schemaName = table.getSchemaName();
        String tableName = table.getName();
        StringBuilder define = new StringBuilder();
        define.append("SELECT TABPARTDEF(?,?)");
        SQLTable sqlTable =
            super.select(sqlProperties.getProperty("dm.getTablePartDef", define.toString()),
                new Object[]{schemaName, tableName});
        return String.valueOf(sqlTable.getRow(0).getValue(0)).trim();
    }

    /**
     * Returns TABLEDEF(schema, table) trimmed, or an empty string on any failure, so callers
     * cannot tell an error from an empty definition; fillTableInfo then extracts its partition
     * text from that string.
     */
    protected String getTableDefinition(Session session, Table table) throws DataAccessException {
        this.setConnection(session.getConnection());
        String schemaName = table.getSchemaName();
        String tableName = table.getName();
        StringBuilder define = new StringBuilder();
        define.append("SELECT TABLEDEF(?,?)");
        try {
            SQLTable sqlTable = super.select(sqlProperties.getProperty("dm.getTableDefinition", define.toString()),
                new Object[]{schemaName, tableName});
            return String.valueOf(sqlTable.getRow(0).getValue(0)).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sets each table's TABLEDEF text with one query per table; a failing TABLEDEF leaves an empty
     * definition instead of aborting the batch. With containSub the method then fills comments,
     * appends comment statements through joinCommentDefinition, and finally appends the DDL of
     * every index of the tables.
     */
    @Override
    protected void fillTableDefinition(Session session, Table[] tables, boolean containSub)
        throws DataAccessException {
        this.setConnection(session.getConnection());
        for (Table table : tables) {
            String schemaName = table.getSchemaName();
            String tableName = table.getName();
            StringBuilder define = new StringBuilder();
            define.append("SELECT TABLEDEF(?,?)");
            try {
                SQLTable sqlTable =
                    super.select(sqlProperties.getProperty("dm.getTableDefinition", define.toString()),
                        new Object[]{schemaName, tableName});
                table.setDefinition(String.valueOf(sqlTable.getRow(0).getValue(0)).trim());
            } catch (Exception e) {
                table.setDefinition("");
            }
        }
        if (!containSub) {
            return;
        }
        this.fillTableComments(session, tables);
        for (Table table : tables) {
            Comment[] comments = table.getComments();
            if ((null == comments) || (comments.length == 0)) {
                continue;
            }
            this.joinCommentDefinition(session, table, comments);
        }

        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
                // Index DDL fragments are concatenated per table in row order and appended after
                // the table text, with ";" added first when that text does not already end in one.
                // A table with definition "CREATE TABLE T(...)" and two indexes ends as the table
                // text, ";", then both INDEXDEF strings as the server returned them.
                Map<String, StringBuffer> defMap = new HashMap<>();
                while (rs.next()) {
                    String sch = rs.getString(1);
                    String tab = rs.getString(2);
                    String key = getKey(sch, tab, ignoreCase(session));
                    if (defMap.get(key) == null) {
                        defMap.put(key, new StringBuffer());
                    }
                    defMap.get(key).append(StringUtil.trimToEmpty(rs.getString(3)));
                }
                for (Table table : tables) {
                    String key = getKey(table.getSchemaName(),
                        table.getName(), ignoreCase(session));
                    StringBuffer indexDef = defMap.get(key);
                    if (indexDef != null) {
                        StringBuilder define = new StringBuilder();
                        define.append(table.getDefinition());
                        if (!StringUtil.trimToEmpty(define.toString()).endsWith(";")) {
                            define.append(";");
                        }
                        define.append(indexDef.toString());
                        table.setDefinition(define.toString());
                    }
                }
                return null;
            }
        };

        List<Object> params = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        query.append("SELECT B.SCH,B.NAME,INDEXDEF(A.ID, 1) FROM SYS.SYSOBJECTS A,");
        query.append("(").append(buildTabSql(tables, params, "ID")).append(") B");
        query.append(" WHERE A.PID=B.ID ");
        // Index objects whose name is exactly INDEX are excluded; all other index objects under
        // the table, system-named ones included, contribute DDL.
        query.append(" AND A.SUBTYPE$ = 'INDEX' AND A.NAME != 'INDEX'");
        super
            .select(this.processFillSql("dm.fillIndexDDL", query.toString(), tables, params), params, rsp);
    }

    /**
     * Lists the columns of one table whose INFO1 bit 13 is clear; the table is addressed by
     * tmpObjId, and dm.getHugeTableUnStateColumns may replace the query.
     */
    private List<String> getHugeTableUnStateColumns(Session session, Table table) {
        this.setConnection(session.getConnection());
        ResultSetProcessor<List<String>> rsProcessor = new ResultSetProcessor<List<String>>() {
            @Override
            public List<String> process(ResultSet rs) throws SQLException {
                List<String> columnList = new ArrayList<>();
                while (rs.next()) {
                    columnList.add(rs.getString(1));
                }
                return columnList;
            }
        };
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT NAME FROM SYSCOLUMNS WHERE ID=? AND (INFO1 >> 13) & 0X0001 =0 ");
        return super.select(sqlProperties.getProperty("dm.getHugeTableUnStateColumns", sql.toString()),
            new Object[]{table.getTmpObjId()}, rsProcessor);
    }




    /**
     * Builds the column source used by fillColumns. Ordinary columns take TYPE$, SCALE and LENGTH$
     * from SYSCOLUMNS, or from SYSFECOLS when full-encrypt tables exist and the column's INFO2 bit
     * 0x1000 is set; columns that SYSCOLINFOS marks with INFO1 bit 2 or 3 get values derived from
     * SYSCOLINFOS instead. The SYSFECOLS join is only added when the session reports full-encrypt
     * tables, and the session must be a DTSSession.
     */
    private String buildSysColumnsSql(Session session){
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT A.NAME,A.ID,A.COLID,");
        sql.append(" CASE WHEN B.INFO1 IS NULL OR (((B.INFO1>>2) & 0X01)=0 AND ((B.INFO1>>3) & 0X01)=0) THEN ");

        if(((DTSSession)session).isExistFullEncryptTable()){
            sql.append("(CASE WHEN (A.INFO2 &0X1000)=0 THEN A.TYPE$ ELSE FE.TYPE END)");
        } else {
            sql.append("A.TYPE$");
        }

        // Derived type: NUMBER when the low byte of B.INFO2 is 0, DATE when B.INFO1 bit 3 is set,
        // FLOAT otherwise. Derived scale is 0 for a zero low byte and 129 otherwise, derived
        // length is that low byte. Scale and length switch on bit 2 alone, so a column with only
        // bit 3 set gets a derived type but keeps its own scale and length.
        sql.append(" WHEN (B.INFO2 & 0XFF) = 0 THEN 'NUMBER' WHEN ((B.INFO1>>3) & 0X01)=1 THEN 'DATE' ELSE 'FLOAT' END AS TYPE$,");
        sql.append("  CASE WHEN B.INFO1 IS NULL OR ((B.INFO1>>2) & 0X01)=0 THEN ");
        if(((DTSSession)session).isExistFullEncryptTable()){
            sql.append("(CASE WHEN (A.INFO2 &0X1000)=0 THEN A.SCALE ELSE FE.SCALE END)");
        } else {
            sql.append("A.SCALE");
        }

        sql.append(" WHEN (B.INFO2 & 0XFF) = 0 THEN 0 ELSE 129 END AS SCALE,");
        sql.append("   CASE WHEN B.INFO1 IS NULL OR ((B.INFO1>>2) & 0X01)=0 THEN ");
        if(((DTSSession)session).isExistFullEncryptTable()){
            sql.append("(CASE WHEN (A.INFO2 &0X1000)=0 THEN A.LENGTH$ ELSE FE.LENGTH END)");
        } else {
            sql.append("A.LENGTH$");
        }

        sql.append(" ELSE (B.INFO2 & 0XFF) END AS LENGTH$,");
        // B.INFO1 is also returned as VIR_COL, whose bit 0 fillColumns reads as the virtual-column
        // flag; it is null when SYSCOLINFOS has no row for the column.
        sql.append("A.NULLABLE$,A.DEFVAL,A.INFO1,A.INFO2,B.INFO1 VIR_COL ");
        sql.append(" FROM SYSCOLUMNS A LEFT JOIN SYSCOLINFOS B ON A.ID=B.ID AND A.COLID=B.COLID");
        if(((DTSSession)session).isExistFullEncryptTable()){
            sql.append(" LEFT JOIN SYSFECOLS FE ON A.ID=FE.TID AND A.COLID=FE.CID ");
        }
        return sql.toString();
    }

    /**
     * Loads every column of the given tables or views in one query ordered by object id and column
     * id, so each object's columns arrive in definition order. The object subtype is chosen from
     * the first element only, so the array must hold only tables or only views. Objects for which
     * no row arrives are passed to noColumnWhenFillTable instead of getting an empty array.
     */
    @Override
    public void fillColumns(final Session session, final Table[] tables, boolean[] createTables) throws DataAccessException {
        setConnection(session.getConnection());
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>(){
            @Override
            public Void process(ResultSet rs) throws SQLException {
                Map<String, List<Column>> columnMap = new HashMap<>();
                Map<Object, Table> tabMap = toMap(tables, // 转换表集合为Map，便于操作
                        t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
                // Per-table caches for range, hash and list partition tables: the identity kind
                // read from INFO6 and the identity column id, so the column-id lookup normally
                // runs once per table for this result set.
                Map<Integer, Integer> tableIdentityColMap = new HashMap<>();
                Map<Integer, Integer> tableIdentityTypeMap = new HashMap<>();

                while (rs.next()) {
                    String sch = rs.getString(1);
                    String tab = rs.getString(2);
                    String key = getKey(sch, tab, ignoreCase(session));
                    Table table = tabMap.get(key);
                    if (table == null)
                        continue;
                    List<Column> columnList = columnMap.get(key);
                    if (columnList == null) {
                        columnList = new ArrayList<>();
                        columnMap.put(key, columnList);
                    }
                    Column column = new Column();
                    column.setColumnName(rs.getString(3));
                    column.setNullable(rs.getInt(4) == 1);
                    // Column 5 is SYSCOLUMNS.INFO2 bit 0; it marks identity only for ordinary,
                    // non-huge tables, and views never get it.
                    boolean autoIncrement = table.getType() == ItemType.TABLE && rs.getInt(5) == 1 && !table.isHugeTable();
                    String typeName = rs.getString(6); //get_type
                    int scale = rs.getInt(7);
                    // BLOB with raw scale 16384 is reported as JSONB and with raw scale 8192 as
                    // JSON; the renamed type then drives the JDBC type mapping and the size
                    // calculation below.
                    if("BLOB".equalsIgnoreCase(typeName)){
                        if(scale == 16384){
                            typeName = "JSONB";
                        }else if(scale == 8192){
                            typeName = "JSON";
                        }
                    }

                    int tabId = rs.getInt(17);
                    int colId = rs.getInt(18);

                    // SOUND, IMAGE or BLOB with raw scale 5, and any type name beginning with
                    // CLASS, become Types.STRUCT; every other name goes through DTypeToSqlType,
                    // which returns 0 for names it does not list.
                    if (("SOUND".equalsIgnoreCase(typeName) ||
                            "IMAGE".equalsIgnoreCase(typeName) ||
                            "BLOB".equalsIgnoreCase(typeName))
                            && scale == 5) {
                        column.setColumnType(Types.STRUCT);
                    } else {
                        if (typeName.toUpperCase().startsWith("CLASS")) {
                            column.setColumnType(Types.STRUCT);
                        } else {
                            column.setColumnType(DTypeToSqlType(typeName));
                        }
                    }

                    int size = rs.getInt(8);
                    // SQLUtil.getSizeScale turns the type name, the SF_GET_COLUMN_SIZE value and
                    // the raw scale into precision and scale; from here on scale holds the
                    // converted value, including for the character check that follows.
                    int[] sizeScale = SQLUtil.getSizeScale(typeName, size, scale);
                    int precision = sizeScale[0];
                    scale = sizeScale[1];

                    // For CHAR, CHARACTER, VARCHAR, VARCHAR2, NVARCHAR and NCHAR a converted scale
                    // of 7 or 8 sets the char flag; other scales leave it clear.
                    if ((typeName.equalsIgnoreCase("CHAR")
                            || typeName.equalsIgnoreCase("CHARACTER")
                            || typeName.equalsIgnoreCase("VARCHAR")
                            || typeName.equalsIgnoreCase("VARCHAR2")
                            || typeName.equalsIgnoreCase("NVARCHAR")
                            || typeName.equalsIgnoreCase("NCHAR"))
                            && (scale == 7 || scale == 8)) {
                        column.setChar(true);
                    }


                    // CLASS columns get the schema-qualified class name from getClassName, which
                    // costs one query per such column, and their scale is forced to 0.
                    if (typeName.toUpperCase().startsWith("CLASS")) {
                        typeName = getClassName(typeName);
                        column.setPrecision(precision);
                        column.setScale(0);
                    } else {
                        column.setPrecision(precision);
                        column.setScale(scale);
                    }
                    column.setColumnTypeName(typeName);
                    // Column 16 is the owning table's INFO6 bytes. For range, hash and list
                    // partition tables at least 42 bytes are required before byte 40 is read;
                    // shorter values skip the partition identity logic.
                    byte[] info6 = rs.getBytes(16);
                    boolean partition = false;
                    if ((table.getTableDbType() == Table.TABLE_DB_TYPE_RANGE_PARTITION
                            || table.getTableDbType() == Table.TABLE_DB_TYPE_HASH_PARTITION
                            || table.getTableDbType() == Table.TABLE_DB_TYPE_LIST_PARTITION)
                            && info6.length >= 42) {

                        // Byte 40 bit 0x02 gives identity kind 2 and bit 0x01 kind 1, tested in
                        // that order. Only when a kind is found is SF_GET_IDENTITY_COLID queried;
                        // a failed lookup leaves the column cache empty, so the table is treated
                        // as having no identity column and the lookup may be tried again on its
                        // next column.
                        if(tableIdentityColMap.get(tabId) == null) {
                            if ((info6[40] & 0x2) == 2) {
                                tableIdentityTypeMap.put(tabId, 2);
                            } else if ((info6[40] & 0x1) == 1) {
                                tableIdentityTypeMap.put(tabId, 1);
                            }
                            if(tableIdentityTypeMap.get(tabId) != null) {
                                try {
                                    tableIdentityColMap.put(tabId, getPartitionTableIdentity(session, tabId));
                                } catch (Exception e){
                                    // 获取失败时忽略，按无自增列处理
                                }
                            }
                        }

                        // On a partition table with a cached id the identity flag is recomputed:
                        // only the column whose id equals the identity column id keeps it, and
                        // kind 2 also marks it auto-increment. A failed lookup stores nothing, so
                        // the flag from column 5 stays.
                        if(tableIdentityColMap.get(tabId) != null
                        ){
                            autoIncrement = tableIdentityColMap.get(tabId) == colId;
                            if(autoIncrement){
                                column.setAutoIncrement(tableIdentityTypeMap.get(tabId) == 2);
                            }
                        }
                        partition = true;
                    }
                    // For non-partition tables INFO6 byte 24 bit 0x02 marks the identity as
                    // auto-increment. It must be set before getSeedAndIncrement, which chooses its
                    // query by isAutoIncrement.
                    if (autoIncrement) {
                        column.setIdentity(true);
                        if ( !partition && info6.length>=25 && (2 == (info6[24] & 2))) {
                            column.setAutoIncrement(true);
                        }
                        long[] seedAndIncrement = getSeedAndIncrement(session, table, column);
                        if (seedAndIncrement != null) {
                            column.setSeed(seedAndIncrement[0]);
                            column.setIncrement(seedAndIncrement[1]);
                        }
                    }
                    column.setDefaultValue(getString(session, rs, 9));

                    // Column 10 is the encryption cipher id. It is parsed as an int and resolved
                    // to a name with one SF_GET_CIPHER_NAME query per encrypted column, so many
                    // encrypted columns mean many extra round trips.
                    String enc_cipher_id_str = rs.getString(10);
                    if(!StringUtil.isEmpty(enc_cipher_id_str)) {
                        int enc_cipher_id = Integer.parseInt(enc_cipher_id_str);
                        column.setEnc_cipher_id(enc_cipher_id);

                        StringBuilder sqlStr = new StringBuilder(64);
                        sqlStr.append("SELECT SF_GET_CIPHER_NAME(?)");
                        SQLTable result_name = select(sqlStr.toString(), new Object[]{enc_cipher_id});
                        column.setEnc_cipher_name(StringUtil.toString(result_name.getRow(0).getValue(0)));
                    }

                    String enc_type_str = rs.getString(11);
                    if(!StringUtil.isEmpty(enc_type_str)) {
                        column.setEnc_type(enc_type_str.charAt(0));
                    }

                    // For encryption type 'U' the users bound to the column are listed by table
                    // and column name and stored as a quoted, comma-separated string.
                    if('U' == column.getEnc_type()) {
                        column.setEncUserLst(getColumnUserNameListStr(table.getName(),column.getColumnName()));
                    }

                    // The hash cipher id is resolved the same way, one extra query per hashed
                    // column.
                    String hash_cipher_id_str = rs.getString(12);
                    if(!StringUtil.isEmpty(hash_cipher_id_str)) {
                        int hash_cipher_id = Integer.parseInt(hash_cipher_id_str);
                        column.setHash_cipher_id(hash_cipher_id);

                        StringBuilder sqlStr = new StringBuilder(64);
                        sqlStr.append("SELECT SF_GET_CIPHER_NAME(?)");
                        SQLTable result_name = select(sqlStr.toString(), new Object[]{hash_cipher_id});
                        column.setHash_cipher_name(StringUtil.toString(result_name.getRow(0).getValue(0)));
                    }
                    String hash_type_str = rs.getString(13);
                    if(!StringUtil.isEmpty(hash_type_str)) {
                        // Hash type "S", in any case, stays 'S'; any other non-empty value becomes
                        // 'H'; an empty value leaves the hash type unset.
                        column.setHash_type(hash_type_str.equalsIgnoreCase("S") ? 'S' : 'H');
                    }
                    // INFO1 bit 0 is the compressed flag. For huge-table DECIMAL columns bits 6 to
                    // 8 are read, and the flag is dropped when they equal exactly 4: INFO1 0x101
                    // gives (0x101 >> 6) & 7 = 4 and counts as uncompressed, while 0x141 gives 5
                    // and stays compressed.
                    long info1 = rs.getLong(14);
                    column.setCompressed((info1 & 0x01L) == 1);
                    if(column.isCompressed() && column.getColumnType() == Types.DECIMAL && table.isHugeTable()){
                        //大表DECIMAL类型仅有LOB压缩标记时视为不压缩
                        long cpr_type = (info1 >> 6) & 7;
                        if (cpr_type != 0 && (cpr_type & ~4L) == 0){
                            column.setCompressed(false);
                        }
                    }
                    // INFO1 bit 1 marks invisible columns; it is only read for ordinary tables, so
                    // huge tables and views never get the flag.
                    if(table.getType() == ItemType.TABLE && !table.isHugeTable()) {
                        column.setInvisible((info1 >> 1 & 0x01L) == 1);
                    }

                    // VIR_COL bit 0 marks a virtual column; a null VIR_COL reads as 0 through
                    // getInt, so columns without a SYSCOLINFOS row are not virtual.
                    int vir_col = rs.getInt(15);
                    column.setVirtual((vir_col & 1) == 1);
                    columnList.add(column);
                }
                // The identity caches only serve this result set and are emptied once all rows are
                // read.
                tableIdentityColMap.clear();

                tableIdentityTypeMap.clear();

                // The same ignoreCase setting is used for the map and for this lookup, so keys
                // built from catalog rows and from the requested objects line up.
                for (Table table : tables) {
                    List<Column> columnList = columnMap.get(getKey(table.getSchemaName(), table.getName(), ignoreCase(session)));
                    if (columnList == null || columnList.size() == 0)
                        noColumnWhenFillTable(table);
                    else
                        table.setColumns(columnList.toArray(new Column[columnList.size()]));
                }
                return null;
            }
        };

        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ");
        // Column positions read above: 1 schema, 2 table, 3 column, 4 nullable, 5 identity bit, 6
        // type, 7 raw scale, 8 size, 9 default, 10 to 13 encryption and hash fields, 14 INFO1, 15
        // VIR_COL, 16 table INFO6, 17 table id, 18 column id.
        sql.append("COL.SCH,COL.TNAME, COL.NAME ,CASE COL.NULLABLE$ WHEN 'Y' THEN 1 ELSE 0 END AS ISNULL,");
        sql.append(" COL.INFO2 & 0X1 AS ISAUTOINCREMENT,COL.TYPE$,COL.SCALE,  SF_GET_COLUMN_SIZE(COL.TYPE$, CAST (COL.LENGTH$ AS INT), CAST (COL.SCALE AS INT)) ,  COL.DEFVAL,");
        sql.append(" COLCYT.ENC_ID ,COLCYT.ENC_TYPE,COLCYT.HASH_ID ,COLCYT.HASH_TYPE,COL.INFO1 ");
        //实指 rs.getInt(15)
        sql.append(",VIR_COL,COL.INFO6,COL.ID,COL.COLID");
        sql.append(" FROM( SELECT SYSOBJ.SCH,SYSOBJ.NAME AS TNAME,");
        sql.append(" SYSOBJ.ID, SYSCOL.COLID,SYSCOL.NAME, SYSCOL.DEFVAL, SYSCOL.NULLABLE$, SYSCOL.INFO2,");
        sql.append(" SYSCOL.TYPE$, SYSCOL.SCALE, SYSCOL.LENGTH$,SYSCOL.INFO1 ,SYSCOL.VIR_COL ,SYSOBJ.INFO6 FROM");
        sql.append("(").append(buildSysColumnsSql(session)).append(")AS SYSCOL");
        // The subtype for the whole batch is taken from tables[0], UTAB for ItemType.TABLE and
        // VIEW otherwise, so an empty array fails here before any query is sent.
        sql.append(",(")
                .append(buildObjSql(tables, params, tables[0].getType() == ItemType.TABLE ? "UTAB" : "VIEW", "ID", "INFO6"))
                .append(" ) AS SYSOBJ ");
        sql.append(" WHERE SYSCOL.ID = SYSOBJ.ID");
        // The LEFT JOIN keeps columns without encryption, whose SYSCOLCYT fields come back null
        // and are skipped by the isEmpty checks.
        sql.append(" )COL LEFT JOIN SYS.SYSCOLCYT COLCYT ON COL.COLID=COLCYT.CID AND COLCYT.TID =COL.ID ");
        sql.append(" ORDER BY COL.ID ASC ,COL.COLID ASC");
        super.select(processFillSql("dm.fillColumns", sql.toString(), tables, params).toString(), params.toArray(), rsp);
    }

    /**
     * get column meta data by sql
     * @param sql
     * @param session
     */
    @Override
    public Column[] getColumns(Session session, String sql) {
        // Describes the result columns of sql without executing it, using the metadata of a
        // prepared statement. Identity columns get seed 1 and increment 1 because the metadata
        // carries no such values. Any failure is wrapped in DataAccessException, and the statement
        // is closed in every case.
        setConnection(session.getConnection());
        PreparedStatement ps = null;
        try {
            ps = session.getConnection().prepareStatement(sql);
            ResultSetMetaData rsmd = ps.getMetaData();
            int columnCount = rsmd.getColumnCount();
            Column[] columns = new Column[columnCount];
            for (int i =1; i<=columnCount; i++){
                Column column = new Column();
                column.setColumnName(rsmd.getColumnName(i));
                column.setColumnType(rsmd.getColumnType(i));
                column.setColumnTypeName(rsmd.getColumnTypeName(i));
                column.setPrecision(rsmd.getPrecision(i));
                column.setScale(rsmd.getScale(i));
                column.setNullable(rsmd.isNullable(i) != ResultSetMetaData.columnNoNulls);
                column.setIdentity(rsmd.isAutoIncrement(i));
                if(column.isIdentity()){
                    column.setSeed(1L);
                    column.setIncrement(1L);
                }
                columns[i-1] = column;
            }
            return columns;
        } catch (Exception e) {
            throw new DataAccessException(e);
        } finally {
            MiscUtil.close(ps);
        }
    }


    // Type-name mapping and metadata lookups for DM7 databases:
    // class names, column users, partition identity, identity seed and increment, and foreign keys.

    /**
     * 达梦7的数据类型转换
     */
    private int DTypeToSqlType(String typeName){
        // Matches the exact upper-case catalog name; an unlisted name, including a lower-case
        // spelling, returns 0. NUMBER, NUMERIC, DECIMAL, DEC and MONEY share DECIMAL; time-zone
        // and interval types map to JAVA_OBJECT; CLASS and RECORD to STRUCT; ARR and SARR to
        // ARRAY. A null name throws from the string switch.
        switch(typeName){
            case "INTEGER":return java.sql.Types.INTEGER;
            case "TINYINT":return java.sql.Types.TINYINT;
            case "BIGINT":return java.sql.Types.BIGINT;
            case "NUMBER":
            case "NUMERIC":
            case "DECIMAL":
            case "DEC":return java.sql.Types.DECIMAL;
            case "FLOAT":return java.sql.Types.FLOAT;
            case "REAL":return java.sql.Types.REAL;
            case "DOUBLE PRECISION":
            case "DOUBLE":return java.sql.Types.DOUBLE;
            case "BIT":return java.sql.Types.BIT;
            case "CHAR":
            case "NCHAR":
            case "CHARACTER":return java.sql.Types.CHAR;
            case "VARCHAR":
            case "VARCHAR2":
            case "CHAR VARYING":
            case "CHARACTER VARYING":
            case "STRING":
            case "NVARCHAR":
            case "NVARCHAR2":
            case "NCHARACTER VARYING":
            case "BFILE":
            case "UNKNOWN DATATYPE":
            case "NATIONAL CHAR VARYING":
            case "NCHAR VARYING":
            case "NATIONAL CHARACTER VARYING":return java.sql.Types.VARCHAR;
            case "TEXT":
            case "LONGVARCHAR":return java.sql.Types.LONGVARCHAR;
            case "DATETIME":
            case "TIMESTAMP":
            case "TIMESTAMP WITH LOCAL TIME ZONE":return java.sql.Types.TIMESTAMP;

            case "INT":
            case "BINARY_INTEGER":
            case "PLS_INTEGER":return java.sql.Types.INTEGER;
            case "DATE":return java.sql.Types.DATE;
            case "TIME":return java.sql.Types.TIME;
            case "TIME WITH TIME ZONE":
            case "DATETIME WITH TIME ZONE":
            case "TIMESTAMP WITH TIME ZONE":
            case "INTERVAL YEAR TO MONTH":
            case "INTERVAL MONTH":
            case "INTERVAL DAY":
            case "INTERVAL DAY TO HOUR":
            case "INTERVAL DAY TO MINUTE":
            case "INTERVAL DAY TO SECOND":
            case "INTERVAL YEAR":
            case "INTERVAL HOUR":
            case "INTERVAL HOUR() TO SECOND":
            case "INTERVAL HOUR TO MINUTE":
            case "INTERVAL HOUR TO SECOND":
            case "INTERVAL MINUTE":
            case "INTERVAL MINUTE() TO SECOND":
            case "INTERVAL MINUTE TO SECOND":
            case "INTERVAL SECOND":
            case "INTERVAL DAY() TO HOUR":
            case "INTERVAL DAY() TO MINUTE":
            case "INTERVAL DAY() TO SECOND":
            case "INTERVAL YEAR() TO MONTH":
            case "INTERVAL HOUR() TO MINUTE":return java.sql.Types.JAVA_OBJECT;
            case "BINARY":return java.sql.Types.BINARY;
            case "VARBINARY":return java.sql.Types.VARBINARY;
            case "BLOB":return java.sql.Types.BLOB;
            case "CLOB":return java.sql.Types.CLOB;
            case "BOOL":
            case "BOOLEAN":return java.sql.Types.BOOLEAN;
            case "SMALLINT":return java.sql.Types.SMALLINT;
            case "MONEY":return java.sql.Types.DECIMAL;
            case "SOUND":return java.sql.Types.LONGVARBINARY;
            case "IMAGE":return java.sql.Types.LONGVARBINARY;
            case "LONGVARBINARY":return java.sql.Types.LONGVARBINARY;
            case "CLASS":return java.sql.Types.STRUCT;
            case "RECORD":return java.sql.Types.STRUCT;
            case "BYTE":return java.sql.Types.TINYINT;
            case "SHORT":return java.sql.Types.SMALLINT;
            case "ARR":return java.sql.Types.ARRAY;
            case "SARR":return java.sql.Types.ARRAY;
        }
        return 0;
    }
    /**
     * Resolves a catalog type name of the form CLASS followed by an object id to a quoted
     * "schema"."name" pair: "CLASS1234" looks up object 1234 among CLASS, JCLASS and TYPE objects.
     * If several rows matched, the last would win; when none matches, the original name is
     * returned unchanged. Names shorter than five characters would throw.
     */
    private String getClassName(String name){
        String classId="";
        classId=name.substring(5);
        ResultSetProcessor<String> rsProcessor = new ResultSetProcessor<String>() {
            public String process(ResultSet rs) throws SQLException {
                String className = null;
                while(rs.next()){
                    className = new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(rs.getString(2)))
                            .append("\".\"")
                            .append(SQLUtil.processDoubleQuoteOfName(rs.getString(1)))
                            .append("\"").toString();
                }
                return className;
            }
        };
        StringBuilder sql=new StringBuilder(128);
        sql.append("SELECT PKG.NAME, SCH.NAME FROM SYSOBJECTS PKG, SYSOBJECTS SCH WHERE PKG.SCHID = SCH.ID ");
        sql.append("AND PKG.TYPE$='SCHOBJ' AND (PKG.SUBTYPE$='CLASS' OR PKG.SUBTYPE$='JCLASS' OR PKG.SUBTYPE$ = 'TYPE') AND PKG.ID=?");
        String className=select(sql.toString(),new Object[]{classId},rsProcessor);
        if(StringUtil.isNotEmpty(className)){
            return className;
        }
        return name;
    }

    /**
     * Joins the quoted user names with commas, doubling embedded quotes: no users give an empty
     * string, users A and B give "A","B".
     */
    private String getColumnUserNameListStr(String tableName,String colName){
        List<String> users = getColumnUserNames(tableName, colName);
        String userStr="";
        for(String user : users){
            userStr += "\""+SQLUtil.processDoubleQuoteOfName(user)+"\"" + ",";
        }
        if(userStr.length()>0){
            userStr = userStr.substring(0, userStr.length() - 1);
        }
        return userStr;
    }

    /**
     * Finds the users recorded in SYSCOLBYUSER for one column, locating the table by name among
     * user tables and the column by name within that table. The LEFT JOIN keeps rows whose user id
     * has no SYSOBJECTS user entry, and those come back with null names.
     */
    private List<String> getColumnUserNames(String tableName,String colName){
        ResultSetProcessor<List<String>> rsp=new ResultSetProcessor<List<String>>(){
            public List<String> process(ResultSet rs) throws SQLException {
                List<String> list=new ArrayList<String>();
                while(rs.next()){
                    list.add(rs.getString(1));
                }
                return list;
            }
        };
        StringBuilder sql=new StringBuilder(128);
        sql.append("SELECT O.NAME FROM (SELECT * FROM SYS.SYSCOLBYUSER WHERE TID=");
        sql.append("   (SELECT ID FROM SYSOBJECTS WHERE TYPE$ = 'SCHOBJ' AND SUBTYPE$ = 'UTAB' AND NAME=?)");
        sql.append(" AND  CID=(SELECT COLID FROM SYSCOLUMNS WHERE ID=TID AND NAME=?)");
        sql.append(" )U LEFT JOIN  (SELECT ID ,NAME FROM SYSOBJECTS WHERE TYPE$='UR' AND SUBTYPE$='USER') O ON U.UID=O.ID");

        return super.select(sql.toString(),new Object[]{tableName,colName},rsp);
    }


    /**
     * Returns the identity column id of a table object. The query can be replaced through
     * dm.getPartitionTableIdentity, which must take the table id as its only parameter; no row, an
     * empty value or a non-numeric value gives -1.
     */
    protected int getPartitionTableIdentity(Session session, int tabId) throws SQLException {
        setConnection(session.getConnection());
        SQLTable sqlTable = null;
        String querySql = sqlProperties.getProperty("dm.getPartitionTableIdentity");
        if(StringUtil.isNotEmpty(querySql)){
            sqlTable = select(querySql, new Object[]{tabId});
        }else{
            sqlTable = select("SELECT SF_GET_IDENTITY_COLID(?)",
                    new Object[]{tabId});
        }
        if(sqlTable.getRowCount()>0){
            try{
                String colStr=StringUtil.toString(sqlTable.getRow(0).getValue(0));
                if(StringUtil.isNotEmpty(colStr)){
                    return Integer.parseInt(colStr);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns {seed, increment}, each defaulting to 1 when the query gives no row or an empty
     * value. A dm.getSeedAndIncrement property takes schema and table name. Otherwise an
     * auto-increment column reads AUTO_INCREMENT_CUR with the AUTO_INCREMENT_INCREMENT ini value,
     * and an identity column reads IDENT_SEED and IDENT_INCR on the dialect's full table name.
     * Parse failures are printed and the defaults kept.
     */
    @Override
    protected long[] getSeedAndIncrement(Session session, Table table, Column column) throws SQLException {
        setConnection(session.getConnection());
        long seed = 1;
        long increment=1;
        SQLTable sqlTable = null;
        String querySql = sqlProperties.getProperty("dm.getSeedAndIncrement");
        if(StringUtil.isNotEmpty(querySql)){
            sqlTable = select(querySql, new Object[]{table.getSchemaName(),table.getName()});
        }else {
            if(column.isAutoIncrement()){
                sqlTable = select("SELECT AUTO_INCREMENT_CUR(SELECT ID FROM SYSOBJECTS WHERE TYPE$ = 'SCHOBJ' " +
                                " AND SCHID = (SELECT ID FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME=?)" +
                                " AND NAME  =?) ,(SELECT PARA_VALUE FROM V$DM_INI WHERE PARA_NAME = 'AUTO_INCREMENT_INCREMENT')INCREMENT",
                        new Object[]{table.getSchemaName(),table.getName()});
            } else {
                Dialect dialect = null;
                dialect = getDialect(session);
                sqlTable = select("SELECT IDENT_SEED(?),IDENT_INCR(?)",
                        new Object[]{dialect.getFullObjectName(table),dialect.getFullObjectName(table)});
            }
        }
        if(sqlTable.getRowCount()>0){
            try{
                String seedStr=StringUtil.toString(sqlTable.getRow(0).getValue(0));
                String incrementStr=StringUtil.toString(sqlTable.getRow(0).getValue(1));

                if(StringUtil.isNotEmpty(seedStr)){
                    seed=Long.parseLong(seedStr);
                }
                if(StringUtil.isNotEmpty(incrementStr)){
                    increment=Long.parseLong(incrementStr);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return new long[]{seed,increment};
    }

    /**
     * The inherited processor reads the leading columns; this lambda reads update and delete rules
     * (9 and 10), the constraint id (11), the index id (12), ROOTPAGE (13), where any value above
     * -1 enables the index, and VALID (14), where only "N" after trimming marks the key invalid
     * and null leaves the flag as it was.
     */
    @Override
    public void fillForeignKeys(Session session, Table[] tables) {
        setConnection(session.getConnection());
        ResultSetProcessor<Void> rsp=getForeignKeyResultSetProcessor(session,tables, (rs,fk)->{

            fk.setUpdateRule(rs.getShort(9));
            fk.setDeleteRule(rs.getShort(10));
            fk.setForeignKeyId(rs.getLong(11));
            fk.setIndexId(rs.getLong(12));
            fk.setEnableIndex(rs.getInt(13)>-1);
            String valid = rs.getString(14);
            if(valid!= null) {
                fk.setValid(!valid.trim().toUpperCase().equals("N"));
            }
            return true;
        });

        List<Object> params=new ArrayList<Object>();

        StringBuilder sql=new StringBuilder();
        sql.append(" SELECT ");
        // DPC sessions get a view_pullup_flag(0) hint in front of the column list.
        if(session.isDpc()) {
            sql.append("/*+ view_pullup_flag(0) */ ");
        }
        sql.append(" T_REF.SCH,T_REF.NAME, CONS_OBJ.NAME AS FK_NAME ,T_REFED.SCHNAME AS PKTABLE_SCHEM,T_REFED.NAME  AS PKTABLE_NAME ");
        sql.append(",T_REF.REF_KEYNO AS KEY_SEQ, T_REFED.REFED_COL_NAME AS PKCOLUMN_NAME,T_REF.REF_COL_NAME AS FKCOLUMN_NAME ");
        sql.append(" , SF_GET_UPD_RULE(T_REF.FACTION) AS UPDATE_RULE,SF_GET_DEL_RULE(T_REF.FACTION) AS DELETE_RULE");
        sql.append(" ,CONS_OBJ.ID, T_REF.INDEXID,T_REF.ROOTPAGE ,T_REF.VALID ");
        // T_REF pairs each referencing column with its key position in the constraint's index, and
        // T_REFED does the same for the referenced index. Rows join on the referenced index id and
        // equal key position, so composite keys are paired column by column: position 1 with
        // position 1, position 2 with position 2.
        sql.append("FROM (SELECT T_REF_TAB.SCH,T_REF_TAB.NAME,T_REF_CONS.ID  AS ID , T_REF_CONS.FINDEXID  AS REFED_ID ,SF_GET_INDEX_KEY_SEQ(T_REF_IND.KEYNUM, T_REF_IND.KEYINFO, T_REF_COL.COLID) AS REF_KEYNO ,");
        sql.append("  T_REF_COL.NAME  AS REF_COL_NAME ,T_REF_CONS.FACTION AS FACTION ,T_REF_CONS.INDEXID AS INDEXID ");
        sql.append(",T_REF_IND.ROOTPAGE   AS ROOTPAGE ,T_REF_TAB.ID   AS TABLEID ,T_REF_CONS.VALID FROM SYSCONS AS T_REF_CONS,");
        sql.append("(").append(buildTabSql(tables,params,"ID")).append(") AS T_REF_TAB,");
        sql.append(" SYSINDEXES AS T_REF_IND,SYSCOLUMNS AS T_REF_COL  WHERE T_REF_TAB.ID = T_REF_CONS.TABLEID");
        sql.append("   AND T_REF_CONS.TYPE$ ='F' AND T_REF_TAB.ID = T_REF_COL.ID AND T_REF_CONS.INDEXID  = T_REF_IND.ID    ");
        sql.append("  AND SF_COL_IS_IDX_KEY(T_REF_IND.KEYNUM, T_REF_IND.KEYINFO, T_REF_COL.COLID)=1) AS T_REF,");
        sql.append(" ( SELECT T_REFED_CONS.FINDEXID  AS REFED_ID , T_REFED_TAB.SCH_NAME  AS SCHNAME ,T_REFED_TAB.TAB_NAME AS NAME ,");
        sql.append("T_REFED_IND.ID  AS REFED_IND_ID ,SF_GET_INDEX_KEY_SEQ(T_REFED_IND.KEYNUM, T_REFED_IND.KEYINFO, T_REFED_COL.COLID) AS REFED_KEYNO ,");
        sql.append(" T_REFED_COL.NAME   AS REFED_COL_NAME ,T_REFED_CONS.TABLEID AS TABLEID FROM SYSCONS AS T_REFED_CONS,");
        sql.append(" (SELECT ID, PID FROM SYSOBJECTS WHERE SUBTYPE$='INDEX' AND TYPE$='TABOBJ') REFED_CONS_OBJ,");
        sql.append(" ( SELECT TAB.ID  AS ID , TAB.NAME AS TAB_NAME, SCH.NAME AS SCH_NAME");
        sql.append("  FROM SYSOBJECTS TAB,SYSOBJECTS SCH WHERE TAB.SUBTYPE$='UTAB'");
        sql.append(" AND SCH.TYPE$   ='SCH'  AND TAB.SCHID   =SCH.ID) AS T_REFED_TAB,");
        sql.append(" SYSINDEXES AS T_REFED_IND,SYSCOLUMNS AS T_REFED_COL");
        sql.append(" WHERE  T_REFED_CONS.FINDEXID=REFED_CONS_OBJ.ID AND T_REFED_TAB.ID = REFED_CONS_OBJ.PID  AND T_REFED_CONS.TYPE$='F'  AND T_REFED_TAB.ID    = T_REFED_COL.ID");
        sql.append("   AND T_REFED_CONS.FINDEXID  = T_REFED_IND.ID AND SF_COL_IS_IDX_KEY(T_REFED_IND.KEYNUM, T_REFED_IND.KEYINFO, T_REFED_COL.COLID)=1");
        sql.append(" ) AS T_REFED,(SELECT ID,NAME FROM SYSOBJECTS WHERE SUBTYPE$='CONS' AND TYPE$='TABOBJ') CONS_OBJ");
        sql.append(" WHERE T_REF.REFED_ID  = T_REFED.REFED_ID  AND T_REF.REF_KEYNO = T_REFED.REFED_KEYNO AND T_REF.ID=CONS_OBJ.ID AND T_REF.TABLEID =  T_REFED.TABLEID");
        // KEY_SEQ order makes each key's columns arrive in key order for the processor.
        sql.append(" ORDER BY KEY_SEQ ASC");


        super.select(processFillSql("dm.fillForeignKeys",sql.toString(),tables,params), params.toArray(), rsp);

    }



	// 构建in语句查询主建引用表
	private void fillReferedTables(final Session session, final Table[] tables, final boolean isPk) {
		// Attaches to primary keys (isPk) or unique keys the list of tables whose foreign keys
		// reference their index. One query covers all keys, and params is filled in the same order
		// the IN list is sized. With isPk every table must already have a primary key; otherwise
		// getUniqueKey must not return null.
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// Referencing tables are grouped by the referenced index id (FINDEXID), so one key
				// can collect several tables, and a table with two foreign keys to the same index
				// appears twice.
				Map<Long, List<ForeignKeyRefedTable>> fkRefedTableMap = new HashMap<Long, List<ForeignKeyRefedTable>>();
				while (rs.next()) {
					long indexId = rs.getLong(1);
					if (fkRefedTableMap.get(indexId) == null)
						fkRefedTableMap.put(indexId, new ArrayList<ForeignKeyRefedTable>());
					ForeignKeyRefedTable fkRefedTable = new ForeignKeyRefedTable();
					fkRefedTable.setSchemaName(rs.getString(2));
					fkRefedTable.setName(rs.getString(3));
					fkRefedTableMap.get(indexId).add(fkRefedTable);
				}
				for (Table table : tables) {
					if (!isPk) {
						// Unique-key index ids are int, so they are widened to long to match the
						// map's keys. Unique keys with no referencing table keep their previous
						// list, whereas a primary key with none is given null.
						for (UniqueKey uniqueKey : table.getUniqueKey()) {
							if (fkRefedTableMap.containsKey((long) uniqueKey.getIndexId()))
								uniqueKey.setForeignKeyRefedTables(fkRefedTableMap.get((long) uniqueKey.getIndexId()));
						}
					} else {
						table.getPrimaryKey()
								.setForeignKeyRefedTables(fkRefedTableMap.get(table.getPrimaryKey().getIndexId()));
					}
				}
				return null;
			}
		};
		// For primary keys there is one placeholder per table; for unique keys the sum of the
		// tables' unique-key counts, so tables with 2 and 1 unique keys give 3 placeholders.
		int param_count = tables.length;
		if (!isPk) {
			param_count = 0;
			for (Table table : tables) {
				param_count += table.getUniqueKey().length;
			}
		}
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT F.FINDEXID ,SCH.NAME,T.NAME FROM SYSOBJECTS T,SYSOBJECTS SCH ,");
		sql.append("(SELECT TABLEID,FINDEXID FROM SYSCONS WHERE TYPE$='F' AND FINDEXID IN ");
		sql.append(doBuildInSql(param_count));
		sql.append(") F");
		sql.append(" WHERE T.SCHID=SCH.ID AND T.ID=F.TABLEID");
		List<Object> params = new ArrayList<Object>();
		for (Table table : tables) {
			if (!isPk) {
				for (UniqueKey uniqueKey : table.getUniqueKey()) {
					params.add(Integer.valueOf(uniqueKey.getIndexId()));
				}
			} else {
				params.add(Long.valueOf(table.getPrimaryKey().getIndexId()));
			}
		}
		super.select(processFillSql("dm.fillPrimaryKeyReferedTables", sql.toString(), tables, params), params, rsp);
	}

	@Override
	public void fillUniqueReferedTables(Session session, Table[] tables) {
		fillReferedTables(session, tables, false);
	}

	@Override
	public void fillPrimaryKeyReferedTables(Session session, Table[] tables) {
		fillReferedTables(session, tables, true);
	}

	/**
	 * The lambda reads the constraint id (6), the index id (7) and VALID (8), where only "N" after
	 * trimming marks the key invalid. Rows are ordered by column name.
	 */
	@Override
	public void fillPrimaryKey(Session session, Table[] tables) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getPrimaryKeyResultSetProcessor(session, tables, (rs, primaryKey) -> {
			primaryKey.setId(rs.getLong(6));
			primaryKey.setIndexId(rs.getLong(7));
			String valid = rs.getString(8);
			if (valid != null) {
				primaryKey.setValid(!valid.trim().toUpperCase().equals("N"));
			}
			return true;
		});
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append(
				"SELECT TAB.SCH,TAB.NAME,CONS.NAME,SF_GET_INDEX_KEY_SEQ(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID) AS KEY_SEQ,COLS.NAME AS COLUMN_NAME");
		sql.append(", CONS.ID,CONS.INDEXID,CONS.VALID");
		sql.append(" FROM SYSINDEXES INDS,");
		sql.append(
				"(SELECT OBJ.NAME,CON.ID, CON.TYPE$,CON.TABLEID, CON.COLID  ,CON.INDEXID ,CON.VALID FROM SYSCONS AS CON,SYSOBJECTS AS OBJ");
		sql.append(" WHERE OBJ.SUBTYPE$='CONS'AND OBJ.ID=CON.ID) CONS , SYSCOLUMNS COLS,");
		sql.append("(").append(buildTabSql(tables, params, "ID")).append(") TAB ");
		sql.append(
				" WHERE CONS.TYPE$='P' AND CONS.INDEXID =INDS.ID AND TAB.ID =COLS.ID AND CONS.TABLEID =TAB.ID AND SF_COL_IS_IDX_KEY(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID)=1");
		sql.append(" ORDER BY COLUMN_NAME ASC;");
		super.select(processFillSql("dm.fillPrimaryKey", sql.toString(), tables, params), params.toArray(), rsp);
		// A vertical-partition table takes its primary key from its sub-tables, found by tmpObjId;
		// when several sub-tables have one, the last sub-table's key is kept.
		for (Table table : tables) {
			// 分区表：主键取自子表
			if (table.getTableDbType() == Table.TABLE_DB_TYPE_VERTICAL_PARTITION) {
				Table[] subTables = getSubTables(session, table);
				fillPrimaryKey(session, subTables);
				for (Table subTable : subTables) {
					if (subTable.getPrimaryKey() != null) {
						table.setPrimaryKey(subTable.getPrimaryKey());
					}
				}
			}
		}
	}

	/**
	 * Lists tables or views of one schema, in the order given by tableTypes, into one array.
	 * TABLE_TYPES[0] selects user tables and any other entry selects views. Objects rejected by
	 * isFiltered are skipped without calling func; func returning false stops that type's scan and
	 * the object that stopped it is not added, though the next type is still read.
	 */
	@Override
	public Table[] getTables(final Session session, final String schemaName, final String[] tableTypes,
			final List<TransformObjectFilter> filters, Function<Table, Boolean> func) {

		setConnection(session.getConnection());
		final List<Table> tableList = new ArrayList<Table>();
		StringBuilder sql = new StringBuilder();
		for (String tableType : tableTypes) {
			// The builder is shared across types, so it is emptied before each query is built.
			sql.setLength(0);
			if (tableType.equalsIgnoreCase(TABLE_TYPES[0])) {
				ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
					@Override
					public Void process(ResultSet rs) throws SQLException {
						while (rs.next()) {
							String tableName = rs.getString(1);
							Table table = new Table();
							table.setCatalogName("");
							table.setSchemaName(schemaName);
							table.setName(tableName);

							if (Dm7DbService.this.isFiltered(table, filters)) {
								continue;
							}
							table.setType(ItemType.TABLE);

							// INFO3 bit 0x100000 or 0x200000 marks a table that backs a
							// materialized view; such tables, and the *_S partition subtypes set
							// by doFillTableType, are left out of the list.
							long info3 = rs.getLong(2);
							if ((info3 & 0x100000L) == 0x100000L || (info3 & 0x200000L) == 0x200000L) {
								table.setMvTable(true);
							} else {
								table.setMvTable(false);
							}

							//设置库表一些属性
							doFillTableType(session, table, info3);
							//对于表进行过滤
							if(table.isMvTable() || table.getTableDbType() == Table.TABLE_DB_TYPE_VERTICAL_PARTITION_S
									||table.getTableDbType() == Table.TABLE_DB_TYPE_RANGE_PARTITION_S
									||table.getTableDbType() == Table.TABLE_DB_TYPE_HASH_PARTITION_S
									||table.getTableDbType() == Table.TABLE_DB_TYPE_LIST_PARTITION_S)
								continue;
							if (func == null || func.apply(table)) {
								tableList.add(table);
							} else {
								break;
							}
						}
						return null;
					}
				};

				List<Object> params = new ArrayList<Object>();

				sql.append("SELECT TAB.NAME,TAB.INFO3 FROM ");
				sql.append("(SELECT T_FOR_PRIV.NAME, T_FOR_PRIV.ID, T_FOR_PRIV.INFO3,T_FOR_PRIV.SCHID FROM SYSOBJECTS T_FOR_PRIV");
				sql.append(getCheckPrivStrFrom(session));
				// Keeps only top-level user tables (PID -1 or 0) whose low six INFO3 bits are
				// neither 0x0A nor 0x20, and drops tables with INFO3 bit 32 set.
				sql.append(
						" WHERE T_FOR_PRIV.TYPE$ = 'SCHOBJ' AND T_FOR_PRIV.SUBTYPE$ = 'UTAB' AND T_FOR_PRIV.INFO3&0X3F NOT IN (0X0A, 0X20) AND (T_FOR_PRIV.PID=-1 OR T_FOR_PRIV.PID=0) ");
				//过滤mv物化视图
				sql.append(" AND (T_FOR_PRIV.INFO3 & 0x100000000) = 0 ");
				// 过滤aux辅助表,alog日志表
				sql.append(" AND   T_FOR_PRIV.NAME NOT LIKE 'CTI$%$_' AND T_FOR_PRIV. NAME NOT LIKE '%$AUX' AND T_FOR_PRIV. NAME NOT LIKE '%$ALOG'");
				// 增加对象权限检查语句
				sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
				sql.append(") TAB,");

				sql.append("(SELECT NAME,ID FROM SYSOBJECTS  WHERE TYPE$ ='SCH'");
				sql.append(" AND NAME =?");
				params.add(schemaName);
				sql.append(" ) SCH");
				sql.append(" WHERE TAB.SCHID =SCH.ID");
				sql.append(buildNameMatchSql(filters, "TAB.NAME", true, params));
				// dm.getTables can replace this query, bound with the schema name alone.
				super.select(sql.toString(), params, rsp, "dm.getTables", new Object[]{schemaName});

			} else {
				ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
					@Override
					public Void process(ResultSet rs) throws SQLException {
						while (rs.next()) {
							Table table = new Table();
							table.setCatalogName("");
							table.setSchemaName(schemaName);
							table.setName(rs.getString(1));
							if (Dm7DbService.this.isFiltered(table, filters)) {
								continue;
							}
							table.setType(ItemType.VIEW);
							long info1 = rs.getLong(2);
							// For views, any INFO1 bit in 0x1FFFE0 marks a materialized view,
							// which is skipped here; getMViews lists those with the same test.
							if ((info1 & 0x1FFFE0L) != 0) {
								table.setMvTable(true);
							} else {
								table.setMvTable(false);
							}
							if(table.isMvTable()){
								continue;
							}
							if (func == null || func.apply(table)) {
								tableList.add(table);
							} else {
								break;
							}
						}
						return null;
					}
				};
				List<Object> params = new ArrayList<Object>();

				sql.append("SELECT TAB.NAME,TAB.INFO1 FROM ");
				sql.append(
						"(SELECT T_FOR_PRIV.NAME, T_FOR_PRIV.ID, T_FOR_PRIV.INFO1,T_FOR_PRIV.SCHID FROM SYSOBJECTS T_FOR_PRIV ");
				sql.append(getCheckPrivStrFrom(session));
				sql.append(
						" WHERE T_FOR_PRIV.TYPE$ = 'SCHOBJ' AND T_FOR_PRIV.SUBTYPE$ = 'VIEW'");
				// 增加对象权限检查语句
				sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
				sql.append(") TAB,");

				sql.append("(SELECT NAME,ID FROM SYSOBJECTS  WHERE TYPE$ ='SCH'");
				sql.append(" AND NAME =?");
				params.add(schemaName);
				sql.append(")SCH");
				sql.append(" WHERE TAB.SCHID =SCH.ID ");
				sql.append(buildNameMatchSql(filters, "TAB.NAME", true, params));
				// Views come back ordered by object id.
				sql.append(" ORDER BY TAB.ID ");
				super.select(sql.toString(), params, rsp, "dm.getViews", new Object[]{schemaName});

			}
		}
		return tableList.toArray(new Table[tableList.size()]);
	}

	/**
	 * Decodes a table's INFO3: bit 6 is the temporary type with bit 16 choosing reserve (1) or
	 * delete (0) on commit, bit 49 the interval flag, the low six bits the storage type, bit 22
	 * row movement for partitioned types, and bit 34 advanced logging. For MPP the top three bits
	 * of INFO3 >> 8 (bits 37 to 39) choose the distribution; REFER, RANGE and HUGE also fetch
	 * their distribution columns, and RANGE and HUGE their per-site rules, at one to three queries
	 * each.
	 */
	private void doFillTableType(final Session session, Table table, long info3) {

		long info3Byte0 = info3 & 0XFF;
		long tempType = (info3 & 64) >> 6;
		if (tempType != 0) {
			table.setTempType((int) tempType);
			int option = (int) ((info3 >> 16) & 1);
			if (option == 1) {
				table.setCommitOption(Table.COMMIT_OPTION_RESERVE);
			}
			if (option == 0) {
				table.setCommitOption(Table.COMMIT_OPTION_DELETE);
			}
		}
		table.setIntervalFlag(((info3 >> 49) & 0x1) == 1);

		int dbType = (int) (info3Byte0 & 0X3F);

		// The V_ partition codes, with or without the _S suffix, are all folded into
		// TABLE_DB_TYPE_VERTICAL before the type is stored.
		if (dbType == Table.NDCT_TABLE_V_HASH_PARTITION || dbType == Table.NDCT_TABLE_V_HASH_PARTITION_S
				|| dbType == Table.NDCT_TABLE_V_LIST_PARTITION || dbType == Table.NDCT_TABLE_V_LIST_PARTITION_S
				|| dbType == Table.NDCT_TABLE_V_RANGE_PARTITION || dbType == Table.NDCT_TABLE_V_RANGE_PARTITION_S) {
			dbType = Table.TABLE_DB_TYPE_VERTICAL;
		}

		if (dbType == Table.TABLE_DB_TYPE_RANGE_PARTITION || dbType == Table.TABLE_DB_TYPE_HASH_PARTITION
				|| dbType == Table.TABLE_DB_TYPE_LIST_PARTITION || dbType == Table.NDCT_TABLE_HUG_HASH_PARTITION
				|| dbType == Table.NDCT_TABLE_HUG_LIST_PARTITION || dbType == Table.NDCT_TABLE_HUG_RANGE_PARTITION) {
			table.setEnableRowMovement(((info3 >> 22) & 1) != 0);
		}

		table.setTableDbType(dbType);

		boolean advanceLog = ((info3 >> 34) & 1) == 1;
		table.setAdvanceLog(advanceLog);

		// 表级分布规则：HASH,LIST,REFER,RANGE,HUGE
		int distributeType = -1;
		//type -1:未分区 1:LIST 2:HASH 3:REFER 4:RANGE 5:HUGE
		long info3Byte4 = (info3 >> 8);
		// 哈希分区
		if ((info3Byte4 & 0XE0000000L) == 0XA0000000L) {
			distributeType = 2;
		}
		// 参照分区
		else if ((info3Byte4 & 0XE0000000L) == 0X20000000L) {
			distributeType = 3;
		}
		// HUGE分区
		else if ((info3Byte4 & 0XE0000000L) == 0X80000000L) {
			distributeType = 5;
		}
		// LIST分区
		else if ((info3Byte4 & 0XE0000000L) == 0X40000000L) {
			distributeType = 1;
		}
		// RANGE分区
		else if ((info3Byte4 & 0XE0000000L) == 0X60000000L) {
			distributeType = 4;
		}

		// Tables whose top bits match none of the five codes get no MppDistribute at all, leaving
		// any earlier value in place.
		if (distributeType == -1){
			return;
		}
		//表级分区规则
		MppDistribute mppDistribute = new MppDistribute();
		mppDistribute.setType(distributeType);
		if(distributeType == 3||distributeType == 5 || distributeType == 4) {
			//架构名，对象名
			mppDistribute.setColumn(getDistributeColumns(session,table.getSchemaName(),table.getName()));
			if(distributeType == 4||distributeType == 5) {
				//分区表分区详细规则:多个表级分区
				mppDistribute.setEpDistirbutes(getDistributes(session,table.getSchemaName(),table.getName(),distributeType));
			}
		}
		table.setMppDistribute(mppDistribute);
	}

	/**
	 * Reads INFO3 and the object id of each table in one query, decodes INFO3 through
	 * doFillTableType and stores the id as tmpObjId for later storage, sub-table and column
	 * lookups. The columns follow buildObjSql's layout: schema, name, INFO3, ID.
	 */
	@Override
	public void fillTableType(final Session session, final Table[] tables, boolean estimate) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, Table> map = toMap(tables, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while (rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					long info3 = rs.getLong(3);
					Table table = map.get(getKey(sch, tab, ignoreCase(session)));
					if (table == null)
						continue;
					doFillTableType(session,table,info3);
					table.setTmpObjId(rs.getLong(4));
				}
				return null;
			}
		};
		List<Object> params = new ArrayList<Object>();
		super.select(buildTabSql(tables, params, "INFO3", "ID"), params.toArray(), rsp);
	}

	// 获取分区表表级分区规则
	private String getDistributeColumns(Session session,String schema, String table) {
		setConnection(session.getConnection());
		StringBuilder define = new StringBuilder();
		define.append("SELECT TABLE_DISTRIBUTED_COL(?,?)");
		String re_dis_col = "";
		try {
			SQLTable ccs = super.select(
					sqlProperties.getProperty("dm.getDistributeColumns", define.toString()),
					new Object[] { schema, table });
			re_dis_col = String.valueOf(ccs.getRow(0).getValue(0)).trim();
			if (re_dis_col.startsWith("(")) {
				re_dis_col = re_dis_col.substring(1);
			}

			if (re_dis_col.endsWith(")")) {
				re_dis_col = re_dis_col.substring(0, re_dis_col.length() - 1);
			}
		} catch (Exception e) {
			//ignore
		}
		return re_dis_col;
	}
	/**
	 * Calls TABLE_RANGE_OR_LIST_DIS_INFO once per attribute. For RANGE (4) kind 0 gives
	 * comma-separated operator entries, kind 1 semicolon-separated expressions and kind 2
	 * comma-separated sites; for HUGE (5) kind 0 gives expressions and kind 1 sites. Entries are
	 * paired by position, so a list shorter than the first one raises
	 * ArrayIndexOutOfBoundsException.
	 */
	private List<MppDistributeEp> getDistributes(Session session, String schema, String table, int type) {
		setConnection(session.getConnection());
		List<MppDistributeEp> distributes = new ArrayList<MppDistributeEp>();
		StringBuilder define = new StringBuilder();
		SQLTable ccs;

		define.append("SELECT TABLE_RANGE_OR_LIST_DIS_INFO(?,?,?)");
		if (type == 4) {
			//获取表范围分区分布规则属性详细信息
			ccs = super.select(define.toString(), new Object[] { schema, table, 0 });
			String distributeRopts = String.valueOf(ccs.getRow(0).getValue(0)).trim();
			ccs = super.select(define.toString(), new Object[] { schema, table, 1 });
			String distributeExps = String.valueOf(ccs.getRow(0).getValue(0)).trim();
			ccs = super.select(define.toString(), new Object[] { schema, table, 2 });
			String distributeSites = String.valueOf(ccs.getRow(0).getValue(0)).trim();

			String[] distributeRoptArr = distributeRopts.split(",");
			String[] distributeExpArr = distributeExps.split(";");
			String[] distributeSiteArr = distributeSites.split(",");
			for (int i = 0; i < distributeRoptArr.length; i++) {
				MppDistributeEp distribute = new MppDistributeEp();
				//表达式类型：N为0，否则为1
				if (distributeRoptArr[i].trim().toUpperCase().equals("N")) {
					distribute.setRoptType(MppDistributeEp.ROPT_LESS_THAN);
				} else {
					distribute.setRoptType(MppDistributeEp.ROPT_EQL_OR_LESS_THAN);
				}
				// One parenthesis is stripped from each end, so "(100)" becomes "100" and
				// "((1),(2))" becomes "(1),(2)".
				String distributeExp = distributeExpArr[i].trim();
				if (distributeExp.startsWith("(")) {
					distributeExp = distributeExp.substring(1);
				}
				if (distributeExp.endsWith(")")) {
					distributeExp = distributeExp.substring(0, distributeExp.length() - 1);
				}
				distribute.setExp(distributeExp);

				String distributeSite = distributeSiteArr[i].trim();
				if (distributeSite.startsWith("(")) {
					distributeSite = distributeSite.substring(1);
				}
				if (distributeSite.endsWith(")")) {
					distributeSite = distributeSite.substring(0, distributeSite.length() - 1);
				}
				distribute.setSite(distributeSite);
				distributes.add(distribute);
			}
		}
		if (type == 5) {
			//获取分布规则属性详细信息
			ccs = super.select(define.toString(), new Object[] { schema, table, 0 });
			String distributeExps = String.valueOf(ccs.getRow(0).getValue(0)).trim();
			ccs = super.select(define.toString(), new Object[] { schema, table, 1 });
			String distributeSites = String.valueOf(ccs.getRow(0).getValue(0)).trim();

			String[] distributeExpArr = distributeExps.split(";");
			String[] distributeSiteArr = distributeSites.split(",");
			for (int i = 0; i < distributeExpArr.length; i++) {
				MppDistributeEp distribute = new MppDistributeEp();
				String distributeExp = distributeExpArr[i].trim();
				if (distributeExp.startsWith("(")) {
					distributeExp = distributeExp.substring(1);
				}
				if (distributeExp.endsWith(")")) {
					distributeExp = distributeExp.substring(0, distributeExp.length() - 1);
				}
				distribute.setExp(distributeExp);

				String distributeSite = distributeSiteArr[i].trim();
				if (distributeSite.startsWith("(")) {
					distributeSite = distributeSite.substring(1);
				}
				if (distributeSite.endsWith(")")) {
					distributeSite = distributeSite.substring(0, distributeSite.length() - 1);
				}
				distribute.setSite(distributeSite);
				distributes.add(distribute);
			}

		}

		return distributes;
	}

	/**
	 * Fills comments in two passes: table comments from SYSTABLECOMMENTS, then column comments
	 * from SYSCOLUMNCOMMENTS, whose fourth column names the column. Both passes use the inherited
	 * getCommentSetProcessor and their own params lists.
	 */
	@Override
	public void fillTableComments(Session session, Table[] tables) {

		setConnection(session.getConnection());
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();

		sql.append("SELECT SCHNAME,TVNAME,COMMENT$ FROM SYSTABLECOMMENTS WHERE ");
		sql.append(buildWhereSql("SCHNAME", "TVNAME", tables, params));
		super.select(processFillSql("dm.fillTableOrViewComment", sql.toString(), tables, params), params.toArray(),
				getCommentSetProcessor(session, tables, null, true, false));

		params = new ArrayList<Object>();
		sql = new StringBuffer();
		sql.append("SELECT SCHNAME,TVNAME, COMMENT$, COLNAME FROM SYSCOLUMNCOMMENTS WHERE ");
		sql.append(buildWhereSql("SCHNAME", "TVNAME", tables, params));
		super.select(processFillSql("dm.fillTableOrViewColComment", sql.toString(), tables, params), params.toArray(),
				getCommentSetProcessor(session, tables, (rs, comment) -> {
					comment.setColumnName(rs.getString(4));
					return true;
				}, true, true));
	}


	/**
	 * Returns the first SYSTEXTS piece (SEQNO 0) of one view, or an empty string when there is
	 * none; dm.getViewDefinition may replace the query with one taking schema and view name.
	 */
	public String getViewDefinition(Session session, Table view) throws DataAccessException {
		setConnection(session.getConnection());

		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return Dm7DbService.this.getString(session, rs, 1);
				}
				return "";
			}
		};

		String viewSQL = "";
		viewSQL = "SELECT TXT FROM SYSTEXTS A WHERE A.SEQNO=0 AND A.ID=(SELECT ID FROM SYSOBJECTS WHERE SUBTYPE$='VIEW' "
				+ "AND SCHID=(SELECT ID FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME=?) AND NAME=?)";
		return super.select(sqlProperties.getProperty("dm.getViewDefinition", viewSQL),
				new Object[] { view.getSchemaName(), view.getName() }, rsp);
	}

	/**
	 * Fills view definitions from SYSTEXTS SEQNO 0; with containSub, comments are fetched and
	 * comment statements appended through joinCommentDefinition.
	 */
	@Override
	public void fillViewDefinition(Session session, Table[] views, boolean containSub) throws DataAccessException {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<>();
		StringBuffer viewSQL = new StringBuffer();
		viewSQL.append("SELECT B.SCH,B.NAME,A.TXT FROM SYSTEXTS A,(");
		viewSQL.append(buildObjSql(views, params, "VIEW", "ID"));
		viewSQL.append(") B");
		viewSQL.append(" WHERE A.ID=B.ID AND A.SEQNO=0");
		super.select(processFillSql("dm.fillViewDefinition", viewSQL.toString(), views, params), params,
				getDefineResultSetProcessor(session, views));

		if (!containSub) {
			return;
		}

		this.fillTableComments(session, views);
		for (Table table : views) {
			Comment[] comments = table.getComments();
			if (comments != null && comments.length != 0) {
				this.joinCommentDefinition(session, table, comments);
			}
		}
	}

	/**
	 * Short form of the privilege-check FROM fragment with the schema join enabled.
	 */
	private String getCheckPrivStrFrom(Session session) {
		return this.getCheckPrivStrFrom(session, true);
	}

	/**
	 * Returns the extra FROM items for the object-privilege check, or an empty string when
	 * Globals.OPT_CHECK is off, validSch is false or the session is SVI. It must be paired with
	 * getCheckPrivStrWhere using the same validSch, since the WHERE fragment names SCH_OBJ_INNER
	 * and USER_OBJ_INNER.
	 */
	private String getCheckPrivStrFrom(Session session, boolean validSch) {
		return Globals.OPT_CHECK && validSch ? (!((DTSSession) session).isSvi()
				? ", SYSOBJECTS SCH_OBJ_INNER, SYSOBJECTS USER_OBJ_INNER" : "")
				: "";
	}

	private String getCheckPrivStrWhere(Session session, String schId, String tabId, String objId) {
		return this.getCheckPrivStrWhere(session, schId, tabId, objId, true);
	}

	/**
	 * With the check enabled and validSch, joins the object's schema to its owning user and
	 * requires SF_CHECK_PRIV_OPT(...) = 1; without validSch the user id and info are passed as -1
	 * and no aliases are needed. A disabled check returns a single space so callers can append it
	 * unconditionally.
	 */
	private String getCheckPrivStrWhere(Session session, String schId, String tabId, String objId, boolean validSch) {
		if (!Globals.OPT_CHECK || ((DTSSession) session).isSvi()) {
			return " ";
		}

		String checkStr = "";
		if (validSch) {
			checkStr = new StringBuilder().append(" AND USER_OBJ_INNER.SUBTYPE$ = 'USER' AND SCH_OBJ_INNER.ID = ")
					.append(schId).append(" AND ").append("SCH_OBJ_INNER")
					.append(".PID = USER_OBJ_INNER.ID").append(" AND SF_CHECK_PRIV_OPT(UID(), CURRENT_USERTYPE(), ")
					.append(tabId).append(", USER_OBJ_INNER.ID, USER_OBJ_INNER.INFO1, ").append(objId).append(") = 1 ")
					.toString();
		} else {
			checkStr = new StringBuilder().append(" AND SF_CHECK_PRIV_OPT(UID(), CURRENT_USERTYPE(), ").append(tabId)
					.append(", -1, -1, ").append(objId).append(") = 1 ").toString();
		}
		return checkStr;
	}

	/**
	 * Lists sequences of one schema whose INFO2 is 0 or null, filtering names in SQL and again
	 * through isFiltered. func returning false stops the scan before that sequence is added.
	 * dm.getSequences can replace the query, bound with the schema name.
	 */
	@Override
	public Sequence[] getSequences(Session session, final String schemaName, final List<TransformObjectFilter> filters,
			final Function<Sequence, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<List<Sequence>> rsp = new ResultSetProcessor<List<Sequence>>() {
			@Override
			public List<Sequence> process(ResultSet rs) throws SQLException {
				List<Sequence> sequenceList = new ArrayList<>();
				while (rs.next()) {
					Sequence sequence = new Sequence();
					sequence.setSchemaName(schemaName);
					sequence.setName(rs.getString(1));
					if (Dm7DbService.this.isFiltered(sequence, filters)) {
						continue;
					}

					if (func != null ? !func.apply(sequence) : false) {
						break;
					}
					sequenceList.add(sequence);
				}
				return sequenceList;
			}
		};

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT A.NAME");
		sql.append(" FROM (");
		sql.append(
				"SELECT T_FOR_PRIV.NAME,T_FOR_PRIV.INFO3,T_FOR_PRIV.INFO4,T_FOR_PRIV.INFO1,T_FOR_PRIV.SCHID FROM SYSOBJECTS T_FOR_PRIV ")
				.append(getCheckPrivStrFrom(session));
		sql.append(" WHERE T_FOR_PRIV.SUBTYPE$='SEQ' ");
		sql.append(" AND (T_FOR_PRIV.INFO2=0 OR T_FOR_PRIV.INFO2 IS NULL) ");
		sql.append(buildNameMatchSql(filters, "T_FOR_PRIV.NAME", true, params));
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
		sql.append(")");
		sql.append(" A, (SELECT ID,NAME FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME=?) B WHERE   A.SCHID=B.ID ");
		params.add(schemaName);

		List<Sequence> sequenceList = super.select(sql.toString(), params, rsp, "dm.getSequences",
				new Object[] { schemaName });
		return sequenceList.toArray(new Sequence[sequenceList.size()]);
	}

	@Override
	public void fillSequenceInfo(Session session, Sequence[] sequences, List<Set<DbFillStrategy>> strategies) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getSequenceResultSetProcessor(session, sequences, (rs, sequence) -> {
			// Columns follow buildObjSql: 7 is INFO1 with bits 0x01 cycle, 0x100 order and 0x10000
			// cache; 8 the cache number; 9 the last number. The last requested expression contains
			// a comma and so yields two columns.
			int info = rs.getInt(7);
			sequence.setCycle((info & 0x01) == 0x01);
			sequence.setOrder((info & 0x100) == 0x100);
			sequence.setCache((info & 0x10000) == 0x10000);
			sequence.setCacheExp(rs.getString(8));
			sequence.setLastNumber(rs.getString(9));
			return true;
		}, strategies);

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(128);
		sql.append(buildObjSql(sequences, params, "SEQ", "INFO3", "INFO4",
				"SF_SEQUENCE_GET_MAX(SCH.NAME, T.NAME)", "SF_SEQUENCE_GET_MIN(SCH.NAME, T.NAME)", "INFO1",
				"SF_SEQUENCE_GET_CACHE_NUM(SCH.NAME, T.NAME),SF_SEQUENCE_GET_LAST_NUM(SCH.NAME,T.NAME)"));
		// If the query fails with TransformServiceException and no dm.fillSequences override
		// exists, it is retried with -1 in place of the last number, so sequences still load where
		// SF_SEQUENCE_GET_LAST_NUM fails. With an override present the error propagates.
		try {
			super.select(processFillSql("dm.fillSequences", sql.toString(), sequences, params),
					params.toArray(), rsp);
		} catch (TransformServiceException e) {
			// 若配置了 dm.fillSequences 则抛出异常，否则改用不取最后值的兼容查询
			if (StringUtil.isNotEmpty(sqlProperties.getProperty("dm.fillSequences"))) {
				throw e;
			}
			params.clear();
			StringBuilder sql1 = new StringBuilder(128);
			sql1.append(buildObjSql(sequences, params, "SEQ"
					, "INFO3", "INFO4",
					"SF_SEQUENCE_GET_MAX(SCH.NAME, T.NAME)",
					"SF_SEQUENCE_GET_MIN(SCH.NAME, T.NAME)",
					"INFO1",
					//cache_num, last_num
					"SF_SEQUENCE_GET_CACHE_NUM(SCH.NAME, T.NAME),-1"));
			super.select(processFillSql("dm.fillSequences", sql1.toString(),
					sequences, params), params.toArray(), rsp);

		}

		// Privileges are then filled only for sequences whose strategy asks for FILL_PRIVILEGES.
		Sequence[] commentSequences = this.<Sequence>getNeedFillObjects(sequences, strategies,
				new DbFillStrategy[] { DbFillStrategy.FILL_PRIVILEGES });
		if (commentSequences.length > 0) {
			this.fillObjectPrivileges(session, commentSequences);
		}
	}

	/**
	 * Oracle-compatible sequences go straight to CURRVAL; the others use SF_SEQ_CURRVAL and fall
	 * back to CURRVAL when that call throws.
	 */
	@Override
	protected String getCurrentSequenceValue(Session session, Sequence sequence, ResultSet rs) throws SQLException {
		if (sequence.isCompatibleOracle()) {
			return getCurrentSequenceValue2(session, sequence, rs);
		}
		setConnection(session.getConnection());
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT SF_SEQ_CURRVAL(?,?)");
		SQLTable result = null;
		try {
			result = super.select(
					sqlProperties.getProperty("dm.getCurrentSequenceValue", sql.toString()),
					new Object[] { sequence.getSchemaName(), sequence.getName() });
		} catch (Exception e) {
			return getCurrentSequenceValue2(session, sequence, rs);
		}
		return result.getRow(0).getValue(0).toString();
	}

	/**
	 * Reads the sequence's CURRVAL; when DM reports error -7147 it reads NEXTVAL instead, which
	 * advances the sequence by one step. Any other error is rethrown. The DataAccessException's
	 * cause is treated as an SQLException.
	 */
	protected String getCurrentSequenceValue2(Session session, Sequence sequence, ResultSet rs)
			throws SQLException {
		setConnection(session.getConnection());
		Dialect dialect = ((DTSSession) session).getDialect();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ")
				.append(dialect.getFullObjectName(null, sequence.getSchemaName(), sequence.getName()));
		sql.append(".CURRVAL");
		SQLTable result = null;
		try {
			result = super.select(
					sqlProperties.getProperty("dm.getCurrentSequenceValue2", sql.toString()));
		} catch (DataAccessException dae) {
			SQLException sqle = (SQLException) dae.getCause();
			//使用currval函数只有-7147的情况才重新使用nextval函数
			if (sqle.getErrorCode() != -7147) {
				throw dae;
			} else {
				sql = new StringBuilder();
				sql.append("SELECT ").append(
						dialect.getFullObjectName(null, sequence.getSchemaName(), sequence.getName()));
				sql.append(".NEXTVAL ");
				result = super.select(
						sqlProperties.getProperty("dm.getNextSequenceValue", sql.toString()));
			}
		}
		return result.getRow(0).getValue(0).toString();
	}

	/**
	 * Lists procedures and functions of one schema; INFO1 bit 0 clear gives type 6 and set gives
	 * type 5, and objects with INFO1 bit 2 set are excluded by (INFO1/4)&1=0. dm.getPfs can
	 * replace the query, bound with the schema name.
	 */
	@Override
	public Procedure[] getPFs(Session session, final String schema, final List<TransformObjectFilter> filters,
			final Function<Procedure, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<Procedure[]> rsp = new ResultSetProcessor<Procedure[]>() {
			@Override
			public Procedure[] process(ResultSet rs) throws SQLException {
				List<Procedure> procedureList = new ArrayList<>();
				while (rs.next()) {
					Procedure procedure = new Procedure();
					procedure.setSchemaName(schema);
					procedure.setName(rs.getString(1));
					if (Dm7DbService.this.isFiltered(procedure, filters)) {
						continue;
					}
					int info1 = rs.getInt(2);
					procedure.setType((info1 & 0x01) == 0x00 ? 6 : 5);
					if (func != null ? !func.apply(procedure) : false) {
						break;
					}
					procedureList.add(procedure);
				}
				return procedureList.toArray(new Procedure[procedureList.size()]);
			}
		};

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT A.NAME, A.INFO1");
		sql.append(" FROM ");
		sql.append("(");
		sql.append(
				"SELECT T_FOR_PRIV.NAME,T_FOR_PRIV.INFO1 ,T_FOR_PRIV.ID,T_FOR_PRIV.SCHID FROM SYSOBJECTS T_FOR_PRIV")
				.append(getCheckPrivStrFrom(session));
		sql.append(" WHERE T_FOR_PRIV.SUBTYPE$='PROC' AND (T_FOR_PRIV.INFO1/4)&0x01=0 ");
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
		sql.append(")A, SYSOBJECTS B");
		sql.append(" WHERE A.SCHID=B.ID AND B.TYPE$='SCH' AND B.NAME=?");
		params.add(schema);
		sql.append(buildNameMatchSql(filters, "A.NAME", true, params));

		return super.select(sql.toString(), params, rsp, "dm.getPfs", new Object[] { schema });
	}

	@Override
	public void fillPfInfo(Session session, Procedure[] procedures, List<Set<DbFillStrategy>> strategies) {
		this.doFillPfInfo(session, procedures, strategies, false);
	}

	/**
	 * Fills source text, type, encryption and external-routine details, then, unless onlyDef,
	 * parameters and privileges. Columns: 1 schema, 2 name, 3 text, 4 INFO1, 5 ID, 6 INFO2, 7
	 * INFO6, 8 INFO8, 9 unicode flag.
	 */
	private void doFillPfInfo(Session session, Procedure[] procedures, List<Set<DbFillStrategy>> strategies,
			boolean onlyDef) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getPfResultSetProcessor(session, procedures,
				(rs, procedure) -> {
					// 过程/函数/包对象信息
					int info1 = rs.getInt(4);
					procedure.setType((info1 & 0x01) == 0x00 ? 6 : 5);

					// INFO1 bit 1 marks encrypted source, and the object id is kept as tmpObjId
					// for the parameter query below.
					boolean encrypted = (info1 >> 1 & 0x01) != 0;
					procedure.setEncrypt(encrypted);
					procedure.setTmpObjId(rs.getLong(5));

					// INFO2 is compared with the character codes of 'C' (67) and 'J' (74), and
					// INFO1 bit 0x80 selects the DNET kind; routines not judged external return
					// here without decoding location or function name.
					int info2 = rs.getInt(6);
					procedure.setExternal(info1 << 1 == 0 && ((info1 & 0x80) == 0x80
							|| info2 == Integer.valueOf('C') || info2 == Integer.valueOf('J')));
					if (!procedure.isExternal()) {
						return true;
					}

					if ((info1 & 0x80) == 0x80) {
						procedure.setExternalType(Procedure.EXTERNAL_TYPE_DNET);
					} else if (info2 == Integer.valueOf('C')) {
						procedure.setExternalType(Procedure.EXTERNAL_TYPE_C);
					} else if (info2 == Integer.valueOf('J')) {
						procedure.setExternalType(Procedure.EXTERNAL_TYPE_JAVA);
					}

					// INFO6 and INFO8 are decoded with the charset picked by the unicode flag from
					// Globals.CHARSET_NAME_ARR_JAVA; null bytes give empty strings, and decoding
					// errors are only logged, leaving earlier values.
					byte[] info6 = rs.getBytes(7);
					byte[] info8 = rs.getBytes(8);
					int charset = rs.getInt(9);
					try {
						if (info6 != null) {
							String location = ByteUtil.getString(info6, 0, info6.length,
									Globals.CHARSET_NAME_ARR_JAVA[charset]);
							procedure.setLocation(location);
						} else {
							procedure.setLocation("");
						}

						if (info8 != null) {
							String funName = ByteUtil.getString(info8, 0, info8.length,
									Globals.CHARSET_NAME_ARR_JAVA[charset]);
							procedure.setFunName(funName);
						} else {
							procedure.setFunName("");
						}
					} catch (Exception e) {
						log.error("Cast external function reference dir and reference function name error!");
					}
					return true;
				}, null);

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT A.SCH,A.NAME, C.TXT");
		sql.append(", A.INFO1,A.ID,A.INFO2, A.INFO6, A.INFO8,SF_GET_UNICODE_FLAG()");
		sql.append(" FROM ");
		sql.append("(");
		sql.append(buildObjSql(procedures, params, "PROC", "INFO1", "ID", "INFO2", "INFO6",
				"INFO8")).append(" AND (T.INFO1/4)&0x01=0 ");
		sql.append(") A");
		sql.append(", SYSTEXTS C");
		sql.append(" WHERE ");
		sql.append(" C.ID=A.ID");

		super.select(processFillSql("dm.fillPfInfo", sql.toString(), procedures, params),
				params.toArray(), rsp);
		// onlyDef stops after the definitions; doFillDefinition passes its containSub flag in this
		// position.
		if (onlyDef) {
			return;
		}

		ResultSetProcessor<Parameter[]> rsProcessor = new ResultSetProcessor<Parameter[]>() {
			@Override
			public Parameter[] process(ResultSet rs) throws SQLException {
				Map<Long, List<Parameter>> parameterMap = new HashMap<>();
				while (rs.next()) {
					long id = rs.getLong(1);
					List<Parameter> parameterList = parameterMap.get(id);
					if (parameterList == null) {
						parameterList = new ArrayList<>();
						parameterMap.put(id, parameterList);
					}

					Parameter parameter = new Parameter();
					parameter.setParaName(rs.getString(2));
					int type = rs.getInt(3);
					// Parameter direction codes 0, 1 and 2 become 1, 2 and 3; every other code
					// becomes 4.
					if (type == 0) {
						parameter.setParaType(1);
					} else {
						if (type == 1) {
							parameter.setParaType(2);
						} else {
							if (type == 2) {
								parameter.setParaType(3);
							} else {
								parameter.setParaType(4);
							}
						}
					}
					parameter.setDataType(rs.getString(4));
					parameter.setPrecision(rs.getInt(5));
					parameter.setScale(rs.getInt(6));
					parameter.setDefaultValue(Dm7DbService.this.getString(session, rs, 7));
					parameterList.add(parameter);
				}

				// Parameters are attached by tmpObjId, which the first query set, so that query
				// must run first. Routines without parameter rows keep their previous parameters.
				for (Procedure p : procedures) {
					List<Parameter> parameterList = parameterMap.get(p.getTmpObjId());
					if (parameterList == null || parameterList.size() == 0) {
						continue;
					}
					p.setParams(parameterList.toArray(new Parameter[0]));
				}
				return null;
			}
		};
		// params holds each routine's tmpObjId in array order to match the IN list; rows are
		// ordered by COLID so parameters keep declaration order.
		params = Arrays.stream(procedures).map(TransformObject::getTmpObjId).collect(Collectors.toList());
		StringBuffer sql1 = new StringBuffer();
		sql1.append(
				"SELECT ID, NAME,INFO1 AS TYPE,TYPE$,LENGTH$,SCALE,DEFVAL,COLID FROM SYSCOLUMNS WHERE ID IN ");
		sql1.append(doBuildInSql(procedures.length));
		sql1.append(" ORDER BY COLID");
		super.select(sql1.toString(), params, rsProcessor);
		Procedure[] privilegeProcedures = this.getNeedFillObjects(procedures, strategies,
				new DbFillStrategy[] { DbFillStrategy.FILL_PRIVILEGES });
		if (privilegeProcedures.length > 0) {
			this.fillObjectPrivileges(session, privilegeProcedures);
		}
	}

	/**
	 * Lists packages of one schema; dm.getPackages may replace the query with the schema as its
	 * only parameter. No name filter is added in SQL, so filters apply only through isFiltered.
	 */
	@Override
	public DMPackage[] getPackages(Session session, final String schema, final List<TransformObjectFilter> filters,
			final Function<DMPackage, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<DMPackage[]> rsp = new ResultSetProcessor<DMPackage[]>() {

			@Override
			public DMPackage[] process(ResultSet rs) throws SQLException {
				List<DMPackage> packageList = new ArrayList<>();
				while (rs.next()) {
					DMPackage dmPackage = new DMPackage();
					dmPackage.setSchemaName(schema);
					dmPackage.setName(rs.getString(1));
					if (Dm7DbService.this.isFiltered(dmPackage, filters)) {
						continue;
					}
					if (func != null ? !func.apply(dmPackage) : false) {
						break;
					}
					packageList.add(dmPackage);
				}
				return packageList.toArray(new DMPackage[packageList.size()]);
			}
		};
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT A.NAME ");
		sql.append(" FROM ");
		sql.append("(");
		sql.append(
				"SELECT T_FOR_PRIV.ID,T_FOR_PRIV.NAME,T_FOR_PRIV.INFO1,T_FOR_PRIV.SCHID FROM SYSOBJECTS T_FOR_PRIV")
				.append(getCheckPrivStrFrom(session));
		sql.append(" WHERE T_FOR_PRIV.SUBTYPE$='PKG'");
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
		sql.append(")A,SYSOBJECTS B WHERE A.SCHID=B.ID AND B.NAME=? AND B.TYPE$='SCH'");
		return super.select(sqlProperties.getProperty("dm.getPackages", sql.toString()),
				new Object[] { schema }, rsp);
	}



	/**
	 * 包定义的源代码
	 */
	@Override
	public void fillPackageInfo(Session session, DMPackage[] dmPackages) {
		// Concatenates SYSTEXTS pieces per package: SEQNO 0 into the specification and every other
		// SEQNO into the body.
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getPackageResultSetProcessor(session, dmPackages,
			(rs, def, bodyDef) -> {
				int seqno = rs.getInt(3);
				String content = getString(session, rs, 4);
				if (seqno == 0)
					def.append(content);
				else
					bodyDef.append(content);
				return true;
			});
		List<Object> params = new ArrayList<>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT P.SCH,P.NAME,T.SEQNO, T.TXT FROM SYSTEXTS T");
		sql.append(",(");
		sql.append(buildObjSql(dmPackages, params, "PKG", "ID"));
		sql.append(") P");
		sql.append(" WHERE P.ID=T.ID");

		super.select(processFillSql("dm.fillPackageInfo", sql.toString(), dmPackages, params),
			params.toArray(), rsp);
	}

	/**
	 * 文件组
	 */
	@Override
	public String[] getFileGroups(Session session) {
		// Returns distinct tablespace names; each value is cast to String, so a replacement query
		// under dm.getFileGroups must return text in its first column.
		setConnection(session.getConnection());
		String sql = "SELECT DISTINCT NAME FROM SYS.V$TABLESPACE";
		SQLTable result = super.select(sqlProperties.getProperty("dm.getFileGroups", sql));
		String[] fileGroups = new String[result.getRowCount()];
		for (int i = 0; i < fileGroups.length; i++)
			fileGroups[i] = (String) result.getRow(i).getValue(0);
		return fileGroups;
	}

	/**
	 * hugetablespace文件组
	 */
	@Override
	public String[] getHugeFileGroups(Session session) {
		// Same as getFileGroups for V$HUGE_TABLESPACE, under the dm.getHugeFileGroups key.
		setConnection(session.getConnection());
		String sql = "SELECT DISTINCT NAME FROM SYS.V$HUGE_TABLESPACE";
		SQLTable result = super.select(sqlProperties.getProperty("dm.getHugeFileGroups", sql));
		String[] fileGroups = new String[result.getRowCount()];
		for (int i = 0; i < fileGroups.length; i++)
			fileGroups[i] = (String) result.getRow(i).getValue(0);
		return fileGroups;
	}

	/**
	 * 唯一键和它的约束对应,索引ID,valid
	 */
	@Override
	public void fillUniqueKeys(Session session, Table[] tables) throws DataAccessException {
		// The lambda reads the index id (4), VALID (5), where only "N" after trimming marks
		// invalid, and the constraint id (6) of each unique constraint (TYPE$ 'U').
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getUniqueKeyResultSetProcessor(session, tables,
			(rs, uniqueKey) -> {
				uniqueKey.setIndexId(rs.getInt(4));
				String valid = rs.getString(5);
				if (valid != null)
					uniqueKey.setValid(!valid.trim().toUpperCase().equals("N"));

				// 设置约束id
				uniqueKey.setUniqueKeyId(rs.getLong(6));
				return true;
			});
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(256);
		sql.append("SELECT T.SCH,T.NAME,D.NAME,A.INDEXID, A.VALID ,A.ID FROM SYSCONS A, SYSOBJECTS D");
		sql.append(",(");
		sql.append(buildTabSql(tables, params, "ID"));
		sql.append(") T");
		sql.append(" WHERE A.TYPE$='U' AND A.ID=D.ID AND D.SUBTYPE$='CONS' AND A.TABLEID=T.ID");
		super.select(processFillSql("dm.fillUniqueKeys", sql.toString(), tables, params),
			params.toArray(), rsp);
	}

	/**
	 * 
	 * 去除唯一索引,加到索引列表
	 */
	@Override
	protected void filterIndicies(Table table, UniqueKey[] uniqueKeys, Index index,
			List<Index> uniqueIndicies, List<Index> nonUniqueIndicies) {
		// A unique index that backs a unique key hands that key its column names and is not
		// listed. Other unique indexes go to uniqueIndicies and non-unique ones to
		// nonUniqueIndicies; with null uniqueKeys every unique index is listed.
		if (index.isUnique()) {
			boolean found = false;
			if (uniqueKeys != null) {
				long indexId = index.getId();
				for (UniqueKey uk : uniqueKeys) {
					if (indexId == uk.getIndexId()) {
						uk.setColumnNames(index.getColumnNames());
						found = true;
						break;
					}
				}
			}
			if (!found)
				uniqueIndicies.add(index);
		} else
			nonUniqueIndicies.add(index);
	}

	/**
	 * 获取check约束信息
	 * 
	 */
	@Override
	public void fillCheckInfo(Session session, Table[] tables) {
		// Check constraints are TYPE$ 'C' rows; column 4 carries CHECKINFO for the inherited
		// processor and column 5 VALID, where only "N" after trimming marks invalid.
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getCheckResultSetProcessor(session, tables,
			(rs, checkConstraint) -> {
				String valid = rs.getString(5);
				if (valid != null)
					checkConstraint.setValid(!valid.trim().toUpperCase().equals("N"));
				return true;
			}, true);

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(64);
		sql.append(
			"SELECT T.SCH,T.NAME,C_OBJ.NAME, A.CHECKINFO ,A.VALID FROM SYSCONS A ");
		sql.append(",(");
		sql.append(buildTabSql(tables, params, "ID"));
		sql.append(") T,(SELECT ID, NAME FROM SYSOBJECTS " + "WHERE SUBTYPE$ = 'CONS') C_OBJ");
		sql.append(
			" WHERE A.TYPE$='C' AND A.TABLEID=T.ID AND C_OBJ.ID=A.ID ");
		select(processFillSql("dm.fillCheckInfo", sql.toString(), tables, params), params.toArray(),
			rsp);
	}

	/**
	 * 填充对象权限.
	 * 
	 * 
	 */
	@Override
	public void fillObjectPrivileges(Session session, TransformObject[] tos) {
		// Reads object grants for objects that must all share the type of tos[0], which also makes
		// an empty array fail. For types 1 and 2 only whole-object grants (COLID -1) are read;
		// column grants come from fillTVColPrivileges.
		setConnection(session.getConnection());
		int objType = tos[0].getType(); // 同一类对象, 可统一处理

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(64);
		sql.append(
			"SELECT C.NAME,B.NAME,SF_GET_SYS_PRIV(A.PRIVID),D.NAME, A.GRANTABLE FROM SYSGRANTS  A,SYSOBJECTS B ,SYSOBJECTS C ,SYSOBJECTS D");
		sql.append(" WHERE  ");
		sql.append(buildWhereSql("C.NAME", "B.NAME", tos, params));
		sql.append(" AND A.OBJID=B.ID AND D.ID=A.URID AND B.SCHID=C.ID");
		if (objType == 1 || objType == 2)
			sql.append(" AND COLID = -1"); // 只提取表/视图的用户权限(字段授权另进行处理)

		super.select(processFillSql("dm.fillObjectPrivileges", sql.toString(), tos, params),
			params.toArray(), getPrivilegesResultSetProcessor(session, tos, null, false));
	}

	protected ResultSetProcessor<Void> getPrivilegesResultSetProcessor(Session session,
			TransformObject[] tos,
			RsProcessFunction<ResultSet, Privilege, Boolean> rsProcessor, boolean col) {
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// Objects are matched by schema.name key; grant rows for any other object are
				// ignored.
				Map<Object, TransformObject> map = toMap(tos,
					t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				Map<String, List<Privilege>> privilegeMap = new HashMap<String, List<Privilege>>();
				Privilege privilege = null;
				while (rs.next()) {
					String schema = rs.getString(1);
					String name = rs.getString(2);
					String key = getKey(schema, name, ignoreCase(session));
					TransformObject to = map.get(key);
					if (to == null)
						continue;

					if (privilegeMap.get(key) == null) {
						privilegeMap.put(key, new ArrayList<Privilege>());
					}

					int objType = to.getType();

					// 对象类型映射为权限对象类型
					int privilegeObjectType = -1;
					// Tables and views share OBJECT_TYPE_TV, sequences map to OBJECT_TYPE_SEQ,
					// procedures and functions share OBJECT_TYPE_PF, and any other type gets -1.
					switch (objType) {
					case ItemType.TABLE:
					case ItemType.VIEW:
						privilegeObjectType = Privilege.OBJECT_TYPE_TV;
						break;
					case ItemType.SEQUENCE:
						privilegeObjectType = Privilege.OBJECT_TYPE_SEQ;
						break;
					case ItemType.PROCEDURE:
					case ItemType.FUNCTION:
						privilegeObjectType = Privilege.OBJECT_TYPE_PF;
						break;
					default:
						break;
					}

					privilege = new Privilege();
					privilege.setCatalogName(to.getCatalogName());
					privilege.setSchemaName(to.getSchemaName());
					privilege.setObjName(to.getName());
					privilege.setObjType(privilegeObjectType);

					privilege.setPrivName(rs.getString(3));
					privilege.setUrName(rs.getString(4));
					privilege.setGrantable("Y".equals(rs.getString(5)));
					// For column grants column 6 names the column and its position in the table's
					// column array is recorded. The object must be a Table whose columns are
					// already filled; a column not found leaves the index unset.
					if (col) {
						privilege.setColumnName(rs.getString(6));
						Column[] columns = ((Table) to).getColumns();
						for (int index = 0; index < columns.length; ++index) {
							if (columns[index].getColumnName()
									.equals(privilege.getColumnName())) {
								privilege.setColumnIndex(index);
								break;
							}
						}
					}

					privilegeMap.get(key).add(privilege);
				}

				for (TransformObject to : tos) {
					String key = getKey(to.getSchemaName(), to.getName(), ignoreCase(session));
					List<Privilege> privileges = privilegeMap.get(key);

					if (privileges == null || privileges.size() == 0)
						continue;
					// Column grants replace columnPrivileges and object grants replace privileges;
					// objects without grant rows keep their old arrays.
					if (col) {
						((Table) to).setColumnPrivileges(privileges.toArray(new Privilege[0]));
					} else {
						to.setPrivileges(privileges.toArray(new Privilege[0]));
					}
				}

				return null;
			}
		};
		return rsp;
	}

	/**
	 * Joins grants to SYSCOLUMNS on COLID, so grants with COLID -1 find no column and only
	 * column-level grants remain.
	 */
	@Override
	public void fillTVColPrivileges(Session session, Table[] tvs) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(64);
		sql.append(
			"SELECT T.SCH,T.NAME,SF_GET_SYS_PRIV(A.PRIVID),D.NAME ,A.GRANTABLE,E.NAME");
		sql.append(" FROM SYSGRANTS  A,SYSOBJECTS D, SYSCOLUMNS E");
		sql.append(",(");
		sql.append(buildTabSql(tvs, params, "ID"));
		sql.append(") T");
		sql.append(
			" WHERE A.OBJID=T.ID AND D.ID=A.URID  AND E.COLID=A.COLID AND T.ID=E.ID");

		super.select(processFillSql("dm.fillTvColPrivileges", sql.toString(), tvs, params),
			params.toArray(), getPrivilegesResultSetProcessor(session, tvs, null, true));
	}

	/**
	 * DM7 offers no crypto list here, so callers always get an empty list.
	 */
	@Override
	public List<Crypto> getCryptos(Session session) {
		return new ArrayList<Crypto>(0);
	}

	/**
	 * Lists distinct ciphers from V$CIPHERS as id, name and type; dm.getCiphers may replace the
	 * query.
	 */
	@Override
	public List<Cipher> getCiphers(Session session) {
		setConnection(session.getConnection());
		ResultSetProcessor<List<Cipher>> rsProcessor = new ResultSetProcessor<List<Cipher>>() {
			@Override
			public List<Cipher> process(ResultSet rs) throws SQLException {
				List<Cipher> cipherList = new ArrayList<Cipher>();
				while (rs.next()) {
					Cipher cipher = new Cipher();
					cipher.setId(rs.getInt(1));
					cipher.setName(rs.getString(2));
					cipher.setType(rs.getInt(3));
					cipherList.add(cipher);
				}
				return cipherList;
			}
		};

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT DISTINCT CYT_ID, CYT_NAME, CYT_TYPE FROM SYS.V$CIPHERS ");
		return select(sqlProperties.getProperty("dm.getCiphers", sql.toString()),
			rsProcessor);
	}

	/**
	 * No non-hash cipher list is produced; the crypto id is ignored and the result is empty.
	 */
	@Override
	public List<Cipher> getNoHashCiphers(Session session, int cyrpto_id) {
		return new ArrayList<Cipher>(0);
	}

	/**
	 * No hash cipher list is produced; the result is empty.
	 */
	@Override
	public List<Cipher> getHashCiphers(Session session, int cyrpto_id) {
		return new ArrayList<Cipher>(0);
	}

	/**
	 * 获取指定模式下的同义词
	 * 
	 */
	@Override
	public Synonym[] getSynonyms(Session session, String schemaName,
			List<TransformObjectFilter> filters, Function<Synonym, Boolean> func) {
		// Private synonyms are SUBTYPE$ 'SYNOM' rows of one schema with INFO1 bit 0 clear; the
		// synonym id is kept as a string. func returning false stops the scan.
		setConnection(session.getConnection());
		ResultSetProcessor<Synonym[]> rsp = new ResultSetProcessor<Synonym[]>() {
			@Override
			public Synonym[] process(ResultSet rs) throws SQLException {
				List<Synonym> synonymList = new ArrayList<>();
				while (rs.next()) {
					Synonym synonym = new Synonym();
					synonym.setCatalogName(null);
					synonym.setSchemaName(schemaName);
					synonym.setId(rs.getString(1));
					synonym.setName(rs.getString(2));
					if (isFiltered(synonym, filters))
						continue;
					synonym.setType(ItemType.SYNONYM_PRIVATE);

					if (func != null && !func.apply(synonym))
						break;
					synonymList.add(synonym);
				}
				return synonymList.toArray(new Synonym[synonymList.size()]);
			}
		};

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT T_FOR_PRIV.ID,T_FOR_PRIV.NAME");
		sql.append(" FROM SYSOBJECTS T_FOR_PRIV,SYSOBJECTS SCH ");
		sql.append(getCheckPrivStrFrom(session));
		sql.append(
			" WHERE T_FOR_PRIV.SUBTYPE$='SYNOM' AND T_FOR_PRIV.INFO1&0X01=0X00 AND T_FOR_PRIV.SCHID=SCH.ID  AND SCH.NAME=?");
		params.add(schemaName);
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID",
			"T_FOR_PRIV.ID"));
		sql.append(buildNameMatchSql(filters, "T_FOR_PRIV.NAME", true, params));

		return super.select(sql.toString(), params, rsp, "dm.getSynonyms",
			new Object[] { schemaName });

	}

	@Override
	public Synonym[] getPublicSynonyms(Session session, List<TransformObjectFilter> filters,
			Function<Synonym, Boolean> func) {
		// Public synonyms are TYPE$ 'DSYNOM' rows with INFO1 bit 0 clear; the privilege check runs
		// without the schema join (validSch false), so user id and info go in as -1.
		setConnection(session.getConnection());
		// 构造结果集处理器
		ResultSetProcessor<Synonym[]> rsp = new ResultSetProcessor<Synonym[]>() {
			public Synonym[] process(ResultSet rs) throws SQLException {
				List<Synonym> synonymList = new ArrayList<>();
				while (rs.next()) {
					Synonym synonym = new Synonym();
					synonym.setCatalogName(null);
					synonym.setSchemaName(null);

					synonym.setId(rs.getString(1));
					synonym.setName(rs.getString(2));

					if (isFiltered(synonym, filters))
						continue;

					synonym.setType(ItemType.SYNONYM_PUBLIC);

					if (func != null && !func.apply(synonym))
						break;

					synonymList.add(synonym);
				}
				return synonymList.toArray(new Synonym[synonymList.size()]);
			}
		};

		List<Object> params = new ArrayList<>();
		// 构造SQL的执行
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT T_FOR_PRIV.ID, T_FOR_PRIV.NAME SYN_OBJ_NAME");
		sql.append("  FROM SYSOBJECTS T_FOR_PRIV");
		sql.append(getCheckPrivStrFrom(session, false));
		sql.append(
			" WHERE T_FOR_PRIV.TYPE$='DSYNOM' AND T_FOR_PRIV.INFO1&0X01=0X00");
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID",
			"T_FOR_PRIV.ID", false));
		sql.append(buildNameMatchSql(filters, "T_FOR_PRIV.NAME", true, params));

		return super.select(sql.toString(), params, rsp, "dm.getPublicSynonyms", null);
	}

	/**
	 * 填充同义词信息
	 */
	@Override
	public void fillSynonymInfo(Session session, Synonym[] synonyms) {
		// SF_DECODE_SYNONYM_OBJECT_NAME on INFO6 yields the target schema (1), target name (2) and
		// DB link (3); the lambda stores the link from column 5 and the inherited processor reads
		// the rest.
		setConnection(session.getConnection());
		StringBuilder sql = new StringBuilder(128);
		List<Object> params = new ArrayList<>();
		sql.append("SELECT ");
		sql.append("SCH.NAME");
		sql.append(
			",T_FOR_PRIV.NAME,SF_DECODE_SYNONYM_OBJECT_NAME(T_FOR_PRIV.INFO6, 1) AS OBJ_SCH_NAME, SF_DECODE_SYNONYM_OBJECT_NAME(T_FOR_PRIV.INFO6, 2) AS OBJ_TAB_NAME");
		sql.append(", SF_DECODE_SYNONYM_OBJECT_NAME(T_FOR_PRIV.INFO6, 3) AS DB_LINK ");
		sql.append(" FROM  SYSOBJECTS T_FOR_PRIV, SYSOBJECTS SCH");
		sql.append(
			" WHERE T_FOR_PRIV.SUBTYPE$='SYNOM' AND T_FOR_PRIV.INFO1&0X01=0X00  AND T_FOR_PRIV.SCHID=SCH.ID  AND ");
		sql.append(buildWhereSql("SCH.NAME", "T_FOR_PRIV.NAME", synonyms, params));

		super.select(processFillSql("dm.fillSynonymInfo", sql.toString(), synonyms,
			params).toString(), params.toArray(),
			getSynonymResultSetProcessor(session, synonyms, (rs, synonym) -> {
				synonym.setDbLink(rs.getString(5));
				return true;
			}, null));
	}

	/**
	 * 填充PUBLIC同义词信息
	 */
	@Override
	public void fillPubSynonymInfo(Session session, Synonym[] synonyms) {
		// Same decoding for public synonyms, with NULL in the schema column and matching on name
		// only.
		setConnection(session.getConnection());
		StringBuilder sql = new StringBuilder(128);
		List<Object> params = new ArrayList<>();
		sql.append("SELECT ");
		sql.append("NULL,T_FOR_PRIV.NAME,SF_DECODE_SYNONYM_OBJECT_NAME(T_FOR_PRIV.INFO6, 1) AS OBJ_SCH_NAME, SF_DECODE_SYNONYM_OBJECT_NAME(T_FOR_PRIV.INFO6, 2) AS OBJ_TAB_NAME");
		sql.append(", SF_DECODE_SYNONYM_OBJECT_NAME(T_FOR_PRIV.INFO6, 3) AS DB_LINK ");
		sql.append(" FROM  SYSOBJECTS T_FOR_PRIV");
		sql.append(
			" WHERE T_FOR_PRIV.TYPE$='DSYNOM' AND T_FOR_PRIV.INFO1&0X01=0X00  AND ");
		sql.append(buildWhereSql(null, "T_FOR_PRIV.NAME", synonyms, params));

		super.select(processFillSql("dm.fillPublicSynonymInfo", sql.toString(), synonyms,
			params).toString(), params.toArray(),
			getSynonymResultSetProcessor(session, synonyms, (rs, synonym) -> {
				synonym.setDbLink(rs.getString(5));
				return true;
			}, null));
	}

	/**
	 * Lists materialized views of one schema, that is views with an INFO1 bit in 0x1FFFE0; the
	 * join with SYSTEXTS SEQNO 1 keeps only views that have such a text row.
	 */
	@Override
	public MView[] getMViews(Session session, String schema, List<TransformObjectFilter> filters,
			Function<MView, Boolean> func) {
		setConnection(session.getConnection());
		// 构造结果集处理
		ResultSetProcessor<MView[]> rsp = new ResultSetProcessor<MView[]>() {
			@Override
			public MView[] process(ResultSet rs) throws SQLException {
				List<MView> viewList = new ArrayList<>();
				while (rs.next()) {
					MView view = new MView();
					view.setName(rs.getString(2));
					view.setSchemaName(schema);
					if (isFiltered(view, filters))
						continue;
					if (func != null && !func.apply(view))
						break;
					viewList.add(view);
				}
				return viewList.toArray(new MView[0]);
			}
		};

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT ");
		sql.append(" VIEW_OBJ.ID, VIEW_OBJ.NAME ");
		sql.append(" FROM ");
		sql.append("(SELECT ID, NAME FROM SYSOBJECTS WHERE TYPE$='SCH'");
		sql.append(" AND NAME=?");
		params.add(schema);
		sql.append(") SCH_OBJ, ");
		sql.append(
			"(SELECT T_FOR_PRIV.ID, T_FOR_PRIV.NAME, T_FOR_PRIV.INFO1, T_FOR_PRIV.INFO5, T_FOR_PRIV.SCHID FROM SYSOBJECTS T_FOR_PRIV ");
		sql.append(getCheckPrivStrFrom(session));
		sql.append(" WHERE T_FOR_PRIV.SUBTYPE$='VIEW' AND (T_FOR_PRIV.INFO1 & 0X001FFFE0)!=0");
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID",
			"T_FOR_PRIV.ID"));
		sql.append(") VIEW_OBJ,");
		sql.append(" (SELECT ID, TXT FROM SYSTEXTS WHERE SEQNO = 1) VIEW_TXT ");
		sql.append("WHERE SCH_OBJ.ID=VIEW_OBJ.SCHID AND VIEW_OBJ.ID=VIEW_TXT.ID");
		sql.append(buildNameMatchSql(filters, "VIEW_OBJ.NAME", true, params));

		return super.select(sql.toString(), params, rsp, "dm.getMViews",
			new Object[] { schema });
	}



	/**
	 * Decodes INFO1 starting at the given column: bit 0x20 chooses commit or demand refresh, bit
	 * 0x40 query rewrite, bits 0x180 the refresh mode and bit 0x400 rowid versus primary key. The
	 * definition is read from the next column.
	 */
	private void doFillMViewInfo(Session session, MView view, ResultSet rs, int index) throws SQLException {
		int info1 = rs.getInt(index++);
		if ((info1 & 0x20) == 0) { // info1 & 0x00000020 = 0
			view.setRefreshDemand(true); // 手动刷新
		} else {
			view.setRefreshCommit(true); // 提交刷新
		}
		if ((info1 & 0x40) == 0) { // info1 & 0x00000040 = 0
			view.setQueryOpt(MView.QUERY_OPT_DISABLE_QRW); // 禁止查询重写
		} else {
			view.setQueryOpt(MView.QUERY_OPT_ENABLE_QRW); // 允许查询重写
		}
		// Values of INFO1 & 0x180: 0 never refresh, 128 refresh fast, 256 refresh complete, 384
		// refresh force.
		switch (info1 & 0x180) {
			case 0:
				view.setRefreshOpt(MView.REFRESH_OPT_NEVER_REFRESH); // 手动刷新
				break;
			case 128:
				view.setRefreshOpt(MView.REFRESH_OPT_REFRESH); // 自动刷新
				view.setRefreshFast(true); // 快速刷新,增量刷新
				break;
			case 256:
				view.setRefreshOpt(MView.REFRESH_OPT_REFRESH); // 自动刷新
				view.setRefreshComplete(true); // 完全刷新
				break;
			case 384:
				view.setRefreshOpt(MView.REFRESH_OPT_REFRESH); // 自动刷新
				view.setRefreshForce(true); // 强制刷新
				break;
		}
		if ((info1 & 0x400) == 0) { // info1 & 0x00000400 = 0
			view.setRefreshWithPrimarykey(true);
		} else {
			view.setRefreshWithRowid(true);
		}
		String def = getString(session,rs, index++);
		// Only automatically refreshing views are parsed with dm.Parser; the two strings from
		// getStartAndNext are stored with flags telling whether each is non-empty. Parse errors
		// are ignored and leave those fields unset.
		if (view.getRefreshOpt() == MView.REFRESH_OPT_REFRESH) { // 自动刷新才去获取刷新的DDL
			try {
				npar_root_t root = new Parser(def).parse();
				npar_create_view_stmt_t create_view_stmt = ((npar_stmt_t) root.single).info.create_view_stmt;
				String[] startAndNext = create_view_stmt.getStartAndNext();
				if (startAndNext != null) {
					view.setSexp(startAndNext[0]);
					view.setCanSexp(StringUtil.isNotEmpty(startAndNext[0]));
					view.setNexp(startAndNext[1]);
					view.setCanNexp(StringUtil.isNotEmpty(startAndNext[1]));
				}
			} catch (Exception e) {
			}
		}
		// The subquery is cut from the definition whether or not parsing ran.
		view.setSubquery(SQLUtil.getObjectBody(def, false)); // 子查询
	}

	/**
	 * Definitions come from VIEWDEF; columns 3 and 4 are handed to doFillMViewInfo. Comments and
	 * indexes are then filled only for views whose strategy asks for them.
	 */
	@Override
	public void fillMViewInfo(Session session, MView[] mviews, List<Set<DbFillStrategy>> strategies) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = this.getMViewResultSetProcessor(session, mviews, (rs, mview) -> {
			doFillMViewInfo(session, mview, rs, 3);
			return true;
		});
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT VIEW_OBJ.SCH,VIEW_OBJ.NAME");
		sql.append(" ,VIEW_OBJ.INFO1,VIEWDEF(VIEW_OBJ.SCH, VIEW_OBJ.NAME) DEFINATION ");
		sql.append(" FROM ");
		sql.append("(");
		sql.append(buildObjSql(mviews, params, "VIEW", "INFO1"));
		sql.append("  AND " + "(T.INFO1 & 0X001FFFE0)!=0");
		sql.append(") VIEW_OBJ");
		super.select(processFillSql("dm.fillMViewInfo", sql.toString(), mviews, params), params.toArray(), rsp);

		// 填充物化视图上的注释
		MView[] commentMViews = getNeedFillObjects(mviews, strategies,
				new DbFillStrategy[] { DbFillStrategy.FILL_COMMENT });
		if (commentMViews.length > 0) {
			fillMViewComment(session, commentMViews);
		}
		// 填充物化视图上的索引
		MView[] indexMViews = getNeedFillObjects(mviews, strategies,
				new DbFillStrategy[] { DbFillStrategy.FILL_INDEX });
		if (indexMViews.length > 0) {
			fillMViewIndices(session, indexMViews);
		}
	}

	/**
	 * Each materialized view's indexes live on its MTAB$_ table, so view V1 in schema S is looked
	 * up as table S.MTAB$_V1; those tables are built here, filled by fillIndices, and their index
	 * arrays copied back to the views.
	 */
	public void fillMViewIndices(Session session, MView[] indexMViews) {
		this.setConnection(session.getConnection());
		Map<Object, MView> viewMap = toMap(indexMViews, mv -> getKey(mv.getSchemaName(),
				new StringBuilder("MTAB$_").append(mv.getName()).toString(), this.ignoreCase(session)));

		List<Table> tables = new ArrayList<>();
		for (MView mView : indexMViews) {
			Table table = new Table();
			table.setSchemaName(mView.getSchemaName());
			table.setName(new StringBuilder("MTAB$_").append(mView.getName()).toString());
			tables.add(table);
		}
		fillIndices(session, tables.toArray(new Table[0]));
		for (Table table : tables) {
			String key = getKey(table.getSchemaName(), table.getName(), this.ignoreCase(session));
			MView mView = viewMap.get(key);
			if (mView == null) {
				continue;
			}
			mView.setUniqueIndicies(table.getUniqueIndicies());
			mView.setNouniqueIndicies(table.getNonUniqueIndicies());
		}
	}

	/**
	 * Reads comments of views from SYSTABLECOMMENTS with TABLE_TYPE 'VIEW' and stores them on the
	 * matching materialized views; views without a row keep their old comment.
	 */
	public void fillMViewComment(Session session, MView[] mviews) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, MView> map = toMap(mviews, t -> Dm7DbService.this.getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while (rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					MView view = map.get(key);
					if (view == null) {
						continue;
					}
					view.setComment(getString(session,rs, 3));
				}
				return null;
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT SCHNAME,TVNAME, COMMENT$ FROM SYSTABLECOMMENTS WHERE TABLE_TYPE='VIEW' AND ");
		sql.append(buildWhereSql("SCHNAME", "TVNAME", mviews, params));
		super.select(processFillSql("dm.fillMViewComment", sql.toString(), mviews, params), params.toArray(), rsp);
	}

	/**
	 * Lists triggers of one schema whose INFO1 bit 0x20 is clear. When the privilege FROM fragment
	 * is empty the SCH_OBJ_INNER alias and its join are added here, so the schema condition below
	 * always has that alias to refer to.
	 */
	@Override
	public Trigger[] getTriggers(Session session, final String schema, List<TransformObjectFilter> filters, Function<Trigger, Boolean> func) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<Trigger[]> rsp = new ResultSetProcessor<Trigger[]>() {
			@Override
			public Trigger[] process(ResultSet rs) throws SQLException {
				List<Trigger> triggerList = new ArrayList<Trigger>();
				while (rs.next()) {
					Trigger trigger = new Trigger();
					trigger.setSchemaName(schema);
					trigger.setName(rs.getString(1));
					if (isFiltered(trigger, filters)) {
						continue;
					}
					if (func != null) {
						if (!func.apply(trigger)) {
							break;
						} else {
							triggerList.add(trigger);
						}
					} else {
						triggerList.add(trigger);
					}
				}
				return triggerList.toArray(new Trigger[triggerList.size()]);
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(128);
		sql.append(" SELECT T_FOR_PRIV.NAME FROM SYSOBJECTS T_FOR_PRIV");
		String checkPrivStrFrom = getCheckPrivStrFrom(session);
		sql.append(checkPrivStrFrom);
		if (StringUtil.isEmpty(checkPrivStrFrom)) {
			sql.append(",SYSOBJECTS AS SCH_OBJ_INNER");
		}
		sql.append(" WHERE T_FOR_PRIV.SUBTYPE$ ='TRIG' ");
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
		if (StringUtil.isEmpty(checkPrivStrFrom)) {
			sql.append(" AND SCH_OBJ_INNER.ID = T_FOR_PRIV.SCHID");
		}
		sql.append(" AND SCH_OBJ_INNER.TYPE$='SCH' AND SCH_OBJ_INNER.NAME=?");
		params.add(schema);
		sql.append(" AND  T_FOR_PRIV.INFO1 & 0x00000020 = 0 ");
		sql.append(buildNameMatchSql(filters, "T_FOR_PRIV.NAME", true, params));
		return super.select(sql.toString(), params, rsp, "dm.getTriggers", new Object[] { schema });
	}

	/**
	 * Reads from the given column onwards: INFO1, INFO3, owner schema, base object name, text,
	 * INFO6, insert, delete and update flags, level, PID, row-or-statement, old and new aliases,
	 * base object type and event. INFO1 bits: 4 encrypted, 2 to 3 timing (0 'B', 1 'A'), 12 to 15
	 * all clear for enabled, 8 to 11 timer schedule type.
	 */
	private void doFillTriggerInfo(Session session, Trigger trigger, ResultSet rs, int index) throws SQLException {
		long info1 = rs.getLong(index++);
		trigger.setEncrypt(((info1 >> 4) & 1) != 0);
		long info3 = rs.getLong(index++);
		long eType = (info1 >> 2) & 3;
		if (eType == 0) {
			trigger.setEType('B');
		} else if (eType == 1) {
			trigger.setEType('A');
		}
		trigger.setEnabled(((info1 >> 12) & 0xF) == 0);
		trigger.setTableOwner(rs.getString(index++));
		String tableName = rs.getString(index++);
		String text = rs.getString(index++);
		trigger.setWhenCase(SQLUtil.getTriggerCondition(text));
		trigger.setTriggerBody(SQLUtil.getObjectBody(text, !trigger.isEncrypt()));
		byte[] info6 = rs.getBytes(index++);
		trigger.setForIns("Y".equalsIgnoreCase(rs.getString(index++)));
		trigger.setForDel("Y".equalsIgnoreCase(rs.getString(index++)));
		trigger.setForUpd("Y".equalsIgnoreCase(rs.getString(index++)));
		// After PID is read the index points at the row-or-statement column, so index + 3 is the
		// base object type; column lists are decoded only for table or view triggers at column
		// level ('C').
		boolean hasColumns = "C".equalsIgnoreCase(rs.getString(index++));
		int pid = rs.getInt(index++);
		if (hasColumns && ("T".equals(rs.getString(index + 3))
				|| "V".equals(rs.getString(index + 3)))) {
			// The column count is bits 32 to 39 of INFO3, and INFO6 holds that many two-byte
			// little-endian column ids: bytes 0x05 and 0x01 give 5 | (1 << 8) = 261. Names come
			// from one SYSCOLUMNS query on the parent id; ids without a match leave null names.
			long columnCount = (0x000000FF_00000000L & info3) >> 32;
			if (columnCount > 0) { // 列级触发器: info6 中按两个字节存放列号
				int columnId;
				int[] columnIndicies = new int[(int) columnCount];
				String[] columnNames = new String[(int) columnCount];
				SQLTable sqlTable = null;
				try {
					sqlTable = this.select("SELECT COLID,NAME FROM SYSCOLUMNS WHERE ID=?", new Object[] { pid });
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				for (int i = 0; i < columnCount; i++) {
					columnId = (info6[i * 2] & 0xFF) | ((info6[i * 2 + 1] & 0xFF) << 8);
					columnIndicies[i] = columnId;
					if (sqlTable != null) {
						if (sqlTable.getRowCount() > 0) {
							for (int col = 0; col < sqlTable.getRowCount(); col++) {
								if (Integer.parseInt(sqlTable.getRow(col).getValue(0).toString()) == columnId) {
									columnNames[i] = sqlTable.getRow(col).getValue(1).toString();
								}
							}
						}
					}
				}
				trigger.setColumnIndicies(columnIndicies);
				trigger.setColumnNames(columnNames);
			}
		}
		trigger.setUType(hasColumns ? 'C' : 'T');
		String rsType = rs.getString(index++);
		if ("R".equals(rsType)) {
			trigger.setRsType('R');
		} else {
			trigger.setRsType('S');
		}
		trigger.setAliasOld(StringUtil.trimToEmpty(rs.getString(index++)));
		trigger.setAliasNew(StringUtil.trimToEmpty(rs.getString(index++)));
		String type = rs.getString(index++);
		// Base type 'D' is a database trigger, 'S' schema, 'T' table and 'V' view; only the last
		// two record the table name, and any other letter leaves the trigger type unset.
		switch (type.charAt(0)) {
			case 'D':
				trigger.setTriggerType(Trigger.TRIGGER_TYPE_DATABSAE);
				break;
			case 'S':
				trigger.setTriggerType(Trigger.TRIGGER_TYPE_SCHEMA);
				break;
			case 'T':
				trigger.setTriggerType(Trigger.TRIGGER_TYPE_TABLE);
				trigger.setTableName(tableName);
				break;
			case 'V':
				trigger.setTriggerType(Trigger.TRIGGER_TYPE_VIEW);
				trigger.setTableName(tableName);
				break;
		}
		trigger.setTriggerEvent(rs.getString(index++));
		// Events backup and restore, in any case, are rewritten to BACKUP DATABASE and RESTORE
		// DATABASE with a trailing space.
		if (StringUtil.equalsIgnoreCase(trigger.getTriggerEvent(), "backup")) {
			trigger.setTriggerEvent("BACKUP DATABASE ");
		}
		if (StringUtil.equalsIgnoreCase(trigger.getTriggerEvent(), "restore")) {
			trigger.setTriggerEvent("RESTORE DATABASE ");
		}
		if (trigger.getTriggerEvent() != null && trigger.getTriggerEvent().toUpperCase().contains("TIMER")) {
			Timer timer = new Timer();
			int offset = 0;
			long sched = (info1 >> 8) & 0xF;
			timer.setType((int) sched);
			// Timer frequency fields: INFO3 bits 32 to 39 the interval, bits 40 to 47 the
			// sub-interval, and the int cast of INFO3 >> 48 the minute interval.
			byte freq_interval = (byte) (int) (info3 >> 32);
			byte freq_sub_interval = (byte) (int) (info3 >> 40);
			int freq_minute_interval = (int) (info3 >> 48);
			timer.setFreqenceInterval(freq_interval);
			timer.setFreqenceSubInterval(freq_sub_interval);
			timer.setFreqenceMinuteInterval(freq_minute_interval);

			// 解析timer buf中的日期
			boolean no_end_date_flag = info6[0] == 0;
			offset += 1;
			byte data[] = new byte[12];
			System.arraycopy(info6, offset, data, 0, 3);
			byte[] dt = Trigger.dm_date_decode(data);
			// The year is two little-endian bytes of the decoded date: 0x10 and 0x01 give 16 + 256
			// = 272.
			short year = (short) ((dt[0] & 0xFF) + ((dt[1] << 8) & 0xFF00));
			int month = dt[2];
			int day = dt[3];
			String datetime = year + "-" + month + "-" + day;
			offset += 3;
			System.arraycopy(info6, offset, data, 0, 5);
			dt = Trigger.dm_time_decode(data);
			int hour = dt[4];
			int minute = dt[5];
			int second = dt[6];
			datetime += " " + hour + ":" + minute + ":" + second;
			offset += 5;
			timer.setDuringStartDate(datetime);
			if (!no_end_date_flag) {
				System.arraycopy(info6, offset, data, 0, 3);
				dt = Trigger.dm_date_decode(data);
				year = (short) ((dt[0] & 0xFF) + ((dt[1] << 8) & 0xFF00));
				month = dt[2];
				day = dt[3];
				datetime = year + "-" + month + "-" + day;
				offset += 3;
				System.arraycopy(info6, offset, data, 0, 5);
				dt = Trigger.dm_time_decode(data);
				hour = dt[4];
				minute = dt[5];
				second = dt[6];
				datetime += " " + hour + ":" + minute + ":" + second;
				offset += 5;
				timer.setDuringEndDate(datetime);
			} else {
				offset += 8;
				timer.setDuringEndDate("");
			}

			// 解析timer buf中的时间
			System.arraycopy(info6, offset, data, 0, 5);
			dt = Trigger.dm_time_decode(data);
			hour = dt[4];
			minute = dt[5];
			second = dt[6];
			datetime = hour + ":" + minute + ":" + second;
			offset += 5;
			timer.setStartTime(datetime);

			System.arraycopy(info6, offset, data, 0, 5);
			dt = Trigger.dm_time_decode(data);
			hour = dt[4];
			minute = dt[5];
			second = dt[6];
			datetime = hour + ":" + minute + ":" + second;
			timer.setEndTime(datetime);
			trigger.setTimer(Trigger.buildTimerRate(timer));
		}
	}

	/**
	 * Columns 3 onwards are consumed by doFillTriggerInfo in order. BASE_OBJECT_TYPE is 'V' or 'T'
	 * when INFO1 bit 0x02 is set, depending on the parent's subtype; otherwise 'D' when (INFO1/64)
	 * & 3 is 1, and 'S' else.
	 */
	@Override
	public void fillTriggerInfo(Session session, Trigger[] triggers) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = this.getTriggerResultSetProcessor(session, triggers, (rs, trigger) -> {
			doFillTriggerInfo(session, trigger, rs, 3);
			return true;
		});
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT TRIG_OBJ.SCH_NAME,TRIG_OBJ.NAME,TRIG_OBJ.INFO1 ,TRIG_OBJ.INFO3 ");
		sql.append(",TRIG_OBJ.SCH_NAME SCH_OBJ_NAME");
		sql.append(",OBJ_SCH_OBJ.NAME OBJ_SCH_OBJ_NAME,TRI_TXT.TXT,TRIG_OBJ.INFO6");
		sql.append(",TRIG_GET_IS_INSERT_FROM_INFO3(TRIG_OBJ.INFO3)");
		sql.append(",TRIG_GET_IS_DELETE_FROM_INFO3(TRIG_OBJ.INFO3)");
		sql.append(" ,TRIG_GET_IS_UPDATE_FROM_INFO3(TRIG_OBJ.INFO3)");
		sql.append(",TRIG_GET_TAB_OR_COL_LEVEL_FROM_INFO3(TRIG_OBJ.INFO3)");
		sql.append(",TRIG_OBJ.PID");
		sql.append(",TRIG_GET_ROW_OR_STMT_FROM_INFO1(TRIG_OBJ.INFO1)");
		sql.append(",TRIG_GET_OLD_ROW_NAME(TRIG_OBJ.ID)");
		sql.append(" ,TRIG_GET_NEW_ROW_NAME(TRIG_OBJ.ID)");
		sql.append(
				", CASE WHEN (( TRIG_OBJ.INFO1 & 0X02) <> 0) THEN (" + " CASE WHEN ( OBJ_SCH_OBJ.SUBTYPE$ = 'VIEW') THEN "
						+ "'V' ELSE 'T' END)" + " ELSE (CASE WHEN (( TRIG_OBJ.INFO1 / 64) & 0X03) = 0X01 THEN 'D' "
						+ "ELSE 'S' END)" + " END BASE_OBJECT_TYPE ");
		sql.append(",SF_GET_TRI_EVENT_FROM_INFO3(TRIG_OBJ.INFO3, TRIG_OBJ.INFO1) TRIG_EVENT");
		sql.append(" FROM (SELECT T_FOR_PRIV.*, SCH.NAME AS SCH_NAME FROM SYSOBJECTS T_FOR_PRIV");
		sql.append(",SYSOBJECTS AS SCH ");
		sql.append(" WHERE T_FOR_PRIV.SUBTYPE$ ='TRIG' ");
		sql.append(" AND T_FOR_PRIV.SCHID=SCH.ID ");
		sql.append(" AND SCH.TYPE$='SCH' AND ");
		sql.append(buildWhereSql("SCH.NAME", "T_FOR_PRIV.NAME", triggers, params));
		sql.append(" AND  T_FOR_PRIV.INFO1 & " + "0x00000020" + " = 0 ");
		sql.append(")TRIG_OBJ,");
		sql.append("SYSOBJECTS OBJ_SCH_OBJ,");
		sql.append("(SELECT ID,TXT FROM SYSTEXTS) TRI_TXT");
		sql.append(" WHERE  TRIG_OBJ.PID = OBJ_SCH_OBJ.ID AND TRIG_OBJ.ID=TRI_TXT.ID");
		super.select(processFillSql("dm.fillTriggerInfo", sql.toString(), triggers, params), params.toArray(), rsp);
	}

	/**
	 * Lists CLASS objects of one schema, skipping those whose SEQNO 0 text SQLUtil.classIsType
	 * accepts; getTypes includes exactly those instead. func returning false stops the scan.
	 */
	@Override
	public DMClass[] getClasses(Session session, final String schema, List<TransformObjectFilter> filters, Function<DMClass, Boolean> func) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<DMClass[]> rsp = new ResultSetProcessor<DMClass[]>() {
			@Override
			public DMClass[] process(ResultSet rs) throws SQLException {
				List<DMClass> classList = new ArrayList<DMClass>();
				while (rs.next()) {
					DMClass dmClass = new DMClass();
					dmClass.setSchemaName(schema);
					dmClass.setId(rs.getInt(1));
					dmClass.setName(rs.getString(2));
					String ddl = rs.getString(3);
					if (StringUtil.isNotEmpty(ddl)) {
						if (SQLUtil.classIsType(ddl)) {
							continue;
						}
					}
					if (isFiltered(dmClass, filters)) {
						continue;
					}
					if (func != null) {
						if (!func.apply(dmClass)) {
							break;
						} else {
							classList.add(dmClass);
						}
					} else {
						classList.add(dmClass);
					}
				}
				return classList.toArray(new DMClass[classList.size()]);
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT T_FOR_PRIV.ID,T_FOR_PRIV.NAME, TXT.TXT FROM SYSOBJECTS T_FOR_PRIV, SYSTEXTS TXT");
		sql.append(getCheckPrivStrFrom(session));
		sql.append(" WHERE T_FOR_PRIV.SUBTYPE$='CLASS' ");
		sql.append(" AND T_FOR_PRIV.ID = TXT.ID ");
		sql.append(" AND TXT.SEQNO = 0 ");
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
		sql.append(" AND T_FOR_PRIV.SCHID=(SELECT ID FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME=?)");
		params.add(schema);
		sql.append(buildNameMatchSql(filters, "T_FOR_PRIV.NAME", true, params));
		return super.select(sql.toString(), params, rsp, "dm.getClasses", new Object[] { schema });
	}



    /**
     * Fills class flags and source. Structure flags come only from the first row of each class:
     * INFO1 bit 0 encrypted, bit 1 encrypted body, bit 3 not final, bit 4 not instantiable; INFO2
     * above 0 names a parent class through the LEFT JOIN. SEQNO 0 text goes to the definition and
     * other pieces to the body.
     */
    @Override
    public void fillClassInfo(Session session, DMClass[] dmClasses) {
        this.setConnection(session.getConnection());
        ResultSetProcessor<DMClass> rsp = new ResultSetProcessor<DMClass>() {
            @Override
            public DMClass process(ResultSet rs) throws SQLException {
                Map<String, StringBuffer> defMap = new HashMap<>();
                Map<String, StringBuffer> bodyDefMap = new HashMap<>();

                Map<Object, DMClass> map = toMap(dmClasses, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
                while (rs.next()) {
                    String sch = rs.getString(1);
                    String tab = rs.getString(2);
                    String key = getKey(sch, tab, ignoreCase(session));
                    // defMap gets an entry even for rows of classes that were not requested, so
                    // later rows for that key skip the flag block; such entries are never copied
                    // to any object.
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

                    int seqno = rs.getInt(7);
                    String content = rs.getString(8);
                    if (seqno == 0) { // 当seqno为0时则为classDefinition表现形式，不为0时则为classBodyDefinition。
                        defMap.get(key).append(content);
                    } else {
                        bodyDefMap.get(key).append(content);
                    }
                }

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

    /**
     * Lists TYPE objects plus CLASS objects whose SEQNO 0 text classIsType accepts, the
     * counterpart of getClasses. func returning false stops the scan.
     */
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
                    if ((StringUtil.isNotEmpty(ddl)) && subType.equals("CLASS") && !SQLUtil.classIsType(ddl)) {
                        continue;
                    } else if (isFiltered(dmType, filters)) {
                        continue;
                    } else if (func != null && !func.apply(dmType)) {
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
        sql.append(" AND TXT.SEQNO = 0 ");
        sql.append(" AND T_FOR_PRIV.SCHID=(SELECT ID FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME=? )");
        params.add(schema);
        sql.append(buildNameMatchSql(filters, "T_FOR_PRIV.NAME", true, params));

        return super.select(sql.toString(), params, rsp, "dm.getTypes", new Object[]{schema});
    }

    /**
     * Same layout as fillClassInfo through the inherited getTypeResultSetProcessor: the first
     * lambda reads the structure flags, the second sends SEQNO 0 text to the definition and every
     * other piece to the body.
     */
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

            return true;
        }, (rs, def, bodyDef) -> {
            int seqno = rs.getInt(7);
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
        // The subtype argument closes and reopens the quotes buildObjSql puts around it, giving
        // (T.SUBTYPE$ = 'TYPE' OR T.SUBTYPE$='CLASS').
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

    /**
     * Lists directory objects (TYPE$ 'DIR'); they have no schema. func returning false stops the
     * scan.
     */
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

    /**
     * Reads each directory's INFO6 through BINTOCHAR, matched by name; the inherited directory
     * processor stores the value.
     */
    @Override
    public void fillDirectoryInfo(Session session, Directory[] directories) {

        this.setConnection(session.getConnection());

        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT NAME, BINTOCHAR(INFO6)");
        sql.append(" FROM SYSOBJECTS ");
        sql.append(" WHERE TYPE$='DIR' AND ");
        sql.append(buildWhereSql(null, "NAME", directories, params));

        super.select(processFillSql("dm.fillDirectoryInfo", sql.toString(), directories, params), params, getDirectoryResultSetProcessor(session, directories, null, false));
    }

    /**
     * Lists context objects (SUBTYPE$ 'CONTEXT'), filtering in SQL and through isFiltered.
     */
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

    /**
     * Contexts have no schema, so rows are looked up with a null schema key. INFO5 and INFO6 hold
     * the target schema and name after a two-byte prefix: a 10-byte value is decoded from offset 2
     * for 8 bytes, using the charset picked by the unicode flag.
     */
    @Override
    public void fillContextInfo(Session session, Context[] contexts) {

        this.setConnection(session.getConnection());
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
                Map<Object, Context> map = toMap(contexts, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
                while (rs.next()) {
                    String tab = rs.getString(1);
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

    /**
     * Reads version, charset, page size in KB and case sensitivity from V$INSTANCE, then fills ini
     * settings, system information, idle sessions and the instance count. These four steps are
     * independent: a failure is logged and the remaining steps still run.
     */
    @Override
    protected EstimateDbConfigParam doGetDbConfigParam(Session session, List<String> schemaNames, boolean estimateDbSize) {
        this.setConnection(session.getConnection());

        String sql = "SELECT SVR_VERSION ,SF_GET_UNICODE_FLAG(),SF_GET_PAGE_SIZE(), SF_GET_CASE_SENSITIVE_FLAG() FROM SYS.V$INSTANCE";
        ResultSetProcessor<EstimateDbConfigParam> rsp = new ResultSetProcessor<EstimateDbConfigParam>() {
            @Override
            public EstimateDbConfigParam process(ResultSet rs) throws SQLException {
                EstimateDbConfigParam param = new EstimateDbConfigParam();
                if (rs.next()) {
                    param.setVersion(StringUtil.trim(rs.getString(1)));
                    // The unicode flag indexes Globals.CHARSET_NAME_ARR to give the charset name;
                    // page size is divided by 1024, so 8192 becomes 8.
                    param.setCharSet(Globals.CHARSET_NAME_ARR[rs.getInt(2)]);
                    param.setPageSize(rs.getInt(3) / 1024);
                    param.setCaseSensitive(rs.getBoolean(4));
                }
                return param;
            }
        };
        EstimateDbConfigParam configParam = super.select(sql, rsp);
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
    /**
     * Counts GV$INSTANCE rows; the value is cast to Long, so a dm.fillInstanceNum replacement must
     * return a value of that type.
     */
    private void fillInstanceNum(Session session, EstimateDbConfigParam configParam) {
        this.setConnection(session.getConnection());
        String sql = "SELECT COUNT(*) FROM SYS.GV$INSTANCE";
        sql = sqlProperties.getProperty("dm.fillInstanceNum", sql);
        long value = (Long) super.select(sql).getRow(0).getValue(0);
        configParam.setInstanceNum((int) value);
    }
    /**
     * Copies three ini values; TIME_ZONE is parsed as an integer offset and converted by
     * converOffsetToTimeZone, and a non-numeric value throws and is logged by the caller.
     */
    private void fillDmIniInfo(Session session, EstimateDbConfigParam configParam) {
        this.setConnection(session.getConnection());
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
                        int timeZone = Integer.valueOf(value);
                        configParam.setTimeZone(converOffsetToTimeZone(timeZone));
                    }
                }
                return null;
            }
        };
        super.select(sqlProperties.getProperty("dm7.getDbConfigParam.fillTimeZone", sql), rsp);
    }

    /**
     * Rows with zero total disk size are excluded; if several rows remain, the last one's values
     * win.
     */
    private void fillSystemInfo(Session session, EstimateDbConfigParam configParam) {
        this.setConnection(session.getConnection());
        String sql = "SELECT N_CPU,TOTAL_PHY_SIZE,TOTAL_DISK_SIZE,FREE_DISK_SIZE FROM V$SYSTEMINFO WHERE TOTAL_DISK_SIZE>0";
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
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

    /**
     * Idle connections are MAX_SESSIONS minus current sessions: 1000 and 37 give 963.
     */
    private void fillIdleConnection(Session session, EstimateDbConfigParam configParam) {
        this.setConnection(session.getConnection());
        String sql = "SELECT (SELECT PARA_VALUE FROM SYS.V$DM_INI WHERE PARA_NAME = 'MAX_SESSIONS')MAX_SESSIONS,(SELECT COUNT(*) FROM SYS.V$SESSIONS) USED";
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    int max = rs.getInt(1);
                    int used = rs.getInt(2);
                    configParam.setIdleConnection(max - used);
                }
                return null;
            }
        };
        super.select(sqlProperties.getProperty("dm7.getDbConfigParam.fillIdleSession", sql), rsp);
    }

    /**
     * Builds a V$SQL_HISTORY query with optional start and end bounds on START_TIME. Dates are
     * inlined as literals with each single quote doubled, so a'b becomes 'a''b'.
     */
    @Override
    public String getSqlObtainSql(String startDate, String endDate, List<String> schemaList, boolean slow) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT TOP_SQL_TEXT FROM V$SQL_HISTORY");

        boolean hasWhere = false;
        if (StringUtil.isNotEmpty(startDate)) {
            if (!hasWhere) {
                sql.append(" WHERE ");
                hasWhere = true;
            } else {
                sql.append(" AND ");
            }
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



    /**
     * Fills definitions for one item type. Some types delegate to full fill methods; others build
     * DDL here from filled fields: CREATE SCHEMA "S"; for schemas, CREATE [PUBLIC] SYNONYM ... FOR
     * "schema"."object" for synonyms, CREATE DIRECTORY "D" AS 'path'; for directories and CREATE
     * CONTEXT "C" USING "S"."P" for contexts. Unknown types are ignored.
     */
    @Override
    protected void doFillDefinition(Session session, int itemType, List<TransformObject> dbObjectList,
            boolean containSub) {
        setConnection(session.getConnection());
        switch (itemType) {
        case ItemType.TABLE:
            fillTableDefinition(session, dbObjectList.toArray(new Table[0]), containSub);
            break;
        case ItemType.VIEW:
            fillViewDefinition(session, dbObjectList.toArray(new Table[0]), containSub);
            break;
        case ItemType.SCHEMA:
            for (TransformObject to : dbObjectList) {
                StringBuilder ddl = new StringBuilder();
                ddl.append("CREATE SCHEMA \"").append(SQLUtil.processDoubleQuoteOfName(to.getName())).append('\"')
                        .append(";");
                to.setDefinition(ddl.toString());
            }
            break;
        case ItemType.SEQUENCE:
            List<Object> params = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            // Sequence DDL comes from SEQDEF(T.ID, 1) as the third column and is stored by the
            // inherited define processor.
            query.append(buildObjSql(dbObjectList.toArray(new Sequence[0]), params, "SEQ", "SEQDEF(T.ID, 1)"));
            super.select(query.toString(), params,
                    getDefineResultSetProcessor(session, dbObjectList.toArray(new Sequence[0])));
            break;
        case ItemType.PROCEDURE:
        case ItemType.FUNCTION:
            // containSub is passed as onlyDef, so with containSub true only the definitions are
            // filled.
            doFillPfInfo(session, dbObjectList.toArray(new Procedure[0]), null, containSub);
            break;
        case ItemType.PACKAGE:
            fillPackageInfo(session, dbObjectList.toArray(new DMPackage[0]));
            break;
        case ItemType.SYNONYM_PRIVATE:
        case ItemType.SYNONYM_PUBLIC:
            // Public and private synonyms both go through fillSynonymInfo before their DDL is
            // written; only private ones get a schema prefix.
            fillSynonymInfo(session, dbObjectList.toArray(new Synonym[0]));
            for (TransformObject to : dbObjectList) {
                StringBuilder ddl = new StringBuilder();
                ddl.append("CREATE ");
                if (to.getType() == ItemType.SYNONYM_PUBLIC) {
                    ddl.append("PUBLIC ");
                }
                ddl.append("SYNONYM ").append('"');
                if (to.getType() == ItemType.SYNONYM_PRIVATE) {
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
        case ItemType.CLASS:
            fillClassInfo(session, dbObjectList.toArray(new DMClass[0]));
            break;
        case ItemType.TRIGGER:
            params = new ArrayList<>();
            query = new StringBuilder();
            query.append("SELECT B.SCH,B.NAME,A.TXT FROM SYS.SYSTEXTS A,");
            query.append("(").append(buildObjSql(dbObjectList.toArray(new Trigger[0]), params, "TRIG", "ID"))
                    .append(")").append(" B");
            query.append(" WHERE A.ID=B.ID");
            super.select(query.toString(), params,
                    getDefineResultSetProcessor(session, dbObjectList.toArray(new Trigger[0])));
            break;
        case ItemType.MVIEW:
            // Each materialized view costs one VIEWDEF query; ";" is added when missing, and with
            // containSub a COMMENT ON VIEW statement follows when the view has a comment.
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
        case ItemType.TYPE:
            fillTypeInfo(session, dbObjectList.toArray(new DMType[0]));
            break;
        case ItemType.DIRECTORY:
            fillDirectoryInfo(session, dbObjectList.toArray(new Directory[0]));
            for (TransformObject to : dbObjectList) {
                StringBuilder ddl = new StringBuilder();
                ddl.append("CREATE DIRECTORY ").append('"').append(SQLUtil.processDoubleQuoteOfName(to.getName()))
                        .append('"');
                ddl.append(" AS '").append(SQLUtil.processSingleQuoteOfName(((Directory) to).getPath())).append('\'');
                ddl.append(';');
                to.setDefinition(ddl.toString());
            }
            break;
        case ItemType.CONTEXT:
            fillContextInfo(session, dbObjectList.toArray(new Context[0]));
            for (TransformObject to : dbObjectList) {
                StringBuilder ddl = new StringBuilder();
                ddl.append("CREATE CONTEXT ").append('"').append(SQLUtil.processDoubleQuoteOfName(to.getName()))
                        .append('"');
                ddl.append(" USING ");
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

    /**
     * Tablespaces, scheduler programs and schedules, and jobs have their own lookups; every other
     * supported type is a SYSOBJECTS query by type or subtype, and unlisted types return false.
     * Global object types match by name alone, schema objects by schema and name.
     */
    @Override
    public boolean isDbObjectExist(Session session, TransformObject dbObject, int itemType) {

        setConnection(session.getConnection());
        StringBuffer sql = new StringBuffer();
        SQLTable sqlTable = null;

        if (itemType == ItemType.TABLE_SAPCE) {
            sql.append("SELECT 1 FROM V$TABLESPACE WHERE NAME=?");
            sqlTable = super.select(sql.toString(), new Object[] { dbObject.getName() });
            if (sqlTable.getRowCount() > 0) {
                return true;
            } else {
                return false;
            }
        } else if (itemType == ItemType.PROGRAM) {
            if (!isDbmsSchedulerExist(session)) {
                return false;
            }
            sql.append("SELECT 1 FROM USER_SCHEDULER_PROGRAMS WHERE PROGRAM_NAME = ?");
            // Scheduler program and schedule names are compared in upper case, and false is
            // returned when the scheduler views cannot be read.
            sqlTable = super.select(sql.toString(), new Object[] { dbObject.getName().toUpperCase() });
            if (sqlTable.getRowCount() > 0) {
                return true;
            } else {
                return false;
            }
        } else if (itemType == ItemType.SCHEDULE) {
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
        } else if (itemType == ItemType.JOB) {
            Job job = (Job) dbObject;
            boolean enviroment = false;
            try {
                // A job name that parses as an integer is looked up in SYSJOB.USER_JOBS, and true
                // also needs the SYSJOB tables; a non-numeric name such as NIGHTLY throws
                // NumberFormatException and is looked up among scheduler jobs in upper case
                // instead.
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
            if (enviroment && sqlTable.getRowCount() > 0) {
                return true;
            } else {
                return false;
            }
        }
        sql.append("SELECT 1 FROM SYSOBJECTS WHERE ");
        String schemaName = dbObject.getSchemaName();
        switch (itemType) {
        case ItemType.PROCEDURE:
        case ItemType.FUNCTION:
            sql.append(" SUBTYPE$ = 'PROC'");
            break;
        case ItemType.TRIGGER:
            sql.append(" SUBTYPE$ = 'TRIG'");
            break;
        case ItemType.QUERY:
        case ItemType.TABLE:
            sql.append(" SUBTYPE$ = 'UTAB'");
            break;
        case ItemType.VIEW:
            sql.append(" SUBTYPE$ = 'VIEW'");
            break;
        case ItemType.USER:
            sql.append(" (TYPE$='UR' AND SUBTYPE$='USER')");
            break;
        case ItemType.ROLE:
            sql.append(" (TYPE$='UR' AND SUBTYPE$='ROLE')");
            break;
        case ItemType.SYNONYM_PRIVATE:
            sql.append(" SUBTYPE$ = 'SYNOM'");
            break;
        case ItemType.SYNONYM_PUBLIC:
            sql.append(" TYPE$='DSYNOM' AND (INFO1&0X01=0X00 OR INFO1&0X01=0X01)");
            break;
        case ItemType.TYPE:
            sql.append(" (SUBTYPE$ = 'TYPE' OR SUBTYPE$ = 'CLASS')");
            break;
        case ItemType.SEQUENCE:
            sql.append(" SUBTYPE$ = 'SEQ'");
            break;
        case ItemType.PACKAGE:
            sql.append(" SUBTYPE$ = 'PKG'");
            break;
        case ItemType.PROFILE:
            sql.append(" (TYPE$='PROFILE' AND SUBTYPE$='PROFILE')");
            break;
        case ItemType.CLASS:
            sql.append(" SUBTYPE$ = 'CLASS'");
            break;
        case ItemType.DIRECTORY:
            sql.append(" TYPE$='DIR' ");
            break;
        case ItemType.CONTEXT:
            sql.append(" SUBTYPE$ = 'CONTEXT'");
            break;
        case ItemType.MVIEW:
            sql.append("SUBTYPE$ = 'VIEW' AND (INFO1 & 0X001FFFE0)!=0 ");
            break;
        default:
            return false;
        }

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

    /**
     * Probes SYSJOB.SYSJOBS; any error is printed and taken to mean the job tables cannot be used.
     */
    private boolean isJobEnviromentExist(Session session) {
        setConnection(session.getConnection());
        String sql = "SELECT 1 FROM SYSJOB.SYSJOBS";
        try {
            super.select(sql.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Probes USER_SCHEDULER_PROGRAMS; any error is printed and taken to mean the scheduler views
     * cannot be used.
     */
    private boolean isDbmsSchedulerExist(Session session) {
        setConnection(session.getConnection());
        String sql = "SELECT 1 FROM USER_SCHEDULER_PROGRAMS";
        try {
            super.select(sql.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Non-huge tables: pages times page size, so 100 pages of 8192 give 819200 bytes. Huge tables:
     * HUGE_TABLE_USED_SPACE times 1, then multiplied by 1024 twice, so 3 becomes 3145728. Any
     * failure records 0 for that table and the loop continues.
     */
    @Override
    public void fillTableUsed(Session session, Table[] tables) {
        setConnection(session.getConnection());
        ResultSetProcessor<Long> rsProcessor = new ResultSetProcessor<Long>() {
            @Override
            public Long process(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    // 非巨表：页数*页大小
                    // 巨表：占用空间(M)*1
                    return rs.getLong(1) * rs.getInt(2);
                }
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
                    used = used * 1024 * 1024;
                }
                table.setUsed(used);
            } catch (Throwable e) {
                // sql执行异常时，大小记为0
                table.setUsed(0);
            }
        }
    }

    /**
     * One SF_GET_TABLE_COUNT query per table; no row gives -1, and a failure keeps the previous
     * count.
     */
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

    /**
     * Lists distinct partition group names (SUBTYPE$ 'PGRP').
     */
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
        String sql = "SELECT DISTINCT NAME FROM SYSOBJECTS WHERE SUBTYPE$='PGRP'";
        return super.select(sql, rsProcessor);
    }

    /**
     * Lists distinct tablespace group names from SYSTSGROUPS.
     */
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
        // Each parameter name is tested by substring against the five format fragments, and a
        // later row for the same key overwrites an earlier one.
        setConnection(session.getConnection());
        ResultSetProcessor<Map<String, String>> rsProcessor = new ResultSetProcessor<Map<String, String>>() {
            @Override
            public Map<String, String> process(ResultSet rs) throws SQLException {
                Map<String, String> map = new HashMap<>();
                while (rs.next()) {
                    String name = rs.getString(1);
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

    /**
     * After the base summary, marks partitioned indexes when FILL_INDEX is requested; a null or
     * empty strategy set stops here.
     */
    @Override
    public void fillTableInfoSummary(Session session, Table[] tables, Set<DbFillStrategy> tableInfoStrategies) {
        super.fillTableInfoSummary(session, tables, tableInfoStrategies);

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
        // Indexes already on the tables are keyed by schema, table and index name, and XTYPE bit 4
        // or 8 marks them partitioned. Catalog indexes not already on the tables are ignored.
        setConnection(session.getConnection());
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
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
                    String key = getKey(schemaName, tableName, indexName, ignoreCase(session));
                    Index index = indexMap.get(key);
                    if (index == null) {
                        continue;
                    }
                    // XTYPE=4 : 局部分区索引
                    // XTYPE=8 : 全局分区索引
                    int xtype = rs.getInt(4);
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
        sql.append(buildWhereSql("SCH.NAME", "T.NAME", tables, params));
        sql.append(" ) TAB ,(SELECT ID,XTYPE FROM SYSINDEXES) INDS");
        sql.append(" WHERE TAB.ID=OBJ_INDS.PID AND INDS.ID=OBJ_INDS.ID ORDER BY INDEX_NAME ASC");
        super.select(sql.toString(), params, rsp);
    }



	/**
	 * Lists system privilege names granted to the fixed grantee id 67108864, with OBJID and COLID
	 * -1 selecting grants not tied to an object or column.
	 */
	public List<String> getAllSysPrivileges(Session session) {
		setConnection(session.getConnection());
		ResultSetProcessor<List<String>> rsp = new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> privList = new ArrayList<String>();
				while (rs.next()) {
					privList.add(rs.getString(1));
				}
				return privList;
			}
		};
		StringBuilder sql = new StringBuilder();
		
		sql.append("SELECT  SF_GET_SYS_PRIV(privid) FROM SYSGRANTS WHERE URID = ");
		sql.append(67108864);
		sql.append(" AND OBJID = -1 AND COLID = -1;");
		
		return select(sql.toString(), rsp);
	}
	
	/**
	 * Returns SF_GET_PAGE_SIZE(), or 0 when no row comes back.
	 */
	public int getPageSize(Session session) {
		setConnection(session.getConnection());
		ResultSetProcessor<Integer> rsp = new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				if(rs.next()) {
					return rs.getInt(1);
				} else {
					return 0;
				}
			}
		};
		String sql = "SELECT SF_GET_PAGE_SIZE()";
		return select(sql, rsp);
	}

	/**
	 * Returns SF_GET_EXTENT_SIZE(), or 0 when no row comes back.
	 */
	public int getExtentSize(Session session) {
		setConnection(session.getConnection());
		ResultSetProcessor<Integer> rsp = new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				if(rs.next()) {
					return rs.getInt(1);
				} else {
					return 0;
				}
			}
		};
		String sql = "SELECT SF_GET_EXTENT_SIZE()";
		return select(sql, rsp);
	}

	/**
	 * Returns the PWD_MIN_LEN ini value, or 0 when no row comes back.
	 */
	public int getPwdMinLength(Session session) {
		setConnection(session.getConnection());
		ResultSetProcessor<Integer> rsp = new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				if(rs.next()) {
					return rs.getInt(1);
				} else {
					return 0;
				}
			}
		};
		String sql = "SELECT PARA_VALUE FROM SYS.V$DM_INI WHERE PARA_NAME='PWD_MIN_LEN'";
		return select(sql, rsp);
	}
	
	/**
	 * Returns the RESOURCE_FLAG ini value, or 0 when no row comes back.
	 */
	public  int getResourceFlag(Session session) {
		setConnection(session.getConnection());
		ResultSetProcessor<Integer> rsp = new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				if(rs.next()) {
					return rs.getInt(1);
				} else {
					return 0;
				}
			}
		};
		String sql = "SELECT PARA_VALUE FROM SYS.V$DM_INI WHERE PARA_NAME='RESOURCE_FLAG'";
		return select(sql, rsp);
	}
	
	/**
	 * The name filter is built without a leading keyword and prefixed with WHERE here; func
	 * returning false stops the list.
	 */
	@Override
	public TableSpace[] getTableSpaces(Session session, List<TransformObjectFilter> filters, Function<TableSpace, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<List<TableSpace>> rsp = new ResultSetProcessor<List<TableSpace>>() {
			@Override
			public List<TableSpace> process(ResultSet rs) throws SQLException {
				List<TableSpace> tableSpaceList = new ArrayList<>();
				while(rs.next()) {
					TableSpace ts = new TableSpace();
					ts.setName(rs.getString(1));
					if (func != null && !func.apply(ts)) {
						break;
					}
					tableSpaceList.add(ts);
				}
				return tableSpaceList;
			}
		};
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT NAME FROM SYS.V$TABLESPACE ");
		String nameMatchSql = buildNameMatchSql(filters, "NAME", false, params);
		if (StringUtil.isNotEmpty(nameMatchSql)) {
			sql.append(" WHERE ").append(nameMatchSql);
		}
		
		return super.select(sql.toString(), params, rsp, "dm.getTablespaces", null).toArray(new TableSpace[0]);
	}
	
	/**
	 * Resets each tablespace's data file list to null while building the lookup map, then adds one
	 * TableSpaceFile per V$DATAFILE row. Block size is taken from every row, the last winning.
	 * Total size is TOTAL_SIZE times block size divided by 1024 twice: 4096 pages of 8192 give 32.
	 * Zero or negative sizes leave fields unset; AUTO_EXTEND 1 or 0 sets on or off.
	 */
	@Override
	public void fillTableSpaceInfo(Session session, TableSpace[] tableSpaces) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				Map<Object, TableSpace> map = toMap(tableSpaces, t -> {
					t.setDataFileList(null);
					return getKey(t.getSchemaName(), t.getName(), ignoreCase(session));
				});
				
				while(rs.next()) {
					String tableSpaceName = rs.getString(1);
					String key = getKey(null, tableSpaceName, ignoreCase(session));
					TableSpace ts = null;
					ts =  map.get(key);
					if(ts==null) {
						continue;
					}
					String fileName = rs.getString(2);
					TableSpaceFile tsFile = new TableSpaceFile();
					tsFile.setFilePath(fileName);
					if(ts.getDataFileList()==null) {
						ts.setDataFileList(new ArrayList<TableSpaceFile>());
					}
					int auto = rs.getInt(3);
					if(auto ==1) {
						tsFile.setExtendType(TableSpaceFile.EXTEND_TYPE_ON);
					}else if(auto ==0) {
						tsFile.setExtendType(TableSpaceFile.EXTEND_TYPE_OFF);
					}
					
					long pageSize = rs.getLong(4);
					ts.setBlockSize(pageSize);
					
					long fileByte = rs.getLong(5);
					if( fileByte > 0 && ts.getBlockSize() > 0) {
						tsFile.setTotalSize(fileByte*ts.getBlockSize()/1024/1024) ;
					}
					
					long maxSize = rs.getLong(6);
					if( maxSize > 0) {
						tsFile.setMaxExtSize(maxSize);
					}
					
					long incrementBy = rs.getLong(7);
					if( incrementBy > 0) {
						tsFile.setNextExtSize(incrementBy);
					}
					ts.getDataFileList().add(tsFile);
				}
				
				return null;
			}
		};
		
		List<Object> params = new ArrayList<>();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT S.NAME,F.CLIENT_PATH,F.AUTO_EXTEND,F.PAGE_SIZE,F.TOTAL_SIZE,F.MAX_SIZE,F.NEXT_SIZE ");
		sql.append("FROM SYS.V$DATAFILE F LEFT JOIN SYS.V$TABLESPACE S ON F.GROUP_ID=S.ID WHERE ");
		sql.append(buildWhereSql(null, "S.NAME", tableSpaces, params));
		super.select(processFillSql("dm.fillTableSpaceInfo", sql.toString(), tableSpaces, params), params.toArray(), rsp);
	}
	
	/**
	 * Lists users (TYPE$ 'UR', SUBTYPE$ 'USER') with INFO1 = 0; func returning false stops the
	 * list.
	 */
	@Override
	public User[] getUsers(Session session, List<TransformObjectFilter> filters, Function<User, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<List<User>> rsp = new ResultSetProcessor<List<User>>() {
			@Override
			public List<User> process(ResultSet rs) throws SQLException {
				List<User> users = new ArrayList<>();
				User user = null;
				while(rs.next()) {
					user = new User();
					user.setName(rs.getString(1));
					if (func != null && !func.apply(user)) {
						break;
					}
					users.add(user);
				}
				return users;
			}
			
		};
		
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT NAME FROM SYSOBJECTS WHERE TYPE$='UR' AND SUBTYPE$='USER' AND INFO1=0 ");
		String nameMatchSql = buildNameMatchSql(filters, "NAME", true, params);
		sql.append(nameMatchSql);
		
		return super.select(sql.toString(), params, rsp, "dm.getUsers", null).toArray(new User[0]);
	}
	
	/**
	 * Gives each user a fresh UserInfo and privilege list, then reads all grants of those users.
	 * OBJID -1 is a system privilege (type 0); privilege name UNKNOWN is a role grant (type 2)
	 * keeping the role id as text; anything else is an object privilege (type 1) with object and
	 * column ids as text. Collected ids are then resolved by convertIdToName.
	 */
	@Override
	public void fillUsers(Session session, User[] users, List<Set<DbFillStrategy>> strategys) {
		setConnection(session.getConnection());
		List<Integer> objectIdList = new ArrayList<Integer>();
		List<Integer> columnIdList = new ArrayList<Integer>();
		final Map<Object, User> map = toMap(users, t -> {
			t.setUserInfo(new UserInfo());
			t.setDmPrivileges(new ArrayList<DMPrivilege>());
			return getKey(t.getSchemaName(), t.getName(), ignoreCase(session));
		});
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				
				while(rs.next()) {
					String userName = rs.getString(1);
					String key = getKey(null, userName, ignoreCase(session));
					User user = null;
					user =  map.get(key);
					if(user==null) {
						continue;
					}
					Integer objectId = rs.getInt(2);
					// Distinct object and column ids are gathered during the scan, so one lookup
					// query each can resolve them afterwards.
					if (objectId != -1 && !objectIdList.contains(objectId)) {
						objectIdList.add(objectId);
					}
					Integer colId = rs.getInt(3);
					if (colId != -1 && !columnIdList.contains(colId)) {
						columnIdList.add(colId);
					}
					String privilege = rs.getString(4);
					String grantable = rs.getString(5);
					if (objectId == -1) {
						DMPrivilege sysPrivilege = new DMPrivilege();
						sysPrivilege.setType(0);
						sysPrivilege.setPrivilege(privilege);
						sysPrivilege.setGrantable(StringUtil.equals(grantable,"Y"));
						user.getDmPrivileges().add(sysPrivilege);
						continue;
					}
					if (StringUtil.equals(privilege, "UNKNOWN")) {
						DMPrivilege rolePrivilege = new DMPrivilege();
						rolePrivilege.setType(2);
						rolePrivilege.setPrivilege(objectId.toString());
						rolePrivilege.setGrantable(StringUtil.equals(grantable,"Y"));
						user.getDmPrivileges().add(rolePrivilege);
						continue;
					}
					DMPrivilege objectPrivilege = new DMPrivilege();
					objectPrivilege.setType(1);
					objectPrivilege.setObjectName(objectId.toString());
					objectPrivilege.setColumnName(colId.toString());
					objectPrivilege.setPrivilege(privilege);
					objectPrivilege.setGrantable(StringUtil.equals(grantable,"Y"));
					user.getDmPrivileges().add(objectPrivilege);
				}
				
				return null;
			}
		};
		
		List<Object> params = new ArrayList<>();
		String nameMatchSql = buildWhereSql(null, "NAME", users, params);
		StringBuilder userSql = new StringBuilder();
		userSql.append("SELECT NAME,OBJID,COLID,PRIVI,GRANTABLE FROM (SELECT URID, OBJID, ");
		userSql.append("COLID, SF_GET_SYS_PRIV(PRIVID) PRIVI,GRANTABLE FROM SYSGRANTS) GRANTS, ");
		userSql.append("(SELECT ID,NAME FROM SYSOBJECTS WHERE type$='UR' and subtype$='USER' AND ");
		userSql.append(nameMatchSql).append(") OBJECTS WHERE GRANTS.URID=OBJECTS.ID");
		
		super.select(processFillSql("dm.fillUserPrivileges", userSql.toString(), users, params), params.toArray(), rsp);
		
		if (objectIdList.size() > 0) {
			Map<Integer, TransformObject> objectMap = getTransformObjectFromIds(session, objectIdList);
			Map<Integer, String> columnMap = getColumnFromIds(session, columnIdList);
			for (User user : users) {
				convertIdToName(user.getDmPrivileges(), objectMap, columnMap);
			}
		}
		
	}
	
	/**
	 * Lists roles with INFO1 = 0 and INFO2 not 1; any failure returns an empty array.
	 */
	@Override
	public Role[] getRoles(Session session, List<TransformObjectFilter> filters, Function<Role, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<List<Role>> rsp = new ResultSetProcessor<List<Role>>() {
			@Override
			public List<Role> process(ResultSet rs) throws SQLException {
				List<Role> roles = new ArrayList<>();
				Role role = null;
				while(rs.next()) {
					role = new Role();
					role.setName(rs.getString(1));
					if (func != null && !func.apply(role)) {
						break;
					}
					roles.add(role);
				}
				return roles;
			}
		};
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT NAME FROM SYSOBJECTS WHERE TYPE$='UR' AND SUBTYPE$='ROLE'  ");
		sql.append("AND (INFO2 IS NULL OR INFO2!=1) AND INFO1=0  ");
		String nameMatchSql = buildNameMatchSql(filters, "NAME", true, params);
		if (StringUtil.isNotEmpty(nameMatchSql)) {
			sql.append(nameMatchSql);
		}
		try {
			return super.select(sql.toString(), params, rsp, "dm.getRoles", null).toArray(new Role[0]);
		} catch (Exception e) {
			return new Role[0];
		}
	}
	
	/**
	 * Same grant decoding as fillUsers, applied to roles, each of which starts with a fresh
	 * privilege list.
	 */
	@Override
	public void fillRoles(Session session, Role[] roles) {
		setConnection(session.getConnection());
		List<Integer> objectIdList = new ArrayList<Integer>();
		List<Integer> columnIdList = new ArrayList<Integer>();
		
		final Map<Object, Role> map = toMap(roles, t -> {
			t.setDmPrivileges(new ArrayList<DMPrivilege>());
			return getKey(t.getSchemaName(), t.getName(), ignoreCase(session));
		});
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				while(rs.next()) {
					String roleName = rs.getString(1);
					String key = getKey(null, roleName, ignoreCase(session));
					Role role = null;
					role =  map.get(key);
					if(role==null) {
						continue;
					}
					Integer objectId = rs.getInt(2);
					if (objectId != -1 && !objectIdList.contains(objectId)) {
						objectIdList.add(objectId);
					}
					Integer colId = rs.getInt(3);
					if (colId != -1 && !columnIdList.contains(colId)) {
						columnIdList.add(colId);
					}
					String privilege = rs.getString(4);
					String grantable = rs.getString(5);
					if (objectId == -1) {
						DMPrivilege sysPrivilege = new DMPrivilege();
						sysPrivilege.setType(0);
						sysPrivilege.setPrivilege(privilege);
						sysPrivilege.setGrantable(StringUtil.equals(grantable, "Y"));
						role.getDmPrivileges().add(sysPrivilege);
						continue;
					}
					if (StringUtil.equals(privilege, "UNKNOWN")) {
						DMPrivilege rolePrivilege = new DMPrivilege();
						rolePrivilege.setType(2);
						rolePrivilege.setPrivilege(objectId.toString());
						rolePrivilege.setGrantable(StringUtil.equals(grantable, "Y"));
						role.getDmPrivileges().add(rolePrivilege);
						continue;
					}
					DMPrivilege objectPrivilege = new DMPrivilege();
					objectPrivilege.setType(1);
					objectPrivilege.setObjectName(objectId.toString());
					objectPrivilege.setColumnName(colId.toString());
					objectPrivilege.setPrivilege(privilege);
					objectPrivilege.setGrantable(StringUtil.equals(grantable,"Y"));
					role.getDmPrivileges().add(objectPrivilege);
				}
				return null;
			}
		};
		List<Object> params = new ArrayList<>();
		String nameMatchSql = buildWhereSql(null, "NAME", roles, params);
		StringBuilder roleSql = new StringBuilder();
		roleSql.append("SELECT NAME,OBJID,COLID,PRIVI,GRANTABLE FROM (SELECT URID, OBJID, ");
		roleSql.append("COLID, SF_GET_SYS_PRIV(PRIVID) PRIVI,GRANTABLE FROM SYSGRANTS) GRANTS, ");
		roleSql.append("(SELECT ID,NAME FROM SYSOBJECTS WHERE type$='UR' and subtype$='ROLE' AND ");
		roleSql.append(nameMatchSql).append(") OBJECTS WHERE GRANTS.URID=OBJECTS.ID");
		super.select(processFillSql("dm.fillRolePrivileges", roleSql.toString(), roles, params), params.toArray(), rsp);
		if (objectIdList.size() > 0) {
			Map<Integer, TransformObject> objectMap = getTransformObjectFromIds(session, objectIdList);
			Map<Integer, String> columnMap = getColumnFromIds(session, columnIdList);
			for (Role role : roles) {
				convertIdToName(role.getDmPrivileges(), objectMap, columnMap);
			}
		}
	}
	
	/**
	 * Type 1: replaces the object id text with the object's name and schema and the column id with
	 * its name; -1 or unknown ids become null, and an unparsable id clears all three. Type 2:
	 * replaces the role id with its name, or null if unknown, and leaves unparsable values
	 * unchanged. Type 0 is untouched.
	 */
	private void convertIdToName(List<DMPrivilege> privileges, Map<Integer, TransformObject> objectMap, Map<Integer, String> columnMap) {
		if (privileges == null) {
			return;
		}
		for (DMPrivilege privilege : privileges) {
			if (privilege.getType() == 0) {
				continue;
			}
			if (privilege.getType() == 1) {
				try {
					Integer objectId = Integer.valueOf(privilege.getObjectName());
					Integer columnId = Integer.valueOf(privilege.getColumnName());
					if (objectId != -1 && objectMap.containsKey(objectId)) {
						TransformObject object = objectMap.get(objectId);
						privilege.setObjectName(object.getName());
						privilege.setSchemaName(object.getSchemaName());
					} else {
						privilege.setObjectName(null);
						privilege.setSchemaName(null);
					}
					
					if (columnId != -1 && columnMap != null && columnMap.containsKey(columnId)) {
						privilege.setColumnName(columnMap.get(columnId));
					} else {
						privilege.setColumnName(null);
					}
				} catch (Exception e) {
					privilege.setObjectName(null);
					privilege.setColumnName(null);
					privilege.setSchemaName(null);
				}
			} else {
				try {
					Integer objectId = Integer.valueOf(privilege.getPrivilege());
					if (objectId != -1 && objectMap.containsKey(objectId)) {
						TransformObject object = objectMap.get(objectId);
						privilege.setPrivilege(object.getName());
					} else {
						privilege.setPrivilege(null);
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Maps object id to a bare TransformObject holding its name and, when SCHID is not 0, the
	 * schema name; the schema is whichever SYSOBJECTS row has the SCHID as its id. Returns null
	 * for a null or empty list.
	 */
	private Map<Integer, TransformObject> getTransformObjectFromIds(Session session, List<Integer> objectIds) {
		if (objectIds == null || objectIds.size() == 0) {
			return null;
		}
		ResultSetProcessor<Map<Integer, TransformObject>> rsp = new ResultSetProcessor<Map<Integer, TransformObject>>() {
			@Override
			public Map<Integer, TransformObject> process(ResultSet rs) throws SQLException {
				Map<Integer, TransformObject> objectMap = new HashMap<>();
				while (rs.next()) {
					int id = rs.getInt(1);
					String name = rs.getString(2);
					int schId = rs.getInt(3);
					String schemaName = rs.getString(4);
					TransformObject object = new TransformObject();
					object.setName(name);
					if (schId != 0) {
						object.setSchemaName(schemaName);
					}
					objectMap.put(id, object);
				}
				return objectMap;
			}
		};
		List<Object> params = new ArrayList<>();
		params.addAll(objectIds);
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT OBJECTS.ID,OBJECTS.NAME,SCHEMAS.ID,SCHEMAS.NAME FROM ");
		sql.append("(SELECT ID,NAME,SCHID FROM SYSOBJECTS WHERE ID IN ").append(doBuildInSql(objectIds.size()));
		sql.append(") OBJECTS,(SELECT ID,NAME FROM SYSOBJECTS) SCHEMAS WHERE OBJECTS.SCHID=SCHEMAS.ID");
		return super.select(sql.toString(), params, rsp,"dm.getObjectPrivilegeObjectName", null);
	}


	

	/**
	 * Maps each id to a name from SYSCOLUMNS rows whose ID is in the list; when one id matches
	 * several rows the last wins. Returns null for a null or empty list.
	 */
	private Map<Integer, String> getColumnFromIds(Session session,
			List<Integer> columnIds) {
		if (columnIds == null || columnIds.size() == 0) {
			return null;
		}
		
		ResultSetProcessor<Map<Integer, String>> rsp = new ResultSetProcessor<Map<Integer, String>>() {
			@Override
			public Map<Integer, String> process(ResultSet rs) throws SQLException {
				Map<Integer, String> columnMaps = new HashMap<Integer, String>() ;
				while (rs.next()) {
					Integer id = rs.getInt(1);
					String name = rs.getString(2);
					columnMaps.put(id, name) ;
				}
				return columnMaps;
			}
		};

		List<Object> params = new ArrayList<Object>();
		
		params.addAll(columnIds);
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ID,NAME FROM SYSCOLUMNS WHERE ID IN ");
		sql.append(doBuildInSql(columnIds.size()));
		
		return super.select(sql.toString(), params, rsp, "dm.getObjectPrivilegeColumnName", null);
	}

	/**
	 * Lists profiles; func returning false stops the scan, and filters apply only through SQL.
	 */
	@Override
	public Profile[] getProfiles(Session session, List<TransformObjectFilter> filters, Function<Profile, Boolean> func) {
		
		setConnection(session.getConnection());
		
		ResultSetProcessor<List<Profile>> rsp = new ResultSetProcessor<List<Profile>>() {
			@Override
			public List<Profile> process(ResultSet rs) throws SQLException {
				List<Profile> profileList = new ArrayList<Profile>();

				while (rs.next()) {
					Profile profile = new Profile();
					profile.setName(rs.getString(1));
					
					if (func != null) {
						if (!func.apply(profile)) {
							break;
						}
					}
					
					profileList.add(profile);
				}

				return profileList;
			}
		};

		List<Object> params = new ArrayList<Object>();

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT NAME FROM SYSOBJECTS WHERE TYPE$='PROFILE' AND SUBTYPE$='PROFILE' ");

		String nameMatchSql = buildNameMatchSql(filters, "NAME", false, params);
		if (StringUtil.isNotEmpty(nameMatchSql)) {
			// the base query already has a WHERE clause
			sql.append(" AND ").append(nameMatchSql);
		}
	
		return super.select(sql.toString(), params, rsp, "dm.getProfiles", null).toArray(new Profile[] {});
	}

	/**
	 * Matches profiles by name, marks them filled and copies the fourteen SYSPROFILES limits by
	 * position.
	 */
	@Override
	public void fillProfiles(Session session, Profile[] profiles) {
		setConnection(session.getConnection());
		
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {

				Map<Object, Profile> map = toMap(profiles, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session))) ;
				
				
				while (rs.next()) {
					
					String profileName = rs.getString(1) ;
					
					String key = getKey(null, profileName, ignoreCase(session)) ;
					Profile profile = null ;
					
					profile = map.get(key) ;
					if (profile == null) {
						continue;
					}
					profile.setFilled(true);
					
					profile.setSessionPerUser(rs.getInt(2));
					profile.setConnectIdleTime(rs.getInt(3));
					profile.setConnectTime(rs.getInt(4));
					profile.setCpuPerCall(rs.getInt(5));
					profile.setCpuPerSession(rs.getInt(6));
					profile.setMemSpace(rs.getInt(7));
					profile.setReadPerCall(rs.getInt(8));
					profile.setReadPerSession(rs.getInt(9));
					profile.setFailedLoginAttemps(rs.getInt(10));
					profile.setPasswordLifeTime(rs.getInt(11));
					profile.setPasswordReuseTime(rs.getInt(12));
					profile.setPasswordReuseMax(rs.getInt(13));
					profile.setPasswordLockTime(rs.getInt(14));
					profile.setPasswordGraceTime(rs.getInt(15));
				}

				return null;
			}
		};

		List<Object> params = new ArrayList<Object>();

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT PROFILE_OBJ.NAME, PROFILE.SESS_PER_USER, PROFILE.CONN_IDLE_TIME, PROFILE.CONNECT_TIME, ");
		sql.append("PROFILE.CPU_PER_CALL, PROFILE.CPU_PER_SESSION, PROFILE.MEM_SPACE, PROFILE.READ_PER_CALL, ");
		sql.append("PROFILE.READ_PER_SESSION, PROFILE.FAILED_NUM, PROFILE.LIFE_TIME, PROFILE.REUSE_TIME, ");
		sql.append("PROFILE.REUSE_MAX, PROFILE.LOCK_TIME, PROFILE.GRACE_TIME FROM (SELECT ID, NAME ");
		sql.append("FROM SYSOBJECTS WHERE TYPE$='PROFILE' AND SUBTYPE$='PROFILE') PROFILE_OBJ, (SELECT ID, ");
		sql.append("SESS_PER_USER,CONN_IDLE_TIME,CONNECT_TIME, CPU_PER_CALL, CPU_PER_SESSION,MEM_SPACE, ");	
		sql.append("READ_PER_CALL,READ_PER_SESSION,FAILED_NUM,LIFE_TIME,REUSE_TIME,REUSE_MAX, LOCK_TIME, ");	
		sql.append("GRACE_TIME FROM SYSPROFILES) PROFILE WHERE PROFILE_OBJ.ID = PROFILE.ID AND  ");
		
		sql.append(buildWhereSql(null, "NAME", profiles, params));

		super.select(processFillSql("dm.fillProfileInfo", sql.toString(), profiles, params), params.toArray(),rsp) ;

	}


	/**
	 * Lists scheduler jobs; the name filter is prefixed with WHERE only when it is non-empty.
	 */
	@Override
	public Job[] getJobs(Session session, List<TransformObjectFilter> filters, Function<Job, Boolean> func) {
		setConnection(session.getConnection());

		ResultSetProcessor<List<Job>> rsp = new ResultSetProcessor<List<Job>>() {
			@Override
			public List<Job> process(ResultSet rs) throws SQLException {
				List<Job> jobList = new ArrayList<Job>();

				while (rs.next()) {
					Job job = new Job();
					job.setName(rs.getString(1));
		
					if (isFiltered(job, filters)) {
						continue;
					}
					
					if (func != null) {
						if (!func.apply(job)) {
							break;
						}
					}
					
					jobList.add(job);
				}

				return jobList;
			}
		};

		List<Object> params = new ArrayList<Object>();

		String sql = "SELECT JOB_NAME FROM USER_SCHEDULER_JOBS";

		String nameMatchSql = buildNameMatchSql(filters, "JOB_NAME", false, params);
		if (StringUtil.isNotEmpty(nameMatchSql)) {
			sql += " WHERE ";
			sql += nameMatchSql;
		}

		return super.select(sql, params, rsp, "dm.getJobs", null).toArray(new Job[] {});
	}

	/**
	 * Reads scheduler job attributes by name and marks each job as the new version. Comments are
	 * decoded with the platform default charset. Each matched job costs two more queries, for
	 * notifications and arguments. The replacement query key is oracle.getJobs2.
	 */
	@Override
	public void fillJobInfo(Session session, Job[] jobs) {
		setConnection(session.getConnection());

		Map<Object, Job> map = toMap(jobs, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session))) ;
		
		ResultSetProcessor<List<Job>> rsp = new ResultSetProcessor<List<Job>>() {
			public List<Job> process(ResultSet rs) throws SQLException {
				while (rs.next()) {
					String sch = null;
					String tab = rs.getString(1);

					Job job = map.get(getKey(sch, tab, ignoreCase(session)));
					if (job == null) {
						continue;
					}
					job.setVersionNew(true);
					
					job.setAutoDrop(rs.getBoolean(2));
					byte[] commentBytes = rs.getBytes(3);
					job.setComments(commentBytes == null ? null : new String(commentBytes));
					job.setDestinationName(rs.getString(4));
					job.setEnabled(rs.getBoolean(5));
					job.setEndDate(rs.getString(6));
					job.setJobAction(rs.getString(7));
					job.setJobClass(rs.getString(8));
					job.setJobType(rs.getString(9));
					job.setNumberOfArguments(rs.getInt(10));
					job.setProgramName(rs.getString(11));
					job.setRepeatInterval(rs.getString(12));
					job.setScheduleName(rs.getString(13));
					job.setStartDate(rs.getString(14));
				
					job.setJobMails(getJobMails(session, job.getName()));		
					job.setJobArguments(getArguments(session,job.getName(), true));
				}

				return null;
			}
		};

		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT JOB_NAME,AUTO_DROP,COMMENTS,DESTINATION,ENABLED,END_DATE,");
		sql.append("JOB_ACTION,JOB_CLASS,JOB_TYPE,NUMBER_OF_ARGUMENTS,PROGRAM_NAME,");
		sql.append("REPEAT_INTERVAL,SCHEDULE_NAME,START_DATE");
		sql.append(" FROM USER_SCHEDULER_JOBS WHERE ");
		sql.append(buildWhereSql(null, "JOB_NAME", jobs, params)) ;
		
		super.select(processFillSql("oracle.getJobs2",sql.toString(), jobs, params), params.toArray(), rsp) ;
		
	}
	/**
	 * Lists one job's notifications; dm.getJobMails may replace the query with one taking the job
	 * name.
	 */
	private List<JobMail> getJobMails(Session session,String jobName){	
		setConnection(session.getConnection());
		ResultSetProcessor<List<JobMail>> rsp = new ResultSetProcessor<List<JobMail>>() {
			public List<JobMail> process(ResultSet rs) throws SQLException {
				List<JobMail> jobMails = new ArrayList<JobMail>();
				while (rs.next()) {
					JobMail jobMail = new JobMail();
					jobMail.setRecipient(rs.getString(1));
					jobMail.setSender(rs.getString(2));
					jobMail.setSubject(rs.getString(3));
					jobMail.setBody(rs.getString(4));
					jobMail.setEvent(rs.getString(5));
					jobMail.setFilterCondition(rs.getString(6));
					jobMails.add(jobMail);
				}
				
				return jobMails;
			}
			
		};
		
		String sql = "SELECT RECIPIENT,SENDER,SUBJECT,BODY,EVENT,FILTER_CONDITION FROM USER_SCHEDULER_NOTIFICATIONS WHERE JOB_NAME = ?";
		
		return super.select(sqlProperties.getProperty("dm.getJobMails", sql), new Object[]{jobName}, rsp);			
	}
	
	/**
	 * isJob chooses job arguments (position and value) or program arguments (position, name, type,
	 * default value, out flag); a null default leaves the value unset. Both queries can be
	 * replaced through dm.getArguments1 and dm.getArguments2.
	 */
	private List<Argument> getArguments(Session session,String name, boolean isJob){
		setConnection(session.getConnection());
		ResultSetProcessor<List<Argument>> rsp ;
		String sql ;
		if (isJob) {
			rsp = new ResultSetProcessor<List<Argument>>() {
				public List<Argument> process(ResultSet rs) throws SQLException {
					List<Argument> arguments = new ArrayList<Argument>();
					while (rs.next()) {
						Argument argument = new Argument();
						argument.setArgumentPosition(rs.getInt(1));
						argument.setValue(rs.getString(2));
						arguments.add(argument);						
					}
					return arguments;
				}
			};
			sql = sqlProperties.getProperty("dm.getArguments1","SELECT ARGUMENT_POSITION,VALUE FROM USER_SCHEDULER_JOB_ARGS WHERE JOB_NAME = ?") ;
		}else {
			rsp = new ResultSetProcessor<List<Argument>>() {
				public List<Argument> process(ResultSet rs) throws SQLException {
					List<Argument> arguments = new ArrayList<Argument>();
					while (rs.next()) {
						Argument argument = new Argument();
						argument.setArgumentPosition(rs.getInt(1));
						argument.setArgumentName(rs.getString(2));
						argument.setArgumentType(rs.getString(3));
						if(rs.getString(4)!= null){
							argument.setValue(rs.getString(4));
						}
						argument.setOutArgument(rs.getBoolean(5));
						arguments.add(argument);						
					}
					return arguments;
				}
			};
			sql = sqlProperties.getProperty("dm.getArguments2","SELECT ARGUMENT_POSITION,ARGUMENT_NAME,ARGUMENT_TYPE,DEFAULT_VALUE,OUT_ARGUMENT FROM USER_SCHEDULER_PROGRAM_ARGS WHERE PROGRAM_NAME = ?");
		}
		return super.select(sql,new Object[] {name}, rsp);
	}

	
	/**
	 * Lists scheduler programs; func returning false stops the scan.
	 */
	@Override
	public Program[] getPrograms(Session session, List<TransformObjectFilter> filters, Function<Program, Boolean> func) {
		setConnection(session.getConnection());

		ResultSetProcessor<Program[]> rsp = new ResultSetProcessor<Program[]>() {
			@Override
			public Program[] process(ResultSet rs) throws SQLException {
				List<Program> programs = new ArrayList<Program>();

				while (rs.next()) {
					Program program = new Program();
					program.setName(rs.getString(1));
		
					if (isFiltered(program, filters)) {
						continue;
					}
					if (func != null) {
						if (!func.apply(program)) {
							break;
						}
					}
					
					programs.add(program);
				}

				return programs.toArray(new Program[programs.size()]);
			}
		};

		List<Object> params = new ArrayList<Object>();

		String sql = "SELECT PROGRAM_NAME FROM USER_SCHEDULER_PROGRAMS";

		String nameMatchSql = buildNameMatchSql(filters, "PROGRAM_NAME", false, params);
		if (StringUtil.isNotEmpty(nameMatchSql)) {
			sql += " WHERE ";
			sql += nameMatchSql;
		}

		return super.select(sql, params, rsp, "dm.getPrograms", null);
	}

	/**
	 * Copies program type, action, argument count, enabled flag and comments, then reads each
	 * program's arguments with one query per program.
	 */
	@Override
	public void fillProgramInfo(Session session, Program[] programs) {
		setConnection(session.getConnection());

		ResultSetProcessor<Program[]> rsp = new ResultSetProcessor<Program[]>() {
			
			@Override
			public Program[] process(ResultSet rs) throws SQLException {
				Map<Object, Program> map = toMap(programs, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session))) ;

				while (rs.next()) {
					String sch = null;
					String tab = rs.getString(1);

					Program program = map.get(getKey(sch, tab, ignoreCase(session)));
					
					if (program == null) {
						continue;
					}
					
					program.setProgramType(rs.getString(2)) ;
					program.setProgramAction(rs.getString(3)) ;
					program.setNumberOfArguments(rs.getInt(4)) ;
					program.setEnabled(rs.getBoolean(5)) ;
					program.setComments(rs.getString(6)) ;
					program.setProgramArguments(getArguments(session,program.getName(), false));
					
				}
				return null ;
			}
		};

		List<Object> params = new ArrayList<Object>();

		StringBuffer sql = new StringBuffer() ;
		sql.append("SELECT PROGRAM_NAME, PROGRAM_TYPE,PROGRAM_ACTION")
			.append(",NUMBER_OF_ARGUMENTS,ENABLED,COMMENTS")
				.append(" FROM USER_SCHEDULER_PROGRAMS WHERE ") ;
		sql.append(buildWhereSql(null, "PROGRAM_NAME", programs, params)) ;
		
		super.select(processFillSql("dm.fillProgramInfo",sql.toString(), programs, params), params.toArray(), rsp) ;
	}

	/**
	 * Lists schedules; func returning false stops the scan.
	 */
	@Override
	public Schedule[] getSchedules(Session session, List<TransformObjectFilter> filters,
			Function<Schedule, Boolean> func) {
		setConnection(session.getConnection());

		ResultSetProcessor<Schedule[]> rsp = new ResultSetProcessor<Schedule[]>() {
			@Override
			public Schedule[] process(ResultSet rs) throws SQLException {
				List<Schedule> schedules = new ArrayList<Schedule>();

				while (rs.next()) {
					Schedule schedule = new Schedule();
					schedule.setName(rs.getString(1));
		
					if (isFiltered(schedule, filters)) {
						continue;
					}
					if (func != null) {
						if (!func.apply(schedule)) {
							break;
						}
					}
					
					schedules.add(schedule);
				}

				return schedules.toArray(new Schedule[schedules.size()]);
			}
		};

		List<Object> params = new ArrayList<Object>();

		String sql = "SELECT SCHEDULE_NAME FROM USER_SCHEDULER_SCHEDULES";

		String nameMatchSql = buildNameMatchSql(filters, "SCHEDULE_NAME", false, params);
		if (StringUtil.isNotEmpty(nameMatchSql)) {
			sql += " WHERE ";
			sql += nameMatchSql;
		}
		
		return super.select(sql, params, rsp, "dm.getSchedules", null);
	}

	/**
	 * Copies schedule details; CALENDAR, ignoring case and spaces, gives type 0, and anything
	 * else, empty included, gives 1.
	 */
	@Override
	public void fillScheduleInfo(Session session,Schedule[] schedules) {
		setConnection(session.getConnection());

		ResultSetProcessor<Schedule[]> rsp = new ResultSetProcessor<Schedule[]>() {
			
			@Override
			public Schedule[] process(ResultSet rs) throws SQLException {
				Map<Object, Schedule> map = toMap(schedules, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session))) ;

				while (rs.next()) {
					String sch = null;
					String tab = rs.getString(1);

					Schedule schedule = map.get(getKey(sch, tab, ignoreCase(session)));
					
					if (schedule == null) {
						continue;
					}
					String scheduleType = rs.getString(2);
					if (StringUtil.isNotEmpty(scheduleType) && scheduleType.trim().toUpperCase().equals("CALENDAR")) {
						schedule.setScheduleType(0);
					}else {
						schedule.setScheduleType(1);
					}
					schedule.setStartDate(rs.getString(3)) ;
					schedule.setRepeatInterval(rs.getString(4)) ;
					schedule.setEndDate(rs.getString(5)) ;
					schedule.setComments(rs.getString(6)) ;
				}
				return null ;
			}
		}; 
		
		List<Object> params = new ArrayList<Object>();

		StringBuffer sql = new StringBuffer() ;
		sql.append("SELECT SCHEDULE_NAME, SCHEDULE_TYPE,START_DATE,REPEAT_INTERVAL,END_DATE,COMMENTS")
			.append(" FROM USER_SCHEDULER_SCHEDULES WHERE ") ;
		sql.append(buildWhereSql(null, "SCHEDULE_NAME", schedules, params)) ;
		
		super.select(processFillSql("dm.fillScheduleInfo",sql.toString(), schedules, params), params.toArray(), rsp) ;
	}

	/**
	 * True when SYSFECOLS has at least one row; any error gives false.
	 */
	public boolean existFullEncryptTable(Session session) {
		setConnection(session.getConnection());
		
		String sql = "SELECT COUNT(1) FROM SYSFECOLS;";
		
		ResultSetProcessor<Boolean> rsp = new ResultSetProcessor<Boolean>() {
			@Override
			public Boolean process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					if (rs.getInt(1) > 0) {
						return true;
					}else {
						return false;
					}
				}
				return false;
			}
		};
		
		try {
			return super.select(sql.toString(), null, rsp, "dm.existFullEncryptTable", null);
		} catch (Exception e) {
			return false ;
		}
		
	}

	/**
	 * Case is ignored exactly when the session is not case sensitive; a null session compares
	 * case-sensitively. The session must be a DTSSession.
	 */
	@Override
	protected boolean ignoreCase(Session session) {
		if (session == null) {
			return false;
		}
		
		return !((DTSSession) session).isCaseSensitive();
	}

}
