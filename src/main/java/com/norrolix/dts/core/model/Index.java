/*
 * Holds the description of a database index being transferred: its table, its columns or
 * expression, and flags for kind, storage, partitioning, online build, parallelism, visibility,
 * full-text lexer and sync mode. Two identities coexist: equals and hashCode compare only the
 * index, schema and table names, while doGetKey also folds in the catalog name and every column
 * name, so two equal indexes can have different keys. copyPropertyTo fills an instance made by
 * create and picks which column data to copy by index kind. setIndexColumns keeps columnNames in
 * step with the Column array.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;

public class Index extends TransformObject {
    private static final long serialVersionUID = 5309646856261094181L;
    private String tableName;
    private String indexName;
    /**
     * Names in index order; setIndexColumns overwrites this array from the Column objects, while
     * setColumnNames sets it alone and leaves indexColumns untouched.
     */
    private String[] columnNames;
    private String[] oldColumnNames;
    private Column[] indexColumns;
    private int[] columnIndicies;
    private boolean isUnique;
    private boolean isClustered;
    private boolean bitmap;
    private boolean isFbi;//function base index
    private String expression;

    /**
     * Stays -1 until setId assigns one, and copyPropertyTo does not carry it over.
     */
    private long id = -1;
    private boolean global = false;
    private boolean spatial = false;
    private boolean array = false;
    private boolean bitmapJoin = false;
    /**
     * Empty rather than null by default; copyPropertyTo copies it only when bitmapJoin is set.
     */
    private String bitmapJoinExp = "";
    private StorageOption indexStorageOption = null;
    private boolean online = false;//联机索引
    private boolean reverse; // 反键索引
    private boolean generated; // 能否自动生成名称
    private boolean parallel = false; // 是否并行
    private int parallelNum; // 并行度
    private boolean isPart = false; // 是否是全局分区索引
    private String partition; // 分区信息
    private Partition part;
    private boolean isGeomgSpatial = false;
    /**
     * These three are nullable Boolean, so null is a third state besides true and false, and
     * copyPropertyTo passes a null through unchanged.
     */
    private Boolean valid;  // invalid索引
    private Boolean visible;  // 不可见索引
    private Boolean monitor; // 是否使用索引监控
    private boolean fullText; // 是否中文全文索引
    /**
     * Values for the sync field, which starts at NO_SYNC.
     */
    public static int NO_SYNC=0;
    public static int SYNC=1;
    public static int SYNC_TRANSACTION=2;
    private int sync=NO_SYNC;

    /**
     * Values for contextLexerType, which starts at DEFAULT_LEXER.
     */
    public static int CHINESE_LEXER = 0;
    public static int CHINESE_VGRAM_LEXER = 1;
    public static int CHINESE_FP_LEXER = 2;
    public static int ENGLISH_LEXER = 3;
    public static int DEFAULT_LEXER = 4;
    private int contextLexerType = DEFAULT_LEXER; // 全文索引类型
    public Index() {
        super();
    }

    public Index(String indexName) {
        super();
        this.indexName = indexName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public int[] getColumnIndicies() {
        return columnIndicies;
    }

    public void setColumnIndicies(int[] columnIndicies) {
        this.columnIndicies = columnIndicies;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public void setUnique(boolean isUnique) {
        this.isUnique = isUnique;
    }

    public boolean isClustered() {
        return isClustered;
    }

    public void setClustered(boolean isClustered) {
        this.isClustered = isClustered;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public boolean isBitmap() {
        return bitmap;
    }

    public void setBitmap(boolean bitmap) {
        this.bitmap = bitmap;
    }

    public Column[] getIndexColumns() {
        return indexColumns;
    }

    public void setIndexColumns(Column[] indexColumns) {
        this.indexColumns = indexColumns;
        // Rebuilds columnNames so both arrays have the same length and order; a null array throws
        // NullPointerException here after indexColumns has already been assigned, and a null
        // element throws inside the loop.
        this.columnNames = new String[indexColumns.length];
        for (int i = 0; i < columnNames.length; i++)
            columnNames[i] = indexColumns[i].getColumnName();
    }

    public String[] getOldColumnNames() {
        return oldColumnNames;
    }

    public void setOldColumnNames(String[] oldColumnNames) {
        this.oldColumnNames = oldColumnNames;
    }

    public boolean isFbi() {
        return isFbi;
    }

    public void setFbi(boolean isFbi) {
        this.isFbi = isFbi;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public boolean isSpatial() {
        return spatial;
    }

    public void setSpatial(boolean spatial) {
        this.spatial = spatial;
    }

    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    public boolean isBitmapJoin() {
        return bitmapJoin;
    }

    public void setBitmapJoin(boolean bitmapJoin) {
        this.bitmapJoin = bitmapJoin;
    }

    public String getBitmapJoinExp() {
        return bitmapJoinExp;
    }

    public void setBitmapJoinExp(String bitmapJoinExp) {
        this.bitmapJoinExp = bitmapJoinExp;
    }

    public StorageOption getIndexStorageOption() {
        return indexStorageOption;
    }

    public void setIndexStorageOption(StorageOption indexStorageOption) {
        this.indexStorageOption = indexStorageOption;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean supportOnline() {
        // Returns false if any of the clustered, bitmap, bitmap join, spatial, geomg spatial or
        // array flags is set, and true otherwise; the online flag itself plays no part.
        if (isClustered() || isBitmap() || isBitmapJoin() || isSpatial() || isGeomgSpatial() || isArray())
            return false;
        return true;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public boolean isGenerated() {
        return generated;
    }

    public void setGenerated(boolean generated) {
        this.generated = generated;
    }

    public boolean isParallel() {
        return parallel;
    }

    public void setParallel(boolean parallel) {
        this.parallel = parallel;
    }

    public int getParallelNum() {
        return parallelNum;
    }

    public void setParallelNum(int parallelNum) {
        this.parallelNum = parallelNum;
    }

    public boolean isPart() {
        return isPart;
    }

    public void setIsPart(boolean isPart) {
        this.isPart = isPart;
    }

    public String getPartition() {
        return partition;
    }

    public void setPartition(String partition) {
        this.partition = partition;
    }

    public Partition getPart() {
        return part;
    }

    public void setPart(Partition part) {
        this.part = part;
    }

    /**
     * Hashes the index, schema and table names, the fields that equals compares.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((indexName == null) ? 0 : indexName.hashCode());
        result = prime * result + ((schemaName == null) ? 0 : schemaName.hashCode());
        result = prime * result + ((tableName == null) ? 0 : tableName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || (!(obj instanceof Index)))
            return false;//不能转换强转
        Index index = (Index) obj;
        if (index == this)
            return true;
        try {
            // Compares only the index, table and schema names; catalogName and the columns are
            // ignored, which matches hashCode but not doGetKey.
            if (CStringUtil.equals(indexName, index.indexName) && CStringUtil.equals(tableName, index.tableName)
                    && CStringUtil.equals(schemaName, index.schemaName))
                return true;
            return false;
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected TransformObject create() {
        return new Index();
    }

    @Override
    public void copyPropertyTo(TransformObject to) {
        // The target must be an Index, or the cast throws ClassCastException.
        Index index = (Index) to;
        // The four identity names are copied whatever the index kind.
        index.catalogName = catalogName;
        index.schemaName = schemaName;
        index.tableName = tableName;
        index.indexName = indexName;

        // Exactly one branch runs: bitmap join takes priority over geomg spatial, and only an
        // ordinary index gets its column arrays copied; in the first two branches the target's
        // column arrays stay as they were.
        if (bitmapJoin) {
            index.bitmapJoin = bitmapJoin;
            index.bitmapJoinExp = bitmapJoinExp;
        }
        else if (isGeomgSpatial) {
            index.isGeomgSpatial = isGeomgSpatial;
            index.expression = expression;
        }
        else {
            // Each array is copied into a new one, so setting an element on one side does not
            // change the other, though the Column objects in indexColumns are shared.
            if (columnIndicies != null) {
                index.columnIndicies = new int[columnIndicies.length];
                for (int i = 0; i < columnIndicies.length; i++)
                    index.columnIndicies[i] = columnIndicies[i];
            }
            if (columnNames != null) {
                index.columnNames = new String[columnNames.length];
                for (int i = 0; i < columnNames.length; i++)
                    index.columnNames[i] = columnNames[i];
            }

            if (indexColumns != null) {
                index.indexColumns = new Column[indexColumns.length];
                for (int i = 0; i < indexColumns.length; i++)
                    index.indexColumns[i] = indexColumns[i];
            }
        }

        // The flags below are copied for every kind. Fields never assigned in this method,
        // including id, global, spatial, array, oldColumnNames, partition and part, keep whatever
        // the target already holds.
        index.isUnique = isUnique;
        index.isClustered = isClustered;
        index.isClustered = isClustered;
        index.isFbi = isFbi;
        index.expression = expression;
        index.bitmap = bitmap;
        index.online = online;
        index.parallel = parallel;
        index.parallelNum = parallelNum;
        index.reverse = reverse;
        index.generated = generated;
        index.isPart = isPart;
        index.valid = valid;
        index.visible = visible;
        index.monitor = monitor;
        index.fullText = fullText;
        index.contextLexerType = contextLexerType;

        // When this index has no storage option, the target keeps its own; otherwise the target
        // gets the result of copyTo.
        if (indexStorageOption != null)
            index.indexStorageOption = indexStorageOption.copyTo();
        index.sync = sync;
    }

    public boolean isGeomgSpatial() {
        return isGeomgSpatial;
    }

    public void setGeomgSpatial(boolean isGeomgSpatial) {
        this.isGeomgSpatial = isGeomgSpatial;
    }

    @Override
    public int getType() {
        return ItemType.INDEX;
    }

    /**
     * Hashes the index, catalog, schema and table names, then each column name in order, in long
     * arithmetic. With all names null and no columns it gives 31^4 = 923521. A null entry in
     * columnNames throws NullPointerException.
     */
    @Override
    public long doGetKey() {
        final long prime = 31;
        long result = 1;
        result = prime * result + ((indexName == null) ? 0 : indexName.hashCode());
        result = prime * result + ((catalogName == null) ? 0 : catalogName.hashCode());
        result = prime * result + ((schemaName == null) ? 0 : schemaName.hashCode());
        result = prime * result + ((tableName == null) ? 0 : tableName.hashCode());
        if (columnNames != null) {
            for (String columnName : columnNames) {
                result = prime * result + (columnName.hashCode());
            }
        }

        return result;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Boolean getMonitor() {
        return monitor;
    }

    public void setMonitor(Boolean monitor) {
        this.monitor = monitor;
    }

    public boolean isFullText() {
        return fullText;
    }

    public void setFullText(boolean fullText) {
        this.fullText = fullText;
    }

    public int getContextLexerType() {
        return contextLexerType;
    }

    public void setContextLexerType(int contextLexerType) {
        this.contextLexerType = contextLexerType;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }
}
