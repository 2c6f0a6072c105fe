package com.norrolix.tool.dialog;

import com.norrolix.common.persistence.model.SQLColumn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * The value of one table cell and its column, as shown by TableViewContentDialog. It reads the
 * value as text or as bytes, LOBs only up to a limit.
 */
public class TableViewContentOperator {

	private SQLColumn sqlColumn;

	private Object data;

	public SQLColumn getSqlColumn() {
		return sqlColumn;
	}

	public void setSqlColumn(SQLColumn sqlColumn) {
		this.sqlColumn = sqlColumn;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Whether the value is binary (byte[] or a BLOB), to be shown as bytes.
	 */
	public boolean isBinary() {
		return data instanceof byte[] || data instanceof Blob;
	}

	/**
	 * Length of the whole value: characters of a text, bytes of a binary value; 0 for NULL.
	 */
	public long getLength() throws SQLException {
		if (data == null) {
			return 0;
		}
		if (data instanceof byte[]) {
			return ((byte[]) data).length;
		}
		if (data instanceof Blob) {
			return ((Blob) data).length();
		}
		if (data instanceof Clob) {
			return ((Clob) data).length();
		}
		return String.valueOf(data).length();
	}

	/**
	 * The value as text, at most maxChars characters of it; null for NULL. A CLOB is read only as
	 * far as needed.
	 */
	public String getText(int maxChars) throws SQLException {
		if (data == null) {
			return null;
		}
		if (data instanceof Clob) {
			Clob clob = (Clob) data;
			return clob.getSubString(1, (int) Math.min(clob.length(), maxChars));
		}
		String text = String.valueOf(data);
		return text.length() > maxChars ? text.substring(0, maxChars) : text;
	}

	/**
	 * The bytes of a binary value, at most maxBytes of them; null for NULL or a value that is not
	 * binary.
	 */
	public byte[] getBytes(int maxBytes) throws SQLException {
		if (data instanceof byte[]) {
			byte[] bytes = (byte[]) data;
			if (bytes.length <= maxBytes) {
				return bytes;
			}
			byte[] part = new byte[maxBytes];
			System.arraycopy(bytes, 0, part, 0, maxBytes);
			return part;
		}
		if (data instanceof Blob) {
			Blob blob = (Blob) data;
			return blob.getBytes(1, (int) Math.min(blob.length(), maxBytes));
		}
		return null;
	}

	/**
	 * Writes the value to a file: the bytes of a binary value, else the text in UTF-8. At most
	 * maxSize bytes or characters are written; NULL writes an empty file.
	 */
	public void save(File file, int maxSize) throws IOException, SQLException {
		if (isBinary()) {
			Files.write(file.toPath(), getBytes(maxSize));
		} else {
			String text = getText(maxSize);
			Files.write(file.toPath(), (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
		}
	}
}
