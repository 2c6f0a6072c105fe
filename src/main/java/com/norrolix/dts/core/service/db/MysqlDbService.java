/*
 * Reads MySQL catalog metadata for tables, views, routines and triggers and fills shared model
 * objects with columns, indexes, keys, checks, partitions, comments, definitions and sizing
 * statistics, plus server settings used for estimates. Public entry points first bind the
 * session's connection with setConnection, then run statements through the inherited select
 * helpers with ResultSetProcessor callbacks that write directly into the passed Table, Procedure
 * or Trigger objects. Most queries can be replaced through sqlProperties keys, and a replacement
 * must return the same columns in the same positions or with the same labels. Server major and
 * minor versions choose between JDBC metadata calls, older SHOW statements and INFORMATION_SCHEMA
 * queries.
 */
package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Partition;
import com.norrolix.dts.core.model.PartitionInfo;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.SubPartitionInfo;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateSqlInfo;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.service.BaseDbService;
import com.norrolix.dts.core.session.DTSSession;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * MySQL implementation of the database service; a MySQL database is handled as a schema, so every
 * object's schema name holds the database name and its catalog name is left blank.
 */
public class MysqlDbService extends BaseDbService {

    @Override
    public String[] getSchemas(Session session) throws DataAccessException {
        // The JDBC driver reports MySQL databases as catalogs, so the catalog list serves as the
        // schema list, in line with isDbToSchema returning true.
        return getCatalogs(session);
    }

    /**
     * Reads lower_case_table_names from its second column: 0 gives true (names stored as written
     * and compared case-sensitively), 1 or 2 give false, and a missing row also gives true.
     */
    public boolean isCaseSensitive(Session session) {
        setConnection(session.getConnection());
        ResultSetProcessor<Boolean> rsProcessor = new ResultSetProcessor<Boolean>() {
            @Override
            public Boolean process(ResultSet rs) throws SQLException {
                if(rs.next()){
                     if(rs.getInt(2) == 0){//Table names are stored as specified and comparisons are  case sensitive.
                         return true;
                     }else{
                         return false;
                     }
                }
                return true;
            }
            
        };
        StringBuffer sql = new StringBuffer();
        sql.append("SHOW VARIABLES LIKE 'lower_case_table_names'");
        return super.select(sql.toString(), rsProcessor).booleanValue();
    }

    /**
     * Lists tables and views of one database through DatabaseMetaData.getTables, passing the
     * schema name as the JDBC catalog; getNameMatch narrows the name pattern on the server and
     * isFiltered applies the full filters to each row.
     */
    @Override
    public Table[] getTables(final Session session, final String schemaName,
            final String[] tableTypes, List<TransformObjectFilter> filters,
            Function<Table, Boolean> func) {
        setConnection(session.getConnection());
        List<Table> tableList = new ArrayList<Table>();
        ResultSet rs = null;
        try {
            DatabaseMetaData databaseMetaData = session.getConnection().getMetaData();
            // queryTable becomes true when the requested types include the base table type
            // (TABLE_TYPES[0]), compared case-insensitively.
            boolean queryTable = false;
            List<String> queryTableTypes=new ArrayList<String>();
            for(String tableType:tableTypes) {
                queryTableTypes.add(tableType);
                if(TABLE_TYPES[0].equalsIgnoreCase(tableType)) {
                    queryTable = true;
                }
            }
            // When plain tables are requested, SYSTEM TABLE is added so system tables are listed
            // too; the loop below reports both kinds as ItemType.TABLE.
            if(queryTable) {
                queryTableTypes.add("SYSTEM TABLE");
            }
            rs = databaseMetaData.getTables(schemaName, null, getNameMatch(filters),queryTableTypes.toArray(new String[0]));
            while (rs.next()) {
                Table table = new Table();
                table.setCatalogName("");
                // Column 1 of getTables is TABLE_CAT, which holds the MySQL database name, so it
                // becomes the schema name.
                table.setSchemaName(rs.getString(1));
                table.setName(rs.getString(3));
                // The name pattern from getNameMatch only narrows the result; rows that the full
                // filters reject are skipped before any type check.
                if(isFiltered(table,filters)) {
                    continue;
                }
                String type = rs.getString(4);
                // Any type other than the table type or SYSTEM TABLE, for example VIEW, is stored
                // as ItemType.VIEW.
                if(TABLE_TYPES[0].equalsIgnoreCase(type) || "SYSTEM TABLE".equalsIgnoreCase(type)){
                    table.setType(ItemType.TABLE);
                } else {
                    table.setType(ItemType.VIEW);
                }

                // The callback sees each table before it is added; returning false ends the scan
                // and leaves that table out of the returned array.
                if(func != null && !func.apply(table)) {//不再接收
                    break;
                }
                tableList.add(table);
            }
            return tableList.toArray(new Table[tableList.size()]);
        } catch (SQLException sqle) {
            throw new DataAccessException(sqle);
        } finally {
            MiscUtil.close(rs);
        }
        
    }
    
    
    @Override
    public void fillPrimaryKey(Session session, Table[] tables) throws DataAccessException {
        // Binds the session's connection before delegating so the inherited implementation queries
        // this session's database.
        setConnection(session.getConnection());
        super.fillPrimaryKey(session, tables);
    }

    @Override
    public void fillForeignKeys(Session session, Table[] tables) throws DataAccessException {
        setConnection(session.getConnection());
        super.fillForeignKeys(session, tables);
    }

    /**
     * Runs the column fill and rethrows any DataAccessException as the unchecked ServiceException.
     */
    @Override
    public void fillColumns(Session session, Table[] tables,boolean[] createTables) {
        setConnection(session.getConnection());
        try {
            doFillColumns(session, tables,createTables);
        } catch (DataAccessException dae) {
            throw new ServiceException(dae);
        }
    }

    /**
     * Fills each table's columns in two passes: JDBC getColumns supplies name, type and
     * auto-increment, then, only for tables whose createTables flag is set, a second query adds
     * precision, scale, generated-column, ON UPDATE and spatial details. createTables is read by
     * the same position as tables, so it needs at least as many entries.
     */
    private void doFillColumns(final Session session, final Table[] tables,
            boolean[] createTables) throws DataAccessException {
        setConnection(session.getConnection());
        // The auto_increment_increment setting is read once per call and applied to every identity
        // column found, in both passes.
        int increment = getIncrement();
        int index = 0;
        Dialect dialect = getDialect(session);
        // Major and minor versions pick the table-name quoting rule and the shape of the
        // second-pass query; either is 0 if it cannot be read.
        int mysqlVersion = getMajorVersion(session.getConnection());
        int mysqlMinVersion = getMinorVersion(session.getConnection());
        // Case sensitivity comes from the session, so rows that differ from the requested names
        // only by letter case still count as matches when names are case-insensitive.
        boolean ignoreCase = ignoreCase(session);
        for(Table table : tables) {
            String catalogName = table.getSchemaName();
            String tableName = table.getName();
            final List<Column> columnList = new ArrayList<Column>();
            ResultSet rs = null;
            try {
                DatabaseMetaData databaseMetaData = session.getConnection().getMetaData();
                String searchStringEscape = databaseMetaData.getSearchStringEscape();
                // The table name is escaped for pattern characters and, before version 8, wrapped
                // in identifier quotes, so that underscores or percent signs in a name do not
                // match other tables.
                rs = databaseMetaData.getColumns(catalogName, null,
                        quoteTableName(tableName,mysqlVersion, mysqlMinVersion, searchStringEscape, databaseMetaData.getIdentifierQuoteString()) , null);
                
                while(rs.next()) {
                    // Even with escaping the result may contain other catalogs or tables, so only
                    // rows whose TABLE_CAT (column 1) and TABLE_NAME (column 3) equal the
                    // requested ones are kept.
                    if(!equals(catalogName,rs.getString(1), ignoreCase)|| !equals(tableName, rs.getString(3), ignoreCase)){
                        continue;
                    }
                    Column column = new Column();
                    columnList.add(column);
                    fillColumnByDbMetaDataRs(session,column,rs);
                    boolean autoIncrement = false;
                    try {
                        // Column 23 of getColumns is IS_AUTOINCREMENT; if the driver cannot supply
                        // it, the fallback reads column 12, REMARKS, and treats the text
                        // auto_increment as the flag.
                        autoIncrement = "YES".equalsIgnoreCase(rs.getString(23));
                    } catch (Exception e) {
                        autoIncrement = "auto_increment".equalsIgnoreCase(rs.getString(12));
                    }
                    if (autoIncrement) {
                        column.setAutoIncrement(true);
                        column.setIdentity(true);
                        // getSeedAndIncrement returns the table's next auto-increment value as the
                        // seed; its increment element is not used here, and the server-wide
                        // setting read above is applied instead.
                        long[] seedAndIncrement = getSeedAndIncrement(session, table,
                                column);
                        if (seedAndIncrement != null) {
                            column.setSeed(seedAndIncrement[0]);
                        }
                        column.setIncrement(increment);
                    }
                    
                    // identity columns of other integer types are mapped to INT or BIGINT
                    if(column.isIdentity() && !column.getColumnTypeName().equalsIgnoreCase("int") && !column.getColumnTypeName().equalsIgnoreCase("bigint")) {
                        // For example TINYINT, SMALLINT or MEDIUMINT identities become INT, while
                        // BIGINT UNSIGNED and INT UNSIGNED become BIGINT; the unsigned INT range
                        // goes up to 4294967295, which does not fit a signed INT.
                        if(column.getColumnTypeName().toLowerCase().startsWith("bigint") || column.getColumnTypeName().toLowerCase().equals("int unsigned")) {
                            column.setColumnTypeName("BIGINT");
                            column.setColumnType(Types.BIGINT);
                        } else {
                            column.setColumnTypeName("INT");
                            column.setColumnType(Types.INTEGER);
                        }
                    }
                    
                    
                    
                }
            } catch (SQLException sqle) {
                throw new DataAccessException(sqle);
            } finally {
                MiscUtil.close(rs);
            }
            
            
            // index advances once per table at the end of the loop, keeping this flag aligned with
            // the current table.
            final boolean createTable = createTables[index];
            if(createTable) {
                String sql = sqlProperties.getProperty("mysql.getColumnInfo");
                // The driver path runs only when no mysql.getColumnInfo query is configured and
                // the server major version is below 5; otherwise the INFORMATION_SCHEMA path below
                // is used.
                if(!StringUtil.isNotEmpty(sql) && mysqlVersion < 5) {
                    ResultSetProcessor<Column[]> rsp = new ResultSetProcessor<Column[]>(){
                        @Override
                        public Column[] process(ResultSet rs) throws SQLException {
                            ResultSetMetaData rsmd = rs.getMetaData();
                            int columnCount = rsmd.getColumnCount();
                            boolean hasCoumns = columnList.size() > 0 ;
                            // An empty SELECT with WHERE 0=1 returns metadata only; result column
                            // i is matched to the i-th getColumns entry, and only when both names
                            // are equal.
                            for(int i = 1;i <= columnCount;i++){
                                String columnName = rsmd.getColumnName(i);
                                if(hasCoumns && StringUtil.equals(columnName, columnList.get(i-1).getColumnName())){
                                    Column column =  columnList.get(i-1);
                                    // The driver's field object is reached by reflection through
                                    // getField and getLength, since ResultSetMetaData has no
                                    // method for the raw field length.
                                    Object field = ReflectUtil.executeMethod(rsmd, "getField", new Class[]{int.class}, new Object[]{i});
                                    Object length = ReflectUtil.executeMethod(field, "getLength");
                                    if(length != null){
                                        int precision = 0;
                                        try{
                                            // A length that does not parse as an int, such as one
                                            // beyond int range, becomes Integer.MAX_VALUE; a
                                            // length of 0 leaves the precision from getColumns as
                                            // it was.
                                            precision = Integer.parseInt(length.toString());
                                        }catch(Exception e){
                                            precision = Integer.MAX_VALUE;
                                        }
                                        if(precision != 0){
                                            column.setPrecision(precision);
                                        }
                                    }
                                    // The identity flag from getColumns is kept; the driver's
                                    // isAutoIncrement only fills it in when the first pass left it
                                    // false, and then seed and increment are set the same way as
                                    // in the first pass.
                                    if(!column.isIdentity()){
                                        column.setIdentity(rsmd.isAutoIncrement(i));
                                        if(column.isIdentity()) {
                                            long[] seedAndIncrement = getSeedAndIncrement(session,
                                                    table, column);
                                            if (seedAndIncrement != null) {
                                                column.setSeed(seedAndIncrement[0]);
                                            }
                                            column.setIncrement(increment);
                                        }
                                    }
                                    
                                }
                            }
                            
                            return null;
                        }
                        
                    };
                    super.select(new StringBuilder("SELECT * FROM ").append(dialect.getFullObjectName(catalogName, null, tableName)).append(" WHERE 0=1").toString(),rsp, ResultSet.TYPE_FORWARD_ONLY);
                } else {
                    // Expects rows in ordinal order with columns 1 COLUMN_KEY, 2 EXTRA, 3
                    // CHARACTER_MAXIMUM_LENGTH, 4 COLUMN_NAME, 5 DATETIME_PRECISION, 6
                    // NUMERIC_SCALE, 7 GENERATION_EXPRESSION or NULL and 8 DATA_TYPE; a configured
                    // query must keep these positions.
                    ResultSetProcessor<Column[]> rsp = new ResultSetProcessor<Column[]>(){
                        @Override
                        public Column[] process(ResultSet rs) throws SQLException {
                            Column column = null;
                            boolean hasCoumns = columnList.size() > 0 ;
                            int i = 0;
                            while(rs.next()){
                                String columnName = rs.getString(4);
                                // i advances on every row, matched or not, so row n is compared
                                // only with the n-th entry from getColumns; a row whose name
                                // differs is skipped.
                                if(hasCoumns &&  i < columnList.size() && StringUtil.equals(columnName, columnList.get(i).getColumnName())){
                                    column = columnList.get(i);
                                    i++;
                                    String extra = rs.getString(2);
                                    // Any EXTRA containing ON UPDATE is recorded as the fixed text
                                    // ON UPDATE LOCALTIMESTAMP, whatever expression follows it.
                                    if(extra != null && extra.toUpperCase().contains("ON UPDATE")) {
                                        column.setExtra("ON UPDATE LOCALTIMESTAMP");
                                    }
                                    
                                    // A column counts as generated when EXTRA mentions VIRTUAL
                                    // GENERATED or STORED GENERATED; such columns get their
                                    // expression as default value further down.
                                    column.setVirtual(extra!=null && ( extra.toUpperCase().indexOf("VIRTUAL GENERATED") != -1 || extra.toUpperCase().indexOf("STORED GENERATED") != -1 ));
                                    if(!column.isIdentity()){
                                        // Applies only when neither earlier step marked the column
                                        // as identity: EXTRA must equal auto_increment exactly,
                                        // ignoring case.
                                        column.setIdentity("auto_increment".equalsIgnoreCase(rs.getString(2)));
                                        if(column.isIdentity()) {
                                            long[] seedAndIncrement = getSeedAndIncrement(session,
                                                    table, column);
                                            if (seedAndIncrement != null) {
                                                column.setSeed(seedAndIncrement[0]);
                                            }
                                            column.setIncrement(increment);
                                        }
                                    }
                                    int precision = 0;
                                    try {
                                        // CHARACTER_MAXIMUM_LENGTH is NULL for non-character
                                        // types, which getInt turns into 0 and so leaves the
                                        // precision unchanged; if the value cannot be read as an
                                        // int, precision becomes Integer.MAX_VALUE.
                                        precision = rs.getInt(3);
                                    } catch (SQLException e1) {
                                        precision = Integer.MAX_VALUE;
                                    }
                                    if(precision != 0){
                                        column.setPrecision(precision);
                                    }
                                    int scale = rs.getInt(5);
                                    // DATETIME_PRECISION becomes the scale only when not NULL and
                                    // the column is TIME or TIMESTAMP, or its trimmed upper-cased
                                    // name is DATETIME; for example TIMESTAMP(3) yields scale 3.
                                    if(!rs.wasNull() && (Types.TIME == column.getColumnType()||Types.TIMESTAMP ==  column.getColumnType() || "DATETIME".equals(column.getColumnName().trim().toUpperCase()))){
                                        column.setScale(scale);
                                    }
                                    
                                    // For DOUBLE, a NULL NUMERIC_SCALE sets scale to -1; a
                                    // non-NULL value is read but does not change the scale.
                                    if(Types.DOUBLE == column.getColumnType()){
                                        scale = rs.getInt(6);
                                        if(rs.wasNull()){
                                            column.setScale(-1);
                                        }
                                    }
                                    if(column.isVirtual()){
                                        // The generation expression (column 7) is stored as the
                                        // default value of generated columns; older servers return
                                        // NULL in that column.
                                        column.setDefaultValue(getString(session,rs,7));
                                    }
                                    if("GEOMETRY".equalsIgnoreCase(column.getColumnTypeName())) {
                                        // A GEOMETRY column takes its DATA_TYPE from column 8 as
                                        // its type name, so the stored type follows the server's
                                        // DATA_TYPE value.
                                        column.setColumnTypeName(rs.getString(8));
                                    }
                                    
                                    // With the mysqlInChar private setting on, CHAR and VARCHAR
                                    // columns are flagged with setChar(true).
                                    if(metaData != null && metaData.getPrivateConfig().mysqlInChar && ("char".equalsIgnoreCase(column.getColumnTypeName()) || "varchar".equalsIgnoreCase(column.getColumnTypeName()) )) {
                                        column.setChar(true);
                                    }
    
                                } else {
                                    i++;
                                }
                            }
                            return null;
                        }
                        
                    };
                    
                    if(StringUtil.isEmpty(sql)) {
                        // Servers before 5.7 (major at most 5 and minor below 7, for example 5.6)
                        // get a query with NULL in place of GENERATION_EXPRESSION; 5.7 or any
                        // major above 5 reads the real column.
                        if(mysqlVersion <= 5 && mysqlMinVersion < 7) {
                            sql = "SELECT COLUMN_KEY, EXTRA, CHARACTER_MAXIMUM_LENGTH,COLUMN_NAME,DATETIME_PRECISION,NUMERIC_SCALE,NULL,DATA_TYPE FROM information_schema.columns where TABLE_SCHEMA=? AND TABLE_NAME=? order by ordinal_position ";
                        } else {
                            sql = "SELECT COLUMN_KEY, EXTRA, CHARACTER_MAXIMUM_LENGTH,COLUMN_NAME,DATETIME_PRECISION,NUMERIC_SCALE,GENERATION_EXPRESSION ,DATA_TYPE FROM information_schema.columns where TABLE_SCHEMA=? AND TABLE_NAME=? order by ordinal_position ";
                        }
                        try {
                            // If the first query fails for any reason, it is retried once with
                            // NULL for DATETIME_PRECISION; an error in the retry propagates.
                            super.select(sql, new Object[]{catalogName,tableName},rsp);
                        } catch (Exception e) {
                            // retry without DATETIME_PRECISION
                            if(mysqlVersion <= 5 && mysqlMinVersion < 7) {
                                sql = "SELECT COLUMN_KEY, EXTRA, CHARACTER_MAXIMUM_LENGTH,COLUMN_NAME,NULL,NUMERIC_SCALE,NULL,DATA_TYPE  FROM information_schema.columns where TABLE_SCHEMA=? AND TABLE_NAME=? order by ordinal_position ";
                            } else {
                                sql = "SELECT COLUMN_KEY, EXTRA, CHARACTER_MAXIMUM_LENGTH,COLUMN_NAME,NULL,NUMERIC_SCALE,GENERATION_EXPRESSION,DATA_TYPE  FROM information_schema.columns where TABLE_SCHEMA=? AND TABLE_NAME=? order by ordinal_position ";
                            }
                            super.select(sql, new Object[]{catalogName,tableName},rsp);
                        }
                    } else {
                        // A configured mysql.getColumnInfo query gets the same two parameters,
                        // schema name then table name, and is not retried.
                        super.select(sql, new Object[]{catalogName,tableName},rsp);
                    }
                }
            }
            // Columns are stored in getColumns order; a table with none is passed to
            // noColumnWhenFillTable.
            table.setColumns(columnList.toArray(new Column[columnList.size()]));
            
            if(table.getColumns().length == 0) {
                noColumnWhenFillTable(table);
            }

            index++;
        }
    }

    /**
     * Builds the table-name pattern for getColumns and getTables; before version 8 the escaped
     * name is wrapped in identifier quotes with backslashes doubled twice, from version 8 it is
     * only escaped. With escape \ and quote `, my_t becomes `my\_t` before 8 and my\_t from 8.
     */
    private String quoteTableName(String tableName, int mysqlVersion, int mysqlMinVersion, String searchStringEscape, String identifierQuoteString) {
        StringBuilder sb = new StringBuilder();
        if(mysqlVersion < 8) {
            sb.append(identifierQuoteString);
            sb.append(SQLUtil.processQuoteOfName(getEscapeName(tableName, searchStringEscape,true),identifierQuoteString));
            sb.append(identifierQuoteString);
        } else {
            sb.append(getEscapeName(tableName, searchStringEscape,false));
        }
        return sb.toString();
    }
    
    /**
     * Prefixes every % and _ with the search escape so they match literally; a null escape returns
     * the name unchanged and a null name returns null. A backslash becomes four backslashes when
     * isBackSlashEscape is set, two when the name also holds % or _, and otherwise stays single;
     * with escape \, a\b_c without isBackSlashEscape gives a\\b\_c.
     */
    public static String getEscapeName(String oriName, String searchStringEscape,boolean isBackSlashEscape) {
        if(searchStringEscape == null) {
            return oriName;
        }
        if(oriName == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Checked once over the whole name, so a backslash anywhere is doubled when % or _ appears
        // anywhere in the name.
        boolean hasEscaped = oriName.contains("%") || oriName.contains("_");
        for(int i = 0; i<oriName.length(); i++) {
            char c = oriName.charAt(i);
            if(c == '%' || c=='_') {
                sb.append(searchStringEscape);
                sb.append(c);
            } else if(c=='\\') {
                if(isBackSlashEscape) {
                    sb.append("\\\\\\\\");
                } else if(hasEscaped) {
                    sb.append("\\\\");
                } else {
                    sb.append(c);
                }
            }
             else {
                 sb.append(c);
             }
        }
        return sb.toString();
    }
    
    

    /**
     * Takes the major version from DatabaseMetaData; if that throws, parses the product version up
     * to the first dot, for example 5.7.30 gives 5. If both fail the first error is logged and 0
     * is returned.
     */
    private int getMajorVersion(Connection conn) {
        int mysqlVersion = 0;
        try {
            mysqlVersion = conn.getMetaData().getDatabaseMajorVersion();
        } catch (Exception e) {
            try {
                String version = conn.getMetaData().getDatabaseProductVersion();
                mysqlVersion = Integer.parseInt(version.substring(0,version.indexOf(".")));
            } catch (Throwable e1) {
                log.error(e.getMessage(),e);
            }
        }
        return mysqlVersion;
    }
    
    /**
     * Same fallback as getMajorVersion but takes the second dot-separated part, so 5.7.30 gives 7;
     * returns 0 when neither works.
     */
    private int getMinorVersion(Connection conn) {
        int mysqlVersion = 0;
        try {
            mysqlVersion = conn.getMetaData().getDatabaseMinorVersion();
        } catch (Exception e) {
            try {
                String version = conn.getMetaData().getDatabaseProductVersion();
                String[] versionNums = version.split("\\.");
                mysqlVersion = Integer.parseInt(versionNums[1]);
            } catch (Throwable e1) {
                log.error(e.getMessage(),e);
            }
        }
        return mysqlVersion;
    }

    /**
     * Reads auto_increment_increment and returns it as an int; no row, a non-numeric value or any
     * error silently leaves the default 1.
     */
    private int getIncrement() {
        int increment = 1;
        try {
            SQLTable t = super.select("SHOW VARIABLES WHERE VARIABLE_NAME='auto_increment_increment'");
            if(t!=null && t.getRowCount()>0){
                increment = Integer.parseInt(t.getRow(0).getValue(1).toString());
            }
        } catch(Throwable e) {
        }
        return increment;
    }

    /**
     * Reads SHOW TABLE STATUS for the table and takes value index 10 of the first row, the next
     * auto-increment value, as the seed. The increment element is always -1, and any failure,
     * including a NULL value there, gives {1, -1}.
     */
    @Override
    protected long[] getSeedAndIncrement(Session session, final Table table, Column col)
            throws SQLException {
        long seed = 1L;
        try {
            // Backticks inside the schema name go through processQuoteOfName and quotes in the
            // table name through processSingleQuoteOfName, because both are embedded in the
            // statement text rather than bound; the FROM part is left out for an empty schema.
            String sql = new StringBuilder("SHOW TABLE STATUS").append(StringUtil.isNotEmpty(table.getSchemaName()) ? " FROM `" + SQLUtil.processQuoteOfName(table.getSchemaName(), "`") + "`" : "").append(" WHERE NAME='").append(SQLUtil.processSingleQuoteOfName(table.getName())).append("'").toString();
            SQLTable result = super.select(sql, ResultSet.TYPE_FORWARD_ONLY);
            if(result.getRowCount()>0){
                seed = Long.parseLong(result.getRow(0).getValue(10).toString());
            }
            return new long[]{seed,-1};
        } catch (Exception e) {
            return new long[]{seed,-1};
        }
    }

    
    @Override
    protected void fillViewDefinition(Session session, Table[] views,boolean containSub) throws DataAccessException {
        // View bodies are read from INFORMATION_SCHEMA for the mysql database type, then wrapped
        // into full CREATE VIEW statements by the override further down.
        setConnection(session.getConnection());
        fillViewDefinitionByInformation(session,views,"mysql");
    }

    

    /**
     * Loads CHECK constraints per table by joining CHECK_CONSTRAINTS with TABLE_CONSTRAINTS on
     * catalog, schema and name; a query error is ignored and leaves that table with an empty
     * array, for example on servers without CHECK_CONSTRAINTS.
     */
    @Override
    public void fillCheckInfo(Session session, Table[] tables) throws DataAccessException {
        setConnection(session.getConnection());
        for(Table table : tables) {
            String catalogName = table.getSchemaName();
            String tableName = table.getName();
            
            List<CheckConstraint> checkList = new ArrayList<CheckConstraint>();
            
            ResultSetProcessor<List<CheckConstraint>> rsProcessor = new ResultSetProcessor<List<CheckConstraint>>(){

                @Override
                public List<CheckConstraint> process(ResultSet rs) throws SQLException {
                    List<CheckConstraint> strList = new ArrayList<CheckConstraint>();
                    while(rs.next()) {
                        CheckConstraint checkConstraint = new CheckConstraint();
                        checkConstraint.setName(rs.getString(1));
                        checkConstraint.setCheckInfo(rs.getString(2));
                        strList.add(checkConstraint);
                    }
                    return strList;
                }

            };
            StringBuilder sql = new StringBuilder(64);
            sql.append("SELECT A.CONSTRAINT_NAME,A.CHECK_CLAUSE FROM INFORMATION_SCHEMA.CHECK_CONSTRAINTS A,INFORMATION_SCHEMA.TABLE_CONSTRAINTS  B");
            sql.append(" WHERE A.CONSTRAINT_CATALOG=B.CONSTRAINT_CATALOG AND  A.CONSTRAINT_SCHEMA=B.CONSTRAINT_SCHEMA AND  A.CONSTRAINT_NAME=B.CONSTRAINT_NAME ");
            sql.append(" AND  B.TABLE_SCHEMA=? AND B.TABLE_NAME=? AND B.CONSTRAINT_TYPE='CHECK'");
            try {
                // A mysql.fillCheckInfo query replaces the default text and must take schema and
                // table name as its two parameters and return name then clause.
                checkList.addAll(super.select(sqlProperties.getProperty("mysql.fillCheckInfo", sql.toString()),new Object[]{catalogName,tableName},rsProcessor));
            } catch (Exception e) {
            }
            table.setCheckConstraints(checkList.toArray(new CheckConstraint[checkList.size()]));
        }
    }

    

    /**
     * Builds indexes per table from SHOW INDEX rows, or from a configured mysql.fillIndices query
     * that returns the same column labels; tables whose SHOW INDEX fails are collected and later
     * handed to the base implementation in one call.
     */
    @Override
    public void fillIndices(Session session, Table[] tables) throws DataAccessException {
        setConnection(session.getConnection());
        List<Table> errorTables = new ArrayList<Table>();
        Dialect dialect = getDialect(session);
        for(final Table table:tables) {
            ResultSetProcessor<Index[]> rsp = new ResultSetProcessor<Index[]>() {

                @Override
                public Index[] process(ResultSet rs) throws SQLException {
                    // index : hashMap<colPosition,Column>
                    Map<Index, Map<Integer, Column>> indexMap = new HashMap<Index, Map<Integer, Column>>();
                    // One SHOW INDEX row exists per index column; rows sharing a Key_name are
                    // gathered under one Index, and indexMap keeps each index's columns ordered by
                    // position.
                    while (rs.next()) {
                        // find the name of this index
                        String indexName = rs.getString("Key_name");
                        String tbl = rs.getString("Table");
                        // Rows without a key name or from another table are skipped; the table
                        // comparison is exact and case-sensitive.
                        if (indexName == null || !tbl.equals(table.getName())) {
                            continue;
                        }
                        
                        // find the instance of this index
                        Index index = null;
                        // An existing Index is found by a linear scan on its name, so the first
                        // row of each index decides its uniqueness, type, validity and visibility.
                        for (Index i : indexMap.keySet()) {
                            if (i.getIndexName().equals(indexName)) {
                                index = i;
                                break;
                            }
                        }

                        // build indexColumns
                        Map<Integer, Column> indexColumns;
                        if (index == null) {
                            index = new Index();
                            index.setCatalogName(table.getCatalogName());
                            index.setSchemaName(table.getSchemaName());
                            index.setTableName(tbl);
                            index.setIndexName(indexName);
                            index.setClustered(false);
                            // Non_unique 0 means unique; Index_type SPATIAL or FULLTEXT sets the
                            // matching flag, and a Comment containing disabled in any case marks
                            // the index invalid.
                            index.setUnique(rs.getInt("Non_unique") == 0);
                            // Index_type
                            String type = rs.getString("Index_type");
                            index.setSpatial("SPATIAL".equalsIgnoreCase(type));
                            index.setFullText("FULLTEXT".equalsIgnoreCase(type));
                            String comment = rs.getString("Comment");
                            index.setValid(comment == null || comment.toLowerCase().indexOf("disabled") == -1);
                            try {
                                // The Visible column is read only where the server provides it; if
                                // reading fails the index keeps whatever visibility it had by
                                // default.
                                String visible = rs.getString("Visible");
                                index.setVisible(!"NO".equalsIgnoreCase(visible));
                            } catch(Exception e) {
                                
                            }
                            indexColumns = new TreeMap<Integer, Column>();
                            indexMap.put(index, indexColumns);
                        } else {
                            indexColumns = indexMap.get(index);
                        }

                        // fill each index column
                        int ORDINAL_POSITION = rs.getInt("Seq_in_index");
                        // A Seq_in_index of 0 is replaced by the lowest free position from 1
                        // upward, so such rows keep their arrival order instead of overwriting
                        // each other.
                        if (ORDINAL_POSITION == 0) {
                            ORDINAL_POSITION = 1;
                            while (indexColumns.get(ORDINAL_POSITION) != null) {
                                ORDINAL_POSITION++;
                            }
                        }
                        Column column = new Column();
                        column.setColumnName(rs.getString("Column_name"));
                        // Collation D marks a descending column; A or NULL leaves it ascending.
                        column.setDesc(rs.getString("Collation") != null
                                && rs.getString("Collation").equals("D"));
                        indexColumns.put(ORDINAL_POSITION, column);
                    }

                    for (Index index : indexMap.keySet()) {
                        Map<Integer, Column> indexColumns = indexMap.get(index);
                        if (indexColumns.size() == 0)
                            continue;
                        index.setIndexColumns(indexColumns.values().toArray(
                                new Column[indexColumns.size()]));
                    }

                    // With no index rows the processor returns null instead of an empty array, and
                    // doFillIndex receives that null.
                    if (indexMap.size() == 0) {
                        return null;
                    }

                    return indexMap.keySet().toArray(new Index[indexMap.size()]);
                }

            };

            String querySql = sqlProperties.getProperty("mysql.fillIndices");
            if(StringUtil.isNotEmpty(querySql)) {
                // The configured query takes schema then table name; an error here is not caught
                // and ends the whole call.
                Index[] indexs = super.select(querySql, new Object[]{table.getSchemaName(),table.getName()}, rsp);
                doFillIndex(table, indexs);
            } else {
                StringBuilder sql = new StringBuilder();
                sql.append("SHOW INDEX FROM ");
                sql.append(dialect.getQuotedName(table.getName()));
                sql.append(" FROM ");
                sql.append(dialect.getQuotedName(table.getSchemaName()));
                try {
                    Index[] indexs = super.select(sql.toString(), rsp);
                    doFillIndex(table, indexs);
                } catch (Exception e) {
                    errorTables.add(table);
                }
            }
        }
        if(errorTables.size()>0) {
            super.fillIndices(session, errorTables.toArray(new Table[0]));
        }
    }

    

    /**
     * Reports whether getTables returns at least one row for the escaped and, before version 8,
     * quoted name in the table's schema, used as JDBC catalog; a SQLException becomes
     * DataAccessException.
     */
    @Override
    public boolean isTableExist(Session session, final TransformObject table) {
        final Connection connection = session.getConnection();
        setConnection(connection);
        String catalogName = table.getSchemaName();
        ResultSet rs = null;
        int mysqlVersion = getMajorVersion(session.getConnection());
        int mysqlMinVersion = getMinorVersion(session.getConnection());
        try {
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            String searchStringEscape = databaseMetaData.getSearchStringEscape();
            rs = connection.getMetaData().getTables(catalogName, "",
                    quoteTableName(table.getName(), mysqlVersion, mysqlMinVersion, searchStringEscape, databaseMetaData.getIdentifierQuoteString()), null);
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException sqle) {
            throw new DataAccessException(sqle);
        } finally {
            MiscUtil.close(rs);
        }
    }

    /**
     * Loads unique keys either from JDBC index metadata or from
     * INFORMATION_SCHEMA.TABLE_CONSTRAINTS for all tables in one statement.
     */
    @Override
    public void fillUniqueKeys(Session session, Table[] tables) throws DataAccessException {
        Connection connection = session.getConnection();
        setConnection(connection);
        int mysqlVersion = getMajorVersion(connection);
        String querySql = sqlProperties.getProperty("mysql.fillUniqueKeys");
        
        // The metadata path runs only when mysql.fillUniqueKeys is unset and the major version is
        // below 5; a configured query or a newer server takes the single-query path.
        if(!StringUtil.isNotEmpty(querySql) && mysqlVersion < 5){
            for(Table table : tables) {
                ResultSet rs = null;
                try {
                    // getIndexInfo with unique set to true returns only unique indexes, one row
                    // per column.
                    rs = connection.getMetaData().getIndexInfo(table.getSchemaName(), null, SQLUtil.processSingleQuoteOfName(table.getName()), true, false);
                    Map<String, UniqueKey> keysMap = new HashMap<String, UniqueKey>();
                    while(rs.next()) {
                        String indexName = rs.getString("INDEX_NAME");
                        // The primary key appears as an index named PRIMARY and is skipped, since
                        // it is filled separately as the primary key.
                        if("PRIMARY".equals(indexName)) {
                            continue;
                        }
                        String columnName = rs.getString("COLUMN_NAME");
                        int columnIndex = rs.getInt("ORDINAL_POSITION");
                        UniqueKey uniqueKey = keysMap.get(indexName);
                        if(uniqueKey == null) {
                            uniqueKey = new UniqueKey();
                            uniqueKey.setTableName(table.getName());
                            uniqueKey.setName(indexName);
                            keysMap.put(indexName, uniqueKey);
                        }
                        // Each row grows the key's column arrays by one, in row order, so a key on
                        // (a, b) ends with names [a, b] and their ORDINAL_POSITION values.
                        int[] columnIndices = uniqueKey.getColumnIndices();
                        String[] columnNames = uniqueKey.getColumnNames();
                        if(columnIndices == null) {
                            columnIndices = new int[0];
                            columnNames = new String[0];
                        }
                        int[] newColumnIndices = new int[columnIndices.length + 1];
                        String[] newColumnNames = new String[columnNames.length + 1];
                        System.arraycopy(columnIndices, 0, newColumnIndices, 0, columnIndices.length);
                        System.arraycopy(columnNames, 0, newColumnNames, 0, columnNames.length);
                        newColumnIndices[newColumnIndices.length-1] = columnIndex;
                        newColumnNames[newColumnNames.length-1] = columnName;
                        uniqueKey.setColumnIndices(newColumnIndices);
                        uniqueKey.setColumnNames(newColumnNames);
                    }
                    table.setUniqueKey(keysMap.values().toArray(new UniqueKey[keysMap.size()]));
                } catch (SQLException e) {
                    // A SQLException gives the table an empty unique-key array and moves on to the
                    // next table.
                    table.setUniqueKey(new UniqueKey[0]);
                } finally {
                    MiscUtil.close(rs);
                }
            }
        } else {
            List<Object> params = new ArrayList<Object>();
            StringBuilder sql = new StringBuilder(64);
            sql.append("SELECT TABLE_SCHEMA,TABLE_NAME,CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_TYPE ='UNIQUE' AND  ");
            // buildWhereSql adds the schema and table conditions for all tables and fills params;
            // processFillSql may swap in the configured query for the same parameters.
            sql.append(buildWhereSql("TABLE_SCHEMA","TABLE_NAME",tables,params));
            super.select(processFillSql("mysql.fillUniqueKeys",sql.toString(),tables,params), params.toArray(), getUniqueKeyResultSetProcessor(session,tables,null));
            
        }
        
    }

    
    
    /**
     * Runs two batch queries, first table comments from INFORMATION_SCHEMA.TABLES, then column
     * comments from INFORMATION_SCHEMA.COLUMNS, each covering all tables at once.
     */
    @Override
    public void fillTableComments(Session session, Table[] tables) throws DataAccessException {
        setConnection(session.getConnection());
        
        List<Object> params = new ArrayList<Object>();
        StringBuffer commentSql = new StringBuffer();
        commentSql.append("SELECT TABLE_SCHEMA,TABLE_NAME,TABLE_COMMENT FROM INFORMATION_SCHEMA.TABLES WHERE ");
        commentSql.append(buildWhereSql("TABLE_SCHEMA","TABLE_NAME",tables,params));
        super.select(processFillSql("mysql.fillTableComment",commentSql.toString(),tables,params), params.toArray(), getCommentSetProcessor(session, tables,null,true,false));
        
        params = new ArrayList<Object>();
        StringBuffer colCommentSql = new StringBuffer();
        colCommentSql.append("SELECT TABLE_SCHEMA,TABLE_NAME,COLUMN_COMMENT,COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE ");
        colCommentSql.append(buildWhereSql("TABLE_SCHEMA","TABLE_NAME",tables,params));
        // The extra callback copies COLUMN_NAME from column 4 into each comment so it can be tied
        // to its column.
        super.select(processFillSql("mysql.fillColumnComment",colCommentSql.toString(),tables,params), params.toArray(), getCommentSetProcessor(session, tables,(rs,comment)->{
            comment.setColumnName(rs.getString(4));
            return true;
        },true,true));
        
        
    }

    /**
     * Sets each table's used size from column 7 of SHOW TABLE STATUS, which is Data_length in
     * bytes; a table with no status row gets -1.
     */
    @Override
    public void fillTableUsed(Session session, Table[] tables) {
        setConnection(session.getConnection());
        ResultSetProcessor<Long> rsProcessor = new ResultSetProcessor<Long>(){
            @Override
            public Long process(ResultSet rs) throws SQLException {
                if(rs.next()){
                    return rs.getLong(7);
                }
                return -1L;
            }
        };
        for(Table table : tables) {
            long used = -1;
            try {
                StringBuilder sql = new StringBuilder();
                sql.append("SHOW TABLE STATUS");
                // FROM schema is added only when the schema name is non-empty.
                if(StringUtil.isNotEmpty(table.getSchemaName())) {
                    sql.append(" FROM `").append(SQLUtil.processQuoteOfName(table.getSchemaName(), "`")).append("`");
                }
                // The table name is bound as a parameter while the schema is written into the text
                // with backticks doubled, since SHOW TABLE STATUS FROM takes an identifier.
                sql.append(" WHERE NAME=?");
                used = super.select(sqlProperties.getProperty("mysql.getTableUsed",sql.toString()), new Object[]{table.getName()}, rsProcessor);
                table.setUsed(used);
            } catch (Throwable e) {
                e.printStackTrace();
                // Any failure for one table prints the stack trace and records 0, so the remaining
                // tables are still processed.
                table.setUsed(0L);
            }
        }
        
    }

    /**
     * After the base fill, reads partition definitions where supported and clears the primary-key
     * name PRIMARY that MySQL gives every primary key.
     */
    @Override
    public void fillTableInfo(Session session, Table[] tables, List<Set<DbFillStrategy>> strategies, boolean estimate) {
        setConnection(session.getConnection());
        super.fillTableInfo(session, tables, strategies, estimate);
        boolean supportPartition = true;
        int majorVersion = getMajorVersion(session.getConnection());
        // Partitioning needs 5.1 or later: 4.x and 5.0 give false, 5.1, 5.7 or 8.0 give true.
        if (majorVersion < 5 || majorVersion == 5 && getMinorVersion(session.getConnection())<1) {
            supportPartition = false;
        }
        int i = 0;
        for(Table table : tables) {
            // strategies is read by the same position as tables; a null list or a null entry means
            // fill everything, otherwise only tables with the CREATE strategy get partition data.
            if(supportPartition && (strategies == null || strategies.get(i) == null || strategies.get(i).contains(DbFillStrategy.CREATE))) {
                Partition part = getPartitionDefinition(session, table.getSchemaName(), table.getName(), table);
                // A table without partitions comes back with an empty partition type and is marked
                // not partitioned with its Partition cleared.
                if(StringUtil.isNotEmpty(part.getPartitionType())) {
                    table.setIsPart(true);
                    table.setPart(part);
                } else {
                    table.setIsPart(false);
                    table.setPart(null);
                }
            }
            PrimaryKey primaryKey = table.getPrimaryKey();
            if(primaryKey != null && "PRIMARY".equals(primaryKey.getPrimaryKeyName())) {
                //该值不可用
                primaryKey.setPrimaryKeyName("");
            }
            i++;
        }
    }

    /**
     * Reads partition method and expressions from the first INFORMATION_SCHEMA.PARTITIONS row,
     * then, when partition columns were found, reads every partition with its subpartitions.
     * Columns collected while parsing the expressions are stored on the table as manual virtual
     * columns.
     */
    private Partition getPartitionDefinition(final Session session, String schemaName , String tableName , Table table){
        setConnection(session.getConnection());
        Dialect mysqlDialect = getDialect(session);
        final String quote = mysqlDialect.getQuote();
        final Partition part=new Partition();
        final List<Column> columnList = new ArrayList<Column>();
        
        ResultSetProcessor<Partition>  rsp=new ResultSetProcessor<Partition>() {
            
            @Override
            public Partition process(ResultSet rs) throws SQLException {                
                Partition partition=part;
                Map<String,String> map = new HashMap<String,String>();
                // Only the first row is read because every partition row of a table repeats the
                // same method and expressions; a non-partitioned table yields a row with NULL
                // method, leaving the type unset.
                if(rs.next()){
                    String partitionType=rs.getString(1);
                    if(StringUtil.isNotEmpty(partitionType)){
                        partitionType = partitionType.toUpperCase();
                        // Any method containing KEY or HASH, such as LINEAR KEY, becomes HASH; a
                        // COLUMNS method keeps its first word, so RANGE COLUMNS becomes RANGE and
                        // LIST COLUMNS becomes LIST.
                        if (partitionType.contains("KEY") || partitionType.contains("HASH") ) {
                            partitionType="HASH";
                        }
                        if (partitionType.contains("COLUMNS")) {
                            partitionType=partitionType.trim().split("\\s+")[0];
                        }                                        
                        partition.setPartitionType(partitionType);
                    }
                    if(StringUtil.isNotEmpty(rs.getString(2))){
                        // The same map and columnList are passed for partition and subpartition
                        // expressions, so both add to one shared list.
                        partition.setPartColNameList(Globals.getPartitionColumns(metaData, rs.getString(2), quote, map, columnList));
                    }
                    String subpartitionType=rs.getString(3);
                    if(StringUtil.isNotEmpty(subpartitionType)){
                        subpartitionType = subpartitionType.toUpperCase();
                        if (subpartitionType.contains("KEY") || subpartitionType.contains("HASH") ) {
                            subpartitionType="HASH";
                        }
                        if (subpartitionType.contains("COLUMNS")) {
                            subpartitionType=subpartitionType.trim().split("\\s+")[0];
                        }
                        partition.setSubpartitionType(subpartitionType);
                    }
                    String subpartitionColName = rs.getString(4);
                    if(StringUtil.isNotEmpty(subpartitionColName)){
                        partition.setSubpartColNameList(Globals.getPartitionColumns(metaData, rs.getString(4), quote, map,columnList));
                    }
                }
                
                return partition;
            }
        };
        StringBuilder sql=new StringBuilder();
        sql.append("SELECT PARTITION_METHOD,PARTITION_EXPRESSION,SUBPARTITION_METHOD,SUBPARTITION_EXPRESSION FROM INFORMATION_SCHEMA.PARTITIONS WHERE TABLE_SCHEMA=? AND TABLE_NAME =?  ");
        super.select(sqlProperties.getProperty("mysql.getPartition",sql.toString()),new Object[]{schemaName,tableName},rsp);
        // Set whether or not any partition details follow, so a table without partitions gets an
        // empty array.
        table.setManualVirtColumns(columnList.toArray(new Column[columnList.size()]));
        // Partition rows are read only when the partition expression produced at least one column;
        // otherwise the Partition keeps just its method data.
        if(part.getPartColNameList() !=null  && part.getPartColNameList().size() != 0 ){
            
            
            ResultSetProcessor<List<PartitionInfo>> rsp2=new ResultSetProcessor<List<PartitionInfo>>() {
                @Override
                public List<PartitionInfo> process(ResultSet rs) throws SQLException {
                    HashMap<String,PartitionInfo> partitionsMap=new HashMap<String, PartitionInfo>();
                    List<PartitionInfo> partitions=new ArrayList<PartitionInfo>();
                    List<SubPartitionInfo> partitionTemplates = new ArrayList<>();
                    while(rs.next()){
                        PartitionInfo partitionInfo ;
                        // Rows come one per subpartition ordered by position, so the first row of
                        // a partition creates its PartitionInfo with name, description and
                        // position, and later rows with the same name only add subpartitions.
                        if(partitionsMap.get(rs.getString(1))==null){    
                            partitionInfo=new PartitionInfo();                      //分区
                            partitionInfo.setPartitionName(rs.getString(1));
                            partitionInfo.setHighValue(rs.getString(2));
                            partitionInfo.setPartitionPos(rs.getInt(3));
                            partitionsMap.put(rs.getString(1), partitionInfo);
                            partitions.add(partitionInfo);
                        }else{
                            partitionInfo=partitionsMap.get(rs.getString(1));   //找到对应分区，该分区下的子分区
                        }
                        if(StringUtil.isNotEmpty(rs.getString(4))){// 如果有二级分区，就存储对应二级分区信息
                            SubPartitionInfo subpartitionInfo=new SubPartitionInfo();
                            subpartitionInfo.setPartitionName(partitionInfo.getPartitionName(false));
                            subpartitionInfo.setSubpartitionName(rs.getString(4));
                            partitionInfo.getSubpartitions().add(subpartitionInfo);
                            // Every subpartition of every partition is also collected into one
                            // list, set as the partition templates only when at least one exists.
                            partitionTemplates.add(subpartitionInfo);
                        }
                    }
                    if(partitionTemplates.size()>0){
                        part.setPartitionTemplates(partitionTemplates);
                    }
                    return partitions;
                }                
            };
            StringBuilder sql2=new StringBuilder();
            sql2.append("SELECT PARTITION_NAME,PARTITION_DESCRIPTION,PARTITION_ORDINAL_POSITION,SUBPARTITION_NAME FROM INFORMATION_SCHEMA.PARTITIONS WHERE TABLE_SCHEMA=? AND TABLE_NAME =? ORDER BY PARTITION_ORDINAL_POSITION");
            part.setPartitions(super.select(sqlProperties.getProperty("mysql.getPartition2",sql2.toString()),new Object[]{schemaName,tableName},rsp2));        
            return part;
        } else {
            return part;
        }
    }
    
    /**
     * Fills every table's definition with the CREATE TABLE text; a table without a result gets
     * null.
     */
    @Override
    protected void fillTableDefinition(Session session, Table[] tables, boolean containSub) throws DataAccessException {
        for(Table table : tables) {
            table.setDefinition(getTableDefinition(session,table));
        }
    }

    protected String getTableDefinition(Session session, Table table ) throws DataAccessException {
        setConnection(session.getConnection());
        // A configured mysql.getTableDefinition query gets only the table name as parameter, no
        // schema.
        String sql = sqlProperties.getProperty("mysql.getTableDefinition");
        SQLTable st = null;
        if(StringUtil.isNotEmpty(sql)){
            st = super.select(sql,new Object[]{table.getName()});
        } else {
            Dialect dialect = ((DTSSession)session).getDialect();
            StringBuilder sql1 = new StringBuilder();
            // SHOW CREATE TABLE returns the table name and then its statement, so value index 1 of
            // the first row holds the CREATE TABLE text; the session must be a DTSSession to
            // supply the dialect.
            sql1.append("SHOW CREATE TABLE ").append(dialect.getFullObjectName(table)).append(";");
            st = super.select(sql1.toString());
        }
        if(st.getRowCount()>0){
            return StringUtil.toString(st.getRow(0).getValue(1));
        }
        return null;
    }

    /**
     * After the base definitions, procedures and functions get their CREATE text and triggers
     * their timing, event, table and body; other item types get only the base fill.
     */
    @Override
    protected void doFillDefinition(Session session, int itemType,
            List<TransformObject> dbObjectList,boolean containSub) {
        super.doFillDefinition(session, itemType, dbObjectList,containSub);
        switch (itemType) {
        case ItemType.PROCEDURE:
        case ItemType.FUNCTION:
            fillPfInfo(session, dbObjectList.toArray(new Procedure[0]),null);
            break;
        case ItemType.TRIGGER:
            fillTriggerInfo(session, dbObjectList.toArray(new Trigger[0]));
            break;

        default:
            break;
        }
        
    }
    
    /**
     * Collects server version, OS, machine, character sets, InnoDB page size and case sensitivity
     * from global variables, then schema sizes when estimateDbSize is set and idle connections;
     * failures of those two later steps are only logged.
     */
    @Override
    protected EstimateDbConfigParam doGetDbConfigParam(final Session session, final List<String> schemaNames, final boolean estimateDbSize) {
        setConnection(session.getConnection());
        ResultSetProcessor<EstimateDbConfigParam> rsp = new ResultSetProcessor<EstimateDbConfigParam>(){
            @Override
            public EstimateDbConfigParam process(ResultSet rs) throws SQLException {
                EstimateDbConfigParam param = new EstimateDbConfigParam();
                String version = "";
                String versionCompleOs = "";
                String versionCompileMachine = "";
                String characterSetDatabase = "";
                String characterSetServer = "";
                while(rs.next()) {
                    String paraName = rs.getString(1);
                    if("VERSION".equalsIgnoreCase(paraName)) {
                        version = rs.getString(2);
                    } else if("VERSION_COMPILE_OS".equalsIgnoreCase(paraName)) {
                        versionCompleOs = rs.getString(2);
                    } else if("VERSION_COMPILE_MACHINE".equalsIgnoreCase(paraName)) {
                        versionCompileMachine = rs.getString(2);
                    } else if("CHARACTER_SET_DATABASE".equalsIgnoreCase(paraName)) {
                        characterSetDatabase = rs.getString(2);
                    } else if("CHARACTER_SET_SERVER".equalsIgnoreCase(paraName)) {
                        characterSetServer = rs.getString(2);
                    } else if("INNODB_PAGE_SIZE".equalsIgnoreCase(paraName)) {
                        // innodb_page_size is given in bytes and stored in KB, so 16384 becomes
                        // 16.
                        param.setPageSize((int)(rs.getLong(2)/1024));
                    } else if("LOWER_CASE_TABLE_NAMES".equalsIgnoreCase(paraName)) {
                        // A lower_case_table_names of 0 means case-sensitive, the same rule as
                        // isCaseSensitive.
                        param.setCaseSensitive(rs.getInt(2) == 0);
                    }
                }
                // With version V, OS O and machine M the version text becomes V O(M) and the OS
                // type O M; a missing variable leaves an empty string in its place.
                param.setVersion(new StringBuilder(String.valueOf(version)).append(" ").append(versionCompleOs).append("(").append(versionCompileMachine).append(")").toString());
                param.setCharSet(new StringBuilder("CHARACTER_SET_DATABASE:").append(characterSetDatabase).append(" CHARACTER_SET_SERVER:").append(characterSetServer).toString());
                param.setOsType(new StringBuilder(String.valueOf(versionCompleOs)).append(" ").append(versionCompileMachine).toString());
                return param;
            }
        };
        // Each variable name is listed in upper and lower case so the IN match succeeds whichever
        // form the server compares; the processor itself compares case-insensitively.
        String sql = "SHOW GLOBAL VARIABLES WHERE VARIABLE_NAME in('VERSION','VERSION_COMPILE_OS' ,'VERSION_COMPILE_MACHINE' ,'CHARACTER_SET_DATABASE' ," +
                "'CHARACTER_SET_SERVER','INNODB_PAGE_SIZE','LOWER_CASE_TABLE_NAMES','version','version_compile_os'    ,'version_compile_machine' ,'character_set_database' ,'character_set_server' ,'innodb_page_size','lower_case_table_names')\r\n";
        EstimateDbConfigParam param = super.select(sqlProperties.getProperty("mysql.getDbConfigParam",sql),rsp);
        try {
            if(estimateDbSize) {
                fillSchemaSize(session, param, schemaNames);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        
        try {
            fillIdleSessions(session,param);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        
        return param;
    }

    /**
     * Adds data and index size per requested schema; a null or empty list does nothing.
     */
    private void fillSchemaSize(Session session,final EstimateDbConfigParam param, final List<String> schemaNames) {
        setConnection(session.getConnection());
        if(schemaNames == null || schemaNames.size() == 0) {
            return;
        }
        List<Object> params = new ArrayList<Object>();
        StringBuilder sb = new StringBuilder();
        // One placeholder per schema, so two schemas give ?,? after the trailing comma is removed,
        // with params in the same order.
        for(String schema: schemaNames) {
            sb.append("?").append(",");
            params.add(schema);
        }
        sb.deleteCharAt(sb.length()-1);
        String sql = new StringBuilder("SELECT TABLE_SCHEMA,SUM(DATA_LENGTH) AS DATA_SIZE,SUM(INDEX_LENGTH) AS INDEX_SIZE  FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA IN (").append(sb.toString()).append(") GROUP BY TABLE_SCHEMA").toString();
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
                while(rs.next()) {
                    String schemaName = rs.getString(1);
                    // Size is DATA_LENGTH plus INDEX_LENGTH summed over the schema's tables; a
                    // schema with no tables has no row and gets no size.
                    long value = rs.getLong(2) + rs.getLong(3);
                    param.setSchemaSize(schemaName, value);
                }
                return null;
            }
        };
        super.select(sql,params,rsp);
    }
    
    /**
     * Idle connections are max_connections minus threads_connected from PERFORMANCE_SCHEMA, for
     * example 200 - 35 = 165.
     */
    private void fillIdleSessions(Session session,final EstimateDbConfigParam param) {
        setConnection(session.getConnection());
        String sql = "SELECT (SELECT VARIABLE_VALUE FROM PERFORMANCE_SCHEMA.SESSION_VARIABLES WHERE VARIABLE_NAME = 'max_connections')MAX_SESSION,"
                + "(SELECT VARIABLE_VALUE FROM PERFORMANCE_SCHEMA.SESSION_STATUS WHERE VARIABLE_NAME = 'threads_connected')CONNECTED";
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
                while(rs.next()) {
                    param.setIdleConnection(rs.getInt(1) - rs.getInt(2));
                }
                return null;
            }
        };
        super.select(sqlProperties.getProperty("mysql.getDbConfigParam.fillIdleSessions",sql),rsp);
    }
    
    /**
     * Builds a query over the slow log or the general log that returns statement text, user host
     * and a constant slow flag, optionally limited by start and end time; the general log query
     * already holds a WHERE clause for Query commands.
     */
    @Override
    public String getSqlObtainSql(String startDate, String endDate,List<String> schemaList, boolean slow) {
        StringBuilder sql = new StringBuilder();
        if(slow) {
            sql.append("SELECT SQL_TEXT,USER_HOST,TRUE FROM mysql.slow_log");
        } else {
            sql.append("SELECT ARGUMENT,USER_HOST,FALSE FROM mysql.general_log WHERE COMMAND_TYPE='Query'");
        }
        String timeLabel;
        if(slow) {
            timeLabel = "TIMESTAMP(START_TIME)";
        } else {
            timeLabel = "TIMESTAMP(EVENT_TIME)";
        }
        // hasWhere decides whether the next time bound starts with WHERE or AND; with slow set and
        // both dates given the result ends in WHERE TIMESTAMP(START_TIME)>='s' AND
        // TIMESTAMP(START_TIME)<='e'.
        boolean hasWhere = !slow;
        if(StringUtil.isNotEmpty(startDate)) {
            if(!hasWhere) {
                sql.append(" WHERE ");
                hasWhere = true;
            } else {
                sql.append(" AND ");
            }
            sql.append(new StringBuilder(timeLabel).append(">='").append(escapeLiteral(startDate)).append("'").toString());
        }
        if(StringUtil.isNotEmpty(endDate)) {
            if(!hasWhere) {
                sql.append(" WHERE ");
                hasWhere = true;
            } else {
                sql.append(" AND ");
            }
            sql.append(new StringBuilder(timeLabel).append("<='").append(escapeLiteral(endDate)).append("'").toString());
        }
        return sql.toString();
    }

    /**
     * Backslashes are doubled before the quote handling because MySQL string literals treat
     * backslash as an escape character by default.
     */
    private static String escapeLiteral(String value) {
        return SQLUtil.processSingleQuoteOfName(value.replace("\\", "\\\\"));
    }
    
    /**
     * Turns log rows into EstimateStatistic objects, one per distinct non-empty statement text,
     * carrying host info and the slow flag; processor must not be null.
     */
    @Override
    protected ResultSetProcessor<List<String>> getSqlsResultSetProcessor(final Function<EstimateStatistic, Boolean> processor){
        ResultSetProcessor<List<String>> rsp = new ResultSetProcessor<List<String>>() {
            @Override
            public List<String> process(ResultSet rs) throws SQLException {
                List<String> sqls = new ArrayList<String>();
                while(rs.next()) {
                    String sql = rs.getString(1);
                    if(StringUtil.isNotEmpty(sql)) {
                        // Duplicates are checked against the list of texts already seen, so
                        // repeated statements are passed to the processor only once.
                        if(!sqls.contains(sql)) {
                            sqls.add(sql);
                            EstimateStatistic statistic = new EstimateStatistic();
                            statistic.setSourceSql(sql);
                            EstimateSqlInfo sqlInfo = new EstimateSqlInfo();
                            sqlInfo.setHostInfo(rs.getString(2));
                            sqlInfo.setSlow(rs.getBoolean(3));
                            statistic.setSqlInfo(sqlInfo);
                            // When the processor returns false the scan stops; the text that
                            // triggered the stop is already in the returned list.
                            if(!processor.apply(statistic)) {//不再接收
                                break;
                            }
                        }
                    }
                }
                return sqls;
            }
        };
        return rsp;
    }
    
    /**
     * Lists procedures and functions of one schema from INFORMATION_SCHEMA.ROUTINES, with the name
     * filter partly in SQL and fully applied per row.
     */
    @Override
    public Procedure[] getPFs(final Session session, final String schema, List<TransformObjectFilter> filters, final Function<Procedure, Boolean> func) {
        setConnection(session.getConnection());
        ResultSetProcessor<Procedure[]> rsp = new ResultSetProcessor<Procedure[]>() {
            @Override
            public Procedure[] process(ResultSet rs) throws SQLException {
                List<Procedure> procedureList = new ArrayList<Procedure>();
                Procedure procedure = null;
                while(rs.next()) {
                    String name = rs.getString(1);
                    String type = rs.getString(2);
                    procedure = new Procedure();
                    procedure.setSchemaName(schema);
                    procedure.setCatalogName("");
                    procedure.setName(name);
                    if(isFiltered(procedure,filters)) {
                        continue;
                    }
                    // ROUTINE_TYPE FUNCTION gives type 6 and any other value gives 5.
                    procedure.setType(type.equalsIgnoreCase("FUNCTION") ? 6 : 5);
                    // A false result from the callback ends the listing and leaves the current
                    // routine out.
                    if(func != null && !func.apply(procedure)) {//不再接收
                        break;
                    }
                    procedureList.add(procedure);
                }
                return procedureList.toArray(new Procedure[procedureList.size()]);
            }
        };
        List<Object> params = new ArrayList<Object>();
        String sql = "SELECT ROUTINE_NAME,ROUTINE_TYPE FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = ? ";
        params.add(schema);
        sql += buildNameMatchSql(filters,"ROUTINE_NAME",true,params);
        return super.select(sql, params, rsp,"mysql.getPfs",new Object[]{schema});
        
    }

    /**
     * Fills each procedure or function definition with SHOW CREATE PROCEDURE or FUNCTION; other
     * types are skipped and a failure for one routine is printed without stopping the loop.
     */
    @Override
    public void fillPfInfo(final Session session, Procedure[] procedures,List<Set<DbFillStrategy>> strategies) {
        setConnection(session.getConnection());
        ResultSetProcessor<String> rsProcessor = new ResultSetProcessor<String>() {
            @Override
            public String process(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    // Column 3 of SHOW CREATE PROCEDURE and SHOW CREATE FUNCTION holds the CREATE
                    // statement; no row gives an empty string.
                    return getString(session, rs, 3);
                }
                return "";
            }
        };
        for (Procedure procedure : procedures) {
            try {
                String sql = null;
                if (procedure.getType() == ItemType.PROCEDURE) {
                    sql = "SHOW CREATE PROCEDURE ";
                    sql = sqlProperties.getProperty("mysql.procedureDefinition", sql);
                } else if (procedure.getType() == ItemType.FUNCTION) {
                    sql = "SHOW CREATE FUNCTION ";
                    sql = sqlProperties.getProperty("mysql.functionDefinition", sql);
                } else {
                    continue;
                }                
                // The configured statement is used as a prefix, so it must end where the
                // backticked schema.name can follow; backticks in the names are escaped through
                // processQuoteOfName.
                procedure.setDefinition(super.select(new StringBuilder(sql).append("`").append(SQLUtil.processQuoteOfName(procedure.getSchemaName(), "`")).append("`.`").append(SQLUtil.processQuoteOfName(procedure.getName(), "`")).append("`").toString(), rsProcessor));
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        
        
        
    }

    /**
     * Lists trigger names of one schema from INFORMATION_SCHEMA.TRIGGERS, filtered as in getPFs,
     * with the callback able to stop the listing.
     */
    @Override
    public Trigger[] getTriggers(final Session session, final String schema, List<TransformObjectFilter> filters, final Function<Trigger, Boolean> func) {
        setConnection(session.getConnection());
        ResultSetProcessor<Trigger[]> rsp = new ResultSetProcessor<Trigger[]>() {
            @Override
            public Trigger[] process(ResultSet rs) throws SQLException {
                List<Trigger> triggerList = new ArrayList<Trigger>();
                while(rs.next()) {
                    Trigger trigger = new Trigger();
                    trigger.setSchemaName(schema);
                    trigger.setCatalogName("");
                    trigger.setName(rs.getString(1));
                    if(isFiltered(trigger,filters)) {
                        continue;
                    }
                    if(func != null && !func.apply(trigger)) {//不再接收
                        break;
                    }
                    triggerList.add(trigger);
                }
                return triggerList.toArray(new Trigger[triggerList.size()]);
            }
        };
        
        //获取全部Trigger
        List<Object> params = new ArrayList<Object>();
        String sql = "SELECT TRIGGER_NAME FROM INFORMATION_SCHEMA.TRIGGERS WHERE TRIGGER_SCHEMA=?";
        params.add(schema);
        sql += buildNameMatchSql(filters,"TRIGGER_NAME",true,params);
        return super.select(sql, params, rsp,"mysql.getTriggers",new Object[]{schema});
    }

    /**
     * Fills timing, table owner, event, table and body for all triggers in one query;
     * getTriggerResultSetProcessor pairs rows with triggers and passes each pair to
     * doFillTriggerInfo.
     */
    @Override
    public void fillTriggerInfo(final Session session, Trigger[] triggers) {
        setConnection(session.getConnection());
        ResultSetProcessor<Void> rsp = getTriggerResultSetProcessor(session, triggers, (rs,trigger)->{
            doFillTriggerInfo(session, trigger, rs,3);
            return true;
        });
        List<Object> params = new ArrayList<Object>();
        StringBuffer sql = new StringBuffer();
        // doFillTriggerInfo reads from column 3 on, so ACTION_TIMING, EVENT_OBJECT_SCHEMA,
        // EVENT_MANIPULATION, EVENT_OBJECT_TABLE and ACTION_STATEMENT must keep this order in any
        // configured query.
        sql.append("SELECT TRIGGER_SCHEMA,TRIGGER_NAME,ACTION_TIMING,EVENT_OBJECT_SCHEMA,EVENT_MANIPULATION");
        sql.append(",EVENT_OBJECT_TABLE,ACTION_STATEMENT FROM INFORMATION_SCHEMA.TRIGGERS WHERE ");
        sql.append(buildWhereSql("TRIGGER_SCHEMA","TRIGGER_NAME",triggers,params));
        super.select(processFillSql("mysql.fillTriggerInfo",sql.toString(),triggers,params), params, rsp);
    }
    /**
     * Reads five consecutive columns starting at index: timing, table schema, event, table name
     * and body.
     */
    private void doFillTriggerInfo(Session session,Trigger trigger,ResultSet rs,int index) throws SQLException {
        String eType = rs.getString(index++);
        // BEFORE timing gives B and AFTER gives A; any other value leaves the timing code
        // unchanged.
        if (eType.toUpperCase().contains("BEFORE")) {
            trigger.setEType('B');
        } else if(eType.toUpperCase().contains("AFTER")) {
            trigger.setEType('A');
        }
        // MySQL triggers always fire for each row, so the row type is R; they are also always
        // recorded as table triggers and enabled, since no state is read from the server.
        trigger.setRsType('R');
        
        trigger.setTableOwner(rs.getString(index++));
        trigger.setTriggerEvent(rs.getString(index++));                            
        trigger.setTableName(rs.getString(index++));            
        trigger.setTriggerType(Trigger.TRIGGER_TYPE_TABLE);

        trigger.setEnabled(true);
        trigger.setTriggerBody(rs.getString(index++));
    }
    
    /**
     * True because MySQL databases are treated as schemas throughout this class.
     */
    @Override
    protected boolean isDbToSchema() {
        return true;
    }

    /**
     * Turns each view's stored SELECT body into a full statement, keeping the plain body
     * separately.
     */
    @Override
    protected void fillViewDefinitionByInformation(Session session, Table[] views, String dbName) {
        super.fillViewDefinitionByInformation(session, views, dbName);
        for(Table view : views) {
            buildViewDefinition(view);
        }
    }
    
    /**
     * A view with body select 1 gets the definition CREATE VIEW followed by its full object name,
     * AS and select 1.
     */
    private void buildViewDefinition(Table view) {
        String body = view.getDefinition();
        view.setBodyDefinition(body);
        view.setDefinition(new StringBuilder("CREATE VIEW ").append(view.getFullObjectName()).append(" AS ").append(body).toString());
    }

    /**
     * A null session counts as case-sensitive; otherwise the session must be a DTSSession, and its
     * case-sensitive flag is inverted.
     */
    @Override
    protected boolean ignoreCase(Session session) {
        if(session == null) {
            return false;
        }
        return !((DTSSession)session).isCaseSensitive();
    }

    /**
     * Compares names as StringUtil does, ignoring case only when the flag is set; doFillColumns
     * uses it to match getColumns rows to the requested table.
     */
    private boolean equals(String source, String dest, boolean ignoreCase) {
        if(ignoreCase) {
            return StringUtil.equalsIgnoreCase(source, dest);
        } else {
            return StringUtil.equals(source, dest);
        }
    }

    
}
