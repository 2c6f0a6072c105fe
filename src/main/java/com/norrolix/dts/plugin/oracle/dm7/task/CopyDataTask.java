/*
 * Copies rows between an Oracle-dialect source and a target, building on the DM7 copy base task
 * with Oracle-specific reading, SELECT building and parameter binding. beforeExport first takes
 * the time zone and charset from the source dialect; getValueFromRs then uses them to read each
 * column by its JDBC type code. buildSelectSql formats timestamps as text so they arrive as
 * strings, and buildFldrConfig reuses the same timestamp-with-zone format. setPsParamValue and
 * convertValue shape values for the target, rebuilding STRUCT and ARRAY values on the destination
 * connection. Source connection health is read and repaired reflectively through isUsable and
 * setUsable.
 */
package com.norrolix.dts.plugin.oracle.dm7.task;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.JdbcUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.fldr.DmFldrConfig;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.dialect.OracleDialect;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CopyDataTask extends BaseDm7CopyDataTask {
	/**
	 * Stays null if beforeExport fails to read it, in which case local-time-zone timestamps use
	 * the JVM default zone.
	 */
	private TimeZone timeZone;//源的时区

	public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
	}

	/**
	 * Set by beforeExport when the source charset name contains US7ASCII, ignoring case; text
	 * columns are then decoded as GB18030 unless charsetConvert already handles them.
	 */
	private boolean needConvertUS7ASCII = false;//编码是US7ASCII时，需要转换成GB18030读取

	@Override
	public void preparedColumns() {
		super.preparedColumns();
		if(sourceColumns==null)return;
		//将LONG列与第一列交换位置，目标列同步交换
		int index = 0;
		for(Column column : sourceColumns) {
			if(column.getColumnType()==Types.LONGVARCHAR && column.getColumnTypeName().toUpperCase().indexOf("LONG")!=-1 && index!=0) {
				Column tmp =sourceColumns[0];
				sourceColumns[0] = column;
				sourceColumns[index] = tmp;
				if(destColumns!=null) {
					tmp = destColumns[0];
					destColumns[0] = destColumns[index];
					destColumns[index] = tmp;
				}
			}
			index++;
		}
	}




	@Override
	protected void processSourceStatement(Statement sourceStmt) throws SQLException {
		super.processSourceStatement(sourceStmt);
	}

	@Override
	protected void beforeExport() throws Exception {
		super.beforeExport();
		// A failure here is only logged, leaving timeZone and the US7ASCII flag at their previous
		// values.
		try {
			OracleDialect sourceDilect = (OracleDialect)transformer.getSourceDialect();
			timeZone = sourceDilect.getTimeZone();
			String language = sourceDilect.getDbCharset();
			if(StringUtil.isNotEmpty(language) && language.toUpperCase().contains("US7ASCII")) {
				needConvertUS7ASCII = true;
			} else {
				needConvertUS7ASCII = false;
			}
		} catch(Exception e) {
			logWarn(e.getMessage(),null,e);
		}
	}

	@Override
	public Object getValueFromRs(Connection conn,ResultSet rs, int columnIndex, int columnType,String columnTypeName,Column column) throws SQLException {
		// Cases that break, and unlisted type codes, end at the rs.getObject call after the
		// switch.
		switch (columnType) {
		case -102: //TIMESTAMP WITH LOCAL TIME ZONE
		{
			// The driver object is converted reflectively with timestampValue(Connection,
			// Calendar), so the calendar's zone decides how the stored local time is read.
			Object value = rs.getObject(columnIndex);
			if(value == null) {
				return value;
			}
			Calendar calendar = Calendar.getInstance();
			if(timeZone!=null) {
				calendar.setTimeZone(timeZone);
			}
			return ReflectUtil.executeMethod(value,"timestampValue", new Class<?>[] {Connection.class,Calendar.class},new Object[] {conn,calendar});
		}
		case -101: //TIMESTAMP WITH TIME ZONE
			// The SELECT wraps these columns in to_char with a TZH:TZM offset, so the string
			// already carries the zone.
			return rs.getString(columnIndex);
		// When conversion is off, control falls through LONGNVARCHAR and NCLOB, whose checks are
		// the same and also fail, and reaches the break.
		case Types.NCHAR:
		case Types.NVARCHAR:
			if(charsetConvert && charsetConvertOption.isNationCharset()) {
				return convertStringCharset(rs.getBytes(columnIndex));
			}
		case Types.LONGNVARCHAR:
			if(charsetConvert && charsetConvertOption.isNationCharset()) {
				if(columnTypeName.toUpperCase().indexOf("LONG")!=-1) {
					return convertStringCharset(rs.getBytes(columnIndex));
				}
				return convertClobCharset(rs.getClob(columnIndex));
			}
		case Types.NCLOB:
			if(charsetConvert && charsetConvertOption.isNationCharset()) {
				return convertClobCharset(rs.getClob(columnIndex));
			}
			break;
		case -13: //BFILE
			// 通过反射读取BFILE的目录别名和文件名
			Object bfile= ReflectUtil.executeMethod(rs, "getBFILE", new Class<?>[] {int.class},new  Object[] {columnIndex} );
			if(bfile==null)return null;
			StringBuilder path = new StringBuilder();
			path.append(ReflectUtil.executeMethod(bfile, "getDirAlias")).append(":").append(ReflectUtil.executeMethod(bfile, "getName"));
			return path.toString();
		case Types.ROWID:
			return rs.getBytes(columnIndex);
		// LONG RAW columns are read as bytes; other long binary types go through Blob.
		case Types.LONGVARBINARY:
			if(columnTypeName.toUpperCase().indexOf("LONG")!=-1) {
				return rs.getBytes(columnIndex);
			} 
			return getBlobValue(rs.getBlob(columnIndex));
		case Types.LONGVARCHAR:
			// Priority is charsetConvert, then the US7ASCII decoding, then the driver's own
			// decoding; LONG types are read as bytes or strings, others as CLOBs.
			if(charsetConvert) {
				if(columnTypeName.toUpperCase().indexOf("LONG")!=-1) {
					return convertStringCharset(rs.getBytes(columnIndex));
				}
				return convertClobCharset(rs.getClob(columnIndex));
			}
			if(columnTypeName.toUpperCase().indexOf("LONG")!=-1) {
				if(needConvertUS7ASCII) {
					return ((OracleDialect)transformer.getSourceDialect()).convertUS7ASCIIString(rs.getBytes(columnIndex));
				}
				return rs.getString(columnIndex);
			}
			if(needConvertUS7ASCII) {
				return convertUs7ASCIIStream(rs.getAsciiStream(columnIndex));
			}
			return getClobValue(rs.getClob(columnIndex));
		case Types.CHAR:
		case Types.VARCHAR:
			// byBytes wins over every charset handling and passes raw bytes on.
			if(byBytes) {
				return rs.getBytes(columnIndex);
			}
			if(charsetConvert) {
				return convertStringCharset(rs.getBytes(columnIndex));
			}
			if(needConvertUS7ASCII) {
				return ((OracleDialect)transformer.getSourceDialect()).convertUS7ASCIIString(rs.getBytes(columnIndex));
			}
			return rs.getString(columnIndex);
		case Types.NUMERIC:
		case Types.FLOAT:
		{
			int precision = column.getPrecision();
			int scale = column.getScale();
			if(precision == 126 && scale == -127) {//precision为126且scale为-127时，~表示Infinity
				String str = rs.getString(columnIndex);
				if(StringUtil.isNotEmpty(str) && "~".equals(str)) {
					return "Infinity";
				}
			} 
			return rs.getObject(columnIndex);
		}
		case Types.INTEGER: {
			// getInt yields 0 for SQL NULL, so wasNull restores the null.
			Object result = rs.getInt(columnIndex);
			return rs.wasNull()?null:result;
		}
		case Types.DATE:
			return rs.getString(columnIndex);
		case Types.TIME:
			return rs.getTime(columnIndex);
		case Types.TIMESTAMP:
		{
			// The value is text produced by to_char in buildSelectSql.
			String time = rs.getString(columnIndex);
			if(time==null)return time;
			try {
				String invalidDateTime = transformer.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.invalidDateTime);
				// With no invalidDateTime strategy set, any text passes unchecked; otherwise text
				// failing the dialect check is replaced by the configured value, and any error
				// returns the original text.
				if(StringUtil.isEmpty(invalidDateTime))return time;
				if(transformer.getSourceDialect().checkDateTime(time.trim())){
					return time;
				}
				logWarn("invalid:"+time+",convert to "+invalidDateTime,null,null);
				return invalidDateTime;
			} catch(Exception e) {
			}
			return time;
		}
		case Types.OTHER:
		{
			// Matched by type-name substring in this order, so a name containing both BFILE and
			// another keyword is read as bytes.
			String typeName = columnTypeName.toUpperCase();
			if(typeName.indexOf("BFILE")!=-1) {
				return rs.getBytes(columnIndex);
			}
			if(typeName.indexOf("XMLTYPE") != -1) {
				return rs.getString(columnIndex);
			}
			if(typeName.indexOf("INTERVAL")!=-1) {
				return rs.getString(columnIndex);
			}
			if(typeName.indexOf("UROWID")!=-1) {
				return rs.getBytes(columnIndex);
			}
			if(typeName.indexOf("TIMESTAMP")!=-1) {
				if(typeName.indexOf("WITH LOCAL TIME ZONE")!=-1) {
					Object value = rs.getObject(columnIndex);
					if(value == null) {
						return value;
					}
					Calendar calendar = Calendar.getInstance();
					if(timeZone!=null) {
						calendar.setTimeZone(timeZone);
					}
					return ReflectUtil.executeMethod(value,"timestampValue", new Class<?>[] {Connection.class,Calendar.class},new Object[] {conn,calendar});
				} else {
					return rs.getString(columnIndex);
				}
			}
			{
				return rs.getObject(columnIndex);
			}
		}
		case Types.STRUCT:
		case Types.ARRAY:
			// Kept as driver objects so setPsParamValue can rebuild them on the destination
			// connection.
			return rs.getObject(columnIndex);
		case Types.BLOB: {
			return getBlobValue(rs.getBlob(columnIndex));
		}
		case Types.CLOB:
		{
			if(charsetConvert) {
				return convertClobCharset(rs.getClob(columnIndex));
			}
			if(needConvertUS7ASCII) {
				return convertUs7ASCIIStream(rs.getAsciiStream(columnIndex));
			}
			Clob clob=rs.getClob(columnIndex);
			// If reading the CLOB throws ArrayIndexOutOfBoundsException, it is read again through
			// its character stream; if that also fails, the first exception is rethrown.
			try {
				return getClobValue(clob);
			} catch(ArrayIndexOutOfBoundsException e) {
				try {
					return readFromReader(clob.getCharacterStream());
				} catch (Exception e1) {
					throw e;
				}
			}
		}
		case 2007: //OPAQUE
			return rs.getObject(columnIndex);
		case Types.SQLXML:
			return rs.getString(columnIndex);
		default:
			break;
		}
		return rs.getObject(columnIndex);
	}

	/**
	 * Decodes the ASCII stream bytes as GB18030 text; on any failure the unread stream itself is
	 * returned, which convertValue later reads with the platform charset.
	 */
	private Object convertUs7ASCIIStream(InputStream is) {
		if(is==null)return null;
		try {
			return readFromReader(new InputStreamReader(is,"GB18030"));
		} catch (Exception e) {
			return is;
		}
	}


	@Override
	public String buildSelectSql(String tableName,Column [] sourceColumns) {
		StringBuilder selectSql = new StringBuilder("SELECT ");
		StringBuilder columns = new StringBuilder();
		String tableAsName="T";
		for(Column sourceColumn : sourceColumns){
			if(StringUtil.isNotEmpty(sourceColumn.getColumnName())){
				if(sourceColumn.getColumnTypeName().equals("XMLTYPE") || sourceColumn.getColumnTypeName().equals("SYS.XMLTYPE")){
					// XMLTYPE is read through getClobVal so it arrives as a CLOB.
					columns.append("(").append(tableAsName).append(".").append(quotedColumnName(sourceColumn.getColumnName())).append(").getClobVal()").append(",");
				} else if(sourceColumn.getGeoColumnType() == Column.GEO_WKB){
					columns.append(getWKBFun(tableAsName,quotedColumnName(sourceColumn.getColumnName()), sourceColumn.getGeoColumnTypeName())).append(",");
				} else if(sourceColumn.getGeoColumnType() == Column.GEO_SRID){
					columns.append(getSRIDFun(tableAsName,quotedColumnName(sourceColumn.getColumnName()), sourceColumn.getGeoColumnTypeName())).append(",");
				} else if(sourceColumn.getColumnType() == java.sql.Types.TIMESTAMP){
					// DATE columns reported as TIMESTAMP are formatted to whole seconds; a
					// timestamp of scale 6 gets 'SYYYY-MM-DD HH24:MI:SS.FF6', and the S keeps a
					// minus sign on BC years.
					columns.append("to_char(").append(tableAsName).append(".").append(quotedColumnName(sourceColumn.getColumnName())); 
					if(sourceColumn.getColumnTypeName().equalsIgnoreCase("DATE")){
						columns.append(",'SYYYY-MM-DD HH24:MI:SS')").append(",");
					}else{
						//标准的TIMESTAMP如果要读出小数
						columns.append(",'SYYYY-MM-DD HH24:MI:SS").append(sourceColumn.getScale()>0?".FF"+sourceColumn.getScale():"").append("')").append(",");
					}
				} else if( sourceColumn.getColumnType() == -101) {
					columns.append("to_char(").append(tableAsName).append(".").append(quotedColumnName(sourceColumn.getColumnName())); 
					columns.append(",'").append(getTimestampWithZoneFormart(sourceColumn)).append("')").append(",");
				} else {
					columns.append(tableAsName).append(".").append(quotedColumnName(sourceColumn.getColumnName())).append(",");
				}
			} else {
				columns.append("null").append(",");
			}
		}
		// Drops the trailing comma left by the loop.
		columns.deleteCharAt(columns.length()-1);
		selectSql.append(columns);

		// Query items select from their query SQL as a subquery aliased T, so the T-prefixed
		// column expressions still resolve.
		if(item.getItemType()==ItemType.QUERY){
			selectSql.append(" FROM (").append(item.getSourceTable().getQuerySQL()).append(") ").append(tableAsName);
		}else{
			selectSql.append(" FROM ").append(tableName).append(" " + tableAsName);
		}
		return selectSql.toString();
	}

	/**
	 * Scale 3 gives "SYYYY-MM-DD HH24:MI:SS.FF3 TZH:TZM", and scale 0 omits the fraction; the same
	 * string serves the SELECT and the fldr data formats, so written and loaded text agree.
	 */
	private String getTimestampWithZoneFormart(Column column) {
		StringBuffer sql = new StringBuffer();
		sql.append("SYYYY-MM-DD HH24:MI:SS")
		.append(column.getScale()>0?".FF"+column.getScale():"")
		.append(" TZH:TZM");
		return sql.toString();
	}

	@Override
	protected String getPageSql(String querySql,int threadCount,int threadNum ,long rowNum) {
		// The version stays 0 if reading the source metadata fails; the dialect receives it for
		// building page SQL.
		int dbVersion = 0;
		DTSSession sourceSession = (DTSSession)transformer.getMetaData().getSourceSession();
		try {
			dbVersion = sourceSession.getConnection().getMetaData().getDatabaseMajorVersion();
		} catch(Exception e) {
		}
		String sql = querySql;
		// Query items are wrapped as a subquery before paging so the dialect can treat them like a
		// table.
		if(item.getItemType()==ItemType.QUERY) {
			sql = new StringBuilder("SELECT * FROM (").append(querySql).append(") T ").toString();
		}
		return transformer.getSourceDialect().getPageSql(sql,threadCount,threadNum,rowNum,dbVersion);
	}

	@Override
	protected String getWKBFun(String tableAsName,String columnName,String geoColumnTypeName){
		// SDE geometries are read as WKT text rather than WKB, matching the ST_GEOMFROMTEXT insert
		// in doGetInsertGeoFun.
		if(isSdeGeometry(geoColumnTypeName)){
			return transformer.getSourceDialect().getWktFun(tableAsName, columnName, geoColumnTypeName);
		}
		return transformer.getSourceDialect().getWkbFun(tableAsName, columnName, geoColumnTypeName);
	}

	@Override
	protected String doGetInsertGeoFun(Column column) {
		if(column.getGeoColumnTypeName()!=null && isSdeGeometry(column.getGeoColumnTypeName())) {
			// ... SYSGEO2_POLYGON / SYSGEO2_LINESTRING / SYSGEO2_MULTILINESTRING
			if(column.getColumnTypeName()!=null && column.getColumnTypeName().toUpperCase().contains("SYSGEO2")) {
				return "ST_GEOMFROMTEXT(?)";
			}
			return "ST_GEOMFROMTEXT(?,0)";
		}
		return super.doGetInsertGeoFun(column);
	}

	@Override
	protected boolean destNeedSrid(String sourceColumnTypeName,String destColumnTypeName) {
		// SDE geometries take no SRID on the target, since the insert function supplies it or
		// omits it.
		if(isSdeGeometry(sourceColumnTypeName)) {
			return false;
		}
		return super.destNeedSrid(sourceColumnTypeName, destColumnTypeName);
	}

	@Override
	protected void setPsParamValue(Connection destConnection,PreparedStatement ps, Object value, int paramIndex,
			int columnType, Column destColumn) throws Exception {
		if(value==null){
			setNullValue(ps, value, paramIndex, columnType, destColumn);
		}else if(columnType == Types.JAVA_OBJECT){
			// interval day to second 
			if(destColumn.getColumnTypeName().indexOf("INTERVAL DAY")>-1 && 
					destColumn.getColumnTypeName().indexOf("TO SECOND")>-1) {
				ps.setString(paramIndex, new StringBuilder("INTERVAL '").append(value.toString()).append("' DAY TO SECOND").toString());
			} else if(destColumn.getColumnTypeName().indexOf("INTERVAL YEAR")>-1 && 
					destColumn.getColumnTypeName().indexOf("TO MONTH")>-1) {
				ps.setString(paramIndex, new StringBuilder("INTERVAL '").append(value.toString()).append("' YEAR TO MONTH").toString());
			} else {
			ps.setString(paramIndex, value.toString());
			}
		} else if( columnType==Types.STRUCT || columnType==Types.ARRAY) {
			// Arrays and structs are rebuilt with the destination connection's factories under the
			// destination column's type name, because driver objects from the source connection
			// are passed through unchanged.
			if(value instanceof Array) {
				Object[] attributes = convertStructAttirbutes(destConnection,value,true,destColumn.getColumnTypeName());
				ps.setArray(paramIndex,destConnection.createArrayOf(destColumn.getColumnTypeName(), attributes));
			} else if(value instanceof Struct) {
				Object[] attributes = convertStructAttirbutes(destConnection,value,false,destColumn.getColumnTypeName());
				ps.setObject(paramIndex,destConnection.createStruct(destColumn.getColumnTypeName(), attributes));
			} else {
				super.setPsParamValue(destConnection,ps, value, paramIndex, columnType, destColumn);
			}
		} else {
			super.setPsParamValue(destConnection,ps, value, paramIndex, columnType, destColumn);
		}
	}

	/**
	 * Nested ARRAY and STRUCT attributes are rebuilt recursively on destConnection. LOB attributes
	 * are copied into new LOBs created on destConnection. If getSQLTypeName fails, the source
	 * attribute is left in place. Any other error is rethrown as an unchecked exception.
	 */
	private Object[] convertStructAttirbutes(Connection destConnection,Object value,boolean array,String destTypeName) {
		Object[] attributes = null;
		try {
			// The attribute array returned by the driver is modified in place and then returned.
			if(array) {
				attributes = (Object[])ReflectUtil.executeMethod(value, "getArray");
			} else {
				attributes = (Object[])ReflectUtil.executeMethod(value, "getAttributes");
			}
			if(attributes == null) {
				return attributes;
			}
			for(int j=0;j<attributes.length;j++) {
				Object attr = attributes[j];
				if(attr==null)continue;
				if(attr instanceof Array) {
					Object[] attrs = convertStructAttirbutes(destConnection,attr,true,destTypeName);
					String sqlTypeName = null;
					try {
						sqlTypeName =  (String)ReflectUtil.executeMethod(attr, "getSQLTypeName");
					} catch(Exception e) {
					}
					if(sqlTypeName!=null) {
						// Nested types keep their own type name but take the schema of the outer
						// destination type.
						sqlTypeName = replaceSchema(sqlTypeName,destTypeName);
						attributes[j] = destConnection.createArrayOf(sqlTypeName, attrs);
					}
				} else if(attr instanceof Struct) {
					Object[] attrs = convertStructAttirbutes(destConnection,attr,false,destTypeName);
					String sqlTypeName = null;
					try {
						sqlTypeName =  (String)ReflectUtil.executeMethod(attr, "getSQLTypeName");
					} catch(Exception e) {
					}
					if(sqlTypeName!=null) {
						sqlTypeName = replaceSchema(sqlTypeName,destTypeName);
						attributes[j] = destConnection.createStruct(sqlTypeName, attrs);
					}
				} else if(attr instanceof Clob) {
					String str = JdbcUtil.getClobData((Clob)attr);
					Clob clob = destConnection.createClob();
					clob.setString(1, str);
					attributes[j] = clob;
				} else if(attr instanceof Blob) {
					byte[] data = JdbcUtil.getBlobData((Blob)attr);
					Blob blob = destConnection.createBlob();
					blob.setBytes(1,data);
					attributes[j] = blob;
				}
			}
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
		return attributes;
	}


	/**
	 * With destination "TGT.ADDR_T", source "SRC.PHONE_T" and "PHONE_T" both become "TGT.PHONE_T";
	 * with no dot in the destination name the prefix is empty, so "SRC.PHONE_T" becomes "PHONE_T".
	 */
	private String replaceSchema(String sqlTypeName,String destTypeName) {
		try {
			// schema使用目标的schema
			int destSchemaIndex = destTypeName.indexOf(".");
			String destschema = "";
			if(destSchemaIndex!=-1) {
				destschema = destTypeName.substring(0,destSchemaIndex+1);
			}
			int sourceSchemaIndex = sqlTypeName.indexOf(".");
			if(sourceSchemaIndex==-1) {
				return destschema+sqlTypeName;
			}
			return destschema + sqlTypeName.substring(sourceSchemaIndex+1);
		} catch(Exception e) {
			return sqlTypeName;
		}
	}

	@Override
	public Object convertValue(Object value,Column destColumn) throws Exception {
		if(value==null)return null;
		// Interval handling matches setPsParamValue, producing the literal text instead of binding
		// it.
		if(destColumn.getColumnType() == Types.JAVA_OBJECT){
			if(destColumn.getColumnTypeName().indexOf("INTERVAL DAY")>-1 && 
					destColumn.getColumnTypeName().indexOf("TO SECOND")>-1) {
				return new StringBuilder("INTERVAL '").append(value.toString()).append("' DAY TO SECOND").toString();
			} else if(destColumn.getColumnTypeName().indexOf("INTERVAL YEAR")>-1 && 
					destColumn.getColumnTypeName().indexOf("TO MONTH")>-1) {
				return  new StringBuilder("INTERVAL '").append(value.toString()).append("' YEAR TO MONTH").toString();
			} else {
				return value.toString();
			}
		} else if(value instanceof InputStream) {
			// Streams left over from a failed GB18030 decode are read here with the platform
			// charset.
			return readFromReader(new InputStreamReader((InputStream)value));
		} else if(value instanceof InputStreamReader) {
			return readFromReader((Reader)value);
		}else if(value instanceof Clob) {
			// Same ArrayIndexOutOfBoundsException retry as in getValueFromRs, rethrowing the first
			// exception if the stream read fails.
			try {
				return JdbcUtil.getClobData((Clob)value);
			} catch(ArrayIndexOutOfBoundsException e) {
				try {
					return readFromReader(((Clob)value).getCharacterStream());
				} catch (Exception e1) {
					throw e;
				}
			}
		}
		return super.convertValue(value, destColumn);
	}


	private boolean isSdeGeometry(String columnTypeName) {
		return ((OracleDialect)transformer.getSourceDialect()).isSdeGeometry(columnTypeName);
	}

	@Override
	protected void processDoExpException(Throwable e,
			Connection sourceConnection,int seqNo,List<Object[]> nextRow) throws Throwable {
		// After an OutOfMemoryError the source connection is marked usable again reflectively,
		// ignoring failure, before the base class handles the error.
		if(e instanceof OutOfMemoryError) {
			// dm7 set isUsable to true
			try {
				ReflectUtil.executeMethod(sourceConnection, "setUsable", new Class<?>[] {boolean.class},new Object[] {true});
			} catch (Exception e1) {
			}
		}
		super.processDoExpException(e, sourceConnection, seqNo, nextRow);
	}

	@Override
	protected boolean needCloseConnection(Session connection, boolean source) {
		// 源连接不可用时需要关闭
		boolean isUsable = true;
		// Only the source connection is probed; if the reflective isUsable call fails it counts as
		// usable, and the connection is closed when unusable or when the base class asks for it.
		if(source) {
			try {
				isUsable = (boolean)ReflectUtil.executeMethod(connection.getConnection(), "isUsable");
			} catch (Throwable e1) {
			}
		} 
		if(isUsable && !super.needCloseConnection(connection, source)) {
			return false;
		} 
		return true;
	}
	
	@Override
	protected boolean needRownumWhenPage() {
		return false;
	}
	
	
	@Override
	protected DmFldrConfig buildFldrConfig() {
		DmFldrConfig config=  super.buildFldrConfig();
		String [] dataFormats = new String [destColumns.length];
		// Only destination columns mapped to a TIMESTAMP WITH TIME ZONE source get a format; other
		// entries stay null.
		for(int i=0;i<destColumns.length;i++) {
			Column sourceColumn = ((TransformItem)item).getColumnsMap().get(destColumns[i]);
			if(sourceColumn!=null) {
				if( sourceColumn.getColumnType() == -101 ) {
					dataFormats[i] = getTimestampWithZoneFormart(sourceColumn);
				}
			}
		}
		config.setDataFormats(dataFormats);
		return config;
	}
}
