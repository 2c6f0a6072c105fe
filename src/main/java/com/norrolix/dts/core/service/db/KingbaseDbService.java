/*
 * Reads schema metadata from a database that offers SYS_CATALOG system views alongside PG_ catalog
 * views and functions, and fills the shared model objects: tables, columns, indexes, sequences,
 * partitions, constraints, comments and sizing figures. Most methods set the session connection,
 * build a catalog query, let a statement configured in sqlProperties under a "kingbase." key take
 * its place, and read rows through a ResultSetProcessor. When a built-in query fails, they either
 * rethrow (if a configured statement exists) or drop to an alternative catalog query or the base
 * service. fillTableType stores each table's object id and partition flag, which partition lookup
 * and unique-key filling read later.
 */
package com.norrolix.dts.core.service.db;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.DataType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PgPartition;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.service.BaseDbService;
import com.norrolix.dts.core.syntax.postgresql.PostgreSQLTransform;
import com.norrolix.dts.plugin.support.dialect.KingbaseDialect;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclass of BaseDbService whose overrides replace generic metadata reads with catalog queries.
 * Some call the base version first and then refine its results. Others call the base version only
 * after their own query throws.
 */
public class KingbaseDbService extends BaseDbService {

    /**
     * Matches a parenthesised group that may hold one level of nested parentheses, for example the
     * "('a', 'b')" part of a list bound. doGetPartition keeps the first such group it finds.
     */
    private static Pattern partitionPattern = Pattern.compile("\\(([^()]*(\\([^()]*\\))*[^()]*)*\\)", Pattern.CASE_INSENSITIVE);
    /**
     * 匹配全文索引上下文类型
     */
    private static Pattern contextPattern = Pattern.compile("(to_tsvector|to_tsquery)([.]*)", Pattern.CASE_INSENSITIVE);

    /**
     * Lists base types. TYPTYPE 'b' keeps base types, and TYPELEM = 0 drops rows that name an
     * element type. Each row becomes a DataType with the type name and its OID as type code. Any
     * failure, including one from a configured statement, returns the base service's list instead.
     */
    @Override
    public DataType[] getDataTypes(Session session) {
        setConnection(session.getConnection());

        String sql = null;
        try {
            ResultSetProcessor<List<DataType>> rsp = new ResultSetProcessor<List<DataType>>() {
                @Override
                public List<DataType> process(ResultSet rs) throws SQLException {
                    List<DataType> dataTypeList = new ArrayList<>();
                    while (rs.next()) {
                        DataType dataType = new DataType();
                        dataType.setTypeName(rs.getString(1));
                        dataType.setTypeCode(rs.getInt(2));
                        dataTypeList.add(dataType);
                    }
                    return dataTypeList;
                }
            };

            /*
             TYPTYPE=b代表基础类型
             */
            sql = "SELECT T.TYPNAME,T.OID FROM SYS_CATALOG.SYS_TYPE T WHERE T.TYPTYPE='b' AND T.TYPELEM =0";

            // A statement configured under "kingbase.getDataTypes" replaces the built-in query. It
            // must return the name first and a numeric code second.
            sql = sqlProperties.getProperty("kingbase.getDataTypes",sql);

            return super.select(sql, rsp).toArray(new DataType[]{});
        } catch (Exception e) {
            return super.getDataTypes(session);
        }
    }

    /**
     * Marks function-based indexes, runs the base processing, and then looks for full-text indexes
     * among the non-unique ones. fillFbi comes first so that expressions are on the Index objects
     * before anything reads them. A full-text index is one whose column name contains to_tsvector
     * or to_tsquery. Its lexer type comes from the first function argument, and the indexed column
     * name comes from the second.
     */
    @Override
    protected void doFillIndex(Table table, Index[] indicies) {
        fillFbi(table, indicies);

        super.doFillIndex(table, indicies);

        if (table.getNonUniqueIndicies() != null) {
            // Only indexes that carry an expression can be full-text ones. Their columns are
            // scanned until the first matching column is found.
            for (Index index : table.getNonUniqueIndicies()) {//非唯一索引可能包含全文索引
                if (StringUtil.isEmpty(index.getExpression())) {
                    continue;
                }
                // Maps each original full-text column text to the bare column name extracted from
                // it. The map is used afterwards to rewrite the index's column-name array.
                Map<String, String> tsvectorMap = new HashMap<>();
                Column[] columns  = index.getIndexColumns();
                if (columns == null || columns.length ==0) {
                    continue;
                }
                boolean findFullContext = false;
                for(Column column: columns) {
                    if(findFullContext) {
                        break;
                    }
                    try {
                        String columnName = column.getColumnName();
                        // Names containing "::" carry type casts, and
                        // PostgreSQLTransform.transformFullContextColumn rewrites them. If that
                        // call throws, the raw name is matched as it stands.
                        if (columnName.indexOf("::") != -1) {
                            try {
                                columnName = PostgreSQLTransform.transformFullContextColumn(columnName);
                            } catch (Exception e) {
                            }
                        }

                        // contextPattern finds to_tsvector or to_tsquery anywhere in the name,
                        // ignoring case. Its trailing group can match empty, so the function name
                        // alone decides the match.
                        Matcher m = contextPattern.matcher(columnName);

                        if (m.find()) {
                            // Cuts the length of "to_tsvector(" from the front and one character
                            // from the end. Example: "to_tsvector('english', title)" gives
                            // "'english', title", which splits on commas into "'english'" and "
                            // title". Text that yields more or fewer than two parts leaves the
                            // index untouched.
                            String exp =  columnName
                                    .substring("to_tsvector(".length(), columnName.length() - ")".length());
                            String[] exps = exp.split(",");
                            if (exps.length == 2) {
                                // The comparison does not trim, so the configuration name must
                                // directly follow the opening parenthesis, quotes included. Any
                                // other name still marks the index as full-text but leaves its
                                // lexer type unset.
                                if (StringUtil.equalsIgnoreCase(exps[0], "'english'")) {
                                    index.setContextLexerType(Index.ENGLISH_LEXER);
                                } else if (StringUtil.equalsIgnoreCase(exps[0], "'chinese_zh'") ) {
                                    index.setContextLexerType(Index.CHINESE_LEXER);
                                }
                                index.setFullText(true);
                                //和全文上下文类型相关的字段，不需要作为索引的注册字段
                                findFullContext = true;
                                // An index expression identical to the full-text column text is
                                // cleared, so the index is no longer described by that expression.
                                if(CStringUtil.equals(column.getColumnName(), index.getExpression())) {
                                    index.setExpression(null);
                                }
                                // The original text is remembered so the matching entry in the
                                // column-name array can be rewritten below. The column itself now
                                // holds only the bare name, "title" in the example.
                                tsvectorMap.put(column.getColumnName(), exps[1].trim());
                                column.setColumnName(exps[1].trim());

                            }
                        }

                    } catch(Exception e) {
                    }
                }

                // Entries of the array returned by getColumnNames are replaced in place. Each
                // entry equal to an original full-text text becomes its extracted column name, and
                // all other entries stay as they are.
                String[] columnNames = index.getColumnNames();
                if(findFullContext) {
                    if(columnNames != null) {
                        for(int i=0; i<columnNames.length;i++) {
                            if(tsvectorMap.get(columnNames[i]) != null) {
                                columnNames[i] = tsvectorMap.get(columnNames[i]);
                            }
                        }

                    }
                }


            }
        }
    }

    /**
     * Reads index expressions for the table's schema and name in one query. Each index whose name
     * matches exactly, case included, is marked function-based and given the expression text. Rows
     * with an empty expression are skipped. The join with PG_ATTRIBUTE can yield several rows for
     * one index, and each repeats the same assignment. A query failure is swallowed, leaving the
     * indexes unmarked.
     */
    private void fillFbi(Table table, Index[] indices) {
        // With a null or empty array, no query is made.
        if (indices == null || indices.length == 0) {
            return;
        }

        ResultSetProcessor<Object> rsp = new ResultSetProcessor<Object>() {
            @Override
            public Object process(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    String expression = rs.getString(2);
                    if (StringUtil.isEmpty(expression)){
                        continue;
                    }
                    String indexName = rs.getString(1);
                    for (Index index : indices) {
                        if (index.getIndexName().equals(indexName)) {
                            index.setFbi(true);
                            index.setExpression(expression);
                            break;
                        }
                    }
                }
                return null;
            }
        };

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("INDEXES.INDEXNAME AS INDEX_NAME, ");
        sql.append("PG_GET_EXPR(IDX.INDEXPRS,IDX.INDRELID) AS INDEX_COLUMN_EXPRESSION ");
        sql.append("FROM PG_INDEXES INDEXES ");
        sql.append("JOIN PG_CLASS TBL ON INDEXES.INDEXNAME = TBL.RELNAME ");
        sql.append("AND TBL.RELNAMESPACE = (SELECT OID FROM PG_NAMESPACE WHERE NSPNAME = INDEXES.SCHEMANAME) ");
        sql.append("JOIN PG_INDEX IDX ON IDX.INDEXRELID = TBL.OID ");
        sql.append("JOIN PG_ATTRIBUTE ATT ON ATT.ATTRELID = TBL.OID ");
        sql.append("WHERE INDEXES.SCHEMANAME = ? AND INDEXES.TABLENAME = ?");

        try {
            // A statement under "kingbase.fillFbi" binds schema then table name, and must return
            // the index name followed by the expression.
            super.select(sqlProperties.getProperty("kingbase.fillFbi",
                    sql.toString()),
                    new Object[]{table.getSchemaName(), table.getName()}, rsp);
        } catch (Exception e) {
            // ignore this error
        }
    }

    /**
     * Tries fillViewDefinitionByInformation first. If that throws and
     * "kingbase.fillViewDefinition" is configured, the error is rethrown so the configured
     * statement's failure stays visible. Otherwise every view is read from SYS_VIEWS in one batch,
     * keyed by schema and view name, and the rows are handled by getDefineResultSetProcessor.
     */
    @Override
    protected void fillViewDefinition(Session session, Table[] views, boolean containSub) throws DataAccessException {
        setConnection(session.getConnection());

        try {
            fillViewDefinitionByInformation(session, views, "kingbase");
        } catch (Exception e) {
            if (StringUtil.isNotEmpty(sqlProperties.getProperty("kingbase.fillViewDefinition"))) {
                throw e;
            }
            ResultSetProcessor<Void> rsp = getDefineResultSetProcessor(session,views);
            List<Object> params = new ArrayList<>();
            StringBuilder viewSQL = new StringBuilder();
            viewSQL.append("SELECT SCHEMANAME,VIEWNAME, DEFINITION FROM SYS_CATALOG.SYS_VIEWS WHERE ");
            viewSQL.append(buildWhereSql("SCHEMANAME", "VIEWNAME", views, params));
            super.select(processFillSql("kingbase.fillViewDefinition", viewSQL.toString(), views, params), params, rsp);
        }
    }

    /**
     * Lists the sequence names of one schema from SYS_STATIO_USER_SEQUENCES. Name filters apply
     * twice: as SQL conditions from buildNameMatchSql, and again per row through isFiltered. When
     * func returns false, the current sequence is dropped and no further rows are read. Each
     * result carries only schema and name; fillSequenceInfo adds the rest.
     */
    @Override
    public Sequence[] getSequences(Session session, String schemaName, List<TransformObjectFilter> filters, Function<Sequence, Boolean> func) {
        setConnection(session.getConnection());

        List<Sequence> sequenceList = new ArrayList<>();

        ResultSetProcessor<List<Sequence>> rsp = new ResultSetProcessor<List<Sequence>>() {
            @Override
            public List<Sequence> process(ResultSet rs) throws SQLException {
                List<Sequence> sequenceList = new ArrayList<Sequence>();
                while (rs.next()) {
                    Sequence sequence = new Sequence();
                    sequence.setName(rs.getString(1));
                    sequence.setSchemaName(schemaName);
                    if (isFiltered(sequence, filters)) {
                        continue;
                    }
                    if (func != null && !func.apply(sequence)) {
                        break;
                    }
                    sequenceList.add(sequence);
                }
                return sequenceList;
            }
        };

        List<Object> params = new ArrayList<>();

        StringBuilder sql2 = new StringBuilder();
        sql2.append("SELECT RELNAME FROM SYS_CATALOG.SYS_STATIO_USER_SEQUENCES WHERE SCHEMANAME = ?");
        // The schema is bound first, so the filter placeholders appended by buildNameMatchSql
        // follow it in params.
        params.add(schemaName);
        sql2.append(buildNameMatchSql(filters, "RELNAME", true, params));

        return super.select(sql2.toString(), params, rsp,"kingbase.getSequences",new Object[]{schemaName}).toArray(new Sequence[sequenceList.size()]);
    }

    /**
     * Reads each sequence with its own query. The processor expects columns in this order: last
     * value, increment, maximum, minimum, start, cycle flag, cache size. Every query below, and
     * any configured "kingbase.fillSequenceInfo" statement, must keep that order. A sequence is
     * marked filled only when a row comes back, so a missing sequence keeps its fields as they
     * were.
     */
    @Override
    public void fillSequenceInfo(Session session, Sequence[] sequences, List<Set<DbFillStrategy>> strategies) {
        setConnection(session.getConnection());

        for (Sequence sequence : sequences) {
            ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
                @Override
                public String process(ResultSet rs) throws SQLException {

                    if (rs != null && rs.next()) {
                        sequence.setCurValue(rs.getString(1));
                        sequence.setStart(rs.getString(5));
                        sequence.setIncrement(rs.getString(2));
                        sequence.setMaxValue(rs.getString(3));
                        sequence.setMinValue(rs.getString(4));
                        sequence.setCycle(rs.getBoolean(6));
                        // Order is set to false in every case, because no column supplies it.
                        sequence.setOrder(false);

                        String cacheSize = rs.getString(7);
                        /** 适配金仓缓存值超过19位无法识别的问题
                         *  金仓缓存值无法识别，没有限制，导致长度不稳定。Long型不能识别。固修改为string INTEGER
                         */
                        if (cacheSize != null && cacheSize.length() > 18) {
                            // The maximum Long value has 19 digits, so every 18-digit value
                            // parses. Example: the 20-digit "99999999999999999999" becomes
                            // eighteen nines.
                            cacheSize = "999999999999999999";
                        }
                        // Only a cache of 2 or more counts as caching. A value of "1" leaves
                        // caching off, while "20" turns it on with expression "20". A non-numeric
                        // value throws NumberFormatException out of the processor.
                        if (StringUtil.isNotEmpty(cacheSize) && Long.parseLong(cacheSize) >= 2) {
                            sequence.setCache(true);
                            sequence.setCacheExp(cacheSize);
                        }

                        sequence.setFilled(true);
                    }
                    return null;
                }
            };

            String sql = sqlProperties.getProperty("kingbase.fillSequenceInfo");

            // A configured statement replaces all the version-dependent logic below. It binds
            // schema then sequence name, and its failures are not caught here.
            if (StringUtil.isNotEmpty(sql)) {
                super.select(sql, new Object[]{sequence.getSchemaName(), sequence.getName()}, rsp);
                continue;
            }

            // Major version 8 or higher reads START_VALUE, and lower versions read SEED in the
            // same position. If the version cannot be read, the flag stays false and the SEED form
            // is used.
            boolean versionLarge8 = false;

            try {
                int dbVersion = session.getConnection().getMetaData().getDatabaseMajorVersion();

                versionLarge8 = dbVersion>=8;
            } catch (Exception e) {
                e.printStackTrace();
            }

            String sequenceSQL = "";

            Dialect dialect = getDialect(session);

            if (versionLarge8) {
                // Both forms select directly from the sequence relation, named by the dialect
                // together with its schema.
                sequenceSQL = new StringBuilder("SELECT ").append("LAST_VALUE,").append("INCREMENT_BY,").append("MAX_VALUE,")
                        .append("MIN_VALUE,").append("START_VALUE,").append("IS_CYCLED,")
                        .append("CACHE_VALUE FROM  ").append(dialect.getFullObjectName(sequence)).toString();
            } else  {
                sequenceSQL = new StringBuilder("SELECT ").append("LAST_VALUE, ")
                        .append("INCREMENT_BY, ").append("MAX_VALUE, ")
                        .append("MIN_VALUE,").append("SEED,") //SEED = START_VALUE
                        .append("IS_CYCLED,").append("CACHE_VALUE FROM ").append(dialect.getFullObjectName(sequence)).toString();
            }

            try {
                super.select(sequenceSQL, rsp);
            } catch (Exception e) {
                // If reading the sequence relation fails, the settings come from SYS_SEQUENCES by
                // schema and name. LAST_VALUE is fetched by a scalar subquery so the column order
                // still matches the processor. A failure here propagates.
                sql = new StringBuilder("SELECT (SELECT LAST_VALUE FROM  ").append(dialect.getFullObjectName(sequence))
                        .append("),")
                        .append("INCREMENT_BY,")
                        .append("MAX_VALUE,")
                        .append("MIN_VALUE,")
                        .append("START_VALUE,") //SEED = START_VALUE
                        .append("CYCLE,")
                        .append("CACHE_SIZE FROM SYS_CATALOG.SYS_SEQUENCES")
                        .append(" WHERE SCHEMANAME=? AND SEQUENCENAME=?").toString();

                super.select(sql, new Object[]{sequence.getSchemaName(), sequence.getName()}, rsp);
            }
        }
    }

    /**
     * Returns the schema whose name equals the current user name, ignoring case, spelled as the
     * schema list has it; otherwise it returns "PUBLIC". Example: user "app" with schemas
     * ["PUBLIC", "APP"] returns "APP".
     */
    @Override
    public String getCurrentSchema(Session session) {
        String currentUserName = getCurrentUser(session);
        for (String schema : getSchemas(session)) {
            if (schema.equalsIgnoreCase(currentUserName)) {
                return schema;
            }
        }

        return "PUBLIC";
    }

    /**
     * Applies the same rule as the overload above, but checks the caller's array instead of
     * reading the schema list.
     */
    @Override
    public String getCurrentSchema(Session session, String[] schemas) {
        String currentUserName = getCurrentUser(session);
        for(String schema : schemas) {
            if (schema.equalsIgnoreCase(currentUserName)) {
                return schema;
            }
        }

        return "PUBLIC";
    }

    /**
     * The first pass runs one query per table with PG_GET_CONSTRAINTDEF and strips each definition
     * to its bare condition. If any per-table query throws, earlier tables keep what they got, and
     * the whole array is refilled by a batch query over SYS_CONSTRAINT through
     * getCheckResultSetProcessor. When "kingbase.fillCheckInfo" is configured, the error
     * propagates instead.
     */
    @Override
    public void fillCheckInfo(Session session, Table[] tables) throws DataAccessException {
        setConnection(session.getConnection());

        try {
            for (Table table : tables) {

                ResultSetProcessor<CheckConstraint[]> rsp = new ResultSetProcessor<CheckConstraint[]>() {
                    @Override
                    public CheckConstraint[] process(ResultSet rs) throws SQLException {
                        List<CheckConstraint> checkList = new ArrayList<CheckConstraint>();
                        while (rs.next()) {
                            CheckConstraint check = new CheckConstraint();
                            check.setName(rs.getString(1));
                            String checkInfo = rs.getString(2);
                            if (checkInfo == null) {
                                checkInfo = "";
                            }
                            checkInfo = checkInfo.trim();
                            // Definitions arrive as "CHECK (...)", and the keyword plus one outer
                            // pair of parentheses are removed. Example: "CHECK ((age > 0))"
                            // becomes "((age > 0))" after the keyword, then "(age > 0)". The
                            // parentheses are removed only when the text both starts with "(" and
                            // ends with ")". A null definition becomes an empty string.
                            if (checkInfo.toLowerCase().startsWith("check")) {
                                checkInfo = checkInfo.substring(5).trim();
                                if (checkInfo.startsWith("(") && checkInfo.endsWith(")")) {
                                    checkInfo = checkInfo.substring(1, checkInfo.length() - 1);
                                }
                            }
                            check.setCheckInfo(checkInfo);
                            checkList.add(check);
                        }
                        return checkList.toArray(new CheckConstraint[checkList.size()]);
                    }
                };

                String sql = sqlProperties.getProperty("kingbase.fillCheckInfo");

                // A configured statement binds schema then table name for each table. It must
                // return the constraint name followed by its definition.
                if (StringUtil.isNotEmpty(sql)) {
                    table.setCheckConstraints(super.select(sql, new Object[]{table.getSchemaName(), table.getName()}, rsp));
                    continue;
                }

                String checkSQL = "SELECT CONNAME,PG_GET_CONSTRAINTDEF(OID) "
                        + "FROM PG_CATALOG.PG_CONSTRAINT "
                        + "WHERE CONTYPE = 'c' AND "
                        + "CONRELID = (SELECT OID FROM PG_CATALOG.PG_CLASS WHERE  "
                        + "RELNAMESPACE=(SELECT OID FROM PG_CATALOG.PG_NAMESPACE WHERE NSPNAME=?) AND RELNAME = ? )";

                table.setCheckConstraints(super.select(checkSQL, new Object[]{table.getSchemaName(), table.getName()}, rsp));
            }
        } catch (Exception e) {
            if (StringUtil.isNotEmpty(sqlProperties.getProperty("kingbase.fillCheckInfo"))) {
                throw e;
            }

            // The batch query reads the stored source text CONSRC for all tables at once.
            ResultSetProcessor<Void> rsp = getCheckResultSetProcessor(session, tables, null, true);
            List<Object> params = new ArrayList<>();
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT B.NSPNAME,C.RELNAME,A.CONNAME, A.CONSRC FROM SYS_CONSTRAINT A,SYS_NAMESPACE B,SYS_CLASS C ");
            sql.append(" WHERE A.CONTYPE = 'c' AND B.OID = C.RELNAMESPACE AND A.CONRELID = C.OID AND  ");
            sql.append(buildWhereSql("B.NSPNAME", "C.RELNAME", tables, params));
            try {
                super.select(processFillSql("kingbase.fillCheckInfo",sql.toString(), tables, params), params.toArray(), rsp);
            } catch (Exception e1) {
                // buildWhereSql appends values to params, so the list is cleared before the
                // condition is rebuilt. Otherwise the retry would also receive the first query's
                // values. The retry builds the expression with SYS_GET_EXPR over CONBIN, and its
                // failure propagates.
                params.clear();
                sql = new StringBuffer();
                sql.append("SELECT B.NSPNAME,C.RELNAME,A.CONNAME, SYS_GET_EXPR(A.CONBIN,A.CONRELID) FROM SYS_CONSTRAINT A,SYS_NAMESPACE B,SYS_CLASS C ");
                sql.append(" WHERE A.CONTYPE = 'c' AND B.OID = C.RELNAMESPACE AND A.CONRELID = C.OID AND ");
                sql.append(buildWhereSql("B.NSPNAME", "C.RELNAME", tables, params));
                super.select(sql.toString(), params.toArray(), rsp);
            }
        }
    }

    /**
     * After the base fill, a column whose column 23 says "YES" and which has no default gets the
     * default "schema"."table_column_seq".nextval. For schema s, table t and column id, that is
     * "s"."t_id_seq".nextval with the quotes. Negative scales become 0. Any non-empty default then
     * clears the identity flag, so such a column always leaves with a default and identity off.
     */
    @Override
    protected void fillColumnByDbMetaDataRs(Session session, Column column,
            ResultSet rs) throws SQLException {
        super.fillColumnByDbMetaDataRs(session, column, rs);
        // The comparison ignores case, and a null value counts as not identity.
        boolean isIndentity = "YES".equalsIgnoreCase(rs.getString(23));
        if(isIndentity && StringUtil.isEmpty(column.getDefaultValue())) {
            String schemaName = rs.getString(2);
            String tableName = rs.getString(3);
            StringBuffer defaultValue = new StringBuffer();
            defaultValue.append("\"").append(schemaName).append("\".\"");
            defaultValue.append(tableName).append("_")
                    .append(column.getColumnName())
                    .append("_seq");
            defaultValue.append("\".nextval");
            column.setDefaultValue(defaultValue.toString());
        }
        if(column.getScale()<0) {
            column.setScale(0);
        }
        //IDENTITY和字段默认值同时存在时，默认值优先
        if(StringUtil.isNotEmpty(column.getDefaultValue())) {
            column.setIdentity(false);
        }
    }

    /**
     * Builds the sequence name with the same table_column_seq convention used for the synthesised
     * defaults, then reads its start and increment through fillSequenceInfo. If the sequence
     * cannot be read or its values do not parse, the result falls back to {1, 1}.
     */
    @Override
    protected long[] getSeedAndIncrement(Session session, Table table, Column col) throws SQLException {
        Sequence seq = new Sequence();
        seq.setSchemaName(table.getSchemaName());
        seq.setName(table.getName() + "_" + col.getColumnName() + "_seq");
        try {
            fillSequenceInfo(session, new Sequence[] {seq}, null);
            return new long[] {Long.parseLong(seq.getStart()), Long.parseLong(seq.getIncrement())};
        } catch (Exception e) {
            return new long[]{1, 1};
        }

    }

    /**
     * A configured "kingbase.isObjectExist" statement applies to every item type and binds schema
     * then name. Without it, sequences get a built-in lookup in SYS_STATIO_USER_SEQUENCES, and
     * every other type goes to the base service. An object exists when at least one row is
     * returned.
     */
    @Override
    public boolean isDbObjectExist(Session session, TransformObject dbObject, int itemType) {
        setConnection(session.getConnection());

        String querySql = sqlProperties.getProperty("kingbase.isObjectExist");

        // 4: 序列
        if (StringUtil.isEmpty(querySql) && itemType == ItemType.SEQUENCE) {
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT 1 FROM SYS_CATALOG.SYS_STATIO_USER_SEQUENCES WHERE ");
            sql.append(" SCHEMANAME = ? AND ");
            sql.append(" RELNAME = ?");
            querySql = sql.toString();
        }

        if (StringUtil.isNotEmpty(querySql)) {
            SQLTable sqlTable = null;

            sqlTable = super.select(querySql.toString(), new Object[]{dbObject.getSchemaName(), dbObject.getName()});

            if (sqlTable.getRowCount() > 0) {
                return true;
            }
            return false;
        } else {
            return super.isDbObjectExist(session, dbObject, itemType);
        }
    }

    /**
     * Reads server version, encoding and block size from one row. Page size is block size divided
     * by 1024 with integer division, so 8192 gives 8. If no row comes back, the parameter object
     * keeps its defaults. Case sensitivity, time zone, database size and idle connections follow.
     * The last three each sit in their own try, so one failing does not stop the others, and their
     * errors are only printed.
     */
    @Override
    protected EstimateDbConfigParam doGetDbConfigParam(Session session, List<String> schemaNames, boolean estimateDbSize) {
        setConnection(session.getConnection());

        String sql = "SELECT  VERSION()," +
                "GETDATABASEENCODING(), " +
                "SETTING FROM SYS_CATALOG.SYS_SETTINGS WHERE NAME='block_size'";

        ResultSetProcessor<EstimateDbConfigParam> rsp = new ResultSetProcessor<EstimateDbConfigParam>() {
            @Override
            public EstimateDbConfigParam process(ResultSet rs) throws SQLException {
                EstimateDbConfigParam param = new EstimateDbConfigParam();
                if (rs.next()) {
                    param.setVersion(rs.getString(1));
                    param.setCharSet(rs.getString(2));
                    param.setPageSize(rs.getInt(3)/1024);
                }
                return param;
            }
        };

        EstimateDbConfigParam param = super.select(sql, rsp);

        try {

            boolean caseSensitive = false;

            // With SHOW CASE_SENSITIVE, "on" means case-sensitive. If a SHOW returns no row, the
            // flag is left unset.
            sql = "SHOW CASE_SENSITIVE";
            SQLTable table = super.select(sql);
            if (table.getRowCount() > 0) {
                caseSensitive = StringUtil.equalsIgnoreCase(String.valueOf(table.getRow(0).getValue(0)), "on");
                param.setCaseSensitive(caseSensitive);
            }

        }catch (Exception e) {
            // This runs only when SHOW CASE_SENSITIVE throws. Here "on" means case-insensitive,
            // hence the negation below. A failure of this statement propagates out of the method.
            sql="SHOW ENABLE_CI";
            SQLTable table = super.select(sql);
            if (table.getRowCount() > 0) {
                //为ON表示不区分大小写
                boolean ignoreCase = StringUtil.equalsIgnoreCase(String.valueOf(table.getRow(0).getValue(0)), "on");
                param.setCaseSensitive(!ignoreCase);
            }
        }

        try {
            fillTimeZone(session, param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fillDbSize(session, param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fillIdleConnection(session, param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return param;
    }

    /**
     * Takes the first value of the first row from SHOW TIMEZONE, or from its configured
     * replacement. An empty result throws, and doGetDbConfigParam catches it.
     */
    private void fillTimeZone(Session session, EstimateDbConfigParam param) {
        setConnection(session.getConnection());

        String sql = "SHOW TIMEZONE";

        sql = sqlProperties.getProperty("kingbase.getDbConfigParam.fillTimeZone", sql);

        param.setTimeZone(String.valueOf(super.select(sql).getRow(0).getValue(0)));
    }

    /**
     * PG_DATABASE_SIZE returns the current database's size in bytes. The value is cast to Long, so
     * a configured replacement must yield a value the driver returns as Long, or the cast fails.
     */
    private void fillDbSize(Session session, EstimateDbConfigParam param) {
        setConnection(session.getConnection());

        String sql = "SELECT PG_DATABASE_SIZE(CURRENT_DATABASE())";

        sql = sqlProperties.getProperty("kingbase.getDbConfigParam.fillDbSize", sql);

        param.setDatabaseSize((Long) super.select(sql).getRow(0).getValue(0));
    }

    /**
     * Idle connections are max_connections minus the number of rows in PG_STAT_ACTIVITY: 100
     * allowed with 12 sessions gives 88. With several rows the last one wins, and with no rows the
     * value is not set.
     */
    private void fillIdleConnection(Session session, EstimateDbConfigParam param) {
        setConnection(session.getConnection());

        String sql = "SELECT  (SELECT SETTING FROM PG_CATALOG.PG_SETTINGS WHERE NAME = 'max_connections') MAX_CONNECTIONS," +
                "(SELECT COUNT(*) FROM PG_CATALOG.PG_STAT_ACTIVITY) PG_STAT_ACTIVITY";

        sql = sqlProperties.getProperty("kingbase.getDbConfigParam.fillidleconnection", sql);

        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
                while(rs.next()) {
                    int max = rs.getInt(1);
                    int used = rs.getInt(2);
                    param.setIdleConnection(max - used);
                }
                return null;
            }
        };

        super.select(sql, rsp);

    }

    /**
     * 获取表
     */
    @Override
    public Table[] getTables(Session session, String schemaName, String[] tableTypes, List<TransformObjectFilter> filters, Function<Table, Boolean> func) {
        // The request is handled here only while every requested type equals TABLE_TYPES[0]. The
        // first other type hands the whole request, all types included, to the base service.
        // tableList is shared by every pass of the loop. func can stop the reading of rows by
        // returning false.
        setConnection(session.getConnection());
        List<Table> tableList = new ArrayList<Table>();
        for (String tableType : tableTypes) {
            if (!tableType.equalsIgnoreCase(TABLE_TYPES[0])) {
                return super.getTables(session,schemaName, tableTypes,filters,func);
            }

            ResultSetProcessor<Table[]> rsp = new ResultSetProcessor<Table[]>() {
                @Override
                public Table[] process(ResultSet rs) throws SQLException {
                    Table table = null;
                    while (rs.next()) {
                        table = new Table();
                        table.setSchemaName(schemaName);
                        table.setName(rs.getString(1));
                        if (isFiltered(table, filters)) {
                            continue;
                        }
                        table.setType(ItemType.TABLE);
                        if (func != null && !func.apply(table)) {
                            break;
                        }
                        tableList.add(table);
                    }
                    return tableList.toArray(new Table[tableList.size()]);
                }
            };

            List<Object> params = new ArrayList<>();
            // Lists relations in the schema that also appear in SYS_TABLES, excluding children of
            // partitioned tables. A partitioned table is therefore listed once, and its partitions
            // are not.
            String sql = "SELECT RELNAME FROM SYS_CATALOG.SYS_CLASS WHERE RELNAMESPACE = (SELECT OID FROM SYS_CATALOG.SYS_NAMESPACE WHERE NSPNAME = ?) " +
                    "AND RELNAME IN (SELECT TABLENAME FROM SYS_CATALOG.SYS_TABLES WHERE SCHEMANAME=?) " +
                    "AND OID NOT IN(SELECT INHRELID FROM SYS_CATALOG.SYS_INHERITS WHERE INHPARENT IN(SELECT PARTRELID FROM SYS_CATALOG.SYS_PARTITIONED_TABLE))";
            // The schema is bound twice, once for the namespace lookup and once for the SYS_TABLES
            // subquery. The filter placeholders come after both.
            params.add(schemaName);
            params.add(schemaName);
            sql += buildNameMatchSql(filters, "RELNAME", true, params);
            try {
                super.select(sql, params,rsp, "kingbase.getTables", new Object[]{schemaName});
            } catch (Exception e) {
                // A configured statement's failure is rethrown. Otherwise the base service lists
                // the tables instead.
                if(StringUtil.isNotEmpty(sqlProperties.getProperty("kingbase.getTables"))) {
                    throw e;
                }
                return super.getTables(session, schemaName, tableTypes, filters, func);
            }
        }
        return tableList.toArray(new Table[]{});
    }

    //Obtain isPart and tmpObjId completely in this function.
    @Override
    public void fillTableInfo(Session session, Table[] tables, List<Set<DbFillStrategy>> strategies, boolean estimate) {

        // fillTableType runs before the base fill so that object ids and partition flags are in
        // place for everything that follows. Afterwards, only tables that need CREATE and are
        // partitioned get a partition definition, which is read by object id.
        setConnection(session.getConnection());

        fillTableType(session, tables, estimate);
        super.fillTableInfo(session, tables, strategies, estimate);
        Table[] needCreateTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[] {DbFillStrategy.CREATE});
        if(needCreateTables.length > 0) {
            for(Table table:needCreateTables) {
                if(table.getIsPart() != null && table.getIsPart()) {
                    table.setPart(getPgPartitionDefinition(session.getConnection(), table));
                }
            }
        }

    }

    /**
     * One batched query reads object id, persistence, partitioned flag and tablespace for every
     * table. Rows are matched back to tables by a schema-and-name key built with the session's
     * case rule, and rows that match no table are skipped. RELPERSISTENCE "t" gives temp type 1. A
     * table with no tablespace of its own takes the database default; if that is empty too, no
     * storage option is set.
     */
    @Override
    public void fillTableType(Session session, Table[] tables, boolean estimate) {
        setConnection(session.getConnection());

        ResultSetProcessor<Table[]> rsp = new ResultSetProcessor<Table[]>() {
            @Override
            public Table[] process(ResultSet rs) throws SQLException {

                Map<Object, Table> map = toMap(tables, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
                // The default is looked up once per result, before the row loop.
                String defaultTableSpaceName = doGetDefaultTableSpaceName();
                while (rs.next()) {
                    String schema = rs.getString(1);
                    String tableName = rs.getString(2);
                    String key = getKey(schema, tableName, ignoreCase(session));
                    Table table = map.get(key);
                    if(table == null) {
                        continue;
                    }
                    table.setTmpObjId(rs.getLong(3));
                    String temporary = rs.getString(4);
                    if(StringUtil.isNotEmpty(temporary) && "T".equalsIgnoreCase(temporary)) {
                        table.setTempType(1);
                    }
                    boolean partition = rs.getBoolean(5);
                    table.setIsPart(partition);

                    String tableSpaceName = rs.getString(6);

                    if (StringUtil.isEmpty(tableSpaceName) ) {
                        tableSpaceName = defaultTableSpaceName;
                    }

                    if (StringUtil.isNotEmpty(tableSpaceName)) {
                        StorageOption storageOption = new StorageOption();
                        storageOption.setFileGroup(tableSpaceName);
                        table.setTableStorageOption(storageOption);
                    }
                }
                return null;
            }
        };
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT S.NSPNAME,O.RELNAME,O.OID,O.RELPERSISTENCE,(O.OID IN(SELECT PARTRELID ");
        sql.append(" FROM SYS_CATALOG.SYS_PARTITIONED_TABLE))ISPARTITION,T.SPCNAME FROM SYS_CATALOG.SYS_CLASS O");
        sql.append(" LEFT JOIN SYS_CATALOG.SYS_NAMESPACE S ON O.RELNAMESPACE=S.OID ");
        sql.append(" LEFT JOIN SYS_CATALOG.SYS_TABLESPACE T ON O.RELTABLESPACE=T.OID WHERE ");
        sql.append(buildWhereSql("S.NSPNAME", "O.RELNAME", tables, params));

        try {
            super.select(processFillSql("kingbase.fillTableType", sql.toString(), tables, params), params.toArray(), rsp);
        } catch (Exception e) {
            // A configured statement's failure is rethrown. Otherwise the base service fills the
            // types.
            if(StringUtil.isNotEmpty(sqlProperties.getProperty("kingbase.fillTableType"))) {
                throw e;
            }
            super.fillTableType(session, tables, estimate);
        }
    }


    /**
     * 获取默认表空间
     * @return
     */
    protected String doGetDefaultTableSpaceName() {

        // Finds the tablespace of the database named by the connection's catalog. An empty catalog
        // name, no matching row, or any failure (which is logged) all return "".
        StringBuilder catalogName = new StringBuilder();

        try {
            catalogName.append(getConnection().getCatalog());
        } catch (Exception e) {
            // ignore
        }
        if (catalogName.length() == 0) {
            return "";
        }

        ResultSetProcessor<String> rsProcessor = new ResultSetProcessor<String>() {
            @Override
            public String process(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getString(1);
                }
                return "";
            }

        };

        try {
            return select("SELECT SPCNAME FROM SYS_CATALOG.SYS_TABLESPACE WHERE OID = (SELECT DATTABLESPACE FROM SYS_CATALOG.SYS_DATABASE WHERE DATNAME=?)",
                    new Object[]{catalogName.toString()}, rsProcessor);
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
        }
        return "";
    }

    /**
     * Adds every object's tmpObjId to params, then builds an equality for a single id or an IN
     * list otherwise. For three tables the result is "CONRELID IN " followed by doBuildInSql(3).
     * The choice checks the size of params, so the list must be empty on entry, as it is for the
     * caller here.
     */
    private String buildWhereOidSql(String transformObjColName, TransformObject[] tos, List<Object> params) {
        StringBuilder sql = new StringBuilder();
        for (TransformObject to : tos) {
            params.add(to.getTmpObjId());
        }
        if (params.size() == 1) {
            sql.append(transformObjColName).append(" = ? ");
        } else {
            sql.append(transformObjColName).append(" IN ").append(doBuildInSql(tos.length));
        }
        return sql.toString();
    }

    /**
     * Reads the partition tree of a table by its object id, using the dialect's quote character.
     * Columns built from partition-key expressions are collected across the whole tree into
     * columnList and stored on the table as manual virtual columns. The map is shared by every
     * level of the recursion.
     */
    protected PgPartition getPgPartitionDefinition(Connection connection, Table table) {
        setConnection(connection);
        List<Column> columnList = new ArrayList<>();

        String quote = new KingbaseDialect().getQuote();
        Map<String, String> map = new HashMap<>();
        PgPartition partition = doGetPartition(table.getTmpObjId(), quote, columnList, map);
        table.setManualVirtColumns(columnList.toArray(new Column[]{}));
        return partition;
    }


    /**
     * The first query reads strategy, key attribute numbers and key expression; no row means the
     * relation is not partitioned, and null is returned. Strategies H, L and R map to HASH, LIST
     * and RANGE, and any other value leaves the type unset. A non-empty key expression is parsed
     * by Globals.getPartitionColumns. Otherwise the space-separated attribute numbers, such as "1
     * 3", are resolved to names by doGetColumnName.
     */
    private PgPartition doGetPartition(long tableId, String quote, List<Column> columnList, Map<String, String> map) {
        ResultSetProcessor<PgPartition> rsp = new ResultSetProcessor<PgPartition>() {
            @Override
            public PgPartition process(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    PgPartition partition = new PgPartition();

                    final String partitionType = rs.getString(1);
                    if ("H".equalsIgnoreCase(partitionType)) {
                        partition.setPartitionType("HASH");
                    } else if ("L".equalsIgnoreCase(partitionType)) {
                        partition.setPartitionType("LIST");
                    } else if ("R".equalsIgnoreCase(partitionType)) {
                        partition.setPartitionType("RANGE");
                    }
                    String columnIds = rs.getString(2);
                    String columnExp = rs.getString(3);

                    if (StringUtil.isNotEmpty(columnExp)) {
                        partition.setPartColNameList(Globals.getPartitionColumns(metaData, columnExp, quote, map, columnList));
                    } else {
                        String[] columnIdList = columnIds.split("\\s+");
                        partition.setPartColNameList(doGetColumnName(tableId, columnIdList));
                    }

                    return partition;
                }
                return null;
            }
        };

        String partitionSql = "SELECT PARTSTRAT,PARTATTRS,SYS_GET_EXPR(PARTEXPRS,PARTRELID) FROM SYS_CATALOG.SYS_PARTITIONED_TABLE WHERE PARTRELID = ?";

        PgPartition partition = super.select(partitionSql, new Object[]{tableId}, rsp);

        if (partition == null) {
            return  partition;
        }

        // Lists child relations from SYS_INHERITS in object-id order, together with their bound
        // text. A child that is itself partitioned is read by a recursive call, which returns its
        // own type, key and children. Other children become empty PgPartition objects. Each child
        // then gets its name and a condition based on the parent's type.
        ResultSetProcessor<List<PgPartition>> rsp2 = new ResultSetProcessor<List<PgPartition>>() {
            @Override
            public List<PgPartition> process(ResultSet rs) throws SQLException {
                List<PgPartition> pgPartitions = new ArrayList<>();
                while(rs.next()) {
                    PgPartition pgPartition = null;

                    long partitionId = rs.getLong(1);

                    boolean isPart = rs.getBoolean(2);
                    if(isPart) {
                        pgPartition = doGetPartition(partitionId, quote, columnList, map);
                    }

                    if (pgPartition == null) {
                        pgPartition = new PgPartition();
                    }

                    pgPartition.setPartitionName(rs.getString(3));
                    String interval = rs.getString(4);
                    if (StringUtil.isNotEmpty(interval)) {
                        // A LIST bound keeps its first parenthesised group, so "FOR VALUES IN
                        // ('a', 'b')" gives "VALUES ('a', 'b')". A bound without parentheses is
                        // wrapped as "VALUES (...)". RANGE bounds are kept as they are, and HASH
                        // children get no condition.
                        if (partition.getPartitionType().equals("LIST")) {
                            Matcher matcher = partitionPattern.matcher(interval);

                            if (matcher.find()) {
                                pgPartition.setCondition("VALUES " + matcher.group());
                            } else {
                                pgPartition.setCondition("VALUES (" + interval + ")");
                            }
                        } else if (partition.getPartitionType().equals("RANGE")){
                            //interval may include 'FROM xxx to yyy'
                            pgPartition.setCondition(interval);
                        }
                    }
                    pgPartitions.add(pgPartition);
                }

                return pgPartitions;
            }
        };

        String subPartitionSql = "SELECT I.INHRELID, I.ISPARTITION, C.RELNAME, C.EXPR FROM " +
                "(SELECT INHRELID ,(INHRELID IN (SELECT PARTRELID FROM SYS_PARTITIONED_TABLE))ISPARTITION " +
                "FROM SYS_INHERITS WHERE INHPARENT = ?) I LEFT JOIN (SELECT OID,RELNAME,SYS_GET_EXPR(RELPARTBOUND,OID)EXPR " +
                "FROM SYS_CLASS) C ON I.INHRELID=C.OID ORDER BY I.INHRELID";

        partition.setPartitions(super.select(subPartitionSql, new Object[]{tableId}, rsp2));

        return partition;

    }

    /**
     * Maps attribute numbers to column names in one query. Names are returned in the order of
     * columnIdList, not in query order, and ids with no matching attribute are dropped. Ids are
     * bound as integers, so each must parse as one: table 16384 with ids ["1", "3"] gives params
     * [16384, 1, 3]. Matching compares the string form of ATTNUM with the given ids.
     */
    protected List<String> doGetColumnName(long tableId, String[] columnIdList) {
        ResultSetProcessor<List<String>> rsp = new ResultSetProcessor<List<String>>() {
            @Override
            public List<String> process(ResultSet rs) throws SQLException {
                Map<String, String> columnIdMap = new HashMap<String, String>();
                List<String> columnList = new ArrayList<String>();
                while (rs.next()) {
                    columnIdMap.put(rs.getString(1), rs.getString(2));
                }

                for (String columnId : columnIdList) {
                    if (columnIdMap.containsKey(columnId)) {
                        columnList.add(columnIdMap.get(columnId));
                    }
                }

                return columnList;
            }

        };

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ATTNUM, ATTNAME FROM SYS_ATTRIBUTE WHERE ATTRELID = ? AND ATTNUM");

        if (columnIdList.length == 1) {
            sql.append(" = ? ");
        } else {
            sql.append(" IN ").append(doBuildInSql(columnIdList.length));
        }
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(tableId);
        for (String id : columnIdList) {
            paramList.add(Integer.valueOf(id));
        }

        return super.select(sql.toString(), paramList, rsp);
    }

    /**
     * Gets each table's size from PG_RELATION_SIZE, given the dialect's qualified name. No row
     * gives -1 and any error gives 0, so one failing table does not stop the rest.
     */
    @Override
    public void fillTableUsed(Session session, Table[] tables) {
        setConnection(session.getConnection());

        ResultSetProcessor<Long> rsProcessor = new ResultSetProcessor<Long>() {
            @Override
            public Long process(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getLong(1);
                }
                return -1L;
            }
        };

        String sql = "SELECT PG_RELATION_SIZE(?)";

        for (Table table : tables) {
            try {
                long used = select(sql, new Object[]{getDialect(session).getFullObjectName(null, table.getSchemaName(), table.getName())}, rsProcessor);
                table.setUsed(used);
            } catch (Throwable e) {
                table.setUsed(0L);
            }
        }
    }

    /**
     * For each table, reads the descriptions attached to the relation. Rows whose column lookup
     * finds no name stay as table comments, and the rest carry the column name from SYS_ATTRIBUTE.
     * Empty descriptions are dropped. A statement under "postgresql.getTableAndColComment"
     * replaces the query and binds schema then name.
     */
    @Override
    public void fillTableComments(Session session, Table[] tables) throws DataAccessException {
        setConnection(session.getConnection());

        for (Table tv : tables) {
            ResultSetProcessor<List<Comment>> rspColumn = new ResultSetProcessor<List<Comment>>() {
                @Override
                public List<Comment> process(ResultSet rs) throws SQLException {
                    List<Comment> commentList = new ArrayList<Comment>();
                    while (rs.next()) {
                        Comment comment = new Comment();
                        comment.setSchemaName(tv.getSchemaName());
                        comment.setTableName(tv.getName());
                        comment.setContent(getString(session,rs, 1));
                        String col = rs.getString(2);
                        if(StringUtil.isNotEmpty(col)) {
                            comment.setColumnName(col);
                        }
                        if(StringUtil.isNotEmpty(comment.getContent())) {
                            commentList.add(comment);
                        }
                    }
                    return commentList;
                }
            };
            String commentSQL = "SELECT DESCRIPTION,(SELECT ATTNAME FROM SYS_CATALOG.SYS_ATTRIBUTE WHERE ATTRELID = KB.OBJOID AND ATTNUM =KB.OBJSUBID)COLUMN_NAME "
                    + "FROM SYS_CATALOG.SYS_DESCRIPTION KB WHERE  "
                    + "OBJOID=(SELECT OID FROM SYS_CATALOG.SYS_CLASS WHERE "
                    + "RELNAMESPACE=(SELECT OID FROM SYS_CATALOG.SYS_NAMESPACE WHERE NSPNAME=?) AND RELNAME = ?)";
            // Views are limited to OBJSUBID 0, so only the view's own comment is read.
            if (tv.getType() == ItemType.VIEW) {
                commentSQL += " AND OBJSUBID = 0";
            }

            List<Comment> comments = super.select(sqlProperties.getProperty("postgresql.getTableAndColComment", commentSQL),
                    new Object[]{tv.getSchemaName(), tv.getName()}, rspColumn);
            tv.setComments(comments.toArray(new Comment[comments.size()]));
        }
    }

    @Override
    protected boolean fillTableTypeWhenFillInfo() {
        return true;
    }

    //合并部分fillTableInfo
    @Override
    public void fillTableInfoSummary(Session session, Table[] tables, Set<DbFillStrategy> tableInfoStrategies) {
        // After the base summary fill, unique keys are added only when FILL_CONSTRAINT_INFO is
        // requested. A null or empty strategy set stops after the base call.
        super.fillTableInfoSummary(session, tables, tableInfoStrategies);

        if(tableInfoStrategies == null || tableInfoStrategies.size() == 0) {
            return;
        }

        if (tableInfoStrategies.contains(DbFillStrategy.FILL_CONSTRAINT_INFO)) {
            doFillEstimateUniqueKeys(session, tables);
        }
    }

    /**
     * Reads unique constraints ('u') by table object id, so fillTableType must have run first.
     * Each constraint takes its columns from the table's unique index of the same name, ignoring
     * case, and that index is removed from the unique-index list so it is not reported both ways.
     * Constraints with no columns found are dropped. Every table passed in then gets its list of
     * keys, or null when none was found, replacing what it held.
     */
    private void doFillEstimateUniqueKeys(Session session, Table[] tables) {
        setConnection(session.getConnection());

        ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
                Map<Long, List<UniqueKey>> ukMap = new HashMap<Long, List<UniqueKey>>();
                Map<Long, Table> tableMap = new HashMap<Long, Table>();
                for(Table table:tables) {
                    tableMap.put(table.getTmpObjId(), table);
                }
                while (rs.next()) {
                    Long objId = rs.getLong(1);
                    if(!tableMap.containsKey(objId)) {
                        continue;
                    }
                    String uniqueKeyName = rs.getString(2);
                    Table table = tableMap.get(objId);
                    UniqueKey uk = new UniqueKey();
                    uk.setSchemaName(table.getSchemaName());
                    uk.setTableName(table.getName());
                    uk.setName(uniqueKeyName);

                    if(table.getUniqueIndicies() != null && table.getUniqueIndicies().length>0) {
                        List<Index> indexes = new ArrayList<Index>();
                        for(Index index:table.getUniqueIndicies()) {
                            if(CStringUtil.equalsIgnoreCase(uniqueKeyName, index.getIndexName())) {
                                uk.setColumnIndices(index.getColumnIndicies());
                                uk.setColumnNames(index.getColumnNames());
                            } else {
                                indexes.add(index);
                            }
                        }
                        table.setUniqueIndicies(indexes.toArray(new Index[] {}));
                    }
                    if(uk.getColumnNames() == null || uk.getColumnNames().length == 0) {
                        continue;
                    }

                    Long key = table.getTmpObjId();
                    if(ukMap.get(key) == null) {
                        ukMap.put(key, new ArrayList<UniqueKey>());
                    }

                    ukMap.get(key).add(uk);

                }

                // This pass covers every table in the array, including those without any
                // constraint row, which get null.
                for(Table table:tables) {
                    Long key = table.getTmpObjId();

                    List<UniqueKey> ukList = ukMap.get(key);
                    if(ukList == null) {
                        table.setUniqueKey(null);
                    } else {
                        table.setUniqueKey(ukList.toArray(new UniqueKey[]{}));
                    }
                }

                return null;
            }
        };

        List<Object> params = new ArrayList<Object>();
        StringBuffer sql;

        sql = new StringBuffer();
        sql.append("SELECT CONRELID,CONNAME ");
        sql.append("FROM PG_CONSTRAINT WHERE ");
        sql.append(buildWhereOidSql("CONRELID", tables, params));
        sql.append(" AND CONTYPE='u'");

        try {
            // A configured statement's failure is rethrown. Otherwise a query failure is ignored,
            // and the tables keep their previous unique keys.
            super.select(processFillSql("kingbase.fillUniqueKey", sql.toString(), tables, params), params.toArray(), rsp);
        } catch (Exception e) {
            if(StringUtil.isNotEmpty(sqlProperties.getProperty("kingbase.fillUniqueKey"))) {
                throw e;
            }
        }
    }

    /**
     * After the base fill, tables with no columns go to noColumnWhenFillTable. createTables runs
     * parallel to tables. The extra query runs only when some table is to be created or has a
     * column default, but it then covers every table in the array. A DataAccessException from it
     * is ignored.
     */
    @Override
    public void fillColumns(Session session, Table[] tables, boolean[] createTables) {
        setConnection(session.getConnection());
        Dialect dialect = getDialect(session);
        super.fillColumns(session, tables, createTables);
        List<Table> needCreateTables = new ArrayList<Table>();
        for(int i=0; i<tables.length;i++) {
            Table table = tables[i];
            if(table.getColumns().length == 0) {
                noColumnWhenFillTable(table);
            }
            boolean existDefaultValue = false;
            for(Column column:table.getColumns()) {
                if(StringUtil.isNotEmpty(column.getDefaultValue())) {
                    existDefaultValue = true;
                    break;
                }
            }
            if(createTables[i] || existDefaultValue) {
                needCreateTables.add(table);
            }
        }
        if(needCreateTables.size() == 0) {
            return;
        }
        try {
            ResultSetProcessor<Boolean> rsp = new ResultSetProcessor<Boolean>() {
                @Override
                public Boolean process(ResultSet rs) throws SQLException {

                    int i = 0;

                    Map<Object, Table> map = toMap(tables,
                            t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
                    Map<String, Integer> columnCountMap = new HashMap<String, Integer>();
                    while (rs.next()) {
                        String schema = rs.getString(1);
                        String name = rs.getString(2);
                        String key = getKey(schema, name, ignoreCase(session));
                        Table table = map.get(key);
                        if(table == null) {
                            continue;
                        }
                        // The per-table counter starts at -1, so a table's first row addresses
                        // columns[0]. This relies on the ORDER BY and on the column array matching
                        // the non-dropped attributes in order and count.
                        if(columnCountMap.get(key) == null) {
                            columnCountMap.put(key, -1);
                        }
                        columnCountMap.put(key, columnCountMap.get(key) + 1);
                        i = columnCountMap.get(key);
                        Column[] columns = table.getColumns();
                        // ATTGENERATED "s" marks a generated column, which is recorded as virtual.
                        boolean isVirtual = rs.getString(4).equalsIgnoreCase("s");
                        columns[i].setVirtual(isVirtual);
                        // 字符类型的列标记为字符列
                        int atttypid = rs.getInt(5);
                        // The type id is resolved through the dialect. A name of varchar, bpchar
                        // or char marks the column as a character column.
                        String[] typNames = dialect.getTypeNames(atttypid);
                        if(typNames != null) {
                            for(String typName:typNames) {
                                if("varchar".equalsIgnoreCase(typName) || "bpchar".equalsIgnoreCase(typName)
                                        || "char".equalsIgnoreCase(typName)) {
                                    columns[i].setChar(true);
                                    break;
                                }
                            }
                        }
                    }
                    columnCountMap.clear();
                    return true;
                }
            };
            List<Object> params = new ArrayList<>();
            StringBuilder sql = new StringBuilder(64);
            sql.append("SELECT N.NSPNAME,C.RELNAME, A.ATTNAME, A.ATTGENERATED, A.ATTTYPID ");
            sql.append("FROM PG_ATTRIBUTE A ");
            sql.append("JOIN PG_CLASS C ON A.ATTRELID = C.OID ");
            sql.append("JOIN PG_NAMESPACE N ON C.RELNAMESPACE = N.OID WHERE A.ATTNUM > 0 AND NOT A.ATTISDROPPED AND ");
            sql.append(buildWhereSql("NSPNAME", "RELNAME", tables, params));
            sql.append(" ORDER BY A.ATTRELID, A.ATTNUM");
            super.select(processFillSql("kingbase.isVirtualColumn", sql.toString(), tables, params), params.toArray(), rsp);
        } catch(DataAccessException ex) {

        }
    }
}
