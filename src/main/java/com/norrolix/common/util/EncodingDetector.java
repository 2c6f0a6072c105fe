package com.norrolix.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Guesses the encoding of a text file from its first bytes. A byte order mark decides first;
 * then text that is valid UTF-8 (plain ASCII included) is UTF-8; otherwise two-byte Chinese
 * text is told apart as Big5 or GB18030 by which of them its byte pairs fit better, and bytes
 * that fit neither are ISO-8859-1. The result indexes Encoding.javaname.
 */
public class EncodingDetector extends Encoding {

	/** bytes read when the caller gives no limit */
	private static final int DEFAULT_SAMPLE_SIZE = 64 * 1024;

	public int detectEncoding(File file) {
		return detectEncoding(file, DEFAULT_SAMPLE_SIZE);
	}

	/**
	 * Detects the encoding from at most maxBytes bytes of the file. A file that cannot be read
	 * counts as UTF-8.
	 */
	public int detectEncoding(File file, int maxBytes) {
		byte[] sample = new byte[Math.max(maxBytes, 4)];
		int count = 0;
		try (InputStream in = new FileInputStream(file)) {
			int read;
			while (count < sample.length && (read = in.read(sample, count, sample.length - count)) > 0) {
				count += read;
			}
		} catch (IOException e) {
			return UTF8;
		}
		return detectEncoding(sample, count);
	}

	private int detectEncoding(byte[] bytes, int length) {
		if (length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
			return UTF8;
		}
		if (length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) {
			return UTF16LE;
		}
		if (length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) {
			return UTF16BE;
		}
		if (isUtf8(bytes, length)) {
			return UTF8;
		}
		int gbScore = 0;
		int big5Score = 0;
		boolean gbValid = true;
		for (int i = 0; i < length; i++) {
			int lead = bytes[i] & 0xFF;
			if (lead < 0x80) {
				continue;
			}
			if (i + 1 >= length) {
				break;
			}
			int trail = bytes[i + 1] & 0xFF;
			if (lead < 0x81 || lead == 0xFF || trail < 0x30 || trail == 0x7F || trail == 0xFF) {
				gbValid = false;
				break;
			}
			// GB2312 hanzi area
			if (lead >= 0xB0 && lead <= 0xF7 && trail >= 0xA1 && trail <= 0xFE) {
				gbScore++;
			}
			// Big5 frequent hanzi area
			if (lead >= 0xA4 && lead <= 0xC6 && ((trail >= 0x40 && trail <= 0x7E) || (trail >= 0xA1 && trail <= 0xFE))) {
				big5Score++;
			}
			// a GB18030 four-byte sequence has a digit second byte
			i += (trail >= 0x30 && trail <= 0x39) ? 3 : 1;
		}
		if (!gbValid) {
			return ISO8859_1;
		}
		return big5Score > gbScore ? BIG5 : GB18030;
	}

	/**
	 * Whether the bytes are well-formed UTF-8; a sequence cut off by the end of the sample is
	 * accepted.
	 */
	private boolean isUtf8(byte[] bytes, int length) {
		int i = 0;
		while (i < length) {
			int b = bytes[i] & 0xFF;
			int more;
			if (b < 0x80) {
				more = 0;
			} else if (b >= 0xC2 && b <= 0xDF) {
				more = 1;
			} else if (b >= 0xE0 && b <= 0xEF) {
				more = 2;
			} else if (b >= 0xF0 && b <= 0xF4) {
				more = 3;
			} else {
				return false;
			}
			for (int j = 1; j <= more; j++) {
				if (i + j >= length) {
					return true;
				}
				if ((bytes[i + j] & 0xC0) != 0x80) {
					return false;
				}
			}
			i += more + 1;
		}
		return true;
	}
}
