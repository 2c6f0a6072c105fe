package com.norrolix.common.util;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Reads large objects into memory.
 */
public class JdbcUtil {

	private JdbcUtil() {
	}

	/**
	 * All bytes of the BLOB; null for null.
	 */
	public static byte[] getBlobData(Blob blob) throws SQLException {
		if (blob == null) {
			return null;
		}
		return getBlobData(blob, 1, blob.length());
	}

	/**
	 * At most length bytes of the BLOB from position (the first byte is 1).
	 */
	public static byte[] getBlobData(Blob blob, long position, long length) throws SQLException {
		if (blob == null) {
			return null;
		}
		long size = Math.max(0, Math.min(length, blob.length() - position + 1));
		if (size > Integer.MAX_VALUE) {
			throw new SQLException("BLOB too large to read into memory: " + size);
		}
		return size == 0 ? new byte[0] : blob.getBytes(position, (int) size);
	}

	/**
	 * All text of the CLOB; null for null.
	 */
	public static String getClobData(Clob clob) throws SQLException {
		if (clob == null) {
			return null;
		}
		return getClobData(clob, 1, clob.length());
	}

	/**
	 * At most length characters of the CLOB from position (the first character is 1).
	 */
	public static String getClobData(Clob clob, long position, long length) throws SQLException {
		if (clob == null) {
			return null;
		}
		long size = Math.max(0, Math.min(length, clob.length() - position + 1));
		if (size > Integer.MAX_VALUE) {
			throw new SQLException("CLOB too large to read into memory: " + size);
		}
		return size == 0 ? "" : clob.getSubString(position, (int) size);
	}
}
