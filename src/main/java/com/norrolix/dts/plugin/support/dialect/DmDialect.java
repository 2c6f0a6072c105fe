/*
 * Produces the SQL text the inherited Dialect contract asks for when the target is a DM database:
 * driver and URL, paging, type-name mappings, and CREATE, DROP and COMMENT statements. Table DDL
 * goes through four getTableDefinition variants that differ in which key, check and auto-increment
 * parts they include. Each variant writes the head, then the per-column lines from getColumnSql,
 * then optional key clauses. It then appends the commit, partition, storage, compression, row
 * movement, advanced log and distribution suffixes in a fixed order. Column and key fragments each
 * end in a comma that the variant swaps for a line separator before closing the list, and the
 * variants store the result, split into head and body, through the inherited
 * setCreateTableSqlHeadAndBody.
 */
package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.CompressOption;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.MppDistribute;
import com.norrolix.dts.core.model.MppDistributeEp;
import com.norrolix.dts.core.model.Parameter;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;

import java.sql.Types;
import java.util.List;

/**
 * DM 数据库的SQL方言定义
 * 
 */
public class DmDialect extends Dialect {
	/**
	 * Upper bound for the fractional-seconds scale of TIMESTAMP and of the time-zone timestamp
	 * types. getColumnSql and getTimeColumnSql clamp larger scales to it, so a source scale of 9
	 * becomes TIMESTAMP(6). Being static and not final, a change here affects every instance.
	 */
	protected static int MAX_SCALE_OF_TIMESTAMP = 6;
	/**
	 * Same cap for TIME and TIME WITH TIME ZONE columns, applied only when the JDBC type code is
	 * TIME or the type name is the time-zone variant.
	 */
	protected static int MAX_SCALE_OF_TIME = 6;
	

	/**
	 * Registers the type names this dialect recognizes against JDBC type codes. Several names
	 * share one code, so CHAR, CHARACTER and NCHAR all sit under CHAR, and both CLOB and TEXT sit
	 * under LONGVARCHAR.
	 */
	public DmDialect() {
		registerColumnType(java.sql.Types.CHAR, "CHAR");
		registerColumnType(java.sql.Types.CHAR, "CHARACTER");
		registerColumnType(java.sql.Types.VARCHAR, "VARCHAR2");
		registerColumnType(java.sql.Types.VARCHAR, "VARCHAR");
		registerColumnType(java.sql.Types.CHAR, "NCHAR");
		registerColumnType(java.sql.Types.VARCHAR, "NVARCHAR");
		registerColumnType(java.sql.Types.VARCHAR, "NVARCHAR2");
		registerColumnType(java.sql.Types.INTEGER, "INTEGER");
		registerColumnType(java.sql.Types.INTEGER, "INT");
		registerColumnType(java.sql.Types.DATE, "DATE");
		registerColumnType(java.sql.Types.TIME, "TIME");
		registerColumnType(java.sql.Types.TIMESTAMP, "TIMESTAMP");
		registerColumnType(java.sql.Types.TIMESTAMP, "DATETIME");
		registerColumnType(java.sql.Types.DECIMAL, "DEC");
		registerColumnType(java.sql.Types.DECIMAL, "MONEY");
		registerColumnType(java.sql.Types.DOUBLE, "DOUBLE PRECISION");
		registerColumnType(java.sql.Types.CLOB, "CLOB");
		registerColumnType(java.sql.Types.BLOB, "BLOB");
		registerColumnType(java.sql.Types.LONGVARCHAR, "CLOB");
		registerColumnType(java.sql.Types.LONGVARCHAR, "TEXT");
		registerColumnType(java.sql.Types.LONGVARBINARY, "BLOB");
		registerColumnType(java.sql.Types.LONGVARBINARY, "IMAGE");
		// The time-zone datetime and every interval form are filed under JAVA_OBJECT, which
		// matches getTypeCode forcing any name containing "interval" to that code.
		registerColumnType(java.sql.Types.JAVA_OBJECT, "DATETIME WITH TIME ZONE");
		registerColumnType(java.sql.Types.JAVA_OBJECT, "INTERVAL DAY TO HOUR");
		registerColumnType(java.sql.Types.JAVA_OBJECT, "INTERVAL DAY TO MINUTE");
		registerColumnType(java.sql.Types.JAVA_OBJECT, "INTERVAL DAY TO SECOND");
		registerColumnType(java.sql.Types.JAVA_OBJECT, "INTERVAL HOUR TO MINUTE");
		registerColumnType(java.sql.Types.JAVA_OBJECT, "INTERVAL HOUR TO SECOND");
		registerColumnType(java.sql.Types.JAVA_OBJECT, "INTERVAL MINUTE TO SECOND");
		registerColumnType(java.sql.Types.JAVA_OBJECT, "INTERVAL YEAR TO MONTH");
	}

	@Override
	public int getCommunitionErrorCode() {
		return 6001;
	}

	@Override
	public String getJdbcDriver() {
		return "dm.jdbc.driver.DmDriver";
	}

	@Override
	public String getUrl() {
		return "jdbc:dm://";
	}

	/**
	 * Reports whether a name has the form "index" followed only by a number, ignoring case.
	 * "INDEX33" gives true, while "INDEX" alone leaves an empty tail that fails Long.parseLong and
	 * so gives false. The table id argument is not consulted.
	 */
	protected boolean isSysCons(String name, String tableId) {
		String name_lower = name.toLowerCase();
		if (name_lower.startsWith("index")) {
			// startsWith already guarantees the prefix sits at position 0, so this takes
			// everything after the five letters.
			String number = name_lower.substring(name_lower.indexOf("index") + 5);
			try {
				Long.parseLong(number);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Decides whether a primary-key name looks generated and should be left out of the CONSTRAINT
	 * clause. Besides the "index"-plus-digits form, it accepts "cons" followed by the trimmed id,
	 * case-insensitively: with id "77" the name "CONS77" returns true.
	 */
	private boolean checkName(String name, String tableId) {
		String name_lower = name.toLowerCase();
		if (name_lower.startsWith("index")) {
			String number = name_lower.substring(name_lower.indexOf("index") + 5);
			try {
				Long.parseLong(number);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		if (name.equalsIgnoreCase("cons" + tableId.trim())) {
			return true;
		}
		return false;
	}

	@Override
	public String getJdbcURL(String host, int port, String database, String server) {
		if (StringUtil.isEmpty(database)) {
			return "jdbc:dm://" + host + ":" + port + "?socketTimeout=5000";
		} else {
			return "jdbc:dm://" + host + ":" + port + "/" + database + "?socketTimeout=5000";
		}
	}

	/**
	 * Pages by wrapping the query in a TOP clause that carries both numbers: offset 20 and limit
	 * 10 give "select top 20,10 * from (<sql>)". The inner query is not given an alias.
	 */
	@Override
	public String getLimitString(String sql, long offset, long limit) {
		return "select top " + offset + "," + limit + " * from (" + sql + ")";
	}

	@Override
	public boolean supportsLimitOffset() {
		return true;
	}

	/**
	 * Assembles a full CREATE INDEX statement ending in a semicolon. The kind keyword, name,
	 * target table, column list, partition, storage and trailing options are appended in a fixed
	 * order, so a new clause must be inserted at the matching point in this sequence.
	 */
	@Override
	public String getIndexDefinition(Index index, Table table) {
		StringBuilder buf = new StringBuilder();
		buf.append("CREATE ");
		// A full-text index takes CONTEXT and skips every other kind keyword. Otherwise CLUSTER
		// may combine with at most one of UNIQUE, BITMAP, SPATIAL or ARRAY, checked in that
		// priority, so an index flagged both unique and bitmap is emitted only as UNIQUE.
		if (index.isFullText()) {
			buf.append("CONTEXT ");
		} else {
			if (index.isClustered()) {
				buf.append("CLUSTER ");
			}
			if (index.isUnique()) {
				buf.append("UNIQUE ");
			} else if (index.isBitmap() || index.isBitmapJoin()) {
				buf.append("BITMAP ");
			} else if (index.isSpatial() || index.isGeomgSpatial()) {
				buf.append("SPATIAL ");
			} else if (index.isArray()) {
				buf.append("ARRAY ");
			}
		}
		buf.append("INDEX ");

		// The name is wrapped in the dialect quote after processQuoteOfName handles quote
		// characters inside it, and the ON clause then starts on a new line.
		buf.append(getQuote()).append(SQLUtil.processQuoteOfName(index.getIndexName(), this.getQuote()))
				.append(getQuote()).append(StringUtil.LINE_SEPARATOR);

		buf.append("ON ").append(getFullObjectName(table));

		// A bitmap join index supplies its own join expression in place of a parenthesized column
		// list.
		if (index.isBitmapJoin()) {
			buf.append(" ").append(index.getBitmapJoinExp());
		} else {
			buf.append('(');

			Column[] columns = table.getColumns();
			// A function-based index uses getFbiExpression and a geometry spatial index uses its
			// raw expression, but only when an expression is present. With none, both fall back to
			// the plain column list from buildIndexColumnSql.
			if (index.isFbi() && StringUtil.isNotEmpty(index.getExpression())) {
				buf.append(getFbiExpression(index, columns));
			} else if (index.isGeomgSpatial() && StringUtil.isNotEmpty(index.getExpression())) {
				buf.append(index.getExpression());
			} else {
				buf.append(buildIndexColumnSql(index, table));
			}
			buf.append(')');
		}
		// GLOBAL is written only when the table itself carries a partition clause, so a global
		// flag on an index of an unpartitioned table has no effect.
		if (index.isGlobal() && StringUtil.isNotEmpty(table.getPartition())) {
			buf.append(" GLOBAL ");
		}

		if (StringUtil.isNotEmpty(index.getPartition())) {
			buf.append(index.getPartition());
		}
		// The table-level index storage option takes precedence; the index's own option is used
		// only when the table has none.
		StorageOption indexStoreOption = table.getIndexStorageOption();
		if (indexStoreOption == null) {
			indexStoreOption = index.getIndexStorageOption();
		}
		// Full-text indexes route storage through the getFullTextStroage hook instead of the
		// STORAGE clause below.
		if (index.isFullText() && indexStoreOption != null) {
			buf.append(getFullTextStroage(indexStoreOption));
		} else if (indexStoreOption != null) {
			// A max size of zero means no DISKSPACE LIMIT clause is written.
			if (indexStoreOption.getMaxSize() != 0) {
				buf.append(StringUtil.LINE_SEPARATOR);
				buf.append("DISKSPACE LIMIT ").append(indexStoreOption.getMaxSize());
			}

			buf.append(StringUtil.LINE_SEPARATOR);
			buf.append("STORAGE (INITIAL ");
			buf.append(indexStoreOption.getInitial());

			buf.append(", NEXT ");
			buf.append(indexStoreOption.getNext());

			buf.append(", MINEXTENTS ");
			buf.append(indexStoreOption.getMinExtents());

			buf.append(", on ");
			// PRIMARY is compared case-insensitively and emitted as a bare keyword; any other file
			// group is double-quoted, with embedded quotes processed.
			if ("PRIMARY".equalsIgnoreCase(indexStoreOption.getFileGroup())) {
				buf.append("PRIMARY");
			} else {
				buf.append('"').append(SQLUtil.processDoubleQuoteOfName(indexStoreOption.getFileGroup())).append('"');
			}

			buf.append(", FILLFACTOR ");
			buf.append(indexStoreOption.getFillFactor());

			buf.append(")");

		}
		// ONLINE requires both the request flag and the index reporting that it supports online
		// creation.
		if (index.isOnline() && index.supportOnline()) {
			buf.append(" ONLINE ");
		}
		if (index.isReverse()) {
			buf.append(" REVERSE ");
		}
		// A null validity leaves the clause out; only an explicit false yields UNUSABLE.
		if (index.getValid() != null) {
			if (!index.getValid()) {
				buf.append(" UNUSABLE ");
			}
		}
		if (index.isParallel()) {
			buf.append(" PARALLEL  ");
			// A negative parallel count writes the bare PARALLEL keyword with no degree.
			if (index.getParallelNum() >= 0) {
				buf.append(index.getParallelNum() + " ");
			}
		}
		if (index.isFullText()) {
			buf.append(getFullTextConfig(index));
		}
		buf.append(";");
		return buf.toString();
	}

	/**
	 * Storage hook for full-text indexes. It returns an empty string here, so full-text indexes
	 * get no storage clause unless a subclass overrides it.
	 */
	protected String getFullTextStroage(StorageOption indexStoreOption) {
		return "";
	}

	/**
	 * Configuration hook appended last for full-text indexes; it is empty in this dialect.
	 */
	protected String getFullTextConfig(Index index) {
		return "";
	}

	/**
	 * Delegates with isAuto false, so auto-increment columns get no AUTO_INCREMENT suffix through
	 * this overload.
	 */
	@Override
	public String getColumnSql(Table table, Column[] columns) {
		return getColumnSql(table, columns, false);
	}

	/**
	 * Renders each column as a line of name, type, identity, default or generated expression,
	 * options, NULL or NOT NULL, encryption and storage. Every line is terminated by a comma that
	 * callers either follow with key clauses or replace. isAuto decides whether auto-increment
	 * columns receive AUTO_INCREMENT.
	 */
	public String getColumnSql(Table table, Column[] columns, boolean isAuto) {
		StringBuilder buf = new StringBuilder();
		String tmpDefault = null;
		String quote = getQuote();

		// Manually defined virtual columns are placed after the regular ones in a new array. The
		// positions of the given columns, which key clauses use as 1-based indices, therefore stay
		// the same, and the caller's array is not modified.
		Column[] virtColumns = table.getManualVirtColumns();
		if (virtColumns != null && virtColumns.length > 0) {
			int len = columns.length;
			Column[] newColumns = new Column[len + virtColumns.length];
			System.arraycopy(columns, 0, newColumns, 0, len);
			System.arraycopy(virtColumns, 0, newColumns, len, virtColumns.length);
			columns = newColumns;
		}

		for (Column column : columns) {
			buf.append(StringUtil.LINE_SEPARATOR);
			buf.append(" ").append(quote).append(SQLUtil.processDoubleQuoteOfName(column.getColumnName()))
					.append(quote);

			int typeCode = column.getColumnType();
			String type = column.getColumnTypeName();
			// The type name is uppercased for the comparisons and output below; only the STRUCT
			// branch writes the original spelling.
			type = type.toUpperCase();
			buf.append(" ");
			switch (typeCode) {
			case Types.TINYINT:
			case Types.SMALLINT: {
				// A small integer column that will get an IDENTITY clause is widened to INT;
				// Integer.MIN_VALUE in seed or increment marks them as unset. The same test guards
				// the IDENTITY clause further down, so the two stay consistent.
				if (column.isIdentity() && !(column.getSeed() == Integer.MIN_VALUE) && !(column.getIncrement() == Integer.MIN_VALUE) && column.isAutoIncrement() == false) {
					buf.append("INT");
				} else {
					buf.append(type);
				}
				break;
			}
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.CHAR:
			case Types.VARCHAR: {
				buf.append(type);
				// BFILE类型不输出精度
				if (!type.equalsIgnoreCase("BFILE")) {
					// A precision of zero means none is known and the parentheses are omitted.
					// Character-length semantics add " char", for example VARCHAR(10 char).
					if (column.getPrecision() != 0) {
						buf.append('(').append(column.getPrecision());

						if (column.isChar()) {
							buf.append(" char");
						}

						buf.append(')');
					}
				}
				break;
			}
			case Types.DECIMAL:
			case java.sql.Types.NUMERIC: {
				buf.append(type);
				// MONEY, INT and INTEGER are written bare. Other types get (precision,scale) only
				// when precision is positive and 0 <= scale <= precision: 10 and 2 give
				// DECIMAL(10,2), while precision 0, or scale 12 with precision 10, gives plain
				// DECIMAL.
				if (!type.equals("MONEY") && !type.equals("INT") && !type.equals("INTEGER")) {
					if (column.getPrecision() <= 0 || column.getScale() < 0 || column.getScale() > column.getPrecision()) {
						break;
					}
					buf.append('(').append(column.getPrecision()).append(',').append(column.getScale()).append(')');
				}
				break;
			}
			case java.sql.Types.FLOAT: {
				buf.append(type);
				if (column.getPrecision() > 0) {
					buf.append('(').append(column.getPrecision()).append(')');
				}
				break;
			}
			case java.sql.Types.TIMESTAMP:
			case java.sql.Types.TIME: {
				// Time-zone variants are resolved by getTimeColumnSql. An empty result means a
				// plain TIME or TIMESTAMP, whose scale is clamped to its cap; a negative scale
				// omits the parentheses.
				String timeType = getTimeColumnSql(type, column);
				if (StringUtil.isNotEmpty(timeType)) {
					buf.append(timeType);
				} else {
					buf.append(type);
					int scale = column.getScale();
					if (scale >= 0) {
						int MAX_SCALE_OF = MAX_SCALE_OF_TIMESTAMP;
						if (typeCode == Types.TIME) {
							MAX_SCALE_OF = MAX_SCALE_OF_TIME;
						}
						if (scale > MAX_SCALE_OF) {
							scale = MAX_SCALE_OF;
						}
						buf.append('(').append(scale).append(')');
					}
				}
				break;
			}
			default: {
				// Interval and time-zone types may arrive with other type codes, so they are tried
				// here first. An empty result falls through to the plain type handling.
				String timeType = getTimeColumnSql(type, column);
				if (StringUtil.isNotEmpty(timeType)) {
					buf.append(timeType);
				} else {
					if (type.equalsIgnoreCase("VARCHAR2")) {
						buf.append(type);
						if (column.getPrecision() != 0) {
							buf.append('(').append(column.getPrecision()).append(')');
						}
					} else if (column.getColumnType() == Types.STRUCT) {
						buf.append(column.getColumnTypeName());
					} else {
						buf.append(type);
					}
				}
			}
			}

			// IDENTITY(seed,increment) is emitted only when both values are set and the column is
			// not marked auto-increment: seed 1 and increment 1 give " IDENTITY(1,1)".
			if (column.isIdentity() && !(column.getSeed() == Integer.MIN_VALUE) && !(column.getIncrement() == Integer.MIN_VALUE) && column.isAutoIncrement() == false) {
				buf.append(" IDENTITY(").append(column.getSeed()).append(',').append(column.getIncrement())
						.append(')');
			}
			// AUTO_INCREMENT is the alternative for auto-increment columns and appears only when
			// the caller passed isAuto true. The increment is not checked here.
			if (column.isIdentity() && !(column.getSeed() == Integer.MIN_VALUE) && isAuto && column.isAutoIncrement()) {
				buf.append(" AUTO_INCREMENT");
			}
			tmpDefault = column.getDefaultValue();
			// A column with no default but with on-update-now gets SYSDATE() as its default.
			if (StringUtil.isEmpty(tmpDefault) && column.isOnUpdateNow()) {
				tmpDefault = " SYSDATE() ";
			}

			// For virtual columns the default holds the generating expression. It is trimmed and
			// wrapped in as(...); a null default yields as(null) and an empty string yields
			// as('').
			if (column.isVirtual()) {
				if (StringUtil.isNotEmpty(tmpDefault)) {
					tmpDefault = tmpDefault.trim();
					buf.append(" as(").append(tmpDefault).append(")");
					buf.append(StringUtil.LINE_SEPARATOR);
				} else if (tmpDefault == null) {
					buf.append(" as(").append("null").append(")");
					buf.append(StringUtil.LINE_SEPARATOR);
				} else if (tmpDefault.equals("")) {
					buf.append(" as(").append("''").append(")");
					buf.append(StringUtil.LINE_SEPARATOR);
				}
			} else {
				if (StringUtil.isNotEmpty(tmpDefault)) {
					buf.append(" DEFAULT ").append(tmpDefault);
					buf.append(StringUtil.LINE_SEPARATOR);
				}
				// The column's extra text is used only when the table reports having extras. It is
				// followed by a scale suffix clamped like a time type, so scale 9 on a TIMESTAMP
				// gives (6).
				String extra = table.isHasExtra() ? column.getExtra() : null;
				if (StringUtil.isNotEmpty(extra)) {
					buf.append(extra);
					int scale = column.getScale();
					if (scale >= 0) {
						int MAX_SCALE_OF = MAX_SCALE_OF_TIMESTAMP;
						if (typeCode == Types.TIME) {
							MAX_SCALE_OF = MAX_SCALE_OF_TIME;
						}
						if (scale > MAX_SCALE_OF) {
							scale = MAX_SCALE_OF;
						}
						buf.append('(').append(scale).append(')');
					}
				}
			}

			// These options follow the default and precede the nullability keyword, which is
			// always written explicitly.
			if (column.isOnUpdateNow()) {
				buf.append(" ON UPDATE NOW ");
			}
			if (column.isForceJsonCheck()) {
				buf.append(" CHECK(");
				buf.append(quote).append(SQLUtil.processDoubleQuoteOfName(column.getColumnName())).append(quote);
				buf.append(" IS JSON");
				buf.append(")");
			}
			if (column.isInvisible()) {
				buf.append(" not visible ");
			}
			if (column.isNullable()) {
				buf.append(" NULL");
			} else {
				buf.append(" NOT NULL");
			}
			// 是否enc_type 存在判断
			if ('A' == column.getEnc_type() || 'M' == column.getEnc_type() || 'U' == column.getEnc_type()) {
				// Encryption types A, M and U produce an encrypt clause; any other value leaves
				// the column without one.
				buf.append(" encrypt ");
				// 是否enc_cipher_name存在
				if (StringUtil.isNotEmpty(column.getEnc_cipher_name())) {
					buf.append(" with ");
					// enc_cipher_name enc_crypto_name 同时存在
					if (StringUtil.isNotEmpty(column.getEnc_crypto_name())) {
						buf.append(column.getEnc_crypto_name()).append(".");
					}
					buf.append(column.getEnc_cipher_name());
				}
				// Type A writes auto mode with the password in double quotes, but only when a
				// password is present; without one, just the cipher clause remains.
				if ('A' == column.getEnc_type()) {
					if (StringUtil.isNotEmpty(column.getPassword())) {
						buf.append(" auto ");
						buf.append(" by ").append("\"" + column.getPassword() + "\"");
					}
				} else if ('M' == column.getEnc_type() || 'U' == column.getEnc_type()) {
					// Types M and U both write manual mode. A wrapped storage password goes in
					// single quotes after "wrapped", an unwrapped one goes in double quotes, and a
					// user list is added in parentheses when present.
					buf.append(" manual ");
					if (StringUtil.isNotEmpty(column.getEncColStoragePwd())) {
						buf.append(" by ");
						if (column.isWrappedEncColStoragePwd()) {
							buf.append(" wrapped ");
							buf.append("'");
						} else {
							buf.append("\"");
						}
						buf.append(column.getEncColStoragePwd());
						if (column.isWrappedEncColStoragePwd()) {
							buf.append("'");
						} else {
							buf.append("\"");
						}
					}
					if (StringUtil.isNotEmpty(column.getEncUserLst())) {
						buf.append(" user(");
						buf.append(column.getEncUserLst());
						buf.append(") ");
					}
				}
				// A hash clause is written only when the hash cipher name is non-empty and is not
				// the literal text "null" in any case. Hash type S adds salt, H adds no salt, and
				// any other value adds neither.
				if (StringUtil.isNotEmpty(column.getHash_cipher_name())
						&& !column.getHash_cipher_name().toLowerCase().equals("null")) {
					buf.append(" hash with ");
					if (StringUtil.isNotEmpty(column.getHash_crypto_name())) {
						buf.append(column.getHash_crypto_name()).append(".");
					}
					buf.append(column.getHash_cipher_name());
					if ('S' == column.getHash_type()) {
						buf.append(" salt ");
					} else if ('H' == column.getHash_type()) {
						buf.append(" no salt ");
					}
				}
			}

			// 添加上hugeTable的支持
			if (!stateColumn(table, column)) {
				// stateColumn returns false only for a huge table whose storage option lists this
				// column name, so only those columns opt out of statistics.
				buf.append(" storage(stat none) ");
			}
			// Every column, including the last, ends with a comma; callers rely on continuing
			// after it or replacing it.
			buf.append(",");
		}
		return buf.toString();
	}

	/**
	 * Returns the rewritten form of interval and time-zone types, or an empty string for any other
	 * type, which callers treat as not handled. Only the uppercased type name, precision and scale
	 * are read.
	 */
	private String getTimeColumnSql(String type, Column column) {
		StringBuilder buf = new StringBuilder();
		// The trailing space in "INTERVAL " keeps a bare name with no qualifier from matching this
		// branch.
		if (type.indexOf("INTERVAL ") != -1) {
			if (type.startsWith("INTERVAL YEAR")) {
				buf.append("INTERVAL YEAR");
				if (column.getPrecision() > 0) {
					buf.append("(").append(column.getPrecision()).append(")");
				}
				if (type.indexOf("MONTH") != -1) {
					buf.append(" TO MONTH");
				}
			} else if (type.startsWith("INTERVAL MONTH")) {
				buf.append("INTERVAL MONTH");
				if (column.getPrecision() > 0) {
					buf.append("(").append(column.getPrecision()).append(")");
				}
			} else if (type.startsWith("INTERVAL DAY")) {
				// Leading precision goes after DAY and fractional scale after SECOND: "INTERVAL
				// DAY TO SECOND" with precision 2 and scale 6 gives "INTERVAL DAY(2) TO
				// SECOND(6)". The end field is chosen by checking SECOND, then MINUTE, then HOUR.
				buf.append("INTERVAL DAY");
				if (column.getPrecision() > 0) {
					buf.append("(").append(column.getPrecision()).append(")");
				}
				if (type.indexOf("SECOND") != -1) {
					buf.append(" TO SECOND");
					if (column.getScale() >= 0) {
						buf.append("(").append(column.getScale()).append(")");
					}
				} else if (type.indexOf("MINUTE") != -1) {
					buf.append(" TO MINUTE");
				} else if (type.indexOf("HOUR") != -1) {
					buf.append(" TO HOUR");
				}
			} else if (type.startsWith("INTERVAL HOUR")) {
				buf.append("INTERVAL HOUR");
				if (column.getPrecision() > 0) {
					buf.append("(").append(column.getPrecision()).append(")");
				}
				if (type.indexOf("SECOND") != -1) {
					buf.append(" TO SECOND");
					if (column.getScale() >= 0) {
						buf.append("(").append(column.getScale()).append(")");
					}
				} else if (type.indexOf("MINUTE") != -1) {
					buf.append(" TO MINUTE");
				}
			} else if (type.startsWith("INTERVAL MINUTE")) {
				buf.append("INTERVAL MINUTE");
				if (column.getPrecision() > 0) {
					buf.append("(").append(column.getPrecision()).append(")");
				}
				if (type.indexOf("SECOND") != -1) {
					buf.append(" TO SECOND");
					if (column.getScale() >= 0) {
						buf.append("(").append(column.getScale()).append(")");
					}
				}
			} else if (type.startsWith("INTERVAL SECOND")) {
				// A lone SECOND interval puts scale inside the same parentheses as precision,
				// giving INTERVAL SECOND(2,3) for 2 and 3. With no positive precision, neither
				// number is written.
				buf.append("INTERVAL SECOND");
				if (column.getPrecision() > 0) {
					buf.append("(").append(column.getPrecision());
					if (column.getScale() >= 0) {
						buf.append(",").append(column.getScale());
					}
					buf.append(")");
				}
			}
		} else if (type.equals("TIME WITH TIME ZONE")) {
			// The capped scale is inserted between TIME and the zone suffix, so scale 9 gives
			// TIME(6) WITH TIME ZONE.
			buf.append("TIME");
			int scale = column.getScale();
			if (scale >= 0) {
				if (scale > MAX_SCALE_OF_TIME) {
					scale = MAX_SCALE_OF_TIME;
				}
				buf.append('(').append(scale).append(')');
			}
			buf.append(" WITH TIME ZONE");
		} else if (type.equals("TIMESTAMP WITH TIME ZONE") || type.equals("DATETIME WITH TIME ZONE")) {
			// DATETIME WITH TIME ZONE is rewritten to the TIMESTAMP spelling, with the same scale
			// cap as timestamps.
			buf.append("TIMESTAMP");
			int scale = column.getScale();
			if (scale >= 0) {
				if (scale > MAX_SCALE_OF_TIMESTAMP) {
					scale = MAX_SCALE_OF_TIMESTAMP;
				}
				buf.append('(').append(scale).append(')');
			}
			buf.append(" WITH TIME ZONE");
		} else if (type.equals("TIMESTAMP WITH LOCAL TIME ZONE")) {
			buf.append("TIMESTAMP");
			int scale = column.getScale();
			if (scale >= 0) {
				if (scale > MAX_SCALE_OF_TIMESTAMP) {
					scale = MAX_SCALE_OF_TIMESTAMP;
				}
				buf.append('(').append(scale).append(')');
			}
			buf.append(" WITH LOCAL TIME ZONE");
		}

		return buf.toString();
	}

	/**
	 * Returns true unless the table is a huge table with a storage option whose un-stated column
	 * list contains this column's name.
	 */
	private boolean stateColumn(Table table, Column column) {
		StorageOption storage = table.getTableStorageOption();
		if (storage != null && table.isHugeTable() && storage.getUnStateColumnList() != null) {
			for (String unStateColumn : storage.getUnStateColumnList()) {
				if (StringUtil.equals(column.getColumnName(), unStateColumn)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Builds the MPP distribution suffix from the table's MppDistribute. A table without one, or
	 * with an unrecognized type, gets an empty string.
	 */
	private String getDistributeSql(Table destTable) {
		MppDistribute mppDistribute = destTable.getMppDistribute();
		if (mppDistribute == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder();
		int disType = mppDistribute.getType();
		switch (disType) {
		case MppDistribute.DIS_TYPE_RANDOMLY:
			buf.append(" DISTRIBUTED RANDOMLY");
			break;
		case MppDistribute.DIS_TYPE_FULLY:
			buf.append(" DISTRIBUTED FULLY");
			break;
		case MppDistribute.DIS_TYPE_HASH:
			buf.append(" DISTRIBUTED BY HASH(");
			// The distribution column text is appended as stored, without quoting.
			buf.append(mppDistribute.getColumn());
			buf.append(")");
			break;
		case MppDistribute.DIS_TYPE_RANGE:
			List<MppDistributeEp> rangeDistributes = mppDistribute.getEpDistirbutes();
			buf.append(" DISTRIBUTED BY RANGE(");
			buf.append(mppDistribute.getColumn());
			buf.append(")(");
			// Each range entry becomes "VALUES LESS THAN(exp) ON site," or the EQU OR LESS THAN
			// form, and the last comma is removed afterwards. Entries (10,s1) and (20,s2) give
			// "RANGE(c)(VALUES LESS THAN(10) ON s1,VALUES LESS THAN(20) ON s2)".
			for (MppDistributeEp distribute : rangeDistributes) {
				if (distribute.getRoptType() == MppDistributeEp.ROPT_LESS_THAN) {
					buf.append("VALUES LESS THAN(");
				} else if (distribute.getRoptType() == MppDistributeEp.ROPT_EQL_OR_LESS_THAN) {
					buf.append("VALUES EQU OR LESS THAN(");
				}
				buf.append(distribute.getExp());
				buf.append(") ON ");
				buf.append(distribute.getSite());
				buf.append(",");
			}
			buf.deleteCharAt(buf.lastIndexOf(","));
			buf.append(")");
			break;
		case MppDistribute.DIS_TYPE_LIST:
			List<MppDistributeEp> listDistributes = mppDistribute.getEpDistirbutes();
			buf.append(" DISTRIBUTED BY LIST(");
			buf.append(mppDistribute.getColumn());
			buf.append(")(");
			for (MppDistributeEp distribute : listDistributes) {
				buf.append("VALUES(");
				buf.append(distribute.getExp());
				buf.append(") ON ");
				buf.append(distribute.getSite());
				buf.append(",");
			}
			buf.deleteCharAt(buf.lastIndexOf(","));
			buf.append(")");
			break;
		// Hash-by-primary-key joins the key's column names with commas, unquoted; without a
		// primary key nothing is written.
		case MppDistribute.DIS_TYPE_HASH_BY_PK:
			PrimaryKey pk = destTable.getPrimaryKey();
			if (pk != null) {
				buf.append(" DISTRIBUTED BY HASH(");
				buf.append(StringUtil.join(pk.getColumnNames(), ","));
				buf.append(")");
			}
			break;
		default:
			break;
		}
		return buf.toString();
	}

	/**
	 * Produces the compression suffix; temporary tables and tables without a compress option get
	 * none.
	 */
	private String getTableCompressSql(Table destTable) {
		CompressOption compressOption = destTable.getCompressOption();
		StringBuilder buf = new StringBuilder();
		if (destTable.isTemp()) {
			return buf.toString();
		}
		if (compressOption == null) {
			return buf.toString();
		}
		if (compressOption.getCompressOption() == CompressOption.COMPRESS_OPTION_COMPRESS) {
			buf.append(" COMPRESS ");
		}
		// PASSIVE 打开某些列压缩
		if (compressOption.getCompressOption() == CompressOption.COMPRESS_OPTION_COMPRESS_COLUMN) {
			// Column-list forms are written only when containCompressColumn confirms every listed
			// name; otherwise no compression clause is emitted at all.
			if (!containCompressColumn(destTable, compressOption.getCompressColumnList())) {
				return buf.toString();
			}
			buf.append(" COMPRESS (").append(compressOption.getCompressColumnList()).append(")");
		}
		// NESIVE 打开某些列不压缩
		if (compressOption.getCompressOption() == CompressOption.COMPRESS_OPTION_COMPRESS_OTHER_COLUMN) {
			if (!containCompressColumn(destTable, compressOption.getCompressColumnList())) {
				return buf.toString();
			}
			buf.append(" COMPRESS EXCEPT(").append(compressOption.getCompressColumnList()).append(")");
		}
		return buf.toString();
	}

	/**
	 * Splits the list on commas without trimming and requires each piece to equal some column name
	 * wrapped in double quotes, with embedded quotes processed. With columns A and B,
	 * "\"A\",\"B\"" passes while "\"A\", \"B\"" fails on the leading space. An empty list returns
	 * false.
	 */
	private boolean containCompressColumn(Table destTable, String compressColumnList) {
		if (StringUtil.isEmpty(compressColumnList)) {
			return false;
		}
		String[] splits = compressColumnList.split(",");
		for (String split : splits) {
			boolean flag = false;
			for (Column column : destTable.getColumns()) {
				String columnName = "\"" + SQLUtil.processDoubleQuoteOfName(column.getColumnName()) + "\"";
				if (columnName.equals(split)) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				return false;
			}
		}
		return true;
	}

	/**
	 * ENABLE ROW MOVEMENT requires both the flag and a partitioned table, recognized either by
	 * getIsPart or by one of the partitioned table kinds.
	 */
	private String getTableRowMoveMentSql(Table destTable) {
		StringBuilder buf = new StringBuilder();
		if ((destTable.getIsPart() || destTable.getTableDbType() == Table.TABLE_DB_TYPE_HASH_PARTITION || destTable.getTableDbType() == Table.TABLE_DB_TYPE_RANGE_PARTITION
				|| destTable.getTableDbType() == Table.TABLE_DB_TYPE_LIST_PARTITION || destTable.getTableDbType() == Table.NDCT_TABLE_HUG_HASH_PARTITION
				|| destTable.getTableDbType() == Table.NDCT_TABLE_HUG_LIST_PARTITION || destTable.getTableDbType() == Table.NDCT_TABLE_HUG_RANGE_PARTITION)
				&& destTable.isEnableRowMovement()) {
			buf.append(" ENABLE ROW MOVEMENT ");
		}
		return buf.toString();
	}

	/**
	 * WITH ADVANCED LOG is written only for ordinary tables. Temporary, huge and huge-partitioned
	 * kinds, and interval-partitioned tables, are excluded even when the flag is set.
	 */
	private String getTableAdvanceLogSql(Table destTable) {
		StringBuilder buf = new StringBuilder();
		if ((destTable.getTableDbType() != Table.TABLE_DB_TYPE_GLOBAL_TEMP) && (destTable.getTableDbType() != Table.TABLE_DB_TYPE_LOCAL_TEMP) && (destTable.getTableDbType() != Table.TABLE_DB_TYPE_HUGE)
				&& (destTable.getTableDbType() != Table.NDCT_TABLE_HUG_HASH_PARTITION) && (destTable.getTableDbType() != Table.NDCT_TABLE_HUG_LIST_PARTITION)
				&& (destTable.getTableDbType() != Table.NDCT_TABLE_HUG_RANGE_PARTITION) && (destTable.getTableDbType() != Table.TABLE_DB_TYPE_HUGE2) && (destTable.getTableDbType() != Table.TABLE_DB_TYPE_HUGE2_HASH_PARTITION)
				&& (destTable.getTableDbType() != Table.TABLE_DB_TYPE_HUGE2_LIST_PARTITION) && (destTable.getTableDbType() != Table.TABLE_DB_TYPE_HUGE2_RANGE_PARTITION) && (!destTable.isIntervalFlag()) && destTable.isAdvanceLog()) {
			buf.append(" WITH ADVANCED LOG ");
		}
		return buf.toString();
	}

	/**
	 * Without a storage option, a partitioned table that is list-partitioned still gets STORAGE(
	 * NOBRANCH ); any other table gets nothing.
	 */
	private String getTableStoreOptionSql(Table destTable) {
		StringBuilder buf = new StringBuilder();
		StorageOption storage = destTable.getTableStorageOption();
		if (storage != null) {
			buf.append(getStorageSql(destTable.isTemp(), destTable.isHugeTable(), storage));
		} else {
			if (destTable.isPatitionAsList() && destTable.getIsPart()) {
				buf.append("STORAGE( NOBRANCH )");
			}
		}
		return buf.toString();
	}

	/**
	 * Renders a storage option in one of three shapes. Huge tables get section, file size, delta
	 * mode and file group. Temporary tables always target the TEMP file group. Other tables use
	 * the option's file group and may add USING LONG ROW.
	 */
	public String getStorageSql(boolean isTemp, boolean isHugeTable, StorageOption storage) {
		StringBuilder buf = new StringBuilder();
		if (storage.getMaxSize() != 0) {
			buf.append(StringUtil.LINE_SEPARATOR);
			buf.append("DISKSPACE LIMIT ").append(storage.getMaxSize());
		}
		buf.append(StringUtil.LINE_SEPARATOR);
		if (isHugeTable) {
			buf.append("storage(section(");
			buf.append(storage.getHugeSection());
			buf.append("), filesize(");
			buf.append(storage.getHugeFileSize());
			buf.append(") ");
			if (storage.isWithDelta()) {
				buf.append(",WITH DELTA ");
			} else {
				buf.append(",WITHOUT DELTA ");
			}
			if (!StringUtil.isEmpty(storage.getFileGroup())) {
				// The huge-table file group is double-quoted exactly as given.
				buf.append(", on \"");
				buf.append(storage.getFileGroup());
				buf.append("\"");
			}
			buf.append(")");
		} else {
			if (isTemp) {
				buf.append("STORAGE (INITIAL ");
				buf.append(storage.getInitial());

				buf.append(", NEXT ");
				buf.append(storage.getNext());

				buf.append(", MINEXTENTS ");
				buf.append(storage.getMinExtents());

				buf.append(", ON ");
				buf.append("\"TEMP\"");

				buf.append(", FILLFACTOR ");
				buf.append(storage.getFillFactor());

				// Branch options produce NOBRANCH, a single branch list as stored, or a double
				// branch list.
				if (storage.getBranchOption() == StorageOption.BRANCH_OPTION_NOBRANCH) {
					buf.append(", NOBRANCH ");
				}
				if (storage.getBranchOption() == StorageOption.BRANCH_OPTION_SINGLE_BRANCH) {
					buf.append(", BRANCH ").append(storage.getBranchList());
				}
				if (storage.getBranchOption() == StorageOption.BRANCH_OPTION_DOUBLE_BRANCH) {
					// The double-branch list is wrapped in parentheses on the StorageOption
					// itself, so the change persists on the caller's object: "a,b" becomes
					// "(a,b)". The checks make repeated calls leave "(a,b)" unchanged.
					if (!storage.getBranchList().startsWith("(")) {
						storage.setBranchList("(" + storage.getBranchList());
					}
					if (!storage.getBranchList().endsWith(")")) {
						storage.setBranchList(storage.getBranchList() + ")");
					}
					buf.append(", BRANCH ").append(storage.getBranchList());
				}

				buf.append(")");
			} else {
				buf.append("STORAGE (INITIAL ");
				buf.append(storage.getInitial());

				buf.append(", NEXT ");
				buf.append(storage.getNext());

				buf.append(", MINEXTENTS ");
				buf.append(storage.getMinExtents());

				buf.append(", on ");

				if ("PRIMARY".equalsIgnoreCase(storage.getFileGroup())) {
					buf.append("PRIMARY");
				} else {
					buf.append('"').append(SQLUtil.processDoubleQuoteOfName(storage.getFileGroup())).append('"');
				}

				buf.append(", FILLFACTOR ");
				buf.append(storage.getFillFactor());

				if (storage.getBranchOption() == StorageOption.BRANCH_OPTION_NOBRANCH) {
					buf.append(", NOBRANCH ");
				}
				if (storage.getBranchOption() == StorageOption.BRANCH_OPTION_SINGLE_BRANCH) {
					buf.append(", BRANCH ").append(storage.getBranchList());
				}
				if (storage.getBranchOption() == StorageOption.BRANCH_OPTION_DOUBLE_BRANCH) {
					if (!storage.getBranchList().startsWith("(")) {
						storage.setBranchList("(" + storage.getBranchList());
					}
					if (!storage.getBranchList().endsWith(")")) {
						storage.setBranchList(storage.getBranchList() + ")");
					}
					buf.append(", BRANCH ").append(storage.getBranchList());
				}
				// USING LONG ROW exists only on this non-temporary, non-huge path.
				if (storage.isUsingLongRow()) {
					buf.append(",USING LONG ROW ");
				}
				buf.append(")");

			}
		}
		return buf.toString();
	}

	/**
	 * Maps the commit option to ON COMMIT DELETE ROWS or ON COMMIT PRESERVE ROWS; any other value
	 * produces nothing.
	 */
	private String getCommitOptionSql(Table destTable) {
		if (destTable.getCommitOption() == Table.COMMIT_OPTION_DELETE) {
			return " ON COMMIT DELETE ROWS ";
		} else if (destTable.getCommitOption() == Table.COMMIT_OPTION_RESERVE) {
			return " ON COMMIT PRESERVE ROWS ";
		}
		return "";
	}

	/**
	 * Table-level AUTO_INCREMENT takes the auto column's seed, so seed 100 gives "
	 * AUTO_INCREMENT=100". A table marked auto-increment must supply a non-null auto column.
	 */
	private String getTableAutoIncrementSql(Table destTable) {
		if (!destTable.isAutoIncrement()) {
			return "";
		}
		Column autoColumn = destTable.getAutoColumn();
		return " AUTO_INCREMENT=" + autoColumn.getSeed();
	}

	/**
	 * Builds the PRIMARY KEY clause from 1-based column indices into the given columns, so index 1
	 * means columns[0]. An empty or missing index array yields an empty string, and a non-empty
	 * result ends with a comma.
	 */
	private String getPrimaryKeySql(Table table, PrimaryKey primaryKey, Column[] columns) {
		StringBuilder buf = new StringBuilder();
		int[] columnsId = primaryKey.getColumnIndicies();
		String quote = getQuote();
		if (columnsId != null && columnsId.length > 0) {
			buf.append(StringUtil.LINE_SEPARATOR);
			buf.append("  ");
			// A name is written as a CONSTRAINT only when checkName does not classify it as
			// generated. With key id 77, "CONS77" or "INDEX12" are omitted.
			if (StringUtil.isNotEmpty(primaryKey.getPrimaryKeyName())
					&& !checkName(primaryKey.getPrimaryKeyName(), String.valueOf(primaryKey.getId()))) {
				buf.append(
						" CONSTRAINT " + "\"" + SQLUtil.processQuoteOfName(primaryKey.getPrimaryKeyName(), getQuote()) + "\"");
				buf.append("  ");
			}
			if (primaryKey.isClustered()) {
				buf.append("CLUSTER ");
			}
			buf.append("PRIMARY KEY(");

			for (int columnId : columnsId) {
				Column column = columns[columnId - 1];
				buf.append(quote).append(SQLUtil.processDoubleQuoteOfName(column.getColumnName())).append(quote)
						.append(',');
			}
			// Drops the comma after the last column before closing the list.
			buf.deleteCharAt(buf.length() - 1);
			buf.append(")");

			// The index storage from getConstraintIndexTableSpace follows the column list and
			// comes before the ENABLE or DISABLE state, which is written only when validity is
			// known.
			buf.append(getConstraintIndexTableSpace(table, primaryKey.getIndexStorageOption()));
			if (primaryKey.getValid() != null) {
				buf.append(primaryKey.getValid() ? " ENABLE " : " DISABLE ");
			}

			buf.append(",");
		}
		return buf.toString();
	}

	/**
	 * Emits one UNIQUE(...) line per key that has column indices, using the same 1-based lookup as
	 * the primary key. These keys carry no constraint name and no storage clause.
	 */
	private String getUniqueKeysSql(Table table, UniqueKey[] uniqueKeys, Column[] columns) {
		StringBuilder buf = new StringBuilder();
		if (uniqueKeys == null) {
			return buf.toString();
		}
		String quote = getQuote();
		for (UniqueKey uk : uniqueKeys) {
			int[] columnIndices = uk.getColumnIndices();
			if (columnIndices != null && columnIndices.length > 0) {
				buf.append(StringUtil.LINE_SEPARATOR);
				buf.append("  ");
				buf.append("UNIQUE(");

				for (int columnId : columnIndices) {
					Column column = columns[columnId - 1];
					buf.append(quote).append(SQLUtil.processDoubleQuoteOfName(column.getColumnName())).append(quote)
							.append(',');
				}
				buf.deleteCharAt(buf.length() - 1);
				buf.append(")");
				if (uk.getValid() != null) {
					buf.append(uk.getValid() ? " ENABLE " : " DISABLE ");
				}
				buf.append(",");
			}
		}
		return buf.toString();
	}

	/**
	 * Tables whose name starts with stat$_ in any case are created through
	 * dbms_stats.create_stat_table instead of CREATE TABLE. It passes the schema and the name
	 * minus its six-character prefix, so "STAT$_FOO" in schema S gives ('S','FOO'). The head is
	 * empty and the whole call is the body; other names return null.
	 */
	private String getDmStatTableDefinition(Table destTable) {
		String tabName = destTable.getName();
		// 表名必须要以stat$_开头才需要处理
		if (!tabName.toLowerCase().startsWith("stat$_")) {
			return null;
		}
		String createTableSqlHead = "";
		String createTableSqlBody = "call dbms_stats.create_stat_table('"
				+ SQLUtil.processSingleQuoteOfName(destTable.getSchemaName()) + "','"
				+ SQLUtil.processSingleQuoteOfName(tabName.substring(6)) + "');";
		setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);
		return createTableSqlBody;
	}

	/**
	 * Builds the full table DDL: columns with auto-increment, primary key, unique keys, foreign
	 * keys and check clause, then the table-level suffixes. The returned text is the head plus
	 * body, with no trailing semicolon.
	 */
	@Override
	public String getTableDefinition(Table table) {
		// 第一步处理DMSTATTABLE
		if(table.isDmStatTable()) {
			// A stat-table definition replaces the whole statement; a null result means the name
			// lacks the prefix, so normal DDL is built.
			String define = getDmStatTableDefinition(table);
			if(StringUtil.isNotEmpty(define)) {
				return define;
			}
		}
		StringBuilder buf = new StringBuilder();
		String quote = getQuote();

		// 表头部分
		String createTableSqlHead = getTableSqlHead(table);
		buf.append(createTableSqlHead);

		buf.append('(');

		// 列属性部分
		Column[] columns = table.getColumns();
		// 列属性
		buf.append(getColumnSql(table, columns, true));

		// PK
		PrimaryKey primaryKey = table.getPrimaryKey();
		if (primaryKey != null) {
			buf.append(getPrimaryKeySql(table, primaryKey, columns));
		}

		// 添加上unique key的支持
		UniqueKey[] uniqueKeies = table.getUniqueKey();
		if (uniqueKeies != null) {
			buf.append(getUniqueKeysSql(table, uniqueKeies, columns));
		}
		// FK
		ForeignKey[] foreignKeys = table.getForeignKeys();
		if (foreignKeys != null) {
			for (ForeignKey foreignKey : foreignKeys) {
				// Foreign-key columns are found by 1-based index in this table, while the
				// referenced columns are given by name and the referenced table by its full object
				// name.
				int[] columnIndicies = foreignKey.getFkColumnIndicies();
				String[] pkColumnNames = foreignKey.getPkColumnNames();
				if (columnIndicies != null && columnIndicies.length > 0) {
					buf.append(StringUtil.LINE_SEPARATOR);
					buf.append("  ");
					buf.append("FOREIGN KEY(");
					for (int columnId : columnIndicies) {
						Column column = columns[columnId - 1];
						buf.append(quote).append(SQLUtil.processDoubleQuoteOfName(column.getColumnName()))
								.append(quote).append(',');
					}
					buf.deleteCharAt(buf.length() - 1);
					buf.append(") REFERENCES ")
							.append(getFullObjectName(foreignKey.getPkCatalogName(), foreignKey.getPkSchemaName(),
									foreignKey.getPkTableName()))
							.append('(');

					for (String columnName : pkColumnNames) {
						buf.append(quote).append(SQLUtil.processDoubleQuoteOfName(columnName)).append(quote).append(',');
					}
					buf.deleteCharAt(buf.length() - 1);
					buf.append(")");
					if (foreignKey.getValid() != null) {
						buf.append(foreignKey.getValid() ? " ENABLE " : " DISABLE ");
					}

					buf.append(",");
				}
			}
		}

		// CHECK
		String checkClause = table.getCheckClause();
		// The check clause is inserted verbatim, followed by a comma like every other fragment.
		if (checkClause != null) {
			buf.append(checkClause).append(",");
		}

		// Every fragment above ends in a comma. The last character is swapped for a line separator
		// so the list closes cleanly before the parenthesis.
		int len = buf.length();
		buf.replace(len - 1, len, StringUtil.LINE_SEPARATOR);

		buf.append(")");

		// The suffix order below is the order in which these clauses appear in the statement.
		buf.append(getCommitOptionSql(table));

		// 添加上partition的支持
		buf.append(getPartitionStr(table));

		// 添加上table store option的支持
		buf.append(getTableStoreOptionSql(table));

		// 添加压缩属性
		buf.append(getTableCompressSql(table));

		// 对于存在自增列的表，添加对自增列的支持
		buf.append(getTableAutoIncrementSql(table));

		buf.append(getTableRowMoveMentSql(table));

		buf.append(getTableAdvanceLogSql(table));

		// MPP 分布属性
		buf.append(getDistributeSql(table));

		// The body is everything after the head, so head and body concatenate back to the returned
		// string.
		String createTableSqlBody = buf.substring(createTableSqlHead.length());
		setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);

		return buf.toString();
	}

	/**
	 * Returns the table's partition clause verbatim, or an empty string. It is protected, so a
	 * subclass can change how partitions are rendered.
	 */
	protected String getPartitionStr(Table table) {
		StringBuilder buf = new StringBuilder();
		// 添加分区的支持
		if (StringUtil.isNotEmpty(table.getPartition())) {
			buf.append(table.getPartition());
		}
		return buf.toString();
	}

	/**
	 * Builds columns only, without keys, checks or AUTO_INCREMENT, since the two-argument
	 * getColumnSql passes isAuto false. With no columns, the result is just the head and "(", and
	 * the head/body split is not recorded.
	 */
	@Override
	public String getTableDefinitionWithoutConstraints(Table table) {
		// 第一步处理DMSTATTABLE
		if(table.isDmStatTable()) {
			String define = getDmStatTableDefinition(table);
			if(StringUtil.isNotEmpty(define)) {
				return define;
			}
		}
		StringBuilder buf = new StringBuilder();

		// 表头部分
		String createTableSqlHead = getTableSqlHead(table);
		buf.append(createTableSqlHead);

		buf.append('(');

		// 列属性部分
		Column[] columns = table.getColumns();
		if (columns != null && columns.length != 0) {

			// 列属性
			buf.append(getColumnSql(table, columns));

			int len = buf.length();
			buf.replace(len - 1, len, StringUtil.LINE_SEPARATOR);

			buf.append(")");

			buf.append(getCommitOptionSql(table));

			// 添加上partition的支持
			buf.append(getPartitionStr(table));

			// 添加上table store option的支持
			buf.append(getTableStoreOptionSql(table));

			// 添加压缩属性
			buf.append(getTableCompressSql(table));

			buf.append(getTableRowMoveMentSql(table));

			buf.append(getTableAdvanceLogSql(table));

			// MPP 分布属性
			buf.append(getDistributeSql(table));

			String createTableSqlBody = buf.substring(createTableSqlHead.length());
			setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);

			return buf.toString();
		}

		return buf.toString();
	}

	/**
	 * Builds columns plus primary key only, again with isAuto false and no table-level
	 * AUTO_INCREMENT; unique keys, foreign keys and checks are left out.
	 */
	@Override
	public String getTableDefinitionWithPKOnly(Table table) {
		// 第一步处理DMSTATTABLE
		if(table.isDmStatTable()) {
			String define = getDmStatTableDefinition(table);
			if(StringUtil.isNotEmpty(define)) {
				return define;
			}
		}
		StringBuilder buf = new StringBuilder();

		// 表头部分
		String createTableSqlHead = getTableSqlHead(table);
		buf.append(createTableSqlHead);

		buf.append("(");

		// 列属性部分
		Column[] columns = table.getColumns();
		if (columns != null && columns.length != 0) {

			// 列属性
			buf.append(getColumnSql(table, columns));

			// PK
			PrimaryKey primaryKey = table.getPrimaryKey();
			if (primaryKey != null) {
				buf.append(getPrimaryKeySql(table, primaryKey, columns));
			}
			int len = buf.length();
			len = buf.length();
			buf.replace(len - 1, len, StringUtil.LINE_SEPARATOR);

			buf.append(")");

			buf.append(getCommitOptionSql(table));

			// 添加上partition的支持
			buf.append(getPartitionStr(table));

			// 添加上table store option的支持
			buf.append(getTableStoreOptionSql(table));

			// 添加压缩属性
			buf.append(getTableCompressSql(table));

			buf.append(getTableRowMoveMentSql(table));

			buf.append(getTableAdvanceLogSql(table));

			// MPP 分布属性
			buf.append(getDistributeSql(table));

			String createTableSqlBody = buf.substring(createTableSqlHead.length());
			setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);
			return buf.toString();
		}
		return buf.toString();
	}

	/**
	 * Like getTableDefinition except that foreign keys and the check clause are omitted. Columns
	 * are rendered with isAuto true, and the table-level AUTO_INCREMENT is added.
	 */
	@Override
	public String getTableDefinitionWithAuto(Table table) {
		// 第一步处理DMSTATTABLE
		if(table.isDmStatTable()) {
			String define = getDmStatTableDefinition(table);
			if(StringUtil.isNotEmpty(define)) {
				return define;
			}
		}
		StringBuilder buf = new StringBuilder();

		// 表头部分
		String createTableSqlHead = getTableSqlHead(table);
		buf.append(createTableSqlHead);

		buf.append("(");

		// 列属性部分
		Column[] columns = table.getColumns();
		if (columns != null && columns.length != 0) {

			// 列属性
			buf.append(getColumnSql(table, columns, true));

			// PK
			PrimaryKey primaryKey = table.getPrimaryKey();
			if (primaryKey != null) {
				buf.append(getPrimaryKeySql(table, primaryKey, columns));
			}

			// 添加上unique key的支持
			UniqueKey[] uniqueKeies = table.getUniqueKey();
			if (uniqueKeies != null) {
				buf.append(getUniqueKeysSql(table, uniqueKeies, columns));
			}
			int len = buf.length();
			len = buf.length();
			buf.replace(len - 1, len, StringUtil.LINE_SEPARATOR);

			buf.append(")");

			buf.append(getCommitOptionSql(table));

			// 添加上partition的支持
			buf.append(getPartitionStr(table));

			// 添加上table store option的支持
			buf.append(getTableStoreOptionSql(table));

			// 添加压缩属性
			buf.append(getTableCompressSql(table));

			// 对于存在自增列的表，添加对自增列的支持
			buf.append(getTableAutoIncrementSql(table));

			buf.append(getTableRowMoveMentSql(table));

			buf.append(getTableAdvanceLogSql(table));

			// MPP 分布属性
			buf.append(getDistributeSql(table));

			String createTableSqlBody = buf.substring(createTableSqlHead.length());
			setCreateTableSqlHeadAndBody(createTableSqlHead, createTableSqlBody);
			return buf.toString();
		}
		return buf.toString();
	}

	/**
	 * Clauses are separated by newlines, and CYCLE is added only for cycling sequences. The
	 * catalog is not passed, and no semicolon ends the statement, unlike the DROP builders.
	 * Increment 1, start 1, max 99 and min 1 without cycle give "CREATE SEQUENCE <name>\n
	 * INCREMENT BY 1\n START WITH 1\n MAXVALUE 99\n MINVALUE 1".
	 */
	@Override
	public String getSequenceDefinition(Sequence sequence) {
		StringBuilder strBuff = new StringBuilder();
		strBuff.append("CREATE SEQUENCE ")
				.append(getFullObjectName(null, sequence.getSchemaName(), sequence.getName()))
				.append("\n INCREMENT BY ").append(sequence.getIncrement()).append("\n START WITH ")
				.append(sequence.getStart()).append("\n MAXVALUE ").append(sequence.getMaxValue())
				.append("\n MINVALUE ").append(sequence.getMinValue())
				.append(sequence.isCycle() ? "\n CYCLE" : "");
		return strBuff.toString();
	}

	/**
	 * Builds "(name mode type(precision,scale) DEFAULT value, ...) RETURN type" from the
	 * parameters; an empty array returns "". Mode codes 1, 2 and 3 give IN, OUT and IN OUT, and
	 * any other non-return code writes no mode.
	 */
	@Override
	public String getProcedureParamClause(Parameter[] parameters) {
		if (parameters.length == 0) {
			return "";
		}

		Parameter retParam = null;

		StringBuilder buf = new StringBuilder();
		buf.append('(');

		String quote = getQuote();

		for (Parameter p : parameters) {
			// 4 为返回值参数
			if (p.getParaType() == 4) {
				// If several return-value parameters appear, only the last one is kept.
				retParam = p;
			} else {
				buf.append(quote).append(SQLUtil.processDoubleQuoteOfName(p.getParaName()));
				buf.append(quote);
				switch (p.getParaType()) {
				case 1:
					buf.append(" IN ");
					break;
				case 2:
					buf.append(" OUT ");
					break;
				case 3:
					buf.append(" IN OUT ");
					break;
				}
				buf.append(p.getDataType());

				// Precision and scale are added only when the inherited canModifyPrecision and
				// canModifyScale accept the data type.
				if (canModifyPrecision(p.getDataType())) {
					buf.append('(').append(p.getPrecision());
					if (canModifyScale(p.getDataType())) {
						buf.append(',').append(p.getScale());
					}
					buf.append(')');
				}

				if (p.getDefaultValue() != null && !p.getDefaultValue().equals("")) {
					buf.append(" DEFAULT ").append(p.getDefaultValue());
				}

				buf.append(',');
			}
		}

		// Only "(" remains when every parameter was the return value, so the buffer is cleared and
		// the result is just the RETURN part.
		if (buf.length() > 1) {
			buf.deleteCharAt(buf.length() - 1);
			buf.append(')');
		} else {
			buf.setLength(0);
		}

		if (retParam != null) {
			buf.append(" RETURN ").append(retParam.getDataType());
			if (canModifyPrecision(retParam.getDataType())) {
				buf.append('(').append(retParam.getPrecision());
				if (canModifyScale(retParam.getDataType())) {
					buf.append(',').append(retParam.getScale());
				}
				buf.append(')');
			}
		}

		return buf.toString();
	}

	/**
	 * Stat tables with the stat$_ prefix are dropped through dbms_stats.drop_stat_table, using the
	 * name minus its six-character prefix. Everything else becomes DROP TABLE for tables and
	 * queries, or DROP VIEW for any other type, with the cascade suffix when requested.
	 */
	@Override
	public String getDropTVSql(Table tv, boolean cascade) {
		StringBuilder sql = new StringBuilder(32);
		if (tv.isDmStatTable() && tv.getName().toLowerCase().startsWith("stat$_")) {
			sql.append("call dbms_stats.drop_stat_table('").append(SQLUtil.processSingleQuoteOfName(tv.getSchemaName()))
					.append("','").append(SQLUtil.processSingleQuoteOfName(tv.getName().substring(6))).append("')");
		}else {
			sql.append("DROP ");
			if (tv.getType() != ItemType.TABLE && tv.getType() != ItemType.QUERY) {
				sql.append("VIEW ");
			} else {
				sql.append("TABLE ");
			}
			sql.append(getFullObjectName(tv.getCatalogName(), tv.getSchemaName(), tv.getName()));
			if (cascade) {
				sql.append(getCascadeConstraintsString());
			}
		}
		sql.append(";");
		
		return sql.toString();
	}

	@Override
	public String getDropSequenceSql(Sequence sequence) {
		StringBuilder sql = new StringBuilder(32);
		sql.append("DROP SEQUENCE ");
		sql.append(getFullObjectName(sequence.getCatalogName(), sequence.getSchemaName(), sequence.getName()));
		sql.append(";");
		return sql.toString();
	}

	@Override
	public String getDropPFSql(Procedure pf) {
		StringBuilder sql = new StringBuilder(32);
		sql.append("DROP ");
		// Only the PROCEDURE item type maps to DROP PROCEDURE; any other type is dropped as a
		// function.
		if (pf.getType() == ItemType.PROCEDURE) { // procedure
			sql.append("PROCEDURE ");
		} else { // function
			sql.append("FUNCTION ");
		}
		sql.append(getFullObjectName(pf.getCatalogName(), pf.getSchemaName(), pf.getName()));
		sql.append(";");
		return sql.toString();
	}

	@Override
	public String getDropPackageSql(DMPackage pkg) {
		StringBuilder sql = new StringBuilder(32);

		sql.append("DROP PACKAGE ");

		sql.append(getFullObjectName(pkg.getCatalogName(), pkg.getSchemaName(), pkg.getName()));
		sql.append(";");
		return sql.toString();
	}

	@Override
	public String getDropClassSql(DMClass clazz) {
		StringBuilder sql = new StringBuilder(32);

		sql.append("DROP CLASS ");

		sql.append(getFullObjectName(clazz.getCatalogName(), clazz.getSchemaName(), clazz.getName()));
		sql.append(";");
		return sql.toString();
	}

	@Override
	public String getDropTypeSql(DMType type) {
		StringBuilder sql = new StringBuilder(32);

		sql.append("DROP TYPE ");

		sql.append(getFullObjectName(type.getCatalogName(), type.getSchemaName(), type.getName()));
		sql.append(";");
		return sql.toString();
	}

	/**
	 * IF EXISTS keeps the statement from failing when the trigger is absent; the other DROP
	 * builders have no such guard.
	 */
	@Override
	public String getDropTriggerSql(Trigger trigger) {
		StringBuilder sql = new StringBuilder(32);
		sql.append("DROP TRIGGER IF EXISTS ");
		sql.append(getFullObjectName(trigger));
		sql.append(";");
		return sql.toString();
	}

	/**
	 * Any type name containing "interval" in any case maps to JAVA_OBJECT, matching the
	 * constructor's registrations; other names go to the base mapping.
	 */
	@Override
	public int getTypeCode(String type, int typeCode) {
		if (type.toLowerCase().indexOf("interval") != -1) {
			return Types.JAVA_OBJECT;
		}
		return super.getTypeCode(type, typeCode);
	}

	/**
	 * A column comment takes precedence, then a view comment, else a table comment. The column
	 * name is optionally uppercased and double-quoted after a dot, while the content has its
	 * single quotes processed: column c1 with uppercasing gives COMMENT ON COLUMN <table>."C1" IS
	 * '...';
	 */
	@Override
	public String getCommentDefinition(Comment comment, Table tableNameOfComment,
			boolean destObjectNameToUpperCase) {
		StringBuilder buf = new StringBuilder();

		buf.append("COMMENT ON ");

		String columnName = comment.getColumnName();
		if (StringUtil.isNotEmpty(columnName)) {
			buf.append("COLUMN ");
		} else if (tableNameOfComment.getType() == ItemType.VIEW) {
			buf.append("VIEW ");
		} else {
			buf.append("TABLE ");
		}

		buf.append(getFullObjectName(tableNameOfComment));

		if (StringUtil.isNotEmpty(columnName)) {
			if (destObjectNameToUpperCase) {
				columnName = columnName.toUpperCase();
			}
			buf.append(".\"").append(columnName).append('"');
		}
		buf.append(" IS ").append("\'").append(SQLUtil.processSingleQuoteOfName(comment.getContent())).append("\'")
				.append(";");
		return buf.toString();
	}

	@Override
	public String getDropSynonymSql(Synonym synonym) {
		StringBuilder sql = new StringBuilder(32);
		// Public synonyms need the PUBLIC keyword; every other synonym type uses plain DROP
		// SYNONYM.
		if (synonym.getType() == ItemType.SYNONYM_PUBLIC) {
			sql.append("DROP PUBLIC SYNONYM ");
		} else {
			sql.append("DROP SYNONYM ");
		}
		sql.append(getFullObjectName(synonym.getCatalogName(), synonym.getSchemaName(), synonym.getName()));
		sql.append(";");
		return sql.toString();
	}

	/**
	 * Passes hasEnable false, so the enable state is always cleared before the base class builds
	 * the clause.
	 */
	@Override
	public String getAddCheckClause(Table table, CheckConstraint checkConstraint,
                                    boolean destObjectNameToUpperCase) {
		return doGetAddCheckClause(table, checkConstraint, destObjectNameToUpperCase, false);
	}

	/**
	 * When hasEnable is false, the constraint's validity is set to null on the passed object
	 * itself, so the change stays visible to the caller after this returns. A null constraint is
	 * handed to the base class untouched.
	 */
	protected String doGetAddCheckClause(Table table, CheckConstraint checkConstraint,
                                         boolean destObjectNameToUpperCase, boolean hasEnable) {
		if (checkConstraint != null && !hasEnable) {
			checkConstraint.setValid(null);
		}
		return super.getAddCheckClause(table, checkConstraint, destObjectNameToUpperCase);
	}

	/**
	 * 日志中需要脱敏的属性名
	 * 
	 */
	@Override
	protected String[] getPropertyToMask() {
		// Both the prefixed connection property names and the bare host, port, user, password and
		// url keys are listed, so either spelling is covered.
		return new String[] { "connection_property_host", "connection_property_port", "connection_property_user",
				"connection_property_password", "connection_property_url", "host", "port", "user", "password", "url" };
	}
}
