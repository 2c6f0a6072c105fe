package com.norrolix.common.util;

/**
 * The text encodings EncodingDetector tells apart. A detected type is an index into javaname,
 * which holds the Java charset name to read the text with.
 */
public class Encoding {

	public static final int GB18030 = 0;

	public static final int BIG5 = 1;

	public static final int UTF8 = 2;

	public static final int UTF16LE = 3;

	public static final int UTF16BE = 4;

	public static final int ISO8859_1 = 5;

	/**
	 * Java charset names, indexed by type.
	 */
	public static final String[] javaname = { "GB18030", "Big5", "UTF-8", "UTF-16LE", "UTF-16BE", "ISO-8859-1" };
}
