/*
 * Implements the loader by creating a driver statement class through reflection with the
 * connection's class loader, then driving it through reflective method calls and field reads. The
 * constructor turns the config into a property map and statement settings. executeBatch hands each
 * batch to the statement's asynchronous batch execution, while committed and error counts are read
 * back from the statement's own members.
 */
package com.norrolix.dts.core.fldr;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.dts.core.function.ExBiFuntion;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DMFldrPropertyItem;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.IPluginer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

public class JavaFldr implements IDmFldr {

	private PreparedStatement statement;

	private long sendRows = 0;

	private Map<String, String> fldrConfigMap = new HashMap<String, String>();

	/**
	 * Filled per column from the config, or null when any column has index -1, which selects the
	 * setBatchData form without indexes.
	 */
	private int[] columnIndexes;
	
	private Connection conn;

	JavaFldr(Session session, DmFldrConfig config, String fldrPropertyStr) {
		fldrConfigMap.put("schemaName", config.getSchemaName());
		fldrConfigMap.put("tableName", config.getTableName());
		fldrConfigMap.put("setIdentity", config.isSetIdentity() ? "1" : "0");
		fldrConfigMap.put("maxErrorNum", config.getErrorsPermit() == 0 ? "1" : "-1");
		fldrConfigMap.put("logFileName", config.getBadFile());
		fldrConfigMap.put("parallelFlag", config.isParallel() ? "1" : "0");

		Column[] columns = config.getColumns();
		columnIndexes = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			int columnIndex = columns[i].getColumnIndex();
			if (columnIndex == -1) {
				columnIndexes = null;
				break;
			}
			columnIndexes[i] = columns[i].getColumnIndex();
		}
		conn = session.getConnection();
		// The class is loaded through the connection's class loader, so it has to be reachable
		// from wherever that connection's driver was loaded.
		statement = (PreparedStatement) ReflectUtil.newInstance("dm.jdbc.plugin.fldr.FldrStatement", new Class[] { conn.getClass(), Map.class },
				new Object[] { conn, fldrConfigMap }, session.getConnection().getClass().getClassLoader());
		ReflectUtil.executeMethod(statement, "setBatchQueue", new Class[] { int.class }, new Object[] { config.getTaskThreadNum() });
		ReflectUtil.executeMethod(statement, "setBindExecutor", new Class[] { int.class }, new Object[] { config.getTaskThreadNum() });
		ReflectUtil.executeMethod(statement, "setReconnectTimes", new Class[] { int.class }, new Object[] { config.getReconn() });
		// Positive reconnect times are multiplied by 1000, so 3 becomes 3000; zero and negative
		// values pass through.
		ReflectUtil.executeMethod(statement, "setConnInterval", new Class[] { int.class },
				new Object[] { config.getReconnTime() > 0 ? config.getReconnTime() * 1000 : config.getReconnTime() });
	}

	@Override
	public long getCommitRow() throws Exception {
		// The reflective result is cast to int before widening to long, and a null result counts
		// as 0.
		Object sendRows = ReflectUtil.executeMethod(statement, "getCommittedRows");
		if (sendRows != null) {
			return Long.valueOf((int) sendRows);
		}
		return 0;
	}

	@Override
	public void close() throws IOException {
		// If closing the statement fails, the connection is closed and cleared and the error is
		// rethrown; otherwise the connection commits, with a commit failure wrapped in an
		// IOException.
		try {
			statement.close();
		} catch (Exception e) {
			MiscUtil.close(conn);
			conn = null;
			throw new IOException(e);
		}
		if(conn != null) {
			try {
				conn.commit();
			}catch(SQLException e ) {
				throw new IOException(e);
			}
		}
	}

	public void cancel() {
		try {
			// Any failure here is ignored.
			ReflectUtil.executeMethod(statement, "asyncCancel");
		} catch (Exception e) {
		}
	}

	@Override
	public String getErrorMsg() {
		// Reads the statement's asyncErr field; a value that is not an Exception yields null, the
		// same as no error.
		Object exception = ReflectUtil.getFieldValue(statement, "asyncErr");
		if (exception != null && exception instanceof Exception) {
			return ((Exception) exception).getMessage();
		}
		return null;
	}

	@Override
	public long getSendRows() {
		return sendRows;
	}

	@Override
	public long getErrorRows() {
		Object errorRows = ReflectUtil.getFieldValue(statement, "curErrorNum");
		if (errorRows != null) {
			// The field is read as an AtomicInteger.
			return ((AtomicInteger) errorRows).longValue();
		}
		return 0;
	}

	@Override
	public long executeBatch(int threadNo, int seqNo, Object[][] rows, ExBiFuntion<Object, Column, Object> convert, BiFunction<Object[], Throwable, Boolean> exceptionFun) throws Throwable {
		if (columnIndexes == null) {
			ReflectUtil.executeMethod(statement, "setBatchData", new Class[] { rows.getClass(), int.class }, new Object[] { rows, seqNo });
		} else {
			ReflectUtil.executeMethod(statement, "setBatchData", new Class[] { columnIndexes.getClass(), rows.getClass(), int.class },
					new Object[] { columnIndexes, rows, seqNo });
		}
		ReflectUtil.executeMethod(statement, "asyncExecuteBatch");
		// Counts rows handed to the asynchronous send, not rows committed; commit reports those.
		sendRows += rows.length;
		return rows.length;
	}

	@Override
	public long commit() {
		try {
			// Any failure in reading the committed count yields 0.
			return getCommitRow();
		} catch (Exception e) {
			return 0;
		}
	}

	public static DMFldrPropertyItem[] getSupportItems() {
		// Empty, so parseProperties returns an empty list for this loader.
		return new DMFldrPropertyItem[0];
	}

	@Override
	public long setControl(IPluginer pluginer, TransformItem transformItemList) {
		return 0;
	}

}
