package com.norrolix.common.util;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Encodes strings to the bytes of one charset. Instances are shared per charset and may be used
 * by several threads.
 */
public class StringEncoder {

	private static final Map<String, StringEncoder> ENCODERS = new ConcurrentHashMap<String, StringEncoder>();

	private final Charset charset;

	private StringEncoder(Charset charset) {
		this.charset = charset;
	}

	/**
	 * The encoder of the charset; an unknown name throws IllegalArgumentException.
	 */
	public static StringEncoder getInstance(String charsetName) {
		return ENCODERS.computeIfAbsent(charsetName, name -> new StringEncoder(Charset.forName(name)));
	}

	public byte[] getBytes(String str) {
		return str.getBytes(charset);
	}
}
