package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.service.BaseDbService;
import com.norrolix.dts.core.session.DTSSession;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dm7DbService extends BaseDbService {


    private String buildSysColumnsSql(Session session){
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT A.NAME,A.ID,A.COLID,");
        // A column's own TYPE$, SCALE and LENGTH$ are used unless its SYSCOLINFOS row sets the
        // flag bits tested here. In that case the values are derived from B.INFO1 and B.INFO2
        // instead.
        sql.append(" CASE WHEN B.INFO1 IS NULL OR (((B.INFO1>>2) & 0X01)=0 AND ((B.INFO1>>3) & 0X01)=0) THEN ");

        // The SYSFECOLS join below is added under the same flag, so the FE references here and
        // that join must stay in step.
        if(((DTSSession)session).isExistFullEncryptTable()){
            sql.append("(CASE WHEN (A.INFO2 &0X1000)=0 THEN A.TYPE$ ELSE FE.TYPE END)");
        } else {
            sql.append("A.TYPE$");
        }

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
        sql.append("A.NULLABLE$,A.DEFVAL,A.INFO1,A.INFO2,B.INFO1 VIR_COL ");
        sql.append(" FROM SYSCOLUMNS A LEFT JOIN SYSCOLINFOS B ON A.ID=B.ID AND A.COLID=B.COLID");
        if(((DTSSession)session).isExistFullEncryptTable()){
            sql.append(" LEFT JOIN SYSFECOLS FE ON A.ID=FE.TID AND A.COLID=FE.CID ");
        }
        return sql.toString();
    }

    @Override
    public void fillColumns(final Session session, final Table[] tables, boolean[] createTables) throws DataAccessException {
        setConnection(session.getConnection());
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>(){
            @Override
            public Void process(ResultSet rs) throws SQLException {
                Map<String, List<Column>> columnMap = new HashMap<>();
                Map<Object, Table> tabMap = toMap(tables, // 转换表集合为Map，便于操作
                        t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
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
                    boolean autoIncrement = table.getType() == 1 && rs.getInt(5) == 1 && !table.isHugeTable();
                    String typeName = rs.getString(6); //get_type
                    int scale = rs.getInt(7);
                    // The raw scale is used here and in the STRUCT test below. The BLOB rename
                    // must happen before DTypeToSqlType, so the type code follows the JSON or
                    // JSONB name.
                    if("BLOB".equalsIgnoreCase(typeName)){
                        if(scale == 16384){
                            typeName = "JSONB";
                        }else if(scale == 8192){
                            typeName = "JSON";
                        }
                    }

                    int tabId = rs.getInt(17);
                    int colId = rs.getInt(18);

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
                    int[] sizeScale = SQLUtil.getSizeScale(typeName, size, scale);
                    int precision = sizeScale[0];
                    // From here on, scale holds the adjusted value from getSizeScale. The
                    // char-length test below compares that value, not the raw catalog scale.
                    scale = sizeScale[1];

                    if ((typeName.equalsIgnoreCase("CHAR")
                            || typeName.equalsIgnoreCase("CHARACTER")
                            || typeName.equalsIgnoreCase("VARCHAR")
                            || typeName.equalsIgnoreCase("VARCHAR2")
                            || typeName.equalsIgnoreCase("NVARCHAR")
                            || typeName.equalsIgnoreCase("NCHAR"))
                            && (scale == 7 || scale == 8)) {
                        column.setChar(true);
                    }


                    // A CLASS type keeps the precision but is forced to scale 0. Its name is
                    // replaced only after the type code was set to STRUCT.
                    if (typeName.toUpperCase().startsWith("CLASS")) {
                        typeName = getClassName(typeName);
                        column.setPrecision(precision);
                        column.setScale(0);
                    } else {
                        column.setPrecision(precision);
                        column.setScale(scale);
                    }
                    column.setColumnTypeName(typeName);
                    byte[] info6 = rs.getBytes(16);
                    boolean partition = false;
                    if ((table.getTableDbType() == 6
                            || table.getTableDbType() == 8
                            || table.getTableDbType() == 11)
                            && info6.length >= 42) {

                        // The identity lookup runs once per table ID. If no identity type bit is
                        // set or the lookup throws, nothing is cached, and later columns of the
                        // same table check again.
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

                        // When an identity column is known, it alone is marked auto-increment.
                        // Without one, autoIncrement keeps the value taken from the
                        // ISAUTOINCREMENT flag.
                        if(tableIdentityColMap.get(tabId) != null
                        ){
                            autoIncrement = tableIdentityColMap.get(tabId) == colId;
                            if(autoIncrement){
                                column.setAutoIncrement(tableIdentityTypeMap.get(tabId) == 2);
                            }
                        }
                        // Partitioned tables take their auto-increment mark from byte 40 above, so
                        // the byte-24 check below is skipped for them.
                        partition = true;
                    }
                    if (autoIncrement) {
                        column.setIdentity(true);
                        if ( !partition && info6.length>=25 && (2 == (info6[24] & 2))) {
                            column.setAutoIncrement(true);
                        }
                        // A null result leaves seed and increment unset on the column.
                        long[] seedAndIncrement = getSeedAndIncrement(session, table, column);
                        if (seedAndIncrement != null) {
                            column.setSeed(seedAndIncrement[0]);
                            column.setIncrement(seedAndIncrement[1]);
                        }
                    }
                    column.setDefaultValue(getString(session, rs, 9));

                    String enc_cipher_id_str = rs.getString(10);
                    if(!StringUtil.isEmpty(enc_cipher_id_str)) {
                        int enc_cipher_id = Integer.parseInt(enc_cipher_id_str);
                        column.setEnc_cipher_id(enc_cipher_id);

                        StringBuilder sqlStr = new StringBuilder(64);
                        sqlStr.append("SELECT SF_GET_CIPHER_NAME(?)");
                        // Each encrypted column costs one extra query to resolve the cipher name.
                        SQLTable result_name = select(sqlStr.toString(), new Object[]{enc_cipher_id});
                        column.setEnc_cipher_name(StringUtil.toString(result_name.getRow(0).getValue(0)));
                    }

                    String enc_type_str = rs.getString(11);
                    if(!StringUtil.isEmpty(enc_type_str)) {
                        column.setEnc_type(enc_type_str.charAt(0));
                    }

                    if('U' == column.getEnc_type()) {
                        column.setEncUserLst(getColumnUserNameListStr(table.getName(),column.getColumnName()));
                    }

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
                        // Any non-empty hash type other than S, in either case, is stored as 'H'.
                        column.setHash_type(hash_type_str.equalsIgnoreCase("S") ? 'S' : 'H');
                    }
                    long info1 = rs.getLong(14);
                    column.setCompressed((info1 & 0x01L) == 1);
                    if(column.isCompressed() && column.getColumnType() == Types.DECIMAL && table.isHugeTable()){
                        //大表DECIMAL类型仅有LOB压缩标记时视为不压缩
                        long cpr_type = (info1 >> 6) & 7;
                        if (cpr_type != 0 && (cpr_type & ~4L) == 0){
                            column.setCompressed(false);
                        }
                    }
                    if(table.getType() == 1 && !table.isHugeTable()) {
                        // Bit 1 of INFO1 marks an invisible column. It is only read for type 1
                        // tables that are not huge tables.
                        column.setInvisible((info1 >> 1 & 0x01L) == 1);
                    }

                    int vir_col = rs.getInt(15);
                    // VIR_COL is SYSCOLINFOS.INFO1. It is 0 when there is no matching row, so such
                    // columns are never virtual.
                    column.setVirtual((vir_col & 1) == 1);
                    columnList.add(column);
                }
                tableIdentityColMap.clear();

                tableIdentityTypeMap.clear();

                for (Table table : tables) {
                    List<Column> columnList = columnMap.get(getKey(table.getSchemaName(), table.getName(), ignoreCase(session)));
                    // Requested tables that matched no rows are handed to noColumnWhenFillTable
                    // instead of getting an empty array.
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
        sql.append("COL.SCH,COL.TNAME, COL.NAME ,CASE COL.NULLABLE$ WHEN 'Y' THEN 1 ELSE 0 END AS ISNULL,");
        // Result positions read by the processor depend on this select order: 1 SCH, 2 TNAME, 3
        // NAME, 4 ISNULL, 5 ISAUTOINCREMENT, 6 TYPE$, 7 SCALE, 8 size, 9 DEFVAL, 10-13 encryption
        // and hash fields, 14 INFO1, 15 VIR_COL, 16 INFO6, 17 ID, 18 COLID. Insert new columns at
        // the end.
        sql.append(" COL.INFO2 & 0X1 AS ISAUTOINCREMENT,COL.TYPE$,COL.SCALE,  SF_GET_COLUMN_SIZE(COL.TYPE$, CAST (COL.LENGTH$ AS INT), CAST (COL.SCALE AS INT)) ,  COL.DEFVAL,");
        sql.append(" COLCYT.ENC_ID ,COLCYT.ENC_TYPE,COLCYT.HASH_ID ,COLCYT.HASH_TYPE,COL.INFO1 ");
        //实指 rs.getInt(15)
        sql.append(",VIR_COL,COL.INFO6,COL.ID,COL.COLID");
        sql.append(" FROM( SELECT SYSOBJ.SCH,SYSOBJ.NAME AS TNAME,");
        sql.append(" SYSOBJ.ID, SYSCOL.COLID,SYSCOL.NAME, SYSCOL.DEFVAL, SYSCOL.NULLABLE$, SYSCOL.INFO2,");
        sql.append(" SYSCOL.TYPE$, SYSCOL.SCALE, SYSCOL.LENGTH$,SYSCOL.INFO1 ,SYSCOL.VIR_COL ,SYSOBJ.INFO6 FROM");
        sql.append("(").append(buildSysColumnsSql(session)).append(")AS SYSCOL");
        sql.append(",(")
                .append(buildObjSql(tables, params, tables[0].getType() == 1 ? "UTAB" : "VIEW", "ID", "INFO6"))
                .append(" ) AS SYSOBJ ");
        sql.append(" WHERE SYSCOL.ID = SYSOBJ.ID");
        sql.append(" )COL LEFT JOIN SYS.SYSCOLCYT COLCYT ON COL.COLID=COLCYT.CID AND COLCYT.TID =COL.ID ");
        // Rows arrive grouped by table ID and in column order, so each table's column list is
        // built in definition order.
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
        setConnection(session.getConnection());
        PreparedStatement ps = null;
        try {
            ps = session.getConnection().prepareStatement(sql);
            // The metadata comes from the prepared statement without running it, so the query's
            // rows are never fetched.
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
                // Unknown nullability is treated as nullable.
                column.setNullable(rsmd.isNullable(i) != ResultSetMetaData.columnNoNulls);
                column.setIdentity(rsmd.isAutoIncrement(i));
                // The metadata carries no identity seed or step, so identity columns are given
                // seed 1 and increment 1.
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
            // The statement is closed on both success and failure. Every failure is rethrown as
            // DataAccessException.
            MiscUtil.close(ps);
        }
    }
}
