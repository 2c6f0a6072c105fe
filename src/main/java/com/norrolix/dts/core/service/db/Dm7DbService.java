package com.norrolix.dts.core.service.db;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.service.BaseDbService;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dm7DbService extends BaseDbService {

    public static final int DATA_LOCAL_TIME_ZONE_MASK = 0x00001000;
    public static final int USER_ROLEID_DBA = 0x04000000;
    private static final String CHECK_PRIV_TAB_SCH = "SCH_OBJ_INNER";
    @Override
    public String getDbCharset(Session session, String dbName) {
        setConnection(session.getConnection());
        ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
          @Override
          public String process(ResultSet rs) throws SQLException {
            if (rs.next()) {
              // The unicode flag is returned as text, or "-1" when the function yields no row.
              return String.valueOf(rs.getInt(1));
            }
            return "-1";
          }
        };
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT SF_GET_UNICODE_FLAG()");
        return super.select(sql.toString(), rsp);
      }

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

        // One placeholder per requested name. Names missing from V$DM_INI are simply absent from
        // the map.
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
        try{
            // Returns null both when no row comes back and when the call fails.
            return super.select(sql.toString(), rsProcessor);
        }catch(Exception e){
            return null;
        }
    }

    /**
     * The statement is only prepared, never executed, and it is closed in every case. True means
     * the server accepted the text; any failure, including unsupported syntax, gives false.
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

      @Override
      public boolean isAutoIncrement(Session session) {
          setConnection(session.getConnection());
          // Shares its table name with supportNumberAuto. Since prepareSql never executes it, the
          // two probes do not conflict.
          String sql =
              "CREATE TABLE DTS_AUTO_EXIST_TEST (A INT PRIMARY KEY AUTO_INCREMENT);";
          return prepareSql(session,sql);
      }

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
                // Treated as case sensitive when no row comes back.
                return true;
            }
        };
        StringBuffer sql = new StringBuffer("select SF_GET_CASE_SENSITIVE_FLAG();");
        return super.select(sql.toString(), rsProcessor).booleanValue();
    }

    public boolean supportJson(Session session){
        setConnection(session.getConnection());
        String sql = new StringBuilder().append("CREATE TABLE ").append(Constant.getDtsName("JSON",true)).append(" (A JSON);").toString();
        return prepareSql(session,sql);
    }

    public boolean supportOnUpdate(Session session) {
      setConnection(session.getConnection());
      String sql =
          "CREATE TABLE DTS_ON_UPDATE_EXIST_TEST (A INT,B TIMESTAMP ON UPDATE NOW);";
      return prepareSql(session,sql);
    }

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
        // Every error, including any Throwable, is logged and swallowed, so audit failures never
        // reach the caller.
        try {
            if(session == null)
                return;
            // Auditing happens only when the session carries an "audit" attribute set to true.
            if(session.get("audit")==null ||!(Boolean)session.get("audit")){
                return;
            }
            setConnection(session.getConnection());
            // Example: an import that starts but has not succeeded gives CALL
            // SP_SET_SESS_AUD_INFO(4, 1, 1, 0, 'DTS'). An export puts 2 in the second position.
            execute("CALL SP_SET_SESS_AUD_INFO(4, " + (imp ? 1 : 2) + ", " + (isStart ? 1 : 0) + ", " + (succ ? 1 : 0) + ", 'DTS')");
        } catch (Throwable e) {
            log.error("audit error!",e);
        }
    }

    @Override
    public boolean hasSchemaObj(Session session, String schema) {
        setConnection(session.getConnection());
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT 1 FROM SYSOBJECTS WHERE SCHID=(SELECT ID FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME=?) ");
        // A "dm.hasSchemaObj" property, when present, replaces this default query.
        SQLTable sqlTable =  super.select(sqlProperties.getProperty("dm.hasSchemaObj", sql.toString()), new Object[] { schema });
        // True when the schema owns at least one object; a missing schema gives no rows.
        if(sqlTable.getRowCount()>0){
            return true;
        }
        return false;
    }

    @Override
    public void fillIndices(Session session, Table[] tables) {
        setConnection(session.getConnection());
        // Checked once here because the select list, the join condition and the read of column 16
        // must all agree on it.
        final boolean supportGeomgSpatial = isSupportGeomgSpatialIndex(session);
        ResultSetProcessor<Void> rsp = getIndexResultSetProcessor(session, tables,
            (rs, index) -> {
                // TYPE is 1 when XTYPE bit 0x01 is clear and 3 otherwise, so only the first case
                // counts as clustered.
                index.setClustered(rs.getInt(7) == 1);
                // NON_UNIQUE is 0 when ISUNIQUE is 'Y', so getBoolean gives false and the index is
                // marked unique. A value of 1 gives a non-unique index.
                index.setUnique(!rs.getBoolean(8));// 索引列值唯一性
                index.setId(rs.getLong(9));
                index.setBitmap(rs.getString(10).equalsIgnoreCase("BM"));// 位图索引
                int xtype = rs.getInt(11);
                index.setGlobal((xtype & 8) != 0);// 全局索引
                index.setSpatial((xtype & 0x8000) == 0x8000);// 空间索引
                index.setArray((xtype & 0x40) == 0x40);// 数组索引
                // Bitmap join is tested before the function-based bit, so an index carrying both
                // is treated as a bitmap join only, with no FBI expression. Its bitmap flag is
                // cleared even when TYPE$ is BM.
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
                // The index is visible unless XTYPE bit 0x010000 is set.
                index.setVisible((xtype & 0x010000) == 0);
                index.setValid(StringUtil.equalsIgnoreCase("Y", rs.getString(14)));
                String monitor = rs.getString(15);
                // An empty MONITORING value leaves the monitor flag at its default.
                if ((StringUtil.isNotEmpty(monitor))) {
                     index.setMonitor(StringUtil.equalsIgnoreCase(monitor, "yes"));
                }
                // Column 16 exists only when supportGeomgSpatial is true, so this test must stay
                // ahead of the read. A spatial index whose definition contains ST_GEO is
                // reclassified as geometry spatial and keeps that definition as its expression.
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
                String ascDesc = rs.getString(12);
                column.setDesc("D".equalsIgnoreCase(ascDesc));// 降序
                return true;
            });
        List<Object> params = new ArrayList<>();
        // TYPE:1:聚簇索引 3：二级索引 ;NON_UNIQUE: 0 : 唯一
        StringBuilder sql = new StringBuilder();
        // The row processors read columns by position: 7 TYPE, 8 NON_UNIQUE, 9 ID, 10 TYPE$, 11
        // XTYPE, 12 ASC_OR_DESC, 13 EXPRESS, 14 VALID, 15 MONITORING and, only when geometry
        // spatial indexes are supported, 16 STTYPE. Keep this select list in that order.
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
        // An index row joins only if it matches one of these conditions. A row with ROOTFILE -1 is
        // kept only when one of the XTYPE or FLAG tests holds.
        sql.append(" ,(SELECT * FROM SYSINDEXES WHERE ROOTFILE != -1 OR (XTYPE & 0X40) = 0X40 OR (XTYPE & 0x1000) = 0x1000 OR (XTYPE & 0X2000) = 0X2000 OR (XTYPE & 0X08) = 0X08 OR ((FLAG & 0x08) = 0X08 AND (XTYPE & 0X01) = 0X01) OR (XTYPE & 0x8000) = 0x8000) INDS, SYSCOLUMNS AS COLS ");
        sql.append("WHERE TAB.ID=COLS.ID AND TAB.ID=OBJ_INDS.PID AND INDS.ID=OBJ_INDS.ID  ");
      sql.append(
          " AND (SF_COL_IS_IDX_KEY(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID)=1 OR (INDS.XTYPE & 0x2000) = 0x2000");
        // This clause sits inside the OR group that the closing parenthesis below ends. Any
        // further alternative must also go before it.
        if (supportGeomgSpatial){
            sql.append(" OR (GEOMG_DEF(OBJ_INDS.ID)) LIKE '%ST_GEO%'");
        }
      sql.append(")");
      // Rows come back unique before non-unique, TYPE 1 before 3, then by index name and key
      // position, so the columns of one index arrive in key order.
      sql.append(
          "ORDER BY NON_UNIQUE ASC,TYPE ASC,INDEX_NAME ASC,ORDINAL_POSITION ASC");
        super.select(processFillSql("dm.fillIndices", sql.toString(), tables, params), params, rsp);

        /**
         * 填充上下文本索引
         */
        doFillContextIndexes(session, tables);
        // 将子表的索引合并到父表
       for(Table table : tables) {
           // For these tables the sub-tables are loaded and filled by a recursive call. Their
           // indexes are appended after the parent's own, non-unique and unique kept separate. A
           // parent's array is replaced only when its sub-tables supply some indexes of that kind.
           if (table.getTableDbType() == 4) {
               List<Index> nonUniqueIndicies = new ArrayList<>();
               List<Index> uniqueIndicies = new ArrayList<>();
               Table[] subTables = getSubTables(session, table);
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
        sql.append("SELECT SCH.NAME, TAB.NAME,OBJ.ID, OBJ.NAME, COL.NAME, CNTINX.WSEG_TYPE, OBJ.SYNC ");
         sql.append(
            "FROM SYSOBJECTS SCH, SYSOBJECTS TAB, SYSCOLUMNS COL, SYSCONTEXTINDEXES CNTINX,");
        // SYNC keeps the two low bits of INFO1, so it ranges from 0 to 3.
        sql.append(
            "(SELECT DISTINCT *, (INFO1 & 0X0003) AS SYNC FROM SYSOBJECTS WHERE SUBTYPE$='CNTIND') OBJ ");
        sql.append("WHERE OBJ.SCHID=SCH.ID AND OBJ.PID=TAB.ID AND COL.ID=TAB.ID AND CNTINX.TABLEID = COL.ID AND CNTINX.COLID = COL.COLID AND CNTINX.ID = OBJ.ID AND ");
        sql.append(buildWhereSql("SCH.NAME", "TAB.NAME", tables, params));
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
             public Void process(ResultSet rs) throws SQLException {
                 Map<String, List<Index>> tableIndexMap = new HashMap<>();
                 // Read once per result set rather than once per row.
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
                     // WSEG_TYPE values 0 to 3 map to the named lexers; any other value falls back
                     // to the default lexer.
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
                 for (Table table : tables) {
                     List<Index> indexes = tableIndexMap
                         .get(Dm7DbService.this.getKey(table.getSchemaName(), table.getName(), false));
                     // Tables without full-text rows keep their non-unique indexes unchanged.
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
        super.select(processFillSql("dm.getContextIndex", sql.toString(), tables, params), params, rsp);
    }

    /**
     * Probes whether GEOMG_DEF exists by preparing a call with a constant argument; the statement
     * is never executed.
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

    private String buildTabSql(Table[] tabs, List<Object> params, String ... cols){
        return buildObjSql(tabs, params, "UTAB",cols);
    }

    private String buildObjSql(TransformObject[] objs, List<Object> params,String subType, String ... cols){
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT SCH.NAME SCH,T.NAME NAME ");
        if(cols!=null && cols.length>0){
            for(String col : cols){
                // Columns containing "(" are treated as expressions and appended verbatim. Plain
                // names are qualified, so "ID" becomes ",T.ID".
                if(col.indexOf("(")!=-1)
                    sql.append(",").append(col);
                else
                    sql.append(",T.").append(col);
            }
        }
        sql.append(" FROM SYSOBJECTS T,SYSOBJECTS SCH WHERE T.SCHID=SCH.ID ");
        sql.append(" AND T.TYPE$ = 'SCHOBJ'");
        sql.append(
            "AND (T.SUBTYPE$ = '").append(subType).append("') AND SCH.TYPE$='SCH' AND ");
        sql.append(buildWhereSql("SCH.NAME", "T.NAME", objs, params));
        return sql.toString();
    }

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
        // Children are user tables whose PID is the parent's id, so the parent must already carry
        // its tmpObjId. Each result has only its id, name and schema set.
        return super.select(sql.toString(),new Object[]{parentTable.getTmpObjId()},rsProcessor);
    }

}
