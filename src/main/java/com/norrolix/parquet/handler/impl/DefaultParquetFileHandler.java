package com.norrolix.parquet.handler.impl;

import com.norrolix.parquet.data.ParquetTable;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.parquet.ParquetReadOptions;
import org.apache.parquet.column.page.PageReadStore;
import org.apache.parquet.conf.PlainParquetConfiguration;
import org.apache.parquet.example.data.Group;
import org.apache.parquet.example.data.simple.convert.GroupRecordConverter;
import org.apache.parquet.hadoop.ParquetFileReader;
import org.apache.parquet.io.ColumnIOFactory;
import org.apache.parquet.io.LocalInputFile;
import org.apache.parquet.io.RecordReader;
import org.apache.parquet.io.api.Binary;
import org.apache.parquet.schema.LogicalTypeAnnotation;
import org.apache.parquet.schema.LogicalTypeAnnotation.DateLogicalTypeAnnotation;
import org.apache.parquet.schema.LogicalTypeAnnotation.DecimalLogicalTypeAnnotation;
import org.apache.parquet.schema.LogicalTypeAnnotation.EnumLogicalTypeAnnotation;
import org.apache.parquet.schema.LogicalTypeAnnotation.IntLogicalTypeAnnotation;
import org.apache.parquet.schema.LogicalTypeAnnotation.JsonLogicalTypeAnnotation;
import org.apache.parquet.schema.LogicalTypeAnnotation.StringLogicalTypeAnnotation;
import org.apache.parquet.schema.LogicalTypeAnnotation.TimeLogicalTypeAnnotation;
import org.apache.parquet.schema.LogicalTypeAnnotation.TimeUnit;
import org.apache.parquet.schema.LogicalTypeAnnotation.TimestampLogicalTypeAnnotation;
import org.apache.parquet.schema.MessageType;
import org.apache.parquet.schema.PrimitiveType;
import org.apache.parquet.schema.Type;

/**
 * Reads a Parquet file as tables, one handler per file path. The file's top-level columns make
 * a table named after the file (without its extension). Each top-level group of plain columns,
 * and each repeated top-level column, makes a child table named after it, a row per group or
 * value of a record; the top-level table then gets a key column ROW_ID, the record's number in
 * the file from 1, and each child table a column PARENT_ROW_ID holding it. Deeper nesting (a
 * group or repeated column inside a group, as in three-level lists and maps) is not supported.
 * Rows are read forward only, each table by its own reader.
 */
public class DefaultParquetFileHandler {

	/** The message of the exception for a schema nested deeper than the handler reads. */
	public static final String UNSUPPORTED_NESTING = "Unsupported table nested structure!";

	static final String ROW_ID = "ROW_ID";

	static final String PARENT_ROW_ID = "PARENT_ROW_ID";

	private static final Map<String, DefaultParquetFileHandler> INSTANCES = new ConcurrentHashMap<String, DefaultParquetFileHandler>();

	private final String filePath;

	private final MessageType schema;

	private final Map<String, ParquetTable> tables = new LinkedHashMap<String, ParquetTable>();

	private final Map<String, TableReader> readers = new ConcurrentHashMap<String, TableReader>();

	private DefaultParquetFileHandler(String filePath) {
		this.filePath = filePath;
		try (ParquetFileReader reader = openReader()) {
			this.schema = reader.getFileMetaData().getSchema();
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the Parquet file " + filePath + ": " + e.getMessage(), e);
		}
		buildTables();
	}

	/**
	 * The handler of the file, made and kept on first use; the file's schema is read then.
	 *
	 * @throws UnsupportedOperationException
	 *             with the message UNSUPPORTED_NESTING when the schema is nested too deeply
	 */
	public static DefaultParquetFileHandler getInstance(String filePath) {
		return INSTANCES.computeIfAbsent(filePath, DefaultParquetFileHandler::new);
	}

	/**
	 * Forgets the handler of the file, closing its readers.
	 */
	public static void remove(String filePath) {
		DefaultParquetFileHandler handler = INSTANCES.remove(filePath);
		if (handler != null) {
			handler.close();
		}
	}

	public int getTableCount() {
		return tables.size();
	}

	/**
	 * The tables by name, the top-level table first.
	 */
	public Map<String, ParquetTable> getTables() {
		return Collections.unmodifiableMap(tables);
	}

	/**
	 * The table of that name, null when the file has none.
	 */
	public ParquetTable getTable(String tableName) {
		return tables.get(tableName);
	}

	public int getColumnCount(String tableName) {
		return table(tableName).getColumnsNameList().size();
	}

	/**
	 * The Parquet physical type: BOOLEAN, INT32, INT64, INT96, FLOAT, DOUBLE, BINARY or
	 * FIXED_LEN_BYTE_ARRAY; INT64 for the key columns.
	 */
	public String getPrimitiveTypeName(String tableName, String columnName) {
		PrimitiveType type = column(tableName, columnName);
		return type == null ? PrimitiveType.PrimitiveTypeName.INT64.name() : type.getPrimitiveTypeName().name();
	}

	/**
	 * The logical type without its parameters (STRING, DECIMAL, DATE, TIME, TIMESTAMP, INTEGER,
	 * ENUM, JSON, UUID...), null for a column without one.
	 */
	public String getLogicalTypeName(String tableName, String columnName) {
		PrimitiveType type = column(tableName, columnName);
		LogicalTypeAnnotation annotation = type == null ? null : type.getLogicalTypeAnnotation();
		if (annotation == null) {
			return null;
		}
		String name = annotation.toString();
		int parenthesis = name.indexOf('(');
		return parenthesis < 0 ? name : name.substring(0, parenthesis);
	}

	/**
	 * A decimal's precision, a fixed-length byte array's length, 0 otherwise.
	 */
	public int getColumnPrecision(String tableName, String columnName) {
		PrimitiveType type = column(tableName, columnName);
		if (type == null) {
			return 0;
		}
		if (type.getLogicalTypeAnnotation() instanceof DecimalLogicalTypeAnnotation) {
			return ((DecimalLogicalTypeAnnotation) type.getLogicalTypeAnnotation()).getPrecision();
		}
		if (type.getPrimitiveTypeName() == PrimitiveType.PrimitiveTypeName.FIXED_LEN_BYTE_ARRAY) {
			return type.getTypeLength();
		}
		return 0;
	}

	/**
	 * A decimal's scale, the fractional second digits of a time or timestamp (3, 6 or 9), 0
	 * otherwise.
	 */
	public int getColumnScale(String tableName, String columnName) {
		PrimitiveType type = column(tableName, columnName);
		LogicalTypeAnnotation annotation = type == null ? null : type.getLogicalTypeAnnotation();
		if (annotation instanceof DecimalLogicalTypeAnnotation) {
			return ((DecimalLogicalTypeAnnotation) annotation).getScale();
		}
		TimeUnit unit = getUnit(annotation);
		if (unit == TimeUnit.MILLIS) {
			return 3;
		} else if (unit == TimeUnit.MICROS) {
			return 6;
		} else if (unit == TimeUnit.NANOS) {
			return 9;
		}
		return 0;
	}

	/**
	 * The unit of a time or timestamp: MILLIS, MICROS or NANOS; null for other columns.
	 */
	public String getColumnUnit(String tableName, String columnName) {
		PrimitiveType type = column(tableName, columnName);
		TimeUnit unit = getUnit(type == null ? null : type.getLogicalTypeAnnotation());
		return unit == null ? null : unit.name();
	}

	/**
	 * False for required columns and the key columns.
	 */
	public boolean getColumnNullable(String tableName, String columnName) {
		PrimitiveType type = column(tableName, columnName);
		return type != null && type.getRepetition() != Type.Repetition.REQUIRED;
	}

	/**
	 * The table's next row, a value for each column by name in column order (null for a missing
	 * value), or null after the last row. Values are Boolean, Integer, Long, Float, Double,
	 * BigDecimal, String, byte[], java.sql.Date, Time or Timestamp; INT96 timestamps are text.
	 */
	public Map<String, Object> getNextRow(String tableName) {
		ParquetTable table = table(tableName);
		TableReader reader = readers.computeIfAbsent(tableName, name -> new TableReader(table));
		try {
			return reader.next();
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the Parquet file " + filePath + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Closes the table's reader; its next row is the first again.
	 */
	public void close(String tableName) {
		TableReader reader = readers.remove(tableName);
		if (reader != null) {
			reader.close();
		}
	}

	/**
	 * Closes the readers of all tables.
	 */
	public void close() {
		for (String tableName : new ArrayList<String>(readers.keySet())) {
			close(tableName);
		}
	}

	private ParquetFileReader openReader() throws IOException {
		return ParquetFileReader.open(new LocalInputFile(Paths.get(filePath)),
				ParquetReadOptions.builder(new PlainParquetConfiguration()).build());
	}

	private ParquetTable table(String tableName) {
		ParquetTable table = tables.get(tableName);
		if (table == null) {
			throw new IllegalArgumentException("The Parquet file " + filePath + " has no table " + tableName);
		}
		return table;
	}

	private PrimitiveType column(String tableName, String columnName) {
		ParquetTable table = table(tableName);
		if (!table.getColumnsNameList().contains(columnName)) {
			throw new IllegalArgumentException("The table " + tableName + " has no column " + columnName);
		}
		return table.getColumnType(columnName);
	}

	private static TimeUnit getUnit(LogicalTypeAnnotation annotation) {
		if (annotation instanceof TimeLogicalTypeAnnotation) {
			return ((TimeLogicalTypeAnnotation) annotation).getUnit();
		} else if (annotation instanceof TimestampLogicalTypeAnnotation) {
			return ((TimestampLogicalTypeAnnotation) annotation).getUnit();
		}
		return null;
	}

	private void buildTables() {
		String name = new File(filePath).getName();
		int dot = name.lastIndexOf('.');
		String rootName = dot > 0 ? name.substring(0, dot) : name;
		List<String> rootColumns = new ArrayList<String>();
		List<Type> children = new ArrayList<Type>();
		for (Type field : schema.getFields()) {
			if (field.isPrimitive() && !field.isRepetition(Type.Repetition.REPEATED)) {
				rootColumns.add(field.getName());
			} else if (field.isPrimitive()) {
				children.add(field);
			} else {
				for (Type inner : field.asGroupType().getFields()) {
					if (!inner.isPrimitive() || inner.isRepetition(Type.Repetition.REPEATED)) {
						throw new UnsupportedOperationException(UNSUPPORTED_NESTING);
					}
				}
				children.add(field);
			}
		}
		ParquetTable root = new ParquetTable(rootName, null);
		if (!children.isEmpty()) {
			root.addColumn(uniqueName(ROW_ID, rootColumns), null);
			root.setPrimaryKeyIndex(0);
		}
		for (String column : rootColumns) {
			root.addColumn(column, schema.getType(column).asPrimitiveType());
		}
		tables.put(rootName, root);
		for (Type field : children) {
			String tableName = tables.containsKey(field.getName()) ? rootName + "_" + field.getName() : field.getName();
			ParquetTable child = new ParquetTable(tableName, field.getName());
			List<String> names = new ArrayList<String>();
			if (field.isPrimitive()) {
				names.add(field.getName());
			} else {
				for (Type inner : field.asGroupType().getFields()) {
					names.add(inner.getName());
				}
			}
			child.addColumn(uniqueName(PARENT_ROW_ID, names), null);
			child.setForeignKeyIndex(0);
			child.setParentTableName(rootName);
			if (field.isPrimitive()) {
				child.addColumn(field.getName(), field.asPrimitiveType());
			} else {
				for (Type inner : field.asGroupType().getFields()) {
					child.addColumn(inner.getName(), inner.asPrimitiveType());
				}
			}
			tables.put(tableName, child);
		}
	}

	/**
	 * The name, or with _1, _2... added when a column of the file has it already.
	 */
	private static String uniqueName(String name, List<String> taken) {
		String unique = name;
		for (int i = 1; taken.contains(unique); i++) {
			unique = name + "_" + i;
		}
		return unique;
	}

	/**
	 * The value of a field's occurrence in a record, as getNextRow describes.
	 */
	static Object toValue(Group group, int field, int index, PrimitiveType type) {
		LogicalTypeAnnotation annotation = type.getLogicalTypeAnnotation();
		switch (type.getPrimitiveTypeName()) {
		case BOOLEAN:
			return group.getBoolean(field, index);
		case INT32: {
			int value = group.getInteger(field, index);
			if (annotation instanceof DecimalLogicalTypeAnnotation) {
				return BigDecimal.valueOf(value, ((DecimalLogicalTypeAnnotation) annotation).getScale());
			} else if (annotation instanceof DateLogicalTypeAnnotation) {
				return java.sql.Date.valueOf(LocalDate.ofEpochDay(value));
			} else if (annotation instanceof TimeLogicalTypeAnnotation) {
				return toTime(value * 1_000_000L);
			} else if (annotation instanceof IntLogicalTypeAnnotation && !((IntLogicalTypeAnnotation) annotation).isSigned()
					&& ((IntLogicalTypeAnnotation) annotation).getBitWidth() == 32) {
				return Integer.toUnsignedLong(value);
			}
			return value;
		}
		case INT64: {
			long value = group.getLong(field, index);
			if (annotation instanceof DecimalLogicalTypeAnnotation) {
				return BigDecimal.valueOf(value, ((DecimalLogicalTypeAnnotation) annotation).getScale());
			} else if (annotation instanceof TimestampLogicalTypeAnnotation) {
				TimestampLogicalTypeAnnotation timestamp = (TimestampLogicalTypeAnnotation) annotation;
				long nanos = toNanos(value, timestamp.getUnit());
				Instant instant = Instant.ofEpochSecond(Math.floorDiv(nanos, 1_000_000_000L), Math.floorMod(nanos, 1_000_000_000L));
				if (timestamp.isAdjustedToUTC()) {
					return Timestamp.from(instant);
				}
				return Timestamp.valueOf(LocalDateTime.ofEpochSecond(instant.getEpochSecond(), instant.getNano(), java.time.ZoneOffset.UTC));
			} else if (annotation instanceof TimeLogicalTypeAnnotation) {
				return toTime(toNanos(value, ((TimeLogicalTypeAnnotation) annotation).getUnit()));
			} else if (annotation instanceof IntLogicalTypeAnnotation && !((IntLogicalTypeAnnotation) annotation).isSigned()) {
				return value >= 0 ? (Object) value : new BigDecimal(new BigInteger(Long.toUnsignedString(value)));
			}
			return value;
		}
		case FLOAT:
			return group.getFloat(field, index);
		case DOUBLE:
			return group.getDouble(field, index);
		case INT96: {
			// nanoseconds of the day and Julian day number, little-endian
			ByteBuffer buffer = group.getInt96(field, index).toByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
			long nanos = buffer.getLong();
			int julianDay = buffer.getInt();
			LocalDateTime time = LocalDate.ofEpochDay(julianDay - 2440588L).atStartOfDay().plusNanos(nanos);
			return Timestamp.valueOf(time).toString();
		}
		default: {
			Binary binary = group.getBinary(field, index);
			if (annotation instanceof DecimalLogicalTypeAnnotation) {
				return new BigDecimal(new BigInteger(binary.getBytes()), ((DecimalLogicalTypeAnnotation) annotation).getScale());
			} else if (annotation instanceof StringLogicalTypeAnnotation || annotation instanceof EnumLogicalTypeAnnotation
					|| annotation instanceof JsonLogicalTypeAnnotation) {
				return new String(binary.getBytes(), StandardCharsets.UTF_8);
			}
			return binary.getBytes();
		}
		}
	}

	/**
	 * The time of day, keeping the milliseconds, the finest part a Time holds.
	 */
	private static Time toTime(long nanosOfDay) {
		Time time = Time.valueOf(LocalTime.ofNanoOfDay(nanosOfDay));
		time.setTime(time.getTime() + nanosOfDay % 1_000_000_000L / 1_000_000L);
		return time;
	}

	private static long toNanos(long value, TimeUnit unit) {
		switch (unit) {
		case MILLIS:
			return value * 1_000_000L;
		case MICROS:
			return value * 1_000L;
		default:
			return value;
		}
	}

	/**
	 * Reads one table's rows: the file's records, only the fields the table takes, a row group at
	 * a time.
	 */
	private class TableReader implements Closeable {

		private final ParquetTable table;

		/** The fields read, null when the table takes none (only the record number). */
		private final MessageType projection;

		private ParquetFileReader reader;

		private RecordReader<Group> records;

		/** Records left in the current row group, or in the file without a projection. */
		private long remaining;

		private long recordNumber;

		private final Deque<Map<String, Object>> rows = new ArrayDeque<Map<String, Object>>();

		TableReader(ParquetTable table) {
			this.table = table;
			List<Type> fields = new ArrayList<Type>();
			if (table.getFieldName() != null) {
				fields.add(schema.getType(table.getFieldName()));
			} else {
				for (String column : table.getColumnsNameList()) {
					if (table.getColumnType(column) != null) {
						fields.add(schema.getType(column));
					}
				}
			}
			this.projection = fields.isEmpty() ? null : new MessageType(schema.getName(), fields);
		}

		synchronized Map<String, Object> next() throws IOException {
			while (rows.isEmpty()) {
				if (!nextRecord()) {
					return null;
				}
			}
			return rows.poll();
		}

		/**
		 * Reads the next record and queues its rows; false after the last.
		 */
		private boolean nextRecord() throws IOException {
			if (reader == null) {
				reader = openReader();
				if (projection == null) {
					remaining = reader.getRecordCount();
				} else {
					reader.setRequestedSchema(projection);
				}
			}
			Group record = null;
			if (projection == null) {
				if (remaining <= 0) {
					return false;
				}
			} else {
				while (remaining <= 0) {
					PageReadStore pages = reader.readNextRowGroup();
					if (pages == null) {
						return false;
					}
					remaining = pages.getRowCount();
					records = new ColumnIOFactory().getColumnIO(projection, schema).getRecordReader(pages,
							new GroupRecordConverter(projection));
				}
				record = records.read();
			}
			remaining--;
			recordNumber++;
			if (table.getFieldName() == null) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (String column : table.getColumnsNameList()) {
					PrimitiveType type = table.getColumnType(column);
					row.put(column, type == null ? (Object) recordNumber : value(record, column, 0, type));
				}
				rows.add(row);
				return true;
			}
			int field = record.getType().getFieldIndex(table.getFieldName());
			Type fieldType = record.getType().getType(field);
			for (int i = 0; i < record.getFieldRepetitionCount(field); i++) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				Group child = fieldType.isPrimitive() ? null : record.getGroup(field, i);
				for (String column : table.getColumnsNameList()) {
					PrimitiveType type = table.getColumnType(column);
					if (type == null) {
						row.put(column, recordNumber);
					} else if (child == null) {
						row.put(column, toValue(record, field, i, type));
					} else {
						row.put(column, value(child, column, 0, type));
					}
				}
				rows.add(row);
			}
			return true;
		}

		private Object value(Group group, String column, int index, PrimitiveType type) {
			int field = group.getType().getFieldIndex(column);
			return group.getFieldRepetitionCount(field) <= index ? null : toValue(group, field, index, type);
		}

		@Override
		public synchronized void close() {
			rows.clear();
			records = null;
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// nothing is read from it any more
				}
				reader = null;
			}
		}
	}
}
