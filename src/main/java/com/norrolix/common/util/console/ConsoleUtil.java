package com.norrolix.common.util.console;

/**
 * Console output, in colour where the console understands ANSI escapes (a terminal outside
 * Windows). Redirected output stays plain.
 */
public class ConsoleUtil {

	private static final String RED = "\033[31m";

	private static final String GREEN = "\033[32m";

	private static final String YELLOW = "\033[33m";

	private static final String RESET = "\033[0m";

	private static final boolean ANSI = System.console() != null
			&& !System.getProperty("os.name", "").toLowerCase().startsWith("windows");

	private ConsoleUtil() {
	}

	public static void print(Object message) {
		System.out.print(message);
	}

	public static void println(Object message) {
		System.out.println(message);
	}

	public static void printlnRed(Object message) {
		printlnColor(RED, message);
	}

	public static void printlnGreen(Object message) {
		printlnColor(GREEN, message);
	}

	public static void printlnYellow(Object message) {
		printlnColor(YELLOW, message);
	}

	/**
	 * Sets the window title of the terminal.
	 */
	public static void setConsoleTitle(String title) {
		if (ANSI) {
			System.out.print("\033]0;" + title + "\007");
			System.out.flush();
		}
	}

	private static void printlnColor(String color, Object message) {
		if (ANSI) {
			System.out.println(color + message + RESET);
		} else {
			System.out.println(message);
		}
	}
}
