/*
 * Copies rows from DM7 into Oracle through a parameterised INSERT built per table and bound per
 * column. buildInsertSql asks getQuestionMark for each column's placeholder. Time-zone types are
 * wrapped in TO_TIMESTAMP_TZ, and a BFILE takes two markers. Because of those extra markers,
 * setPsParamValue shifts every later parameter index by the BFILE count kept in bfileColumnCount.
 * getValueFromRs reads dates, times and timestamps with typed getters.
 */
package com.norrolix.dts.plugin.dm7.oracle.task;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 数据拷贝到Oracle实现方式
 * 
 */
public final class CopyDataTask extends BaseCopyDataTask {
	
	/**
	 * BFILE columns already bound in the current row; each one adds an extra marker, so later
	 * indexes move by this amount.
	 */
	private int bfileColumnCount = 0;

	public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
	}
	/**
	 * bfile数据的处理方式和其他数据不一样，它需要转化成两个参数
	 */
	protected String getQuestionMark(Column destColumn, Column souceColumn) {
		// -101/-102: 带时区的时间类型
		if (destColumn.getColumnType() == -101
				|| destColumn.getColumnType() == -102) {
			// A source TIME WITH TIME ZONE has no date part, so its format omits it; a null source
			// column takes the full date format.
			if (souceColumn != null
					&& "TIME WITH TIME ZONE".equalsIgnoreCase(souceColumn.getColumnTypeName())) {
				return "TO_TIMESTAMP_TZ(? ,'HH24:MI:SS.XFF TZH:TZM')";
			} else {
				return "TO_TIMESTAMP_TZ(? ,'yyyy-MM-dd HH24:MI:SS.XFF TZH:TZM')";
			}
		}
		else if(destColumn.getColumnTypeName().equalsIgnoreCase("BFILE")){
			// Directory and file name, bound as two parameters.
			return "bfilename(?,?)";
		}
		else {
			return "?";
		}
	}

	@Override
	protected String buildInsertSql(String destTableName,
			boolean isDmStatTable, Column[] destColumns) {
		Dialect destDialect = transformer.getDestDialect();
		boolean supportIdentity = destDialect.supportsIdentity();
		String quote = destDialect.getQuote();
		// 根据本次任务的列名创建SQL,不可使用用类变量上的列
		StringBuilder insertSql = new StringBuilder();
		insertSql.append("INSERT INTO ").append(destTableName).append('(');
		StringBuilder params = new StringBuilder();
		// Identity columns are skipped only if the dialect supports identity and identityInsert is
		// off; virtual columns are always skipped.
		for (int i = 0; i < destColumns.length; ++i) {
			Column column = destColumns[i];
			// 虚拟列与自增列必须避开
			if ((!supportIdentity || !column.isIdentity() || identityInsert) 
					&& !column.isVirtual()) {
				if (column.getColumnIndex() == -1) {
					column.setColumnIndex(i);
				}
				insertSql.append(quote)
						.append(SQLUtil.processQuoteOfName(column.getColumnName(), quote)).append(quote)
						.append(',');
				if (StringUtil.isNotEmpty(column.getExpression())) {
					if (column.isDatabaseExpr()) {
						params.append(column.getExpression()).append(",");
					} else {
						params.append("?,");
					}
				} else {
					Column sourceColumn = null;
					// The source column is matched by position i; if the source array is absent or
					// shorter, it stays null.
					if (sourceColumns != null && sourceColumns.length > i) {
						sourceColumn = sourceColumns[i];
					}
					params.append(getQuestionMark(column, sourceColumn)).append(",");
				}
			}
		}
		// Both trailing commas are replaced, e.g. columns A and B with quote " give INSERT INTO
		// T("A","B") VALUES(?,?).
		params.replace(params.length() - 1, params.length(), ")");
		insertSql.replace(insertSql.length() - 1, insertSql.length(),
				") VALUES(");
		insertSql.append(params);
		return insertSql.toString();
	}

	@Override
	protected Object getValueFromRs(Connection conn, ResultSet rs, int columnIndex, int columnType,
			String columnTypeName,  Column column) throws SQLException {
		// 将DM7的数据处理成的jdk的日期，时间格式
		Object value;
		// These three types become java.sql Date, Time and Timestamp values; every other type goes
		// to the base task.
		switch (columnType) {
		case Types.DATE:
			value = rs.getDate(columnIndex);
			break;
		case Types.TIME:
			value = rs.getTime(columnIndex);
			break;
		case Types.TIMESTAMP:
			value = rs.getTimestamp(columnIndex);
			break;
		default:
			value = super.getValueFromRs(conn, rs, columnIndex, columnType, columnTypeName, column);
		}
		return value;
	}

	@Override
	protected void setPsParamValue(Connection destConnection, PreparedStatement ps, Object value, int paramIndex,
			int columnType, Column destColumn) throws Exception {
		// 每行从第一列开始时重新计数
		if (paramIndex == 1) {
			bfileColumnCount = 0;
		}
		// paramIndex counts the bound columns. Example: a BFILE bound first uses 1 and 2, so the
		// next column gets 2+1 = 3. The count resets when the first bound column is bound.
		paramIndex += bfileColumnCount;
		String columnTypeName = destColumn.getColumnTypeName();
		if (value == null) {
			// A null BFILE still fills both markers and raises the offset, so later columns stay
			// aligned.
			if(columnTypeName.equalsIgnoreCase("BFILE")){
				ps.setString(paramIndex, null);
				ps.setString(paramIndex + 1, null);
				bfileColumnCount++;
			}
			else{
				ps.setNull(paramIndex, columnType);
			}
		} else {
			if (columnType == Types.DECIMAL || columnType == Types.NUMERIC) {
				if(value instanceof java.math.BigDecimal)
					ps.setBigDecimal(paramIndex, (java.math.BigDecimal) value);
				else
					ps.setObject(paramIndex, value, columnType);
			} else if (columnType == Types.BOOLEAN) {
				int i = ((Boolean) value).booleanValue() ? 1 : 0;
				ps.setInt(paramIndex, i);
			} else if (columnType == -104 || columnType == -103) {
				// 间隔类型：取引号之间的内容
				String v = value.toString();
				// Keeps the text between the first and last single quote, e.g. INTERVAL '2' DAY
				// gives 2.
				v =v.substring(v.indexOf('\'') + 1, v.lastIndexOf('\''));
				ps.setString(paramIndex, v);
			} else if (columnType == -101
					|| columnType == -102 || columnType == Types.JAVA_OBJECT) {  
				// String form is sent as is; for the time-zone types, the TO_TIMESTAMP_TZ
				// placeholder parses it.
				ps.setString(paramIndex, value.toString()); 
			} else if (columnType == Types.BINARY || columnType == Types.VARBINARY) {
				if (value instanceof java.lang.String) {
					ps.setBytes(paramIndex, ((java.lang.String) value).getBytes());
				} else {
					ps.setObject(paramIndex, value, columnType);
				}
			} 
			else if(columnTypeName.equalsIgnoreCase("BFILE")){
				//独立处理bfile数据类型，需要设置两个参数
				bfileColumnCount++;
				String directory = null;
				String name = null;
				// Split on ':' into directory and name, e.g. DIR:a.txt gives DIR and a.txt;
				// without a colon, name stays null.
				String[]bfile = value.toString().split(":");
				directory = bfile[0];
				if(bfile.length > 1){
					name = bfile[1];
				}
				if(value instanceof String){
					ps.setString(paramIndex, directory);
					ps.setString(paramIndex + 1, name);
				}
			}
			else {
				super.setPsParamValue(destConnection, ps, value, paramIndex, columnType, destColumn);
			}

		}
	}
}
