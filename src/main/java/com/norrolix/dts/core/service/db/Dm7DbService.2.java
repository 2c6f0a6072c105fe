package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.CompressOption;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.service.BaseDbService;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class Dm7DbService extends BaseDbService {

    @Override
    protected String getIndexDDL(Session session, Index index) {
        this.setConnection(session.getConnection());
        ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
            @Override
            public String process(ResultSet rs) throws SQLException {
                String viewDDL = "";
                // Only the last row's value is kept. An empty result gives "".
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

    private boolean isSysIndex(Index index) {
        String name = index.getIndexName();
        String id = String.valueOf(index.getId());
        // An index whose name is "INDEX" followed by its own id is treated as system-named,
        // compared without case. For example, id 33555 matches "index33555".
        return name.equalsIgnoreCase(new StringBuilder("INDEX").append(id.trim()).toString());
    }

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
                        List<Index> normal = new ArrayList<>();
                        List<Index> fullTexts = new ArrayList<>();
                        for (Index index : indicies) {
                            // Full-text indices take their storage from a different catalog than
                            // normal indices, so the two are split before querying.
                            if (index.isFullText()) {
                                fullTexts.add(index);
                            } else {
                                normal.add(index);
                            }
                        }
                        if (normal.size() > 0) {
                            fillIndexStorageOption(session, normal.toArray(new Index[0]));
                        }
                        // Full-text storage is filled only when the session is not DPC. Normal
                        // indices are filled either way.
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
                    // These table types first try TABPARTDEF. If that throws, the partition clause
                    // is parsed out of the full TABLEDEF text. Type 4 goes straight to TABLEDEF.
                    if (table.getTableDbType() == 6 || table.getTableDbType() == 8
                        || table.getTableDbType() == 11 || table.getTableDbType() == 26
                        || table.getTableDbType() == 28 || table.getTableDbType() == 24) {
                        try {
                            table.setPartition(getTablePartDef(session, table));
                        } catch (Exception e) {
                            // getTableDefinition swallows every failure and returns an empty
                            // string, so this fallback itself does not throw.
                            String definition = getTableDefinition(session, table);
                            table.setPartition(SQLUtil.getTablePartition(definition));
                        }
                    } else if (table.getTableDbType() == 4) {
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
                        // This drops the trailing comma, so "A","B", becomes "A","B".
                        colStr.deleteCharAt(colStr.length() - 1);
                        compress.setCompressColumnList(colStr.toString());
                        compress.setCompressOption(2);
                    }
                }
            }

            // 填充表、列级存类存储信息
            Table[] storeTables = getNeedFillObjects(tables, strategies, new DbFillStrategy[]{
                DbFillStrategy.FILL_TABLE_STORAGE
            });
            if (storeTables.length > 0) {
                fillTableStorageOption(session, storeTables);
            }
        } catch (DataAccessException dae) {
            // Only data-access failures are wrapped in ServiceException. Other runtime exceptions
            // propagate unchanged.
            throw new ServiceException(dae);
        }
    }

    private void fillContextIndexStorageOption(Session session, Index[] indexes) {
        setConnection(session.getConnection());
        ResultSetProcessor<StorageOption> rsProcessor = new ResultSetProcessor<StorageOption>() {
            @Override
            public StorageOption process(ResultSet rs) throws SQLException {
                // Rows are matched to indices by id, and unmatched ids are skipped. Only the last
                // option built is returned, while every matched index gets its own option set.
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
        // The ids are bound in array order, one per placeholder that doDuildInSql generates for
        // the same length.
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

    @Override
    public void distributeIndicies(Table table, Index[] indicies, PrimaryKey primaryKey, ForeignKey[] foreignKeys,
                                   UniqueKey[] uniqueKeys) {
        List<Index> uniqueIndicies = new ArrayList<>();
        List<Index> nonUniqueIndicies = new ArrayList<>();
        for (Index index : indicies) {
            // An index that backs the primary key or a foreign key goes into neither index list.
            // An index id of -1 means no backing index. A clustered backing index carries its
            // clustered flag over to the primary key.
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
        if (null != uniqueIndicies) {
            for (Index index : uniqueIndicies) {
                // System-named indices are dropped from both the unique and the non-unique lists.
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

        // The parameter list and the placeholder count both come from the same indexes array, so
        // they always agree in size.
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

    @Override
    public void fillTableStorageOption(Session session, Table[] tables) {
        // Huge tables live in a different tablespace view than normal tables, so each group is
        // queried separately.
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

    private void fillTableStorageOption(Session session, Table[] tables, boolean huge) {
        this.setConnection(session.getConnection());
        ResultSetProcessor<Void> rsProcessor = new ResultSetProcessor<Void>() {
            @Override
            public Void process(ResultSet rs) throws SQLException {
                // Rows are matched back to tables by the temporary object id that was also used as
                // the IN parameters. Rows for ids that were not requested are skipped.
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
                        // The long product is computed before dividing and narrowing to int. For
                        // example, SPACELIMT 1000 with PAGESIZE 8 gives 8000 / 1024 = 7, with the
                        // remainder truncated.
                        storageOption.setMaxSize((int) ((rs.getLong(10) * rs.getInt(15)) / 1024));
                    }
                    // SECTIONSIZE and FILESIZE hold exponents, so the size is 2 to that power. For
                    // example, 6 becomes 64.
                    storageOption.setHugeSection((long) Math.pow(2.0, rs.getDouble(11)));
                    storageOption.setHugeFileSize((long) Math.pow(2.0, rs.getDouble(12)));
                    storageOption.setUsingLongRow(rs.getInt(13) == 1 ? true : false);
                    // WITH_DELTA arrives as 0 or 128, so any non-zero value counts as true.
                    // Comparing with 1 would always yield false.
                    storageOption.setWithDelta(rs.getInt(14) == 0 ? false : true);
                    int branchNum = rs.getInt(6);
                    int noBranchNum = rs.getInt(7);
                    // wasNull reports on column 7, the last one read. getInt returns 0 for SQL
                    // NULL, so a NULL NOBRANCH_NUM leaves the list as the branch count alone, e.g.
                    // "18" rather than "18,0".
                    if (rs.wasNull()) {
                        storageOption.setBranchList(new StringBuilder().append(branchNum).toString());
                    } else {
                        storageOption.setBranchList(branchNum + "," + noBranchNum);
                    }
                    storageOption.setBranchOption(rs.getInt(8));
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
        // Each table is represented by its smallest index object id, which supplies the extents
        // and the tablespace. A table with no index produces no row, so it keeps no storage
        // option.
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
        // The INFO1 fields are unpacked by mask and divide. For INFO1 = 0x5A012345 the results are
        // FILLACTOR 0x5A = 90 (top byte), BRANCH_NUM 0x12 = 18 (bits 12–19), NOBRANCH_NUM 0x34 =
        // 52 (bits 4–11) and BRANCHTYPE 5 (low nibble).
        sql.append(" (INFO1 & 0X000FF000) / 4096  AS BRANCH_NUM, ");
        sql.append("(INFO1 & 0X00000FF0) / 16 AS NOBRANCH_NUM, ");
        sql.append("(INFO1 & 0X0000000F) AS BRANCHTYPE, ");
        sql.append("(INFO1 & 0XFF000000) / 16777216 AS FILLACTOR,  ");
        sql.append("INFO2  AS SPACELIMT,");
        // INFO3 divided by 4096 twice is a 24-bit shift, and the low 7 bits of that give
        // SECTIONSIZE. WITH_DELTA below takes bit 7 of the same value, so it is 0 or 128, never 1.
        sql.append("INFO3/ 4096 / 4096 & 0X7F AS SECTIONSIZE,");
        // Four divisions by 1024 shift INFO3 by 40 bits, and 5 bits are kept. One more division
        // makes USERING_LONG_ROW a single bit at position 50, so it is 0 or 1.
        sql.append("INFO3/1024/1024/1024/1024 & 0X1F AS FILESIZE,");
        sql.append("INFO3/1024/1024/1024/1024/1024 & 0X01 AS USERING_LONG_ROW,");
        sql.append("INFO3/ 4096 / 4096 & 0X80 AS WITH_DELTA,");
        // PAGE is given in bytes and divided down, so 8192 becomes 8.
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

    private String getTablePartDef(Session session, Table table) throws DataAccessException {
        this.setConnection(session.getConnection());
        String schemaName = table.getSchemaName();
        String tableName = table.getName();
        StringBuilder define = new StringBuilder();
        define.append("SELECT TABPARTDEF(?,?)");
        SQLTable sqlTable =
            super.select(sqlProperties.getProperty("dm.getTablePartDef", define.toString()),
                new Object[]{schemaName, tableName});
        // Only the first cell of the first row is used, and it is trimmed.
        return String.valueOf(sqlTable.getRow(0).getValue(0)).trim();
    }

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
        // Comments and index DDL are appended only when sub-objects are requested.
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
                Map<String, StringBuffer> defMap = new HashMap<>();
                while (rs.next()) {
                    String sch = rs.getString(1);
                    String tab = rs.getString(2);
                    // Keys are built with the session's case rule so that rows can be matched to
                    // the table names below.
                    String key = getKey(sch, tab, ignoreCase(session));
                    if (defMap.get(key) == null) {
                        defMap.put(key, new StringBuffer());
                    }
                }
                for (Table table : tables) {
                    String key = getKey(table.getSchemaName(),
                        table.getName(), ignoreCase(session));
                    StringBuffer indexDef = defMap.get(key);
                    if (indexDef != null) {
                        StringBuilder define = new StringBuilder();
                        define.append(table.getDefinition());
                        // A ';' separator is ensured before the index text is appended, so the
                        // definition stays a statement list.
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
        // Objects named exactly 'INDEX' are excluded from the index DDL query.
        query.append(" AND A.SUBTYPE$ = 'INDEX' AND A.NAME != 'INDEX'");
        super
            .select(this.processFillSql("dm.fillIndexDDL", query.toString(), tables, params), params, rsp);
    }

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
        // Columns are selected where bit 13 of INFO1 is clear. For example, INFO1 = 0x2000 is
        // excluded, while 0x1FFF is included.
        sql.append(" SELECT NAME FROM SYSCOLUMNS WHERE ID=? AND (INFO1 >> 13) & 0X0001 =0 ");
        return super.select(sqlProperties.getProperty("dm.getHugeTableUnStateColumns", sql.toString()),
            new Object[]{table.getTmpObjId()}, rsProcessor);
    }

}
