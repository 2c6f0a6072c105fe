/*
 * A command-line benchmark that times several ways of reading table metadata (columns, primary and
 * foreign keys, unique and check constraints, indexes, table and column comments, triggers) from
 * the Oracle data-dictionary views through JDBC. main reads the connection settings and a mode
 * number from the arguments and opens the shared static connection. It then runs one strategy:
 * per-table queries, per-schema queries, one union all statement per table, one thread per
 * category, or batched IN lists of table names. Every strategy reads each fetched column as a
 * string and prints elapsed milliseconds. The static connection settings and connect must be set
 * by main before any query method runs; only the thread mode opens extra connections.
 */
package com.norrolix.dts.cmd;

import com.norrolix.common.persistence.model.SQLRow;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestOracle {
    
    /**
     * Shared by testOracle, testOracle1 and testOracle2, which all prepare their statements on it.
     * main assigns it once from getConnection; the worker threads never touch it.
     */
    private static Connection connect;
    /**
     * Settings read by getConnection. main replaces all four from its arguments before its first
     * getConnection call, so these initial values only matter to calls made before that point.
     */
    static String url = "jdbc:dm://192.168.1.16:5236";
    static String driverName = "dm.jdbc.driver.DmDriver";
    static String userName = "SYSDBA";
    static String password = "SYSDBA";
    /**
     * Category tags. FillTableFromOracleThread uses them to pick its query. testOracle1 writes
     * them as the first column of each union all branch, so rows of the combined result can be
     * told apart. 9 is not used as a tag.
     */
    private static final int TABLE_COL = 1;
    private static final int TABLE_PK = 2;
    private static final int TABLE_FK = 3;
    private static final int TABLE_UK = 4;
    private static final int TABLE_CHECK = 5;
    private static final int TABLE_INDEX = 6;
    private static final int TABLE_COMMENT = 7;
    private static final int TABLE_COL_COMMENT = 8;
    private static final int TABLE_TRIGGER = 10;

    public static void main(String[] args) {
        try {
            if (connect != null) {
                testOracle(false, "");
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        
        // Expected arguments, in order: host, port, service id, user, password, mode number (1 to
        // 5) and schema owner. Fewer than seven arguments throw ArrayIndexOutOfBoundsException
        // here, before any connection is opened.
        String ip = args[0];
        String port = args[1];
        String servie = args[2];
        // Builds a thin-driver URL of the form jdbc:oracle:thin:@host:port:sid. The URL and the
        // driver class name must both be replaced before getConnection, because getConnection
        // loads whichever class driverName holds at call time.
        url="jdbc:oracle:thin:@"+ip+":"+port+":"+servie;
        driverName = "oracle.jdbc.driver.OracleDriver";
        userName = args[3];
        password = args[4];
        // A non-numeric mode throws NumberFormatException outside the try below. A number outside
        // 1 to 5 matches no branch, and main only prints the start time.
        int type = Integer.parseInt(args[5]); 
        String sch = args[6];
        // Must be assigned before the mode branches, because modes 1, 2, 3 and 5 prepare every
        // statement on this shared connection.
        connect = getConnection();
        try {
            printTime();
            if (type == 1) {// dts原有模式(每个表查询n条sql)
                System.out.println("dts原有模式(每个表查询n条sql)");
                testOracle(false, sch);
            }else if (type == 2) {// n条sql，每条sql执行一次，一次获取整个模式的信息
                System.out.println("n条sql，每条sql执行一次，一次获取整个模式的信息");
                testOracle(true, sch);
            }else if (type == 3) {// n条sql union all，每个表查询一次
                System.out.println("n条sql union all，每个表查询一次");
                testOracle1(type, sch);
            }else if (type == 4) {// 并发执行n条sql，每个表查询一次
                System.out.println("并发执行n条sql，每个表查询一次");
                // Mode 4 starts one thread per category, nine in all. Each thread gets its own
                // fresh connection, so the nine schema-wide queries run in parallel sessions. main
                // returns without joining them, and each thread prints its own timing when it
                // finishes.
                int[] types = new int[]{TABLE_COL, TABLE_PK, TABLE_FK,
                        TABLE_CHECK, TABLE_UK, TABLE_INDEX, TABLE_COMMENT,
                        TABLE_COL_COMMENT, TABLE_TRIGGER};
                for (int type1 : types) {
                    // The thread class is a non-static inner class, so it needs an enclosing
                    // TestOracle instance. Version 11 picks the ALL_TAB_COLS column query and the
                    // unique-constraint query that selects INDEX_NAME.
                    FillTableFromOracleThread thread = new TestOracle().new FillTableFromOracleThread(
                            (short) 11, type1, getConnection(), sch);
                    thread.start();
                }
            }else if (type == 5) {
                System.out.println("in 查询，每次查询一批表的信息");
                // Mode 5 groups table names into IN lists of 50 placeholders per query.
                testOracle2(sch, 50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the driver class named by driverName, then opens a new connection with the current
     * url, userName and password. Each call returns a separate connection owned by the caller. On
     * any exception it prints the stack trace and returns null.
     */
    public static Connection getConnection() {
        try {
            Class.forName(driverName);
            return DriverManager.getConnection(url,
                    userName, password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Prints the current local date and time once, so a run's start can be matched against the
     * elapsed times printed later.
     */
    public static void printTime() {
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
        System.out.println(sdf.format(new Date()));
    }

    public static void testExportDatas(final String schema) throws Exception {
    }

    /**
     * Builds nine metadata queries, then runs them in one of two ways. When all is true, each
     * query filters only by owner and runs once for the whole schema. Otherwise each query also
     * filters by table name and runs for every synthetic table name in turn. The statement order
     * in sqls is the same in both modes.
     */
    public static void testOracle(boolean all,String schema) throws Exception {
        List<String> sqls = new ArrayList<String>();
        StringBuilder sql1 = new StringBuilder(256);
        sql1.append("select data_length,data_default,virtual_column,data_type");
        sql1.append(" from SYS.ALL_TAB_COLS where hidden_column='NO' ");
        // The table filter is appended before the owner filter. Per-table SQL therefore has
        // placeholder 1 for the table and 2 for the owner, while schema-wide SQL has only
        // placeholder 1 for the owner. The execution loops below depend on this order.
        if(!all){
            sql1.append(" and table_name =? ");
        }
        sql1.append("AND OWNER = ? order by column_id");
        sqls.add(sql1.toString());//表字段
        sql1 = new StringBuilder(256);

        sql1.append("SELECT c.owner AS table_schem,c.table_name,c.column_name");
        sql1.append(", c.position AS key_seq,c.constraint_name AS pk_name");
        sql1.append(",k.status  FROM sys.all_cons_columns c");
        sql1.append(", sys.all_constraints k ");
        sql1.append("WHERE k.constraint_type = 'P'");
        if(!all){
            sql1.append(" AND k.table_name =? ");
        }
        sql1.append("AND k.owner =?  ");
        sql1.append("AND k.constraint_name = c.constraint_name");
        sql1.append("  AND k.table_name = c.table_name ");
        sql1.append(" AND k.owner = c.owner ORDER BY column_name");
        sqls.add(sql1.toString());//表主键
        sql1 = new StringBuilder(256);
//非主键外键
        sql1.append("SELECT NULL AS pktable_cat  ,p.owner   as pktable_schem,");
        sql1.append(" p.table_name as pktable_name ,pc.column_name as pkcolumn_name,");
        sql1.append(" NULL  as fktable_cat  ,f.owner  as fktable_schem,");
        sql1.append("f.table_name as fktable_name ,fc.column_name as fkcolumn_name,");
        sql1.append("fc.position as key_seq ,NULL as update_rule ,");
        // decode maps CASCADE to 0, SET NULL to 2 and any other delete rule to 1. In the next
        // line, a deferrable value other than the three listed gets null, because that decode has
        // no default.
        sql1.append("decode (f.delete_rule, 'CASCADE', 0, 'SET NULL', 2, 1) as delete_rule,");
        sql1.append("f.constraint_name as fk_name ,p.constraint_name as pk_name ,");
        sql1.append("decode(f.deferrable, 'DEFERRABLE', 5, 'NOT DEFERRABLE', 7, 'DEFERRED', 6 ) deferrability ");
        sql1.append(",f.status FROM sys.all_cons_columns pc, sys.all_constraints p  ,");
        sql1.append(" sys.all_cons_columns fc, sys.all_constraints f WHERE ");
        // The constant true condition lets the optional table filter and the owner filter both
        // begin with AND.
        sql1.append("  1 = 1 ");
        if(!all){
            sql1.append(" AND f.table_name = ? ");
        }
        sql1.append(" AND f.owner = ?  AND f.constraint_type = 'R' ");
        sql1.append(" AND p.owner = f.r_owner ");
        sql1.append(" AND p.constraint_name = f.r_constraint_name ");
        // A foreign key can reference either a primary or a unique key, so both constraint types
        // are accepted on the referenced side.
        sql1.append(" AND (p.constraint_type = 'P' or p.constraint_type = 'U') ");
        sql1.append(" AND pc.owner = p.owner ");
        sql1.append(" AND pc.constraint_name = p.constraint_name ");
        sql1.append(" AND pc.table_name = p.table_name ");
        sql1.append(" AND fc.owner = f.owner ");
        sql1.append(" AND fc.constraint_name = f.constraint_name ");
        sql1.append(" AND fc.table_name = f.table_name ");
        // Matching positions pairs the nth foreign-key column with the nth referenced column. A
        // two-column key yields two rows instead of the four a join without this condition would
        // give.
        sql1.append(" AND fc.position = pc.position ");
        sql1.append(" ORDER BY pktable_schem, pktable_name, key_seq ");
        
        sqls.add(sql1.toString());//表外键

        sql1 = new StringBuilder(256);
        sql1.append("select distinct constraint_name,INDEX_NAME,status ");
        sql1.append("from sys.dba_constraints  where constraint_type = 'U'");
        if(!all){
            sql1.append(" and table_name = ? ");
        }
        sql1.append(" and owner =?\r");
        sqls.add(sql1.toString());//表约束
        
        sql1 = new StringBuilder(256);
        sql1.append("select search_condition ,status ");
        sql1.append(" from dba_constraints where constraint_type ='C'");
        if(!all){
            sql1.append("  and table_name = ?");
        }
        sql1.append(" and owner = ? ");
        sqls.add(sql1.toString());//表check约束
        
        sql1 = new StringBuilder(256);
        // The inner query D pairs each index with its columns. The left outer join then adds
        // column_expression for columns that have a row in ALL_IND_EXPRESSIONS; plain columns keep
        // a null there.
        sql1.append("SELECT D.*, C.column_expression");
        sql1.append(" FROM ( select A.TABLE_OWNER, A.TABLE_NAME,");
        sql1.append(" A.INDEX_NAME, A.UNIQUENESS, B.COLUMN_NAME, ");
        sql1.append("B.COLUMN_POSITION, B.DESCEND,A.INDEX_TYPE,");
        sql1.append("A.ITYP_OWNER,A.ITYP_NAME,A.JOIN_INDEX");
        sql1.append(" FROM SYS.ALL_INDEXES A, SYS.ALL_IND_COLUMNS B");
        sql1.append(" WHERE 1=1 ");
        if(!all){
            sql1.append(" AND A.TABLE_NAME =?");
        }
        sql1.append(" and A.TABLE_OWNER =? ");
        sql1.append(" AND A.INDEX_NAME=B.INDEX_NAME) D");
        sql1.append(" LEFT OUTER JOIN  SYS.ALL_IND_EXPRESSIONS C");
        sql1.append(" ON D.INDEX_NAME=C.INDEX_NAME ");
        sql1.append("AND D.COLUMN_POSITION=C.COLUMN_POSITION\r");
        sqls.add(sql1.toString());//表索引
        
        sql1 = new StringBuilder(256);
        sql1.append("SELECT COMMENTS FROM SYS.ALL_TAB_COMMENTS");
        sql1.append(" WHERE 1=1");
        if(!all){
            sql1.append(" AND TABLE_NAME = ?");
        }
        sql1.append(" and OWNER = ?");
        sqls.add(sql1.toString());//表注释
        
        sql1 = new StringBuilder(256);
        sql1.append("SELECT COLUMN_NAME, COMMENTS");
        sql1.append(" FROM SYS.ALL_COL_COMMENTS WHERE 1=1 ");
        if(!all){
            sql1.append(" AND TABLE_NAME = ?");
        }
        sql1.append(" and OWNER = ?");
        sqls.add(sql1.toString());//列注释
        
        sql1 = new StringBuilder(256);
        sql1.append("SELECT  OWNER,TRIGGER_NAME,TRIGGER_TYPE,TRIGGERING_EVENT");
        sql1.append(",TABLE_OWNER,BASE_OBJECT_TYPE,WHEN_CLAUSE,STATUS");
        sql1.append(",TRIGGER_BODY,DESCRIPTION from sys.DBA_TRIGGERS");
        sql1.append(" where 1=1 ");
        if(!all){
            sql1.append(" AND TABLE_NAME=?");
        }
        sql1.append(" and TABLE_OWNER = ?");
        sql1.append("  AND BASE_OBJECT_TYPE='TABLE' ");
        sqls.add(sql1.toString());//触发器
        
        // Echoes each statement with a terminating semicolon, so it can be run by hand in a SQL
        // client.
        for (String sql : sqls) {
            System.out.println(sql + ";");
        }
        // The timer starts after the SQL text is built and printed, so only preparing, executing
        // and fetching are measured.
        long startTime = System.currentTimeMillis();
        if (all) {
            // Schema-wide mode runs each of the nine queries exactly once.
            for (int j = 0; j < sqls.size(); j++) {
                PreparedStatement ps = connect.prepareStatement(sqls.get(j));
                // The only placeholder in the schema-wide form is the owner.
                ps.setString(1, schema);
                ResultSet rs = ps.executeQuery();
                int colCount = rs.getMetaData().getColumnCount();
                int row = 0;
                while (rs.next()) {
                    // Each value is read as a string only so the driver fetches and converts every
                    // column; nothing is kept.
                    for (int col = 0; col < colCount; col++) {
                        Object colValue = rs.getString(col + 1);
                    }
                    // Progress is printed at rows 0, 1000, 2000 and so on, per query, tagged with
                    // the query's index in sqls.
                    if (row % 1000 == 0) {
                        System.out.println("sql" + j + ":" + row);
                    }
                    row++;
                }
                rs.close();
                ps.close();
            }
        } else {
            // Per-table mode walks the names TEST0 to TEST359999 and prepares and runs all nine
            // statements for each, giving 360000 × 9 = 3,240,000 executions. Each statement is
            // prepared anew and closed on every pass.
            for (int i = 0; i < 360000; i++) {
                for (int j = 0; j < sqls.size(); j++) {
                    PreparedStatement ps = connect.prepareStatement(sqls.get(j));
                    // Binds the table name first and the owner second, matching the filter order
                    // built above.
                    ps.setString(1, "TEST" + i);
                    ps.setString(2, schema);
                    ResultSet rs = ps.executeQuery();
                    int colCount = rs.getMetaData().getColumnCount();
                    while (rs.next()) {
                        for (int col = 0; col < colCount; col++) {
                            Object colValue = rs.getString(col + 1);
                        }
                    }
                    rs.close();
                    ps.close();
                }
                // Prints the table counter every 1000 tables: 0, 1000, 2000 and so on.
                if (i % 1000 == 0) {
                    System.out.println(i);
                }
            }
       }
        // Total milliseconds for all executions in either mode.
        System.out.println("time1:" + (System.currentTimeMillis() - startTime));
    }
    
    /**
     * Only type 3 runs anything. Each branch is shaped as a type tag plus info1 to info16, 17
     * columns in all, so that union all can stack them. Numeric columns go through to_char and
     * unused slots are null, so each position has one type across all branches. info16 is null in
     * every branch: data_default, search_condition, column_expression and trigger_body are LONG,
     * which union all rejects, and the loop below reads no value.
     */
    public static void testOracle1(int type,String sch) throws Exception {
        List<String> sqls = new ArrayList<String>();
        StringBuilder sql1 = new StringBuilder(256);
        // The branches that carry an ORDER BY are wrapped in an inline view. The ordering then
        // stays inside that branch, and the outer statement can be joined with union all.
        sql1.append("select * from (");
        sql1.append("select ").append(TABLE_COL);
        sql1.append(",to_char(data_length) info1, null info2, virtual_column info3, data_type info4");
        sql1.append(", null info5, null info6, null info7, null info8, null info9, null info10, null info11, null info12, null info13, null info14, null info15");
        sql1.append(",  null info16").append(" from SYS.ALL_TAB_COLS where hidden_column='NO' and OWNER = ? ");
        sql1.append(" AND table_name =?").append(" order by column_id");
        sql1.append(")");
        sqls.add(sql1.toString());//表字段
        sql1 = new StringBuilder(256);

        sql1.append("select * from (");
        sql1.append("select ").append(TABLE_PK);
        sql1.append(",c.owner AS info1,c.table_name info2,c.column_name info3, to_char(c.position) AS info4,c.constraint_name AS info5,k.status info6 ");
        sql1.append(",null info7, null info8, null info9, null info10, null info11, null info12, null info13, null info14, null info15, null info16");
        sql1.append(" FROM sys.all_cons_columns c, sys.all_constraints k");
        sql1.append(" WHERE k.constraint_type = 'P' AND k.owner =? AND k.table_name =? ");
        sql1.append(" AND k.constraint_name = c.constraint_name  AND k.table_name = c.table_name  AND k.owner = c.owner ORDER BY column_name ");
        sql1.append(")");
        sqls.add(sql1.toString());//表主键
        sql1 = new StringBuilder(256);
//非主键外键
        sql1.append("select * from (");
        sql1.append("select ").append(TABLE_FK);
        sql1.append(",NULL AS info1  ,\n");
        sql1.append("p.owner   as info2,\n");
        sql1.append("p.table_name    as info3 ,\n");
        sql1.append("pc.column_name   as info4,\n");
        sql1.append("NULL  as info5  ,\n");
        sql1.append("f.owner  as info6,\n");
        sql1.append("f.table_name     as info7 ,\n");
        sql1.append("fc.column_name   as info8,\n");
        sql1.append("to_char(fc.position)  as info9      ,\n");
        sql1.append(" NULL  as info10  ,\n");
        sql1.append("to_char(decode (f.delete_rule, 'CASCADE', 0, 'SET NULL', 2, 1) ) as info11  ,\n");
        sql1.append("f.constraint_name   as info12 ,\n");
        sql1.append(" p.constraint_name  as info13 ,\n");
        sql1.append("to_char(decode(f.deferrable, 'DEFERRABLE', 5, 'NOT DEFERRABLE', 7, 'DEFERRED', 6 )) info14 \n");
        sql1.append(",f.status info15");
        sql1.append(",null info16");
        sql1.append(" FROM\n");
        sql1.append(" sys.all_cons_columns pc,\n");
        sql1.append(" sys.all_constraints p  ,\n");
        sql1.append(" sys.all_cons_columns fc,\n");
        sql1.append(" sys.all_constraints f\n");
        sql1.append(" WHERE\n");
        sql1.append(" 1 = 1 \n");
        sql1.append(" AND f.owner = ?");
        sql1.append(" AND f.table_name = ? ");
        sql1.append(" AND f.constraint_type = 'R' \n");
        sql1.append("  AND p.owner = f.r_owner \n");
        sql1.append(" AND p.constraint_name = f.r_constraint_name \n");
        sql1.append(" AND (p.constraint_type = 'P' or p.constraint_type = 'U') \n");
        sql1.append(" AND pc.owner = p.owner \n");
        sql1.append(" AND pc.constraint_name = p.constraint_name \n");
        sql1.append(" AND pc.table_name = p.table_name \n");
        sql1.append(" AND fc.owner = f.owner \n");
        sql1.append(" AND fc.constraint_name = f.constraint_name \n");
        sql1.append(" AND fc.table_name = f.table_name \n");
        sql1.append(" AND fc.position = pc.position \n");
        // These names are the branch's own aliases: referenced owner, referenced table and key
        // position. The position was converted by to_char, so this branch sorts it as text.
        sql1.append(" ORDER BY INFO2, INFO3, INFO9  \n");
        sql1.append(")");
        sqls.add(sql1.toString());//表外键

        sql1 = new StringBuilder(256);
        sql1.append("select ").append(TABLE_UK);
        sql1.append(",constraint_name info1 ,INDEX_NAME info2,status info3 ");
        sql1.append(", null info4, null info5, null info6, null info7, null info8, null info9, null info10, null info11, null info12, null info13, null info14, null info15, null info16");
        sql1.append(" from sys.all_constraints ");
        sql1.append(" where constraint_type = '").append("U").append("' and owner = ?");
        sql1.append(" and table_name =?");
        sqls.add(sql1.toString());//表约束
        
        sql1 = new StringBuilder(256);
        sql1.append("select ").append(TABLE_CHECK);
        sql1.append(",null info1,status info2 ");
        sql1.append(", null info3, null info4, null info5, null info6, null info7, null info8, null info9, null info10, null info11, null info12, null info13, null info14, null info15");
        sql1.append(", null info16");
        sql1.append(" from all_constraints where constraint_type ='C' and owner =? and table_name = ?");
        sqls.add(sql1.toString());//表check约束
        
        sql1 = new StringBuilder(256);
        sql1.append("select ").append(TABLE_INDEX);
        // D.* supplies info1 to info11, and five nulls pad the row. With the leading tag this
        // gives the same 17 columns as every other branch.
        sql1.append(",D.*");
        sql1.append(",null info12, null info13, null info14, null info15, null info16");
        sql1.append(" FROM ( select A.TABLE_OWNER info1, A.TABLE_NAME info2, A.INDEX_NAME info3, A.UNIQUENESS info4, B.COLUMN_NAME info5");
        sql1.append(", to_char(B.COLUMN_POSITION) info6, B.DESCEND info7,A.INDEX_TYPE info8,A.ITYP_OWNER info9,A.ITYP_NAME info10,A.JOIN_INDEX info11 ");
        sql1.append(" FROM SYS.ALL_INDEXES A, SYS.ALL_IND_COLUMNS B");
        sql1.append(" WHERE A.TABLE_OWNER =? AND A.TABLE_NAME =? AND A.INDEX_NAME=B.INDEX_NAME) D ");
        sql1.append(" LEFT OUTER JOIN  SYS.ALL_IND_EXPRESSIONS C ON D.info3=C.INDEX_NAME AND D.info6=C.COLUMN_POSITION");
        sqls.add(sql1.toString());//表索引
        
        sql1 = new StringBuilder(256);
        sql1.append("select ").append(TABLE_COMMENT);
        sql1.append(",COMMENTS info1");
        sql1.append(",null info2, null info3, null info4, null info5, null info6, null info7, null info8, null info9, null info10, null info11, null info12, null info13, null info14, null info15, null info16");
        sql1.append(" FROM SYS.ALL_TAB_COMMENTS WHERE OWNER = ? AND TABLE_NAME = ?");
        sqls.add(sql1.toString());//表注释
        
        sql1 = new StringBuilder(256);
        sql1.append("select ").append(TABLE_COL_COMMENT);
        sql1.append(",COLUMN_NAME info1, COMMENTS info2 ");
        sql1.append(", null info3, null info4, null info5, null info6, null info7, null info8, null info9, null info10, null info11, null info12, null info13, null info14, null info15, null info16");
        sql1.append(" FROM SYS.ALL_COL_COMMENTS WHERE OWNER = ? AND TABLE_NAME = ?");
        sqls.add(sql1.toString());//列注释
        
        sql1 = new StringBuilder(256);
        sql1.append("select ").append(TABLE_TRIGGER);
        sql1.append(",OWNER info1,TRIGGER_NAME info2,TRIGGER_TYPE info3,TRIGGERING_EVENT info4,TABLE_OWNER info5");
        sql1.append(",BASE_OBJECT_TYPE info6,WHEN_CLAUSE info7,STATUS info8,null info9,DESCRIPTION info10 ");
        sql1.append(",  null info11, null info12, null info13, null info14, null info15, null info16");
        sql1.append(" from sys.").append("ALL_TRIGGERS");
        sql1.append(" where TABLE_OWNER = ? AND TABLE_NAME=?  AND BASE_OBJECT_TYPE='TABLE'");
        sqls.add(sql1.toString());//触发器
        String table = "";
        PreparedStatement ps = null;
        long startTime = System.currentTimeMillis();
        if (type == 3) {
            // Joins the nine branches with union all into one statement. With two placeholders per
            // branch, it has 18 parameters in all.
            StringBuffer sql = new StringBuffer();
            for (String str : sqls) {
                if (sql.length()>0) {
                    sql.append(" \n union all \n");
                }
                sql.append(str);
            }
            System.out.println(sql.toString());
          // The combined statement is prepared once and reused for every table. Only its
          // parameters are rebound on each pass.
          ps = connect.prepareStatement(sql.toString());
          try {
          // Times ten tables, TEST0 to TEST9, printing the milliseconds for each one and then the
          // total.
          for (int i = 0; i < 10; i++) {
              table = "TEST" + i;
              long time = System.currentTimeMillis();
             
                  // each sub-query takes (schema, table) as its two parameters
                  for (int j = 0; j < sqls.size(); j++) {
                  ps.setString(j * 2 + 1, sch);
                      ps.setString(j * 2 + 2, table);
                  }
                  ResultSet rs = ps.executeQuery();
                  int colCount = rs.getMetaData().getColumnCount();
                  while (rs.next()) {
                      for (int col = 0; col < colCount; col++) {
                          Object colValue = rs.getString(col + 1);
                      }
                  }
                  rs.close();
              
              System.out.println(table + ":" + (System.currentTimeMillis() - time));
          }
          } finally {
              // Closing in finally releases the single statement even when a query fails partway
              // through the loop.
              ps.close();
          }
            System.out.println("time:" + (System.currentTimeMillis() - startTime));
        }
    }
    
    /**
     * The same nine queries as the per-table form of testOracle, but each one filters by an IN
     * list of tableCount names. One execution therefore covers a whole batch of tables. The owner
     * is bound after the names.
     */
    public static void testOracle2(String schema, int tableCount) throws Exception {
        // The placeholder list is built by repeated concatenation. For example, tableCount 3 gives
        // "  in(?,?,?) ". A tableCount of 0 would produce "  in() ".
        String tableFilterStr = "  in(";
        for (int i = 0; i < tableCount; i++) {
            tableFilterStr += '?';
            if (i != tableCount - 1) {
                tableFilterStr += ',';
            }
        }
        tableFilterStr += ") ";
        List<String> sqls = new ArrayList<String>();
        // Always true here, so every query gets the IN list and the parameter layout below always
        // applies.
        boolean filterTable = true;
        StringBuilder sql1 = new StringBuilder(256);
        sql1.append("select data_length,data_default,virtual_column,data_type");
        sql1.append(" from SYS.ALL_TAB_COLS where hidden_column='NO' ");
        if (filterTable) {
            sql1.append(" and table_name" + tableFilterStr);
        }
        sql1.append("AND OWNER = ? order by column_id");
        sqls.add(sql1.toString());//表字段
        sql1 = new StringBuilder(256);

        sql1.append("SELECT c.owner AS table_schem,c.table_name,c.column_name");
        sql1.append(", c.position AS key_seq,c.constraint_name AS pk_name");
        sql1.append(",k.status  FROM sys.all_cons_columns c");
        sql1.append(", sys.all_constraints k ");
        sql1.append("WHERE k.constraint_type = 'P'");
        if (filterTable) {
            sql1.append(" AND k.table_name " + tableFilterStr);
        }
        sql1.append("AND k.owner =?  ");
        sql1.append("AND k.constraint_name = c.constraint_name");
        sql1.append("  AND k.table_name = c.table_name ");
        sql1.append(" AND k.owner = c.owner ORDER BY column_name");
        sqls.add(sql1.toString());//表主键
        sql1 = new StringBuilder(256);
//非主键外键
        sql1.append("SELECT NULL AS pktable_cat  ,p.owner   as pktable_schem,");
        sql1.append(" p.table_name as pktable_name ,pc.column_name as pkcolumn_name,");
        sql1.append(" NULL  as fktable_cat  ,f.owner  as fktable_schem,");
        sql1.append("f.table_name as fktable_name ,fc.column_name as fkcolumn_name,");
        sql1.append("fc.position as key_seq ,NULL as update_rule ,");
        sql1.append("decode (f.delete_rule, 'CASCADE', 0, 'SET NULL', 2, 1) as delete_rule,");
        sql1.append("f.constraint_name as fk_name ,p.constraint_name as pk_name ,");
        sql1.append("decode(f.deferrable, 'DEFERRABLE', 5, 'NOT DEFERRABLE', 7, 'DEFERRED', 6 ) deferrability ");
        sql1.append(",f.status FROM sys.all_cons_columns pc, sys.all_constraints p  ,");
        sql1.append(" sys.all_cons_columns fc, sys.all_constraints f WHERE ");
        sql1.append("  1 = 1 ");
        if (filterTable) {
            sql1.append(" AND f.table_name " + tableFilterStr);
        }
        sql1.append(" AND f.owner = ?  AND f.constraint_type = 'R' ");
        sql1.append(" AND p.owner = f.r_owner ");
        sql1.append(" AND p.constraint_name = f.r_constraint_name ");
        sql1.append(" AND (p.constraint_type = 'P' or p.constraint_type = 'U') ");
        sql1.append(" AND pc.owner = p.owner ");
        sql1.append(" AND pc.constraint_name = p.constraint_name ");
        sql1.append(" AND pc.table_name = p.table_name ");
        sql1.append(" AND fc.owner = f.owner ");
        sql1.append(" AND fc.constraint_name = f.constraint_name ");
        sql1.append(" AND fc.table_name = f.table_name ");
        sql1.append(" AND fc.position = pc.position ");
        sql1.append(" ORDER BY pktable_schem, pktable_name, key_seq ");
        
        sqls.add(sql1.toString());//表外键

        sql1 = new StringBuilder(256);
        sql1.append("select distinct constraint_name,INDEX_NAME,status ");
        sql1.append("from sys.dba_constraints  where constraint_type = 'U'");
        if (filterTable) {
            sql1.append(" and table_name " + tableFilterStr);
        }
        sql1.append(" and owner =?\r");
        sqls.add(sql1.toString());//表约束
        
        sql1 = new StringBuilder(256);
        sql1.append("select search_condition ,status ");
        sql1.append(" from dba_constraints where constraint_type ='C'");
        if (filterTable) {
            sql1.append("  and table_name" + tableFilterStr);
        }
        sql1.append(" and owner = ? ");
        sqls.add(sql1.toString());//表check约束
        
        sql1 = new StringBuilder(256);
        sql1.append("SELECT D.*, C.column_expression");
        sql1.append(" FROM ( select A.TABLE_OWNER, A.TABLE_NAME,");
        sql1.append(" A.INDEX_NAME, A.UNIQUENESS, B.COLUMN_NAME, ");
        sql1.append("B.COLUMN_POSITION, B.DESCEND,A.INDEX_TYPE,");
        sql1.append("A.ITYP_OWNER,A.ITYP_NAME,A.JOIN_INDEX");
        sql1.append(" FROM SYS.ALL_INDEXES A, SYS.ALL_IND_COLUMNS B");
        sql1.append(" WHERE 1=1 ");
        if (filterTable) {
            sql1.append(" AND A.TABLE_NAME " + tableFilterStr);
        }
        sql1.append(" and A.TABLE_OWNER =? ");
        sql1.append(" AND A.INDEX_NAME=B.INDEX_NAME) D");
        sql1.append(" LEFT OUTER JOIN  SYS.ALL_IND_EXPRESSIONS C");
        sql1.append(" ON D.INDEX_NAME=C.INDEX_NAME ");
        sql1.append("AND D.COLUMN_POSITION=C.COLUMN_POSITION\r");
        sqls.add(sql1.toString());//表索引
        
        sql1 = new StringBuilder(256);
        sql1.append("SELECT COMMENTS FROM SYS.ALL_TAB_COMMENTS");
        sql1.append(" WHERE 1=1");
        if (filterTable) {
            sql1.append(" AND TABLE_NAME" + tableFilterStr);
        }
        sql1.append(" and OWNER = ?");
        sqls.add(sql1.toString());//表注释
        
        sql1 = new StringBuilder(256);
        sql1.append("SELECT COLUMN_NAME, COMMENTS");
        sql1.append(" FROM SYS.ALL_COL_COMMENTS WHERE 1=1 ");
        if (filterTable) {
            sql1.append(" AND TABLE_NAME " + tableFilterStr);
        }
        sql1.append(" and OWNER = ?");
        sqls.add(sql1.toString());//列注释
        
        sql1 = new StringBuilder(256);
        sql1.append("SELECT  OWNER,TRIGGER_NAME,TRIGGER_TYPE,TRIGGERING_EVENT");
        sql1.append(",TABLE_OWNER,BASE_OBJECT_TYPE,WHEN_CLAUSE,STATUS");
        sql1.append(",TRIGGER_BODY,DESCRIPTION from sys.DBA_TRIGGERS");
        sql1.append(" where 1=1 ");
        if (filterTable) {
            sql1.append(" AND TABLE_NAME" + tableFilterStr);
        }
        sql1.append(" and TABLE_OWNER = ?");
        sql1.append("  AND BASE_OBJECT_TYPE='TABLE' ");
        sqls.add(sql1.toString());//触发器
        long startTime = System.currentTimeMillis();
        // Holds the current batch; name i goes into slot i % tableCount, overwriting the previous
        // batch one slot at a time.
        String[] table = new String[tableCount];
       
        // A query round runs only when i is a nonzero multiple of tableCount. With 50, rounds
        // happen at 50, 100, …, 179950, which is 3599 rounds. At i = 50, slot 0 has just become
        // TEST50, so that round binds TEST50 and TEST1 to TEST49.
        for (int i = 0; i < 180000; i++) {
            table[i % tableCount] = "TEST" + i;
            // query once per full batch of table names
            if (!(i % tableCount == 0 && i != 0)) {
                continue;
            }
                for (int j = 0; j < sqls.size(); j++) {
                    PreparedStatement ps = connect.prepareStatement(sqls.get(j));
                    // Placeholders 1 to tableCount take the table names and tableCount + 1 takes
                    // the owner. Every query places its IN list before its owner filter.
                    for (int t = 0; t < tableCount; t++) {
                        ps.setString(t + 1, table[t]);
                    }
                    ps.setString(tableCount + 1, schema);
                    ResultSet rs = ps.executeQuery();
                    int colCount = rs.getMetaData().getColumnCount();
                    while (rs.next()) {
                        for (int col = 0; col < colCount; col++) {
                            Object colValue = rs.getString(col + 1);
                        }
                    }
                    rs.close();
                    ps.close();
            }
            
            // This line is reached only on round iterations, so progress prints only where i is
            // both a round boundary and a multiple of 1000. With 50, that is every 1000.
            if (i % 1000 == 0) {
                System.out.println(i);
            }
        }
        System.out.println("time1:" + (System.currentTimeMillis() - startTime));
    }

    
    /**
     * Worker for mode 4. It runs one category's query for the whole schema over its own connection
     * and copies each row, minus the owner and table name that every query selects first, into an
     * SQLRow.
     */
    class FillTableFromOracleThread extends Thread {

        /**
         * Chooses SQL variants. Below 10, the column query reads ALL_TAB_COLUMNS and selects a
         * literal in place of virtual_column. At 8 or below, the unique-constraint query selects
         * null in place of INDEX_NAME.
         */
        short versionNumber;

        /**
         * Owned by this thread and closed at the end of run, whether the query succeeds or fails.
         */
        Connection connection;

        int type;

        String sch;

        public FillTableFromOracleThread(short versionNumber, int type, Connection connection, String sch) {
            this.versionNumber = versionNumber;
            this.type = type;
            this.connection = connection;
            this.sch = sch;
        }

        @Override
        public void run() {
            // Every worker sets the same name, so log lines from the threads show the same thread
            // name.
            Thread.currentThread().setName("DMDTS-FillTableFromOracle-THREAD");

            PreparedStatement stmt = null;
            ResultSet rs = null;
            long time = System.currentTimeMillis();
            StringBuilder sql = new StringBuilder(64);
            try {
                // The SQL is chosen by type. A type matching none of the branches leaves the SQL
                // text empty.
                if (type == TABLE_COL) {
                    if (versionNumber < 10) {
                        sql.append("select owner,table_name,data_length,data_default,'N0',data_type").append(" from SYS.ALL_TAB_COLUMNS where 1=1 ");
                        sql.append(" AND OWNER = ?").append(" order by column_id");
                    } else {
                        sql.append("select owner,table_name,data_length,data_default,virtual_column,data_type").append(" from SYS.ALL_TAB_COLS where hidden_column='NO' ");
                        sql.append(" AND OWNER = ?").append(" order by column_id");
                    }
                } else if (type == TABLE_PK) {
                    // Selects k.owner and k.table_name first so the row loop can key each row by
                    // table. The ORDER BY keeps each table's key columns together and in name
                    // order.
                    sql.append("SELECT k.owner,k.table_name,c.owner AS table_schem,c.table_name,c.column_name, c.position AS key_seq,c.constraint_name AS pk_name,k.status ");
                    sql.append(" FROM sys.all_cons_columns c, sys.all_constraints k");
                    sql.append(" WHERE k.constraint_type = 'P'  AND k.owner =? ");
                    sql.append(" AND k.constraint_name = c.constraint_name  AND k.table_name = c.table_name  AND k.owner = c.owner ORDER BY k.table_name, column_name ");
                } else if (type == TABLE_FK) {
                    sql.append("SELECT f.owner, f.table_name,NULL AS pktable_cat,p.owner as pktable_schem,\n");
                    sql.append("p.table_name  as pktable_name ,pc.column_name   as pkcolumn_name,\n");
                    sql.append("NULL as fktable_cat ,f.owner  as fktable_schem,\n");
                    sql.append("f.table_name  as fktable_name ,fc.column_name as fkcolumn_name,\n");
                    sql.append("fc.position  as key_seq ,NULL as update_rule  ,\n");
                    sql.append("decode (f.delete_rule, 'CASCADE', 0, 'SET NULL', 2, 1) as delete_rule  ,\n");
                    sql.append("f.constraint_name  as fk_name ,p.constraint_name  as pk_name ,\n");
                    sql.append("decode(f.deferrable, 'DEFERRABLE', 5, 'NOT DEFERRABLE', 7, 'DEFERRED', 6 ) deferrability \n");
                    sql.append(",f.status");
                    sql.append(" FROM\n");
                    sql.append(" sys.all_cons_columns pc,sys.all_constraints p  ,\n");
                    sql.append(" sys.all_cons_columns fc,sys.all_constraints f\n");
                    sql.append(" WHERE 1 = 1 \n");
                    sql.append(" AND f.owner = ? ");
                    sql.append(" AND f.constraint_type = 'R' AND p.owner = f.r_owner \n");
                    sql.append(" AND p.constraint_name = f.r_constraint_name \n");
                    sql.append(" AND (p.constraint_type = 'P' or p.constraint_type = 'U') \n");
                    sql.append(" AND pc.owner = p.owner  AND pc.constraint_name = p.constraint_name \n");
                    sql.append(" AND pc.table_name = p.table_name  AND fc.owner = f.owner \n");
                    sql.append(" AND fc.constraint_name = f.constraint_name  AND fc.table_name = f.table_name \n");
                    sql.append(" AND fc.position = pc.position  ORDER BY pktable_schem, pktable_name, key_seq \n");
                } else if (type == TABLE_UK) {
                    if (versionNumber <= 8) {
                        sql.append("select distinct owner,table_name, constraint_name,null,status from ");
                    } else {
                        sql.append("select distinct owner,table_name, constraint_name,INDEX_NAME,status from ");
                    }
                    sql.append("sys.all_constraints ");
                    sql.append(" where constraint_type = '").append("U").append("'");
                    sql.append(" and owner =?");
                } else if (type == TABLE_CHECK) {
                    sql.append("select owner,table_name, search_condition,status ");
                    sql.append(" from all_constraints where constraint_type ='C' and owner =?");
                } else if (type == TABLE_INDEX) {
                    sql.append("SELECT D.*, C.column_expression,E.LOCALITY FROM ");
                    sql.append("( select A.TABLE_OWNER, A.TABLE_NAME, A.INDEX_NAME, ");
                    sql.append("A.UNIQUENESS, B.COLUMN_NAME, B.COLUMN_POSITION, B.DESCEND,A.INDEX_TYPE,A.ITYP_OWNER,A.ITYP_NAME,A.JOIN_INDEX ");
                    sql.append(" FROM SYS.ALL_INDEXES A, SYS.ALL_IND_COLUMNS B WHERE A.TABLE_OWNER =?");
                    sql.append(" AND A.INDEX_NAME=B.INDEX_NAME) D LEFT OUTER JOIN  SYS.ALL_IND_EXPRESSIONS C ON D.INDEX_NAME=C.INDEX_NAME AND D.COLUMN_POSITION=C.COLUMN_POSITION");
                    sql.append(" LEFT OUTER JOIN SYS.ALL_PART_INDEXES E ON D.INDEX_NAME=E.INDEX_NAME");
                } else if (type == TABLE_COMMENT) {
                    // Tables and columns without a comment are filtered out, so they produce no
                    // rows at all.
                    sql.append("SELECT OWNER,TABLE_NAME,COMMENTS FROM SYS.ALL_TAB_COMMENTS WHERE OWNER = ?  and comments is not null");
                } else if (type == TABLE_COL_COMMENT) {
                    sql.append("SELECT OWNER,TABLE_NAME, COLUMN_NAME, COMMENTS FROM SYS.ALL_COL_COMMENTS WHERE OWNER = ? and comments is not null");
                } else if (type == TABLE_TRIGGER) {
                    sql.append(" SELECT TABLE_OWNER,TABLE_NAME, OWNER,TRIGGER_NAME,TRIGGER_TYPE");
                    sql.append(",TRIGGERING_EVENT,TABLE_OWNER,BASE_OBJECT_TYPE,WHEN_CLAUSE,STATUS");
                    sql.append(",TRIGGER_BODY,DESCRIPTION from sys.ALL_TRIGGERS ");
                    sql.append(" where TABLE_OWNER = ?   AND BASE_OBJECT_TYPE='TABLE'");
                }
                stmt = connection.prepareStatement(sql.toString());
                // Every branch has exactly one placeholder, the owner, so one bind serves all
                // types.
                stmt.setString(1, sch);
                rs = stmt.executeQuery();
                int columnCount = rs.getMetaData().getColumnCount();
                // Counts consecutive rows per owner_table key and keeps only the current key. When
                // a new key appears, the map is cleared and the count restarts. For example, rows
                // for A, A, B leave A at 2 and then the map holding only B at 1. A table seen
                // again after another one starts over at 1.
                Map<String, Integer> rowCountMap = new HashMap<String, Integer>();
                while (rs.next()) {
                    // first two columns are owner and table name, the rest go into the row
                    SQLRow row = new SQLRow(columnCount - 2);
                    final String ownner = rs.getString(1);
                    final String tableName = rs.getString(2);
                    if(rowCountMap.get(ownner + "_" + tableName) == null) {
                        rowCountMap.clear();
                        rowCountMap.put(ownner + "_" + tableName, 0);
                    } 
                    rowCountMap.put(ownner + "_" + tableName, rowCountMap.get(ownner + "_" + tableName) + 1);
                    if (type == TABLE_COL) {
                        // data_length is read as an int. A SQL NULL becomes 0 through getInt.
                        row.setValue(0, rs.getInt(3));
                        row.setValue(1, rs.getString(4));
                        row.setValue(2, rs.getString(5));
                        row.setValue(3, rs.getString(6));
                    } else if (type == TABLE_PK) {
                        for (int i = 2; i < columnCount; i++) {
                            // Zero-based index 5 is result column 6, the key position, so it is
                            // stored as an int; the other values are stored as strings.
                            if (i == 5) {
                                row.setValue(i - 2, rs.getInt(i + 1));
                            } else {
                                row.setValue(i - 2, rs.getString(i + 1));
                            }
                        }
                    } else if (type == TABLE_FK) {
                        for (int i = 2; i < columnCount; i++) {
                            // Zero-based index 10 is result column 11, the foreign-key column
                            // position, so it is stored as an int.
                            if (i == 10) {
                                row.setValue(i - 2, rs.getInt(i + 1));
                            } else {
                                row.setValue(i - 2, rs.getString(i + 1));
                            }
                        }
                    } else if (type == TABLE_INDEX) {
                        for (int i = 2; i < columnCount; i++) {
                            // Zero-based index 5 is result column 6, COLUMN_POSITION from D.*, so
                            // it is stored as an int.
                            if (i == 5) {
                                row.setValue(i - 2, rs.getInt(i + 1));
                            } else {
                                row.setValue(i - 2, rs.getString(i + 1));
                            }
                        }
                    } else {
                        // The unique, check, comment and trigger categories store every value
                        // after the first two as a string.
                        for (int i = 2; i < columnCount; i++) {
                            row.setValue(i - 2, rs.getString(i + 1));
                        }
                    }
                }
                // Prints the category tag and the milliseconds from the start of run to the end of
                // the fetch.
                System.out.println(type + ":" + (System.currentTimeMillis() - time));
            } catch (Throwable e) {
                System.out.println(sql.toString());
                e.printStackTrace();
            } finally {
                // Closing the connection here frees the session even after a failure. Exceptions
                // from close are ignored.
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
