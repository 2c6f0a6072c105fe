package com.norrolix.common.util;

import java.nio.charset.Charset;

/**
 * Reads and writes ints and strings in byte arrays. Ints take four bytes, most significant
 * first.
 */
public class ByteUtil {

	private ByteUtil() {
	}

	/**
	 * The four bytes of the int.
	 */
	public static byte[] fromInt(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/**
	 * The int in the first four bytes.
	 */
	public static int toInt(byte[] bytes) {
		return getInt(bytes, 0);
	}

	/**
	 * The int in the four bytes at offset.
	 */
	public static int getInt(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16) | ((bytes[offset + 2] & 0xFF) << 8)
				| (bytes[offset + 3] & 0xFF);
	}

	/**
	 * Copies value into bytes at offset.
	 */
	public static void setBytes(byte[] bytes, int offset, byte[] value) {
		System.arraycopy(value, 0, bytes, offset, value.length);
	}

	/**
	 * A copy of length bytes from offset.
	 */
	public static byte[] getBytes(byte[] bytes, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(bytes, offset, result, 0, length);
		return result;
	}

	/**
	 * The text of length bytes from offset in the encoding; an unknown encoding throws
	 * IllegalArgumentException.
	 */
	public static String getString(byte[] bytes, int offset, int length, String encoding) {
		return new String(bytes, offset, length, Charset.forName(encoding));
	}
}
