package com.norrolix.common.util;

import java.io.ByteArrayOutputStream;

/**
 * A Base64 coder (RFC 4648 alphabet, '=' padding) that can also encode a stream piece by
 * piece: update returns the text of the whole 3-byte groups seen so far and keeps the rest,
 * doFinal writes the rest with padding. The pieces joined equal encode of all bytes. One
 * instance serves one stream at a time; encode and decode do not touch the stream state.
 */
public class Base64 {

	private final ByteArrayOutputStream pending = new ByteArrayOutputStream(3);

	private Base64() {
	}

	public static Base64 newInstance() {
		return new Base64();
	}

	/**
	 * The Base64 text of all the bytes.
	 */
	public String encode(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * The bytes of a Base64 text; line breaks and other white space are ignored.
	 */
	public byte[] decode(String text) {
		if (text == null) {
			return null;
		}
		return java.util.Base64.getMimeDecoder().decode(text);
	}

	/**
	 * Adds bytes to the stream and returns the text of the complete groups; null bytes add
	 * nothing.
	 */
	public String update(byte[] bytes) {
		if (bytes != null) {
			pending.write(bytes, 0, bytes.length);
		}
		byte[] all = pending.toByteArray();
		int whole = all.length - all.length % 3;
		pending.reset();
		pending.write(all, whole, all.length - whole);
		if (whole == 0) {
			return "";
		}
		return java.util.Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(all, whole));
	}

	/**
	 * Ends the stream: the text of the bytes still held, padded. The instance can then start a
	 * new stream.
	 */
	public String doFinal() {
		byte[] rest = pending.toByteArray();
		pending.reset();
		return java.util.Base64.getEncoder().encodeToString(rest);
	}
}
