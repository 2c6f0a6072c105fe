package com.norrolix.dts.core.service.db;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.service.BaseDbService;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

// Type-name mapping and metadata lookups for DM7 databases:
// class names, column users, partition identity, identity seed and increment, and foreign keys.
public class Dm7DbService extends BaseDbService {

    /**
     * 达梦7的数据类型转换
     */
    private int DTypeToSqlType(String typeName){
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
        // Any name not listed, including a lowercase spelling, falls through to 0, which equals
        // java.sql.Types.NULL. Matching is exact and case-sensitive, and a null typeName throws
        // NullPointerException at the switch.
        return 0;
    }
    private String getClassName(String name){
        String classId="";
        // The class id is everything after the first five characters of name. A name shorter than
        // five characters throws StringIndexOutOfBoundsException.
        classId=name.substring(5);
        ResultSetProcessor<String> rsProcessor = new ResultSetProcessor<String>() {
            public String process(ResultSet rs) throws SQLException {
                String className = null;
                // If more than one row matches, the last row wins. Column 2 is the schema name and
                // column 1 is the object name, so the result reads "SCH"."PKG".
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
        // When no class, JCLASS or TYPE object has that id, the original name is returned
        // unchanged.
        if(StringUtil.isNotEmpty(className)){
            return className;
        }
        return name;
    }

    private String getColumnUserNameListStr(String tableName,String colName){
        List<String> users = getColumnUserNames(tableName, colName);
        String userStr="";
        for(String user : users){
            // Each user name is quoted and followed by a comma. For users A and B this builds
            // "A","B", before the trailing comma is removed.
            userStr += "\""+SQLUtil.processDoubleQuoteOfName(user)+"\"" + ",";
        }
        // With no users the result stays an empty string, so the substring is skipped.
        if(userStr.length()>0){
            userStr = userStr.substring(0, userStr.length() - 1);
        }
        return userStr;
    }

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
        // The table is looked up by name only, with no schema filter.
        sql.append("   (SELECT ID FROM SYSOBJECTS WHERE TYPE$ = 'SCHOBJ' AND SUBTYPE$ = 'UTAB' AND NAME=?)");
        sql.append(" AND  CID=(SELECT COLID FROM SYSCOLUMNS WHERE ID=TID AND NAME=?)");
        // The LEFT JOIN keeps user ids that have no matching USER object, so the list can hold
        // null names.
        sql.append(" )U LEFT JOIN  (SELECT ID ,NAME FROM SYSOBJECTS WHERE TYPE$='UR' AND SUBTYPE$='USER') O ON U.UID=O.ID");

        return super.select(sql.toString(),new Object[]{tableName,colName},rsp);
    }


    protected int getPartitionTableIdentity(Session session, int tabId) throws SQLException {
        // The session's connection is set first so that the selects below run on it.
        setConnection(session.getConnection());
        SQLTable sqlTable = null;
        // A configured query takes precedence over the built-in one. It is bound with tabId as its
        // only parameter and must return the column id in column 1.
        String querySql = sqlProperties.getProperty("dm.getPartitionTableIdentity");
        if(StringUtil.isNotEmpty(querySql)){
            sqlTable = select(querySql, new Object[]{tabId});
        }else{
            sqlTable = select("SELECT SF_GET_IDENTITY_COLID(?)",
                    new Object[]{tabId});
        }
        // The method returns -1 when there is no row, the value is empty or the value does not
        // parse. Parse errors are printed and swallowed.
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

    @Override
    protected long[] getSeedAndIncrement(Session session, Table table, Column column) throws SQLException {
        setConnection(session.getConnection());
        // Both values default to 1 and keep that default when the query returns nothing or a value
        // is empty. If the increment fails to parse after the seed parsed, the parsed seed is kept
        // with increment 1.
        long seed = 1;
        long increment=1;
        SQLTable sqlTable = null;
        String querySql = sqlProperties.getProperty("dm.getSeedAndIncrement");
        if(StringUtil.isNotEmpty(querySql)){
            // A configured query is bound with schema name and then table name, and must return
            // seed in column 1 and increment in column 2.
            sqlTable = select(querySql, new Object[]{table.getSchemaName(),table.getName()});
        }else {
            if(column.isAutoIncrement()){
                // For auto-increment columns the first value is the table's current auto-increment
                // value, not its original seed. The increment comes from the server-wide
                // AUTO_INCREMENT_INCREMENT parameter.
                sqlTable = select("SELECT AUTO_INCREMENT_CUR(SELECT ID FROM SYSOBJECTS WHERE TYPE$ = 'SCHOBJ' " +
                                " AND SCHID = (SELECT ID FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME=?)" +
                                " AND NAME  =?) ,(SELECT PARA_VALUE FROM V$DM_INI WHERE PARA_NAME = 'AUTO_INCREMENT_INCREMENT')INCREMENT",
                        new Object[]{table.getSchemaName(),table.getName()});
            } else {
                Dialect dialect = null;
                dialect = getDialect(session);
                // The full object name is bound twice, once for each function.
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

    @Override
    public void fillForeignKeys(Session session, Table[] tables) {
        setConnection(session.getConnection());
        ResultSetProcessor<Void> rsp=getForeignKeyResultSetProcessor(session,tables, (rs,fk)->{

            // Columns 9 to 14 are UPDATE_RULE, DELETE_RULE, CONS_OBJ.ID, INDEXID, ROOTPAGE and
            // VALID, in the SELECT order below.
            fk.setUpdateRule(rs.getShort(9));
            fk.setDeleteRule(rs.getShort(10));
            fk.setForeignKeyId(rs.getLong(11));
            fk.setIndexId(rs.getLong(12));
            // The index counts as enabled when its root page is greater than -1.
            fk.setEnableIndex(rs.getInt(13)>-1);
            String valid = rs.getString(14);
            // A null VALID leaves the key's existing valid flag untouched. Any value other than
            // "N", ignoring case and surrounding spaces, marks the key valid.
            if(valid!= null) {
                fk.setValid(!valid.trim().toUpperCase().equals("N"));
            }
            return true;
        });

        List<Object> params=new ArrayList<Object>();

        StringBuilder sql=new StringBuilder();
        sql.append(" SELECT ");
        // The view_pullup_flag hint is added only for DPC sessions.
        if(session.isDpc()) {
            sql.append("/*+ view_pullup_flag(0) */ ");
        }
        sql.append(" T_REF.SCH,T_REF.NAME, CONS_OBJ.NAME AS FK_NAME ,T_REFED.SCHNAME AS PKTABLE_SCHEM,T_REFED.NAME  AS PKTABLE_NAME ");
        sql.append(",T_REF.REF_KEYNO AS KEY_SEQ, T_REFED.REFED_COL_NAME AS PKCOLUMN_NAME,T_REF.REF_COL_NAME AS FKCOLUMN_NAME ");
        sql.append(" , SF_GET_UPD_RULE(T_REF.FACTION) AS UPDATE_RULE,SF_GET_DEL_RULE(T_REF.FACTION) AS DELETE_RULE");
        sql.append(" ,CONS_OBJ.ID, T_REF.INDEXID,T_REF.ROOTPAGE ,T_REF.VALID ");
        sql.append("FROM (SELECT T_REF_TAB.SCH,T_REF_TAB.NAME,T_REF_CONS.ID  AS ID , T_REF_CONS.FINDEXID  AS REFED_ID ,SF_GET_INDEX_KEY_SEQ(T_REF_IND.KEYNUM, T_REF_IND.KEYINFO, T_REF_COL.COLID) AS REF_KEYNO ,");
        sql.append("  T_REF_COL.NAME  AS REF_COL_NAME ,T_REF_CONS.FACTION AS FACTION ,T_REF_CONS.INDEXID AS INDEXID ");
        sql.append(",T_REF_IND.ROOTPAGE   AS ROOTPAGE ,T_REF_TAB.ID   AS TABLEID ,T_REF_CONS.VALID FROM SYSCONS AS T_REF_CONS,");
        // buildTabSql appends its bind values to params, so params must be passed to select after
        // the SQL is fully built, in the same order.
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
        // Referencing and referenced columns are paired by equal key sequence within the same
        // foreign-key index.
        sql.append(" WHERE T_REF.REFED_ID  = T_REFED.REFED_ID  AND T_REF.REF_KEYNO = T_REFED.REFED_KEYNO AND T_REF.ID=CONS_OBJ.ID AND T_REF.TABLEID =  T_REFED.TABLEID");
        // Rows arrive in ascending key position, so multi-column keys are delivered column by
        // column in key order.
        sql.append(" ORDER BY KEY_SEQ ASC");


        super.select(processFillSql("dm.fillForeignKeys",sql.toString(),tables,params), params.toArray(), rsp);

    }


}
