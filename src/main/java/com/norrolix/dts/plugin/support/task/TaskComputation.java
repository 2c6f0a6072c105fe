/*
 * Picks per-table fetch, buffer and batch sizes for a transform item from two inputs: the JVM's
 * maximum heap and an estimate of one destination row's size. It also flags items whose
 * destination columns include large-object types. The heap tier is fixed once in a static
 * initializer and read by computeThreshold. Destination columns come from the item's column map
 * keys when that map is non-empty, otherwise from the destination table. computeThreshold stores
 * its result on the item as a data-batch strategy.
 */
package com.norrolix.dts.plugin.support.task;

import java.sql.Types;

import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataBatch;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.ITransformer;

public class TaskComputation {
	/**
	 * Set once at class load from Runtime.maxMemory in MiB: under 64 is VERYLOW, 64–127 LOW,
	 * 128–255 MEDIUM, 256–511 HIGH, and 512 or more VERYHIGH; for example, a 300 MiB maximum heap
	 * gives HIGH.
	 */
	public static MemoryLevel MEMORYLEVEL;
	static {
		Runtime rt = Runtime.getRuntime();
		long memory = rt.maxMemory() / (1024 * 1024);
		if (memory < 64)
			MEMORYLEVEL = MemoryLevel.VERYLOW;
		else if (memory >= 64 && memory < 128)
			MEMORYLEVEL = MemoryLevel.LOW;
		else if (memory >= 128 && memory < 256)
			MEMORYLEVEL = MemoryLevel.MEDIUM;
		else if (memory >= 256 && memory < 512)
			MEMORYLEVEL = MemoryLevel.HIGH;
		else if (memory >= 512)
			MEMORYLEVEL = MemoryLevel.VERYHIGH;
	}

	public static void testLob(TransformItem transformItem) {
		Column[] destColumns = null;
		if (!transformItem.getColumnsMap().isEmpty())
			destColumns = transformItem.getColumnsMap().keySet().toArray(new Column[transformItem.getColumnsMap().size()]);
		else if (transformItem.getDestTable() != null)
			destColumns = transformItem.getDestTable().getColumns();
		// With neither column source available, the item's hasLob flag is left untouched.
		if (destColumns == null)
			return;

		transformItem.setHasLob(hasLob(destColumns));
	}

	public static boolean hasLob(Column[] columns) {
		if (columns == null)
			return false;
		for (Column column : columns) {
			if (isLob(column))
				return true;
		}
		return false;
	}

	/**
	 * Treats the long text and long binary types, BLOB, CLOB and NCLOB as large objects; any other
	 * JDBC type code is not one.
	 */
	public static boolean isLob(Column column) {
		boolean lob = false;
		int columnType = column.getColumnType();
		switch (columnType) {
		case Types.LONGNVARCHAR:
		case Types.LONGVARBINARY:
		case Types.LONGVARCHAR:
		case Types.BLOB:
		case Types.CLOB:
		case Types.NCLOB:
			lob = true;
			break;
		default:
			break;
		}
		return lob;
	}

	public static void computeThreshold(ITransformer transformer, TransformItem transformItem) {
		// Items already marked computed keep whatever strategy they have.
		if (transformItem.isComputed())
			return;
		if (Constant.AUTO_CONFIG) {
			Column[] destColumns = null;
			if (!transformItem.getColumnsMap().isEmpty())
				destColumns = transformItem.getColumnsMap().keySet().toArray(new Column[transformItem.getColumnsMap().size()]);
			else if (transformItem.getDestTable() != null)
				destColumns = transformItem.getDestTable().getColumns();
			// With no columns to size, it falls back to the configured constant sizes for both the
			// normal and LOB settings.
			if (destColumns == null) {
				transformItem.addStrategy(ObjectStrategyConfigs.newDataBatchStrategy(ObjectStrategyConfigs.dataBatch, Constant.FETCH_SIZE, Constant.BUFFER_SIZE, Constant.BATCH_SIZE, Constant.FETCH_SIZE, Constant.BUFFER_SIZE, Constant.BATCH_SIZE));
				return;
			}
			// 估算单行数据大小
			int totalSize = 0;
			DataBatch dataBatch = transformItem.getStrategyConfig(ObjectStrategyConfigs.dataBatch);
			int fetchCount = dataBatch != null ? dataBatch.getFetchSize() : 0;
			int batchCount = dataBatch != null ? dataBatch.getBatchSize() : 0;
			int batchSize = 0, fetchSize = 0, bufSize = 0;
			int batchSizeLob = 0, fetchSizeLob = 0, bufSizeLob = 0;
			for (Column column : destColumns) {
				int columnType = column.getColumnType();
				switch (columnType) {
				case Types.BINARY:
				case Types.VARBINARY:
					// 二进制类型
					totalSize += column.getPrecision();
					break;
				// The first CLOB, BLOB, LONGVARBINARY or LONGVARCHAR column ends the scan and
				// returns. Sizes are then set by heap tier alone, ignoring the row estimate; for
				// example, MEDIUM gives fetch and batch 256 with buffer 2.
				case Types.CLOB:
				case Types.BLOB:
				case Types.LONGVARBINARY:
				case Types.LONGVARCHAR:
					switch (MEMORYLEVEL) {
					case VERYLOW:
					case LOW:
						batchSize = 128;
						fetchSize = 128;
						bufSize = 1;
						batchSizeLob = 128;
						fetchSizeLob = 128;
						bufSizeLob = 1;
						break;
					case MEDIUM:
						batchSize = 256;
						fetchSize = 256;
						bufSize = 2;
						batchSizeLob = 256;
						fetchSizeLob = 256;
						bufSizeLob = 2;
						break;
					case HIGH:
						batchSize = 512;
						fetchSize = 512;
						bufSize = 2;
						batchSizeLob = 512;
						fetchSizeLob = 512;
						bufSizeLob = 2;
						break;
					case VERYHIGH:
						batchSize = 1024;
						fetchSize = 1024;
						bufSize = 2;
						batchSizeLob = 1024;
						fetchSizeLob = 1024;
						bufSizeLob = 2;
						break;
					default:
						batchSize = 512;
						fetchSize = 512;
						bufSize = 1;
						batchSizeLob = 512;
						fetchSizeLob = 512;
						bufSizeLob = 1;
						break;
					}
					transformItem.addStrategy(ObjectStrategyConfigs.newDataBatchStrategy(ObjectStrategyConfigs.dataBatch, fetchSize, bufSize, batchSize, fetchSizeLob, bufSizeLob, batchSizeLob));
					return;
				case Types.TINYINT:
				case Types.SMALLINT:
					totalSize += 4;
					break;
				case Types.DECIMAL:
				case Types.REAL:
				case Types.FLOAT:
				case Types.NUMERIC:
					totalSize += 8;
					break;
				case Types.INTEGER:
					totalSize += 4;
					break;
				case Types.VARCHAR:
				case Types.CHAR:
					// Counts two bytes per character of declared precision.
					totalSize += column.getPrecision() * 2;
					break;
				default:
					break;
				}
			}
			// 近容量规划
			totalSize = Integer.highestOneBit(totalSize / 1024);
			switch (totalSize) {
			case 0:
			case 1:
			case 2:
				batchCount = 1024;
				fetchCount = 1024;
				bufSize = 2;
				bufSizeLob = 2;
				break;
			case 4:
				batchCount = 512;
				fetchCount = 512;
				bufSize = 2;
				bufSizeLob = 2;
				break;
			case 8:
				batchCount = 256;
				fetchCount = 256;
				bufSize = 2;
				bufSizeLob = 2;
				break;
			case 16:
				batchCount = 128;
				fetchCount = 128;
				bufSize = 2;
				bufSizeLob = 2;
				break;
			case 32:
				batchCount = 64;
				fetchCount = 64;
				bufSize = 2;
				bufSizeLob = 2;
				break;
			// Rows of 64 KiB or more get 32 rows and a single buffer.
			default:
				batchCount = 32;
				fetchCount = 32;
				bufSize = 1;
				bufSizeLob = 1;
				break;
			}

			// 基础值乘倍数
			switch (MEMORYLEVEL) {
			// Scales the row counts by heap tier, while VERYLOW and LOW keep the base value;
			// continuing the example, HIGH turns 256 into 1024.
			case MEDIUM:
				batchCount *= 2;
				fetchCount *= 2;
				break;
			case HIGH:
				batchCount *= 4;
				fetchCount *= 4;
				break;
			case VERYHIGH:
				batchCount *= 8;
				fetchCount *= 8;
				break;
			default:
				break;
			}
			// 列数基数
			int columnNum = Integer.highestOneBit(destColumns.length / 32);
			switch (columnNum) {
			case 1:
			case 2:
				batchCount /= 2;
				fetchCount /= 2;
				break;
			case 4:
			case 8:
			case 16:
				batchCount /= 4;
				fetchCount /= 4;
				break;
			case 32:
				batchCount /= 16;
				fetchCount /= 16;
				break;
			default:
				break;
			}

			// Threads share the budget, so each count is divided by the configured thread count;
			// with 4 threads, 1024 becomes 256.
			if (transformer.getMetaData().getConfig().isMultiThread()) {
				int maxThread = transformer.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.threadCount).intValue();
				if (maxThread > 0) {
					batchCount = batchCount / maxThread;
					fetchCount = fetchCount / maxThread;
				}
			}
			// Integer division can reach zero, so sizes are clamped to at least 1.
			if (batchCount <= 0) {
				batchSize = 1;
				batchSizeLob = 1;
			} else {
				batchSize = batchCount;
				batchSizeLob = batchCount;
			}

			if (fetchCount <= 0) {
				fetchSize = 1;
				fetchSizeLob = 1;
			} else {
				fetchSize = fetchCount;
				fetchSizeLob = fetchCount;
			}
			// LOB and non-LOB sizes match here; the argument order is fetch, buffer, batch, then
			// the same three for LOB.
			transformItem.addStrategy(ObjectStrategyConfigs.newDataBatchStrategy(ObjectStrategyConfigs.dataBatch, fetchSize, bufSize, batchSize, fetchSizeLob, bufSizeLob, batchSizeLob));
		} else {
			// With auto-config off, constant sizes are used for both sets.
			transformItem.addStrategy(ObjectStrategyConfigs.newDataBatchStrategy(ObjectStrategyConfigs.dataBatch, Constant.FETCH_SIZE, Constant.BUFFER_SIZE, Constant.BATCH_SIZE, Constant.FETCH_SIZE, Constant.BUFFER_SIZE, Constant.BATCH_SIZE));
		}
	}
}
