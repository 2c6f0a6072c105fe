/*
 * Computes upper-case hex MD5 digests of a byte array or of a list of values, with one instance
 * per thread held in a ThreadLocal. Each digest call resets the MessageDigest in a finally block,
 * so a failed call leaves no state for the next one. The values are fed into one digest without
 * separators: null as the UTF-8 bytes of "<NULL>", a byte[] as is, and anything else as the UTF-8
 * bytes of its string form. As a result, ("ab","c") and ("a","bc") hash the same.
 */
package com.norrolix.dts.core.util;

import com.norrolix.common.util.StringEncoder;

import java.security.MessageDigest;

/**
 * MD5加密
 * 
 */
public class MD5 {
	private final MessageDigest md5digest;
	private static final String HEX_DIGITS = "0123456789ABCDEF";
	private static final char[] HEX_CHARS = HEX_DIGITS.toCharArray();
	private StringEncoder encoder;
	public static final String NULL_STR = "<NULL>";
	/**
	 * Static, but assigned again by every constructor call, that is once per thread.
	 */
	public static byte[] NULL_BYTES;

	private static final ThreadLocal<MD5> LOCAL_MD5 = new ThreadLocal<MD5>() {
		@Override
		protected MD5 initialValue() {
			return new MD5();
		}
	};

	private MD5() {
		try {
			// 该对象不是线程安全的，因此ThreadLocal来存放每个线程单独的实例
			md5digest = MessageDigest.getInstance("MD5");
			encoder = StringEncoder.getInstance("UTF-8");
			NULL_BYTES = encoder.getBytes(NULL_STR);
		} catch (Exception e) {
			// Any setup failure becomes a RuntimeException without its cause attached.
			throw new RuntimeException("new MD5 fail!");
		}
	}

	private String doGetMD5String(byte[] bytes) {
		try {
			md5digest.update(bytes);
			byte[] md = md5digest.digest();
			return bytesToHexString(md);
		} finally {
			md5digest.reset();
		}
	}

	private String doGetMd5String(Object... values) {
		try {
			for (Object val : values) {
				if (val == null) {
					md5digest.update(NULL_BYTES);
					continue;
				}
				if (val instanceof String) {
					md5digest.update(encoder.getBytes((String) val));
				} else if (val instanceof byte[]) {
					md5digest.update((byte[]) val);
				} else {
					md5digest.update(encoder.getBytes(val.toString()));
				}
			}

			byte[] md = md5digest.digest();
			return bytesToHexString(md);
		} finally {
			md5digest.reset();
		}

	}

	/**
	 * Each byte gives two digits. For byte -1 the shift sign-extends, but the mask leaves 15 in
	 * both nibbles, giving "FF". Null input gives null and empty input gives "".
	 */
	public final String bytesToHexString(byte[] bs) {
		if (bs == null)
			return null;
		if (bs.length == 0)
			return "";
		final StringBuilder ret = new StringBuilder(2 * bs.length);

		for (byte b : bs) {

			ret.append(HEX_CHARS[(b >> 4) & 0x0f]);
			ret.append(HEX_CHARS[b & 0x0f]);
		}

		return ret.toString();
	}

	public static final String getMd5String(Object... values) {
		return LOCAL_MD5.get().doGetMd5String(values);
	}

	/**
	 * A single byte[] argument resolves to this overload rather than the varargs one, and both
	 * hash the same bytes.
	 */
	public static final String getMd5String(byte[] bytes) {
		return LOCAL_MD5.get().doGetMD5String(bytes);
	}
}
