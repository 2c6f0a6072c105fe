package com.norrolix.common.util.buffer;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A byte buffer with separate read and write positions. Ints take four bytes, most significant
 * first; a string with length is its byte count as an int followed by its bytes, and a null
 * string is written with the length -1.
 */
public class Buffer {

	private byte[] bytes;

	/** end of the written data */
	private int length;

	/** next byte to read */
	private int position;

	private final boolean growable;

	private Buffer(byte[] bytes, int length, boolean growable, int position) {
		this.bytes = bytes;
		this.length = length;
		this.growable = growable;
		this.position = position;
	}

	/**
	 * An empty buffer for writing.
	 * 
	 * @param capacity initial size in bytes
	 * @param growable whether writing past the capacity enlarges the buffer instead of failing
	 * @param position where reading starts
	 */
	public static Buffer allocate(int capacity, boolean growable, int position) {
		return new Buffer(new byte[capacity], 0, growable, position);
	}

	/**
	 * A buffer over existing bytes for reading; all of them count as written.
	 * 
	 * @param bytes the data, not copied
	 * @param growable whether later writes may enlarge the buffer
	 * @param position where reading starts
	 */
	public static Buffer wrap(byte[] bytes, boolean growable, int position) {
		return new Buffer(bytes, bytes.length, growable, position);
	}

	/**
	 * The number of bytes written.
	 */
	public int length() {
		return length;
	}

	/**
	 * A copy of count bytes from offset.
	 */
	public byte[] getBytes(int offset, int count) {
		if (offset < 0 || count < 0 || offset + count > length) {
			throw new IndexOutOfBoundsException("offset " + offset + ", count " + count + ", length " + length);
		}
		return Arrays.copyOfRange(bytes, offset, offset + count);
	}

	public void writeInt(int value) {
		ensureCapacity(4);
		bytes[length++] = (byte) (value >>> 24);
		bytes[length++] = (byte) (value >>> 16);
		bytes[length++] = (byte) (value >>> 8);
		bytes[length++] = (byte) value;
	}

	public int readInt() {
		checkReadable(4);
		int value = ((bytes[position] & 0xFF) << 24) | ((bytes[position + 1] & 0xFF) << 16)
				| ((bytes[position + 2] & 0xFF) << 8) | (bytes[position + 3] & 0xFF);
		position += 4;
		return value;
	}

	/**
	 * Writes the byte count of the text in the encoding, then the bytes.
	 */
	public void writeStringWithLength(String str, String encoding) {
		if (str == null) {
			writeInt(-1);
			return;
		}
		byte[] data = str.getBytes(Charset.forName(encoding));
		writeInt(data.length);
		ensureCapacity(data.length);
		System.arraycopy(data, 0, bytes, length, data.length);
		length += data.length;
	}

	/**
	 * Reads what writeStringWithLength wrote.
	 */
	public String readStringWithLength(String encoding) {
		int count = readInt();
		if (count < 0) {
			return null;
		}
		checkReadable(count);
		String str = new String(bytes, position, count, Charset.forName(encoding));
		position += count;
		return str;
	}

	private void ensureCapacity(int count) {
		if (length + count <= bytes.length) {
			return;
		}
		if (!growable) {
			throw new IndexOutOfBoundsException("Buffer is full: capacity " + bytes.length);
		}
		bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, length + count));
	}

	private void checkReadable(int count) {
		if (position + count > length) {
			throw new IndexOutOfBoundsException("Read past the end of the buffer: " + (position + count) + " > " + length);
		}
	}
}
