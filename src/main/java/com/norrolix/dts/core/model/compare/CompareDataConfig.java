/*
 * Settings bean for a data comparison run. It covers numeric rounding and digits, date and time
 * patterns, and fetch, batch, buffer and thread sizes for the source and destination sides. It
 * also covers sampling, inconsistency limits, column mapping and diff-table options. Each setting
 * has a default in its field initializer plus a getter and setter, and reset copies most of them
 * from another instance. Integer fields that take a fixed set of codes use the public constants
 * declared next to them.
 */
package com.norrolix.dts.core.model.compare;

import com.norrolix.dts.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class CompareDataConfig extends BaseModel {

	private static final long serialVersionUID = 1784085288399925844L;

	private boolean byMappingColumnType;

	/**
	 * Rounding-mode codes shared by floatRoundingMode and numberRoundingMode.
	 */
	public static final int ROUNDING_MODE_ROUND_HALF_UP = 1;

	public static final int ROUNDING_MODE_ROUND_DOWN = 2;

	/**
	 * Set to a ROUNDING_MODE_* code, defaulting to half-up; the setter does not check the value,
	 * so any int is stored.
	 */
	private int floatRoundingMode = ROUNDING_MODE_ROUND_HALF_UP;

	private int numberRoundingMode = ROUNDING_MODE_ROUND_HALF_UP;

	/**
	 * Default digit counts are 6 for floats and -1 for numbers; both setters store any int,
	 * including negatives.
	 */
	private int floatDigits = 6;

	private int numberDigits = -1;

	/**
	 * Default patterns for date, time, timestamp and timestamp-with-zone values; reset copies all
	 * four pattern strings from the other config.
	 */
	private String datePattern = "yyyy-MM-dd";

	private String timePattern = "HH:mm:ss";

	private String timestampPattern = "yyyy-MM-dd HH:mm:ss.SSS";

	private String timestampTimezonePattern = "yyyy-MM-dd HH:mm:ss.SSS Z";

	public static final int SORT_TYPE_PRIMARYKEY = 0;

	public static final int SORT_TYPE_UNIQUEKEY = 1;

	public static final int SORT_TYPE_CUSTOMER = 2;

	public static final int SORT_TYPE_DEFAULT = 3;

	private boolean sourceSortByDesc = false;

	private boolean destSortByDesc = false;

	/**
	 * Each side defaults to a fetch size of 5000, a buffer size of 2 and one extraction thread,
	 * with a shared batch size of 1024.
	 */
	private int sourceFetchSize = 5000;

	private int destFetchSize = 5000;

	private int batchSize = 1024;

	private int sourceBufSize = 2;

	private int destBufSize = 2;

	private int extractSourceDataThreadCount = 1;

	private int extractDestDataThreadCount = 1;

	/**
	 * Kept as a string; the default "1" is the first entry of SAMPLE_VALUES.
	 */
	private String sampleRate = "1";

	public static final int COMPARE_TYPE_AUTO = 1;

	public static final int COMPARE_TYPE_SORTED = 2;

	/**
	 * Holds COMPARE_TYPE_AUTO (1) or COMPARE_TYPE_SORTED (2) and defaults to auto; like the other
	 * code fields it is stored unchecked.
	 */
	private int compareType = COMPARE_TYPE_AUTO;

	/**
	 * Starts at 0, with the percent flag below starting false; reset copies both together.
	 */
	private long maxInconsistRow = 0L;

	private boolean maxIncosistIsPercentOfTotal;

	/**
	 * The sort column lists are plain strings with no default; reset sets both to null instead of
	 * copying them.
	 */
	private String sourceSortColumns;

	private String destSortColumns;

	/**
	 * Starts as an empty list rather than null. reset leaves it as it is, and setColumnsMaps can
	 * replace it with any list, including null.
	 */
	private List<CompareColumnMap> columnsMaps = new ArrayList<>();

	public static final int COLUMN_TYPE_BY_SOURCE = 1;

	public static final int COLUMN_TYPE_BY_DEST = 2;

	public static final int COLUMN_TYPE_KEEP = 3;

	/**
	 * Holds one of the COLUMN_TYPE_* codes 1 to 3 and defaults to COLUMN_TYPE_BY_SOURCE.
	 */
	private int columnTypeStrategy = COLUMN_TYPE_BY_SOURCE;

	private boolean diffInsertTable;

	private boolean diffTableOnSource = false;

	private String diffTableSchema;

	/**
	 * Unlike the other diff-table fields, reset does not copy this name, so it keeps its current
	 * value.
	 */
	private String diffTableName;

	/**
	 * These suffix strings are static but not final, so assigning one changes it for every user of
	 * the class.
	 */
	public static String DIFF_SUFFIX_ONLY_SOURCE = "_S";

	public static String DIFF_SUFFIX_ONLY_DEST = "_D";

	private String diffTableNamePre;

	private boolean dropDiffTable;

	private boolean compareRowCount = true;

	private boolean compareDataDetail = true;

	/**
	 * Ten sampling choices, from "1" down to "0.1" in steps of 0.1. The array reference is final,
	 * but its elements can still be reassigned.
	 */
	public static final String[] SAMPLE_VALUES = new String[]{"1", "0.9", "0.8", "0.7", "0.6", "0.5", "0.4", "0.3", "0.2", "0.1"};

	/**
	 * Each side defaults to 10000; recordRowId starts false and recordRawData starts true.
	 */
	private int sourceMaxSaveDiffCount = 10000;

	private int destMaxSaveDiffCount = 10000;

	private boolean recordRowId = false;

	private boolean recordRawData = true;

	public boolean isByMappingColumnType() {
		return byMappingColumnType;
	}

	public void setByMappingColumnType(boolean byMappingColumnType) {
		this.byMappingColumnType = byMappingColumnType;
	}

	public int getFloatDigits() {
		return floatDigits;
	}

	public void setFloatDigits(int floatDigits) {
		this.floatDigits = floatDigits;
	}

	public int getNumberDigits() {
		return numberDigits;
	}

	public void setNumberDigits(int numberDigits) {
		this.numberDigits = numberDigits;
	}

	public String getDatePattern() {
		return datePattern;
	}

	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	public String getTimePattern() {
		return timePattern;
	}

	public void setTimePattern(String timePattern) {
		this.timePattern = timePattern;
	}

	public String getTimestampPattern() {
		return timestampPattern;
	}

	public void setTimestampPattern(String timestampPattern) {
		this.timestampPattern = timestampPattern;
	}

	public String getTimestampTimezonePattern() {
		return timestampTimezonePattern;
	}

	public void setTimestampTimezonePattern(String timestampTimezonePattern) {
		this.timestampTimezonePattern = timestampTimezonePattern;
	}

	public boolean isSourceSortByDesc() {
		return sourceSortByDesc;
	}

	public void setSourceSortByDesc(boolean sourceSortByDesc) {
		this.sourceSortByDesc = sourceSortByDesc;
	}

	public boolean isDestSortByDesc() {
		return destSortByDesc;
	}

	public void setDestSortByDesc(boolean destSortByDesc) {
		this.destSortByDesc = destSortByDesc;
	}

	public int getSourceFetchSize() {
		return sourceFetchSize;
	}

	public void setSourceFetchSize(int sourceFetchSize) {
		this.sourceFetchSize = sourceFetchSize;
	}

	public int getDestFetchSize() {
		return destFetchSize;
	}

	public void setDestFetchSize(int destFetchSize) {
		this.destFetchSize = destFetchSize;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public int getSourceBufSize() {
		return sourceBufSize;
	}

	public void setSourceBufSize(int sourceBufSize) {
		this.sourceBufSize = sourceBufSize;
	}

	public int getDestBufSize() {
		return destBufSize;
	}

	public void setDestBufSize(int destBufSize) {
		this.destBufSize = destBufSize;
	}

	public int getExtractSourceDataThreadCount() {
		return extractSourceDataThreadCount;
	}

	public void setExtractSourceDataThreadCount(int extractSourceDataThreadCount) {
		this.extractSourceDataThreadCount = extractSourceDataThreadCount;
	}

	public int getExtractDestDataThreadCount() {
		return extractDestDataThreadCount;
	}

	public void setExtractDestDataThreadCount(int extractDestDataThreadCount) {
		this.extractDestDataThreadCount = extractDestDataThreadCount;
	}

	public String getSampleRate()
    {
		return sampleRate;
	}

	public void setSampleRate(String sampleRate)
    {
		this.sampleRate = sampleRate;
	}

	public int getCompareType() {
		return compareType;
	}

	public void setCompareType(int compareType) {
		this.compareType = compareType;
	}

	public long getMaxInconsistRow() {
		return maxInconsistRow;
	}

	public void setMaxInconsistRow(long maxInconsistRow) {
		this.maxInconsistRow = maxInconsistRow;
	}

	public boolean isMaxIncosistIsPercentOfTotal() {
		return maxIncosistIsPercentOfTotal;
	}

	public void setMaxIncosistIsPercentOfTotal(boolean maxIncosistIsPercentOfTotal) {
		this.maxIncosistIsPercentOfTotal = maxIncosistIsPercentOfTotal;
	}

	public String getSourceSortColumns() {
		return sourceSortColumns;
	}

	public void setSourceSortColumns(String sourceSortColumns) {
		this.sourceSortColumns = sourceSortColumns;
	}

	public String getDestSortColumns() {
		return destSortColumns;
	}

	public void setDestSortColumns(String destSortColumns) {
		this.destSortColumns = destSortColumns;
	}

	public List<CompareColumnMap> getColumnsMaps() {
		return columnsMaps;
	}

	public void setColumnsMaps(List<CompareColumnMap> columnsMaps) {
		this.columnsMaps = columnsMaps;
	}

	public int getColumnTypeStrategy() {
		return columnTypeStrategy;
	}

	public void setColumnTypeStrategy(int columnTypeStrategy) {
		this.columnTypeStrategy = columnTypeStrategy;
	}

	public boolean isDiffInsertTable() {
		return diffInsertTable;
	}

	public void setDiffInsertTable(boolean diffInsertTable) {
		this.diffInsertTable = diffInsertTable;
	}

	public boolean isDiffTableOnSource() {
		return diffTableOnSource;
	}

	public void setDiffTableOnSource(boolean diffTableOnSource) {
		this.diffTableOnSource = diffTableOnSource;
	}

	public String getDiffTableSchema() {
		return diffTableSchema;
	}

	public void setDiffTableSchema(String diffTableSchema) {
		this.diffTableSchema = diffTableSchema;
	}

	public String getDiffTableName() {
		return diffTableName;
	}

	public void setDiffTableName(String diffTableName) {
		this.diffTableName = diffTableName;
	}

	public boolean isCompareRowCount() {
		return compareRowCount;
	}

	public void setCompareRowCount(boolean compareRowCount) {
		this.compareRowCount = compareRowCount;
	}

	public boolean isCompareDataDetail() {
		return compareDataDetail;
	}

	public void setCompareDataDetail(boolean compareDataDetail) {
		this.compareDataDetail = compareDataDetail;
	}

	/**
	 * Copies every setting from config except columnsMaps and diffTableName, which keep this
	 * instance's values. Strings are shared by reference, which is harmless because they are
	 * immutable. config must not be null, or the first getter call throws NullPointerException.
	 */
	public void reset(CompareDataConfig config) {
		this.byMappingColumnType = config.isByMappingColumnType();
		this.floatDigits = config.getFloatDigits();
		this.numberDigits = config.getNumberDigits();
		this.datePattern = config.getDatePattern();
		this.timePattern = config.getTimePattern();
		this.timestampPattern = config.getTimestampPattern();
		this.timestampTimezonePattern = config.getTimestampTimezonePattern();
		this.sourceSortByDesc = config.isSourceSortByDesc();
		this.destSortByDesc = config.isDestSortByDesc();
		this.sourceFetchSize = config.getSourceFetchSize();
		this.destFetchSize = config.getDestFetchSize();
		this.batchSize = config.getBatchSize();
		this.sourceBufSize = config.getSourceBufSize();
		this.destBufSize = config.getDestBufSize();
		this.extractSourceDataThreadCount = config.getExtractSourceDataThreadCount();
		this.extractDestDataThreadCount = config.getExtractDestDataThreadCount();
		this.sampleRate = config.getSampleRate();
		this.compareType = config.getCompareType();
		this.maxInconsistRow = config.getMaxInconsistRow();
		this.maxIncosistIsPercentOfTotal = config.isMaxIncosistIsPercentOfTotal();
		// Cleared rather than copied, so after reset both sort column strings are null whatever
		// config holds.
		sourceSortColumns = null;
		destSortColumns = null;

		this.columnTypeStrategy = config.getColumnTypeStrategy();

		this.diffInsertTable = config.isDiffInsertTable();
		this.diffTableOnSource = config.isDiffTableOnSource();
		this.diffTableSchema = config.getDiffTableSchema();
		this.diffTableNamePre = config.getDiffTableNamePre();
		this.dropDiffTable = config.isDropDiffTable();
		this.compareRowCount = config.isCompareRowCount();
		this.compareDataDetail = config.isCompareDataDetail();
		this.recordRawData = config.isRecordRawData();
		this.recordRowId = config.isRecordRowId();
		this.sourceMaxSaveDiffCount = config.getSourceMaxSaveDiffCount();
		this.destMaxSaveDiffCount = config.getDestMaxSaveDiffCount();
		// The rounding modes are copied last; the order has no effect because each line sets a
		// separate field.
		this.floatRoundingMode = config.getFloatRoundingMode();
		this.numberRoundingMode = config.getNumberRoundingMode();
	}

	public boolean isDropDiffTable() {
		return dropDiffTable;
	}

	public void setDropDiffTable(boolean dropDiffTable) {
		this.dropDiffTable = dropDiffTable;
	}

	public String getDiffTableNamePre() {
		return diffTableNamePre;
	}

	public void setDiffTableNamePre(String diffTableNamePre) {
		this.diffTableNamePre = diffTableNamePre;
	}

	public int getSourceMaxSaveDiffCount() {
		return sourceMaxSaveDiffCount;
	}

	public void setSourceMaxSaveDiffCount(int sourceMaxSaveDiffCount) {
		this.sourceMaxSaveDiffCount = sourceMaxSaveDiffCount;
	}

	public int getDestMaxSaveDiffCount() {
		return destMaxSaveDiffCount;
	}

	public void setDestMaxSaveDiffCount(int destMaxSaveDiffCount) {
		this.destMaxSaveDiffCount = destMaxSaveDiffCount;
	}

	public boolean isRecordRowId() {
		return recordRowId;
	}

	public void setRecordRowId(boolean recordRowId) {
		this.recordRowId = recordRowId;
	}

	public boolean isRecordRawData() {
		return recordRawData;
	}

	public void setRecordRawData(boolean recordRawData) {
		this.recordRawData = recordRawData;
	}

	public int getFloatRoundingMode() {
		return floatRoundingMode;
	}

	public void setFloatRoundingMode(int floatRoundingMode) {
		this.floatRoundingMode = floatRoundingMode;
	}

	public int getNumberRoundingMode() {
		return numberRoundingMode;
	}

	public void setNumberRoundingMode(int numberRoundingMode) {
		this.numberRoundingMode = numberRoundingMode;
	}
}
