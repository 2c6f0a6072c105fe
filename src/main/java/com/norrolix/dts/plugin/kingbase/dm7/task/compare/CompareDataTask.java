/*
 * Adapts the shared comparison task so that source-side values can be compared with the
 * destination's. Source columns are normalized by JDBC type: MONEY text is stripped to digits,
 * BOOL becomes a Boolean, time-zone times are reformatted, BC dates get a leading minus, and
 * driver objects are unwrapped. Destination values and all other types go to the base class.
 * Source row identifiers are bound with a tid cast, and auto-commit may be turned off on both
 * sides.
 */
package com.norrolix.dts.plugin.kingbase.dm7.task.compare;

import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class CompareDataTask extends BaseCompareDataTask {

	public CompareDataTask(IPluginer pluginer, BaseItem item) {
		super(pluginer, item);
	}
	
	@Override
	protected String getBindRowidParam(boolean source) {
		// Only the source side casts the bound row identifier to tid; the destination keeps the
		// base class's parameter.
		if(source) {
			return "?::tid";
		}
		return super.getBindRowidParam(source);
	}

	@Override
	protected Object getValueFromRs(boolean source, Connection connection, ResultSet rs, int columnIndex, Column column,
			Column mappingColumn,CompareDataConfig dataStrategy) throws SQLException,IOException {
		// Destination values skip every conversion below.
		if(!source) {
			return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn,dataStrategy);
		}
		
		int columnType = column.getColumnType();
		switch (columnType) {
		// MONEY is checked for DOUBLE, FLOAT and REAL here, while the copy task checks it only for
		// DOUBLE. The same stripping applies: "$1,234.56" becomes "1234.56".
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			if("MONEY".equalsIgnoreCase(column.getColumnTypeName())){
				String val = rs.getString(columnIndex);
				if (val != null){
					val = val.replaceAll("[$,]", "");
					if (val.length() > 0 && !StringUtil.isNumerical(val.substring(0, 1)) &&
							!"-".equals(val.substring(0, 1))) {
						val = val.substring(1);
					}
				}
				return val;
			}
			return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn,dataStrategy);
		case Types.BIT:
			if (column.getColumnTypeName().equalsIgnoreCase("BOOL")) {
				boolean result = rs.getBoolean(columnIndex);
				return rs.wasNull() ? null : result;
			}
			return rs.getString(columnIndex);
		// There is no INTERVAL branch here, so interval columns fall into the driver-object path
		// and return their getValue result.
		case Types.OTHER:
			String typeName = column.getColumnTypeName();
			if ("UROWID".equalsIgnoreCase(typeName)){
				return rs.getBytes(columnIndex);
			}else{
				Object obj = rs.getObject(columnIndex);
				if (obj != null && (obj.getClass().getName().equals("com.kingbase8.util.KBobject") ||
						(obj.getClass().getSuperclass() != null && obj.getClass().getSuperclass().getName().equals("com.kingbase8.util.KBobject")))){
					Object value = ReflectUtil.executeMethod(obj, "getValue");
					// The same BFILE handling as in the copy task: ('DIR', 'f.txt') gives
					// "DIR:f.txt", and a parse failure returns the raw value.
					if (typeName.equalsIgnoreCase("BFILE")) {
						try {
							String bfilename = String.valueOf(value);
							String content = bfilename.substring(bfilename.indexOf("(") + 1,bfilename.lastIndexOf(")"));
						    
							String[] parts = content.split(", ");
							for (int i = 0; i < parts.length; i++) {
								if (parts[i].startsWith("'") && parts[i].endsWith("'")) {
									parts[i] = parts[i].substring(1, parts[i].length() - 1);
								}
							}
							return parts[0] + ":" + parts[1];
						} catch (Exception e) {
							return value;
						}
					}else{
						return value;
					}
				}else{
					return obj;
				}
			}
		case Types.SQLXML:
			return rs.getString(columnIndex);
		case Types.TIME:
			if ("TIMETZ".equalsIgnoreCase(column.getColumnTypeName())) {
				String value = rs.getString(columnIndex);
				return postgresTimeZoneStr(value);
			}
			return rs.getString(columnIndex);
		case Types.TIMESTAMP:
			if ("TIMESTAMPTZ".equalsIgnoreCase(column.getColumnTypeName())) {
				String value = rs.getString(columnIndex);
				return postgresTimeZoneStr(value);
			}
			return rs.getString(columnIndex);
		// A BC date such as "0044-03-15 BC" loses the marker and gets a leading minus, giving
		// "-0044-03-15". NULL stays null.
		case Types.DATE:
			String value = rs.getString(columnIndex);
			if (value != null) {
				if (value.toUpperCase().contains("BC")) {
					value = value.replaceAll("BC", "");
					value = value.replaceAll("bc", "");
					value = value.trim();
					value = "-" + value;
				}
			}
			return value;
		}
		
		return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn,dataStrategy);
	}
	
	/**
	 * Returns true for both the source and the destination connection.
	 */
	@Override
	protected boolean supportAutoCommitFalse(boolean source) {
		return true;
	}
}
