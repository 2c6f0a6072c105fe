package com.norrolix.common.util;

import com.norrolix.common.cutil.CStringUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * String helpers: the checks of CStringUtil plus replacing, padding, hex, digests, a small SQL
 * tokenizer and the symmetric encryption used for passwords stored in task files and passed to
 * child processes.
 */
public class StringUtil extends CStringUtil {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * The yes and no texts, indexed 0 for yes and 1 for no.
	 */
	public static final String[] strYN = { "Y", "N" };

	private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

	/** AES in CBC mode; every encrypted text starts with its IV, derived from the key and the text. */
	private static final String CIPHER = "AES/CBC/PKCS5Padding";

	private static final int IV_LENGTH = 16;

	/**
	 * The key used when the caller gives none. An installed service key with an empty engine
	 * falls back to the same name, so both forms give the same result.
	 */
	private static final String DEFAULT_KEY = StringUtil.class.getName();

	protected StringUtil() {
	}

	/**
	 * String form of a value; null stays null.
	 */
	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * Joins the items with the separator; null items are written as "null".
	 */
	public static String join(Object[] items, String separator) {
		if (items == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				builder.append(separator);
			}
			builder.append(items[i]);
		}
		return builder.toString();
	}

	/**
	 * The text repeated count times; a count below one gives "".
	 */
	public static String repeat(String str, int count) {
		if (str == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			builder.append(str);
		}
		return builder.toString();
	}

	/**
	 * Appends str count times to builder, e.g. an indent of 20 blanks.
	 */
	public static StringBuilder append(StringBuilder builder, String str, int count) {
		for (int i = 0; i < count; i++) {
			builder.append(str);
		}
		return builder;
	}

	/**
	 * Left-pads the number text with '0' up to length; longer text is returned unchanged.
	 */
	public static String fillZero(String str, int length) {
		if (str == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(length);
		for (int i = str.length(); i < length; i++) {
			builder.append('0');
		}
		return builder.append(str).toString();
	}

	/**
	 * Removes trailing white space only.
	 */
	public static String rightTrim(String str) {
		if (str == null) {
			return null;
		}
		int end = str.length();
		while (end > 0 && Character.isWhitespace(str.charAt(end - 1))) {
			end--;
		}
		return str.substring(0, end);
	}

	/**
	 * Replaces the first max occurrences of search (all of them when max is negative). The
	 * search text is plain text, not a pattern.
	 */
	public static String replace(String text, String search, String replacement, int max) {
		if (isEmpty(text) || isEmpty(search) || replacement == null || max == 0) {
			return text;
		}
		int start = 0;
		int end = text.indexOf(search, start);
		if (end < 0) {
			return text;
		}
		StringBuilder builder = new StringBuilder(text.length());
		while (end >= 0) {
			builder.append(text, start, end).append(replacement);
			start = end + search.length();
			if (--max == 0) {
				break;
			}
			end = text.indexOf(search, start);
		}
		return builder.append(text.substring(start)).toString();
	}

	/**
	 * Replaces every match of the regular expression. The replacement follows Matcher rules, so
	 * "\\." gives a plain dot. Case-insensitive unless caseSensitive is set.
	 */
	public static String replaceAll(String text, String regex, String replacement, boolean caseSensitive) {
		if (text == null || regex == null) {
			return text;
		}
		Pattern pattern = caseSensitive ? Pattern.compile(regex) : Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		return pattern.matcher(text).replaceAll(replacement == null ? "" : replacement);
	}

	/**
	 * Upper-cases every match of the regular expression and leaves the rest as it is, e.g. the
	 * quoted names of a definition.
	 */
	public static String replaceAllToUpperCase(String text, String regex, boolean caseSensitive) {
		if (text == null || regex == null) {
			return text;
		}
		Pattern pattern = caseSensitive ? Pattern.compile(regex) : Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher matcher = pattern.matcher(text);
		StringBuilder builder = new StringBuilder(text.length());
		int start = 0;
		while (matcher.find()) {
			builder.append(text, start, matcher.start()).append(matcher.group().toUpperCase());
			start = matcher.end();
		}
		return builder.append(text.substring(start)).toString();
	}

	/**
	 * Whether the text is a plain unsigned number: digits with at most one decimal point
	 * between them.
	 */
	public static boolean isNumerical(String str) {
		return str != null && str.matches("\\d+(\\.\\d+)?");
	}

	/**
	 * Whether every character is a digit. Empty text is not.
	 */
	public static boolean isDigit(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether Double.parseDouble accepts the trimmed text.
	 */
	public static boolean isDouble(String str) {
		if (isEmpty(str)) {
			return false;
		}
		try {
			Double.parseDouble(str.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Re-decodes text that was decoded with the wrong charset: its srcCharset bytes are read as
	 * destCharset.
	 */
	public static String formatCharset(String str, String srcCharset, String destCharset) throws UnsupportedEncodingException {
		if (str == null) {
			return null;
		}
		return new String(str.getBytes(srcCharset), destCharset);
	}

	/**
	 * A byte size with its unit, e.g. 1536 gives "1.50KB". With ceil set the value is rounded
	 * up to a whole number of that unit ("2KB"), as sizes to be provided are.
	 */
	public static String getSizeWithUnit(long size, boolean ceil) {
		int unit = 0;
		BigDecimal value = BigDecimal.valueOf(size);
		BigDecimal k = BigDecimal.valueOf(1024);
		while (value.abs().compareTo(k) >= 0 && unit < SIZE_UNITS.length - 1) {
			value = value.divide(k);
			unit++;
		}
		if (ceil) {
			value = value.setScale(0, RoundingMode.CEILING);
		} else {
			value = value.setScale(unit == 0 ? 0 : 2, RoundingMode.HALF_UP);
		}
		return value.toPlainString() + SIZE_UNITS[unit];
	}

	public static String getSizeWithUnit(long size) {
		return getSizeWithUnit(size, false);
	}

	/**
	 * Upper-case hex of the bytes, e.g. {0x0D, 0x0A} gives "0D0A".
	 */
	public static String bytesToHexString(byte[] bytes) {
		return bytesToHexString(bytes, false);
	}

	/**
	 * Upper-case hex of the bytes, with the "0x" prefix of a binary literal when prefix is set.
	 */
	public static String bytesToHexString(byte[] bytes, boolean prefix) {
		if (bytes == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(bytes.length * 2 + 2);
		if (prefix) {
			builder.append("0x");
		}
		for (byte b : bytes) {
			builder.append(HEX_CHARS[(b >> 4) & 0x0F]).append(HEX_CHARS[b & 0x0F]);
		}
		return builder.toString();
	}

	/**
	 * Reverses bytesToHexString. A "0x" prefix is skipped, either case is accepted and an odd
	 * length is read as if it had a leading '0'.
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		String str = hex.trim();
		if (str.startsWith("0x") || str.startsWith("0X")) {
			str = str.substring(2);
		}
		if (str.length() % 2 != 0) {
			str = "0" + str;
		}
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(str.charAt(i * 2), 16);
			int low = Character.digit(str.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Invalid hex string: " + hex);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; null stays null.
	 */
	public static String md5(String str) {
		if (str == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			return bytesToHexString(digest).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Encrypts with the default key. See encrypt(String, String).
	 */
	public static String encrypt(String text) {
		return encrypt(text, DEFAULT_KEY);
	}

	/**
	 * Encrypts the text with AES under a key derived from keyText (SHA-256). The result is the
	 * hex of an IV (an HMAC of the text under the same key) followed by the cipher text, so it is
	 * safe in XML attributes and on command lines, and the same text and key always give the same
	 * result. Null stays null.
	 */
	public static String encrypt(String text, String keyText) {
		if (text == null) {
			return null;
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(createKey(keyText));
			byte[] iv = Arrays.copyOf(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), IV_LENGTH);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, createKey(keyText), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return bytesToHexString(result);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("encrypt fail!", e);
		}
	}

	/**
	 * Decrypts what encrypt(String) produced.
	 */
	public static String decrypt(String text) {
		return decrypt(text, DEFAULT_KEY);
	}

	/**
	 * Decrypts what encrypt(String, String) produced with the same keyText. Null stays null;
	 * text that is not such a value, or a wrong key, throws IllegalArgumentException.
	 */
	public static String decrypt(String text, String keyText) {
		if (text == null) {
			return null;
		}
		if (text.length() == 0) {
			return "";
		}
		try {
			byte[] bytes = hexStringToBytes(text);
			if (bytes.length <= IV_LENGTH) {
				throw new IllegalArgumentException("Not an encrypted text");
			}
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, createKey(keyText), new IvParameterSpec(bytes, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("decrypt fail!", e);
		}
	}

	private static SecretKeySpec createKey(String keyText) throws NoSuchAlgorithmException {
		String key = isEmpty(keyText) ? DEFAULT_KEY : keyText;
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, 0, 16, "AES");
	}

	/**
	 * Splits SQL text into tokens. With keepBlank the white space and comment tokens are kept,
	 * so joining all values gives the text back; without it they are left out.
	 */
	public static List<LVal> lex(String text, boolean keepBlank) {
		List<LVal> tokens = new ArrayList<LVal>();
		if (text == null) {
			return tokens;
		}
		int length = text.length();
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			int end;
			LVal.Type type;
			if (Character.isWhitespace(c)) {
				end = i + 1;
				while (end < length && Character.isWhitespace(text.charAt(end))) {
					end++;
				}
				type = LVal.Type.SPACE;
			} else if (c == '-' && i + 1 < length && text.charAt(i + 1) == '-') {
				end = text.indexOf('\n', i);
				end = end < 0 ? length : end;
				type = LVal.Type.COMMENT;
			} else if (c == '/' && i + 1 < length && text.charAt(i + 1) == '*') {
				end = text.indexOf("*/", i + 2);
				end = end < 0 ? length : end + 2;
				type = LVal.Type.COMMENT;
			} else if (c == '\'') {
				end = quotedEnd(text, i, '\'');
				type = LVal.Type.STRING;
			} else if (c == '"' || c == '`') {
				end = quotedEnd(text, i, c);
				type = LVal.Type.LITERAL;
			} else if (c == '[') {
				end = text.indexOf(']', i);
				end = end < 0 ? length : end + 1;
				type = LVal.Type.LITERAL;
			} else if (isWordChar(c)) {
				end = i + 1;
				while (end < length && isWordChar(text.charAt(end))) {
					end++;
				}
				type = LVal.Type.LITERAL;
			} else {
				end = i + 1;
				type = LVal.Type.SYMBOL;
			}
			if (keepBlank || (type != LVal.Type.SPACE && type != LVal.Type.COMMENT)) {
				tokens.add(new LVal(text.substring(i, end), type));
			}
			i = end;
		}
		return tokens;
	}

	/**
	 * The token texts of lex. A double-quoted name made of several dotted parts stays one
	 * token. With unquote the quotes of quoted names are removed and doubled quotes inside them
	 * made single; toUpperCase upper-cases the unquoted words and symbols; comments are kept
	 * only with keepComment (and keepBlank).
	 */
	public static List<String> lex(String text, boolean keepBlank, boolean unquote, boolean toUpperCase, boolean keepComment) {
		List<String> words = new ArrayList<String>();
		for (LVal token : lex(text, keepBlank)) {
			if (token.type == LVal.Type.COMMENT && !keepComment) {
				continue;
			}
			String word = token.value;
			if (token.type == LVal.Type.LITERAL && word.length() >= 2) {
				char quote = word.charAt(0);
				if (quote == '"' || quote == '`') {
					if (unquote) {
						word = word.substring(1, word.length() - 1).replace(String.valueOf(quote) + quote, String.valueOf(quote));
					}
				} else if (quote == '[') {
					if (unquote) {
						word = word.substring(1, word.length() - 1);
					}
				} else if (toUpperCase) {
					word = word.toUpperCase();
				}
			} else if (toUpperCase && token.type != LVal.Type.STRING) {
				word = word.toUpperCase();
			}
			words.add(word);
		}
		return words;
	}

	/**
	 * End (exclusive) of the quoted token starting at start; a doubled quote does not end it.
	 */
	private static int quotedEnd(String text, int start, char quote) {
		int i = start + 1;
		int length = text.length();
		while (i < length) {
			if (text.charAt(i) == quote) {
				if (i + 1 < length && text.charAt(i + 1) == quote) {
					i += 2;
					continue;
				}
				return i + 1;
			}
			i++;
		}
		return length;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '@' || c == '\\';
	}
}
