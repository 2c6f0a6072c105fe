/*
 * Reads Informix system catalogs (SYSTABLES, SYSVIEWS, SYSSEQUENCES, SYSCONSTRAINTS, SYSCHECKS,
 * SYSINDICES and the SYSMASTER tables) to fill the migration model's tables, views, sequences,
 * columns and constraints for the shared base service. Each method first binds the session's
 * connection with setConnection, then runs its query through the base class's select with a
 * ResultSetProcessor that turns rows into model values. Many queries can be replaced through keys
 * in sqlProperties, with the built SQL used as the fallback. Batch fill methods build owner/name
 * predicates for all requested objects with buildWhereSql and match each returned row back to its
 * object by the key from getKey.
 */
package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateTableInfoType;
import com.norrolix.dts.core.service.BaseDbService;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * 用于提供Informix的数据库服务的类
 */
public class InformixDbService extends BaseDbService
{
    /**
     * Returns the database's collation name (DBS_COLLATE) from SYSMASTER:SYSDBSLOCALE for dbName,
     * or null when no row matches. The query can be replaced through the property key
     * informix.getDbCharset.
     */
    public String getDbCharset(final Session session, final String dbName)
    {
        // Binds the base class's select calls to this session's connection; every query in this
        // class is preceded by this call.
        setConnection(session.getConnection());
        ResultSetProcessor<String> rsp = new ResultSetProcessor<String>()
        {
            public String process(final ResultSet rs)
                throws SQLException
            {
                if (rs != null && rs.next())
                {
                    return rs.getString(1);
                }
                return null;
            }
        };
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DBS_COLLATE FROM  SYSMASTER:SYSDBSLOCALE WHERE DBS_DBSNAME=?");
        return super.select(sqlProperties.getProperty("informix.getDbCharset", sql.toString()),
            new Object[]{dbName},
            rsp);
    }

    /**
     * @see BaseDbService#fillViewDefinition(Session, Table[], boolean)
     */
    @Override
    protected void fillViewDefinition(final Session session, final Table[] views, final boolean containSub)
        throws DataAccessException
    {
        // The shared definition processor from the base class maps each (owner, name, text) row
        // back onto the matching view in views.
        setConnection(session.getConnection());
        ResultSetProcessor<Void> rsp = getDefineResultSetProcessor(session, views);
        List<Object> params = new ArrayList<Object>();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT B.OWNER,B.TABNAME, A.VIEWTEXT FROM SYSVIEWS A, SYSTABLES B WHERE A"
            + ".TABID=B.TABID AND ");
        // buildWhereSql appends one owner/name condition per view and adds the bind values to
        // params in the same order as the placeholders.
        sql.append(buildWhereSql("B.OWNER", "B.TABNAME", views, params));
        super.select(processFillSql("informix.fillViewDefinition", sql.toString(), views, params),
            params,
            rsp);
    }

    public String getViewDefinition(final Session session, final Table view)
    {
        setConnection(session.getConnection());
        ResultSetProcessor<String> rsp = new ResultSetProcessor<String>()
        {
            public String process(final ResultSet rs)
                throws SQLException
            {
                String viewDefinition = "";
                // SYSVIEWS holds a view's text as several rows, which are appended in SEQNO
                // order. With no rows the result is the empty string.
                while (rs.next())
                {
                    viewDefinition += getString(session, rs, 1);
                }
                return viewDefinition;
            }
        };
        // ORDER BY A.SEQNO keeps the fragments in their stored order, so the concatenation in the
        // processor yields the view text in sequence.
        String sql = "SELECT A.VIEWTEXT FROM SYSVIEWS A, SYSTABLES B WHERE A.TABID=B"
            + ".TABID AND  B.OWNER=? AND B.TABNAME=? ORDER BY A.SEQNO";
        return super.select(sqlProperties.getProperty("informix.getViewDefinition", sql),
            new Object[]{view.getSchemaName(), view.getName()},
            rsp);
    }

    /**
     * @see BaseDbService#getSequences(Session, String, List, Function)
     */
    @Override
    public Sequence[] getSequences(final Session session,
        final String schemaName,
        final List<TransformObjectFilter> filters,
        final Function<Sequence, Boolean> func)
    {
        // Informix keeps sequences as SYSTABLES rows with TABTYPE 'Q', so sequences are listed by
        // name from that table for the given owner.
        setConnection(session.getConnection());
        ResultSetProcessor<List<Sequence>> rsp = new ResultSetProcessor<List<Sequence>>()
        {
            public List<Sequence> process(final ResultSet rs)
                throws SQLException
            {
                List<Sequence> sequenceList = new ArrayList<Sequence>();
                while (rs.next())
                {
                    Sequence sequence = new Sequence();
                    sequence.setSchemaName(schemaName);
                    sequence.setName(rs.getString(1));

                    // A filtered sequence is only skipped, but a func returning false ends the
                    // whole scan; sequences collected before that point are still returned.
                    if (isFiltered(sequence, filters))
                    {
                        continue;
                    }
                    if (func != null && !func.apply(sequence))
                    {
                        break;
                    }

                    sequenceList.add(sequence);
                }
                return sequenceList;
            }
        };
        List<Object> params = new ArrayList<Object>();
        String sql = "SELECT TABNAME FROM SYSTABLES WHERE TABTYPE='Q' AND OWNER=?";
        params.add(schemaName);
        // Appends TABNAME match conditions for the filters and their bind values to params after
        // the owner value already added.
        sql += buildNameMatchSql(filters, "TABNAME", true, params);
        // Passes the built SQL with its full parameter list, plus the property key
        // informix.getSequences with a parameter array holding only the schema name.
        List<Sequence> sequenceList =
            super.select(sql, params, rsp, "informix.getSequences", new Object[]{schemaName});

        return sequenceList.toArray(new Sequence[sequenceList.size()]);
    }

    /**
     * @see BaseDbService#fillSequenceInfo(Session, Sequence[], List)
     */
    @Override
    public void fillSequenceInfo(final Session session,
        final Sequence[] sequences,
        final List<Set<DbFillStrategy>> strategies)
    {
        setConnection(session.getConnection());
        // The shared sequence processor fills the common values; this callback adds only the
        // Informix-specific flags from columns 7 and 8 and always turns caching off.
        ResultSetProcessor<Void> rsp = getSequenceResultSetProcessor(session,
            sequences,
            (rs, sequence) ->
            {
                // Any value other than the string "0" sets the flag, so "1" gives true and a null
                // column also gives true.
                sequence.setCycle(!"0".equals(rs.getString(7)));
                sequence.setOrder(!"0".equals(rs.getString(8)));
                sequence.setCache(false);
                return true;
            },
            strategies);
        List<Object> params = new ArrayList<Object>();
        StringBuffer sql = new StringBuffer();
        sql.append(
            "SELECT B.OWNER,B.TABNAME,A.START_VAL,A.INC_VAL,A.MAX_VAL,A.MIN_VAL,");
        sql.append("A.CYCLE,A.ORDER FROM SYSSEQUENCES A, SYSTABLES B WHERE A.TABID=B.TABID "
            + " AND ");

        // Restricts SYSSEQUENCES rows to the requested sequences through the joined SYSTABLES
        // owner and name.
        sql.append(buildWhereSql("B.OWNER", "B.TABNAME", sequences, params));
        super.select(processFillSql("informix.fillSequenceInfo", sql.toString(), sequences, params),
            params.toArray(),
            rsp);
    }

    /**
     * @see BaseDbService#getCurrentSequenceValue(Session, Sequence, ResultSet)
     */
    @Override
    protected String getCurrentSequenceValue(final Session session,
        final Sequence sequence,
        final ResultSet rs)
        throws SQLException
    {
        // Reads the sequence's current value by selecting CURRVAL against its own SYSTABLES row,
        // so the select yields at most one row.
        setConnection(session.getConnection());
        Dialect dialect = getDialect(session);
        StringBuilder sql =
            new StringBuilder("SELECT ").append(dialect.getFullObjectName(sequence))
                .append(".CURRVAL FROM SYSTABLES WHERE TABTYPE='Q' AND OWNER =? AND TABNAME=?");
        SQLTable result = null;
        try
        {
            result = super.select(
                sqlProperties.getProperty("informix.getCurrentSequenceValue", sql.toString()),
                new Object[]{sequence.getSchemaName(), sequence.getName()});
        }
        catch (DataAccessException dae)
        {
            SQLException sqle = (SQLException)dae.getCause();
            // Only vendor error code -8315 leads to the NEXTVAL attempt; any other failure is
            // rethrown unchanged.
            if (sqle.getErrorCode() != -8315)
            {
                throw dae;
            }
            // Selecting NEXTVAL advances the sequence, and when it succeeds that new value is what
            // the method returns.
            StringBuilder sql2 = new StringBuilder("SELECT ").append(dialect.getFullObjectName(
                sequence.getCatalogName(),
                sequence.getSchemaName(),
                sequence.getName())).append(".NEXTVAL FROM SYSTABLES WHERE TABTYPE='Q' AND OWNER =? AND TABNAME=?");
            try
            {
                result = super.select(
                    sqlProperties.getProperty("informix.getNextSequenceValue", sql2.toString()),
                    new Object[]{sequence.getSchemaName(), sequence.getName()});
            }
            catch (DataAccessException dae2)
            {
                SQLException sqle2 = (SQLException)dae2.getCause();
                // After NEXTVAL fails with vendor error code -8313, CURRVAL is queried once more;
                // any other NEXTVAL error is rethrown.
                if (sqle2.getErrorCode() == -8313)
                {
                    result = super.select(sqlProperties.getProperty(
                        "informix.getCurrentSequenceValue",
                        sql.toString()), new Object[]{sequence.getSchemaName(), sequence
                            .getName()});
                }
                else
                {
                    throw dae2;
                }
            }
        }

        // The result is the first column of the first row, converted to a string.
        return result.getRow(0).getValue(0).toString();
    }

    /**
     * @see BaseDbService#fillColumns(Session, Table[], boolean[])
     */
    @Override
    public void fillColumns(final Session session, final Table[] tables, final boolean[] createTables)
        throws DataAccessException
    {
        // For each table, columns come from result-set metadata first; only when some column
        // reports precision 0 is JDBC DatabaseMetaData queried to refill them.
        setConnection(session.getConnection());
        for (Table table : tables)
        {
            String catalogName = table.getCatalogName();
            String schemaName = table.getSchemaName();
            String tableName = table.getName();
            List<Column> columnList =
                super.getColumnsByRsMetaData(session, table);
            boolean needQueryPrecision = false;
            for (Column column : columnList)
            {
                if (column.getPrecision() == 0)
                {
                    needQueryPrecision = true;
                    break;
                }
            }

            if (needQueryPrecision)
            {
                ResultSet rs = null;
                try
                {
                    DatabaseMetaData databaseMetaData = session.getConnection().getMetaData();
                    String searchStringEscape = databaseMetaData.getSearchStringEscape();
                    // DatabaseMetaData.getColumns treats schema and table names as LIKE patterns,
                    // so they are escaped with the driver's search-string escape.
                    rs = databaseMetaData.getColumns(
                        catalogName,
                        SQLUtil.getEscapeName(schemaName, searchStringEscape),
                        SQLUtil.getEscapeName(tableName, searchStringEscape),
                        null);
                    // Metadata rows are matched to columnList by position, so they must arrive in
                    // the same order and number as the metadata columns.
                    int columnIndex = 0;
                    Column column;
                    boolean hasColumns = columnList.size() > 0;
                    while (rs.next())
                    {
                        if (hasColumns)
                        {
                            column = columnList.get(columnIndex++);
                        }
                        else
                        {
                            // When result-set metadata gave no columns, each metadata row creates
                            // a new column instead.
                            column = new Column();
                            columnList.add(column);
                        }
                        fillColumnByDbMetaDataRs(session, column, rs);
                    }
                }
                catch (SQLException sqle)
                {
                    throw new DataAccessException(sqle);
                }
                finally
                {
                    MiscUtil.close(rs);
                }
            }
            table.setColumns(columnList.toArray(new Column[columnList.size()]));
            // A table still without columns after both passes is handed to noColumnWhenFillTable.
            if (table.getColumns().length == 0)
            {
                noColumnWhenFillTable(table);
            }
        }
    }

    @Override
    public Column[] getColumns(final Session session, final String sql)
    {
        // Describes the statement's output columns without running it: prepareStatement plus
        // getMetaData yields the types, then DatabaseMetaData.getColumns refines each column per
        // source table.
        setConnection(session.getConnection());
        PreparedStatement ps = null;
        Map<Table, List<Column>> columnTableMap = new HashMap<Table, List<Column>>();
        List<Column> columnList = new ArrayList<Column>();
        try
        {
            ps = session.getConnection().prepareStatement(sql);
            ResultSetMetaData rsmd = ps.getMetaData();
            int columnCount = rsmd.getColumnCount();
            for (int i = 1; i <= columnCount; i++)
            {
                Column column = new Column();
                column.setColumnName(rsmd.getColumnName(i));
                column.setColumnType(rsmd.getColumnType(i));
                column.setColumnTypeName(rsmd.getColumnTypeName(i));
                column.setPrecision(rsmd.getPrecision(i));
                column.setScale(rsmd.getScale(i));
                column.setNullable(rsmd.isNullable(i) != ResultSetMetaData.columnNoNulls);
                column.setIdentity(rsmd.isAutoIncrement(i));
                // Auto-increment columns get seed 1 and increment 1 here, as result-set metadata
                // carries no seed or increment.
                if (column.isIdentity())
                {
                    column.setSeed(1);
                    column.setIncrement(1);
                }
                columnList.add(column);
                Table table = new Table();
                table.setCatalogName(rsmd.getCatalogName(i));
                table.setSchemaName(rsmd.getSchemaName(i));
                String tableName = rsmd.getTableName(i);
                if (tableName != null)
                {
                    // A qualified table name is split on dots, filling catalog and schema only
                    // where metadata left them null; for example "db.own.tab" gives catalog db,
                    // schema own and name tab, while four or more parts keep the whole string as
                    // the name.
                    String[] names = tableName.split("\\.");
                    if (names.length == 1)
                    {
                        table.setName(names[0]);
                    }
                    else if (names.length == 2)
                    {
                        if (table.getSchemaName() == null)
                        {
                            table.setSchemaName(names[0]);
                        }
                        table.setName(names[1]);
                    }
                    else if (names.length == 3)
                    {
                        if (table.getCatalogName() == null)
                        {
                            table.setCatalogName(names[0]);
                        }
                        if (table.getSchemaName() == null)
                        {
                            table.setSchemaName(names[1]);
                        }
                        table.setName(names[2]);
                    }
                    else
                    {
                        table.setName(tableName);
                    }
                }
                else
                {
                    table.setName(tableName);
                }
                // Columns are grouped under their Table so that getColumns below runs once per
                // table key rather than once per column.
                List<Column> tableColumns = columnTableMap.get(table);
                if (tableColumns == null)
                {
                    tableColumns = new ArrayList<Column>();
                    columnTableMap.put(table, tableColumns);
                }
                tableColumns.add(column);
            }
        }
        catch (Exception e)
        {
            throw new DataAccessException(e);
        }
        finally
        {
            MiscUtil.close(ps);
        }

        ResultSet rs = null;
        try
        {
            Iterator<Table> columnTableIt = columnTableMap.keySet().iterator();
            Table table = null;
            List<Column> tableColumns = null;
            while (columnTableIt.hasNext())
            {
                table = columnTableIt.next();
                tableColumns = columnTableMap.get(table);
                DatabaseMetaData databaseMetaData = session.getConnection().getMetaData();
                String searchStringEscape = databaseMetaData.getSearchStringEscape();
                // Closes the previous table's metadata result set before opening the next one; the
                // finally block closes the last.
                MiscUtil.close(rs);
                rs = databaseMetaData.getColumns(
                    table.getCatalogName(),
                    SQLUtil.getEscapeName(table.getSchemaName(), searchStringEscape),
                    SQLUtil.getEscapeName(table.getName(), searchStringEscape),
                    null);
                while (rs.next())
                {
                    for (Column column : tableColumns)
                    {
                        // Column 4 of getColumns is the JDBC COLUMN_NAME; every query column with
                        // that name is filled, so a name appearing twice in the select list is
                        // filled twice.
                        if (StringUtil.equals(column.getColumnName(), rs.getString(4)))
                        {
                            fillColumnByDbMetaDataRs(session, column, rs);
                        }
                    }
                }
            }
        }
        catch (SQLException sqle)
        {
            throw new DataAccessException(sqle);
        }
        finally
        {
            MiscUtil.close(rs);
        }
        // Columns are returned in select-list order from columnList, not in the order of the
        // per-table grouping.
        return columnList.toArray(new Column[columnList.size()]);
    }

    @Override
    protected long[] getSeedAndIncrement(final Session session, final Table table, final Column col)
        throws SQLException
    {
        // The seed defaults to 1 and stays 1 whenever any query or parse below throws, since the
        // catch block ignores every exception.
        long seed = 1;
        try
        {
            Dialect dialect = getDialect(session);
            String sql = sqlProperties.getProperty("informix.getSeedAndIncrement");
            SQLTable result = null;
            // A configured informix.getSeedAndIncrement query takes precedence and is bound with
            // the table's schema and name.
            if (StringUtil.isNotEmpty(sql))
            {
                result = super.select(sql, new String[]{table.getSchemaName(),
                    table.getName()});
            }
            else
            {
                sql = new StringBuilder("SELECT COUNT(*) FROM ").append(dialect
                    .getFullObjectName(table)).toString();
                result = super.select(sql, ResultSet.TYPE_FORWARD_ONLY);
                // The row count picks the seed source: an empty table reads the serial counter
                // from SYSMASTER, a non-empty one the column's largest value.
                int count = Integer.parseInt(result.getRow(0).getValue(0).toString());
                if (count == 0)
                {
                    // Selects TI_SERIALV for partitions whose SYSTABNAMES entry matches the
                    // table's catalog and name, with both names written into the SQL as literals.
                    sql = new StringBuilder("SELECT TI_SERIALV FROM SYSMASTER:SYSTABINFO WHERE "
                        + "TI_PARTNUM IN(SELECT PARTNUM FROM SYSMASTER:SYSTABNAMES WHERE "
                        + "DBSNAME='").append(table.getCatalogName())
                        .append("' AND TABNAME='")
                        .append(table.getName())
                        .append("') ")
                        .toString();
                }
                else
                {
                    // For a non-empty table the largest value of the column becomes the seed.
                    sql =
                        new StringBuilder("SELECT MAX(").append(col.getColumnName()).append(") FROM ")
                            .append(dialect.getFullObjectName(
                                (String)null,
                                table.getSchemaName(),
                                table.getName()))
                            .toString();
                }

                result = super.select(sql, ResultSet.TYPE_FORWARD_ONLY);
            }
            // The first value is parsed as a long; for example a MAX of 57 gives {57, 1}, while a
            // value that does not parse leaves the seed at 1.
            seed = Long.parseLong(result.getRow(0).getValue(0).toString());
        }
        catch (Exception e)
        {

        }

        // The increment is always 1; only the seed comes from the database.
        return new long[]{seed, 1};
    }

    @Override
    public void fillCheckInfo(final Session session, final Table[] tables)
        throws DataAccessException
    {
        setConnection(session.getConnection());
        // The shared check processor matches each row to its table and constraint; this callback
        // only sets the cleaned check text from column 4.
        ResultSetProcessor<Void> rsp =
            getCheckResultSetProcessor(session, tables, (rs, checkConstraint) ->
            {
                String check = checkConstraint.getCheckInfo();
                // CHECKTEXT is trimmed first, so surrounding spaces do not hide the outer
                // parentheses tested next.
                check = rs.getString(4).trim();
                // 去掉外层的括号
                if (check.charAt(0) == '('
                    && check.charAt(check.length() - 1) == ')')
                {
                    // For example "(qty > 0)" becomes "qty > 0".
                    check = check.substring(1, check.length() - 1);
                }
                checkConstraint.setCheckInfo(check);
                return true;
            }, true);
        List<Object> params = new ArrayList<Object>();
        StringBuffer sql = new StringBuffer();
        // The subquery picks check constraints (CONSTRTYPE 'C') of the requested tables, and the
        // outer join keeps only their SYSCHECKS rows of TYPE 'T'.
        sql.append("SELECT T.OWNER, T.TABNAME,T.CONSTRNAME, C.CHECKTEXT FROM SYSCHECKS C, ");
        sql.append("(SELECT B.OWNER, B.TABNAME, A.CONSTRID,A.CONSTRNAME FROM SYSCONSTRAINTS A, "
            + "SYSTABLES B WHERE ");
        sql.append(buildWhereSql("B.OWNER", "B.TABNAME", tables, params));
        sql.append(" AND  A.CONSTRTYPE='C' AND A.TABID=B.TABID) T ");
        sql.append("WHERE C.TYPE = 'T' AND C.CONSTRID = T.CONSTRID");
        super.select(processFillSql("informix.fillCheckInfo", sql.toString(), tables, params),
            params.toArray(),
            rsp);
    }

    @Override
    public boolean isDbObjectExist(final Session session,
        final TransformObject dbObject,
        final int itemType)
    {
        // A configured informix.isObjectExist query is used for every item type; without it,
        // sequences get a SYSTABLES lookup and other types go to the base class.
        setConnection(session.getConnection());
        String querySql = sqlProperties.getProperty("informix.isObjectExist");
        if (StringUtil.isEmpty(querySql) && itemType == ItemType.SEQUENCE)
        {
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT 1 FROM SYSTABLES WHERE TABTYPE='Q' ");
            sql.append("AND OWNER=?");
            sql.append(" AND TABNAME = ?");
            querySql = sql.toString();
        }
        if (StringUtil.isNotEmpty(querySql))
        {
            SQLTable sqlTable = null;
            sqlTable = super.select(querySql.toString(),
                new Object[]{dbObject.getSchemaName(), dbObject.getName()});
            // Existence means the query returned at least one row for the bound schema and name.
            if (sqlTable.getRowCount() > 0)
            {
                return true;
            }
            return false;
        }
        else
        {
            return super.isDbObjectExist(session, dbObject, itemType);
        }
    }

    @Override
    protected EstimateDbConfigParam doGetDbConfigParam(final Session session, final List<String> schemaNames,
        final boolean estimateDbSize)
    {
        try
        {
            // One query collects version, collation, page size and a case flag; both placeholders
            // are bound to the connection's current catalog name.
            setConnection(session.getConnection());
            String sql = "SELECT  (SELECT DBINFO('VERSION','FULL') FROM SYSTABLES WHERE TABID "
                + "= 1) AS VERSION "
                + ",(SELECT DBS_COLLATE FROM SYSMASTER:SYSDBSLOCALE WHERE DBS_DBSNAME=?) AS "
                + "ENCODEING \r\n"
                + ",PAGESIZE\r\n"
                + ",(SELECT IS_CASE_INSENS FROM SYSMASTER:SYSDATABASES WHERE NAME=?) AS "
                + "CASESENSE\r\n"
                + " FROM SYSMASTER:SYSDBSPACES WHERE NAME!='rootdbs'";
            ResultSetProcessor<EstimateDbConfigParam> rsp =
                new ResultSetProcessor<EstimateDbConfigParam>()
                {
                    @Override
                    public EstimateDbConfigParam process(final ResultSet rs)
                        throws SQLException
                    {
                        EstimateDbConfigParam param = new EstimateDbConfigParam();
                        // Only the first dbspace row other than rootdbs is read; with no rows an
                        // empty parameter object is returned.
                        if (rs.next())
                        {
                            param.setVersion(rs.getString(1));
                            param.setCharSet(rs.getString(2));
                            // PAGESIZE is divided by 1024 with integer division, so 4096 becomes 4
                            // and 2048 becomes 2.
                            param.setPageSize(rs.getInt(3) / 1024);
                            // Any nonzero value in column 4 sets the case flag to true.
                            param.setCaseSensitive(rs.getInt(4) != 0);
                        }
                        return param;
                    }
                };
            return super.select(
                sql,
                new Object[]{session.getConnection().getCatalog(),
                    session.getConnection().getCatalog()},
                rsp);
        }
        catch (SQLException sqle)
        {
            throw new DataAccessException(sqle);
        }
    }

    /**
     * @see BaseDbService#getSqlObtainSql(String, String, List, boolean)
     */
    @Override
    public String getSqlObtainSql(final String startDate,
        final String endDate,
        final List<String> schemaList,
        final boolean slow)
    {
        // Builds a query for distinct traced statements from SYSMASTER:SYSSQLTRACE, optionally
        // bounded by finish time converted with DBINFO('UTC_TO_DATETIME').
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT SQL_STATEMENT  FROM SYSMASTER:SYSSQLTRACE");
        // The first bound present opens the WHERE clause and a second one is joined with AND; with
        // neither bound the query has no WHERE.
        boolean hasWhere = false;
        if (StringUtil.isNotEmpty(startDate))
        {
            if (!hasWhere)
            {
                sql.append(" WHERE ");
                hasWhere = true;
            }
            else
            {
                sql.append(" AND ");
            }
            // Single quotes in the bound are doubled so it stays one SQL string literal, for
            // example O'X becomes O''X.
            sql.append(new StringBuilder("  DBINFO('UTC_TO_DATETIME',SQL_FINISHTIME)>='").append(
                startDate.replace("'", "''")).append("'").toString());
        }

        if (StringUtil.isNotEmpty(endDate))
        {
            if (!hasWhere)
            {
                sql.append(" WHERE ");
                hasWhere = true;
            }
            else
            {
                sql.append(" AND ");
            }
            sql.append(new StringBuilder("  DBINFO('UTC_TO_DATETIME',SQL_FINISHTIME)<='").append(
                endDate.replace("'", "''")).append("'").toString());
        }
        return sql.toString();
    }

    @Override
    protected String getKey(final String schema, final String name, final boolean ignoreCase)
    {
        // The schema is right-trimmed before the base key is built, so "abc  " and "abc" map to
        // the same table.
        return super.getKey(StringUtil.rightTrim(schema), name, ignoreCase);
    }

    @Override
    public void fillTableType(final Session session, final Table[] tables, final boolean estimate)
    {
        setConnection(session.getConnection());
        // Rows are matched back to the passed tables by key; rows for tables not passed in are
        // skipped, and null is returned since the tables are filled in place.
        ResultSetProcessor<Table[]> rsp = new ResultSetProcessor<Table[]>()
        {
            public Table[] process(final ResultSet rs)
                throws SQLException
            {
                Map<Object, Table> map = toMap(
                    tables,
                    t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));

                while (rs.next())
                {
                    // The owner is trimmed so its key matches the one built from the table's
                    // schema name.
                    String sch = rs.getString(1).trim();
                    String tab = rs.getString(2);
                    Table table = map.get(getKey(sch, tab, ignoreCase(session)));
                    if (table == null)
                    {
                        continue;
                    }
                    String tableType = rs.getString(3);
                    // Each matching row replaces the table's type list with a new one, so a
                    // table's flags come from its last row.
                    List<Integer> tableTypeList = new ArrayList<Integer>();
                    table.setEstimateTableTypeList(tableTypeList);
                    // TABTYPE 'E' marks an external table and FRAGTYPE 'T' a partitioned one;
                    // other values leave the list empty.
                    if (StringUtil.equalsIgnoreCase("E", tableType))
                    {
                        tableTypeList.add(EstimateTableInfoType.TABLE_TYPE_EXTERNAL);
                    }
                    String fragtype = rs.getString(4);
                    if (StringUtil.equalsIgnoreCase("T", fragtype))
                    {
                        tableTypeList.add(EstimateTableInfoType.TABLE_TYPE_PARTITION);
                    }
                }
                return null;
            }
        };
        List<Object> params = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder();
        // The LEFT JOIN keeps tables without SYSFRAGMENTS rows, whose FRAGTYPE is then null and
        // adds no partition flag.
        sql.append(
            "SELECT T.OWNER, T.TABNAME,T.TABTYPE, F.FRAGTYPE FROM SYSTABLES T LEFT JOIN "
                + "SYSFRAGMENTS F"
                + " ON T.TABID=F.TABID WHERE ");
        sql.append(buildWhereSql("T.OWNER", "T.TABNAME", tables, params));
        super.select(processFillSql("infomix.fillTableType", sql.toString(), tables, params),
            params.toArray(),
            rsp);
    }

    @Override
    public void fillTableUsed(final Session session, final Table[] tables)
    {
        // Sets each table's used size from its SYSTABLES page counts and sets 0 for requested
        // tables that returned no row.
        setConnection(session.getConnection());
        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>()
        {
            public Void process(final ResultSet rs)
                throws SQLException
            {
                Map<Object, Table> map = toMap(
                    tables,
                    s -> getKey(s.getSchemaName(), s.getName(), ignoreCase(session)));
                Table table = null;
                while (rs.next())
                {
                    String sch = rs.getString(1).trim();
                    String tab = rs.getString(2);
                    table = map.get(getKey(sch, tab, ignoreCase(session)));
                    if (table == null)
                    {
                        continue;
                    }
                    // Used bytes are NPUSED times PAGESIZE, for example 100 pages of 2048 give
                    // 204800.
                    long usedPage = rs.getLong(3);
                    long pageSize = rs.getLong(4);
                    table.setUsed(usedPage * pageSize);
                    // Removing a matched table leaves only the tables without rows in the map, and
                    // a repeated row for the same table is then skipped.
                    map.remove(getKey(sch, tab, ignoreCase(session)));
                }
                if (map.size() > 0)
                {
                    for (Map.Entry<Object, Table> entry : map.entrySet())
                    {
                        entry.getValue().setUsed(0);
                    }
                }

                return null;
            }
        };
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT OWNER,TABNAME,NPUSED,PAGESIZE FROM SYSTABLES WHERE ");
        List<Object> params = new ArrayList<Object>();
        sql.append(buildWhereSql("OWNER", "TABNAME", tables, params));
        super.select(processFillSql("informix.fillTableUsed", sql.toString(), tables, params),
            params.toArray(),
            rsp);
    }

    @Override
    public void fillTableInfoSummary(final Session session,
        final Table[] tables,
        final Set<DbFillStrategy> tableInfoStrategies)
    {
        // The base summary always runs first; unique keys are added only when the strategies
        // include FILL_CONSTRAINT_INFO, and null or empty strategies stop after the base fill.
        super.fillTableInfoSummary(session, tables, tableInfoStrategies);
        if (tableInfoStrategies == null || tableInfoStrategies.size() == 0)
        {
            return;
        }

        if (tableInfoStrategies.contains(DbFillStrategy.FILL_CONSTRAINT_INFO))
        {
            doFillEstimateUniqueKeys(session, tables);
        }
    }

    /**
     * 填充表的唯一键信息，主要用于评估
     */
    private void doFillEstimateUniqueKeys(final Session session, final Table[] tables)
    {
        // The query returns unique constraints (CONSTRTYPE 'U') of the requested tables that have
        // a matching SYSINDICES row, and the callback stores each constraint's trimmed index name.
        setConnection(session.getConnection());
        ResultSetProcessor<Void> rsp = getUniqueKeyResultSetProcessor(session,
            tables,
            (rs, uniqueKey2) ->
            {
                uniqueKey2.setIndexName(rs.getString(4).trim());
                return true;
            });
        List<Object> params = new ArrayList<Object>();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT T.OWNER, T.TABNAME,T.CONSTRNAME,T.IDXNAME FROM SYSINDICES I, ");
        sql.append("(SELECT B.OWNER, B.TABNAME,A.CONSTRNAME,A.IDXNAME,A.TABID FROM "
            + "SYSCONSTRAINTS A, SYSTABLES B WHERE ");
        sql.append(buildWhereSql("B.OWNER", "B.TABNAME", tables, params));
        sql.append(" AND  A.CONSTRTYPE='U' AND A.TABID=B.TABID) T ");
        sql.append("WHERE I.TABID=T.TABID AND I.IDXNAME=T.IDXNAME");
        super.select(
            processFillSql("informix.fillUniqueKey", sql.toString(), tables, params),
            params.toArray(),
            rsp);
        for (Table table : tables)
        {
            // Tables lacking either unique keys or unique indices are skipped, so columns are only
            // copied when both were filled beforehand.
            if (table.getUniqueKey() == null || table.getUniqueKey().length == 0
                || table.getUniqueIndicies() == null || table.getUniqueIndicies().length == 0)
            {
                continue;
            }

            Map<String, Index> uniqueIndiciesMap = new HashMap<String, Index>();
            for (Index index : table.getUniqueIndicies())
            {
                // Index names key the lookup; if two indices share a name, the later one wins.
                uniqueIndiciesMap.put(index.getIndexName(), index);
            }

            for (UniqueKey uniqueKey : table.getUniqueKey())
            {
                // A unique key whose index name is not among the table's unique indices keeps its
                // columns unchanged.
                if (uniqueIndiciesMap.containsKey(uniqueKey.getIndexName()))
                {
                    uniqueKey.setColumnIndices(uniqueIndiciesMap.get(uniqueKey.getIndexName())
                        .getColumnIndicies());
                    uniqueKey.setColumnNames(uniqueIndiciesMap.get(uniqueKey.getIndexName())
                        .getColumnNames());
                }
            }
        }
    }

}
