/*
 * Turns an estimate Strategy and a count flag into a table-info evaluation code (100 to 107), then
 * turns that code and a database type into an ordered array of scoring category codes. getType
 * picks the evaluation code, the two-argument getCategoryList builds the array, and the
 * three-argument overload chains the two. Each group of category codes has its own numeric range,
 * so a code alone shows which list it belongs to. Every call builds a new array and keeps no
 * state.
 */
package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.Strategy;

public interface EstimateTableInfoType {

	/**
	 * Evaluation codes 100 to 107 sit above every category code (0 to 74), so the two kinds of
	 * number cannot be mixed up.
	 */
	int TABLE_TYPE = 100;// 根据表类型评估
	int TABLE_ROW_COUNT = 101;// 根据表的记录数进行评估
	int TABLE_DATA = 102;// 根据表数据量进行评估
	int TABLE_COLUMNS = 103;// 根据表列数进行评估
	int TABLE_INDEX = 104;// 根据表索引类型进行评估
	int TABLE_INDEX_COUNT = 105;// 根据表索引个数进行评估
	int TABLE_CONSTRAINT = 106;// 表约束类型
	int TABLE_CONSTRAINT_COUNT = 107;// 表约束个数

	/******************************************************************************
	 * 根据评估策略获取评估类型，策略为空或不属于评估策略时返回 -1
	 ******************************************************************************/
	public static int getType(Strategy strategy, boolean indexOrConstraintCount) {
		// This check must come before the switch, because switching on a null enum throws
		// NullPointerException.
		if (strategy == null) {
			return -1;
		}
		switch (strategy) {
		case ESTIMATE_TABLE_TYPE:
			return TABLE_TYPE;
		case ESTIMATE_TABLE_ROW_COUNT:
			return TABLE_ROW_COUNT;
		case ESTIMATE_TABLE_DATA:
			return TABLE_DATA;
		case ESTIMATE_TABLE_COLUMN_INFO:
			return TABLE_COLUMNS;
		case ESTIMATE_INDEX_INFO:
			// The flag only matters for the index and constraint strategies: ESTIMATE_INDEX_INFO
			// gives 105 with true and 104 with false.
			if (indexOrConstraintCount) {
				return TABLE_INDEX_COUNT;
			}
			return TABLE_INDEX;
		case ESTIMATE_CONSTRAINT_INFO:
			if (indexOrConstraintCount) {
				return TABLE_CONSTRAINT_COUNT;
			}
			return TABLE_CONSTRAINT;
		// Any other strategy falls through to the -1 below, the same result as a null strategy.
		default:
			break;
		}
		return -1;
	}

	/******************************************************************************
	 * 获取评分类别列表
	 ******************************************************************************/
	public static Integer[] getCategoryList(Strategy strategy, boolean indexOrConstraintCount, int dbType) {
		// When getType returns -1, no case matches in the overload, so the result is null and the
		// caller must check for it.
		return getCategoryList(getType(strategy, indexOrConstraintCount), dbType);
	}

	/******************************************************************************
	 * 获取评分类别列表，未知评估类型返回 null
	 ******************************************************************************/
	public static Integer[] getCategoryList(int tableInfoType, int dbType) {
		Integer[] categories = null;
		// Array order is the order in which categories are listed, and row count, data and column
		// lists run from the smallest bucket upward.
		switch (tableInfoType) {
		case TABLE_TYPE:// 表类型评分类别，按数据库类型区分
			// Only DM7, ORACLE and INFORMIX get their own table type lists. Any other dbType
			// falls to the three-entry default list.
			if (dbType == DataSourceType.DM7) {
				categories = new Integer[] { TABLE_TYPE_NORMAL, TABLE_TYPE_HUGE, TABLE_TYPE_TEMP, TABLE_TYPE_PARTITION, TABLE_TYPE_HEAP,
						TABLE_TYPE_EXTERNAL };
			} else if (dbType == DataSourceType.ORACLE) {
				categories = new Integer[] { TABLE_TYPE_NORMAL, TABLE_TYPE_TEMP, TABLE_TYPE_PARTITION, TABLE_TYPE_NESTED,
						TABLE_TYPE_IOT, TABLE_TYPE_CLUSTER, TABLE_TYPE_EXTERNAL };
			} else if (dbType == DataSourceType.INFORMIX) {
				categories = new Integer[] { TABLE_TYPE_NORMAL, TABLE_TYPE_PARTITION, TABLE_TYPE_EXTERNAL };
			} else {
				// This fallback list includes TEMP but not EXTERNAL, unlike the INFORMIX branch
				// above.
				categories = new Integer[] { TABLE_TYPE_NORMAL, TABLE_TYPE_PARTITION, TABLE_TYPE_TEMP };
			}
			break;
		case TABLE_ROW_COUNT:// 表记录数评分类别
			// These are eight buckets, from an empty table to the open-ended MAXVALUE bucket.
			categories = new Integer[] { TABLE_ROW_COUNT_ZERO, TABLE_ROW_COUNT_10K, TABLE_ROW_COUNT_100K, TABLE_ROW_COUNT_1M,
					TABLE_ROW_COUNT_10M, TABLE_ROW_COUNT_50M, TABLE_ROW_COUNT_100M, TABLE_ROW_COUNT_MAXVALUE };
			break;
		case TABLE_DATA:// 表数据量评分类别
			categories = new Integer[] { TABLE_DATA_1M, TABLE_DATA_1G, TABLE_DATA_10G, TABLE_DATA_100G, TABLE_DATA_500G,
					TABLE_DATA_MAXVALUE };
			break;
		case TABLE_COLUMNS:// 表列信息评分类别
			categories = new Integer[] { TABLE_COLUMN_COUNT10, TABLE_COLUMN_COUNT100, TABLE_COLUMN_COUNT500, TABLE_COLUMN_MAXVALUE,
					TABLE_COLUMN_LOB, TABLE_COLUMN_SPEC, TABLE_COLUMN_LONG };
			break;
		case TABLE_INDEX:// 表索引信息评分类别
			categories = new Integer[] { TABLE_INDEX_NORMAL, TABLE_INDEX_UNIQUE, TABLE_INDEX_BITMAP, TABLE_INDEX_BITMAP_JOIN,
					TABLE_INDEX_SPATIAL, TABLE_INDEX_CLUSTER, TABLE_INDEX_GLOBAL, TABLE_INDEX_PARTITION, TABLE_INDEX_COLUMN_SINGLE,
					TABLE_INDEX_COLUMN_MUTI };
			break;
		case TABLE_INDEX_COUNT:// 表索引数量评分类别
			// This list starts with the no-index bucket and ends with the open-ended MAXVALUE
			// bucket.
			categories = new Integer[] { TABLE_WITHOUT_INDEX, TABLE_INDEX_COUNT_THREE, TABLE_INDEX_COUNT_FIVE,
					TABLE_INDEX_MAXVALUE };
			break;
		case TABLE_CONSTRAINT:// 约束信息评分类别
			categories = new Integer[] { TABLE_CHECK_CONSTRAINT,
					TABLE_UNIQUE_CONSTRAINT,
					TABLE_PRIMARY_CONSTRAINT,
					TABLE_FOREIGN_CONSTRAINT };
			break;
		case TABLE_CONSTRAINT_COUNT:// 约束数量评分类别
			// This list uses the 70 to 74 range, while the constraint-type list above uses 60 to
			// 63.
			categories = new Integer[] { TABLE_WITHOUT_CONSTRAINT,
					TABLE_COUNT_CHECK,
					TABLE_COUNT_UNIQUE,
					TABLE_COUNT_PRIMARY,
					TABLE_COUNT_FOREIGN };
			break;

		default:
			break;
		}
		return categories;
	}

	/**
	 * Codes 0 to 8 are table types. The default list uses only NORMAL, PARTITION and TEMP, and
	 * HUGE and HEAP appear only in the DM7 list.
	 */
	int TABLE_TYPE_NORMAL = 0;// 普通表
	int TABLE_TYPE_HUGE = 1;// 大表
	int TABLE_TYPE_TEMP = 2;// 临时表
	int TABLE_TYPE_PARTITION = 3;// 分区表
	int TABLE_TYPE_HEAP = 4;// 堆表
	int TABLE_TYPE_EXTERNAL = 5;// 外部表

	int TABLE_TYPE_NESTED = 6;// 嵌套表
	int TABLE_TYPE_IOT = 7;
	int TABLE_TYPE_CLUSTER = 8;// 簇表

	/**
	 * Row count buckets use codes 10 to 17, in ascending order of size.
	 */
	int TABLE_ROW_COUNT_ZERO = 10;// 0
	int TABLE_ROW_COUNT_10K = 11;// 1w
	int TABLE_ROW_COUNT_100K = 12;// 10w
	int TABLE_ROW_COUNT_1M = 13;// 100w
	int TABLE_ROW_COUNT_10M = 14;// 1000W
	int TABLE_ROW_COUNT_50M = 15;// 5000W
	int TABLE_ROW_COUNT_100M = 16;// 1亿
	int TABLE_ROW_COUNT_MAXVALUE = 17;// 1亿以上

	int TABLE_DATA_1M = 20;
	int TABLE_DATA_1G = 21;
	int TABLE_DATA_10G = 22;
	int TABLE_DATA_100G = 23;
	int TABLE_DATA_500G = 24;
	int TABLE_DATA_MAXVALUE = 25;

	/**
	 * Column codes start at 31, not 30. The first four are count buckets and the last three are
	 * column kinds.
	 */
	int TABLE_COLUMN_COUNT10 = 31;
	int TABLE_COLUMN_COUNT100 = 32;
	int TABLE_COLUMN_COUNT500 = 33;
	int TABLE_COLUMN_MAXVALUE = 34;
	int TABLE_COLUMN_LOB = 35;
	int TABLE_COLUMN_SPEC = 36;
	int TABLE_COLUMN_LONG = 37;

	int TABLE_INDEX_NORMAL = 40;
	int TABLE_INDEX_UNIQUE = 41;
	int TABLE_INDEX_BITMAP = 42;
	int TABLE_INDEX_BITMAP_JOIN = 43;
	int TABLE_INDEX_SPATIAL = 44;
	int TABLE_INDEX_CLUSTER = 45;
	int TABLE_INDEX_GLOBAL = 46;
	int TABLE_INDEX_PARTITION = 47;
	int TABLE_INDEX_COLUMN_SINGLE = 48;
	int TABLE_INDEX_COLUMN_MUTI = 49;
	/**
	 * Codes 50 to 53 continue the index numbering but belong to the index-count list, not the
	 * index list.
	 */
	int TABLE_WITHOUT_INDEX = 50;
	int TABLE_INDEX_COUNT_THREE = 51;
	int TABLE_INDEX_COUNT_FIVE = 52;
	int TABLE_INDEX_MAXVALUE = 53;

	int TABLE_CHECK_CONSTRAINT = 60;// check
	int TABLE_UNIQUE_CONSTRAINT = 61;// unique
	int TABLE_PRIMARY_CONSTRAINT = 62;// p
	int TABLE_FOREIGN_CONSTRAINT = 63;// f
	int TABLE_WITHOUT_CONSTRAINT = 70;
	int TABLE_COUNT_CHECK = 71;// check约束个数
	int TABLE_COUNT_UNIQUE = 72;// unique约束个数
	int TABLE_COUNT_PRIMARY = 73;// primary个数
	int TABLE_COUNT_FOREIGN = 74;// foreign个数
}
