package com.norrolix.common.util;

import java.security.SecureRandom;

/**
 * Unique ids. A long id is built from the time in milliseconds, the application number and a
 * sequence, so ids of one process always increase and processes that called generateAppId with
 * different names do not collide.
 */
public class IdGenerator {

	private static final int SEQUENCE_BITS = 12;

	private static final int APP_BITS = 10;

	private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

	private static final long APP_MASK = (1L << APP_BITS) - 1;

	/** 2020-01-01 00:00:00 UTC, the start of the time part */
	private static final long EPOCH = 1577836800000L;

	private static final char[] LETTERS = "abcdefghijklmnopqrstuvwxyz".toCharArray();

	private static final char[] CHARS = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

	private static final SecureRandom RANDOM = new SecureRandom();

	private static long appId = RANDOM.nextInt((int) APP_MASK + 1);

	private static long lastTime = -1;

	private static long sequence;

	private IdGenerator() {
	}

	/**
	 * Sets the application number of this process from its name and process id, and returns
	 * it.
	 */
	public static synchronized long generateAppId(String appName) {
		long pid = ProcessHandle.current().pid();
		appId = ((appName == null ? 0 : appName.hashCode()) * 31L + pid) & APP_MASK;
		return appId;
	}

	/**
	 * A new id, larger than every id this process generated before.
	 */
	public static synchronized long generate() {
		long time = System.currentTimeMillis() - EPOCH;
		if (time < lastTime) {
			time = lastTime;
		}
		if (time == lastTime) {
			sequence = (sequence + 1) & SEQUENCE_MASK;
			if (sequence == 0) {
				time++;
			}
		} else {
			sequence = 0;
		}
		lastTime = time;
		return (time << (APP_BITS + SEQUENCE_BITS)) | (appId << SEQUENCE_BITS) | sequence;
	}

	/**
	 * A new id as text, usable as a file or directory name.
	 */
	public static String generateStrId() {
		return Long.toString(generate(), 36);
	}

	/**
	 * A random name of the given length that starts with a letter and has only lower-case
	 * letters and digits, e.g. for a temporary alias.
	 */
	public static String generateStrId(int length) {
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			char[] chars = i == 0 ? LETTERS : CHARS;
			builder.append(chars[RANDOM.nextInt(chars.length)]);
		}
		return builder.toString();
	}
}
